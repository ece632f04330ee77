/*
 * Lets the user write a note and save it from an options-menu item. The save posts the note as XML
 * to the server on a worker thread, then stores it in the local database once the server answers.
 * addNote fills the static data and dataToadd fields and starts MyThread. The thread's "OK" or
 * "ERROR" travels through threadMsg and the static handler into outputValue, whose listener is
 * this activity, and onValueChanged acts on it. The progress dialog, request body and result store
 * are static, so all instances of this class share them.
 */
package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AddNoteActivity extends Activity implements StringValueStore.StringValueStoreListener{




	/**
	 * Pending notes for the database. addNote replaces this only when a network is connected;
	 * otherwise the old list or null remains.
	 */
	static ArrayList<Note> dataToadd;
	static boolean showLog=false;
	
		public static String output = null;
		/**
		 * Public flag that becomes true after a successful post; this class never resets it.
		 */
		public static boolean NOTEADDED = false; 
		/**
		 * Raised by threadMsg before each send and lowered by the handler; results arriving while
		 * it is false are not forwarded.
		 */
		static boolean error = false;
	
		/**
		 * Holds the latest result string; addNote registers the activity as its listener.
		 */
		private static StringValueStore outputValue= new StringValueStore(null);

		static Note n=null;
		EditText titleText;
		EditText contentText;
		/**
		 * Shared by the worker thread, the handler and onDestroy. Each one checks for null and
		 * isShowing, dismisses the dialog, and clears the field.
		 */
		static ProgressDialog dialogTask1;
		static String title,content;
		/**
		 * Request body that MyThread reads when it runs, not when it is constructed.
		 */
		static String data;
		String username,password;
		StringBuilder sbRequest = new StringBuilder("<note>");
		private static Thread downloadThread;
		private MenuItem mSaveMenuItem;
		
		/**
		 * Receives the messages that threadMsg sends from MyThread and handles them on this
		 * handler's looper thread.
		 */
		final static Handler handler = new Handler() {
			@Override
			/**
			 * Helps to send internet issues to main UI
			 */
			public void handleMessage(Message msg) {

				
				
				if(dialogTask1!=null && dialogTask1.isShowing()){
					dialogTask1.dismiss();
					dialogTask1=null;
				}


				// The if and else both store the same response, so every string, and null, is
				// passed to outputValue.
				if(error){
					error = false;
					String aResponse = msg.getData().getString("message");
					if((null != aResponse && !aResponse.equalsIgnoreCase("ERROR")))
					       {
						outputValue.setValue(aResponse);
					}
					else {
						outputValue.setValue(aResponse);
				    }
				}
			}
		};


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.note_detail);
			setTitle("Note");
			titleText=(EditText)findViewById(R.id.title);
			contentText=(EditText)findViewById(R.id.content);
			// Edits in either field set mDraftNeedsSaving and show the save item.
			titleText.addTextChangedListener(recipientWatcher);
			contentText.addTextChangedListener(recipientWatcher);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			getMenuInflater().inflate(R.menu.note_event_options, menu);

			// Kept so that the text watcher can show the item again after later edits.
			mSaveMenuItem = menu.findItem(R.id.create_note_event);
			mSaveMenuItem.setVisible(true);

			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Only the create_note_event item saves; any item returns true, marking it handled.
			switch (item.getItemId()) {
			case R.id.create_note_event:
				addNote();
				break;
			default:
				break;
			}
			return true;
		}
	public void addNote(){
		SharedPreferences preferences = getSharedPreferences("File", Activity.MODE_PRIVATE);

		// Both values may be null when the "File" preferences were never filled; they go to
		// MyThread unchecked.
		username=preferences.getString("username", null);
		password=preferences.getString("password", null);



		n=new Note();

		
		
		// A title of only spaces counts as empty: a toast is shown and nothing is posted.
		if(titleText.getText().toString().trim().length()==0){
			Toast.makeText(getBaseContext(), "Enter TitleText", Toast.LENGTH_SHORT).show();
			title=null;
		}
		else {
			
			title=titleText.getText().toString();
			content=contentText.getText().toString();
			// user text is escaped so it cannot break out of the XML elements; each save builds a new body
			sbRequest = new StringBuilder("<note>");
			if(titleText!=null)
				sbRequest.append(String.format("<subject>%s</subject>", TextUtils.htmlEncode(title)));
			if(contentText!=null)
				sbRequest.append(String.format("<content>%s</content>", TextUtils.htmlEncode(content)));

			// Title "a<b" and content "x" produce
			// <note><subject>a&lt;b</subject><content>x</content></note>.
			sbRequest.append("</note>");
			data=sbRequest.toString();


	
			
				// The note object gets the same title and content that went into the XML body.
				n.setTitle(title);
				n.setContent(content);
		

		// The list is replaced with a one-note list when a network is up.
		if(isNetworkConnected()){
			dataToadd= new ArrayList<Note>();
			dataToadd.add(n);
		}
		// While a dialog is showing, further saves are ignored, so a running request is not
		// duplicated.
		if(dialogTask1==null || !dialogTask1.isShowing()){
			dialogTask1 = ProgressDialog.show(AddNoteActivity.this, "", "Please wait...", false);
			// Registers this instance before the thread starts, so the listener is ready when the
			// result arrives.
			this.setListenerForOutput(this);
			downloadThread = new MyThread(username ,password);
			downloadThread.start();
		}	
		

	}}

	/**
	 * Becomes true on the first edit and stays true; back then shows the save prompt.
	 */
	boolean mDraftNeedsSaving=false;
	TextWatcher recipientWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int before, int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Text restored before onCreateOptionsMenu has run finds no menu item yet.
			if (mSaveMenuItem != null)
				mSaveMenuItem.setVisible(true);
			// Marks the note as changed, so pressing back asks whether to save.
			mDraftNeedsSaving = true;
		}

		public void afterTextChanged(Editable s) {}
	};
	@Override
	public void onBackPressed() {
		// Choosing Save runs addNote, and the activity closes only on an "OK" result. Cancel
		// closes it at once and drops the text.
		if (mDraftNeedsSaving) {
			new AlertDialog.Builder(this)
			.setTitle("SampleClient")
			.setMessage("Do you want to save this note?")
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					addNote();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * A static class without an activity reference; its only way back is the static handler and
	 * the shared fields.
	 */
	public static class MyThread extends Thread{
		Context context;
		StringBuilder buffer = new StringBuilder();
		String UserName;
		String Password;
		public MyThread(String UserName,String Password) {

			this.UserName=UserName;
			this.Password=Password;
			
		}
		/**
		 * This posts the XML body to BASE_URL + user + "/notes"; for example, user "user1" gives
		 * ".../user/user1/notes". The credentials apply to any auth scope. Only status 201 reports
		 * "OK"; any other status, or an IOException, reports "ERROR".
		 */
		@Override
		public synchronized void run(){
				// make simple HTTP POST request to the URL with XML data to send.
			 try {
				 
				// The user name is appended unencoded, so a null name becomes the literal "null"
				// in the URL.
				HttpPost httppost = new HttpPost(BASE_URL+ UserName + "/notes");
				// The body is the static data as it stands when this line runs.
				StringEntity se = new StringEntity(data, "UTF-8");
				httppost.setHeader("Content-Type","application/xml");
				
				httppost.setEntity(se);
				  DefaultHttpClient httpclient = new DefaultHttpClient();
			     
			      UsernamePasswordCredentials creds = new UsernamePasswordCredentials(UserName,
			    		  Password);
			      httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			      HttpResponse httpResponse = httpclient.execute(httppost);

			      if (httpResponse.getStatusLine().getStatusCode() == 201){
					threadMsg("OK");
				}
				else
					threadMsg("ERROR");

				
				// This check only prints; it does not change the result already sent.
				if (httpResponse.getStatusLine().getReasonPhrase().compareTo("OK")==0){
					System.out.println("Ok");
				}
				
				
			} catch (MalformedURLException e) {
				// This handler runs before the IOException one, so a malformed URL sends no result
				// string and the user sees no toast.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				threadMsg("ERROR");
			}
			
			finally{
				
				// Dismisses the dialog from the worker thread on every outcome, including a thrown
				// runtime exception.
				if(dialogTask1!=null && dialogTask1.isShowing()){
					dialogTask1.dismiss();
					dialogTask1=null;
				}
			
		}}
		
	}
	/**
	 * Returns false when there is no active network or the active one is not connected.
	 */
	private boolean isNetworkConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	@Override
	public void onValueChanged(String newValue) {
		// Only "OK" and "ERROR", in any letter case, have an effect; other strings and null are
		// ignored.
		if(null != newValue ){
			if(newValue.equalsIgnoreCase("OK")){
			NOTEADDED = true;
			Toast.makeText(getBaseContext(), "Notes added", Toast.LENGTH_SHORT).show();
			 // Stores dataToadd, which may hold an older list if no network was detected during
			 // this save.
			 addToDatabase(dataToadd);
			 	finish();
			}
			if(newValue.equalsIgnoreCase("ERROR")){
				Toast.makeText(getBaseContext(), "Notes not added", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}

	private void addToDatabase(ArrayList<Note> msgArr2)
	{

		// createDatabase runs first so that openDataBase has a database to open.
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try 
		{
			myDbHelper.openDataBase();
			ArrayList<Note> tmpArr = new ArrayList<Note>();
			
			// Snapshot taken before inserting, so it holds only rows saved earlier.
			myDbHelper.getNotesEntries(tmpArr);
			
			
			System.out.println("Size tmp array "+tmpArr.size());
			for(Note myMsg: msgArr2) 
			{
				myDbHelper.createNotesEntry(myMsg);
			}
			// Example: existing rows X and Y, new list [Z]. Z is added, and X and Y are removed
			// unless msgArr2.contains reports a match.
			for(Note tmpMsg: tmpArr) 
			{


				boolean val = msgArr2.contains(tmpMsg);
				if(!val) 
				{
					myDbHelper.deleteNoteEntry(tmpMsg);
					if (showLog)
					System.out.println( "Removing " + tmpMsg.id);
				}
				else
				{
					if (showLog)
					System.out.println("Keeping " + tmpMsg.id);
				}
			}

		}
		catch(SQLException sqle)
		{
			// An SQLException propagates and skips the close; other exceptions are silently
			// dropped before closing.
			throw sqle; 
		}
		catch (Exception e)
		{

		}
		try 
		{
			myDbHelper.close();
		}
		catch(SQLException sqle)
		{
			throw sqle;
		}
	}

	/**
	 * A failure to create the database turns into an Error rather than an exception.
	 */
	private void createDatabase(){
		DatabaseHelper myDbHelper = new DatabaseHelper(this);

		try 
		{
			myDbHelper.createDataBase();

		}
		catch(IOException ex){
			System.out.println("Unable to create database");
			throw new Error("Unable to create database");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared dialog so the static field does not point at a destroyed window.
		if(dialogTask1!=null &&dialogTask1.isShowing()){
			dialogTask1.dismiss();
			dialogTask1=null;
		}
		
	}

	/**
	 * Server base address from K9.API_URL; MyThread adds the user name and "/notes".
	 */
	static String BASE_URL = K9.API_URL;


	/**
	 * Helper method for XML parsing
	 */
	public static String getCharacterDataFromElement(Element e) throws Exception {
		// With no child or a non-text first child the result is " ", e.g. <x/> gives " " and
		// <x>t</x> gives "t".
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) 
		{
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}

		else
			data = " ";

		return data;
	}



	/**
	 * Ignores both arguments and copies the store's current value into output.
	 */
	public static void getInfo(String userName, String Password) {

		
		output = outputValue.getValue();
	}
	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);
	}
	/**
	 * Does nothing for non-String input; otherwise it sets error and sends the string in the
	 * "message" field of a Bundle.
	 */
	private static void threadMsg(Object msg) {
		if(msg instanceof String) {
			error = true;
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", (String)msg);
			msgObj.setData(b);
			handler.sendMessage(msgObj);

		}
	}
	/**
	 * Hands out the fixed name and password it was built with; calling toCharArray requires a
	 * non-null password.
	 */
	static class MyAuthenticator extends Authenticator {

		private String username, password;

		public MyAuthenticator(String user, String pass) {
			username = user;
			password = pass;
		}    

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(username, password.toCharArray());
		}       
	}

}
