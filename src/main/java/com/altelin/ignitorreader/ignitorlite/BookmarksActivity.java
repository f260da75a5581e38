/*
 * Shows the saved bookmarks, notes, highlights and underlines in a list. The user can narrow the
 * list to the current book or show all books, search the text, sort by date or by location, and
 * pick one entry to send back to the caller. onResume rebuilds the layout and adapter each time
 * and reads the "current_bookname" extra. It then starts a BookmarkReload limited to that book.
 * Both AsyncTask subclasses call the adapter off the main thread behind a progress dialog the user
 * cannot cancel, then swap the adapter's contents in onPostExecute. onPause cancels both tasks and
 * finishes the activity.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.List;

public class BookmarksActivity extends Activity {

	private ListView bookmarksListView = null;
	/**
	 * Created once in onCreate and handed to every adapter that onResume builds; the adapter reads
	 * entries from it on each reload and filter.
	 */
	private BookMarks bookmarks = null;
	private BookmarksAdapter bookmarksAdapter = null;
	
	private SearchView mSearchView;
	protected BookmarkSearchFilter bookmarkSearchFilter;
	private BookmarkReload bookMarkReload;
	/**
	 * Book id used by BookmarkReload when the all-books box is unchecked; it stays empty if the
	 * intent lacks "current_bookname", and the adapter's reload treats empty as no filter.
	 */
	private String BOOKMARK_TRACKER_TOKEN = "";
	
	/**
	 * Stays true until the first BookmarkReload finishes, so before then an empty string in
	 * onQueryTextChange does not start a filter run.
	 */
	private boolean firstTime = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookmarks = new BookMarks(this);
		setOrientation();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent runs before onResume, so storing the new intent here lets onResume read its
		// extras instead of the old ones.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Empties BookController's static deletedBookmarks collection each time this screen comes
		// to the front.
		BookController.deletedBookmarks.clear();
			setContentView(R.layout.ignitor_bookmarks_listpdf);
		if (getIntent().getExtras() != null) {
			
			if (getIntent().getExtras().containsKey("current_bookname")) {
				BOOKMARK_TRACKER_TOKEN = getIntent().getExtras().getString("current_bookname","");
			}
			
		}
			bookmarksListView = (ListView) findViewById(R.id.ignitor_bookmarks_listview);
			
			// The adapter starts out holding the full list from bookmarks.getBookMarks(); the
			// reload started at the end of this method narrows it.
			bookmarksAdapter = new BookmarksAdapter(this,R.layout.ignitor_bookmark_view,bookmarks,bookmarksListView);
			bookmarksListView.setAdapter(bookmarksAdapter);
			bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						BookMark bookMark = bookmarksAdapter.getItem(position);
						Intent intent = new Intent();
						// The caller gets the id, the data value (under "bookpath") and the CFI of
						// the chosen entry, together with RESULT_OK.
						intent.putExtra("bookmarkid",bookMark.getId());
						intent.putExtra("bookpath",bookMark.getData());
						intent.putExtra("bookmarkcfi",bookMark.getCfi());
						setResult(RESULT_OK, intent);
						finish();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			mSearchView = (SearchView) findViewById(R.id.ignitor_bookmarks_list_searchbox);
			
			mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					
					// Both branches start a filter; an empty query makes the adapter fall back to
					// reload(currentBookName), which restores the list without a search.
					if (query != null && !query.isEmpty()) {
						bookmarkSearchFilter = new BookmarkSearchFilter();
						bookmarkSearchFilter.execute(query);
						mSearchView.clearFocus();
						return true;
					} else {
						bookmarkSearchFilter = new BookmarkSearchFilter();
						bookmarkSearchFilter.execute("");
						mSearchView.clearFocus();
						return true;
					}
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					
					// Once the first load is done, clearing the box restores the list without a
					// submit; returning false keeps SearchView's default handling.
					if (newText != null && newText.isEmpty() && !firstTime){
						bookmarkSearchFilter = new BookmarkSearchFilter();
						bookmarkSearchFilter.execute("");
	
					}
					return false;
				}
			});
			
			CheckBox allBooks = (CheckBox) findViewById(R.id.ignitor_bookmark_list_bookslist);
				// When the box is checked, no reload runs here and the adapter keeps the full,
				// unsorted list it was built with.
				if (!allBooks.isChecked()) {
					bookMarkReload = new BookmarkReload();
					bookMarkReload.execute("false");
				}
			
	}

	public void allBookmarks(View view) {
		// Sends "true" or "false" from the checkbox state; doInBackground takes "true" to mean all
		// books.
		String checked = String.valueOf(((CheckBox)view).isChecked());
		bookMarkReload = new BookmarkReload();
		bookMarkReload.execute(checked);
	}
	
	class BookmarkReload extends AsyncTask<String, Void, List<BookMark>> {

		private ProgressDialog bookmarkReloadProgressDialog;

		@Override
		protected void onPostExecute(List<BookMark> result) {
			super.onPostExecute(result);
			bookmarkReloadProgressDialog.dismiss();
			// From here on, an empty query text in the search box triggers a filter run.
			firstTime  = false;
			bookmarksAdapter.clear();
			bookmarksAdapter.addAll(result);
			bookmarksAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<BookMark> doInBackground(String... params) {
			// reload also stores its argument as the adapter's currentBookName, which later text
			// searches use to limit their matches.
			if (params[0].equalsIgnoreCase("true")) {
				return bookmarksAdapter.reload("");
			} else {
				return bookmarksAdapter.reload(BOOKMARK_TRACKER_TOKEN);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Clears any old query so the search box matches the list this reload produces.
			mSearchView.setQuery("", false);
			mSearchView.clearFocus();
			
			bookmarkReloadProgressDialog = new ProgressDialog(BookmarksActivity.this);
			bookmarkReloadProgressDialog.setTitle("Filtering...");
			bookmarkReloadProgressDialog.setMessage("Please wait.");
			bookmarkReloadProgressDialog.setCancelable(false);
			bookmarkReloadProgressDialog.setIndeterminate(true);
			bookmarkReloadProgressDialog.show();
		}
	}
	
	class BookmarkSearchFilter extends AsyncTask<String, Void, List<BookMark>> {

		private ProgressDialog bookmarkSearchDialog;

		@Override
		protected void onPostExecute(List<BookMark> result) {
			super.onPostExecute(result);
			bookmarkSearchDialog.dismiss();
			bookmarksAdapter.clear();
			bookmarksAdapter.addAll(result);
			bookmarksAdapter.notifyDataSetChanged();
		}

		@Override
		protected List<BookMark> doInBackground(String... params) {
			if (params[0] != null && !params[0].isEmpty()) {
				// For any non-null input both branches pass the same value; only a null parameter
				// becomes "".
				return bookmarksAdapter.setTextFilter(params[0]);
			} else {
				return bookmarksAdapter.setTextFilter("");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bookmarkSearchDialog = new ProgressDialog(BookmarksActivity.this);
			bookmarkSearchDialog.setTitle("Filtering...");
			bookmarkSearchDialog.setMessage("Please wait.");
			bookmarkSearchDialog.setCancelable(false);
			bookmarkSearchDialog.setIndeterminate(true);
			bookmarkSearchDialog.show();
		}
	}
	
	/**
	 * The view's tag holds the direction to apply next. For example, tag "inc" sorts ascending,
	 * then sets the tag to "dec" and shows the down arrow, so the next tap sorts descending. Both
	 * sorts reorder the adapter's backing list in place.
	 */
	public void sort(View view) {
		int viewId = view.getId();
		String order = (String) view.getTag();
		TextView sortui = (TextView) view;
		if (viewId == R.id.ignitor_bookmark_list_sortdate) {
			bookmarksAdapter.sortListDate(order,null);
			bookmarksAdapter.notifyDataSetChanged();
			if (order.equalsIgnoreCase("inc")) {
				view.setTag("dec");
				sortui.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.sort_arrows_down, 0);
			} else {
				view.setTag("inc");
				sortui.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.sort_arrows_up, 0);
			}
		} else if (viewId == R.id.ignitor_bookmark_list_sortlocation) {
			bookmarksAdapter.sortListLocation(order,null);
			bookmarksAdapter.notifyDataSetChanged();
			if (order.equalsIgnoreCase("inc")) {
				view.setTag("dec");
				sortui.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.sort_arrows_down, 0);
			} else {
				view.setTag("inc");
				sortui.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.sort_arrows_up, 0);
			}
		}
	}
	
	private void setOrientation() {
		SharedPreferences settings = null;
		if ((settings = getSharedPreferences("ORIENTATION",
		Context.MODE_PRIVATE)) == null)
		return;

		// The stored value selects the mode: 0 follows the sensor, 1 forces landscape, 2 forces
		// portrait. A missing key (-1) or any other value leaves the orientation as it is.
		int orient = settings.getInt("orientation", -1);
		
		if (orient != -1) {
		if (orient == 0) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else if (orient == 1)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orient == 2)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		try {
			if (bookmarkSearchFilter!=null){
				// After cancel, onPostExecute does not run, so its dismiss never happens and the
				// dialog must be closed here; any exception is caught and only printed.
				bookmarkSearchFilter.cancel(true);
				bookmarkSearchFilter.bookmarkSearchDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bookMarkReload!=null){
				bookMarkReload.cancel(true);
				bookMarkReload.bookmarkReloadProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Leaving the screen ends it, so the next visit starts again from onCreate.
		finish();
	}
}
