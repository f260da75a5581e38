/*
 * Stores QR records parsed by Gson from JSON in the sync's field names, then reads them back
 * through QrInfoManager's static calls, which act for the user id in Preferences. clean sets that
 * id and deletes its qr_info rows before and after each test.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altelin.android.datamodels.QrInfo;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QR codes of a user's assets as the sync stores them and the QR scanner looks them up. */
@RunWith(RobolectricTestRunner.class)
public class QrInfoManagerTest {

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-QR");
        AbstractDataManager.getDatabase().delete("qr_info", "user_id = ?", new String[] {"DATA-QR"});
    }

    /**
     * Parses a one-element array; the assertions below show the snake_case keys landing in fields
     * such as targetGuid and bookId.
     */
    private static QrInfo[] synced() {
        return new Gson().fromJson("[{\"qr_code\":\"DATA-Q1\",\"target_guid\":\"data-video1\",\"asset_type\":\"video\",\"book_id\":\"DATA-B1\"}]",
                QrInfo[].class);
    }

    @Test
    public void aScannedCodeFindsTheAssetItWasSyncedFor() {
        QrInfoManager.insertAndGetRecord(synced()[0]);

        QrInfo found = QrInfoManager.getFirst("DATA-Q1");
        assertEquals("data-video1", found.targetGuid);
        assertEquals("DATA-B1", found.bookId);
        // An unknown code yields null.
        assertNull(QrInfoManager.getFirst("DATA-Q2"));
    }

    @Test
    public void aCodeSyncedAgainIsKeptOnceAndOnlyForItsUser() {
        QrInfo first = QrInfoManager.insertAndGetRecord(synced()[0]);
        QrInfo again = QrInfoManager.insertAndGetRecord(synced()[0]);
        // Inserting the same code again returns the existing record with the same id, not a new
        // row.
        assertEquals(first.id, again.id);
        assertEquals(1, QrInfoManager.getAllRecords().size());

        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-QR-OTHER");
        // Under another user id the code is not found, so lookups are scoped by user.
        assertNull(QrInfoManager.getFirst("DATA-Q1"));
    }
}
