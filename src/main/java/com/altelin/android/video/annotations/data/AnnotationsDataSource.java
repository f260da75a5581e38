/*
 * Stores, changes, deletes and reads annotations in a local SQLite table through
 * AnnotationsSQLiteHelper. Each operation opens the writable database itself and runs one
 * statement inside a try. It logs and swallows any failure from that statement and closes the
 * database in finally, so callers need no open/close sequence. Writes copy the same seven
 * annotation fields into a row. Reads select rows for the current user and turn each row back into
 * an annotation through AnnotationHelper, relying on the column order fixed by the table's create
 * statement.
 */
package com.altelin.android.video.annotations.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.video.annotations.AnnotationBase;
import com.altelin.android.video.annotations.AnnotationHelper;
import com.altelin.android.video.annotations.NoteAnnotation;
import com.altelin.android.video.annotations.PageModel;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsDataSource {
	private static final String TAG = "AnnotationsDataSource";
	// Database fields
	private AnnotationsSQLiteHelper dbHelper;

	public AnnotationsDataSource(Context context) {
		this.dbHelper = new AnnotationsSQLiteHelper(context);
	}

	/**
	 * Each data method calls this before its try block, so an exception raised while opening goes
	 * to that method's caller instead of being logged.
	 */
	public SQLiteDatabase openDatabase() throws SQLException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db;
	}

	/**
	 * Closes the helper's database; each data method already closes it after its own statement.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * The row id comes from the autoincrement key. After a successful insert it is written back
	 * into the annotation, so later updateRecord or deleteRecord calls can find the row.
	 */
	public void insertRecord(AnnotationBase annotation) {
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return;
		}

		try {
			ContentValues values = new ContentValues();
			values.put(AnnotationsSQLiteHelper.content_id_COL_NAME,
					annotation.getContentID());
			values.put(AnnotationsSQLiteHelper.user_id_COL_NAME,
					annotation.getUser_id());
			values.put(AnnotationsSQLiteHelper.page_no_COL_NAME,
					annotation.getPageNumber());
			values.put(AnnotationsSQLiteHelper.type_COL_NAME, annotation.getType().getType());
			values.put(AnnotationsSQLiteHelper.color_COL_NAME,
					annotation.getFG());
			values.put(AnnotationsSQLiteHelper.content_COL_NAME, annotation.toData());
			values.put(AnnotationsSQLiteHelper.content_uri_COL_NAME, annotation.getContentURI());

			long inserted = db.insert(AnnotationsSQLiteHelper.TABLE_NAME, null,
					values);
			
			System.out.println("=== " + values);

			// insert returns -1 on failure instead of throwing; in that case the annotation keeps
			// the ID it had before.
			if (inserted == -1) {
				Log.e(TAG, "Failed to insert annotation. ID -1.");
			} else {
				// set insert ID
				annotation.setID((int) inserted);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert annotation", e);
		} finally {
			db.close();
		}
	}

	/**
	 * Overwrites every stored field of the row whose _id equals the annotation's ID; if no row
	 * matches, nothing changes and nothing is logged.
	 */
	public void updateRecord(AnnotationBase annotation) {
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return;
		}

		try {
			ContentValues values = new ContentValues();

			values.put(AnnotationsSQLiteHelper.content_id_COL_NAME,
					annotation.getContentID());
			values.put(AnnotationsSQLiteHelper.user_id_COL_NAME,
					annotation.getUser_id());
			values.put(AnnotationsSQLiteHelper.page_no_COL_NAME,
					annotation.getPageNumber());
			values.put(AnnotationsSQLiteHelper.type_COL_NAME, annotation.getType().getType());
			values.put(AnnotationsSQLiteHelper.color_COL_NAME,
					annotation.getFG());
			values.put(AnnotationsSQLiteHelper.content_COL_NAME, annotation.toData());
			values.put(AnnotationsSQLiteHelper.content_uri_COL_NAME, annotation.getContentURI());

			db.update(AnnotationsSQLiteHelper.TABLE_NAME, values,
					AnnotationsSQLiteHelper._id_COL_NAME + "="
							+ annotation.getID(), null);

		} catch (Exception e) {
			Log.e(TAG, "Failed to update annotation", e);
		} finally {
			db.close();
		}

	}

	/**
	 * Performs the same update as updateRecord but for notes. It catches Throwable, so Errors as
	 * well as Exceptions are logged and swallowed.
	 */
	public void updateNoteRecord(NoteAnnotation annotation) {
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return;
		}

		try {
			ContentValues values = new ContentValues();

			values.put(AnnotationsSQLiteHelper.content_id_COL_NAME,
					annotation.getContentID());
			values.put(AnnotationsSQLiteHelper.user_id_COL_NAME,
					annotation.getUser_id());
			values.put(AnnotationsSQLiteHelper.page_no_COL_NAME,
					annotation.getPageNumber());
			values.put(AnnotationsSQLiteHelper.type_COL_NAME, annotation.getType().getType());
			values.put(AnnotationsSQLiteHelper.color_COL_NAME,
					annotation.getFG());
			values.put(AnnotationsSQLiteHelper.content_COL_NAME, annotation.toData());
			values.put(AnnotationsSQLiteHelper.content_uri_COL_NAME, annotation.getContentURI());

			db.update(AnnotationsSQLiteHelper.TABLE_NAME, values,
					AnnotationsSQLiteHelper._id_COL_NAME + "="
							+ annotation.getID(), null);

		} catch (Throwable e) {
			Log.e(TAG, "Failed to update annotation", e);
		} finally {
			db.close();
		}

	}

	/**
	 * @param annotation
	 *            will be deleted based on its id
	 */
	public void deleteRecord(AnnotationBase annotation) {
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return;
		}

		try {
			// _id is the primary key, so this removes at most one row.
			db.delete(AnnotationsSQLiteHelper.TABLE_NAME,
					AnnotationsSQLiteHelper._id_COL_NAME + "="
							+ annotation.getID(), null);
		} catch (Exception e) {
			Log.e(TAG, "Failed to delete annotation", e);
		} finally {
			db.close();
		}
	}

	/**
	 * @param page
	 *            page whose content ID and page number are queried
	 * @param context
	 *            context used to look up the user id
	 * @return list of {@link AnnotationBase}
	 */
	public List<AnnotationBase> getAnnotations(PageModel page, Context context) {
		// Rows must match content id, page number and user id together, so annotations from other
		// pages or other users are not returned.
		String contentID = page.getContentID();
		int page_num = page.getPageNumber();
		String user_id = String.valueOf(DeviceUtils.getUserID(context,
				"LivePage"));

		List<AnnotationBase> strokes = new ArrayList<AnnotationBase>();
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return strokes;
		}

		Cursor c = null;

		try {
			c = db.rawQuery("Select * from " + AnnotationsSQLiteHelper.TABLE_NAME
					+ " where " + AnnotationsSQLiteHelper.content_id_COL_NAME
					+ " = ? and " + AnnotationsSQLiteHelper.page_no_COL_NAME
					+ " = ? and " + AnnotationsSQLiteHelper.user_id_COL_NAME
					+ " = ?",
					new String[] { contentID, String.valueOf(page_num), user_id });

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// does not run and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Column indexes follow the create statement: 0 is _id, 4 type, 5 color, 6 the
				// content blob and 7 the content uri. Adding or reordering columns there would
				// shift these indexes.
				AnnotationBase annotation = AnnotationHelper
						.decodeAnnotation(page, c.getInt(0), c.getInt(4), // type
						c.getInt(5), // color
						c.getBlob(6), // byte content
						c.getString(7) // content uri
						);
				strokes.add(annotation);
				c.moveToNext();
			}
		} catch (Exception e) {
			// On failure the returned list still holds every annotation decoded before the error.
			Log.e(TAG, "Failed to get annotations", e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}

		return strokes;
	}
	
	/**
	 * @param page
	 *            page whose content ID is queried
	 * @param context
	 *            context used to look up the user id
	 * @return list of {@link NoteAnnotation}
	 */
	public List<NoteAnnotation> getNoteAnnotations(PageModel page, Context context) {
		// Unlike getAnnotations, this does not filter by page number, so notes from every page of
		// the content are returned; page is only passed on to the decoder.
		String contentID = page.getContentID();
		String user_id = String.valueOf(DeviceUtils.getUserID(context,
				"LivePage"));

		List<NoteAnnotation> strokes = new ArrayList<NoteAnnotation>();
		SQLiteDatabase db = openDatabase();
		if (null == db) {
			Log.e(TAG, "Failed to open database");
			return strokes;
		}

		Cursor c = null;

		try {
			// type 5 marks note annotations
			c = db.rawQuery("Select * from " + AnnotationsSQLiteHelper.TABLE_NAME
					+ " where " + AnnotationsSQLiteHelper.content_id_COL_NAME
					+ " = ? and " + AnnotationsSQLiteHelper.user_id_COL_NAME
					+ " = ? and " + AnnotationsSQLiteHelper.type_COL_NAME + " = ?",
					new String[] { contentID, user_id, String.valueOf(5) });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// The decoder gets the user id used in the query, not the value read from column
				// 2.
				NoteAnnotation annotation = AnnotationHelper
						.decodeNoteAnnotation(page, c.getInt(0), c.getInt(4), // type
						c.getInt(5), // color
						user_id,
						c.getBlob(6), // byte content
						c.getString(7) // content uri
						);
				strokes.add(annotation);
				c.moveToNext();
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to get annotations", e);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}

		return strokes;
	}
}
