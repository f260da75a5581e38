/*
 * Maps one video_downloads row to public fields via @Column annotations, sharing the column-name
 * constants with CREATE_TABLE. Each row pairs a user and a video id with a target id and a text
 * download status.
 */
package com.altelin.android.datamodels;

import annotations.Column;

/**
 * Row model for video_downloads: the offline download state of one video per user.
 */
public class VdoDownloadModel {

    public static final String TABLE_NAME = "video_downloads";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_VIDEO_ID = "video_id";
    public static final String COLUMN_TARGET_ID = "target_id";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_DATE_CREATED = "date_created";

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    public int id;

    @Column(COLUMN_USER_ID)
    public String userId;

    @Column(COLUMN_VIDEO_ID)
    public String videoId;

    @Column(COLUMN_TARGET_ID)
    public String targetId;

    /**
     * Stored as TEXT, so the status values are whatever strings the writers put there.
     */
    @Column(COLUMN_DOWNLOAD_STATUS)
    public String downloadStatus;

    @Column(COLUMN_DATE_CREATED)
    public long dateCreated;

    public VdoDownloadModel() {
    }

    /**
     * IF NOT EXISTS makes repeated creation harmless; video_id is the only column declared NOT
     * NULL, so an insert without it fails.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_VIDEO_ID + " TEXT NOT NULL, " +
            COLUMN_TARGET_ID + " TEXT, " +
            COLUMN_DOWNLOAD_STATUS + " TEXT, " +
            COLUMN_DATE_CREATED + " INTEGER " +
            ")";
}
