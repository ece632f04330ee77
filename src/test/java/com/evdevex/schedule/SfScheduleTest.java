/*
 * Builds the schedule widget inside a Robolectric activity, then checks what it renders and how it
 * answers setters, navigation calls and touches. The helpers make calendars with every field
 * computed, wrap them in appointments, attach the widget and idle the main looper so posted layout
 * work has run before any assertion. Rendered parts are found by a recursive walk that matches
 * simple class names, so the assertions depend on the widget's inner class names, such as
 * AppointmentRenderer, MonthViewItem, NonAccessBlock and ScheduleHeader. Taps are dispatched from
 * the root view, so they pass through the widget's own hit testing as a finger's would.
 */
package com.evdevex.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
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
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The schedule view as its callers use it: appointments, views, navigation and listeners. */
@RunWith(RobolectricTestRunner.class)
public class SfScheduleTest {
    /**
     * Most tests stay in one month, so this form fixes the month to January.
     */
    private static Calendar at(int day, int hour, int minute) {
        return at(Calendar.JANUARY, day, hour, minute);
    }

    private static Calendar at(int month, int day, int hour, int minute) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the seconds, milliseconds and anything left from getInstance, so two
        // calls with equal arguments give equal times; the tap test compares getTime values on
        // that basis.
        date.clear();
        date.set(2027, month, day, hour, minute);
        // Computes the other fields, as they are in a calendar read from the clock.
        date.get(Calendar.DAY_OF_WEEK);
        return date;
    }

    /**
     * Sets only the subject, start and end; recurrence and all-day flags are set on the result by
     * the tests that need them.
     */
    private static ScheduleAppointment appointment(String subject, Calendar start, Calendar end) {
        ScheduleAppointment appointment = new ScheduleAppointment();
        appointment.setSubject(subject);
        appointment.setStartTime(start);
        appointment.setEndTime(end);
        return appointment;
    }

    /** A schedule filling a screen, showing the view on Wednesday 6 January 2027. */
    private static SfSchedule schedule(ScheduleView view, ScheduleAppointment... appointments) {
        // setup() takes the activity through create, start and resume, so its window exists before
        // the widget is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SfSchedule schedule = new SfSchedule(activity);
        activity.setContentView(schedule);
        ScheduleAppointmentCollection collection = new ScheduleAppointmentCollection();
        for (ScheduleAppointment appointment : appointments)
            collection.add(appointment);
        schedule.setAppointments(collection);
        schedule.setScheduleView(view);
        // Day 6 is a Wednesday, as the work-week assertion of Monday 4 to Friday 8 shows, so a
        // Sunday-first week around it runs from day 3 to day 9.
        schedule.setMoveToDate(at(6, 0, 0));
        // Runs everything posted to the main looper, so the returned schedule already holds its
        // child views.
        shadowOf(Looper.getMainLooper()).idle();
        return schedule;
    }

    /** The appointment blocks on screen, by subject, with their places in the window. */
    private static void blocks(View view, List<String> subjects, List<int[]> places) {
        // collect walks depth first in child order, so the lists follow the view tree's order,
        // which the tests compare as appointment order.
        List<View> found = new ArrayList<View>();
        collect(view, "AppointmentRenderer", found);
        for (View block : found) {
            int[] place = new int[2];
            // Window coordinates make the differences between two blocks independent of headers
            // above the time grid.
            block.getLocationInWindow(place);
            // Relies on each block being a ViewGroup whose first child is the TextView with the
            // subject; any other layout throws ClassCastException.
            subjects.add(((TextView) ((ViewGroup) block).getChildAt(0)).getText().toString());
            places.add(place);
        }
    }

    private static void collect(View view, String type, List<View> found) {
        // Matches the exact simple name, so a subclass with another name is missed; the view is
        // checked before its children, which gives pre-order.
        if (view.getClass().getSimpleName().equals(type))
            found.add(view);
        // The instanceof test inside the loop condition ends the recursion at leaf views without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** Presses and lifts a finger on the middle of the view's shown part, through the window. */
    private static void tap(View view) {
        // Idling first makes the visible rectangle read below reflect the latest layout.
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        // Only the visible part is used, so a block partly outside its scroll area is hit in the
        // middle of what is shown.
        view.getGlobalVisibleRect(shown);
        long time = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // The lift follows 50 ms after the press, far below the default long-press timeout, so the
        // pair is read as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        // Idling again lets callbacks posted by the widget run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the type that holds the text. */
    private static View holding(View view, String type, String text) {
        // Candidates come in pre-order, so an outer match is returned ahead of a nested one of the
        // same type.
        List<View> found = new ArrayList<View>();
        collect(view, type, found);
        for (View candidate : found) {
            List<View> texts = new ArrayList<View>();
            // Looks at TextViews at any depth under the candidate and needs the exact text, so
            // "06" does not match "6".
            collect(candidate, "TextView", texts);
            for (View shown : texts)
                if (((TextView) shown).getText().toString().equals(text))
                    return candidate;
        }
        // Null when no candidate holds the text; the header test asserts on exactly that.
        return null;
    }

    /**
     * Gives a list string such as "[01-05]", one month-day entry per visible date in the widget's
     * order.
     */
    private static String visible(SfSchedule schedule) {
        List<String> dates = new ArrayList<String>();
        for (Calendar date : schedule.getVisibleDates())
            dates.add(new SimpleDateFormat("MM-dd").format(date.getTime()));
        return dates.toString();
    }

    @Test
    public void dayViewPlacesAppointmentsAtTheirTimesAndOverlapsSideBySide() {
        // The last appointment falls on day 7, so only three blocks belong to the day shown.
        SfSchedule schedule = schedule(ScheduleView.DayView, appointment("A", at(6, 10, 0), at(6, 11, 0)),
                appointment("B", at(6, 10, 30), at(6, 11, 30)), appointment("C", at(6, 14, 0), at(6, 15, 0)),
                appointment("Other day", at(7, 10, 0), at(7, 11, 0)));
        List<String> subjects = new ArrayList<String>();
        List<int[]> places = new ArrayList<int[]>();
        blocks(schedule, subjects, places);
        assertEquals("[A, B, C]", subjects.toString());
        // The expected offsets assume 100 pixels per hour in the day view.
        int hour = 100;
        // B starts 30 minutes after A, so it sits 100 / 2 = 50 pixels lower.
        assertEquals(hour / 2, places.get(1)[1] - places.get(0)[1]);
        // C at 14:00 is four hours after A at 10:00: 4 × 100 = 400 pixels lower.
        assertEquals(4 * hour, places.get(2)[1] - places.get(0)[1]);
        // C overlaps nothing and keeps A's left edge, while B overlaps A and is moved to the
        // right.
        assertEquals(places.get(0)[0], places.get(2)[0]);
        assertTrue(places.get(1)[0] > places.get(0)[0]);
    }

    @Test
    public void recurringAppointmentShowsOnEachDateOfItsRule() {
        ScheduleAppointment gym = appointment("Gym", at(4, 18, 0), at(4, 19, 0));
        gym.setIsRecursive(true);
        // Counting from Monday 4, the rule gives days 4, 8, 11 and 15, so only the first two fall
        // in the shown week of days 3 to 9.
        gym.setRecurrenceRule("FREQ=WEEKLY;COUNT=4;BYDAY=MO,FR");
        SfSchedule schedule = schedule(ScheduleView.WeekView, gym);
        List<String> subjects = new ArrayList<String>();
        List<int[]> places = new ArrayList<int[]>();
        blocks(schedule, subjects, places);
        assertEquals("[Gym, Gym]", subjects.toString());
        // Both occurrences start at 18:00, so they share a y and differ only in their day columns.
        assertEquals(places.get(0)[1], places.get(1)[1]);
        assertNotEquals(places.get(0)[0], places.get(1)[0]);
    }

    @Test
    public void workWeekLeavesOutNonWorkingDaysAndBlocksStandAtTheirHours() {
        SfSchedule schedule = schedule(ScheduleView.WorkWeekView);
        // The default work week leaves out Saturday 9 and Sunday 3.
        assertEquals("[01-04, 01-05, 01-06, 01-07, 01-08]", visible(schedule));

        NonAccessibleBlock lunch = new NonAccessibleBlock();
        // Block bounds are whole hours, not calendars.
        lunch.setStartTime(13);
        lunch.setEndTime(14);
        lunch.setText("Lunch");
        // A new collection is installed first, so the lunch block is the only one.
        schedule.getDayViewSettings().setNonAccessibleBlocks(new NonAccessibleBlocksCollection());
        schedule.getDayViewSettings().getNonAccessibleBlocks().add(lunch);
        schedule.setScheduleView(ScheduleView.DayView);
        List<View> blocks = new ArrayList<View>();
        collect(schedule, "NonAccessBlock", blocks);
        assertEquals(1, blocks.size());
        // getY is relative to the parent, so 13:00 at 100 pixels per hour gives 1300, and the
        // one-hour span gives a height of 100.
        assertEquals(13 * 100, blocks.get(0).getY(), 0);
        assertEquals(100, blocks.get(0).getLayoutParams().height);
    }

    @Test
    public void navigationMovesByTheViewAndStaysWithinTheDisplayRange() {
        SfSchedule schedule = schedule(ScheduleView.WeekView);
        // With Sunday as the first day, Wednesday 6 sits in the week from day 3 to day 9.
        assertEquals("[01-03, 01-04, 01-05, 01-06, 01-07, 01-08, 01-09]", visible(schedule));
        schedule.forward();
        assertEquals("[01-10, 01-11, 01-12, 01-13, 01-14, 01-15, 01-16]", visible(schedule));
        // The maximum, day 14, lies inside the current week, so the next forward call leaves the
        // range where it is.
        schedule.setMaxDisplayDate(at(14, 0, 0));
        schedule.forward();
        assertEquals("[01-10, 01-11, 01-12, 01-13, 01-14, 01-15, 01-16]", visible(schedule));
        schedule.setMinDisplayDate(at(5, 0, 0));
        // The first call goes back to days 3 to 9, which hold the minimum, day 5; the second would
        // end before day 5 and changes nothing.
        schedule.backward();
        schedule.backward();
        assertEquals("[01-03, 01-04, 01-05, 01-06, 01-07, 01-08, 01-09]", visible(schedule));

        schedule.setScheduleView(ScheduleView.DayView);
        schedule.setMoveToDate(at(5, 0, 0));
        // Day 5 is the minimum itself, so the day view does not go back past it.
        schedule.backward();
        assertEquals("[01-05]", visible(schedule));
        schedule.setScheduleView(ScheduleView.MonthView);
        // The month grid shows six full weeks: 6 × 7 = 42 dates.
        assertEquals(42, schedule.getVisibleDates().size());
    }

    @Test
    public void listenersHearViewChangesCellsTemplatesAndTaps() {
        List<String> heard = new ArrayList<String>();
        SfSchedule schedule = schedule(ScheduleView.DayView, appointment("A", at(6, 9, 30), at(6, 10, 30)));
        schedule.setScheduleViewChangedListener((sender, value) -> heard.add("view " + value));
        // Hands back the view it was given, so each cell keeps its default look while the call is
        // counted.
        schedule.setMonthViewItemChangedListener((sender, view, date, appointments) -> {
            heard.add("cell");
            return view;
        });
        View template = new View(schedule.getContext());
        schedule.setAppointmentTemplateChangedListener((sender, view, appointment) -> {
            heard.add("template " + appointment.getSubject());
            return view;
        });
        // A one-element array, since the lambda may only capture effectively final locals.
        ScheduleAppointment[] tapped = new ScheduleAppointment[1];
        schedule.setScheduleTappedListener((sender, date, appointments, selected) -> tapped[0] = selected);

        schedule.setScheduleView(ScheduleView.MonthView);
        // Only the last entry is checked, because cell callbacks are recorded in the same list.
        assertEquals("view MonthView", heard.get(heard.size() - 1));
        // One cell callback for each of the 42 grid dates.
        assertEquals(42, heard.stream().filter("cell"::equals).count());
        schedule.setScheduleView(ScheduleView.DayView);
        // Idling lets template callbacks posted during the day view's rebuild run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("template A"));

        tap(holding(schedule, "AppointmentRenderer", "A"));
        // The listener gets the collection's own instance, so assertSame holds.
        assertSame(schedule.getAppointments().get(0), tapped[0]);
    }

    @Test
    public void weekViewsShowEveryEventOfTheirDaysWhateverTheTimeOfDay() {
        SfSchedule schedule = schedule(ScheduleView.WeekView, appointment("Brunch", at(3, 9, 0), at(3, 10, 0)),
                appointment("Standup", at(4, 8, 0), at(4, 9, 0)), appointment("Review", at(8, 17, 0), at(8, 18, 0)),
                appointment("Party", at(9, 16, 0), at(9, 18, 0)), appointment("Next week", at(10, 0, 0), at(10, 1, 0)));
        // A time of 10:00 on the target date does not narrow the week: events before that hour
        // still show.
        schedule.setMoveToDate(at(6, 10, 0));
        List<String> subjects = new ArrayList<String>();
        blocks(schedule, subjects, new ArrayList<int[]>());
        // The range runs from Sunday 3 to Saturday 9; the event on day 10 belongs to the next
        // week.
        assertEquals("[Brunch, Standup, Review, Party]", subjects.toString());
        schedule.setScheduleView(ScheduleView.WorkWeekView);
        subjects.clear();
        blocks(schedule, subjects, new ArrayList<int[]>());
        // The work week drops Sunday 3 and Saturday 9, leaving the Monday and Friday events.
        assertEquals("[Standup, Review]", subjects.toString());
    }

    @Test
    public void aDateWithAnAllDayAppointmentInTheDayViewAndInAMonthCellTap() {
        // The all-day appointment runs from midnight to the next midnight.
        ScheduleAppointment holiday = appointment("Holiday", at(6, 0, 0), at(7, 0, 0));
        holiday.setIsAllDay(true);
        SfSchedule schedule = schedule(ScheduleView.DayView, holiday, appointment("Standup", at(6, 10, 0), at(6, 10, 30)),
                appointment("Late", at(6, 23, 30), at(6, 23, 45)), appointment("Other day", at(7, 10, 0), at(7, 11, 0)));
        List<String> subjects = new ArrayList<String>();
        blocks(schedule, subjects, new ArrayList<int[]>());
        // The all-day appointment is not drawn as a timed block, the 23:30 one still is, and the
        // day-7 one is off screen.
        assertEquals("[Standup, Late]", subjects.toString());

        List<String> heard = new ArrayList<String>();
        schedule.setScheduleTappedListener((sender, date, appointments, selected) -> {
            // Each tap is recorded as the month-day followed by the subjects handed to the
            // listener, in order.
            StringBuilder tap = new StringBuilder(new SimpleDateFormat("MM-dd").format(date.getTime()));
            for (ScheduleAppointment appointment : appointments)
                tap.append(' ').append(appointment.getSubject());
            heard.add(tap.toString());
        });
        // Blackout dates are plain Dates, so the day-7 calendar is converted with getTime.
        schedule.getMonthViewSettings().setBlackoutDates(new ArrayList<Date>(List.of(at(7, 0, 0).getTime())));
        schedule.setScheduleView(ScheduleView.MonthView);
        // Assumes day numbers are drawn with two digits, as in "07".
        View blackout = holding(schedule, "MonthViewItem", "07");
        // Reaches the cell's inner group two first children down; the asserted count depends on
        // exactly this nesting.
        ViewGroup cell = (ViewGroup) ((ViewGroup) ((ViewGroup) blackout).getChildAt(0)).getChildAt(0);
        assertEquals("the blackout cell has its stripes", 2, cell.getChildCount());
        tap(blackout);
        // A tap on the blackout date reaches no listener.
        assertEquals("[]", heard.toString());
        tap(holding(schedule, "MonthViewItem", "06"));
        // The day-6 tap lists all three appointments of that date, the all-day one first as in the
        // collection, and leaves out day 7.
        assertEquals("[01-06 Holiday Standup Late]", heard.toString());
    }

    @Test
    public void headerNamesTheMonthInFull() {
        SfSchedule schedule = schedule(ScheduleView.MonthView);
        // The month and year are written in full, not abbreviated.
        assertTrue(holding(schedule, "ScheduleHeader", "January 2027") != null);

        // A size set before the first layout, then after it: one header text, sized and named.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        schedule = new SfSchedule(activity);
        // This size is set before the widget has a parent or a layout.
        schedule.setScheduleDateHeaderSize(20);
        activity.setContentView(schedule);
        schedule.setScheduleView(ScheduleView.MonthView);
        schedule.setMoveToDate(at(6, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the size again after layout must not add a second header text.
        schedule.setScheduleDateHeaderSize(24);
        List<View> texts = new ArrayList<View>();
        collect(holding(schedule, "ScheduleHeader", "January 2027"), "TextView", texts);
        assertEquals(1, texts.size());
        // A positive maximum width shows the header text was given a width bound once laid out.
        assertTrue(((TextView) texts.get(0)).getMaxWidth() > 0);
    }

    @Test
    public void aWeekStartingMondayHoldsTheSundayMovedTo() {
        SfSchedule schedule = schedule(ScheduleView.WeekView);
        schedule.setFirstDayOfWeek(Calendar.MONDAY);
        // Day 10 is a Sunday, so with Monday first it closes the week that starts on Monday 4.
        schedule.setMoveToDate(at(10, 0, 0));
        assertEquals("[01-04, 01-05, 01-06, 01-07, 01-08, 01-09, 01-10]", visible(schedule));
        schedule.setScheduleView(ScheduleView.WorkWeekView);
        assertEquals("[01-04, 01-05, 01-06, 01-07, 01-08]", visible(schedule));
        schedule.setScheduleView(ScheduleView.MonthView);
        schedule.setMoveToDate(at(Calendar.AUGUST, 1, 0, 0));
        // substring(1, 6) skips the '[' and takes the first month-day entry; a Monday-first grid
        // around Sunday the 1st begins on the 26th of the month before.
        assertEquals("the grid starts on the Monday before Sunday 1 August", "07-26", visible(schedule).substring(1, 6));
    }

    @Test
    public void workWeekPlacesABlockUnderItsDatesColumn() {
        SfSchedule schedule = schedule(ScheduleView.WorkWeekView, appointment("Monday", at(4, 9, 0), at(4, 10, 0)));
        // With only Sunday off, the work week has six columns, Monday to Saturday.
        schedule.setNonWorkingDays(new ArrayList<Integer>(List.of(Calendar.SUNDAY)));
        List<View> found = new ArrayList<View>();
        collect(schedule, "AppointmentRenderer", found);
        View block = found.get(0);
        // The Monday block stands in the first column, so its x plus six column widths reaches the
        // schedule's width, within 6 pixels for rounding.
        assertEquals("six columns of the block's width end at the schedule's edge", schedule.scheduleWidth,
                block.getX() + 6 * block.getLayoutParams().width, 6);
    }

    @Test
    public void anOpenEndedRuleShowsInEveryVisibleWeek() {
        ScheduleAppointment walk = appointment("Walk", at(1, 7, 0), at(1, 8, 0));
        walk.setIsRecursive(true);
        // Neither rule has COUNT or UNTIL, so both repeat without end from day 1; INTERVAL=1 is
        // the default, so the two rules say the same thing.
        walk.setRecurrenceRule("FREQ=DAILY;INTERVAL=1");
        ScheduleAppointment run = appointment("Run", at(1, 6, 0), at(1, 6, 30));
        run.setIsRecursive(true);
        run.setRecurrenceRule("FREQ=DAILY");
        SfSchedule schedule = schedule(ScheduleView.WeekView, walk, run);
        schedule.setMoveToDate(at(Calendar.FEBRUARY, 17, 0, 0));
        List<String> subjects = new ArrayList<String>();
        blocks(schedule, subjects, new ArrayList<int[]>());
        // Both rules show on each of the seven days: 2 × 7 = 14 blocks.
        assertEquals(14, subjects.size());
    }

    @Test
    public void tappingAnOccurrenceReportsThatOccurrenceOnce() {
        ScheduleAppointment yoga = appointment("Yoga", at(5, 9, 30), at(5, 10, 0));
        yoga.setIsRecursive(true);
        // From Tuesday 5 the rule gives days 5, 7, 12 and 14; the one-off on day 7 shares the
        // subject.
        yoga.setRecurrenceRule("FREQ=WEEKLY;COUNT=4;BYDAY=TU,TH");
        SfSchedule schedule = schedule(ScheduleView.DayView, yoga, appointment("Yoga", at(7, 10, 30), at(7, 11, 0)));
        List<Calendar> tapped = new ArrayList<Calendar>();
        schedule.setScheduleTappedListener((sender, date, appointments, selected) -> tapped.add(selected.getStartTime()));
        // Day 7 then shows the 9:30 occurrence and the 10:30 one-off.
        schedule.setMoveToDate(at(7, 0, 0));
        List<View> found = new ArrayList<View>();
        collect(schedule, "AppointmentRenderer", found);
        // Both blocks share a subject, so the upper one, the 9:30 occurrence, is picked by its y.
        tap(found.get(0).getY() < found.get(1).getY() ? found.get(0) : found.get(1));
        assertEquals(1, tapped.size());
        // The selected appointment carries its own start on day 7, not the series' first start on
        // day 5.
        assertEquals(at(7, 9, 30).getTime(), tapped.get(0).getTime());
    }

    @Test
    public void monthCellsToggleTheirInlineViewAndTakeTapsBesideTheWeekNumbers() {
        SfSchedule schedule = schedule(ScheduleView.MonthView, appointment("A", at(6, 10, 0), at(6, 11, 0)));
        schedule.getMonthViewSettings().setShowAppointmentsInline(true);
        View own = new View(schedule.getContext());
        schedule.getMonthViewSettings().setInlineTappedListener((inline, view) -> own);
        schedule.getMonthViewSettings().setShowWeekNumber(true);
        schedule.setScheduleView(ScheduleView.WeekView);
        // Leaving the month view and coming back rebuilds it with the settings made above.
        schedule.setScheduleView(ScheduleView.MonthView);
        List<String> tapped = new ArrayList<String>();
        schedule.setScheduleTappedListener((sender, date, appointments, selected) ->
                tapped.add(new SimpleDateFormat("MM-dd").format(date.getTime())));
        View cell = holding(schedule, "MonthViewItem", "06");
        // The cell's grandparent is its row, so the heights must match.
        assertEquals("a cell is as high as its row", ((View) cell.getParent().getParent()).getLayoutParams().height, cell.getLayoutParams().height);
        tap(holding(schedule, "MonthViewItem", "20"));
        // Two taps on day 6: each is reported, and the second is meant to close what the first
        // opened.
        for (int i = 0; i < 2; i++) {
            // Near the cell's right edge, beside the week numbers.
            Rect shown = new Rect();
            cell.getGlobalVisibleRect(shown);
            long time = SystemClock.uptimeMillis();
            // Two pixels inside the right edge keeps the point within the cell.
            cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, shown.right - 2, shown.exactCenterY(), 0));
            cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, shown.right - 2, shown.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[01-20, 01-06, 01-06]", tapped.toString());
        // The check is that the custom inline view has no parent after the second tap.
        assertEquals("the second tap on a cell closes its inline view", null, own.getParent());
    }
}
