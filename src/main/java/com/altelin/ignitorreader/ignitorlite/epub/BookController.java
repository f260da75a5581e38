/*
 * Drives an EPUB reading session by sending JavaScript calls to a Readium page inside the web view
 * and handling the callbacks that page reports back. Page turns, opening by spine item or CFI,
 * settings and annotation requests all go through loadJS, which posts each script to the handler
 * so they run in FIFO order. onPaginationChanged is the hub: it applies pending navigation and
 * selection, keeps idRef, pageNumber and lastKnownCFI current, and saves the last-read location to
 * SharedPreferences. Bookmarks for the open section are cached by CFI and turned into on-page
 * rectangles through a debounced reload. The controller also runs search mode, the day/night
 * theme, font zoom, orientation locking and usage recording.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.SettingsDialog;
import com.altelin.ignitorlite.BookNavigationHistory;
import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.BaseController;
import com.altelin.ignitorreader.ignitorlite.BookmarksActivity;
import com.altelin.ignitorreader.ignitorlite.EpubContentReader;
import com.altelin.ignitorreader.ignitorlite.NoteDialog;
import com.altelin.ignitorreader.ignitorlite.SearchHandler;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.domain.Spine;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;
import org.readium.sdk.android.launcher.model.OpenPageRequest;
import org.readium.sdk.android.launcher.model.Page;
import org.readium.sdk.android.launcher.model.PaginationInfo;
import org.readium.sdk.android.launcher.model.ViewerSettings;

public class BookController extends BaseController implements SettingsDialog.SettingChangeListener {
	
	/**
	 * Callback into the hosting activity, used only by onSearchFinished to show the search results
	 * screen.
	 */
	public interface webviewActivityInterface {
		public void launchSearchResultsActivity(String searchString,ArrayList<String> results);
	}
	
	/**
	 * Step in percent for zoomIn and zoomOut. For example, 100 becomes 110 or 90 before
	 * setFontSize clamps it.
	 */
	private static final int ZOOM_GRANULARITY_FONT_SIZE = 10;
	public EpubReader eReader;
	private EpubContentReader mContentReader = null;

	public Book mBook;
	public String mBookName;
	public Resources mResources;

	/**
	 * Neither of the two main constructors sets this flag.
	 */
	public boolean first = true;
	/**
	 * Zero-based page index inside the current spine item, copied from the first open page in
	 * updateUI.
	 */
	public int pageNumber;
	public int totalPages;
	public String idRef;
	/**
	 * Last pagination parsed in onPaginationChanged. getCurrentVisiblePageIdref reads its first
	 * open page.
	 */
	private PaginationInfo mPaginationInfo = null;
	public webviewActivityInterface mWebviewActivityInterface;
	public boolean mResetZoom = true;
	
	/**
	 * The largest and smallest of these four values are the upper and lower bounds that
	 * setFontSize clamps to.
	 */
	public static final int HUGE_FONT_SIZE = 150;
	public static final int LARGE_FONT_SIZE = 125;
	public static final int MEDIUM_FONT_SIZE = 100;
	public static final int SMALL_FONT_SIZE = 75;
	/**
	 * Each page takes this many slider units, so the slider can be positioned at a sub-page
	 * granularity.
	 */
	public static final int SLIDER_FACTOR = 100;
	/**
	 * onPaginationChanged waits this long plus 100 ms before it removes the snapshot overlay.
	 */
	public static final int PAGE_FLICKER_WAIT_TIME = 500;
	/**
	 * Delay before the current CFI is requested after a page turn, and before a pending CFI is
	 * opened after load.
	 */
	public static final int PAGE_LOAD_WAIT_TIME = 1200;

	/**
	 * Cleared by each explicit open and by a settings update. gotoLastKnownLocation and the
	 * configuration-change reopen use it only while it is non-null.
	 */
	public String lastKnownCFI;
	/**
	 * Holds the most recent controller built by either public constructor, and getInstance returns
	 * it.
	 */
	public static BookController _instance = null;
	/**
	 * When false, the next onPaginationChanged handles pending navigation, pending selection and
	 * annotation loading once, then sets it back to true.
	 */
	public boolean loadCompletedFlag;
	
	
	/**
	 * One-shot resume target. handlePendingNavigation consumes these two fields and sets them to
	 * null.
	 */
	public String last_read_idref;
	public String last_read_cfi;
	/**
	 * Serialized OpenPageRequest. handlePendingNavigation reads contentRefUrl, sourceFileHref and
	 * spineItemPageIndex from it, and saveBookToOpenLastRead persists it.
	 */
	public String openPageRequestData;
	/**
	 * CFI to open once the book has loaded. handlePendingNavigation clears it before it calls
	 * openLocation.
	 */
	public String openPageRequestCFIData;
	/**
	 * Cache of the bookmarks in the current section. The map is keyed by start CFI, so a duplicate
	 * CFI replaces the map entry while the list keeps both.
	 */
	private ArrayList<BookMark> sectionBookmarks = new ArrayList<BookMark>();
	private HashMap<String, BookMark> sectionBookmarkMap = new HashMap<String, BookMark>();

	/**
	 * Bookmarks last sent to the page, in the same order as their CFI pairs in the JSON.
	 * getRequestedBookMark indexes into this list.
	 */
	public List<BookMark> requestedBookMarks;
	
	/**
	 * Shared Runnable, so scheduleAnnotationRectLoading can cancel a queued reload before posting
	 * a new one.
	 */
	private Runnable reloadAnnotationTask = new Runnable() {
		@Override
		public void run() {
			requestUpdatedAnnotRects();
		}
	};

	/**
	 * True while a timed progress indicator is counting down. It stops
	 * hideLoadingProgressConditional from hiding the indicator early.
	 */
	private boolean mTimedProgressInProcess = false;
	/**
	 * Set by updateViewerSettings. onPaginationChanged clears it when it reopens lastKnownCFI
	 * after a re-layout.
	 */
	public boolean configChanged;
    /**
     * Search-result selection waiting for the page to finish loading. An empty string means
     * nothing is pending.
     */
    private String mSelectionEndCfi = "";
    private String mSelectionStartCfi = "";
    private boolean mInSearchMode = false;
    public SearchHandler mSearchHandler;

    public String mSearchPattern = "";
    public ArrayList<String> mSearchResults = null;
    public int mCurrentSearchResultIndex = 0;
	public NavigationTable bookToc;

	public static String previousSearchString;

	/**
	 * Maps a TOC resource id to the first title seen for it. It is rebuilt together with bookToc.
	 */
	public HashMap<String, String> navReverseMap;

	public boolean inSearchMode() {
		return mInSearchMode;
	}

	public void setInSearchMode(boolean mInSearchMode) {
		this.mInSearchMode = mInSearchMode;
	}

	public static BookController getInstance() {
		return _instance;
	}

	public EpubContentReader getContentReader() {
		return mContentReader;
	}

	/**
	 * Per-spine CFI lists that back the tag-number feature. Set only by setSpineMetaData.
	 */
	private CfiManager.SpineMetadata spineMetadata;
	
	
	/**
	 * Builds a controller with no activity or handler, and a content reader with a null context.
	 * It does not set _instance.
	 */
	public static BookController getPreProcessBookController(String bookPath) {
		BookController mBookController = new BookController();
		mBookController.bookPath = bookPath;
		mBookController.mContentReader = new EpubContentReader(mBookController,
				null);
		return mBookController;
	}

	private BookController() {
	}

	/**
	 * The view holder must already exist, because addSearchListeners attaches listeners to its
	 * search views right away.
	 */
	public BookController(webviewActivityInterface activityInterface, Handler h, Activity a) {
		super(a, h);
		mWebviewActivityInterface = activityInterface;
		_instance = this;
		activity = a;
		mContentReader = new EpubContentReader(this, getContext());
		addSearchListeners();
	}
	
	/**
	 * The content reader receives getContext(), which returns the activity field. This constructor
	 * does not set that field.
	 */
	public BookController(String bookPath, boolean isXhTmlToc) {
	    super();
		_instance = this;
        this.isXhtmlToc = isXhTmlToc;
		this.bookPath = bookPath;
		mContentReader = new EpubContentReader(this, getContext());
	}

	private boolean mHasNoToc = false;
	/**
	 * Shared singleton history obtained once, when the field is initialized.
	 */
	public BookNavigationHistory bookNavigationHistory = BookNavigationHistory
			.getInstance();
	/**
	 * Time of the last accepted font change, used by setFontSize to ignore changes that come
	 * within 1200 ms.
	 */
	private long mLastZoomTime = 0;
    private boolean isXhtmlToc = true;
    public boolean mStickyNotesEnabled = false;

	@Override
	public Context getContext() {
		return activity;
	}

	public void loadJS(final String jScript) {
		// If the view holder or web view is missing, the script is dropped without any message.
		if (mReaderViewController.viewHolder != null){
			if(mReaderViewController.viewHolder.webview != null){
				try {
					Log.d("Js Call",jScript);
					// Posting through the handler keeps scripts in call order. For example,
					// ibookmark always runs before the iunselect queued after it.
					runOnHandler(new Runnable() {
						@Override
						public void run() {
							// Wrapping the script in a function lets several statements run
							// through a single javascript: URL.
							mReaderViewController.viewHolder.webview
							.loadUrl("javascript:(function(){" + jScript + "})()");
						}
					});
				 } catch (Exception e) {
					 e.printStackTrace();
				}
			}
		}
	}

	public void loadJSOnReady(String jScript) {
		// The script waits for the jQuery document-ready event, so calls made before the reader
		// page has loaded still run after it loads.
		loadJS("$(document).ready(function () {" + jScript + "});");
	}

	public void openBook(String packageJSON, String openPageRequestJSON) {
		//reset prev toc
		resetTOC();
		// mBook must already hold the book being opened, because its title is read right after
		// this call.
		loadJSOnReady("ReadiumSDK.reader.openBook(" + packageJSON + ", "
				+ openPageRequestJSON + ");");

		//Change name in topbar
		String bname = mBook.getTitle();
		if(bname != null){
			mReaderViewController.viewHolder.bookNameLabel.setText(bname);
		} else{
			mReaderViewController.viewHolder.bookNameLabel.setText("");
		}
	}

	public void openContentUrl(String contentRefUrl, String sourceFileHref) {
		loadJSOnReady("ReadiumSDK.reader.openContentUrl(\"" + contentRefUrl
				+ "\", " + "\"" + sourceFileHref + "\");");
	}

	public void openSpineItemPage(String idref, int pagenumber) {
		lastKnownCFI = null;
		loadJSOnReady("ReadiumSDK.reader.openSpineItemPage(" + "\"" + idref
				+ "\", " + pagenumber + ");");
	}

	public void openSpineItemElementCfi(String idref, String cfi) {
		// Placeholder strings that JavaScript produces for missing values are ignored, so no empty
		// location is opened.
		if(cfi==null || cfi.length()==0||"undefined".equals(cfi)||"null".equals(cfi)){
			return;
		}
		lastKnownCFI	= null;
		// Marks the next pagination as a fresh load, so pending navigation and selection run
		// again.
		loadCompletedFlag = false;
		loadJSOnReady("ReadiumSDK.reader.openSpineItemElementCfi(" + "\""
				+ idref + "\"," + "\"" + cfi + "\");");
	}

	public void setCurrentPageCfi() {
		loadJS("ReadiumSDK.reader.getCurrentPageCfi()");
	}

	public void openPageLeft() {
		// Clears the current page's annotation rectangles before the page turns.
		mReaderViewController.viewHolder.webview.resetPageRects(true);
		loadJS("ReadiumSDK.reader.openPageLeft();");
		// The new page's CFI is requested only after PAGE_LOAD_WAIT_TIME, once the turn has had
		// time to finish.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setCurrentPageCfi();
			}
		}, PAGE_LOAD_WAIT_TIME);
	}

	public void openPageRight() {
		mReaderViewController.viewHolder.webview.resetPageRects(true);
		loadJS("ReadiumSDK.reader.openPageRight();");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setCurrentPageCfi();
			}
		}, PAGE_LOAD_WAIT_TIME);
	}

	public String getCurrentBookID() {
		// Reads the current book from the catalog singleton, not from mBook.
		return AltelinCatalog.getinstance().getCurrentBook().getBookId();
	}

	public void addSearchListeners(){
		//Search listeners.
		mReaderViewController.viewHolder.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doCheckSearchString();
			}
		});
		mReaderViewController.viewHolder.searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doCheckSearchString();
					// Returning false on both paths lets the editor also run its default handling
					// of the action.
					return false;
				}
				return false;
			}
		});
		// Long press and the text-selection action mode are both turned off. Because the callbacks
		// return false, no action mode is ever created.
		mReaderViewController.viewHolder.searchText.setLongClickable(false);
		mReaderViewController.viewHolder.searchText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
		});
	}

	/**
	 * Static list, so a deletion queued from another screen is seen by whichever controller calls
	 * processDeletedBookmarks.
	 */
	public static ArrayList<BookMark> deletedBookmarks = new ArrayList<BookMark>();
	public int bookMarkType;
	public int customBookMarkColor;
	public String bmNavSectionID;
	public String bmNavCFI;

	public static void deleteBookmarkDeferred(BookMark aBookmark) {
		deletedBookmarks.add(aBookmark);
	}

	public void addBookMark(BookMark aBookMark) {
		// Without a bookmark store nothing is cached either, so the section cache stays in line
		// with the store.
		if (bookMarks == null) {
			return;
		}
		// The section cache is updated before the store, so findSectionBookMark finds the new mark
		// at once.
		sectionBookmarkMap.put(aBookMark.getCfi(), aBookMark);
		sectionBookmarks.add(aBookMark);
		bookMarks.addBookMark(aBookMark);

	}

	@Override
	public BookMark getBookMarkById(int id) {
		if (bookMarks != null) {
			// Linear scan of every stored bookmark. Returns the first mark whose id matches, or
			// null.
			for (BookMark mBookMark : bookMarks.getBookMarks()) {
				if (mBookMark.getId() == id) {
					return mBookMark;
				}
			}
		}
		return null;
	}

	@Override
	public BookMark findBookMark(String cfi) {
		if (bookMarks == null) {
			return null;
		}		
		return bookMarks.findBookMark(cfi);
	}

	public BookMark findSectionBookMark(String cfi) {
		// Looks only in the current section's cache. Returns null for a CFI that is not cached.
		return sectionBookmarkMap.get(cfi);
	}

	public boolean isSectionBookMark(BookMark mBookMark) {
		return sectionBookmarkMap.containsKey(mBookMark.getCfi());
	}

	@Override
	public void updateBookMark(BookMark aBookMark) {
		if (bookMarks != null) {
			bookMarks.udpateBookMark(aBookMark);
		}
	}

	@Override
	public void deleteBookMark(BookMark aBookMark) {
		if (bookMarks != null) {
			// An id of -1 skips the store deletion, but the cache, the section list and map, and
			// the on-page rectangles are still cleared.
			if(aBookMark.getId() != -1){
				bookMarks.deleteBookMark(aBookMark);
			} 
			bookMarks.removeBookMarkCache(aBookMark);
			sectionBookmarks.remove(aBookMark);
			if (aBookMark.getCfi() != null) {
				sectionBookmarkMap.remove(aBookMark.getCfi());
			}
			deleteBookMarkUI(aBookMark);
		}
	}

	@Override
	public void deleteBookMarkCache(BookMark aBookMark) {
		// bookMarks is used here without a null check.
		bookMarks.removeBookMarkCache(aBookMark);
	}

	@Override
	public void deleteBookMarkUI(BookMark aBookMark) {
		mReaderViewController.viewHolder.webview.deleteAnnotRects(aBookMark);
	}

	public void showTimedProgress(float fSeconds) {
		// Skipped while a search handler exists.
		if (mSearchHandler != null) {
			return;
		}
		mTimedProgressInProcess = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingProgress();
			}
		});
		// The argument is in milliseconds. For example, 500 becomes 0.5 seconds here and then 500
		// ms inside hideTimedProgress.
		hideTimedProgress(fSeconds / 1000);
	}

	public void showTimedProgress() {
		showLoadingProgress();
		// 15 seconds. Here mTimedProgressInProcess is not set, so hideLoadingProgressConditional
		// can still hide the indicator sooner.
		hideTimedProgress(15.0F);
	}

	public void hideTimedProgress() {
		hideTimedProgress(0.5F);
	}

	public void hideTimedProgress(final float fSeconds) {
		// Interval equals duration, so the timer works as a one-shot delay. For example, 0.5 gives
		// a 500 ms countdown that ends in onFinish.
		int millis = (int) (fSeconds * 1000);
		long interval = millis;
		new CountDownTimer(millis, interval) {
			@Override
			public void onFinish() {
				// A finishing activity gets no UI work. In that case mTimedProgressInProcess also
				// stays true.
				if (activity != null && !activity.isFinishing()) {
					try {
						mTimedProgressInProcess = false;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoadingProgress();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onTick(long timeRemaining) {
			}
		}.start();
	}

	@Override
	public void showLoadingProgress() {
		if (mReaderViewController.viewHolder.pageProgress != null)
		mReaderViewController.viewHolder.pageProgress.setVisibility(View.VISIBLE);
	}

	public void hideLoadingProgressConditional() {
		// While a timed countdown is running, the countdown owns hiding the indicator. Otherwise
		// the indicator is hidden here and the CFI for the now-visible page is requested.
		if (!mTimedProgressInProcess) {
			hideLoadingProgress();
			setCurrentPageCfi();
		}
	}

	@Override
	public void showBookMarkDialog(BookMark bookMark) {
		BookMarkEditDialog mDialog = new BookMarkEditDialog(BookController.this,
				bookMark);
		mDialog.show();
	}

	@Override
	public void setBookMarkColor(BookMark aBookmark, WebColors.Color col) {
		// The color value is written to the store before the web view is asked to redraw on the UI
		// thread.
		aBookmark.setColor(col.value);
		bookMarks.udpateBookMark(aBookmark);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mReaderViewController.viewHolder.webview.invalidate();
			}
		});
	}

	public List<BookMark> getBookMarksForBook(String bookID, String idRef) {
		// Replaces the section cache on every call, so it only ever holds marks for the section
		// passed in. If any input is null, the result is an empty list and the cache is empty.
		sectionBookmarks = new ArrayList<BookMark>();
		sectionBookmarkMap = new HashMap<String, BookMark>();
		List<BookMark> bookMarksList = new ArrayList<BookMark>();
		if (bookMarks != null&&
				(bookID != null ) &&
				(idRef != null)){
	
			for (BookMark aBookMark : bookMarks.getBookMarks()) {
				// A mark matches only if both its book id and its section id equal the arguments.
				if (bookID.equals(aBookMark.getBookId())&&
						idRef.equals(aBookMark.getSectionID())) {
					bookMarksList.add(aBookMark);
					sectionBookmarks.add(aBookMark);
					sectionBookmarkMap.put(aBookMark.getCfi(), aBookMark);
				}
			}
		}
		return bookMarksList;
	}

	public void hideToolBars() {
		if (mReaderViewController.viewHolder.topControlBar.getVisibility() == View.VISIBLE)
			mReaderViewController.viewHolder.topControlBar.setVisibility(View.GONE);

		if (mReaderViewController.viewHolder.botNavigationBar.getVisibility() == View.VISIBLE)
			mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.GONE);
	}

	public void showSearchBar(){
		mReaderViewController.viewHolder.searchBar.setVisibility(View.VISIBLE);
		mReaderViewController.viewHolder.searchText.requestFocus();
		// The last accepted query is refilled and fully selected, so typing replaces it.
		if(previousSearchString != null){
			mReaderViewController.viewHolder.searchText.setText(previousSearchString);
			mReaderViewController.viewHolder.searchText.setSelection(0,
					previousSearchString.length());
		}
		InputMethodManager mgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mReaderViewController.viewHolder.searchText,
				InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideSearchBar(){
		if (mReaderViewController.viewHolder.searchBar.getVisibility() == View.VISIBLE)
			mReaderViewController.viewHolder.searchBar.setVisibility(View.GONE);
	}
	
	public boolean isSearchActive() {
		// Only the search bar's visibility decides whether search is active.
		return mReaderViewController.viewHolder.searchBar.getVisibility() == View.VISIBLE ? true : false;
	}
	
	
	public void toggleToolbars(){
		// The top bar's state decides for both bars, so they always end up sharing one visibility.
		if (mReaderViewController.viewHolder.topControlBar.getVisibility() == View.VISIBLE) {
			mReaderViewController.viewHolder.topControlBar.setVisibility(View.GONE);
			mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.GONE);
		} else {
			mReaderViewController.viewHolder.topControlBar.setVisibility(View.VISIBLE);
			mReaderViewController.viewHolder.botNavigationBar.setVisibility(View.VISIBLE);
		}
		//Check for search bar visibilty.
		hideSearchBar();
	}

	@Override
	public boolean isDayMode() {
		return isDayMode;
	}

	public void toggleDayNight() {
		String jScript = null;
		// The flag is flipped first, so the branch applies the new mode both to the native UI and
		// to the page.
		isDayMode = !isDayMode;
		if (isDayMode) {
			mReaderViewController.viewHolder.applyDayModeUI();
			jScript = "ReadiumSDK.iday();";
		} else {
			mReaderViewController.viewHolder.applyNightModeUI();
			jScript = "ReadiumSDK.inight();";
		}
		loadJS(jScript);
	}
	
	public void applyActiveDayNightMode() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only night mode is pushed to the page. In day mode nothing is sent.
				if (!isDayMode) {
					loadJS("ReadiumSDK.inight();");
				}

			}
		});

	}

	public void performSearch(String searchString) {
		mSearchPattern = searchString;
		// The screen orientation stays locked until onSearchFinished turns orientation changes
		// back on.
		Utils.lockOrientation(activity);
		// Requests the current CFI, so gotoLastKnownLocation can return to this page after the
		// search.
		setCurrentPageCfi();
		hideSearchBar();
	
		mReaderViewController.viewHolder.webview.setVisibility(View.INVISIBLE);

		// A fresh handler is made for each search. While it is non-null, showTimedProgress does
		// nothing and spine-load callbacks are forwarded to it.
		mSearchHandler = new SearchHandler(this);
		mSearchHandler.search(mSearchPattern,false);
		

	}

	public void showCurrentPageSnapshotOverlay() {
		mReaderViewController.viewHolder.webview.setDrawingCacheEnabled(true);
		// The view is measured with UNSPECIFIED specs and laid out before the drawing cache is
		// built.
		mReaderViewController.viewHolder.webview.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mReaderViewController.viewHolder.webview.layout(0, 0,
				mReaderViewController.viewHolder.webview.getMeasuredWidth(),
				mReaderViewController.viewHolder.webview.getMeasuredHeight());
		mReaderViewController.viewHolder.webview.buildDrawingCache(true);
		// The bitmap is taken before the cache is turned off on the next line.
		Bitmap b = Bitmap.createBitmap(mReaderViewController.viewHolder.webview.getDrawingCache());
		mReaderViewController.viewHolder.webview.setDrawingCacheEnabled(false); // clear drawing cache
		mReaderViewController.viewHolder.snapshotOverlay.setImageBitmap(b);
		// The overlay replaces the web view until hideCurrentPageSnapshotOverlay runs or
		// onPaginationChanged's delayed check removes it.
		mReaderViewController.viewHolder.webview.setVisibility(View.INVISIBLE);
		mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.VISIBLE);
	}

	public void hideCurrentPageSnapshotOverlay() {
		mReaderViewController.viewHolder.webview.setVisibility(View.VISIBLE);
		mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.GONE);
	}

	private void doCheckSearchString() {
		String lookFor = mReaderViewController.viewHolder.searchText.getText().toString();
		// Queries shorter than two characters show an inline error. The span 0 to 10 covers the
		// ten characters of "Too short.".
		if (lookFor.length() < 2) {
			ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
			SpannableStringBuilder ssbuilder = new SpannableStringBuilder("Too short.");
			ssbuilder.setSpan(fgcspan, 0, 10, 0);
			mReaderViewController.viewHolder.searchText.setError(ssbuilder);
		} else {
			hideSearchKeyboard();
			// Stored in the static field, so showSearchBar can refill it next time.
			previousSearchString = lookFor;
			performSearch(lookFor);
		}
	}

	private void hideSearchKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mReaderViewController.viewHolder.searchText.getWindowToken(),
				0);
	}

	@Override
	public void updateViewerSettings() {
		
		 // Built from the current isMultiColumned, fontSize and columnGap, so those fields must
		 // already be set.
		 ViewerSettings settings = new ViewerSettings(isMultiColumned,fontSize,columnGap);
		 
		 // Queues a debounced annotation reload, because a re-layout moves every annotation
		 // rectangle.
		 scheduleAnnotationRectLoading();
		 configChanged = true;
		try {
			lastKnownCFI = null;
			loadJSOnReady("ReadiumSDK.reader.updateSettings("
					+ settings.toJSON().toString() + ");");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private SharedPreferences getFontPreferences() {
		return activity.getSharedPreferences("FONT_SETTINGS",
				Context.MODE_PRIVATE);
	}

	@Override
	public void setSettingsFromPrefernces() {
		SharedPreferences prefs = getFontPreferences();
		int column_type = prefs.getInt("column_type", -1);
		// Stored codes: 1 is single column and 2 is double. Any other code leaves isMultiColumned
		// as it is, but the font size and gap are still read.
		if (column_type != -1) {
			if (column_type == 1) {
				isMultiColumned = false;
			} else if (column_type == 2) {
				isMultiColumned = true;
			}
			fontSize = prefs.getInt("font_size", -1);
			
			columnGap = prefs.getInt("column_gap", -1);
		} else {
			// On first run the current values are saved as the defaults.
			addFontSizeToPreferences();
			addColumnTypeToPreferences();
			addColumnGapToPreferences();
		}
			updateViewerSettings();
			// If the saved night_mode equals isDayMode, the current mode is the opposite of the
			// saved one. For example, saved true while isDayMode is true makes toggleDayNight
			// switch to night.
			if (prefs.getBoolean("night_mode", false) == isDayMode) {
				toggleDayNight();
			}
	}

	@Override
	public void showSettingsDialog() {
		SettingsDialog dialog = new SettingsDialog(activity, BookController.this);
		dialog.show();
	}

	@Override
	public void addFontSizeToPreferences() {
		SharedPreferences.Editor ed = getFontPreferences().edit();
		ed.putInt("font_size", fontSize);
		ed.commit();
	}

	@Override
	public void addColumnTypeToPreferences() {
		SharedPreferences.Editor ed = getFontPreferences().edit();
		// 1 = single column, 2 = double column
		if (!isMultiColumned)
			ed.putInt("column_type", 1);
		else
			ed.putInt("column_type", 2);
		ed.commit();
	}
	
	@Override
	public void addColumnGapToPreferences() {
		SharedPreferences.Editor ed = getFontPreferences().edit();
		ed.putInt("column_gap", columnGap);
		ed.commit();
	}

	public static boolean isUIThread() {
		Looper mainLooper = Looper.getMainLooper();
		Looper curLooper = Looper.myLooper();
		// True only when the calling thread's looper is the main looper. A thread with no looper
		// gives false.
		return (mainLooper != null) && (curLooper != null)
				&& mainLooper.equals(curLooper);
	}

	public void resetTOC() {
		bookToc = null;
		navReverseMap = null;
	}

	public String getSectionName(String sectionID) {
		if(sectionID == null)
			return "";
		// Builds the TOC lazily. If generateToc returns null, the result is an empty string.
		if (generateToc() == null)
			return "";

		if (navReverseMap != null) {
			// An id that is not in the TOC gives null here, not an empty string.
			return navReverseMap.get(sectionID);
		}
		return "";
	}

	private NavigationTable generateToc() {
		// Built once per book. resetTOC clears both fields, so the next call rebuilds them
		// together.
		if (bookToc == null) {
			navReverseMap = new HashMap<String, String>();
			List<TOCReference> tocReferences = mBook.getTableOfContents()
					.getTocReferences();
			Resource tocResource = mBook.getSpine().getTocResource();
			NavigationTable nt = new NavigationTable("toc", mBook.getTitle(),
					tocResource != null ? tocResource.getHref() : "");
			for (TOCReference tocReference : tocReferences) {
				nt.appendChild(getNavigationPoints(tocReference));
			}
			bookToc = nt;
		}
		return bookToc;
	}

	private NavigationElement getNavigationPoints(TOCReference toc) {
		// When several TOC entries share a resource id, the first title seen is kept.
		if (!navReverseMap.containsKey(toc.getResourceId())) {
			navReverseMap.put(toc.getResourceId(), toc.getTitle());
		}
		List<TOCReference> children = toc.getChildren();
		NavigationElement ne = new NavigationPoint(toc.getTitle(),
				toc.getCompleteHref());
		// Recurses depth-first, so nested TOC levels become nested NavigationPoints in the same
		// order.
		for (TOCReference child : children) {
			ne.appendChild(getNavigationPoints(child));
		}
		return ne;
	}

	public String generatePckJson() {

		try {
			Spine mSpine = mBook.getSpine();
			JSONArray items = new JSONArray();
			// One entry per spine resource, in reading order, with only id and href filled in and
			// the other two fields empty.
			for (int i = 0; i < mSpine.size(); i++) {
				Resource mResource = mSpine.getResource(i);
				SpineItem spine = new SpineItem(mResource.getId(),
						mResource.getHref(), "", "");
				items.put(spine.toJSON());
			}

			JSONObject packJson = new JSONObject();
			// eReader must be set, because its root folder forms the package's rootUrl.
			packJson.put("rootUrl", eReader.getRootFolderName() + "\\/");
			packJson.put("rendition_layout", "");
			JSONObject spine = new JSONObject();
			spine.put("items", items);
			spine.put("direction", "");
			packJson.put("spine", spine);
			
			return packJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure gives null. That null then becomes the package argument to openBook.
		return null;
	}

	public void refreshNotes(){
		// Old rectangles are cleared first, and after 50 ms they are rebuilt for the current
		// pageNumber.
		mReaderViewController.viewHolder.webview.resetPageRects(true);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mReaderViewController.viewHolder.webview.updatePageRects(pageNumber);
			}
		}, 50);
	}

	/* Annotation Code */
	
	
	public void showNoteDialog(BookMark aBookMark) {
		// The dialog gets this controller, so edits made in it can call back into the bookmark
		// methods here.
		NoteDialog mNoteDialog = new NoteDialog(activity, aBookMark,
				BookController.this);
		mNoteDialog.show();
	}
	
	public void launchBookmarks(){
		Intent mIntent = new Intent(activity, BookmarksActivity.class);
		// pass current book context:
		mIntent.putExtra("current_bookname",
				FileUtils.getNameWithoutExtension(ReaderContext.getInstance().currentBookFile.getName()));
		activity.startActivityForResult(mIntent, ReaderConstants.BOOKMARK_REQUEST_CODE);
	}
	
	public void processDeletedBookmarks(){
		// Copies the list and clears it before processing, so the queue is empty when the caches
		// are updated. The web view then receives the whole batch in one call.
		if( ! deletedBookmarks.isEmpty()){
			ArrayList<BookMark> data = new ArrayList<BookMark>(deletedBookmarks);
			deletedBookmarks.clear();
			for(BookMark aBookmark:data){
				deleteBookMarkCache(aBookmark);
			}
			mReaderViewController.viewHolder.webview.deleteAnnotRects(data);
		}
	}
	
	public void requestUpdatedAnnotRects() {
		try {
			String bookID = getCurrentBookID();
			if (bookID == null) {
				return;
			}
			
			// Refreshes the section cache for idRef as a side effect.
			requestedBookMarks = getBookMarksForBook(bookID, idRef);
			// Returns early when there is no book id or no mark in this section, so no script is
			// sent.
			if (requestedBookMarks == null || requestedBookMarks.isEmpty()) {				
				return;
			}
			JSONArray jsonArray = new JSONArray();

			for (BookMark aBookMark : requestedBookMarks) {
				String startCfi = removeIdAssertionIfContainsDot(aBookMark
						.getCfi());
				String endCfi = removeIdAssertionIfContainsDot(aBookMark
						.getCfiEnd());

				// The array is flat, with start and end for each mark, for example [s1, e1, s2,
				// e2]. Mark i is at positions 2i and 2i+1, which matches getRequestedBookMark(i).
				jsonArray.put(startCfi);
				jsonArray.put(endCfi);
			}
			JSONObject cfiJson = new JSONObject();
			cfiJson.put("data", jsonArray);

			// The JSON is placed inside single quotes in the script.
			String jScript = "ReadiumSDK.iupdateNotes('" + cfiJson.toString()
					+ "');";
			loadJS(jScript);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String removeIdAssertionIfContainsDot(String cfi){
		if(cfi != null){
			// While the CFI contains a dot, the first bracketed assertion is removed, one per
			// pass. For example, /4/2[ch1.intro]/6 becomes /4/2/6. The loop stops once no dot is
			// left or the brackets are missing or out of order.
			while(cfi.contains(".")){
				int indexStart = cfi.indexOf("[");
				int indexEnd = cfi.indexOf("]");
				if (indexStart < 0 || indexEnd < indexStart) {
					break;
				}
				cfi = cfi.substring(0, indexStart)+cfi.substring(indexEnd+1, cfi.length());
			}
		}
		return cfi;
	}

	/* Annotation Code Ends*/

	public void openLocation(String cfi) {
		// With no current section known, the request is ignored.
		if (idRef != null) {
			openSpineItemElementCfi(idRef, cfi);
		}
	}
	
	public void addZoomControlsListeners(){
		mReaderViewController.viewHolder.zoomInButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomIn();
			}
		});
		mReaderViewController.viewHolder.zoomOutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomOut();
			}
		});
		mReaderViewController.viewHolder.zoomToNormalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomToNormal();
			}
		});
	}
	
	public void addAnnotBarListeners(){
		mReaderViewController.viewHolder.tbarBookmark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addBookmark();
			}
		});
		mReaderViewController.viewHolder.tbarNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNote();
			}
		});
		mReaderViewController.viewHolder.tbarHighlight1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each highlight button sets its color before addHighlight, so the color is in
				// place when the highlight is created.
				customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR1;
				addHighlight();
			}
		});
		mReaderViewController.viewHolder.tbarHighlight2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR2;
				addHighlight();
			}
		});
		mReaderViewController.viewHolder.tbarHighlight3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				customBookMarkColor = LPViewHolder.TOOLTIP_HIGHLIGHT_COLOR3;
				addHighlight();
			}
		});
		mReaderViewController.viewHolder.tbarUnderline.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addUnderline();
			}
		});
	}
	
	// bookmark types: 1 bookmark, 2 note, 3 highlight, 4 underline
	private void addBookmark(){
		bookMarkType = BookMark.BOOK_MARK;
		loadJS("ReadiumSDK.ibookmark();");
		// hideAnnotToolBar queues iunselect after ibookmark on the same handler, so the selection
		// still exists when ibookmark runs.
		hideAnnotToolBar();
	}
	public void addNote(){
		bookMarkType = BookMark.NOTE;
		loadJS("ReadiumSDK.ibookmark();");
		hideAnnotToolBar();
	}
	
	private void addHighlight() {
		bookMarkType = BookMark.HIGHLIGHT;
		loadJS("ReadiumSDK.ibookmark();");
		hideAnnotToolBar();
	}
	
	private void addUnderline() {
		bookMarkType = BookMark.UNDERLINE;
		loadJS("ReadiumSDK.ibookmark();");
		hideAnnotToolBar();
	}
	
	public void hideAnnotToolBar() {
		// Clearing the flag lets showAnnotToolBar2 show the bar again for the next selection.
		toolBarActive = false;
		mReaderViewController.viewHolder.tbarPanel.setVisibility(View.GONE);
		mReaderViewController.viewHolder.caliperLayout.setVisibility(View.GONE);
		loadJS("ReadiumSDK.iunselect();");
	}

	@Override
	public void handleOrientation() {
		// Cycles 0 (sensor) to 1 (landscape) to 2 (portrait) and back to 0. Any other value is
		// saved unchanged.
		if(orientation == 2){
			orientation = 0;
		}else if(orientation == 0){
			orientation = 1;
		}else if(orientation == 1){
			orientation = 2;
		}
		addOrientationToPreferences(orientation);
		setOrientation();
	}
	
	@Override
	public void setOrientation(){
		ImageView v = mReaderViewController.viewHolder.orientationImage;
		TextView tv = mReaderViewController.viewHolder.orientationText;
		
		// The saved value is read back here, so setOrientation also works as a restore on its own.
		orientation = activity.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE).getInt("orientation", -1);
		
		if(orientation != -1){
			if(orientation == 0){
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if(orientation == 1){ // LANDSCAPE
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(orientation == 2){ //PORTRAIT
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			// With nothing saved, 0 (sensor) is stored as the default.
			addOrientationToPreferences(0);
		}
		
	}
	
	@Override
	public void addOrientationToPreferences(int orientationLocal){
		SharedPreferences.Editor ed = activity.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE).edit();
		ed.putInt("orientation", orientationLocal);
		ed.commit();
		
		// Unlocks to the sensor first. setOrientation then applies a saved landscape or portrait
		// lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void scheduleAnnotationRectLoading() {
		if (mReaderViewController.viewHolder.webview != null) {
			mReaderViewController.viewHolder.webview.resetAnnotRects();
		}
		
		// Debounce: each call cancels the queued reload, so a burst of calls within 500 ms gives
		// one requestUpdatedAnnotRects.
		handler.removeCallbacks(reloadAnnotationTask);
		handler.postDelayed(reloadAnnotationTask,500);
	}
	
	public void navigateToBookMark(Intent data) {
		// Returns without navigating if the CFI, the book path, the stored mark or its section id
		// is missing.
		final String cfi = data.getStringExtra("bookmarkcfi");
		if (cfi == null || cfi.isEmpty()) {
			return;
		}
		final String bookPath = data.getStringExtra("bookpath");
		if (bookPath == null || bookPath.isEmpty()) {
			return;
		}
		final BookMark mBookMark = findBookMark(cfi);
		if (mBookMark == null) {
			return;
		}
		final String tempIDRef = mBookMark.getSectionID();
		if (tempIDRef == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideToolBars();
			}
		});

		// A different or unknown book path loads that book and opens the mark's section there.
		if (this.bookPath == null || this.bookPath.equals(bookPath) == false) {
			mReaderViewController.viewHolder.webview.resetPageRects(true);
			navigateToBookMarkOutsideBook(mBookMark);
		} else {
			if (tempIDRef.equals(idRef)) {
				// A negative page means the mark's rectangle has no page yet. Its section is then
				// opened at page 0, and bmNavSectionID and bmNavCFI are left for
				// processNoteUpdates to finish the jump.
				final int tempPage = mReaderViewController.viewHolder.webview.getPageNumber(mBookMark);
				if (tempPage < 0) {
					bmNavSectionID = tempIDRef;
					bmNavCFI = cfi;
					handler.post(new Runnable() {
						@Override
						public void run() {
							openSpineItemPage(tempIDRef, 0);
						}
					});
				} else {
					// If the mark is already on the visible page, nothing is reopened.
					if (tempPage != pageNumber) {
						mReaderViewController.viewHolder.webview.resetPageRects(true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								openSpineItemPage(tempIDRef, tempPage);
							}
						});

					}
				}
			} else {
				mReaderViewController.viewHolder.webview.resetPageRects(true);
				// For another section, the same pending fields let processNoteUpdates jump to the
				// right page once rectangles arrive.
				bmNavSectionID = tempIDRef;
				bmNavCFI = cfi;
				handler.post(new Runnable() {
					@Override
					public void run() {
						openSpineItemPage(tempIDRef, 0);
					}
				});
			}

		}

	}
	
	public void startNewUsage() {
		// Builds of this type record no usage.
		if(EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY){
			return;
		}
		// Cleared first, so any failure below leaves no session to record.
		usage = null;
		try {
			if (this.mBook == null || this.bookPath == null) {
				return;
			}
			File bookFile = new File(this.bookPath);
			String fileName = bookFile.getName();
			String bookName = this.mBook.getTitle();
			Integer userId = DeviceUtils.getUserID(activity.getApplicationContext());
			
			usage = new Usage();
			// The label joins the file name and title with "$$". For example, a.epub with title T
			// gives a.epub$$T.
			usage.initiate(activity.getPackageName(), fileName+"$$"+bookName, userId + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recordUsageAsync() {
		try {
			// Runs recordUsage on a new thread, so the caller is not blocked by it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					recordUsage();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recordUsage() {
		if (usage != null) {
			try {
				usage.recordUsage();
				// Cleared only after success, so one session is recorded at most once. After an
				// exception the session remains and can be recorded again later.
				usage = null;
			} catch (Exception th) {
				th.printStackTrace();
			}
		}
	}
	
	private void navigateToBookMarkOutsideBook(BookMark mBookMark) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadingProgress();
			}
		});
		// The old book's usage is recorded before bookPath and mBook change.
		recordUsage();
		resetTOC();
		// For a bookmark in another book, the book file path is stored in the bookmark's data
		// field.
		String bookPath = mBookMark.getData();
		String sectionID = mBookMark.getSectionID();
		String cfi = mBookMark.getCfi();
		File file = new File(bookPath);
		String previousBookPath = this.bookPath;
		this.bookPath = bookPath;
		ReaderContext ctxt = ReaderContext.getInstance();
		// RELOAD_TOC is set before the read, so the TOC is rebuilt for the new book.
		ReaderContext.RELOAD_TOC = true;
		String epubPckg = null;
		EpubReader mReader = new EpubReader(this.bookPath);
		try {

			// mBook and eReader are assigned only after a successful read, so after a failure they
			// still describe the previous book.
			mBook = ctxt.setCurrentBook(mReader.readEpub(new File(bookPath),
					activity.getApplicationContext(),bookPath));
			ctxt.currentEpubReader = mReader;
			eReader = mReader;
			ctxt.currentBookFile = file;
			epubPckg = this.generatePckJson(); 
			this.startNewUsage();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			restoreAfterFailedOpen(previousBookPath);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			restoreAfterFailedOpen(previousBookPath);
			return;
		}
		mResources = mBook.getResources();
		// Opens page 0 of the mark's section. The pending bmNav fields then let processNoteUpdates
		// move to the mark's own page.
		OpenPageRequest pageRequest = OpenPageRequest.fromIdrefAndIndex(
				sectionID, 0);
		try {
			openPageRequestData = pageRequest.toJSON().toString();
			// Marks the upcoming pagination as a fresh load, so handlePendingNavigation runs for
			// the new book.
			loadCompletedFlag = false ;
			bmNavSectionID = sectionID;
			bmNavCFI = cfi;
			saveBookToOpenLastRead();
			final String finalPackageData = epubPckg;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					openBook(finalPackageData, openPageRequestData);	
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void restoreAfterFailedOpen(String previousBookPath) {
		// Only bookPath changed before the read, so restoring it and restarting usage brings back
		// the previous session.
		this.bookPath = previousBookPath;
		this.startNewUsage();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingProgress();
			}
		});
		showToast("Unable to open the book.");
	}

	public void saveBookToOpenLastRead(){
		SharedPreferences mPrefs = activity.getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		// The same global keys are later overwritten on every pagination by saveLastReadInfo.
		prefsEditor.putString("bookpath",bookPath);
		prefsEditor.putString("openPageRequestData",openPageRequestData);
		prefsEditor.putString("lastpageidref",idRef);
		prefsEditor.putString("lastpagecfi",lastKnownCFI);
		prefsEditor.commit();
	}

	@Override
	public void setHandles() {
		// Undoes the caliper offsets that showAnnotToolBar2 subtracted. For example, a left
		// caliper 40 px wide and helper x1 of 70 give 70 + 30 = 100. Both y values are sent 5 px
		// higher.
		loadJS("ReadiumSDK.iselect("
				+ (selectionHelper.x1 + mReaderViewController.viewHolder.lCalip.getWidth() * 3 / 4)
				+ ", "
				+ (selectionHelper.y1 - 5)
				+ ", "
				+ (selectionHelper.x2 + mReaderViewController.viewHolder.rCalip.getWidth() * 1 / 4)
				+ "," + (selectionHelper.y2 - 5) + ");");
	}
	
	 public void processNoteUpdates(String data) {
			try {
				// Rectangles are filled in first, so getPageNumber below can find the pending
				// mark's page.
				mReaderViewController.viewHolder.webview.populateAnnotRects(data, true, null);
				if(bmNavSectionID != null){
					// The pending jump runs only when the section that loaded is the one the mark
					// belongs to.
					if (bmNavSectionID.equals(idRef) &&
							bmNavCFI != null) {
						BookMark mBookMark = findBookMark(bmNavCFI);
						if (mBookMark != null) {
							final String tempIDRef = bmNavSectionID;
							final int tempPage = mReaderViewController.viewHolder.webview.getPageNumber(mBookMark);
							if (tempPage >= 0) {										
								handler.post(new Runnable() {
									@Override
									public void run() {
										openSpineItemPage(tempIDRef, tempPage);
									}
								});
							} 
						}
					}
				}				
						// Cleared on every call, whether or not the jump ran, so a pending
						// bookmark navigation is tried only once.
						bmNavCFI = null;
						bmNavSectionID = null;
						
				} catch (Exception e) {
					e.printStackTrace();
				}

		}
	
	public void showAnnotToolBar(int x, int y) {
		hideToolBars();
		hideSearchBar();
		Rect mRect = new Rect();
		// The visible display frame's left and top are the offsets from screen to view
		// coordinates. For example, touch (300, 500) with a frame top of 50 becomes (300, 450).
		mReaderViewController.viewHolder.webview.getWindowVisibleDisplayFrame(mRect);
		adx = mRect.left;
		ady = mRect.top;
		maxWidth = mReaderViewController.viewHolder.webview.getWidth() - 20;
		maxHeight = mReaderViewController.viewHolder.webview.getHeight() - 1;
		final int x1Local = x - adx;
		final int y1Local = y - ady;

		
		// Helper bounds come from the web view and left caliper sizes measured at this moment.
		selectionHelper.reset(mReaderViewController.viewHolder.webview.getWidth(),mReaderViewController.viewHolder.webview.getHeight(),
				mReaderViewController.viewHolder.lCalip.getWidth(),mReaderViewController.viewHolder.lCalip.getHeight());
		
		Log.e("showAnnotToolBar", "To js  iselectinit x = "+x1Local+", y ="+y1Local);
		// The page is asked to start a selection at this point. It then reports the selection's
		// corners back through showAnnotToolBar2.
		loadJS("ReadiumSDK.iselectinit(" + (x1Local) + ", " + (y1Local) + ");");
	}

	
	public int adx;
	public int ady;

	public void showAnnotToolBar2(int x1, int y1, int x2, int y2) {
		Log.e("showAnnotToolBar2", "from js  x1 = "+x1+", x2 ="+x2+", y1 ="+y1+", y2 ="+y2);

		// Returns at once while the bar is already showing. hideAnnotToolBar resets the flag.
		if (toolBarActive) return;
		toolBarActive = true;
		mReaderViewController.viewHolder.tbarPanel.setVisibility(View.VISIBLE);
		mReaderViewController.viewHolder.caliperLayout.setVisibility(View.VISIBLE);
		int lwidth = mReaderViewController.viewHolder.lCalip.getWidth();
		int rwidth = mReaderViewController.viewHolder.rCalip.getWidth();

		/*
		 * Set the selectionHelper values
		 */
		int x1Local = x1 - 3 * lwidth / 4;
		// Each caliper's left edge is shifted so the selection corner lines up with a point inside
		// the handle image. The left one moves by three quarters of its width and the right one by
		// a quarter. For example, x1 100 with a 40 px caliper gives 70.
		int y1Local = y1;
		int x2Local = x2 - 1 * rwidth / 4;
		int y2Local = y2;
		
		selectionHelper.x1 = x1Local;
		selectionHelper.y1 = y1Local;
		selectionHelper.x2 = x2Local;
		selectionHelper.y2 = y2Local;
		
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.lCalip
				.getLayoutParams(); // left caliper
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.rCalip
				.getLayoutParams(); // right caliper

		lp.leftMargin = x1Local;
		lp.topMargin = y1Local - 1;
		lp2.leftMargin = x2Local;
		lp2.topMargin = y2Local - 1;
		
		mReaderViewController.viewHolder.caliperLayout.requestLayout();
		
		// With sticky notes on, every new selection becomes a note right away, without a tap on
		// the toolbar.
		if(mStickyNotesEnabled){
			addNote();
		}
		
		// calipers not measured yet: reposition once they have a width
		if (lwidth == 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.lCalip
							.getLayoutParams(); // left caliper
					RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mReaderViewController.viewHolder.rCalip
							.getLayoutParams(); // right caliper

					int lw2 = mReaderViewController.viewHolder.lCalip.getWidth();
					int rw2 = mReaderViewController.viewHolder.rCalip.getWidth();
					
					// Same offsets as above, now using the measured widths. This pass does not
					// apply the 1 px top shift, and it updates only the helper's x values.
					int x1Local = x1 - 3 * lw2 / 4;
					int y1Local = y1;
					int x2Local = x2 - 1 * rw2 / 4;
					int y2Local = y2;
					
					lp3.leftMargin = x1Local;
					lp3.topMargin = y1Local ;
					lp4.leftMargin = x2Local;
					lp4.topMargin = y2Local ;
					
					selectionHelper.x1 = x1Local;
					selectionHelper.x2 = x2Local;
					
					mReaderViewController.viewHolder.caliperLayout.requestLayout();
				}
			}, 500);
		}
	}

	@Override
	public void showToast(final String msg){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public String cleanResourceUrl(String url) {
		// For example, the readium-shared-js asset URL for OEBPS/text/ch1.xhtml with root folder
		// OEBPS becomes OEBPS/text/ch1.xhtml, then /text/ch1.xhtml, then text/ch1.xhtml.
		String mURL = url.replace("file:///android_asset/readium-shared-js/", "");
		mURL = mURL.replaceAll("//", "/");
		// eReader must be set before this is called.
		String rootFolderName = eReader.getRootFolderName();
		if(rootFolderName == null){
			// With no root folder, the first slash in the URL is removed, wherever it appears.
			return mURL.replaceFirst("/", "");
		}
		if(mURL.startsWith(rootFolderName)){
			mURL = mURL.replaceFirst(rootFolderName, "");
		}
		if(mURL.startsWith("/")){
			return mURL.replaceFirst("/", "");
		}
		return mURL;
	}

	@Override
	public void runOnHandler(Runnable task) {
		handler.post(task);
	}


	public BookMark getRequestedBookMark(int position) {
		// Returns null when nothing has been requested yet or the position is past the end of the
		// list.
		if(requestedBookMarks == null || position >= requestedBookMarks.size()){
			return null;
		}
		return requestedBookMarks.get(position);
	}
	
	public void gotoLastKnownLocation(){
		if(lastKnownCFI != null){
			openSpineItemElementCfi(idRef, lastKnownCFI);
		}
	}
	
	public void onSearchFinished(ArrayList<String> searchResults) {
		// Orientation changes are turned back on here, after performSearch locked them.
		setOrientationChangeDisabled(false);
		gotoLastKnownLocation();
		// A null result shows the page again after one second, then zooms the web view in and back
		// out.
		if(searchResults == null){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					hideCurrentPageSnapshotOverlay();
					try {
						mReaderViewController.viewHolder.webview.zoomIn();
						mReaderViewController.viewHolder.webview.zoomOut();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000);
			return;
		}
		String searchString = mSearchHandler.getSearchString();

		// Non-null results, including an empty list, go to the hosting activity.
		mWebviewActivityInterface.launchSearchResultsActivity(searchString,searchResults);
	}
	
	public void onSearchModeExit() {
		// Clearing the handler turns showTimedProgress back on and stops spine-load forwarding.
		mSearchHandler = null;
		mInSearchMode = false;
		mResetZoom = true;
		mCurrentSearchResultIndex = 0;
		loadJS("ReadiumSDK.iunselect();");
		mReaderViewController.viewHolder.searchNavigationBar.setVisibility(View.GONE);
	}
	
	private void handlePendingNavigation() {
		String _destIdRef = null;
		String _destCfi = null;
		String _sourceFileHref = null;
		String _contentRefUrl = null;
		Integer _pageNumber = null;

		try {
			if (openPageRequestData != null) {

				// Malformed request JSON is caught below, and the remaining fields stay null.
				JSONObject request = new JSONObject(openPageRequestData);

				if(request.has("contentRefUrl")){
					_contentRefUrl = request.getString("contentRefUrl");
				}

				if(request.has("sourceFileHref")){
					_sourceFileHref = request.getString("sourceFileHref");
				}

				if(request.has("spineItemPageIndex")){
					_pageNumber = request.getInt("spineItemPageIndex");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Resume targets are tried in order: last-read data, then a pending CFI, then a content
		// URL. The last-read target is one-shot, and a saved page index wins over its CFI.
		if (last_read_cfi != null) {
			_destCfi = last_read_cfi;
			_destIdRef = last_read_idref;
			last_read_idref = null;
			last_read_cfi = null;
			final String tmp_destIdRef = _destIdRef;
			final String tmp_destCfi = _destCfi;
			final Integer tmp_pageNumber = _pageNumber;

			// The resume waits 650 ms after the first pagination before it opens.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
						if (tmp_pageNumber!=null) {
							openSpineItemPage(tmp_destIdRef, tmp_pageNumber);
						} else {
							openSpineItemElementCfi(tmp_destIdRef, tmp_destCfi);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, 650);
		} else if (openPageRequestCFIData != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String cfi = openPageRequestCFIData;
					openPageRequestCFIData = null;
					openLocation(cfi);
				}
			}, PAGE_LOAD_WAIT_TIME);
		} else {
			if(_contentRefUrl != null && _sourceFileHref != null){
				// open content document openContentUrl
				String[] split = _sourceFileHref.split("/");
				String[] split2 = _contentRefUrl.split("/");
				int i = 0;
				while(i < split.length && i < split2.length && split[i].equals(split2[i])){
					split[i] = null; i++;
				}
				openContentUrl(_contentRefUrl, TextUtils.join("/", Arrays.copyOfRange(split, i, split.length)));
				// Cleared so the same content URL is not opened again on a later load.
				openPageRequestData = null;
			} 
			setCurrentPageCfi();
		}
	}
	
	
	public String getCurrentVisiblePageIdref(){
		// Returns null until the first pagination arrives, or when it has no open pages.
		if(mPaginationInfo != null && !mPaginationInfo.getOpenPages().isEmpty()){
		return mPaginationInfo.getOpenPages().get(0).getIdref();
		}
		return null;
	}
	
	
	
	public void onPaginationChanged(String currentPagesInfo) {
		try {
			// do not dismiss the snapshot overlay immediately to avoid flicker
			
			/* hack */
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(mReaderViewController.viewHolder.snapshotOverlayContainer.getVisibility() == View.VISIBLE){
						mReaderViewController.viewHolder.webview.setVisibility(View.VISIBLE);
						mReaderViewController.viewHolder.snapshotOverlayContainer.setVisibility(View.GONE);			
					}
				}
			}, PAGE_FLICKER_WAIT_TIME + 100);
			/* hack ends */


			mPaginationInfo = PaginationInfo.fromJson(currentPagesInfo);
			List<Page> openPages = mPaginationInfo.getOpenPages();
			// With no open page there is nothing to update, and the queued work below is skipped.
			if (openPages.isEmpty()) {
				return;
			}
			
			final Page currentPage = openPages.get(0);
			runOnHandler(new Runnable() {
				@Override
				public void run() {
					// The first pagination after a load runs the pending work once. Later ones,
					// after a settings change, reopen lastKnownCFI after 600 ms so the reader
					// stays on the same content.
					if(!loadCompletedFlag){
						loadCompletedFlag = true;
						try{
							handlePendingNavigation();
							handlePendingSelection();
							scheduleAnnotationRectLoading();
							hideTimedProgress();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else if(lastKnownCFI != null && configChanged){
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								configChanged = false;
								openSpineItemElementCfi(idRef, lastKnownCFI);
							}
						}, 600);
					}
					
					
					// This comparison runs before updateUI replaces idRef, so it detects a change
					// of section and reloads that section's annotations.
					if(idRef == null || !idRef.equals(currentPage.getIdref())){
						scheduleAnnotationRectLoading();	
					}
					
					updateUI(currentPage);
	
					// Runs after updateUI, so the saved entries use the new idRef and page index.
					saveLastReadInfo(currentPage);
					refreshNotes();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void handlePendingSelection(){
		// Nothing is pending when the start CFI is empty.
		if(mSelectionStartCfi.isEmpty()){
			return;
		}
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The 600 ms delay gives the page opened by navigateToSearchResult time to load
				// before the range is selected. The fields are then cleared so the selection is
				// applied once.
				loadJS("ReadiumSDK.iaddToSelection(\""+mSelectionStartCfi+"\", \""+mSelectionEndCfi+"\");");
				mSelectionStartCfi = "";
				mSelectionEndCfi = "";
			}
		}, 600);
	}

	private void updateUI(Page currentPage) {
		idRef = currentPage.getIdref();
		pageNumber = currentPage.getSpineItemPageIndex();
		totalPages = currentPage.getSpineItemPageCount();

		// For example, page index 2 of 5 gives progress 200 out of a maximum of 500.
		int position = pageNumber * SLIDER_FACTOR;
		// A single-page section centers the slider (50 of 100) and disables it.
		if(totalPages == 1){
			position = totalPages * SLIDER_FACTOR/2;
			mReaderViewController.viewHolder.navigation_slider.setEnabled(false);
		} else{
			mReaderViewController.viewHolder.navigation_slider.setEnabled(true);
		}
		mReaderViewController.viewHolder.navigation_slider.setMax(totalPages * SLIDER_FACTOR);
		mReaderViewController.viewHolder.navigation_slider.setProgress(position);
		// The label shows a one-based page number: index 2 is shown as 3.
		mReaderViewController.viewHolder.pageNumberLabel.setText("Location" + (pageNumber + 1) + " of "+ totalPages);
		mReaderViewController.viewHolder.sectionNameLabel.setText(getSectionName(idRef));
		setCurrentPageCfi();
		
		
	}
	
	private void saveLastReadInfo(Page currentPage) {
		try {
			// Writes the same last-read file and global keys that saveBookToOpenLastRead uses, so
			// the latest page wins.
			SharedPreferences.Editor ed = getContext().getSharedPreferences("lastBookPrefs", Context.MODE_PRIVATE).edit();
			String openPageRequestData = OpenPageRequest.fromIdrefAndIndex(
					idRef, currentPage.getSpineItemPageIndex()).toJSON()
					.toString();
			ed.putString("LastReadBookType", "epub"); 
			ed.putString("openPageRequestData", openPageRequestData);
			ed.putString("lastpageidref", idRef);
			ed.putString("lastpagecfi", lastKnownCFI);
			// the shelf resumes each book at its own last page
			ed.putString(bookPath + "OPEN_PAGE_REQUEST_DATA", openPageRequestData);
			// Keys are prefixed with bookPath. For example, books/a.epub gives
			// books/a.epubLAST_PAGE_IDREF, so each book keeps its own entry.
			ed.putString(bookPath + "LAST_PAGE_IDREF", idRef);
			ed.putString(bookPath + "LAST_PAGE_CFI", lastKnownCFI);
			ed.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void onSpineItemLoaded(String payload) {
		// Spine-load callbacks matter only to an active search and are dropped otherwise.
		if(mSearchHandler != null){
			mSearchHandler.onSpineItemLoaded(payload);
		}
	}
	
	public void navigateToSearchResult(String selectedResultJson){
		if(selectedResultJson != null && !selectedResultJson.equals("")){
			try {
				final JSONObject selectedResult = new JSONObject(selectedResultJson);
				if(selectedResult.has("idRef") && selectedResult.has("startCfi")){
					final String selectedCfi = selectedResult.getString("startCfi");
					// A missing endCfi throws here, before anything is scheduled, and the catch
					// below ends the call.
					final String selectedCfiEnd = selectedResult.getString("endCfi");
					// 500 is in milliseconds, so the progress indicator shows for 0.5 s.
					showTimedProgress(500);				
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								openSpineItemElementCfi(selectedResult.getString("idRef"), selectedResult.getString("startCfi"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 200);
					// These are stored right after the 200 ms open is queued. That open resets
					// loadCompletedFlag, so the next pagination runs handlePendingSelection and
					// selects this range.
					mSelectionStartCfi = selectedCfi;
					mSelectionEndCfi = selectedCfiEnd;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setSpineItemCount(int spineItemsCount) {
		if(mSearchHandler != null){
			mSearchHandler.setSpineItemCount(spineItemsCount);
		}
	}

	public SearchHandler getSearchHandler() {
		return mSearchHandler;
	}

	public String getBookFileName() {
		return new File(bookPath).getName();
	}

	@Override
	public void setActivity(Activity newActivity) {
	    super.setActivity(newActivity);
	    // The content reader is rebuilt so it uses the new activity as its context.
	    mContentReader = new EpubContentReader(this, getContext());
	}

	public void onAssetMissing(String asset) {
		// The asset is sent with a "../" prefix added.
		loadJS("ReadiumSDK.onAssetMissing(\"../"+asset+"\")");
	}

	public void showAssetsMissingMessage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), "Some assets are missing in the book !", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void setHasNoToc(boolean hasNoToc) {
		mHasNoToc = hasNoToc;
	}
 
	public boolean hasNoToc() {
		return mHasNoToc;
	}

	public Integer getCurrentPageTagNumber(String currentSpineId,String currentCfi) {
		int currentTagNumber = 0;
		// The page's "undefined" marker gives no tag number.
		if (currentCfi.equals("undefined")){
			return null;
		}
		for (CfiManager.CfiSpine mSpine : spineMetadata.spines) {
			if (mSpine.id.equals(currentSpineId)) {
				// Tags are numbered across the whole book, starting at 1. For example, with spines
				// of 3 and 5 CFIs, index 1 in the second spine gives 1 + 3 + 1 = 5. A CFI not in
				// its spine's list gives the count of tags before that spine.
				return mSpine.cfis.indexOf(currentCfi) + currentTagNumber + 1;
			}
			currentTagNumber += mSpine.cfis.size();
		}
		// A spine id that is not in the metadata gives null.
		return null;
	}

	public void updateTagNumberUI(String currentCfi) {
		// The feature is turned off by a build constant.
		if (!EConstants.SHOW_TAG_NUMBER) {
			return;
		}
		if (currentCfi == null || spineMetadata == null) {
			return;
		}
		// strip id assertions and the offset after '@'
		final String tagCfi = currentCfi.replaceAll("\\[.*?\\] ?", "").split("@")[0];
		final Integer pageTagNumber = getCurrentPageTagNumber(idRef, tagCfi);

		runOnHandler(new Runnable() {
			@Override
			public void run() {
				// A null tag hides the label. When the label is shown, pageTagNumber is always
				// non-null.
				if (pageTagNumber != null) {
					mReaderViewController.viewHolder.pageTagLabel.setVisibility(View.VISIBLE);
					mReaderViewController.viewHolder.pageTagLabel.setText("Tag#  " + (pageTagNumber == null ? "undefined": pageTagNumber));
				} else {
					mReaderViewController.viewHolder.pageTagLabel.setVisibility(View.GONE);
				}
			}
		});

	}

	public void navigateToTagNumber(int pageTagNumber) {
		int sum = 0;
		// Inverse of getCurrentPageTagNumber. For example, with spines of 3 and 5 CFIs, tag 5
		// passes the first spine (sum 3) and stops at the second (sum 8), giving index 5 + 5 - 8 -
		// 1 = 1 there.
		for (CfiManager.CfiSpine mSpine : spineMetadata.spines) {
			sum += mSpine.cfis.size();
			if (pageTagNumber <= sum) {
				pageTagNumber = (mSpine.cfis.size() + pageTagNumber) - sum - 1;
				openSpineItemElementCfi(mSpine.id, mSpine.cfis.get(pageTagNumber));
				return;
			}
		}
		// A tag above the book's total tag count shows a toast and does not navigate.
		Toast.makeText(getContext(), "Tag does not exist!", Toast.LENGTH_SHORT).show();
	}

	public void setSpineMetaData() {
		// Must run before the tag methods, because navigateToTagNumber uses spineMetadata without
		// a null check.
		CfiManager mCfiManager = new CfiManager(getBookPath(), getContext());
		spineMetadata = mCfiManager.getSpineMetadata();
		setCurrentPageCfi();
	}

	@Override
	public void onNightModeToggle(boolean isNightMode) {
		// Like the font size: the page gets the chosen theme and the choice is kept for the next
		// opening.
		if (isNightMode == isDayMode) {
			toggleDayNight();
		}
		SharedPreferences.Editor ed = getFontPreferences().edit();
		ed.putBoolean("night_mode", isNightMode);
		ed.commit();
	}
	
	@Override
	public void onZoomChange(boolean increase) {
		if(increase){
			zoomIn();
		} else{
			zoomOut();
		}
	}
	
	public void setFontSize(int size){
		// A change is ignored within 1200 ms of the last accepted one, and while the page progress
		// indicator is visible.
		if(Calendar.getInstance().getTimeInMillis() - mLastZoomTime > 1200 && mReaderViewController.viewHolder.pageProgress.getVisibility() != View.VISIBLE ){
			mLastZoomTime = Calendar.getInstance().getTimeInMillis();
			// Clamped to 75 through 150. For example, 145 + 10 = 155 becomes 150, and at 150
			// nothing changes, so no update is sent.
			if(size > HUGE_FONT_SIZE){
				size = HUGE_FONT_SIZE;
			} else if(size < SMALL_FONT_SIZE){
				size = SMALL_FONT_SIZE;
			}
			// Settings are saved and sent to the page only when the size actually changes.
			if(fontSize != size){
				fontSize = size;
				addFontSizeToPreferences();
				updateViewerSettings();
			}
		}
	}
	
	public void zoomIn(){
		setFontSize(fontSize + ZOOM_GRANULARITY_FONT_SIZE);
	}
	
	public void zoomOut(){
		setFontSize(fontSize - ZOOM_GRANULARITY_FONT_SIZE);
	}

	public void zoomToNormal() {
		// Reverts to normalfontsize using the same throttle and clamp as zooming.
		setFontSize(normalfontsize);
	}

    public boolean isXhtmlToc() {
        return isXhtmlToc;
    }

    public void setXhtmlToc(boolean isXhtmlToc) {
        this.isXhtmlToc = isXhtmlToc;
    }
}
