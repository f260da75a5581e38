/*
 * Feeds a refused sign-in reply (sign_in false) straight to the login task's onPostExecute on a
 * real verification screen. It checks that the server's message shows as a toast, that no user id
 * is stored in USER_INFO and that no screen is started.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * A sign-in reply handed to the login task: a refused one tells the user why and stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginResultTest {

    private MobileVerificationActivity loginScreen() {
        return Robolectric.buildActivity(MobileVerificationActivity.class).setup().get();
    }

    @Test
    public void refusedLoginTellsTheUserAndStoresNothing() {
        // setup() creates, starts and resumes the activity before the task reports to it, so the
        // toast and preferences go through a live screen.
        MobileVerificationActivity activity = loginScreen();
        new NewSignInManager.SocialLoginAsyncTask(activity, new HashMap<String, String>())
                .onPostExecute("{\"sign_in\":false,\"message\":\"Invalid School ID or password\"}");

        assertEquals("Invalid School ID or password", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).getString("altelin_id", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
