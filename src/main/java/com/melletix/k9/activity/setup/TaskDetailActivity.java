/*
 * Shows the tasks of one task list, read from a local database through DatabaseHelper, and keeps
 * that database in step with a server over HTTP. Server work runs on a static MyThread whose mode
 * comes from the static flags K9.DELETE and K9.ADDTASKLIST: with both false it downloads every
 * page of tasks, otherwise it deletes one task or posts a new task list. The thread reports
 * through threadMsg to the static handler, which stores a keyword in outputValue, and the
 * installed listener, onValueChanged, updates the database and rebuilds the list. The thread, the
 * dialog and the pending results are static, so a recreated screen can take over a download still
 * running.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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

/**
 * Listens on outputValue so results arrive in onValueChanged; most state is static and shared
 * between instances and the worker thread.
 */
public class TaskDetailActivity extends Activity implements
		StringValueStore.StringValueStoreListener {
	/**
	 * Holds whatever getInfo last copied out of outputValue.
	 */
	public static String output = null;
	private MenuItem mAddMenuItem;
	/**
	 * Set by threadMsg for a String result and cleared by the handler, which uses it to tell a
	 * keyword message from a task list message.
	 */
	static boolean error = false;

	/**
	 * Static so a download started by one instance can still be checked with isAlive() in the next
	 * onCreate.
	 */
	private static Thread downloadThread;
	/**
	 * Prefix of every server URL; isSameServer also resolves next-page links against it.
	 */
	static String BASE_URL = K9.API_URL;
	/**
	 * Carries the keywords LIST, ERROR, OK and DELETE from the handler to the listener that
	 * setListenerForOutput last installed.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	/**
	 * XML body built by callTaskList and posted by the ADDTASKLIST branch of MyThread.run.
	 */
	static String data;
	/**
	 * Tasks gathered by a download across all pages, or the single new task list built by
	 * callTaskList; onValueChanged nulls it after each result.
	 */
	static ArrayList<TaskDetail> dataToadd;
	static TaskDetail n = null;

	/**
	 * Set as soon as a downloaded page holds any task element; run uses it to decide whether an
	 * empty result is an error, and the LIST branch of onValueChanged clears it.
	 */
	static boolean STATE = false;
	static String SectionItemNote = null;
	static String value = null;
	/**
	 * EVENTS_URL keeps the last next-page URL fetched; UrlStatus holds the next-page href found on
	 * the current page until the following loop pass consumes it.
	 */
	private static String EVENTS_URL = null;
	private static String UrlStatus = null;

	private final boolean checkbox;
	EditText contentText;
	private CustomArrayAdapter adapter;
	private ListView list;
	EditText titleText;
	/**
	 * One progress dialog shared by every start of the thread; onCreate, delete and callTaskList
	 * refuse to start while it is showing, and both the handler and run's finally block dismiss
	 * it.
	 */
	static ProgressDialog dialogTask1;
	static String title1;
	static String content1;

	static boolean DATABASESTATUS = false;
	String username;
	String password;
	Button save;
	static boolean showLog=false;
	/**
	 * Rows shown by the list, reloaded from the database by initialiseData; the adapter is built
	 * on this list, so removing an item through the adapter removes it here too.
	 */
	ArrayList<TaskDetail> messageArray=null;
	/**
	 * Task being filled in by the parse loop; a new one is made for each task element.
	 */
	static TaskDetail note = null;
	/**
	 * Task list handed from threadMsg through the handler to the LIST branch of onValueChanged,
	 * which writes it to the database.
	 */
	static ArrayList<TaskDetail> parcelData;
	StringBuilder sbRequest = new StringBuilder("<note>");
	/**
	 * Set by recipientWatcher on any text change and read by onBackPressed.
	 */
	private boolean mDraftNeedsSaving = false;
	/**
	 * Last task removed by a swipe; the DELETE branch of onValueChanged removes it from the
	 * database and then resets it.
	 */
	private TaskDetail tmpMsg = null; 
	TextWatcher recipientWatcher;

	/**
	 * The watcher is built here because it writes the instance field mDraftNeedsSaving; only
	 * onTextChanged acts.
	 */
	public TaskDetailActivity() {
		checkbox = false;
		recipientWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mDraftNeedsSaving = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		// Cleared on creation so that only a later add, signalled through this flag, makes
		// onResume refresh the list.
		K9.NOTEADDED=false;
		// A download left running by an earlier instance of this screen is picked up, with a new
		// dialog whose cancel hook targets the same static thread.
		if (downloadThread != null && downloadThread.isAlive()) {
			// The running thread's result comes to this instance.
			setListenerForOutput(this);
			dialogTask1 = ProgressDialog.show(this, "", "Please Wait...",
					false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);
						}
					});
		}
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.task_detail);
		Intent intent = getIntent();
		// The list id is kept in K9.ID, which the thread's URLs and the database queries both
		// read.
		K9.ID = intent.getStringExtra("TASKLISTID");
		title1 = intent.getStringExtra("TASKLISTTITLE");
		setTitle(title1);
		list = (ListView) findViewById(R.id.listView);
		
		// Opens the tapped task for editing with each field as an extra; TASKCOM is "1" only when
		// the stored completed value is "1" in any case, and "0" for anything else, including the
		// single space an empty element parses into.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(TaskDetailActivity.this,
						TaskAddActivity.class);
				TaskDetail no = messageArray.get(position);
				i.putExtra("TASKLISTID",K9.ID);
				i.putExtra("TASKID", no.getId());
				i.putExtra("TASKLISTTITLE", no.getSubject());
				i.putExtra("TASKNOTES", no.getNotes());
				i.putExtra("TASKDUE", no.getDue_date());
				i.putExtra("TASKTIME", no.getDue_time());
				if(no.getCompleted().equalsIgnoreCase("1"))
				{
					i.putExtra("TASKCOM", "1");
				}
				else
				{
					i.putExtra("TASKCOM", "0");
				}
				i.putExtra("EDITSTATUS", true);
				startActivityForResult(i, 555);
			}
		});
		
		// Credentials come from the private preferences file named File and are passed into every
		// MyThread started from this screen.
		final SharedPreferences file = getSharedPreferences("File", MODE_PRIVATE);
		username = file.getString("username", null);
		password = file.getString("password", null);
		if(isNetworkConnected()){
			// The download runs only when TasksVisited is unset, which onBackPressed restores;
			// other creations just read the database.
			if(!K9.TasksVisited){
				K9.TasksVisited=true;
				// If a dialog is already showing, as when the branch above took over a running
				// thread, onCreate returns here without loading the database or wiring the swipe
				// listener.
				if (dialogTask1 != null && dialogTask1.isShowing())
					return;
					dialogTask1 = ProgressDialog.show(this, "",
							"Please wait...", false);
					dialogTask1.setCanceledOnTouchOutside(false);
					dialogTask1.setCancelable(true);
					dialogTask1
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									stopThread(downloadThread);
								}
							});
					setListenerForOutput(this);
					downloadThread = new MyThread(username, password);
					downloadThread.start();
					}}
		// Loads the rows stored for K9.ID so the list shows cached tasks while any download runs.
		initialiseData();
		
		if(messageArray!=null)
		{
			adapter = new CustomArrayAdapter(TaskDetailActivity.this,messageArray);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Swiping a row asks for confirmation; only after Ok are the rows taken out of the adapter
		// and the server delete started.
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list,
				new SwipeDismissListViewTouchListener.DismissCallbacks() {
					@Override
					public boolean canDismiss(int position) {
						return true;
					}
					@Override
					public void onDismiss(ListView listView,
							final int[] reverseSortedPositions) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								TaskDetailActivity.this)
								.setTitle("Attention!")
								.setMessage("Task will be deleted..")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Positions arrive in descending order, so removing
												// a higher row first leaves lower indices valid: for
												// [5, 2] row 5 goes, then index 2 still names the
												// same task. When several rows go at once,
												// K9.IDFORDELETE and tmpMsg keep only the last one
												// processed.
												for (int position : reverseSortedPositions) {
													K9.IDFORDELETE=messageArray.get(position).getId();
													tmpMsg = messageArray.get(position);
													adapter.remove(adapter
															.getItem(position));
												}
												adapter.notifyDataSetChanged(); 
												// delete sends the id in K9.IDFORDELETE; without a
												// network the row is gone from the screen while the
												// server and database stay unchanged.
												delete();
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											} 
										});
						builder.show();
					}
				}); 
		list.setOnTouchListener(touchListener);
		
		// makeScrollListener supplies the scroll listener paired with this touch listener.
		list.setOnScrollListener(touchListener.makeScrollListener());
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.taskdetail_event_options, menu);
		mAddMenuItem = menu.findItem(R.id.create_taskdetail_event);
		mAddMenuItem.setVisible(true);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns to TaskActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities
		// above an existing instance; the add item opens TaskAddActivity for the current list id.
		// Every item returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, TaskActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
			break;
		case R.id.create_taskdetail_event:
			Intent i = new Intent(this, TaskAddActivity.class);
			i.putExtra("TASKLISTID", K9.ID);
			startActivity(i);
			break;
		}
		return true;
	}
	/**
	 * Starts the delete mode of MyThread for the task in K9.IDFORDELETE; nothing happens without a
	 * network or while the shared dialog is showing, and then K9.DELETE stays unset.
	 */
	protected void delete() {
		if (isNetworkConnected()) {
			if (dialogTask1 != null && dialogTask1.isShowing())
				return;
			// Set before the thread starts because run() reads it to pick the delete branch, and
			// clears it there.
			K9.DELETE = true;
			dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
					false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);
						}
					});
			setListenerForOutput(this);
			downloadThread = new MyThread(username, password);
			downloadThread.start();
		}
	}

	/**
	 * Builds the XML body for a new task list named value and starts the ADDTASKLIST mode of
	 * MyThread; a blank value only shows an alert. The entry holding just the subject is kept in
	 * dataToadd for the OK branch of onValueChanged to store.
	 */
	protected void callTaskList(String value) {
		n = new TaskDetail();
		if (value.trim().length() == 0) {
			new AlertDialog.Builder(this)
					.setTitle("Inboxly")
					.setMessage("Please enter subject name")
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		} else {
			// Each request builds a body of its own.
			sbRequest = new StringBuilder("<tasklist>");
			if (value != null) {
				// Both values are HTML-encoded so markup characters stay text: a name of Home &
				// Work is sent as <name>Home &amp; Work</name>.
				sbRequest.append("<username>"
						+ TextUtils.htmlEncode(username) + "</username>");
				sbRequest.append("<name>"
						+ TextUtils.htmlEncode(value) + "</name>");
				sbRequest.append("</tasklist>");
			}
			data = sbRequest.toString();
			n.setSubject(value);
			dataToadd = new ArrayList<TaskDetail>();

			dataToadd.add(n);
			
			if (isNetworkConnected()) {
				if (dialogTask1 != null && dialogTask1.isShowing())
					return;
				// Set only when the thread starts, since run() picks its mode from it.
				K9.ADDTASKLIST = true;
				dialogTask1 = ProgressDialog.show(this, "",
						"Please wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								stopThread(downloadThread);
							}
						});
				setListenerForOutput(this);
				downloadThread = new MyThread(username, password);
				downloadThread.start();
			}
		}
	}
	
	/**
	 * Refreshes only when K9.NOTEADDED was raised, as the OK branch of onValueChanged does;
	 * clearing it first makes the refresh happen once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(K9.NOTEADDED){
			K9.NOTEADDED=false;
			// With a network a new download starts and its LIST result rebuilds the list later;
			// the database is reloaded below in both cases, giving cached rows until the download
			// reports.
			if(isNetworkConnected()){
				if(adapter!=null){
					adapter.clear();
				}
				dialogTask1 = ProgressDialog.show(this, "",
						"Please wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								stopThread(downloadThread);
							}
						});
				setListenerForOutput(this);
				downloadThread = new MyThread(username, password);
				downloadThread.start();}
			if(adapter!=null){
				adapter.clear();}
			if(messageArray!=null){
				messageArray.clear();
			}
			// initialiseData replaces messageArray with a new list, so a new adapter is made; the
			// old one still points at the cleared list.
			initialiseData();
			adapter = new CustomArrayAdapter(TaskDetailActivity.this,messageArray);
			list.setAdapter(adapter);
			
			adapter.notifyDataSetChanged();}}
	/**
	 * The dialog goes with this window, and the static reference is nulled so a later instance's
	 * isShowing checks do not see it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialogTask1 != null && dialogTask1.isShowing()) {
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
	}

	/**
	 * Starts MyThread with fresh credentials but sets neither mode flag nor the listener, so the
	 * branch run() takes depends on the current K9.DELETE and K9.ADDTASKLIST, and the result goes
	 * to whatever listener outputValue already holds.
	 */
	public void addNote() {
		SharedPreferences file = getSharedPreferences("File", MODE_PRIVATE);
		username = file.getString("username", null);
		password = file.getString("password", null);
		dialogTask1 = ProgressDialog
				.show(this, "", "Please wait...", false);
		dialogTask1.setCanceledOnTouchOutside(false);
		dialogTask1.setCancelable(true);

		dialogTask1
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});
		downloadThread = new MyThread(username, password);
		downloadThread.start();
	}

	/**
	 * The handler reports to the single listener outputValue holds, so the latest caller replaces
	 * any earlier one.
	 */
	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);
	}

	/**
	 * Clears TasksVisited so the next creation downloads again. With mDraftNeedsSaving set a
	 * dialog replaces the normal back action: Discard finishes the activity and Save only closes
	 * the dialog.
	 */
	@Override
	public void onBackPressed() {
		K9.TasksVisited = false;
		if (mDraftNeedsSaving) {
			new AlertDialog.Builder(this)
					.setTitle("Inboxly")
					.setMessage("Do you want to save this task?")
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							})

					.setNegativeButton("Discard",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									finish();
								}
							}).show();

		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds each TaskDetail to a task_list_row view, reusing recycled rows, with a check box that
	 * mirrors the completed field instead of editing it.
	 */
	class CustomArrayAdapter extends ArrayAdapter<TaskDetail> {
		private final LayoutInflater mInflater;
		Context context;
		int count;

		public CustomArrayAdapter(Context context,
				List<TaskDetail> entries) {
			super(context, R.layout.task_list_row,
					entries);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.task_list_row, parent,
						false);
			} else {
				view = convertView;
			}

			final TaskDetail item = getItem(position);
			final CheckBox cb = (CheckBox) view
					.findViewById(R.id.checkbox);

			// A stored completed of "1" in any case shows the box ticked; null or any other value
			// leaves it unticked.
			cb.setClickable(false);
			cb.setFocusableInTouchMode(false);
			if (item.completed != null
					&& item.completed.equalsIgnoreCase("1")) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			TextView name = (TextView) view
					.findViewById(R.id.Title);
			name.setText(item.subject);
			TextView content = (TextView) view.findViewById(R.id.content);
			content.setText(item.notes);

			// setOnClickListener makes the box clickable again; the listener resets the tick after
			// each tap, checked for a completed of "1" and unchecked otherwise, so taps never
			// change the shown state.
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.completed.equalsIgnoreCase("1")) {
						cb.setChecked(true);
					} else {
						if (((CheckBox) v).isChecked()) {
							cb.setChecked(false);
						} else {
							cb.setChecked(false);
						}
					}
				}
			});
			return view;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * True only when there is an active network that reports itself connected; every server call
	 * on this screen is skipped when this is false.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Returns the text of the element's first child when that child is character data (text or
	 * CDATA); an empty element such as <notes/> has no child and yields a single space. The
	 * element must not be null, since getFirstChild is called on it.
	 */
	public static String getCharacterDataFromElement(Element e)
			throws Exception {
		Node child = e.getFirstChild();
		String data;
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();

		} else
			data = " ";

		return data;
	}

	/**
	 * Copies the value last stored in outputValue into the static output field.
	 */
	public static void getInfo(String userName, String Password) {
		output = outputValue.getValue();
	}

	/**
	 * Resolves link against BASE_URL, so a relative link takes its scheme, host and port, then
	 * compares scheme and host ignoring case and ports with defaults filled in. With an https base
	 * and no port, the same host with :443 matches and :8443 does not. An unparsable link counts
	 * as another server.
	 */
	private static boolean isSameServer(String link) {
		try {
			URL base = new URL(BASE_URL);
			URL target = new URL(base, link);
			int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
			int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
			return base.getProtocol().equalsIgnoreCase(target.getProtocol())
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& basePort == targetPort;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * Worker for one server request sequence per start, reporting through threadMsg; the
	 * constructor keeps only the credentials, and the rest comes from static state.
	 */
	public static class MyThread extends Thread {
		StringBuilder buffer;
		String UserName;
		String Password;
		Context context;

		public MyThread(String UserName, String Password) {

			this.UserName = UserName;
			this.Password = Password;
		}

		@Override
		public synchronized void run() {
			try {
			// Both flags false means a full download of the tasks of K9.ID, following next-page
			// links until a page has none.
			if (!K9.DELETE && !K9.ADDTASKLIST) {
				dataToadd = new ArrayList<TaskDetail>();
				do{
					try {
						// Authenticator.setDefault installs process-wide credentials that URL
						// connections use when the server asks for authentication.
						Authenticator
								.setDefault(new MyAuthenticator(UserName, Password));
						URL url;
						// Pages after the first use the href found on the previous page; it is
						// cleared here so a page without a next link ends the loop.
						if (UrlStatus != null) {
							EVENTS_URL = UrlStatus;
							UrlStatus = null;
							url = new URL(EVENTS_URL);
						} else {
							url = new URL(BASE_URL + UserName + "/"
									+ "tasklists"+"/" + K9.ID+"/" + "tasks");
						}
						InputStream content = (InputStream) url.getContent();
						BufferedReader in = new BufferedReader(
								new InputStreamReader(content));
						buffer = new StringBuilder();
						String line;
						while ((line = in.readLine()) != null) {
							buffer.append(line).append('\n');
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						// A page that fails leaves the list incomplete, so none of it is sent.
						dataToadd.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If the download threw, buffer is still null, parsing fails into the general
					// catch below, and the loop ends because no new next link was found.
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					try {

						DocumentBuilder db = factory.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(buffer
								.toString()));
						Document doc = db.parse(is);
						NodeList nodeList = doc.getElementsByTagName("links");

						// Only the first links element is inspected, and among its link children
						// the last one with rel next on the same server wins.
						for (int temp = 0; temp < Math.min(1, nodeList.getLength()); temp++) {
							Node nNode = nodeList.item(temp);

							if (nNode.getNodeType() == Node.ELEMENT_NODE) {

								Element element = (Element) nNode;

								NodeList node = element
										.getElementsByTagName("link");
								for (int k = 0; k < node.getLength(); k++) {
									Node currentNode = node.item(k);
									Element hrefEle = (Element) currentNode;

									String rel = hrefEle
											.getAttribute("rel");
									String href = hrefEle
											.getAttribute("href");

									// isSameServer keeps the loop on the host given by BASE_URL.
									if (rel.equalsIgnoreCase("next")
											&& isSameServer(href)) {
										UrlStatus = href;
									} 
								}
								
							}

						}
						// Every task element sets STATE, even one dropped below; with STATE set
						// and nothing kept, run sends no message at all.
						NodeList nodes = doc.getElementsByTagName("task");
						for (int i = 0; i < nodes.getLength(); i++) {
							STATE = true;
							
							note=new TaskDetail();
							HashMap<String, String> _note = new HashMap<String, String>();
							// Each field is the text of the first matching descendant; the task
							// element is expected to hold all of them, since a missing one passes
							// null to getCharacterDataFromElement and the exception ends parsing
							// of this page in the catch below.
							Element element = (Element) nodes.item(i);
							NodeList name = element
									.getElementsByTagName("completed");
							_note.put("completed",
									getCharacterDataFromElement((Element) name
											.item(0)));
							name = element.getElementsByTagName("subject");
							_note.put("subject",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("notes");
							_note.put("notes",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("due_date");
							_note.put("due_date",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("due_time");
							_note.put("due_time",
									getCharacterDataFromElement((Element) name
											.item(0)));
							name = element.getElementsByTagName("due_ts");
							_note.put("due_ts",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("created");
							_note.put("created",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("modified");
							_note.put("modified",
									getCharacterDataFromElement((Element) name
											.item(0)));
							
							name = element.getElementsByTagName("etag");
							_note.put("etag",
									getCharacterDataFromElement((Element) name
											.item(0)));
							// The id comes from the first direct child named id of the first
							// metadata element; the loop stops at that match.
							Element taskidElement = (Element) element.getElementsByTagName("metadata").item(0);
							NodeList nodelist = taskidElement.getChildNodes();
							  for (int j=0; j<nodelist.getLength(); j++) { // Looping through each child element
							      if (nodelist.item(j).getNodeName().compareTo("id")==0){
										_note.put("id",
												getCharacterDataFromElement((Element) nodelist
														.item(j)));
							      break;}}
									note.setCompleted(_note.get("completed"));
								note.setSubject(_note.get("subject"));	
								note.setNotes(_note.get("notes"));
								String s=_note.get("due_date");
								note.setDue_date(s);
								note.setTasklist_id(K9.ID);
								String time=_note.get("due_time");
								note.setDue_time(time);
								note.setDue_ts(_note.get("due_ts"));
								note.setEtag(_note.get("etag"));
								if(_note.get("id").length()>0)
									note.setId(_note.get("id"));
								// Tasks with a blank subject are dropped: an empty <subject/>
								// parses to a single space, which trims to length 0.
								if(note.subject.trim()!=null && note.subject.trim().length()>0)
									dataToadd.add(note);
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
					// Cleared so a failed download on the next pass cannot reparse this page's
					// text.
					buffer = null;
				}while(UrlStatus!=null && UrlStatus.length()>0);
				
				// A non-empty list goes to the handler; an empty one is reported as ERROR only if
				// no page held any task element.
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
				return;
			}

			// Deletes the task whose id is in K9.IDFORDELETE; any 2xx status counts as success, so
			// 204 / 100 = 2 gives DELETE while 404 / 100 = 4 gives ERROR. An IOException sends no
			// message, leaving only the dialog dismissal in finally.
			if (K9.DELETE) {
				K9.DELETE = false;
				URL url;
				HttpURLConnection connection = null;
				Authenticator
				.setDefault(new MyAuthenticator(UserName, Password));
				try {
				url = new URL(BASE_URL  
				+UserName
				+"/"+"tasklists"+"/"+K9.ID+"/"+"tasks/"+ K9.IDFORDELETE); 
				connection = (HttpURLConnection)url.openConnection(); 
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
				connection.setRequestMethod("DELETE"); 
				System.out.println(connection.getResponseCode()); 
				connection.getResponseCode();
				threadMsg(connection.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");}
					 catch (IOException e) {
					e.printStackTrace();
					}
				finally { 
				if(connection != null) { 
				connection.disconnect(); 
				} 
				}}
			// Posts the XML in data to the user's tasklists URL with credentials for any scope;
			// only 201 Created reports OK, every other status ERROR, and an IOException sends
			// nothing.
			if (K9.ADDTASKLIST) {
				K9.ADDTASKLIST = false;
				Authenticator
						.setDefault(new MyAuthenticator(UserName, Password));
				try {
					HttpPost httppost = new HttpPost(BASE_URL + UserName + "/"
							+ "tasklists");
					StringEntity se = new StringEntity(data, "UTF-8");
					httppost.setHeader("Content-Type", "application/xml");
					httppost.setEntity(se);
					DefaultHttpClient httpclient = new DefaultHttpClient();
					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							UserName, Password);
					httpclient.getCredentialsProvider()
							.setCredentials(AuthScope.ANY, creds);
					HttpResponse httpResponse = httpclient.execute(httppost);

					int code = httpResponse.getStatusLine().getStatusCode();
					if (code == HttpURLConnection.HTTP_CREATED) {
						threadMsg("OK"); // good result
					} else {
						threadMsg("ERROR"); // error
					}

					if (httpResponse
							.getStatusLine()
							.getReasonPhrase()
							.compareTo("OK") == 0) {

						System.out.println("Ok");
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			} finally {
				// Runs after every mode, including the early return and any escaping exception, so
				// the shared dialog closes even when no message reaches the handler.
				if (dialogTask1 != null && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
				}
			}

		}

	}

	/**
	 * Answers authentication requests from URL connections with the user name and password given
	 * at construction.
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

	private synchronized void stopThread(Thread theThread) {
	}

	/**
	 * Acts on the keyword the handler stored: LIST stores parcelData and reloads, ERROR drops
	 * pending data, OK stores the new list and raises K9.NOTEADDED, DELETE removes tmpMsg from the
	 * database.
	 */
	@Override
	public void onValueChanged(String newValue) {
		if (newValue != null) {
			if (newValue.equalsIgnoreCase("LIST")) {
				if(parcelData!=null) {
					addToDatabase(parcelData);
					}
				// STATE is still set from the download behind this list; clearing it readies the
				// next download, and the rows are reloaded because addToDatabase changed them.
				if (STATE) {
					STATE = false;
					error = false;
					initialiseData();
				}
				
				if(messageArray!=null)
				{
					adapter = new CustomArrayAdapter(TaskDetailActivity.this,messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				dataToadd=null;
				parcelData=null;
			} else if (newValue.equalsIgnoreCase("ERROR")) {
				dataToadd=null;
				parcelData=null;

			} else if (newValue.equalsIgnoreCase("OK")) {
				// Raising NOTEADDED makes the next onResume start a fresh download.
				K9.NOTEADDED=true;
				Toast.makeText(getBaseContext(), "Task added",
						Toast.LENGTH_SHORT).show();
				addToDatabase(dataToadd);
				initialiseData();
				if(messageArray!=null)
				{
					adapter = new CustomArrayAdapter(TaskDetailActivity.this,messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				dataToadd=null;
				parcelData=null;
			} else if (newValue.equalsIgnoreCase("DELETE")) {
				K9.DELETE=false;
				Toast.makeText(this, "Task Deleted", Toast.LENGTH_SHORT).show();
			createDatabase();
			// A SQLException from opening or deleting is rethrown; any other exception is ignored
			// so the helper is still closed.
			DatabaseHelper myDbHelper = new DatabaseHelper(this);
			try {
				myDbHelper.openDataBase();
				myDbHelper.deleteTaskDetailEntry(tmpMsg);
			} catch (SQLException sqle) {
				throw sqle;
			} catch (Exception e) { 
			}
			try {
				myDbHelper.close();
			} catch (SQLException sqle) {
				throw sqle;
			} 
			tmpMsg=null;
			K9.IDFORDELETE=null;
			}
		}
	}

	/**
	 * Handles each result on the handler's looper: dismisses the dialog, then forwards a keyword
	 * to outputValue or, for a non-empty task list, stores it in parcelData and forwards LIST.
	 */
	static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}
			// A String result with STATE unset also discards pending parcelData before forwarding;
			// with STATE set the string is forwarded as is. A list message holding null or an
			// empty list forwards nothing.
			if (error && !STATE) {
				STATE = false;
				error = false;
				String aResponse = msg.getData().getString("message");
				if (aResponse != null
						) {
					if (parcelData != null) {
						parcelData = null;
					}
					outputValue.setValue(aResponse);
				}
			} else if (error) {
				error = false;
				String aResponse = msg.getData().getString("message");
				if (aResponse != null
						) {
					outputValue.setValue(aResponse);
				}
			} else if (msg != null) {
				ArrayList<TaskDetail> aResponse = (ArrayList<TaskDetail>) msg
						.getData().getSerializable("message");
				if (aResponse != null
						&& aResponse.size() > 0) {
					parcelData = aResponse;
					outputValue.setValue("LIST");
				}
			}
		}
	};

	/**
	 * Packs a result into a handler Message under the key message: a String sets error so the
	 * handler reads it as a keyword, while a task list goes in as a Serializable and parcelData is
	 * set to it, or to null when the list is null or empty.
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
			ArrayList<TaskDetail> msg1 = (ArrayList<TaskDetail>) msg;
			if (msg1 != null
					&& msg1.size() > 0) {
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
//code for database
	private void initialiseData() {
		// Replaces messageArray with a new list filled from the rows stored for K9.ID; callers
		// build a new adapter afterwards. A SQLException propagates before close runs.
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
 
		try {  
			myDbHelper.openDataBase();
			messageArray = new ArrayList<TaskDetail>();
			myDbHelper.getTaskDetailEntries(messageArray, K9.ID);

		} catch (SQLException sqle) {
			throw sqle;
		}
		myDbHelper.close();
	}
	/**
	 * Makes the stored rows for K9.ID follow msgArr2: each entry in it is written, then each
	 * stored row it does not contain by equals is deleted. With stored A and B and incoming B and
	 * C, B and C are written and A is removed. SQLException propagates; other exceptions are
	 * ignored and the helper is still closed.
	 */
	private void addToDatabase(ArrayList<TaskDetail> msgArr2){
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.openDataBase();
			ArrayList<TaskDetail> tmpArr = new ArrayList<TaskDetail>();
			myDbHelper.getTaskDetailEntries(tmpArr, K9.ID);
			System.out.println("Size tmp array " + tmpArr.size());
			for(TaskDetail myMsg : msgArr2 ){
					myDbHelper.createTaskDetailEntry(myMsg);
			}
			for( TaskDetail tmpMsg : tmpArr ){
				boolean val = msgArr2.contains(tmpMsg);
				if(!val ){

					myDbHelper.deleteTaskDetailEntry(tmpMsg);
					if(showLog) System.out.println("Removing " + tmpMsg.id);

				}else{
					if(showLog) System.out.println("Keeping " + tmpMsg.id);
				}
			}
		} catch (SQLException sqle) {
			throw sqle;
		} catch ( Exception e){
		}
		try {
			myDbHelper.close();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}
	/**
	 * Asks DatabaseHelper to create the database before any open; an IOException becomes an Error,
	 * which the callers' catch (Exception) blocks do not catch.
	 */
	private void createDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			System.out.println("Unable to create database");
			throw new Error("Unable to create database");
		}
	}
}
