package com.melletix.k9.activity.setup;

/**
 * Holds one string value and tells its listener of each value set, on the caller's thread.
 */
public class StringValueStore {
	private String value;
	private StringValueStoreListener listener;

	public StringValueStore(StringValueStoreListener listener) {
		this.listener = listener;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		if (listener != null)
			listener.onValueChanged(value);
	}

	public void setListener(StringValueStoreListener listener) {
		this.listener = listener;
	}

	public interface StringValueStoreListener {
		void onValueChanged(String newValue);
	}
}
