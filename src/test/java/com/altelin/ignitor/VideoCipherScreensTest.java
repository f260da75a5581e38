package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The DRM video screens: the access check comes first, then the licence server's one-time password. */
@RunWith(RobolectricTestRunner.class)
public class VideoCipherScreensTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void theBasicPlayerIsRefusedWhenTheLicenceServerIssuesNoOtp() {
        // the deep link's screen, with the extra key its caller puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCipherBasicActivity.class)
                .putExtra("VDO_ID", "v42");
        VideoCipherBasicActivity activity = Robolectric.buildActivity(VideoCipherBasicActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.play_pause).isEnabled());

        // the player view's surface comes up: the player is handed out and asks for an OTP
        VdoPlayerView view = (VdoPlayerView) activity.getFragmentManager()
                .findFragmentById(R.id.vdo_fragment_container).getView();
        SurfaceView surface = view.mSurfaceView1;
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Otp not receivedv42", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.play_pause).isEnabled());
    }

    @Test
    public void anExpiredVideoWithNoDemoViewsLeftOffersTheStoreAndNeverStartsThePlayer() {
        long now = TimeSynchronizer.getInstance(RuntimeEnvironment.getApplication()).getTodayDate() / 1000;
        AccessInfo expired = new AccessInfo();
        expired.startDate = now - 7200;
        expired.endDate = now - 3600;
        expired.numberOfTimes = 2;
        expired.viewCount = 2;
        HashMap<String, AccessInfo> access = new HashMap<>();
        access.put("G1", expired);
        AltelinBook book = new AltelinBook(RuntimeEnvironment.getApplication(), "B1", "Book One");
        book.setAccessInfoCacheMap(access);
        AltelinCatalog.getinstance().setCurrentBook(book);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCipherActivity.class)
                .putExtra("VDO_ID", "v42").putExtra("guid", "G1")
                .putExtra("CONTENT_URI", "content://v42").putExtra("BOOK_ID", "B1");
        VideoCipherActivity activity = Robolectric.buildActivity(VideoCipherActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Either access to this item has been expired"));
        assertFalse(activity.findViewById(R.id.play_pause).isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
