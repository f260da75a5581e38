/*
 * A read-only content provider over the estimator table of the planner estimator database, which
 * holds a duration in seconds per content uri. onCreate finds the database on the mounted chip,
 * resolving it through NCIS when the chip type is open-encrypted, and builds a PlannerDataHelper.
 * query retries that setup if it failed. Queries are routed by UriMatcher to the whole table, one
 * row by id, or one row by uri, while insert, update and delete change nothing.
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

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.PlannerDataHelper;
import com.altelin.android.lib.pojos.Powerchip;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class AltelinPlannerEstimatorContentProvider extends ContentProvider {

	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.edutorplannerestimatorcontentprovider";

	private static final int EDUTORPLANNER = 1;
	private static final int EDUTORPLANNER_ID = 2;
	private static final int EDUTORPLANNER_URI = 3;

	private static final UriMatcher URL_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Maps each column name to itself, and it is set on the builder only for whole-table queries.
	 */
	private static HashMap<String, String> EDUTORCONTENTLOGICAL_PROJECTION_MAP;
	private static final String TABLE_NAME = "estimator";

	public static final String _ID = "_id";
	public static final String URI = "uri";
	public static final String DURATION = "durationInSec";

	public static final String DEFAULT_SORT_ORDER = "_id ASC";

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), EDUTORPLANNER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				EDUTORPLANNER_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/uri/*",
				EDUTORPLANNER_URI);

		EDUTORCONTENTLOGICAL_PROJECTION_MAP = new HashMap<String, String>();
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(_ID, _ID);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(URI, URI);
		EDUTORCONTENTLOGICAL_PROJECTION_MAP.put(DURATION, DURATION);
	}

	private PlannerDataHelper dbHelper;

	@Override
	public boolean onCreate() {

		// If either check fails, onCreate returns false with dbHelper still null, and query treats
		// that as a cue to try again.
		String mMountPath = DeviceUtils.getEduchipMountPoint(this.getContext());
		if (mMountPath == null)
			return false;
		if (!Powerchip.isValidPowerchip(this.getContext(), false))
			return false;
		mMountPath += "/";
		String encryptedDbPath = "PlanEstimator.db";
		File file;
		try {
			// The path is replaced only for open-encrypted chips when the file is present;
			// otherwise the helper opens PlanEstimator.db directly under the mount path.
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED
					&& (file = new File(mMountPath + "PlanEstimator.db")).exists()) {
				EncContentInfo n = NCIS.handleNCISFilePath(file, this.getContext());
				String dbPath = n.getOfsFilePath();
				// Split the resolved path into file name and parent directory
				String[] path = dbPath.split("/");
				// The last segment is the file name, and the directory is what remains once that
				// name is removed, e.g. "/x/y/file.db" gives "file.db" and "/x/y/".
				encryptedDbPath = path[path.length - 1];
				mMountPath = dbPath;
				mMountPath = mMountPath.replace(encryptedDbPath, "");
			}
		} catch (FileNotFoundException e) {
			Log.d("Estimator", "Planner estimator Db file not found");
			if (Constants.DEBUG)
				e.printStackTrace();
			return false;
		}

		dbHelper = new PlannerDataHelper(this.getContext(), true,
				encryptedDbPath, mMountPath);

		if (dbHelper != null)
			return true;
		else
			return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		if (dbHelper == null) {
			if (!onCreate())
				return null;
		}

		SQLiteDatabase mDb = dbHelper.getReadableDatabase();

		if (mDb == null)
			return null;

		// This scan only logs each table name found in sqlite_master and does not affect the
		// cursor returned.
		Cursor cursor = mDb.rawQuery("SELECT * FROM sqlite_master", null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int nameColumn = cursor.getColumnIndex("tbl_name");
				String name = cursor.getString(nameColumn);
				Log.d("Estimator", "Count: " + name);
			} while (cursor.moveToNext());
			cursor.close();
		} else {
			Log.d("Estimator", "cursor null");
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(uri)) {
		case EDUTORPLANNER:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(EDUTORCONTENTLOGICAL_PROJECTION_MAP);
			break;
		case EDUTORPLANNER_ID:
			qb.setTables(TABLE_NAME);
			// For .../estimator/42 the path segments are "estimator" and "42", which gives _id=42;
			// the # pattern matches only digits.
			qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
		case EDUTORPLANNER_URI:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(URI + "=");
			// Segment 2 is the value after "estimator/uri/", and it is escaped and quoted so that
			// it is compared as a string literal.
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// If no sort order is specified use the default
		String orderBy;
		// Null and empty sort orders both fall back to ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		// Get the database and run the query
		Cursor c = qb.query(mDb, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// The table uri returns a directory type and both single-row forms return an item type,
		// matching how query filters them.
		switch (URL_MATCHER.match(uri)) {
		case EDUTORPLANNER:
			return "vnd.android.cursor.dir/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORPLANNER_ID:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		case EDUTORPLANNER_URI:
			return "vnd.android.cursor.item/vnd.com.altelin.android.content.providers.edutorcontentlogical";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
