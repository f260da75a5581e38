/*
 * Shows in-book text search results as a paged list and hands the chosen match back to the caller.
 * The query arrives in the launching intent's "SearchPattern" extra. Searching runs on worker
 * threads in batches, started either by the search button through an AsyncTask that first clears
 * the previous results, or by the scroll listener when the footer comes into view. Each batch
 * walks the virtual book's PDFs, logical pages and content pages from a cursor kept in
 * IterationInfo, and adds highlighted SearchResultEntry objects to the shared mResults list, which
 * the UI thread hands to the adapter. The loadingMore and endOfResults flags decide when a new
 * batch may start, and tapping a result returns its logical page number and the query with
 * RESULT_OK.
 */
package com.altelin.ignitor;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.manager.LPSearchListAdapter;
import com.altelin.android.content.manager.SearchResultEntry;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.AccessInfo.LicenseStatus;
import com.altelin.android.lib.utils.Log;
import com.altelin.content.InValidContentException;
import com.altelin.content.PDFCore;
import com.altelin.ignitor.VirtualBook.LogicalPage;
import com.altelin.livepage.utils.Chapter;
import com.altelin.ui.tools.Utils;
import com.radaee.pdf.Chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResultsActivity extends ListActivity {
  /**
   * Result-intent extras: the logical page number of the chosen match and the query in use when it
   * was chosen.
   */
  public static final String KEY_LOCIGAL_PAGE_NUM =
      "KEY_LOCIGAL_PAGE_NUM";
  public static final String KEY_SEARCH_STRING =
      "KEY_SEARCH_STRING";

  private TextView mNoMatchesFoundTextView = null;
  private EditText mEditSearch = null;
  private ImageView mSearchButton = null;
  private LPSearchListAdapter mAdapter = null;
  private VirtualBook mVirtualBook;
  private String mSearchString = null;
  private ProgressBar mSearchProgressbar = null;

  private TextView footerView = null;
  /**
   * Set while a batch runs, so the scroll listener starts no second load and onDestroy leaves the
   * open PDFCore alone; written from worker threads.
   */
  private Boolean loadingMore = false;
  /**
   * Set once the cursor reaches the virtual book's last content page; it stops scroll-triggered
   * loads and, with no results, makes setResults show the no-matches text.
   */
  private Boolean endOfResults = false;
  /**
   * Resume cursor for the next batch; null until the first batch, and dropped by
   * resetLastIteration for a new query.
   */
  private IterationInfo lastIteration;
  private int lastResultSize = 0;
  /**
   * Matches gathered by worker threads and read on the UI thread; adding, clearing and the
   * hand-off to the adapter lock on the list itself.
   */
  private ArrayList<SearchResultEntry> mResults =
      new ArrayList<SearchResultEntry>();
  /**
   * Batches check pageSearched > SEARCH_PAGE_LIMIT, so a batch stops after 16 pages, not 15.
   */
  private static final int SEARCH_PAGE_LIMIT = 15;

  /**
   * Sum of pages searched over all batches, shown in the footer.
   */
  private int totalPagesSearched = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      // The title feature is requested before any content is set, as Android requires.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow()
          .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);
      super.onCreate(savedInstanceState);
      Bundle bundle = getIntent().getExtras();
      mSearchString = bundle.getString("SearchPattern");
      setContentView(R.layout.activity_searchresults_list);
      final TextView bookName = (TextView) findViewById(R.id.book_name_id);
      ImageButton close = (ImageButton) findViewById(R.id.closebutton);
      mEditSearch = (EditText) findViewById(R.id.edittxt);
      mSearchButton = (ImageView) findViewById(R.id.lpsearchbtn);
      mNoMatchesFoundTextView = (TextView) findViewById(R.id.no_matches);
      mSearchProgressbar =
          (ProgressBar) findViewById(R.id.search_bar_progress);

      LayoutInflater inflater = (LayoutInflater) getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      footerView = (TextView) inflater.inflate(
          R.layout.search_result_list_footer, null, false);
      // The footer is not selectable and shows batch progress or the end-of-results text; because
      // of it even an empty list has an item, which the scroll listener relies on.
      getListView().addFooterView(footerView, null, false);
      mVirtualBook = VirtualBookController.getVirtualBook();
      // Without a virtual book, the close and search buttons get no listeners.
      if (mVirtualBook != null) {
        bookName.setText(AltelinCatalog
            .getinstance().getCurrentBook()
            .getDisplayName());
        mEditSearch.setText(mSearchString);
        hideOnScreenKeyboard();
        close.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            onBackPressed();
          }
        });

        mSearchButton.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            String searchPattern =
                mEditSearch.getText().toString();
            // A repeat of the current query does nothing; only a new pattern resets the cursor and
            // results and searches from the start of the book.
            if (!searchPattern.equals(mSearchString)) {
              mSearchString = searchPattern;
              new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                  hideOnScreenKeyboard();
                  try {
                    // The reset must come first so the batch starts at the first PDF with an empty
                    // result list.
                    resetLastIteration();
                    startSearch(mSearchString);
                  } catch (InValidContentException e) {
                    e.printStackTrace();
                  }
                  return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                  super.onPostExecute(result);
                  setResults();
                }

              }.execute();
            }
          }
        });
      }
      mEditSearch.setOnEditorActionListener(
          new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                int actionId, KeyEvent event) {
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mSearchButton.performClick();
              }
              // Returning false leaves the editor's default handling of the action in place.
              return false;
            }
          });
      getListView().setOnScrollListener(new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView v, int s) {
        }

        @Override
        public void onScroll(AbsListView v, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
          // Loads when the last item, the footer, is visible and no batch is running and the book
          // is not exhausted. With only the footer in the list, first plus visible equals the
          // total, so the first scroll callback starts the initial search.
          if (firstVisibleItem + visibleItemCount == totalItemCount
              && !loadingMore && !endOfResults) {
            hideOnScreenKeyboard();
            // Set here as well as in the runnable, so a second callback before the thread starts
            // cannot launch another load.
            loadingMore = true;
            Thread thread = new Thread(null, loadMoreListItems);
            thread.start();
          }
        }
      });
      mAdapter = new LPSearchListAdapter(this,
          R.layout.search_result_list_item, mSearchString);
      setListAdapter(mAdapter);
      // onCreate runs on the UI thread, so setResults runs at once: the list is enabled and then
      // disabled on the next line until a later setResults call.
      setResults();
      getListView().setEnabled(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void doSearch(String query) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mSearchProgressbar.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Shows the progress bar on the UI thread, then runs one batch synchronously on the calling
   * thread; both callers invoke it from a worker thread.
   */
  private void startSearch(String query)
      throws InValidContentException {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mSearchProgressbar.setVisibility(View.VISIBLE);
      }
    });
    searchBookFromLastIteration();
  }

  /**
   * Joins words from start (inclusive) to end (exclusive), each followed by a space, so the result
   * ends with a space; empty strings, such as one produced by a leading space in the split, are
   * skipped.
   */
  private String getChunkString(String[] arr, int start, int end) {
    StringBuffer sb = new StringBuffer();
    for (int i = start; i < end; i++) {
      if (!arr[i].isEmpty()) {
        sb.append(arr[i]);
        sb.append(" ");
      }
    }
    return sb.toString();
  }

  /**
   * Cuts a chunk to a window of about 20 words around the first word containing the pattern. That
   * word test is case-sensitive, so a chunk that matched only when ignoring case keeps its full
   * text through the null fallback.
   */
  private String getTrimmedSearchResult(
      String content, String pattern) {
    try {
      String[] arr = content.split(" +");
      int size = arr.length;
      String result = null;
      if (arr.length > 20) {
        for (int i = 0; i < size; i++) {
          if (arr[i].contains(pattern)) {
            // For a 30-word chunk: a match at word 5 gives words 0–19; at word 15, 15+10 ≤ 30, so
            // words 5–24; at word 25, 35 > 30, so the last 20, words 10–29.
            if (i <= 10) {
              result = getChunkString(arr, 0, 20);
            } else if (i + 10 <= size) {
              result = getChunkString(arr, i - 10, i + 10);
            } else {
              result = getChunkString(arr, size - 20, size);
            }
            break;
          }
        }
      } else {
        // Chunks of twenty words or fewer are returned unchanged, extra spaces included.
        result = content;
      }
      if (result == null && content != null) {
        result = content;
      }
      if (content == null) {
        Log.d("LPSearchListAdapter",
            "result.chunk.content == null");
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Closes the open PDF, drops the cursor, empties mResults and clears endOfResults, then on the
   * UI thread empties the adapter and refreshes the footer and list. The next batch creates a
   * fresh cursor.
   */
  private void resetLastIteration() {
    if (lastIteration != null) {
      if (lastIteration.pdfCore != null) {
        lastIteration.pdfCore.onDestroy();
      }
      lastIteration = null;
    }
    synchronized (mResults) {
      if (mResults.size() > 0) {
        mResults.clear();
      }
    }
    endOfResults = false;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (mAdapter != null) {
        mAdapter.clear();
        }
        updateUI();
      }
    });
  }

  /**
   * True only when the current book's access-info cache holds an entry for the chapter's guid with
   * status LICENSED; a missing entry or any exception gives false.
   */
  private boolean isChapterAccessible(Chapter c) {
    try {
      AccessInfo info = (AccessInfo) AltelinCatalog.getinstance()
          .getCurrentBook().getAccessInfoCacheMap().get(c.getGuid());
      if (info != null) {
        LicenseStatus status = info.getAccessForGuid();
        if (status.equals(LicenseStatus.LICENSED)) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Searches one batch of pages from the cursor, updates the footer and, while nothing has been
   * found and the book is not exhausted, calls itself for another batch. contentPageIndex is the
   * last content page searched in the current PDF, lPageIndex the logical page holding it, and
   * pdfIndex a position in the key array.
   */
  private void searchBookFromLastIteration()
      throws InValidContentException {
    LogicalPage lastPage = mVirtualBook.getLastPage();
    if (lastIteration == null) {
      lastIteration = new IterationInfo();
    }

    Map<String, List<LogicalPage>> pdfMap =
        mVirtualBook.getPdfLogicalPageMap();
    // pdfIndex indexes this array, so resuming relies on the map returning its keys in the same
    // order on every call.
    String[] keys =
        pdfMap.keySet().toArray(new String[pdfMap.size()]);
    // Returns before searching when the previous batch ended on the book's final content page;
    // this check also sets endOfResults.
    if (reachedEndOFBook(lastPage))
      return;
    int pageSearched = 0;
    for (int i = lastIteration.pdfIndex; i < keys.length; i++) {
      loadingMore = Boolean.valueOf(true);
      List<LogicalPage> logicalPages = pdfMap.get(keys[i]);
      // Whether a PDF is licensed and downloaded is judged by the first merged chapter of its
      // first logical page.
      Chapter c = logicalPages.get(0).mergedChapters.get(0);
      if (isChapterAccessible(c) && c.isDownloaded()) {
        // A null pdfCore means this PDF is not open yet, so the page indices restart at 0 and -1
        // before it is opened.
        if (lastIteration.pdfCore == null) {
          lastIteration.reset();
          lastIteration.pdfCore =
              new PDFCore(logicalPages.get(0).mergedChapters.get(0),
                  SearchResultsActivity.this);
        }
        for (int j = lastIteration.lPageIndex; j < logicalPages
            .size(); j++) {
          LogicalPage lpage = logicalPages.get(j);
          // If the cursor is still before this logical page, the search jumps to the page's start.
          // Otherwise the cursor holds the last page already searched, so the search starts one
          // past it. For example, a pass that stopped at 12 resumes at 13.
          int firstPage;
          if (lastIteration.contentPageIndex < lpage.mergedInterval.start) {
            firstPage = lpage.mergedInterval.start;
          } else {
            firstPage = lastIteration.contentPageIndex + 1;
          }
          for (int k = firstPage; k <= lpage.mergedInterval.end; k++) {

            searchPage(this.mSearchString, lpage, lastIteration.pdfCore, k);

            pageSearched++;
            lastIteration.contentPageIndex = k;
            // After the final page of the PDF's last logical page the document is closed, which
            // makes the pdfIndex update below move on to the next PDF.
            if ((k) == (lpage.mergedInterval.end) && j == logicalPages.size() - 1) {
              lastIteration.resetPdfcore();
            }
            // The limit is checked after the page is recorded, so the cursor always names the last
            // page actually searched.
            if (pageSearched > SEARCH_PAGE_LIMIT) {
              break;
            }
          }
          // If the limit hit on this logical page's last page, the next pass re-enters j, finds
          // firstPage past its end and moves straight to j+1.
          lastIteration.lPageIndex = j;
          if (pageSearched > SEARCH_PAGE_LIMIT) {
            break;
          }
        }
        // Storing the PDF index lets the next pass re-enter the same PDF, or the next one once
        // this PDF has been closed.
        lastIteration.pdfIndex = lastIteration.pdfCore == null ? i + 1 : i;
        if (pageSearched > SEARCH_PAGE_LIMIT) {
          break;
        }
      } else {
        // An unlicensed or undownloaded PDF is skipped whole. The cursor is placed on its last
        // content page, so the end check still matches if it holds the book's last page, and any
        // open PDF is closed so the next usable one opens fresh.
        lastIteration.lPageIndex = logicalPages.size() - 1;
        lastIteration.contentPageIndex =
            logicalPages.get(lastIteration.lPageIndex).mergedInterval.end;
        lastIteration.resetPdfcore();
      }
    }
    totalPagesSearched += pageSearched;
    setFooterText("Loading more - pages searched "
        + totalPagesSearched);
    // Recursion goes on batch by batch until a match appears or the end is reached; each level
    // searches up to 16 more pages.
    if (!reachedEndOFBook(lastPage)) {
      // keep searching until some results are found
      if (mResults.size() == 0) {
        searchBookFromLastIteration();
      }
    }

    loadingMore = false;
  }

  private void setFooterText(final String text) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        footerView.setText(text);
      }
    });
  }

  /**
   * The book has ended when the cursor's content page equals the end of the virtual book's last
   * logical page; on a match this also refreshes the UI and sets endOfResults. A null cursor or
   * last page counts as not ended.
   */
  private boolean reachedEndOFBook(LogicalPage lastPage) {
    if (lastIteration != null && lastPage != null && lastPage.mergedInterval.end == lastIteration.contentPageIndex) {
      updateUI();
      endOfResults = true;
      return true;
    }
    return false;
  }

  /**
   * Posts a footer update and a result refresh to the UI thread; the footer text is chosen there,
   * from endOfResults at the moment it runs.
   */
  private void updateUI() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (endOfResults) {
          setFooterText("End of results");
        } else {
          setFooterText("loading more");
        }
        setResults();
      }
    });
  }

  /**
   * Adds one entry for each text chunk on the page whose content contains the query ignoring case;
   * the text is fetched at index contentPage - 1. Every case-insensitive occurrence in the trimmed
   * text is coloured blue, with the query quoted so regex characters match literally. The entry
   * carries the logical page and chapter name mapped from the content page.
   */
  private void searchPage(String query, LogicalPage lpage,
      PDFCore pdfCore, int contentPage) {
    ArrayList<Chunk> page =
        pdfCore.getPageText(contentPage - 1);
    if (page != null) {
      for (Chunk result : page) {
        if (result.content != null
            && result.content.toLowerCase().contains(query.toLowerCase())) {
          String finalString =
              getTrimmedSearchResult(result.content, query);
          if (finalString != null) {
            SpannableString spantext = new SpannableString(
                finalString);
            Pattern pattern = Pattern.compile(Pattern.quote(query.toLowerCase()));
            Matcher masterMatcher = pattern
                .matcher(finalString.toLowerCase());
            while (masterMatcher.find()) {
              spantext.setSpan(new ForegroundColorSpan(Color.BLUE),
                  masterMatcher.start(), masterMatcher.end(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            int logPageNum =
                lpage.getLogicalPageFromContentPage(contentPage);
            Chapter chapter =
                lpage.getChapterFromLogicalPage(logPageNum);
            SearchResultEntry searchEntry =
                new SearchResultEntry(logPageNum, spantext);
            searchEntry.mChapterDisplayName =
                chapter.getDisplayName().getDisplayName();
            synchronized (mResults) {
              mResults.add(searchEntry);
            }
          }
        }
      }
    }

  }

  /**
   * Ends the busy state on the UI thread (list enabled, progress hidden, search button clickable)
   * and shows the results. The no-matches text appears only when the list is empty and the whole
   * book has been searched; while searching goes on, even an empty list is handed to the adapter.
   */
  private void setResults() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getListView().setEnabled(true);
        mSearchProgressbar.setVisibility(View.GONE);
        hideOnScreenKeyboard();
        mSearchButton.setClickable(true);
        if (!mResults.isEmpty() || !endOfResults) {
          synchronized (mResults) {
            mAdapter.setResultList(mResults);
          }
          mNoMatchesFoundTextView.setVisibility(View.GONE);
        } else {
          mAdapter.clear();
          mNoMatchesFoundTextView.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  private void hideOnScreenKeyboard() {
    Utils.hideOnScreenKeyboard(
        SearchResultsActivity.this, mEditSearch);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position,
      long id) {
    onItemClick(position);
  }

  /**
   * Returns the tapped entry's logical page number and the current query to the caller with
   * RESULT_OK and closes the screen.
   */
  private void onItemClick(int pos) {

    Intent returnIntent = new Intent();
    int logicalPageNumber =
        ((SearchResultEntry) getListAdapter().getItem(pos))
            .mLogicalPageNumber;
    returnIntent.putExtra(KEY_LOCIGAL_PAGE_NUM, logicalPageNumber);
    returnIntent.putExtra(KEY_SEARCH_STRING, mSearchString);
    setResult(RESULT_OK, returnIntent);
    finish();
  }

  private Runnable returnRes = new Runnable() {
    @Override
    public void run() {
      setResults();

      loadingMore = false;
    }
  };

  /**
   * Run on a new thread by the scroll listener: waits one second, searches one batch from the
   * cursor and refreshes the UI. An interrupted sleep is ignored and the search still runs.
   */
  private Runnable loadMoreListItems = new Runnable() {
    @Override
    public void run() {
      loadingMore = true;

      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      // search the next pages and refresh the list
      try {
        startSearch(mSearchString);
        updateUI();
      } catch (InValidContentException e) {
        e.printStackTrace();
        // On failure loadingMore is cleared so scrolling can retry; on success the batch itself
        // clears it.
        loadingMore = false;
      }
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onDestroy() {
    // The PDF is closed only when no batch is running, so a worker still reading pages is not left
    // with a destroyed PDFCore.
    if (lastIteration != null && !loadingMore) {
      lastIteration.resetPdfcore();
    }
    super.onDestroy();
  }

  /**
   * Cursor shared by batches: the PDF, logical page and last content page reached, plus the open
   * PDFCore for the current PDF.
   */
  private class IterationInfo {
    int pdfIndex;
    int lPageIndex;
    /**
     * -1 means no page searched yet; it lies below any interval start, so searching begins at the
     * logical page's start.
     */
    int contentPageIndex = -1;
    PDFCore pdfCore;

    /**
     * Closes the PDF and rewinds the page indices but keeps pdfIndex.
     */
    public void reset() {
      resetPdfcore();
      lPageIndex = 0;
      contentPageIndex = -1;
    }

    public void resetPdfcore() {
      if (pdfCore != null) {
        pdfCore.onDestroy();
        pdfCore = null;
      }
    }
  }

}
