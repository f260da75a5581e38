/*
 * Runs the internal DASH engine under Robolectric from metadata JSON built in the test: the dash
 * URL points at a file in a temporary folder, and the OTP params carry Base64 playback info naming
 * video v42. After the load, the main looper is idled so the engine's posted callbacks run before
 * the assertions. An Events listener keeps the loaded item, the load error, each state change as
 * "playWhenReady state" and the last progress value. The engine is released and disposed after
 * each test.
 */
package com.ralronia.aegis.player.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceView;

import com.ralronia.aegis.analytics.AnalyticsSession;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The DASH engine plays a media item from its metadata: loaded, ready, then playing on the clock. */
@RunWith(RobolectricTestRunner.class)
public class VdoDashPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on a plain SurfaceView and a new analytics session.
     */
    private final VdoDashPlayer engine = new VdoDashPlayer(context, new SurfaceView(context), new AnalyticsSession());
    private final Events events = new Events();
    /**
     * The playback info is Base64 of a JSON-like string with an unquoted key; the first test
     * expects the media id v42 to be taken from it.
     */
    private final VdoPlayer.VdoInitParams params = VdoPlayer.VdoInitParams.createParamsWithOtp("otp-1",
            Base64.encodeToString("{ videoId:\"v42\" }".getBytes(), Base64.DEFAULT));

    @After
    public void dispose() {
        engine.release();
        engine.dispose();
    }

    private void load(File manifest) throws Exception {
        // The payload is itself Base64 JSON holding a license URL; the duration below is the
        // string "90", not a number.
        String payload = Base64.encodeToString("{\"licenseUrl\":\"http://localhost/license\"}".getBytes(), Base64.DEFAULT);
        JSONObject meta = new JSONObject().put("urls", new JSONObject().put("dash", Uri.fromFile(manifest).toString()))
                .put("payload", payload).put("title", "Cell division").put("duration", "90");
        // The listener is added before loading so that onLoaded or onLoadError is not missed.
        engine.addPlaybackEventListener(events);
        engine.loadParams(new PlaybackEngine.LoadParams(params, meta.toString(), 0, null));
        // Runs the load callbacks posted to the main thread so the assertions see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localMediaLoadsBecomesReadyAndPlays() throws Exception {
        // newFile creates an empty lesson.mpd; the engine is expected to reach READY with it.
        load(folder.newFile("lesson.mpd"));

        // The listener must get back the very params object that was loaded, not a copy.
        assertSame(params, events.loaded);
        assertEquals("v42", engine.getCurrentMedia().mediaId);
        assertEquals(VdoPlayer.STATE_READY, engine.getPlaybackState());

        engine.setPlayWhenReady(true);
        // Advances the main clock by two seconds with play-when-ready on, letting progress updates
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("true " + VdoPlayer.STATE_READY, events.states.get(events.states.size() - 1));
        // The last reported progress must be at least 1500, which lets it trail the two seconds of
        // clock.
        assertTrue(events.lastProgress >= 1500);
    }

    @Test
    public void aMissingMediaFileIsALoadError() throws Exception {
        // The file is never created, so the manifest cannot be opened.
        load(new File(folder.getRoot(), "gone.mpd"));

        assertEquals(5110, events.loadError.errorCode);
        // A failed load must not also report onLoaded.
        assertEquals(null, events.loaded);
    }

    private static final class Events implements VdoPlayer.PlaybackEventListener {
        VdoPlayer.VdoInitParams loaded;
        ErrorDescription loadError;
        final List<String> states = new ArrayList<>();
        long lastProgress;

        @Override public void onLoading(VdoPlayer.VdoInitParams item) {}
        @Override public void onLoaded(VdoPlayer.VdoInitParams item) { loaded = item; }
        @Override public void onLoadError(VdoPlayer.VdoInitParams item, ErrorDescription error) { loadError = error; }
        @Override public void onProgress(long currentTime) { lastProgress = currentTime; }
        @Override public void onBufferUpdate(long bufferedTime) {}
        @Override public void onSeekTo(long seekedTime) {}
        @Override public void onPlayerStateChanged(boolean playWhenReady, int state) { states.add(playWhenReady + " " + state); }
        @Override public void onMediaEnded(VdoPlayer.VdoInitParams item) {}
        @Override public void onTracksChanged(Track[] previousTracks, Track[] newTracks) {}
        @Override public void onPlaybackSpeedChanged(float playbackSpeed) {}
        @Override public void onError(VdoPlayer.VdoInitParams item, ErrorDescription error) {}
    }
}
