/*
 * Shows notes kept in a local database and keeps them in step with a remote notes service over
 * HTTP with password authentication. Downloads and deletions run on MyThread, which reads static
 * fields the activity sets first (DELETE, IDFORDELETE, UrlStatus) and reports back through
 * threadMsg to the static handler. The handler closes the shared progress dialog and publishes a
 * result string through outputValue, whose registered listener is the activity's onValueChanged.
 * That method writes downloaded notes to the database or removes a deleted one, and the list is
 * then reloaded from the database. Because this state is static, a thread started under one
 * activity instance can finish under a later one, which registers itself as listener in onCreate.
 */
package com.melletix.k9.activity;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.setup.DatabaseHelper;
import com.melletix.k9.activity.setup.Note;
import com.melletix.k9.activity.setup.StringValueStore;
import com.melletix.k9.activity.setup.SwipeDismissListViewTouchListener;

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
 * Rows are swiped away to delete notes, and the action bar opens the add screen or starts a fresh
 * download.
 */
public class NotesActivity extends Activity implements
		StringValueStore.StringValueStoreListener {

	public String title = "No title";
	/**
	 * Shared by all instances and by MyThread: the handler or the thread's finally block dismisses
	 * whichever dialog is stored here, and a showing dialog blocks new threads in onCreate,
	 * refresh and delete.
	 */
	static ProgressDialog dialogTask1;
	/**
	 * Notes collected across all pages of one download, replaced with a new list at the start of
	 * each download run.
	 */
	static ArrayList<Note> dataToadd;
	static Note note;
	static HashMap<String, String> map;
	ArrayList<Note> messageArray = null;
	CustomArrayAdapter adapter;
	ListView list;
	ViewGroup tabBar;
	static String SectionItemNote = null;
	public static String output = null;
	private static String EVENTS_URL = null;
	static boolean successTask = false;
	static List<ContactsContract.CommonDataKinds.Note> parcel = null;

	static boolean error = false;
	/**
	 * Prefix of every request URL; the user name and then /notes or /notes/ plus an id are
	 * appended to it.
	 */
	static String BASE_URL = K9.API_URL;
	String username;
	String password;
	private static Thread downloadThread;

	/**
	 * Static, so it outlives activity instances; each path that starts a thread first registers
	 * the current activity as its listener.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	/**
	 * Last non-empty downloaded list, handed from the handler to onValueChanged for the LIST
	 * result.
	 */
	static ArrayList<Note> parcelData = null;

	/**
	 * Next-page URL taken from the current page's links; while non-empty the download loop
	 * repeats, and the request that uses it clears it.
	 */
	private static String UrlStatus = null;
	/**
	 * Chooses what the next MyThread does: true sends one delete for IDFORDELETE, false downloads
	 * the list.
	 */
	static boolean DELETE = false;
	/**
	 * Server id and Note of the row being deleted, set in the swipe handler and cleared once the
	 * local row is removed in onValueChanged.
	 */
	static String IDFORDELETE = null;
	static Note tmpMsg = null;

	/**
	 * Static, so the automatic download in onCreate happens only once while this class stays
	 * loaded; later downloads come from refresh or onResume.
	 */
	static boolean noteVisited = false;
	/**
	 * Set through getInfo; when true, the next onResume downloads again.
	 */
	static boolean NOTEADDED = false;
	static boolean DATABASESTATUS = false;
	static boolean showLog = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A thread from an earlier instance may still be running, because downloadThread is
		// static. Its result comes to this instance, and a dialog is shown on it so that the
		// thread's own dismissal, through the static dialogTask1, closes it.
		if (downloadThread != null && downloadThread.isAlive()) {

			setListenerForOutput(NotesActivity.this);
			dialogTask1 = ProgressDialog.show(NotesActivity.this, "",
					"Please Wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);

						}

					});

		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_layout);

		// An optional NOTESTITLE extra replaces the default title.
		String titleExtra = getIntent().getStringExtra("NOTESTITLE");

		if (titleExtra != null) {
			title = titleExtra;
		}
		setTitle(title);

		list = (ListView) findViewById(R.id.listView);

		// Either value may be null; both are passed to every MyThread for authentication and for
		// the URL path.
		SharedPreferences appPrefs = getSharedPreferences("File",
				MODE_PRIVATE);

		username = appPrefs.getString("username", null);
		password = appPrefs.getString("password", null);

		// Stored notes are shown at once, before any download finishes.
		initialiseData();

		if (messageArray != null) {

			adapter = new CustomArrayAdapter(this, messageArray);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		if (isNetworkConnected() && noteVisited == false) {
			noteVisited = true;

			// While a dialog is showing no second thread starts, and onCreate returns here before
			// the swipe listener below is attached.
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				return;
			}

			dialogTask1 = ProgressDialog.show(NotesActivity.this, "",
					"Please wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);

			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);

						}

					});

			setListenerForOutput(NotesActivity.this);

			downloadThread = new MyThread(username, password);

			downloadThread.start();

		}

		final SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
				list, new SwipeDismissListViewTouchListener.DismissCallbacks() {

					// Every row may be swiped away.
					public boolean canDismiss(int position) {

						return true;

					}

					public void onDismiss(ListView listView,
							final int[] reverseSortedPositions) {

						new AlertDialog.Builder(NotesActivity.this)
								.setTitle("Attention!")
								.setMessage("Note will be deleted..")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Positions come highest first, so removing one
												// never shifts those still to remove. adapter.remove
												// also edits messageArray, which backs the adapter,
												// and only the last position's id and note remain in
												// IDFORDELETE and tmpMsg.
												for (int position : reverseSortedPositions) {

													IDFORDELETE = messageArray
															.get(position)
															.getId();
													// keep a reference to the
													// deleted note
													tmpMsg = messageArray
															.get(position);
													adapter.remove(adapter
															.getItem(position));

												}
												adapter.notifyDataSetChanged();

												// Sends the server request; the database row is
												// removed only after the server reports success.
												delete();

											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();

					}
				});
		list.setOnTouchListener(touchListener);
		list.setOnScrollListener(touchListener.makeScrollListener());

	}

	// Action Bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_add_refresh, menu);

		menu.findItem(R.id.menu_cta_add).setVisible(true);
		menu.findItem(R.id.menu_cta_refresh).setVisible(true);

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {

		// Add opens AddNoteActivity; refresh starts a download unless a dialog is already showing.
		case R.id.menu_cta_add:
			Intent i = new Intent(this, AddNoteActivity.class);
			startActivity(i);
			break;

		case R.id.menu_cta_refresh:
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				break;
			}

			dialogTask1 = ProgressDialog.show(NotesActivity.this, "",
					"Please wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);
						}
					});

			setListenerForOutput(NotesActivity.this);

			downloadThread = new MyThread(username, password);

			downloadThread.start();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;

		}

		return result;

	}

	/**
	 * Starts a MyThread in delete mode. Without a connection, or while a dialog shows, nothing is
	 * sent, and the row already gone from the adapter stays in the database and returns at the
	 * next reload.
	 */
	protected void delete() {
		if (isNetworkConnected()) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				return;
			}
			// Must be set before the thread starts, because run reads it first.
			DELETE = true;

			dialogTask1 = ProgressDialog.show(NotesActivity.this, "",
					"Please wait...", false);
			dialogTask1.setCanceledOnTouchOutside(false);
			dialogTask1.setCancelable(true);
			dialogTask1
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							stopThread(downloadThread);

						}

					});

			setListenerForOutput(NotesActivity.this);

			downloadThread = new MyThread(username, password);

			downloadThread.start();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected.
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
		// After a note is added elsewhere, the list is cleared and a new download starts before
		// the reload below.
		if (NOTEADDED == true) {
			NOTEADDED = false;

			if (isNetworkConnected()) {
				if (adapter != null) {
					adapter.clear();
				}

				dialogTask1 = ProgressDialog.show(NotesActivity.this, "",
						"Please wait...", false);
				dialogTask1.setCanceledOnTouchOutside(false);
				dialogTask1.setCancelable(true);
				dialogTask1
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								stopThread(downloadThread);

							}

						});

				setListenerForOutput(NotesActivity.this);

				downloadThread = new MyThread(username, password);

				downloadThread.start();
			}

			if (adapter != null) {
				adapter.clear();
			}

			if (messageArray != null) {
				messageArray.clear();
			}

			initialiseData();
			adapter = new CustomArrayAdapter(this, messageArray);

			adapter.notifyDataSetChanged();
			list.setAdapter(adapter);

		}
		// Every resume, including the first one right after onCreate, reloads from the database
		// and builds a fresh adapter, so rows match what is stored.
		DATABASESTATUS = true;

		// adapter.clear empties the list backing it, which is messageArray, before initialiseData
		// swaps in a new list.
		if (adapter != null) {
			adapter.clear();
		}

		if (messageArray != null) {
			messageArray.clear();
		}

		initialiseData();
		adapter = new CustomArrayAdapter(this, messageArray);
		list.setAdapter(adapter);

		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this window; clearing the static reference makes the null checks
		// in the handler and thread skip it afterwards.
		if (dialogTask1 != null && dialogTask1.isShowing()) {
			dialogTask1.dismiss();
			dialogTask1 = null;
		}
	}

	/**
	 * Returns the text of the element's first child when that child is character data, else a
	 * single space. Example: an empty subject element gives " ", which passes the length checks in
	 * run and is set as the title, then the trimmed-title check drops the note. A null element
	 * throws, ending that page's parsing at run's catch.
	 */
	public static String getCharacterDataFromElement(Element e) throws Exception {
		String data = " ";
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	/**
	 * Copies outputValue's current string into output and sets NOTEADDED; passing true makes the
	 * next onResume download again.
	 */
	public static void getInfo(boolean NOTEADDED_) {
		output = outputValue.getValue();
		NOTEADDED = NOTEADDED_;
	}

	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);
	}

	/**
	 * Closes the progress dialog, then picks how to read the payload from the static error flag,
	 * which threadMsg sets before sending a string.
	 */
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}

			// A string payload: null or "ERROR" is dropped, and any other string, such as
			// "DELETE", is published to the listener.
			if (error) {
				error = false;
				String aResponse = message.getData().getString("message");

				if ((null != aResponse) && !aResponse.equalsIgnoreCase("ERROR")) {
					outputValue.setValue(aResponse);
				}
			}

			else if (message != null) {
				// A list payload: only a non-empty list is stored in parcelData and announced as
				// "LIST"; a null payload does nothing.
				@SuppressWarnings("all")
				ArrayList<Note> aResponse = (ArrayList<Note>) message.getData()
						.getSerializable("message");

				if ((null != aResponse) && ((aResponse.size() > 0))) {
					parcelData = aResponse;
					outputValue.setValue("LIST");
				}
			}
		}
	};

	/**
	 * Renders each Note's title and content into custom_notes_list_row; the list passed in is the
	 * one the adapter itself edits on remove and clear.
	 */
	class CustomArrayAdapter extends ArrayAdapter<Note> {
		private final LayoutInflater mInflater;
		Context context;

		public CustomArrayAdapter(Context context, List<Note> entries) {
			super(context, R.layout.custom_notes_list_row, entries);
			// Cache the LayoutInflater to avoid asking for a new one each time.
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Reuses a recycled row when the ListView supplies one, and inflates only when it does
			// not.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.custom_notes_list_row,
						parent, false);
			} else {
				view = convertView;
			}

			Note item = getItem(position);
			TextView name;

			name = ((TextView) view.findViewById(R.id.Title));
			name.setText(item.title);

			TextView content = ((TextView) view.findViewById(R.id.content));
			content.setText(item.content);

			return view;
		}
	}

	/**
	 * Answers every authentication challenge with the stored user name and password; password must
	 * be non-null by then, since toCharArray is called on it.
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
			return new PasswordAuthentication(username, password.toCharArray());
		}

	}

	/**
	 * Either downloads every page of notes or sends one DELETE, as the static DELETE flag says,
	 * and reports the result through threadMsg.
	 */
	public static class MyThread extends Thread {
		StringBuilder buffer;
		Context context;
		String UserName;
		String Password;

		public MyThread(String username, String password) {
			super();
			this.UserName = username;
			this.Password = password;
		}

		/**
		 * The lock is this MyThread object, and each start creates a new one, so two runs are not
		 * ordered against each other by it.
		 */
		public synchronized void run() {
			try {

				if (DELETE == false) {
					dataToadd = new ArrayList<Note>();
					do {
						try {
							// setDefault is process-wide, so these credentials answer challenges
							// from any URL connection in the process.
							Authenticator.setDefault(new MyAuthenticator(
									UserName, Password));

							URL url;
							// Paging: a next link found in one page is used, and cleared, by the
							// following request. Example: page 1 links rel=next to X, so UrlStatus
							// becomes X and the loop repeats; the request to X clears it, and if
							// page 2 has no next link the loop ends.
							if (UrlStatus != null) {
								EVENTS_URL = UrlStatus;
								UrlStatus = null;
								url = new URL(EVENTS_URL);
							} else {
								url = new URL(BASE_URL + UserName + "/notes");
							}

							InputStream content = (InputStream) url
									.getContent();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content));
							String line;
							buffer = new StringBuilder();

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

						// |||||||||||||||PARSING||||||||||||||||||
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						// do not resolve entities from the downloaded document
						factory.setExpandEntityReferences(false);
						try {
							// Rejects any DOCTYPE; a parser without this feature throws here,
							// which is ignored and leaves only the entity setting above.
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
						}
						try {
							DocumentBuilder db = factory.newDocumentBuilder();
							InputSource inputSource = new InputSource();
							inputSource.setCharacterStream(new StringReader(buffer.toString()));

							/* reads document */
							Document doc = db.parse(inputSource);

							NodeList nList = doc.getElementsByTagName("links");
							// Only the first "links" element is examined, where there is one.
							for (int temp = 0; temp < Math.min(1, nList.getLength()); temp++) {
								Node nNode = nList.item(temp);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) {

									Element eElement = (Element) nNode;
									NodeList childNodes = eElement.getElementsByTagName("link");

									/* get information of each node */
									for (int j = 0; j < childNodes.getLength(); j++) {
										Node xNode = childNodes.item(j);

										Element Links = (Element) xNode;
										String relStatus = Links.getAttribute("rel");// Next/Self
										String href = Links.getAttribute("href");
										// When several links say next, the last one read wins.
										if (relStatus.equalsIgnoreCase("next")) {
											UrlStatus = href;
										}
									}
								}
							}

							// Each note element becomes a Note; its subject becomes the title.
							NodeList nodes = doc.getElementsByTagName("note");
							for (int i = 0; i < nodes.getLength(); i++) {
								note = new Note();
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
								Element metadata = (Element) name.item(0);
								// A direct child of metadata named id overrides the id taken above
								// from the first id element anywhere in the note.
								NodeList subnodes = metadata.getChildNodes();
								for (int j = 0; j < subnodes.getLength(); j++) {
									if (subnodes.item(j).getNodeName().compareTo("id") == 0) {
										_note.put("id", getCharacterDataFromElement((Element) subnodes.item(j)));
										break;
									}
								}

								// Empty strings leave the field unset; the single-space default
								// still counts as non-empty.
								if (_note.get("title").length() > 0) {
									note.setTitle(_note.get("title"));
								}

								if (_note.get("content").length() > 0) {
									note.setContent(_note.get("content"));
								}

								if (_note.get("id").length() > 0) {
									note.setId(_note.get("id"));
								}

								if (_note.get("created").length() > 0) {
									note.setCreated(_note.get("created"));
								}

								if (_note.get("modified").length() > 0) {
									note.setModified(_note.get("modified"));
								}

								if (_note.get("etag").length() > 0) {
									note.setEtag(_note.get("etag"));
								}

								// Only notes whose title has text after trimming are kept.
								if (note.title.trim() != null && note.title.trim().length() > 0) {
									dataToadd.add(note);
								}

							}
							
						} catch (ParserConfigurationException e1) {
							e1.printStackTrace();
						} catch (SAXException e2) {
							e2.printStackTrace();
						} catch (IOException e3) {
							e3.printStackTrace();
						} catch (Exception e4) {
							e4.printStackTrace();
						}

						// With buffer null, a request that fails before filling it makes the parse
						// throw and be caught instead of parsing this page again.
						buffer = null;

					} while (UrlStatus != null && UrlStatus.length() > 0);

					// An empty result, including one where every page failed, is sent as "ERROR",
					// which the handler drops.
					if (dataToadd != null && dataToadd.size() > 0) {
						threadMsg(dataToadd);
					} else {
						threadMsg("ERROR");
					}
				} // END if delete
				else {
					// Reset before the request so the next thread downloads unless delete() sets
					// it again.
					DELETE = false;
					HttpURLConnection connection = null;
					Authenticator.setDefault(new MyAuthenticator(UserName,
							Password));
					try {
						// The note's server id is the last path segment, so IDFORDELETE must
						// already be set by the swipe handler.
						URL url = new URL(BASE_URL + UserName + "/notes/"
								+ IDFORDELETE);
						connection = (HttpURLConnection) url.openConnection();

						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						connection.setRequestMethod("DELETE");

						// "DELETE" is reported for a success code, "ERROR" for any other. An
						// IOException stops the message.
						System.out.println(connection.getResponseCode());

						// Example: 204 / 100 is 2, giving "DELETE"; 404 / 100 is 4, giving
						// "ERROR".
						threadMsg(connection.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");

					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}

			} finally {
				// Runs on the worker thread for both branches, so the dialog closes even when run
				// throws; the handler may already have cleared it.
				if (dialogTask1 != null && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
				}
			}
		}
	}

	/**
	 * Wraps a result in a message for handler: a list goes in as a serializable "message", and a
	 * string sets error first and goes in as a string. The flag tells handleMessage which payload
	 * kind to read, so success strings set it too.
	 */
	private static void threadMsg(Object msg) {
		if (!(msg instanceof String)) {
			@SuppressWarnings("all")
			ArrayList<Note> parcelData1 = (ArrayList<Note>) msg;

			if ((null != parcelData1) && ((parcelData1.size() > 0))) {

				parcelData = parcelData1;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("message", parcelData);
				msgObj.setData(b);
				handler.sendMessage(msgObj);
			} else {

				// A null or empty list travels as a null payload, which handleMessage ignores.
				parcelData = null;
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("message", parcelData);
				msgObj.setData(b);
				handler.sendMessage(msgObj);

			}

		} else {
			error = true;
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", (String) msg);
			msgObj.setData(b);
			handler.sendMessage(msgObj);
		}

	}

	/**
	 * "LIST" stores parcelData and reloads the list; "DELETE" removes tmpMsg from the database and
	 * shows a toast.
	 */
	@Override
	public void onValueChanged(String newValue) {
		if (newValue != null) {
			if (newValue.equalsIgnoreCase("LIST")) {
				// Database first, then reload, so the list shows the merged stored notes rather
				// than the raw download.
				addToDatabase(parcelData);
				initialiseData();

				if (messageArray != null) {

					adapter = new CustomArrayAdapter(this, messageArray);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
			if (newValue.equalsIgnoreCase("ERROR")) {
			}
			if (newValue.equalsIgnoreCase("DELETE")) {
				DELETE = false;

				Toast.makeText(this, "Notes Deleted", Toast.LENGTH_SHORT)
						.show();

				// The local row is removed only after the server call has sent "DELETE". A failed
				// request sends "ERROR" or nothing, so the row stays.
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(this);
				// An SQLException is rethrown before close; any other exception is dropped and
				// close still runs.
				try {

					myDbHelper.openDataBase();
					myDbHelper.deleteNoteEntry(tmpMsg);

				} catch (SQLException sqle) {

					throw sqle;

				} catch (Exception e) {
				}
				try {
					myDbHelper.close();
				} catch (SQLException sqle) {
					throw sqle;
				}

				// Cleared so a later "DELETE" result cannot act on the same note again.
				tmpMsg = null;
				IDFORDELETE = null;
			}
		}
	}

	/**
	 * Replaces messageArray with a new list loaded from the database, so an adapter built on the
	 * old list no longer shares it. An SQLException is rethrown before close.
	 */
	private void initialiseData() {
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.openDataBase();
			messageArray = new ArrayList<Note>();
			myDbHelper.getNotesEntries(messageArray);
			myDbHelper.close();

		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Merges a download into the database: each downloaded note goes to createNotesEntry, then
	 * each stored note absent from the download, by Note's equals, is deleted. Example: stored A
	 * and B, downloaded A and C, gives create calls for A and C and a delete of B.
	 */
	public void addToDatabase(ArrayList<Note> messages) {
		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {

			myDbHelper.openDataBase();
			// keep a list of all the items saved in the database before
			// the refresh
			ArrayList<Note> tmpArr = new ArrayList<Note>();
			myDbHelper.getNotesEntries(tmpArr);
			System.out.println("Size tmp array " + tmpArr.size());
			for (Note myMsg : messages) {
				myDbHelper.createNotesEntry(myMsg);
			}

			// saved entries that are not in the downloaded list
			// are deleted from the database

			for (Note tmpMsg : tmpArr) {
				boolean val = messages.contains(tmpMsg);
				if (!val) {
					myDbHelper.deleteNoteEntry(tmpMsg);
					if (showLog)
						System.out.println("Removing " + tmpMsg.id);
				} else {
					if (showLog)
						System.out.println("Keeping " + tmpMsg.id);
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
	 * Makes sure the database exists before each open; an IOException becomes an Error, which
	 * catch (Exception) blocks do not stop.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 555 clears messageArray and loads a new one from the database; skipped when
		// no list has been loaded.
		case 555:
			if (messageArray != null) {
				messageArray.clear();
				initialiseData();
				adapter.notifyDataSetChanged();
			}
			break;

		}
	}

	private synchronized void stopThread(Thread theThread) {
	
}

}
