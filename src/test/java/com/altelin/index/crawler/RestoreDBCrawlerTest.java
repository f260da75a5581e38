/*
 * Writes a parsed_index.ncx with one navPoint, plus the HTML file it points to, into the chip
 * location. It first removes any earlier /ChipMaths rows, then sends a broadcast addressed to
 * RestoreDBCrawler by explicit class name. It then polls the logical and physical dynamic
 * providers for the replayed rows. The work may finish off the main thread, so find polls instead
 * of reading once.
 */
package com.altelin.index.crawler;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The restore broadcast replays the chip's parsed index into the dynamic content providers. */
@RunWith(RobolectricTestRunner.class)
public class RestoreDBCrawlerTest {

    /**
     * Polls up to 100 times, 100 ms apart, so about ten seconds, for a row whose uri matches, and
     * returns the column's text. It returns null on timeout, which fails the calling assertEquals.
     */
    private static String find(Context context, android.net.Uri table, String uri, String column) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Cursor c = context.getContentResolver().query(table, null, "uri=?", new String[] {uri}, null);
            try {
                if (c != null && c.moveToFirst())
                    return c.getString(c.getColumnIndexOrThrow(column));
            } finally {
                if (c != null) c.close();
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void restoreReplaysTheParsedIndexOfTheChip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File chip = new File(Constants.getPowerChipLocation());
        new File(chip, "chipmaths").mkdirs();
        new File(chip, "chipmaths/index.html").createNewFile();
        try (FileWriter w = new FileWriter(new File(chip, "parsed_index.ncx"))) {
            w.write("<ncx><navMap><navPoint id=\"ChipMaths\" class=\"chapter\" playOrder=\"1\">"
                    + "<navLabel><text>Maths</text></navLabel><content src=\"chipmaths/index.html\"/></navPoint></navMap></ncx>");
        }
        // Removed first so a row from an earlier run cannot satisfy find before the restore has
        // run.
        context.getContentResolver().delete(ContentLogicalEntry.DYNAMIC_CONTENT_URI, "uri=?", new String[] {"/ChipMaths"});
        context.getContentResolver().delete(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, "uri=?", new String[] {"/ChipMaths"});

        context.sendBroadcast(new Intent().setClassName(context, RestoreDBCrawler.class.getName()));
        // Delivers the broadcast to the receiver.
        ShadowLooper.idleMainLooper();

        // The uri is the navPoint id with a leading slash, and the logical row's name is the id
        // itself.
        assertEquals("ChipMaths", find(context, ContentLogicalEntry.DYNAMIC_CONTENT_URI, "/ChipMaths", "name"));
        // The content src is relative in the NCX; the physical row stores it resolved under the
        // chip's absolute path.
        assertEquals(chip.getAbsolutePath() + "/chipmaths/index.html", find(context, ContentPhysicalEntry.DYNAMIC_CONTENT_URI, "/ChipMaths", "src"));
    }
}
