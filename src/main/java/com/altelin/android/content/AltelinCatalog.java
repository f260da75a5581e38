/*
 * Holds one shared catalog of courses, keyed by course name, along with the course, book and
 * content path that the rest of the app is working with. refreshAllCourseData reads the current
 * user's enabled books from the book details provider. It builds an "All Books" course from them
 * and makes that course current. setCurrentBookId then finds a book in the current course. If the
 * course has no books loaded, it first loads them from each book folder's bookpackage.json, then
 * fills the book's access info cache. The lookups that iterate coursesList need at least one
 * addCourse call first, because the map is only created there.
 */
package com.altelin.android.content;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.AccessInfoCacheBuilder;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class represents the catalog of books.
 */
public class AltelinCatalog {

	/**
	 * Created on the first getinstance call and returned to every later caller, so all course and
	 * book state here is shared.
	 */
	private static AltelinCatalog sInstance = null;
	/**
	 * Stays null until the first addCourse call.
	 */
	private HashMap<String, AltelinCourse> coursesList = null;
	private AltelinCourse currentCourse = null;
	private AltelinBook currentBook = null;
	/**
	 * When non-null, getContentPath returns this instead of the current book's folder.
	 */
	private String contentItemPath;
	private int enabledBooksCount;
    private boolean isPackage = false;

    /**
	 * Private constructor
	 */
	private AltelinCatalog() {
	}

    public boolean isPackage() {
        return isPackage;
    }

    public void setPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    /**
	 * Returns the shared instance, creating it on first use
	 */
	public static AltelinCatalog getinstance() {
		if (sInstance == null) {
			sInstance = new AltelinCatalog();
		}
		return sInstance;
	}

	/**
	 * This method adds a course to the catalog
	 * 
	 * @param course
	 */
	public void addCourse(AltelinCourse course) {
		if (coursesList == null) {
			coursesList = new HashMap<String, AltelinCourse>();
		}
		// A course with a name already present replaces the earlier entry.
		coursesList.put(course.getCourseName(), course);
	}

	/**
	 * This method return the hashmap that contains all courses from the
	 * catalog.
	 * 
	 * @return courses from the catalog
	 */
	public HashMap<String, AltelinCourse> getCourses() {
		return coursesList;
	}

	/**
	 * Returns the course specified by the course name parameter
	 * 
	 * @param courseName
	 * @return altelin course
	 */
	public AltelinCourse getCourse(String courseName) {
		// Returns null for an unknown name.
		return coursesList.get(courseName);
	}

	public void setCurrentCourse(AltelinCourse course) {
		currentCourse = course;
	}

	public AltelinCourse getCurrentCourse() {
		return currentCourse;
	}

	public AltelinBook getCurrentBook() {
		return currentBook;
	}
	public void setCurrentBook(AltelinBook book) {
		currentBook = book;
	}
	public void buildAccessinfoCache(AltelinBook book, boolean refresh) {
		if (book != null) {
			// The cache is built only when missing or when refresh is true, so refresh=false keeps
			// an existing cache.
			if (book.getAccessInfoCacheMap() == null || refresh) {
				book.setAccessInfoCacheMap(new AccessInfoCacheBuilder()
						.getCache(book.getBookId()));
			}
		}
	}

	/**
	 * Sets the current book to the Book with the given bookId .If no book
	 * exists it builds the course with the booklocation available
	 * 
	 * @param bookId
	 */
	public void setCurrentBookId(String bookId) {
		if (currentCourse != null) {
			// When the current course lacks the id, buildAndSetCourse may switch currentCourse,
			// and the lookup below uses that new course. The current book can still end up null if
			// no matching bookpackage.json was found.
			if (currentCourse.getBookById(bookId) == null) {
				buildAndSetCourse(bookId);
			}
			setCurrentBook(currentCourse.getBookById(bookId));
			buildAccessinfoCache(currentBook, false);
		} else {
			Log.d("Catalog", "currentCourse is null");
		}
	}

	private void buildAndSetCourse(String bookId) {
		// Every course that lists the id is visited, so the last match in HashMap iteration order
		// becomes current.
		for (AltelinCourse course : coursesList.values()) {
			ArrayList<String> booklist = course.getBookList();
			if (booklist.contains(bookId)) {
				// Books are loaded only into a course whose index map is empty, so a course that
				// already has books is left as it is.
				if (course.getBookMapByIndex().size() == 0) {
					for (int i = 0; i < booklist.size(); i++) {
						String book = booklist.get(i);
						String bookSrcDir = course.getBookLocationMap().get(
								book);
						// A book whose folder has no bookpackage.json is skipped, leaving its
						// index unfilled. For example, with the list [a, b, c] and only b missing
						// the file, indices 0 and 2 are filled.
						if (new File(bookSrcDir + "/" + "bookpackage.json")
								.exists()) {
							AltelinBook altelinBook = new AltelinBook(
									IgnitorApplication.getContext(), bookSrcDir
											+ "/" + "bookpackage.json");
							altelinBook.setBookFilePath(bookSrcDir);
							course.addBooksInBookMap(i, altelinBook);
						}
					}
				}
				setCurrentCourse(course);
			}
		}
	}

	/**
	 * Builds a book from the first course whose folder for the id has a bookpackage.json. For an
	 * unmapped id the path becomes "null/bookpackage.json" through string concatenation.
	 */
	public String getBookName(String bookId, Context context) {
		for (AltelinCourse course : coursesList.values()) {
			String bookSrcDir = course.getBookLocationMap().get(bookId);
			if (new File(bookSrcDir + "/" + "bookpackage.json").exists()) {
				AltelinBook altelinBook = new AltelinBook(context, bookSrcDir
						+ "/" + "bookpackage.json");
				altelinBook.setBookFilePath(bookSrcDir);
				return altelinBook.getDisplayName();
			}
		}
		Log.d("Catalog", "No book found for id " + bookId);
		return null;
	}

	/**
	 * 
	 * @return contentItemPath if set, else the current book's file path, else
	 *         an empty string
	 */
	public String getContentPath() {
		if (contentItemPath != null) {
			return contentItemPath;
		} else if (currentBook != null) {
			return currentBook.getBookFilePath();
		} else
			return "";
	}
	public void setContentItemPath(String path) {
		contentItemPath = path;
	}
	public void setTotalEnabledBooks(int booksCount) {
		enabledBooksCount = booksCount;
	}

	public int getTotalEnabledBooks() {
		return enabledBooksCount;
	}

	/**
	 * Returns null when no course contains the id.
	 */
	public AltelinBook getBookWithId(String bookId) {
		for (AltelinCourse course : coursesList.values()) {
			if (course.containsBookWithId(bookId))
				return course.getBookById(bookId);
		}
		return null;
	}

	/**
	 * Reads the user's enabled books from the book details provider and
	 * builds the "All Books" course from them, making it the current course.
	 * 
	 * @param context
	 *            of the application
	 */
	public void refreshAllCourseData(Context context) {
		// Keeps one date per book, from the first row seen. Because rows are sorted by
		// purchased_at descending, this is the row with the latest purchase.
		HashMap<String, String> bookPurchasedDate = new HashMap<String, String>();
		ArrayList<String> purchasedBooksList = new ArrayList<String>();
		HashMap<String, String> bookLocationMap = new HashMap<String, String>();
		ArrayList<String> downloadedBooksList = new ArrayList<String>();

		String _clientId = DeviceUtils.getAltelinID(context,
				"CourseScreenActivity");
		Cursor mCursor = null;

		try {
			mCursor = context.getContentResolver().query(
					BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					"user_id LIKE ? and book_status LIKE ?",
					new String[] { _clientId, "enabled" },
					"purchased_at DESC");
		} catch (SQLException e) {
			Log.e("AltelinCatalog", e.getMessage());
			return;
		}
		// A null cursor leaves the catalog unchanged.
		if (mCursor == null) {
			return;
		}

		try {
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				String bookID = mCursor
						.getString(mCursor
								.getColumnIndex("book_id"));
				String bookpath = mCursor
						.getString(mCursor
								.getColumnIndex("book_path"));
				String url = mCursor
						.getString(mCursor
								.getColumnIndex("url"));
				String purchasedDate = mCursor
						.getString(mCursor
								.getColumnIndex("updated_at"));

				// A book counts as downloaded if it has a url. Without a url, it counts only if
				// the folder bookpath/bookID exists.
				if (url != null && !url.isEmpty()) {
					if (!downloadedBooksList.contains(bookID)) {
						downloadedBooksList.add(bookID);
					}
				} else if (bookpath != null && !bookpath.isEmpty()) {
					if (new File(bookpath + "/" + bookID).exists()) {
						if (!downloadedBooksList.contains(bookID)) {
							downloadedBooksList.add(bookID);
						}
					}
				}

				if (!bookPurchasedDate.containsKey(bookID)) {
					bookPurchasedDate.put(bookID, purchasedDate);
				}

				if (!purchasedBooksList.contains(bookID)) {
					purchasedBooksList.add(bookID);
				}
				// With a url, the location is recorded once per id without checking the folder.
				// Without one, it is recorded only if the folder exists, and later rows for the
				// same id overwrite it.
				if (url != null && !url.isEmpty()) {
					if (!bookLocationMap.containsKey(bookID)) {
						String bookLocation = new File(bookpath + "/" + bookID)
								.getPath();
						bookLocationMap.put(bookID, bookLocation);
					}
				} else if (bookpath != null && !bookpath.isEmpty()) {
					if (new File(bookpath + "/" + bookID).exists()) {
						String bookLocation = new File(bookpath + "/" + bookID)
								.getPath();
						bookLocationMap.put(bookID, bookLocation);
					}
				}
				mCursor.moveToNext();
			}

			AltelinCourse course = new AltelinCourse("All Books",
					purchasedBooksList, bookLocationMap, downloadedBooksList,
					bookPurchasedDate);
			// The course returned by buildAltelinCourse is the one stored and made current.
			course = course.buildAltelinCourse(course);
			addCourse(course);
			setCurrentCourse(course);
		} catch (SQLException e) {
			Log.e("AltelinCatalog", e.getMessage());

		} finally {
			// Runs after a normal read or a caught SQLException. Other exceptions still propagate,
			// after the cursor is closed.
			mCursor.close();
		}
	}
}
