/*
 * Exercises the login options screen's local checks, each rejecting input before any server
 * request: a short mobile number, a school-id login with an empty field, and Facebook and Google
 * buttons whose result signs no one in. Tests click real views and read the latest toast or next
 * started activity from Robolectric's shadows.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the login options screen refuses before it asks the server anything. */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsRulesTest {

    /**
     * JUnit makes a new instance per test method, so every test gets its own freshly set-up
     * screen.
     */
    private final LoginOptionsActivity screen = Robolectric.buildActivity(LoginOptionsActivity.class).setup().get();

    @Test
    public void mobileNumberMustHaveTenDigits() {
        ((EditText) screen.findViewById(R.id.mobile_entry)).setText("98765");
        // Five digits fall short of the ten required, so the click only shows a toast.
        screen.findViewById(R.id.fab_mobile_login).performClick();
        assertEquals("Invalid mobile", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolIdLoginNeedsBothFields() {
        // The two labels switch the school-id form: one shows it, the other hides it.
        screen.findViewById(R.id.mylestone_text).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mylestone_login_layout).getVisibility());
        screen.findViewById(R.id.mystudygear_text).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.mylestone_login_layout).getVisibility());
        screen.findViewById(R.id.mylestone_text).performClick();
        ((EditText) screen.findViewById(R.id.school_id)).setText("S100");
        // Only the school id is filled and the other field stays empty, which is enough to refuse.
        screen.findViewById(R.id.fab_mobile_login).performClick();
        assertEquals("Please fill all fields to continue.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndGoogleStandInsSignNoOneIn() {
        // the screen first asks for storage and camera access
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(R.id.custom_fb_button).performClick();
        screen.findViewById(R.id.google_sign_in_button).performClick();
        // The intent started by the clicks is answered with RESULT_OK but no data, which the
        // screen reports as a Google sign-in error.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        assertEquals("Google signin error", ShadowToast.getTextOfLatestToast());
        // Nothing further is started, so the failed result opens no next screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
