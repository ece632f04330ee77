/*
 * Runs the message cache of DatabaseHelper through one sequence. Entries are created, checked for
 * existence, updated, listed per folder with and without a limit, deleted one at a time and then
 * all cleared. The store is created and opened before the first entry call, and opened again after
 * deleteall before it is read.
 */
package com.melletix.k9.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mail cache calls against the shipped store. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * Every built message has flag set and its date taken from epoch milliseconds; seen is never
     * set here, and the list check below expects it false.
     */
    private static CustomMessage mail(String uid, String folder, String subject, long time) {
        CustomMessage message = new CustomMessage();
        message.uid = uid;
        message.folder = folder;
        message.subject = subject;
        message.flag = true;
        message.date = new Date(time);
        return message;
    }

    @Test
    public void mailCache() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.createDataBase();
        helper.openDataBase();
        helper.createEntry(mail("1", "INBOX", "old", 1000000L));
        helper.createEntry(mail("2", "INBOX", "new", 2000000L));
        // Reuses uid 1 under another folder; the existence checks expect 1 for that uid and
        // folder, and 0 for a uid never stored.
        helper.createEntry(mail("1", "Sent", "other folder", 3000000L));
        assertEquals(1, helper.checkIfEntryExists(mail("1", "Sent", null, 0)));
        assertEquals(0, helper.checkIfEntryExists(mail("3", "INBOX", null, 0)));

        helper.updateEntry(mail("1", "INBOX", "old, edited", 1000000L));
        ArrayList<CustomMessage> inbox = new ArrayList<CustomMessage>();
        // A limit of -1 lists all INBOX rows without the Sent row, with the newer date first:
        // "new" (2000000 ms) comes before the edited "old" (1000000 ms).
        helper.getEntries(inbox, "INBOX", -1);
        assertEquals(2, inbox.size());
        assertEquals("new", inbox.get(0).subject);
        assertEquals("old, edited", inbox.get(1).subject);
        assertTrue(inbox.get(1).flag);
        assertFalse(inbox.get(1).seen);

        ArrayList<CustomMessage> limited = new ArrayList<CustomMessage>();
        helper.getEntries(limited, "INBOX", 1);
        assertEquals(1, limited.size());

        // deleteEntry returns the number of rows removed: 1 the first time, 0 when the same uid
        // and folder are deleted again.
        assertEquals(1, helper.deleteEntry(mail("2", "INBOX", null, 0)));
        assertEquals(0, helper.deleteEntry(mail("2", "INBOX", null, 0)));
        assertTrue(helper.getdata().contains("1 other folder null"));
        // Two rows remain after uid 2 is gone, uid 1 in INBOX and in Sent, and getdata gives one
        // line per row.
        assertEquals(2, helper.getdata().split("\n").length);

        helper.deleteall();
        helper.openDataBase();
        assertEquals("", helper.getdata());
        helper.close();
    }
}
