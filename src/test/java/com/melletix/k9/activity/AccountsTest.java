/*
 * Checks the Accounts launcher: the sign-in dialog it shows on start keeps credentials in the
 * "File" shared preferences only once a user name is entered, and each options-menu item starts
 * its own screen. Dialogs are read through ShadowAlertDialog and started intents through the
 * activity's shadow.
 */
package com.melletix.k9.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.melletix.k9.R;
import com.melletix.k9.activity.setup.ContactNew;
import com.melletix.k9.activity.setup.NotesActivity;
import com.melletix.k9.activity.setup.TaskActivity;
import com.melletix.k9.synccalendar.DisplayEventsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Test
    public void signingInKeepsTheCredentials() {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        // setup() shows the sign-in dialog, so the latest dialog is that one.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = accounts.getSharedPreferences("File", 0);
        // Pressing OK with both fields empty stores nothing.
        assertNull("an empty user name is not kept", prefs.getString("username", null));

        // The latest dialog is read again before typing.
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.username)).setText("alice");
        ((EditText) dialog.findViewById(R.id.password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", prefs.getString("username", null));
        assertEquals("secret", prefs.getString("password", null));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        Accounts accounts = Robolectric.buildActivity(Accounts.class).setup().get();
        // Parallel arrays: each menu id at index i must start the screen class at the same index.
        int[] items = {R.id.Note, R.id.Task, R.id.Contact, R.id.display_calender, R.id.compose};
        Class<?>[] screens = {NotesActivity.class, TaskActivity.class, ContactNew.class, DisplayEventsActivity.class, MessageCompose.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(accounts).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // start its own click caused.
            assertEquals(screens[i].getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
