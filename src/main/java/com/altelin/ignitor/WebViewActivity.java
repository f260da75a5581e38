/*
 * Runs a full-screen EPUB reader: it builds a BookController, attaches touch, pinch, caliper,
 * slider and zoom listeners to the controller's web view, and configures that view with JavaScript
 * and a LauncherUI bridge. The book is parsed on a worker thread, and the bundled Readium page is
 * then loaded on the UI thread. A parsed book is reused from the ReaderContext singleton when the
 * same absolute path is opened again. Lifecycle callbacks start and stop the local
 * IgnitorWebServer and usage recording. Toolbar clicks, the back key and activity results send
 * navigation, search, bookmark and settings actions through the controller.
 */
package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.altelin.android.constants.EConstants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.ui.ScaleGestureListener;
import com.altelin.android.ui.SettingsDialog;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubGestureDetector;
import com.altelin.ignitorreader.ignitorlite.epub.EpubInterface;
import com.altelin.ignitorreader.ignitorlite.epub.EpubWebChromeClient;
import com.altelin.ignitorreader.ignitorlite.epub.EpubWebViewClient;
import com.altelin.ignitorreader.ignitorlite.epub.LCalipListener;
import com.altelin.ignitorreader.ignitorlite.epub.NavigationBarListener;
import com.altelin.ignitorreader.ignitorlite.epub.RCalipListener;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.UsageRecorder;

import java.io.File;
import java.util.ArrayList;

import nl.siegmann.epublib.epub.EpubReader;

import org.readium.sdk.android.launcher.AltelinEpubWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends AltelinSecureActivity implements
		SettingsDialog.SettingChangeListener, BookController.webviewActivityInterface,
		ScaleGestureListener.ScaleChangeListener {

	/**
	 * Filled from the "bookpath" extra in openBook and stays null when the activity starts without
	 * extras; it is copied into mContentUri for usage entries and passed on to the TOC screen.
	 */
	private String mBookPath;
	private AltelinEpubWebView webview;
	private BookController controller;
	private BookListDrawer mBookListDrawer;
	private DrawerLayout mDrawerLayout;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;

	private UsageRecorder mUsageRecorder;
	/**
	 * Result index chosen in the search results screen; it is sent back when that screen is
	 * reopened and reset to 0 by onSearchModeExit.
	 */
	private int mCurrentSearchResultIndex = 0;
	/**
	 * Only read in this class, so usage recording starts on every resume and stops on every pause.
	 */
	private boolean mAllowRecording = true;

	private String mContentUri = "";
	private String mFilePath = "";
	private String mClassType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise requestWindowFeature
		// throws, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view_screen);
		// The drawer is set up before the controller exists; it is locked closed, so only
		// handleContentMap can open it.
		handleNavigationBar();
		findViewById(R.id.pen_tool).setVisibility(View.GONE);
		findViewById(R.id.pen_tool_divider).setVisibility(View.GONE);
		findViewById(R.id.ask_a_doubt).setVisibility(View.GONE);
		findViewById(R.id.ask_a_doubt_line_seperator).setVisibility(View.GONE);
		findViewById(R.id.epubStats).setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		// The controller builds the view holder, so webview only exists from here on;
		// addListeners, initWebView and openBook all depend on it.
		controller = new BookController(this, handler, this);
		webview = controller.getViewHolder().webview;
		webview.setController(controller);
		addListeners();
		initWebView();
		controller.setOrientation();
		Intent intent = getIntent();
		// Without extras no book is opened, and mBookPath stays null.
		if (intent != null && intent.getExtras() != null) {
			openBook();
		}
		// Created after openBook because mContentUri is copied from mBookPath, which openBook
		// fills in.
		mUsageRecorder = new UsageRecorder(this);
		mContentUri = mBookPath;
		mFilePath = "";
		mClassType = "epub";

	}

	private void addListeners() {
		ViewHolder viewHolder = controller.getViewHolder();
		webview = viewHolder.webview;
		/***
		 *
		 * Create the gesture listener, bind it to our UI controller, to act on
		 * user touches.
		 *
		 */
		mGestureDetector = new GestureDetector(this, new EpubGestureDetector(
				controller));
		/***
		 *
		 * Apply the touch listener to the webview itself.
		 *
		 */
		mScaleGestureDetector = new ScaleGestureDetector(this,
				new ScaleGestureListener(this));
		webview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both detectors see every event. Returning false leaves the event to the web
				// view's own touch handling as well.
				mScaleGestureDetector.onTouchEvent(event);
				mGestureDetector.onTouchEvent(event);
				return false;
			}

		});

		viewHolder.rCalip.setOnTouchListener(new RCalipListener(controller));
		viewHolder.lCalip.setOnTouchListener(new LCalipListener(controller));
		controller.addAnnotBarListeners();
		viewHolder.navigation_slider
				.setOnSeekBarChangeListener(new NavigationBarListener(
						controller));

		// The visible display frame's top-left corner is stored on the controller as an offset;
		// for example, a frame starting at (0, 24) gives adx = 0 and ady = 24.
		Rect rectgle = new Rect();
		webview.getWindowVisibleDisplayFrame(rectgle);
		controller.adx = rectgle.left;
		controller.ady = rectgle.top;
		controller.addZoomControlsListeners();
	}

	private void openBook() {
		if (webview == null)
			return;
		// Only reached when extras exist, so bundle is non-null; missing keys yield null values.
		Bundle bundle = getIntent().getExtras();
		AltelinCatalog.getinstance().setContentItemPath(
				bundle.getString("bookpath"));
		AltelinCatalog.getinstance().setPackage(true);
		controller.setBookPath(bundle.getString("bookpath"));
		mBookPath = bundle.getString("bookpath");
		controller.openPageRequestData = bundle
				.getString("openPageRequestData");
		controller.openPageRequestCFIData = bundle.getString(
				"openPageRequestCFIData", null);
		controller.last_read_idref = bundle
				.getString("lastpageidref", null);
		controller.last_read_cfi = bundle.getString(
				"lastpagecfi", null);

		controller.saveBookToOpenLastRead();
		if (EConstants.SHOW_TAG_NUMBER) {
			// Spine metadata for tag numbers is gathered on its own thread, in parallel with
			// openBookBG, so neither waits for the other.
			new Thread(new Runnable() {
				@Override
				public void run() {
					controller.setSpineMetaData();
				}
			}).start();
		}
		openBookBG();
	}

	private void openBookBG() {
		// Parsing runs off the UI thread; only openBookUI, which touches the web view, is posted
		// back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				ReaderContext context = ReaderContext.getInstance();
				File bookFile = new File(controller.getBookPath());
				// Cache hit: ReaderContext still holds a reader for a file with the same absolute
				// path, so the parsed book and its resources are reused instead of reading the
				// EPUB again.
				if (context.currentEpubReader != null
						&& context.currentBookFile != null
						&& context.currentBookFile.getAbsolutePath().equals(
								bookFile.getAbsolutePath())) {
					controller.eReader = context.currentEpubReader;
					controller.mBook = context.getCurrentBook();
					controller.mResources = controller.mBook.getResources();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							openBookUI();

						}
					});
				} else {
					// Cache miss: a new reader parses the file, and setCurrentBook keeps the
					// result. The reader and file are stored in the context, so the next open of
					// the same path takes the branch above.
					EpubReader epubReader = new EpubReader(
							bookFile.getAbsolutePath());
					try {

						controller.mBook = context.setCurrentBook(epubReader
								.readEpub(bookFile,
										getApplicationContext(),
										controller.getBookPath()));

						context.currentEpubReader = epubReader;
						context.currentBookFile = bookFile;
						controller.mResources = controller.mBook
								.getResources();
						context.currentBookFile = bookFile;
						controller.eReader = epubReader;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								openBookUI();

							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						// Any parse failure sends the user to the TOC screen and finishes this
						// activity; this call is made from the worker thread.
						launchTOC(false);
					}
				}
			}
		}).start();
	}

	private void openBookUI() {
		try {
			// A new usage session starts before the reader page loads; exceptions are only
			// printed.
			controller.startNewUsage();
			webview.loadUrl("file:///android_asset/readium-shared-js/reader.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void launchAnnotationsActivity() {
		Intent intent = new Intent(this, AnnotationsActivity.class);
		// Request code 1023 is matched in onActivityResult, where RESULT_OK recreates this
		// activity.
		startActivityForResult(intent, 1023);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAllowRecording) {
			mUsageRecorder.startUsageRecording();
		}
		controller.setOrientation();
		controller.hideCurrentPageSnapshotOverlay();
		controller.startNewUsage();
		// The loading indicator is only considered for hiding while the book has not finished
		// loading.
		if (controller.loadCompletedFlag == false) {
			controller.hideLoadingProgressConditional();
		}
		controller.processDeletedBookmarks();
		// A zoomIn followed by a zoomOut leaves the level where it was and runs once when
		// mResetZoom is set. The bookmark and search result handlers clear the flag before this
		// runs, so returning from them keeps the current zoom.
		if (controller.getViewHolder().webview != null
				&& controller.mResetZoom) {
			controller.getViewHolder().webview.zoomIn();
			controller.getViewHolder().webview.zoomOut();
			controller.mResetZoom = false;
		}

		// The local server runs only between resume and pause; onPause stops it.
		IgnitorWebServer.startServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IgnitorWebServer.stopServer();
		if (controller.getViewHolder().webview != null) {
			// The web view cache, including disk files, is cleared on every pause.
			controller.getViewHolder().webview.clearCache(true);
		}
		controller.recordUsageAsync();
		updateUsageRecording();
	}


	/**
	 * Closes the usage span started in onResume and files it under the catalog's current book id
	 * with class type "epub". Nothing is recorded when the catalog has no current book.
	 */
	protected void updateUsageRecording() {
		if (mAllowRecording
				&& (AltelinCatalog.getinstance().getCurrentBook() != null)) {
			mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath,
					AltelinCatalog.getinstance().getCurrentBook().getBookId(),
					mClassType, "epub");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the reader page with an empty document once the activity is destroyed.
		webview.loadUrl("about:blank");
	}

	public void handleContentMap() {
		// Null when handleNavigationBar could not build the drawer, and in that case the toggle
		// does nothing.
		if (mBookListDrawer == null)
			return;
		ListView listView = mBookListDrawer.getBooksListView();
		if (mDrawerLayout.isDrawerOpen(listView)) {
			mDrawerLayout.closeDrawer(listView);
		} else {
			mDrawerLayout.openDrawer(listView);
		}
	}

	/**
	 * Book List Drawer
	 * */
	private void handleNavigationBar() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Locked closed so swipes never open it; handleContentMap opens and closes it from code.
		mDrawerLayout
				.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		try {
			mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
					GravityCompat.START);

			// Any exception here, such as from a missing current course, is caught and leaves
			// mBookListDrawer null.
			mBookListDrawer = new BookListDrawer(this, AltelinCatalog
					.getinstance().getCurrentCourse().getBookMapByIndex());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// From API 16 on, this lets the page loaded from a file URL make requests to any
			// origin.
			settings.setAllowUniversalAccessFromFileURLs(true);
		}
		settings.setLightTouchEnabled(false);
		settings.setPluginState(WebSettings.PluginState.OFF);
		settings.setAppCacheEnabled(false);
		// Caching is turned off in the app cache, the cache mode and the database, so each load
		// fetches content again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setBuiltInZoomControls(false);
		settings.setDatabaseEnabled(false);
		settings.setSupportZoom(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.setWebViewClient(new EpubWebViewClient(controller,
				getApplicationContext()));
		webview.setWebChromeClient(new EpubWebChromeClient());
		// Page scripts reach the controller through window.LauncherUI.
		webview.addJavascriptInterface(new EpubInterface(controller),
				"LauncherUI");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging is enabled only when the application info carries the debuggable
			// flag.
			AltelinEpubWebView.setWebContentsDebuggingEnabled(
					(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}

	/**
	 * Ratio of the display width to the web view width, truncated to an int. For example, 1080 /
	 * 540 gives 2, while 1080 / 720 = 1.5 gives 1. A zero-width view divides to Infinity, and
	 * intValue turns that into Integer.MAX_VALUE.
	 */
	private int getScale(){
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();
		Double val = new Double(width)/new Double((webview.getRight()-webview.getLeft()));
		return val.intValue();
	}



	public void showSettingsDialog() {
		SettingsDialog settingsDialog = new SettingsDialog(this, this);
		Window window = settingsDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// With RIGHT gravity, x is measured from the right edge, so the dialog sits 10 px from the
		// right and 80 px from the top.
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.x = 10;
		params.y = 80;
		window.setAttributes(params);
		// The night mode row is hidden; onNightModeToggle has no body.
		settingsDialog.setNightModeLayoutVisibility(View.GONE);
		settingsDialog.show();
	}

	public void launchTOC(boolean launchFromBook) {
		Intent intent = new Intent(getApplicationContext(), TOCActivity.class);
		intent.putExtra("bookpath", mBookPath);
		intent.putExtra("launch_from_book", launchFromBook);
		// These flags bring an existing TOC activity to the front instead of stacking a new one,
		// and finish removes this reader from the back stack. launch_from_book is true only for
		// the toolbar button.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	public void onClickSettings(View v) {
		// Dispatches on the clicked view's id; the pen tool id does nothing because that button is
		// hidden in onCreate.
		int id = v.getId();
		if (id == R.id.webview_home) {
			controller.launchHome();
		} else if (id == R.id.TOC) {
			launchTOC(true);
		} else if (id == R.id.goto_location) {
			showGotoLocationDialog();
		} else if (id == R.id.bookmarks_relativelayout) {
			launchAnnotationsActivity();
		} else if (id == R.id.pen_tool) {
			// the pen tool is hidden in this screen
		} else if (id == R.id.stick_notes_id) {
			controller.showToast("tap on any location to add a note");
			// Arms sticky-note mode on the controller, which reads this flag on the next tap.
			controller.mStickyNotesEnabled = true;
		} else if (id == R.id.books) {
			handleContentMap();
		} else if (id == R.id.Search) {
			controller.showSearchBar();
		} else if (id == R.id.Settings) {
			controller.showSettingsDialog();
		} else if (id == R.id.quick_test_layout) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The target screen is named by class string within this package.
			intent.setComponent(new ComponentName(
					getPackageName(),
					"com.altelin.app.alerts.ContentAlerts"));
			startActivity(intent);
		} else if (id == R.id.epubStats) {
			startActivity(new Intent(this, EpubStatsActivity.class));
		}

	}

	public void onClickPrevious(View v) {
		controller.openPageLeft();
	}

	public void onClickNext(View v) {
		controller.openPageRight();
	}

	public void onClickSearch(View v) {
		// These buttons belong to the search navigation bar, so clicks outside search mode are
		// ignored.
		if (!controller.inSearchMode())
			return;
		int id = v.getId();
		final String previousSearchString = BookController.previousSearchString;
		if (id == R.id.back_to_search_results) {
			controller.hideToolBars();
			launchSearchResultsActivity(controller.mSearchPattern,
					controller.mSearchResults);
		} else if (id == R.id.search_close) {
			controller.onSearchModeExit();
			controller.mResetZoom = false;
		}
	}

	public void onClickTagLabel(View view) {
		int id = view.getId();
		if (id == R.id.page_tag_label) {
			showGotoLocationDialog();
		}
	}

	private void showGotoLocationDialog() {
		final EditText et = new EditText(this);
		// Numeric keyboard only. An empty field makes parseInt throw, and that or any exception
		// from navigateToTagNumber shows the "Tag does not exist!" toast.
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(this)
				.setMessage("Please enter tag number")
				.setView(et)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Editable value = et.getText();
						try {
							int tagnum = Integer.parseInt(value.toString());
							controller.navigateToTagNumber(tagnum);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Tag does not exist!", Toast.LENGTH_SHORT)
									.show();
						}
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The annotation toolbar is closed before the layout changes.
		if (controller.toolBarActive) {
			controller.hideAnnotToolBar();
		}
		// Marks the change on the controller, then reschedules loading of the annotation
		// rectangles.
		controller.configChanged = true;
		Log.e("ON_CONFIG_CHANGED", " " + controller.idRef);
		controller.scheduleAnnotationRectLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed. In search mode it reopens the results list; a visible search
		// bar is closed; on the page with idref "toc" it goes home and finishes; otherwise it
		// opens the TOC screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (controller.inSearchMode()) {
				launchSearchResultsActivity(controller.mSearchPattern,
						controller.mSearchResults);
			} else if (controller.getViewHolder().searchBar.getVisibility() == View.VISIBLE) {
				controller.hideSearchBar();
			} else {
				if ("toc".equals(controller.getCurrentVisiblePageIdref())) {
					controller.launchHome();
					finish();
				}
				else {
					launchTOC(false);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		switch (requestCode) {
		case ReaderConstants.BOOKMARK_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// Bookmark navigation runs on a worker thread. mResetZoom is cleared because this
				// callback runs before onResume, which would otherwise reset the zoom.
				new Thread(new Runnable() {
					public void run() {
						controller.mResetZoom = false;
						controller.navigateToBookMark(intent);
					}
				}).start();
			}
			break;
		case ReaderConstants.SEARCH_RESULT_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				controller.setInSearchMode(true);
				controller.getViewHolder().searchNavigationBar.setVisibility(View.VISIBLE);
				controller.hideToolBars();
				// Search mode and the navigation bar are already on at this point, so a result
				// without extras keeps search mode but does not move.
				if (intent == null || intent.getExtras() == null)
					return;
				mCurrentSearchResultIndex = intent.getExtras()
						.getInt("ResultIndex");
				controller.mCurrentSearchResultIndex = mCurrentSearchResultIndex;
				String searchResultPage = intent.getExtras().getString(
						"SearchResult");
				controller.navigateToSearchResult(searchResultPage);
				controller.mResetZoom = false;
			}
			break;

		case 1023:
			if (resultCode == RESULT_OK) {
				// Returning OK from annotations rebuilds the activity, which opens the book again
				// from the same intent extras.
				recreate();
			}
			break;
		}
	}

	@Override
	public void launchSearchResultsActivity(String searchPattern,
			ArrayList<String> searchResults) {
		Intent intent = new Intent(this,
				com.altelin.ignitorreader.ignitorlite.epub.SearchResultsActivity.class);
		intent.putExtra("SearchPattern", searchPattern);
		// The last chosen index is sent along so the results screen can start at that entry.
		intent.putExtra("ResultIndex", mCurrentSearchResultIndex);
		startActivityForResult(intent, ReaderConstants.SEARCH_RESULT_REQUEST_CODE);
	}

	public void onSearchModeExit() {
		mCurrentSearchResultIndex = 0;
		// Clears the search selection in the page, hides the search bar and resets the index to 0.
		controller.loadJS("ReadiumSDK.iunselect();");
		controller.getViewHolder().searchNavigationBar.setVisibility(View.GONE);
	}

	@Override
	public void onZoomChange(boolean isZoomed) {
		controller.onZoomChange(isZoomed);
	}
	
	@Override
	public void onNightModeToggle(boolean nightModeON) {
		
	}

	public void setOrientationChangeDisabled(boolean setLandscape) {
		// true pins the current orientation by ignoring the sensor; false lets the sensor rotate
		// the screen.
		if (setLandscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onScaleChange(float scaleFactor) {
		// Only the direction counts: any factor above 1 is one zoom-in step, any below 1 is one
		// zoom-out step, and exactly 1 does nothing.
		if (scaleFactor > 1) {
			controller.zoomIn();
		} else if (scaleFactor < 1) {
			controller.zoomOut();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any page load and asks the reader page to close its video when the activity leaves
		// the screen.
		webview.stopLoading();
		controller.loadJS("ReadiumSDK.closeVideo();");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The web view state is written into the same bundle as the activity state.
		webview.saveState(outState);
	}

}
