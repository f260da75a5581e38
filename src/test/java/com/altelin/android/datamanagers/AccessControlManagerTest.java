/*
 * Exercises the licence store through static calls that act for the current user id in
 * Preferences. The clean method resets that id and deletes its access_info rows before and after
 * every test, then rebuilds the catalog. Licences are built from BookEntry objects whose windows
 * are offsets from NOW in seconds, and each test checks what the lookups then grant or refuse for
 * the book and its items. The last test writes a book content database to disk and registers a
 * course in the catalog singleton, so that hasAccessUri has the book's rows and location to
 * consult.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The licences the sync stores for a user's books, and the access they grant or refuse. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlManagerTest {

    /**
     * Seconds since the epoch, the unit the licence start and end dates take. It is fixed once
     * when the class loads, so the windows of an hour or more leave room for slow tests.
     */
    private static final long NOW = System.currentTimeMillis() / 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test, so rows left by a failed run are removed and none
     * remain for later classes. The user id is reset here because one test switches to another
     * user.
     */
    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-ACL");
        AbstractDataManager.getDatabase().delete("access_info", "user_id = ?", new String[] {"DATA-ACL"});
        // the catalog the licences are cached in, as the app builds it before a sync
        AltelinContentBuilder.refreshData(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a licence for a book with the given window. The test expects each item to be stored
     * as its own record as well; the first test counts two records for one book with one item.
     */
    private static BookEntry book(String id, long start, long end, BookEntry.BookItem... items) {
        BookEntry entry = new BookEntry(id, "Biology", "http://127.0.0.1/" + id, "hash", 10, "key",
                start, end, "portal", false, "g", "2026-12-01", "2026-12-01");
        entry.items = Arrays.asList(items);
        return entry;
    }

    private static BookEntry.BookItem item(String id, long start, long end) {
        return new BookEntry.BookItem(id, start, end, "chapter", null, null, 0, 0, 0, "portal", false, "g", "");
    }

    @Test
    public void anAssignedBookAndItsChaptersOpenForTheUser() {
        // Both the book and its one chapter are open from a minute ago to an hour ahead.
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B1", NOW - 60, NOW + 3600, item("DATA-B1-ch1", NOW - 60, NOW + 3600)));

        assertTrue(AccessControlManager.hasAccess("DATA-B1"));
        assertTrue(AccessControlManager.hasAccess("DATA-B1-ch1"));
        // Two records: one for the book itself and one for its item.
        assertEquals(2, AccessControlManager.getAllRecordsOfBook("DATA-B1").size());
        assertTrue(AccessControlManager.getAllAccessEnabledBookIds().contains("DATA-B1"));
    }

    @Test
    public void anExpiredOrNotYetStartedLicenceIsRefused() {
        // The book ended an hour ago and its chapter starts in an hour, so neither window contains
        // NOW.
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B2", NOW - 7200, NOW - 3600,
                item("DATA-B2-ch1", NOW + 3600, NOW + 7200)));

        assertFalse(AccessControlManager.hasAccess("DATA-B2"));
        assertFalse(AccessControlManager.hasAccess("DATA-B2-ch1"));
        // A guid with no record at all is refused rather than causing a failure.
        assertFalse(AccessControlManager.hasAccess("DATA-none"));
    }

    @Test
    public void aLicenceSyncedAgainOnlyWidensItsWindow() {
        // The second sync's window, NOW-50 to NOW+300, lies inside the first, NOW-100 to NOW+500.
        // The stored record keeps the earlier start and the later end.
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B3", NOW - 100, NOW + 500));
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B3", NOW - 50, NOW + 300));

        AccessInfo record = AccessControlManager.findByGuid("DATA-B3");
        assertEquals(NOW - 100, record.startDate);
        assertEquals(NOW + 500, record.endDate);
        // Still one record, so the second insert merged into the first rather than adding a row.
        assertEquals(1, AccessControlManager.getAllRecordsOfBook("DATA-B3").size());
    }

    @Test
    public void disabledLicencesNoLongerGrantAccessAndAnotherUserSeesNone() {
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B4", NOW - 60, NOW + 3600));

        // Under another user id the same record grants nothing, so lookups are scoped to the
        // current user.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-OTHER");
        assertFalse(AccessControlManager.hasAccess("DATA-B4"));

        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-ACL");
        // Called as the original user again. Afterwards each lookup checked here treats the
        // disabled record as absent, and findByGuid returns null.
        AccessControlManager.disableAllAccessInfo();
        assertFalse(AccessControlManager.hasAccess("DATA-B4"));
        assertNull(AccessControlManager.findByGuid("DATA-B4"));
        assertFalse(AccessControlManager.getAllAccessEnabledBookIds().contains("DATA-B4"));
    }

    @Test
    public void aPageIsOpenOnlyInsideAChapterTheLicenceStillCovers() throws Exception {
        // the book's contents as its package brings them, and the book in the catalogue
        File bookDir = tmp.newFolder("DATA-B5");
        // Creates the book's content database file in a temporary folder, which the course
        // location below points to.
        SQLiteDatabase contents = SQLiteDatabase.openOrCreateDatabase(new File(bookDir, "AltelinContent.db"), null);
        StringBuilder columns = new StringBuilder("_id integer primary key");
        // Declares every projection column except _id as text, so the table has each column the
        // projection reads. Only uri, guid, book_id and is_content are filled.
        for (String c : ContentLogicalEntry.PROJECTION) if (!c.equals("_id")) columns.append(", ").append(c).append(" text");
        contents.execSQL("create table edutorcontentlogical (" + columns + ")");
        // Two chapter rows plus one page under the first chapter, each with its own guid.
        for (String[] row : new String[][] {{"/ch1", "DATA-G1"}, {"/ch1/p1", "DATA-G1p"}, {"/ch2", "DATA-G2"}}) {
            ContentValues v = new ContentValues();
            v.put("uri", row[0]);
            v.put("guid", row[1]);
            v.put("book_id", "DATA-B5");
            v.put("is_content", "true");
            contents.insert("edutorcontentlogical", null, v);
        }
        contents.close();
        HashMap<String, String> location = new HashMap<>();
        location.put("DATA-B5", bookDir.getPath());
        // A course holding only this book, mapping its id to the temporary folder.
        AltelinCourse course = new AltelinCourse("All Books", new ArrayList<>(Arrays.asList("DATA-B5")), location,
                Arrays.asList("DATA-B5"), new HashMap<String, String>());
        course.addBooksInBookMap(0, new AltelinBook(RuntimeEnvironment.getApplication(), "DATA-B5", "Botany"));
        // Added to the singleton catalog that the clean method rebuilt before this test.
        AltelinCatalog.getinstance().addCourse(course);

        // the book's own licence has run out; its first chapter is licensed on its own
        AccessControlManager.insertAccessInfoFromBookEntry(book("DATA-B5", NOW - 7200, NOW - 3600, item("DATA-G1", NOW - 60, NOW + 3600)));

        // The first chapter's guid has its own live licence, so it opens. The page under it also
        // opens, although no record exists for the page's guid.
        assertTrue(AccessControlManager.hasAccessUri("/ch1", "DATA-B5"));
        assertTrue(AccessControlManager.hasAccessUri("/ch1/p1", "DATA-B5"));
        // The second chapter is covered only by the expired book licence, and a uri with no
        // content row is refused.
        assertFalse(AccessControlManager.hasAccessUri("/ch2", "DATA-B5"));
        assertFalse(AccessControlManager.hasAccessUri("/ch9", "DATA-B5"));
    }
}
