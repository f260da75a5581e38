package com.altelin.ignitor.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.VideoView;

import c3.e1.w0.SSF;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A chip video plays from its stored file: a keyed one through the local decrypting server. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The key repeats every three bytes: content byte i is XOR-ed with KEY[i % 3].
     */
    static final byte[] KEY = {7, 42, 99};
    /**
     * Static so the provider, which Robolectric creates itself, sees what store set; null makes
     * the row carry no key.
     */
    static byte[] key;

    /** The keys table: the stored file and key of a chip path. */
    public static class Keys extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection as its columns, and the row below has seven
            // values, so a projection of any other width makes addRow throw.
            MatrixCursor c = new MatrixCursor(projection);
            // args[0] is echoed back as the chip path; whatever path is asked for, the row names
            // the same stored file and the current key.
            c.addRow(new Object[]{args[0], "store/clip.mp4", "", "", "video/mp4", 10L, key});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    private File root;
    private final byte[] plain = "frames of a lecture clip".getBytes();

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("chip");
        // The stored path from the provider is taken relative to this root; the plain-file test
        // sees root/store/clip.mp4 as the video address.
        AltelinCatalog.getinstance().setContentItemPath(root.getPath());
        AltelinCatalog.getinstance().setPackage(false); // a book of loose files, not an earlier test's EPUB package
        // Registers the stub under the authority the player queries for keys.
        Robolectric.setupContentProvider(Keys.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        // Runs AsyncTask work on the calling thread, so the player's background steps finish
        // during setup and looper idling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void store(byte[] keyOfFile) throws IOException {
        key = keyOfFile;
        File file = new File(root, "store/clip.mp4");
        // Creates the store folder under the root before the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < plain.length; i++) {
                // With key {7, 42, 99}, bytes 0, 1 and 2 are XOR-ed with 7, 42 and 99, and byte 3
                // with 7 again; XOR-ing with the same key a second time gives the plain bytes
                // back.
                out.write(keyOfFile == null ? plain[i] : plain[i] ^ keyOfFile[i % keyOfFile.length]);
            }
        }
    }

    /** As the topic browser starts an .mp4. */
    private ActivityController<MediaPlayer> launch() {
        // The launch path names B1/clip.mp4, not the stored file; the provider's row is what
        // points the player at store/clip.mp4.
        String path = new File(root, "B1/clip.mp4").getPath();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.media.MediaPlayer"));
        intent.setData(Uri.parse(path));
        intent.putExtra("LAUNCH_FILE_PATH", path);
        intent.putExtra("CONTENT_ID", "B1/Ch1/Clip");
        intent.putExtra("content_type", "animation");
        ActivityController<MediaPlayer> controller = Robolectric.buildActivity(MediaPlayer.class, intent).setup();
        // Runs anything the player posted during setup before the test reads the video view.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static ShadowVideoView video(MediaPlayer activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.surface_view));
    }

    private static byte[] read(String url) throws IOException {
        // Fetches over real HTTP from the local server the player started; the body is collected
        // in memory.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void aKeyedVideoPlaysDecryptedThroughTheLocalServerUntilStopped() throws Exception {
        store(KEY);
        ActivityController<MediaPlayer> controller = launch();
        ShadowVideoView video = video(controller.get());
        String uri = video.getVideoURIString();
        // The URI is passed as the failure message, so a wrong address shows in the report.
        assertTrue(uri, uri.startsWith("http://127.0.0.1:") && uri.contains("?secure="));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Getting the plain bytes back shows the server undid the three-byte XOR.
        assertArrayEquals(plain, read(uri));

        // Pause then stop is the lifecycle that shuts the server; after it, a read must throw
        // IOException and reaching fail means the server still answered.
        controller.pause().stop();
        try {
            read(uri);
            fail("the server still answers");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aVideoWithoutAKeyPlaysFromItsStoredFile() throws Exception {
        store(null);
        ShadowVideoView video = video(launch().get());
        // Without a key the view gets the stored file's path directly, with no server address.
        assertEquals(new File(root, "store/clip.mp4").getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
