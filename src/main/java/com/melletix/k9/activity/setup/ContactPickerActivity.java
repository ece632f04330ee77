/*
 * Lets the user pick contacts, loaded from a web service, as mail recipients. onCreate reads the
 * stored credentials, shows a progress dialog and starts MyThread, which downloads the contacts as
 * XML page by page and parses each entry into a Contact. The thread posts the list through the
 * static main-thread handler, which stores it in parcelData and sets the shared StringValueStore
 * to "LIST". The activity is that store's listener, so onValueChanged writes the list to the local
 * database and makes the fragment reload. Taps toggle contacts in a selection that the done button
 * returns as the "EMAIL" extra; most state is static, so the thread, the handler and every
 * instance of the activity share it.
 */
package com.melletix.k9.activity.setup;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.MessageCompose;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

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
 * Gets row taps through the fragment callbacks and download results through the value store
 * listener.
 */
public class ContactPickerActivity extends Activity implements ContactFragement.Callbacks,
		StringValueStore.StringValueStoreListener {

	/**
	 * Static and reused by the download thread; it holds the entry currently being parsed.
	 */
	private static Contact contact;
	/**
	 * Set by threadMsg before it posts a String payload and reset by the handler, which uses it to
	 * tell whether the bundle holds a string or a contact list.
	 */
	static boolean error = false;

	/**
	 * Static so the thread and the handler can dismiss it; onCreate also reads it to decide
	 * whether a download is already running.
	 */
	private static ProgressDialog dialogTask1;
	/**
	 * The href of the last page's "next" link; null means start from the first page, and the
	 * download loop goes on while it is non-empty.
	 */
	private static String UrlStatus = null;
	private static String EVENTS_URL = null;
	private static String BASE_URL = K9.API_URL;
	/**
	 * The latest downloaded list, handed from the handler to onValueChanged.
	 */
	private static ArrayList<Contact> parcelData = null;
	public static String output = null;

	static ArrayList<Contact> dataToadd;

	/**
	 * Setting a value notifies the listener installed by setListenerForOutput; only "LIST" leads
	 * to any action.
	 */
	private static StringValueStore outputValue = new StringValueStore(null);
	private static Thread downloadThread;

	/**
	 * Read from the "File" preferences in onCreate; they are null when nothing was stored.
	 */
	static String username;
	static String password;
	TextView done;
	/**
	 * Contacts toggled by onItemSelected; remove finds a match through Contact.equals.
	 */
	ArrayList<Contact> selectedMessageArray = new ArrayList<>();
	ArrayList<Contact> myFinalSelectedMessageArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.list);
		done = (TextView) findViewById(R.id.phoneDone);
		SharedPreferences preferences = getSharedPreferences("File", MODE_PRIVATE);
		username = preferences.getString("username", null);
		password = preferences.getString("password", null);
		// While a dialog from an earlier instance is still showing, this instance starts no
		// download and adds no fragment.
		if(dialogTask1==null || !dialogTask1.isShowing())
		{
		dialogTask1 = ProgressDialog.show(this, "", "Please wait...",
				false);
		dialogTask1.setCanceledOnTouchOutside(false);
		// Cancelling with the back key calls stopThread with the running thread.
		dialogTask1.setCancelable(true);
		dialogTask1.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopThread(downloadThread);
			}
		});
		// The listener is registered before the thread starts, so the thread's result reaches this
		// instance.
		this.setListenerForOutput(this);
		downloadThread = new MyThread(username, password);
		downloadThread.start();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The fragment is only added when the container is empty, so one restored by the framework
		// is not duplicated.
		if (fm.findFragmentById(R.id.contact_fragment1) == null) {
			ContactFragement list = new ContactFragement();
			ft.add(R.id.contact_fragment1, list).commit();
		}
		}
	}

	@Override
	public void onItemSelected(Contact id) {
		// A second tap unchecks the row, so it leaves the selection too.
		if (!selectedMessageArray.remove(id))
			selectedMessageArray.add(id);
	}
	
	@Override
	public void onBackPressed() {
		Intent in = new Intent();
		// Code 1 with an empty intent lets the caller tell a back press from the done button,
		// which uses RESULT_OK (-1).
		setResult(1,in);
		super.onBackPressed();
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Installed again on each resume; the click returns the current selection and finishes the
		// activity.
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("EMAIL", selectedMessageArray);
				in.putExtras(b);
				setResult(RESULT_OK, in);
				finish();
			}
		});

	}

	/**
	 * Returns the text of the first child when it is text or CDATA, and otherwise a single space;
	 * for example, <first>Ann</first> gives "Ann" and <first/> gives " ", which passes the later
	 * length() > 0 checks. A null element throws NullPointerException, which the catch blocks in
	 * MyThread.run handle.
	 */
	public static String getCharacterDataFromElement(Element e) throws Exception {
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
	 * Supplies the same user and password for every challenge; MyThread.run installs it
	 * process-wide with Authenticator.setDefault.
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
	 * Sets "OK" whatever the arguments are; onValueChanged does nothing for that value.
	 */
	public static void getInfo(String userName, String Password) {
		outputValue.setValue("OK");
		return;
	}

	/**
	 * The store is static, so the most recently registered activity receives every later value.
	 */
	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);

	}

	public static class MyThread extends Thread {
		StringBuilder buffer;
		StringBuilder bufferEvents;
		Context context;
		String UserName;
		String Password;

		public MyThread(String UserName, String Password) {
			this.UserName = UserName;
			this.Password = Password;
		}

		@Override
		public synchronized void run() {
			try {

				// Cleared at the start of every run, so each download builds a fresh list.
				dataToadd = new ArrayList<Contact>();
				// Fetch pages until the response has no "next" link
				do {
					try {

						Authenticator.setDefault(new MyAuthenticator(UserName, Password));
						URL url = null;
						// The next URL is consumed and cleared before fetching, so the loop ends
						// after a page that sets no new "next" link.
						if (UrlStatus != null) {
							EVENTS_URL = UrlStatus;
							UrlStatus = null;
							url = new URL(EVENTS_URL);
						} else {
							// First page: for user "alice" this is K9.API_URL + "alice/contacts".
							url = new URL(BASE_URL + UserName + "/contacts");
						}

						InputStream content = (InputStream) url.getContent();
						BufferedReader in = new BufferedReader(new InputStreamReader(content));

						buffer = new StringBuilder();

						String inputLine;
						// readLine drops the line breaks, so the whole page is joined into one
						// string before parsing.
						while ((inputLine = in.readLine()) != null) {
							buffer.append(inputLine);
						}

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

						// The page is only parsed when it was fetched completely
						try {
							DocumentBuilder db = dbf.newDocumentBuilder();
							InputSource is = new InputSource();

							is.setCharacterStream(new StringReader(buffer.toString()));

							Document doc = db.parse(is);

							NodeList nodeList = doc.getElementsByTagName("links");
							// Math.min limits the scan to the first "links" element; when it has
							// several "next" links, the last one wins.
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
										if (rel.equalsIgnoreCase("next")) {
											UrlStatus = href;
										}
									}
								}
							}

							// Every "contact" element becomes one Contact; each field is read from
							// the first descendant with that tag anywhere inside the entry.
							NodeList nodes = doc.getElementsByTagName("contact");

							for (int i = 0; i < nodes.getLength(); i++) {
								contact = new Contact();
								HashMap<String, String> fields = new HashMap<String, String>();
								Element element = (Element) nodes.item(i);
								NodeList name = element.getElementsByTagName("first");
								Element line = (Element) name.item(0);
								fields.put("first", getCharacterDataFromElement(line));
								name = element.getElementsByTagName("last");
								line = (Element) name.item(0);
								fields.put("last", getCharacterDataFromElement(line));

								line = (Element) element.getElementsByTagName("phones").item(0);

								// Phone values are only stored for the child names seen under
								// "phones", so their map keys can be missing.
								NodeList subnodes1 = line.getChildNodes();

								for (int j = 0; j < subnodes1.getLength(); j++) {
									if (subnodes1.item(j).getNodeName().compareTo("home") == 0) {
										name = element.getElementsByTagName("home");
										line = (Element) name.item(0);
										fields.put("home", getCharacterDataFromElement(line));
									} else if (subnodes1.item(j).getNodeName().compareTo("business") == 0) {
										name = element.getElementsByTagName("business");
										line = (Element) name.item(0);
										fields.put("business", getCharacterDataFromElement(line));
									} else if (subnodes1.item(j).getNodeName().compareTo("mobile") == 0) {
										name = element.getElementsByTagName("mobile");
										line = (Element) name.item(0);
										fields.put("mobile", getCharacterDataFromElement(line));

									}
								}

								line = (Element) element.getElementsByTagName("emails").item(0);
								NodeList subnodes = line.getChildNodes();

								// primary maps to email1 and secondary to email2; "other" becomes
								// email3 only when the first child of "emails" is named primary.
								for (int j = 0; j < subnodes.getLength(); j++) {
									if (subnodes.item(j).getNodeName().compareTo("primary") == 0) {
										name = element.getElementsByTagName("primary");
										line = (Element) name.item(0);
										fields.put("email1", getCharacterDataFromElement(line));
									} else if (subnodes.item(j).getNodeName().compareTo("secondary") == 0) {
										name = element.getElementsByTagName("secondary");
										line = (Element) name.item(0);
										fields.put("email2", getCharacterDataFromElement(line));

									} else if (subnodes.item(0).getNodeName().compareTo("primary") == 0
											&& subnodes.item(j).getNodeName().compareTo("other") == 0) {
										name = element.getElementsByTagName("other");
										line = (Element) name.item(0);
										fields.put("email3", getCharacterDataFromElement(line));
									}
								}

								name = element.getElementsByTagName("id");
								line = (Element) name.item(0);
								fields.put("id", getCharacterDataFromElement(line));

								name = element.getElementsByTagName("created");
								line = (Element) name.item(0);
								fields.put("created", getCharacterDataFromElement(line));

								name = element.getElementsByTagName("modified");
								line = (Element) name.item(0);
								fields.put("modified", getCharacterDataFromElement(line));

								name = element.getElementsByTagName("etag");
								line = (Element) name.item(0);
								fields.put("etag", getCharacterDataFromElement(line));

								// first, last, id, created, modified and etag are always put in
								// the map, so they need no null check; the phone and email keys
								// do.
								if (fields.get("first").length() > 0)
									contact.setFirstName(fields.get("first"));

								if (fields.get("last").length() > 0)
									contact.setLastName(fields.get("last"));

								if (fields.get("home") != null && fields.get("home").length() > 0)
									contact.setPhoneHome(fields.get("home"));

								if (fields.get("business") != null && fields.get("business").length() > 0)
									contact.setPhoneBusiness(fields.get("business"));

								if (fields.get("mobile") != null && fields.get("mobile").length() > 0)
									contact.setPhoneMobile(fields.get("mobile"));

								if (fields.get("id").length() > 0)
									contact.setId(fields.get("id"));

								if (fields.get("email1") != null && fields.get("email1").length() > 0)
									contact.setEmail1(fields.get("email1"));

								if (fields.get("email2") != null && fields.get("email2").length() > 0)
									contact.setEmail2(fields.get("email2"));

								if (fields.get("email3") != null && fields.get("email3").length() > 0)
									contact.setEmail3(fields.get("email3"));

								if (fields.get("created").length() > 0)
									contact.setCreated(fields.get("created"));

								if (fields.get("modified").length() > 0)
									contact.setModified(fields.get("modified"));

								if (fields.get("etag").length() > 0)
									contact.setEtag(fields.get("etag"));

								dataToadd.add(contact);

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
					} catch (MalformedURLException e) {

						e.printStackTrace();
					} catch (IOException e) {

						e.printStackTrace();
						// A page that fails leaves the list incomplete, so none of it is sent.
						dataToadd.clear();
					} catch (Exception e) {

						e.printStackTrace();
					}

					// On a failed fetch UrlStatus is still null at this point, so the loop stops.
					buffer = null;

				} while (UrlStatus != null && UrlStatus.length() > 0);
				// A non-empty list is posted as data, and anything else is posted as the string
				// "ERROR".
				if (dataToadd != null && dataToadd.size() > 0) {

					threadMsg(dataToadd);
				} else {
					threadMsg("ERROR");
				}
			} finally {
				// Runs even when run throws; clearing the static dialog lets a later onCreate
				// start a new download.
				if (dialogTask1 != null && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
					buffer = null;
				}
			}
		}
	}

	/**
	 * Built with no Looper, so it uses the Looper of the thread that first initialises this class.
	 */
	static final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (dialogTask1 != null && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}
			// Any string other than "ERROR" is forwarded to the store; "ERROR" is dropped, so a
			// failed download only closes the dialog.
			if (error) {
				error = false;
				String aResponse = msg.getData().getString("message");
				if (aResponse != null) {
					if (!aResponse.equalsIgnoreCase("ERROR")) {
						outputValue.setValue(aResponse);
					}
				}
			} else {
				if (msg != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Contact> aResponse = (ArrayList<Contact>) msg.getData().getSerializable(
							"message");
					// A null or empty list, which threadMsg sends when it gets an empty list,
					// changes nothing.
					if (aResponse != null) {
						if (aResponse.size() > 0) {
							parcelData = aResponse;
							outputValue.setValue("LIST");
						}
					}
				}
			}
		}

	};

	/**
	 * Picks the bundle type from the runtime type of msg and sets error before posting, so the
	 * handler reads the payload the same way it was written.
	 */
	private static void threadMsg(Object msg) {
		if (!(msg instanceof String)) {

			@SuppressWarnings("unchecked")
			ArrayList<Contact> msg2 = (ArrayList<Contact>) msg;
			if (msg2 != null && msg2.size() > 0) {
				parcelData = msg2;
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
	 * Runs on the handler's thread through the store: "LIST" saves parcelData, then the fragment
	 * reloads its rows.
	 */
	@Override
	public void onValueChanged(String newValue) {
		if (newValue != null) {
			if (newValue.equalsIgnoreCase("LIST")) {
				addToDatabase(parcelData);

				ContactFragement fragment = (ContactFragement) getFragmentManager().findFragmentById(
						R.id.contact_fragment1);
				fragment.initialiseData();

			}
		}
	}

	/**
	 * Ensures the database file exists, opens it and inserts each downloaded contact. SQLException
	 * is rethrown, any other exception is swallowed, and the helper is closed in both of those
	 * cases.
	 */
	private void addToDatabase(ArrayList<Contact> msgArr2) {

		createDatabase();

		DatabaseHelper myDbHelper = new DatabaseHelper(ContactPickerActivity.this);
		try {
			myDbHelper.openDataBase();
			ArrayList<Contact> tmpArr = new ArrayList<Contact>();
			myDbHelper.getContactEntries(tmpArr);
			for (Contact myMsg : msgArr2) {
				myDbHelper.createContactEntry(myMsg);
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
	 * An IOException while creating the database becomes an Error, which ends the process instead
	 * of going on without storage.
	 */
	private void createDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(ContactPickerActivity.this);
		try {

			myDbHelper.createDataBase();

		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

	}

	private synchronized void stopThread(Thread theThread) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case android.R.id.home:
			// CLEAR_TOP brings an existing compose screen forward and finishes the activities
			// above it, this one included.
			Intent intent = new Intent(this, MessageCompose.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
