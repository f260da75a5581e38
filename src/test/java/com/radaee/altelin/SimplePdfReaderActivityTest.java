/*
 * Runs the PDF reader activity under Robolectric against a two-page PDF that PDFBox writes with a
 * user password into a temporary chip folder. One in-test content provider is registered under
 * both the key authority and the usage authority: it answers key lookups from the static flags and
 * records whatever usage values the activity writes. Each test builds the activity from an intent
 * that names a book path and a content id, then checks the page label, the seek bar and the last
 * recorded usage. The provider and the tests share the static fields, so setUp resets them before
 * every test.
 */
package com.radaee.altelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.SSF;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.radaee.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A protected PDF opens with its content key, and each page read becomes a usage milestone. */
@RunWith(RobolectricTestRunner.class)
public class SimplePdfReaderActivityTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so a PDF written by one test is
     * never seen by the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returned as the last column of the key row; setUp must keep the PDF's user password in step
     * with these bytes, or the first test cannot open the file.
     */
    static final byte[] KEY = {0x01, 0x02, (byte) 0xab};
    /**
     * When false, query returns an empty cursor, which makes the content path look as if it had no
     * key entry.
     */
    static boolean keyStored;
    /**
     * Values of the most recent insert or update through either authority; null means nothing has
     * been written since setUp.
     */
    static ContentValues lastUsage;

    /** The keys table: the stored file and key of a content path. */
    public static class Keys extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Only a projection of exactly seven columns gets a row; any other projection gets an
         * empty cursor with the caller's columns, and a row needs at least one selection argument.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (keyStored && projection.length == 7) {
                // Values fill the caller's columns in order: the looked-up path, a stored file
                // relative to the content root, two empty strings, the mime type, a size of 100
                // and the key. The stored path is store/ch1.pdf, not the intent's B1/ch1.pdf, so
                // the first test can open a PDF only by following this row.
                c.addRow(new Object[]{args[0], "store/ch1.pdf", "", "", "application/pdf", 100L, KEY});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Insert and update both record the values, so the tests see the usage entry whichever
         * call the activity makes.
         */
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
            // Reports one changed row, as if the usage entry already existed.
            return 1;
        }
    }

    private File root;

    @Before
    public void setUp() throws Exception {
        // Fresh per test; it becomes the content root set on the catalog below.
        root = tmp.newFolder("chip");
        // the user password is the key's hex form
        writePdf(new File(root, "store/ch1.pdf"), "0102ab");
        Context context = RuntimeEnvironment.getApplication();
        // The catalog is a singleton that outlives a single test, so the book, root and package
        // flag are set again before each test.
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(context, "B1", "Book One"));
        AltelinCatalog.getinstance().setContentItemPath(root.getPath());
        AltelinCatalog.getinstance().setPackage(false);
        keyStored = true;
        lastUsage = null;
        // The same provider class serves both authorities, so key lookups and usage writes share
        // the static fields above.
        Robolectric.setupContentProvider(Keys.class, SSF.DYNAMIC_CONTENT_URI.getAuthority());
        Robolectric.setupContentProvider(Keys.class, ProductiveUsageEntry.CONTENT_URI.getAuthority());
    }

    /**
     * Writes two blank pages protected with 128-bit encryption, owner password "owner" and the
     * given user password; mkdirs is needed because store/ and B1/ do not exist yet in the new
     * folder.
     */
    private static void writePdf(File file, String password) throws Exception {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            doc.save(file);
        }
    }

    /**
     * The data is a bare file path with no scheme; in the first test no file exists at B1/ch1.pdf,
     * so the PDF opened there can only come from the key row.
     */
    private Intent intent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimplePdfReaderActivity.class);
        intent.setData(Uri.parse(new File(root, "B1/ch1.pdf").getPath()));
        intent.putExtra("CONTENT_ID", "B1/Chapter One/Notes");
        intent.putExtra("content_type", "faculty-notes");
        return intent;
    }

    @Test
    public void opensWithTheKeyAndRecordsPagesRead() {
        ActivityController<SimplePdfReaderActivity> controller =
                Robolectric.buildActivity(SimplePdfReaderActivity.class, intent()).setup();
        SimplePdfReaderActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.page_number);
        assertEquals("Page 1 of 2", label.getText().toString());
        // After setup (create through resume) only the first page has been shown, so the recorded
        // milestone spans page 0 to page 0.
        assertTrue(lastUsage.getAsString("mile_stones").contains("[[0,0]]"));

        SeekBar seekBar = activity.findViewById(R.id.reader_seekbar);
        seekBar.setProgress(2);
        // The listener is called by hand with fromUser set to true, as a user drag would; progress
        // 2 is expected to show the second and last page.
        Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
        assertEquals("Page 2 of 2", label.getText().toString());

        // The usage asserted next is expected to be written by the time onPause finishes.
        controller.pause();
        // both pages were read: one milestone from page 0 to 1, the whole document
        assertTrue(lastUsage.getAsString("mile_stones").contains("[[0,1]]"));
        // Two of two pages read gives a status of 100, checked within 0.01.
        assertEquals(100f, lastUsage.getAsFloat("status"), 0.01f);
    }

    @Test
    public void withoutItsKeyAProtectedPdfStaysClosed() throws Exception {
        // The provider now finds no key for the content path.
        keyStored = false;
        // the path without a key entry is opened as it is: here a file protected with another key
        writePdf(new File(root, "B1/ch1.pdf"), "99");
        ActivityController<SimplePdfReaderActivity> controller =
                Robolectric.buildActivity(SimplePdfReaderActivity.class, intent()).create();
        assertTrue(controller.get().isFinishing());
        assertEquals("Unable to open pdf", ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle, so a usage write made during teardown would still show
        // up in lastUsage.
        controller.destroy();
        // nothing was read, so no usage entry of zero pages is stored
        assertNull(lastUsage);
    }
}
