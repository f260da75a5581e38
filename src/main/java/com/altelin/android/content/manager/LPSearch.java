/*
 * Drives in-page search over a PageProvider, reading matches from its searchEntries and
 * searchIndex and drawing the current match's rectangle as a highlight on the main view. The next
 * and previous buttons step through those matches. The search bar in the view holder appears when
 * a search runs, and hideTask hides it 15 seconds later. Each search or button press cancels the
 * pending hide and posts a new one, so the bar stays up while the user keeps working.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

public class LPSearch {

    private Context context;
    private PageProvider pageProvider;

    private LPViewHolder viewHolder;
    private Handler handler;

    /**
     * Every show and step uses this one instance, so removeCallbacks can cancel the single pending
     * hide before a new one is posted.
     */
    private Runnable hideTask;

    public LPSearch (
            final LPController.LPView mMainView,
            Context context,
            PageProvider pageProvider,
            LPViewHolder viewHolder) {

        this.context = context;
        this.pageProvider = pageProvider;
        this.viewHolder = viewHolder;

        handler = new Handler();

        hideTask = new Runnable() {
            public void run() {
                hideSearchControls();
            }
        };
        viewHolder.searchNext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoNextSearch();
                    }
                });
        viewHolder.searchPrev.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoPreivousSearch();
                    }
                });

    }

    /**
     * The search runs from the dismiss listener, so it fires only when the dialog closes with
     * non-null text and its search switch enabled.
     */
    public void doQuickSearch() {
        final QuickSearchDialog qdialog =
                new QuickSearchDialog(context);
        qdialog.setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                String text = qdialog.getText();
                if (text != null && qdialog.searchEnabled()) {
                    performSearch(text);
                }
            }
        });
        qdialog.show();
    }

    public void performSearch(String text) {
        handler.removeCallbacks(hideTask);
        // A null pattern is passed on as an empty string.
        pageProvider.doSearch(text == null ? "" : text);
        showSearchControls();
    }

    private void gotoNextSearch() {
        handler.removeCallbacks(hideTask);
        ArrayList<SearchEntry> rects;
        int index;
        rects = pageProvider.searchEntries;

        // The index moves only while a next slot exists. With 3 entries and searchIndex 2 the
        // candidate is 3, so nothing changes, but the hide timer still restarts.
        index = pageProvider.searchIndex + 1;
        if (index < rects.size()) {
            pageProvider.searchIndex++;
            gotoSearch(rects.get(index));
        }
        handler.postAtTime(hideTask, SystemClock.uptimeMillis() + 15000);
    }

    private void gotoPreivousSearch() {
        handler.removeCallbacks(hideTask);
        ArrayList<SearchEntry> rects;
        int index;
        rects = pageProvider.searchEntries;

        index = pageProvider.searchIndex;
        // Stepping stops at the first entry. The entry shown is the old index minus one, which
        // equals the decremented searchIndex.
        if (pageProvider.searchIndex > 0) {
            pageProvider.searchIndex--;
            gotoSearch(rects.get(index - 1));
        }
        handler.postAtTime(hideTask, SystemClock.uptimeMillis() + 15000);
    }

    private void showSearchControls() {
        viewHolder.searchEntryBar.setVisibility(View.VISIBLE);
        handler.postAtTime(hideTask, SystemClock.uptimeMillis() + 15000);
    }

    private void hideSearchControls() {
        // Passing null clears the highlight as the bar goes away.
        viewHolder.mMainView.showSearchHL(null);
        viewHolder.searchEntryBar.setVisibility(View.GONE);
    }

    private void gotoSearch(SearchEntry r) {
        viewHolder.mMainView.showSearchHL(r.rect);
        viewHolder.mMainView.invalidate();
    }
}
