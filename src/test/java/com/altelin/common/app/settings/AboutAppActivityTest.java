/*
 * Opens AboutAppActivity, checks its title and its tab bar, then clicks each of the four policy
 * tabs in turn. After each click it checks that the web view shows an asset page whose h1 matches
 * that tab.
 */
package com.altelin.common.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.ignitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About: the title and the policy tabs show, and each tab shows its page from the app's assets. */
@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    @Test
    public void eachTabShowsItsPolicyPage() throws Exception {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("About Us", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
        assertTrue(about.findViewById(R.id.llayout).isShown());
        WebView page = about.findViewById(R.id.license_webview);
        // tabs and titles are paired by index; the first tab, license_agreement, shows the About
        // Us page.
        int[] tabs = {R.id.license_agreement, R.id.terms_of_use, R.id.privacy_policy, R.id.refund_policy};
        String[] titles = {"About Us", "Terms of Use", "Privacy Policy", "Refund Policy"};
        for (int i = 0; i < tabs.length; i++) {
            about.findViewById(tabs[i]).performClick();
            assertTrue(page.isShown());
            String asset = shadowOf(page).getLastLoadedUrl().replace("file:///android_asset/", "");
            // Reads the whole asset as UTF-8 so its heading can be matched as text.
            String html = new String(about.getAssets().open(asset).readAllBytes(), "UTF-8");
            assertTrue(html.contains("<h1>" + titles[i] + "</h1>"));
        }
    }
}
