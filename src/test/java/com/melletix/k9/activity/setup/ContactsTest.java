/*
 * Runs the contact list, detail, add and picker screens the way a user would, against the local
 * API stub. Contacts are posted straight to the server, the user is signed in through shared
 * preferences, and the screens are then driven by taps, searches, swipes and menu items. Each test
 * works as a different user, since the server keeps what earlier tests posted. Background work is
 * awaited with TestApi.waitUntil, which idles the main looper until a condition holds and no app
 * thread runs; results are checked on the server with TestApi.get and in the local database with
 * TestApi.inStore.
 */
package com.melletix.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melletix.k9.K9;
import com.melletix.k9.R;
import com.melletix.k9.TestApi;
import com.melletix.k9.activity.MessageCompose;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The contacts screens and the contact picker against the API stand-in, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Before
    public void setUp() throws Exception {
        // start does its work only once per JVM, so calling it before each test is cheap.
        TestApi.start();
    }

    /**
     * Values go into the XML as given, so callers pass text without XML special characters; both
     * phones are fixed and the business phone and extra emails are left empty.
     */
    private static String contact(String first, String last, String email) {
        return "<contact><first>" + first + "</first><last>" + last + "</last><phones><home>555-0100</home>"
                + "<business></business><mobile>555-0199</mobile></phones><emails><primary>" + email
                + "</primary><secondary></secondary><other></other></emails></contact>";
    }

    /** Opens the contacts screen, which downloads once per run, and waits for count rows. */
    private static ActivityController<ContactNew> openList(int count) throws Exception {
        // The list downloads only while K9.contactVisited is false, so resetting it forces a fresh
        // download for this test.
        K9.contactVisited = false;
        ActivityController<ContactNew> controller = Robolectric.buildActivity(ContactNew.class).setup();
        ListView list = controller.get().findViewById(R.id.listView);
        // Waits for an adapter holding exactly count rows; any other count fails after the
        // 20-second limit.
        TestApi.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return controller;
    }

    /** The row's text as the list shows it. */
    private static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Gets a fresh row view straight from the adapter, so the text is read without scrolling
        // or layout.
        android.view.View view = adapter.getView(position, null, list);
        TextView content = view.findViewById(R.id.content);
        // Adds the content text only when it is visible, so these rows read as "Last, First".
        return ((TextView) view.findViewById(R.id.Title)).getText()
                + (content.getVisibility() == android.view.View.VISIBLE ? content.getText().toString() : "");
    }

    private static ArrayList<Contact> stored() throws Exception {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        // Reads the rows through the same database helper the screens use.
        TestApi.inStore(helper -> helper.getContactEntries(contacts));
        return contacts;
    }

    @Test
    public void listShowsEveryPageAsLastFirstAndSearchKeepsNamesStartingWithIt() throws Exception {
        assertEquals(201, TestApi.send("POST", "nora", "contacts", contact("Grace", "Hopper", "grace@example.com")));
        assertEquals(201, TestApi.send("POST", "nora", "contacts", contact("Alan", "Turing", "alan@example.com")));
        assertEquals(201, TestApi.send("POST", "nora", "contacts", contact("Ada", "Lovelace", "ada@example.com")));
        TestApi.signIn("nora", TestApi.PASSWORD);
        ContactNew activity = openList(3).get();
        ListView list = activity.findViewById(R.id.listView);
        // Rows come in the reverse of the order posted: the last contact posted is first and the
        // first posted is last.
        assertEquals("Lovelace, Ada", row(list, 0));
        assertEquals("Hopper, Grace", row(list, 2));

        EditText search = activity.findViewById(R.id.searchEditText);
        // The filter keeps names whose first or last name starts with the text, so "Al" keeps the
        // first name Alan but not Ada.
        search.setText("Al");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Turing, Alan", row(list, 0));
        // The lower-case "gr" still matches the first name Grace, so matching ignores case.
        search.setText("gr");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hopper, Grace", row(list, 0));
        // An empty search shows all three rows again.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void swipingAsksThenDeletesOnTheServerAndInTheStore() throws Exception {
        assertEquals(201, TestApi.send("POST", "oscar", "contacts", contact("Ada", "Lovelace", "ada@example.com")));
        assertEquals(201, TestApi.send("POST", "oscar", "contacts", contact("Alan", "Turing", "alan@example.com")));
        TestApi.signIn("oscar", TestApi.PASSWORD);
        ContactNew activity = openList(2).get();
        // Swipes the top row and confirms the question, which deletes the contact on the server
        // and in the store.
        TestApi.swipeAndConfirm(activity.findViewById(R.id.listView), 0);
        TestApi.waitUntil(() -> "Contact Deleted".equals(ShadowToast.getTextOfLatestToast()));
        String served = TestApi.get("oscar", "contacts");
        assertFalse(served.contains("Lovelace"));
        assertTrue(served.contains("Turing"));
        // The store then holds only the contact that was not swiped.
        assertEquals(1, stored().size());
        assertEquals("Turing", stored().get(0).lastName);

        // A delete that the server refuses is not reported as done.
        assertEquals(200, TestApi.send("DELETE", "oscar", "contacts/" + stored().get(0).getId(), null));
        ShadowToast.reset();
        TestApi.swipeAndConfirm(activity.findViewById(R.id.listView), 0);
        // A condition that always holds just waits until the app's threads have finished.
        TestApi.waitUntil(() -> true);
        // No toast after the refused delete; reset cleared the earlier one.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The contact that the last tap opened. */
    private static Contact opened(Activity activity) {
        // The contact travels as a Serializable extra of the started intent; reading it removes
        // that intent from the queue.
        return (Contact) shadowOf(activity).getNextStartedActivity().getSerializableExtra("contactmessage");
    }

    @Test
    public void afterASearchTapsAndSwipesActOnTheRowsShown() throws Exception {
        for (String[] name : new String[][] {{"Grace", "Hopper"}, {"Alan", "Turing"}, {"Ada", "Lovelace"}})
            assertEquals(201, TestApi.send("POST", "sam", "contacts", contact(name[0], name[1], "x@example.com")));
        TestApi.signIn("sam", TestApi.PASSWORD);
        ActivityController<ContactNew> controller = openList(3);
        ContactNew activity = controller.get();
        ListView list = activity.findViewById(R.id.listView);
        EditText search = activity.findViewById(R.id.searchEditText);
        search.setText("Tu");
        // Position 0 of the filtered list is the single match, so a tap acts on the row shown, not
        // on the full list.
        list.performItemClick(null, 0, 0);
        assertEquals("Turing", opened(activity).lastName);
        controller.pause();
        // Pausing, handing over a cancelled result from the detail screen and resuming acts out a
        // return from that screen.
        shadowOf(activity).receiveResult(new Intent(activity, ContatctDetailActivity.class), Activity.RESULT_CANCELED, null);
        controller.resume();
        // The search text is kept after the return, yet the full list shows again, so position 2
        // is the last full row.
        assertEquals("Tu", search.getText().toString());
        assertEquals("Hopper, Grace", row(list, 2));
        list.performItemClick(null, 2, 2);
        assertEquals("Hopper", opened(activity).lastName);

        search.setText("Tu");
        // Refresh reloads from the server and clears the filter, so all three rows show while the
        // field still holds "Tu".
        shadowOf(activity).clickMenuItem(R.id.menu_cta_refresh);
        TestApi.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Lovelace, Ada", row(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals("Lovelace", opened(activity).lastName);
        // The swipe acts on the row shown at position 0, the one just tapped.
        TestApi.swipeAndConfirm(list, 0);
        TestApi.waitUntil(() -> "Contact Deleted".equals(ShadowToast.getTextOfLatestToast()));
        String served = TestApi.get("sam", "contacts");
        assertFalse(served.contains("Lovelace"));
        assertTrue(served.contains("Turing"));
    }

    @Test
    public void tappingAContactShowsIt() throws Exception {
        assertEquals(201, TestApi.send("POST", "pia", "contacts", contact("Ada", "Lovelace", "ada@example.com")));
        TestApi.signIn("pia", TestApi.PASSWORD);
        ContactNew activity = openList(1).get();
        ((ListView) activity.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ContatctDetailActivity detail = Robolectric.buildActivity(ContatctDetailActivity.class, intent).setup().get();
        int[] fields = {R.id.name, R.id.lastName, R.id.home, R.id.business, R.id.mobile, R.id.primary};
        // The business phone shows empty because the posted contact leaves it blank.
        String[] shown = {"Ada", "Lovelace", "555-0100", "", "555-0199", "ada@example.com"};
        for (int i = 0; i < fields.length; i++)
            assertEquals(shown[i], ((TextView) detail.findViewById(fields[i])).getText().toString());

        ArrayList<Contact> read = new ArrayList<Contact>();
        // getContactEmailEntries also fills the phone fields, read back here.
        TestApi.inStore(helper -> helper.getContactEmailEntries(read));
        assertEquals("555-0100", read.get(0).phoneHome);
        assertEquals("555-0199", read.get(0).phoneMobile);
    }

    @Test
    public void addPostsTheContactAndTheListShowsIt() throws Exception {
        TestApi.signIn("quinn", TestApi.PASSWORD);
        // A user with nothing posted, so the list waits for zero rows.
        ActivityController<ContactNew> controller = openList(0);
        shadowOf(controller.get()).clickMenuItem(R.id.menu_cta_add);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        ContactAddActivity add = Robolectric.buildActivity(ContactAddActivity.class, intent).setup().get();

        // Saving with empty fields gives the name toast and sends nothing to the server.
        shadowOf(add).clickMenuItem(R.id.create_contact_event);
        assertEquals("Enter Name", ShadowToast.getTextOfLatestToast());
        assertFalse(TestApi.get("quinn", "contacts").contains("<contact>"));

        ((EditText) add.findViewById(R.id.name)).setText("Linus");
        ((EditText) add.findViewById(R.id.lastName)).setText("Torvalds & Co");
        ((EditText) add.findViewById(R.id.primary)).setText("linus@example.com");
        shadowOf(add).clickMenuItem(R.id.create_contact_event);
        // The add screen finishes itself once the post has been handled.
        TestApi.waitUntil(add::isFinishing);
        assertEquals("Contact Added", ShadowToast.getTextOfLatestToast());
        // The ampersand reaches the server escaped as &amp; inside the XML.
        assertTrue(TestApi.get("quinn", "contacts").contains("<first>Linus</first><last>Torvalds &amp; Co</last>"));

        // Pausing and resuming makes the list load again and pick up the new contact.
        controller.pause().resume();
        ListView list = controller.get().findViewById(R.id.listView);
        TestApi.waitUntil(() -> list.getAdapter().getCount() == 1);
        // The list shows the last name unescaped.
        assertEquals("Torvalds & Co, Linus", row(list, 0));
    }

    @Test
    public void pickingTwoContactsPutsBothAddressesInTo() throws Exception {
        assertEquals(201, TestApi.send("POST", "ruth", "contacts", contact("Ada", "Lovelace", "ada@example.com")));
        // This contact has an empty primary email.
        assertEquals(201, TestApi.send("POST", "ruth", "contacts", contact("Alan", "Turing", "")));
        assertEquals(201, TestApi.send("POST", "ruth", "contacts", contact("Grace", "Hopper", "grace@example.com")));
        TestApi.signIn("ruth", TestApi.PASSWORD);
        MessageCompose compose = Robolectric.buildActivity(MessageCompose.class).setup().get();
        compose.findViewById(R.id.add_to).performClick();
        Intent intent = shadowOf(compose).getNextStartedActivityForResult().intent;
        ContactPickerActivity picker = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup().get();
        ContactFragement fragment = (ContactFragement) picker.getFragmentManager().findFragmentById(R.id.contact_fragment1);
        // The picker lists only the two contacts with an address.
        TestApi.waitUntil(() -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 2);

        ListView rows = fragment.getListView();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        // Done ends the picker with RESULT_OK and the chosen addresses.
        picker.findViewById(R.id.phoneDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is handed to the compose screen through its shadow, since the two activities
        // were built separately.
        shadowOf(compose).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The To field joins the chosen addresses with ", " in the order tapped.
        assertEquals("ada@example.com, grace@example.com", ((EditText) compose.findViewById(R.id.to)).getText().toString());
    }
}
