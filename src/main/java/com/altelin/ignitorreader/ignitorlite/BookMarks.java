/*
 * Holds the reader's bookmarks in memory as a list plus a cfi-keyed map. EPUB bookmarks load from
 * the BookMarksDB table and PDF bookmarks from AnnotationsDataSource. Each database method opens
 * the database, does its work and closes it in finally, discarding exceptions. Add and delete
 * replace data with a modified copy, so the previous list object stays unchanged. deleteBookMark
 * reloads the whole list afterwards.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.data.AnnotationsDataSource;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookMarks
{
	private BookMarksDB dbHelper;
	/**
	 * Entries are added by addBookMark and getAllEpubBookMarks without clearing earlier ones; a
	 * later bookmark with the same cfi replaces the earlier entry.
	 */
	private HashMap<String, BookMark>idMap = new HashMap<String, BookMark>();
	private List<BookMark> data;
	private Context mContext;
	
	public BookMarks(Context context) 
	{
		this.mContext = context;
		this.data = new ArrayList<BookMark>();
		dbHelper = new BookMarksDB(context);
		reload();
	}

	public SQLiteDatabase openDatabase() throws SQLException 
	{
		SQLiteDatabase database = dbHelper.getWritableDatabase();

		return database;
	} // end method open

	public void close() 
	{
		dbHelper.close();
	} // end method close
	
	private ContentValues getContentValues(BookMark bookMark)
	{
		ContentValues values = new ContentValues();
		
		values.put(BookMarksDB.COL_TYPE, bookMark.getType());
		values.put(BookMarksDB.COL_CREATION_DATE, bookMark.getCreationDate());
		values.put(BookMarksDB.COL_UPDATION_DATE, bookMark.getUpdationDate());
		values.put(BookMarksDB.COL_COLOR, bookMark.getColor());
		values.put(BookMarksDB.COL_CATEGORY, bookMark.getCategory());
		values.put(BookMarksDB.COL_TEXT, bookMark.getText());
		values.put(BookMarksDB.COL_DATA, bookMark.getData());
		values.put(BookMarksDB.COL_CFI, bookMark.getCfi());
		values.put(BookMarksDB.COL_CFI_END, bookMark.getCfiEnd());
		values.put(BookMarksDB.COL_START_OFFSET, bookMark.getStartOffset());
		values.put(BookMarksDB.COL_END_OFFSET, bookMark.getEndOffset());
		values.put(BookMarksDB.COL_BOOK_ID, bookMark.getBookId());
		values.put(BookMarksDB.COL_SECTION_ID, bookMark.getSectionID());
		values.put(BookMarksDB.COL_BOOK_NAME, bookMark.getBookName());
		values.put(BookMarksDB.COL_SECTYION_NAME, bookMark.getSectionName());
		
		return values;
	}
	
	public void addBookMark(BookMark bookMark) 
	{
		SQLiteDatabase database = openDatabase();
		if (database == null)
			return;
	
		long id = -1;
		try 
		{
			ContentValues values = getContentValues(bookMark);
			id = database.insert(BookMarksDB.TABLE_NAME, null, values);
			// insert returns -1 on failure, and then nothing in memory changes. On success, the
			// new row id goes to both the reader's webview and the bookmark.
			if (id != -1)
			{
				BookController.getInstance().getViewHolder().webview.updateNoteId((int) id);
				bookMark.setId((int) id);
				List<BookMark> l = new ArrayList<BookMark>(data);
				l.add(bookMark);
				data = l;
				idMap.put(bookMark.getCfi(), bookMark);
			}
		}
		catch(Exception e)
		{
			
		}
		finally {
			database.close();
		}
	}
	
	/**
	 * Touches memory only: it removes the instance registered under the cfi and the given
	 * instance, and it changes data in place.
	 */
	public void removeBookMarkCache(BookMark bookMark)
	{
		if(idMap.containsKey(bookMark.getCfi()))
		{
			data.remove(idMap.get(bookMark.getCfi()));
			idMap.remove(bookMark.getCfi());
		}
		data.remove(bookMark);
	}
	
	public void deleteEpubBookMark(BookMark bookMark)
	{
		// An id of -1 marks a bookmark that addBookMark never stored, so there is no row to
		// delete.
		if (bookMark.getId() == -1)
		{
			return;
		}
		SQLiteDatabase database = openDatabase();
		if (database == null)
			return;

		try {
			database.delete(
					BookMarksDB.TABLE_NAME,
					BookMarksDB.COL_ID + " = " + bookMark.getId() + " ",
					null);
			List<BookMark> list = new ArrayList<BookMark>(data);
			list.remove(bookMark);
			data = list;
			
			idMap.remove(bookMark.getCfi());
		} catch (Exception ex) {

		} finally {
			database.close();
		}

	}
	
	/**
	 * Rewrites every column of the row with this id; the in-memory list is not changed.
	 */
	public void udpateBookMark(BookMark bookMark)
	{
		if (bookMark.getId() == -1)
		{
			return;
		}
		SQLiteDatabase database = openDatabase();
		if (database == null)
			return;
		
		try {
			ContentValues values = getContentValues(bookMark);
			database.update(
					BookMarksDB.TABLE_NAME,
					values,
					BookMarksDB.COL_ID + " = " + bookMark.getId() + " ",
					null);
		} catch (Exception ex) {

		} finally {
			database.close();
		}
	}

	public void reload()
	{
		data = getAllBookMarks();
	}
	
	public List<BookMark> getAllEpubBookMarks()
	{
		SQLiteDatabase database = openDatabase();
		List<BookMark> list = new ArrayList<BookMark>();
		if (database == null)
			return new ArrayList<BookMark>();

		
		Cursor cursor = null;
		try {
			// Select * relies on the column order of BookMarksDB's create statement: index 0 is
			// _id, 8 is cfi and 15 is section_name, matching the setters below. A column inserted
			// in between would shift every later index.
			cursor = database.rawQuery("Select * from "
					+ BookMarksDB.TABLE_NAME + " ", new String[0]);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				BookMark b = new BookMark();

				b.setId(cursor.getInt(0));
				b.setType(cursor.getInt(1));
				b.setCreationDate(cursor.getLong(2));
				b.setUpdationDate(cursor.getLong(3));
				b.setColor(cursor.getInt(4));
				b.setCategory(cursor.getInt(5));
				b.setText(cursor.getString(6));
				b.setData(cursor.getString(7));
				b.setCfi(cursor.getString(8));
				b.setCfiEnd(cursor.getString(9));
				b.setStartOffset(cursor.getInt(10));
				b.setEndOffset(cursor.getInt(11));
				b.setBookId(cursor.getString(12));
				b.setSectionID(cursor.getString(13));
				b.setBookName(cursor.getString(14));
				b.setSectionName(cursor.getString(15));



				list.add(b);
				idMap.put(b.getCfi(), b);
				cursor.moveToNext();
			
			}
			// For now data holds only EPUB bookmarks; reload replaces it with the combined list.
			data = list;

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return list;
	}
	
	public List<BookMark> getBookMarks()
	{
		List<BookMark> list = new ArrayList<BookMark>();
		// Returns a snapshot, so callers can iterate while add or delete swap in a new list.
		synchronized (data) {
			list = new ArrayList<BookMark>(data);
		}
		return list;
	}
	
	public BookMark findBookMark(String cfi)
	{
		return idMap.get(cfi);
	}
	
	private ArrayList<BookMark> getAllBookMarks()
	{
		ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
		bookMarks.addAll(getAllEpubBookMarks());
		bookMarks.addAll(getAllPdfBookMarks());
		return bookMarks;
	}
	
	public ArrayList<BookMark> getAllPdfBookMarks()
	{
		AnnotationsDataSource dataSource = new AnnotationsDataSource(mContext);
		ArrayList<BookMark> list = dataSource.getConvertedBookMarks(mContext);
		dataSource.close();
		return list;
	}
	
	public void deleteBookMark(BookMark bookMark)
	{
		// pdfannot chooses the store: PDF annotations are deleted by id through
		// AnnotationsDataSource, and EPUB ones from the bookmarks table.
		if(bookMark.pdfannot)
		{
			AnnotationsDataSource dataSource = new AnnotationsDataSource(mContext);
			dataSource.deleteRecordFrom_Id(bookMark.getId());
			dataSource.close();
			
		}
		else
		{
			deleteEpubBookMark(bookMark);
		}
		reload();
		
	}
}
