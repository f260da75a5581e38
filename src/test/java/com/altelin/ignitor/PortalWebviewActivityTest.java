/*
 * Opens the portal web screen from an intent that carries a base URL, a path and a title. It
 * checks what the screen derives from them: the title text, the URL loaded with the stored token
 * as the Authorization header, and whether back or logout shows. It also checks how link clicks,
 * the page's JavaScript logout and pausing the screen behave.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.ignitor.application.Preferences;
import com.altelin.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The portal page: its address and title from the extras, the sign-in token, the parent's logout. */
@RunWith(RobolectricTestRunner.class)
public class PortalWebviewActivityTest {

    /**
     * Idles the main looper after setup, so work posted during setup has run before the views are
     * checked.
     */
    private static PortalWebviewActivity open(Intent intent) {
        PortalWebviewActivity activity = Robolectric.buildActivity(PortalWebviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Intent portal() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalWebviewActivity.class);
        intent.putExtra(PortalWebviewActivity.KEY_BASE_URL, "http://127.0.0.1:8080");
        intent.putExtra(PortalWebviewActivity.KEY_URL_PATH, "portal/reports");
        intent.putExtra(PortalWebviewActivity.KEY_TITLE, "Reports");
        return intent;
    }

    @Test
    public void opensThePortalPageWithTheSignInToken() {
        Context app = RuntimeEnvironment.getApplication();
        // The token is stored before the screen opens because the page is already loaded by the
        // time open returns.
        Preferences.getInstance(app).setAutologinToken("tok-7");

        PortalWebviewActivity activity = open(portal());

        assertEquals("Reports", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webview));
        assertEquals("http://127.0.0.1:8080/portal/reports", web.getLastLoadedUrl());
        assertEquals("tok-7", web.getLastAdditionalHttpHeaders().get("Authorization"));
        // Without the id that aParentSeesLogoutInsteadOfBack stores, the screen shows back and
        // hides logout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void withoutPathOrTitleTheBaseAndPortalAreUsed() {
        Intent intent = portal();
        intent.removeExtra(PortalWebviewActivity.KEY_URL_PATH);
        intent.removeExtra(PortalWebviewActivity.KEY_TITLE);

        PortalWebviewActivity activity = open(intent);

        // With both extras missing, the title falls back to "Portal" and the URL to the base with
        // a trailing slash.
        assertEquals("Portal", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("http://127.0.0.1:8080/",
                shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aParentSeesLogoutInsteadOfBack() {
        // Storing this id before the screen opens is enough to swap back for logout.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("EP-00042");

        PortalWebviewActivity activity = open(portal());

        assertEquals(View.GONE, activity.findViewById(R.id.back_btn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void appLinksLeaveThePageAndOtherLinksStay() {
        PortalWebviewActivity activity = open(portal());
        WebView webView = activity.findViewById(R.id.webview);

        assertEquals(true, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ignitor://book/12"));
        assertEquals("ignitor://book/12", shadowOf(activity).getNextStartedActivity().getDataString());
        // An http link returns false, so the page loads it in place and no activity is started.
        assertEquals(false, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:8080/x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePageCanSignOutAndLeavingThePortalAsksForASync() {
        ActivityController<PortalWebviewActivity> controller =
                Robolectric.buildActivity(PortalWebviewActivity.class, portal()).setup();
        ShadowLooper.idleMainLooper();
        WebView webView = controller.get().findViewById(R.id.webview);

        ((WebviewFragment.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).logout();
        // The bridge registered as "Android" is called as a page would call it; it shows a
        // "logout" toast and starts the login options from the application context.
        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginOptionsActivity.class.getName(), login.getComponent().getClassName());

        // Pausing the screen sends the sync-all broadcast, so the loop scans every broadcast sent
        // since the test began.
        controller.pause();
        boolean syncAsked = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            syncAsked |= "com.schand.mystudygear.com.altelin.data.sync.all".equals(sent.getAction());
        assertTrue(syncAsked);
    }
}
