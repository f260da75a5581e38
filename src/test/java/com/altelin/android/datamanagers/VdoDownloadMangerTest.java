/*
 * Records video download states through VdoDownloadManger for the user in Preferences and checks
 * the lookups made on those records. clean deletes that user's video_downloads rows before and
 * after each test.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The record of a video downloaded for offline play, as the video downloader keeps it. */
@RunWith(RobolectricTestRunner.class)
public class VdoDownloadMangerTest {

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-VDO");
        AbstractDataManager.getDatabase().delete("video_downloads", "user_id = ?", new String[] {"DATA-VDO"});
    }

    /**
     * Writes one status for a video whose target id equals its video id. The completed status read
     * back below shows that a later call for the same video replaces the earlier state.
     */
    private static void status(String videoId, String status) {
        VdoDownloadModel model = new VdoDownloadModel();
        model.videoId = videoId;
        model.targetId = videoId;
        model.downloadStatus = status;
        VdoDownloadManger.insertOrUpdate(model);
    }

    @Test
    public void aVideoDownloadIsRecordedUntilCompleteThenRemoved() {
        status("data-v1", "initiated");
        status("data-v1", "completed");
        status("data-v2", "initiated");

        assertEquals("completed", VdoDownloadManger.findByVideoId("data-v1").downloadStatus);
        // Only data-v2 is incomplete; data-v1 reached completed and is left out.
        List<VdoDownloaderService.VdoDownloadObject> incomplete = VdoDownloadManger.getIncompleteDownloads();
        assertEquals(1, incomplete.size());
        // Compared by equals against an object built from the video id and null.
        assertEquals(new VdoDownloaderService.VdoDownloadObject("data-v2", null), incomplete.get(0));

        // deleteRecord returns the number of rows removed, one here, after which the lookup yields
        // null.
        assertEquals(1, VdoDownloadManger.deleteRecord("data-v1"));
        assertNull(VdoDownloadManger.findByVideoId("data-v1"));
    }
}
