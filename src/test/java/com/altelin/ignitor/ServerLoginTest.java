/*
 * Starts an AppServer on a temporary folder before each test, adds one user to it and drives the
 * real login screens through button clicks. It polls for the next screen because the sign-in tasks
 * reach the server on background threads. One test signs in with school ID and password and checks
 * the stored id and profile name. The other sends a mobile number, reads the OTP the server saved,
 * submits it, then saves a name and grade. Device rows for both ids are deleted before and after
 * each test, and the server is stopped afterwards.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.altelin.android.datamanagers.UserManager;
import com.altelin.ignitor.application.Preferences;
import com.altelin.android.content.BooksOpenHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import server.AppServer;

/**
 * Sign-in on the login options screen against the server stand-in: a user added to it with
 * school ID and password, and a new mobile number with the OTP the server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    /**
     * The id the server gave the added user, which sign-in must store on the device.
     */
    private String altelinId;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(app, tmp.newFolder("data"));
        altelinId = StandInServer.addUser(server, 4100, Map.of("school_uid", "S4101", "password", "secret", "name", "Asha"))
                .get("altelin_id").getAsString();
        clear();
    }

    @After
    public void stop() throws Exception {
        clear();
        server.stop();
    }

    /**
     * Deletes the device rows of both ids these tests use, so rows from an earlier test or run do
     * not carry into the next.
     */
    private void clear() throws Exception {
        BooksOpenHelper.getDatabaseInstance(app).getDatabase()
                .delete("altelin_user_details", "altelin_id IN (?, ?)", new String[] {"ES-04101", "ES-04102"});
    }

    /**
     * Polls up to 300 times, 100 ms apart (about 30 seconds), running the main looper each time so
     * callbacks posted there can start the next screen; returns null if none starts.
     */
    private static Intent nextScreen(android.app.Activity screen) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(100); // the tasks ask the server on background threads
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void addedUserSignsInAndTheHomeScreenOpens() throws Exception {
        LoginOptionsActivity screen = Robolectric.buildActivity(LoginOptionsActivity.class).setup().get();
        shadowOf(screen).getNextStartedActivity(); // the storage and camera permission request
        screen.findViewById(R.id.mylestone_text).performClick();
        ((EditText) screen.findViewById(R.id.school_id)).setText("S4101");
        ((EditText) screen.findViewById(R.id.school_id_password)).setText("secret");
        screen.findViewById(R.id.fab_mobile_login).performClick();

        Intent next = nextScreen(screen);
        assertEquals(IgnitorHomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself once the home screen starts.
        assertTrue(screen.isFinishing());
        // The server's id lands both in USER_INFO and in Preferences, and the name given to the
        // server becomes the profile name.
        assertEquals(altelinId, app.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null));
        assertEquals(altelinId, Preferences.getInstance(app).getAltelinId());
        assertEquals("Asha", UserManager.getProfileName());
    }

    @Test
    public void newMobileNumberSignsInWithTheOtpAndChoosesItsGrade() throws Exception {
        LoginOptionsActivity screen = Robolectric.buildActivity(LoginOptionsActivity.class).setup().get();
        shadowOf(screen).getNextStartedActivity(); // the storage and camera permission request
        ((EditText) screen.findViewById(R.id.mobile_entry)).setText("9876504102");
        screen.findViewById(R.id.fab_mobile_login).performClick();
        Intent verify = nextScreen(screen);
        assertEquals(MobileVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("9876504102", verify.getStringExtra("mobile_number"));

        MobileVerificationActivity otpScreen = Robolectric.buildActivity(MobileVerificationActivity.class, verify).setup().get();
        // The server starts empty for each test, so the first stored OTP is the one this test's
        // request created.
        String otp = server.col("otps").get(0).getAsJsonObject().get("otp").getAsString();
        ((EditText) otpScreen.findViewById(R.id.otp_et)).setText(otp);
        otpScreen.findViewById(R.id.otp_submit).performClick();
        Intent next = nextScreen(otpScreen);
        // An unknown number leads to grade selection rather than home, with the new id ES-04102
        // and the mobile number already stored.
        assertEquals(GradeSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ES-04102", Preferences.getInstance(app).getAltelinId());
        assertEquals("9876504102", app.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("mobile", null));

        // the new user's name and grade are saved on the server, in the session of the sign-in
        GradeSelectionActivity grade = Robolectric.buildActivity(GradeSelectionActivity.class, next).setup().get();
        ((EditText) grade.findViewById(R.id.name)).setText("Ravi");
        ((android.widget.Spinner) grade.findViewById(R.id.select_grade)).setSelection(3);
        grade.findViewById(R.id.fab_login).performClick();
        assertEquals(IgnitorHomeScreenActivity.class.getName(), nextScreen(grade).getComponent().getClassName());
        // The test reads the new user at index 2 of users, and the expected grade is read back
        // from the spinner rather than hard-coded.
        JsonObject saved = server.col("users").get(2).getAsJsonObject();
        assertEquals("Ravi", saved.get("name").getAsString());
        assertEquals(grade.<android.widget.Spinner>findViewById(R.id.select_grade).getSelectedItem().toString(), saved.get("grade").getAsString());
    }
}
