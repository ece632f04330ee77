/*
 * Shows the user's calendar events in a schedule widget, with a spinner that switches between day,
 * week, work-week and month layouts. On create and on each refresh, a background task reads the
 * stored credentials and downloads the calendar list as XML. It takes the events link and id of
 * the calendar marked default, then follows the events feed page by page through "next" links,
 * building schedule appointments. Back on the UI thread it hands the appointments to the schedule,
 * reapplies the layout kept in a static flag and, when the task reports "OK", syncs the events
 * into the local database. Tapping an appointment in month view, or choosing the create menu item,
 * opens the event editor.
 */
package com.melletix.k9.synccalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.setup.DatabaseHelper;
import com.melletix.k9.activity.setup.Events;
import com.melletix.k9.activity.setup.NotesActivity.MyAuthenticator;
import com.evdevex.schedule.DayViewSettings;
import com.evdevex.schedule.MonthViewSettings;
import com.evdevex.schedule.ScheduleAppointment;
import com.evdevex.schedule.ScheduleAppointmentCollection;
import com.evdevex.schedule.SfSchedule;
import com.evdevex.schedule.WeekViewSettings;
import com.evdevex.schedule.WorkWeekViewSettings;
import com.evdevex.schedule.enums.ScheduleView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds the schedule widget and the layout spinner. It also holds the state that the background
 * download fills and the UI thread reads afterwards: the appointment-to-event-id map, the
 * downloaded events and the default calendar id.
 */
public class DisplayEventsActivity extends Activity {

     SfSchedule sfSchedule;
     Spinner calendarType;
     /**
      * Static, so the last chosen layout outlives this activity instance within the process.
      * Values 0 to 3 match the spinner positions and the mapping in onPostExecute. It starts at 3,
      * which selects month view.
      */
     private static int viewFlag=0x3;
     /**
      * Prefix of the calendar list request; the username and the path passed to the task are
      * appended to it.
      */
     final String BASE_URL = K9.API_URL;
     ScheduleAppointment selected_Appointment;
     /**
      * Keyed by an appointment's hashCode, each entry holds a one-item list with that event's id.
      * It is filled during the download and handed whole to the editor when an appointment is
      * tapped.
      */
     Map<Integer, List<String>> mapCalendars = new HashMap<Integer, List<String>>();
     ProgressDialog progressDialog ;
     /**
      * Replaced with a fresh list on each download that finds a calendar, and read in
      * onPostExecute for the database sync.
      */
     ArrayList<Events> eventsList;
     private MenuItem create_edit_calendar_event;
     private MenuItem refresh_calendar_event;
     /**
      * Cleared at the start of every download and set from the default calendar's id, so it stays
      * empty when no calendar is marked default. Both editor launches pass it along.
      */
     String DefaultCalendarId="";

     // Resolves every external entity to empty content so the server XML cannot pull in other resources
     private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId) {
               return new InputSource(new StringReader(""));
          }
     };

     @Override
     public void onResume() {
           super.onResume();
     }
     
     @Override
     protected void onCreate(Bundle savedInstanceState) {
           // This dialog is replaced by the one each RetrieveResponse constructor creates before
           // anything is shown.
           progressDialog = new ProgressDialog(getBaseContext());
           super.onCreate(savedInstanceState);
           setContentView(R.layout.activity_display_events);
           initializeControls();
           // Month view shows appointments inline, which the inline-tap listener at the end of
           // onCreate depends on. The day, week and work-week settings each mark hours 9 to 18 as
           // working hours.
           DayViewSettings monthViewSettings = new DayViewSettings();
           WeekViewSettings weekViewSetting = new WeekViewSettings();
           WorkWeekViewSettings workweekViewSettings = new WorkWeekViewSettings();
           MonthViewSettings dayViewSettings = new MonthViewSettings();
           dayViewSettings.setShowAppointmentsInline(true);
           sfSchedule.setMonthViewSettings(dayViewSettings);
      
           monthViewSettings.setWorkStartHour(9);
           monthViewSettings.setWorkEndHour(18);
           sfSchedule.setDayViewSettings(monthViewSettings);
           
           weekViewSetting.setWorkStartHour(9);
           weekViewSetting.setWorkEndHour(18);
           sfSchedule.setWeekViewSettings(weekViewSetting);
           
           workweekViewSettings.setWorkStartHour(9);
           workweekViewSettings.setWorkEndHour(18);
           sfSchedule.setWorkWeekViewSettings(workweekViewSettings);
      
           // The order of these labels fixes the spinner positions 0 to 3 that viewFlag and the
           // saved state use. The listener below compares these exact strings, so renaming a label
           // means changing both places.
           List<String> SpinnerArray = new ArrayList<String>();
           SpinnerArray.add("DayView");
           SpinnerArray.add("WeekView");
           SpinnerArray.add("WorkWeekView");
           SpinnerArray.add("MonthView");
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(
           this, android.R.layout.simple_spinner_dropdown_item,
           SpinnerArray);
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           calendarType.setAdapter(adapter);
           // Each selection sets the schedule layout and records its position in the static
           // viewFlag, so a refresh and onPostExecute can reapply it. For example, choosing
           // "WorkWeekView" sets viewFlag to 2.
           calendarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
           public void onItemSelected(AdapterView<?> parent, View view,
           int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item.toString().equals("DayView")) {
                     sfSchedule.setScheduleView(ScheduleView.DayView);
                      viewFlag=0;
                } else if(item.toString().equals("WeekView")){
                     sfSchedule.setScheduleView(ScheduleView.WeekView);
                     viewFlag=1;
                } else if (item.toString().equals("WorkWeekView")) {
                     sfSchedule.setScheduleView(ScheduleView.WorkWeekView);
                     viewFlag=2;
                } else if (item.toString().equals("MonthView")) {
                     sfSchedule.setScheduleView(ScheduleView.MonthView);
                    viewFlag=3;
                }
           }
           @Override
           public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the schedule falls back to week view, and viewFlag keeps
                // its previous value.
                sfSchedule.setScheduleView(ScheduleView.WeekView);
            }
           });
           // Selects the spinner entry for the remembered layout; with the initial value 3 that is
           // "MonthView".
           calendarType.setSelection(viewFlag);
           // Starts the download asynchronously, so everything below runs before any appointments
           // arrive.
           getAppointments();
           if (savedInstanceState != null) {
                // Restore value of members from saved state
                Integer currentItemId = savedInstanceState.getInt("CALENDAR_TYPE");
                // The saved spinner position is selected again; the spinner's listener maps
                // positions to layouts.
                calendarType.setSelection(currentItemId);
          
                if(currentItemId.equals("DayView")){
                     sfSchedule.setScheduleView(ScheduleView.DayView);
                }
                else if (currentItemId.equals("WeekView")){
                     sfSchedule.setScheduleView(ScheduleView.WeekView);
                }
                else if(currentItemId.equals("WorkWeekView")){
                     sfSchedule.setScheduleView(ScheduleView.WorkWeekView);
                }
                else if(currentItemId.equals("MonthView")){
                     sfSchedule.setScheduleView(ScheduleView.MonthView);
                }
    
           } else {
                // The layout set here is provisional: when the download finishes, onPostExecute
                // sets the view again from viewFlag.
                sfSchedule.setScheduleView(ScheduleView.WeekView);
           }
           // A tap on an inline appointment in month view opens the editor for that appointment. A
           // tap on an empty area passes a null appointment and is ignored.
           sfSchedule.getMonthViewSettings().setInlineAppointmentTappedListener(new MonthViewSettings.InlineAppointmentTappedListener() {
                @Override
                public void onInlineAppointmentTapped(Object sender, Calendar selectedDate, ScheduleAppointment selectedAppointment) {
                     if (selectedAppointment != null) {
                          selected_Appointment = selectedAppointment;
                          // Tags the launch with EDIT "ONE", where the create menu item uses
                          // "ZERO". The default calendar id goes in the intent extras.
                          Intent view = new Intent(DisplayEventsActivity.this, CreateCalendarEvent.class);
                          view.putExtra("DEFAULT_CALENDAR_ID", DefaultCalendarId);
                          view.putExtra("EDIT", "ONE");
                          // The event-id map and the tapped appointment are handed over through
                          // ActivitiesBridge rather than intent extras.
                          ActivitiesBridge.setData("CALENDAR_COLLECTION",mapCalendars);
                          ActivitiesBridge.setData("SELECTED_APPOINTMENT",selected_Appointment);
                          startActivity(view);
                     }
                }
           });
     }
 
     /**
      * Needs the layout from setContentView to be in place first, because findViewById looks the
      * views up in it. onCreate uses both fields immediately afterwards.
      */
     private void    initializeControls()
        {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        sfSchedule = (SfSchedule) findViewById(R.id.scheduler);
        calendarType=(Spinner)findViewById(R.id.spinner);
        }
    
 
     @Override
           public void onSaveInstanceState(Bundle savedInstanceState) {
                super.onSaveInstanceState(savedInstanceState);
                // Stores the spinner position, not its label, under "CALENDAR_TYPE"; onCreate and
                // onRestoreInstanceState read it back from there.
                savedInstanceState.putInt("CALENDAR_TYPE", calendarType.getSelectedItemPosition());
     }
  
     @Override
     public void onRestoreInstanceState(Bundle savedInstanceState) {
           super.onRestoreInstanceState(savedInstanceState);
           // Bundle.getInt returns 0, the "DayView" position, when the key is absent.
           Integer currentItemId = savedInstanceState.getInt("CALENDAR_TYPE");
           calendarType.setSelection(currentItemId);
           if (currentItemId.equals("DayView")) {
                sfSchedule.setScheduleView(ScheduleView.DayView);
          } else if (currentItemId.equals("WeekView")) {
                sfSchedule.setScheduleView(ScheduleView.WeekView);
          } else if (currentItemId.equals("WorkWeekView")) {
                sfSchedule.setScheduleView(ScheduleView.WorkWeekView);
          } else if (currentItemId.equals("MonthView")) {
                sfSchedule.setScheduleView(ScheduleView.MonthView);
          }
     }
  
     @Override
     public void onBackPressed() {
    
           super.onBackPressed();
     }
  
     @Override
     protected void onDestroy() {
    
           super.onDestroy();
     }
     
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    // Both items are enabled each time the menu is built. The references are kept so onPostExecute
    // can toggle them when a download finishes.
    inflater.inflate(R.menu.calendar_event_options, menu);
    create_edit_calendar_event = menu.findItem(R.id.create_edit_calendar_event);
    create_edit_calendar_event.setEnabled(true);
    
    refresh_calendar_event = menu.findItem(R.id.refresh_calendar_event);
    refresh_calendar_event.setEnabled(true);
    return true;
    }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) 
    {
    // Every item, handled or not, is reported as consumed by returning true.
    switch (item.getItemId()) 
    {
        case android.R.id.home:
           // app icon in action bar clicked; goto parent activity.
           Intent parentActivityIntent = new Intent(this, Accounts.class);
           // The up button returns to the Accounts activity instead of the previous screen.
           NavUtils.navigateUpTo(this,parentActivityIntent);
          break;
   
        case R.id.refresh_calendar_event:
            // Reloads from the server and reapplies the remembered layout to the spinner.
            refreshEvent();
            break;
           
        case R.id.create_edit_calendar_event:
            createEvent();
            break; 
        
        default:
            break;
    }
     
    return true;
    }
     
    private void refreshEvent() 
    {

        // A new task is built on every call because an AsyncTask instance can only be executed
        // once.
        getAppointments();
        calendarType.setSelection(viewFlag);
    }
    
    private void createEvent() 
    {
        Intent view = new Intent(DisplayEventsActivity.this, CreateCalendarEvent.class);
        view.putExtra("DEFAULT_CALENDAR_ID", DefaultCalendarId);
        // Unlike the inline-tap path, no appointment or event-id map is placed in ActivitiesBridge
        // here.
        view.putExtra("EDIT", "ZERO");
        startActivity(view);
    }
     
     
     /**
      * The task is given "calendars", which doInBackground appends to the base URL and username to
      * form the first request.
      */
     private void getAppointments() {
                RetrieveResponse getResponse = new RetrieveResponse(DisplayEventsActivity.this);    
                getResponse.execute("calendars");
          
     }
    
     /**
      * Returns the data of the element's first child when that child is character data such as
      * text or CDATA, and a single space otherwise. For example, <subject>Lunch</subject> gives
      * "Lunch" and <subject/> gives " ". Only the first child is read, so text after a nested
      * comment is lost. A null element throws, because getFirstChild is called on it.
      */
     public String getCharacterDataFromElement(Element e) throws Exception {
           Node child = e.getFirstChild();
           // The single-space default lets the callers' length() > 0 checks pass on empty
           // elements; trim() checks later decide whether a value is blank.
           String value = " ";
           if (child instanceof CharacterData) {
                CharacterData cd = (CharacterData) child;
                value = cd.getData();
           }
           return value;
     }
     
     /**
      * Runs the two-stage download. onPreExecute and onPostExecute run on the UI thread around
      * doInBackground, which does the network and XML work on a worker thread and returns "OK" or
      * "ERROR".
      */
     private class RetrieveResponse extends AsyncTask<String, Void, String> {
          
          /**
           * Replaces the activity's shared dialog with one tied to this activity. onPreExecute
           * shows that dialog and onPostExecute dismisses it.
           */
          public RetrieveResponse(DisplayEventsActivity mainActivity) {
               progressDialog = new ProgressDialog(mainActivity);
          }
          
          @Override
          protected void onPreExecute() {
               progressDialog.setMessage("Please Wait..");
               progressDialog.show();
          }
          /**
           * Rebuilt at the start of each doInBackground run and handed to the schedule in
           * onPostExecute.
           */
          ScheduleAppointmentCollection appointmentCollection;
          /**
           * Holds the raw XML of the current events page; it is replaced for each page so that
           * every page is parsed on its own.
           */
          StringBuilder bufferEvents;
          @Override
          protected String doInBackground(String... urls) {
               // Reset before parsing, so a download that marks no calendar as default leaves the
               // id empty.
               DefaultCalendarId = "";
               // Used only for all-day events, whose start and end are day strings in the
               // yyyy-MM-dd pattern.
               SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
               appointmentCollection = new ScheduleAppointmentCollection();
               // responseString will be populated with our XML
               StringBuilder responseString = new StringBuilder();
    
               String line = "";
               String outputString = "ERROR";
               int flag = 0;
               String ExternalLinks = null;
               String UrlStatus = null;
               // The credentials come from the private preferences file "File". The username is
               // also a segment of the request path.
               SharedPreferences prefs = getSharedPreferences("File",
                        Context.MODE_PRIVATE);
          
               // We will get the username and password from the
               // SharedPref
               String UserName = prefs.getString("username", null);
               String Password = prefs.getString("password", null);
               try
               {
                    // Installs an authenticator built from the stored credentials as the
                    // process-wide default. The URL connections below, including the event pages,
                    // consult it when a server asks for credentials.
                    Authenticator.setDefault(new MyAuthenticator(UserName, Password));
                    ArrayList<Calendars> dataToadd = new ArrayList<Calendars>();
                    do{
                         URL url;
                         // After the first pass the stored link is requested
                         if (flag != 0) {
                              
                              ExternalLinks = UrlStatus;
                              UrlStatus = null;
                              url = new URL(ExternalLinks);
                         } else {
                              // On the first pass the request is BASE_URL + username +
                              // "/calendars"; for a user named "user" that is BASE_URL followed by
                              // "user/calendars".
                              url = new URL(BASE_URL + UserName + "/" + urls[0]);
                         }
                         // Marks that the base URL has been requested.
                         flag = 1;
          
                         InputStream content = (InputStream) url.getContent();
          
                         BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(content)
                          );
                         // The response is rebuilt line by line, with each line ending in '\n',
                         // before it is handed to the XML parser as one string.
                         while ((line = reader.readLine()) != null) {
                              responseString.append(line + '\n');
                         }
                        
                         DocumentBuilderFactory dbf = DocumentBuilderFactory
                                        .newInstance();
                         DocumentBuilder db;
                         
                         Document doc;
                         // Populate the doc object using the
                         // responseString
                         try {
                              // Each parse uses a fresh builder with the empty-content resolver
                              // installed, so external entities in the response resolve to
                              // nothing.
                              db = dbf.newDocumentBuilder();
                              db.setEntityResolver(NO_EXTERNAL_ENTITIES);
          
                              // InputSource stores the XML document in the
                              // form of characterstream
                              InputSource inputSource = new InputSource();
                              inputSource
                                             .setCharacterStream(new StringReader(
                                                           responseString.toString()));
          
                              // Building the DOMDocument
                              doc = db.parse(inputSource);
                              // getElementsByTagName matches "calendars" elements at any depth, in
                              // document order, and each match is treated as one calendar.
                              NodeList nodeList = doc
                                             .getElementsByTagName("calendars");
                              // Replaced on each pass, so only calendars from the latest response
                              // decide whether the events are fetched.
                              dataToadd = new ArrayList<Calendars>();
                              for (int i = 0; i < nodeList.getLength(); i++) {
                                   Calendars temp_values = new Calendars();
                                   // Key value pairs read for this calendar
                                   HashMap<String, String> tempValues = new HashMap<String, String>();
                                   Element calendarElement = (Element) nodeList.item(i);
                                  
                                   NodeList subnodeList = calendarElement.getElementsByTagName("name");
                                   // If a calendar has no <name>, element is null, and the
                                   // exception from getCharacterDataFromElement ends parsing of
                                   // the remaining calendars through the catch blocks below.
                                   Element element = (Element) subnodeList.item(0);
                                   tempValues.put("title", getCharacterDataFromElement(element));
          
                                   // The is_default text is stored under the key "id" in
                                   // tempValues.
                                   subnodeList = calendarElement.getElementsByTagName("is_default");
                                   element = (Element) subnodeList.item(0);
                                   tempValues.put("id", getCharacterDataFromElement(element));
                                   // Only a calendar whose is_default text is exactly "true"
                                   // supplies the events link and the default id. If several are
                                   // marked default, the last one overwrites both; if none is,
                                   // ExternalLinks stays null.
                                   if(getCharacterDataFromElement(element).equals("true"))
                                   {
                                       // The events link is taken from the first <events> element
                                       // inside the default calendar.
                                       subnodeList = calendarElement.getElementsByTagName("events");
                                       Node n = subnodeList.item(0);
                                       if (n.getNodeType() == Node.ELEMENT_NODE) {
                                           Element e = (Element) n;
                                           NodeList nodeLinks = e.getElementsByTagName("link");
                                           // The last link's href is the one used.
                                           for (int iCnt=0; iCnt<nodeLinks.getLength(); iCnt++)
                                           {
                                               n = nodeLinks.item(iCnt);
                                               e = (Element) n;
                                               ExternalLinks =e.getAttribute("href");
                                               tempValues.put("events_link", e.getAttribute("href"));
                                           }
                                       }
                                       // The first <id> inside the default calendar becomes
                                       // DefaultCalendarId, which is passed to the editor later.
                                       subnodeList = calendarElement.getElementsByTagName("id");
                                       element = (Element) subnodeList.item(0);
                                         DefaultCalendarId = getCharacterDataFromElement(element);
                                   }
                                   else
                                   {
                                       subnodeList = calendarElement.getElementsByTagName("id");
                                              element = (Element) subnodeList.item(0);
                                   }
                                   // An empty <name/> yields " ", which passes this check. The
                                   // trim test below then rejects it, so that calendar is skipped
                                   // and outputString becomes "ERROR".
                                   if (tempValues.get("title").length() > 0)
                                        temp_values.setName(tempValues.get("title"));
                                   if (temp_values.name.trim() != null
                                                 && temp_values.name.trim().length() > 0) {
                                        dataToadd.add(temp_values);
                                        outputString = "OK";
                                   } else
                                        outputString = "ERROR";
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
          
                         // The events are only fetched if
                         // calendars were parsed
                         if (dataToadd != null && dataToadd.size() > 0)
                         {
                              // A fresh list is made for each download. Appointments go into
                              // appointmentCollection, which was created at the start of
                              // doInBackground.
                              eventsList=new ArrayList<Events>();
                              do 
                              {
                                // The first page uses the default calendar's events link. Each
                                // later page uses the "next" href found on the previous page, and
                                // UrlStatus is cleared so a page without a "next" link ends the
                                // loop.
                                if(UrlStatus!=null)
                                {
                                     ExternalLinks=UrlStatus;
                                    UrlStatus=null;
                                }
                                try
                                {
                                    
                                    // An IOException while reading a page ends the whole task with
                                    // "ERROR", whereas a malformed URL only prints its stack trace
                                    // and parsing carries on with the last buffer.
                                    URL url_events = new URL(ExternalLinks);
                                    InputStream content_events = (InputStream) url_events.getContent();
                                    BufferedReader reader_events = new BufferedReader(new InputStreamReader(content_events));
                                     bufferEvents = new StringBuilder();
                                    
                                    while ((line = reader_events.readLine()) != null) {
                                        bufferEvents.append(line + '\n');
                                   
                                    }
                                }
                                catch (MalformedURLException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                // A page that can't be had leaves the events incomplete.
                                return "ERROR";
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                              DocumentBuilderFactory dbf_events = DocumentBuilderFactory
                                        .newInstance();
                                          DocumentBuilder db_events;
          
                                            try {
                                                 // Parsing a page follows the same steps as the
                                                 // calendar list: a fresh builder, the same entity
                                                 // resolver, and the buffered text as input.
                                                 db_events = dbf_events.newDocumentBuilder();
                                                 db_events.setEntityResolver(NO_EXTERNAL_ENTITIES);
          
                                                 // InputSource stores the XML document in the
                                                 // form of characterstream
                                                 InputSource inputSource_events = new InputSource();
                                                 inputSource_events
                                                                .setCharacterStream(new StringReader(
                                                                           bufferEvents.toString()));
                                                 
                                                 // Building the DOMDocument
                                                 Document doc_events = db_events.parse(inputSource_events);
          
                                                 NodeList nodeList_events = doc_events .getElementsByTagName("links");
                                                 // Only the first <links> element is read, where there
                                                 // is one. Its link whose rel is "next"
                                                 // (case-insensitive) sets the next page; if several
                                                 // match, the last one wins.
                                                 for (int iCnt = 0; iCnt < Math.min(1, nodeList_events.getLength()); iCnt++) 
                                                 {
                                                      Node n = nodeList_events.item(iCnt);
                                                     if (n.getNodeType() == Node.ELEMENT_NODE) 
                                                     {
                                                           Element e = (Element) n;
                                                           NodeList nodeLinks = e.getElementsByTagName("link");
                                                           for (int iCnt1 = 0; iCnt1 < nodeLinks.getLength();iCnt1++) 
                                                           {
                                                                 n = nodeLinks.item(iCnt1);
                                                                 e = (Element) n;
                                                                 String strAttrName = e.getAttribute("rel");
                                                                String strAttrURI = e .getAttribute("href");
                                          
                                                                 if (strAttrName .equalsIgnoreCase("next")) 
                                                                 {
                                                                      UrlStatus = strAttrURI;
                                                                 }
                                                           }
          
                                                      }
          
                                                 }
                                                 
                                                 // Every <event> element on the page, at any depth,
                                                 // becomes one candidate appointment. Its fields are
                                                 // taken from the first descendant with each tag
                                                 // name.
                                                 nodeList_events = doc_events .getElementsByTagName("event");
                                                 for (int i = 0; i < nodeList_events.getLength(); i++)
                                                 {
                                                      Events temp_values = new Events();
                                                     // Key value pairs read for this event
                                                     HashMap<String, String> tempValues = new HashMap<String, String>();
                                                     Element eventElement = (Element) nodeList_events
                                          
                                                                    .item(i);
                                          
                                                     NodeList subnodeList = eventElement
                                                                   .getElementsByTagName("subject");
                                                     Element element = (Element) subnodeList.item(0);
                                                     tempValues.put("subject",
                                                                   getCharacterDataFromElement(element));
          
                                               subnodeList = eventElement
                                                    .getElementsByTagName("location");
                                      element = (Element) subnodeList.item(0);
                                      tempValues
                                                    .put("location",
                                                               getCharacterDataFromElement(element));
          
                                      subnodeList = eventElement
                                                    .getElementsByTagName("start");
                                      element = (Element) subnodeList.item(0);
                                      tempValues.put("start",
                                                    getCharacterDataFromElement(element));
          
                                      subnodeList = eventElement
                                                    .getElementsByTagName("end");
                                      element = (Element) subnodeList.item(0);
                                      tempValues.put("end",
                                                    getCharacterDataFromElement(element));
          
                                      subnodeList = eventElement
                                                    .getElementsByTagName("allday");
                                      element = (Element) subnodeList.item(0);
                                      tempValues.put("allday",
                                                    getCharacterDataFromElement(element));
          
                                      // The id comes only from a direct child element named "id"
                                      // of the event's first <metadata> element, and the first
                                      // such child wins because of the break. An event without
                                      // <metadata> throws here, and the rest of that page is not
                                      // read.
                                      Element metadata = (Element) eventElement .getElementsByTagName("metadata").item(0);
                                      
                                      subnodeList = metadata.getChildNodes();
                                      for (int idCount=0;idCount<subnodeList.getLength(); idCount++) 
                                       {
                                   
                                        Node nValue = (Node) subnodeList.item(idCount);
                                        if (nValue.getNodeName().compareTo("id") == 0)
                                        {
                                        element = (Element) nValue;
                                        tempValues.put("id", getCharacterDataFromElement(element));
                                       break;
                                        }
                                       } 
                                     
                                                     // Each value is copied into the Events object only
                                                     // when its text is non-empty. Empty elements arrive
                                                     // as " ", so they are copied as a single space.
                                                     if (tempValues.get("subject").length() > 0)
                                                          temp_values.setSubject(tempValues.get("subject"));
                                                     
                                                     if (tempValues.get("location").length() > 0)
                                                          temp_values.setLocation(tempValues.get("location"));
          
                                         if (tempValues.get("start").length() > 0)
                                              temp_values.setStart(tempValues.get("start"));
                            
                                         if (tempValues.get("end").length() > 0)
                                              temp_values.setEnd(tempValues.get("end"));
                                      
                                         if (tempValues.get("allday").length() > 0)
                                              temp_values.setAllDay(tempValues.get("allday"));
          
                                         if (tempValues.get("id").length() > 0)
                                              temp_values.setId(tempValues.get("id"));
                                         
                                         // Events whose subject is blank after trimming are left
                                         // out of both eventsList and the schedule, and
                                         // outputString becomes "ERROR". Once pagination ends the
                                         // task still returns "OK".
                                         if (temp_values.getSubject().trim() != null && temp_values.getSubject().trim().length() > 0)
                                         {
                   
                                              eventsList.add(temp_values);
                                              ScheduleAppointment appointment = new ScheduleAppointment();
                                              // Every appointment gets the same colour, whichever
                                              // calendar it came from.
                                              appointment.setColor(Color.parseColor("#FFA2C139"));
                                              appointment.setSubject(tempValues.get("subject"));
                                                              appointment .setIsAllDay(Boolean.parseBoolean(tempValues .get("allday")));
                       
                                            // Boolean.parseBoolean is true only for "true",
                                            // ignoring case; any other value treats start and end
                                            // as epoch seconds.
                                            if (Boolean.parseBoolean(tempValues.get("allday")))
                                            {
                                                    Calendar cal = Calendar.getInstance(TimeZone
                                                                  .getTimeZone("UTC"));
                                                    // A day string that does not match yyyy-MM-dd
                                                    // throws, and the generic catch then stops reading
                                                    // the rest of that page. Pagination continues,
                                                    // because the "next" link was read before the
                                                    // events.
                                                    java.util.Date CalDate = simpleFormatter .parse(tempValues .get("end"));
                                                    cal.setTime(CalDate);
                                                    appointment.setEndTime(cal);
                                                    Calendar calStart = Calendar .getInstance(TimeZone .getTimeZone("UTC"));
                                                    java.util.Date CalDateStart = simpleFormatter.parse( tempValues.get("start"));
                                                    calStart.setTime(CalDateStart);
                                                    appointment.setStartTime(calStart);
                                            }
                                      
                                            else 
                                            {
                                                        // Start and end are seconds since the epoch and are
                                                        // scaled to milliseconds; for example "3600" becomes
                                                        // 3,600,000 ms, one hour after the epoch in UTC. A
                                                        // non-numeric value throws, and the rest of that
                                                        // page's events are skipped.
                                                        Long inMilliSec = Long .parseLong(tempValues.get("end")) * 1000;
                                                        Calendar cal = Calendar
                                                                      .getInstance(TimeZone
                                                                                    .getTimeZone("UTC"));
                                                        cal.setTimeInMillis(inMilliSec);
                                                        appointment.setEndTime(cal);
                                                        inMilliSec = Long.parseLong(tempValues
                                                                      .get("start")) * 1000;
                                                        Calendar calStart = Calendar
                                                                      .getInstance(TimeZone
                                                                                    .getTimeZone("UTC"));
                                                        calStart.setTimeInMillis(inMilliSec);
                                                        appointment.setStartTime(calStart);
                                            }
                                            appointment.setLocation(tempValues.get("location"));
                                            // The map is keyed by the appointment's hashCode, so
                                            // that a tapped appointment can be paired with its
                                            // event id when it is handed to the editor.
                                            List<String> calendarCollectionIds=new ArrayList<String>();
                                            calendarCollectionIds.add(tempValues.get("id"));
                                            mapCalendars.put(appointment.hashCode(), calendarCollectionIds);
                                            appointmentCollection.add(appointment);
                                            outputString = "OK";
                                              }
                                              else
                                                   outputString = "ERROR";
                     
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
                              }while(UrlStatus!=null && UrlStatus.length()>0);
                              // Once pagination ends, the result is "OK" whatever the individual
                              // pages parsed; a page that could not be fetched has returned
                              // "ERROR" above.
                              return "OK";
                      }
                 
              
                         return "ERROR";
          
                    }while(1 != 0);
               
                }catch (MalformedURLException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    e.printStackTrace();
               } catch (Throwable e) {
               }
               // Reached only when an exception escapes to the outer catches, which mostly comes
               // from the first request failing. outputString then holds whatever calendar parsing
               // set, which is "ERROR" if no calendar was accepted.
               return outputString;
     }
   
      @Override
     protected void onPostExecute(String result) {
           
           // The dialog is dismissed regardless of the result.
           if (progressDialog.isShowing())
                progressDialog.dismiss();
           if (DefaultCalendarId != "OK")
           {
               // The menu items are null until onCreateOptionsMenu has run, hence the null checks.
               if (create_edit_calendar_event != null)
               create_edit_calendar_event.setEnabled(true);
               if (refresh_calendar_event != null)
               refresh_calendar_event.setEnabled(true);
               // Only a complete download replaces the stored events.
               if ("OK".equals(result))
                   addToDatabase(eventsList);
           }else
           {
               if (create_edit_calendar_event != null)
               create_edit_calendar_event.setEnabled(false);
               if (refresh_calendar_event != null)
               refresh_calendar_event.setEnabled(false);
           }
          // The appointments built in doInBackground are handed to the schedule whatever the
          // result, so a partial download still shows what was parsed.
          appointmentCollection.trimToSize();
          sfSchedule.setAppointments(appointmentCollection);
          // Reapplies the remembered layout: 0 is day, 1 is week, 2 is work week, and any other
          // value falls through to month.
          if(viewFlag==0x0)
          sfSchedule.setScheduleView(ScheduleView.DayView);
          else if(viewFlag==0x1)
          sfSchedule.setScheduleView(ScheduleView.WeekView);
          else if(viewFlag==0x2)
          sfSchedule.setScheduleView(ScheduleView.WorkWeekView);
          else
          sfSchedule.setScheduleView(ScheduleView.MonthView);
     }
     }

     /**
      * Shows a short toast using the base context.
      */
     private void ShowToastMessage(String Message)
    {
    Toast toast = Toast.makeText(getBaseContext(), Message, Toast.LENGTH_SHORT);
    toast.show();
    }
    
    /**
     * Makes the stored events match a downloaded list. Every downloaded event is written, and then
     * every previously stored entry that is absent from the download is deleted. For example, with
     * A and B stored and A and C downloaded, A and C are written and B is removed. SQL errors are
     * rethrown, other exceptions are swallowed, and the helper is closed in the finally block.
     */
    private void addToDatabase(ArrayList<Events> data) 
    {
        // The database is created first, if needed, so that openDataBase has a file to open.
        createDatabase();
        DatabaseHelper myDbHelper = new DatabaseHelper(this);
        try 
        {
            myDbHelper.openDataBase();
            boolean val=false;
            ArrayList<Events> tmpArr = new ArrayList<Events>();
            // A snapshot of the stored entries is taken before any inserts, so the deletion pass
            // compares only the rows that existed before this sync.
            myDbHelper.getEventsEntries(tmpArr);
            System.out.println("Size tmp array "+tmpArr.size());
            for (Events myMsg: data)
            {    
                // Each downloaded event goes through createEventsEntry, including ones that are
                // already stored.
                myDbHelper.createEventsEntry(myMsg);
            }
            for (Events tmpMsg: tmpArr)
            {    
                    // Membership is decided by Events.equals through ArrayList.contains, so the
                    // deletion depends on how Events defines equality.
                    val = data.contains(tmpMsg);
                if(!val)
                myDbHelper.deleteEventsEntry(tmpMsg);
            }
        } 
        catch (SQLException sqle)
        {throw sqle;} 
        catch (Exception e)
        {}
        finally 
        {
             try
              {
                     // Close runs even after a swallowed exception; an SQLException from closing
                     // propagates to the caller.
                     myDbHelper.close();
              } 
              catch (SQLException sqle) 
              {throw sqle;}
        }
       }

       /**
        * Uses its own helper instance. An IOException becomes an Error, which is unchecked and so
        * propagates out of addToDatabase and initialiseData.
        */
       private void createDatabase() 
       {
              DatabaseHelper myDbHelper = new DatabaseHelper(this);
              try 
              {
                     myDbHelper.createDataBase();
              } 
          catch (IOException ioe)
          {
                 System.out.println("Unable to create database");
                 throw new Error("Unable to create database");
          }
       }
       
       /**
        * Reloads eventsList from the local database, replacing whatever the last download put
        * there. The database is created first, if needed, so that opening it can succeed.
        */
       private void initialiseData() 
       {
              createDatabase();
              DatabaseHelper myDbHelper = new DatabaseHelper(this);
              try 
              {
                  myDbHelper.openDataBase();

                  eventsList = new ArrayList<Events>();
                  myDbHelper.getEventsEntries(eventsList);
                  myDbHelper.close();
            } 
              catch (SQLException sqle) 
              {throw sqle;}
       }
}
