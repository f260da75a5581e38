/*
 * Describes one DRM license row of a content provider. CONTENT_URI addresses its table, and
 * PROJECTION lists its nineteen column names. Fields are filled either through the full
 * constructor or directly. getValues turns them into ContentValues keyed by those same column
 * names, and toString gives a Gson JSON form of the instance.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

public class DRMLicenseEntry {

    public static final Uri CONTENT_URI =
            Uri.parse("content://com.altelin.app.drm.license.providers.drmlicensetablecontentprovider/"
                    + "drmlicensetable");
    /**
     * Holds one name per instance field, in the same order that getValues writes them.
     */
    public static String[] PROJECTION = {"device_id", "user_id",
            "powerchip_id", "publisher_id", "publisher_name", "content_id",
            "license_key", "start_date", "end_date", "license_status",
            "license_type", "action_on_expiry", "message_on_expiry",
            "policy_id", "edit_status", "updated_at", "uri", "uid", "extras"};
    public String deviceId;
    public String userId;
    public String powerchipId;
    public String publisherId;
    public String publisherName;
    public String contentId;
    public String licenseKey;
    /**
     * startDate, endDate and updatedAt are longs and are written as long values under start_date,
     * end_date and updated_at.
     */
    public long startDate;
    public long endDate;
    public String licenseStatus;
    public String licenseType;
    public String actionOnExpiry;
    public String messageOnExpiry;
    public String policyId;
    public String editStatus;
    public long updatedAt;
    public String uri;
    public String uid;
    public String extras;

    /**
     * Leaves every String field null and every long 0.
     */
    public DRMLicenseEntry() {
    }

    /**
     * Takes all nineteen values in PROJECTION order and assigns each to its field; contentId is
     * set too, though only at the end.
     */
    public DRMLicenseEntry(String deviceId, String userId, String powerchipId,
    String publisherId, String publisherName, String contentId,
            String licenseKey, long startDate, long endDate,
            String licenseStatus, String licenseType, String actionOnExpiry,
    String messageOnExpiry, String policyId, String editStatus,
            long updatedAt, String uri, String uid, String extras) {

        this.deviceId = deviceId;
        this.userId = userId;
        this.powerchipId = powerchipId;
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.licenseKey = licenseKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.licenseStatus = licenseStatus;
        this.licenseType = licenseType;
        this.actionOnExpiry = actionOnExpiry;
        this.messageOnExpiry = messageOnExpiry;
        this.policyId = policyId;
        this.editStatus = editStatus;
        this.updatedAt = updatedAt;
        this.uri = uri;
        this.uid = uid;
        this.extras = extras;
        this.contentId = contentId;

    }

    /**
     * Writes all nineteen fields under their column names. A null field becomes a key mapped to
     * null rather than a missing key, so using these values for an update sets that column to
     * NULL.
     */
    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("device_id", deviceId);
        contentValues.put("user_id", userId);
        contentValues.put("powerchip_id", powerchipId);
        contentValues.put("publisher_id", publisherId);
        contentValues.put("publisher_name", publisherName);
        contentValues.put("content_id", contentId);
        contentValues.put("license_key", licenseKey);
        contentValues.put("start_date", startDate);
        contentValues.put("end_date", endDate);
        contentValues.put("license_status", licenseStatus);
        contentValues.put("license_type", licenseType);
        contentValues.put("action_on_expiry", actionOnExpiry);
        contentValues.put("message_on_expiry", messageOnExpiry);
        contentValues.put("policy_id", policyId);
        contentValues.put("edit_status", editStatus);
        contentValues.put("updated_at", updatedAt);
        contentValues.put("uri", uri);
        contentValues.put("uid", uid);
        contentValues.put("extras", extras);

        return contentValues;
    }

    @Override
    public String toString() {
        // Gson serializes only instance fields, so CONTENT_URI and PROJECTION are left out, and by
        // default it also omits null fields. The JSON keys are the Java names, such as licenseKey,
        // not the column names.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
