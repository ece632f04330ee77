/*
 * Screen for creating, editing or deleting one calendar event through a remote HTTP API. onCreate
 * reads intent extras and objects handed over through ActivitiesBridge, then fills the form either
 * with defaults for a new event or with the selected appointment, and wires date and time pickers
 * that write into start_Calendar and end_Calendar. The options menu offers Create, or Update and
 * Delete, depending on isNew. The chosen action validates the form and starts one of three
 * AsyncTasks, which read the stored credentials and send an XML POST, an XML PUT or a DELETE, then
 * dismiss progressDialog, show a toast and finish the activity on the UI thread.
 */
package com.melletix.k9.synccalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.setup.NotesActivity.MyAuthenticator;
import com.melletix.k9.helper.SimpleTextWatcher;
import com.evdevex.schedule.ScheduleAppointment;
import com.evdevex.schedule.ScheduleAppointmentCollection;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CreateCalendarEvent extends Activity{

	TextView subjectTextView;
	TextView locationTextView;
	TextView startDateTextView;
	TextView startTimeTextView;
	TextView endDateTextView;
	TextView endTimeTextView;
	/**
	 * Holds the server-side event id in edit mode; updateEvent and deleteEvent read it back from
	 * here to build the event URL.
	 */
	TextView eventIDTextView;
	
	/**
	 * These two calendars are the single source of the event times: the pickers change their
	 * fields, and create and update send getTimeInMillis()/1000, for example 1700000000500 ms
	 * becomes "1700000000".
	 */
	Calendar start_Calendar;
	Calendar end_Calendar;
	
	SharedPreferences preferences;
	String UserName;
	String Password;	
	
	/**
	 * Prefix for every request URL; the stored user name is appended to it directly, followed by
	 * "/calendars/..." or "/events/...".
	 */
	final String BASE_URL = K9.API_URL;
	/**
	 * SubmitRequest and EditEvent both append their XML body to this one builder and send its full
	 * contents.
	 */
	StringBuilder sbRequest=new StringBuilder();
	
	ProgressDialog progressDialog;
	/**
	 * Calendar id from the "DEFAULT_CALENDAR_ID" extra, used only in the POST URL when creating.
	 */
	String DefaultCalendarId="";
	private  MenuItem create_calendar_event;
	private  MenuItem update_calendar_event;
	private  MenuItem delete_calendar_event;
	private String edit_event;
	/**
	 * Stays false unless onCreate sees "ZERO" in the "EDIT" extra, so any other value opens the
	 * screen in edit mode.
	 */
	private boolean isNew;
	ScheduleAppointment selected_Appointment;
	/**
	 * Chooses the title and the visible actions from isNew: a new event shows only Create, and an
	 * existing one shows Update and Delete.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.calendar_save_event_options, menu);
		create_calendar_event = 
		(MenuItem) menu.findItem(R.id.create_calendar_event);
		
		update_calendar_event=
		(MenuItem) menu.findItem(R.id.update_calendar_event);
		
		delete_calendar_event=
		(MenuItem) menu.findItem(R.id.delete_calendar_event);
		
		if(isNew){
			setTitle(R.string.title_activity_create_calendar_event);
			update_calendar_event.setVisible(false);
			create_calendar_event.setVisible(true);
			delete_calendar_event.setVisible(false);
		}else{
			setTitle(R.string.title_activity_edit_calendar_event);
			update_calendar_event.setVisible(true);
			create_calendar_event.setVisible(false);
			delete_calendar_event.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch returns true, so the menu event is treated as handled even for unknown ids.
		switch (item.getItemId()) {
		case android.R.id.home:
			
			// Asks for confirmation only after one of the watched fields has changed text; an
			// untouched form goes straight up to DisplayEventsActivity.
			if (mDraftNeedsSaving) {

				AlertDialog.Builder b = new AlertDialog.Builder(this);
				// The buttons are inverted against their usual roles: positive "NO" just closes
				// the dialog and keeps the screen, and negative "YES" discards the changes and
				// navigates up.
				b.setTitle("ReaganMail")
						.setMessage("Do you want to cancel this event?")
						.setPositiveButton("NO",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).setNegativeButton("YES",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										NavUtils.navigateUpTo(
												CreateCalendarEvent.this,
												new Intent(
														CreateCalendarEvent.this,
														DisplayEventsActivity.class));
									}
								}).show();
			} else {

				NavUtils.navigateUpTo(this, new Intent(this,
						DisplayEventsActivity.class));
			}

			break;
		case R.id.create_calendar_event:

			// Create and Update send nothing unless validateData passes, and it marks the failing
			// field itself; Delete skips validation because it only needs the event id.
			if (validateData()){
				createEvent();
			}
			break;
		case R.id.update_calendar_event:
			if (validateData()){	
				updateEvent();
			}
			break;
		case R.id.delete_calendar_event:

			deleteEvent();

			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Sends the event id first and then the same four values that createEvent sends, so EditEvent
	 * reads its fields shifted by one.
	 */
	private void updateEvent() {
		showProgress();
		EditEvent editEvent=new EditEvent(this);
		// Subject and location are escaped because they are placed into the XML request body
		editEvent.execute(eventIDTextView.getText().toString(),
				 TextUtils.htmlEncode(subjectTextView.getText().toString()),
				
				 TextUtils.htmlEncode(locationTextView.getText().toString()),
				 String.valueOf(start_Calendar.getTimeInMillis()/1000),
				 String.valueOf(end_Calendar.getTimeInMillis()/1000));
		
	}

	/**
	 * Only the id from eventIDTextView is passed; the server identifies the event by it in the
	 * URL.
	 */
	private void deleteEvent() {
		showProgress();
		DeleteEvent deleteEvent=new DeleteEvent(this);
		deleteEvent.execute(eventIDTextView.getText().toString());
		
	}

	/**
	 * Clears old errors, then checks subject, location and order of times in that sequence and
	 * marks only the first field that fails. Blank or whitespace-only text counts as empty.
	 */
	private Boolean validateData() {
		Boolean proceedAction = true;
		subjectTextView.setError(null);
		locationTextView.setError(null);
		endDateTextView.setError(null);
		if (subjectTextView.getText().toString().trim().length() == 0) {

			subjectTextView.setError("Subject is required!");
			proceedAction = false;
		} else if (locationTextView.getText().toString().trim().length() == 0) {

			locationTextView.setError("Location is required!");
			proceedAction = false;
		}

		else if (((start_Calendar.getTimeInMillis() / 1000) > (end_Calendar
				.getTimeInMillis() / 1000))) {
			endDateTextView.setError("Select valid end date / time");
			proceedAction = false;
		}
		return proceedAction;
	}


	/**
	 * Subject and location are HTML-encoded before they go into the XML body, so a subject "A & B"
	 * is sent as "A &amp; B".
	 */
	private void createEvent() {

		SubmitRequest submitRequest=new SubmitRequest(this);
		// Subject and location are escaped because they are placed into the XML request body
		submitRequest.execute(TextUtils.htmlEncode(subjectTextView.getText().toString()),

				TextUtils.htmlEncode(locationTextView.getText().toString()),
				String.valueOf(start_Calendar.getTimeInMillis()/1000),
				String.valueOf(end_Calendar.getTimeInMillis()/1000));

	}

	/**
	 * Creates and shows a new dialog only when no progress dialog is currently showing.
	 */
	private void showProgress() {
		if( progressDialog == null||  !progressDialog.isShowing())
		{
			progressDialog = ProgressDialog.show(CreateCalendarEvent.this, "", "Please Wait...", false);
		}
	}

	/**
	 * Order matters: the layout must be set and initializeControls run before any view is used,
	 * and the formats get their zone before the first date is shown.
	 */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		DefaultCalendarId=getIntent().getStringExtra("DEFAULT_CALENDAR_ID");
		edit_event=getIntent().getStringExtra("EDIT");
		if(edit_event.equalsIgnoreCase("ZERO")){
			isNew= true ;
		}
		setContentView(R.layout.activity_create_calendar_event);
		initializeControls();
		
		// Both objects are handed over through ActivitiesBridge by the calling screen. The
		// collection maps an appointment's hashCode to a list whose first entry is the server
		// event id.
		Map<Integer, List<String>> calendarCollection=(Map<Integer, List<String>>)ActivitiesBridge.getData("CALENDAR_COLLECTION");
		selected_Appointment=(ScheduleAppointment)ActivitiesBridge.getData("SELECTED_APPOINTMENT");
		
		// Both calendars start at the current moment in UTC, and the formats are switched to the
		// same zone so the shown text matches the fields the pickers read.
		start_Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		end_Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		s_Date_format.setTimeZone(start_Calendar.getTimeZone());
		s_time_format.setTimeZone(start_Calendar.getTimeZone());
		
		// Credentials come from the private "File" preferences; each background task reads them
		// again before its request.
		preferences = getSharedPreferences("File",	MODE_PRIVATE);
		UserName=preferences.getString("username",null);			
		Password=preferences.getString("password",null);
		
		if(isNew){
			subjectTextView.setText("");
			locationTextView.setText("");
			
			
			  // New events default to the same time tomorrow and last 30 minutes: at 09:15 UTC
			  // now, start becomes 09:15 and end 09:45 on the next day.
			  end_Calendar.add(Calendar.DAY_OF_MONTH, 1);
			  end_Calendar.add(Calendar.MINUTE, 30);
			  
			  start_Calendar.add(Calendar.DAY_OF_MONTH, 1);
			 
			  startDateTextView.setText(s_Date_format.format(start_Calendar.getTimeInMillis()));
			  startTimeTextView.setText(
			  s_time_format.format(start_Calendar.getTimeInMillis()));
			  
			  endDateTextView.setText(s_Date_format.format(end_Calendar.getTimeInMillis()
			  )); endTimeTextView
			  .setText(s_time_format.format(end_Calendar.getTimeInMillis()));
			
		}
		else{
			// The appointment's hashCode is the key into calendarCollection, and element 0 of the
			// stored list is taken as the event id.
			List<String> val=calendarCollection.get(selected_Appointment.hashCode());
			eventIDTextView.setText(val.get(0));
			subjectTextView.setText(selected_Appointment.getSubject());
			locationTextView.setText(selected_Appointment.getLocation());
			
			// The appointment's own start and end calendars replace the UTC ones, so from here the
			// pickers and the requests work on what getStartTime and getEndTime returned.
			start_Calendar=((ScheduleAppointment) selected_Appointment).getStartTime();
			end_Calendar=((ScheduleAppointment) selected_Appointment).getEndTime();
			
			startDateTextView.setText(s_Date_format.format(selected_Appointment.getStartTime().getTime()));
			startTimeTextView.setText(s_time_format.format(selected_Appointment.getStartTime().getTime()));
			endDateTextView.setText(s_Date_format.format(selected_Appointment.getEndTime().getTime()));
			endTimeTextView.setText(s_time_format.format(selected_Appointment.getEndTime().getTime()));
			
		}
		startTimeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Year, month and day are captured when the dialog opens, and the picker offers
				// the current hour and minute in 12-hour mode (the false argument).
				final Calendar c = start_Calendar;
				final int mYear = c.get(Calendar.YEAR);
				final int mMonth = c.get(Calendar.MONTH);
				final int mDay = c.get(Calendar.DAY_OF_MONTH);
				
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);
				
				TimePickerDialog _TimePickerDialog = new TimePickerDialog(
						CreateCalendarEvent.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								
								// Only the hour and minute change; the date captured at click time
								// is written back unchanged.
								start_Calendar.set(mYear,mMonth,mDay,hourOfDay,minute);
								startTimeTextView.setText(s_time_format.format(start_Calendar.getTime()));
								
								start_Calendar.set(mYear, mMonth, mDay, hourOfDay, minute);
							}
						}, mHour, mMinute, false);
				_TimePickerDialog.show();
				
				
			}
		});
		
		
		endTimeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Calendar calendar = end_Calendar;
				final int mYear = calendar.get(Calendar.YEAR);
				final int mMonth = calendar.get(Calendar.MONTH);
				final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
				
				int mHour = calendar.get(Calendar.HOUR_OF_DAY);
				int mMinute = calendar.get(Calendar.MINUTE);
				TimePickerDialog _TimePickerDialog = new TimePickerDialog(
						CreateCalendarEvent.this,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								end_Calendar.set(mYear,mMonth,mDay,hourOfDay,minute);
								endTimeTextView.setText(s_time_format.format(end_Calendar.getTime()));
								end_Calendar.set(mYear, mMonth, mDay, hourOfDay, minute);
							}
						}, mHour, mMinute, false);
				_TimePickerDialog.show();
				
			}
		});

		
		startDateTextView.setOnClickListener( new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								final Calendar c = start_Calendar;
								int mYear = c.get(Calendar.YEAR);
								final int mMonth = c.get(Calendar.MONTH);
								final int mDay = c.get(Calendar.DAY_OF_MONTH);
								
								DatePickerDialog  dpd = new DatePickerDialog(
										CreateCalendarEvent.this,
										new DatePickerDialog.OnDateSetListener() {

											@Override
											public void onDateSet(DatePicker view, int year,
													int monthOfYear, int dayOfMonth) {
												// Only year, month and day are set, so the time of
												// day already chosen is kept. monthOfYear is
												// zero-based, as Calendar expects.
												start_Calendar.set(year, monthOfYear, dayOfMonth);
												startDateTextView.setText(s_Date_format.format(start_Calendar.getTime()));
												
											}
										}, mYear, mMonth, mDay);
								dpd.show();
							}
						});
		
		
		
		endDateTextView.setOnClickListener( new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								final Calendar c =end_Calendar;
								int mYear = c.get(Calendar.YEAR);
								final int mMonth = c.get(Calendar.MONTH);
								final int mDay = c.get(Calendar.DAY_OF_MONTH);
								
								DatePickerDialog  dpd = new DatePickerDialog(
										CreateCalendarEvent.this,
										new DatePickerDialog.OnDateSetListener() {

											@Override
											public void onDateSet(DatePicker view, int year,
													int monthOfYear, int dayOfMonth) {
												end_Calendar.set(year, monthOfYear, dayOfMonth);
												endDateTextView.setText(s_Date_format.format(end_Calendar.getTime()));
												
											}
										}, mYear, mMonth, mDay);
								dpd.show();
							}
						});
		
		// Any text change in a watched field marks the form as changed, which makes the home
		// button ask before leaving.
		TextWatcher draftNeedsChangingTextWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDraftNeedsSaving = true;
            }
        };
		SimpleTextWatcher simpleTextWatcher = new SimpleTextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                mDraftNeedsSaving = true;
	            }
	     };
		 // Watchers are attached only after onCreate has filled the fields, so the initial values
		 // do not count as a change; later picker selections do, because they rewrite the date and
		 // time text.
		 subjectTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
		 
		 locationTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
		 startDateTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
		 startTimeTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
		 endDateTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
		 endTimeTextView.addTextChangedListener(draftNeedsChangingTextWatcher);
	}
	
	/**
	 * Looks up every form view in the layout set just before this call.
	 */
	private void initializeControls() {

		subjectTextView = (TextView) findViewById(R.id.subjectTextView);
		locationTextView = (TextView) findViewById(R.id.locationTextView);
		startDateTextView = (TextView) findViewById(R.id.startDateTextView);
		startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
		endDateTextView = (TextView) findViewById(R.id.endDateTextView);
		endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
		eventIDTextView = (TextView) findViewById(R.id.eventIDTextView);
		// Placeholder dialog so progressDialog is never null; the constructor of each background
		// task replaces it.
		progressDialog = new ProgressDialog(getBaseContext());
	
	}

	/**
	 * Creates an event by POSTing XML to the default calendar. The result is true only for HTTP
	 * 201; any exception leaves it false.
	 */
	private class SubmitRequest extends AsyncTask<String, Void, Boolean> {

		/**
		 * Each task replaces progressDialog with a dialog bound to the activity. The one made in
		 * initializeControls uses the base context.
		 */
		public SubmitRequest( CreateCalendarEvent createCalendarEvent) {
			progressDialog = new ProgressDialog(createCalendarEvent
					);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage("Please Wait..");		
			progressDialog.show();
		
		}

		@Override
		protected Boolean doInBackground(String... fields) {

			Boolean result = false;
			
			UserName=preferences.getString("username",null);			
			Password=preferences.getString("password",null);
			
			// The URL is built from the user name and DefaultCalendarId exactly as stored, with no
			// encoding.
			HttpPost httppost = new HttpPost(BASE_URL+UserName+"/calendars/"+
											DefaultCalendarId+"/events");
			
			
			// Each element is written only when its field is not null; start and end are seconds
			// since the epoch, and allday is always false.
			sbRequest.append("<event>");
			if (fields[0] != null) {
				sbRequest.append(String.format("<subject>%s</subject>", fields[0]));
			}

			if (fields[1] != null) {
				sbRequest.append(String.format("<location>%s</location>", fields[1]));
			}
			if (fields[2] != null) {
				sbRequest.append(String.format("<start>%s</start>", fields[2]));
			}

			if (fields[3] != null) {
				sbRequest.append(String.format("<end>%s</end>", fields[3]));
			}

			sbRequest.append("<allday>false</allday>");
			sbRequest.append("</event>");
			 
			String data=sbRequest.toString();
			
			  try
			  {	
			  DefaultHttpClient httpclient = new DefaultHttpClient();
			  
			   // The credentials are registered for any host and realm, so the client answers a
			   // server authentication challenge with the stored user name and password.
			   UsernamePasswordCredentials creds = new UsernamePasswordCredentials(UserName, Password);
			   StringEntity se = new StringEntity(data,"UTF-8");
			   httppost.setHeader("Content-Type","application/xml");
			   httppost.setEntity(se);  
			   httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
			   
			   Thread.sleep(10000L);
			   
				HttpResponse httpResponse = httpclient.execute(httppost);
				
				int code =httpResponse.getStatusLine().getStatusCode();
				// Only 201 Created counts as success; a 200 or any other code is reported as a
				// failure.
				if(code==201)	
				{				
					result= true; 
				} else
				{			
					result= false; 
				}
				if (httpResponse.getStatusLine().getReasonPhrase().compareTo("OK") == 0) 
				{ 
					System.out.println("Ok"); 
				}

				Log.d(String.valueOf(code), String.valueOf(code));
			  }catch(IOException e) {
			   e.printStackTrace(); 
				} 
			  catch(Exception e) {
			   e.printStackTrace();
			  }
		
			return result;

		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Dismisses the dialog and clears the form, then finishes the activity after both
			// outcomes, so a failed create is reported only through the toast.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			clearControls();
			if (result) {
			
				Toast.makeText(getBaseContext(), "Event Created",
						Toast.LENGTH_SHORT).show();

			} else 
			{
				Toast.makeText(getBaseContext(), "Unable To Create Event",
						Toast.LENGTH_SHORT).show();
			}
			
			CreateCalendarEvent.this.finish();
		}

	}
	
	/**
	 * Resets the text and error marks but leaves the date and time fields and the two calendars
	 * unchanged.
	 */
	private void clearControls() {
		subjectTextView.setText("");
		locationTextView.setText("");
		eventIDTextView.setText("");
		subjectTextView.setError(null);
		locationTextView.setError(null);
		endDateTextView.setError(null);
		
	}
	/**
	 * Updates an event by PUT to "/events/" plus the id from fields[0]; the remaining fields carry
	 * subject, location, start and end.
	 */
	private class EditEvent extends AsyncTask<String, Void, String> {

		public EditEvent(CreateCalendarEvent createCalendarEvent) {
			progressDialog = new ProgressDialog(createCalendarEvent
					);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage("Please Wait..");
			progressDialog.show();
			
		}

		@Override
		protected String doInBackground(String... fields) {

			String result = "ERROR";
			UserName=preferences.getString("username",null);			
			Password=preferences.getString("password",null);
			
			// The event id comes first in the URL and is not repeated in the XML body.
			HttpPut httpPut=new HttpPut(BASE_URL+UserName
								+"/events/"+fields[0]);
			
			
			sbRequest.append("<event>");
			if (fields[0] != null) {
				sbRequest.append(String.format("<subject>%s</subject>", fields[1]));
			}

			if (fields[1] != null) {
				sbRequest.append(String.format("<location>%s</location>", fields[2]));
			}
			if (start_Calendar != null) {
				sbRequest.append(String.format("<start>%s</start>", fields[3]));
			}

			if (end_Calendar != null) {
				sbRequest.append(String.format("<end>%s</end>", fields[4]));
			}
			
			sbRequest.append("<allday>false</allday>");
			sbRequest.append("</event>");
			
			String data=sbRequest.toString();
			   
			try {
				StringEntity se = new StringEntity(data,"UTF-8");
				
				httpPut.setHeader("Content-Type", "application/xml");
				httpPut.setEntity(se);
			
								
				DefaultHttpClient httpclient = new DefaultHttpClient();
								
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(UserName, Password);
									
				httpclient.getCredentialsProvider().setCredentials(AuthScope.ANY, creds);
				
				HttpResponse httpResponse = httpclient.execute(httpPut);
				
				// Only 200 counts as updated. An exception leaves the result as "ERROR".
				int code=(httpResponse.getStatusLine().getStatusCode());
				if (code == 200) {
					
					result = "OK";
				} else {
					result = "ERROR";
				}
				if (httpResponse.getStatusLine().getReasonPhrase().compareTo("OK") == 0) 
				{ 
					System.out.println("Ok"); 
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			
			}
			return result;

		}

		
		@Override
		protected void onPostExecute(String result) {

			// Shows a success or failure toast, then clears both ActivitiesBridge entries and
			// finishes the activity.
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			clearControls();
			if (result != "ERROR") {
				
				Toast.makeText(getBaseContext(), "Event Updated",
						Toast.LENGTH_SHORT).show();

			} else 
			{
				Toast.makeText(getBaseContext(),"Unable To Update Event",
						Toast.LENGTH_SHORT).show();
			}
			ActivitiesBridge.setData("CALENDAR_COLLECTION",null);
			ActivitiesBridge.setData("SELECTED_APPOINTMENT",null);
			CreateCalendarEvent.this.finish();
			
		}

	}
	
	
	/**
	 * Deletes an event through HttpURLConnection rather than the Apache client used by the other
	 * two tasks.
	 */
	private class DeleteEvent extends	AsyncTask<String, Void, String> {

		ScheduleAppointmentCollection appointmentCollection;

		public DeleteEvent(CreateCalendarEvent createCalendarEvent) {
			progressDialog = new ProgressDialog(createCalendarEvent);
		}

		@Override
		protected void onPreExecute() {

			progressDialog.setMessage("Please Wait..");
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... urls) {

			appointmentCollection = new ScheduleAppointmentCollection();
			
			SharedPreferences _preferences = getSharedPreferences("File",MODE_PRIVATE);
			String UserName=_preferences.getString("username",null);
			String Password=_preferences.getString("password",null);
			try
			{
					// Authenticator.setDefault is process-wide, so these credentials also answer
					// challenges on any other HttpURLConnection in the app.
					Authenticator.setDefault(new MyAuthenticator(UserName, Password));
					URL myUrl =new URL(BASE_URL+UserName+"/events/"+urls[0]);	
					
					HttpURLConnection httpURLConnection =(HttpURLConnection)myUrl.openConnection();
				
					httpURLConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					
					httpURLConnection.setRequestMethod("DELETE");
						
					// HttpURLConnection sends the DELETE only once a response is asked for, so
					// this read is what makes the request happen. A success code is "OK".
					if (httpURLConnection.getResponseCode() / 100 == 2)
						return "OK";
										
					
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed delete closes the screen with a message.
			return "ERROR";
		}

		
		@Override
		protected void onPostExecute(String result) {

			if(progressDialog.isShowing())
			progressDialog.dismiss();
			// Only a failure shows a message; on success the screen closes silently after both
			// shared entries are cleared.
			if (result.equals("ERROR"))
				Toast.makeText(getBaseContext(), "Unable To Delete Event", Toast.LENGTH_SHORT).show();
			ActivitiesBridge.setData("CALENDAR_COLLECTION",null);
			ActivitiesBridge.setData("SELECTED_APPOINTMENT",null);
			CreateCalendarEvent.this.setTitle(R.string.title_activity_create_calendar_event);
			clearControls();
			CreateCalendarEvent.this.finish();
			
		}
	
	}
	/**
	 * Field initializers run during construction, so these formats are ready before onCreate uses
	 * them even though they are declared here. onCreate sets them to the calendars' UTC zone, the
	 * zone whose fields the pickers read and set.
	 */
	final SimpleDateFormat s_Date_format=new SimpleDateFormat("EEE, dd MMM, yyyy");
	final SimpleDateFormat s_time_format=new SimpleDateFormat("hh:mm");
	@Override
	protected void onDestroy()
	{ 
		super.onDestroy();
	}
	
	
	/**
	 * Starts false and becomes true only through the text watchers; the home button reads it to
	 * decide whether to ask before leaving.
	 */
	private boolean mDraftNeedsSaving = false;

    /**
     * The back key finishes the activity directly and never shows the cancel prompt that the home
     * button uses.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
    


}
