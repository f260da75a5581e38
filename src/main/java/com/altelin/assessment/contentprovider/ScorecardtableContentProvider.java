/*
 * Exposes the scorecardtable SQLite table through the Android content-provider interface and
 * routes each request by its URI. A static UriMatcher maps three URI shapes to integer codes: the
 * whole table, one row by numeric _id, and the rows whose named column equals the last path
 * segment. For a row or column URI, query, delete and update turn the matched code into a WHERE
 * condition and combine it with the caller's selection, after Utils helpers have rewritten that
 * selection and its arguments. insert accepts only the whole-table URI. query, insert, delete and
 * update all use the DataHelper created in onCreate, and each successful insert, delete or update
 * notifies observers.
 */
package com.altelin.assessment.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.altelin.android.lib.utils.Utils;
import com.altelin.assessment.datahelper.DataHelper;

import java.util.HashMap;

/**
 * Each column constant below serves twice: as a column name in SQL, and as the literal path
 * segment after the table name in column-filter URIs. Renaming one therefore changes both the
 * column the provider expects and the URIs callers must build.
 */
public class ScorecardtableContentProvider extends ContentProvider {

    /* DEFAULT TABLE ATTRIBUTES COMES HERE */
    public static final String _ID = BaseColumns._ID;
    /**
     * Matching on these segments is exact and case-sensitive, so scorecardtable/user_id/u7 reaches
     * the user_id filter while scorecardtable/USER_ID/u7 matches nothing and is rejected.
     */
    public static final String USER_ID = "user_id";
    public static final String UID = "uid";
    public static final String PUBLISH_ID = "publish_id";
    public static final String VERSION_NUMBER = "version_number";

    /* *
     *	DEFAULT TABLE ATTRIBUTES END
     **/
    public static final String DISPLAY_NAME = "display_name";
    /**
     * A column literally named uri. SCORECARDTABLE_URI filters on this column; it has nothing to
     * do with the Uri parameters of the provider methods.
     */
    public static final String URI = "uri";
    public static final String MARKS = "marks";
    public static final String ATTEMPT = "attempt";
    public static final String CLASS = "class";
    public static final String EDIT = "edit";
    public static final String LAST_MODIFIED = "last_modified";
    public static final String PERCENTAGE = "percentage";
    public static final String TIME_TAKEN_PER_QUESTION = "time_taken_per_question";
    public static final String PLAY_ORDER = "play_order";
    public static final String ATTEMPT_ORDER = "attempt_order";
    public static final String PARAMS = "params";
    public static final String BOOKID = "bookid";
    public static final String QUESTIONS_ATTEMPT_DATA = "questions_attempt_data";
    public static final String EXTRAS1 = "extras1";
    public static final String EXTRAS2 = "extras2";
    public static final String SYNC = "sync";
    /**
     * Already lowercase, so the toLowerCase() calls in the matcher and field URIs produce the same
     * text that CONTENT_URI uses unchanged. As a result, CONTENT_URI and _ID_FIELD_CONTENT_URI are
     * equal.
     */
    private static final String TABLE_NAME = "scorecardtable";
    /**
     * Match codes returned by URL_MATCHER, which query, getType, delete and update switch on. Each
     * must be unique and must differ from UriMatcher.NO_MATCH (-1). The numbers have no meaning as
     * an order: 1 is the whole table, 2 is one row by _id, and 3 to 23 give one code per
     * filterable column, declared here out of numeric order.
     */
    private static final int SCORECARDTABLE_ATTEMPT = 10;
    private static final int SCORECARDTABLE_ATTEMPT_ORDER = 17;
    private static final int SCORECARDTABLE_BOOKID = 19;
    private static final int SCORECARDTABLE_CLASS = 11;
    private static final int SCORECARDTABLE_EDIT = 12;
    private static final int SCORECARDTABLE_EXTRAS1 = 21;
    private static final int SCORECARDTABLE_EXTRAS2 = 22;
    private static final int SCORECARDTABLE_LAST_MODIFIED = 13;
    private static final int SCORECARDTABLE_MARKS = 9;
    private static final int SCORECARDTABLE_PARAMS = 18;
    private static final int SCORECARDTABLE_PERCENTAGE = 14;
    private static final int SCORECARDTABLE_PLAY_ORDER = 16;
    private static final int SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA = 20;
    private static final int SCORECARDTABLE_SYNC = 23;
    private static final int SCORECARDTABLE_TIME_TAKEN_PER_QUESTION = 15;
    /**
     * The content resolver routes these URIs here only if the provider is registered under this
     * exact authority. Every matcher entry and every public URI below is built from it.
     */
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.common.app.assessment.contentproviders.scorecardtablecontentprovider";
    private static final int SCORECARDTABLE = 1;
    private static final int SCORECARDTABLE__ID = 2;
    private static final int SCORECARDTABLE_USER_ID = 3;
    private static final int SCORECARDTABLE_UID = 4;
    private static final int SCORECARDTABLE_PUBLISH_ID = 5;
    private static final int SCORECARDTABLE_VERSION_NUMBER = 6;
    private static final int SCORECARDTABLE_DISPLAY_NAME = 7;
    /**
     * query uses this when sortOrder is null or empty. It is public so callers can ask for the
     * same ordering explicitly.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    /**
     * Built once in the static block and then only read by every call. Unmatched URIs return
     * NO_MATCH (-1) and fall to the default branches, which throw IllegalArgumentException.
     */
    private static final UriMatcher URL_MATCHER;
    private static final int SCORECARDTABLE_URI = 8;
    /**
     * Maps each exposed column name to itself. query installs it only for the whole-table URI.
     */
    private static HashMap<String, String> SCORECARDTABLE_PROJECTION_MAP;

    static {

        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SCORECARDTABLE);
        // '#' accepts only a run of digits, so scorecardtable/42 yields SCORECARDTABLE__ID while
        // scorecardtable/abc matches nothing. The row handlers splice this segment into SQL
        // without quotes and rely on that digits-only match.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", SCORECARDTABLE__ID);
        // '*' accepts any single segment. For example, scorecardtable/user_id/u7 yields
        // SCORECARDTABLE_USER_ID with path segments [scorecardtable, user_id, u7], and the
        // handlers read the value at index 2. A URI that stops at scorecardtable/user_id has only
        // two segments, fails '#', and matches no entry.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + USER_ID + "/*", SCORECARDTABLE_USER_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + UID + "/*", SCORECARDTABLE_UID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + PUBLISH_ID + "/*", SCORECARDTABLE_PUBLISH_ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + VERSION_NUMBER + "/*", SCORECARDTABLE_VERSION_NUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + DISPLAY_NAME + "/*", SCORECARDTABLE_DISPLAY_NAME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI
                + "/*", SCORECARDTABLE_URI);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + MARKS
                + "/*", SCORECARDTABLE_MARKS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ATTEMPT
                + "/*", SCORECARDTABLE_ATTEMPT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS
                + "/*", SCORECARDTABLE_CLASS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EDIT
                + "/*", SCORECARDTABLE_EDIT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + LAST_MODIFIED + "/*", SCORECARDTABLE_LAST_MODIFIED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + PERCENTAGE + "/*", SCORECARDTABLE_PERCENTAGE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + TIME_TAKEN_PER_QUESTION + "/*",
                SCORECARDTABLE_TIME_TAKEN_PER_QUESTION);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + PLAY_ORDER + "/*", SCORECARDTABLE_PLAY_ORDER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + ATTEMPT_ORDER + "/*", SCORECARDTABLE_ATTEMPT_ORDER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARAMS
                + "/*", SCORECARDTABLE_PARAMS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BOOKID
                + "/*", SCORECARDTABLE_BOOKID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + QUESTIONS_ATTEMPT_DATA + "/*",
                SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + EXTRAS1 + "/*", SCORECARDTABLE_EXTRAS1);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + EXTRAS2 + "/*", SCORECARDTABLE_EXTRAS2);
        // To add a filterable column, add a constant, a unique code, an entry here, a
        // projection-map entry, a public base URI, and a case in query, getType, delete and
        // update. Any step left out sends its URI to a default branch that throws.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
                + SYNC + "/*", SCORECARDTABLE_SYNC);

        // set projection map

        SCORECARDTABLE_PROJECTION_MAP = new HashMap<String, String>();
        // Every column that the whole-table query may return must appear here. SQLiteQueryBuilder
        // resolves requested column names through this map, and with a null projection it selects
        // all of the map's values.
        SCORECARDTABLE_PROJECTION_MAP.put(_ID, _ID);
        SCORECARDTABLE_PROJECTION_MAP.put(USER_ID, USER_ID);
        SCORECARDTABLE_PROJECTION_MAP.put(UID, UID);
        SCORECARDTABLE_PROJECTION_MAP.put(PUBLISH_ID, PUBLISH_ID);
        SCORECARDTABLE_PROJECTION_MAP.put(VERSION_NUMBER, VERSION_NUMBER);
        SCORECARDTABLE_PROJECTION_MAP.put(DISPLAY_NAME, DISPLAY_NAME);
        SCORECARDTABLE_PROJECTION_MAP.put(URI, URI);
        SCORECARDTABLE_PROJECTION_MAP.put(MARKS, MARKS);
        SCORECARDTABLE_PROJECTION_MAP.put(ATTEMPT, ATTEMPT);
        SCORECARDTABLE_PROJECTION_MAP.put(CLASS, CLASS);
        SCORECARDTABLE_PROJECTION_MAP.put(EDIT, EDIT);
        SCORECARDTABLE_PROJECTION_MAP.put(LAST_MODIFIED, LAST_MODIFIED);
        SCORECARDTABLE_PROJECTION_MAP.put(PERCENTAGE, PERCENTAGE);
        SCORECARDTABLE_PROJECTION_MAP.put(TIME_TAKEN_PER_QUESTION,
                TIME_TAKEN_PER_QUESTION);
        SCORECARDTABLE_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
        SCORECARDTABLE_PROJECTION_MAP.put(ATTEMPT_ORDER, ATTEMPT_ORDER);
        SCORECARDTABLE_PROJECTION_MAP.put(PARAMS, PARAMS);
        SCORECARDTABLE_PROJECTION_MAP.put(BOOKID, BOOKID);
        SCORECARDTABLE_PROJECTION_MAP.put(QUESTIONS_ATTEMPT_DATA,
                QUESTIONS_ATTEMPT_DATA);
        SCORECARDTABLE_PROJECTION_MAP.put(EXTRAS1, EXTRAS1);
        SCORECARDTABLE_PROJECTION_MAP.put(EXTRAS2, EXTRAS2);
        SCORECARDTABLE_PROJECTION_MAP.put(SYNC, SYNC);
    }

    /**
     * The whole-table URI. Pass it to query to read rows, to insert to add a row, and to update or
     * delete with a selection. An inserted row's URI is this one with the new rowId appended.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);
    /**
     * Same text as CONTENT_URI. To address one row by _id, append a numeric id, e.g.
     * ContentUris.withAppendedId(_ID_FIELD_CONTENT_URI, 42) gives scorecardtable/42.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase());
    /**
     * Base URIs for the column filters. Append the value as one more segment, e.g.
     * Uri.withAppendedPath(USER_ID_FIELD_CONTENT_URI, "u7"). Used without that extra segment they
     * match nothing, and every provider method throws for them.
     */
    public static final Uri USER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);
    public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + UID);
    public static final Uri PUBLISH_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" +PUBLISH_ID);
    public static final Uri VERSION_NUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + VERSION_NUMBER);
    public static final Uri DISPLAY_NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + DISPLAY_NAME);
    public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + URI);
    public static final Uri MARKS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + MARKS);
    public static final Uri ATTEMPT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + ATTEMPT);
    public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + CLASS);
    public static final Uri EDIT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + EDIT);
    public static final Uri LAST_MODIFIED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + LAST_MODIFIED);
    public static final Uri PERCENTAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + PERCENTAGE);
    public static final Uri TIME_TAKEN_PER_QUESTION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + TIME_TAKEN_PER_QUESTION);
    public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + PLAY_ORDER);
    public static final Uri ATTEMPT_ORDER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + ATTEMPT_ORDER);
    public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + PARAMS);
    public static final Uri BOOKID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + BOOKID);
    public static final Uri QUESTIONS_ATTEMPT_DATA_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + QUESTIONS_ATTEMPT_DATA);
    public static final Uri EXTRAS1_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS1);
    public static final Uri EXTRAS2_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS2);
    public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME.toLowerCase() + "/" + SYNC);
    /**
     * Set in onCreate and shared by query, insert, delete and update. Each call asks it for a
     * database at that moment rather than keeping one in a field.
     */
    private DataHelper dbHelper;

    /**
     * A newly constructed object is never null, so this returns true unless the DataHelper
     * constructor throws.
     */
    @Override
    public boolean onCreate() {

        dbHelper = new DataHelper(getContext(), true);

        return dbHelper == null ? false : true;
    }

    /**
     * Builds the read in three parts. The matched URI sets the table and, for row and column
     * paths, a fixed WHERE part. The caller's selection and args, after the Utils helpers rewrite
     * them, are AND-ed on by SQLiteQueryBuilder. The sort falls back to _id ascending. For
     * example, scorecardtable/bookid/B1 with a selection produces WHERE (bookid='B1') AND
     * (selection returned by the helper) ORDER BY _id ASC.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Fetched before the URI is matched, so an unknown URI still opens a readable database
        // before the default branch throws.
        SQLiteDatabase snDB = dbHelper.getReadableDatabase();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String frm = "";

        // Every matched branch names the same table. Only the whole-table branch installs the
        // projection map, so for row and column paths the requested column names go to SQL as
        // given, without lookup in the map.
        switch (URL_MATCHER.match(uri)) {

            case SCORECARDTABLE:

                frm = TABLE_NAME;
                qb.setTables(frm);
                qb.setProjectionMap(SCORECARDTABLE_PROJECTION_MAP);

                break;
            case SCORECARDTABLE__ID:

                qb.setTables(TABLE_NAME);
                // Segment 1 holds the numeric id, since the segments are [scorecardtable, 42]. It
                // is inserted unquoted, giving _id=42, which relies on the '#' pattern having
                // admitted digits only.
                qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));

                break;

            case SCORECARDTABLE_URI:

                qb.setTables(TABLE_NAME);
                // Segment 2 holds the decoded filter value. sqlEscapeString wraps it in single
                // quotes and doubles any quote inside, so it's becomes 'it''s' and is compared as
                // a literal. Every column case below follows this same shape and differs only in
                // the column named before '='.
                qb.appendWhere(URI
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_DISPLAY_NAME:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(DISPLAY_NAME
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_PUBLISH_ID:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(PUBLISH_ID
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_USER_ID:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(USER_ID
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SCORECARDTABLE_UID:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(UID
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SCORECARDTABLE_VERSION_NUMBER:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(VERSION_NUMBER
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SCORECARDTABLE_MARKS:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(MARKS
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_ATTEMPT:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(ATTEMPT
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_CLASS:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(CLASS
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_EDIT:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(EDIT
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_LAST_MODIFIED:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(LAST_MODIFIED
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_PERCENTAGE:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(PERCENTAGE
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(TIME_TAKEN_PER_QUESTION
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_PLAY_ORDER:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(PLAY_ORDER
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_ATTEMPT_ORDER:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(ATTEMPT_ORDER
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_PARAMS:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(PARAMS
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_BOOKID:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(BOOKID
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(QUESTIONS_ATTEMPT_DATA
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_EXTRAS1:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRAS1
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_EXTRAS2:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(EXTRAS2
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;


            case SCORECARDTABLE_SYNC:

                qb.setTables(TABLE_NAME);
                qb.appendWhere(SYNC
                        + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // Reached for NO_MATCH and for any code without a case here. That includes the bare
            // authority URI and a column path with no value segment.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String orderBy;

        // TextUtils.isEmpty treats both null and "" as missing, so either gives ORDER BY _id ASC.
        // Any other string is passed into SQL unchanged.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;

        } else
            orderBy = sortOrder;

        // The query runs with the strings these Utils helpers return, not with the caller's raw
        // selection and args. The two results are used as a pair, so the '?' placeholders in the
        // returned selection must line up with the returned array.
        String sel = Utils.selectionStringWithUserId(selection);
        String[] selArgs = Utils.selectionArgsWithUserId(selectionArgs);
        // groupBy and having are null here. The builder joins the appendWhere part and sel into
        // one WHERE and binds selArgs to the placeholders in sel only.
        Cursor c = qb.query(snDB, projection, sel, selArgs, null, null, orderBy);

        // Registers the cursor for change notifications sent on this URI through notifyChange,
        // which insert, update and delete send. The caller owns the returned cursor and must close
        // it.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Returns the directory MIME type only for the whole-table URI and the item type for every
     * other matched code, the column filters included. An unmatched URI throws rather than
     * returning null.
     */
    @Override
    public String getType(Uri uri) {

        switch (URL_MATCHER.match(uri)) {

            case SCORECARDTABLE:

                return "vnd.android.cursor.dir/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";

            // These cases fall through to the item type below. A new filter code must be listed
            // here, or getType throws for its URI.
            case SCORECARDTABLE__ID:

            case SCORECARDTABLE_URI:

            case SCORECARDTABLE_DISPLAY_NAME:

            case SCORECARDTABLE_PUBLISH_ID:

            case SCORECARDTABLE_USER_ID:

            case SCORECARDTABLE_UID:

            case SCORECARDTABLE_VERSION_NUMBER:

            case SCORECARDTABLE_MARKS:

            case SCORECARDTABLE_ATTEMPT:

            case SCORECARDTABLE_CLASS:

            case SCORECARDTABLE_EDIT:

            case SCORECARDTABLE_LAST_MODIFIED:

            case SCORECARDTABLE_PERCENTAGE:

            case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

            case SCORECARDTABLE_PLAY_ORDER:

            case SCORECARDTABLE_ATTEMPT_ORDER:

            case SCORECARDTABLE_PARAMS:

            case SCORECARDTABLE_BOOKID:

            case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

            case SCORECARDTABLE_EXTRAS1:

            case SCORECARDTABLE_EXTRAS2:

            case SCORECARDTABLE_SYNC:

                return "vnd.android.cursor.item/vnd.com.altelin.common.app.assessment.contentproviders.scorecardtable";

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Inserts one row, and only through the whole-table URI. It works on a copy of the caller's
     * values, lets a Utils helper rewrite that copy, and returns the new row's URI. If SQLite
     * reports no row, it throws SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase snDB = dbHelper.getWritableDatabase();

        ContentValues values;
        // Copying keeps the caller's ContentValues untouched by the helper's changes. A null
        // argument becomes an empty set, which still inserts because of the _ID null-column hack
        // below.
        if (initialValues != null) {
            values = new ContentValues(initialValues);

        } else {
            values = new ContentValues();

        }

        // The value the helper returns replaces the copy, and that returned value is what gets
        // written.
        values = Utils.contentValuesWithUserId(values);

        long rowId;

        String tbl = "";
        // Only the bare table path is accepted. Inserting via scorecardtable/42 or via a column
        // path throws IllegalArgumentException, after the writable database has already been
        // opened.
        switch (URL_MATCHER.match(uri)) {

            case SCORECARDTABLE:

                tbl = TABLE_NAME;
                // _ID is the null-column hack: when values is empty, SQLite still needs one named
                // column, so the statement names _id with a NULL value. SQLiteDatabase.insert
                // reports failure by returning -1 instead of throwing.
                rowId = snDB.insert(tbl, _ID, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Only a positive rowId counts as success. A -1 falls through to the SQLException below,
        // and no notification is sent in that case.
        if (rowId > 0) {
            Uri insertUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);

            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes the rows the URI addresses, narrowed by the caller's where clause after the Utils
     * helpers rewrite it. For row and column URIs, the URI's own condition comes first. A
     * non-empty caller clause is then wrapped in parentheses and AND-ed on, so OR terms inside it
     * cannot widen the match. Returns the number of deleted rows that SQLite reports.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase snDB = dbHelper.getWritableDatabase();

        String tbl = "";
        int count = 0;

        where = Utils.selectionStringWithUserId(where);
        // Rewritten before the switch, so every branch, the whole-table one included, sees the
        // helper's clause and arguments instead of the caller's.
        whereArgs = Utils.selectionArgsWithUserId(whereArgs);

        switch (URL_MATCHER.match(uri)) {

            case SCORECARDTABLE:
                tbl = TABLE_NAME;

                // The clause reaches SQLite exactly as the helper returned it. If it is null,
                // SQLiteDatabase.delete removes every row in the table.
                count = snDB.delete(tbl, where, whereArgs);
                break;

            case SCORECARDTABLE__ID:

                tbl = TABLE_NAME;

                // The numeric id is spliced in without quotes, relying on '#' having matched
                // digits only.
                String snId = uri.getPathSegments().get(1);

                // Example: scorecardtable/42 with where "sync=?" gives _id=42 AND (sync=?), with
                // whereArgs bound to that '?'. With an empty where the condition is just _id=42.
                // The parentheses keep a clause such as a=1 OR b=2 from bypassing the _id test.
                String w = _ID
                        + "=" + snId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            // snUid, declared in this case, and w, declared in the _ID case, stay in scope for
            // every later case of this switch, which only reassigns them. Moving or removing these
            // two cases breaks the later ones at compile time.
            case SCORECARDTABLE_USER_ID:

                tbl = TABLE_NAME;

                // The value is escaped and quoted, so segment u7 becomes 'u7'. The name snUid is
                // reused below for every column's value, not only for uid.
                String snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                // Example: scorecardtable/user_id/u7 with where "attempt=?" gives user_id='u7' AND
                // (attempt=?). The URI value is inlined and takes no bind argument, so whereArgs
                // must match only the placeholders in where.
                w = USER_ID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_UID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = UID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_PUBLISH_ID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PUBLISH_ID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_VERSION_NUMBER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = VERSION_NUMBER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_DISPLAY_NAME:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = DISPLAY_NAME
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_URI:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = URI
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_MARKS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = MARKS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_ATTEMPT:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = ATTEMPT
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_CLASS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = CLASS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_EDIT:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EDIT
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_LAST_MODIFIED:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = LAST_MODIFIED
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_PERCENTAGE:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PERCENTAGE
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = TIME_TAKEN_PER_QUESTION
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_PLAY_ORDER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PLAY_ORDER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_ATTEMPT_ORDER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = ATTEMPT_ORDER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_PARAMS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PARAMS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_BOOKID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = BOOKID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = QUESTIONS_ATTEMPT_DATA
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_EXTRAS1:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EXTRAS1
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            case SCORECARDTABLE_EXTRAS2:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EXTRAS2
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            // This is the last column case. Every case from user_id to sync differs only in the
            // column named before '='.
            case SCORECARDTABLE_SYNC:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = SYNC
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.delete(tbl, w, whereArgs);
                break;

            // An unmatched URI throws before any row is touched and before any notification is
            // sent.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Sent on the request URI as given, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Updates the rows the URI addresses with the given values, building the WHERE exactly as
     * delete does: the URI's condition first, then the rewritten where in parentheses. Unlike
     * insert, values goes to SQLite as received, with no copy and no Utils rewrite. Returns the
     * number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        SQLiteDatabase snDB = dbHelper.getWritableDatabase();
        String tbl = "";

        int count;

        where = Utils.selectionStringWithUserId(where);
        // As in delete, both are replaced before the switch. whereArgs bind only to placeholders
        // in the rewritten where, never to the URI's value, which is inlined.
        whereArgs = Utils.selectionArgsWithUserId(whereArgs);

        switch (URL_MATCHER.match(uri)) {

            case SCORECARDTABLE:

                tbl = TABLE_NAME;

                // SQLiteDatabase.update throws IllegalArgumentException when values is null or
                // empty, so callers must supply at least one column to set.
                count = snDB.update(tbl, values, where, whereArgs);
                break;

            case SCORECARDTABLE__ID:

                tbl = TABLE_NAME;

                // The numeric id is spliced in unquoted, as in delete. For example,
                // scorecardtable/42 changes only the row with _id=42 that also passes any caller
                // clause.
                String snId = uri.getPathSegments().get(1);

                String w = _ID
                        + "=" + snId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_USER_ID:

                tbl = TABLE_NAME;

                // snUid and w are declared in this case and the _ID case and are reassigned in the
                // cases below, under the same scoping rule as in delete.
                String snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = USER_ID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_UID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = UID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_PUBLISH_ID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PUBLISH_ID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_VERSION_NUMBER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = VERSION_NUMBER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_DISPLAY_NAME:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = DISPLAY_NAME
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_URI:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = URI
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_MARKS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = MARKS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_ATTEMPT:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = ATTEMPT
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_CLASS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = CLASS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_EDIT:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EDIT
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_LAST_MODIFIED:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = LAST_MODIFIED
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_PERCENTAGE:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PERCENTAGE
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_TIME_TAKEN_PER_QUESTION:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = TIME_TAKEN_PER_QUESTION
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_PLAY_ORDER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PLAY_ORDER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_ATTEMPT_ORDER:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = ATTEMPT_ORDER
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_PARAMS:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = PARAMS
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_BOOKID:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = BOOKID
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_QUESTIONS_ATTEMPT_DATA:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = QUESTIONS_ATTEMPT_DATA
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_EXTRAS1:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EXTRAS1
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            case SCORECARDTABLE_EXTRAS2:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = EXTRAS2
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            // Example: scorecardtable/sync/0 with values holding sync=1 uses sync='0' as the
            // condition and sets sync to 1 on each matching row.
            case SCORECARDTABLE_SYNC:

                tbl = TABLE_NAME;

                snUid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

                w = SYNC
                        + "=" + snUid
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
                        : "");
                count = snDB.update(tbl, values, w, whereArgs);
                break;

            // An unknown URI throws here, after the writable database was opened but before any
            // row changes.
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Sent on the request URI even when count is 0, so observers registered on it are told of
        // every update call that reaches this point.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }
}
