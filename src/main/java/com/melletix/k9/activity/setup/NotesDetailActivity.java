/*
 * Edits an existing note, uploads it as an XML PUT request, and stores it locally once the server
 * accepts it. onCreate fills the title and content fields from the launching intent, and any later
 * edit marks the draft as needing a save. Saving from the menu or from the back prompt runs
 * addNote, which builds the request body and starts MyThread. The thread reports OK or ERROR
 * through the static handler into outputValue, whose listener is this activity. onValueChanged
 * then either writes the note to the database and closes the screen, or shows a failure toast. The
 * thread, progress dialog, request data and note ID are static, so an upload still running can be
 * picked up by a recreated activity.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;

import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NotesDetailActivity extends Activity implements StringValueStore.StringValueStoreListener{
	private static String BASE_URL = K9.API_URL;
	private static Thread downloadThread;
	private static ProgressDialog dialogTask1;
	/**
	 * Static so MyThread, which holds no reference to the activity, can read the request body from
	 * data; title1 and content1 hold the last values taken from the intent or the fields.
	 */
	private static String title1, content1, data;
	public static  String output = null;	
	/**
	 * Set by threadMsg and cleared by the handler, so the handler only forwards messages that came
	 * through threadMsg.
	 */
	private static boolean error = false;
    /**
     * Holds the single note built by addNote; onValueChanged saves it to the database after a
     * successful upload.
     */
    private static ArrayList <Note> dataToadd;
    /**
     * Result slot shared by the handler and the activity; setListenerForOutput makes the current
     * activity its listener.
     */
    private static StringValueStore outputValue = new StringValueStore(null);
	private static Note n = null;
    /**
     * Note ID from the NOTESID extra, used as the last path segment of the PUT URL.
     */
    private static String ID = null;
 	private String username, password;
 	private MenuItem mSaveMenuItem;
 	
 	
 	private StringBuilder sbRequest = new StringBuilder("<note>");

    /**
     * Turned on by any edit after onCreate; onBackPressed uses it to decide whether to ask about
     * saving.
     */
    private boolean mDraftNeedsSaving = false;
	@Override
	public void onCreate(Bundle savedInstanceState){
		// An upload started by an earlier instance is still running, so a progress dialog is shown
		// again for it in this instance.
		if(downloadThread !=  null && downloadThread.isAlive()){
			// The running upload reports to this screen now.
			setListenerForOutput(this);
			dialogTask1 = ProgressDialog.show(this, "", "Please Wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopThread(downloadThread);
				}
			});
		}
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.note_detail);
		this.setTitle("Note");
		Intent intent = getIntent();
		ID = intent.getStringExtra("NOTESID");
		title1 = intent.getStringExtra("TITLE");
		content1 = intent.getStringExtra("CONTENT");
		titleText = (EditText)findViewById(R.id.title);
		contentText = (EditText)findViewById(R.id.content);
		titleText.setText(title1);
		contentText.setText(content1);
		// Watchers are attached after setText, so filling in the stored note doesn't count as an
		// edit.
		titleText.addTextChangedListener(recipientWatcher);
		contentText.addTextChangedListener(recipientWatcher);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.note_event_options, menu);
        mSaveMenuItem = menu.findItem(R.id.create_note_event);
        mSaveMenuItem.setVisible(true);
        return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.create_note_event:
            	addNote();
                break;
            case android.R.id.home:
                Intent intent = new Intent(this, NotesActivity.class);
                // CLEAR_TOP returns to an existing NotesActivity in the back stack instead of
                // stacking a new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
				break;
        }
        return true;
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is tied to this activity's window, so it is dismissed and cleared here; a
        // recreated instance shows its own in onCreate if the upload is still running.
        if (dialogTask1 != null && dialogTask1.isShowing()) {
        	dialogTask1.dismiss();
        	dialogTask1 = null;
        }
	}
	
	/**
	 * Only shows an alert when the title is blank or only spaces; the content may be empty.
	 */
	public void addNote(){
			n = new Note();
			if(titleText.getText().toString().trim().length() == 0){
				new AlertDialog.Builder(this)
		 		.setTitle("ReaganMail")
		 		.setMessage("Please enter note title")
		 		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int which) {
		 			}
		 		})
			.show();
				title1 = null;
			}else{	
				title1 = titleText.getText().toString();
				content1 = contentText.getText().toString();
				// Start a fresh request body so a retried save doesn't repeat earlier parts
				sbRequest.setLength(0);
				sbRequest.append("<note>");
				 if (titleText != null) {
						// For example, a title of A & B is sent as <subject>A &amp; B</subject>,
						// so markup characters in user text can't break the XML body.
						sbRequest.append("<subject>" + TextUtils.htmlEncode(title1) + "</subject>");
					 }
				 if (contentText != null) {
						sbRequest.append("<content>" + TextUtils.htmlEncode(content1) + "</content>");
					 }
					 
					sbRequest.append("</note>");
					 // Stored in the static data field because MyThread reads it from there when
					 // it builds the PUT entity.
					 data = sbRequest.toString();
			n.setTitle(title1);
			n.setContent(content1);
			dataToadd = new ArrayList <Note>();
			dataToadd.add(n);
			   // Credentials are read from the private preferences file named File at each save,
			   // so a changed login is picked up.
			   SharedPreferences settings1 = getSharedPreferences("File", MODE_PRIVATE);
		       username = settings1.getString("username", null);
		 	   password = settings1.getString("password", null);
			dialogTask1 = ProgressDialog.show(this, "", "Please wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					stopThread(downloadThread);
				}
			});
			// The listener is registered before the thread starts, so even a fast response is
			// delivered to this activity.
			setListenerForOutput(this);
			downloadThread = new MyThread(username, password);
			downloadThread.start();
			
			
		   }
		}
		public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
			outputValue.setListener(listener);
		}

	@Override
	public void onBackPressed() {
        // Any edit since opening leads to a save-or-discard prompt; Save goes through addNote, so
        // a blank title still gets its alert and the screen stays open.
        if(mDraftNeedsSaving){
            new AlertDialog.Builder(this)
            .setTitle("ReaganMail")
            .setMessage("Do you want to save this note?")
            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            addNote();
                        }
                    }).setNegativeButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            }).show();
        }else{
            super.onBackPressed();
        }
    }
	
	EditText titleText;
	EditText contentText;
	
	
	TextWatcher recipientWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged (CharSequence charSequence,int start, int count, int after){

        }

        @Override
        public void onTextChanged (CharSequence charSequence,int start, int before, int count){
            if (mSaveMenuItem != null)
                mSaveMenuItem.setVisible(true);
            mDraftNeedsSaving = true;
        }

        @Override
        public void afterTextChanged (Editable editable){

        }
    };


	
	
	/**
	 * Returns the text of the element's first child, or a single space when that child is missing
	 * or not text; for example, <subject>Hi</subject> gives Hi and <subject/> gives a space.
	 */
	public static String getCharacterDataFromElement(Element e) throws Exception {
	    Node child = e.getFirstChild();
	    String data;
	    if (child instanceof CharacterData) {
	       CharacterData cd = (CharacterData) child;
	       data = cd.getData();
	       } else {
	          data = " ";
	       }
	    return data;
	 }
	
	public static void getInfo(String userName, String Password) {
		// Copies the latest stored result into the public output field.
		output = outputValue.getValue();
	}
		 
		
	private synchronized void stopThread(Thread theThread) {
	}
		
		/**
		 * Only String messages are forwarded; error is set before sending so the handler knows the
		 * message carries a result.
		 */
		private static void threadMsg(Object msg) {
			if (msg instanceof String) {
				error = true;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("message", (String)msg);
				msgObj.setData(b);
				handler.sendMessage(msgObj);
			}
		}
		
		/**
		 * Closes the progress dialog, then, if the message came through threadMsg, clears the flag
		 * and passes the message text (OK or ERROR) to outputValue, whose listener handles it in
		 * onValueChanged.
		 */
		static final Handler handler = new Handler() {
		    public void handleMessage(Message msg) {
		    	if(dialogTask1 != null){							    	
		    		if(dialogTask1.isShowing()){
		    			dialogTask1.dismiss();
		    			dialogTask1 = null;
		    		}
		    	}		   
		    	if (error) {
		    		String aResponse;					
		    		error = false;
		    		aResponse = msg.getData().getString("message");
		    		if ((null != aResponse) && !aResponse.equalsIgnoreCase("ERROR")) {
		    			outputValue.setValue(aResponse);
		    		}else {
		    			outputValue.setValue(aResponse);
		    		}
		    	}
		    }
		};
		
		
		
		public static class MyThread extends Thread {
			String UserName;
			String Password;
			StringBuilder buffer = new StringBuilder();
			Context context;
			public MyThread(String UserName,String Password){
				this.UserName = UserName;
				this.Password = Password;
			}

			public synchronized void run() {
				   try {
					   		// For example, username ann and note ID 42 give BASE_URL followed by
					   		// ann/notes/42.
					   		HttpPut httpPut = new HttpPut(BASE_URL + UserName + "/notes/"+ ID);
							StringEntity se = new StringEntity(data, "UTF-8");
							httpPut.setHeader("Content-Type","application/xml");
							httpPut.setEntity(se);
				            DefaultHttpClient httpclient = new DefaultHttpClient();
				            UsernamePasswordCredentials creds =  new UsernamePasswordCredentials(UserName, Password);
							// Basic credentials are offered for any host and port, so they go to
							// whichever server the URL names.
							httpclient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), creds);
				            HttpResponse httpResponse = httpclient.execute(httpPut);
							// Only status 200 counts as success; any other code, such as 201 or
							// 401, reports ERROR.
							if(httpResponse.getStatusLine().getStatusCode() == 200){
								threadMsg("OK");	
							}else{
								threadMsg("ERROR");	
							}
				            if (httpResponse.getStatusLine().getReasonPhrase().compareTo("OK") == 0) {
				                      System.out.println("Ok");
				            }
				        } catch (MalformedURLException e) {
				        	e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				            threadMsg("ERROR");
				        }
						finally {
							if (dialogTask1 != null && dialogTask1.isShowing()) {
								dialogTask1.dismiss();
								dialogTask1 = null;
							}
						}
				    }
				 }

		
		/**
		 * Supplies the stored user name and password to java.net requests that ask for
		 * authentication.
		 */
		static class MyAuthenticator extends Authenticator {
		    
		    private String username, password;
		
		    public MyAuthenticator(String user, String pass) {
		        username = user;
		        password = pass;
		    }
		
		    protected PasswordAuthentication getPasswordAuthentication() {
		        return new PasswordAuthentication(username, password.toCharArray());
		    }
		
		}
		@Override
		public void onValueChanged(String newValue) {
			// OK marks for AddNoteActivity that a note changed, saves the uploaded note locally
			// and closes this screen; ERROR keeps the screen open so the user can try again.
			if (newValue != null) {
				if (newValue.equalsIgnoreCase("OK")) {
					AddNoteActivity.NOTEADDED = true;
					Toast.makeText(getBaseContext(), "Notes Updated", Toast.LENGTH_SHORT).show();
					addToDatabase(dataToadd);
					finish();
				}
				if (newValue.equalsIgnoreCase("ERROR")) {
					Toast.makeText(getBaseContext(), "Notes Couldn't Updated ", Toast.LENGTH_SHORT).show();
				}
			}
		}
		/**
		 * Makes sure the database exists, opens it and inserts each note; an SQLException is
		 * rethrown, while other failures during the insert are passed over and the helper is still
		 * closed.
		 */
		private void addToDatabase(ArrayList <Note> notes) {
			createDatabase();
			DatabaseHelper myDbHelper = new DatabaseHelper(this);
			try{
				myDbHelper.openDataBase();
				for(Note myMsg : notes){
					myDbHelper.createNotesEntry(myMsg);
				}
			}catch(SQLException sqle){
				throw sqle;
	 			}catch(Exception e){
	 			}
	 			try {
	 			myDbHelper.close();
	 			}catch(SQLException sqle){
	 			throw sqle;
	 			}
		}
		/**
		 * A failure to create the database is turned into an Error that propagates out of
		 * addToDatabase, so no insert is attempted.
		 */
		private void createDatabase() {
			DatabaseHelper myDbHelper = new DatabaseHelper(this);
			try{
				myDbHelper.createDataBase();
			}catch(IOException ioe){
	 			System.out.println("Unable to create database");
	 			throw new Error("Unable to create database");
			}

			}

}
