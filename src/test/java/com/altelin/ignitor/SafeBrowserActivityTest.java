/*
 * Opens the in-app browser with intents that carry a data URI, the app's flag extra and content,
 * type and book extras, then checks how each kind of link is handled. Web pages and local files
 * load in the WebView, a YouTube video hands off to the player screen, a playlist is embedded as
 * HTML, and a link without the flag is refused. The tests also check the usage row written on
 * pause, the back key and the parsing of video ids from each link form.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.ignitor.youtubeplayer.AltelinSecureYoutubePlayerActivity;
import com.altelin.usagecontentprovider.DetailUsagesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser: web links, local pages, YouTube videos and playlists, refused links. */
@RunWith(RobolectricTestRunner.class)
public class SafeBrowserActivityTest {

    /**
     * Builds a launch intent with the flag extra and the content, type and book extras the screen
     * records usage under; tests remove extras to cover missing ones.
     */
    private static Intent link(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafeBrowserActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("IS_ALTELIN", true);
        intent.putExtra("CONTENT_ID", "c-1");
        intent.putExtra("content_type", "weblink");
        intent.putExtra("BOOK_ID", "b-1");
        return intent;
    }

    /**
     * The web view is the first child of the activity's content frame, so it is reached by
     * position rather than by id.
     */
    private static ShadowWebView webView(SafeBrowserActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return shadowOf((AltelinWebView) content.getChildAt(0));
    }

    @Test
    public void opensAWebLinkInTheSecureWebView() {
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("http://127.0.0.1:8080/notes/page.html")).setup().get();

        ShadowWebView web = webView(activity);
        assertEquals("http://127.0.0.1:8080/notes/page.html", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("AndroidFunction"));
    }

    @Test
    public void theTimeOnAPageIsRecordedWhenItIsLeft() {
        // Registers the usage provider under its authority, so the row written on pause reaches a
        // real provider in the test.
        Robolectric.setupContentProvider(DetailUsagesContentProvider.class,
                DetailUsageEntry.CONTENT_URI.getAuthority());
        Robolectric.buildActivity(SafeBrowserActivity.class, link("http://127.0.0.1:8080/usage.html"))
                .setup().pause();

        // The usage row is keyed by the URL and the content id joined with "$$"; moveToLast reads
        // the newest matching row if others exist.
        try (Cursor usage = RuntimeEnvironment.getApplication().getContentResolver().query(
                DetailUsageEntry.CONTENT_URI, DetailUsageEntry.PROJECTION, "uri=?",
                new String[] {"http://127.0.0.1:8080/usage.html$$c-1"}, null)) {
            assertTrue(usage.moveToLast());
            assertEquals("weblink", usage.getString(usage.getColumnIndex("class_type")));
            assertEquals("html", usage.getString(usage.getColumnIndex("file_type")));
            assertEquals("b-1", usage.getString(usage.getColumnIndex("book_id")));
        }
    }

    @Test
    public void opensALocalPageAsAFileUrl() {
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("/sdcard/book/index_ignscape.html")).setup().get();

        assertEquals("file:///sdcard/book/index_ignscape.html", webView(activity).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aYoutubeVideoOpensThePlayerScreen() {
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("https://www.youtube.com/watch?v=abcDEF12345&t=3")).setup().get();

        // The video id comes from the v parameter, without the t parameter after it, and the
        // content id is passed to the player with it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AltelinSecureYoutubePlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("abcDEF12345", started.getStringExtra("video_id"));
        assertEquals("c-1", started.getStringExtra("CONTENT_ID"));
        // The browser finishes itself once the player is started.
        assertTrue(activity.isFinishing());
        AltelinSecureYoutubePlayerActivity player = Robolectric.buildActivity(
                AltelinSecureYoutubePlayerActivity.class, started).setup().get();
        // The player is then built from the same intent to check that it requests sensor
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void aYoutubePlaylistPlaysEmbeddedWithAutoplay() {
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("http://www.youtube.com/playlist?list=PL42")).setup().get();

        // A playlist is not loaded by URL; it is written into the page as HTML with an embed URL
        // built from the list id plus autoplay=1 and rel=0.
        ShadowWebView.LoadData page = webView(activity).getLastLoadData();
        assertTrue(page.data.contains(
                "src=\"http://www.youtube.com/embed?listType=playlist&list=PL42&autoplay=1&rel=0\""));
    }

    @Test
    public void aLinkWithoutTheAppsFlagIsRefused() {
        Intent intent = link("http://127.0.0.1:8080/");
        intent.removeExtra("IS_ALTELIN");
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class, intent).setup().get();

        // Removing only the flag extra is enough for the screen to toast "Invalid URL" and finish.
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesThePage() {
        SafeBrowserActivity activity = Robolectric.buildActivity(SafeBrowserActivity.class,
                link("http://127.0.0.1:8080/")).setup().get();

        // Back leaves an empty URL as the web view's last load and finishes the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertEquals("", webView(activity).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youtubeVideoIdsAreFoundInEveryLinkForm() {
        // Short youtu.be links, /embed/ and /v/ paths, and a v parameter anywhere in the query all
        // yield the same 11-character id; a playlist, or a host other than YouTube, gives null.
        assertEquals("abcDEF12345", SafeBrowserActivity.getYoutubeVideoId("https://youtu.be/abcDEF12345"));
        assertEquals("abcDEF12345", SafeBrowserActivity.getYoutubeVideoId("http://www.youtube.com/embed/abcDEF12345?rel=0"));
        assertEquals("abcDEF12345", SafeBrowserActivity.getYoutubeVideoId("https://www.youtube-nocookie.com/v/abcDEF12345"));
        assertEquals("abcDEF12345", SafeBrowserActivity.getYoutubeVideoId("https://m.youtube.com/watch?feature=share&v=abcDEF12345"));
        assertNull(SafeBrowserActivity.getYoutubeVideoId("http://www.youtube.com/playlist?list=PL42"));
        assertNull(SafeBrowserActivity.getYoutubeVideoId("http://127.0.0.1/watch?v=abcDEF12345"));
    }
}
