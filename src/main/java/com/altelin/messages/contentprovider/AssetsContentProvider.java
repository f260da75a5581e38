/*
 * Exposes one SQLite table of asset rows to other components through the Android content provider
 * interface. A static UriMatcher turns each incoming URI into one of fifteen integer codes: the
 * whole table, one row by numeric _id, or the rows whose named column equals the URI's last path
 * segment. query, delete and update switch on that code to build the row filter, while insert
 * accepts only the whole-table URI. Every database call goes through the DataHelper created in
 * onCreate, which the framework runs before the other methods. Each write calls notifyChange, and
 * query registers its cursor for those notifications, so open cursors learn when the rows change.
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

/**
 * The only per-instance state is dbHelper; the matcher, projection map and URIs are static and
 * filled once in the static block below.
 */
public class AssetsContentProvider extends ContentProvider
{
  private static final String TABLE_NAME = "assets";
  /**
   * Used both to build the public URIs and to register the matcher patterns, so a URI with any
   * other authority gets NO_MATCH and makes every method throw IllegalArgumentException.
   */
  private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.assetscontentprovider";
  /**
   * Matches code ASSETS, and insert appends each new row id to it.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
  /**
   * Because "assets" is already lower case, this URI is identical to CONTENT_URI; appending a
   * numeric id such as /7 gives a URI matched as ASSETS__ID.
   */
  public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
  /**
   * A caller appends one value as a final segment, e.g. Uri.withAppendedPath with "m1" gives
   * .../assets/message_id/m1, matched as ASSETS_MESSAGE_ID and filtered by message_id='m1'; the
   * field URIs below follow the same pattern for their own columns.
   */
  public static final Uri MESSAGE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/message_id");
  public static final Uri ATTACHMENT_FILE_NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/attachment_file_name");
  public static final Uri ATTACHMENT_CONTENT_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/attachment_content_type");
  public static final Uri ATTACHMENT_FILE_SIZE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/attachment_file_size");
  public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/created_at");
  public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
  public static final Uri ARCHIVE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/archive_id");
  public static final Uri ARCHIVE_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/archive_type");
  public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/src");
  public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/mime_type");
  public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labeltext");
  public static final Uri NAV_LABELIMAGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/nav_labelimage");
  public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
  /**
   * The _id column of the assets table
   */
  public static final String _ID = "_id";
  /**
   * The message_id column of the assets table
   */
  public static final String MESSAGE_ID = "message_id";
  /**
   * The attachment_file_name column of the assets table
   */
  public static final String ATTACHMENT_FILE_NAME = "attachment_file_name";
  /**
   * The attachment_content_type column of the assets table
   */
  public static final String ATTACHMENT_CONTENT_TYPE = "attachment_content_type";
  /**
   * The attachment_file_size column of the assets table
   */
  public static final String ATTACHMENT_FILE_SIZE = "attachment_file_size";
  /**
   * The created_at column of the assets table
   */
  public static final String CREATED_AT = "created_at";
  /**
   * The updated_at column of the assets table
   */
  public static final String UPDATED_AT = "updated_at";
  /**
   * The archive_id column of the assets table
   */
  public static final String ARCHIVE_ID = "archive_id";
  /**
   * The archive_type column of the assets table
   */
  public static final String ARCHIVE_TYPE = "archive_type";
  /**
   * The src column of the assets table
   */
  public static final String SRC = "src";
  /**
   * The mime_type column of the assets table
   */
  public static final String MIME_TYPE = "mime_type";
  /**
   * The nav_labeltext column of the assets table
   */
  public static final String NAV_LABELTEXT = "nav_labeltext";
  /**
   * The nav_labelimage column of the assets table
   */
  public static final String NAV_LABELIMAGE = "nav_labelimage";
  /**
   * The extras column of the assets table
   */
  public static final String EXTRAS = "extras";
  /**
   * Assigned in onCreate and read by query, insert, delete and update to open the database.
   */
  private DataHelper dbHelper;
  /**
   * Codes returned by URL_MATCHER.match: ASSETS is the whole table, ASSETS__ID one row by _id, and
   * codes 3 to 15 each filter on the column named in their suffix. They only need to differ from
   * each other and from UriMatcher.NO_MATCH, which is -1.
   */
  private static final int ASSETS = 1;
  private static final int ASSETS__ID = 2;
  private static final int ASSETS_MESSAGE_ID = 3;
  private static final int ASSETS_ATTACHMENT_FILE_NAME = 4;
  private static final int ASSETS_ATTACHMENT_CONTENT_TYPE = 5;
  private static final int ASSETS_ATTACHMENT_FILE_SIZE = 6;
  private static final int ASSETS_CREATED_AT = 7;
  private static final int ASSETS_UPDATED_AT = 8;
  private static final int ASSETS_ARCHIVE_ID = 9;
  private static final int ASSETS_ARCHIVE_TYPE = 10;
  private static final int ASSETS_SRC = 11;
  private static final int ASSETS_MIME_TYPE = 12;
  private static final int ASSETS_NAV_LABELTEXT = 13;
  private static final int ASSETS_NAV_LABELIMAGE = 14;
  private static final int ASSETS_EXTRAS = 15;
  private static final UriMatcher URL_MATCHER;
  /**
   * Maps requested column names to table columns; only whole-table queries use it.
   */
  private static HashMap<String, String> ASSETS_PROJECTION_MAP;
  /**
   * Applied by query when the caller passes a null or empty sort order.
   */
  public static final String DEFAULT_SORT_ORDER = AssetsContentProvider._ID + " ASC";

  static
  {
    // With NO_MATCH as the root code, any URI not added below returns -1 and falls to the default
    // branch of each switch.
    URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    // Matches exactly one segment, "assets", with nothing after it.
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase(), ASSETS);
    // # matches only a segment of digits, so assets/42 gives ASSETS__ID while assets/abc matches
    // nothing; the field patterns have three segments, so they never compete with this one.
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/#", ASSETS__ID);
    // * matches any single segment, so the value may be any text; a value holding a slash must be
    // percent-encoded, since a raw slash adds a segment and the match then fails.
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/message_id/*", ASSETS_MESSAGE_ID);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/attachment_file_name/*", ASSETS_ATTACHMENT_FILE_NAME);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/attachment_content_type/*", ASSETS_ATTACHMENT_CONTENT_TYPE);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/attachment_file_size/*", ASSETS_ATTACHMENT_FILE_SIZE);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/created_at/*", ASSETS_CREATED_AT);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/updated_at/*", ASSETS_UPDATED_AT);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/archive_id/*", ASSETS_ARCHIVE_ID);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/archive_type/*", ASSETS_ARCHIVE_TYPE);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/src/*", ASSETS_SRC);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/mime_type/*", ASSETS_MIME_TYPE);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/nav_labeltext/*", ASSETS_NAV_LABELTEXT);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/nav_labelimage/*", ASSETS_NAV_LABELIMAGE);
    URL_MATCHER.addURI(AUTHORITY, "assets".toLowerCase() + "/extras/*", ASSETS_EXTRAS);
    // Each column maps to itself, so requested names pass through unchanged; with a null
    // projection SQLiteQueryBuilder selects all fourteen mapped columns.
    ASSETS_PROJECTION_MAP = new HashMap<String, String>();
    ASSETS_PROJECTION_MAP.put(_ID, _ID);
    ASSETS_PROJECTION_MAP.put(MESSAGE_ID, MESSAGE_ID);
    ASSETS_PROJECTION_MAP.put(ATTACHMENT_FILE_NAME, ATTACHMENT_FILE_NAME);
    ASSETS_PROJECTION_MAP.put(ATTACHMENT_CONTENT_TYPE, ATTACHMENT_CONTENT_TYPE);
    ASSETS_PROJECTION_MAP.put(ATTACHMENT_FILE_SIZE, ATTACHMENT_FILE_SIZE);
    ASSETS_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
    ASSETS_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
    ASSETS_PROJECTION_MAP.put(ARCHIVE_ID, ARCHIVE_ID);
    ASSETS_PROJECTION_MAP.put(ARCHIVE_TYPE, ARCHIVE_TYPE);
    ASSETS_PROJECTION_MAP.put(SRC, SRC);
    ASSETS_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
    ASSETS_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
    ASSETS_PROJECTION_MAP.put(NAV_LABELIMAGE, NAV_LABELIMAGE);
    ASSETS_PROJECTION_MAP.put(EXTRAS, EXTRAS);
  }

  @Override
  public boolean onCreate()
  {
    // The helper gets the provider's context; the second argument is passed as given.
    dbHelper = new DataHelper(getContext(), true);
    // A new expression never yields null, so this returns true whenever the constructor completes.
    return (dbHelper != null);
  }

  /**
   * Builds the row filter from the URI's match code, then runs it with the caller's projection,
   * selection and selectionArgs. SQLiteQueryBuilder joins the appendWhere text and the caller's
   * selection with AND, so a selection can narrow the URI's rows but not widen them.
   */
  @Override
  public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    switch(URL_MATCHER.match(url))
    {
      case ASSETS:
        qb.setTables(TABLE_NAME);
        // Only the whole-table case sets the projection map; the filtered cases leave it unset, so
        // their requested names go straight into the SQL and a null projection selects every
        // column.
        qb.setProjectionMap(ASSETS_PROJECTION_MAP);
        break;
      case ASSETS__ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
        break;
      case ASSETS_MESSAGE_ID:
        qb.setTables(TABLE_NAME);
        // Index 2 is the value after the column name, already decoded by getPathSegments;
        // sqlEscapeString wraps it in single quotes and doubles inner quotes, e.g. O'Neil becomes
        // message_id='O''Neil'. The cases below do the same for their own columns.
        qb.appendWhere(MESSAGE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_ATTACHMENT_FILE_NAME:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ATTACHMENT_FILE_NAME + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_ATTACHMENT_CONTENT_TYPE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ATTACHMENT_CONTENT_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_ATTACHMENT_FILE_SIZE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ATTACHMENT_FILE_SIZE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_CREATED_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_UPDATED_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_ARCHIVE_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ARCHIVE_ID + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_ARCHIVE_TYPE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ARCHIVE_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_SRC:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_MIME_TYPE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(MIME_TYPE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_NAV_LABELTEXT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(NAV_LABELTEXT + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_NAV_LABELIMAGE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(NAV_LABELIMAGE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      case ASSETS_EXTRAS:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
        break;
      default:
        // Reached for NO_MATCH, so an unrecognised URI fails before any query runs.
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    // If no sort order is specified, sort by _id
    String orderBy;
    // TextUtils.isEmpty is true for both null and "", and either falls back to ascending _id.
    if(TextUtils.isEmpty(sortOrder))
    {
      orderBy = DEFAULT_SORT_ORDER;
    }
    else
    {
      orderBy = sortOrder;
    }

    // Run the query
    Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

    // Tell the cursor what uri to watch, so it knows when its source data
    // changes
    c.setNotificationUri(getContext().getContentResolver(), url);
    // The cursor is returned open; closing it is left to the caller.
    return c;
  }

  /**
   * Answers with the directory type only for the whole-table URI; every filtered path, including
   * the column filters that can match many rows, reports the item type.
   */
  @Override
  public String getType(Uri url)
  {
    switch(URL_MATCHER.match(url))
    {
      case ASSETS:
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.assets";
      case ASSETS__ID:
      case ASSETS_MESSAGE_ID:
      case ASSETS_ATTACHMENT_FILE_NAME:
      case ASSETS_ATTACHMENT_CONTENT_TYPE:
      case ASSETS_ATTACHMENT_FILE_SIZE:
      case ASSETS_CREATED_AT:
      case ASSETS_UPDATED_AT:
      case ASSETS_ARCHIVE_ID:
      case ASSETS_ARCHIVE_TYPE:
      case ASSETS_SRC:
      case ASSETS_MIME_TYPE:
      case ASSETS_NAV_LABELTEXT:
      case ASSETS_NAV_LABELIMAGE:
      case ASSETS_EXTRAS:
        return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.assets";
      // Throws for unknown URIs, as query does, rather than returning null.
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }
  }

  /**
   * Adds one row from the given values and returns its URI, or throws SQLException when the
   * database reports failure.
   */
  @Override
  public Uri insert(Uri url, ContentValues initialValues)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    // Copy the given values, or start with empty ones
    ContentValues values;
    if(initialValues != null)
    {
      // Copying leaves the caller's ContentValues object unchanged by this method.
      values = new ContentValues(initialValues);
    }
    else
    {
      values = new ContentValues();
    }
    // Only the whole-table URI is accepted; assets/5 or any field URI throws here, before any row
    // is written.
    switch(URL_MATCHER.match(url))
    {
      case ASSETS:
        break;
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    // Passing _ID as the null-column hack lets an empty values set still insert, since SQLite
    // needs at least one named column; the row then takes its column defaults.
    long rowId = db.insert(TABLE_NAME, _ID, values);
    // SQLiteDatabase.insert returns -1 on failure, which this check sends to the SQLException; on
    // success it returns the new rowid.
    if(rowId > 0)
    {
      // Rowid 12 gives CONTENT_URI/12, which matches ASSETS__ID and can be passed back to query,
      // update or delete.
      Uri ContentUrl = ContentUris.withAppendedId(CONTENT_URI, rowId);
      // Cursors registered on CONTENT_URI also hear this, since setNotificationUri watches
      // descendant URIs too.
      getContext().getContentResolver().notifyChange(ContentUrl, null);
      return ContentUrl;
    }
    throw new SQLException("Failed to insert row into " + url);
  }
  /**
   * Removes the rows selected by the URI's match code and the caller's where clause, and returns
   * how many were removed.
   */
  @Override
  public int delete(Uri url, String where, String[] whereArgs)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch(URL_MATCHER.match(url))
    {
      case ASSETS:
        // With a null where clause every row in the table is deleted.
        count = db.delete(TABLE_NAME, where, whereArgs);
        break;
      case ASSETS__ID:
        String segment = url.getPathSegments().get(1);
        // The caller's clause is wrapped in parentheses so an OR inside it cannot escape the path
        // filter, e.g. where "a=1 OR b=2" on assets/5 gives _id=5 AND (a=1 OR b=2). whereArgs bind
        // only to ? placeholders in the caller's part, since the path value is inlined.
        count = db.delete(TABLE_NAME, _ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_MESSAGE_ID:
        String messageId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        // Same joining rule as the _id case, with the quoted value from the third path segment;
        // the remaining cases follow this pattern for their columns.
        count = db.delete(TABLE_NAME, MESSAGE_ID + "=" + messageId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_FILE_NAME:
        String attachmentFileName = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, ATTACHMENT_FILE_NAME + "=" + attachmentFileName + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_CONTENT_TYPE:
        String attachmentContentType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, ATTACHMENT_CONTENT_TYPE + "=" + attachmentContentType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_FILE_SIZE:
        String attachmentFileSize = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, ATTACHMENT_FILE_SIZE + "=" + attachmentFileSize + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_CREATED_AT:
        String createdAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, CREATED_AT + "=" + createdAt + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_UPDATED_AT:
        String updatedAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, UPDATED_AT + "=" + updatedAt + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ARCHIVE_ID:
        String archiveId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, ARCHIVE_ID + "=" + archiveId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ARCHIVE_TYPE:
        String archiveType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, ARCHIVE_TYPE + "=" + archiveType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_SRC:
        String src = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, SRC + "=" + src + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_MIME_TYPE:
        String mimeType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, MIME_TYPE + "=" + mimeType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_NAV_LABELTEXT:
        String navLabeltext = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, NAV_LABELTEXT + "=" + navLabeltext + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_NAV_LABELIMAGE:
        String navLabelimage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, NAV_LABELIMAGE + "=" + navLabelimage + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_EXTRAS:
        String extras = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.delete(TABLE_NAME, EXTRAS + "=" + extras + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      default:
        // Thrown before any row is touched, so no notification is sent for an unknown URI.
        throw new IllegalArgumentException("Unknown URL " + url);
    }
    // Notifies on the URI as given rather than CONTENT_URI, and does so even when count is 0.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }

  /**
   * Mirrors delete: the same match codes choose the same path filters, the caller's where is
   * joined with AND in parentheses, and the changed-row count is returned.
   */
  @Override
  public int update(Uri url, ContentValues values, String where, String[] whereArgs)
  {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int count;
    switch(URL_MATCHER.match(url))
    {
      case ASSETS:
        // With a null where clause every row receives the new values.
        count = db.update(TABLE_NAME, values, where, whereArgs);
        break;
      case ASSETS__ID:
        String segment = url.getPathSegments().get(1);
        // The # pattern ensures the id segment is digits, so it goes into the clause unquoted.
        count = db.update(TABLE_NAME, values, _ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_MESSAGE_ID:
        String messageId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        // The quoted path value ties the update to rows whose message_id equals it; the caller's
        // where can only narrow that set.
        count = db.update(TABLE_NAME, values, MESSAGE_ID + "=" + messageId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_FILE_NAME:
        String attachmentFileName = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, ATTACHMENT_FILE_NAME + "=" + attachmentFileName + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_CONTENT_TYPE:
        String attachmentContentType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, ATTACHMENT_CONTENT_TYPE + "=" + attachmentContentType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ATTACHMENT_FILE_SIZE:
        String attachmentFileSize = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, ATTACHMENT_FILE_SIZE + "=" + attachmentFileSize + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_CREATED_AT:
        String createdAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, CREATED_AT + "=" + createdAt + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_UPDATED_AT:
        String updatedAt = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, UPDATED_AT + "=" + updatedAt + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ARCHIVE_ID:
        String archiveId = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, ARCHIVE_ID + "=" + archiveId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_ARCHIVE_TYPE:
        String archiveType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, ARCHIVE_TYPE + "=" + archiveType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_SRC:
        String src = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, SRC + "=" + src + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_MIME_TYPE:
        String mimeType = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, MIME_TYPE + "=" + mimeType + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_NAV_LABELTEXT:
        String navLabeltext = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, NAV_LABELTEXT + "=" + navLabeltext + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_NAV_LABELIMAGE:
        String navLabelimage = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, NAV_LABELIMAGE + "=" + navLabelimage + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      case ASSETS_EXTRAS:
        String extras = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
        count = db.update(TABLE_NAME, values, EXTRAS + "=" + extras + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }
    // Sent after the update on the URI as given, whether or not any row changed.
    getContext().getContentResolver().notifyChange(url, null);
    return count;
  }
}
