/*
 * Starts a local AppServer holding one user with a school UID and password, signs in with that
 * school ID before each test, and checks the account screens against the user rows the sign-in
 * writes. The legacy profile and edit screens show that user. A logged-in status written for
 * another ID logs this one out. The new profile screen's button switches to editing. A password
 * change goes through only when the device keeps the old password, and a photo that cannot be
 * saved leaves no profile row. Rows for both IDs are cleared before and after each test.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.common.app.editprofile.EditProfileActivity;
import com.altelin.common.app.editprofile.PersonalDataActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.AppServer;

/**
 * After a school-ID sign-in the legacy account screens read the signed-in user from the
 * user store the sign-in fills; the new profile screen's first tap on its button starts editing.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * ID is the account the sign-in yields and the tests read back; OTHER exists only to push ID
     * out of its logged-in state.
     */
    static final String ID = "ES-01851", OTHER = "ES-01852";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void start() throws Exception {
        // Clears first, so that rows an earlier run left behind cannot stand in for the ones this
        // sign-in writes.
        clear();
        server = StandInServer.start(app, tmp.newFolder("data"));
        StandInServer.addUser(server, 1850, Map.of("school_uid", "S1851", "password", "secret", "name", "Meera", "email", "meera@example.org"));

        // Fills the local user, status and detail rows that the screens below read.
        SignedIn.withSchoolId(app, "S1851", "secret");
    }

    @After
    public void stop() throws Exception {
        clear();
        server.stop();
    }

    /**
     * Removes every row the sign-in can write for either ID; the altelin_user_details table is
     * reached through the database helper rather than a provider URI.
     */
    private void clear() throws Exception {
        for (String id : new String[] {ID, OTHER}) {
            app.getContentResolver().delete(UserEntry.CONTENT_URI, "edutorid=?", new String[] {id});
            app.getContentResolver().delete(UserStatusEntry.CONTENT_URI, "altelin_id=?", new String[] {id});
        }
        app.getContentResolver().delete(ProfileDataEntry.CONTENT_URI, "user_id=?", new String[] {"1851"});
        BooksOpenHelper.getDatabaseInstance(app).getDatabase().delete("altelin_user_details", "altelin_id=?", new String[] {ID});
    }

    @Test
    public void legacyProfileScreensShowTheSignedInUser() {
        // setup() takes the screen through create, start and resume, so its views are already
        // filled when read.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Meera", ((TextView) profile.findViewById(R.id.student_name)).getText().toString());
        assertEquals("meera@example.org", ((TextView) profile.findViewById(R.id.student_email)).getText().toString());
        // The insti_name field shows the school UID used to sign in.
        assertEquals("S1851", ((TextView) profile.findViewById(R.id.insti_name)).getText().toString());

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The edit screen stays open, and the status row still reads 1 for logged in.
        assertFalse(edit.isFinishing());
        assertEquals(1, UserStatusEntry.getUser(app, ID).getLogin_status());
    }

    @Test
    public void anotherUsersStatusLogsThisOneOut() {
        // Stores a logged-in status for OTHER; afterwards ID reads 0 and OTHER reads 1.
        UserStatusEntry.updateUserStatus(app, new UserStatusEntry(OTHER, "other", 1, 1));
        assertEquals(0, UserStatusEntry.getUser(app, ID).getLogin_status());
        assertEquals(1, UserStatusEntry.getUser(app, OTHER).getLogin_status());
    }

    @Test
    public void firstTapOnTheProfileButtonStartsEditing() {
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, new Intent()).setup().get();
        TextView button = profile.findViewById(R.id.edit_profile);
        // The first click enables profile_name and relabels the button DONE.
        button.performClick();
        assertTrue(profile.findViewById(R.id.profile_name).isEnabled());
        assertEquals("DONE", button.getText().toString());
    }

    @Test
    public void aNewPasswordSetInThePersonalTabReachesThePortal() throws Exception {
        UserEntry user = UserEntry.getUser(app, ID);
        // Kept the way a password sign-in would keep it, so that verification below has something
        // to match.
        user.plain_password = "secret"; // as the earlier sign-in keeps it
        UserEntry.updateUser(app, user);
        PersonalDataActivity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        personal.patternDialog(1);
        // A match opens the new-password dialog, which is then read as the latest dialog.
        assertTrue(personal.verifyCredentials("secret"));
        Dialog newPassword = ShadowDialog.getLatestDialog();
        ((EditText) newPassword.findViewById(R.id.passwd)).setText("secret2");
        // Drops earlier toasts, so the wait below ends only on the toast from this change.
        ShadowToast.reset();
        newPassword.findViewById(R.id.doneButton).performClick();
        // Waits up to 100 × 100 ms, idling the main looper each pass so the toast posted from the
        // other thread is shown.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100); // the portal update runs on a thread of its own
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOldPasswordTheDeviceDoesNotKeepIsRefused() {
        PersonalDataActivity personal = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        personal.patternDialog(1);
        assertFalse(personal.verifyCredentials("secret")); // the school-ID sign-in keeps no password
    }

    @Test
    public void browsingForAPhotoWithNoProfileRowAsksForTheFile() {
        app.getContentResolver().delete(ProfileDataEntry.CONTENT_URI, "user_id=?", new String[] {"1851"});
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Runs AsyncTasks inline, so the work the click starts finishes before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        edit.findViewById(R.id.browseImage).performClick();
        ShadowLooper.idleMainLooper();
        // With no profile row, the browse button answers with a toast instead of opening a picker.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please save the image"));
    }

    @Test
    public void aCameraPhotoThatCannotBeWrittenIsNotRecordedOnTheProfile() {
        app.getContentResolver().delete(ProfileDataEntry.CONTENT_URI, "user_id=?", new String[] {"1851"});
        File taken = new File("/mnt/sdcard/ES-01851.jpg"); // a folder where the photo goes, so the write fails
        // Remembers whether the parent folder was already there, so the cleanup removes only what
        // this test created.
        boolean card = taken.getParentFile().exists();
        taken.delete();
        // Deleting the file and then making directories leaves a folder at the photo path.
        taken.mkdirs();
        try {
            EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // The click starts the camera intent, which the next lines answer.
            edit.findViewById(R.id.myImage).performClick();
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Returns RESULT_OK with the bitmap in the "data" extra, the form a camera capture's
            // thumbnail result takes.
            Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
            ShadowLooper.idleMainLooper();
            try (Cursor row = app.getContentResolver().query(ProfileDataEntry.CONTENT_URI, null, "user_id=?", new String[] {"1851"}, null)) {
                // The failed write leaves no profile row for the user.
                assertEquals(0, row.getCount());
            }
        } finally {
            taken.delete();
            // Removes the parent folder only if this test created it.
            if (!card) taken.getParentFile().delete();
        }
    }
}
