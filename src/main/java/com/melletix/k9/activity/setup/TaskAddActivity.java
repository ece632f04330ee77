/*
 * Edits one task (title, notes, due date, due time and a completed flag), sends it to a remote
 * task service and mirrors a successful save into the local database. addNote turns the form into
 * an XML body in the static data field, reads stored credentials and starts MyThread. MyThread
 * picks POST for a new task, PUT when EDIT is set and DELETE when K9.DELETE is set, then passes a
 * result word through threadMsg to the static handler, which writes it into outputValue.
 * onValueChanged reacts to that word with toasts and database updates. Many fields are static, so
 * the thread, handler and activity share them; setListenerForOutput must run before the thread
 * starts.
 */
package com.melletix.k9.activity.setup;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The activity is also the listener on the shared StringValueStore, and receives the "OK", "ERROR"
 * or "DELETE" word that a finished request produces.
 */
@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
public class TaskAddActivity extends Activity implements
		StringValueStore.StringValueStoreListener {
	private EditText contentText;
	private EditText titleText;
	private EditText due_date;
	private EditText at_time;
	private CheckBox cb;
	// Static so the background thread and the static handler can dismiss it. A showing dialog also
	// marks a request as in flight, so no second thread starts.
	private static ProgressDialog dialogTask1;
	private static Thread downloadThread;
	private String TimeFormat;
	private MenuItem mSaveMenuItem;
	private boolean mDraftNeedsSaving = false;

	// Filled by addNote from the form: the trimmed date and time text, and DUE_TS as epoch seconds
	// in string form.
	private static String DueDate, DueTime, DUE_TS;

	private String sub;
	// Reused for each save; addNote clears it before building a new body.
	private StringBuilder sbRequest = new StringBuilder("<task>");
	private static String output = null;
	// Task list id and task id from the launching intent. MyThread puts them into the request
	// URLs.
	private static String ID = null, TASKID = null;
	// Raised by threadMsg just before it posts a message. The handler forwards the text only while
	// this is set, then clears it.
	private static boolean error = false;

	// XML request body, written by addNote and read by MyThread as the POST or PUT entity.
	private static String title, content, data;
	private static String BASE_URL = K9.API_URL;

	private String username, password;
	// Shared result slot. The handler writes the request outcome here, and setListenerForOutput
	// points it at the current activity.
	private static StringValueStore outputValue = new StringValueStore(null);
	private static TaskDetail newTask = null;

	// true makes MyThread send a PUT to the existing TASKID rather than a POST. It comes from the
	// intent, any edit sets it for a task opened with a title, and a 200 response clears it.
	private static boolean EDIT = false, showLog = false;
	private static String completeStatus;
	// Sent as the <completed> value: "1" when the box is checked, otherwise "0".
	private static String checkboxStatus = "0";
	private static TaskDetail tmpMsg = null;
	private static ArrayList<TaskDetail> dataToadd;

	private CustomArrayAdapter adapter;
	private ListView list;
	private ArrayList<TaskDetail> messageArray = null;
	// Set together with mDraftNeedsSaving by every edit. onBackPressed asks about saving only when
	// both are true.
	private boolean backState = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.addtask);
		setTitle("Task");

		titleText = (EditText) findViewById(R.id.title);
		contentText = (EditText) findViewById(R.id.content);
		due_date = (EditText) findViewById(R.id.due_date);
		at_time = (EditText) findViewById(R.id.due_time);
		cb = (CheckBox) findViewById(R.id.checkbox);
		// Runs before the listener is attached, so this reset does not mark the draft as changed.
		cb.setChecked(false);

		// Both branches mark the draft dirty, show the save item and switch to update mode for a
		// task opened with a title. They differ only in the status string.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {

				if ((cb.isChecked())) {

					mDraftNeedsSaving = true;
					backState = true;
					if (mSaveMenuItem != null) {
						mSaveMenuItem.setVisible(mDraftNeedsSaving);
					}
					if (sub != null && sub.length() > 0)
						EDIT = true;
					checkboxStatus = "1";

				} else if ((!isChecked)) {
					mDraftNeedsSaving = true;
					backState = true;
					if (mSaveMenuItem != null) {
						mSaveMenuItem.setVisible(mDraftNeedsSaving);
					}
					if (sub != null && sub.length() > 0)
						EDIT = true;
					checkboxStatus = "0";
				}

			}
		});

		at_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the current hour and minute in 24-hour mode (the last
				// argument is true).
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker = new TimePickerDialog(
						TaskAddActivity.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								// The picked components are kept for componentTimeToTimestamp.
								// Text typed or loaded into at_time does not change them.
								HOUR1 = selectedHour;
								MINUTE1 = selectedMinute;

								updateTime(selectedHour, selectedMinute);
							}
						}, hour, minute, true);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();

			}
		});

		due_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens on myCalendar, which holds the last picked date, or today if none was
				// picked.
				new DatePickerDialog(TaskAddActivity.this, date, myCalendar
						.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}

		});
		// Assigned after the click listener is built. That works because the field is read only
		// when a click happens.
		date = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				YEAR1 = year;
				MONTH1 = monthOfYear;
				DAY1 = dayOfMonth;
				updateLabel();
			}

		};
		// The local String date declared below shadows the listener field. The field was already
		// assigned above.
		Intent intent = getIntent();
		ID = intent.getStringExtra("TASKLISTID");
		TASKID = intent.getStringExtra("TASKID");
		sub = intent.getStringExtra("TASKLISTTITLE");
		String notes = intent.getStringExtra("TASKNOTES");
		String date = intent.getStringExtra("TASKDUE");
		String time = intent.getStringExtra("TASKTIME");
		String completed = intent.getStringExtra("TASKCOM");
		EDIT = intent.getBooleanExtra("EDITSTATUS", false);
		// The form is filled before the text watchers are attached, so loading an existing task
		// does not count as an edit.
		titleText.setText(sub);
		contentText.setText(notes);
		due_date.setText(date);
		at_time.setText(time);
		if (completed != null && completed.equalsIgnoreCase("1")) {
			// The checkbox listener is already attached, so checking the box for a completed task
			// runs it and sets the dirty flags. onResume, which runs after onCreate, clears
			// backState again.
			cb.setChecked(true);
			checkboxStatus = "1";
		} else {
			cb.setChecked(false);
			checkboxStatus = "0";
		}

		// One watcher serves all four fields. Any keystroke marks the draft dirty.
		titleText.addTextChangedListener(recipientWatcher);
		contentText.addTextChangedListener(recipientWatcher);
		due_date.addTextChangedListener(recipientWatcher);
		at_time.addTextChangedListener(recipientWatcher);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.task_event_options, menu);
		// Kept so the change listeners can show the save item. It stays null until the menu
		// exists, which is why those callers check for null.
		mSaveMenuItem = menu.findItem(R.id.create_task_event);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.create_task_event:
			addNote();

			break;
		case android.R.id.home:
			// CLEAR_TOP returns to an existing TaskDetailActivity instance in the back stack
			// instead of stacking a new one.
			Intent intent = new Intent(this, TaskDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}
		return true;

	}

	// Picked date and time components. YEAR1 stays 0 until a date is picked, and addNote reads 0
	// as no due timestamp.
	int HOUR1, MINUTE1, SECONDS1, DAY1, MONTH1, YEAR1;

	// Holds the picked date between dialogs and is the source for updateLabel.
	Calendar myCalendar = Calendar.getInstance();
	DatePickerDialog.OnDateSetListener date;

	// Converts a 24-hour picker value into a 12-hour form. For example, 13:05 gives TimeFormat
	// "1:05:00" and shows "1:05 PM"; 0:30 shows "12:30 AM".
	private void updateTime(int hours, int mins) {

		String minutes = "",timeSet="";
		// Hour 12 stays 12 and is PM, hour 0 becomes 12 AM, and hours 13 to 23 drop by 12.
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		// Pads single-digit minutes, so 7 becomes "07".
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		TimeFormat = new StringBuffer().append(hours).append(':')
				.append(minutes).append(":").append("00").toString();
		String aTime = new StringBuffer().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();
		at_time.setText(aTime);

	}

	protected void delete() {

		// This flag sends the next MyThread run into the DELETE branch.
		K9.DELETE = true;
		// delete from http server
		if (isNetworkConnected()) {
			// Like addNote, it starts no new request while the progress dialog from an earlier one
			// is still showing.
			if ((dialogTask1 == null) || !dialogTask1.isShowing()) {
				dialogTask1 = ProgressDialog.show(this, "", "Please wait..."
						+ "", false);
				setListenerForOutput(this);
				downloadThread = new MyThread(username, password);
				downloadThread.start();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Asks only after a real edit since the last resume. Otherwise the normal back behaviour
		// applies.
		if (mDraftNeedsSaving && backState) {
			new AlertDialog.Builder(this).setTitle("SampleApp")
					.setMessage("Do you want to save this task?")
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDraftNeedsSaving = false;
									backState = false;
									// Save does not close the screen here. onValueChanged finishes
									// the activity after an "OK" result.
									addNote();

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									backState = false;
									mDraftNeedsSaving = false;
									// Cancel leaves without sending anything, and the form
									// contents are discarded.
									finish();
								}
							}).show();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the prompt gate each time the screen returns to the foreground.
		backState = false;
	}

	private void updateLabel() {

		// Writes the picked date as four-digit year, then two-digit month and day, separated by
		// hyphens.
		String myFormat = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

		due_date.setText(sdf.format(myCalendar.getTime()));
	}

	private TextWatcher recipientWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mDraftNeedsSaving = true;
			backState = true;
			if (mSaveMenuItem != null)
				mSaveMenuItem.setVisible(mDraftNeedsSaving);
			// sub comes only from the intent, so a new task keeps EDIT false and is saved with
			// POST.
			if (sub != null && sub.length() > 0)
				EDIT = true;
		}
	};

	// Returns the millisecond value of local midnight at the epoch in the default time zone, which
	// is the negated zone offset. In a zone two hours east of UTC it returns -7200000.
	public static long getLocalToUtcDelta() {

		Calendar local = Calendar.getInstance();
		local.clear();
		local.set(1970, Calendar.JANUARY, 1, 0, 0, 0);

		return local.getTimeInMillis();
	}

	// Adds that delta to a local millisecond count, moving it to the UTC scale.
	public static long convertLocalTimeToUtcTime(long timeSinceLocalEpoch) {
		return getLocalToUtcDelta() + timeSinceLocalEpoch;
	}

	// Builds epoch seconds from components read as UTC wall-clock time. m is zero-based, as for
	// Calendar.MONTH. For example, hour 1 and minute 30 on the epoch day give 5400.
	long componentTimeToTimestamp(int y, int m, int d, int hour, int min) {

		// Starts from the current instant. Every field from year down to second is then
		// overwritten.
		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.set(Calendar.YEAR, y);
		c.set(Calendar.MONTH, m);
		c.set(Calendar.DAY_OF_MONTH, d);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		c.set(Calendar.SECOND, 0);
		int zoneOffset = c.get(Calendar.ZONE_OFFSET);
		int dstOffset = c.get(Calendar.DST_OFFSET);
		// In a UTC calendar both offsets are 0, so this sets the milliseconds to 0 and drops the
		// leftover milliseconds of the current instant.
		c.set(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Integer division truncates to whole seconds.
		return c.getTimeInMillis() / 1000;
	}

	public void addNote() {
		newTask = new TaskDetail();

		// A title that is empty or only whitespace blocks the save: the alert shows and no request
		// is built.
		if (titleText.getText().toString().trim().length() == 0) {

			new AlertDialog.Builder(this).setTitle("SampleApp")
					.setMessage("Please enter subject name")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();

			// Cleared so a blocked save leaves no stale title in the shared static.
			title = null;
		} else {
			title = titleText.getText().toString();
			content = contentText.getText().toString();
			DueDate = due_date.getText().toString().trim();
			DueTime = at_time.getText().toString().trim();
			// With no date picked, DUE_TS is not recomputed and the body gets no <due_ts>. The
			// hour and minute default to 0 (midnight) if no time was picked.
			if (YEAR1 != 0)
				DUE_TS = "" + componentTimeToTimestamp(YEAR1, MONTH1, DAY1,
						HOUR1, MINUTE1);

			// start a fresh request document for every save attempt
			sbRequest.setLength(0);
			sbRequest.append("<task>");
			// htmlEncode escapes markup characters, so a title such as A & B is sent as "A &amp;
			// B" inside <subject>.
			if (titleText != null)
				sbRequest.append(String.format("<subject>%s</subject>",
						TextUtils.htmlEncode(title)));
			if (contentText != null)
				sbRequest.append(String.format("<notes>%s</notes>",
						TextUtils.htmlEncode(content)));
			if (YEAR1 != 0)
				sbRequest.append("<due_ts>" + DUE_TS + "</due_ts>");
			// A typical body is
			// <task><subject>..</subject><notes>..</notes><completed>0</completed></task>, with
			// <due_ts> before <completed> when a date was picked.
			sbRequest.append("<completed>" + checkboxStatus + "</completed>");
			sbRequest.append("</task>");
			data = sbRequest.toString();

			newTask.setSubject(title);
			newTask.setNotes(content);
			newTask.setDue_date(DueDate);
			newTask.setDue_time(DueTime);
			newTask.setCompleted(checkboxStatus);
			// This one-element list is what onValueChanged writes to the database after an "OK".
			dataToadd = new ArrayList<TaskDetail>();
			dataToadd.add(newTask);

			// Credentials come from the private "File" preferences. When no credentials are
			// stored, both values are null.
			SharedPreferences settings = getSharedPreferences("File", MODE_PRIVATE);
			username = settings.getString("username", null);
			password = settings.getString("password", null);
			// Registers the listener before starting the thread, so the result word reaches this
			// activity.
			if ((dialogTask1 == null) || !dialogTask1.isShowing()) {
				dialogTask1 = ProgressDialog.show(this, "", "Please wait..."
						+ "", false);
				setListenerForOutput(this);
				downloadThread = new MyThread(username, password);
				downloadThread.start();
			}

		}
	}

	// Consulted only by delete(); addNote sends without this check.
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the shared dialog as the activity goes away, so it is not left attached to a
		// destroyed window.
		if ((dialogTask1 != null) && dialogTask1.isShowing()) {
			dialogTask1.dismiss();
			dialogTask1 = null;
		}

	}

	// Matching is case-insensitive. A word that matches none of the three cases is ignored.
	@Override
	public void onValueChanged(String newValue) {
		if (newValue != null) {

			if (newValue.equalsIgnoreCase("OK")) {

				K9.NOTEADDED = true;
				Toast.makeText(getBaseContext(), "Task Updated",
						Toast.LENGTH_SHORT).show();
				// Only a confirmed save updates the local database, and the screen then closes.
				addToDatabase(dataToadd);
				finish();
			}

			// On failure the screen stays open with its contents, so the user can save again.
			if (newValue.equalsIgnoreCase("ERROR")) {
				Toast.makeText(getBaseContext(), "Task Couldn't Updated",
						Toast.LENGTH_SHORT).show();
			}
			// Clears the delete request state after the server confirmed the removal.
			if (newValue.equalsIgnoreCase("DELETE")) {
				K9.DELETE = false;
				Toast.makeText(this, "Task Deleted", Toast.LENGTH_SHORT).show();
				createDatabase();
				DatabaseHelper myDbHelper = new DatabaseHelper(this);
				// An SQLException propagates before close is reached. Any other exception is
				// swallowed, and the helper is still closed below.
				try {
					myDbHelper.openDataBase();
					myDbHelper.deleteTaskDetailEntry(tmpMsg);
				} catch (SQLException sqle) {
					throw sqle;
				} catch (Exception sqle) {
				}
				try {
					myDbHelper.close();
				} catch (SQLException sqle) {
					throw sqle;
				}
				tmpMsg = null;
				K9.IDFORDELETE = null;
			}
		}

	}

	// Ensures the database exists, opens it and writes each task in msgArr. Exceptions are handled
	// the same way as in the delete case of onValueChanged.
	private void addToDatabase(ArrayList<TaskDetail> msgArr) {

		createDatabase();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.openDataBase();
			ArrayList<TaskDetail> tmpArr = new ArrayList<TaskDetail>();
			System.out.println("Size tmp array " + tmpArr.size());

			// Add all elements to database
			for (TaskDetail myMsg : msgArr) {
				// One entry per task. From addNote the list holds exactly one task.
				myDbHelper.createTaskDetailEntry(myMsg);
			}
			// loop over all elements in old array and see if they are
			// included in new array
			for (TaskDetail tmpMsg : tmpArr) {
				boolean val = msgArr.contains(tmpMsg);
				if (!val) {
					// if not, delete from database
					myDbHelper.deleteTaskDetailEntry(tmpMsg);
					if (showLog)
						System.out.println("Removing " + tmpMsg.id + "");
				} else {
					if (showLog)
						System.out.println("Keeping " + tmpMsg.id + "");
				}
			}

		} catch (SQLException sqle) {
			throw sqle;
		} catch (Exception sqle) {
		}
		try {
			myDbHelper.close();
		} catch (SQLException sqle) {
			throw sqle;

		}

	}

	// Runs before each open. A failure to create the database becomes an Error, which is not
	// caught by the Exception handlers in the callers.
	private void createDatabase() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		try {
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}

	// Returns the text of the element's first child when it is text or CDATA. Otherwise, including
	// when there is no child, it returns a single space.
	public static String getCharacterDataFromElement(Element e)
			throws Exception {
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		} else
			return " ";
	}

	// Copies the current value of the shared store into output.
	public static void getInfo(String userName, String Password) {
		output = outputValue.getValue();
	}

	// Replaces the store's listener, so the most recent caller is the one to receive results.
	public void setListenerForOutput(StringValueStore.StringValueStoreListener listener) {
		outputValue.setListener(listener);

	}

	// Built with no looper argument during class initialization, so it uses the looper of the
	// thread that loaded the class, normally the main thread. Replies from MyThread are therefore
	// handled there.
	static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if ((dialogTask1 != null) && dialogTask1.isShowing()) {
				dialogTask1.dismiss();
				dialogTask1 = null;
			}

			// Because of the flag check, only messages posted through threadMsg update
			// outputValue.
			if (error) {
				error = false;
				String aResponse = msg.getData().getString("message");

				if (aResponse != null)
					outputValue.setValue(aResponse);

			}
		}
	};

	// Sends only String results. It raises error first so the handler accepts the message.
	private static void threadMsg(Object msg) {
		if (msg instanceof String) {
			error = true;
			String text = (String) msg;
			Message msgObj = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", text);
			msgObj.setData(b);
			handler.sendMessage(msgObj);

		}

	}

	/***********************************************************************************************/
	/****************************
	 * Thread implementation
	 ****************************/
	/***********************************************************************************************/
	public static class MyThread extends Thread {
		/**
		 * Credentials captured when the thread is created and used for basic authentication in
		 * every branch.
		 */
		String UserName, Password;
		StringBuilder buffer = new StringBuilder();

		public MyThread(String UserName, String Password) {
			this.UserName = UserName;
			this.Password = Password;
		}

		Context context;

		/**
		 * Branch order matters. A pending delete wins over an edit, and POST is used only when
		 * neither flag is set.
		 */
		@Override
		public synchronized void run() {
			try {

				if (EDIT == false && K9.DELETE == false) {
					// For example, user u and list 7 give BASE_URL + "u/tasklists/7/tasks". A new
					// task succeeds only with 201 Created.
					HttpPost httppost = new HttpPost(BASE_URL + UserName
							+ "/tasklists/" + ID + "/tasks");

					StringEntity se = new StringEntity(data, "UTF-8");

					httppost.setHeader("Content-Type", "application/xml");
					httppost.setEntity(se);

					DefaultHttpClient httpclient = new DefaultHttpClient();

					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							UserName, Password);
					httpclient
							.getCredentialsProvider().setCredentials(
									AuthScope.ANY, creds);
					HttpResponse httpResponse = httpclient.execute(httppost);

					if (httpResponse.getStatusLine().getStatusCode() == 201)
						threadMsg("OK");
					else
						threadMsg("ERROR");

					if (httpResponse.getStatusLine().getReasonPhrase()
							.compareTo("OK") == 0) {
						System.out.println("Ok");
					}

				} else if (K9.DELETE == true) {
					// Cleared before sending, so a failed delete does not make later saves go to
					// this branch.
					K9.DELETE = false;

					HttpURLConnection connection = null;
					// Installs a process-wide default authenticator that HttpURLConnection
					// consults when the server asks for credentials.
					Authenticator.setDefault(new MyAuthenticator(UserName,
							Password));

					try {

						// The task to remove is identified by K9.IDFORDELETE, not by TASKID.
						URL url1 = new URL(
								TaskAddActivity.BASE_URL + "" + UserName
										+ "/tasklists/" + ID + "/tasks/"
										+ K9.IDFORDELETE);
						connection = (HttpURLConnection) url1.openConnection();
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");

						connection.setRequestMethod("DELETE");
						// getResponseCode is what sends the request. "DELETE" is reported after
						// a success code and "ERROR" after any other; an IOException skips both.
						System.out.println(connection.getResponseCode());

						threadMsg(connection.getResponseCode() / 100 == 2 ? "DELETE" : "ERROR");

					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}

				} else {
					// Set before the request is sent, so it is true whether or not the update
					// succeeds.
					K9.NOTEADDED = true;
					HttpPut httpPut = new HttpPut(BASE_URL + UserName
							+ "/tasklists/" + ID + "/tasks/" + TASKID);

					StringEntity se = new StringEntity(data, "UTF-8");

					httpPut.setHeader("Content-Type", "application/xml");
					httpPut.setEntity(se);

					DefaultHttpClient httpclient = new DefaultHttpClient();

					UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							UserName, Password);
					httpclient
							.getCredentialsProvider().setCredentials(
									AuthScope.ANY, creds);
					HttpResponse httpResponse = httpclient.execute(httpPut);

					// An update counts as success only on 200, which consumes EDIT; a failed one
					// keeps it, so a retried save updates again.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						EDIT = false;
						threadMsg("OK");
					} else
						threadMsg("ERROR");

					if (httpResponse.getStatusLine().getReasonPhrase()
							.compareTo("OK") == 0) {
						System.out.println("Ok");
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The dialog is dismissed on every outcome, including exceptions that send no
				// result word.
				if ((dialogTask1 != null) && dialogTask1.isShowing()) {
					dialogTask1.dismiss();
					dialogTask1 = null;
				}
			}
		}
	}

	/****************************
	 * Basic Authentication class
	 ****************************/
	static class MyAuthenticator extends Authenticator {
		private String username;
		private String password;

		public MyAuthenticator(String user, String pass) {
			this.username = user;
			this.password = pass;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Answers every authentication challenge with the stored user name and password.
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}

	// List adapter that shows one task subject per row using the notes row layout.
	class CustomArrayAdapter extends ArrayAdapter<TaskDetail> {
		private final LayoutInflater mInflater;
		Context context;

		public CustomArrayAdapter(Context context, List<TaskDetail> entries) {
			super(context, R.layout.notes_list_row, entries);

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Recycled rows are reused as they are, and only the new row is inflated.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.notes_list_row, parent, false);
			} else {
				view = convertView;
			}

			TaskDetail item = getItem(position);
			TextView name = (TextView) view.findViewById(R.id.Title);
			name.setText(item.subject);
			name = (TextView) view.findViewById(R.id.content);
			// The row's content view is hidden, so only the subject is shown.
			name.setVisibility(View.GONE);

			return view;
		}

	}

}
