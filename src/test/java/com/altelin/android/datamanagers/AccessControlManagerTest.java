package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.ignitor.AltelinContentBuilder;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The licences the sync stores for a user's books, and the access they grant or refuse. */
@RunWith(RobolectricTestRunner.class)
public class AccessControlManagerTest {

    private static final long NOW = System.currentTimeMillis() / 1000;

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("P7D-ACL");
        AbstractDataManager.getDatabase().delete("access_info", "user_id = ?", new String[] {"P7D-ACL"});
        // the catalog the licences are cached in, as the app builds it before a sync
        AltelinContentBuilder.refreshData(RuntimeEnvironment.getApplication());
    }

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
        AccessControlManager.insertAccessInfoFromBookEntry(book("P7D-B1", NOW - 60, NOW + 3600, item("P7D-B1-ch1", NOW - 60, NOW + 3600)));

        assertTrue(AccessControlManager.hasAccess("P7D-B1"));
        assertTrue(AccessControlManager.hasAccess("P7D-B1-ch1"));
        assertEquals(2, AccessControlManager.getAllRecordsOfBook("P7D-B1").size());
        assertTrue(AccessControlManager.getAllAccessEnabledBookIds().contains("P7D-B1"));
    }

    @Test
    public void anExpiredOrNotYetStartedLicenceIsRefused() {
        AccessControlManager.insertAccessInfoFromBookEntry(book("P7D-B2", NOW - 7200, NOW - 3600,
                item("P7D-B2-ch1", NOW + 3600, NOW + 7200)));

        assertFalse(AccessControlManager.hasAccess("P7D-B2"));
        assertFalse(AccessControlManager.hasAccess("P7D-B2-ch1"));
        assertFalse(AccessControlManager.hasAccess("P7D-none"));
    }

    @Test
    public void aLicenceSyncedAgainOnlyWidensItsWindow() {
        AccessControlManager.insertAccessInfoFromBookEntry(book("P7D-B3", NOW - 100, NOW + 500));
        AccessControlManager.insertAccessInfoFromBookEntry(book("P7D-B3", NOW - 50, NOW + 300));

        AccessInfo record = AccessControlManager.findByGuid("P7D-B3");
        assertEquals(NOW - 100, record.startDate);
        assertEquals(NOW + 500, record.endDate);
        assertEquals(1, AccessControlManager.getAllRecordsOfBook("P7D-B3").size());
    }

    @Test
    public void disabledLicencesNoLongerGrantAccessAndAnotherUserSeesNone() {
        AccessControlManager.insertAccessInfoFromBookEntry(book("P7D-B4", NOW - 60, NOW + 3600));

        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("P7D-OTHER");
        assertFalse(AccessControlManager.hasAccess("P7D-B4"));

        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("P7D-ACL");
        AccessControlManager.disableAllAccessInfo();
        assertFalse(AccessControlManager.hasAccess("P7D-B4"));
        assertNull(AccessControlManager.findByGuid("P7D-B4"));
        assertFalse(AccessControlManager.getAllAccessEnabledBookIds().contains("P7D-B4"));
    }
}
