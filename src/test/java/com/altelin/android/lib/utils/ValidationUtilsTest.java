/*
 * Drives the edit-profile activities and calls ValidationUtils directly. ContactDataActivity is
 * checked twice: on back press with an invalid email, and on destroy, where typed contacts must
 * reach the profile table even for a user who had only a user row. The rule test builds bare
 * EditText fields on a plain activity and calls each validator with null for its other two
 * arguments. It checks what each accepts and, for a short password, the error set on the field.
 */
package com.altelin.android.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.view.KeyEvent;
import android.widget.EditText;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.common.app.editprofile.ContactDataActivity;
import com.altelin.common.app.editprofile.R;
import com.altelin.common.app.editprofile.SchoolDataActivity;
import com.altelin.ignitor.application.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the profile screens accept in their fields before they are saved. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void leavingTheContactsWithABadEmailAsksBeforeClosing() {
        // setup brings the activity to resumed, so its fields are laid out and editable.
        ContactDataActivity screen = Robolectric.buildActivity(ContactDataActivity.class).setup().get();
        EditText email = screen.findViewById(R.id.email);
        email.setText("asha@school");

        // True means the back key was consumed rather than closing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Three effects are expected together: the field shows its error, a confirmation dialog
        // asks first, and the activity keeps running.
        assertEquals("Oops! Invalid E-mail", email.getError().toString());
        assertEquals("Invalid data provided. Your changes may not be saved.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(screen.isFinishing());
    }

    /** A signed-in user with a user row and no profile row yet. */
    private static Application userWithoutProfile(String id) {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId(id);
        // Both rows are deleted first, so a rerun again starts from a user without a profile.
        app.getContentResolver().delete(UserEntry.CONTENT_URI, "edutorid=?", new String[] { id });
        // Profile rows are keyed by the digits after the prefix: "ES-00077".substring(3) is
        // "00077", which the lookup below matches as 77.
        app.getContentResolver().delete(ProfileDataEntry.CONTENT_URI, "user_id=?", new String[] { id.substring(3) });
        app.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(
                new UserEntry(id, "secret", 0, 0, 0, 0, "R7", "ravi@example.org")));
        return app;
    }

    @Test
    public void contactDetailsOfAUserWithoutAProfileAreSavedAsTheUsers() {
        Application app = userWithoutProfile("ES-00077");
        ActivityController<ContactDataActivity> contact = Robolectric.buildActivity(ContactDataActivity.class).setup();
        ((EditText) contact.get().findViewById(R.id.address)).setText("12 Lake Road");

        // Destroying the activity is what saves the typed address.
        contact.destroy();

        assertEquals("12 Lake Road", ProfileDataEntry.getUserProfile(app, 77).address);
    }

    @Test
    public void schoolTabOfAUserWithoutAProfileClosesAndTheContactsAreStillSaved() {
        Application app = userWithoutProfile("ES-00078");
        ActivityController<SchoolDataActivity> school = Robolectric.buildActivity(SchoolDataActivity.class).setup();
        ActivityController<ContactDataActivity> contact = Robolectric.buildActivity(ContactDataActivity.class).setup();
        ((EditText) contact.get().findViewById(R.id.address)).setText("12 Lake Road");

        // The school tab is destroyed first; the contacts destroyed afterwards must still be
        // saved.
        school.destroy();
        contact.destroy();

        assertEquals("12 Lake Road", ProfileDataEntry.getUserProfile(app, 78).address);
    }

    /**
     * A standalone field needs only an activity as its context.
     */
    private static EditText field(Activity activity, String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    @Test
    public void eachFieldKeepsItsOwnRule() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();

        // A plus sign and several domain labels are accepted; an empty label after the @ is
        // rejected.
        assertTrue(ValidationUtils.validateEmail(field(a, "asha.k+1@mail.school.in"), null, null));
        assertFalse(ValidationUtils.validateEmail(field(a, "asha@.in"), null, null));
        assertTrue(ValidationUtils.validateMobile(field(a, "9876543210"), null, null));
        // Ten digits pass; a leading country code makes the number fail.
        assertFalse(ValidationUtils.validateMobile(field(a, "+919876543210"), null, null));
        // Four characters is the shortest accepted password: three fails and sets the error
        // checked below.
        assertTrue(ValidationUtils.validatePassword(field(a, "abcd"), null, null));
        EditText shortPassword = field(a, "abc");
        assertFalse(ValidationUtils.validatePassword(shortPassword, null, null));
        assertEquals("Oops! must be atleast 4 digits", shortPassword.getError().toString());
        // The allow-null name check accepts empty text but rejects a space inside a name; the
        // not-null check rejects empty text.
        assertTrue(ValidationUtils.validateNameAllowNull(field(a, ""), null, null));
        assertFalse(ValidationUtils.validateNameAllowNull(field(a, "Anne Marie"), null, null));
        assertFalse(ValidationUtils.validateNameNotNull(field(a, ""), null, null));
        // A hyphen is outside the alphanumeric rule.
        assertFalse(ValidationUtils.validateAlphaNumeric(field(a, "R-17"), null, null));
        // Surrounding spaces are tolerated, while a comma as the decimal mark is rejected.
        assertTrue(ValidationUtils.validateFloatValues(field(a, " 7.5 "), null, null));
        assertFalse(ValidationUtils.validateFloatValues(field(a, "7,5"), null, null));
    }
}
