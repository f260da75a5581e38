package com.altelin.android.lib.utils;

import com.altelin.android.lib.pojos.BookStatusEntry;
import com.google.gson.Gson;

/**
 * Reads the portal's list of the user's books (book_id and status of each) into BookStatusEntry rows.
 */
public class BookListReader {

	/**
	 * Null when the text is missing or not a list of books.
	 */
	public static BookStatusEntry[] getBookListFromJsonString(String json) {
		try {
			return new Gson().fromJson(json, BookStatusEntry[].class);
		} catch (Exception e) {
			Log.e("BookListReader", "Not a book list: " + e.getMessage());
			return null;
		}
	}
}
