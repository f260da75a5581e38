/*
 * Checks how the login screen handles a successful sign-in reply without any network call: each
 * test builds the verification activity, passes a JSON reply straight to the sign-in task's
 * post-execute step, then reads the stored values and the activity Robolectric recorded as started
 * next.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.altelin.ignitor.application.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * An accepted sign-in reply handed to the login task stores the ids and token and opens the next
 * screen: the grade selection until setup is complete, then the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAcceptedTest {

    /**
     * The single %s becomes the bare JSON boolean is_setup_complete, so formatting with "false"
     * yields "is_setup_complete":false and selects grade selection.
     */
    private static final String ACCEPTED = "{\"sign_in\":true,\"message\":\"Signed in\",\"device_id\":\"D7\","
            + "\"authentication_token\":\"tok-1\",\"is_setup_complete\":%s,"
            + "\"user\":{\"altelin_id\":\"ES-00001\",\"login_mode\":{\"mode\":\"gmail\"},"
            + "\"profile\":{\"first_name\":\"Asha\",\"photo\":\"/photos/1.jpg\"}}}";

    private MobileVerificationActivity loginScreen() {
        // setup() runs the activity through create, start and resume, so it is live before the
        // reply arrives.
        return Robolectric.buildActivity(MobileVerificationActivity.class).setup().get();
    }

    @Test
    public void acceptedLoginStoresIdsAndTokenAndOpensGradeSelectionUntilSetupIsComplete() {
        MobileVerificationActivity activity = loginScreen();
        // Calling onPostExecute directly on the test thread skips the background step, so only the
        // reply string passed here drives the outcome.
        new NewSignInManager.SocialLoginAsyncTask(activity, new HashMap<String, String>())
                .onPostExecute(String.format(ACCEPTED, "false"));

        // The id must be in the raw USER_INFO preferences file as well as behind the Preferences
        // accessor read next.
        assertEquals("ES-00001", activity.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null));
        Preferences prefs = Preferences.getInstance(activity, true);
        assertEquals("ES-00001", prefs.getAltelinId());
        assertEquals("D7", prefs.getDeviceId());
        assertEquals("tok-1", prefs.getAutologinToken());
        // Robolectric records started intents instead of launching them; this takes the first one
        // the task started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GradeSelectionActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must also be finishing after it hands off.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void acceptedLoginWithCompleteSetupOpensTheHomeScreen() {
        MobileVerificationActivity activity = loginScreen();
        new NewSignInManager.SocialLoginAsyncTask(activity, new HashMap<String, String>())
                .onPostExecute(String.format(ACCEPTED, "true"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The same reply with setup complete leads to the home screen instead.
        assertEquals("com.altelin.ignitor.IgnitorHomeScreenActivity", next.getComponent().getClassName());
    }
}
