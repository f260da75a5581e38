/*
 * Maps one recommendations row to public fields through @Column annotations, with the column names
 * kept as constants so that queries and CREATE_TABLE share them. Each row ties a chapter guid to a
 * user and a book, with one primary tag, the secondary tags in one string and a priority. Tags is
 * the shape of a chapter's tag JSON when it is parsed.
 */
package com.altelin.android.datamodels;

import annotations.Column;

import java.util.List;

/**
 * Row model for recommendations: one tagged chapter of a book, per user and guid. Secondary tags
 * are stored pipe-wrapped ("|a|b|") so they can be matched with LIKE.
 */
public class RecommendationModel {

    public static final String TABLE_NAME = "recommendations";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_PRIMARY_TAG = "primary_tag";
    public static final String COLUMN_SECONDARY_TAG = "secondary_tag";
    public static final String COLUMN_PRIORITY = "priority";
    public static final String COLUMN_DATE_CREATED = "date_created";
    public static final String COLUMN_DATE_UPDATED = "date_updated";

    /**
     * The annotation's key marks this as the auto-increment primary key; the other fields use the
     * plain column form.
     */
    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    public int id;

    @Column(COLUMN_USER_ID)
    public String userId;

    @Column(COLUMN_BOOK_ID)
    public String bookId;

    @Column(COLUMN_GUID)
    public String guid;

    @Column(COLUMN_DISPLAY_NAME)
    public String displayName;

    @Column(COLUMN_PRIMARY_TAG)
    public String primaryTag;

    /**
     * Holds all secondary tags in one string, e.g. tags a and b as "|a|b|", so LIKE '%|a|%'
     * matches a whole tag and not a substring of another.
     */
    @Column(COLUMN_SECONDARY_TAG)
    public String secondaryTags;

    @Column(COLUMN_PRIORITY)
    public int priority;

    @Column(COLUMN_DATE_CREATED)
    public long dateCreated;

    @Column(COLUMN_DATE_UPDATED)
    public long dateUpdated;

    public RecommendationModel() {
    }

    /**
     * IF NOT EXISTS lets this run on every open without failing once the table exists; guid is the
     * only column declared NOT NULL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_BOOK_ID + " TEXT, " +
            COLUMN_GUID + " TEXT NOT NULL, " +
            COLUMN_DISPLAY_NAME + " TEXT, " +
            COLUMN_PRIMARY_TAG + " TEXT, " +
            COLUMN_SECONDARY_TAG + " TEXT, " +
            COLUMN_PRIORITY + " INTEGER, " +
            COLUMN_DATE_CREATED + " INTEGER, " +
            COLUMN_DATE_UPDATED + " INTEGER " +
            ")";

    /**
     * The tags JSON of a chapter: {"primary": "...", "secondary": ["...", ...]}.
     */
    public static class Tags {
        public String primary;
        public List<String> secondary;
    }
}
