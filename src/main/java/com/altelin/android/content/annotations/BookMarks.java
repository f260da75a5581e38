/*
 * Keeps an in-memory list of bookmarks drawn from two stores: the SQLite table defined by
 * BookMarksDB for EPUB bookmarks, and AnnotationsDataSource for PDF ones. The constructor calls
 * reload, which merges both stores into data, while the EPUB load also fills idMap keyed by CFI so
 * findBookMark can look a bookmark up by location. The insert, update, delete and EPUB-load
 * methods each open a writable database, run one statement and close it in finally, so no prior
 * open is needed. Add and delete replace data with an edited copy rather than changing it in
 * place, and getBookMarks hands out a copy.
 */
package com.altelin.android.content.annotations;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.altelin.android.content.annotations.data.AnnotationsDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookMarks{

    /**
     * Current merged bookmark list. The whole list is replaced by reload, addBookMark and
     * deleteEpubBookMark, so a reference held from before one of those calls no longer tracks
     * later changes.
     */
    private List<BookMark> data;

    /**
     * Maps a CFI string to its bookmark. Only EPUB loads and addBookMark put entries, and a later
     * bookmark with the same CFI overwrites an earlier one. No method here clears the map, so
     * reload only overwrites entries per CFI.
     */
    private HashMap<String, BookMark> idMap = new HashMap<String, BookMark>();

    private BookMarksDB dbHelper;
    private Context mContext;

    public BookMarks(Context context) {

        mContext = context;
        data = new ArrayList<BookMark>();


        dbHelper = new BookMarksDB(context);

        // Loading happens right away, so building this object queries both stores.
        reload();
    }

    /**
     * Returns a new writable handle from the helper. Every caller here closes it after its single
     * operation.
     */
    public SQLiteDatabase openDatabase() throws SQLException {

        final SQLiteDatabase database = dbHelper
                .getWritableDatabase();

        return database;
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * COL_ID is never set here, so on insert SQLite assigns the key and on update the key stays as
     * it is. The book-id column receives the content URI and the book-name column receives the
     * content id. getAllEpubBookMarks reads them back into the same fields by column position.
     */
    private ContentValues getContentValues(BookMark aBook) {
        ContentValues values = new ContentValues();
        values.put(BookMarksDB.COL_TYPE, aBook.getType());
        values.put(BookMarksDB.COL_CREATION_DATE, aBook.getCreationDate());
        values.put(BookMarksDB.COL_UPDATION_DATE, aBook.getUpdationDate());
        values.put(BookMarksDB.COL_COLOR, aBook.getColor());
        values.put(BookMarksDB.COL_CATEGORY, aBook.getCategory());
        values.put(BookMarksDB.COL_TEXT, aBook.getText());
        values.put(BookMarksDB.COL_DATA, aBook.getData());

        values.put(BookMarksDB.COL_CFI, aBook.getCfi());
        values.put(BookMarksDB.COL_CFI_END, aBook.getCfiEnd());
        values.put(BookMarksDB.COL_START_OFFSET, aBook.getStartOffset());
        values.put(BookMarksDB.COL_END_OFFSET, aBook.getEndOffset());
        values.put(BookMarksDB.COL_BOOK_ID, aBook.getContentURI());
        values.put(BookMarksDB.COL_SECTION_ID, aBook.getSectionID());

        values.put(BookMarksDB.COL_BOOK_NAME, aBook.getContentId());
        values.put(BookMarksDB.COL_SECTYION_NAME, aBook.getSectionName());

        return values;
    }

    /**
     * This method is used to persist book mark to the persistant
     * store
     */
    public void addBookMark(BookMark aBook) {

        SQLiteDatabase db = openDatabase();

        if (db == null)
            return;

        try {

            // insert returns -1 when the row is not stored. In that case the bookmark keeps its
            // old id and is not added to data or idMap.
            long rowId = db.insert(BookMarksDB.TABLE_NAME, null, getContentValues(aBook));
            if (rowId != -1) {
                // The long row id is narrowed to int for BookMark.
                aBook.setId((int) rowId);

                // Copy, add, then swap, so a list taken from data before the swap is not changed
                // underneath its holder.
                List<BookMark> lclcache = new ArrayList<BookMark>(data);
                lclcache.add(aBook);
                data = lclcache;

                idMap.put(aBook.getCfi(), aBook);

            }

        } catch (Exception ex) {
        } finally {
            // The empty catch drops any exception, and the handle is still closed here.
            db.close();
        }
    }

    /**
     * This method is used to remove book mark from data cache only.
     */
    public void removeBookMarkCache(BookMark aBook) {
        // Removes the object cached under the same CFI, which can be a different instance from
        // aBook, and then aBook itself by equals. The database is not touched.
        if (idMap.containsKey(aBook.getCfi())) {
            data.remove(idMap.get(aBook.getCfi()));
            idMap.remove(aBook.getCfi());
        }

        data.remove(aBook);
    }

    /**
     * This method is used to remove book mark from persisted store
     * 
     */
    public void deleteEpubBookMark(BookMark aBook) {

        // An id of -1 is treated as not stored, so no delete is attempted.
        if (aBook.getId() == -1) {
            return;
        }

        SQLiteDatabase db = openDatabase();

        if (db == null) {
            return;
        }
        try {

            // Deletes by primary key, with the id concatenated into the where clause. The cache is
            // updated afterwards whether or not a row matched.
            db.delete(BookMarksDB.TABLE_NAME, " " + BookMarksDB.COL_ID + " = "
                    + aBook.getId() + " ", null);

            List<BookMark> lclcache = new ArrayList<BookMark>(data);
            lclcache.remove(aBook);
            data = lclcache;

            idMap.remove(aBook.getCfi());

        } catch (Exception ex) {
        } finally {
            db.close();
        }
    }

    /**
     * This method is used to update book mark in persisted store
     * 
     */
    public void udpateBookMark(BookMark aBook) {

        // Same guard as delete: a bookmark with id -1 has no row to update.
        if (aBook.getId() == -1) {
            return;
        }

        SQLiteDatabase db = openDatabase();

        if (db == null) {
            return;
        }
        try {

            // Rewrites every column from getContentValues for the row with this id. Only the
            // database row changes; data and idMap keep whatever objects they already hold.
            db.update(BookMarksDB.TABLE_NAME,
                    getContentValues(aBook),
                    " " + BookMarksDB.COL_ID + " = " + aBook.getId() + " ",
                    null);

        } catch (Exception ex) {
            // Unlike add and delete, a failure here is passed on as an unchecked exception. The
            // handle is still closed in finally.
            throw new RuntimeException(ex);
        } finally {
            db.close();
        }
    }

    /**
     * Replaces data with EPUB rows followed by PDF bookmarks.
     */
    public void reload() {
        data = getAllBookMarks();
    }

    /** This method is used to retrieve book marks and onto cache. */
    public List<BookMark> getAllEpubBookMarks() {

        SQLiteDatabase db = openDatabase();

        List<BookMark> result = new ArrayList<BookMark>();
        // With no database handle the result is an empty list, and data and idMap are left as they
        // were.
        if (db == null) {
            return new ArrayList<BookMark>();
        }

        Cursor cursor = null;

        try {

            // Select * depends on the column order in BookMarksDB.DATABASE_CREATE. Indexes 0 to 15
            // map to COL_ID through COL_SECTYION_NAME, so for example index 8 is cfi and index 12
            // is book_id. Adding or reordering columns would shift every getter below.
            cursor = db.rawQuery("Select * from " + BookMarksDB.TABLE_NAME + " ",
                    new String[] {});
            // With no rows, moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and the result is empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                BookMark bk = new BookMark();
                bk.setId(cursor.getInt(0));
                bk.setType(cursor.getInt(1));
                bk.setCreationDate(cursor.getLong(2));
                bk.setUpdationDate(cursor.getLong(3));
                bk.setColor(cursor.getInt(4));
                bk.setCategory(cursor.getInt(5));
                bk.setText(cursor.getString(6));
                bk.setData(cursor.getString(7));

                bk.setCfi(cursor.getString(8));
                bk.setCfiEnd(cursor.getString(9));
                bk.setStartOffset(cursor.getInt(10));
                bk.setEndOffset(cursor.getInt(11));
                bk.setContentURI(cursor.getString(12));
                bk.setSectionID(cursor.getString(13));
                bk.setContentId(cursor.getString(14));
                bk.setSectionName(cursor.getString(15));

                // The book_id column fills both the content URI and the book id.
                bk.setBookId(cursor.getString(12));

                result.add(bk);
                idMap.put(bk.getCfi(), bk);

                cursor.moveToNext();
            }

            // Here data holds only EPUB bookmarks. When this runs through reload, data is then
            // replaced by the merged EPUB and PDF list.
            data = result;
        } catch (Exception ex) {
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return result;
    }

    /**
     * Returns a snapshot copy, so callers may change it freely without affecting data.
     */
    public List<BookMark> getBookMarks() {
        List<BookMark> lcl = new ArrayList<BookMark>();

        synchronized (data) {

            lcl = new ArrayList<BookMark>(data);
        }
        return lcl;
    }

    /**
     * Finds only bookmarks registered in idMap, meaning EPUB ones loaded or added here. Returns
     * null for an unknown CFI.
     */
    public BookMark findBookMark(String cfi) {

        return idMap.get(cfi);
    }

    public void recover() {
    }

    /**
     * Clears data and fills it with four fixed in-memory bookmarks. None is written to the
     * database or put in idMap, and the next reload discards them.
     */
    public void addDummyBookmarks() {
        this.data.clear();

        BookMark bm = new BookMark();
        bm.setContentId("Book 1");
        bm.setText("Bookmark1ASDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
        bm.setSectionName("Chapter1");
        bm.setStartOffset(3);
        bm.setCreationDate(1357842600000l);
        bm.setUpdationDate(1357896000000l);
        this.data.add(bm);

        bm = new BookMark();
        bm.setContentId("Book 1");
        bm.setText("Bookmark2");
        bm.setSectionName("Topic2");
        bm.setCreationDate(1383071400000l);
        bm.setStartOffset(1);
        bm.setUpdationDate(1383106500000l);
        this.data.add(bm);


        bm = new BookMark();
        bm.setContentId("Book 2");
        bm.setText("Bookmark3");
        bm.setSectionName("Chapter1");
        bm.setCreationDate(1383157800000l);
        bm.setStartOffset(3);
        bm.setUpdationDate(1383215400000l);
        this.data.add(bm);


        bm = new BookMark();
        bm.setContentId("Book 2");
        bm.setText("Bookmark4");
        bm.setSectionName("Topic2");
        bm.setCreationDate(1383647400000l);
        bm.setStartOffset(1);
        bm.setUpdationDate(1383654600000l);
        this.data.add(bm);
    }

    /**
     * EPUB bookmarks come first and PDF bookmarks second, so the merged list keeps that order.
     */
    private ArrayList<BookMark> getAllBookMarks() {
        ArrayList<BookMark> result = new ArrayList<BookMark>();
        result.addAll(getAllEpubBookMarks());
        result.addAll(getAllPdfBookMarks());

        return result;

    }

    /**
     * Conversion from PDF annotations to BookMark objects is done by AnnotationsDataSource. Its
     * handle is closed before the result is returned.
     */
    public ArrayList<BookMark> getAllPdfBookMarks() {
        AnnotationsDataSource annotationsDataSoure = new AnnotationsDataSource(
                mContext);
        ArrayList<BookMark> result = annotationsDataSoure.getConvertedBookMarks(mContext);
        annotationsDataSoure.close();
        return result;
    }

    /**
     * The pdfannot flag decides the store: PDF marks are deleted by id through
     * AnnotationsDataSource, the others through the bookmarks table. The reload at the end
     * rebuilds data from both stores either way.
     */
    public void deleteBookMark(BookMark mark) {
        if (mark.pdfannot) {
            AnnotationsDataSource annotationsDataSoure = new AnnotationsDataSource(mContext);
            annotationsDataSoure.deleteRecordFrom_Id(mark.getId());
            annotationsDataSoure.close();
        } else {
            deleteEpubBookMark(mark);
        }

        reload();
    }

    /**
     * Filters the current data by exact type and returns a new list, which is empty when nothing
     * matches.
     */
    public List<BookMark> getBookmarksByType(int type) {
        List<BookMark> lcl = new ArrayList<BookMark>();

        for (BookMark mark : data) {
            if (type == mark.type) {
                lcl.add(mark);

            }
        }

        return lcl;
    }

}
