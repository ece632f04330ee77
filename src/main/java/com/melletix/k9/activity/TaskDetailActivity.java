/*
 * Shows the tasks of one task list and keeps them in step with a server and a local database. On
 * creation the screen reads the list id and title from its intent and shows what the database
 * holds. It then starts a BackGroundThread that downloads the list's tasks as XML, page by page.
 * The thread hands its result to the static handler, which writes a status string ("LIST", "OK",
 * "DELETE" or "ERROR") into the shared StringValueStore. onValueChanged reacts to that string by
 * updating the database and rebuilding the adapter. The static flags DELETE and ADDTASKLIST must
 * be set before the thread starts, since run() picks its mode from them. A showing ProgressDialog
 * marks a request in flight.
 */
package com.melletix.k9.activity;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.setup.DatabaseHelper;
import com.melletix.k9.activity.setup.StringValueStore;
import com.melletix.k9.activity.setup.SwipeDismissListViewTouchListener;
import com.melletix.k9.activity.setup.TaskActivity;
import com.melletix.k9.activity.setup.TaskAddActivity;
import com.melletix.k9.activity.setup.TaskDetail;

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

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TaskDetailActivity extends Activity implements StringValueStore.StringValueStoreListener {
	/**
	 * Every request URL starts with this prefix, followed by the username and a "/tasklists/..."
	 * path.
	 */
	private static String BASE_URL = K9.API_URL;
	/**
	 * The rows on screen, always loaded from the database by initialiseData; row clicks and swipes
	 * index into this list by position.
	 */
	private ArrayList<TaskDetail> messageArray = null;

	private CustomArrayAdapter adapter;
	private static String output = null;
	/**
	 * Set by threadMsg when the thread reports a string; the handler reads and clears it to tell a
	 * string status from a task list.
	 */
	private static boolean error = false;
	/**
	 * Static so the worker side (handler) and the current screen share one store; setValue
	 * notifies whichever listener setListenerForOutput installed last.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	private ListView list;
	/**
	 * Set by delete() just before the thread starts; run() reads it to send an HTTP DELETE and
	 * clears it.
	 */
	private static boolean DELETE = false;
	/**
	 * Id of the last swiped task; run() appends it to the delete URL.
	 */
	private static String IDFORDELETE = null;
	/**
	 * Set by callTaskList; run() then POSTs the XML held in data.
	 */
	private static boolean ADDTASKLIST = false;
	/**
	 * Static so it outlives a single instance; while it is showing, no new request is started. The
	 * handler, run()'s finally block and onDestroy dismiss it and null it.
	 */
	private static ProgressDialog dialogTask1;
	private static String data;
	/**
	 * Static, so a new instance can see whether a thread started by an earlier one is still alive.
	 */
	private static Thread downloadThread;
	/**
	 * run() sets it to true for every task element it parses. The handler uses it to choose a
	 * branch, and onValueChanged uses it to decide whether to reload from the database.
	 */
	private static boolean STATE = false;
	private static String SectionItemNote = null;
	private static String value = null;
	private String username, password;
	/**
	 * Holds either the tasks collected by a download or the single new list item built by
	 * callTaskList; onValueChanged saves it and then nulls it.
	 */
	private static ArrayList<TaskDetail> dataToadd;
	/**
	 * ID is the task list id from the intent. It appears in every URL and database query, and it
	 * is static so the thread can read it.
	 */
	private static String title1, ID;
	private static String EVENTS_URL = null;
	/**
	 * href of the "next" link found on the last page parsed; the next pass of the download loop
	 * consumes it and clears it.
	 */
	private static String UrlStatus = null;
	private static String content1;
	private StringBuilder sbRequest = new StringBuilder("<note>");
	private MenuItem mAddMenuItem;
	/**
	 * Set by recipientWatcher on any text change; onBackPressed asks before leaving while it is
	 * true.
	 */
	private boolean mDraftNeedsSaving = false;
	private EditText titleText, contentText;
	private Button save;
	/**
	 * The last swiped task, kept until the server confirms the delete so it can then be removed
	 * from the database.
	 */
	private TaskDetail tmpMsg = null;
	private boolean checkbox = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared here so the onResume that follows creation does not reload the list a second
		// time.
		K9.NOTEADDED = false;
		// A thread from an earlier instance that is still running gets a fresh dialog here. The
		// check below then sees a showing dialog and starts no second download; the result still
		// arrives here once the listener points at this instance.
		if(downloadThread!=null){
			if(downloadThread.isAlive()){
				downloadThread = null;	
				dialogTask1 = ProgressDialog.show(this, "","Please Wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				        stopThread(downloadThread);
				    }
				});
			}	
		}
		
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		setContentView(R.layout.task_detail);
		Intent intent = getIntent();
		// ID is static, so the thread reads whatever value the most recently created instance
		// stored.
		ID = intent.getStringExtra("TASKLISTID");
		title1 = intent.getStringExtra("TASKLISTTITLE");
		setTitle(title1);
		list=(ListView)this.findViewById(R.id.listView); 
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	      	@Override
	    		public void onItemClick(AdapterView<?> parent, View view,
	    				int pos, long arg3) {
	    			Intent i = new Intent(TaskDetailActivity.this,
	    					TaskAddActivity.class);
	    			// pos indexes messageArray, which matches the rows because the adapter is
	    			// built directly on that list.
	    			TaskDetail no = messageArray.get(pos);
	    			i.putExtra("TASKLISTID", ID);
	    			i.putExtra("TASKID", no.getId());
	    			i.putExtra("TASKLISTTITLE", no.getSubject());
	    			i.putExtra("TASKNOTES", no.getNotes());
	    			i.putExtra("TASKDUE", no.getDue_date());
	    			i.putExtra("TASKTIME", no.getDue_time());
	    			
	    			// TASKCOM is "1" when the opened task is completed.
	    			if (no.getCompleted().equalsIgnoreCase("1")) {
	    				i.putExtra("TASKCOM", "1");
	    			}	else{
	    				i.putExtra("TASKCOM", "0");
	    			}
	    			i.putExtra("EDITSTATUS", true);
	    			startActivityForResult(i, 555);
	    		}
	    	});
		
		// Credentials come from the private "File" preferences; each is null when it was never
		// stored.
		SharedPreferences prefs = getSharedPreferences("File", MODE_PRIVATE);
        username = prefs.getString("username", null);
        password = prefs.getString("password", null);
        
        // A dialog that is already showing means a background request is in flight: its result
        // comes to this screen, and no second request starts.
        setListenerForOutput(this);
        if(isNetworkConnected() && !(dialogTask1 != null && dialogTask1.isShowing())){
        	dialogTask1 = ProgressDialog.show(this, "", "Please wait...", false);
        	dialogTask1.setCanceledOnTouchOutside(false);
        	dialogTask1.setCancelable(true);
        	dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			@Override
    			public void onCancel(DialogInterface arg0) {
    			    stopThread(downloadThread);
    			}
    		});
    		setListenerForOutput(this);
    		// Neither DELETE nor ADDTASKLIST is set on this path, so the thread runs in download
    		// mode.
    		downloadThread = new BackGroundThread(username, password);
    		downloadThread.start();
    	}
        
        // The database content is shown at once; a successful download replaces it later through
        // onValueChanged("LIST").
        initialiseData();
		if (messageArray != null) {
			adapter = new CustomArrayAdapter(this, messageArray);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		// Swiping a row away asks for confirmation and then deletes the task.
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        list,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row may be swiped.
                                return true;
                            }
                            

                            @Override
                            public void onDismiss(ListView listView, final int[] reverseSortedPositions) {
                            	new AlertDialog.Builder(TaskDetailActivity.this)
                                .setTitle("Attention!")
                                .setMessage("Task will be deleted..")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // Positions arrive sorted high to low, so removing an item
                                        // never shifts an index still to be used. For [5, 2],
                                        // removing 5 first leaves 2 on the same item. ArrayAdapter
                                        // removes from the list it wraps, messageArray itself.
                                        // Only the last position's task ends up in IDFORDELETE and
                                        // tmpMsg.
                                        for (int position : reverseSortedPositions) {
                                        	IDFORDELETE = messageArray.get(position).getId();
                                        	tmpMsg = messageArray.get(position);
                                			adapter.remove(adapter.getItem(position));
                                        }
                                        adapter.notifyDataSetChanged();
                                        delete();
                                    }

                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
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
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.taskdetail_event_options, menu);
        mAddMenuItem = menu.findItem(R.id.create_taskdetail_event);
        mAddMenuItem.setVisible(true);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
		    case android.R.id.home:
		    	// CLEAR_TOP brings back an existing TaskActivity and finishes the screens above
		    	// it, instead of stacking a new copy.
		    	Intent intent = new Intent(this, TaskActivity.class);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intent);
		        break;
	        case R.id.create_taskdetail_event:
	        	Intent i = new Intent(this,TaskAddActivity.class);
	        	// The new task goes to the list id kept in K9.ID, not to this screen's ID.
	        	i.putExtra("TASKLISTID",K9.ID);
	        	startActivity(i);
	        break;
	    }
	    return true;
	}
	
	/**
	 * Starts the thread in delete mode. The thread builds its URL from ID and IDFORDELETE and
	 * reports "DELETE" on a 2xx reply, and onValueChanged then removes tmpMsg from the database.
	 * The row has already left the list when the swipe was confirmed.
	 */
	protected void delete() {
		// If a request is already in flight, no thread starts here, and DELETE stays false.
		if (isNetworkConnected() && !(dialogTask1 != null && dialogTask1.isShowing())) {
			DELETE = true;
    		dialogTask1 = ProgressDialog.show(this, "","Please wait...", false);
    		dialogTask1.setCanceledOnTouchOutside(false);
    		dialogTask1.setCancelable(true);
    		dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    stopThread(downloadThread);
                }
            });
    		setListenerForOutput(this);
    		downloadThread = new BackGroundThread(username, password);
    		downloadThread.start();
    	}
	}


	private static TaskDetail n = null;
	/**
	 * Builds the XML body for a new task list, keeps it in data and a matching item in dataToadd,
	 * then starts the thread in add mode. A value that is blank after trimming, such as "  ", only
	 * shows an alert and sends nothing.
	 */
	protected void callTaskList(String value) {
		
		// n is static and is replaced on every call.
		n = new TaskDetail();
		
		if(value.trim().length()==0){
			new AlertDialog.Builder(this)
			.setTitle("Skyline Inbox")
			.setMessage("Please enter subject")
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
				.show();
		}else{
			// Each request builds a body of its own.
			sbRequest = new StringBuilder("<tasklist>");
			if(value!=null){
				// htmlEncode escapes markup characters, so "A&B" becomes "A&amp;B" and cannot
				// break the XML body. String.valueOf turns a null username into "null".
				sbRequest.append("<username>" + TextUtils.htmlEncode(String.valueOf(username)) + "</username>");
				sbRequest.append("<name>" + TextUtils.htmlEncode(value) + "</name>");
				sbRequest.append("</tasklist>");
			}
			data = sbRequest.toString();	
			
			n.setSubject(value);
			
			// The single new item is kept so that onValueChanged("OK") can write it to the
			// database.
			dataToadd = new ArrayList<TaskDetail>();
			dataToadd.add(n);
			
			if(isNetworkConnected() && !(dialogTask1 != null && dialogTask1.isShowing())){
					// Set only when the thread starts, since run() picks its mode from it.
					ADDTASKLIST = true;
		    		dialogTask1 = ProgressDialog.show(this, "","Please wait...", false);
		    		dialogTask1.setCanceledOnTouchOutside(false);
					dialogTask1.setCancelable(true);
					dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
							   stopThread(downloadThread);
							   
							}
						});
					setListenerForOutput(this);
					downloadThread = new BackGroundThread(username, password);
					downloadThread.start();
		    	}
			
			}	
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(K9.NOTEADDED){
        	K9.NOTEADDED = false;
        	if(isNetworkConnected()){
        		if(adapter!=null){
        			adapter.clear();
        		}
		    	dialogTask1 = ProgressDialog.show(this, "", "Please wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
					    stopThread(downloadThread);
					}
				});
				setListenerForOutput(this);
				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();
			}
			if(adapter!=null){
    			adapter.clear();
    		}
			if(messageArray!=null){
				messageArray.clear();
			}
			// initialiseData replaces messageArray with a new list, so a new adapter must be built
			// on it; the old adapter would still hold the old list.
			initialiseData();
			adapter = new CustomArrayAdapter(this, messageArray);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
        }  
    }

	@Override
    protected void onDestroy() {
		super.onDestroy();
		if (dialogTask1 != null && dialogTask1.isShowing()) {
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
    }
	
	/**
	 * Rereads the credentials and starts a thread in whatever mode the static flags select,
	 * without checking for a request already in flight.
	 */
	public void addNote(){

		SharedPreferences prefs = getSharedPreferences("File", MODE_PRIVATE);
        username = prefs.getString("username", null);
        password = prefs.getString("password", null);
		
 		dialogTask1 = ProgressDialog.show(this, "", "Please wait...", false);
		dialogTask1.setCanceledOnTouchOutside(false);
		dialogTask1.setCancelable(true);
		dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			    stopThread(downloadThread);
			}
		});
			
		setListenerForOutput(this);
		downloadThread = new BackGroundThread(username, password);
		downloadThread.start();
			
	}
	
	/**
	 * The store keeps one listener, so each call replaces the last and only the latest screen
	 * receives results.
	 */
	public void setListenerForOutput(StringValueStore.StringValueStoreListener l) {
		outputValue.setListener(l);
	}
	
	@Override
	public void onBackPressed() {
		// With unsaved text, back asks first; "Discard" finishes the screen.
		if(mDraftNeedsSaving){	
			new AlertDialog.Builder(this)
			.setTitle("Skyline Inbox")
			.setMessage("Do you want to save this Task?")
			.setPositiveButton("Save", new DialogInterface.OnClickListener() {
			
				public void onClick(DialogInterface dialog, int which) {
				}
			})
				.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.show();
		      
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * True only when there is an active network and it is connected; with no network the active
	 * info is null and the result is false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    return  activeNetwork != null && activeNetwork.isConnected();
	    
	}
	
	/**
	 * Returns the text of the element's first child when that child is character data, and a
	 * single space otherwise. For <subject>Buy</subject> this gives "Buy", and for <notes/> it
	 * gives " ". A null element throws, and run()'s catch takes the exception, which ends the
	 * parse of that page.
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
	
	/**
	 * Once set as the process-wide default, this answers HTTP authentication challenges for
	 * URL.getContent and HttpURLConnection with the stored name and password.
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
	
	public static void getInfo(final String userName, final String Password) {
		output = outputValue.getValue();
	}
	
	/**
	 * A String sets error and travels under "message" as a string. A non-empty list is stored in
	 * parcelData and sent as a Serializable, and an empty or null list sends null. The handler
	 * delivers the message on the thread whose looper it was created with.
	 */
	private static void threadMsg(Object msg) {
		if (msg instanceof String) {
		error = true;
		String parcelData = (String) msg;
		Message msgObj = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", parcelData);
		msgObj.setData(b);
		handler.sendMessage(msgObj);
		} else {
			// Any non-String argument is taken as a task list.
			ArrayList<TaskDetail> msg1 = (ArrayList<TaskDetail>) msg;
			if (msg1 != null && msg1.size() > 0) {
				parcelData = msg1;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("message", parcelData);
				msgObj.setData(b);
				handler.sendMessage(msgObj);
			} else {
				parcelData = null;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();			
				b.putSerializable("message", parcelData);
				msgObj.setData(b);
				handler.sendMessage(msgObj);
			}
		}
	}

	/**
	 * Dismisses the dialog first. A string status is then passed to outputValue as it is, and a
	 * non-empty task list becomes parcelData with the status "LIST". A null or empty list sets no
	 * value at all.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}
			
			// While STATE is false, every string status, including "OK", "DELETE" and "ERROR",
			// reaches the listener as it is.
			if (error && !TaskDetailActivity.STATE) {
				STATE = false;
				error = false;
					String aResponse = msg.getData().getString(
							"message");
					if ((null != aResponse)) {	
						
						if(parcelData !=null){
							parcelData = null;
						}
						
						outputValue.setValue(aResponse);
						
					}
		} else if (error) {
			error = false;
			String aResponse = msg.getData().getString("message");
			if ((null != aResponse)) {
				outputValue.setValue(aResponse);
			}
			} else {
				if (msg != null) {
					ArrayList<TaskDetail> aResponse = (ArrayList<TaskDetail>) msg.getData().getSerializable("message");
					if ((null != aResponse) && aResponse.size() > 0) {
						parcelData = aResponse;
						// "LIST" tells onValueChanged to read the tasks from parcelData.
						outputValue.setValue("LIST");
					} 
				}
			  }
		  } 
	};
	
	private static TaskDetail note;
	/**
	 * Worker with three modes, chosen when run() starts. It downloads the tasks of ID when neither
	 * static flag is set, sends a delete when DELETE is set, and posts a new task list when
	 * ADDTASKLIST is set.
	 */
	public static class BackGroundThread extends Thread {

		String UserName, Password;
		StringBuilder buffer;
		Context context;
		public BackGroundThread(final String UserName, final String Password) {
			this.UserName = UserName;
			this.Password = Password;
		}

		public synchronized void run() {
		try {
			
			if (!DELETE && !ADDTASKLIST) {
				
				// A fresh list for each download; every page appends to it.
				dataToadd = new ArrayList<TaskDetail>();
				final String USERNAME = UserName;
				final String PASSWORD = Password;
				// Each pass downloads one page and follows the "next" link found in it. UrlStatus
				// is cleared before the request, so the loop ends when a page has no "next" link
				// or when a download or parse fails. A failed download empties the list, so no
				// partial list is sent; buffer is still null, and the NullPointerException is
				// caught below.
				do{
				try {
					// setDefault replaces the authenticator for the whole process, not only for
					// this thread.
					Authenticator.setDefault(new MyAuthenticator(USERNAME,PASSWORD));
					URL url;
					// The first pass builds the URL from the base, the username and ID, for
					// example BASE_URL + "user1/tasklists/7/tasks". Later passes use the saved
					// "next" href.
					if (UrlStatus != null) {
						EVENTS_URL = UrlStatus;
						UrlStatus = null;
						url = new URL(EVENTS_URL);
					}else{
						url = new URL(BASE_URL + UserName+ "/tasklists/"+ID+"/tasks");
					}
					InputStream content = (InputStream) url.getContent();
					BufferedReader in = new BufferedReader(new InputStreamReader(content));
					buffer = new StringBuilder();
					String line;
					while ((line = in.readLine()) != null) {
						buffer.append(line).append('\n');
					}
					} catch (MalformedURLException e) {
					e.printStackTrace();
					} catch (IOException e) {
					e.printStackTrace();
					dataToadd.clear();
					} catch (Exception e) {
					e.printStackTrace();
					} 
					// Each page is parsed with its own new factory and builder.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
					try {
						// With this feature on, a page that declares a DOCTYPE fails to parse and
						// lands in the catch blocks below.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
						// Parser does not support this feature; continue with defaults.
					}
					DocumentBuilder db = factory.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(buffer.toString()));
					Document doc = db.parse(is);
					
					NodeList nodeList = doc.getElementsByTagName("links");  
					// Only the first "links" element is read, where a page has one.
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
									 // When several links are marked "next", the last one wins.
									 if (rel.equalsIgnoreCase("next")) {
										   UrlStatus = href;
									 }
							}
						 }
					}
																													
					NodeList nodes = doc.getElementsByTagName("task");
											
					for(int i = 0; i < nodes.getLength(); i++){					
						// STATE becomes true once any task element is seen, even when every one is
						// later skipped for a blank subject; this stops the "ERROR" report below.
						STATE = true;
						note = new TaskDetail();
						
					    HashMap<String,String> _note = new HashMap<String,String>();
						Element element = (Element) nodes.item(i);
						NodeList name = element.getElementsByTagName("completed");
						// Each field comes from the first descendant with that tag name; a task
						// without one of these tags throws, and no later task on that page is
						// read.
						_note.put("completed", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("subject");
						_note.put("subject", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("notes");
						_note.put("notes", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("due_date");
						_note.put("due_date", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("due_time");
						_note.put("due_time", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("due_ts");
						_note.put("due_ts", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("created");
						_note.put("created", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("modified");
						_note.put("modified", getCharacterDataFromElement((Element) name.item(0)));
						name = element.getElementsByTagName("etag");
						_note.put("etag", getCharacterDataFromElement((Element) name.item(0)));
						
						// The id is the first direct child of the first metadata element that is
						// named "id".
						Element metadata = (Element) element.getElementsByTagName("metadata").item(0);
						NodeList subnodes = metadata.getChildNodes();
						for (int j=0;j<subnodes.getLength();j++){
							 if ((subnodes.item(j).getNodeName()).compareTo("id") == 0) {					
								 _note.put("id", getCharacterDataFromElement((Element) subnodes.item(j)));
								 break;
							}
						}						

						note.setCompleted(_note.get("completed"));
						note.setSubject(_note.get("subject"));
						note.setNotes(_note.get("notes"));
						String s = _note.get("due_date");
						note.setDue_date(s);
						note.setTasklist_id(ID);
						String time = _note.get("due_time");
						note.setDue_time(time);
						note.setDue_ts(_note.get("due_ts"));
						note.setEtag(_note.get("etag"));
					    // An empty <id/> yields " ", whose length is 1, so setId still runs with a
					    // single space.
					    if(_note.get("id").length()>0){
					    	note.setId(_note.get("id"));
					    }
						// An empty <subject/> yields " ", which trims to "" and is not added.
						if(note.subject.trim()!=null && note.subject.trim().length()>0){
							dataToadd.add(note);
						}
					}
				  } catch (ParserConfigurationException e) {
					e.printStackTrace();
				  } catch (SAXException e) {
					e.printStackTrace();
				  } catch (IOException e) {
					e.printStackTrace();
				  } catch (Exception e) {
					e.printStackTrace();
				  }		
				  // Reset so that, if the next page's download fails, the parse sees null and ends
				  // in the catch.
				  buffer = null;
				}while(UrlStatus!= null && UrlStatus.length()>0);
				
				// The collected tasks are sent when there are any. Otherwise "ERROR" is sent only
				// when no task element was parsed at all. If every task had a blank subject,
				// nothing is sent and only the finally block dismisses the dialog.
				if (dataToadd != null && dataToadd.size() > 0) {
					threadMsg(dataToadd);
				} else {
					if (!STATE) {
						if (dataToadd != null) {
							dataToadd = null;
						}
						threadMsg("ERROR");
					}
				}
			} else {
				// Delete mode. DELETE is cleared before the request, so a later thread goes back
				// to download mode.
				if (DELETE) {
					DELETE = false;
					HttpURLConnection httpURLConnection = null;
					final String USERNAME = UserName;
					final String PASSWORD = Password;
					Authenticator.setDefault(new MyAuthenticator(USERNAME,PASSWORD));
					try {
						// For example .../user1/tasklists/7/tasks/42 when IDFORDELETE is "42".
						URL url = new URL(BASE_URL + UserName +"/tasklists/"+ID+"/tasks/"+ IDFORDELETE);
						httpURLConnection = (HttpURLConnection) url.openConnection();
						httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						httpURLConnection.setRequestMethod("DELETE");
						// Integer division by 100 keeps the status class. 204 gives 2, so "DELETE"
						// is reported, while 404 gives 4, so "ERROR" is reported. An IOException
						// sends nothing.
						threadMsg(httpURLConnection.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
							if (httpURLConnection != null) {
								httpURLConnection.disconnect();
							}
					}
				}
			}
			// Add mode is checked after the branch above and clears its flag before posting.
			if (ADDTASKLIST) {
				ADDTASKLIST= false;
				final String USERNAME = UserName;
				final String PASSWORD = Password;
				Authenticator.setDefault(new MyAuthenticator(USERNAME,PASSWORD));
			try {
				// This request uses Apache HttpClient with its own credentials, set for any scope;
				// the Authenticator set above serves only the java.net connections.
				HttpPost httppost = new HttpPost(BASE_URL + UserName+ "/tasklists");			
				StringEntity se = new StringEntity(data, "UTF-8");
				httppost.setHeader("Content-Type", "application/xml");
				httppost.setEntity(se);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(UserName, Password);
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
				HttpResponse httpResponse = httpclient.execute(httppost);
				int code = httpResponse.getStatusLine().getStatusCode();
				// Only 201 Created counts as success; a 200 reply is reported as "ERROR".
				if (code == HttpURLConnection.HTTP_CREATED) {
					threadMsg("OK");	
				}else {
					threadMsg("ERROR");	
				}
			httpResponse.getStatusLine().getReasonPhrase().compareTo("OK");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} 
	} finally {
			
		// Runs in every mode and on every outcome, so a showing dialog no longer blocks the next
		// request.
		if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}
		} 
	}
}
	
/**
 * Renders each TaskDetail as a row with a completion checkbox, the subject and the notes.
 */
class CustomArrayAdapter extends ArrayAdapter<TaskDetail> {
	private final LayoutInflater mInflater;
	Context context;
	int count;

	public CustomArrayAdapter(Context context,List<TaskDetail> entries) {
		super(context, R.layout.task_list_row, entries);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are reused, and only a new row is inflated.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.task_list_row, parent,false);
		} else {
			view = convertView;
		}
		TaskDetail item = getItem(position);
		CheckBox cb = (CheckBox)view.findViewById(R.id.checkbox);

		// Both branches are needed because a recycled row keeps its previous checkbox state. Only
		// "1", in any case, counts as checked; null or any other value leaves the box clear.
		if (item.completed != null && item.completed.equalsIgnoreCase("1")) {
			cb.setChecked(true);
		}else {
			cb.setChecked(false);
		}
		TextView name = (TextView) view
				.findViewById(R.id.Title);
		name.setText(item.subject);
	
		TextView content = (TextView) view
				.findViewById(R.id.content);
		content.setText(item.notes);
		
		// A tap only records the box's new state in checkbox.
		cb.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					checkbox = true;
				}else {
					checkbox= false;
				}
			}
		});
		
		return view;
	}
}

/**
 * The downloaded tasks, passed from the handler to onValueChanged and cleared there after use.
 */
private static ArrayList<TaskDetail> parcelData;

/**
 * Builds the same edit intent as the list's own click listener, and only for clicks coming from
 * this screen's list.
 */
public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
	if (parent == list) {

		Intent i = new Intent(TaskDetailActivity.this,
				TaskAddActivity.class);
		TaskDetail no = messageArray.get(position);
		i.putExtra("TASKLISTID", ID);
		i.putExtra("TASKID", no.getId());
		i.putExtra("TASKLISTTITLE", no.getSubject());
		i.putExtra("TASKNOTES", no.getNotes());
		i.putExtra("TASKDUE", no.getDue_date());
		i.putExtra("TASKTIME", no.getDue_time());
		
		if (no.getCompleted().equalsIgnoreCase("1")) {
			i.putExtra("TASKCOM", "1");
		}else {
			i.putExtra("TASKCOM", "0");
		}
		i.putExtra("EDITSTATUS", true);
		startActivityForResult(i, 555);
		
		}
	}

	private synchronized void stopThread(Thread theThread){
	    }

	@Override
	public void onValueChanged(String newValue) {
		if (newValue != null) {
			if (newValue.equalsIgnoreCase("LIST")) {
				
				if (parcelData != null) {
					// Syncs the database with the download first, so that initialiseData below
					// reads the new rows.
					addToDatabase(parcelData);
				}
				
				// STATE is true after a download that parsed tasks. Clearing it with error sends
				// the next string status through the handler's first branch. When STATE is false,
				// messageArray keeps its old contents.
				if (STATE) {
					STATE = false;
					error = false;
					initialiseData();
				}
				if (messageArray != null) {
					adapter = new CustomArrayAdapter(this,messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
	
				dataToadd = null;
				parcelData = null;
				
			}else if (newValue.equalsIgnoreCase("ERROR")) {
				Toast.makeText(getBaseContext(),
						"Error in Communication..", Toast.LENGTH_SHORT)
						.show();
				dataToadd = null;
				parcelData = null;
			}else if (newValue.equalsIgnoreCase("OK")) {
				// Makes the next onResume reload the list from the server.
				K9.NOTEADDED = true;
				Toast.makeText(getBaseContext(),
						"Task added", Toast.LENGTH_SHORT)
						.show();
				addToDatabase(dataToadd);
				initialiseData();
				if (messageArray != null) {
					adapter = new CustomArrayAdapter(this,messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				
				dataToadd = null;
				parcelData = null;
			}else if (newValue.equalsIgnoreCase("DELETE")) {
				DELETE = false;
				Toast.makeText(TaskDetailActivity.this,
						"Task Deleted", Toast.LENGTH_SHORT).show();
				// The server confirmed the delete, so the task kept from the swipe is now removed
				// from the database as well.
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(TaskDetailActivity.this);
				try{
					myDbHelper.openDataBase();
					myDbHelper.deleteTaskDetailEntry(tmpMsg);
				}catch(SQLException sqle){
					// An SQLException is rethrown; any other exception is dropped, and the helper
					// is still closed below.
					throw sqle;
				}catch(Exception e){
					
				}
				try{
		    			myDbHelper.close();
		    		}catch(SQLException sqle){
		    			throw sqle;
		    		}
				tmpMsg = null;
				IDFORDELETE = null;
			}
		}
	}
	
	 /**
	  * Writes every task in msgArr2, then deletes each stored entry for ID that msgArr2 does not
	  * contain, matched through TaskDetail.equals. With {A, B} stored and {B, C} passed in, B and
	  * C are written and A is deleted. The stored entries are read before any writes.
	  */
	 private void addToDatabase(ArrayList<TaskDetail> msgArr2){
	    	createDatabase();
	    	DatabaseHelper myDbHelper = new DatabaseHelper(this);
	    	try{
	    		myDbHelper.openDataBase();
	    		ArrayList<TaskDetail> tmpArr = new ArrayList<TaskDetail>();
	    		myDbHelper.getTaskDetailEntries(tmpArr,ID);
	    		System.out.println("Size tmp array "+tmpArr.size());
	    		
	    		for(TaskDetail myMsg : msgArr2){
	    			myDbHelper.createTaskDetailEntry(myMsg);
	    		}
	    		for(TaskDetail tmpMsg : tmpArr){
	    			boolean val =  msgArr2.contains(tmpMsg);
	    			if(!val){
	    				myDbHelper.deleteTaskDetailEntry(tmpMsg);
	    			}
	    		}
	    	}catch(SQLException sqle){
	    		throw sqle;
	    	}catch(Exception e){}
	    	
	    	try{
	    		myDbHelper.close();
	    	}catch(SQLException sqle){
	    		throw sqle;
	    	}    	
	    }
	 
		/**
		 * Builds a new messageArray from the database entries for ID. Adapters built earlier still
		 * wrap the old list, so callers create a new adapter afterwards.
		 */
		private void initialiseData() {
		   	createDatabase();
		    DatabaseHelper myDbHelper = new DatabaseHelper(this);
		    try{
		    	myDbHelper.openDataBase();
		    	messageArray = new ArrayList<TaskDetail>();
		    	myDbHelper.getTaskDetailEntries(messageArray,ID);
		    	myDbHelper.close();
		    }catch(SQLException sqle){
		    	throw sqle;
		    }   
		}
	 
		/**
		 * An IOException is turned into an Error, which the callers' SQLException and Exception
		 * catches do not catch.
		 */
		private void createDatabase(){
	    	DatabaseHelper myDbHelper = new DatabaseHelper(this);
	        try {	 
	        	myDbHelper.createDataBase();
	 	} catch (IOException e) {
	 		System.out.println("Unable to create database");
	 		throw new Error("Unable to create database");
	 	}
		}	
		
		/**
		 * Any text change marks the draft as unsaved, so that onBackPressed asks before leaving.
		 */
		TextWatcher recipientWatcher = new TextWatcher() {

      	@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mDraftNeedsSaving = true;
			}
		
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	
}
