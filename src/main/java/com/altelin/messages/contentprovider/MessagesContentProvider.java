/*
 * Exposes a single SQLite table of messages to other components through Android's content-provider
 * interface. The static UriMatcher sorts each incoming URI into one of three kinds: the whole
 * table, one row by numeric _id, or the rows whose named column equals the last path segment.
 * query, delete and update turn that match into a WHERE clause, while insert accepts only the
 * whole-table URI. All four get their database from the DataHelper created in onCreate, so
 * onCreate must run before any of them. Each query's cursor is tied to the request URI, and each
 * write posts a change notification on a URI so that watching cursors can reload.
 */
package com.altelin.messages.contentprovider;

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
import android.text.TextUtils;

import java.util.HashMap;

public class MessagesContentProvider extends ContentProvider {

    /**
     * Authority under which URL_MATCHER registers every pattern; a URI with any other authority
     * fails to match, and every operation then throws IllegalArgumentException.
     */
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.messagescontentprovider";
    private static final String TABLE_NAME = "messages";

    /**
     * Codes returned by URL_MATCHER.match and switched on in query, getType, delete and update; a
     * new code needs a case in each switch, or it lands in the default branch and is rejected.
     */
    private static final int MESSAGES = 1;
    private static final int MESSAGES__ID = 2;
    private static final int MESSAGES_SENDER_ID = 3;
    private static final int MESSAGES_RECIPIENT_ID = 4;
    private static final int MESSAGES_SUBJECT = 5;
    private static final int MESSAGES_BODY = 6;
    private static final int MESSAGES_MESSAGE_TYPE = 7;
    private static final int MESSAGES_SEVERITY = 8;
    private static final int MESSAGES_STATE = 9;
    private static final int MESSAGES_LABEL = 10;
    private static final int MESSAGES_CREATED_AT = 11;
    private static final int MESSAGES_UPDATED_AT = 12;
    private static final int MESSAGES_ATTACHMENTS = 13;
    private static final int MESSAGES_GROUP_ID = 14;
    private static final int MESSAGES_MESSAGE_ID = 15;

    /**
     * Base URI for the whole table; insert appends the new row id to it, so row 7 comes back as
     * this URI followed by "/7".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Built the same way as CONTENT_URI because TABLE_NAME is already lower case, so both resolve
     * to the same path and match MESSAGES, not MESSAGES__ID.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    public static final Uri SENDER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/sender_id");
    public static final Uri RECIPIENT_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/recipient_id");
    public static final Uri SUBJECT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/subject");
    public static final Uri BODY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/body");
    public static final Uri MESSAGE_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/message_type");
    public static final Uri SEVERITY_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/severity");
    public static final Uri STATE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/state");
    public static final Uri LABEL_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/label");
    public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/created_at");
    public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
    public static final Uri ATTACHMENTS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/attachments");
    public static final Uri GROUP_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/group_id");
    public static final Uri MESSAGE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/message_id");

    /**
     * Used by query whenever the caller's sort order is null or empty.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    /**
     * Column names used by the projection map and by the WHERE clauses that delete and update
     * build.
     */
    public static final String _ID = "_id";
    public static final String SENDER_ID = "sender_id";
    public static final String RECIPIENT_ID = "recipient_id";
    public static final String SUBJECT = "subject";
    public static final String BODY = "body";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String SEVERITY = "severity";
    public static final String STATE = "state";
    public static final String LABEL = "label";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String ATTACHMENTS = "attachments";
    public static final String GROUP_ID = "group_id";
    public static final String MESSAGE_ID = "message_id";


    /**
     * Maps an incoming URI to one of the codes above; anything not registered yields NO_MATCH.
     */
    private static final UriMatcher URL_MATCHER;
    /**
     * Identity mapping from requested column to table column; with strict mode on in query, a
     * requested column missing from this map makes the query fail.
     */
    private static HashMap<String, String> MESSAGES_PROJECTION_MAP;

    static {
	// In a pattern, "#" accepts only a numeric segment and "*" any one segment of text. So
	// "messages/42" matches MESSAGES__ID, "messages/state/unread" matches MESSAGES_STATE, and a
	// path with an extra segment matches nothing.
	URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), MESSAGES);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", MESSAGES__ID);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sender_id/*", MESSAGES_SENDER_ID);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/recipient_id/*", MESSAGES_RECIPIENT_ID);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/subject/*", MESSAGES_SUBJECT);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/body/*", MESSAGES_BODY);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/message_type/*", MESSAGES_MESSAGE_TYPE);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/severity/*", MESSAGES_SEVERITY);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/state/*", MESSAGES_STATE);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/label/*", MESSAGES_LABEL);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/created_at/*", MESSAGES_CREATED_AT);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at/*", MESSAGES_UPDATED_AT);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/attachments/*", MESSAGES_ATTACHMENTS);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/group_id/*", MESSAGES_GROUP_ID);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/message_id/*", MESSAGES_MESSAGE_ID);

	// When a query passes a null projection, the builder returns every column listed in this map.
	MESSAGES_PROJECTION_MAP = new HashMap<String, String>();
	MESSAGES_PROJECTION_MAP.put("_id", "_id");
	MESSAGES_PROJECTION_MAP.put("sender_id", "sender_id");
	MESSAGES_PROJECTION_MAP.put("recipient_id", "recipient_id");
	MESSAGES_PROJECTION_MAP.put("subject", "subject");
	MESSAGES_PROJECTION_MAP.put("body", "body");
	MESSAGES_PROJECTION_MAP.put("message_type", "message_type");
	MESSAGES_PROJECTION_MAP.put("severity", "severity");
	MESSAGES_PROJECTION_MAP.put("state", "state");
	MESSAGES_PROJECTION_MAP.put("label", "label");
	MESSAGES_PROJECTION_MAP.put("created_at", "created_at");
	MESSAGES_PROJECTION_MAP.put("updated_at", "updated_at");
	MESSAGES_PROJECTION_MAP.put("attachments", "attachments");
	MESSAGES_PROJECTION_MAP.put("group_id", "group_id");
	MESSAGES_PROJECTION_MAP.put("message_id", "message_id");
    }

    /**
     * Set once in onCreate; the data methods use it without a null check, so they rely on onCreate
     * having run first.
     */
    private DataHelper dbHelper;

    @Override
    public boolean onCreate() {
	dbHelper = new DataHelper(getContext(), true);
	// dbHelper is assigned on the line before, so this returns true whenever the constructor
	// completes; an exception from the constructor propagates instead.
	return (dbHelper == null) ? false : true;
    }

    /**
     * Builds a SELECT for the matched URI, adding the URI's condition to the caller's selection,
     * and returns the resulting cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	// getReadableDatabase may open or create the database on its first use.
	SQLiteDatabase db = dbHelper.getReadableDatabase();
	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	qb.setProjectionMap(MESSAGES_PROJECTION_MAP);
	// Strict mode makes the builder reject projection columns that are absent from the projection
	// map instead of passing them to SQLite.
	qb.setStrict(true);

	switch(URL_MATCHER.match(uri)) {
	    case MESSAGES:
		qb.setTables(TABLE_NAME);
		qb.setProjectionMap(MESSAGES_PROJECTION_MAP);
		break;
	    case MESSAGES__ID:
		qb.setTables(TABLE_NAME);
		// For "messages/42" the path segments are ["messages", "42"], so index 1 is the id and the
		// condition becomes _id=42; the "#" pattern ensures that segment is all digits.
		qb.appendWhere("_id=" + uri.getPathSegments().get(1));
		break;
	    case MESSAGES_SENDER_ID:
		qb.setTables(TABLE_NAME);
		// For ".../messages/sender_id/abc" the segments are ["messages", "sender_id", "abc"], so
		// index 2 is the value. sqlEscapeString wraps it in single quotes and doubles any embedded
		// quote, giving sender_id='abc'. Each field case below follows the same steps with its own
		// column.
		qb.appendWhere("sender_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_RECIPIENT_ID:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("recipient_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_SUBJECT:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("subject=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_BODY:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("body=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_MESSAGE_TYPE:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("message_type=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_SEVERITY:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("severity=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_STATE:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("state=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_LABEL:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("label=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_CREATED_AT:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("created_at=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_UPDATED_AT:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("updated_at=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_ATTACHMENTS:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("attachments=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_GROUP_ID:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("group_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    case MESSAGES_MESSAGE_ID:
		qb.setTables(TABLE_NAME);
		qb.appendWhere("message_id=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
		break;
	    // Unmatched URIs, including those with a different authority, end here before any SQL is
	    // built or run.
	    default:
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	// The builder ANDs its appended condition with the caller's selection. For example,
	// ".../state/unread" with selection "label=?" and args ["x"] reads rows where state='unread'
	// AND label='x', ordered by _id ascending unless the caller gives a sort order.
	Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
		TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);
	// Ties the cursor to the request URI. A notifyChange on that URI, or on a URI below it, then
	// reaches the cursor's observers, which is how insert's row URI reaches a cursor opened on the
	// base table URI.
	c.setNotificationUri(getContext().getContentResolver(), uri);
	return c;
    }

    /**
     * Only the bare table URI reports the directory MIME type; every other matched pattern reports
     * the single-item type, and an unmatched URI throws.
     */
    @Override
    public String getType(Uri uri) {
	switch(URL_MATCHER.match(uri)) {
	    case MESSAGES:
		return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.messages";
	    case MESSAGES__ID:
	    case MESSAGES_SENDER_ID:
	    case MESSAGES_RECIPIENT_ID:
		return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.messages";
	    case MESSAGES_SUBJECT:
	    case MESSAGES_BODY:
		return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.messages";
	    case MESSAGES_MESSAGE_TYPE:
	    case MESSAGES_SEVERITY:
	    case MESSAGES_STATE:
	    case MESSAGES_LABEL:
	    case MESSAGES_CREATED_AT:
	    case MESSAGES_UPDATED_AT:
	    case MESSAGES_ATTACHMENTS:
	    case MESSAGES_GROUP_ID:
	    case MESSAGES_MESSAGE_ID:
		return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.messages";
	    default:
		throw new IllegalArgumentException("Unknown URL " + uri);
	}
    }

    /**
     * Accepts only the whole-table URI and inserts the copy of the caller's values held in
     * nullValues; a null argument becomes an empty set of values.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
	// Opens the database for writing before the URI is checked, so even a rejected URI causes the
	// database to be opened.
	SQLiteDatabase db = dbHelper.getWritableDatabase();

	ContentValues nullValues = (initialValues != null)
		? new ContentValues(initialValues)
		: new ContentValues();

	// Checked before any write, so a bad URI throws without touching the table.
	if(URL_MATCHER.match(uri) != MESSAGES) {
	    throw new IllegalArgumentException("Unknown URL " + uri);
	}

	// Passing _ID as the null-column hack lets an empty ContentValues still form a valid INSERT,
	// because that column is then named with a NULL value.
	long rowID = db.insert(TABLE_NAME, _ID, nullValues);

	// SQLiteDatabase.insert returns -1 on failure; any id not above 0 falls through to the
	// SQLException below.
	if(rowID > 0) {
	    Uri _uri_ = ContentUris.withAppendedId(CONTENT_URI, rowID);
	    // Notifies the new row's URI; cursors watching the base table URI also see this change
	    // because their notification URI is its ancestor.
	    getContext().getContentResolver().notifyChange(_uri_,null);
	    return _uri_;
	}

	throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes the rows that match the URI's condition ANDed with the caller's selection, and
     * returns how many were removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	int delCount = 0;
	switch(URL_MATCHER.match(uri)) {
	    case MESSAGES:
		// For the whole-table URI, the caller's selection and arguments go to SQLite unchanged.
		delCount = db.delete(TABLE_NAME, selection, selectionArgs);
		break;
	    case MESSAGES__ID:
		String messages__id = uri.getPathSegments().get(1);
		// For "messages/42" with selection "state=?" and args ["read"], the WHERE clause is _id=42
		// AND (state=?) with ? bound to "read"; with an empty selection it is just _id=42. The
		// parentheses keep an OR inside the selection from widening past the id condition.
		delCount = db.delete(TABLE_NAME,
			_ID + "=" + messages__id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_SENDER_ID:
		// The field cases escape the segment as query does, so "abc" becomes 'abc', and then
		// combine it with the selection exactly as the id case does.
		String _sender_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			SENDER_ID + "=" + _sender_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_RECIPIENT_ID:
		String _recipient_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			RECIPIENT_ID + "=" + _recipient_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_SUBJECT:
		String _subject_ = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			SUBJECT + "=" + _subject_
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_BODY:
		String _body_ = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			BODY + "=" + _body_
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_MESSAGE_TYPE:
		String _message_type = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			MESSAGE_TYPE + "=" + _message_type
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_SEVERITY:
		String _severity = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			SEVERITY + "=" + _severity
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_STATE:
		String _state = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			STATE + "=" + _state
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_LABEL:
		String _label = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			LABEL + "=" + _label
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_CREATED_AT:
		String _created_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			CREATED_AT + "=" + _created_at
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_UPDATED_AT:
		String _updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			UPDATED_AT + "=" + _updated_at
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_ATTACHMENTS:
		String _attachments = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			ATTACHMENTS + "=" + _attachments
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_GROUP_ID:
		String _group_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			GROUP_ID + "=" + _group_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    case MESSAGES_MESSAGE_ID:
		String _message_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		delCount = db.delete(TABLE_NAME,
			MESSAGE_ID + "=" + _message_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")"
				: ""),
			selectionArgs);
		break;
	    default:
		throw new IllegalArgumentException("Unknown URL " + uri);
	}
	// Posts the request URI, even when delCount is 0.
	getContext().getContentResolver().notifyChange(uri, null);
	return delCount;
    }

    /**
     * Uses the same URI-to-WHERE rules as delete, but writes values into the matched rows and
     * returns how many rows were changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	SQLiteDatabase db = dbHelper.getWritableDatabase();
	int updCount = 0;
	switch(URL_MATCHER.match(uri)) {
	    case MESSAGES:
		// For the whole-table URI, values, selection and arguments pass to SQLite unchanged.
		updCount = db.update(TABLE_NAME, values, selection, selectionArgs);
		break;
	    case MESSAGES__ID:
		String messages__id = uri.getPathSegments().get(1);
		// Works the same way as in delete; for example, "messages/42" with selection "label=?"
		// gives _id=42 AND (label=?) with the caller's args bound in order.
		updCount = db.update(TABLE_NAME, values, _ID + "=" + messages__id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_SENDER_ID:
		// Each field case escapes segment index 2 into a quoted literal, e.g. sender_id='abc',
		// before adding the optional selection.
		String _sender_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, SENDER_ID + "=" + _sender_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_RECIPIENT_ID:
		String _recipient_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, RECIPIENT_ID + "=" + _recipient_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_SUBJECT:
		String _subject_ = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, SUBJECT + "=" + _subject_
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_BODY:
		String _body_ = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, BODY + "=" + _body_
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_MESSAGE_TYPE:
		String _message_type = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, MESSAGE_TYPE + "=" + _message_type
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_SEVERITY:
		String _severity = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, SEVERITY + "=" + _severity
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_STATE:
		String _state = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, STATE + "=" + _state
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_LABEL:
		String _label = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, LABEL + "=" + _label
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_CREATED_AT:
		String _created_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, CREATED_AT + "=" + _created_at
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_UPDATED_AT:
		String _updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, UPDATED_AT + "=" + _updated_at
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_ATTACHMENTS:
		String _attachments = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, ATTACHMENTS + "=" + _attachments
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_GROUP_ID:
		String _group_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, GROUP_ID + "=" + _group_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    case MESSAGES_MESSAGE_ID:
		String _message_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
		updCount = db.update(TABLE_NAME, values, MESSAGE_ID + "=" + _message_id
				+ (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
		break;
	    default:
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	// Posts the request URI rather than each changed row's URI, and does so even when updCount is
	// 0.
	getContext().getContentResolver().notifyChange(uri, null);
	return updCount;
    }
}
