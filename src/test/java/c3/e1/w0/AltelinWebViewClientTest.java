/*
 * Tests AltelinWebViewClient and NCISNew under Robolectric, using a fake keys provider and a book
 * folder under the chip location. Each test writes a file under an opaque stored name. It then
 * adds a keys row that maps the file's source path to that name, together with a mime type, a
 * length, a key and the book folder. The client must find the row from the requested file URL and
 * return the stored bytes, decrypted when the row has a key and unchanged when the key is null.
 * Set-up registers the provider, creates the book folder and points the catalog at it. Tear-down
 * empties the rows and clears the content path, so no test sees another test's book.
 */
package c3.e1.w0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A book's files served from the chip (web view pages, media paths): encrypted files are decrypted with their key
 * from the keys table, plain ones are read as they are, others load normally.
 */
@RunWith(RobolectricTestRunner.class)
public class AltelinWebViewClientTest {

    /** The keys table of the opened books, as the dynamic keys provider answers it. */
    public static class KeysTable extends ContentProvider {
        /**
         * Static, so the test and the provider instance that Robolectric creates share one list.
         * Each row holds the source path, stored name, two empty columns, mime type, length, key
         * and book folder.
         */
        public static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // Both matches ignore case: args[0] is compared with the source path and args[1]
                // with the book folder in row[7]. So a request for /OEBPS/CH1.html finds the row
                // stored as /OEBPS/ch1.html.
                if (args[0].equalsIgnoreCase((String) row[0]) && args[1].equalsIgnoreCase((String) row[7])) {
                    // The book folder is not returned. MatrixCursor.addRow throws unless the
                    // projection the caller passes names exactly these seven columns.
                    cursor.addRow(new Object[] {row[0], row[1], row[2], row[3], row[4], row[5], row[6]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Sixteen ASCII bytes make a 128-bit AES key; encrypt also uses the same bytes as the IV.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    private AltelinWebViewClient client;
    private File book;

    @Before
    public void openBook() throws Exception {
        // Registers KeysTable under the authority of SSF.DYNAMIC_CONTENT_URI, so the client's key
        // lookups reach it.
        Robolectric.setupContentProvider(KeysTable.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        book = new File(Constants.getPowerChipLocation(), "book1");
        book.mkdirs();
        AltelinCatalog.getinstance().setPackage(false);
        // The requested file URLs below point into this folder.
        AltelinCatalog.getinstance().setContentItemPath(book.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new AltelinWebViewClient(activity);
    }

    @After
    public void closeBook() {
        KeysTable.rows.clear();
        // Cleared so that no later test finds this book still open.
        AltelinCatalog.getinstance().setContentItemPath(null);
    }

    private void store(String source, String stored, byte[] content, byte[] key) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(book, stored))) {
            out.write(content);
        }
        // A null key marks a file stored as plain bytes; the length column records the size of the
        // stored file.
        KeysTable.rows.add(new Object[] {source, stored, "", "", "text/html", (long) content.length, key,
                book.getAbsolutePath()});
    }

    private static byte[] encrypt(byte[] plain) throws Exception {
        // CFB8 is a stream mode with no padding, so the encrypted file is exactly as long as the
        // page.
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        return cipher.doFinal(plain);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private WebResourceResponse request(String url) {
        // The web view argument is null; only the URL decides the answer.
        return client.shouldInterceptRequest(null, url);
    }

    @Test
    public void anEncryptedPageIsServedDecrypted() throws Exception {
        byte[] page = "<html><body>Chapter 1</body></html>".getBytes(StandardCharsets.UTF_8);
        store("/OEBPS/ch1.html", "f1a9.bin", encrypt(page), KEY);

        // The path's case differs from the stored source path and a query string is appended, yet
        // the row must still be found.
        WebResourceResponse response = request("file://" + book.getAbsolutePath() + "/OEBPS/CH1.html?page=2");

        assertEquals("text/html", response.getMimeType());
        assertArrayEquals(page, read(response.getData()));
    }

    @Test
    public void aFileWithoutKeyIsServedAsStored() throws Exception {
        byte[] page = "plain".getBytes(StandardCharsets.UTF_8);
        store("/notes.html", "n2.bin", page, null);

        assertArrayEquals(page, read(request("file://" + book.getAbsolutePath() + "/notes.html").getData()));
    }

    @Test
    public void aBooksMediaFileIsFoundWithItsKeyAndStoredPath() throws Exception {
        store("/Audio/Track1.mp3", "a7.bin", encrypt(new byte[] {1, 2, 3}), KEY);

        // The lower-case path audio/track1.mp3 finds the row stored as /Audio/Track1.mp3.
        EncContentInfo info = NCISNew.handleNCISDynamicFilePath(new File(book, "audio/track1.mp3"),
                book.getAbsolutePath(), false, RuntimeEnvironment.getApplication());

        // The path is the book folder joined with the stored name, not the requested name.
        assertEquals(book.getAbsolutePath() + "/a7.bin", info.getOfsFilePath());
        assertArrayEquals(KEY, info.getEncKey());
        assertEquals("text/html", info.getMimeType());
        // Three bytes come in, and CFB8 keeps the encrypted file at 3 bytes; that is the length
        // stored in the row.
        assertEquals(3, info.getFileLength());
    }

    /**
     * No row matches track2, so the lookup throws instead of returning an empty result.
     */
    @Test(expected = FileNotFoundException.class)
    public void aMediaFileMissingFromTheKeysIsNotFound() throws Exception {
        NCISNew.handleNCISDynamicFilePath(new File(book, "audio/track2.mp3"), book.getAbsolutePath(), false,
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void otherRequestsLoadNormally() {
        // null tells the web view to load the URL itself. This must happen for a book file with no
        // row, an asset URL, a file elsewhere on the device and an http URL.
        assertNull(request("file://" + book.getAbsolutePath() + "/missing.html"));
        assertNull(request("file:///android_asset/index.html"));
        assertNull(request("file:///data/data/com.schand.mystudygear/mathjax/MathJax.js"));
        assertNull(request("http://127.0.0.1:8080/index.html"));
    }
}
