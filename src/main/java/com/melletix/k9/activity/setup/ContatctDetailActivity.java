package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.melletix.k9.R;

/**
 * Shows the contact tapped in ContactNew, which passes it in the "contactmessage" extra: its names,
 * phones and addresses.
 */
public class ContatctDetailActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detail);
		setTitle("Contact");
		Contact contact = (Contact) getIntent().getSerializableExtra("contactmessage");
		show(R.id.name, contact.firstName);
		show(R.id.lastName, contact.lastName);
		show(R.id.home, contact.phoneHome);
		show(R.id.business, contact.phoneBusiness);
		show(R.id.mobile, contact.phoneMobile);
		show(R.id.primary, contact.email1);
		show(R.id.secondary, contact.email2);
		show(R.id.other, contact.email3);
	}

	/** A field the server left empty comes as " " or null and shows as nothing. */
	private void show(int id, String value) {
		((TextView) findViewById(id)).setText(value == null ? "" : value.trim());
	}
}
