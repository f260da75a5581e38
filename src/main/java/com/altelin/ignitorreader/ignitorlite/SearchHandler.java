package com.altelin.ignitorreader.ignitorlite;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

/**
 * SearchHandler handles:
 *   (a) asynchronous search across all items of epub,
 *   (b) to show progress,
 *   (c) to cancel the search
 *   (d) and also to populate the results even when requested for a chapter, by caching
 *       the last search results.
 */
public class SearchHandler {
    private static final int MAX_RESULTS = 500;

    private String mSearchString;

    // Shared across all instances
    private static String mLastSearchPattern = "";
    private static ArrayList<String> mLastSearchResults;
    private static boolean mLastSearchScopeCurrentChapterOnly = true;
    private static String mLastSearchedBookID = "";
    private static SearchHandler mInstance;

    private BookController mController = null;
    // For all chapters search, this size grows on each chapter search
    private ArrayList<String> mResults = new ArrayList<String>();
    private boolean mLastSpineItemReached = false;
    private ProgressDialog mProgressDialog = null;
    private boolean mSearchCancelled = false;
    private int mNumSpineItemsSearched = 0;
    private long mSearchStartTime = -1;
    private int mNumMatches = 0;
    private boolean mWarningIgnored = false;
    private boolean mCurrentChapterOnly = true;


    public SearchHandler(BookController controller) {
        mController = controller;
        mInstance = this;
    }

    public void search(String searchString, boolean currentChapterOnly) {
        // Return last cached results for same search request
        if(mLastSearchScopeCurrentChapterOnly == currentChapterOnly &&
            searchString.equals(mLastSearchPattern) &&
            mLastSearchedBookID.equals(BookController.getInstance().getCurrentBookID())
            && mLastSearchResults != null)
        {
            mSearchString = searchString;
            mController.onSearchFinished(mLastSearchResults);
            return;
        }

        mCurrentChapterOnly = currentChapterOnly;
        mSearchString = searchString;
        mProgressDialog = new ProgressDialog(mController.getContext());

        String scope = currentChapterOnly ? "in current chapter" : "in the book";
        mProgressDialog.setMessage("Searching for \"" + mSearchString + "\" " + scope + "...");
        mProgressDialog.setMax(1);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "Cancel",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    mSearchCancelled = true;
                    mSearchString = "";
                    finalizeSearch();
                }
            }
        );
        mProgressDialog.show();
        setSearchModeInJs(true);
        mSearchStartTime = System.currentTimeMillis();
        // If search should be done in all chapters, set the flag so that next chapter is opened after search is done in current chapter
        if( !mCurrentChapterOnly ) {
            // Get number of spine items
            mController.loadJS("ReadiumSDK.reader.getSpineItemCount()");
            // Switch to first chapter, which should trigger search in first spine item
            mController.loadJS("ReadiumSDK.reader.openFirstPageInBook();");
        }
        else {
            mController.loadJS("ReadiumSDK.isearchInCurrentSpineItem('" + escapeForJs(mSearchString) + "', false);");
        }
    }

    // Escapes text for use inside a single-quoted JS string literal
    private static String escapeForJs(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void setSearchModeInJs(boolean enabled) {
        mController.loadJS("ReadiumSDK.reader.setSearchMode(" + Boolean.toString(enabled) + ");");
    }

    public void addCurrentSpineItemResults(String searchResults, int numMatches) {
        try {
            // Keep track of both spine items searched and number of matches
            mNumSpineItemsSearched++;
            mNumMatches += numMatches;

            // Update progress dialog, if not null
            if (mProgressDialog != null) {
                mProgressDialog.setProgress(mNumSpineItemsSearched);
            }

            // Prompt user for stopping search if too many matches and user has not decide to ignore it
            if (mNumMatches > MAX_RESULTS && !mWarningIgnored) {
                showContinueSearchWarning(searchResults);
                return;
            }

            continueSearch(searchResults);
        } catch (Exception e) {
            Log.d(ReaderContext.LOG_TAG, e.getMessage());
        }
    }

    private void continueSearch(String searchResults) {
        // Search Cancelled, do not process further
        if (mSearchCancelled) {
            mResults = null;
            finalizeSearch();
        } else if (mLastSpineItemReached || mCurrentChapterOnly) {
            mResults.add(searchResults);
            // Populate data for last book query, only if last spine item is done !!
            mLastSearchScopeCurrentChapterOnly = mCurrentChapterOnly;
            mLastSearchPattern = mSearchString;
            mLastSearchedBookID = BookController.getInstance().getCurrentBookID();
            mLastSearchResults = mResults;
            finalizeSearch();
        } else {
            mResults.add(searchResults);
            // Switch to next chapter
            String query = "ReadiumSDK.reader.openNextSpineItem()";
            mController.loadJS(query);
        }
    }

    private void finalizeSearch() {
        if (mSearchCancelled) {
            mResults = null;
        }

        invalidatePrevChapterSearchResults();

        // Remove loading ...
        mProgressDialog.dismiss();

        setSearchModeInJs(false);

        mController.onSearchFinished(mResults);

    }


    private void showContinueSearchWarning(final String searchResults) {
        mController.runOnHandler(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.hide();

                new IgnitorAlertDialog.Builder(mController.getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.stop_search)
                        .setMessage("More than " + MAX_RESULTS + " matches found !! \nDo you want to stop searching ?")
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mLastSpineItemReached = true;
                                        continueSearch(searchResults);
                                    }
                                }).setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mWarningIgnored = true;
                                        dialog.dismiss();
                                        mProgressDialog.show();
                                        continueSearch(searchResults);
                                    }
                                }).show();
            }
        });
    }

    public void onLastSpineItemReached() {
        mLastSpineItemReached = true;
    }


    public void onSpineItemLoaded(String href) {
        // Skip Cover which does not have body
        if (!mCurrentChapterOnly && "Cover".equalsIgnoreCase(mController.getSectionName(href))) {
            // Open next spine item
            mController.loadJS("ReadiumSDK.reader.openNextSpineItem()");
        }
        else if( !mSearchCancelled && !mSearchString.isEmpty()) {
            mController.loadJS("ReadiumSDK.isearchInCurrentSpineItem('"+escapeForJs(mSearchString)+"', false);");
        }
    }

    public String getSearchString() {
        return mSearchString;
    }

    public void setSpineItemCount(int spineItemCount) {
        if( mProgressDialog != null ) {
            mProgressDialog.setMax(spineItemCount);
        }
    }

    public ArrayList<String> getResults() {
        return mLastSearchResults;
    }

    public boolean isSearchInProgress() {
        if( mProgressDialog != null ) {
            return mProgressDialog.isShowing();
        }
        return false;
    }

    public static void invalidatePrevChapterSearchResults() {
        if(mLastSearchScopeCurrentChapterOnly)  {
            mLastSearchResults = null;
            if( mInstance != null ) {
                mInstance.mController.onSearchModeExit();
            }
        }
    }
}
