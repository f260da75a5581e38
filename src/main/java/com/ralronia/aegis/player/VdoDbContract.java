/*
 * Names the tables and columns of the local SQLite store for offline videos, with one table for
 * downloaded videos and one for the download queue. VdoDbHelper builds both CREATE TABLE
 * statements from these constants, so renaming a column here changes the schema a fresh database
 * gets.
 */
package com.ralronia.aegis.player;

import android.provider.BaseColumns;

public final class VdoDbContract {

    // To prevent someone from accidentally instantiating the contract class,
    // make the constructor private.
    private VdoDbContract() {}

    /**
     * Inner class that defines the table contents
     */
    public static abstract class OfflineDownloadsEntry implements BaseColumns {
        /**
         * One row per offline video; _ID comes from BaseColumns, and mediaId is the value
         * VdoDownloader matches with LIKE when it looks up, lists or deletes a download.
         */
        public static final String TABLE_NAME = "offline_vdos";
        public static final String COLUMN_NAME_MEDIA_ID = "mediaId";
        public static final String COLUMN_NAME_FILE_PATH = "filePath";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_DESCRIPTION = "description";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_CANCELLED = "cancelled";
        /**
         * VdoDownloader.isDownloadReady treats only a stored value of 1 as ready for playback; any
         * other number reads as not ready.
         */
        public static final String COLUMN_NAME_DOWNLOAD_STATUS = "downloadStatus";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_ERROR = "error";
        public static final String COLUMN_NAME_MOBILE_RESO = "mobileReso";
        public static final String COLUMN_NAME_KEY_ID = "keyId";
        public static final String COLUMN_NAME_EXTRAS = "extras";
        public static final String COLUMN_NAME_FRAGMENT_COUNT = "fragmentCount";
        public static final String COLUMN_NAME_FRAGMENTS_DOWNLOADED = "fragmentsDownloaded";
        /**
         * VdoDbHelper declares both array columns as TEXT.
         */
        public static final String COLUMN_NAME_FRAGMENT_TIMES = "timesArray";
        public static final String COLUMN_NAME_FRAGMENT_LENGTHS = "fragLenArray";
    }

    /**
     * Queue rows share the mediaId and cancelled names used above but live in their own table.
     */
    public static abstract class OfflineQueueEntry implements BaseColumns {
        public static final String TABLE_NAME = "vdo_queue";
        public static final String COLUMN_NAME_MEDIA_ID = "mediaId";
        public static final String COLUMN_NAME_CANCELLED = "cancelled";
        public static final String COLUMN_NAME_DL_SPEC = "dlspec";
        public static final String COLUMN_NAME_EXTRAS = "extras";
    }
}
