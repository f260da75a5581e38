package com.altelin.android.lib.utils;

import com.altelin.android.lib.pojos.BookEntry;
import com.google.gson.Gson;

/**
 * Reads a book's details (the portal's answer, or a side-loaded "_details.json" file) into a
 * BookEntry; its JSON names are the BookEntry field names.
 */
public class BookReader {

	/**
	 * Null when the text is missing or not a book.
	 */
	public static BookEntry getBookFromJsonString(String json) {
		try {
			BookEntry book = new Gson().fromJson(json, BookEntry.class);
			return book == null || book.bookId == null ? null : book;
		} catch (Exception e) {
			Log.e("BookReader", "Not a book: " + e.getMessage());
			return null;
		}
	}
}
