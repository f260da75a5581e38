/*
 * Robolectric tests of the Crosswalk browser activity, each building it from an intent made by
 * link, which carries the page address as data plus the IS_ALTELIN extra. One test runs the full
 * setup and checks that the first child of the content frame is the Crosswalk view. One removes
 * the extra and expects an "Invalid URL" toast with the activity finishing. One pauses a set-up
 * activity and expects it to be finishing.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import crosswalk.XWalkAltelinWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Crosswalk browser screen: the page view once the engine has started, refused links, leaving. */
@RunWith(RobolectricTestRunner.class)
public class XWalkSafeBrowserActivityTest {

    /**
     * Builds the intent every test starts from, with the boolean extra set; the refusal test gets
     * its refused link only by removing that extra after this call.
     */
    private static Intent link(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XWalkSafeBrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("IS_ALTELIN", true);
        return intent;
    }

    @Test
    public void showsTheSecureCrosswalkViewOnceTheEngineHasStarted() {
        XWalkSafeBrowserActivity activity = Robolectric.buildActivity(XWalkSafeBrowserActivity.class,
                link("http://127.0.0.1:8080/notes/page.html")).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof XWalkAltelinWebView);
    }

    @Test
    public void aLinkWithoutTheAppsFlagIsRefused() {
        // The address is a loopback page, so the refusal the test sees comes from the missing
        // extra, not from the address.
        Intent intent = link("http://127.0.0.1:8080/");
        intent.removeExtra("IS_ALTELIN");
        XWalkSafeBrowserActivity activity = Robolectric.buildActivity(XWalkSafeBrowserActivity.class, intent)
                .setup().get();

        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheScreenClosesIt() {
        ActivityController<XWalkSafeBrowserActivity> controller = Robolectric.buildActivity(
                XWalkSafeBrowserActivity.class, link("http://www.youtube.com/watch?v=abcDEF12345")).setup();

        // Pausing alone, with no stop or destroy, is enough for the activity to be finishing.
        controller.pause();

        assertTrue(controller.get().isFinishing());
    }
}
