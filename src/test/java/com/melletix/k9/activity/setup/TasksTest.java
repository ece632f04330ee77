/*
 * Drives the task-list screen, a list's task screen and the add/edit task screen the way a user
 * does, checking what TestApi reports the server holds. Lists and tasks are seeded with raw XML
 * posts, and list ids are read back out of the served XML. Screens are opened from menu clicks,
 * taps and the intents they start. TestApi.waitUntil covers background requests, and idling the
 * main looper covers dialogs and menus. The tests cover adding lists, swipe deletes, completed
 * flags, due date and time, and a refused update followed by a retry.
 */
package com.melletix.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.TestApi;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task list and task screens against the API stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    @Before
    public void setUp() throws Exception {
        TestApi.start();
    }

    /**
     * Refreshes, then waits until the adapter holds exactly count lists.
     */
    private static TaskActivity openLists(int count) throws Exception {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_cta_refresh);
        ListView list = activity.findViewById(R.id.listView);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /** Opens the tasks of list id as tapping that list does, once they are downloaded. */
    private static TaskDetailActivity openTasks(String id, int count) throws Exception {
        // K9.TasksVisited is static and outlives each screen, so it is cleared before every open;
        // a second open in one test then starts as the first did.
        K9.TasksVisited = false;
        // Carries the list id and a title as the extras a tap on a list supplies.
        Intent intent = new Intent().putExtra("TASKLISTID", id).putExtra("TASKLISTTITLE", "List");
        TaskDetailActivity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /** Makes a task list for the user on the server and gives its id. */
    private static String newList(String user, String name) throws Exception {
        assertEquals(201, TestApi.send("POST", user, "tasklists", "<tasklist><name>" + name + "</name></tasklist>"));
        String served = TestApi.get(user, "tasklists");
        // The id starts right after the name: 17 is the length of "<name>" (6), "</name>" (7) and
        // "<id>" (4) together. For name "Home" found at index a, the id begins at a + 4 + 17 = a +
        // 21 and runs to the next '<'. This works only when the server writes id straight after
        // name.
        int at = served.indexOf("<name>" + name + "</name><id>") + name.length() + 17;
        return served.substring(at, served.indexOf('<', at));
    }

    @Test
    public void taskListsDownloadAndAdd() throws Exception {
        for (String name : new String[] {"Home", "Work", "Garden"})
            newList("alice", name);
        TestApi.signIn("alice", TestApi.PASSWORD);
        TaskActivity activity = openLists(3);
        // Garden, posted last, is expected in row 0.
        assertEquals("Garden", ((Task) ((ListView) activity.findViewById(R.id.listView)).getAdapter().getItem(0)).getSubject());

        shadowOf(activity).clickMenuItem(R.id.menu_cta_add);
        // The add menu opens a dialog whose button stays disabled while the name is only spaces.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button add = dialog.findViewById(R.id.buttonBlockByKeyword);
        ((EditText) dialog.findViewById(R.id.editTextKeywordsToBlock)).setText("   ");
        assertFalse("an empty name can't be added", add.isEnabled());
        ((EditText) dialog.findViewById(R.id.editTextKeywordsToBlock)).setText("Errands");
        add.performClick();
        TestApi.waitUntil(() -> "Task added".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestApi.get("alice", "tasklists").contains("<name>Errands</name>"));
        // After a refresh, the new list makes four.
        openLists(4);
    }

    @Test
    public void swipeDeletesATaskList() throws Exception {
        newList("heidi", "Old");
        newList("heidi", "Current");
        TestApi.signIn("heidi", TestApi.PASSWORD);
        TaskActivity activity = openLists(2);
        // Swiping row 1 and confirming is expected to remove "Old" from the server.
        TestApi.swipeAndConfirm((ListView) activity.findViewById(R.id.listView), 1);
        TestApi.waitUntil(() -> "Task Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestApi.get("heidi", "tasklists").contains("<name>Old</name>"));

        // A delete that the server refuses is not reported as done.
        assertEquals(200, TestApi.send("DELETE", "heidi", "tasklists/" + ((Task) ((ListView) activity.findViewById(R.id.listView)).getAdapter().getItem(0)).getId(), null));
        // Cleared so that a null latest toast below means the refused delete showed nothing.
        ShadowToast.reset();
        TestApi.swipeAndConfirm((ListView) activity.findViewById(R.id.listView), 0);
        TestApi.waitUntil(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tasksOfAListDownloadAndSwipeDelete() throws Exception {
        String id = newList("ivan", "Chores");
        // Only the first task is posted completed, so row 0 is expected checked and row 1
        // unchecked.
        assertEquals(201, TestApi.send("POST", "ivan", "tasklists/" + id + "/tasks",
                "<task><subject>Dishes</subject><notes>all</notes><completed>1</completed></task>"));
        for (String subject : new String[] {"Laundry", "Windows"})
            assertEquals(201, TestApi.send("POST", "ivan", "tasklists/" + id + "/tasks",
                    "<task><subject>" + subject + "</subject><notes></notes><completed>0</completed></task>"));
        TestApi.signIn("ivan", TestApi.PASSWORD);
        TaskDetailActivity activity = openTasks(id, 3);
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).isChecked());

        // Row 2 is expected to be "Windows".
        TestApi.swipeAndConfirm(list, 2);
        TestApi.waitUntil(() -> "Task Deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestApi.get("ivan", "tasklists/" + id + "/tasks").contains("Windows"));

        // The task in row 0 is deleted on the server first, so the app's own delete of it is
        // refused and must show no toast.
        assertEquals(200, TestApi.send("DELETE", "ivan", "tasklists/" + id + "/tasks/" + ((TaskDetail) list.getAdapter().getItem(0)).getId(), null));
        ShadowToast.reset();
        TestApi.swipeAndConfirm(list, 0);
        TestApi.waitUntil(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addThenEditATask() throws Exception {
        String id = newList("judy", "Trip");
        TestApi.signIn("judy", TestApi.PASSWORD);
        // A new list has no tasks, so the wait expects zero rows.
        TaskDetailActivity tasks = openTasks(id, 0);
        shadowOf(tasks).clickMenuItem(R.id.create_taskdetail_event);
        TaskAddActivity add = Robolectric.buildActivity(TaskAddActivity.class, shadowOf(tasks).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.content)).setText("near the station");
        // Each picker is confirmed with its positive button, and the main looper is idled so the
        // field's listener runs; the fields then read year-month-day and a 12-hour time with
        // AM/PM.
        add.findViewById(R.id.due_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2027, Calendar.MARCH, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.due_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(15, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-03-05", ((EditText) add.findViewById(R.id.due_date)).getText().toString());
        assertEquals("3:30 PM", ((EditText) add.findViewById(R.id.due_time)).getText().toString());
        // Saving without a title brings an alert naming the subject, and the date and time already
        // picked are kept.
        tapSave(add);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("subject"));
        assertEquals("the refused save keeps the due date", "2027-03-05", ((EditText) add.findViewById(R.id.due_date)).getText().toString());
        assertEquals("3:30 PM", ((EditText) add.findViewById(R.id.due_time)).getText().toString());
        ((EditText) add.findViewById(R.id.title)).setText("Book hotel");
        tapSave(add);
        TestApi.waitUntil(add::isFinishing);

        // The expected due_ts is the picked date and time taken as UTC, in seconds: clear() zeroes
        // the seconds and milliseconds, and dividing by 1000 turns milliseconds into seconds.
        Calendar due = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        due.clear();
        due.set(2027, Calendar.MARCH, 5, 15, 30);
        String served = TestApi.get("judy", "tasklists/" + id + "/tasks");
        assertTrue(served, served.contains("<due_date>2027-03-05</due_date><due_time>3:30 PM</due_time><due_ts>"
                + due.getTimeInMillis() / 1000 + "</due_ts>"));

        ListView list = openTasks(id, 1).findViewById(R.id.listView);
        // The list's context is the screen that hosts it, whose shadow holds the intent the tap
        // started.
        TaskDetailActivity shown = (TaskDetailActivity) list.getContext();
        list.performItemClick(null, 0, 0);
        TaskAddActivity edit = Robolectric.buildActivity(TaskAddActivity.class, shadowOf(shown).getNextStartedActivity()).setup().get();
        assertEquals("3:30 PM", ((EditText) edit.findViewById(R.id.due_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.title)).setText("Book hotel by the sea");
        ((CheckBox) edit.findViewById(R.id.checkbox)).setChecked(true);
        // A refused update, then a save again: the retry updates the same task.
        TestApi.signIn("judy", "wrong");
        // The save with a wrong password is reported with the update-failed toast.
        tapSave(edit);
        TestApi.waitUntil(() -> "Task Couldn't Updated".equals(ShadowToast.getTextOfLatestToast()));
        TestApi.signIn("judy", TestApi.PASSWORD);
        tapSave(edit);
        TestApi.waitUntil(edit::isFinishing);
        assertEquals("Task Updated", ShadowToast.getTextOfLatestToast());
        served = TestApi.get("judy", "tasklists/" + id + "/tasks");
        // Splitting on "<task>" gives one piece more than there are tasks, so 1 means the retry
        // updated the task rather than posting a second one.
        assertEquals(1, served.split("<task>").length - 1);
        assertTrue(served, served.contains("<completed>1</completed><subject>Book hotel by the sea</subject><notes>near the station</notes>"
                + "<due_date>2027-03-05</due_date><due_time>3:30 PM</due_time><due_ts>" + due.getTimeInMillis() / 1000 + "</due_ts>"));
        list = openTasks(id, 1).findViewById(R.id.listView);
        // A reopened list reads the due date back from the download.
        assertEquals("2027-03-05", ((TaskDetail) list.getAdapter().getItem(0)).getDue_date());
    }

    /** Taps Save in the action bar, which closes the bar's menu as a tap does. */
    private static void tapSave(TaskAddActivity activity) {
        // Idles before the action so pending menu work has run, sends the item through the
        // window's options panel as the action bar does, then idles again to run what the click
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.create_task_event, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
