/*
 * Steps through the licence screen with its agree and cancel buttons, checking the title, whether
 * the activity is finishing, and the result code it set. Three agrees walk through terms, then
 * privacy, then refund, and end with RESULT_OK. A cancel after one agree ends with
 * RESULT_CANCELED.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The licence pages: terms, privacy and refund are each accepted in turn; cancel leaves. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {

    @Test
    public void acceptingTheThreePagesInTurnReturnsOk() {
        licenseActivity screen = Robolectric.buildActivity(licenseActivity.class).setup().get();
        TextView title = screen.findViewById(R.id.license_title);

        // Each agree moves the title on to the next page, starting from the terms page.
        screen.findViewById(R.id.license_i_agree).performClick();
        assertEquals("Privacy Policy", title.getText().toString());
        screen.findViewById(R.id.license_i_agree).performClick();
        assertEquals("Refund Policy", title.getText().toString());
        // The screen is still open after two agrees, so only the third agree, given on the refund
        // page, finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.license_i_agree).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelLeavesWithoutAccepting() {
        licenseActivity screen = Robolectric.buildActivity(licenseActivity.class).setup().get();
        // One agree comes first, so cancel is tested from the privacy page and not from the first
        // page.
        screen.findViewById(R.id.license_i_agree).performClick();
        screen.findViewById(R.id.license_cancel).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
