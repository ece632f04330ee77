package com.melletix.k9.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.melletix.k9.R;
import com.melletix.k9.activity.setup.ContactNew;
import com.melletix.k9.activity.setup.NotesActivity;
import com.melletix.k9.activity.setup.TaskActivity;
import com.melletix.k9.synccalendar.DisplayEventsActivity;

/**
 * The start screen. It asks for the account's credentials once and keeps them in the preferences
 * "File" that every screen reads; its menu opens each part of the app.
 */
public class Accounts extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts);
		setTitle(R.string.accounts_title);
		if (getSharedPreferences("File", MODE_PRIVATE).getString("username", null) == null)
			showSignIn();
	}

	/*asks for the credentials until a user name is given*/
	private void showSignIn() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_signin, null);
		new AlertDialog.Builder(this)
		.setTitle(R.string.account_setup_basics_title)
		.setView(view)
		.setCancelable(false)
		.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String username = ((EditText) view.findViewById(R.id.username)).getText().toString().trim();
				String password = ((EditText) view.findViewById(R.id.password)).getText().toString();
				if (username.length() == 0) {
					showSignIn();
					return;
				}
				SharedPreferences.Editor editor = getSharedPreferences("File", MODE_PRIVATE).edit();
				editor.putString("username", username);
				editor.putString("password", password);
				editor.commit();
			}
		})
		.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.accounts_option, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Note:
			startActivity(new Intent(this, NotesActivity.class));
			break;
		case R.id.Task:
			startActivity(new Intent(this, TaskActivity.class));
			break;
		case R.id.Contact:
			startActivity(new Intent(this, ContactNew.class));
			break;
		case R.id.compose:
			startActivity(new Intent(this, MessageCompose.class));
			break;
		case R.id.display_calender:
			startActivity(new Intent(this, DisplayEventsActivity.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
