/*
 * Shows the user's contacts from a local database in a searchable list, and keeps that database in
 * step with a web service that returns contacts as paged XML. Network work runs on a
 * BackGroundThread, which either sends one DELETE request or downloads every page, following each
 * "next" link. The thread posts its result through threadMsg to the static handler on the main
 * thread, which passes a keyword to outputValue; this activity is outputValue's listener. In
 * onValueChanged, "LIST" stores the downloaded contacts and reloads the list, and "DELETE" removes
 * the swiped contact locally. Static fields carry state between thread, handler and activity, so
 * DELETE, IDFORDELETE and tmpMsg must be set before the thread starts.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

/**
 * Implements the store listener so that results finishing on the handler reach this instance
 * through onValueChanged.
 */
public class ContactNew extends Activity implements StringValueStore.StringValueStoreListener 
{
	/**
	 * Accumulates contacts across all pages of one download run; each download run starts it as a
	 * new empty list.
	 */
	private static ArrayList<Contact> dataToadd;
	private ListView list;
	private CustomArrayAdapter adapter;
	/**
	 * Contacts last read from the database by initialiseData; each call assigns a new list, so an
	 * adapter built earlier keeps the previous list object.
	 */
	private ArrayList<Contact> messageArray=null;
	/**
	 * Shared busy dialog. The handler, the thread's finally block and onDestroy all dismiss it and
	 * set it to null, and the null-or-not-showing checks keep a second download from starting
	 * while it shows.
	 */
	private static ProgressDialog dialogTask1;
	private static Thread downloadThread;
	private String username;
	private String password;
	private EditText edittext;
	private static HashMap<String, String> map;
	private static Contact contact;
	private boolean sortedList;//used for sorted text
	private static ArrayList<Contact> text_sort;//used for sorted text	
	/**
	 * Upper-cased copy of the current search text, rebuilt on every keystroke.
	 */
	private String textlength = null;//used for sorted text
	private static String output = null;
	private static boolean successTask = false;	
	private static List<Note> parcel=null;
	/**
	 * Set by threadMsg when the payload is a String, so the handler reads the bundle as text
	 * rather than as a contact list; the handler clears it again.
	 */
	private static boolean error = false;
	private static String BASE_URL = K9.API_URL;
	/**
	 * Static holder that carries the result keyword ("LIST" or "DELETE") from the handler to the
	 * registered listener.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	/**
	 * Downloaded list handed from the thread through the handler to onValueChanged, which writes
	 * it to the database.
	 */
	private static ArrayList<Contact> parcelData = null;
	/**
	 * Href of the "next" link found on the current page; a non-empty value makes the download loop
	 * fetch one more page, and the loop sets it back to null before that fetch.
	 */
	private static String UrlStatus =null;
	/**
	 * Contact removed by the last confirmed swipe; after the server confirms, onValueChanged
	 * deletes it from the database and clears it.
	 */
	private static Contact tmpMsg=null;
	/**
	 * When true, the next BackGroundThread run sends a delete request instead of downloading; run
	 * clears it as soon as it reads it.
	 */
	private static boolean DELETE = false;
	/**
	 * Server id of the contact to delete, used as the last path segment of the DELETE URL.
	 */
	private static String IDFORDELETE=null;
	private static String EVENTS_URL=null;
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that first loads this class.
	 */
	static final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The dialog is closed first so it goes away on success, on error and on an empty
			// result alike.
			if(dialogTask1 != null && dialogTask1.isShowing()){
				dialogTask1.dismiss();
				dialogTask1 = null;
			}

			// String branch. "ERROR" is not forwarded, so from here the listener only sees
			// "DELETE". For example, a 204 reply gives 204/100 = 2 and "DELETE" is passed on,
			// while a 404 gives 4 and "ERROR" is dropped.
			if(error)
			{
				error = false;
				String aResponse = msg.getData().getString("message");          
				if((null != aResponse) && 
						(!aResponse.equalsIgnoreCase("ERROR")))
				{
					outputValue.setValue(aResponse);
				}
			}else if(msg!=null){

				// List branch; a null or empty list is dropped, so the listener is not notified
				// and the shown list stays as it was.
				ArrayList<Contact> aResponse = (ArrayList<Contact>)msg.getData().getSerializable("message");

				if((null != aResponse) && 
						(aResponse.size()>0))
				{
					parcelData = aResponse;

					outputValue.setValue("LIST");
					
				}
			}           
		}//end handleMessage
	};//end handler
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		// A download thread can still be running from an earlier instance, because the field is
		// static. A fresh busy dialog is shown so the user waits for it, and because the dialog is
		// the static one, that thread's finally block or the handler closes it.
		if(downloadThread!= null && 
				downloadThread.isAlive()){		
			downloadThread = null;
			dialogTask1 = ProgressDialog.show(ContactNew.this,
					"", "Please Wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
	            @Override
	            public void onCancel(DialogInterface dialog) {
	            	stopThread(downloadThread);
	            }//end onCancel
	            
	        }); //end onCancelListener
		}

		// Called after the dialog setup above but before any view lookup, because setContentView
		// must run before findViewById.
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.notes_layout);
		setTitle("Contacts");
		((TextView)findViewById(R.id.currentMonth)).setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listView);
		// Request code 555 is matched in onActivityResult to re-read contacts after the detail
		// screen returns.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i=new Intent(ContactNew.this, ContatctDetailActivity.class);
				Contact no = adapter.getItem(position);
				i.putExtra("contactmessage", no);//add the clickable message

				startActivityForResult(i, 555);
			}
		});//end setOnItemClickListener

		// Stored credentials are used both for HTTP authentication and as the user segment of
		// every request URL.
		SharedPreferences preferences = this.getSharedPreferences("File", Context.MODE_PRIVATE);  
		username=preferences.getString("username", null);
		password=preferences.getString("password", null);
		edittext = (EditText)findViewById(R.id.searchEditText);
		edittext.setVisibility(View.VISIBLE);
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length()>0)//used for sorted text
				{
					sortedList=true;
				}
				else{
					sortedList=false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				textlength = s + "";
				textlength = textlength.toUpperCase();

				text_sort = new ArrayList<Contact>();
				text_sort.clear();

				// Re-reads the database on every keystroke so the filter always runs over all
				// stored contacts, not over the previous filtered result.
				initialiseData();
				if(messageArray!=null)
				{
					for (int i = 0; i < messageArray.size(); i++) {

						String st = messageArray.get(i).firstName.toUpperCase();
						String st1 = messageArray.get(i).lastName.toUpperCase();
						// A contact is kept when its upper-cased first or last name starts with
						// the query, either as typed or upper-cased. For example, "jo" becomes
						// "JO" and matches last name "Johnson" through "JOHNSON". An empty query
						// matches every contact, since every string starts with "".
						if(st.startsWith(s + "", 0) 
								|| st.startsWith(textlength) || st1.startsWith(textlength)
								|| st1.startsWith(s + "", 0)){
							text_sort.add(messageArray.get(i));

						}

					}
				}
				// A new adapter over the filtered list replaces the old one on each keystroke.
				adapter = new CustomArrayAdapter(ContactNew.this, text_sort);
				adapter.notifyDataSetChanged();
				list.setAdapter(adapter);
			}//end onTextChanged
		});//end addTextChangedListener

		// Any row may be swiped away; the delete only happens after the user confirms it in the
		// dialog.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}//end canDismiss

					@Override
					public void onDismiss(ListView listView, final int[] reverseSortedPositions) {

						new AlertDialog.Builder(ContactNew.this)
						.setTitle("Attention!")
						.setMessage("Contact will be deleted..")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Positions arrive from highest to lowest, so removing by index
								// never shifts a position that is still to be removed. Each pass
								// overwrites IDFORDELETE and tmpMsg, so delete() acts on the last
								// contact removed.
								for (int position : reverseSortedPositions){
									
									Contact removed = adapter.getItem(position);
									IDFORDELETE = removed.getId();
									tmpMsg = removed;
									adapter.remove(adapter.getItem(position));
								}//end for
								// The local database row is removed only after the server answers
								// with a 2xx code (see onValueChanged).
								delete();
							} //end onClick
						} )//end setPositiveButton
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) 
							{
								
							}
						}) //end setNegativeButton
						.show();
						
					}//end onDismiss


				});//end SwipeDismissListViewTouchListener
		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(touchListener.makeScrollListener());

		// Shows the stored contacts at once, before any network request finishes.
		initialiseData();

		if(messageArray!=null)
		{
			adapter = new CustomArrayAdapter(ContactNew.this, messageArray);
			adapter.notifyDataSetChanged();
			list.setAdapter(adapter);	
		}

		// Once K9.contactVisited is set, later creations skip the automatic download and rely on
		// the refresh item.
		if(isNetworkConnected() && !K9.contactVisited){
			K9.contactVisited = true;
			if(dialogTask1 ==null || !dialogTask1.isShowing()){
				dialogTask1 = ProgressDialog.show(ContactNew.this,
						"", "Please wait...", false);

				// The listener is registered before the thread starts, so the handler's result
				// reaches this instance.
				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();
			}
		} 

	}//end onCreate


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_add_refresh, menu);

		menu.findItem(R.id.menu_cta_add).setVisible(true);
		menu.findItem(R.id.menu_cta_refresh).setVisible(true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = true;

		switch (item.getItemId()) {


		case android.R.id.home:
			Intent intent = new Intent(this, Accounts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.menu_cta_add:
			//open add contact activity
			Intent i=new Intent(this,ContactAddActivity.class);
			startActivity(i);
			break;

		case R.id.menu_cta_refresh:

			// Cleared so that a list from an earlier download can't be stored again.
			parcelData = null;
			if(dialogTask1 ==null || !dialogTask1.isShowing()){
				dialogTask1 = ProgressDialog.show(ContactNew.this,
						"", "Please wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}//end onCancel

				}); //end onCancelListener
				
				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			}//end if
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}


	protected void delete() {

		// The flag is set before any check. When there is no connection, or the dialog is already
		// showing, no thread starts and the flag stays true until a later run reads it.
		DELETE = true;
		

		if(isNetworkConnected()){

			if(dialogTask1 ==null || !dialogTask1.isShowing()){
				dialogTask1 = ProgressDialog.show(ContactNew.this,
						"", "Please wait...", false);

				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();
			}
		} 
	}//end delete

	/**
	 * Returns false when there is no active network, otherwise the connected state of the active
	 * one.
	 */
	private boolean isNetworkConnected() {//we check if network is connected
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}//end isNetworkConnected

	@Override
	protected void onResume() {
		super.onResume();

		// When K9.NOTEADDED is set, the flag is cleared, a fresh download starts if online, and
		// the list is rebuilt from the database.
		if(K9.NOTEADDED)
		{
			K9.NOTEADDED=false;

			if(isNetworkConnected()){

				if(adapter != null){
					adapter.clear();
				}

				// Unlike the other call sites, this one shows a new dialog without first checking
				// whether one is already showing.
				dialogTask1 = ProgressDialog.show(ContactNew.this,
						"", "Please wait...", false);

				setListenerForOutput(this);

				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			}

			if(adapter != null){
				adapter.clear();
			}

			if(messageArray!=null)
			{
				messageArray.clear();
			}
			initialiseData();
			adapter = new CustomArrayAdapter(ContactNew.this, messageArray);
			adapter.notifyDataSetChanged();
			list.setAdapter(adapter);
		}

		// Runs on every resume, so changes made on other screens appear; in the K9.NOTEADDED case
		// the list is rebuilt a second time here.
		if(adapter !=null){
			adapter.clear();
		}


		if(messageArray!=null)
		{
			messageArray.clear();
		}
		initialiseData();
		adapter = new CustomArrayAdapter(ContactNew.this, messageArray);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Dismissing here keeps the dialog from outliving the destroyed activity's window.
		if(dialogTask1 != null && dialogTask1.isShowing()){
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
	}//end onDestroy

	/**
	 * Row adapter that shows a contact's name in one of three layouts, chosen by which name parts
	 * are present.
	 */
	class CustomArrayAdapter extends ArrayAdapter<Contact> {
		private final LayoutInflater mInflater;
		int count;
		Context context;

		private CustomArrayAdapter(Context context, List<Contact> entries) {
			super(context, R.layout.notes_list_row, entries);

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;

			// Reuses a recycled row when the list offers one, and inflates only otherwise.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.notes_list_row, parent, false);
			} else {
				view = convertView;
			}
			Contact item = getItem(position);

			TextView name=(TextView)view.findViewById(R.id.Title);
			TextView content=(TextView)view.findViewById(R.id.content);

			// With a trimmed first name longer than one character and a non-empty trimmed last
			// name, e.g. "Ann" and "Lee", the row shows "Lee" and ", Ann". A one-letter first name
			// such as "A" with "Lee" falls through to the last branch and shows only "Lee". The
			// later branches test untrimmed lengths.
			if(item.firstName.trim().length() >1&& item.lastName.trim().length()>0)
			{
				name.setVisibility(View.VISIBLE);
				content.setVisibility(View.VISIBLE);
				name.setText(item.lastName);
				content.setText(", "+item.firstName);
			}
			else if(item.firstName.length()>1){

				name.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				name.setText(item.firstName);
			}
			else if(item.lastName.length()>0){

				name.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
				name.setText(item.lastName);
			}
			return view;
		}//end getView

	}//end CustomArrayAdapter

	/**
	 * Returns the first child's text when that child is character data (text or CDATA), and a
	 * single space otherwise. For example, <first/> gives " ", which passes the length()>0 checks
	 * in run. A null element throws NullPointerException, which is caught by run's parse handlers.
	 */
	public static String getCharacterDataFromElement(Element e) 
			throws Exception {
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data= cd.getData();
		}

		else{
			data =" ";
		}

		return data;
	}

	/**
	 * Answers HTTP authentication challenges with the stored user name and password; run installs
	 * it as the process-wide default before every request.
	 */
	static class MyAuthenticator extends Authenticator {
		private String username;

		private String password;

		public MyAuthenticator(String user, String pass) {
			username = user;
			password = pass;
		}
		protected PasswordAuthentication getPasswordAuthentication() {

			return new PasswordAuthentication(username, password.toCharArray());
		}
	}


	/**
	 * Each run does exactly one job, chosen by the static DELETE flag: one DELETE request, or a
	 * full paged download of the contacts.
	 */
	public static class BackGroundThread extends Thread {

		String UserName;
		String Password;
		Context context;

		public BackGroundThread(String UserName, String Password)  {

			this.UserName = UserName;
			this.Password = Password;
		}
		StringBuilder buffer; 

		public synchronized void run() {
			try {

				if(DELETE){
					
					DELETE = false;
					
					HttpURLConnection httpcon = null;

					Authenticator.setDefault(new MyAuthenticator(UserName,Password));
					try {
						// Targets BASE_URL + user + "/contacts/" + id for the contact chosen by
						// the last swipe.
						String DELETE_URL = BASE_URL+UserName+"/contacts/"+IDFORDELETE;
						httpcon = (HttpURLConnection) ((new URL (DELETE_URL).openConnection()));
						httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						httpcon.setRequestMethod("DELETE");
						System.out.println(httpcon.getResponseCode());
						// Any 2xx code counts as success; e.g. 200/100 = 2 gives "DELETE", while
						// 500 gives "ERROR", which the handler drops.
						threadMsg (httpcon.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");

					} catch (IOException e) {
						// On an IOException nothing is posted, so the handler never runs; the
						// outer finally block still closes the dialog.
						e.printStackTrace();
					}// end try catch
					finally {
	                    if (httpcon != null) {
	                        httpcon.disconnect();
	                    }	                    
	                }

				}else{

					dataToadd= new ArrayList<Contact>();

					// Fetches at least one page, and keeps going while the page just parsed held a
					// non-empty "next" link.
					do {
						try {
							Authenticator.setDefault(new MyAuthenticator(UserName,Password));
							URL url = null;

							// The first pass requests the contacts root; later passes use the
							// "next" href exactly as the server sent it, so it must be an absolute
							// URL.
							if(UrlStatus!=null)
							{
								EVENTS_URL = UrlStatus;
								UrlStatus=null;
								url = new URL(EVENTS_URL);
							}
							else
							{	
								String urlString="" + BASE_URL + UserName + "/contacts";
								url = new URL(urlString);
							}


							InputStream content = (InputStream) url
									.getContent();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content));
							 buffer = new StringBuilder();
							String inputLine;

							// readLine drops line breaks, so the page is rebuilt as one line
							// before parsing.
							while ((inputLine = in.readLine()) != null) {
								buffer.append(inputLine);
							}
							DocumentBuilderFactory factory = DocumentBuilderFactory
									.newInstance();
							// do not resolve entities declared by the server response
							factory.setExpandEntityReferences(false);

							try {
								DocumentBuilder db = factory.newDocumentBuilder();
								InputSource is = new InputSource();
								is.setCharacterStream(new StringReader(buffer
										.toString()));
								Document doc = db.parse(is);

								NodeList nodeList = doc.getElementsByTagName("links");
								// Only the first "links" element is examined. Any child link whose
								// rel is "next" (any letter case) sets UrlStatus, and with several
								// such links the last one wins.
								for (int temp = 0; temp < Math.min(1, nodeList.getLength()); temp++) {

									Node nNode = nodeList.item(temp);
									if (nNode.getNodeType() == Node.ELEMENT_NODE) {

										Element element = (Element) nNode;
										NodeList node = element.getElementsByTagName("link");

										for (int k = 0; k < node.getLength(); k++) {
											Node currentNode = node.item(k);
											Element hrefEle = (Element) currentNode;

											String rel = hrefEle.getAttribute("rel");
											String href = hrefEle.getAttribute("href");

											if(rel.equalsIgnoreCase("next")){

												UrlStatus = href;
											}
										}
									}
								}

								// Each contact element is expected to contain first, last, phones,
								// emails, id, created, modified and etag. A missing phones or
								// emails element throws NullPointerException, which ends parsing
								// of this page while contacts already added stay in the list.
								NodeList nodes = doc.getElementsByTagName("contact");

								for (int i = 0; i < nodes.getLength(); i++) {

									contact= new Contact();

									HashMap<String, String> map = new HashMap<String,  String>();
									Element element = (Element) nodes.item(i);
									NodeList name = element.getElementsByTagName("first");
									Element line = (Element) name.item(0);
				

									map.put("first", getCharacterDataFromElement(line));

									name = element.getElementsByTagName("last");
									line = (Element) name.item(0);
	   								
									map.put("last", getCharacterDataFromElement(line));

									// Child nodes are matched by name, but each value is read from
									// the first element with that tag anywhere inside the contact,
									// not from the matched child itself.
									NodeList subnodes1 = ((Element)element.getElementsByTagName("phones").item(0)).getChildNodes();

									for (int j = 0; j < subnodes1.getLength(); j++)// each phone the contact has
									{
										if (subnodes1.item(j).getNodeName().compareTo("home") == 0) {

											name = element.getElementsByTagName("home");
											Element line1 = (Element) name.item(0);
											map.put("home", getCharacterDataFromElement(line1));

										} else if (subnodes1.item(j).getNodeName().compareTo("business") == 0) {

											name = element.getElementsByTagName("business");
											Element line2 = (Element) name.item(0);
								
											map.put("business", getCharacterDataFromElement(line2));

										} else if (subnodes1.item(j).getNodeName().compareTo("mobile") == 0) {
											NodeList name2 = element.getElementsByTagName("mobile");
											Element line3 = (Element) name2.item(0);
	
											map.put("mobile", getCharacterDataFromElement(line3));
										}


									}// end for loop

									// "primary" maps to email1 and "secondary" to email2; "other"
									// maps to email3 only when the first child node of emails is
									// named "primary".
									NodeList subnodes = ((Element)element.getElementsByTagName("emails").item(0)).getChildNodes();

									for (int j = 0; j < subnodes.getLength(); j++)
									{
										if (subnodes.item(j).getNodeName().compareTo("primary") == 0) {

											NodeList name1 = element.getElementsByTagName("primary");
											Element line3 = (Element) name1.item(0);

											map.put("email1", getCharacterDataFromElement(line3));

										} else if (subnodes.item(j).getNodeName().compareTo("secondary") == 0) {
											NodeList name1 = element.getElementsByTagName("secondary");
											Element line3 = (Element) name1.item(0);
											map.put("email2", getCharacterDataFromElement(line3));
										}// end else
										else if (subnodes.item(0).getNodeName().compareTo("primary") == 0 &&
												subnodes.item(j).getNodeName().compareTo("other") == 0) {
											NodeList name2 = element.getElementsByTagName("other");
											Element line3 = (Element) name2.item(0);
											map.put("email3", getCharacterDataFromElement(line3));

										}//end else if	

									}// end for loop

									NodeList name1 = element.getElementsByTagName("id");
									Element line4 = (Element) name1.item(0);
									map.put("id", getCharacterDataFromElement(line4));

									name1 = element.getElementsByTagName("created");
									Element line5 = (Element) name1.item(0);
									map.put("created", getCharacterDataFromElement(line5));

									name1 = element.getElementsByTagName("modified");
									Element line6 = (Element) name1.item(0);
									map.put("modified", getCharacterDataFromElement(line6));

									name1 = element.getElementsByTagName("etag");
									Element line7 = (Element) name1.item(0);
									map.put("etag", getCharacterDataFromElement(line7));
									
									// These keys always hold a non-null value by this point,
									// because the helper returns " " for empty elements; the
									// optional phone and email keys may be absent, so they need
									// null checks.
									if(map.get("first").length()>0){
										contact.setFirstName(map.get("first"));
									}
									if(map.get("last").length()>0){
										contact.setLastName(map.get("last"));
									}
									if(map.get("home") != null && map.get("home").length()>0){
										contact.setPhoneHome(map.get("home"));
									}
									if(map.get("business") != null && map.get("business").length()>0){
										contact.setPhoneBusiness(map.get("business"));
									}
									if(map.get("mobile") != null && map.get("mobile").length()>0){
										contact.setPhoneMobile(map.get("mobile"));
									}
									if(map.get("id").length()>0){
										contact.setId(map.get("id"));
									}
									if(map.get("email1") != null && map.get("email1").length()>0){
										contact.setEmail1(map.get("email1"));
									}
									if(map.get("email2") != null && map.get("email2").length()>0){
										contact.setEmail2(map.get("email2"));
									}
									if(map.get("email3") != null && map.get("email3").length()>0){
										contact.setEmail3(map.get("email3"));
									}
									if(map.get("created").length()>0){
										contact.setCreated(map.get("created"));
									}
									if(map.get("modified").length()>0){
										contact.setModified(map.get("modified"));
									}
									if(map.get("etag").length()>0){
										contact.setEtag(map.get("etag"));
									}		

									dataToadd.add(contact);

								}//end for 

							} catch (ParserConfigurationException e) {
								e.printStackTrace();
							} catch (SAXException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}catch (Exception e){
								e.printStackTrace();
							}
							
						} catch (MalformedURLException e) {
							// MalformedURLException is a subclass of IOException but is caught
							// first, so a bad URL does not clear the collected list.
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// A page that fails leaves the list incomplete, so none of it is sent.
							dataToadd.clear();
						}//end try catch
						catch (Exception e) {

							e.printStackTrace();
						} finally {
							// The buffer is reset after every page, on success and on failure.
							buffer = null;//Set the buffer to null
						}
					} while (UrlStatus!=null && UrlStatus.length()>0);

					// A non-empty list is posted as a list; otherwise the handler receives
					// "ERROR", closes the dialog and notifies nobody.
					if (dataToadd != null && dataToadd.size() > 0) {

						threadMsg(dataToadd);

					} else
					{
						threadMsg ("ERROR");
					}//end if
				}// end else

			} finally {

				// check whether the busy dialog is displayed or not
				if (dialogTask1 != null && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
					buffer = null;
				}
			}

		}// end run

	}// end BackGroundThread

	private static void getInfo(String userName, String Password)
	{
		output = outputValue.getValue();
	}//end getInfo

	private void setListenerForOutput(StringValueStore.StringValueStoreListener listener)
	{
		// outputValue is static and shared, so registering here is what routes a thread's result
		// to this activity instance.
		outputValue.setListener(listener);
	}//end setListener

	
	/**
	 * Posts a String payload with the error flag set before sending, so the handler reads it as
	 * text. A list payload goes as a Serializable. A null or empty list sends a null payload,
	 * which the handler ignores.
	 */
	private static void threadMsg( Object msg ) 
	{
		if((msg instanceof String))
		{
			error = true;//set to true
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", (String)msg);
			msgObj.setData(b);

			handler.sendMessage(msgObj);
		}//end if
		else
		{
			ArrayList<Contact> messages = (ArrayList<Contact>)msg;

			if(messages == null || messages.size() <=0)
			{
				parcelData = null;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("message", parcelData);
				msgObj.setData(b);

				handler.sendMessage(msgObj);

			}//end if
			else
			{
				parcelData = messages;

				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("message", parcelData);
				msgObj.setData(b);

				handler.sendMessage(msgObj);

			}//end else
		}//end else
	}//end threadMsg


	@Override
	public void onValueChanged(String newValue) {
		if(newValue != null)
		{      
			if(newValue.equalsIgnoreCase("LIST"))
			{
				// Writes the downloaded contacts into the database, then rebuilds the list from
				// the database rather than from parcelData.
				addToDatabase(parcelData);
				initialiseData();
				if(messageArray!= null)
				{
					adapter = new CustomArrayAdapter(ContactNew.this, messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			}	
			
							
			if(newValue.equalsIgnoreCase("ERROR"))
			{
				
			}
							
			if(newValue.equalsIgnoreCase("DELETE"))
			{
				DELETE = false;
				
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(this);
				try {
					myDbHelper.openDataBase();
					// SQLException is rethrown; other exceptions are ignored so the database still
					// closes and the toast still appears.
					myDbHelper.deleteContactEntry(tmpMsg);
				} catch (SQLException sqle) {
					throw sqle;
				} catch(Exception e){
					
				}
				try {
					myDbHelper.close();
				} catch (SQLException sqle) {
					throw sqle;
				}
				// Cleared so a later delete can't reuse this contact or id.
				tmpMsg = null;
				IDFORDELETE=null;
				Toast.makeText(ContactNew.this, "Contact Deleted", Toast.LENGTH_SHORT).show();
			}
		}//end if
	}//end onValueChanged

	/**
	 * Makes sure the database exists, then fills a new messageArray with every stored contact; an
	 * SQLException propagates to the caller.
	 */
	private void initialiseData() {

		createDatabase();

		DatabaseHelper myDbHelper = new DatabaseHelper(this);

		try {
			myDbHelper.openDataBase();
			messageArray = new ArrayList<Contact>();
			myDbHelper.getContactEntries(messageArray);
			myDbHelper.close();
		} catch (SQLException sqle) {
			throw sqle;
		} 
	}//end initialiseData


	/**
	 * Inserts every downloaded contact through createContactEntry. SQLException is rethrown; other
	 * exceptions stop the loop and are ignored, and the database is closed in either case.
	 */
	private void addToDatabase(ArrayList<Contact> messages) {

		createDatabase();//call to create database  
		DatabaseHelper myDbHelper = new DatabaseHelper(this);

		try {
			myDbHelper.openDataBase();
			ArrayList<Contact> tmpArr = new ArrayList<Contact>();
			myDbHelper.getContactEntries(tmpArr);
			
			
			for(Contact myMsg: messages)
			{
				
				myDbHelper.createContactEntry(myMsg);
			}
		} catch (SQLException sqle) {
			throw sqle;
		}catch(Exception e){
			
		}
		try {
			myDbHelper.close();
		} catch (SQLException sqle) {
			throw sqle;
		}

	}//end addToDatabase

	/**
	 * A failure to create the database becomes an Error, which ends the caller's flow instead of
	 * letting it continue without storage.
	 */
	private void createDatabase()
	{
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}//end createDatabase

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		// For the detail screen's request code, contacts are re-read from the database whatever
		// resultCode is; onResume, which runs right after, rebuilds the adapter from the database.
		case 555://for contactDetail
			if(messageArray!=null)
			{
				messageArray.clear();
				initialiseData();
				
				adapter.notifyDataSetChanged();
				
			}
		}//end switch

	}
	
	private synchronized void stopThread(Thread theThread) {
	}//end stopThread

}//end ContactNew
