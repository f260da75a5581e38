/*
 * Serves a book's table-of-contents rows read-only through Android's content provider interface,
 * with one SQLite file per book. A query passes the book id in the sort-order argument. On first
 * use, query copies that book's toc.db into a private cache directory, opens the copy read-only,
 * and keeps the connection in a map shared by all callers under a lock. The URI is checked against
 * the static UriMatcher to select every row, one row by numeric id, or the rows whose named column
 * equals the last path segment. Inserts, updates and deletes only return failure values and never
 * touch a database.
 */
package com.altelin.ignitorreader.content.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.altelin.android.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

	/**
	 * Every read goes through query. The other overrides answer with fixed values, and the static
	 * constants at the end hold the column names, URIs and matcher that query and getType depend
	 * on.
	 */
	public class AltelinContentPhysicalDynamicContentProvider extends ContentProvider {
		
		/**
		 * Package directory name used to build the private paths of both the per-book source
		 * folders and their cached copies.
		 */
		private static final String pkgname="com.schand.mystudygear";

		/**
		 * One read-only connection per book database path, reused by later queries.
		 */
		private final HashMap<String, SQLiteDatabase> openDatabases = new HashMap<String, SQLiteDatabase>();
		
	    /**
	     * Nothing is opened here; each database is opened lazily by the first query that names its
	     * book.
	     */
	    @Override
	    public boolean onCreate() {
	    	//Nothing to do here
	        return true;
	    }

	    /**
	     * Always reports -1 rows changed, which callers can tell apart from a filter that simply
	     * matched nothing.
	     */
	    @Override
	    public int update(Uri uri, ContentValues values, String selection,
	            String[] selectionArgs) {
	        //read-only provider, updates are not supported
	    	return -1;
	    }

	    /**
	     * Returns null instead of a new row URI, the usual sign to callers that no row was
	     * inserted.
	     */
	    @Override
	    public Uri insert(Uri uri, ContentValues values) {
	    	//read-only provider, inserts are not supported
	        return null;
	    }

	    /**
	     * The bare table path gets the directory type; every narrower path, by id or by column
	     * value, gets the item type.
	     */
	    @Override
	    public String getType(Uri uri) {
	        //return the Content Type corresponding to the URI
	        switch (URL_MATCHER.match(uri)) {

	            case EDUTORCONTENTPHYSICALDYNAMIC:
	                return "vnd.android.cursor.dir" +
	                        "/vnd.com.altelin.android.content.providers." +
	                        "edutorcontentphysicaldynamic";

	            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
	            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
	            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
	            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
	            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
	            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
	            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
	            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
	            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
	            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
	                return "vnd.android.cursor.item" +
	                        "/vnd.com.altelin.android.content.providers." +
	                        "edutorcontentphysicaldynamic";
	            // Paths outside the eleven registered patterns end here, including a column name
	            // with no value after it, such as .../src alone.
	            default:
	                throw new IllegalArgumentException("Unknown URL " + uri);
	        }
	    } 
	    
	    /**
	     * The last parameter is the provider's sort-order slot, used here as the book id; the real
	     * ordering always comes from DEFAULT_SORT_ORDER.
	     */
	    @Override
	    public Cursor query(Uri uri, String[] projection, String selection,
	            String[] selectionArgs, String book_id) {
	    	
	    	// Without a book id there is no database to pick, so null is returned before any path
	    	// is built.
	    	if(book_id==null) {
	    		return null;
	    	}
	        // The sort order argument carries the book id; each book has its own TOC database,
	        // copied on first use from the book's directory

		    String db="/data/data/"+pkgname+"/toc_databases/"+FileUtils.md5(book_id)+".db";
		    // Every failure path in the try block returns early, so this is always assigned before
		    // the switch runs.
		    SQLiteDatabase database;
		    
	    	try {
			    // Only a missing cache file starts the copy; once the copy exists, the book's own
			    // toc.db is not read again for that id.
			    if(!new File(db).exists()){
			    	try {
				    	String books_dir="/data/data/"+pkgname+"/books";
				    	String boot_dir=books_dir+"/" + book_id;
				    	// The book id comes from the caller and is joined into a path, so its
				    	// canonical form must stay under the books directory; an id such as ../x
				    	// resolves outside it and the query returns null.
				    	if(!isInsideDirectory(new File(books_dir), new File(boot_dir)))
				    		return null;
						// A book folder without its own toc.db yields no cursor.
						if(new File(boot_dir+File.separator+"toc.db").exists())
							FileUtils.copyFile(boot_dir+File.separator+"toc.db",db);
						else
							return null;
					} catch (Exception e) {
						// A failed check or copy is only logged; the existence test below decides
						// whether the query can go on.
						e.printStackTrace();
					}
			    	if(!new File(db).exists())
			    		return null;
			    }

		    	// The lock covers lookup and insert together, so two threads querying the same
		    	// book do not both open a connection for it. A cached connection that has been
		    	// closed is replaced by a fresh one.
		    	synchronized (openDatabases) {
		    		database = openDatabases.get(db);
		    		if(database==null || !database.isOpen()) {
		    			database = SQLiteDatabase.openDatabase(db,
		                null, SQLiteDatabase.OPEN_READONLY, null);
		    			openDatabases.put(db, database);
		    		}
		    	}
			} catch (Exception e) {
				// If opening fails, the cached copy is deleted, so the next query for this book
				// copies it again from the book's toc.db.
				new File(db).delete();
				e.printStackTrace();
				return null;
			}

			// A new builder is made for each call. The matching branch below sets its table,
			// filter and projection map.
			SQLiteQueryBuilder SQLQueryBuilder = new SQLiteQueryBuilder();

	        switch (URL_MATCHER.match(uri)) {

	            case EDUTORCONTENTPHYSICALDYNAMIC:
	                //If the incoming URI was for all rows
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	// Only the all-rows branch installs the projection map, which maps each public
	            	// column to itself. With the map set, the builder accepts only those columns
	            	// in the projection.
	            	SQLQueryBuilder.setProjectionMap(
	                        EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP);
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC__ID:
	                //If the incoming URI was for a single row
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(
	                        _ID + "=" + uri.getPathSegments().get(1));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_URI:
	                //If the incoming URI filters by a column value
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(URI + "=");
	            	// For .../edutorcontentphysicaldynamic/uri/ch1 the segments are [table, uri,
	            	// ch1], so index 2 is the value. appendWhereEscapeString writes it as a quoted
	            	// SQL string, turning it's into 'it''s'.
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            // This branch and the column branches after it repeat the uri branch, each
	            // comparing a different column with the third path segment.
	            case EDUTORCONTENTPHYSICALDYNAMIC_SRC:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(SRC + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(MIME_TYPE + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(NAV_LABELTEXT + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(NAV_LABELIMG + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(EXTRAS + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_UID:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(UID + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(PUBLISHER_ID + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;
	            case EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT:
	            	SQLQueryBuilder.setTables(TABLE_NAME);
	            	SQLQueryBuilder.appendWhere(UPDATED_AT + "=");
	            	SQLQueryBuilder.appendWhereEscapeString(uri.getPathSegments().get(2));
	                break;

	            default:
	                //If the URI doesn't match any of the known patterns, throw an exception.
	                throw new IllegalArgumentException(
	                        "Unknown URL " + uri);
	        }

	        // The builder joins the caller's selection to the where clause built above with AND.
	        // Rows always come back ordered by _id ascending, whatever was passed as the sort
	        // argument.
	        Cursor cursor = SQLQueryBuilder.query(
	                database,
	                projection,
	                selection,
	                selectionArgs,
	                null,
	                null,
	                DEFAULT_SORT_ORDER);

	        // Links the cursor to the request URI, so a notifyChange on that URI tells it to
	        // refresh; this provider never sends one itself because it never writes.
	        cursor.setNotificationUri(
	                getContext().getContentResolver(),
	                uri);

	        return cursor;
	    }

	    /**
	     * Adding the separator before comparing stops a sibling such as books2 from passing as
	     * inside books. A target that resolves to the base itself, as an empty book id giving
	     * books/ does, also fails because its canonical path has no trailing separator. Failure to
	     * resolve a path throws IOException.
	     */
	    private static boolean isInsideDirectory(File base, File target) throws IOException {
	    	String basePath = base.getCanonicalPath() + File.separator;
	    	return target.getCanonicalPath().startsWith(basePath);
	    }

	    /**
	     * Like update, always reports -1 rows affected.
	     */
	    @Override
	    public int delete(Uri uri, String selection, String[] selectionArgs){
	    	//read-only provider, deletes are not supported
	    	return -1;
	    }
	    
		// Pre-define internal variables associated with each type of URI this ContentProvider supports

	    private static final int EDUTORCONTENTPHYSICALDYNAMIC = 1;
	    /**
	     * Codes 2 to 11 each select one filter branch in query and the item type in getType; the
	     * only requirement is that they are all different.
	     */
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC__ID = 2;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_URI = 3;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_SRC = 4;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE = 5;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT = 6;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG = 7;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS = 8;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UID = 9;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID = 10;
	    private static final int EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT = 11;

	    /**
	     * Every URI below and the matcher use this authority; it must match the authority the
	     * provider is registered under, or the system will not route requests here.
	     */
	    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";
		private static final String TABLE_NAME = "edutorcontentphysicaldynamic";

	    /**
	     * The default sort order for this table
	     */
	    public static final String DEFAULT_SORT_ORDER = "_id ASC";
	    /**
	     * Column names used in the where clauses, as keys of the projection map and as literal
	     * segments in the matcher paths.
	     */
	    public static final String  _ID = "_id";
	    public static final String  URI = "uri";
	    public static final String  SRC = "src";
	    public static final String  MIME_TYPE = "mime_type";
	    public static final String  NAV_LABELTEXT = "nav_labeltext";
	    public static final String  NAV_LABELIMG = "nav_labelimg";
	    public static final String  EXTRAS = "extras";
	    public static final String  UID = "uid";
	    public static final String  PUBLISHER_ID = "publisher_id";
	    public static final String  UPDATED_AT = "updated_at";
		
		/** The content:// style URL for this table */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

		/**
		 * CONTENT URI constants
		 */
		public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase());
		/**
		 * These base URIs do not match on their own; a value must be appended, as in
		 * URI_FIELD_CONTENT_URI plus /ch1, to reach the per-column branch.
		 */
		public static final Uri URI_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+URI);
		public static final Uri SRC_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+SRC);
		public static final Uri MIME_TYPE_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+MIME_TYPE);
		public static final Uri NAV_LABELTEXT_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+NAV_LABELTEXT);
		public static final Uri NAV_LABELIMG_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+NAV_LABELIMG);
		public static final Uri EXTRAS_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+EXTRAS);
		public static final Uri UID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+UID);
		public static final Uri PUBLISHER_ID_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+PUBLISHER_ID);
		public static final Uri UPDATED_AT_FIELD_CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME.toLowerCase()+"/"+UPDATED_AT);

		private static final UriMatcher URL_MATCHER;
		static {
			// With NO_MATCH, unregistered paths return -1, which sends both switches to their
			// default branch. The # wildcard accepts one numeric segment and * accepts one segment
			// of any text.
			URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORCONTENTPHYSICALDYNAMIC);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", EDUTORCONTENTPHYSICALDYNAMIC__ID);
			// The literal column-name segment gives these patterns three segments, which keeps
			// them apart from the two-segment /# pattern.
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+URI+"/*", EDUTORCONTENTPHYSICALDYNAMIC_URI);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+SRC+"/*", EDUTORCONTENTPHYSICALDYNAMIC_SRC);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+MIME_TYPE+"/*", EDUTORCONTENTPHYSICALDYNAMIC_MIME_TYPE);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+NAV_LABELTEXT+"/*", EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELTEXT);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+NAV_LABELIMG+"/*", EDUTORCONTENTPHYSICALDYNAMIC_NAV_LABELIMG);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+EXTRAS+"/*", EDUTORCONTENTPHYSICALDYNAMIC_EXTRAS);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+UID+"/*", EDUTORCONTENTPHYSICALDYNAMIC_UID);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+PUBLISHER_ID+"/*", EDUTORCONTENTPHYSICALDYNAMIC_PUBLISHER_ID);
			URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"+UPDATED_AT+"/*", EDUTORCONTENTPHYSICALDYNAMIC_UPDATED_AT);
		}

	    /**
	     * Identity map from public column names to real ones, filled once when the class loads and
	     * used only by the all-rows query.
	     */
	    private static HashMap<String, String> EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP;

	    static {
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP = new HashMap<String, String>();
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(_ID, _ID);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(URI, URI);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(SRC, SRC);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(MIME_TYPE, MIME_TYPE);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELTEXT, NAV_LABELTEXT);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(NAV_LABELIMG, NAV_LABELIMG);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(EXTRAS, EXTRAS);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UID, UID);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(PUBLISHER_ID, PUBLISHER_ID);
	    	EDUTORCONTENTPHYSICALDYNAMIC_PROJECTION_MAP.put(UPDATED_AT, UPDATED_AT);

	    }
	}
