/*
 * Seeds the BookDetails content provider with one enabled book. Its licence window runs from one
 * day before now to one day after. The tests then check DeviceUtils and BookDetailsManager against
 * that row. setUp deletes the database file first, so each test starts with just this row.
 * TimeSynchronizer's offset between device time and portal time decides which "today" the licence
 * check uses.
 */
package com.altelin.android.content.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** A user's books as the app checks them: enabled or not, and inside the licence window by portal time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDetailsContentProviderTest {
    private static final String USER = "ES-00042";
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private Context context;
    private long now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        deleteDatabase();
        // The id is written to both the USER_INFO preferences and Preferences, so code that reads
        // either one finds the same user.
        context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("altelin_id", USER).commit();
        Preferences.getInstance(context, true).setAltelinId(USER);

        now = System.currentTimeMillis();
        ContentValues book = new ContentValues();
        book.put("user_id", USER);
        book.put("book_id", "B1");
        book.put("book_status", "enabled");
        // Dates are stored as strings of seconds, so millisecond times are divided by 1000. For
        // example, with now at 1,000,000,000 ms, the start is 913,600,000 ms, stored as "913600".
        book.put("start_date", "" + (now - DAY) / 1000);
        book.put("end_date", "" + (now + DAY) / 1000);
        context.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, book);
    }

    @After
    public void deleteDatabase() {
        // Deleting the file drops every row. setUp calls this too, so a row left behind by a
        // failed test does not carry over.
        new File("/data/data/" + context.getPackageName() + "/databases/BookDetails.db").delete();
    }

    @Test
    public void enabledBookIsValidUntilTheSyncDisablesIt() {
        assertTrue(DeviceUtils.isValidBook(context, "B1"));

        ContentValues values = new ContentValues();
        values.put("book_status", "disabled");
        // LIKE patterns with no wildcards match the exact user and book ids, so exactly one row is
        // updated.
        int rows = context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, values,
                "user_id like ? and book_id like ? ", new String[]{USER, "B1"});

        assertEquals(1, rows);
        assertFalse(DeviceUtils.isValidBook(context, "B1"));
    }

    @Test
    public void licenceWindowFollowsThePortalClock() {
        TimeSynchronizer sync = TimeSynchronizer.getInstance(context);
        assertTrue(DeviceUtils.isLicenseValid(context, "B1", sync.getTodayDate()).isLicenseStatus());

        // The portal is two days ahead of the device: the licence has ended by portal time.
        long system = System.currentTimeMillis();
        // The portal time is given first. It is two days past device time, so portal "today" falls
        // after end_date, which is one day ahead.
        sync.updateSystemAndPortalDiff(system + 2 * DAY, system);
        assertFalse(DeviceUtils.isLicenseValid(context, "B1", sync.getTodayDate()).isLicenseStatus());

        // Clearing the stored offset returns getTodayDate to device time, which is inside the
        // window again.
        sync.clearValues();
        assertTrue(DeviceUtils.isLicenseValid(context, "B1", sync.getTodayDate()).isLicenseStatus());
    }

    @Test
    public void syncedBookIsAssignedEnabledAndKeepsItsDownloadedPath() {
        // Start and end are in seconds, as in the seeded row, so B2's window also spans now.
        BookEntry entry = new BookEntry("B2", "Physics", "", "hash", 10, "key", (now - DAY) / 1000,
                (now + DAY) / 1000, "portal", false, "guid", "2026-12-01", "2026-12-02");
        assertFalse(BookDetailsManager.isBookAssigned(context, "B2"));

        BookDetailsManager.insertBookDetails(entry, context);
        assertTrue(BookDetailsManager.isBookAssigned(context, "B2"));

        ContentValues downloaded = new ContentValues();
        // book_path is set directly, so the check below shows whether updateBookDetails keeps it.
        downloaded.put("book_path", "/data/data/com.schand.mystudygear/books/");
        context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, downloaded,
                "user_id like ? and book_id like ? ", new String[]{USER, "B2"});
        entry.bookName = "Physics 2";
        // The renamed entry updates the existing B2 row.
        BookDetailsManager.updateBookDetails(entry, context);

        Cursor cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
                BookDetailsContentProvider.projection, "user_id LIKE ? and book_status LIKE ?",
                new String[]{USER, "enabled"}, "book_id");
        // B1 and B2 are both enabled for this user. The rows are sorted by book_id, so the last
        // row is B2.
        assertEquals(2, cursor.getCount());
        cursor.moveToLast();
        assertEquals("Physics 2", cursor.getString(cursor.getColumnIndex("name")));
        assertEquals("/data/data/com.schand.mystudygear/books/", cursor.getString(cursor.getColumnIndex("book_path")));
        cursor.close();
    }
}
