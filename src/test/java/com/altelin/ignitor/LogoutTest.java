package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.altelin.ignitor.application.IgnitorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging out clears the signed-in flags and returns the user to the login options. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsTheLoginFlagsAndOpensTheLoginOptions() {
        IgnitorApplication app = (IgnitorApplication) RuntimeEnvironment.getApplication();
        SharedPreferences login = app.getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE);
        login.edit().putBoolean("LOGGED_IN", true).putBoolean("STAY_SIGNED_IN", true).commit();

        IgnitorApplication.logoutApplication();

        assertFalse(login.getBoolean("LOGGED_IN", true));
        assertFalse(login.getBoolean("STAY_SIGNED_IN", true));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.altelin.ignitor.LoginOptionsActivity", next.getComponent().getClassName());
    }
}
