package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The launcher intent opens the splash, and after its delay the login options or, logged in, home. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void loggedOutOpensLoginOptions() {
        List<Activity> screens = AppRun.launch("", 4); // the walk ends at the permission request it makes
        assertEquals(2, screens.size());
        assertEquals(SplashScreen.class, screens.get(0).getClass());
        assertEquals(LoginOptionsActivity.class, screens.get(1).getClass());
    }

    @Test
    public void loggedInOpensHome() {
        List<Activity> screens = AppRun.launch("LOGIN_PREFS.LOGGED_IN=true", 2);
        assertEquals(SplashScreen.class, screens.get(0).getClass());
        assertEquals(IgnitorHomeScreenActivity.class, screens.get(1).getClass());
    }
}
