/*
 * Tests the DRM video screens without a working licence server. A book with one access record, for
 * guid G1, is made the catalog's current book. The screen opens with a topic's extras, and the
 * player view's surface callbacks are then fired by hand. With access in date, no one-time
 * password arrives: a toast naming the video appears, the latest dialog is closed and play/pause
 * is enabled. With access expired and the view count at its limit, an alert appears instead and no
 * toast.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.ralronia.aegis.player.VdoPlayerView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The DRM video screens: the access check comes first, then the licence server's one-time password. */
@RunWith(RobolectricTestRunner.class)
public class VideoCipherScreensTest {

    @Before
    public void setUp() {
        // AsyncTasks run at once on the calling thread, so work a screen starts in one is done
        // before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Dates are seconds since the epoch, like now(). The access map is keyed by G1, the guid extra
     * topicVideo sets.
     */
    private static AltelinBook bookGranting(long startDate, long endDate, int numberOfTimes, int viewCount) {
        AccessInfo info = new AccessInfo();
        info.startDate = startDate;
        info.endDate = endDate;
        info.numberOfTimes = numberOfTimes;
        info.viewCount = viewCount;
        HashMap<String, AccessInfo> access = new HashMap<>();
        access.put("G1", info);
        // The book id B1 matches the BOOK_ID extra.
        AltelinBook book = new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Book One");
        book.setAccessInfoCacheMap(access);
        return book;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass fills in the component, so one extras-only intent can open any screen. The main
        // looper is idled after setup so work the screen posted has run.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The player view's surface comes up: the host hands out its player. */
    private static void surfaceCreated(Activity activity) {
        // The player view is the root view of the fragment in vdo_fragment_container.
        VdoPlayerView view = (VdoPlayerView) activity.getFragmentManager()
                .findFragmentById(R.id.vdo_fragment_container).getView();
        SurfaceView surface = view.mSurfaceView1;
        // Robolectric has no real surface, so every callback registered on the fake holder is
        // called directly.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long now() {
        // The synchronized date is in milliseconds and is divided down to seconds. For example,
        // now() - 60 is one minute ago.
        return TimeSynchronizer.getInstance(RuntimeEnvironment.getApplication()).getTodayDate() / 1000;
    }

    private static Intent topicVideo() {
        return new Intent().putExtra("VDO_ID", "v42").putExtra("guid", "G1")
                .putExtra("CONTENT_URI", "content://v42").putExtra("BOOK_ID", "B1");
    }

    @Test
    public void aLicensedVideoIsRefusedWhenTheLicenceServerIssuesNoOtp() {
        AltelinCatalog.getinstance().setCurrentBook(bookGranting(now() - 60, now() + 3600, 0, 0));
        VideoCipherActivity activity = open(VideoCipherActivity.class, topicVideo());
        // Playback controls stay disabled until the surface is up.
        assertFalse(activity.findViewById(R.id.play_pause).isEnabled());

        surfaceCreated(activity);

        // The toast text is the message with the video id appended and no space between them.
        assertEquals("Otp not receivedv42", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.play_pause).isEnabled());
    }

    @Test
    public void theBasicPlayerIsRefusedWhenTheLicenceServerIssuesNoOtp() {
        // the deep link's screen, with the extra key its caller puts
        VideoCipherBasicActivity activity = open(VideoCipherBasicActivity.class, new Intent().putExtra("VDO_ID", "v42"));
        // The basic screen needs no current book; the VDO_ID extra is its only input.
        surfaceCreated(activity);

        assertEquals("Otp not receivedv42", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.findViewById(R.id.play_pause).isEnabled());
    }

    @Test
    public void anExpiredVideoWithNoDemoViewsLeftOffersTheStoreAndNeverStartsThePlayer() {
        // The access window ended an hour ago, and viewCount 2 has reached numberOfTimes 2.
        AltelinCatalog.getinstance().setCurrentBook(bookGranting(now() - 7200, now() - 3600, 2, 2));
        VideoCipherActivity activity = open(VideoCipherActivity.class, topicVideo());
        surfaceCreated(activity);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Either access to this item has been expired"));
        assertFalse(activity.findViewById(R.id.play_pause).isEnabled());
        // No toast shows the one-time password path was never reached.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
