package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The form behind the contacts menu's add. Saving posts the contact to the server; on 201 it sets
 * K9.NOTEADDED and closes, so ContactNew downloads the list again when it resumes.
 */
public class ContactAddActivity extends Activity {

	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit);
		setTitle("Contact");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.contact_event_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.create_contact_event)
			addContact();
		return true;
	}

	/** The field's text, escaped for the XML body. */
	private String text(int id) {
		return TextUtils.htmlEncode(((EditText) findViewById(id)).getText().toString().trim());
	}

	/** A contact with neither a first nor a last name shows a toast and sends nothing. */
	private void addContact() {
		if (text(R.id.name).length() == 0 && text(R.id.lastName).length() == 0) {
			Toast.makeText(getBaseContext(), "Enter Name", Toast.LENGTH_SHORT).show();
			return;
		}
		String data = String.format("<contact><first>%s</first><last>%s</last>"
				+ "<phones><home>%s</home><business>%s</business><mobile>%s</mobile></phones>"
				+ "<emails><primary>%s</primary><secondary>%s</secondary><other>%s</other></emails></contact>",
				text(R.id.name), text(R.id.lastName), text(R.id.home), text(R.id.business), text(R.id.mobile),
				text(R.id.primary), text(R.id.secondary), text(R.id.other));
		progressDialog = ProgressDialog.show(this, "", "Please wait...", false);
		new SubmitRequest().execute(data);
	}

	private class SubmitRequest extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... data) {
			SharedPreferences preferences = getSharedPreferences("File", MODE_PRIVATE);
			String UserName = preferences.getString("username", null);
			String Password = preferences.getString("password", null);
			try {
				HttpPost httppost = new HttpPost(K9.API_URL + UserName + "/contacts");
				httppost.setHeader("Content-Type", "application/xml");
				httppost.setEntity(new StringEntity(data[0], "UTF-8"));
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(UserName, Password));
				HttpResponse httpResponse = httpclient.execute(httppost);
				return httpResponse.getStatusLine().getStatusCode() == 201;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result) {
				K9.NOTEADDED = true;
				Toast.makeText(getBaseContext(), "Contact Added", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getBaseContext(), "Contact Couldn't Added", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
