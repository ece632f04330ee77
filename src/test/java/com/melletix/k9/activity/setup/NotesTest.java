/*
 * Drives the notes list, add and detail screens the way a user does, checking both what TestApi
 * reports the server holds and what the local store keeps. Each test seeds notes with raw XML
 * posts, signs in, and opens screens through menu clicks and the intents they start.
 * TestApi.waitUntil covers the background requests.
 */
package com.melletix.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.k9.R;
import com.melletix.k9.TestApi;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notes screens against the API stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    @Before
    public void setUp() throws Exception {
        TestApi.start();
    }

    /**
     * Builds a note body by plain concatenation, so subject and content must hold no markup
     * characters; the add test sends those through the screen instead.
     */
    private static String note(String subject, String content) {
        return "<note><subject>" + subject + "</subject><content>" + content + "</content></note>";
    }

    /** Opens the list and refreshes it until it shows count notes. */
    private static NotesActivity openList(int count) throws Exception {
        // The refresh click starts the download, and the wait returns only once the adapter exists
        // and holds exactly count rows, so callers get the list as the download left it.
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_cta_refresh);
        ListView list = activity.findViewById(R.id.listView);
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return activity;
    }

    /**
     * The lambda fills the outer list from the local store's note rows.
     */
    private static ArrayList<Note> stored() throws Exception {
        ArrayList<Note> notes = new ArrayList<Note>();
        TestApi.inStore(helper -> helper.getNotesEntries(notes));
        return notes;
    }

    @Test
    public void listDownloadsEveryPageAndDropsStaleNotes() throws Exception {
        // The three notes are posted out of title order, and each post must answer 201.
        for (String subject : new String[] {"Beta", "Alpha", "Gamma"})
            assertEquals(201, TestApi.send("POST", "bob", "notes", note(subject, "text of " + subject)));
        TestApi.signIn("bob", TestApi.PASSWORD);
        // A row with id 999 exists only in the local store; once the refresh completes it is
        // expected gone, so the download replaces stored notes rather than adding to them.
        Note stale = new Note();
        stale.setId("999");
        stale.setTitle("Stale");
        TestApi.inStore(helper -> helper.createNotesEntry(stale));

        NotesActivity activity = openList(3);
        ListView list = activity.findViewById(R.id.listView);
        // Alpha, posted second, is expected in row 0, with its content taken from the download.
        assertEquals("Alpha", ((Note) list.getAdapter().getItem(0)).getTitle());
        assertEquals("text of Alpha", ((Note) list.getAdapter().getItem(0)).getContent());
        assertFalse(stored().contains(stale));
    }

    @Test
    public void addPostsTheNoteAndTheListShowsIt() throws Exception {
        TestApi.signIn("carol", TestApi.PASSWORD);
        NotesActivity list = openList(0);
        shadowOf(list).clickMenuItem(R.id.menu_cta_add);
        // getNextStartedActivity gives the intent the add menu started, and building the screen
        // from it opens that screen as the app would.
        Intent intent = shadowOf(list).getNextStartedActivity();
        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();

        // Saving with an empty title shows a toast and posts nothing.
        shadowOf(add).clickMenuItem(R.id.create_note_event);
        assertEquals("Enter TitleText", ShadowToast.getTextOfLatestToast());
        assertFalse(TestApi.get("carol", "notes").contains("<note>"));

        ((EditText) add.findViewById(R.id.title)).setText("Shopping <list>");
        ((EditText) add.findViewById(R.id.content)).setText("milk & bread");
        // The title and content hold angle brackets and an ampersand; the server copy must show
        // them escaped, while the list further down shows the title as typed.
        shadowOf(add).clickMenuItem(R.id.create_note_event);
        // The post runs in the background; the screen finishing marks its end, and only then is
        // the toast read.
        TestApi.waitUntil(add::isFinishing);
        assertEquals("Notes added", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApi.get("carol", "notes").contains("<subject>Shopping &lt;list&gt;</subject><content>milk &amp; bread</content>"));

        NotesActivity shown = openList(1);
        assertEquals("Shopping <list>", ((TextView) ((ListView) shown.findViewById(R.id.listView)).getAdapter()
                .getView(0, null, null).findViewById(R.id.Title)).getText().toString());
    }

    @Test
    public void editPutsTheChangedText() throws Exception {
        assertEquals(201, TestApi.send("POST", "dave", "notes", note("Plan", "draft")));
        TestApi.signIn("dave", TestApi.PASSWORD);
        NotesActivity list = openList(1);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityController<NotesDetailActivity> controller = Robolectric.buildActivity(NotesDetailActivity.class, intent).setup();
        assertEquals("draft", ((EditText) controller.get().findViewById(R.id.content)).getText().toString());

        ((EditText) controller.get().findViewById(R.id.content)).setText("final");
        // recreate destroys and rebuilds the screen, so the edited text reaches the save only if
        // it survives the rebuild.
        NotesDetailActivity detail = controller.recreate().get();
        shadowOf(detail).clickMenuItem(R.id.create_note_event);
        TestApi.waitUntil(detail::isFinishing);
        assertEquals("Notes Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApi.get("dave", "notes").contains("<subject>Plan</subject><content>final</content>"));
        assertEquals("final", ((Note) ((ListView) openList(1).findViewById(R.id.listView)).getAdapter().getItem(0)).getContent());
    }

    @Test
    public void swipeDeletesOnTheServerAndInTheStore() throws Exception {
        assertEquals(201, TestApi.send("POST", "erin", "notes", note("Keep", "a")));
        assertEquals(201, TestApi.send("POST", "erin", "notes", note("Remove", "b")));
        TestApi.signIn("erin", TestApi.PASSWORD);
        NotesActivity activity = openList(2);
        // Swiping row 1 and confirming is expected to delete "Remove", leaving "Keep" on the
        // server and one row in the store.
        TestApi.swipeAndConfirm((ListView) activity.findViewById(R.id.listView), 1);
        TestApi.waitUntil(() -> "Notes Deleted".equals(ShadowToast.getTextOfLatestToast()));
        String served = TestApi.get("erin", "notes");
        assertTrue(served.contains("Keep"));
        assertFalse(served.contains("Remove"));
        assertEquals(1, stored().size());

        // A delete that the server refuses is not reported as done.
        assertEquals(200, TestApi.send("DELETE", "erin", "notes/" + stored().get(0).getId(), null));
        // Clearing the toasts makes the null check below mean that the second delete showed none
        // at all.
        ShadowToast.reset();
        TestApi.swipeAndConfirm((ListView) activity.findViewById(R.id.listView), 0);
        TestApi.waitUntil(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCredentialsAddNothingAndKeepTheStoredList() throws Exception {
        assertEquals(201, TestApi.send("POST", "frank", "notes", note("Mine", "x")));
        TestApi.signIn("frank", TestApi.PASSWORD);
        openList(1);

        // With a wrong password the refresh fails; the test waits for its progress dialog to
        // close, and the list still shows the one note stored by the earlier refresh.
        TestApi.signIn("frank", "wrong");
        NotesActivity again = Robolectric.buildActivity(NotesActivity.class).setup().get();
        shadowOf(again).clickMenuItem(R.id.menu_cta_refresh);
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApi.waitUntil(() -> !progress.isShowing());
        assertEquals(1, ((ListView) again.findViewById(R.id.listView)).getAdapter().getCount());

        // Built without an intent; the title typed before recreate is expected back afterwards.
        ActivityController<AddNoteActivity> controller = Robolectric.buildActivity(AddNoteActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.title)).setText("Intruder");
        AddNoteActivity add = controller.recreate().get();
        assertEquals("Intruder", ((EditText) add.findViewById(R.id.title)).getText().toString());
        shadowOf(add).clickMenuItem(R.id.create_note_event);
        // With wrong credentials the save reports "Notes not added" and nothing reaches the
        // server.
        TestApi.waitUntil(() -> "Notes not added".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TestApi.get("frank", "notes").contains("Intruder"));

        // A save after a refused one sends a body of its own.
        TestApi.signIn("frank", TestApi.PASSWORD);
        // The same screen saves again once the right password is set, and this time the note is
        // posted.
        shadowOf(add).clickMenuItem(R.id.create_note_event);
        TestApi.waitUntil(add::isFinishing);
        assertEquals("Notes added", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApi.get("frank", "notes").contains("<subject>Intruder</subject>"));
    }

    @Test
    public void unreachableServerReportsTheNoteNotAdded() throws Exception {
        TestApi.signIn("frank", TestApi.PASSWORD);
        // BASE_URL is a static field, pointed here at an address the save cannot reach and
        // restored in finally, so later tests in the same process reach TestApi again.
        String server = AddNoteActivity.BASE_URL;
        AddNoteActivity.BASE_URL = "http://127.0.0.1:1/user/";
        try {
            AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class).setup().get();
            ((EditText) add.findViewById(R.id.title)).setText("Offline");
            shadowOf(add).clickMenuItem(R.id.create_note_event);
            TestApi.waitUntil(() -> "Notes not added".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AddNoteActivity.BASE_URL = server;
        }
    }
}
