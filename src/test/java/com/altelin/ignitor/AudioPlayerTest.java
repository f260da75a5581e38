/*
 * Exercises AudioPlayer inside a bare Activity whose content view is a FrameLayout carrying the
 * audio container id. setUp creates an mp3 under a temporary chip folder and registers Tables
 * behind both the keys-table and usage-table authorities. It also makes every ShadowMediaPlayer
 * report a 185000 ms track, captures the MediaPlayer the player creates, and initializes and
 * starts the player for one ContentItem. The tests drive the panel's button, seek bar and
 * completion callback, then check the views, the player and the last usage row Tables kept.
 * tearDown closes the player and clears the catalog's current book.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.SSF;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.ignitor.application.ContentItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** An mp3 of a book plays in the activity's audio panel; closing it records the time listened. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because Robolectric creates the provider instance itself. It is reset to null in
     * setUp, and null means nothing was recorded.
     */
    static ContentValues lastUsage;

    /** The keys table (the stored file of a chip path, no key: a plain file) and the usage table. */
    public static class Tables extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its uri or selection, answers with one seven-value row; the
            // projection must name seven columns and the selection arguments must not be empty.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{args[0], "store/song.mp3", "", "", "audio/mpeg", 10L, null});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the values are kept, and the table uri is returned as the new row's uri.
            lastUsage = values;
            return uri;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private Activity activity;
    private FrameLayout container;
    private MediaPlayer player;
    private AudioPlayer audioPlayer;
    private File root;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("chip");
        // Only store/song.mp3 exists under the chip folder; the B1/song.mp3 path later given to
        // the player is never created.
        new File(root, "store").mkdirs();
        new File(root, "store/song.mp3").createNewFile();
        // One provider class serves both authorities, so key lookups and usage inserts reach the
        // same static state.
        Robolectric.setupContentProvider(Tables.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(Tables.class, DetailUsageEntry.CONTENT_URI.getAuthority());
        lastUsage = null;
        // a 3:05 track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        // Runs for each MediaPlayer created, so the field holds the latest one for the tests'
        // state checks.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // The player adds its panel to the view with this id; the tests count the container's
        // children to see the panel removed.
        container.setId(R.id.audio_container);
        activity.setContentView(container);

        ContentItem item = new ContentItem();
        item.setUri("B1/Ch1/Song");
        item.setName("The Song");
        item.setBookId("B1");
        item.setParentPath(root.getPath());
        // as the topic browser starts it: the item, its name and its file on the chip
        audioPlayer = new AudioPlayer(activity, item, item.getName(), new File(root, "B1/song.mp3").getPath());
        // initialize must come before start.
        audioPlayer.initialize();
        audioPlayer.start();
    }

    @After
    public void tearDown() {
        audioPlayer.close();
        // The catalog is a singleton that outlives the test, so the book one test sets must not
        // reach the next.
        AltelinCatalog.getinstance().setCurrentBook(null);
    }

    private int shownIcon() {
        ImageButton button = activity.findViewById(R.id.play_pause_in_audio_play);
        // The drawable's source resource id tells the play icon from the pause icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheStoredFileAndClosingRecordsTheUsage() {
        // The book is set only here; the other test leaves it unset and expects no usage row.
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(activity, "B1", "Book One"));
        assertTrue(player.isPlaying());
        assertEquals("The Song", ((TextView) activity.findViewById(R.id.sub_topic_name_audio_file_id)).getText().toString());
        // Zero seconds played out of 185 gives 00:00/03:05.
        assertEquals("00:00/03:05", ((TextView) activity.findViewById(R.id.audio_time_status_id)).getText().toString());
        assertEquals(185, ((SeekBar) activity.findViewById(R.id.seekBar_audio_bar)).getMax());
        assertEquals(R.drawable.audioplayer_pause_btn, shownIcon());

        // One click while playing pauses the player and swaps the icon to play.
        activity.findViewById(R.id.play_pause_in_audio_play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.audioplayer_play_btn, shownIcon());

        activity.findViewById(R.id.bt_audio_close).performClick();
        // Closing removes the panel and inserts one usage row for the current book.
        assertEquals(0, container.getChildCount());
        assertEquals("B1", lastUsage.getAsString("book_id"));
        assertEquals("audio", lastUsage.getAsString("class_type"));
        assertEquals("mp3", lastUsage.getAsString("file_type"));
    }

    @Test
    public void aUserSeekMovesThePlayerAndTheEndClosesThePanelUnrecordedWithoutABook() {
        SeekBar seekBar = activity.findViewById(R.id.seekBar_audio_bar);
        seekBar.setProgress(65);
        // setProgress reports fromUser false, so the listener is called directly with true, as a
        // user drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 65, true);
        // Progress counts seconds: 65 shows as 01:05.
        assertEquals("01:05/03:05", ((TextView) activity.findViewById(R.id.audio_time_status_id)).getText().toString());
        // Lets the seek reach the player before its position is read.
        ShadowLooper.idleMainLooper();
        // the player keeps playing after the seek, so a few milliseconds may have passed
        assertEquals(65000, player.getCurrentPosition(), 500);

        // The completion callback is called directly instead of playing to the end.
        audioPlayer.onCompletion(player);
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
        // No current book was set, so closing at the end inserts no usage row.
        assertNull(lastUsage);
    }
}
