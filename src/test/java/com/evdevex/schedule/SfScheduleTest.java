package com.evdevex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdevex.schedule.enums.ScheduleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The schedule view as its callers use it: appointments, views, navigation and listeners. */
@RunWith(RobolectricTestRunner.class)
public class SfScheduleTest {
    private static Calendar at(int day, int hour, int minute) {
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(2027, Calendar.JANUARY, day, hour, minute);
        // Computes the other fields, as they are in a calendar read from the clock.
        date.get(Calendar.DAY_OF_WEEK);
        return date;
    }

    private static ScheduleAppointment appointment(String subject, Calendar start, Calendar end) {
        ScheduleAppointment appointment = new ScheduleAppointment();
        appointment.setSubject(subject);
        appointment.setStartTime(start);
        appointment.setEndTime(end);
        return appointment;
    }

    /** A schedule filling a screen, showing the view on Wednesday 6 January 2027. */
    private static SfSchedule schedule(ScheduleView view, ScheduleAppointment... appointments) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SfSchedule schedule = new SfSchedule(activity);
        activity.setContentView(schedule);
        ScheduleAppointmentCollection collection = new ScheduleAppointmentCollection();
        for (ScheduleAppointment appointment : appointments)
            collection.add(appointment);
        schedule.setAppointments(collection);
        schedule.setScheduleView(view);
        schedule.setMoveToDate(at(6, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return schedule;
    }

    /** The appointment blocks on screen, by subject, with their places in the window. */
    private static void blocks(View view, List<String> subjects, List<int[]> places) {
        List<View> found = new ArrayList<View>();
        collect(view, "AppointmentRenderer", found);
        for (View block : found) {
            int[] place = new int[2];
            block.getLocationInWindow(place);
            subjects.add(((TextView) ((ViewGroup) block).getChildAt(0)).getText().toString());
            places.add(place);
        }
    }

    private static void collect(View view, String type, List<View> found) {
        if (view.getClass().getSimpleName().equals(type))
            found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    private static String visible(SfSchedule schedule) {
        List<String> dates = new ArrayList<String>();
        for (Calendar date : schedule.getVisibleDates())
            dates.add(new SimpleDateFormat("MM-dd").format(date.getTime()));
        return dates.toString();
    }

    @Test
    public void dayViewPlacesAppointmentsAtTheirTimesAndOverlapsSideBySide() {
        SfSchedule schedule = schedule(ScheduleView.DayView, appointment("A", at(6, 10, 0), at(6, 11, 0)),
                appointment("B", at(6, 10, 30), at(6, 11, 30)), appointment("C", at(6, 14, 0), at(6, 15, 0)),
                appointment("Other day", at(7, 10, 0), at(7, 11, 0)));
        List<String> subjects = new ArrayList<String>();
        List<int[]> places = new ArrayList<int[]>();
        blocks(schedule, subjects, places);
        assertEquals("[A, B, C]", subjects.toString());
        int hour = 100;
        assertEquals(hour / 2, places.get(1)[1] - places.get(0)[1]);
        assertEquals(4 * hour, places.get(2)[1] - places.get(0)[1]);
        assertEquals(places.get(0)[0], places.get(2)[0]);
        assertTrue(places.get(1)[0] > places.get(0)[0]);
    }

    @Test
    public void recurringAppointmentShowsOnEachDateOfItsRule() {
        ScheduleAppointment gym = appointment("Gym", at(4, 18, 0), at(4, 19, 0));
        gym.setIsRecursive(true);
        gym.setRecurrenceRule("FREQ=WEEKLY;COUNT=4;BYDAY=MO,FR");
        SfSchedule schedule = schedule(ScheduleView.WeekView, gym);
        List<String> subjects = new ArrayList<String>();
        List<int[]> places = new ArrayList<int[]>();
        blocks(schedule, subjects, places);
        assertEquals("[Gym, Gym]", subjects.toString());
        assertEquals(places.get(0)[1], places.get(1)[1]);
        assertNotEquals(places.get(0)[0], places.get(1)[0]);
    }

    @Test
    public void workWeekLeavesOutNonWorkingDaysAndBlocksStandAtTheirHours() {
        SfSchedule schedule = schedule(ScheduleView.WorkWeekView);
        assertEquals("[01-04, 01-05, 01-06, 01-07, 01-08]", visible(schedule));

        NonAccessibleBlock lunch = new NonAccessibleBlock();
        lunch.setStartTime(13);
        lunch.setEndTime(14);
        lunch.setText("Lunch");
        schedule.getDayViewSettings().setNonAccessibleBlocks(new NonAccessibleBlocksCollection());
        schedule.getDayViewSettings().getNonAccessibleBlocks().add(lunch);
        schedule.setScheduleView(ScheduleView.DayView);
        List<View> blocks = new ArrayList<View>();
        collect(schedule, "NonAccessBlock", blocks);
        assertEquals(1, blocks.size());
        assertEquals(13 * 100, blocks.get(0).getY(), 0);
        assertEquals(100, blocks.get(0).getLayoutParams().height);
    }

    @Test
    public void navigationMovesByTheViewAndStaysWithinTheDisplayRange() {
        SfSchedule schedule = schedule(ScheduleView.WeekView);
        assertEquals("[01-03, 01-04, 01-05, 01-06, 01-07, 01-08, 01-09]", visible(schedule));
        schedule.forward();
        assertEquals("[01-10, 01-11, 01-12, 01-13, 01-14, 01-15, 01-16]", visible(schedule));
        schedule.setMaxDisplayDate(at(14, 0, 0));
        schedule.forward();
        assertEquals("[01-10, 01-11, 01-12, 01-13, 01-14, 01-15, 01-16]", visible(schedule));
        schedule.setMinDisplayDate(at(5, 0, 0));
        schedule.backward();
        schedule.backward();
        assertEquals("[01-03, 01-04, 01-05, 01-06, 01-07, 01-08, 01-09]", visible(schedule));

        schedule.setScheduleView(ScheduleView.DayView);
        schedule.setMoveToDate(at(5, 0, 0));
        schedule.backward();
        assertEquals("[01-05]", visible(schedule));
        schedule.setScheduleView(ScheduleView.MonthView);
        assertEquals(42, schedule.getVisibleDates().size());
    }

    @Test
    public void listenersHearViewChangesCellsTemplatesAndTaps() {
        List<String> heard = new ArrayList<String>();
        SfSchedule schedule = schedule(ScheduleView.DayView, appointment("A", at(6, 9, 30), at(6, 10, 30)));
        schedule.setScheduleViewChangedListener((sender, value) -> heard.add("view " + value));
        schedule.setMonthViewItemChangedListener((sender, view, date, appointments) -> {
            heard.add("cell");
            return view;
        });
        View template = new View(schedule.getContext());
        schedule.setAppointmentTemplateChangedListener((sender, view, appointment) -> {
            heard.add("template " + appointment.getSubject());
            return view;
        });
        ScheduleAppointment[] tapped = new ScheduleAppointment[1];
        schedule.setScheduleTappedListener((sender, date, appointments, selected) -> tapped[0] = selected);

        schedule.setScheduleView(ScheduleView.MonthView);
        assertEquals("view MonthView", heard.get(heard.size() - 1));
        assertEquals(42, heard.stream().filter("cell"::equals).count());
        schedule.setScheduleView(ScheduleView.DayView);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("template A"));

        List<String> subjects = new ArrayList<String>();
        List<int[]> places = new ArrayList<int[]>();
        blocks(schedule, subjects, places);
        long time = SystemClock.uptimeMillis();
        View root = schedule.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, places.get(0)[0] + 5, places.get(0)[1] + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, places.get(0)[0] + 5, places.get(0)[1] + 5, 0));
        assertSame(schedule.getAppointments().get(0), tapped[0]);
    }
}
