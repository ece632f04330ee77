package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melletix.k9.R;
import com.melletix.k9.activity.setup.Contact;
import com.melletix.k9.activity.setup.ContactPickerActivity;

import java.util.ArrayList;

/**
 * The compose screen as far as the contact picker needs it: a To field and a button that opens
 * ContactPickerActivity, whose picked contacts' addresses go into To. It sends nothing.
 */
public class MessageCompose extends Activity {

	private static final int PICK_CONTACTS = 1;
	EditText to;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_compose);
		to = (EditText) findViewById(R.id.to);
		findViewById(R.id.add_to).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MessageCompose.this, ContactPickerActivity.class), PICK_CONTACTS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_CONTACTS || resultCode != RESULT_OK)
			return;
		@SuppressWarnings("unchecked")
		ArrayList<Contact> picked = (ArrayList<Contact>) data.getSerializableExtra("EMAIL");
		for (Contact contact : picked) {
			if (to.getText().length() > 0)
				to.append(", ");
			to.append(contact.email1.trim());
		}
	}
}
