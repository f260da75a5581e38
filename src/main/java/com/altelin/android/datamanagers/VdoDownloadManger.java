/*
 * Keeps per-user download records for videos in the video_downloads table, and turns unfinished
 * ones into work items for VdoDownloaderService. insertOrUpdate first looks a record up by video
 * id. It then either copies the new download status onto the stored record or inserts a fresh one
 * stamped with the current altelin id and a creation time. updateRecord and deleteRecord scope
 * their SQL to that altelin id from DeviceUtils, and updateRecord needs the _id set by an earlier
 * insert.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;

import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

public class VdoDownloadManger extends AbstractDataManager {

    private static final String TAG = "VdoDownloadManger";

    /**
     * Returns the first record whose video_id matches, or null when the query throws.
     */
    public static VdoDownloadModel findByVideoId(String videoId) {

        String selecttionArgs[] = {videoId};

        List<VdoDownloadModel> multiChoiceQuestionModelList = null;
        try {
            multiChoiceQuestionModelList =

                    executeWithUserId(VdoDownloadModel.class,
                            "video_downloads",
                            null,
                            "video_id  = ? ",
                            selecttionArgs,
                            null,
                            null,
                            null);

        } catch (Exception e) {

            e.printStackTrace();
        }


        return multiChoiceQuestionModelList != null ? multiChoiceQuestionModelList.get(0) : null;
    }

    /**
     * For an existing record, only downloadStatus is taken from the argument; its other fields are
     * ignored and the stored model is returned. Otherwise returns the inserted model, or null if
     * the insert fails.
     */
    public static VdoDownloadModel insertOrUpdate(VdoDownloadModel vdoDownloadModel) {


        VdoDownloadModel storedModel = findByVideoId(vdoDownloadModel.videoId);

        if (storedModel != null) {
            storedModel.downloadStatus = vdoDownloadModel.downloadStatus;
            updateRecord(storedModel);
            return storedModel;
        } else {
            return insert(vdoDownloadModel);
        }
    }

    private static VdoDownloadModel insert(VdoDownloadModel vdoDownloadModel) {
        // Set before the values are built so the new row belongs to the current user, matching the
        // user_id filter in updateRecord and deleteRecord.
        vdoDownloadModel.userId = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG);

        ContentValues values = getContentValues(vdoDownloadModel);
        // A dateCreated of 0 means no creation time was given. It is stamped now and put into the
        // values separately, because the values were built before the stamp. A nonzero time from
        // the caller is kept.
        if (vdoDownloadModel.dateCreated == 0) {
            vdoDownloadModel.dateCreated = System.currentTimeMillis();
            values.put("date_created", vdoDownloadModel.dateCreated);
        }
        try {
            long rowID = getDatabase().insertOrThrow("video_downloads", null, values);
            if (rowID > 0) {
                // The row id becomes the model's id so later updateRecord calls can match on _id.
                vdoDownloadModel.id = (int) rowID;
                return vdoDownloadModel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int updateRecord(VdoDownloadModel vdoDownloadModel) {

        // An id of 0 or below means the model never came from the table, so no update is
        // attempted.
        if (vdoDownloadModel.id <= 0) {
            return 0;
        }
        String selecttionArgs[] = {vdoDownloadModel.id + "",DeviceUtils.getAltelinID(IgnitorApplication.getContext(),TAG)};
        int count = getDatabase().update("video_downloads", getContentValues(vdoDownloadModel), " _id = ? and user_id = ? ", selecttionArgs);
        return count;
    }

    /**
     * Deletes every row for that video owned by the current user and returns the count, which is 0
     * if there are none.
     */
    public static int deleteRecord(String videoId) {
        String selecttionArgs[] = {String.valueOf(videoId),DeviceUtils.getAltelinID(IgnitorApplication.getContext(),TAG)};
        return getDatabase().delete("video_downloads", "video_id = ? and user_id = ? ", selecttionArgs);
    }


    public static List<VdoDownloaderService.VdoDownloadObject> getIncompleteDownloads() {

        // SQL <> is not true for NULL, so rows whose download_status is NULL are left out along
        // with completed ones.
        String selecttionArgs[] = {"completed"};

        List<VdoDownloadModel> vdoDownloadModelList = null;
        try {
            vdoDownloadModelList =

                    executeWithUserId(VdoDownloadModel.class,
                            "video_downloads",
                            null,
                            "download_status  <> ? ",
                            selecttionArgs,
                            null,
                            null,
                            null);

        } catch (Exception e) {

            e.printStackTrace();
        }

        List<VdoDownloaderService.VdoDownloadObject> vdoDownloadObjectList = new ArrayList<>();

        // A failed query leaves the list null and yields an empty result rather than null.
        if (vdoDownloadModelList != null) {
            for (VdoDownloadModel vdoDownloadModel : vdoDownloadModelList) {
                vdoDownloadObjectList.add(new VdoDownloaderService.VdoDownloadObject(vdoDownloadModel.videoId, vdoDownloadModel.targetId));
            }
        }


        return vdoDownloadObjectList;
    }
}
