/*
 * Shows the user's notes from a local database and keeps that database in step with a notes server
 * reached over HTTP with the stored account credentials. A BackGroundThread either fetches every
 * page of the notes XML, following "next" links, or sends a DELETE for one swiped note, depending
 * on the static DELETE flag. The thread reports through threadMsg to the static handler, which
 * writes "LIST" or "DELETE" into the shared StringValueStore. The store then calls onValueChanged
 * on the activity registered through setListenerForOutput, which updates the database and rebuilds
 * the list. Because the thread, dialog and pending-delete fields are static, they outlive a
 * recreated activity, and every thread start is preceded by registering the current instance as
 * listener.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.Accounts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NotesActivity extends Activity  implements StringValueStore.StringValueStoreListener {
	
	/**
	 * Replaced by the NOTESTITLE intent extra when one is given; the visible activity title is set
	 * separately to "Notes".
	 */
	public  String title="No title";
	private ListView list;
	/**
	 * Static so a recreated activity can see whether a fetch or delete started by an earlier
	 * instance is still running.
	 */
	private static Thread downloadThread;

	/**
	 * Shared by the activity, the worker thread and the handler; each of them dismisses it and
	 * sets it to null when done, so "non-null and showing" is used throughout as "a request is in
	 * progress".
	 */
	private static ProgressDialog dialogTask1;
	private static ArrayList<Note> dataToadd;

	private static Note note;
	private static String SectionItemNote=null;
	private static HashMap<String, String> map;
	private ViewGroup tabBar;
	private static TextView header;
	public static String output=null;

	/**
	 * Holds the last "next" page URL that the fetch loop followed.
	 */
	private static String EVENTS_URL = null;
	private static boolean successTask=false;
	private static List<ContactsContract.CommonDataKinds.Note> parcel = null;
	private static boolean error=false;
	private static String BASE_URL= K9.API_URL;
	/**
	 * Receives the handler's result strings and forwards them to the listener most recently set
	 * through setListenerForOutput.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	/**
	 * Last non-empty list of fetched notes, handed from the handler to onValueChanged for the
	 * "LIST" case.
	 */
	private static  ArrayList<Note> parcelData = null;
	/**
	 * href of the "next" link on the page just parsed; while it is non-empty the fetch loop
	 * requests another page, and it is reset to null as soon as it is taken.
	 */
	private static String UrlStatus=null;
	/**
	 * Selects the branch in BackGroundThread.run: true sends a DELETE, false fetches; delete()
	 * sets it before starting the thread and run clears it.
	 */
	private static boolean DELETE=false;
	/**
	 * Server id of the swiped note; it forms the last path segment of the DELETE URL.
	 */
	private static String IDFORDELETE=null;
	private ArrayList<Note> messageArray = null;
	private CustomArrayAdapter adapter;
	/**
	 * The swiped note itself, removed from the local database once the server confirms the delete.
	 */
	private static Note tmpMsg=null;
	/**
	 * Static, so the automatic fetch in onCreate happens once per process; later fetches come from
	 * refresh, adding a note, or a delete.
	 */
	private static boolean noteVisited=false;
	private String username;
	private String password;
	private static boolean DATABASESTATUS=false;

	public void onCreate(Bundle savedInstanceState)
	{


		 // Runs before super.onCreate: if an earlier instance's request is still running, this
		 // instance re-registers as listener so the result reaches it, and shows a new progress
		 // dialog.
		 if(downloadThread!=null)
		{

			boolean alive=downloadThread.isAlive();
			if(alive==true)
			{
				setListenerForOutput(this);
				dialogTask1 = ProgressDialog.show(NotesActivity.this, "", "Please Wait...",false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() { 
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});
			}
		}
		
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.notes_layout);

		header=(TextView)findViewById(R.id.Header);

		String str=getIntent().getStringExtra("NOTESTITLE");
		if (str!=null)
		title=str;

		setTitle("Notes");

		list = (ListView) findViewById(R.id.listView);

		// Opens the detail screen with request code 555, which onActivityResult uses to reload the
		// list from the database.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i=new Intent(NotesActivity.this, NotesDetailActivity.class);
				Note  no=messageArray.get(position);

				i.putExtra("NOTESID",no.getId());
				i.putExtra("TITLE", no.getTitle());
				i.putExtra("CONTENT", no.getContent());

				startActivityForResult(i,555);

			}
		});

		// Credentials may be null when none are saved; they are passed as given to every
		// BackGroundThread.
		SharedPreferences prefs = getSharedPreferences("File", MODE_PRIVATE);
		username = prefs.getString("username", null);
		password = prefs.getString("password", null);

		// The list is first filled from the local database, so stored notes show even without a
		// network.
		initialiseData();

		if(messageArray!=null)
		{
			adapter = new CustomArrayAdapter(this,messageArray);


			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

		if(isNetworkConnected())
		{
			if(!noteVisited)
			{	noteVisited=true;

			// A visible dialog means a request is already running; returning here also skips
			// attaching the swipe listener below.
			if(dialogTask1!=null && dialogTask1.isShowing())
				return;

			dialogTask1 = ProgressDialog.show(NotesActivity.this, "", "Please wait...",false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);	
			dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() { 
				public void onCancel(DialogInterface dialog) {
					stopThread(downloadThread);
				}
			});

			// Registering before start ensures that the handler's setValue reaches this instance
			// and not an older one.
			setListenerForOutput(this);
			downloadThread = new BackGroundThread(username,password);
			downloadThread.start();
			}

		}

		SwipeDismissListViewTouchListener touchListener =
				new SwipeDismissListViewTouchListener(
						list,
						new SwipeDismissListViewTouchListener.DismissCallbacks() {
							// Every row may be swiped; the deletion itself waits for the
							// confirmation dialog.
							public boolean canDismiss(int position) {

								return true;
							}
							public void onDismiss(ListView listView, final int[] reverseSortedPositions) {

								new AlertDialog.Builder(NotesActivity.this)
								.setTitle("Attention!")
								.setMessage("Note will be deleted..")
								.setPositiveButton("Ok",  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) 
									{
										// Positions come highest first, so removing one row does
										// not shift the indices still to be visited. The adapter
										// wraps messageArray, so each remove also shrinks that
										// list. When several rows are swiped together, IDFORDELETE
										// and tmpMsg end up holding the lowest position, and that
										// note is the one sent for deletion.
										for (int position : reverseSortedPositions) 
										{ 
											NotesActivity.IDFORDELETE=messageArray.get(position).getId(); 
											tmpMsg=messageArray.get(position);
											adapter.remove(adapter.getItem(position));
										}
										adapter.notifyDataSetChanged();
										// If there is no network, or a dialog is already showing,
										// delete() starts nothing. The removed row then comes back
										// the next time the list is loaded from the database.
										NotesActivity.this.delete();
									}
								})
								.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) 
									{


									}
								})
								.show();

							}
						});

		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(touchListener.makeScrollListener());
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_add_refresh, menu);
		// Both the add and refresh items from the shared menu resource are made visible for this
		// screen.
		MenuItem item=menu.findItem(R.id.menu_cta_add);
		item.setVisible(true);

		MenuItem item1=menu.findItem(R.id.menu_cta_refresh);
		item1.setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{ 
		case android.R.id.home:
			// CLEAR_TOP returns to an existing Accounts screen and removes the activities above
			// it, rather than stacking a new copy.
			Intent intent = new Intent(this, Accounts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.menu_cta_add:
			// AddNoteActivity reports a saved note through its static NOTEADDED flag, which
			// onResume reads.
			Intent i=new Intent(NotesActivity.this,AddNoteActivity.class);
			startActivity(i);


			break;
		case R.id.menu_cta_refresh:

			// The refresh is ignored while a dialog is showing, so a second worker thread is not
			// started on top of a running one.
			if(dialogTask1==null || !dialogTask1.isShowing())
			{
				dialogTask1 = ProgressDialog.show(NotesActivity.this, "", "Please wait...",false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);	
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() { 
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username,password);
				downloadThread.start();
			}

			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	} 
	protected void delete() {

		if(isNetworkConnected())
		{

			if(dialogTask1==null || !dialogTask1.isShowing())
			{
				// Must be set before the thread starts, because run reads it to choose the DELETE
				// branch.
				DELETE=true;
				dialogTask1 = ProgressDialog.show(NotesActivity.this, "", "Please wait...",false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);	
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() { 
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username,password);
				downloadThread.start();
			}

		}

	}
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * Copied from AddNoteActivity on each resume; only this copy is cleared below.
	 */
	private boolean NOTEADDED=false;
	@Override
	protected void onResume(){
		super.onResume();
		NOTEADDED=AddNoteActivity.NOTEADDED;
		
		// After a note is added, a fresh server fetch starts. The list is reloaded from the
		// database straight away, and server results arrive later through onValueChanged.
		if(NOTEADDED==true)
		{
			NOTEADDED=false;
			if(isNetworkConnected())
			{
				if(adapter!=null)
				adapter.clear();

				dialogTask1 = ProgressDialog.show(NotesActivity.this, "", "Please wait...",false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() { 
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username,password);
				downloadThread.start();
			}


			if(adapter!=null)
				adapter.clear();



			if(messageArray!=null)
				messageArray.clear();

			initialiseData();

			adapter = new CustomArrayAdapter(this,messageArray);

			adapter.notifyDataSetChanged();
			list.setAdapter(adapter);
		}
		// Every resume rebuilds messageArray and the adapter from the database, whether or not a
		// note was added.
		DATABASESTATUS=true;
		if(adapter!=null)
			adapter.clear();



		if(messageArray!=null)
			messageArray.clear();

		initialiseData();

		adapter = new CustomArrayAdapter(this,messageArray);

		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismisses the dialog tied to this window. The worker thread keeps running, and a
		// recreated instance picks it up in onCreate.
		if(dialogTask1!=null && dialogTask1.isShowing())
		{
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
	}
	/*get string value */
	public static String getCharacterDataFromElement(Element e) throws Exception {
		// Returns the first child's text when it is a text or CDATA node, and a single space
		// otherwise. For example, <subject/> yields " ", which passes the length checks in run and
		// is then rejected by the trimmed-title check. The element must be non-null.
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return " ";
	}
	public  static void getInfo(String username,String password)
	{
		// Copies the store's current value into the static output field.
		output=outputValue.getValue();
	}

	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener)
	{
		// The store keeps one listener; each call replaces the previous one, typically with the
		// current activity instance.
		outputValue.setListener(listener); 
	}


	private static void threadMsg(Object msg) 
	{ 
		// A String marks an error-or-status message: error is set here on the worker thread and
		// read by the handler. A list goes through the other branch.
		if(msg instanceof String)
		{
			error=true;
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();

			b.putString("message",(String)msg);

			msgObj.setData(b);
			handler.sendMessage(msgObj);
		}
		else
		{

			ArrayList<Note> al=(ArrayList<Note>)msg;
			// An empty or null list still sends a message, carrying null, so the handler still
			// runs and dismisses the dialog.
			if(al!=null && al.size()>0)
			{
				parcelData=al;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putSerializable("message",parcelData);

				msgObj.setData(b);
				handler.sendMessage(msgObj);
			}
			else
			{
				parcelData=null;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putSerializable("message",parcelData);

				msgObj.setData(b);
				handler.sendMessage(msgObj);
			}
		}

	}
	//Handler to update the UI
	static final Handler handler = new Handler() {

		public void handleMessage(Message msg) 
		{

			// Closes the progress dialog whatever the outcome, before forwarding anything to the
			// store.
			if(dialogTask1!=null)
				if(dialogTask1.isShowing())
				{
					dialogTask1.dismiss();
					dialogTask1 = null;
				}

			if(error==true)
			{
				error=false;
				String aResponse=msg.getData().getString("message");

				// "ERROR" is dropped, so a failed fetch or delete leaves the list as it is. Other
				// strings, such as "DELETE", go to the store.
				if (aResponse!=null && !aResponse.equalsIgnoreCase("ERROR"))
					outputValue.setValue(aResponse);	
			}
			else
				if(msg!=null)
				{
					ArrayList<Note> aResponse1=(ArrayList<Note>)msg.getData().getSerializable("message");
					// Only a non-empty list produces "LIST"; the list itself travels through the
					// static parcelData field and not through the store.
					if (aResponse1!=null && aResponse1.size()>0)
					{
						parcelData =aResponse1;

						outputValue.setValue("LIST");
					}
				}
		}
	};


	/**
	 * Binds each Note's title and content into a custom_notes_list_row. A recycled convertView is
	 * reused, and a new row is inflated only when none is given.
	 */
	class CustomArrayAdapter extends ArrayAdapter<Note> {
		private final LayoutInflater mInflater;
		Context context;
		public CustomArrayAdapter(Context context, List<Note> entries) {
			super(context, R.layout.custom_notes_list_row,entries);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context=context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.custom_notes_list_row, parent, false);
			} else {
				view = convertView;
			}

			Note item = getItem(position );

			TextView name = (TextView) view.findViewById(R.id.Title);
			name.setText(item.title);

			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(item.content);

			return view;
		}
	}

	/*Fetches the notes from the server, or deletes the selected note*/
	public static class BackGroundThread extends Thread{

		String UserName;Context context;
		String Password;
		StringBuilder buffer;

		public BackGroundThread(String UserName,String Password)
		{
			this.UserName=UserName;
			this.Password=Password;
		}

		/**
		 * Synchronized on the thread object itself; the finally block dismisses the shared dialog
		 * after either branch, even when no message was sent.
		 */
		public synchronized void run()
		{
			try
			{
				if(DELETE==false)
				{
					dataToadd=new ArrayList<Note>();
					// The first pass requests BASE_URL + user + "/notes". If that page has a next
					// link with href X, UrlStatus becomes X and the loop repeats with X, clearing
					// UrlStatus. The loop ends on a page with no next link.
					do{

						try {

							// Authenticator.setDefault is process-wide, so these credentials apply
							// to every later HttpURLConnection in the app until replaced.
							Authenticator.setDefault(new MyAuthenticator(UserName, Password));
							URL url = null;
							if(UrlStatus!=null)	{
								EVENTS_URL=UrlStatus;
								UrlStatus=null;
								url = new URL(EVENTS_URL);
							}
							else
								url = new URL(BASE_URL+UserName+"/notes");

							InputStream content = (InputStream)url.getContent();

							BufferedReader in =  new BufferedReader(new InputStreamReader(content));

							buffer = new StringBuilder();
							String line;
							while ((line = in.readLine()) != null) {
								buffer.append(line).append('\n');
							}

						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// An I/O failure on any page discards the notes gathered from earlier
							// pages. The buffer stays null, so parsing throws and is caught, and
							// the already cleared UrlStatus ends the loop.
							dataToadd.clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

						DocumentBuilder db;
						// parse XML
						try {
							db = factory.newDocumentBuilder();
							InputSource is = new InputSource();
							is.setCharacterStream(new StringReader(buffer.toString()));
							Document doc = db.parse(is);

							// check for next url
							NodeList nodeList = doc.getElementsByTagName("links");
							// Only the first "links" element is examined; if several "next" links
							// appear, the last one wins.
							for (int temp = 0; temp < Math.min(1, nodeList.getLength()); temp++) {
								Node nNode = nodeList.item(temp);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) 
								{
									Element element=(Element)nNode;

									NodeList node=element.getElementsByTagName("link");

									for (int k=0;k<node.getLength();k++)
									{
										Node currentNode=node.item(k);

										Element hrefEle=(Element)currentNode;

										String rel=hrefEle.getAttribute("rel");
										String href=hrefEle.getAttribute("href");
										if(rel.equalsIgnoreCase("next"))
											UrlStatus=href;
									}
								}
							}

							NodeList nodes = doc.getElementsByTagName("note");
							// iterate the notes

							for (int i = 0; i < nodes.getLength(); i++) 
							{
								// A new Note per element, because each one is added to dataToadd
								// by reference.
								note=new Note();
								HashMap<String, String> _note = new HashMap<String, String>();
								Element element = (Element) nodes.item(i);
								NodeList name = element.getElementsByTagName("subject");
								_note.put("title", getCharacterDataFromElement((Element) name.item(0)));
								name = element.getElementsByTagName("content");
								_note.put("content", getCharacterDataFromElement((Element) name.item(0)));
								name = element.getElementsByTagName("id");
								_note.put("id", getCharacterDataFromElement((Element) name.item(0)));
								name = element.getElementsByTagName("created");
								_note.put("created", getCharacterDataFromElement((Element) name.item(0)));
								name = element.getElementsByTagName("modified");
								_note.put("modified", getCharacterDataFromElement((Element) name.item(0)));
								name = element.getElementsByTagName("etag");
								_note.put("etag", getCharacterDataFromElement((Element) name.item(0)));


								name = element.getElementsByTagName("metadata");

								// Every note element must have a metadata child; otherwise this
								// throws and the catch below drops the rest of the page.
								NodeList subnodes=((Element) name.item(0)).getChildNodes();


								for(int j=0;j<subnodes.getLength();j++){

									// A direct id child of metadata replaces the id read above,
									// which was the first id element anywhere under the note.
									if (subnodes.item(j).getNodeName().compareTo("id")==0) {
										String id=getCharacterDataFromElement((Element) subnodes.item(j));
										_note.put("id", id);
										break;
									}

								}

								if(_note.get("title").length()>0) {
									note.setTitle(_note.get("title"));
								} 

								if(_note.get("content").length()>0) {
									note.setContent(_note.get("content"));
								} 
								if(_note.get("id").length()>0) {
									note.setId(_note.get("id"));
								}
								if(_note.get("created").length()>0) {
									note.setCreated(_note.get("created"));
								}

								if(_note.get("modified").length()>0) {
									note.setModified(_note.get("modified"));
								}

								if(_note.get("etag").length()>0) {
									note.setEtag(_note.get("etag"));
								}



								// Notes whose title is blank after trimming are left out of the
								// result.
								if(note.title.trim()!=null) {
									if(note.title.trim().length()>0) {
										dataToadd.add(note);
									}
								}

							}
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						buffer=null;

					}while(UrlStatus!=null && UrlStatus.length()>0);


					// An empty result is sent as "ERROR", which the handler drops, so the
					// displayed list and database stay unchanged.
					if(dataToadd!=null && dataToadd.size()>0) 
					{	

						threadMsg(dataToadd);

					} else {		
						threadMsg("ERROR");
					}
				}
				else
				{
					// Cleared first, so the next thread started fetches unless delete() sets it
					// again.
					DELETE=false;
					HttpURLConnection httpURLConnection = null;
					Authenticator.setDefault(new MyAuthenticator(UserName, Password));
					try
					{
						URL url = new URL(BASE_URL+UserName+"/notes/"+IDFORDELETE);

						httpURLConnection = (HttpURLConnection) url.openConnection();
						httpURLConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" ); 
						httpURLConnection.setRequestMethod("DELETE");

						System.out.println(httpURLConnection.getResponseCode());
						// Any 2xx status counts as success: 204 / 100 = 2 gives "DELETE", while
						// 404 / 100 = 4 gives "ERROR". An IOException sends no message at all.
						threadMsg(httpURLConnection.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");

					}
					catch(IOException a)
					{
						a.printStackTrace();
					}
					finally 
					{
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();

						}
					}
				}
			}
			finally{ 

				if(dialogTask1!=null)
					if(dialogTask1.isShowing())
					{
						dialogTask1.dismiss();
						dialogTask1 = null;
					}
			}
		}
	}
	/*supplies the account credentials to the HTTP requests made to the notes server*/
	public static class MyAuthenticator extends Authenticator {
		private String username;
		private String password;

		public MyAuthenticator(String user, String pass) {
			username = user;
			password = pass;
		}

		protected PasswordAuthentication getPasswordAuthentication() {
			if (!isNotesServer()) {
				return null;
			}
			return new PasswordAuthentication(username, password.toCharArray());
		}

		private boolean isNotesServer() {
			try {
				URL base = new URL(K9.API_URL);
				URL requesting = getRequestingURL();
				if (requesting != null) {
					return base.getProtocol().equalsIgnoreCase(requesting.getProtocol())
							&& base.getHost().equalsIgnoreCase(requesting.getHost());
				}
				return base.getHost().equalsIgnoreCase(getRequestingHost());
			} catch (MalformedURLException e) {
				return false;
			}
		}
	}

	/*stores the fetched notes and removes local notes no longer on the server*/
	private static boolean showLog = false;
	/**
	 * Reads the stored notes before inserting the fetched ones, then deletes each stored note that
	 * the fetched list does not contain. That membership test uses Note.equals. An SQLException
	 * propagates before close is reached; any other exception is swallowed and the helper is still
	 * closed.
	 */
	public void addToDatabase(ArrayList<Note> msgArr2) 
	{
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(NotesActivity.this);
		try {
			myDbHelper.openDataBase();
			ArrayList<Note> tmpArr = new ArrayList<Note>();
			myDbHelper.getNotesEntries(tmpArr);

			System.out.println("Size tmp array "+tmpArr.size());

			for (Note myMsg : msgArr2) 
			{
				myDbHelper.createNotesEntry(myMsg);
			}

			for (Note tmpMsg : tmpArr) 
			{ 
				boolean val = msgArr2.contains(tmpMsg);  
				if (val == false) 
				{ 
					myDbHelper.deleteNoteEntry(tmpMsg);
					if (showLog == true) 
						System.out.println("Removing " + tmpMsg.id); 
				}
				else 
					if (showLog == true) 
						System.out.println("Keeping " + tmpMsg.id);
			}
		}
		catch (SQLException sqle) 
		{ 
			throw sqle; 
		} 
		catch (Exception e){}
		try { 
			myDbHelper.close();
		}
		catch (SQLException sqle) 
		{ 
			throw sqle; 
		} 
	}
	/*TO CREATE DATABASE*/
	private void createDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(NotesActivity.this);
		try {

			myDbHelper.createDataBase();

		} catch (IOException ioe) {

			System.out.println("Unable to create database");
			throw new Error("Unable to create database");
		}

	}
	/**
	 * Called through the store on the main thread. "LIST" syncs the database and rebuilds the
	 * adapter. "DELETE" removes the swiped note locally and clears the pending-delete fields.
	 * "ERROR" needs no action.
	 */
	public void onValueChanged(String newValue)
	{
		if(newValue!=null)
		{
			if(newValue.equalsIgnoreCase("LIST"))
			{

				addToDatabase(parcelData);

				initialiseData();  
				if(messageArray!=null) {
					adapter = new CustomArrayAdapter(this,messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}
			if(newValue.equalsIgnoreCase("ERROR")) {


			}
			if(newValue.equalsIgnoreCase("DELETE"))
			{
				DELETE=false;
				Toast.makeText(NotesActivity.this,"Notes Deleted",Toast.LENGTH_SHORT).show();
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(NotesActivity.this);
				try {
					myDbHelper.openDataBase();
					myDbHelper.deleteNoteEntry(tmpMsg);
				} catch (SQLException sqle){
					throw sqle;
				}
				catch (Exception e){}
				try {
					myDbHelper.close();
				} catch (SQLException sqle){
					throw sqle;
				}

				tmpMsg=null;
				IDFORDELETE=null;


			}
		}
	}

	/**
	 * Assigns a fresh list on each call, so an adapter created earlier keeps pointing at the
	 * previous list object. An SQLException propagates before close is reached.
	 */
	private  void initialiseData() 
	{
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(NotesActivity.this);
		try {
			myDbHelper.openDataBase();
			messageArray= new ArrayList<Note>();

			myDbHelper.getNotesEntries(messageArray);

			myDbHelper.close();
		} catch (SQLException sqle){
			throw sqle;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// Returning from NotesDetailActivity, which was started with this request code from a row
		// click.
		case 555:

			/*
			 * returning from NotesDetailActivity
			 */
			if (messageArray != null) {
				messageArray.clear();
				initialiseData();
				adapter.notifyDataSetChanged();

			}
			break;

		default:
			break;
		}

	}


	private synchronized void stopThread(Thread theThread){
	}

}
