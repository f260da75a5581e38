/*
 * Serves one SQLite table, user_profiles, through the ContentProvider interface, using the
 * DataHelper that onCreate creates. The static block registers three kinds of path: the collection
 * path, a numeric row-id path, and twenty-eight paths of the form user_profiles/<column>/<value>,
 * each with its own match code. query, update and delete switch on that code to turn the URI into
 * an equality test on one column, which they AND with the caller's own selection; insert accepts
 * only the collection path. Writes notify the content resolver with the affected URI, and query
 * registers its cursor on the requested URI so that it receives those notifications. onCreate has
 * to run before any other method, because each of them dereferences dbHelper.
 */
package com.altelin.userprofiles.contentprovider;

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
 * Defines constants for the UserProfilesContentProvider.
*/

public class UserProfilesContentProvider extends ContentProvider {

  /**
   * Filled once in the static block and shared by every query call; each key maps to the identical
   * column name. Because query sets this map together with strict mode, a projection column that
   * is not a key here makes SQLiteQueryBuilder throw IllegalArgumentException, while a null
   * projection selects the map's values.
   */
  private static HashMap<String, String> USER_PROFILES_PROJECTION_MAP;

  // The incoming URI matches the UserProfiles URI pattern
  private static final int USER_PROFILES = 1;

  // The incoming URI matches the UserProfiles ID URI pattern
  private static final int USER_PROFILES__ID = 2;

  // The incoming URI matches the UserProfiles EDUTORID URI pattern
  private static final int USER_PROFILES_EDUTORID = 3;

  // The incoming URI matches the UserProfiles EMAIL URI pattern
  private static final int USER_PROFILES_EMAIL = 4;

  // The incoming URI matches the UserProfiles ENCRYPTED_PASSWORD URI pattern
  private static final int USER_PROFILES_ENCRYPTED_PASSWORD = 5;

  // The incoming URI matches the UserProfiles RESET_PASSWORD_TOKEN URI pattern
  private static final int USER_PROFILES_RESET_PASSWORD_TOKEN = 6;

  // The incoming URI matches the UserProfiles RESET_PASSWORD_SENT URI pattern
  private static final int USER_PROFILES_RESET_PASSWORD_SENT = 7;

  // The incoming URI matches the UserProfiles REMEMBER_CREATED URI pattern
  private static final int USER_PROFILES_REMEMBER_CREATED = 8;

  // The incoming URI matches the UserProfiles SIGN_IN_COUNT URI pattern
  private static final int USER_PROFILES_SIGN_IN_COUNT = 9;

  // The incoming URI matches the UserProfiles CURRENT_SIGN_IN_AT URI pattern
  private static final int USER_PROFILES_CURRENT_SIGN_IN_AT = 10;

  // The incoming URI matches the UserProfiles LAST_SIGN_IN_AT URI pattern
  private static final int USER_PROFILES_LAST_SIGN_IN_AT = 11;

  // The incoming URI matches the UserProfiles CURRENT_SIGN_IN_IP URI pattern
  private static final int USER_PROFILES_CURRENT_SIGN_IN_IP = 12;

  // The incoming URI matches the UserProfiles LAST_SIGN_IN_IP URI pattern
  private static final int USER_PROFILES_LAST_SIGN_IN_IP = 13;

  // The incoming URI matches the UserProfiles CREATED_AT URI pattern
  private static final int USER_PROFILES_CREATED_AT = 14;

  // The incoming URI matches the UserProfiles UPDATED_AT URI pattern
  private static final int USER_PROFILES_UPDATED_AT = 15;

  // The incoming URI matches the UserProfiles INSTITUTION_ID URI pattern
  private static final int USER_PROFILES_INSTITUTION_ID = 16;

  // The incoming URI matches the UserProfiles CENTER_ID URI pattern
  private static final int USER_PROFILES_CENTER_ID = 17;

  // The incoming URI matches the UserProfiles ACADEMIC_CLASS_ID URI pattern
  private static final int USER_PROFILES_ACADEMIC_CLASS_ID = 18;

  // The incoming URI matches the UserProfiles SECTION_ID URI pattern
  private static final int USER_PROFILES_SECTION_ID = 19;

  // The incoming URI matches the UserProfiles ROLLNO URI pattern
  private static final int USER_PROFILES_ROLLNO = 20;

  // The incoming URI matches the UserProfiles IS_ACTIVATED URI pattern
  private static final int USER_PROFILES_IS_ACTIVATED = 21;

  // The incoming URI matches the UserProfiles ROLE_ID URI pattern
  private static final int USER_PROFILES_ROLE_ID = 22;

  // The incoming URI matches the UserProfiles IS_GROUP URI pattern
  private static final int USER_PROFILES_IS_GROUP = 23;

  // The incoming URI matches the UserProfiles IS_CLASS_TEACHER URI pattern
  private static final int USER_PROFILES_IS_CLASS_TEACHER = 24;

  // The incoming URI matches the UserProfiles TYPE URI pattern
  private static final int USER_PROFILES_TYPE = 25;

  // The incoming URI matches the UserProfiles EXTRAS URI pattern
  private static final int USER_PROFILES_EXTRAS = 26;

  // The incoming URI matches the UserProfiles SCHOOL_UID URI pattern
  private static final int USER_PROFILES_SCHOOL_UID = 27;

  // The incoming URI matches the UserProfiles DATE_OF_BIRTH URI pattern
  private static final int USER_PROFILES_DATE_OF_BIRTH = 28;

  // The incoming URI matches the UserProfiles IS_ENROLLED URI pattern
  private static final int USER_PROFILES_IS_ENROLLED = 29;

  // The incoming URI matches the UserProfiles SYNC URI pattern
  private static final int USER_PROFILES_SYNC = 30;

  /**
  * A UriMatcher instance
  */
  private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  // Handle to the DataHelper
  private DataHelper dbHelper;

  // Authority
  private static final String AUTHORITY =
      "com.schand.mystudygear.com.altelin.android.content.providers.userprofilescontentprovider";

  // UserProfiles Table name
  private static final String  TABLE_NAME = "user_profiles";

  // Content URIs
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user_profiles");
  /**
   * Same path as CONTENT_URI. The row form matched by USER_PROFILES__ID is made by appending a
   * numeric id, as insert does with ContentUris.withAppendedId.
   */
  public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase());
  /**
   * Each field URI stops at the column segment, so it matches no pattern by itself and a caller
   * appends one value segment. For example, Uri.withAppendedPath(EDUTORID_FIELD_CONTENT_URI, "42")
   * gives user_profiles/edutorid/42, which maps to USER_PROFILES_EDUTORID.
   */
  public static final Uri EDUTORID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/edutorid");
  public static final Uri EMAIL_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/email");
  /**
   * The segment after the table name is written as a literal here and again in the static block.
   * The two copies have to stay identical, or a URI built from this constant falls into the
   * default case and throws IllegalArgumentException.
   */
  public static final Uri ENCRYPTED_PASSWORD_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/encrypted_password");
  public static final Uri RESET_PASSWORD_TOKEN_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/reset_password_token");
  public static final Uri RESET_PASSWORD_SENT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/reset_password_sent");
  public static final Uri REMEMBER_CREATED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/remember_created");
  public static final Uri SIGN_IN_COUNT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/sign_in_count");
  public static final Uri CURRENT_SIGN_IN_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/current_sign_in_at");
  public static final Uri LAST_SIGN_IN_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/last_sign_in_at");
  public static final Uri CURRENT_SIGN_IN_IP_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/current_sign_in_ip");
  public static final Uri LAST_SIGN_IN_IP_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/last_sign_in_ip");
  public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/created_at");
  public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/updated_at");
  public static final Uri INSTITUTION_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/institution_id");
  public static final Uri CENTER_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/center_id");
  public static final Uri ACADEMIC_CLASS_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/academic_class_id");
  public static final Uri SECTION_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/section_id");
  public static final Uri ROLLNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/rollno");
  public static final Uri IS_ACTIVATED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/is_activated");
  public static final Uri ROLE_ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/role_id");
  public static final Uri IS_GROUP_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/is_group");
  public static final Uri IS_CLASS_TEACHER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/is_class_teacher");
  public static final Uri TYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/type");
  public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/extras");
  public static final Uri SCHOOL_UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/school_uid");
  public static final Uri DATE_OF_BIRTH_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/date_of_birth");
  public static final Uri IS_ENROLLED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/is_enrolled");
  /**
   * Like the other field URIs, this segment matches the SYNC column only by spelling, not by
   * reference to the constant.
   */
  public static final Uri SYNC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "user_profiles".toLowerCase() + "/sync");

    /**
     * These names go straight into SQL text as column identifiers in query, update and delete, and
     * they are the keys of the projection map, so each has to name a column of TABLE_NAME.
     */
    public static final String _ID = "_id";
    public static final String EDUTORID = "edutorid";
    public static final String EMAIL = "email";
    public static final String ENCRYPTED_PASSWORD = "encrypted_password";
    public static final String RESET_PASSWORD_TOKEN = "reset_password_token";
    public static final String RESET_PASSWORD_SENT = "reset_password_sent";
    public static final String REMEMBER_CREATED = "remember_created";
    public static final String SIGN_IN_COUNT = "sign_in_count";
    public static final String CURRENT_SIGN_IN_AT = "current_sign_in_at";
    public static final String LAST_SIGN_IN_AT = "last_sign_in_at";
    public static final String CURRENT_SIGN_IN_IP = "current_sign_in_ip";
    public static final String LAST_SIGN_IN_IP = "last_sign_in_ip";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String INSTITUTION_ID = "institution_id";
    public static final String CENTER_ID = "center_id";
    public static final String ACADEMIC_CLASS_ID = "academic_class_id";
    public static final String SECTION_ID = "section_id";
    public static final String ROLLNO = "rollno";
    public static final String IS_ACTIVATED = "is_activated";
    public static final String ROLE_ID = "role_id";
    public static final String IS_GROUP = "is_group";
    public static final String IS_CLASS_TEACHER = "is_class_teacher";
    public static final String TYPE = "type";
    public static final String EXTRAS = "extras";
    public static final String SCHOOL_UID = "school_uid";
    public static final String DATE_OF_BIRTH = "date_of_birth";
    public static final String IS_ENROLLED = "is_enrolled";
    /**
     * Changing one of these strings changes the SQL and the projection map but not the URI paths,
     * which spell the column names as separate literals.
     */
    public static final String SYNC = "sync";


  /**
   * query uses this whenever the caller's sortOrder is null or empty, so results come back in
   * ascending _id order; a non-empty caller order replaces it entirely.
   */
  public static final String DEFAULT_SORT_ORDER = "_id ASC";

  /*
  * Static initializer - called when the provider class is loaded.
  *
  * Configures the UriMatcher for the different URI patterns for UserProfiles.
  *
  * Creates and initializes a map that associates the Android contract column names with
  * the original column names in the UserProfiles table.
  *
  */
  static {
    // UriMatcher walks the path one segment at a time and, at each level, takes the first
    // registered child that fits the segment, in registration order. A URI made of only the table
    // segment gets USER_PROFILES, and one that fits none of these paths gets NO_MATCH, which lands
    // in every method's default case.
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase(), USER_PROFILES);
    // "#" accepts only a segment made of digits, so user_profiles/15 gets USER_PROFILES__ID. A
    // word such as email skips this child even though it is registered first, and reaches its own
    // exact child below. Segment 1 is what the _ID cases splice into SQL without quotes.
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/#", USER_PROFILES__ID);
    // "*" accepts any single segment, so user_profiles/edutorid/x gets USER_PROFILES_EDUTORID. The
    // value is path segment 2, since segment 0 is the table and segment 1 is the column name.
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/edutorid/*", USER_PROFILES_EDUTORID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/email/*", USER_PROFILES_EMAIL);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/encrypted_password/*", USER_PROFILES_ENCRYPTED_PASSWORD);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/reset_password_token/*", USER_PROFILES_RESET_PASSWORD_TOKEN);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/reset_password_sent/*", USER_PROFILES_RESET_PASSWORD_SENT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/remember_created/*", USER_PROFILES_REMEMBER_CREATED);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/sign_in_count/*", USER_PROFILES_SIGN_IN_COUNT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/current_sign_in_at/*", USER_PROFILES_CURRENT_SIGN_IN_AT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/last_sign_in_at/*", USER_PROFILES_LAST_SIGN_IN_AT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/current_sign_in_ip/*", USER_PROFILES_CURRENT_SIGN_IN_IP);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/last_sign_in_ip/*", USER_PROFILES_LAST_SIGN_IN_IP);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/created_at/*", USER_PROFILES_CREATED_AT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/updated_at/*", USER_PROFILES_UPDATED_AT);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/institution_id/*", USER_PROFILES_INSTITUTION_ID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/center_id/*", USER_PROFILES_CENTER_ID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/academic_class_id/*", USER_PROFILES_ACADEMIC_CLASS_ID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/section_id/*", USER_PROFILES_SECTION_ID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/rollno/*", USER_PROFILES_ROLLNO);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/is_activated/*", USER_PROFILES_IS_ACTIVATED);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/role_id/*", USER_PROFILES_ROLE_ID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/is_group/*", USER_PROFILES_IS_GROUP);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/is_class_teacher/*", USER_PROFILES_IS_CLASS_TEACHER);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/type/*", USER_PROFILES_TYPE);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/extras/*", USER_PROFILES_EXTRAS);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/school_uid/*", USER_PROFILES_SCHOOL_UID);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/date_of_birth/*", USER_PROFILES_DATE_OF_BIRTH);
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/is_enrolled/*", USER_PROFILES_IS_ENROLLED);
    // The column patterns end here: one per column constant other than _ID, with codes 3 through
    // 30 in the same order as the constants.
    URL_MATCHER.addURI(AUTHORITY, "user_profiles".toLowerCase() + "/sync/*", USER_PROFILES_SYNC);


    // Creates a new projection map instance. The map returns a column name
    // given a string. The two are usually equal.
    USER_PROFILES_PROJECTION_MAP = new HashMap<String, String>();

    // Maps the string "_id" to the column name "_id"

    USER_PROFILES_PROJECTION_MAP.put(_ID, _ID);
    // Identity entries mean no column is renamed or computed. Together with strict mode, this list
    // is the full set of columns a query projection may name.
    USER_PROFILES_PROJECTION_MAP.put(EDUTORID, EDUTORID);
    USER_PROFILES_PROJECTION_MAP.put(EMAIL, EMAIL);
    USER_PROFILES_PROJECTION_MAP.put(ENCRYPTED_PASSWORD, ENCRYPTED_PASSWORD);
    USER_PROFILES_PROJECTION_MAP.put(RESET_PASSWORD_TOKEN, RESET_PASSWORD_TOKEN);
    USER_PROFILES_PROJECTION_MAP.put(RESET_PASSWORD_SENT, RESET_PASSWORD_SENT);
    USER_PROFILES_PROJECTION_MAP.put(REMEMBER_CREATED, REMEMBER_CREATED);
    USER_PROFILES_PROJECTION_MAP.put(SIGN_IN_COUNT, SIGN_IN_COUNT);
    USER_PROFILES_PROJECTION_MAP.put(CURRENT_SIGN_IN_AT, CURRENT_SIGN_IN_AT);
    USER_PROFILES_PROJECTION_MAP.put(LAST_SIGN_IN_AT, LAST_SIGN_IN_AT);
    USER_PROFILES_PROJECTION_MAP.put(CURRENT_SIGN_IN_IP, CURRENT_SIGN_IN_IP);
    USER_PROFILES_PROJECTION_MAP.put(LAST_SIGN_IN_IP, LAST_SIGN_IN_IP);
    USER_PROFILES_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
    USER_PROFILES_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
    USER_PROFILES_PROJECTION_MAP.put(INSTITUTION_ID, INSTITUTION_ID);
    USER_PROFILES_PROJECTION_MAP.put(CENTER_ID, CENTER_ID);
    USER_PROFILES_PROJECTION_MAP.put(ACADEMIC_CLASS_ID, ACADEMIC_CLASS_ID);
    USER_PROFILES_PROJECTION_MAP.put(SECTION_ID, SECTION_ID);
    USER_PROFILES_PROJECTION_MAP.put(ROLLNO, ROLLNO);
    USER_PROFILES_PROJECTION_MAP.put(IS_ACTIVATED, IS_ACTIVATED);
    USER_PROFILES_PROJECTION_MAP.put(ROLE_ID, ROLE_ID);
    USER_PROFILES_PROJECTION_MAP.put(IS_GROUP, IS_GROUP);
    USER_PROFILES_PROJECTION_MAP.put(IS_CLASS_TEACHER, IS_CLASS_TEACHER);
    USER_PROFILES_PROJECTION_MAP.put(TYPE, TYPE);
    USER_PROFILES_PROJECTION_MAP.put(EXTRAS, EXTRAS);
    USER_PROFILES_PROJECTION_MAP.put(SCHOOL_UID, SCHOOL_UID);
    USER_PROFILES_PROJECTION_MAP.put(DATE_OF_BIRTH, DATE_OF_BIRTH);
    USER_PROFILES_PROJECTION_MAP.put(IS_ENROLLED, IS_ENROLLED);
    // A column added to the table has to be added here as well, or strict queries that name it are
    // rejected.
    USER_PROFILES_PROJECTION_MAP.put(SYNC, SYNC);
  }

  /**
  * Initializes the content provider when it is created.
  */
  @Override
  public boolean onCreate() {
    // getContext() is valid by the time onCreate runs. The helper is kept in a field, and each
    // operation asks it for a readable or writable database at call time rather than opening one
    // here.
    dbHelper = new DataHelper(getContext(), true);
    if(dbHelper == null) {
      return false;
    }
    // Returning true reports to the platform that the provider loaded successfully.
    return  true;
  }

  /**
   * Returns a cursor over user_profiles for any matched URI. The match code picks the table and,
   * except for the collection URI, adds one equality condition; the caller's projection,
   * selection, arguments and sort order are applied on top of that. Unknown URIs throw
   * IllegalArgumentException before any SQL runs, although the readable database has already been
   * fetched by then.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    // Constructs a new query builder
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // A fresh builder is made for each call, so conditions appended with appendWhere in one query
    // never carry over to another.
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setProjectionMap(USER_PROFILES_PROJECTION_MAP);
    // With strict mode and a projection map both set, a requested column missing from the map
    // raises IllegalArgumentException instead of being passed through as raw SQL text.
    qb.setStrict(true);

    // Every matched case sets the table to TABLE_NAME. All cases except USER_PROFILES also add one
    // condition on the column that the URI names.
    switch (URL_MATCHER.match(uri)) {
      case USER_PROFILES:
        qb.setTables(TABLE_NAME);
        // No condition is appended here, so the caller's selection alone filters the rows; a null
        // selection returns every row.
        qb.setProjectionMap(USER_PROFILES_PROJECTION_MAP);
      break;
      case USER_PROFILES__ID:
        qb.setTables(TABLE_NAME);
        // The builder parenthesises the appended text and the caller's selection separately and
        // ANDs them. For user_profiles/7 with selection "type=?", the WHERE becomes (_id=7) AND
        // (type=?). Segment 1 is all digits, because only "#" yields this code.
        qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1)); // the ID from the incoming URI
      break;
      case USER_PROFILES_EDUTORID:
        qb.setTables(TABLE_NAME);
        // sqlEscapeString returns the value wrapped in single quotes with any inner quote doubled,
        // so edutorid/ab'c becomes edutorid='ab''c'. The segment arrives here already
        // percent-decoded by getPathSegments.
        qb.appendWhere(EDUTORID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_EMAIL:
        qb.setTables(TABLE_NAME);
        // Each column case from here down differs only in the column constant: it reads segment 2,
        // quotes it, and compares that column to it as a string literal.
        qb.appendWhere(EMAIL + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_ENCRYPTED_PASSWORD:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ENCRYPTED_PASSWORD + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_RESET_PASSWORD_TOKEN:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(RESET_PASSWORD_TOKEN + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_RESET_PASSWORD_SENT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(RESET_PASSWORD_SENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_REMEMBER_CREATED:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(REMEMBER_CREATED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_SIGN_IN_COUNT:
        qb.setTables(TABLE_NAME);
        // Even for a count column the URI value is compared as a quoted literal, so
        // user_profiles/sign_in_count/3 produces sign_in_count='3'.
        qb.appendWhere(SIGN_IN_COUNT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_CURRENT_SIGN_IN_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CURRENT_SIGN_IN_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_LAST_SIGN_IN_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(LAST_SIGN_IN_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_CURRENT_SIGN_IN_IP:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CURRENT_SIGN_IN_IP + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_LAST_SIGN_IN_IP:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(LAST_SIGN_IN_IP + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_CREATED_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CREATED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_UPDATED_AT:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(UPDATED_AT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_INSTITUTION_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(INSTITUTION_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_CENTER_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(CENTER_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_ACADEMIC_CLASS_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ACADEMIC_CLASS_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_SECTION_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SECTION_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_ROLLNO:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ROLLNO + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_IS_ACTIVATED:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_ACTIVATED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_ROLE_ID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(ROLE_ID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_IS_GROUP:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_GROUP + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_IS_CLASS_TEACHER:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_CLASS_TEACHER + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_TYPE:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(TYPE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_EXTRAS:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(EXTRAS + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_SCHOOL_UID:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(SCHOOL_UID + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_DATE_OF_BIRTH:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(DATE_OF_BIRTH + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_IS_ENROLLED:
        qb.setTables(TABLE_NAME);
        qb.appendWhere(IS_ENROLLED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      case USER_PROFILES_SYNC:
        qb.setTables(TABLE_NAME);
        // The last column case, matching the last pattern registered in the static block.
        qb.appendWhere(SYNC + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
      break;
      // Reached on NO_MATCH, which includes a bare field URI such as SYNC_FIELD_CONTENT_URI with
      // no value segment appended.
      default:
        // If the URI doesn't match any of the known patterns, throw an exception.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    // Holds the order actually passed to the builder, chosen just below.
    String finalSortOrder;

    // TextUtils.isEmpty treats null and "" alike, so either one falls back to DEFAULT_SORT_ORDER.
    // A caller order such as "email DESC" is used exactly as given.
    if (TextUtils.isEmpty(sortOrder)) {
      finalSortOrder = DEFAULT_SORT_ORDER;
    } else {
      finalSortOrder = sortOrder;
    }

    // selectionArgs bind only the "?" placeholders in the caller's selection, because the URI's
    // value was inlined as a literal. No grouping or having clause is applied, and the query runs
    // against the database fetched at the start of the method.
    Cursor c = qb.query(
        db,            // The database to query
        projection,    // The columns to return from the query
        selection,     // The columns for the where clause
        selectionArgs, // The values for the where clause
        null,          // null for group by
        null,          // null for having
        finalSortOrder // The sort order
    );

    // Tells the Cursor what URI to watch, so it knows when its source data changes
    c.setNotificationUri(getContext().getContentResolver(), uri);

    // The cursor is returned open with its notification URI already set, and the caller is
    // responsible for closing it.
    return c;
  }

  /**
   * Reports a MIME type for each match code. The collection URI is typed as a directory; every one
   * of the other twenty-nine codes, including the column-value ones, is typed as a single item
   * whatever number of rows it selects.
   */
  @Override
  public String getType(Uri uri) {
    switch (URL_MATCHER.match(uri)) {
      case USER_PROFILES:
        // The vnd.android.cursor.dir prefix is the platform's marker for a set of rows. The
        // subtype after the slash is the same one the item type below uses.
        return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.user_profiles";
      case USER_PROFILES__ID:
      case USER_PROFILES_EDUTORID:
      case USER_PROFILES_EMAIL:
      case USER_PROFILES_ENCRYPTED_PASSWORD:
      case USER_PROFILES_RESET_PASSWORD_TOKEN:
      case USER_PROFILES_RESET_PASSWORD_SENT:
      case USER_PROFILES_REMEMBER_CREATED:
      case USER_PROFILES_SIGN_IN_COUNT:
      case USER_PROFILES_CURRENT_SIGN_IN_AT:
      case USER_PROFILES_LAST_SIGN_IN_AT:
      case USER_PROFILES_CURRENT_SIGN_IN_IP:
      case USER_PROFILES_LAST_SIGN_IN_IP:
      case USER_PROFILES_CREATED_AT:
      case USER_PROFILES_UPDATED_AT:
      case USER_PROFILES_INSTITUTION_ID:
      case USER_PROFILES_CENTER_ID:
      case USER_PROFILES_ACADEMIC_CLASS_ID:
      case USER_PROFILES_SECTION_ID:
      case USER_PROFILES_ROLLNO:
      case USER_PROFILES_IS_ACTIVATED:
      case USER_PROFILES_ROLE_ID:
      case USER_PROFILES_IS_GROUP:
      case USER_PROFILES_IS_CLASS_TEACHER:
      case USER_PROFILES_TYPE:
      case USER_PROFILES_EXTRAS:
      case USER_PROFILES_SCHOOL_UID:
      case USER_PROFILES_DATE_OF_BIRTH:
      case USER_PROFILES_IS_ENROLLED:
      case USER_PROFILES_SYNC:
        return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.user_profiles";

      default:
        // Unknown URIs throw here instead of returning null, just as in the other methods.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }

  /**
   * Adds one row and returns its row URI. Only the collection URI is accepted; a row, field or
   * unknown URI throws IllegalArgumentException. The caller's ContentValues is copied first, so
   * nothing done here alters the caller's object.
   */
  @Override
  public Uri insert(Uri uri, ContentValues initialValues) {
    // Copy of the values to be inserted into the database
    ContentValues values;
    // The writable database is fetched before the URI check, so it is opened even when the URI is
    // then rejected.
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    if (initialValues != null) {
      // The copy constructor puts the caller's entries into a new set.
      values = new ContentValues(initialValues);
    } else {
      // A null input becomes an empty set. Because _ID is passed as the null-column hack below, an
      // empty set still yields an INSERT that names _ID with a NULL value.
      values = new ContentValues();
    }

    // Only USER_PROFILES passes; this switch exists solely to reject every other code.
    switch (URL_MATCHER.match(uri)) {
      case USER_PROFILES:
      break;
      default:
        // If the URI doesn't match any of the known patterns, throw an exception.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example on a
    // constraint violation. It reports that failure through the return value rather than by
    // throwing.
    long rowId = db.insert(TABLE_NAME, _ID, values);

    // If the insert succeeded, the row ID exists.
    if (rowId > 0) {
      Uri userProfilesURI = ContentUris.withAppendedId(CONTENT_URI, rowId);

      // Notifies observers registered against this provider that the data changed.
      getContext().getContentResolver().notifyChange(userProfilesURI, null);
      // Observers are told the new row's URI. A cursor returned by query on CONTENT_URI registers
      // for descendant URIs, so it hears of this change as well.
      return userProfilesURI;
    }

    // Reached when rowId is not positive, which covers the -1 failure result; the caller gets an
    // SQLException that names the requested URI.
    throw new SQLException("Failed to insert row into " + uri);
  }

   /**
    * Removes the rows selected by the URI and the caller's where clause and returns how many were
    * removed. The collection URI uses where alone; every other matched URI adds one equality on
    * its column, joined to where with AND. After any matched delete the resolver is notified with
    * the request URI, even when nothing was removed.
    */
   @Override
   public int delete(Uri uri, String where, String[] whereArgs) {
     // Construct the SQLite Database object references
     SQLiteDatabase db = dbHelper.getWritableDatabase();

     // count receives the delete result from whichever case runs. id holds the URI value, which
     // the column cases have already quoted.
     int count;
     String id;
     switch (URL_MATCHER.match(uri)) {
       case USER_PROFILES:
         // where is passed through unchanged, so a null or empty where removes every row in the
         // table.
         count = db.delete(TABLE_NAME, where, whereArgs);
         break;

       case USER_PROFILES__ID:
         // Segment 1 is inlined without quotes; only all-digit segments can reach this code.
         id = uri.getPathSegments().get(1);
         // The caller's where, if present, is parenthesised before AND so that an OR inside it
         // cannot loosen the id test. For user_profiles/7 with "a=1 OR b=2" the clause is _id=7
         // AND (a=1 OR b=2), and an empty where leaves just _id=7.
         count = db.delete(
           TABLE_NAME,
           _ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_EDUTORID:
         // The value is quoted by sqlEscapeString, so for edutorid/xy the clause starts
         // edutorid='xy'. whereArgs fill only the "?" marks in the caller's where.
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           EDUTORID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_EMAIL:
         // Same shape as every column case below: quote segment 2, compare that column to it, and
         // append the caller's where in parentheses.
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           EMAIL + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_ENCRYPTED_PASSWORD:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           ENCRYPTED_PASSWORD + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_RESET_PASSWORD_TOKEN:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           RESET_PASSWORD_TOKEN + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_RESET_PASSWORD_SENT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           RESET_PASSWORD_SENT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_REMEMBER_CREATED:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           REMEMBER_CREATED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_SIGN_IN_COUNT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           SIGN_IN_COUNT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_CURRENT_SIGN_IN_AT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           CURRENT_SIGN_IN_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_LAST_SIGN_IN_AT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           LAST_SIGN_IN_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_CURRENT_SIGN_IN_IP:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           CURRENT_SIGN_IN_IP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_LAST_SIGN_IN_IP:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           LAST_SIGN_IN_IP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_CREATED_AT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           CREATED_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_UPDATED_AT:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           UPDATED_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_INSTITUTION_ID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           INSTITUTION_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_CENTER_ID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           CENTER_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_ACADEMIC_CLASS_ID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           ACADEMIC_CLASS_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_SECTION_ID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           SECTION_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_ROLLNO:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           ROLLNO + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_IS_ACTIVATED:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           IS_ACTIVATED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_ROLE_ID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           ROLE_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_IS_GROUP:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           IS_GROUP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_IS_CLASS_TEACHER:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           IS_CLASS_TEACHER + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_TYPE:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           TYPE + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_EXTRAS:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           EXTRAS + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_SCHOOL_UID:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           SCHOOL_UID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_DATE_OF_BIRTH:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           DATE_OF_BIRTH + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_IS_ENROLLED:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           IS_ENROLLED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       case USER_PROFILES_SYNC:
         id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
         count = db.delete(
           TABLE_NAME,
           SYNC + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
           whereArgs
         );
         break;
       default:
         // Unknown URIs throw before notifyChange, so no observer hears about a rejected request.
         throw new IllegalArgumentException("Unknown URL " + uri);
     }

    // Gets a handle to the content resolver object for the current context, and notifies it
    // that the incoming URI changed. The object passes this along to the resolver framework,
    // and observers that have registered themselves for the provider are notified.
     getContext().getContentResolver().notifyChange(uri, null);

    // Returns the number of rows deleted.
    return count;
  }

  /**
   * Changes the rows selected by the URI and the caller's where to the given values and returns
   * how many rows changed. The clause is built exactly as in delete. After any matched update the
   * resolver is notified with the request URI.
   */
  @Override
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // count and id play the same roles as in delete: the row count from SQLite and the value taken
    // from the URI.
    int count;
    String id;
    switch (URL_MATCHER.match(uri)) {
      case USER_PROFILES:
        // where is passed as given, so a null or empty where updates every row. For this case and
        // all those below, SQLiteDatabase.update throws IllegalArgumentException when values is
        // null or empty.
        count = db.update(TABLE_NAME, values, where, whereArgs);
        break;

      case USER_PROFILES__ID:
        // The numeric segment is inlined unquoted, as in delete. For user_profiles/7 with where
        // "sync=?" and whereArgs {"0"}, rows matching _id=7 AND (sync=?) are updated, with the
        // placeholder bound to "0".
        id = uri.getPathSegments().get(1);
        count = db.update(
          TABLE_NAME,
          values,
          _ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_EDUTORID:
        // The value is quoted as in delete. values may change the very column the URI filters on:
        // a request to user_profiles/edutorid/x that sets edutorid picks its rows by the old value
        // x.
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          EDUTORID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_EMAIL:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          EMAIL + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_ENCRYPTED_PASSWORD:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          ENCRYPTED_PASSWORD + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_RESET_PASSWORD_TOKEN:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          RESET_PASSWORD_TOKEN + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_RESET_PASSWORD_SENT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          RESET_PASSWORD_SENT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_REMEMBER_CREATED:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          REMEMBER_CREATED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_SIGN_IN_COUNT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          SIGN_IN_COUNT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_CURRENT_SIGN_IN_AT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          CURRENT_SIGN_IN_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_LAST_SIGN_IN_AT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          LAST_SIGN_IN_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_CURRENT_SIGN_IN_IP:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          CURRENT_SIGN_IN_IP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_LAST_SIGN_IN_IP:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          LAST_SIGN_IN_IP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_CREATED_AT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          CREATED_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_UPDATED_AT:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          UPDATED_AT + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_INSTITUTION_ID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          INSTITUTION_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_CENTER_ID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          CENTER_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_ACADEMIC_CLASS_ID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          ACADEMIC_CLASS_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_SECTION_ID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          SECTION_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_ROLLNO:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          ROLLNO + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_IS_ACTIVATED:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          IS_ACTIVATED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_ROLE_ID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          ROLE_ID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_IS_GROUP:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          IS_GROUP + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_IS_CLASS_TEACHER:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          IS_CLASS_TEACHER + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_TYPE:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          TYPE + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_EXTRAS:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          EXTRAS + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_SCHOOL_UID:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          SCHOOL_UID + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_DATE_OF_BIRTH:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          DATE_OF_BIRTH + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_IS_ENROLLED:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          IS_ENROLLED + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      case USER_PROFILES_SYNC:
        id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
        count = db.update(
          TABLE_NAME,
          values,
          SYNC + "=" + id
           + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
          whereArgs
        );
        break;
      default:
        // Throws before any row is changed and before any notification is sent.
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    // Sent whatever count is, including 0, so observers are notified even after an update that
    // matched nothing.
    getContext().getContentResolver().notifyChange(uri, null);

    // The count from SQLiteDatabase.update: the number of rows that matched the combined clause.
    return count;
  }

}
