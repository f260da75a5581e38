/*
 * Row model for the access_info table, holding a user's license window for a guid. Its column-name
 * constants feed both the @Column annotations and the CREATE_TABLE statement, so the two stay in
 * step. getAccessForGuid classifies the window against the synchronized current time, and
 * hasAccess reduces that to a yes or no.
 */
package com.altelin.android.datamodels;

import annotations.Column;

import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.application.IgnitorApplication;

public class AccessInfo {

    public static final String TABLE_NAME = "access_info";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "book_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_START_DATE = "start_date";
    public static final String COLUMN_END_DATE = "end_date";
    public static final String COLUMN_VIEW_COUNT = "view_count";
    public static final String COLUMN_NUMBER_OF_TIMES = "no_of_times";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ASSIGNED_VIA = "assigned_via";
    public static final String COLUMN_ON_STORE = "on_store";
    public static final String COLUMN_PURCHASED_GUID = "purchased_guid";
    public static final String COLUMN_PREREQUSITE = "prerequsite";
    public static final String COLUMN_IS_ENABLED = "is_enabled";
    public static final String COLUMN_PURCHASE_OPTIONS = "purchase_options";
    public static final String COLUMN_DATE_CREATED = "date_created";
    public static final String COLUMN_START_POSITION = "start_position";
    public static final String COLUMN_END_POSITION = "end_position";


    private final static String TAG = "ACCESS_INFO";

    public enum AccessType {
        FULL, TIME_BOUND
    }

    /**
     * Results of getAccessForGuid; NOT_LICENSED comes only from a startDate of -1.
     */
    public enum LicenseStatus {
        NOT_STARTED,LICENSED,NOT_LICENSED,EXPIRED
    }

    /**
     * Paired with INTEGER PRIMARY KEY AUTOINCREMENT in CREATE_TABLE, so the database assigns this
     * id.
     */
    @Column(key = "PRIMARY_KEY_AUTO_INCREMENT", value = COLUMN_ID)
    public int id;

    @Column(COLUMN_USER_ID)
    public String userId;

    @Column(COLUMN_BOOK_ID)
    public String bookId;

    @Column(COLUMN_GUID)
    public String guid;

    /**
     * A value of -1 marks no license; any other value is compared against the scaled time in
     * getAccessForGuid.
     */
    @Column(COLUMN_START_DATE)
    public long startDate;

    @Column(COLUMN_END_DATE)
    public long endDate;

    @Column(COLUMN_NUMBER_OF_TIMES)
    public int numberOfTimes;

    @Column(COLUMN_VIEW_COUNT)
    public int viewCount;

    @Column(COLUMN_TYPE)
    public String type;

    @Column(COLUMN_ASSIGNED_VIA)
    public String assignedVia;

    @Column(COLUMN_ON_STORE)
    public int onStore;

    @Column(COLUMN_PREREQUSITE)
    public String prerequsite;

    @Column(COLUMN_IS_ENABLED)
    public String isEnabled;

    @Column(COLUMN_PURCHASED_GUID)
    public String purchasedGuid;

    @Column(COLUMN_DATE_CREATED)
    public long dateCreated;

    @Column(COLUMN_PURCHASE_OPTIONS)
    public String purchaseOptions;

    @Column(COLUMN_START_POSITION)
    public long startPosition;

    @Column(COLUMN_END_POSITION)
    public long endPosition;


    public AccessInfo() {

    }

    /**
     * IF NOT EXISTS makes repeated runs harmless, but it also leaves an existing table unchanged,
     * so columns added here never reach a table that was already created. guid is the only column
     * besides _id declared NOT NULL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " ( " +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_USER_ID + " TEXT, " +
            COLUMN_GUID + " TEXT NOT NULL, " +
            COLUMN_START_DATE + " INTEGER, " +
            COLUMN_END_DATE + " INTEGER, " +
            COLUMN_START_POSITION + " INTEGER, " +
            COLUMN_END_POSITION + " INTEGER, " +
            COLUMN_NUMBER_OF_TIMES + " INTEGER, " +
            COLUMN_VIEW_COUNT + " INTEGER, " +
            COLUMN_TYPE + " TEXT, " +
            COLUMN_ASSIGNED_VIA + " TEXT, " +
            COLUMN_ON_STORE + " INTEGER, " +
            COLUMN_PURCHASED_GUID + " TEXT, " +
            COLUMN_PURCHASE_OPTIONS + " TEXT, " +
            COLUMN_PREREQUSITE + " TEXT, " +
            COLUMN_IS_ENABLED + " TEXT, " +
            COLUMN_BOOK_ID + " TEXT, " +
            COLUMN_DATE_CREATED + " INTEGER " +
            ")";


    public AccessInfo.LicenseStatus getAccessForGuid() {


        // getTodayDate() is divided by 1000 before comparing, so startDate and endDate must be
        // stored in that same reduced unit.
        long currentTimeStamp = TimeSynchronizer.getInstance(IgnitorApplication.getContext()).getTodayDate() / 1000;

        long startDate = this.startDate;

        long endDate = this.endDate;


        if (startDate == -1) {
            return AccessInfo.LicenseStatus.NOT_LICENSED;
        }

        // Both bounds are inclusive. With startDate 100 and endDate 200, a time of 99 gives
        // NOT_STARTED, 100 through 200 give LICENSED, and 201 gives EXPIRED. The end check runs
        // first, so a window with endDate below startDate can never yield LICENSED.
        if (currentTimeStamp > endDate) {
            return LicenseStatus.EXPIRED;
        } else if (currentTimeStamp < startDate) {
            return LicenseStatus.NOT_STARTED;
        } else {
            return LicenseStatus.LICENSED;
        }

    }

    /**
     * True only for LICENSED; NOT_STARTED, EXPIRED and NOT_LICENSED all deny access.
     */
    public boolean hasAccess() {

        AccessInfo.LicenseStatus licenseStatus = getAccessForGuid();
        if (licenseStatus.equals(LicenseStatus.LICENSED)) {
            return true;
        } else {
            return false;
        }
    }

}
