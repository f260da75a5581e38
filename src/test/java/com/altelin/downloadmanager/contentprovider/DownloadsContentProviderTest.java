/*
 * Walks one download row through the downloads provider. It inserts a DownloadEntry with
 * STATUS_START_DOWNLOAD, finds it under that status's URI, moves it to STATUS_EXECUTION through
 * the row URI that the insert returned, and then deletes it by that URI.
 */
package com.altelin.downloadmanager.contentprovider;

import static org.junit.Assert.assertEquals;
import static com.altelin.Cursors.one;

import android.content.ContentResolver;
import android.net.Uri;

import com.altelin.android.lib.pojos.DownloadEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A download request stored, found by status, advanced and removed through the downloads authority. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsContentProviderTest {

    /**
     * The provider is reached by its authority through the application's resolver.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void downloadInsertQueryUpdateDelete() {
        // the databases live at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(DownloadEntry.CONTENT_URI, "request_id=?", new String[] {"test-r1"});
        // Created with STATUS_START_DOWNLOAD so that the status URI below finds the row.
        DownloadEntry entry = new DownloadEntry("test-r1", "book.zip", 10L, "http://127.0.0.1/book.zip",
                DownloadEntry.STATUS_START_DOWNLOAD, "u1", null, 0, null, "/tmp/d", 0L);
        // Keeps the returned row URI; the update and delete address the row by it, with no
        // selection.
        Uri row = resolver.insert(DownloadEntry.CONTENT_URI, entry.getVlaues());

        // Appending a status value to STATUS_FIELD_CONTENT_URI limits the query to rows in that
        // status.
        Uri started = Uri.withAppendedPath(DownloadEntry.STATUS_FIELD_CONTENT_URI, DownloadEntry.STATUS_START_DOWNLOAD);
        assertEquals("test-r1", one(resolver.query(started, DownloadEntry.PROJECTION, "request_id=?", new String[] {"test-r1"}, null), "request_id"));

        // Changes only the status on the same entry, so the update rewrites the row's values with
        // the new status.
        entry.status = DownloadEntry.STATUS_EXECUTION;
        assertEquals(1, resolver.update(row, entry.getVlaues(), null, null));
        assertEquals(DownloadEntry.STATUS_EXECUTION, one(resolver.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {"test-r1"}, null), "status"));

        assertEquals(1, resolver.delete(row, null, null));
        // Once the row is deleted, the same query gives no status.
        assertEquals(null, one(resolver.query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, "request_id=?", new String[] {"test-r1"}, null), "status"));
    }
}
