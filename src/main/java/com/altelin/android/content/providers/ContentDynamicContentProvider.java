package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.BooksOpenHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * 
 * Provides access to a database of content_dynamic. Each content_dynamic has a _ID, a USER_ID_,
 * a BOOK_ID_, a URI_, a CLASS_, a PARAMETERS_, a NAME_, a IS_CONTENT_, a IS_ASSESSMENT_, a
 * IS_HOMEWORK_, a SHOW_IN_LIVE_PAGE, a SHOW_IN_TOC_, a GLOSSARY_MEANING_, a PASSWD_, a SRC_, a
 * PARENT_PATH_, a IS_NEW_CONTENT_ field, and a GUID.
 * 
 */
public class ContentDynamicContentProvider extends ContentProvider {

  /**
   * The resolver routes requests by authority, so this must equal the authority declared for this
   * provider. Every URI and matcher pattern in the class is built from it.
   */
  private static final String AUTHORITY =
      "com.schand.mystudygear.com.altelin.android.content.providers.contentdynamiccontentprovider";
  public static final String _ID = "_id";
  public static final String USER_ID = "user_id";
  public static final String BOOK_ID = "book_id";
  public static final String URI = "uri";
  public static final String CLASS = "class";
  public static final String PARAMETERS = "parameters";
  public static final String NAME = "name";
  public static final String IS_CONTENT = "is_content";
  public static final String IS_ASSESSMENT = "is_assessment";
  public static final String IS_HOMEWORK = "is_homework";
  public static final String SHOW_IN_LIVE_PAGE = "show_in_live_page";
  public static final String SHOW_IN_TOC = "show_in_toc";
  public static final String GLOSSARY_MEANING = "glossary_meaning";
  public static final String PASSWD = "passwd";
  public static final String SRC = "src";
  public static final String PARENT_PATH = "parent_path";
  public static final String IS_NEW_CONTENT = "is_new_content";
  public static final String FILE_TYPE = "file_type";
  /**
   * query applies this order when the caller's sortOrder is null or empty.
   */
  public static final String DEFAULT_SORT_ORDER = "_id ASC";
  private static final String TABLE_NAME = "content_dynamic";
  private BooksOpenHelper dbHelper;
  /**
   * CONTENT_URI uses TABLE_NAME as it stands, while the matcher registers the lowercased name.
   * UriMatcher compares segments case-sensitively, so TABLE_NAME must stay lowercase. Otherwise
   * CONTENT_URI and the URIs returned by insert would match no pattern.
   */
  public static final Uri CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
  /**
   * TABLE_NAME is already lowercase, so this is the same URI as CONTENT_URI. It matches the
   * whole-table pattern, not the row-id pattern.
   */
  public static final Uri _ID_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
  /**
   * These field URIs need a value segment appended before use, for example
   * withAppendedPath(USER_ID_FIELD_CONTENT_URI, "u1"), which matches CONTENT_DYNAMIC_USER_ID. The
   * bare field URI has only two segments and matches no pattern, so passing it as it stands throws
   * IllegalArgumentException.
   */
  public static final Uri USER_ID_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + USER_ID);
  public static final Uri BOOK_ID_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BOOK_ID);
  public static final Uri URI_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + URI);
  public static final Uri CLASS_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CLASS);
  public static final Uri PARAMETERS_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PARAMETERS);
  public static final Uri NAME_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAME);
  public static final Uri IS_CONTENT_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_CONTENT);
  public static final Uri IS_ASSESSMENT_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT);
  public static final Uri IS_HOMEWORK_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK);
  public static final Uri SHOW_IN_LIVE_PAGE_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/"
          + SHOW_IN_LIVE_PAGE);
  public static final Uri SHOW_IN_TOC__FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC);
  public static final Uri GLOSSARY_MEANING_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/"
          + GLOSSARY_MEANING);
  public static final Uri PASSWD_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PASSWD);
  public static final Uri SRC_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SRC);
  public static final Uri PARENT_PATH_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PARENT_PATH);
  public static final Uri IS_NEW_CONTENT_FIELD_CONTENT_URI =
      Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/"
          + IS_NEW_CONTENT);
  /**
   * This flag is static, so the native load runs once per process even if several provider
   * instances are created. It stays false when loadLibs throws, so the next onCreate tries again.
   */
  private static boolean libLoaded = false;

  /**
   * The columns we are interested in from the database
   */
  public static final String[] projection =
      new String[] {
          USER_ID, BOOK_ID, URI, CLASS, PARAMETERS, NAME, IS_CONTENT, IS_ASSESSMENT,
          IS_HOMEWORK, SHOW_IN_LIVE_PAGE, SHOW_IN_TOC, GLOSSARY_MEANING, PASSWD, SRC,
          PARENT_PATH, IS_NEW_CONTENT, "guid", "is_streamable",
          "target_guid", "parent_guid", FILE_TYPE};

  // _ID
  private static final int CONTENT_DYNAMIC = 1;
  /**
   * These codes only need to be distinct from each other and from UriMatcher.NO_MATCH (-1). query,
   * getType, delete and update all switch on them.
   */
  private static final int CONTENT_DYNAMIC__ID = 2;

  // USER_ID_
  private static final int CONTENT_DYNAMIC_USER_ID = 3;
  // BOOK_ID_
  private static final int CONTENT_DYNAMIC_BOOK_ID = 4;
  // URI_
  private static final int CONTENT_DYNAMIC_URI = 5;
  // CLASS_
  private static final int CONTENT_DYNAMIC_CLASS = 6;
  // PARAMETERS_
  private static final int CONTENT_DYNAMIC_PARAMETERS = 7;
  // NAME_
  private static final int CONTENT_DYNAMIC_NAME = 8;
  // IS_CONTENT_
  private static final int CONTENT_DYNAMIC_IS_CONTENT = 9;
  // IS_ASSESSMENT_
  private static final int CONTENT_DYNAMIC_IS_ASSESSMENT = 10;
  // IS_HOMEWORK_
  private static final int CONTENT_DYNAMIC_IS_HOMEWORK = 11;
  // SHOW_IN_LIVE_PAGE
  private static final int CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE = 12;
  // SHOW_IN_TOC_
  private static final int CONTENT_DYNAMIC_SHOW_IN_TOC = 13;
  // GLOSSARY_MEANING_
  private static final int CONTENT_DYNAMIC_GLOSSARY_MEANING = 14;
  // PASSWD_
  private static final int CONTENT_DYNAMIC_PASSWD = 15;
  // SRC_
  private static final int CONTENT_DYNAMIC_SRC = 16;
  // PARENT_PATH_
  private static final int CONTENT_DYNAMIC_PARENT_PATH = 17;
  // IS_NEW_CONTENT_
  private static final int CONTENT_DYNAMIC_IS_NEW_CONTENT = 18;



  private static HashMap<String, String> CONTENT_DYNAMIC_PROJECTION_MAP;
  /**
   * The matcher is built once in the static block and shared by all instances. Matching only reads
   * it.
   */
  private static final UriMatcher URL_MATCHER;

  /**
   * Set up the projection map and the UriMatcher
   */
  static {

    // Set up the URI matcher
    URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // _ID
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), CONTENT_DYNAMIC);
    // "#" matches one segment made only of digits; "*" matches one segment of any text. A single
    // all-digit segment is always read as a row id. A second segment that is not one of the column
    // names below matches nothing.
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", CONTENT_DYNAMIC__ID);

    // USER_ID_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + USER_ID + "/*",
        CONTENT_DYNAMIC_USER_ID);
    // BOOK_ID_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BOOK_ID + "/*",
        CONTENT_DYNAMIC_BOOK_ID);
    // URI_
    URL_MATCHER
        .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI + "/*", CONTENT_DYNAMIC_URI);
    // CLASS_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS + "/*",
        CONTENT_DYNAMIC_CLASS);
    // PARAMETERS_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARAMETERS + "/*",
        CONTENT_DYNAMIC_PARAMETERS);
    // NAME_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME + "/*",
        CONTENT_DYNAMIC_NAME);
    // IS_CONTENT_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_CONTENT + "/*",
        CONTENT_DYNAMIC_IS_CONTENT);
    // IS_ASSESSMENT_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT + "/*",
        CONTENT_DYNAMIC_IS_ASSESSMENT);
    // IS_HOMEWORK_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK + "/*",
        CONTENT_DYNAMIC_IS_HOMEWORK);
    // SHOW_IN_LIVE_PAGE_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_LIVE_PAGE
        + "/*", CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE);
    // SHOW_IN_TOC_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC + "/*",
        CONTENT_DYNAMIC_SHOW_IN_TOC);
    // GLOSSARY_MEANING_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GLOSSARY_MEANING + "/*",
        CONTENT_DYNAMIC_GLOSSARY_MEANING);
    // PASSWD_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PASSWD + "/*",
        CONTENT_DYNAMIC_PASSWD);
    // SRC_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SRC + "/*",
        CONTENT_DYNAMIC_SRC);
    // PARENT_PATH_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARENT_PATH + "/*",
        CONTENT_DYNAMIC_PARENT_PATH);
    // IS_NEW_CONTENT_
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_NEW_CONTENT + "/*",
        CONTENT_DYNAMIC_IS_NEW_CONTENT);


    // Keys are the column names a caller may request; values are the SQL they expand to. Identity
    // entries keep the names unchanged. FILE_TYPE, guid, is_streamable, target_guid and
    // parent_guid can be selected, but they have no URI pattern of their own. They can only be
    // filtered through the selection argument.
    CONTENT_DYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
    CONTENT_DYNAMIC_PROJECTION_MAP.put(_ID, _ID);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(USER_ID, USER_ID);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(URI, URI);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(CLASS, CLASS);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(PARAMETERS, PARAMETERS);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(NAME, NAME);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_CONTENT, IS_CONTENT);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_ASSESSMENT, IS_ASSESSMENT);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_HOMEWORK, IS_HOMEWORK);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(SHOW_IN_LIVE_PAGE, SHOW_IN_LIVE_PAGE);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(SHOW_IN_TOC, SHOW_IN_TOC);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(GLOSSARY_MEANING, GLOSSARY_MEANING);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(PASSWD, PASSWD);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(SRC, SRC);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(PARENT_PATH, PARENT_PATH);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(IS_NEW_CONTENT, IS_NEW_CONTENT);
    CONTENT_DYNAMIC_PROJECTION_MAP.put(FILE_TYPE, FILE_TYPE);
    CONTENT_DYNAMIC_PROJECTION_MAP.put("guid", "guid");
    CONTENT_DYNAMIC_PROJECTION_MAP.put("is_streamable", "is_streamable");
    CONTENT_DYNAMIC_PROJECTION_MAP.put("target_guid", "target_guid");
    CONTENT_DYNAMIC_PROJECTION_MAP.put("parent_guid", "parent_guid");



  }

  /**
   * Initializes the content provider when it is created.
   */
  @Override
  public boolean onCreate() {
    // Loads the SQLCipher native libraries once, then gets the shared database helper.
    try {
      if (!libLoaded) {
        // SQLCipher needs its native libraries loaded before any database is opened. That is why
        // this runs before the helper is fetched.
        SQLiteDatabase.loadLibs(getContext());
        libLoaded = true;
      }
    } catch (Exception e) {
      // A failed load is only logged, and libLoaded stays false. onCreate still goes on to fetch
      // the helper.
      e.printStackTrace();
    }

    // dbHelper is null on a first call. If it is already set, the old helper is closed before it
    // is replaced.
    if (dbHelper != null)
      dbHelper.close();
    dbHelper = BooksOpenHelper.getDatabaseInstance(getContext());
    if (null == dbHelper) {
      // Returning false reports to the system that the provider failed to start.
      return false;
    }

    return true;
  }

  /**
   * This method performs a query against the database
   * 
   * @param uri The URI to query. This will be the full URI sent by the client; if the client is
   *        requesting a specific record, the URI will end in a record number that the
   *        implementation should parse and add to a WHERE or HAVING clause, specifying that _id
   *        value.
   * @param projection The list of columns to put into the cursor. If null all columns are included.
   * @param selection A selection criteria to apply when filtering rows. If null then all rows are
   *        included.
   * @param selectionArgs You may include ?s in selection, which will be replaced by the values from
   *        selectionArgs, in order that they appear in the selection. The values will be bound as
   *        Strings.
   * @param sortOrder How the rows in the cursor should be sorted. If null then the provider is free
   *        to define the sort order.
   * @return a Cursor or null.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    SQLiteDatabase db = null;
    try {
      // If getDatabase throws FileNotFoundException, the call fails with an IllegalStateException
      // that carries it. insert, delete and update fetch the database the same way.
      db = dbHelper.getDatabase();
    } catch (FileNotFoundException e) {
      throw new IllegalStateException(e);
    }
    // Constructs a new query builder and sets its table name
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

    /**
     * Choose the table to query based on the code returned for the incoming URI.
     */
    switch (URL_MATCHER.match(uri)) {
      // If the incoming URI was for all of content_dynamic, does a query on the table.
      case CONTENT_DYNAMIC:
        qb.setTables(TABLE_NAME);
        // Only this case installs the projection map. Once it is set, SQLiteQueryBuilder throws
        // IllegalArgumentException for any requested column that is not a key in the map. The
        // row-id and column cases leave it unset, so their requested columns pass through
        // unchanged.
        qb.setProjectionMap(CONTENT_DYNAMIC_PROJECTION_MAP);
        break;


      // If the incoming URI is for a single row, it does a query on content_dynamic for one row,
      // using the id that's encoded at the end of the URI.
      case CONTENT_DYNAMIC__ID:
        /*
         * Because this URI was for a single row, the _ID_ column in the code is used to get a
         * single row.
         */
        qb.setTables(TABLE_NAME);
        // The "#" pattern lets only an all-digit segment reach this case, so index 1 holds digits
        // only. For .../content_dynamic/42 this appends "_id=42". SQLiteQueryBuilder ANDs the
        // appended clause with the caller's selection.
        qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
        break;

      // If the URI has USER_ID_ as its column indicator
      case CONTENT_DYNAMIC_USER_ID:
        qb.setTables(TABLE_NAME);
        // The value is the third path segment, turned into a quoted SQL string literal. For
        // .../content_dynamic/user_id/ab'c the segments are ["content_dynamic", "user_id",
        // "ab'c"], and the clause becomes user_id='ab''c'. Every column pattern below follows the
        // same shape.
        qb.appendWhere(USER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;

      // If the URI has BOOK_ID_ as its column indicator
      case CONTENT_DYNAMIC_BOOK_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has URI_ as its column indicator
      case CONTENT_DYNAMIC_URI:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(URI + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has CLASS_ as its column indicator
      case CONTENT_DYNAMIC_CLASS:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CLASS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has PARAMETERS_ as its column indicator
      case CONTENT_DYNAMIC_PARAMETERS:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(PARAMETERS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has NAME_ as its column indicator
      case CONTENT_DYNAMIC_NAME:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has IS_CONTENT as its column indicator
      case CONTENT_DYNAMIC_IS_CONTENT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has IS_ASSESSMENT as its column indicator
      case CONTENT_DYNAMIC_IS_ASSESSMENT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_ASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has IS_HOMEWORK as its column indicator
      case CONTENT_DYNAMIC_IS_HOMEWORK:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_HOMEWORK + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has SHOW_IN_LIVE_PAGE as its column indicator
      case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SHOW_IN_LIVE_PAGE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has SHOW_IN_TOC as its column indicator
      case CONTENT_DYNAMIC_SHOW_IN_TOC:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SHOW_IN_TOC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has GLOSSARY MEANING as its column indicator
      case CONTENT_DYNAMIC_GLOSSARY_MEANING:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(GLOSSARY_MEANING + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has PASSWD as its column indicator
      case CONTENT_DYNAMIC_PASSWD:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(PASSWD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has SRC as its column indicator
      case CONTENT_DYNAMIC_SRC:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SRC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has PARENT_PATH as its column indicator
      case CONTENT_DYNAMIC_PARENT_PATH:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(PARENT_PATH + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      // If the URI has IS_NEW_CONTENT as its column indicator
      case CONTENT_DYNAMIC_IS_NEW_CONTENT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_NEW_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
        break;
      default:
        // If the URI doesn't match any of the known patterns, throw an exception.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    String orderby;

    // If no sort order is specified, uses the default.
    if (TextUtils.isEmpty(sortOrder)) {
      // A null or empty sortOrder both fall back to "_id ASC". Any other text goes to ORDER BY
      // unchanged.
      orderby = DEFAULT_SORT_ORDER;
    } else {

      orderby = sortOrder;
    }
    try {
      // Does the query against the database.
      Cursor c =
          qb.query(db, projection, selection, selectionArgs, null, null, orderby);
      /*
       * Tells the Cursor what URI to watch, so it knows when its source data changes
       */
      c.setNotificationUri(getContext().getContentResolver(), uri);
      // setNotificationUri watches the query URI and its descendants. So an insert, which notifies
      // .../content_dynamic/7, reaches a cursor opened on .../content_dynamic.
      return c;
    } catch (SQLiteException e) {
      e.printStackTrace();
      // On SQLiteException the trace is printed and null is returned instead of a cursor, so
      // callers must handle a null result.
      return null;
    }

  }

  /**
   * This is called when a client calls {@link android.content.ContentResolver#getType(Uri)}.
   * 
   * @param uri The content URI to query.
   * @return The MIME type of the URI.
   */
  @Override
  public String getType(Uri uri) {
    /**
     * Chooses the MIME type based on the incoming URI pattern
     */
    switch (URL_MATCHER.match(uri)) {

      // The whole-table and column patterns return the dir type. Only the row-id pattern returns
      // the item type.
      case CONTENT_DYNAMIC:
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      case CONTENT_DYNAMIC__ID:
        return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.content_dynamic";

      // If the pattern is for USER_ID_
      case CONTENT_DYNAMIC_USER_ID:
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";

      // If the pattern is for BOOK_ID_
      case CONTENT_DYNAMIC_BOOK_ID:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for URI_
      case CONTENT_DYNAMIC_URI:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for CLASS
      case CONTENT_DYNAMIC_CLASS:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for PARAMETERS
      case CONTENT_DYNAMIC_PARAMETERS:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for NAME
      case CONTENT_DYNAMIC_NAME:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for IS_CONTENT
      case CONTENT_DYNAMIC_IS_CONTENT:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for IS_ASSESSMENT
      case CONTENT_DYNAMIC_IS_ASSESSMENT:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for IS_HOMEWORK
      case CONTENT_DYNAMIC_IS_HOMEWORK:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for SHOW_IN_LIVE_PAGE
      case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for SHOW_IN_TOC
      case CONTENT_DYNAMIC_SHOW_IN_TOC:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for GLOSSARY_MEANING
      case CONTENT_DYNAMIC_GLOSSARY_MEANING:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for PASSWD
      case CONTENT_DYNAMIC_PASSWD:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for SRC
      case CONTENT_DYNAMIC_SRC:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for PARENT_PATH
      case CONTENT_DYNAMIC_PARENT_PATH:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the pattern is for IS_NEW_CONTENT
      case CONTENT_DYNAMIC_IS_NEW_CONTENT:
        // Returns the dir MIME type
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.content_dynamic";
      // If the URI pattern doesn't match any permitted patterns, throws an exception.
      default:
        // Unmatched URIs throw here rather than returning null.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }

  /**
   * This is called when a client calls {@link android.content.ContentResolver#insert(Uri,
   * ContentValues)}. Inserts a new row into the database. If a row was inserted, then listeners
   * are notified of the change.
   * 
   * @return The URI of the inserted row.
   * @throws SQLException if the insertion fails.
   */
  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    /*
     * Gets the database.
     */
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getDatabase();
    } catch (FileNotFoundException e) {
      throw new IllegalStateException(e);
    }

    // A map to hold the new record's values.
    ContentValues values;

    // If the incoming values map is not null, uses it for the new values.
    if (initialValues != null) {
      // The row is built from a copy of the caller's map. A null map becomes an empty one, and no
      // null-column hack is passed to insert.
      values = new ContentValues(initialValues);

    } else {
      // Otherwise, creates a new value map
      values = new ContentValues();
    }

    // Validates the incoming URI. Only the full provider URI is allowed for inserts.
    if (URL_MATCHER.match(uri) != CONTENT_DYNAMIC) {
      // Only the bare table URI is accepted for inserts; row-id and column URIs end here. This
      // check runs after the database has already been fetched.
      throw new IllegalArgumentException("Unknown URL " + uri);
    }

    // Performs the insert and returns the ID of the new row.
    long rowId = db.insert(TABLE_NAME, null, values);

    // If the insert succeeded, the row ID exists.
    if (rowId > 0) {
      // Creates a URI with the new row ID appended to the content URI.
      Uri content_dynamicUri = ContentUris.withAppendedId(CONTENT_URI, rowId);

      // Notifies observers registered against this provider that the data changed.
      getContext().getContentResolver().notifyChange(content_dynamicUri, null);
      // The returned URI is CONTENT_URI plus the new id, for example .../content_dynamic/7. It
      // matches the row-id pattern for later query, update or delete. insert returns -1 on
      // failure, so any id of 0 or less falls through to the SQLException below.
      return content_dynamicUri;
    }

    // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
    throw new SQLException("Failed to insert row into " + uri);
  }

  /**
   * This is called when a client calls {@link android.content.ContentResolver#delete(Uri, String,
   * String[])}. Deletes records from the database. If the incoming URI matches the row ID URI
   * pattern, this method deletes the one record specified by the ID in the URI; if it names a
   * column, it deletes the records whose column matches the value in the URI. Otherwise, it
   * deletes a set of records. The record or records must also match the input selection criteria
   * specified by where and whereArgs. Listeners are then notified of the change.
   * 
   * @return The number of rows deleted.
   */
  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    /**
     * Gets the database.
     */
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getDatabase();
    } catch (FileNotFoundException e) {
      throw new IllegalStateException(e);
    }

    // Picks the correct URI pattern and does a delete
    int count;
    switch (URL_MATCHER.match(uri)) {

      // If the incoming pattern is for the full table.
      case CONTENT_DYNAMIC:
        // With a null where, every row is deleted and the returned count is 0 rather than the
        // number of rows removed. A where of "1" also deletes every row, but returns the real
        // count.
        count = db.delete(TABLE_NAME, where, whereArgs);
        break;

      // If the incoming URI is for a single row.
      case CONTENT_DYNAMIC__ID:

        /*
         * Gets the row ID from the URI and does a delete based on the incoming URI, the where
         * column named "_ID" and the incoming where criteria.
         */
        String finalWhere = _ID + "=" + uri.getPathSegments().get(1);

        if (!TextUtils.isEmpty(where)) {
          // The caller's clause is wrapped in parentheses so that an OR inside it stays bound to
          // this row. For id 5 and where "a=1 OR b=2" the result is "_id=5 AND (a=1 OR b=2)".
          // Without the parentheses SQL would read it as "(_id=5 AND a=1) OR b=2" and reach other
          // rows.
          finalWhere = finalWhere + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, finalWhere, whereArgs);
        break;

      // If the incoming URI is for USER_ID_
      case CONTENT_DYNAMIC_USER_ID:

        /*
         * Deletes the rows whose column matches the value in the URI and the incoming where
         * criteria. The same applies to the column cases below.
         */
        String user_id_where = USER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          // whereArgs bind only to the "?" marks in the caller's clause. The URI value is inlined
          // as a quoted literal, so it never uses up an argument. The same holds for every column
          // case in delete and update.
          user_id_where = user_id_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, user_id_where, whereArgs);
        break;

      // If the incoming URI is for BOOK_ID_
      case CONTENT_DYNAMIC_BOOK_ID:

        String book_id_where = BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          book_id_where = book_id_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, book_id_where, whereArgs);
        break;
      // If the incoming URI is for URI_
      case CONTENT_DYNAMIC_URI:

        String uri_where = URI + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          uri_where = uri_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, uri_where, whereArgs);
        break;
      // If the incoming URI is for CLASS_
      case CONTENT_DYNAMIC_CLASS:

        String class_where = CLASS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          class_where = class_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, class_where, whereArgs);
        break;
      // If the incoming URI is for PARAMETERS_
      case CONTENT_DYNAMIC_PARAMETERS:

        String params_where = PARAMETERS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          params_where = params_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, params_where, whereArgs);
        break;
      // If the incoming URI is for NAME_
      case CONTENT_DYNAMIC_NAME:

        String name_where = NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          name_where = name_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, name_where, whereArgs);
        break;
      // If the incoming URI is for IS_CONTENT_
      case CONTENT_DYNAMIC_IS_CONTENT:

        String is_content_where = IS_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          is_content_where = is_content_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, is_content_where, whereArgs);
        break;
      // If the incoming URI is for IS_ASSESSMENT_
      case CONTENT_DYNAMIC_IS_ASSESSMENT:

        String is_assessment_where =
            IS_ASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          is_assessment_where = is_assessment_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, is_assessment_where, whereArgs);
        break;
      // If the incoming URI is for IS_HOMEWORK_
      case CONTENT_DYNAMIC_IS_HOMEWORK:

        String is_homework_where = IS_HOMEWORK + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          is_homework_where = is_homework_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, is_homework_where, whereArgs);
        break;
      // If the incoming URI is for SHOW_IN_LIVE_PAGE
      case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:

        String show_in_live_page_where =
            SHOW_IN_LIVE_PAGE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          show_in_live_page_where = show_in_live_page_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, show_in_live_page_where, whereArgs);
        break;
      // If the incoming URI is for SHOW_IN_TOC
      case CONTENT_DYNAMIC_SHOW_IN_TOC:

        String show_in_toc_where = SHOW_IN_TOC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          show_in_toc_where = show_in_toc_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, show_in_toc_where, whereArgs);
        break;
      // If the incoming URI is for GLOSSARY_MEANING
      case CONTENT_DYNAMIC_GLOSSARY_MEANING:

        String glossary_meaning_where =
            GLOSSARY_MEANING + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          glossary_meaning_where = glossary_meaning_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, glossary_meaning_where, whereArgs);
        break;
      // If the incoming URI is for PASSWD
      case CONTENT_DYNAMIC_PASSWD:

        String passwd_where = PASSWD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          passwd_where = passwd_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, passwd_where, whereArgs);
        break;
      // If the incoming URI is for SRC
      case CONTENT_DYNAMIC_SRC:

        String src_where = SRC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          src_where = src_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, src_where, whereArgs);
        break;
      // If the incoming URI is for PARENT_PATH
      case CONTENT_DYNAMIC_PARENT_PATH:

        String parent_path_where = PARENT_PATH + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          parent_path_where = parent_path_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, parent_path_where, whereArgs);
        break;
      // If the incoming URI is for IS_NEW_CONTENT
      case CONTENT_DYNAMIC_IS_NEW_CONTENT:

        String is_new_content_where =
            IS_NEW_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        if (!TextUtils.isEmpty(where)) {
          is_new_content_where = is_new_content_where + " AND (" + where + ")";
        }

        count = db.delete(TABLE_NAME, is_new_content_where, whereArgs);
        break;
      // If the incoming pattern is invalid, throws an exception.
      default:
        // An unmatched URI throws before notifyChange, so no observer is told anything. A matched
        // URI notifies even when count is 0.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /* Gets a handle to the content resolver object for the current context, and notifies it
     * that the incoming URI changed. The object passes this along to the resolver framework,
     * and observers that have registered themselves for the provider are notified.
     */
    getContext().getContentResolver().notifyChange(uri, null);

    /* Returns the number of rows deleted.*/
    return count;

  }

  /**
   * This is called when a client calls {@link android.content.ContentResolver#update(Uri,
   * ContentValues, String, String[])} Updates records in the database. The column names specified
   * by the keys in the values map are updated with new data specified by the values in the map. If
   * the incoming URI matches the row ID URI pattern, then the method updates the one record
   * specified by the ID in the URI; if it names a column, it updates the records whose column
   * matches the value in the URI; otherwise, it updates a set of records. The record or records
   * must match the input selection criteria specified by where and whereArgs. Listeners are then
   * notified of the change.
   * 
   * @param uri The URI pattern to match and update.
   * @param values A map of column names and new values to use to update the selected rows.
   * @param where An SQL "WHERE" clause that selects records based on their column values. If this
   *        is null, then all records that match the URI pattern are selected.
   * @param whereArgs An array of selection criteria. If the "where" param contains value
   *        placeholders ("?"), then each placeholder is replaced by the corresponding element in
   *        the array.
   * @return The number of rows updated.
   */
  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

    /**
     * Gets the database.
     */
    SQLiteDatabase db = null;
    try {
      db = dbHelper.getDatabase();
    } catch (FileNotFoundException e) {
      throw new IllegalStateException(e);
    }

    // update throws IllegalArgumentException for null or empty values before any row is touched.
    // Each column case ANDs the escaped URI value with the parenthesised caller clause, as delete
    // does.
    int count;

    // Does the update based on the incoming URI pattern
    switch (URL_MATCHER.match(uri)) {

      // If the incoming URI matches the general table pattern, does the update based on the
      // incoming data.
      case CONTENT_DYNAMIC:

        /* Does the update and returns the number of rows updated. */
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names and new values to use.
            where, // The where clause column names.
            whereArgs // The where clause column values to select on.
        );
        // With a null where, every row in the table is updated, and the count returned is the
        // number of rows changed.
        break;

      // If the incoming URI matches a single row ID, does the update based on the incoming data,
      // but modifies the where clause to restrict it to the particular row ID.
      case CONTENT_DYNAMIC__ID:
        /*
         * Starts a final WHERE clause by restricting it to the desired row ID.
         */
        String finalWhere = _ID + "=" + uri.getPathSegments().get(1);

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          // The caller's clause is parenthesised as in delete, so "a=1 OR b=2" cannot widen the
          // update past the row with this id.
          finalWhere = finalWhere + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            finalWhere, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a USER_ID_
      case CONTENT_DYNAMIC_USER_ID:
        /*
         * Starts a final WHERE clause by restricting it to the desired USER_ID.
         */
        String user_id_WHERE = USER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          user_id_WHERE = user_id_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            user_id_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a BOOK_ID_
      case CONTENT_DYNAMIC_BOOK_ID:
        /*
         * Starts a final WHERE clause by restricting it to the desired BOOK_ID.
         */
        String book_id_WHERE = BOOK_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          book_id_WHERE = book_id_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            book_id_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a URI_
      case CONTENT_DYNAMIC_URI:
        /*
         * Starts a final WHERE clause by restricting it to the desired URI_.
         */
        String uri_WHERE = URI + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          uri_WHERE = uri_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            uri_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a CLASS_
      case CONTENT_DYNAMIC_CLASS:
        /*
         * Starts a final WHERE clause by restricting it to the desired CLASS.
         */
        String class_WHERE = CLASS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          class_WHERE = class_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            class_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a PARAMETERS_
      case CONTENT_DYNAMIC_PARAMETERS:
        /*
         * Starts a final WHERE clause by restricting it to the desired PARAMETERS.
         */
        String params_WHERE = PARAMETERS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          params_WHERE = params_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            params_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a NAME_
      case CONTENT_DYNAMIC_NAME:
        /*
         * Starts a final WHERE clause by restricting it to the desired NAME.
         */
        String name_WHERE = NAME + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          name_WHERE = name_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            name_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a IS_CONTENT_
      case CONTENT_DYNAMIC_IS_CONTENT:
        /*
         * Starts a final WHERE clause by restricting it to the desired IS_CONTENT.
         */
        String is_content_WHERE = IS_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          is_content_WHERE = is_content_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            is_content_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a IS_ASSESSMENT_
      case CONTENT_DYNAMIC_IS_ASSESSMENT:
        /*
         * Starts a final WHERE clause by restricting it to the desired IS_ASSESSMENT.
         */
        String is_assessment_WHERE =
            IS_ASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          is_assessment_WHERE = is_assessment_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            is_assessment_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a IS_HOMEWORK_
      case CONTENT_DYNAMIC_IS_HOMEWORK:
        /*
         * Starts a final WHERE clause by restricting it to the desired IS_HOMEWORK.
         */
        String is_homework_WHERE = IS_HOMEWORK + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          is_homework_WHERE = is_homework_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            is_homework_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;

      // If the incoming URI matches a SHOW_IN_LIVE_PAGE
      case CONTENT_DYNAMIC_SHOW_IN_LIVE_PAGE:
        /*
         * Starts a final WHERE clause by restricting it to the desired SHOW_IN_LIVE_PAGE.
         */
        String show_in_live_page_WHERE =
            SHOW_IN_LIVE_PAGE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          show_in_live_page_WHERE = show_in_live_page_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            show_in_live_page_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a SHOW_IN_TOC
      case CONTENT_DYNAMIC_SHOW_IN_TOC:
        /*
         * Starts a final WHERE clause by restricting it to the desired SHOW_IN_TOC.
         */
        String show_in_toc_WHERE = SHOW_IN_TOC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          show_in_toc_WHERE = show_in_toc_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            show_in_toc_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a GLOSSARY_MEANING
      case CONTENT_DYNAMIC_GLOSSARY_MEANING:
        /*
         * Starts a final WHERE clause by restricting it to the desired GLOSSARY_MEANING.
         */
        String glossary_meaning_WHERE =
            GLOSSARY_MEANING + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          glossary_meaning_WHERE = glossary_meaning_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            glossary_meaning_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a PASSWD
      case CONTENT_DYNAMIC_PASSWD:
        /*
         * Starts a final WHERE clause by restricting it to the desired PASSWD.
         */
        String passwd_WHERE = PASSWD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          passwd_WHERE = passwd_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            passwd_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a SRC
      case CONTENT_DYNAMIC_SRC:
        /*
         * Starts a final WHERE clause by restricting it to the desired SRC.
         */
        String src_WHERE = SRC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          src_WHERE = src_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            src_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a PARENT_PATH
      case CONTENT_DYNAMIC_PARENT_PATH:
        /*
         * Starts a final WHERE clause by restricting it to the desired PARENT_PATH.
         */
        String parent_path_WHERE = PARENT_PATH + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          parent_path_WHERE = parent_path_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            parent_path_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming URI matches a IS_NEW_CONTENT
      case CONTENT_DYNAMIC_IS_NEW_CONTENT:
        /*
         * Starts a final WHERE clause by restricting it to the desired IS_NEW_CONTENT.
         */
        String is_new_content_WHERE =
            IS_NEW_CONTENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));

        /*
         * If there were additional selection criteria, append them to the final WHERE clause
         */
        if (!TextUtils.isEmpty(where)) {
          is_new_content_WHERE = is_new_content_WHERE + " AND (" + where + ")";
        }

        // Does the update and returns the number of rows updated.
        count = db.update(TABLE_NAME, // The database table name.
            values, // A map of column names, and the values to use to update the columns.
            is_new_content_WHERE, // The selection criteria for selecting the rows to update
            whereArgs // The where clause column values to select on, or null if the values are in
                      // the where argument.
        );
        break;
      // If the incoming pattern is invalid, throws an exception.
      default:
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    /* Gets a handle to the content resolver object for the current context, and notifies it
     * that the incoming URI changed. The object passes this along to the resolver framework,
     * and observers that have registered themselves for the provider are notified.
     */
    getContext().getContentResolver().notifyChange(uri, null);

    // Returns the number of rows updated.
    return count;
  }
}
