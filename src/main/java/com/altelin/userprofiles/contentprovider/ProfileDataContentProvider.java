/*
 * Exposes one SQLite table of profile rows through Android's content provider interface and routes
 * each request by the shape of its URI. A static UriMatcher turns a URI into one of 25 codes: the
 * bare table path, a numeric row id, or a column name followed by one value. delete, update and
 * query switch on that code, turn the URI into a WHERE condition on the named column and join it
 * with any caller selection; insert accepts only the bare table path. Every operation gets its
 * database from the dbHelper that onCreate builds. delete, update and a successful insert each
 * notify the content resolver, so cursors registered by query can reload.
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
 * Column names, URIs, match codes, the matcher and the projection map are static and shared by
 * every instance; the only per-instance state is dbHelper, which must be set by onCreate before
 * any other method runs.
 */
public class ProfileDataContentProvider extends ContentProvider {

	/**
	 * Authority part of every URI built here and of every pattern registered with the matcher; a
	 * URI with any other authority gets no match and is rejected by each switch.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.profiledatacontentprovider";
	/**
	 * Used both as the SQLite table name in every database call and as the first path segment of
	 * every URI and matcher pattern.
	 */
	private static final String TABLE_NAME = "profile_data";
	/**
	 * Bare table URI; insert returns it with the new row id appended, so row 7 comes back as
	 * .../profile_data/7.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	/**
	 * Applied by query whenever the caller's sortOrder is null or empty.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/*
	 * COLUMNS
	 */

	public static final String _ID = "_id";
	/**
	 * Column names of the table; each one is also the path segment of its field URI and matcher
	 * pattern and both key and value in the projection map, so renaming a column means changing
	 * all of these together.
	 */
	public static final String SURNAME = "surname";
	public static final String MIDDLENAME = "middlename";
	public static final String FIRSTNAME = "firstname";
	public static final String GENDER = "gender";
	public static final String ADDRESS = "address";
	public static final String PARENT_EMAIL = "parent_email";
	public static final String HEIGHT = "height";
	public static final String WEIGHT = "weight";
	public static final String BLOOD_GROUP = "blood_group";
	public static final String USER_ID = "user_id";
	public static final String CREATED_AT = "created_at";
	public static final String UPDATED_AT = "updated_at";
	public static final String PHOTO_FILE_NAME = "photo_file_name";
	public static final String PHOTO_CONTENT_TYPE = "photo_content_type";
	public static final String PHOTO_FILE_SIZE = "photo_file_size";
	public static final String PHOTO_UPDATED_AT = "photo_updated_at";
	public static final String PARENT_MOBILE = "parent_mobile";
	public static final String ALTERNATEEMAIL = "alternateemail";
	public static final String WEBSITE = "website";
	public static final String PHONE = "phone";
	public static final String WEB_SCREENNAME = "web_screenname";
	public static final String DEVICE_SCREENNAME = "device_screenname";
	public static final String SYNC = "sync";



	/*
	 * URI'S
	 */

	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "");

	public static final Uri SURNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/surname");

	public static final Uri MIDDLENAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/middlename");

	public static final Uri FIRSTNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/firstname");

	public static final Uri GENDER_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/gender");

	public static final Uri ADDRESS_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/address");

	public static final Uri PARENT_EMAIL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/parent_email");

	public static final Uri HEIGHT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/height");

	public static final Uri WEIGHT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/weight");

	public static final Uri BLOOD_GROUP_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/blood_group");

	public static final Uri USER_ID_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/user_id");

	public static final Uri CREATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/created_at");

	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/updated_at");

	public static final Uri PHOTO_FILE_NAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/photo_file_name");

	public static final Uri PHOTO_CONTENT_TYPE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/photo_content_type");

	public static final Uri PHOTO_FILE_SIZE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/photo_file_size");

	public static final Uri PHOTO_UPDATED_AT_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/photo_updated_at");

	public static final Uri PARENT_MOBILE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/parent_mobile");

	public static final Uri ALTERNATEEMAIL_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/alternateemail");

	public static final Uri WEBSITE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/website");

	public static final Uri PHONE_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/phone");

	public static final Uri WEB_SCREENNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/web_screenname");

	public static final Uri DEVICE_SCREENNAME_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/device_screenname");

	/**
	 * Like the other field URIs, this needs one appended value segment, e.g.
	 * .../profile_data/sync/1, before the matcher accepts it.
	 */
	public static final Uri SYNC_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ TABLE_NAME.toLowerCase() + "/sync");


	/*
	 * URI PATH's
	 */

	private static final int PROFILE_DATA = 1;
	/**
	 * Match codes returned by URL_MATCHER: 1 is the whole table, 2 a numeric row id, and 3 to 25
	 * each pair with one column so the cases in delete, query and update know which column to
	 * filter on. getType lists all 25.
	 */
	private static final int PROFILE_DATA__ID = 2;
	private static final int PROFILE_DATA_SURNAME = 3;
	private static final int PROFILE_DATA_MIDDLENAME = 4;
	private static final int PROFILE_DATA_FIRSTNAME = 5;
	private static final int PROFILE_DATA_GENDER = 6;
	private static final int PROFILE_DATA_ADDRESS = 7;
	private static final int PROFILE_DATA_PARENT_EMAIL = 8;
	private static final int PROFILE_DATA_HEIGHT = 9;
	private static final int PROFILE_DATA_WEIGHT = 10;
	private static final int PROFILE_DATA_BLOOD_GROUP = 11;
	private static final int PROFILE_DATA_USER_ID = 12;
	private static final int PROFILE_DATA_CREATED_AT = 13;
	private static final int PROFILE_DATA_UPDATED_AT = 14;
	private static final int PROFILE_DATA_PHOTO_FILE_NAME = 15;
	private static final int PROFILE_DATA_PHOTO_CONTENT_TYPE = 16;
	private static final int PROFILE_DATA_PHOTO_FILE_SIZE = 17;
	private static final int PROFILE_DATA_PHOTO_UPDATED_AT = 18;
	private static final int PROFILE_DATA_PARENT_MOBILE = 19;
	private static final int PROFILE_DATA_ALTERNATEEMAIL = 20;
	private static final int PROFILE_DATA_WEBSITE = 21;
	private static final int PROFILE_DATA_PHONE = 22;
	private static final int PROFILE_DATA_WEB_SCREENNAME = 23;
	private static final int PROFILE_DATA_DEVICE_SCREENNAME = 24;
	private static final int PROFILE_DATA_SYNC = 25;


	/**
	 * Filled once in the static block; for the root path and any unregistered path it returns
	 * NO_MATCH, which each switch sends to its throwing default branch.
	 */
	private static final UriMatcher URL_MATCHER;

	static {
		// NO_MATCH is the code given to the root node, so a URI with only the authority does not
		// match anything.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		/*
		 * URI PATH MATCHERS
		 */

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), PROFILE_DATA);

		// # matches only a run of digits, so .../profile_data/12 yields PROFILE_DATA__ID and
		// .../profile_data/abc yields no match; the id segment that reaches delete, update and
		// query is therefore made of digits.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				PROFILE_DATA__ID);

		// * matches any single segment, so .../surname/Smith yields code 3 with Smith at segment
		// index 2, while .../surname alone or .../surname/a/b yields no match.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/surname/*", PROFILE_DATA_SURNAME);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/middlename/*", PROFILE_DATA_MIDDLENAME);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/firstname/*", PROFILE_DATA_FIRSTNAME);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/gender/*",
				PROFILE_DATA_GENDER);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/address/*",
				PROFILE_DATA_ADDRESS);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/parent_email/*", PROFILE_DATA_PARENT_EMAIL);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/height/*",
				PROFILE_DATA_HEIGHT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/weight/*",
				PROFILE_DATA_WEIGHT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/blood_group/*", PROFILE_DATA_BLOOD_GROUP);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/user_id/*", PROFILE_DATA_USER_ID);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/created_at/*", PROFILE_DATA_CREATED_AT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/updated_at/*", PROFILE_DATA_UPDATED_AT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/photo_file_name/*", PROFILE_DATA_PHOTO_FILE_NAME);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/photo_content_type/*", PROFILE_DATA_PHOTO_CONTENT_TYPE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/photo_file_size/*", PROFILE_DATA_PHOTO_FILE_SIZE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/photo_updated_at/*", PROFILE_DATA_PHOTO_UPDATED_AT);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/parent_mobile/*", PROFILE_DATA_PARENT_MOBILE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/alternateemail/*", PROFILE_DATA_ALTERNATEEMAIL);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/website/*", PROFILE_DATA_WEBSITE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/phone/*",
				PROFILE_DATA_PHONE);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/web_screenname/*", PROFILE_DATA_WEB_SCREENNAME);

		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/device_screenname/*", PROFILE_DATA_DEVICE_SCREENNAME);

		// The bare table path gets code 1 and the id path gets code 2 above; every column pattern
		// registered after that carries its value as the third path segment.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sync/*",
				PROFILE_DATA_SYNC);


	}

	/**
	 * Identity map from each column name to itself, installed by query only for the whole-table
	 * code. SQLiteQueryBuilder then rejects projection names absent from the map and, for a null
	 * projection, selects the map's values, whose HashMap order is unspecified, so callers should
	 * find columns by name.
	 */
	private static HashMap<String, String> PROFILE_DATA_PROJECTION_MAP;

	static {
		PROFILE_DATA_PROJECTION_MAP = new HashMap<String, String>();

		PROFILE_DATA_PROJECTION_MAP.put(_ID, _ID);
		PROFILE_DATA_PROJECTION_MAP.put(SURNAME, SURNAME);
		PROFILE_DATA_PROJECTION_MAP.put(MIDDLENAME, MIDDLENAME);
		PROFILE_DATA_PROJECTION_MAP.put(FIRSTNAME, FIRSTNAME);
		PROFILE_DATA_PROJECTION_MAP.put(GENDER, GENDER);
		PROFILE_DATA_PROJECTION_MAP.put(ADDRESS, ADDRESS);
		PROFILE_DATA_PROJECTION_MAP.put(PARENT_EMAIL, PARENT_EMAIL);
		PROFILE_DATA_PROJECTION_MAP.put(HEIGHT, HEIGHT);
		PROFILE_DATA_PROJECTION_MAP.put(WEIGHT, WEIGHT);
		PROFILE_DATA_PROJECTION_MAP.put(BLOOD_GROUP, BLOOD_GROUP);
		PROFILE_DATA_PROJECTION_MAP.put(USER_ID, USER_ID);
		PROFILE_DATA_PROJECTION_MAP.put(CREATED_AT, CREATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_FILE_NAME, PHOTO_FILE_NAME);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_CONTENT_TYPE,
				PHOTO_CONTENT_TYPE);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_FILE_SIZE, PHOTO_FILE_SIZE);
		PROFILE_DATA_PROJECTION_MAP.put(PHOTO_UPDATED_AT, PHOTO_UPDATED_AT);
		PROFILE_DATA_PROJECTION_MAP.put(PARENT_MOBILE, PARENT_MOBILE);
		PROFILE_DATA_PROJECTION_MAP.put(ALTERNATEEMAIL, ALTERNATEEMAIL);
		PROFILE_DATA_PROJECTION_MAP.put(WEBSITE, WEBSITE);
		PROFILE_DATA_PROJECTION_MAP.put(PHONE, PHONE);
		PROFILE_DATA_PROJECTION_MAP.put(WEB_SCREENNAME, WEB_SCREENNAME);
		PROFILE_DATA_PROJECTION_MAP.put(DEVICE_SCREENNAME, DEVICE_SCREENNAME);
		PROFILE_DATA_PROJECTION_MAP.put(SYNC, SYNC);


	}

	/**
	 * Deletes the rows chosen by the URI and the caller's selection and returns the count
	 * SQLiteDatabase.delete reports. For keyed URIs the URI condition comes first and a non-empty
	 * caller selection is added after AND in parentheses; selectionArgs bind only the placeholders
	 * in that caller selection.
	 */
	@Override
	public int delete(Uri uri, String selection,
					  String[] selectionArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		switch (URL_MATCHER.match(uri)) {

		case PROFILE_DATA: {
			// With the bare table URI the caller's selection is the whole filter, so a null
			// selection removes every row.
			count = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		}

		case PROFILE_DATA__ID: {
			// Segment 1 is the digits matched by #, so .../profile_data/5 gives _id=5, or _id=5
			// AND (selection) when a selection is given.
			String id = uri.getPathSegments().get(1);
			count = db
					.delete(TABLE_NAME,
							_ID
									+ "="
									+ id
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_SURNAME: {

			// Segment 2 is the value after the column name; sqlEscapeString wraps it in single
			// quotes and doubles embedded quotes, so O'Neil becomes 'O''Neil' and the clause reads
			// surname='O''Neil'.
			String surname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			// The parentheses keep a caller's OR inside the added condition: selection a=1 OR b=2
			// gives surname='X' AND (a=1 OR b=2), so rows must still match the surname.
			count = db
					.delete(TABLE_NAME,
							SURNAME
									+ "="
									+ surname
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_MIDDLENAME: {

			String middlename = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							MIDDLENAME
									+ "="
									+ middlename
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_FIRSTNAME: {

			String firstname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							FIRSTNAME
									+ "="
									+ firstname
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_GENDER: {

			String gender = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					GENDER
							+ "="
							+ gender
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_ADDRESS: {

			String address = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							ADDRESS
									+ "="
									+ address
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_PARENT_EMAIL: {

			String parent_email = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							PARENT_EMAIL
									+ "="
									+ parent_email
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		// Every URI value arrives as text and is compared as a quoted literal, e.g. height='170';
		// how that matches stored numbers depends on the column's declared type in the schema.
		case PROFILE_DATA_HEIGHT: {

			String height = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					HEIGHT
							+ "="
							+ height
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_WEIGHT: {

			String weight = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					WEIGHT
							+ "="
							+ weight
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_BLOOD_GROUP: {

			String blood_group = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							BLOOD_GROUP
									+ "="
									+ blood_group
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_USER_ID: {

			// Same form as the other columns: .../user_id/42 with selection sync=? and args [0]
			// deletes where user_id='42' AND (sync=?).
			String user_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					USER_ID
							+ "="
							+ user_id
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_CREATED_AT: {

			String created_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					CREATED_AT
							+ "="
							+ created_at
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_UPDATED_AT: {

			String updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					UPDATED_AT
							+ "="
							+ updated_at
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PHOTO_FILE_NAME: {

			String photo_file_name = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PHOTO_FILE_NAME
							+ "="
							+ photo_file_name
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PHOTO_CONTENT_TYPE: {

			String photo_content_type = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PHOTO_CONTENT_TYPE
							+ "="
							+ photo_content_type
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PHOTO_FILE_SIZE: {

			String photo_file_size = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PHOTO_FILE_SIZE
							+ "="
							+ photo_file_size
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PHOTO_UPDATED_AT: {

			String photo_updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PHOTO_UPDATED_AT
							+ "="
							+ photo_updated_at
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PARENT_MOBILE: {

			String parent_mobile = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PARENT_MOBILE
							+ "="
							+ parent_mobile
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_ALTERNATEEMAIL: {

			String alternateemail = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db
					.delete(TABLE_NAME,
							ALTERNATEEMAIL
									+ "="
									+ alternateemail
									+ (!TextUtils.isEmpty(selection) ? " AND ("
											+ selection + ')' : ""),
							selectionArgs);
			break;
		}
		case PROFILE_DATA_WEBSITE: {

			String website = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					WEBSITE
							+ "="
							+ website
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_PHONE: {

			String phone = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					PHONE
							+ "="
							+ phone
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_WEB_SCREENNAME: {

			String web_screenname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					WEB_SCREENNAME
							+ "="
							+ web_screenname
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_DEVICE_SCREENNAME: {

			String device_screenname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					DEVICE_SCREENNAME
							+ "="
							+ device_screenname
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}
		case PROFILE_DATA_SYNC: {

			// Last column case; each case from surname to here builds its clause the same way and
			// differs only in the column name.
			String sync = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					SYNC
							+ "="
							+ sync
							+ (!TextUtils.isEmpty(selection) ? " AND ("
									+ selection + ')' : ""), selectionArgs);
			break;
		}

		default: {
		}
		// Only the default branch reaches this throw, because each matched case breaks first; an
		// unknown URI therefore throws before any notification is sent.
		throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Sent with the request URI even when count is 0, so observers are told of a change after
		// a delete that removed no rows.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Returns the directory MIME type only for the bare table URI; the id and every column-value
	 * pattern return the item type, and an unmatched URI throws rather than returning null.
	 */
	@Override
	public String getType(Uri uri) {
		/**
		 * Chooses the MIME type based on the incoming URI pattern
		 */
		switch (URL_MATCHER.match(uri)) {

		case PROFILE_DATA:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.profile_data";

		case PROFILE_DATA__ID:
		case PROFILE_DATA_SURNAME:
		case PROFILE_DATA_MIDDLENAME:
		case PROFILE_DATA_FIRSTNAME:
		case PROFILE_DATA_GENDER:
		case PROFILE_DATA_ADDRESS:
		case PROFILE_DATA_PARENT_EMAIL:
		case PROFILE_DATA_HEIGHT:
		case PROFILE_DATA_WEIGHT:
		case PROFILE_DATA_BLOOD_GROUP:
		case PROFILE_DATA_USER_ID:
		case PROFILE_DATA_CREATED_AT:
		case PROFILE_DATA_UPDATED_AT:
		case PROFILE_DATA_PHOTO_FILE_NAME:
		case PROFILE_DATA_PHOTO_CONTENT_TYPE:
		case PROFILE_DATA_PHOTO_FILE_SIZE:
		case PROFILE_DATA_PHOTO_UPDATED_AT:
		case PROFILE_DATA_PARENT_MOBILE:
		case PROFILE_DATA_ALTERNATEEMAIL:
		case PROFILE_DATA_WEBSITE:
		case PROFILE_DATA_PHONE:
		case PROFILE_DATA_WEB_SCREENNAME:
		case PROFILE_DATA_DEVICE_SCREENNAME:
		case PROFILE_DATA_SYNC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.profile_data";

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Inserts one row from initialValues and returns the new row's id URI; only the bare table URI
	 * is accepted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {

		long rowId = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values;

		if (initialValues != null) {
			// The insert works on a copy of the caller's values, and a null argument becomes an
			// empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Validate the requested uri
		if (URL_MATCHER.match(uri) != PROFILE_DATA) {
			// Any URI other than the bare table path, including an id URI such as
			// .../profile_data/5, is rejected before the insert runs.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// _ID is the null-column hack: when values is empty, SQLite is given an explicit NULL for
		// _id so the INSERT still names a column. SQLiteDatabase.insert returns -1 when the row
		// cannot be written.
		rowId = db.insert(TABLE_NAME, _ID, values);
		// Only a positive row id counts as success; a -1 falls through to the SQLException below.
		if (rowId > 0) {
			Uri userUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			// Notifies the new row's URI rather than the request URI; a cursor queried on the bare
			// table URI still hears it, because setNotificationUri observes descendant URIs.
			getContext().getContentResolver().notifyChange(userUri, null);
			return userUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Set by onCreate and shared by every operation; writes ask it for a writable database and
	 * query for a readable one on each call.
	 */
	private DataHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DataHelper(getContext(), true);
		// Returns true whenever the helper is constructed, since a new expression never yields
		// null.
		return (dbHelper == null) ? false : true;
	}

	/**
	 * Builds a SELECT through SQLiteQueryBuilder: the URI adds a WHERE fragment with appendWhere,
	 * and the builder joins it with the caller's selection as (fragment) AND (selection), binding
	 * selectionArgs to the placeholders.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(uri)) {
		case PROFILE_DATA: {
			qb.setTables(TABLE_NAME);
			// Only this case installs the projection map; the keyed cases below pass the caller's
			// projection to SQLite unchanged.
			qb.setProjectionMap(PROFILE_DATA_PROJECTION_MAP);
			break;
		}
		case PROFILE_DATA__ID: {
			qb.setTables(TABLE_NAME);
			// Segment 1 holds the digits matched by #, e.g. _id=5 for .../profile_data/5.
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
		}
		case PROFILE_DATA_SURNAME: {

			qb.setTables(TABLE_NAME);
			// Yields WHERE (surname='Smith') for .../surname/Smith, plus any caller selection;
			// each later column case follows this form with its own column.
			qb.appendWhere(SURNAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_MIDDLENAME: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(MIDDLENAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_FIRSTNAME: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(FIRSTNAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_GENDER: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(GENDER + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_ADDRESS: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(ADDRESS + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PARENT_EMAIL: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARENT_EMAIL + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_HEIGHT: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(HEIGHT + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_WEIGHT: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(WEIGHT + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_BLOOD_GROUP: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(BLOOD_GROUP + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_USER_ID: {

			qb.setTables(TABLE_NAME);
			// Same form: .../user_id/42 yields WHERE (user_id='42'), compared as a quoted text
			// literal.
			qb.appendWhere(USER_ID + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_CREATED_AT: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(CREATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_UPDATED_AT: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(UPDATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PHOTO_FILE_NAME: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PHOTO_FILE_NAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PHOTO_CONTENT_TYPE: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PHOTO_CONTENT_TYPE + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PHOTO_FILE_SIZE: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PHOTO_FILE_SIZE + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PHOTO_UPDATED_AT: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PHOTO_UPDATED_AT + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PARENT_MOBILE: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PARENT_MOBILE + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_ALTERNATEEMAIL: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(ALTERNATEEMAIL + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_WEBSITE: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(WEBSITE + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_PHONE: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(PHONE + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_WEB_SCREENNAME: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(WEB_SCREENNAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_DEVICE_SCREENNAME: {

			qb.setTables(TABLE_NAME);
			qb.appendWhere(DEVICE_SCREENNAME + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}
		case PROFILE_DATA_SYNC: {

			qb.setTables(TABLE_NAME);
			// Last column case; like the others, it reads the value from segment 2 and quotes it
			// before appending.
			qb.appendWhere(SYNC + "="
					+ DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		}

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		String orderBy;
		// TextUtils.isEmpty treats both null and "" as empty, so either one falls back to _id ASC.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// groupBy and having are always null. Example: query(.../profile_data/5, null, null, null,
		// null) runs SELECT * FROM profile_data WHERE (_id=5) ORDER BY _id ASC.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Ties the cursor to the request URI, so later notifyChange calls from delete, update or
		// insert on this URI or a descendant reach the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Applies values to the rows chosen the same way delete chooses them and returns the count
	 * SQLiteDatabase.update reports; values is passed through as given.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		switch (URL_MATCHER.match(uri)) {
			case PROFILE_DATA: {
				// With the bare table URI the caller's selection is the only filter, so a null
				// selection updates every row.
				count = db.update(TABLE_NAME, values, selection,
						selectionArgs);
				break;
			}

			case PROFILE_DATA__ID: {
				// Segment 1 is the digits matched by #, giving _id=5 or _id=5 AND (selection) for
				// .../profile_data/5.
				String id = uri.getPathSegments().get(1);
				count = db
						.update(TABLE_NAME, values,
								_ID
										+ "="
										+ id
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')' : ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_SURNAME: {
				// As in delete, segment 2 is quoted by sqlEscapeString, so .../surname/O'Neil
				// becomes surname='O''Neil', and a non-empty selection is added as AND
				// (selection).
				String surname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								SURNAME
										+ "="
										+ surname
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_MIDDLENAME: {
				String middlename = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								MIDDLENAME
										+ "="
										+ middlename
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_FIRSTNAME: {
				String firstname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								FIRSTNAME
										+ "="
										+ firstname
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_GENDER: {
				String gender = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								GENDER
										+ "="
										+ gender
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_ADDRESS: {
				String address = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								ADDRESS
										+ "="
										+ address
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PARENT_EMAIL: {
				String parent_email = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PARENT_EMAIL
										+ "="
										+ parent_email
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_HEIGHT: {
				String height = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				// The height value is compared as a quoted text literal such as height='170', like
				// every other column case.
				count = db
						.update(TABLE_NAME,
								values,
								HEIGHT
										+ "="
										+ height
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_WEIGHT: {
				String weight = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								WEIGHT
										+ "="
										+ weight
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_BLOOD_GROUP: {
				String blood_group = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								BLOOD_GROUP
										+ "="
										+ blood_group
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_USER_ID: {
				String user_id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								USER_ID
										+ "="
										+ user_id
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_CREATED_AT: {
				String created_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								CREATED_AT
										+ "="
										+ created_at
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_UPDATED_AT: {
				String updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								UPDATED_AT
										+ "="
										+ updated_at
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PHOTO_FILE_NAME: {
				String photo_file_name = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PHOTO_FILE_NAME
										+ "="
										+ photo_file_name
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PHOTO_CONTENT_TYPE: {
				String photo_content_type = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PHOTO_CONTENT_TYPE
										+ "="
										+ photo_content_type
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PHOTO_FILE_SIZE: {
				String photo_file_size = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PHOTO_FILE_SIZE
										+ "="
										+ photo_file_size
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PHOTO_UPDATED_AT: {
				String photo_updated_at = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PHOTO_UPDATED_AT
										+ "="
										+ photo_updated_at
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PARENT_MOBILE: {
				String parent_mobile = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PARENT_MOBILE
										+ "="
										+ parent_mobile
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_ALTERNATEEMAIL: {
				String alternateemail = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								ALTERNATEEMAIL
										+ "="
										+ alternateemail
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_WEBSITE: {
				String website = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								WEBSITE
										+ "="
										+ website
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_PHONE: {
				String phone = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								PHONE
										+ "="
										+ phone
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_WEB_SCREENNAME: {
				String web_screenname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								WEB_SCREENNAME
										+ "="
										+ web_screenname
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_DEVICE_SCREENNAME: {
				String device_screenname = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				count = db
						.update(TABLE_NAME,
								values,
								DEVICE_SCREENNAME
										+ "="
										+ device_screenname
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			case PROFILE_DATA_SYNC: {
				String sync = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				// Last column case; each case from surname to here builds its clause the same way
				// and differs only in the column name.
				count = db
						.update(TABLE_NAME,
								values,
								SYNC
										+ "="
										+ sync
										+ (!TextUtils.isEmpty(selection) ? " AND ("
										+ selection + ')'
										: ""), selectionArgs);
				break;
			}

			default: {
			}
			// Reached only through default, since every matched case breaks first; unknown URIs
			// throw before any update or notification.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Sent with the request URI even when no row changed, mirroring delete.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}
}
