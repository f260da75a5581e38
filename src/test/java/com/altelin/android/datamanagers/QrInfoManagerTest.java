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
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("P7D-QR");
        AbstractDataManager.getDatabase().delete("qr_info", "user_id = ?", new String[] {"P7D-QR"});
    }

    private static QrInfo[] synced() {
        return new Gson().fromJson("[{\"qr_code\":\"P7D-Q1\",\"target_guid\":\"p7d-video1\",\"asset_type\":\"video\",\"book_id\":\"P7D-B1\"}]",
                QrInfo[].class);
    }

    @Test
    public void aScannedCodeFindsTheAssetItWasSyncedFor() {
        QrInfoManager.insertAndGetRecord(synced()[0]);

        QrInfo found = QrInfoManager.getFirst("P7D-Q1");
        assertEquals("p7d-video1", found.targetGuid);
        assertEquals("P7D-B1", found.bookId);
        assertNull(QrInfoManager.getFirst("P7D-Q2"));
    }

    @Test
    public void aCodeSyncedAgainIsKeptOnceAndOnlyForItsUser() {
        QrInfo first = QrInfoManager.insertAndGetRecord(synced()[0]);
        QrInfo again = QrInfoManager.insertAndGetRecord(synced()[0]);
        assertEquals(first.id, again.id);
        assertEquals(1, QrInfoManager.getAllRecords().size());

        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("P7D-QR-OTHER");
        assertNull(QrInfoManager.getFirst("P7D-Q1"));
    }
}
