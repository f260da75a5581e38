/*
 * Pairs a book ID with an integer status and prints both as JSON.
 */
package com.altelin.android.lib.pojos;

import com.google.gson.Gson;

public class BookStatusEntry {
	public String book_id;
	public int status;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
