/*
 * Drives the calendar display screen and the create/edit event screen with native graphics,
 * checking both the server copy through TestApi and the local store. The setUp executor override
 * catches every AsyncTask the screens start into held. runHeld lets frames and menus build first
 * and then runs that work, so each test decides when downloads land. find and tap reach the
 * schedule library's own views by class name and through real touch events on the window.
 */
package com.melletix.k9.synccalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdevex.schedule.SfSchedule;
import com.evdevex.schedule.enums.ScheduleView;
import com.melletix.k9.R;
import com.melletix.k9.StartApp;
import com.melletix.k9.TestApi;
import com.melletix.k9.activity.setup.Events;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The calendar screens against the API stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest {
    /** The screens' background work, held until the first frames have built their menus, as on a device. */
    private final List<Runnable> held = new ArrayList<Runnable>();

    @Before
    public void setUp() throws Exception {
        TestApi.start();
        // Each AsyncTask started from here on is appended to held instead of running, so no
        // request reaches the server until runHeld.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Draws the frames, then runs the held work on threads of its own and delivers its results. */
    private void runHeld() throws InterruptedException {
        // Idling a second of main-looper time lets the first frames draw and the menus build. Each
        // held task then runs on a new thread that is joined, and the idle after it delivers the
        // task's result on the main looper. held is read again on each pass, as a delivered result
        // may start more work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (!held.isEmpty()) {
            Thread worker = new Thread(held.remove(0));
            worker.start();
            worker.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * allDay becomes "true" or "false"; start and end are seconds since the epoch for timed
     * events, and a year-month-day day for all-day ones, as the tests pass them.
     */
    private static String event(String subject, String start, String end, boolean allDay) {
        return "<event><subject>" + subject + "</subject><location>Room 1</location><start>" + start + "</start><end>"
                + end + "</end><allday>" + allDay + "</allday></event>";
    }

    /** The id of the user's default calendar, as the stand-in lists it. */
    private static String defaultCalendar(String user) throws Exception {
        String served = TestApi.get(user, "calendars");
        // Takes the first id after the default flag; + 4 skips "<id>", so this relies on the id
        // following the flag within the same calendar element.
        int at = served.indexOf("<is_default>true</is_default>");
        at = served.indexOf("<id>", at) + 4;
        return served.substring(at, served.indexOf('<', at));
    }

    private DisplayEventsActivity openCalendar() throws Exception {
        DisplayEventsActivity activity = Robolectric.buildActivity(DisplayEventsActivity.class).setup().get();
        // setup runs the screen through resume and makes it visible, so the menus exist before
        // runHeld delivers the download.
        runHeld();
        return activity;
    }

    /** Opens the screen that the display screen started last. */
    private CreateCalendarEvent openStarted(DisplayEventsActivity display) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        Intent intent = shadowOf(display).getNextStartedActivity();
        return Robolectric.buildActivity(CreateCalendarEvent.class, intent).setup().get();
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first match or
     * null; a view that is not a group is tested only itself.
     */
    private static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Presses and lifts a finger on the middle of the view's shown part, through the window as a touch arrives. */
    private static void tap(View view) {
        // The centre of the visible rectangle is in window coordinates, which is what the root
        // view takes. Down and up are 50 ms apart, well under the long-press timeout, and the idle
        // after them lets click handlers posted by the touch run.
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsEveryPageOfTheDefaultCalendarInEachView() throws Exception {
        String calendar = defaultCalendar("ken");
        // Today at hour 10 local time, with minutes and seconds as now; ten is in seconds. Standup
        // runs from 10 to 11 and Review from 14 to 16 (4 to 6 hours later), and Holiday is all-day
        // with today's date as both start and end.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 10);
        long ten = today.getTimeInMillis() / 1000;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        assertEquals(201, TestApi.send("POST", "ken", "calendars/" + calendar + "/events", event("Standup", "" + ten, "" + (ten + 3600), false)));
        assertEquals(201, TestApi.send("POST", "ken", "calendars/" + calendar + "/events", event("Review", "" + (ten + 4 * 3600), "" + (ten + 6 * 3600), false)));
        assertEquals(201, TestApi.send("POST", "ken", "calendars/" + calendar + "/events", event("Holiday", day, day, true)));
        TestApi.signIn("ken", TestApi.PASSWORD);
        // A row with id 999 exists only in the local store; after the download the store is
        // expected to hold just the three served events.
        Events stale = new Events();
        stale.setId("999");
        stale.setSubject("Stale");
        TestApi.inStore(helper -> helper.createEventsEntry(stale));
        DisplayEventsActivity activity = openCalendar();
        SfSchedule schedule = activity.findViewById(R.id.scheduler);
        assertEquals(3, schedule.getAppointments().size());
        ArrayList<Events> stored = new ArrayList<Events>();
        TestApi.inStore(helper -> helper.getEventsEntries(stored));
        assertEquals(3, stored.size());
        assertFalse(stored.contains(stale));
        assertEquals(calendar, activity.DefaultCalendarId);
        Spinner spinner = activity.findViewById(R.id.spinner);
        // Spinner positions 0 to 3 select day, week, work-week and month; each selection is idled
        // and checked, and the window is saved as a PNG through StartApp.savePng.
        ScheduleView[] views = {ScheduleView.DayView, ScheduleView.WeekView, ScheduleView.WorkWeekView, ScheduleView.MonthView};
        for (int i = 0; i < views.length; i++) {
            spinner.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(views[i], schedule.getScheduleView());
            StartApp.savePng(activity.getWindow().getDecorView(), "calendar-" + views[i]);
        }
    }

    @Test
    public void aDownloadThatEndsBeforeTheMenuIsMadeStillFillsTheCalendar() throws Exception {
        String calendar = defaultCalendar("grace");
        long now = System.currentTimeMillis() / 1000;
        assertEquals(201, TestApi.send("POST", "grace", "calendars/" + calendar + "/events", event("Gym", "" + now, "" + (now + 60), false)));
        TestApi.signIn("grace", TestApi.PASSWORD);
        // create, start and resume without visible: the window is not shown, so no options menu
        // exists yet.
        ActivityController<DisplayEventsActivity> controller = Robolectric.buildActivity(DisplayEventsActivity.class).create().start().resume();
        DisplayEventsActivity display = controller.get();
        assertNull("the menu is made only when the window is shown", shadowOf(display).getOptionsMenu());
        // The download lands here, before the menu exists; visible then builds the menu, and the
        // checks expect the event shown and stored and both items enabled.
        runHeld();
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gym", display.sfSchedule.getAppointments().get(0).getSubject());
        ArrayList<Events> stored = new ArrayList<Events>();
        TestApi.inStore(helper -> helper.getEventsEntries(stored));
        assertEquals(1, stored.size());
        Menu menu = shadowOf(display).getOptionsMenu();
        assertTrue(menu.findItem(R.id.create_edit_calendar_event).isEnabled() && menu.findItem(R.id.refresh_calendar_event).isEnabled());
        shadowOf(display).clickMenuItem(R.id.create_edit_calendar_event);
        // With no event picked, the create screen receives "ZERO" as its EDIT extra.
        assertEquals("ZERO", openStarted(display).getIntent().getStringExtra("EDIT"));
        assertEquals(201, TestApi.send("POST", "grace", "calendars/" + calendar + "/events", event("Swim", "" + now, "" + (now + 60), false)));
        // A second event posted after the first download appears once the refresh's work is run.
        shadowOf(display).clickMenuItem(R.id.refresh_calendar_event);
        runHeld();
        assertEquals(2, display.sfSchedule.getAppointments().size());
    }

    private static void pickDate(View field, int year, int month, int day) {
        // Opens the field's dialog, sets it and confirms with the positive button; the idle lets
        // the listener fill the field.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createChecksItsFieldsThenPostsToTheDefaultCalendar() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Switches the default zone for the test and restores it in finally, so the zone does not
        // leak into other tests in the same process.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            createOnADeviceOutsideUtc();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void createOnADeviceOutsideUtc() throws Exception {
        TestApi.signIn("lara", TestApi.PASSWORD);
        String calendar = defaultCalendar("lara");
        DisplayEventsActivity display = openCalendar();
        shadowOf(display).clickMenuItem(R.id.create_edit_calendar_event);
        CreateCalendarEvent create = openStarted(display);
        EditText subject = create.findViewById(R.id.subjectTextView), location = create.findViewById(R.id.locationTextView);
        // Each save fails on the first missing field, subject and then location, and the error is
        // shown on that field.
        shadowOf(create).clickMenuItem(R.id.create_calendar_event);
        assertEquals("Subject is required!", subject.getError().toString());
        subject.setText("Lunch");
        shadowOf(create).clickMenuItem(R.id.create_calendar_event);
        assertEquals("Location is required!", location.getError().toString());
        location.setText("Cafe");
        pickDate(create.findViewById(R.id.startDateTextView), 2027, Calendar.MARCH, 5);
        pickTime(create.findViewById(R.id.startTimeTextView), 15, 30);
        // 15:30 is shown as "03:30": a 12-hour hour with two digits and no AM/PM marker.
        assertEquals("the field shows the time picked", "03:30", ((TextView) create.findViewById(R.id.startTimeTextView)).getText().toString());
        // An end date one day before the start is refused with an error on the end-date field.
        pickDate(create.findViewById(R.id.endDateTextView), 2027, Calendar.MARCH, 4);
        shadowOf(create).clickMenuItem(R.id.create_calendar_event);
        assertEquals("Select valid end date / time", ((TextView) create.findViewById(R.id.endDateTextView)).getError().toString());
        pickDate(create.findViewById(R.id.endDateTextView), 2027, Calendar.MARCH, 5);
        pickTime(create.findViewById(R.id.endTimeTextView), 16, 0);
        // None of the refused saves started background work.
        assertTrue(held.isEmpty());

        shadowOf(create).clickMenuItem(R.id.create_calendar_event);
        runHeld();
        assertEquals("Event Created", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isFinishing());
        String served = TestApi.get("lara", "calendars/" + calendar + "/events");
        assertTrue(served, served.contains("<subject>Lunch</subject><location>Cafe</location>"));
        // The expected start is the picked date and time read as UTC, in seconds, although the
        // device zone is not UTC.
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        start.clear();
        start.set(2027, Calendar.MARCH, 5, 15, 30);
        // (?s) lets .* span line breaks, so the whole reply reduces to the digits inside <start>.
        long seconds = Long.parseLong(served.replaceAll("(?s).*<start>(\\d+)</start>.*", "$1"));
        // seconds / 60 * 60 rounds down to whole minutes, so a start of X + 42 seconds compares as
        // X. The end must be 1800 seconds later: the 30 minutes from 15:30 to 16:00.
        assertEquals(start.getTimeInMillis() / 1000, seconds / 60 * 60);
        assertTrue(served, served.contains("<end>" + (seconds + 1800) + "</end>"));
    }

    /** Opens month view, taps today and then the event in the inline list. */
    private CreateCalendarEvent tapToday(DisplayEventsActivity display) {
        ((Spinner) display.findViewById(R.id.spinner)).setSelection(3);
        // Position 3 is month view; the idle lets it lay out before its cells are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The day of the month with two digits, as the month cell shows it: the 7th becomes "07".
        String today = String.format("%02d", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        tap(find(display.getWindow().getDecorView(), view -> view.getClass().getSimpleName().equals("MonthViewItem")
                && find(view, text -> text instanceof TextView && ((TextView) text).getText().toString().equals(today)) != null));
        // Tapping the day shows its events in an inline list, and the first appointment in that
        // list is tapped to open the edit screen.
        View inline = find(display.getWindow().getDecorView(), view -> view.getClass().getSimpleName().equals("InlineLayout"));
        tap(find(inline, view -> view.getClass().getSimpleName().equals("InlineAppointmentView")));
        CreateCalendarEvent edit = openStarted(display);
        // A second start would be left in the queue, so null shows that the tap started exactly
        // one screen.
        assertNull("one tap opens one edit screen", shadowOf(display).getNextStartedActivity());
        return edit;
    }

    @Test
    public void editAndDeleteAnEventTappedInTheMonthView() throws Exception {
        String calendar = defaultCalendar("mike");
        long now = System.currentTimeMillis() / 1000;
        assertEquals(201, TestApi.send("POST", "mike", "calendars/" + calendar + "/events", event("Dentist", "" + now, "" + (now + 60), false)));
        TestApi.signIn("mike", TestApi.PASSWORD);
        DisplayEventsActivity display = openCalendar();
        CreateCalendarEvent edit = tapToday(display);
        EditText subject = edit.findViewById(R.id.subjectTextView);
        assertEquals("Dentist", subject.getText().toString());
        subject.setText("Dentist moved");
        // The update is sent only when runHeld runs the held work.
        shadowOf(edit).clickMenuItem(R.id.update_calendar_event);
        runHeld();
        assertEquals("Event Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApi.get("mike", "calendars/" + calendar + "/events").contains("<subject>Dentist moved</subject>"));

        shadowOf(display).clickMenuItem(R.id.refresh_calendar_event);
        runHeld();
        assertEquals("Dentist moved", display.sfSchedule.getAppointments().get(0).getSubject());
        CreateCalendarEvent delete = tapToday(display);
        // Delete finishes the screen and leaves the server with no events.
        shadowOf(delete).clickMenuItem(R.id.delete_calendar_event);
        runHeld();
        assertTrue(delete.isFinishing());
        assertFalse(TestApi.get("mike", "calendars/" + calendar + "/events").contains("<event>"));

        // The event is gone from the server: a second delete is refused, and the screen says so.
        shadowOf(tapToday(display)).clickMenuItem(R.id.delete_calendar_event);
        // The month view still shows the event because no refresh ran after the delete, so the
        // third tap opens it and the server refuses the delete.
        runHeld();
        assertEquals("Unable To Delete Event", ShadowToast.getTextOfLatestToast());
    }
}
