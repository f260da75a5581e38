/*
 * Row model and schema for badges_info, which records a badge name for a user and guid along with
 * an integer is_notified value.
 */
package com.altelin.android.datamodels;

import annotations.Column;

public class BadgesInfo {

    public static final String TABLE_NAME = "badges_info";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GUID = "guid";
    public static final String BADGE_NAME = "badge_name";
    public static final String COLUMN_IS_NOTIFIED = "is_notified";

    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    public int id;

    @Column(COLUMN_USER_ID)
    public String userId;

    @Column(COLUMN_BOOK_ID)
    public String bookId;

    @Column(COLUMN_GUID)
    public String guid;

    @Column(BADGE_NAME)
    public String badge_name;

    @Column(COLUMN_IS_NOTIFIED)
    public int is_notified;

    public BadgesInfo() {

    }

    /**
     * The UNIQUE constraint rejects a second row with the same user_id, badge_name and guid.
     * SQLite treats NULLs as distinct there, so rows with a null user_id never collide.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_ID + " INTEGER, " +
            COLUMN_GUID + " TEXT NOT NULL, " +
            COLUMN_BOOK_ID + " TEXT NOT NULL," +
            BADGE_NAME + " TEXT NOT NULL," +
            COLUMN_IS_NOTIFIED + " INTEGER NOT NULL,"+
            "UNIQUE (" +COLUMN_USER_ID+","+BADGE_NAME+","+COLUMN_GUID+")"+
            ")";

}
