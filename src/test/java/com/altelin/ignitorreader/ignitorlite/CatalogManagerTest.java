/*
 * Scans the emulated external storage with the CatalogManager singleton. It checks that the EPUB
 * and the PDF placed there become grid items, while the .txt file is passed over. The scan's
 * results arrive while the test waits, so the test polls the item list. It then idles the main
 * looper so the toast posted by the scan can be read.
 */
package com.altelin.ignitorreader.ignitorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.altelin.ignitorreader.EpubFixture;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The catalogue: books found on the card are listed, ready to read, PDFs told apart. */
@RunWith(RobolectricTestRunner.class)
public class CatalogManagerTest {

    @Test
    public void scannedBooksAreListedReadyToRead() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        // The EPUB is written without a nav document, so its contents come from the NCX alone.
        File epub = EpubFixture.write(card, "catalogshelf.epub", false);
        File pdf = new File(card, "catalognotes.pdf");
        pdf.createNewFile();
        new File(card, "catalogskip.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CatalogManager catalog = CatalogManager.getInstance();
        catalog.scanForUnencryptedBooks(activity);
        // Polls up to 200 times at 25 ms, about 5 seconds, until two items are listed. A timeout
        // falls through to the assertions, which then fail.
        for (int i = 0; i < 200 && catalog.getGridItems().size() < 2; i++) {
            Thread.sleep(25);
        }
        // Runs work posted to the main thread, such as the toast checked next.
        ShadowLooper.idleMainLooper();

        assertEquals("2 new books found !", ShadowToast.getTextOfLatestToast());
        // Items are keyed by path because the order in which the scan lists them is not asserted.
        Map<String, BookIconInfo> items = new HashMap<>();
        for (BookIconInfo item : catalog.getGridItems()) {
            items.put(item.getBookPath(), item);
        }
        assertEquals(2, items.size());
        assertTrue(items.get(epub.getAbsolutePath()).isBookReadable());
        assertFalse(items.get(epub.getAbsolutePath()).isPDFBook());
        assertTrue(items.get(pdf.getAbsolutePath()).isPDFBook());
        // The book's name is its file name without the .epub extension.
        assertEquals("catalogshelf", catalog.getNameForBook(epub.getAbsolutePath()));
    }
}
