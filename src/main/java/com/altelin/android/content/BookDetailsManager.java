package com.altelin.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.DeviceUtils;

import java.io.File;

/**
 * Keeps the signed-in user's rows in BookDetailsContentProvider in step with the book details
 * the portal (or a side-loaded details file) describes.
 */
public class BookDetailsManager {
	private static final String TAG = "BookDetailsManager";
	private static final String BOOKS_FOLDER = "/data/data/com.schand.mystudygear/books/";

	/**
	 * A null entry (details that could not be fetched) writes nothing.
	 * A new book is enabled and lies at the power chip location until it is downloaded.
	 */
	public static void insertBookDetails(BookEntry bookEntry, Context context) {
		if (bookEntry == null) {
			return;
		}
		ContentValues values = getValues(bookEntry);
		values.put("user_id", DeviceUtils.getAltelinID(context, TAG));
		values.put("book_id", bookEntry.bookId);
		values.put("book_status", "enabled");
		values.put("book_path", Constants.getPowerChipLocation() + "/");
		context.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, values);
	}

	/**
	 * Refreshes the details; the path is only set where no location was known ("null/").
	 */
	public static void updateBookDetails(BookEntry bookEntry, Context context) {
		if (bookEntry == null) {
			return;
		}
		String altelinId = DeviceUtils.getAltelinID(context, TAG);
		context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, getValues(bookEntry),
				"user_id LIKE ? and book_id LIKE ?", new String[] { altelinId, bookEntry.bookId });
		ContentValues path = new ContentValues();
		path.put("book_path", Constants.getPowerChipLocation() + "/");
		context.getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, path,
				"user_id LIKE ? and book_id LIKE ? and book_path LIKE ?", new String[] { altelinId, bookEntry.bookId, "null/" });
	}

	/**
	 * True when the signed-in user has a row for the book.
	 */
	public static boolean isBookAssigned(Context context, String bookId) {
		Cursor cursor = context.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI,
				BookDetailsContentProvider.projection, "user_id LIKE ? and book_id LIKE ?",
				new String[] { DeviceUtils.getAltelinID(context, TAG), bookId }, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * True when the book's folder is in the books folder, i.e. it has been downloaded.
	 */
	public static boolean doesBookExists(String bookId) {
		return new File(BOOKS_FOLDER + bookId).exists();
	}

	private static ContentValues getValues(BookEntry bookEntry) {
		ContentValues values = new ContentValues();
		values.put("name", bookEntry.bookName);
		values.put("url", bookEntry.bookUrl);
		values.put("hash_value", bookEntry.bookHash);
		values.put("size", bookEntry.bookSize);
		values.put("key", bookEntry.bookKey);
		values.put("start_date", "" + bookEntry.bookStartDate);
		values.put("end_date", "" + bookEntry.bookEndDate);
		values.put("assigned_via", bookEntry.assignedVia);
		values.put("on_store", "" + bookEntry.onStore);
		values.put("purchased_guid", bookEntry.purchasedGuid);
		values.put("purchased_at", bookEntry.bookPurchaseTime);
		values.put("updated_at", bookEntry.updatedAt);
		return values;
	}
}
