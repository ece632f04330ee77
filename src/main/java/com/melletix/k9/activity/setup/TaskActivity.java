/*
 * Shows a user's task lists from a local database and keeps them in step with a remote XML API,
 * using a worker thread for network calls. The worker picks one of three jobs from the static
 * K9.DELETE and K9.ADDTASKLIST flags: fetch every page of task lists, delete one list, or post a
 * new one. Each result goes through threadMsg to the static handler, which writes a string into
 * the shared StringValueStore. The activity registered through setListenerForOutput then gets
 * onValueChanged, which updates the database and rebuilds the adapter. The thread, progress dialog
 * and results are static, so a thread started by a destroyed instance can report to the instance
 * that replaces it.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Implements StringValueStoreListener so that worker results arrive through onValueChanged rather
 * than through direct calls from the thread.
 */
public class TaskActivity extends Activity implements
		StringValueStore.StringValueStoreListener {

	/**
	 * Worker that does one network job per start, chosen when run begins: list fetch when neither
	 * K9 flag is set, otherwise delete and/or add. The credentials come from the constructor, and
	 * every outcome that produces a message is passed to threadMsg.
	 */
	public static class BackGroundThread extends Thread {

		/**
		 * Holds the text of one response page; it is rebuilt for each page and nulled after
		 * parsing.
		 */
		StringBuilder buffer;
		Context context;
		String UserName = null;
		String Password = null;

		public BackGroundThread(String UserName, String Password) {

			this.UserName = UserName;
			this.Password = Password;

		}

		/**
		 * If both flags are set, the delete branch runs first and the add branch then runs in the
		 * same pass, because the delete branch does not return. The finally block dismisses the
		 * shared dialog however the job ends, including the paths that send no message.
		 */
		@Override
		public synchronized void run() {

			try {

				// List mode makes a fresh dataToadd that gathers tasks across all pages before
				// anything is sent.
				if (!K9.DELETE && !K9.ADDTASKLIST) {
					dataToadd = new ArrayList<Task>();
					do {

						try {

							// Installs a process-wide default Authenticator so that url.getContent
							// can answer an authentication challenge with these credentials.
							Authenticator.setDefault(new MyAuthenticator(
									UserName, Password));

							URL url;
							// The first pass uses BASE_URL + user + "/tasklists"; later passes
							// follow the next link saved by the previous parse. UrlStatus is
							// cleared before the fetch, so the loop ends unless the new page sets
							// it again. Example: page 1 has a next link and page 2 has none, which
							// gives two passes.
							if (UrlStatus != null) {
								EVENTS_URL = UrlStatus;
								UrlStatus = null;
								url = new URL(EVENTS_URL);
							} else {

								url = new URL(BASE_URL + UserName + "/tasklists");
							}

							// Joins the whole body into one string without line breaks; the XML
							// parser does not need them.
							final InputStream content = (InputStream) url
									.getContent();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content));
							buffer = new StringBuilder();
							String line;
							while ((line = in.readLine()) != null) {
								buffer.append(line);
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

						// parsing using dom parser
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder db;
						try {

							db = factory.newDocumentBuilder();
							InputSource is = new InputSource();
							is.setCharacterStream(new StringReader(buffer
									.toString()));
							org.w3c.dom.Document doc = db.parse(is);

							NodeList nodeList = doc
									.getElementsByTagName("links");
							// Math.min(1, length) limits the scan to the first <links> element,
							// giving zero or one iterations. Any link whose rel is "next" in any
							// letter case sets the next URL, and the last such link wins.
							for (int temp = 0; temp < Math.min(1, nodeList.getLength()); temp++) {
								org.w3c.dom.Node nNode = nodeList.item(temp);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) {
									org.w3c.dom.Element element = (org.w3c.dom.Element) nNode;
									NodeList node = element.getElementsByTagName("link");
									for (int k = 0; k < node.getLength(); k++) {
										org.w3c.dom.Node currentNode = node
												.item(k);
										org.w3c.dom.Element hrefEle = (org.w3c.dom.Element) currentNode;
										String rel = hrefEle
												.getAttribute("rel");
										String href = hrefEle
												.getAttribute("href");

										if (rel.equalsIgnoreCase("next")) {
											UrlStatus = href;

										}

									}
								}
							}

							// Each <tasklist> becomes one Task, read from the first child element
							// with each tag name. If a tag is missing, getCharacterDataFromElement
							// receives null and throws, which skips the rest of that page.
							NodeList nodes = doc
									.getElementsByTagName("tasklist");

							for (int i = 0; i < nodes.getLength(); i++) {

								note = new Task();
								HashMap<String, String> _note = new HashMap<String, String>();
								org.w3c.dom.Element element = (org.w3c.dom.Element) nodes
										.item(i);
								NodeList name = element
										.getElementsByTagName("name");
								_note.put(TITLE,
										getCharacterDataFromElement((org.w3c.dom.Element) name
												.item(0)));
								name = element.getElementsByTagName("id");
								_note.put(ID,
										getCharacterDataFromElement((org.w3c.dom.Element) name
												.item(0)));
								name = element.getElementsByTagName("created");
								_note.put(CREATED,
										getCharacterDataFromElement((org.w3c.dom.Element) name
												.item(0)));
								name = element.getElementsByTagName("modified");
								_note.put(MODIFIED,
										getCharacterDataFromElement((org.w3c.dom.Element) name
												.item(0)));

								name = element.getElementsByTagName("etag");
								_note.put(ETAG,
										getCharacterDataFromElement((org.w3c.dom.Element) name
												.item(0)));

								// A direct child of <metadata> named "id" replaces the top-level
								// id. Only direct children are checked, and the first match wins.
								name = element.getElementsByTagName("metadata");
								NodeList subnodes = ((org.w3c.dom.Element) name
										.item(0)).getChildNodes();
								for (int j = 0; j < subnodes.getLength(); j++) {
									if (ID.compareTo(subnodes.item(j)
											.getNodeName()) == 0) {
										_note.put(
												ID,
												getCharacterDataFromElement((org.w3c.dom.Element) subnodes
														.item(j)));
										break;
									}
								}
								// The " " placeholder for an element without text has length 1, so
								// it is still stored as the subject or id.
								if (_note.get(TITLE).length() > 0)
									note.setSubject(_note.get(TITLE));
								if (_note.get(ID).length() > 0)
									note.setId(_note.get(ID));

								// Drops tasks whose subject is blank after trimming. For example,
								// <name/> yields " " and that task is not added.
								if (note.subject.trim() != null
										&& note.subject.trim().length() > 0)
									dataToadd.add(note);

							}

						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						} catch (SAXException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						buffer = null;

					} while (UrlStatus != null && UrlStatus.length() > 0);

					// Sends the gathered list once after the last page. An empty result is
					// reported as the ERROR string.
					if (dataToadd != null && dataToadd.size() > 0)
						threadMsg(dataToadd);
					else
						threadMsg(ERROR);
					return;
				}

				// The flag is cleared before the request, so the next start falls back to list
				// mode. The list to delete is the one whose id the swipe handler stored in
				// K9.IDFORDELETE.
				if (K9.DELETE) {
					K9.DELETE = false;
					Authenticator.setDefault(new MyAuthenticator(UserName,
							Password));
					HttpURLConnection httpURLConnection = null;
					try {
						final URL url = new URL(BASE_URL + UserName
								+ "/tasklists/" + K9.IDFORDELETE);

						httpURLConnection = (HttpURLConnection) url
								.openConnection();
						httpURLConnection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");

						httpURLConnection.setRequestMethod("DELETE");

						System.out.println(httpURLConnection
								.getResponseCode());
						// Any 2xx status reports DELETE and anything else reports ERROR. For
						// example, 204 / 100 = 2 gives DELETE, while 404 gives 4 and so ERROR. An
						// IOException sends no message at all.
						threadMsg(httpURLConnection.getResponseCode() / 100 == 2 ? DELETE : ERROR);
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					}
				}

				// Add mode posts the XML body that callTaskList stored in data. It authenticates
				// through DefaultHttpClient credentials for any scope rather than through the
				// Authenticator.
				if (K9.ADDTASKLIST) {

					K9.ADDTASKLIST = false;
					Authenticator.setDefault(new MyAuthenticator(UserName,
							Password));

					try {
						final HttpPost httppost = new HttpPost(BASE_URL
								+ UserName + "/tasklists");
						StringEntity se = new StringEntity(data, "UTF-8");

						httppost.setHeader("Content-Type",
								"application/xml");
						httppost.setEntity(se);
						HttpResponse httpResponse = null;

						DefaultHttpClient httpclient = new DefaultHttpClient();
						UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
								UserName, Password);
						httpclient
								.getCredentialsProvider().setCredentials(
										AuthScope.ANY, creds);
						httpResponse = httpclient.execute(httppost);

						int code = httpResponse.getStatusLine().getStatusCode();
						// Only 201 Created counts as success; any other status, including 200,
						// reports ERROR.
						if (code == CREATESUCCESS) {
							threadMsg(OK);
						} else
							threadMsg(ERROR);
						// The reason-phrase check only prints to the console and does not affect
						// the reported result.
						if (httpResponse.getStatusLine().getReasonPhrase()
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
				// Clears the static reference as well, so the guards in the starter methods see
				// that no job is showing.
				if (null != dialogTask1 && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
				}
			}
		}

	}

	/**
	 * Returns the same fixed user name and password for every challenge the platform passes to it.
	 */
	static class MyAuthenticator extends Authenticator {
		private String username;
		private String password;

		public MyAuthenticator(String user, String pass) {
			this.username = user;
			this.password = pass;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username,
					password.toCharArray());
		}

	}

	/**
	 * Adapter for the notes_list_row layout that fills only the Title view with each task's
	 * subject.
	 */
	class CustomArrayAdapter extends ArrayAdapter<Task> {

		private final LayoutInflater mInflater;
		Context context;
		int count;

		public CustomArrayAdapter(Context context, List<Task> entries) {
			super(context, R.layout.notes_list_row, entries);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Inflates a row only when no recycled view is offered, and reuses convertView
			// otherwise.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.notes_list_row, parent,
						false);
			} else {
				view = convertView;
			}

			final Task item = getItem(position);

			TextView name = (TextView) view.findViewById(R.id.Title);
			name.setVisibility(View.VISIBLE);
			name.setText(item.subject);

			return view;
		}

	}

	private ListView list;
	private CustomArrayAdapter adapter;
	private boolean mDraftNeedsSaving = false;
	private String title = new String("No title");
	private Button addNote;
	/**
	 * Static, so the thread outlives the instance that started it; onCreate checks whether it is
	 * still alive.
	 */
	private static Thread downloadThread = null;
	private static String SectionItemNote = null;
	private String username;
	private String password;

	private static String output = null;

	/**
	 * Copied from K9.API_URL once, when the class loads.
	 */
	private static String BASE_URL = K9.API_URL;
	/**
	 * Keeps the last page URL that was followed in list mode.
	 */
	private static String EVENTS_URL = null;
	private static final String TITLE = "title";
	private static final String ID = "id";
	private static final String CREATED = "created";
	private static final String MODIFIED = "modified";
	private static final String ETAG = "etag";
	private static List<Task> parcel = null;

	/**
	 * Set by threadMsg when the payload is a String, so the handler knows which type to read from
	 * the bundle. The handler resets it.
	 */
	private static boolean error = false;
	private static final String ERROR = "ERROR";
	private static final int CREATESUCCESS = 201;
	private static final String OK = "OK";
	private static final String DELETE = "DELETE";

	/**
	 * Shared store: the handler writes result strings into it, and the registered listener is
	 * notified of each new value.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);

	/**
	 * The task removed by the last swipe; the DELETE branch of onValueChanged deletes it from the
	 * database.
	 */
	private static Task tmpMsg = null; 
	private static Task n = null;

	/**
	 * The last downloaded list, which onValueChanged reads when it receives "LIST".
	 */
	private static ArrayList<Task> parcelData = null;

	/**
	 * Carries the next page URL from one pass of the fetch loop to the next.
	 */
	private static String UrlStatus = null;
	/**
	 * The XML body for the add request. onValueChanged clears it whenever any result arrives.
	 */
	private static String data = null;
	private static String value = null;

	/**
	 * Static, so the automatic download in onCreate happens once per process rather than on every
	 * recreation.
	 */
	private static boolean taskVisited = false;
	private static boolean DATABASESTATUS = false;
	private ViewGroup tabBar;
	private static boolean showLog = false; 
	private static Task note = null;

	private static HashMap<String, String> map = null;

	/**
	 * Shared by two modes: list mode collects the downloaded pages here, and add mode keeps the
	 * new task here so the OK branch can store it locally.
	 */
	private static ArrayList<Task> dataToadd = null;

	/**
	 * The single static progress dialog. While it is showing, the refresh, add and delete paths do
	 * not start another thread.
	 */
	private static ProgressDialog dialogTask1;

	/**
	 * Reads the "message" entry as a String when error is set and as a task list otherwise. An
	 * ERROR string is not passed on, so only values such as OK and DELETE reach the store. A null
	 * or empty list is also ignored; a non-empty one is kept in parcelData and signalled as
	 * "LIST".
	 */
	final static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}

			if (error) {
				error = false;

				String aResponse = msg.getData().getString("message");

				if (aResponse != null && !aResponse.equalsIgnoreCase(ERROR)) {

					outputValue.setValue(aResponse);
				}

			} else {
				if (null != msg) {
					ArrayList<Task> aResponse = (ArrayList<Task>) msg
							.getData().getSerializable("message");

					if (aResponse != null && aResponse.size() > 0) {
						parcelData = aResponse;
						outputValue.setValue("LIST");
					}
				}

			}

		}
	};
	private ArrayList<Task> messageArray = null;

	/**
	 * If a thread from an earlier instance is still running, this instance registers as the
	 * listener and shows a fresh dialog, so the pending result updates the visible screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/*
		 * To check if there was some previous thread running before the back
		 * button was pressed and the activity was stopped.
		 */

		if (null != downloadThread && downloadThread.isAlive()) {

			// The running thread's result comes to this instance.
			setListenerForOutput(this);
			dialogTask1 = ProgressDialog.show(this, "", "Please Wait...",
					false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);

			dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					stopThread(downloadThread);
				}
			});
		}

		setContentView(R.layout.notes_layout);
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setTitle("Tasks");

		list = (ListView) findViewById(R.id.listView);
		// Tapping a row opens TaskDetailActivity with the list's id and title, using request code
		// 555.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					Intent i = new Intent(TaskActivity.this,
							TaskDetailActivity.class);
						Task no = messageArray.get(position); 

					i.putExtra("TASKLISTID", no.getId());
					i.putExtra("TASKLISTTITLE", no.getSubject());
					startActivityForResult(i, 555);
						
				

			}

		});

		// Credentials come from the private "File" preferences and are null if they were never
		// saved.
		SharedPreferences preferences = getSharedPreferences("File",
				Context.MODE_PRIVATE);
		username = preferences.getString("username", null);
	
		password = preferences.getString("password", null);

		if (isNetworkConnected()) {

			// On the first visit with a network connection, a list download starts. If a dialog is
			// already showing, onCreate returns before the list is filled or the swipe handler is
			// attached.
			if (!taskVisited) {

				taskVisited = true;
				if (null == dialogTask1 || !dialogTask1.isShowing()) {
					dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
							false);
					dialogTask1.setCanceledOnTouchOutside(false);
					dialogTask1.setCancelable(true);

					dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);
						}
					});

					setListenerForOutput(this);

					downloadThread = new BackGroundThread(username, password);
					downloadThread.setPriority(Thread.MAX_PRIORITY - 1);
					downloadThread.start();

				} else
					return;
			}

		}
		// Shows what the database holds right away; the download result replaces it later through
		// onValueChanged.
		initialiseData();

		if (null != messageArray) {
			adapter = new CustomArrayAdapter(TaskActivity.this, messageArray);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

		// Any row can be swiped away, and a confirmation dialog follows. Positions arrive in
		// descending order, so removing higher rows first keeps the lower indices valid in
		// messageArray, which is the adapter's backing list. When several rows go at once, only
		// the last one's id and task are left for delete().
		SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list, new SwipeDismissListViewTouchListener.DismissCallbacks() {

					public boolean canDismiss(int position) {
						return true;
					}

					public void onDismiss(ListView listView,
							final int[] reverseSortedPositions) {

						new AlertDialog.Builder(TaskActivity.this)
								.setTitle("Attention!")
								.setMessage("Tasklist will be deleted..")
								.setPositiveButton(
										"Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												for (int position : reverseSortedPositions) {
													K9.IDFORDELETE = messageArray
															.get(position)
															.getId();

																tmpMsg = messageArray
																		.get(position);
															adapter.remove(adapter
																	.getItem(position));
												}

												adapter.notifyDataSetChanged();

												delete();

											}
										})
								.setNegativeButton(
										"Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();

					}

				});
		list.setOnTouchListener(touchListener);
		// Setting this scroll listener is required to ensure that during
		// ListView scrolling,
		// we don't look for swipes.
		list.setOnScrollListener(touchListener.makeScrollListener());

	}

	/**
	 * The menu inflated here holds the add and refresh actions, and both are made visible.
	 */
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
		boolean handled = true;

		switch (item.getItemId()) {

		// Home returns to Accounts, and FLAG_ACTIVITY_CLEAR_TOP removes the activities stacked
		// above it.
		case android.R.id.home: {
			Intent intent = new Intent(TaskActivity.this, Accounts.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}

		// Builds the add dialog. The Add button is enabled only while the trimmed text is
		// non-empty, and mDraftNeedsSaving tracks whether text was typed. The field starts empty,
		// so Add starts disabled.
		case R.id.menu_cta_add:{
			if (null != value) {

				value = null;

			}

			final Dialog dialog = new Dialog(this);

			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.custom_task_dialog);
			dialog.setTitle("Add Tasklist");

			final EditText editTextTaskListName = (EditText) dialog
					.findViewById(R.id.editTextKeywordsToBlock);

			final Button btnAdd = (Button) dialog
					.findViewById(R.id.buttonBlockByKeyword);

			final Button btnCancel = (Button) dialog
					.findViewById(R.id.buttonCancelBlockKeyword);

			dialog.show();
			TextWatcher watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					mDraftNeedsSaving = true;

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().trim().length() > 0)
						btnAdd.setEnabled(true);
					else {
						mDraftNeedsSaving = false;
						btnAdd.setEnabled(false);
					}
				}
			};

			editTextTaskListName.addTextChangedListener(watcher);
			if (mDraftNeedsSaving
					&& editTextTaskListName.getText().toString().trim()
							.length() > 0)
				btnAdd.setEnabled(true);
			else {
				mDraftNeedsSaving = false;
				btnAdd.setEnabled(false);
			}

			btnAdd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The trimmed name is kept in value and passed on; the dialog closes whether
					// or not a request is started.
					value = editTextTaskListName.getText().toString()
							.trim();

					callTaskList(value);
					dialog.dismiss();

				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;

			}
		// Refresh starts a list fetch, relying on both K9 flags being false. While a dialog is
		// showing it returns true without starting anything.
		case R.id.menu_cta_refresh:
			
			if (null == dialogTask1 || !dialogTask1.isShowing()) {
				dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
						false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);

				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);

				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			} else
				return true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);

			break;

		}

		return handled;
	}


	/**
	 * Builds the XML body with the user name inserted as it is and the list name HTML-encoded, and
	 * keeps the new task in dataToadd for local storage after a 201. The add flag is set only when
	 * a thread actually starts. Without a network connection, or while a dialog is showing,
	 * nothing is sent, but data and dataToadd keep their new values.
	 */
	protected void callTaskList(String value) {

		n = new Task();

		if (value != null) {
			data = "<tasklist>"
					+ String.format("<username>" + username + "</username>", "")
					+ "<name>" + TextUtils.htmlEncode(value) + "</name>"
					+ "</tasklist>";
					
					n.setSubject(value);
			dataToadd = new ArrayList<Task>();
			dataToadd.add(n);

		}

		if (isNetworkConnected()) {
			if (null == dialogTask1 || !dialogTask1.isShowing()) {
				// Set only when the thread starts, since run() picks its mode from it.
				K9.ADDTASKLIST = true;
				dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
						false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);

				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);

				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			}
		}


	}

	/**
	 * Starts the delete request for the id stored by the swipe handler, under the same network and
	 * dialog guards as callTaskList.
	 */
	protected void delete() {

		if (isNetworkConnected()) {
			if (null == dialogTask1 || !dialogTask1.isShowing()) {
				K9.DELETE = true;
				dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
						false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);

				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);

				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			}
		}


	}

	/**
	 * Returns false when there is no active network, and otherwise returns whether that network is
	 * connected.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			// There are no active networks.
			return false;
		} else
			return ni.isConnected();
	}

	@Override
	protected void onResume() {

		super.onResume();

		DATABASESTATUS = true;

		// K9.NOTEADDED is read and cleared here. When it is set, a refetch starts without checking
		// for a dialog, and the database contents are shown straight away until the result
		// arrives.
		if (K9.NOTEADDED) {

			K9.NOTEADDED = false;
			K9.ADDTASKLIST = false;

			if (isNetworkConnected()) {
				if (null != adapter)
					adapter.clear();
				dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
						false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);

				dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						stopThread(downloadThread);
					}
				});

				setListenerForOutput(this);

				downloadThread = new BackGroundThread(username, password);
				downloadThread.start();

			}
			
			if (null != adapter)
				adapter.clear();
			if (null != messageArray)
				messageArray.clear();
			list.invalidate();
			initialiseData();

			
			adapter = new CustomArrayAdapter(TaskActivity.this, messageArray);
			adapter.notifyDataSetChanged();
			list.setAdapter(adapter);


		}

	}

	/**
	 * Creates the database if needed and replaces messageArray with a new list read from it.
	 * Adapters built on the old list do not see the change, which is why callers build a new
	 * adapter afterwards.
	 */
	private void initialiseData() {
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);

		try {

			myDbHelper.openDataBase();

			messageArray = new ArrayList<Task>();
			myDbHelper.getTaskEntries(messageArray);

			myDbHelper.close();

		} catch (SQLException sqle) {

			throw sqle;

		}

	}

	/**
	 * Dismisses the static dialog so it does not outlive this window. The worker keeps running,
	 * and the store's listener stays this instance until another instance registers itself.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (null != dialogTask1 && dialogTask1.isShowing()) {
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
		

	}

	
	
	/**
	 * Hands the running thread to the framework across a configuration change.
	 */
	public Object onRetainCustomNonConfigurationInstance() {
		return (downloadThread);

	}

	/**
	 * Opens the detail screen for the tapped row, but only when the click came from this
	 * activity's list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == list) {
				Intent i = new Intent(TaskActivity.this,
						com.melletix.k9.activity.TaskDetailActivity.class);
					Task no = messageArray.get(position);

				i.putExtra("TASKLISTID", no.getId());
				i.putExtra("TASKLISTTITLE", no.getSubject());
				startActivityForResult(i, 555);
			
		}

	}

	/**
	 * Returns the text of the first child when it is text or CDATA, and otherwise a single space.
	 * Callers count that space as non-empty, so <name/> gives a subject of " ". A null element
	 * throws.
	 */
	public static String getCharacterDataFromElement(Element e)
			throws Exception {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();

		}

		return " ";
	}

	/**
	 * Copies the current value of the shared output store into the output
	 * field.
	 */
	public static void getInfo(String userName, String Password) {
		output = outputValue.getValue();

	}

	/**
	 * Sets an externally implemented StringValueStoreListener to listen to
	 * messages coming from the worker thread, and set the value of a
	 * StringValueStore. Implementers must implement the onValueChanged(String
	 * newValue) method.
	 * 
	 * @param listener
	 *            An external implementation of the StringValueStoreListener
	 *            that will get notified of new values coming from worker thread.
	 */
	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);
	}

	// Cancelling the progress dialog does not interrupt the worker thread.
	private synchronized void stopThread(Thread theThread) {

	}

	/**
	 * Runs on the worker thread and passes its result to the handler through a Bundle. A String
	 * sets the static error flag first; a list is also kept in parcelData. An empty list is sent
	 * as null, which the handler ignores.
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

			ArrayList<Task> msg1 = (ArrayList<Task>) msg;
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
	 * Each known value in the store selects a branch, compared without regard to letter case. data
	 * is cleared first so that an old request body is not kept.
	 */
	@Override
	public void onValueChanged(String newValue) {
		data = null;
		
		if (null != newValue) {

			if (newValue.equalsIgnoreCase("LIST")) {
				// Brings the database in line with the downloaded list, then reloads and rebinds
				// it.
				addToDatabase(parcelData);
				initialiseData();

				if (null != messageArray) {

					adapter = new CustomArrayAdapter(TaskActivity.this,
							messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
			}

			if (newValue.equalsIgnoreCase(ERROR)) {

				Toast.makeText(getBaseContext(), "Error in Communication..",
						Toast.LENGTH_SHORT).show();

			}

			// After a successful add, the new task is written locally and a refetch starts so the
			// server's copy replaces it. The list is rebuilt from the database in the meantime.
			if (newValue.equalsIgnoreCase(OK)) {

				K9.ADDTASKLIST = false;
				K9.NOTEADDED = false;
				addToDatabase(dataToadd);

				dataToadd = null;

				Toast.makeText(getBaseContext(), "Task added",
						Toast.LENGTH_SHORT).show();
				if (isNetworkConnected()) {
					if (null != adapter)
						adapter.clear();
					dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
							false);
					dialogTask1.setCanceledOnTouchOutside(false);
					dialogTask1.setCancelable(true);

					dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);
						}
					});

					setListenerForOutput(this);

					downloadThread = new BackGroundThread(username, password);
					downloadThread.start();

				}
				if (null != adapter)
					adapter.clear();
				if (null != messageArray)
					messageArray.clear();
				list.invalidate();
				initialiseData();

				
				adapter = new CustomArrayAdapter(TaskActivity.this, messageArray);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();


			}
			// Deletes the swiped task from the database. Non-SQL exceptions are ignored, and the
			// helper is still closed.
			if (newValue.equalsIgnoreCase(DELETE)) {
				K9.DELETE = false;
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(this);

				try {

					myDbHelper.openDataBase();

					myDbHelper.deleteTaskEntry(tmpMsg);

				} catch (SQLException sqle) {

					throw sqle;

				} catch (Exception e) {
					
				}

				try {
					myDbHelper.close();
				} catch (SQLException sqle) {

					throw sqle;
				}
				tmpMsg = null;
				K9.IDFORDELETE = null;
				Toast.makeText(TaskActivity.this,
						"Task Deleted",
						Toast.LENGTH_SHORT).show();

			}

		}

	}

	/**
	 * Writes every incoming task, then deletes each stored task that the incoming list does not
	 * contain, matched with contains. Example: stored {A, B} and incoming {B, C} leads to writing
	 * B and C and deleting A. Exceptions other than SQLException, including one caused by a null
	 * list, are swallowed.
	 */
	private void addToDatabase(ArrayList<Task> msgArr2) {

		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);

		try {
			myDbHelper.openDataBase();
			ArrayList<Task> tmpArr = new ArrayList<Task>();
			myDbHelper.getTaskEntries(tmpArr);

			for (Task myMsg : msgArr2) {

				myDbHelper.createTaskEntry(myMsg);
			}

			for (Task tmpMsg : tmpArr) {
				boolean val = msgArr2.contains(tmpMsg);
				if (!val) {
					myDbHelper.deleteTaskEntry(tmpMsg);

					if (showLog) {
						System.out.println("Removing " + tmpMsg.id);
					}
				} else {
					if (showLog) {

						System.out.println("Keeping " + tmpMsg.id);
					}
				}
			}

		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception e) {
			
		}

		try {
			myDbHelper.close();
		} catch (SQLException sqle) {

			throw sqle;
		}

	}

	/**
	 * Asks the helper to create the database if needed, and turns an IOException into an Error
	 * that stops the caller.
	 */
	private void createDatabase() {

		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {

			throw new Error("Unable to create database");
		}

	}

}
