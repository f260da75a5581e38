/*
 * Serves read-only queries against the edutorcontentlogical table of a per-book SQLite database
 * through Android's content provider interface. Each query first picks a book directory. That
 * directory comes either from the catalog's current book or from a path appended to
 * BOOK_PATH_CONTENT_URI. The query then opens a fresh ContentDataHelper on that directory and
 * hands off to getCursor. getCursor uses URL_MATCHER to turn the URI into the whole table, one row
 * by numeric _id, or the rows where one named column equals the last path segment. The chosen
 * directory lives in instance fields, which is why query is synchronized, and insert, update and
 * delete always throw.
 */
package com.altelin.android.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.altelin.android.content.ContentDataHelper;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;

import java.io.File;
import java.util.HashMap;

public  class EdutorcontentlogicalContentProvider extends ContentProvider {


	/**
	 * Every content URI and every matcher pattern in this class is built from this authority, so a
	 * resolver call reaches this provider's patterns only when its URI carries exactly this
	 * string.
	 */
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentlogicalcontentprovider";
	private static final String TABLE_NAME = "edutorcontentlogical";
	private static final String PATH_BOOKPATH = "bookpath";
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Resolves to CONTENT_URI plus /bookpath. It is not registered in URL_MATCHER; query
	 * recognises it by string prefix, reads everything after it as a directory path and then swaps
	 * the URI for CONTENT_URI.
	 */
	public static final Uri BOOK_PATH_CONTENT_URI = Uri.withAppendedPath(
			CONTENT_URI, PATH_BOOKPATH);

	// Uri Params
	public static final String _ID = "_id";

	/**
	 * Column names of the table. Each one doubles as a URI path segment in the filter URIs below
	 * and as a key in the projection map. getCursor's WHERE fragments spell the same names out
	 * literally, so renaming one means changing all of these places.
	 */
	public static final String URI = "uri";
	public static final String DESCRIPTION = "description";
	public static final String POST_REQUISITE = "post_requisite";
	public static final String PRE_REQUISITE = "pre_requisite";
	public static final String ACL = "acl";
	public static final String PASSWD = "passwd";
	public static final String IS_LOCKED = "is_locked";
	public static final String CLASS = "class";
	public static final String RATING = "rating";
	public static final String PLAY_ORDER = "play_order";
	public static final String PARAMS = "params";
	public static final String STATUS = "status";
	public static final String EXTRAS = "extras";
	public static final String NAME = "name";
	public static final String UID = "uid";
	public static final String UPDATED_AT = "updated_at";
	public static final String PRICE = "price";
	public static final String TAGS = "tags";
	public static final String BOOK_ID = "book_id";
	public static final String IS_CONTENT = "is_content";
	public static final String IS_ASSESSMENT = "is_assessment";
	public static final String IS_HOMEWORK = "is_homework";
	public static final String SHOW_IN_LIVE_PAGE = "show_in_live_page";
	public static final String SHOW_IN_TOC = "show_in_toc";
	public static final String GLOSSARY_MEANING = "glossary_meaning";

	public static final String GUID  = "guid";
	public static final String TARGET_GUID  = "target_guid";
	public static final String PARENT_GUID ="parent_guid";
	public static final String SRC  = "src";
	public static final String IS_STREAMABLE  = "is_streamable";
	/**
	 * FILE_TYPE is listed in the projection map but has no filter URI or matcher code, so
	 * filtering on it has to go through the selection argument of query.
	 */
	public static final String FILE_TYPE  = "file_type";

	// Uri Params Uri

	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	/**
	 * Each *_FIELD_CONTENT_URI is only a base: on its own it has two path segments and matches no
	 * pattern, so getCursor would throw. Callers append the value. For example,
	 * Uri.withAppendedPath(URI_FIELD_CONTENT_URI, "x") gives .../edutorcontentlogical/uri/x, which
	 * matches EDUTORCONTENTLOGICAL_URI and filters on uri='x'.
	 */
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + URI);

	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()
					+ "/" + DESCRIPTION);

	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + POST_REQUISITE);

	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRE_REQUISITE);

	public static final Uri ACL_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + ACL);

	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PASSWD);

	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_LOCKED);

	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + CLASS);

	public static final Uri RATING_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + RATING);

	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PLAY_ORDER);

	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PARAMS);

	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + STATUS);

	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + EXTRAS);

	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + NAME);

	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UID);

	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + UPDATED_AT);

	public static final Uri PRICE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PRICE);

	public static final Uri TAGS_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TAGS);

	public static final Uri BOOK_ID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + BOOK_ID);

	public static final Uri IS_CONTENT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_CONTENT);

	public static final Uri IS_ASSESSMENT_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT);

	public static final Uri IS_HOMEWORK_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK);

	public static final Uri SHOW_IN_LIVE_PAGE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SHOW_IN_LIVE_PAGE);

	public static final Uri SHOW_IN_TOC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC);

	public static final Uri GLOSSARY_MEANING_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + GLOSSARY_MEANING);

	public static final Uri GUID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + GUID);

	public static final Uri TARGET_GUID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + TARGET_GUID);

	public static final Uri PARENT_GUID_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + PARENT_GUID);

	public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + SRC);

	public static final Uri IS_STREAMABLE_FIELD_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + IS_STREAMABLE);


	// UriMatcher params
	private static final int EDUTORCONTENTLOGICAL = 1;
	/**
	 * Match codes returned by URL_MATCHER: 1 is the whole table, 2 a single row by _id, and 3 to
	 * 32 each filter on one column. getCursor and getType both switch on these codes, so a new
	 * column filter needs a code here, a pattern in the static block and a case in both switches.
	 */
	private static final int EDUTORCONTENTLOGICAL__ID = 2;
	private static final int EDUTORCONTENTLOGICAL_URI = 3;
	private static final int EDUTORCONTENTLOGICAL_DESCRIPTION = 4;
	private static final int EDUTORCONTENTLOGICAL_POST_REQUISITE = 5;
	private static final int EDUTORCONTENTLOGICAL_PRE_REQUISITE = 6;
	private static final int EDUTORCONTENTLOGICAL_ACL = 7;
	private static final int EDUTORCONTENTLOGICAL_PASSWD = 8;
	private static final int EDUTORCONTENTLOGICAL_IS_LOCKED = 9;
	private static final int EDUTORCONTENTLOGICAL_CLASS = 10;
	private static final int EDUTORCONTENTLOGICAL_RATING = 11;
	private static final int EDUTORCONTENTLOGICAL_PLAY_ORDER = 12;
	private static final int EDUTORCONTENTLOGICAL_PARAMS = 13;
	private static final int EDUTORCONTENTLOGICAL_STATUS = 14;
	private static final int EDUTORCONTENTLOGICAL_EXTRAS = 15;
	private static final int EDUTORCONTENTLOGICAL_NAME = 16;
	private static final int EDUTORCONTENTLOGICAL_UID = 17;
	private static final int EDUTORCONTENTLOGICAL_UPDATED_AT = 18;
	private static final int EDUTORCONTENTLOGICAL_PRICE = 19;
	private static final int EDUTORCONTENTLOGICAL_TAGS = 20;
	private static final int EDUTORCONTENTLOGICAL_BOOK_ID = 21;
	private static final int EDUTORCONTENTLOGICAL_IS_CONTENT = 22;
	private static final int EDUTORCONTENTLOGICAL_IS_ASSESSMENT = 23;
	private static final int EDUTORCONTENTLOGICAL_IS_HOMEWORK = 24;
	private static final int EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE = 25;
	private static final int EDUTORCONTENTLOGICAL_SHOW_IN_TOC = 26;
	private static final int EDUTORCONTENTLOGICAL_GLOSSARY_MEANING = 27;
	private static final int EDUTORCONTENTLOGICAL_GUID = 28;
	private static final int EDUTORCONTENTLOGICAL_TARGET_GUID = 29;
	private static final int EDUTORCONTENTLOGICAL_PARENT_GUID = 30;
	private static final int EDUTORCONTENTLOGICAL_SRC = 31;
	private static final int EDUTORCONTENTLOGICAL_IS_STREAMABLE = 32;


	// URLMatcher setup

	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);


	/**
	 * Directory of the book whose database is read; whenever it is set it ends in "/". query
	 * rewrites it on every call, and query is synchronized so that two concurrent calls cannot
	 * overwrite each other's path between setting it and opening the database.
	 */
	private String bookPath=null;

	/**
	 * Copy of bookPath taken by createDb at the moment the helper is built; nothing else in this
	 * class reads it.
	 */
	private String dbPath = null;

	/**
	 * Builds a new ContentDataHelper for the file AltelinContent.db under the current bookPath.
	 * Any exception from the constructor is printed and swallowed, leaving null, and query turns
	 * that null into a null cursor. A new helper is made on every query, so a change of book
	 * directory takes effect on the next call with nothing cached in between.
	 */
	private ContentDataHelper createDb() {

		ContentDataHelper db =null;
		dbPath = bookPath;
		try{
			db = new ContentDataHelper(getContext(), true, "AltelinContent.db", dbPath);
		}catch(Exception e){
			e.printStackTrace();
		}
		return db;
	}

	// Static Block to initialize URI matcher
	static {

		// Relies on static initialisers running in textual order, after URL_MATCHER is created
		// above. Patterns use TABLE_NAME.toLowerCase(), which equals TABLE_NAME here because the
		// constant is already lower case.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
				EDUTORCONTENTLOGICAL);
		// '#' matches one segment made only of digits. So .../edutorcontentlogical/42 gives code
		// 2, while a non-numeric single segment such as .../edutorcontentlogical/bookpath matches
		// nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				EDUTORCONTENTLOGICAL__ID);
		// '*' matches exactly one further segment, so a value containing a path separator splits
		// into extra segments and matches no pattern. The segment after the column name is what
		// getCursor later reads at index 2.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + URI + "/*",
				EDUTORCONTENTLOGICAL_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + DESCRIPTION + "/*",
				EDUTORCONTENTLOGICAL_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + POST_REQUISITE + "/*",
				EDUTORCONTENTLOGICAL_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PRE_REQUISITE + "/*",
				EDUTORCONTENTLOGICAL_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + ACL + "/*",
				EDUTORCONTENTLOGICAL_ACL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PASSWD + "/*",
				EDUTORCONTENTLOGICAL_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_LOCKED + "/*",
				EDUTORCONTENTLOGICAL_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + CLASS + "/*",
				EDUTORCONTENTLOGICAL_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + RATING + "/*",
				EDUTORCONTENTLOGICAL_RATING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PLAY_ORDER + "/*",
				EDUTORCONTENTLOGICAL_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARAMS + "/*",
				EDUTORCONTENTLOGICAL_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + STATUS + "/*",
				EDUTORCONTENTLOGICAL_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + EXTRAS + "/*",
				EDUTORCONTENTLOGICAL_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + NAME + "/*",
				EDUTORCONTENTLOGICAL_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UID + "/*",
				EDUTORCONTENTLOGICAL_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + UPDATED_AT + "/*",
				EDUTORCONTENTLOGICAL_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PRICE + "/*",
				EDUTORCONTENTLOGICAL_PRICE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TAGS + "/*",
				EDUTORCONTENTLOGICAL_TAGS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + BOOK_ID + "/*",
				EDUTORCONTENTLOGICAL_BOOK_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_CONTENT + "/*",
				EDUTORCONTENTLOGICAL_IS_CONTENT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_ASSESSMENT + "/*",
				EDUTORCONTENTLOGICAL_IS_ASSESSMENT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_HOMEWORK + "/*",
				EDUTORCONTENTLOGICAL_IS_HOMEWORK);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_LIVE_PAGE + "/*",
				EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SHOW_IN_TOC + "/*",
				EDUTORCONTENTLOGICAL_SHOW_IN_TOC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GLOSSARY_MEANING + "/*",
				EDUTORCONTENTLOGICAL_GLOSSARY_MEANING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + GUID + "/*",
				EDUTORCONTENTLOGICAL_GUID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + TARGET_GUID + "/*",
				EDUTORCONTENTLOGICAL_TARGET_GUID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + PARENT_GUID + "/*",
				EDUTORCONTENTLOGICAL_PARENT_GUID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + SRC + "/*",
				EDUTORCONTENTLOGICAL_SRC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + IS_STREAMABLE + "/*",
				EDUTORCONTENTLOGICAL_IS_STREAMABLE);
	}

	/**
	 * Identity mapping from every column the collection URI may return to itself. Once set on
	 * SQLiteQueryBuilder, a requested column outside the map makes the query throw
	 * IllegalArgumentException, and a null projection selects every mapped column.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICAL_PROJECTION_MAP;

	static {

		EDUTORCONTENTLOGICAL_PROJECTION_MAP = new HashMap<String, String>();

		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(POST_REQUISITE, POST_REQUISITE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PRE_REQUISITE, PRE_REQUISITE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(ACL, ACL);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PASSWD, PASSWD);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_LOCKED, IS_LOCKED);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(CLASS, CLASS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(RATING, RATING);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PARAMS, PARAMS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(STATUS, STATUS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(NAME, NAME);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(TAGS, TAGS);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(BOOK_ID, BOOK_ID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_CONTENT, IS_CONTENT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_ASSESSMENT, IS_ASSESSMENT);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_HOMEWORK, IS_HOMEWORK);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SHOW_IN_LIVE_PAGE, SHOW_IN_LIVE_PAGE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SHOW_IN_TOC, SHOW_IN_TOC);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(GLOSSARY_MEANING, GLOSSARY_MEANING);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(GUID, GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(TARGET_GUID, TARGET_GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(PARENT_GUID, PARENT_GUID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(SRC, SRC);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(IS_STREAMABLE, IS_STREAMABLE);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(FILE_TYPE, FILE_TYPE);
	}

	/**
	 * Used when the caller passes a null or empty sort order, so results come back in ascending
	 * _id order.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Entry point for every read: chooses the book directory, opens that book's database and
	 * delegates to getCursor. It returns null instead of throwing when no book is known or the
	 * helper cannot be built, so callers must check for a null cursor.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// The catalog's current book is the default source of the directory. With no current book,
		// bookPath is cleared, so a path left over from an earlier call is never reused.
		AltelinBook book =  AltelinCatalog.getinstance().getCurrentBook();
		if(book!=null)
			bookPath = book.getBookFilePath()+"/";
		else
			bookPath = null;

		String uriString = uri.toString();

		// A book-path URI overrides the current book. Matching is a plain string prefix test on
		// the whole URI, done before URL_MATCHER ever sees it.
		if (uriString.startsWith(BOOK_PATH_CONTENT_URI.toString())) {
			bookPath = uriString.replace(BOOK_PATH_CONTENT_URI.toString(),"");
			// java.io.File normalises the string, for instance dropping a trailing separator. So
			// /sdcard/books/b1/ and /sdcard/books/b1 both become /sdcard/books/b1 before the next
			// step adds one slash back.
			bookPath = new File(bookPath).getPath();

			// Ensures exactly one trailing slash, the same form the current-book branch above
			// produces.
			if(!bookPath.endsWith("/"))
				bookPath = bookPath +"/";

			// The path has been consumed, so the request continues as a plain whole-table query.
			// Without this, the book-path URI would reach the default branch of getCursor and
			// throw.
			uri = CONTENT_URI;

		}

		// No current book and no book-path URI means there is no database to read, so null is
		// returned instead of an exception.
		if(bookPath == null)
			return null;

		ContentDataHelper db = createDb();

		if(db ==null)
			return null;

		Cursor c = this.getCursor(db, uri, projection, selection, selectionArgs,
				sortOrder);

		return c;

	}

	/**
	 * Runs the actual SELECT, with the matcher code deciding the restriction. Code 1 applies the
	 * projection map, code 2 adds _id=<number>, and codes 3 to 32 add <column>='<value>' taken
	 * from the URI. SQLiteQueryBuilder combines the caller's selection with that restriction, and
	 * a URI matching no pattern throws IllegalArgumentException.
	 */
	private Cursor getCursor(ContentDataHelper db, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// If the helper yields no database, null is returned, and query passes it straight to the
		// caller.
		SQLiteDatabase mDB = db.getReadableDatabase();
		if (mDB == null) {
			return null;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(uri)) {

		case EDUTORCONTENTLOGICAL:
			qb.setTables(TABLE_NAME);
			// Only this case installs the projection map. The filtered cases pass the caller's
			// column list through unchecked, and a null projection there selects all columns.
			qb.setProjectionMap(EDUTORCONTENTLOGICAL_PROJECTION_MAP);
			break;
		case EDUTORCONTENTLOGICAL__ID:
			qb.setTables(TABLE_NAME);
			// Segment 0 is the table name and segment 1 is the digits matched by '#', so the
			// number can be appended without quoting. For example, .../edutorcontentlogical/7
			// gives WHERE _id=7.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		// Every column-filter case below has the same shape: segment 1 is the column name fixed by
		// the matcher pattern, segment 2 is the value, and the WHERE fragment names the column
		// literally.
		case EDUTORCONTENTLOGICAL_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("uri=");
			// appendWhereEscapeString wraps the value in single quotes and doubles any quote
			// inside it, so .../name/it's becomes name='it''s'. The comparison is always against a
			// string literal, including for columns such as rating or book_id.
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_DESCRIPTION:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("description=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_POST_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("post_requisite=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_PRE_REQUISITE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("pre_requisite=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_ACL:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("acl=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_PASSWD:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("passwd=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_IS_LOCKED:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("is_locked=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_CLASS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("class=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_RATING:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("rating=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_PLAY_ORDER:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("play_order=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_PARAMS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("params=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_STATUS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("status=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_EXTRAS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("extras=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_NAME:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("name=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_UID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("uid=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_UPDATED_AT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("updated_at=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_PRICE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("price=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_TAGS:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("tags=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_BOOK_ID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("book_id=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_IS_CONTENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("is_content=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_IS_ASSESSMENT:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("is_assessment=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_IS_HOMEWORK:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("is_homework=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("show_in_live_page=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_SHOW_IN_TOC:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("show_in_toc=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
			case EDUTORCONTENTLOGICAL_GLOSSARY_MEANING:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("glossary_meaning=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;
		case EDUTORCONTENTLOGICAL_GUID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("guid=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case EDUTORCONTENTLOGICAL_TARGET_GUID:
			qb.setTables(TABLE_NAME);
			qb.appendWhere("target_guid=");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
			case EDUTORCONTENTLOGICAL_PARENT_GUID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("parent_guid=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;
			case EDUTORCONTENTLOGICAL_SRC:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("src=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;
			case EDUTORCONTENTLOGICAL_IS_STREAMABLE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere("is_streamable=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;


		// Reached for any URI not registered in the static block, including the bare
		// *_FIELD_CONTENT_URI bases.
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// If no sort order is specified use the default
		String orderByStr;
		// TextUtils.isEmpty treats null and an empty string alike, so both fall back to
		// DEFAULT_SORT_ORDER.
		if (TextUtils.isEmpty(sortOrder)) {
			orderByStr = DEFAULT_SORT_ORDER;
		} else {
			orderByStr = sortOrder;
		}

		// groupBy and having are always null. selection and selectionArgs go in as given and are
		// ANDed with any WHERE fragment appended above.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderByStr);

		// Registers the URI the query ran against for change notifications. For a book-path
		// request this is CONTENT_URI, because query replaced the original URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Reports the MIME type per matcher code: a directory type for the whole table and the
	 * single-item type for every other code, column filters included. Book-path URIs are rewritten
	 * only inside query, so one passed here reaches the default branch and throws.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {
		case EDUTORCONTENTLOGICAL:
			// TABLE_NAME is appended here, giving the same vnd suffix that the item strings below
			// spell out in full.
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers."
					+ TABLE_NAME;
		case EDUTORCONTENTLOGICAL__ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_URI:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_DESCRIPTION:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_POST_REQUISITE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PRE_REQUISITE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_ACL:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PASSWD:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_IS_LOCKED:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_CLASS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_RATING:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PLAY_ORDER:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PARAMS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_STATUS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_EXTRAS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_NAME:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_UID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_UPDATED_AT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PRICE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_TAGS:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_BOOK_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_IS_CONTENT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_IS_ASSESSMENT:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_IS_HOMEWORK:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_SHOW_IN_LIVE_PAGE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_SHOW_IN_TOC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_GLOSSARY_MEANING:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_GUID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_PARENT_GUID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_TARGET_GUID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_SRC:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORCONTENTLOGICAL_IS_STREAMABLE:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Refuses every insert through the resolver with UnsupportedOperationException, whatever the
	 * URI or values.
	 */
	@Override
	public Uri insert(Uri Uri, ContentValues values) {

		throw new UnsupportedOperationException(
				"Our toc db is supposed to be read only.");

	}

	/**
	 * Deletes are refused the same way, for any URI and selection.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		throw new UnsupportedOperationException(
				"Our toc db is supposed to be read only.");
	}

	/**
	 * Updates are refused the same way, so the table can only be read through this provider.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		throw new UnsupportedOperationException(
				"Our toc db is supposed to be read only.");
	}

	/**
	 * Nothing is opened at creation time. The database is opened per query once a book directory
	 * is known, so creation does not depend on any book being available.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

}
