/*
 * Stores reader annotations in one SQLite table through AnnotationsSQLiteHelper. Each public
 * method opens the writable database, runs a single insert, update, delete or query, and closes
 * the database in its finally block, so callers need no open or close order of their own. Rows are
 * written from AnnotationBase getters, read back by column position, and rebuilt through
 * AnnotationHelper. Page reads match content id, page number and user id. The bookmark read
 * gathers highlights and notes from every page for the user and keeps only rows whose asset
 * metadata still points at the stored content id.
 */
package com.altelin.android.content.annotations.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationHelper;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.PageModel;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsDataSource {

	private static final String TAG = "AnnotationsDataSource";

	private AnnotationsSQLiteHelper dbHelper;

	public AnnotationsDataSource(Context context) {
		dbHelper = new AnnotationsSQLiteHelper(context);
	}

	public SQLiteDatabase openDatabase() throws SQLException {
		// Each data source has its own helper; two threads opening the new file at once (the PDF
		// reader's page and its bookmarks thread) would both create the table.
		synchronized (AnnotationsSQLiteHelper.class) {
			return dbHelper.getWritableDatabase();
		}
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Writes every column except _id, which SQLite assigns. On success the new row id is copied
	 * back into the annotation, so later updateRecord and deleteRecord calls can find the row by
	 * getID().
	 */
	public void insertRecord(AnnotationBase annotation) {
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return;
		}
		try
		{
			ContentValues values = new ContentValues();
			values.put(AnnotationsSQLiteHelper.content_id_COL_NAME, annotation.getContentID());
			values.put(AnnotationsSQLiteHelper.user_id_COL_NAME, annotation.getUser_id());
			values.put(AnnotationsSQLiteHelper.page_no_COL_NAME, annotation.getPageNumber());
			values.put(AnnotationsSQLiteHelper.type_COL_NAME, annotation.getType().getType());
			values.put(AnnotationsSQLiteHelper.color_COL_NAME, annotation.getFG());
			values.put(AnnotationsSQLiteHelper.content_COL_NAME, annotation.toData());
			values.put(AnnotationsSQLiteHelper.content_uri_COL_NAME, annotation.getContentURI());
			values.put(AnnotationsSQLiteHelper.book_id_COL_NAME, annotation.getBookId());
	
			// insert returns the new row id, or -1 when the row could not be written. The id is
			// cast to int, so it only stays exact while row ids fit in an int.
			long insertId = database.insert(AnnotationsSQLiteHelper.TABLE_NAME,null, values);
			if(insertId == -1){
				Log.e(TAG, "Failed to insert annotation. ID -1.");
			}else{
				annotation.setID((int) insertId);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			database.close();
		}
	}

	public void updateRecord(AnnotationBase annotation) {
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return;
		}
		try
		{
			ContentValues values = new ContentValues();
			values.put(AnnotationsSQLiteHelper.content_id_COL_NAME, annotation.getContentID());
			values.put(AnnotationsSQLiteHelper.user_id_COL_NAME, annotation.getUser_id());
			values.put(AnnotationsSQLiteHelper.page_no_COL_NAME, annotation.getPageNumber());
			values.put(AnnotationsSQLiteHelper.type_COL_NAME, annotation.getType().getType());
			values.put(AnnotationsSQLiteHelper.color_COL_NAME, annotation.getFG());
			values.put(AnnotationsSQLiteHelper.content_COL_NAME, annotation.toData());
			values.put(AnnotationsSQLiteHelper.content_uri_COL_NAME, annotation.getContentURI());
			values.put(AnnotationsSQLiteHelper.book_id_COL_NAME, annotation.getBookId());
	
			// Rewrites all columns of the row whose _id equals annotation.getID(). If no row has
			// that id, nothing changes and no error is raised.
			database.update(AnnotationsSQLiteHelper.TABLE_NAME, values, AnnotationsSQLiteHelper._id_COL_NAME + "=" + annotation.getID(), null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			database.close();
		}
	}

	public void deleteRecord(AnnotationBase annotation) {
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return;
		}
		try
		{
			database.delete(AnnotationsSQLiteHelper.TABLE_NAME, AnnotationsSQLiteHelper._id_COL_NAME + "=" +annotation.getID(), null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.close();
		}
	}
	

	public List<AnnotationBase> getAnnotations(PageModel pageModel, Context context)
	{
		String content_id = pageModel.getContentID();
		int page_no = pageModel.getPageNumber();
		// The user id is turned into a string because user_id is a text column and rawQuery binds
		// its arguments as strings.
		String user_id = String.valueOf(DeviceUtils.getUserID(context, "LivePage"));
		
		List<AnnotationBase> annotations = new ArrayList<AnnotationBase>();
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return annotations;
		}

		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery("Select * from " +
					AnnotationsSQLiteHelper.TABLE_NAME + " where " +  AnnotationsSQLiteHelper.content_id_COL_NAME + 
					" = ? and " + AnnotationsSQLiteHelper.page_no_COL_NAME + " = ? and " + AnnotationsSQLiteHelper.user_id_COL_NAME + 
					" = ?"
					, new String[] { content_id, String.valueOf(page_no) ,user_id });
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				
				// Indexes follow the column order in the helper's create statement: 0 _id, 1
				// content_id, 2 user_id, 3 page_no, 4 type, 5 color, 6 content, 7 content_uri, 8
				// book_id. Adding or reordering columns would shift every index used here and in
				// getConvertedBookMarks.
				AnnotationBase annotation = AnnotationHelper.decodeAnnotation(pageModel, cursor.getInt(0),			//ID
																				cursor.getInt(4),					//TYPE
																				cursor.getInt(5),					//COLOR
																				cursor.getBlob(6),					//DATA
																				cursor.getString(7),				//CONTENT URI
																				cursor.getString(8)				//BOOK ID
																				);
				// decodeAnnotation is never given the user id, so it is set here from the value
				// the query matched on.
				annotation.setUser_id(user_id);
				annotations.add(annotation);
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			// Any failure while reading returns the annotations decoded before it rather than
			// throwing.
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			database.close();
		}

		return annotations;
	}
	
	

	/**
	 * Get all highlights and notes from the content of the current user for all pages
	 * @param context
	 * @return : Array of converted BookMark's
	 */
	public ArrayList<BookMark> getConvertedBookMarks(Context context){
		
		 
		String user_id = String.valueOf(DeviceUtils.getUserID(context, ""));
		ArrayList<BookMark> annotations = new ArrayList<BookMark>();
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return annotations;
		}

		Cursor cursor = null;
		try
		{
			// Only the user id is bound. The two type values are written into the SQL as numbers,
			// and rows whose book_id is null or empty are left out.
			cursor = database.rawQuery("Select * from " +
					AnnotationsSQLiteHelper.TABLE_NAME +
					" where "  + AnnotationsSQLiteHelper.user_id_COL_NAME + " = ? "+
					" and "+
					"("+ AnnotationsSQLiteHelper.type_COL_NAME + 
					" = " + AnnotationType.HIGHLIGHT.getType() + 
					" or "+
					AnnotationsSQLiteHelper.type_COL_NAME + 
					" = " + AnnotationType.NOTE.getType() + 
					")"+
					" and "+
						 AnnotationsSQLiteHelper.book_id_COL_NAME + " is not null "+
						 " and "+
						 AnnotationsSQLiteHelper.book_id_COL_NAME + " <> ''"+
					";"
					, new String[] { user_id  });
			
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{
				int id = cursor.getInt(0);
				String content_id = cursor.getString(1);
				int page_no = cursor.getInt(3);
				int type = cursor.getInt(4);
				int color = cursor.getInt(5);
				byte[] content = cursor.getBlob(6);
				String content_uri = cursor.getString(7);
				String book_id = cursor.getString(8);
				
				BookMark annotation = AnnotationHelper.decodeConvertedBookMark(page_no, id, type, color, content, content_uri, book_id);
				
				if(annotation != null){
					// A stored color of 0 keeps whatever color decodeConvertedBookMark gave the
					// bookmark.
					if (color != 0) {
						annotation.setColor(color);
					}
					
					AssetMetadata AM = AssetManager.getInstance().getMetadata(content_uri, book_id);
					
					// A bookmark is kept only if the asset manager has metadata for its uri and
					// book id, and that metadata's file path equals the stored content_id,
					// ignoring case. For example, a path stored in lower case still matches a
					// metadata path that differs only in case.
					if(AM!=null && AM.getFilePath().equalsIgnoreCase(content_id)){
						
						annotation.setContentId(content_id);
						annotations.add(annotation);
					}
				}
				
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			database.close();
		}

		return annotations;
	}

	/**
	 * Same delete as deleteRecord, but takes the row id directly instead of an annotation object.
	 */
	public void deleteRecordFrom_Id(int annotation) {
		SQLiteDatabase database = openDatabase();
		if(database == null){
			Log.e(TAG, "Failed to open database");
			return;
		}
		try
		{
			database.delete(AnnotationsSQLiteHelper.TABLE_NAME, AnnotationsSQLiteHelper._id_COL_NAME + "=" +annotation, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.close();
		}
	}
}
