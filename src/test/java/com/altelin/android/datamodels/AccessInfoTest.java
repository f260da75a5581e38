/*
 * Checks AccessInfo's licence window on records that have only a start and an end set, in seconds.
 * Times come from the TimeSynchronizer singleton, so the tests use the same clock as the record.
 * The last test shifts that clock by a portal offset and clears it again in finally.
 */
package com.altelin.android.datamodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altelin.content.syncmanager.TimeSynchronizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence window of an access record, in seconds, against the portal's clock. */
@RunWith(RobolectricTestRunner.class)
public class AccessInfoTest {

    private static AccessInfo record(long startDate, long endDate) {
        AccessInfo info = new AccessInfo();
        info.startDate = startDate;
        info.endDate = endDate;
        return info;
    }

    /**
     * The synchronizer's current time in milliseconds, divided by 1000 to match the record's
     * seconds.
     */
    private static long now() {
        return TimeSynchronizer.getInstance(RuntimeEnvironment.getApplication()).getTodayDate() / 1000;
    }

    @Test
    public void onlyATimeInsideTheWindowIsLicensed() {
        long now = now();
        assertTrue(record(now - 60, now + 3600).hasAccess());
        // getAccessForGuid reports why access fails: EXPIRED after the end, NOT_STARTED before the
        // start.
        assertEquals(AccessInfo.LicenseStatus.EXPIRED, record(now - 7200, now - 3600).getAccessForGuid());
        assertEquals(AccessInfo.LicenseStatus.NOT_STARTED, record(now + 3600, now + 7200).getAccessForGuid());
        assertFalse(record(now - 7200, now - 3600).hasAccess());
        assertFalse(record(now + 3600, now + 7200).hasAccess());
    }

    @Test
    public void aStartOfMinusOneIsNeverLicensed() {
        // A start of -1 gives NOT_LICENSED whatever the end, even Long.MAX_VALUE.
        assertEquals(AccessInfo.LicenseStatus.NOT_LICENSED, record(-1, now() + 3600).getAccessForGuid());
        assertFalse(record(-1, Long.MAX_VALUE).hasAccess());
    }

    @Test
    public void theWindowFollowsThePortalClockNotTheDevice() {
        long now = System.currentTimeMillis();
        // the portal is two days ahead of the device: a licence that ends tomorrow by the device's
        // clock has already expired
        TimeSynchronizer clock = TimeSynchronizer.getInstance(RuntimeEnvironment.getApplication());
        // Sets the portal two days (2 × 86400000 ms) ahead of the device time passed as the second
        // argument.
        clock.updateSystemAndPortalDiff(now + 2 * 86400000L, now);
        try {
            // The device's time plus one day, in seconds, is still before the portal's time, so
            // the record reads as expired.
            assertEquals(AccessInfo.LicenseStatus.EXPIRED, record(now / 1000 - 60, now / 1000 + 86400).getAccessForGuid());
        } finally {
            // Runs in finally so a failed assertion cannot leave the shared singleton shifted for
            // later tests.
            clock.clearValues();
        }
    }
}
