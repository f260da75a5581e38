/*
 * Serves read-only queries over a per-book table of contents, where the caller passes the book id
 * in the sortOrder argument instead of a real sort order. query checks that the id resolves to a
 * folder inside the books directory. It copies that book's toc.db into a cache folder under a name
 * derived from the id, then opens the copy read-only and builds a SQLiteQueryBuilder filter from
 * the URI shape that URL_MATCHER recognises. getType uses the same matcher to report directory or
 * item MIME types. Each returned cursor owns its database handle and closes it with itself, so
 * callers must close every cursor.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.android.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AltelinContentLogicalDynamicContentProvider extends ContentProvider
{
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";
	private static final String TABLE_NAME = "edutorcontentlogicaldynamic";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * TABLE_NAME is already lower case, so this equals CONTENT_URI; the field URIs below match in
	 * query only after a value segment is appended, as in NAME_FIELD_CONTENT_URI plus "/Intro".
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uri");
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/description");
	public static final Uri POST_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/post_requisite");
	public static final Uri PRE_REQUISITE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/pre_requisite");
	public static final Uri ACL_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/acl");
	public static final Uri PASSWD_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/passwd");
	public static final Uri IS_LOCKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/is_locked");
	public static final Uri CLASS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/class");
	public static final Uri RATING_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/rating");
	public static final Uri PLAY_ORDER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/play_order");
	public static final Uri PARAMS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/params");
	public static final Uri STATUS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/status");
	public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/extras");
	public static final Uri NAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/name");
	public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/uid");
	public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/updated_at");
	public static final Uri PRICE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/price");
	public static final Uri TAGS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/tags");

	/**
	 * Codes returned by URL_MATCHER and switched on in getType and query: 1 is the whole table, 2
	 * a row by numeric id, and 3 to 20 a filter on one column each.
	 */
	private static final int EDUTORCONTENTLOGICALDYNAMIC = 1;
	private static final int EDUTORCONTENTLOGICALDYNAMIC__ID = 2;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_URI = 3;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION = 4;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE = 5;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE = 6;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_ACL = 7;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PASSWD = 8;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED = 9;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_CLASS = 10;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_RATING = 11;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER = 12;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PARAMS = 13;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_STATUS = 14;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_EXTRAS = 15;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_NAME = 16;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UID = 17;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT = 18;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_PRICE = 19;
	private static final int EDUTORCONTENTLOGICALDYNAMIC_TAGS = 20;

	private static final UriMatcher URL_MATCHER;

	/**
	 * Column names of the table inside each toc.db; query writes them into WHERE clauses, and the
	 * projection map uses them as both keys and values.
	 */
	public static final String _ID = "_id";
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

	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	/**
	 * Serialises the check-copy-open sequence in query so two concurrent queries for the same book
	 * do not both copy into the same cache file.
	 */
	private static final Object TOC_CACHE_LOCK = new Object();

	static
	{
		// With NO_MATCH as the root code, an unregistered URI makes match return -1, which getType
		// and query reject with IllegalArgumentException.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTLOGICALDYNAMIC);
		// "#" accepts only a digit segment, which is why query can append the id segment to its
		// WHERE clause without quoting.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTLOGICALDYNAMIC__ID);
		// "*" accepts one segment of any text; query reads it as path segment 2, after the table
		// name and the column name.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*", EDUTORCONTENTLOGICALDYNAMIC_URI);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/description/*", EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/post_requisite/*", EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/pre_requisite/*", EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/acl/*", EDUTORCONTENTLOGICALDYNAMIC_ACL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/passwd/*", EDUTORCONTENTLOGICALDYNAMIC_PASSWD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/is_locked/*", EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/class/*", EDUTORCONTENTLOGICALDYNAMIC_CLASS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/rating/*", EDUTORCONTENTLOGICALDYNAMIC_RATING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/play_order/*", EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/params/*", EDUTORCONTENTLOGICALDYNAMIC_PARAMS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/status/*", EDUTORCONTENTLOGICALDYNAMIC_STATUS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/extras/*", EDUTORCONTENTLOGICALDYNAMIC_EXTRAS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/name/*", EDUTORCONTENTLOGICALDYNAMIC_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uid/*", EDUTORCONTENTLOGICALDYNAMIC_UID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/updated_at/*", EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/price/*", EDUTORCONTENTLOGICALDYNAMIC_PRICE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/tags/*", EDUTORCONTENTLOGICALDYNAMIC_TAGS);
	}

	private static HashMap<String, String> EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP;

	static
	{
		// Identity mapping, so projected names pass through unchanged; query installs it only for
		// the whole-table URI.
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(POST_REQUISITE, POST_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRE_REQUISITE, PRE_REQUISITE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(ACL, ACL);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PASSWD, PASSWD);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(IS_LOCKED, IS_LOCKED);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(CLASS, CLASS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(RATING, RATING);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PLAY_ORDER, PLAY_ORDER);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PARAMS, PARAMS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(STATUS, STATUS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(NAME, NAME);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(PRICE, PRICE);
		EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP.put(TAGS, TAGS);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return (-1);
	}

	@Override
	public String getType(Uri uri)
	{
		switch (URL_MATCHER.match(uri))
		{
			case EDUTORCONTENTLOGICALDYNAMIC:
				return ("vnd.android.cursor.dir/vnd.com.altelin.android.content.providers."
						+ TABLE_NAME.toLowerCase());

			case EDUTORCONTENTLOGICALDYNAMIC__ID:
			case EDUTORCONTENTLOGICALDYNAMIC_URI:
			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
			case EDUTORCONTENTLOGICALDYNAMIC_UID:
			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
				return ("vnd.android.cursor.item/vnd.com.altelin.android.content.providers."
						+ TABLE_NAME.toLowerCase());

		}

		// Reached only when no case matched, including every URI under another authority.
		throw new IllegalArgumentException("Unknown URL " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return (null);
	}

	/**
	 * Nothing is opened here, because each query call opens its own database from the book id it
	 * receives.
	 */
	@Override
	public boolean onCreate()
	{
		return (true);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		return (-1);
	}

	/**
	 * The sort order argument carries the book id: its toc.db is copied into a
	 * per-book cache file and opened read-only. Results are always sorted by _id.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = null;

		// Without a book id there is no toc.db to pick, so the provider returns no cursor instead
		// of throwing.
		if (sortOrder == null)
		{
			return null;
		}
		// Rejects ids that resolve outside the books folder, for example "../other", before any
		// path is built from them.
		if (!isInsideBooksFolder("/data/data/com.schand.mystudygear/books", sortOrder))
		{
			return null;
		}
		// The cache name comes from FileUtils.md5 of the book id, so each book keeps a separate
		// cache file, and a later query for the same id reuses it without copying again.
		String szDatabaseFilePath = "/data/data/com.schand.mystudygear/toc_databases/"
				+ FileUtils.md5(sortOrder) + ".db";
		// Every return inside this block releases the lock on exit, so the early returns below do
		// not leave it held.
		synchronized (TOC_CACHE_LOCK)
		{
		try
		{
			// The copy happens only on a cache miss; an existing cache file is opened as is, even
			// if the book's toc.db has changed since.
			if (!(new File(szDatabaseFilePath).exists()))
			{
				try
				{
					String szSDCardOutputPath = "/data/data/com.schand.mystudygear/books/"
							+ sortOrder;
					File input = new File(szSDCardOutputPath + File.separator
							+ "toc.db");
					// A book folder without toc.db yields null, and no cache file is created for
					// it.
					if (!input.exists())
						return null;
					FileUtils.copyFile(input.getAbsolutePath(),
							szDatabaseFilePath);
				} catch (Exception e)
				{
					// A failed copy is only logged here; the existence check that follows decides
					// whether the query can go on.
					e.printStackTrace();
				}
				if (!new File(szDatabaseFilePath).exists())
				{
					return null;
				}
			}
			System.out.println("toc db length = "
					+ new File(szDatabaseFilePath).length());
			// Opening read-only matches the provider's read-only use, since insert, update and
			// delete never write to this file.
			db = SQLiteDatabase.openDatabase(szDatabaseFilePath, null,
					SQLiteDatabase.OPEN_READONLY,
					null);
		} catch (Exception e)
		{
			// Deleting a cache file that could not be opened makes the next query for this book
			// copy it afresh rather than fail again on the same file.
			new File(szDatabaseFilePath).delete();
			e.printStackTrace();
			return null;
		}
		}

		Cursor c = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Path segment 0 is the table name, segment 1 is either the numeric id or the column name,
		// and segment 2 is the value being matched.
		switch (URL_MATCHER.match(uri))
		{
			case EDUTORCONTENTLOGICALDYNAMIC:
				qb.setTables(TABLE_NAME);
				// Only the whole-table case installs the projection map; the other cases pass the
				// caller's projection to the builder as given.
				qb.setProjectionMap(EDUTORCONTENTLOGICALDYNAMIC_PROJECTION_MAP);
				break;

			case EDUTORCONTENTLOGICALDYNAMIC__ID:
				qb.setTables(TABLE_NAME);
				// Example: ".../edutorcontentlogicaldynamic/12" adds the clause _id=12.
				qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_URI:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(URI + "=");
				// appendWhereEscapeString wraps the value in quotes and doubles embedded quotes,
				// so ".../uri/a'b" becomes uri='a''b'.
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_DESCRIPTION:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(DESCRIPTION + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_POST_REQUISITE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(POST_REQUISITE + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRE_REQUISITE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PRE_REQUISITE + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_ACL:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(ACL + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PASSWD:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PASSWD + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_IS_LOCKED:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(IS_LOCKED + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_CLASS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(CLASS + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_RATING:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(RATING + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PLAY_ORDER:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PLAY_ORDER + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PARAMS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PARAMS + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_STATUS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(STATUS + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_EXTRAS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(EXTRAS + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_NAME:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(NAME + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UID:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UID + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_UPDATED_AT:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(UPDATED_AT + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_PRICE:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(PRICE + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			case EDUTORCONTENTLOGICALDYNAMIC_TAGS:
				qb.setTables(TABLE_NAME);
				qb.appendWhere(TAGS + "=");
				qb.appendWhereEscapeString(uri.getPathSegments().get(2));
				break;

			default:
				// The database was opened above, so it is closed before throwing to avoid leaking
				// the handle on an unknown URI.
				db.close();
				throw new IllegalArgumentException("Unknown URL " + uri);
		}

		try
		{
			// The caller's selection and arguments are combined with the WHERE text built above;
			// no grouping or having is used, and the caller's sortOrder string never reaches SQL.
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					DEFAULT_SORT_ORDER);
		} catch (RuntimeException e)
		{
			// A failed query closes the handle here because no cursor exists yet to close it
			// later.
			db.close();
			throw e;
		}
		// The database stays open until the returned cursor is closed.
		final SQLiteDatabase openedDb = db;
		// The wrapper ties the database's life to the cursor, so the provider keeps no reference
		// to open databases.
		c = new CursorWrapper(c)
		{
			@Override
			public void close()
			{
				// The cursor is closed before its database, so no open cursor is left on a closed
				// database.
				super.close();
				openedDb.close();
			}
		};
		// Registers the request URI so that observers of it are told of changes announced through
		// the content resolver.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return (c);
	}

	/**
	 * Returns true only when bookId names something strictly below booksPath after both paths are
	 * made canonical.
	 */
	private static boolean isInsideBooksFolder(String booksPath, String bookId)
	{
		try
		{
			// Canonical form resolves "." and ".." and symbolic links, so the comparison below
			// works on real locations rather than on the spelling of the path.
			File base = new File(booksPath).getCanonicalFile();
			File target = new File(base, bookId).getCanonicalFile();
			// Adding the separator makes a sibling such as "books2/x" fail the prefix test. It
			// also rejects ids like "" or "." that resolve to booksPath itself.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e)
		{
			// A path that cannot be canonicalised is treated as outside, so query returns null.
			return false;
		}
	}
}
