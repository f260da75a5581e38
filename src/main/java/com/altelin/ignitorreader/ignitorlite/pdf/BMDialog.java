/*
 * Lists bookmarks in a panel dialog through an adapter that loads, filters and sorts them, and
 * opens the chosen one through the PDF controller. On creation it loads the current book's
 * bookmarks in the background, keyed by the book file name without extension, and a checkbox
 * switches between that token and an empty one. Search text is applied by a second background
 * task. Both tasks replace the adapter's contents on the UI thread while a non-cancellable
 * progress dialog is shown. Dismissing cancels any running task and asks the controller to
 * regenerate the page.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.BookMarks;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.List;

public class BMDialog extends Dialog {
    private ListView bookmarksListView = null;
    private PDFController controller;
    private BookMarks bookmarks = null;
    private PDFBookmarksAdapter bookmarksAdapter = null;
    private SearchView mSearchView;
    /**
     * Set in onCreate to the book file name without extension, and passed to the adapter's reload
     * when the all-bookmarks checkbox is unchecked.
     */
    private String BOOKMARK_TRACKER_TOKEN = "";
    private BookmarkReload bookMarkReload;
    protected BookmarkSearchFilter bookmarkSearchFilter;
    private BookModel bookModel;
    /**
     * Stays true until the first reload finishes, so clearing the search box before then starts no
     * filter task.
     */
    private boolean firstTime = true;

    public BMDialog(Context context, PDFController controller, BookModel bookModel) {
        super(context, android.R.style.Theme_Light_Panel);
        this.controller = controller;
        this.bookModel = bookModel;
        bookmarks = controller.bookMarks;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears a static list shared through BookController each time the dialog is created.
        BookController.deletedBookmarks.clear();

        BOOKMARK_TRACKER_TOKEN = FileUtils.getNameWithoutExtension(controller.getBookPath());
        setContentView(R.layout.ignitor_bookmarks_listpdf);
        bookmarksListView = (ListView) findViewById(R.id.ignitor_bookmarks_listview);
        bookmarksAdapter = new PDFBookmarksAdapter(controller.getContext(), R.layout.ignitor_bookmark_view, bookmarks, bookmarksListView, bookModel, controller);

        bookmarksListView.setAdapter(bookmarksAdapter);
        bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    BookMark bookmark = bookmarksAdapter.getItem(i);
                    // The dialog is dismissed before the bookmark opens, so the task cancellations
                    // and page regeneration in dismiss run first; any failure here is only
                    // printed.
                    BMDialog.this.dismiss();
                    controller.openBookMark(bookmark);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        mSearchView = (SearchView) findViewById(R.id.ignitor_bookmarks_list_searchbox);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A fresh task is created on each submit because an AsyncTask instance can be
                // executed only once; null and empty queries both run with an empty filter.
                bookmarkSearchFilter = new BookmarkSearchFilter();
                if (query != null && !query.isEmpty())
                    bookmarkSearchFilter.execute(query);
                else
                    bookmarkSearchFilter.execute("");
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only a box emptied after the first reload reruns the filter; returning false
                // leaves the default handling of the change to the SearchView.
                if (query != null && query.isEmpty() && !firstTime) {
                    bookmarkSearchFilter = new BookmarkSearchFilter();
                    bookmarkSearchFilter.execute("");
                }
                return false;
            }
        });

        CheckBox bookslist = (CheckBox) findViewById(R.id.ignitor_bookmark_list_bookslist);
        // Loads this book's bookmarks at start only when the checkbox begins unchecked; the
        // "false" argument selects the book token in doInBackground.
        if (!bookslist.isChecked()) {
            bookMarkReload = new BookmarkReload();
            bookMarkReload.execute("false");
        }

        TextView sortDate = (TextView) findViewById(R.id.ignitor_bookmark_list_sortdate);
        sortDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort(v);
            }
        });

        TextView sortLoc = (TextView) findViewById(R.id.ignitor_bookmark_list_sortlocation);
        sortLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort(v);

            }
        });

        bookslist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allBookmarks(v);

            }
        });

    }

    @Override
    public void dismiss() {
        // Each cancel sits in its own try, so a failure while cancelling the search does not skip
        // the reload cancel or the page regeneration.
        super.dismiss();
        try {
            if (bookmarkSearchFilter != null)
                bookmarkSearchFilter.cancel(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (bookMarkReload != null)
                bookMarkReload.cancel(true);
            controller.regeneratePage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the new checked state as "true" or "false": checked reloads with an empty token, and
     * unchecked reloads with this book's token.
     */
    public void allBookmarks(View view) {
        boolean on = ((CheckBox) view).isChecked();
        bookMarkReload = new BookmarkReload();
        bookMarkReload.execute(String.valueOf(on));
    }

    /**
     * Each sort header is expected to carry a String tag of inc or dec. The current tag is handed
     * to the adapter, then flipped and paired with a matching arrow. After sorting with inc the
     * tag becomes dec and the down arrow shows, so the next tap sorts the other way.
     */
    public void sort(View view) {
        int id = view.getId();
        String tag = (String) view.getTag();
        TextView tv = (TextView) view;
        if (id == R.id.ignitor_bookmark_list_sortdate) {
            bookmarksAdapter.sortListDate(tag, null);
            bookmarksAdapter.notifyDataSetChanged();
            if (tag.equalsIgnoreCase("inc")) {
                view.setTag("dec");
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_arrows_down, 0);
            } else {
                view.setTag("inc");
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_arrows_up, 0);
            }
        } else if (id == R.id.ignitor_bookmark_list_sortlocation) {
            bookmarksAdapter.sortListLocation(tag, null);
            bookmarksAdapter.notifyDataSetChanged();
            if (tag.equalsIgnoreCase("inc")) {
                view.setTag("dec");
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_arrows_down, 0);
            } else {
                view.setTag("inc");
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_arrows_up, 0);
            }
        }
    }

    class BookmarkReload extends AsyncTask<String, Void, List<BookMark>> {
        private ProgressDialog bookmarkReloadProgressDialog;

        @Override
        protected void onPostExecute(List<BookMark> bookmarks) {
            super.onPostExecute(bookmarks);
            bookmarkReloadProgressDialog.dismiss();
            firstTime = false;
            bookmarksAdapter.clear();
            bookmarksAdapter.addAll(bookmarks);
            bookmarksAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<BookMark> doInBackground(String... params) {
            // Matches, ignoring case, the string built from the checkbox state in onCreate or
            // allBookmarks.
            if (params[0].equalsIgnoreCase("true")) {
                return bookmarksAdapter.reload("");
            } else {
                return bookmarksAdapter.reload(BOOKMARK_TRACKER_TOKEN);
            }

        }

        @Override
        protected void onPreExecute() {
            // Empties and unfocuses the search box before the reload starts; the progress dialog
            // cannot be cancelled by the user.
            super.onPreExecute();
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            bookmarkReloadProgressDialog = new ProgressDialog(controller.getContext());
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
        protected void onPostExecute(List<BookMark> bookmarks) {
            super.onPostExecute(bookmarks);
            bookmarkSearchDialog.dismiss();
            bookmarksAdapter.clear();
            bookmarksAdapter.addAll(bookmarks);
            bookmarksAdapter.notifyDataSetChanged();
        }

        @Override
        protected List<BookMark> doInBackground(String... params) {
            if (params[0] != null && !params[0].isEmpty()) {
                return bookmarksAdapter.setTextFilter(params[0]);
            } else {
                return bookmarksAdapter.setTextFilter("");

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bookmarkSearchDialog = new ProgressDialog(controller.getContext());
            bookmarkSearchDialog.setTitle("Filtering...");
            bookmarkSearchDialog.setMessage("Please wait.");
            bookmarkSearchDialog.setCancelable(false);
            bookmarkSearchDialog.setIndeterminate(true);
            bookmarkSearchDialog.show();
        }
    }

}
