/*
 * Checks the EPUB shelf from end to end under Robolectric. An EPUB fixture is written to the
 * emulated external storage, and the shelf screen's import button is clicked. The test then polls
 * the grid until the fixture's path shows up and taps that cell. The tap must start the contents
 * screen, with the file's path as an extra.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.altelin.ignitorreader.EpubFixture;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The EPUB shelf: importing lists the books found on the card, a tap opens the book's contents. */
@RunWith(RobolectricTestRunner.class)
public class ShelfManagerTest {

    @Test
    public void importedBookOpensItsContents() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        // The fixture is written into this directory, so it is created first in case the emulated
        // card does not exist yet.
        card.mkdirs();
        File epub = EpubFixture.write(card, "managershelf.epub", false);
        ShelfManagerActivity shelf = Robolectric.buildActivity(ShelfManagerActivity.class).setup().get();

        shelf.findViewById(R.id.import_books).performClick();
        GridView grid = shelf.findViewById(R.id.gridView1);
        // Stays -1 until a grid item carries the fixture's path.
        int position = -1;
        // Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper each time
        // so the import's results reach the grid.
        for (int i = 0; i < 200 && position < 0; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            for (int p = 0; p < grid.getCount(); p++) {
                if (((BookIconInfo) grid.getItemAtPosition(p)).getBookPath().equals(epub.getAbsolutePath())) position = p;
            }
        }
        // The position is passed as the item id too. The intent it causes is read back from the
        // activity's shadow rather than run.
        grid.performItemClick(null, position, position);
        Intent toc = shadowOf(shelf).getNextStartedActivity();
        assertEquals(TOCActivity.class.getName(), toc.getComponent().getClassName());
        assertEquals(epub.getAbsolutePath(), toc.getStringExtra("bookpath"));
    }
}
