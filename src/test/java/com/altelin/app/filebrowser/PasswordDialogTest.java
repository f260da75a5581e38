/*
 * Opens PasswordDialog with the stored password "Sesame" and submits three entries through its
 * dialog. A matching entry sends a launch broadcast and finishes the activity. A wrong one shows a
 * toast and finishes without launching. An empty one shows a toast and leaves both the dialog and
 * the activity open.
 */
package com.altelin.app.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;


/** The password asked before protected content opens: right, wrong and empty entries. */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    /**
     * launches() keeps only broadcasts with this action, so other broadcasts from the app are not
     * counted as launches.
     */
    private static final String LAUNCH_FILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";

    private static PasswordDialog open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordDialog.class);
        intent.putExtra("CONTENT_ID", "content://books/7/test.xml");
        intent.putExtra("CLASS_TYPE", "assessment");
        intent.putExtra("PASSWORD", "Sesame");
        // setup() runs create, start and resume, so the tests can read the dialog as soon as this
        // returns.
        return Robolectric.buildActivity(PasswordDialog.class, intent).setup().get();
    }

    private static void submit(String password) {
        // Acts on the most recent dialog, so it must come after open(); the cast fails if that
        // dialog is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password_input_layout_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }


    private static List<Intent> launches() {
        List<Intent> launches = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (LAUNCH_FILE.equals(sent.getAction())) launches.add(sent);
        }
        return launches;
    }

    @Test
    public void theRightPasswordOpensTheContent() {
        PasswordDialog activity = open();
        assertEquals("Please enter password to open the test",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The stored password is "Sesame", yet this lowercase entry must open the content, so the
        // test expects case to be ignored.
        submit("sesame");

        // get(0) throws if no launch broadcast was sent.
        Intent launch = launches().get(0);
        // The default is true, so this also fails when the extra is missing.
        assertFalse(launch.getBooleanExtra("HAS_PASSWORD", true));
        assertEquals("content://books/7/test.xml", launch.getStringExtra("CONTENT_ID"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        PasswordDialog activity = open();

        submit("open");

        assertEquals("Invalid Password!", ShadowToast.getTextOfLatestToast());
        assertTrue(launches().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyEntryKeepsTheDialogOpen() {
        PasswordDialog activity = open();

        submit("");

        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
