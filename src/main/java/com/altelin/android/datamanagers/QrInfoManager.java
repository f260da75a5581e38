/*
 * Stores and reads qr_info rows for the current device user. insertAndGetRecord first looks for a
 * row with the same qr_code, target_guid and book_id through getFirst(QrInfo) and returns it
 * instead of inserting a duplicate. getFirst(String) looks rows up by code alone, and
 * getAllRecords returns all of them.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;

import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages qr_info data.
 * 
 */

public class QrInfoManager extends AbstractDataManager {

    /**
     * getSimpleName yields the class name, which is passed as the tag to getAltelinID.
     */
    private static final String TAG = QrInfoManager.class.getSimpleName();

    /**
     * Inserts and returns the inserted qr_info with row id
     * 
     * @param qrInfo
     * @return record
     */
    public static QrInfo insertAndGetRecord(QrInfo qrInfo) {
        long rowID;
        ContentValues values = getContentValues(qrInfo);

        values.put("user_id", DeviceUtils.getAltelinID(IgnitorApplication.getContext(), TAG));

        // an already stored matching record is returned instead of inserting a duplicate
        QrInfo q = getFirst(qrInfo);
        // On a match, the stored record is returned, not the argument, and the argument's id is
        // left unchanged.
        if (q != null)
            return q;

        try {
            rowID = getDatabase().insertOrThrow("qr_info", null, values);
            if (rowID > 0) {
                // The id is set only for a positive row id. A thrown insert yields null below.
                qrInfo.id = (int) rowID;
            }
            return qrInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static QrInfo getFirst(QrInfo qrInfo) {

        List<QrInfo> qrInfoList = null;
        QrInfo q = null;
        try {
            // Only the first match is returned. A failing query is printed and gives null, the
            // same as no match.
            qrInfoList = (List<QrInfo>) executeWithUserId(QrInfo.class, "qr_info", null,
                    " qr_code = ? and target_guid = ? and book_id = ?", new String[] { qrInfo.qrCode,
                            qrInfo.targetGuid, qrInfo.bookId }, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (qrInfoList != null && !qrInfoList.isEmpty()) {
            q = qrInfoList.get(0);
        }

        return q;
    }

    public static QrInfo getFirst(String qr) {

        List<QrInfo> qrInfoList = null;
        QrInfo q = null;

        try {
            // Several rows can share a code with different targets or books. This returns
            // whichever comes first.
            qrInfoList = (List<QrInfo>) executeWithUserId(QrInfo.class, "qr_info", null,
                    " qr_code = ? ", new String[] { qr }, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (qrInfoList != null && !qrInfoList.isEmpty()) {
            q = qrInfoList.get(0);
        }

        return q;
    }

    /**
     * 
     * Gets all qr info records for the user from the db
     * 
     * @return
     */
    public static List<QrInfo> getAllRecords() {

        // On an exception the empty list created here is returned.
        List<QrInfo> qrInfos = new ArrayList<QrInfo>();
        try {
            qrInfos = (List<QrInfo>) executeWithUserId(QrInfo.class, "qr_info", null,
                    null, null, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return qrInfos;
    }
}
