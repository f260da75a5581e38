/*
 * Robolectric tests of the .ign video activity. One Tables provider class is registered under
 * three authorities: it answers the seven-column key query with a stored file and KEY while
 * keyStored is true, and keeps whatever the activity inserts or updates in lastUsage. setUp
 * creates an empty store/lesson.ign under a temporary content root, sets the catalog's book and
 * root and the application's current item, and resets both statics. Tests drive the activity
 * through its player callback onFFUpdateTime and its gesture methods, then check the seek bar, the
 * play/pause icon, dialogs, the recorded usage and the music stream volume.
 */
package com.altelin.ignitor.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import c3.e1.w0.SSF;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** A chip video opens through its key entry and plays; watched time and the stop point are kept. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sixteen bytes; SplitVideoNotesTest's provider hands out the same key.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();
    /**
     * Static so the provider instances Robolectric creates read it; false makes the key query
     * return an empty cursor.
     */
    static boolean keyStored;
    /**
     * The last values the activity wrote through any of the three registrations; setUp clears it.
     */
    static ContentValues lastUsage;

    /** The keys table (the stored file and key of a chip path) and the usage table. */
    public static class Tables extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only a seven-column projection gets a row, so any other query through this provider
            // sees an empty cursor.
            if (keyStored && projection.length == 7) {
                c.addRow(new Object[]{args[0], "store/lesson.ign", "", "", "video/ign", 10L, KEY});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            lastUsage = values;
            return uri;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            lastUsage = values;
            // Reports one row updated.
            return 1;
        }
    }

    private File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("chip");
        new File(root, "store").mkdirs();
        // An empty file is enough for the stored path to exist.
        new File(root, "store/lesson.ign").createNewFile();
        Context context = RuntimeEnvironment.getApplication();
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(context, "B1", "Book One"));
        AltelinCatalog.getinstance().setContentItemPath(root.getPath());
        // the topic browser's current item: a video of a topic
        ContentItem topic = new ContentItem();
        ContentItem video = new ContentItem();
        video.setUri("B1/Ch1/Topic1/Video");
        video.setParentNode(topic);
        ((IgnitorApplication) context).currentContextItem = video;
        keyStored = true;
        lastUsage = null;
        // The same class serves keys, dynamic keys and usage, so usage writes end up in lastUsage.
        Robolectric.setupContentProvider(Tables.class, SSF.CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(Tables.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(Tables.class, ProductiveUsageEntry.CONTENT_URI.getAuthority());
    }

    /** The extras TopicBrowserActivity gives a .ign video. */
    private ActivityController<VideoActivity> launch() {
        // The launch path differs from the stored store/lesson.ign; the key row names the file to
        // open.
        String path = new File(root, "B1/lesson.ign").getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.setData(Uri.parse(path));
        intent.putExtra("LAUNCH_FILE_PATH", path);
        intent.putExtra("CONTENT_ID", "B1/Ch1/Topic1/Video");
        intent.putExtra("content_type", "animation");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static int shownIcon(VideoActivity activity) {
        ImageButton button = activity.findViewById(R.id.play_pause);
        // Reads which drawable resource the button was given, so tests can tell the pause icon
        // from the play icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheStoredFileAndRecordsTheTimeWatched() {
        ActivityController<VideoActivity> controller = launch();
        VideoActivity activity = controller.get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The pause icon means playback started without any dialog.
        assertEquals(android.R.drawable.ic_media_pause, shownIcon(activity));

        // the player reports 30 s of a 120 s video
        activity.onFFUpdateTime(30_000_000L, 120_000_000L, false);
        SeekBar seekBar = activity.findViewById(R.id.video_seekbar);
        // Times arrive in microseconds: 120,000,000 is 120 s, so the bar's max is 120 and its
        // progress 30.
        assertEquals(120, seekBar.getMax());
        assertEquals(30, seekBar.getProgress());

        controller.pause();
        // Pausing writes usage, and the milestone string holds the watched span from 0 to 30 s.
        assertTrue(lastUsage.getAsString("mile_stones").contains("[[0,30]]"));
        // seconds 0 to 30 of 120
        assertEquals(25.83f, lastUsage.getAsFloat("status"), 0.01f);
    }

    @Test
    public void aFileThatCannotOpenShowsAnErrorAndCancellingCloses() {
        // With no key row the file cannot open.
        keyStored = false;
        VideoActivity activity = launch().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("cannot open"));
        // Cancelling the dialog rather than pressing a button is what closes the activity once the
        // looper runs.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoppedVideoOffersToResumeAndAFinishedOneStartsOver() {
        ActivityController<VideoActivity> first = launch();
        // Stops at 90 s of 600 s without the end flag, so a stop point is kept.
        first.get().onFFUpdateTime(90_000_000L, 600_000_000L, false);
        // Full teardown, so the second launch is a new activity that reads the stop point back.
        first.pause().stop().destroy();

        ActivityController<VideoActivity> secondController = launch();
        VideoActivity second = secondController.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second launch asks before playing anything.
        assertEquals("Do you want to resume the video?", shadowOf(dialog).getMessage().toString());
        // nothing plays behind the question
        assertEquals(android.R.drawable.ic_media_play, shownIcon(second));
        // Answering yes starts playback, and the icon turns to pause.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.R.drawable.ic_media_pause, shownIcon(second));

        // a video played to its end stores no stop point
        secondController.get().onFFUpdateTime(600_000_000L, 600_000_000L, true);
        // The last update reported the end with the flag true, so this teardown leaves no stop
        // point.
        secondController.pause().stop().destroy();
        // Clears the earlier dialog, so a null below means the third launch showed none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSwipeSeeksByTheDistanceSwipedFromWhereItBegan() {
        VideoActivity activity = launch().get();
        activity.onFFUpdateTime(30_000_000L, 600_000_000L, false);
        View video = activity.findViewById(R.id.video_view);
        video.layout(0, 0, 1000, 600);
        // Finger down at x = 100 in a view laid out 1000 px wide.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
        activity.onDown(down);
        // one gesture reports 100 px, then 200 px from where the finger went down
        activity.onScroll(down, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0), -100, 0);
        // This scroll is 200 px from the down event; the seek counts from the down point and not
        // by summing the two -100 deltas.
        activity.onScroll(down, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 300, 0), -100, 0);
        // 200 px of 1000 is a fifth of 600 s, so 120 s is added to the 30 s position for 150.
        SeekBar seekBar = activity.findViewById(R.id.video_seekbar);
        // 200 px of 1000 is a fifth of 600 s: 30 s + 120 s
        assertEquals(150, seekBar.getProgress());
    }

    @Test
    public void aVideoOpenedWithNoCurrentItemStillPlays() {
        ((IgnitorApplication) RuntimeEnvironment.getApplication()).currentContextItem = null;
        // With currentContextItem cleared, launch still plays and shows no error dialog.
        VideoActivity activity = launch().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(android.R.drawable.ic_media_pause, shownIcon(activity));
    }

    @Test
    public void muteSilencesTheMusicStreamAndUnmuteRestoresIt() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to 7 before launch; the volume bar starts from it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        VideoActivity activity = launch().get();
        SeekBar volume = activity.findViewById(R.id.volume_seekbar);
        assertEquals(7, volume.getProgress());

        // The first tap sets the stream and the bar to 0.
        activity.findViewById(R.id.volume_mute_button).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, volume.getProgress());

        // The second tap restores the 7 held from before muting.
        activity.findViewById(R.id.volume_mute_button).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, volume.getProgress());
    }
}
