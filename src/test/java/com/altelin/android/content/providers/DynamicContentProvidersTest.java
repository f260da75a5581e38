/*
 * Round-trips rows through the dynamic content providers using the resolver of the Robolectric
 * application. Each test first deletes rows left under its own test uri, then inserts, reads back
 * and removes what it added. The logical test reaches its row by the id uri the insert returns and
 * by a path appended to the uri-field content uri. The physical test finds its row through the
 * collection uri with a selection on the uri column.
 */
package com.altelin.android.content.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dynamic content database (put in place from the app's asset on first use) through the
 * logical and physical dynamic authorities, as the index crawler fills it.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicContentProvidersTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads one column of the first row and closes the cursor in every case. A null or empty
     * cursor yields null, which the checks after a delete rely on. A missing column still throws,
     * but only after the close in finally has run.
     */
    private static String one(Cursor c, String column) {
        try {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        } finally {
            if (c != null) c.close();
        }
    }

    @Test
    public void logicalEntryInsertQueryUpdateDelete() {
        // the database lives at the app's fixed /data/data path, so rows of earlier runs may be there
        resolver.delete(ContentLogicalEntry.DYNAMIC_CONTENT_URI, "uri=?", new String[] {"test-b1-ch1"});
        ContentValues v = new ContentValues();
        v.put("uri", "test-b1-ch1");
        v.put("name", "Chapter 1");
        v.put("status", "1");
        // The returned row uri is used for the later update, query and delete, so each of them
        // addresses only this row.
        Uri row = resolver.insert(ContentLogicalEntry.DYNAMIC_CONTENT_URI, v);

        // The test expects this uri to select by the uri column, not by row id, so the name comes
        // back from the path segment test-b1-ch1.
        Uri byUri = Uri.withAppendedPath(EdutorcontentlogicaldynamicContentProvider.URI_FIELD_CONTENT_URI, "test-b1-ch1");
        assertEquals("Chapter 1", one(resolver.query(byUri, null, null, null, null), "name"));

        ContentValues unlocked = new ContentValues();
        unlocked.put("status", "4");
        // A count of one shows the id uri matched exactly this row; its status goes from 1 to 4.
        assertEquals(1, resolver.update(row, unlocked, null, null));
        assertEquals("4", one(resolver.query(row, null, null, null, null), "status"));

        assertEquals(1, resolver.delete(row, null, null));
        // Querying the same id uri after the delete returns no row, so the helper gives null.
        assertNull(one(resolver.query(row, null, null, null, null), "status"));
    }

    @Test
    public void physicalEntryIsStoredBesideTheLogicalOnes() {
        // Clears leftovers as the logical test does, so a row from an earlier run cannot be the
        // one the query below reads first.
        resolver.delete(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, "uri=?", new String[] {"test-page1"});
        ContentValues v = new ContentValues();
        v.put("uri", "test-page1");
        v.put("src", "page1.html");
        Uri row = resolver.insert(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, v);
        // Reads through the collection uri with a uri=? selection, so this checks that the uri
        // column was stored, not just that a row id came back.
        assertEquals("page1.html", one(resolver.query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, null, "uri=?", new String[] {"test-page1"}, null), "src"));
        assertEquals(1, resolver.delete(row, null, null));
    }
}
