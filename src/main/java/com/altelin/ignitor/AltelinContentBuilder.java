package com.altelin.ignitor;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the course objects needed by the Altelin App
 */
public class AltelinContentBuilder {
	/** Declaring String instance for tag identification */
	@SuppressWarnings("unused")
	private static final String TAG = AltelinContentBuilder.class.getSimpleName();
	/** Declaring list of all available books(list of book id's) */
	private static ArrayList<String> allBooksList;
	/** Declaring Map of all available books(Key:book id,value:book path) */
	private static HashMap<String, String> allBooksLocationMap;
	/** Declaring list of all valid books(list of book id's) */
	private static ArrayList<String> validBooks;
	/** Declaring AltelinCourse instances */
	private static AltelinCourse altelinCourse;
	/** Declaring Map of all book's updates(Key:book id,value:book updates) */
	private static HashMap<String, String> bookUpdateinfo;

	/**
	 * This method will call to add the all valid books in the list
	 */
	private static void updateValidBooks() {

		// When the flag is false, validBooks and bookUpdateinfo keep their previous values, which
		// are null if they were never built.
		if (!Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			return;
		} else if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			bookUpdateinfo = new HashMap<String, String>();
			validBooks = new ArrayList<String>();
			String username = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
			ContentResolver cr = IgnitorApplication.getContext().getContentResolver();
			// This query returns only this user's enabled rows, with no sort order.
			Cursor bookCursor = cr.query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, ("user_id" + " LIKE ? and book_status LIKE ?"), new String[]{username, "enabled"}, null);

			if (bookCursor != null) {
				int count = bookCursor.getCount();
				// The total counts rows, including repeated book ids, not distinct valid books.
				AltelinCatalog.getinstance().setTotalEnabledBooks(count);
				bookCursor.moveToFirst();

				while (!bookCursor.isAfterLast()) {
					String URL = bookCursor.getString(bookCursor.getColumnIndex("url"));
					String book_path = bookCursor.getString(bookCursor.getColumnIndex("book_path"));
					String book_id = bookCursor.getString(bookCursor.getColumnIndex("book_id"));
					String update = bookCursor.getString(bookCursor.getColumnIndex("updated_at"));
					// The first row's updated_at wins for a book id. Later duplicates are ignored.
					if (!bookUpdateinfo.containsKey(book_id)) {
						bookUpdateinfo.put(book_id, update);
					}

					// A book without a URL counts as valid only if the folder book_path/book_id
					// exists on disk. A book with a URL is valid regardless.
					if (URL == null || URL.isEmpty()) {
						if (book_path != null && !book_path.isEmpty()) {
							File myDirectory = new File(book_path + "/" + book_id);

							if (myDirectory.exists()) {
								if (!validBooks.contains(book_id)) {
									validBooks.add(book_id);
								}
							}
						}
					} else {
						if (!validBooks.contains(book_id)) {
							validBooks.add(book_id);
						}
					}
					bookCursor.moveToNext();
				}
				bookCursor.close();
			}
			return;
		}
	}

	/**
	 * Each call queries again and replaces the static list, so a list returned earlier does not
	 * reflect later changes.
	 */
	public static ArrayList<String> getValidBooks() {
		updateValidBooks();
		return validBooks;
	}

	/**
	 * This method will call to add the all valid books with respective path to the Map
	 */
	private static void updateAllBooksInfo() {
		allBooksList = new ArrayList<String>();
		allBooksLocationMap = new HashMap<String, String>();
		String username = DeviceUtils.getAltelinID(IgnitorApplication.getContext());
		ContentResolver cr = IgnitorApplication.getContext().getContentResolver();
		// Sorted by purchased_at DESC, so allBooksList holds the most recently purchased books
		// first.
		Cursor bookCursor = cr.query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, ("user_id" + " LIKE ? and book_status LIKE ?"), new String[]{username, "enabled"}, "purchased_at DESC");
		if (bookCursor != null) {
			bookCursor.moveToFirst();
			while (!bookCursor.isAfterLast()) {
				String book_id = bookCursor.getString(bookCursor.getColumnIndex("book_id"));
				String book_path = bookCursor.getString(bookCursor.getColumnIndex("book_path"));
				String URL = bookCursor.getString(bookCursor.getColumnIndex("url"));

				if (!allBooksList.contains(book_id)) {
					allBooksList.add(book_id);
				}
				if (URL == null || URL.isEmpty()) {
					if (book_path != null && !book_path.isEmpty()) {
						File myDirectory = new File(book_path + "/" + book_id);
						if (myDirectory.exists()) {
							String mpath = myDirectory.getPath();
							// A local book overwrites any earlier entry, while a URL book only
							// fills a missing one, so a local path wins. For example, a URL row
							// followed by a local row for the same id leaves the local path.
							allBooksLocationMap.put(book_id, mpath);
						}
					}
				} else {
					if (!allBooksLocationMap.containsKey(book_id)) {
						// A null book_path yields a path that starts with "null/".
						File myDirectory = new File(book_path + "/" + book_id);
						String mpath = myDirectory.getPath();
						allBooksLocationMap.put(book_id, mpath);
					}
				}
				bookCursor.moveToNext();
			}
			bookCursor.close();
		}
		return;

	}

	/**
	 * This method will call to creating a new instance of the AltelinCourse class
	 */
	private static void buildAltelinCourse(Context context) {
		// Valid books are computed first because the course constructor takes validBooks and
		// bookUpdateinfo.
		getValidBooks();
		updateAllBooksInfo();
		AltelinCourse tmpCourse = new AltelinCourse("All Books", allBooksList, allBooksLocationMap, validBooks, bookUpdateinfo);
		altelinCourse = tmpCourse.buildAltelinCourse(tmpCourse);
		AltelinCatalog.getinstance().addCourse(altelinCourse);
		AltelinCatalog.getinstance().setCurrentCourse(altelinCourse);
	}

	/**
	 * This method will call to returning the AltelinCourse instances
	 *
	 * @return AltelinCourse instances
	 */
	public static AltelinCourse getAltelinCourse(Context context) {
		// The first built course is cached. refreshData is the way to rebuild it.
		if (AltelinContentBuilder.altelinCourse != null) {
			return (AltelinContentBuilder.altelinCourse);
		} else {
			buildAltelinCourse(context);
			return AltelinContentBuilder.altelinCourse;
		}
	}

	/**
	 * This method will call to update the catalog with available books data
	 */
	public static void refreshData(Context context) {
		// Catalog data is refreshed before a new course is built, added and made current.
		AltelinCatalog.getinstance().refreshAllCourseData(context);
		buildAltelinCourse(context);
	}
}
