/*
 * Stores a signed-in user's JSON through UserManager and reads the profile fields back for the
 * current user id in Preferences. clean deletes every user details row whose id starts with DATA-
 * before and after each test.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.altelin.ignitor.application.Preferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's details as the sign-in stores them, and the profile screens read and edit them. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-USR");
        // The like pattern covers both ids these tests use, DATA-USR and DATA-NOBODY.
        AbstractDataManager.getDatabase().delete("altelin_user_details", "altelin_id like 'DATA-%'", null);
    }

    /**
     * A sign-in payload with nested login_mode and profile objects. Only the email varies between
     * calls, so every call describes the same user id.
     */
    private static JSONObject user(String email) throws Exception {
        return new JSONObject("{\"altelin_id\":\"DATA-USR\",\"email\":\"" + email + "\",\"phone_number\":\"98450\","
                + "\"rollno\":\"12\",\"login_mode\":{\"mode\":\"school_id\"},"
                + "\"profile\":{\"first_name\":\"Asha\",\"grade\":\"7\",\"board\":\"CBSE\"}}");
    }

    @Test
    public void aSignedInUserIsStoredAndTheirGradeSelectionKept() throws Exception {
        assertTrue(UserManager.insertOrUpdateIntoUsersTable(user("asha@data.test")));
        // The grade selection set afterwards is what getProfileDetails then reports as name and
        // grade. The board from the stored profile is still read back unchanged.
        UserManager.setGradeSelectionDetails("Ravi", "8");

        assertArrayEquals(new String[] {"Ravi", "8"}, UserManager.getProfileDetails());
        assertEquals("CBSE", new JSONObject(UserManager.getProfileJson("DATA-USR")).getString("board"));
        // The login mode comes from the mode field of the nested login_mode object.
        assertEquals("school_id", UserManager.getLoginMode("DATA-USR"));
        assertEquals("98450", UserManager.getProfilePhoneNumber());
        assertEquals("12", UserManager.getProfileRollno());
    }

    @Test
    public void signingInAgainUpdatesTheOneRow() throws Exception {
        UserManager.insertOrUpdateIntoUsersTable(user("old@data.test"));
        // A second sign-in with the same id still reports success and overwrites the email.
        assertTrue(UserManager.insertOrUpdateIntoUsersTable(user("new@data.test")));

        assertEquals("new@data.test", UserManager.getProfileEmail());
        Cursor rows = AbstractDataManager.getDatabase().rawQuery(
                "select * from altelin_user_details where altelin_id = ?", new String[] {"DATA-USR"});
        // Exactly one row remains for the id.
        assertEquals(1, rows.getCount());
        rows.close();
    }

    @Test
    public void aUserWithNoStoredDetailsReadsAsBlanks() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-NOBODY");
        // With no stored row for this user, setting the grade selection does not show up in the
        // profile details read back below.
        UserManager.setGradeSelectionDetails("Ravi", "8");

        assertEquals("", UserManager.getProfileJson("DATA-NOBODY"));
        assertArrayEquals(new String[] {"", ""}, UserManager.getProfileDetails());
        assertEquals("", UserManager.getProfileName());
        // A missing email or phone reads as a dash, while the name, details and profile JSON read
        // as empty strings.
        assertEquals("-", UserManager.getProfileEmail());
        assertEquals("-", UserManager.getProfilePhoneNumber());
    }
}
