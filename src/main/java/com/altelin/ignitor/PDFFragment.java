/*
 * Shows a paged PDF book inside a Fragment and turns touches into page turns, zoom, annotations,
 * asset dragging and a drawn question that is posted as a screenshot. Loading is split in two. A
 * background task builds the VirtualBookController, and its onPostExecute binds the views, the
 * toolbar, the gesture detector and the saved zoom. Most methods reach the page provider and the
 * LPController through that controller, so they assume loading has finished. The toolbar's
 * activeTool works as a single lock shared by every tool item; while it is set,
 * RootViewTouchListener skips the gesture detector and handles the raw touch events itself. Zoom
 * is stored in the ZOOM_PREFS preferences, keyed by the content URI.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.AssetAnnotation;
import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.android.content.manager.AbstractInplaceContentPlayer;
import com.altelin.android.content.manager.ActionBase;
import com.altelin.android.content.manager.ActionPopup;
import com.altelin.android.content.manager.LPController;
import com.altelin.android.content.manager.LPHelper;
import com.altelin.android.content.manager.LPSearchResultsActivity;
import com.altelin.android.content.manager.LPViewHolder;
import com.altelin.android.content.manager.NoteDialog;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.content.manager.PDFView;
import com.altelin.android.content.manager.PageNavigationHistory;
import com.altelin.android.content.manager.PageProvider;
import com.altelin.android.content.manager.ShadowPainter;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.ui.SettingsDialog;
import com.altelin.content.InValidContentException;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.navigation.BookListDrawer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Callbacks from LPController, SettingsDialog and PDFView arrive through these three interfaces.
 * Apart from the empty ones, the callbacks reach the controller, toolbar or views without null
 * checks, so they rely on onPostExecute having run.
 */
public class PDFFragment extends Fragment implements LPController.LPView, SettingsDialog.SettingChangeListener,
		PDFView.ChangeListener {
	
	/**
	 * Static, so every instance of this fragment shares it. Each fling page turn adds one. Once it
	 * reaches 4, flings are ignored until resetSwipeCounter puts it back to 0 on the next page
	 * change.
	 */
	private static int SWIPE_COUNTER;
	
	private static final String TAG = "PDFFragment";
	private boolean shouldShowSubjects = false;
	private BookListDrawer mBookListDrawer;
	private LinearLayout mNotificationContainer;
	private AsyncTask SearchAsyncTask;

	public static final String CONTENT_CATEGORY = "MY BOOKS";
	public static final String KEY_BOOK_NAME = "BOOK_NAME";
	
	/**
	 * Read once at construction, and replaced when a BOOK_ID extra switches the book during loading.
	 */
	private String mBookId = AltelinCatalog.getinstance().getCurrentBook().getBookId();

	/**
	 * Set to true in onCreate; findViews hides the notification bar only when this is false.
	 */
	private boolean hasNotificationBar;
	/**
	 * Passed to LPViewHolder.init when the views are bound.
	 */
	private boolean enableConceptMap = true;

	protected boolean isOrientationSet;

	/**
	 * The fling limits are in pixels and pixels per second. A page turn needs more than 75 px of
	 * horizontal travel, no more than 75 px of vertical drift, and a horizontal speed above 100.
	 */
	private static final int SWIPE_MIN_DISTANCE = 75;
	private static final int SWIPE_MAX_OFF_PATH = 75;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;

	private PDFView mMainView;
	/**
	 * Set from the main view's size, or from the display size while the view has no width yet;
	 * onConfigurationChanged updates it from the display.
	 */
	private int DW;
	private int DH;

	private GestureDetector gestureDetector;
	private RelativeLayout annotationControlBar;
	/**
	 * Created with the fragment, but its view fields stay null until init runs from findViews.
	 */
	private ToolBar tbar = new ToolBar();
	/**
	 * Non-null from doOnCreateInitialize until the end of onPostExecute, so it doubles as a flag
	 * that loading is still under way.
	 */
	private AsyncTask<Void, Void, Void> initialPageLoadTask;

	/**
	 * Finger spacing when a second pointer went down; ACTION_POINTER_UP divides the new spacing by
	 * it to get the pinch zoom factor.
	 */
	float oldDist = 1f;
	float oldScale = 1f;

	/**
	 * Touch states for the root listener. A second finger switches to ZOOM, and pointer up or a
	 * non-tool ACTION_UP goes back to NONE.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int TouchMode = NONE;
	/**
	 * Where the current gesture started; used as one corner of a text-marking drag and passed to
	 * updateSelection on every move.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	private boolean ACE = false;

	/**
	 * Horizontal and vertical inset subtracted from touch coordinates before they are mapped onto
	 * the page. It is 100 and 0 in the ACE build and 0 otherwise.
	 */
	private int adx = 0;
	private int ady = 0;

	/**
	 * Last point added to the freehand path, kept so the next segment can be smoothed from it;
	 * lastRect grows to cover every point of the stroke.
	 */
	private float ldx;
	private float ldy;
	private Rect lastRect;

	/**
	 * Counts stroke points so the view is redrawn only on every fifth move instead of on each one.
	 */
	private int paintcount;
	private LPViewHolder viewHolder;
	/**
	 * Asset picked up by a long press. While it is set, moves drag it and the next ACTION_UP drops
	 * or deletes it.
	 */
	private AssetAnnotation activeAsset;
	
	/**
	 * File handed to the share intent by sendPDF; onDestroy deletes it along with its folder.
	 */
	private File pdfFile = null;
	
	public PageNavigationHistory pageNavigationHistory = null;
	private boolean isLastPage = false;

	private VirtualBookController mVirtualBookController;
	/**
	 * Seek bar progress captured when the go-to dialog opens, shown as the current location.
	 */
	private int mCurrSeekbarPosition;
	private AlertDialog mGotoLocationDialog;
	private SettingsDialog mSettingsDialog;
	private View rootView;
	private ImageButton searchButton;
	/**
	 * Last search text. It is read by both search-results launches and by resetSearchControls, and
	 * set from the search box or from returned results.
	 */
	private String searchHint;
	private ProgressBar searchProgressBar;
	private EditText searchText;

	public PDFFragment() {
		super();
		pageNavigationHistory = PageNavigationHistory.getINSTANCE();
	}
	
	@Override
	public void onNightModeToggle(boolean isNightMode) {
	}

	/**
	 * Passes a step factor of 1.05 or 0.95 to the provider and then stores the provider's
	 * getZoom() under the content URI, where onPostExecute reads it back when the book is next
	 * opened.
	 */
	@Override
	public void onZoomChange(boolean isIncreased) {
		if (isIncreased)
			getPageProvider().setZoom(1.05f);
		else
			getPageProvider().setZoom(0.95f);
		SharedPreferences preferences = getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putFloat(getContentUri(),getPageProvider().getZoom());
        // commit writes synchronously, so the stored value is on disk before the method returns.
        edit.commit();
	}
	
	/**
	 * Stores getZoomScale rather than getZoom, unlike onZoomChange. The zoom buttons, the
	 * aspect-ratio button and fit-to-width all persist through this path.
	 */
	private void setDefaultZoom() {
		SharedPreferences preferences = getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
        Editor edit = preferences.edit();
        edit.putFloat(getContentUri(),getPageProvider().getZoomScale());
        edit.commit();
	}

	/**
	 * Returns true when Back was used up here: either an active search highlight was cleared, or
	 * the LPController handled it. Both checks run, so a single press can do both.
	 */
	public boolean onBackPressed() {
		boolean ret = false;
		if (SearchAsyncTask != null) {
			SearchAsyncTask.cancel(true);
		}
		if (getPageProvider() != null && getPageProvider().hint != null) {
			mVirtualBookController.setSearchHint(null);
			getPageProvider().changeRefreshPage();
			refreshCurrentPage();
			ret = true;
		}
		if (getLPController() != null && getLPController().onBackPressed()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Null until the background task has built the controller.
	 */
	private LPController getLPController() {
		if (mVirtualBookController != null)
			return mVirtualBookController.getLPController();
		else
			return null;
	}

	/**
	 * Null until the background task has built the controller. Several callers test for that; the
	 * touch paths do not.
	 */
	private PageProvider getPageProvider() {
		if (mVirtualBookController != null)
			return mVirtualBookController.getPageProvider();
		else
			return null;
	}

	/**
	 * The seek bar counts logical pages, so its progress is set directly to the current logical
	 * page number.
	 */
	public void updateSeekBar() {
		tbar.lpSeekbar.setProgress(mVirtualBookController
				.getCurrentLogicalPageNumber());
	}

	/**
	 * Requires the toolbar views, because searchText is found in ToolBar.init.
	 */
	@Override
	public void setSearchString(String search) {
		searchHint = search;
		searchText.setText(searchHint);
	}

	/**
	 * Created in onPostExecute and fed only by RootViewTouchListener, and only while no annotation
	 * tool is locked.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// An open action popup, a locked tool or the caliper lock blocks page turning. These
			// checks come before any distance test.
			if (tbar.actionPopup != null)
				return true;
			if (tbar.locked())
				return true;
			if (getLPController().locked)
				return true;
			super.onFling(e1, e2, velocityX, velocityY);
			try {
				// Example: a fling from (300,200) to (180,215) at 400 px/s drifts 15 px vertically
				// and travels 120 px left, so it turns to the next page. Had the drift been 80 px,
				// it would be rejected here.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					// A fifth fling before the counter is reset returns false without turning the
					// page.
					if(SWIPE_COUNTER >= 4)
						return false;
					else 
						SWIPE_COUNTER ++;
					gotoNextPage();
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if(SWIPE_COUNTER >= 4)
						return false;
					else 
						SWIPE_COUNTER ++;
					gotoPrevPage();
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// A double tap clears the calipers while they hold the lock, then falls through to the
			// default handling.
			if (getLPController().locked)
				getLPController().removeCalipers();
			return super.onDoubleTap(event);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// A tapped hotspot wins over every lock below, so hotspots open even while a popup or
			// tool is active.
			PointF pdfPoint = viewHolder.pdfView.getPdfPointFromScreenPoint(
					event.getX(), event.getY());
			Content hotspot = getLPController().findHotspot(pdfPoint.x,
					pdfPoint.y);
			if (hotspot != null && hotspot.isHotspot()) {
				getLPController().launchFile(hotspot.getContentType(), hotspot);
				return true;
			}
			if (tbar.actionPopup != null)
				return true;
			if (tbar.locked())
				return true;
			if (getLPController().locked)
				return true;
			// In the ACE build the tap goes on only when x is at most 100 or at least ldx minus
			// 100. Taps between those limits are used up without toggling the bars.
			if (Constants.BUILD_NAME == BuildName.ACE) {
				adx = 100;
				ady = 0;
				if (event.getX() > adx && event.getX() < (ldx - adx))
					return true;
			}

			// Closes the book drawer before toggling the bars so the two never overlap.
			if (mBookListDrawer.mIsOpen) {
				mBookListDrawer.toggleVisibility();
			}

			// One tap toggles both the top control bar and the bottom bar together.
			Utils.toggleViewVisibility(viewHolder.mTopControlBarHolder.mControlBar);
			Utils.toggleViewVisibility(tbar.bottomBar);
            // When an audio player is in place, a tap also brings its frame back if it was hidden.
            if(getLPController().getmPlayerInPlace() != null){
            if (getLPController().getmPlayerInPlace().getType() == AbstractInplaceContentPlayer.Type.AUDIO_PLAYER) {
            	FrameLayout inPlaceLayout = (FrameLayout) rootView.findViewById(R.id.in_place_frame_layout);
				if(inPlaceLayout != null && inPlaceLayout.getVisibility() == View.GONE){
					inPlaceLayout.setVisibility(View.VISIBLE);
				}
			}
            }

			return super.onSingleTapUp(event);
		}

		@Override
		public boolean onDown(MotionEvent event) {
			// Returning true here means gestureDetector.onTouchEvent returns true for every
			// ACTION_DOWN. When no tool is locked, the root listener therefore returns before its
			// own ACTION_DOWN case, which is why it records start beforehand.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			if (!tbar.locked() && tbar.actionPopup == null) {
				PointF pdfPoint = viewHolder.pdfView
						.getPdfPointFromScreenPoint(event.getX(), event.getY());
				Content hotspot = getLPController().findHotspot(pdfPoint.x,
						pdfPoint.y);
				if (hotspot != null) {
					getLPController().showHotspotToolTip(hotspot);
				} else {
					// A found asset is highlighted in the view and the search and bottom bars are
					// hidden; later moves drag it.
					activeAsset = tbar.findAsset(event);
					if (activeAsset != null) {
						clearActionBars();
						mMainView.actiateAsset(activeAsset);
						mMainView.invalidate();
					} else {
						if (TouchMode == NONE) {
							getLPController().showCalipers(event.getX(),
									event.getY(), adx, ady);
						}
						super.onLongPress(event);
					}
				}
			}
		}

		@Override
		public void onShowPress(MotionEvent event) {
			if (TouchMode == NONE) {
				tbar.showEditDialog(event);
				if (tbar.actionPopup != null)
					return;
			}
			super.onShowPress(event);
		}
	}

	/**
	 * Request code 1 comes from launchSearchResultsActivity. The chosen logical page, or -1 when
	 * the extra is missing, is passed to gotoPage, and the returned search string becomes the
	 * highlight hint.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) { // search
			if (resultCode == Activity.RESULT_OK) {
				int pagenumber = data.getIntExtra("KEY_LOCIGAL_PAGE_NUM", -1);
				String hint	= data.getStringExtra("KEY_SEARCH_STRING");
				setSearchString(hint);
				mVirtualBookController.setSearchHint(searchHint);
				gotoPage(pagenumber);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Started for result so onActivityResult can jump to the picked match. Any failure, including
	 * a book without a subject, is only printed.
	 */
	private void launchSearchResultsActivity() {
		try {
			Intent searchResultsIntent = new Intent(getActivity(), SearchResultsActivity.class);
			searchResultsIntent.putExtra("SearchPattern", searchHint);
			searchResultsIntent.putExtra(KEY_BOOK_NAME,getContent().getBook().getmSubject().toUpperCase());
			startActivityForResult(searchResultsIntent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap of its current size. A view that has not been
	 * laid out has a width of 0, and Bitmap.createBitmap throws for zero sizes.
	 */
	private Bitmap getDoubtScreenShot(View screenView) {
		Bitmap doubtScreenShot = null;
		View v = screenView;
		doubtScreenShot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(doubtScreenShot);
		v.draw(c);
		return doubtScreenShot;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to a DoubtScreenShots folder on external storage,
	 * named by the current time in milliseconds. It returns that path even when writing failed and
	 * only a toast was shown.
	 */
	private String SaveScreenShot(Bitmap bmp) {
		String path = Environment.getExternalStorageDirectory().toString();
		OutputStream fOut = null;
		path += "/DoubtScreenShots/";
		File file1 = new File(path);
		// If the folder does not exist, create it
		if (!file1.exists())
			file1.mkdirs();
		String s = "" + System.currentTimeMillis();
		s += ".jpg";
		File file = new File(path, s);
		if (file.exists())
			file.delete();
		try {
			fOut = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			getLPController().makeToast("Error occurred", 100, true);
		} finally {
			// Closes the stream on the error path; after a successful close above, a second close
			// of a FileOutputStream has no effect.
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return path + s;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hasNotificationBar = true;
		// The ACE build reserves a 100 px left inset that every touch-to-page mapping subtracts.
		ACE = (Constants.BUILD_NAME == BuildName.ACE);
		if (ACE) {
			adx = 100;
			ady = 0;

		}
	}
	
	/**
	 * Loading starts here rather than in onCreate because the background task reads the activity's
	 * intent.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		doOnCreateInitialize();
		
	}

	/**
	 * Only inflates the layout; the views are bound later in onPostExecute, after the controller
	 * exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.main_pdf_cont, container, false);
		
		return rootView;

	}
	
	/**
	 * LPViewHolder.init takes the LPController, so this must run after the background task has
	 * created the controller. The holder is then handed back to the controller.
	 */
	private void initViews() {
		findViews(rootView);
		viewHolder = new LPViewHolder();
		viewHolder.init(rootView, enableConceptMap, hasNotificationBar,
				getLPController());
		getLPController().viewHolder = viewHolder;
		mMainView = viewHolder.mMainView;
		mMainView.setPdfChangeListener(this);
	}
	
	/**
	 * Reads the new display size, picks the zoom limit from orientation, resets panning and fits
	 * the page to width. Example: a 1280×800 display is landscape, so MAX_ZOOM becomes 1.33; at
	 * 800×1280 it becomes 1.83.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		
		display.getSize(size);
		DW = size.x;
		DH = size.y;
		Log.d("Display", "Config changed");
		if (initialPageLoadTask != null)
			return;
		// Relies on the initial load having created the controller. A load still in progress
		// applies the display size itself when it finishes.
		getPageProvider().BW = DW;
		getPageProvider().BH = DH;

		// MAX_ZOOM is a static field of PageProvider, so this change applies to every provider
		// instance.
		if(DW > DH) {
			PageProvider.MAX_ZOOM = 1.33f;
		} else {
			PageProvider.MAX_ZOOM = 1.83f;
		}
		
		// Zeroing the pan offsets puts the page back at its top-left corner before the width fit.
		mMainView.mTotalX = 0;
		mMainView.mTotalY = 0;
		setPageToFitWidth();
		
		// Refreshes the notification bar, clears popups and calipers that were placed for the old
		// layout, then passes the change on to the controller.
		viewHolder.refreshNotification();
		getLPController().clearPopups();
		getLPController().removeCalipers();
		
		getLPController().onConfigurationChanged(newConfig);
	}
	
	private void setPageToFitWidth() {
		getPageProvider().setAspectRatioToOriginal();
		setDefaultZoom();
	}
	
	/**
	 * Resets only once the cap of 4 is reached. A count of 1 to 3 carries over across page
	 * changes, so the cap limits flings over several pages, not per page.
	 */
	@Override
	public void resetSwipeCounter() {
		if(SWIPE_COUNTER >= 4)
			SWIPE_COUNTER = 0;
		else 
			return;
		
	}
	
	/**
	 * Only the GT build can enable sending. It queries the logical entry provider for a row with
	 * the current logical URI and class "faculty-notes", and any matching row enables the button.
	 */
	private boolean shouldEnableSendPDFButton(){
		if (getLogicalUri() != null && Constants.BUILD_NAME == BuildName.GT) {
			Cursor logicalEntryCursor = getActivity().getContentResolver().query(ContentLogicalEntry.CONTENT_URI,
					ContentLogicalEntry.PROJECTION, "uri = ? and class = ?",
					new String[] { getLogicalUri(),
							"faculty-notes" }, null);
			boolean result = logicalEntryCursor.getCount() != 0;
			logicalEntryCursor.close();
			return result;
		}else {
			return false;
		}
	}

	private void saveAndSendPDF(String path, String key, String contentName) {
		String savePDF = savePDF(path,key, contentName);
		sendPDF(savePDF);
	}
	
	private String getContentUri(){
		return mVirtualBookController.getContentUri();
	}
	
	private String getLogicalUri(){
		return mVirtualBookController.getLogicalUri();
	}
	
	/**
	 * Callback that carries a new content URI and entry URI together.
	 */
	public interface OnURIChangedListener {
		public void updateURI(String newContentURI, String newEntryURI);
	}
	
	/**
	 * The controller is built off the UI thread and everything that touches views waits for
	 * onPostExecute. The drawer is created on the UI thread right after execute, so the background
	 * check sees it only if it has already been assigned.
	 */
	public void doOnCreateInitialize() {

		initialPageLoadTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// A BOOK_ID extra switches the catalog's current book before the controller is
				// built, so the controller opens that book.
				String bookId = getActivity().getIntent()
						.getStringExtra("BOOK_ID");
				if (null != bookId) {
					AltelinCatalog.getinstance().setCurrentBookId(bookId);
					mBookId = bookId;
					if(null!=mBookListDrawer)
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mBookListDrawer.reload();
						}
					});
				}
				// Built with whatever DW and DH hold at this point; onPostExecute passes the real
				// sizes through updateDisplay once findViews has measured them.
				mVirtualBookController = new VirtualBookController(DW, DH,
						PDFFragment.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Order matters here. Views are bound before updateDisplay and initialize use
				// them, and the page provider is attached to the view only after initialize
				// succeeds.
				initViews();
				findViews(viewHolder.rootView);
				
				mVirtualBookController.updateDisplay(DW, DH);

				mMainView.setPdfChangeListener(PDFFragment.this);
				
				// PAGENUM is -1 when absent, which opens the first page instead of a bookmarked
				// one.
				int shelfpagenum = getActivity().getIntent()
						.getIntExtra("PAGENUM", -1);
				try {
					mVirtualBookController.initialize();
					mMainView.setPageProvider(getPageProvider());

				} catch (InValidContentException e) {
					e.printStackTrace();
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), "Invalid Content", Toast.LENGTH_LONG).show();;
							
						}
					});
					cancel(true);
					getActivity().finish();
					
					return;
					
				}catch (Exception e) {
					e.printStackTrace();
				}

				if (shelfpagenum != -1) {
					mVirtualBookController.goToBookMarkPage(shelfpagenum);

				} else {
					mVirtualBookController.goToFirstPage();
				}
				tbar.setLocationStatusString(getLocationString());
				
				gestureDetector = new GestureDetector(getActivity(),
						new MyGestureDetector());
				
				// Passing the touch event to touchlistener
				viewHolder.rootView.setOnTouchListener(new RootViewTouchListener());
				// The provider takes the measured display size only after initialization and the
				// first page jump.
				getPageProvider().BH = DH;
				getPageProvider().BW = DW;
				try {
					SharedPreferences preferences = getActivity().getSharedPreferences("ZOOM_PREFS", Context.MODE_PRIVATE);
					// A book with no saved zoom reads 0 here, and that value is passed to setZoom
					// as is.
					float zoomLevel = preferences.getFloat(getContentUri(),0);
					getPageProvider().setZoom(zoomLevel);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null task marks loading as done. onConfigurationChanged leaves the display to a
				// task that is still set, and onDestroy cancels only such a task.
				initialPageLoadTask = null;
				// Runs last, after the page jump, so the seek bar starts at the page that was
				// actually opened.
				tbar.initializeSeekBar();
			}
		};
		initialPageLoadTask.execute();
		
		mBookListDrawer = new BookListDrawer(getActivity(), AltelinCatalog
				.getinstance().getCurrentCourse().getBookMapByIndex());
		
	}

	/**
	 * Example: on logical page 5 of 120 this gives "Location 5 of 120".
	 */
	private String getLocationString() {
		return "Location" + " " + mVirtualBookController.getCurrentLogicalPageNumber() + " of " + mVirtualBookController.getLogicalPageCount();
	}
	
	/**
	 * Touches outside the page strip are used up first. Example: with adx 100 and a 1000 px wide
	 * view, events at x < 100 or x > 1100 go no further.
	 */
	private class RootViewTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getX() < adx)
				return true;
			if (event.getX() > adx + mMainView.getWidth())
				return true;

			if (tbar.actionPopup != null)
				return true;
			// While a tool is locked, the gesture detector is skipped and every event goes to the
			// switch below. That is where drawing, marking text, notes and erasing are handled.
			if (!tbar.locked()) {
				// start is recorded before the detector gets the event, because the detector's
				// onDown makes it return true for ACTION_DOWN.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					start.set(event.getX(), event.getY());
				if (gestureDetector.onTouchEvent(event)) {
					return true;
				}
			}

			// Masking with ACTION_MASK lets pointer down and pointer up for second fingers match
			// their cases whatever the pointer index.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				TouchMode = DRAG;
				// In draw mode a stroke starts at the touch point, shifted by the insets, and its
				// dirty rect starts as a 2×2 box around it.
				if (mMainView.isEditing()) {
					ldx = event.getX();
					ldy = event.getY();
					mMainView.rPath.moveTo(ldx - adx, ldy - ady);
					lastRect = new Rect((int) ldx, (int) ldy, (int) (ldx + 2),
							(int) (ldy + 2));
					return true;

				} else {
					if (activeAsset != null)
						return true;
					if (tbar.locked())
						return true;

				}
				// Returning false leaves a plain ACTION_DOWN unhandled by this listener.
				return false;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A pinch starts only when the two fingers are more than 10 px apart; closer
				// pointers leave TouchMode unchanged.
				oldDist = LPHelper.spacing(event);
				oldScale = 1f;
				if (oldDist > 10f) {
					LPHelper.midPoint(mid, event);
					TouchMode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Zoom is applied once, when a finger lifts, never during the move. Example:
				// fingers going from 200 px to 300 px apart give a scale of 1.5. Going from 200 px
				// to 208 px changes by only 8 px, so nothing happens.
				if (TouchMode == ZOOM) {
					TouchMode = NONE;
					float newDist = LPHelper.spacing(event);
					if (newDist > 10f && oldDist > 10f
							&& Math.abs(newDist - oldDist) > 10f) {
						float scale = newDist / oldDist;
						// Ratios within 5% of 1 are treated as noise and ignored.
						if (Math.abs(scale - 1f) > 0.05) {
							getPageProvider().setZoom(scale);
						}
					}
					return true;
				}
				TouchMode = NONE;
				break;
			case MotionEvent.ACTION_UP:
				if (tbar.locked()) {
					// Pan offsets are negated so that adding them turns screen positions into
					// positions on the scrolled page.
					float offset_x = -mMainView.mTotalX;
					float offset_y = -mMainView.mTotalY;
					// A tap inside the page area opens a note dialog half the display in size,
					// placed a quarter in from the top-left. Example: on 1200×800 the dialog is
					// 600×400 at (300,200). The note tool is released before the dialog shows.
					if (tbar.activeTool.anType == AnnotationType.NOTE) {
						float ax = event.getX();
						float ay = event.getY();
						if (ax > adx && ay > ady && ax < adx + DW
								&& ay < ady + DH) {
							NoteDialog nose = new NoteDialog(getActivity());
							WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
							wlp.width = DW / 2;
							wlp.height = DH / 2;
							wlp.x = DW / 4;
							wlp.y = DH / 4;
							wlp.gravity = Gravity.TOP | Gravity.LEFT;
							nose.getWindow().setAttributes(wlp);
							nose.setLoc(event.getX() + offset_x - adx,
									event.getY() + offset_y - ady,
									getPageProvider().getScale());
							nose.setPageProvider(getPageProvider());
							tbar.activeTool.clearLock();
							nose.show();
						}

					} else if (tbar.activeTool != null
							&& tbar.activeTool.anType == AnnotationType.ERASER) {
						tbar.annotEraser.setVisibility(View.INVISIBLE);
					} else {

						// Finishing a stroke adds every batched historical point and then the
						// final one, so the end of the line is not lost.
						if (mMainView.isEditing()) {

							int historySize = event.getHistorySize();
							for (int i = 0; i < historySize; i++) {

								float historicalX = event.getHistoricalX(i);
								float historicalY = event.getHistoricalY(i);

								// Each segment is a quadratic curve whose control point is the
								// midpoint of the previous and the new point, offset by 0.05.
								// Example: from x 100 to x 120 with adx 0, the control x is 109.95
								// and the curve ends at 120.
								mMainView.rPath.quadTo((ldx + -.1f - (adx)
										+ historicalX - (adx)) / 2, (ldy
										+ -.1f - (ady) + historicalY - (ady)) / 2,
										historicalX - (adx), historicalY - (ady)
								);
								ldx = historicalX;
								ldy = historicalY;
								LPHelper.expandDirtyRect(lastRect, ldx, ldy);
							}
							mMainView.rPath.quadTo((ldx + -.1f - (adx)
									+ event.getX() - (adx)) / 2, (ldy
									+ -.1f - (ady) + event.getY() - (ady)) / 2,
									event.getX() - (adx), event.getY() - (ady)
							);
							LPHelper.expandDirtyRect(lastRect, event.getX(),
									event.getY());
							mMainView.invalidate();
						} else {
							if (tbar.activeTool.anType == AnnotationType.ERASER) {
								setEraserLocation(event);
								tbar.annotEraser.setVisibility(View.VISIBLE);
							} else {
								// A drag may run right to left or upward; the words are looked up in its sorted rect.
								RectF drag = new RectF(start.x, start.y, event.getX(), event.getY());
								// Example: a drag from (300,200) to (100,180) sorts to left 100,
								// top 180, right 300, bottom 200. With mTotalX at -50 and adx 0,
								// the offset then moves it to 150 through 350.
								drag.sort();
								drag.offset(offset_x - adx, offset_y - ady);
								getPageProvider().addHighLight(drag.left, drag.top, drag.right, drag.bottom,
										tbar.activeTool.anType, getActivity());
								// Text-marking tools are one-shot: the lock is released after a
								// single drag.
								tbar.activeTool.clearLock();
							}
						}
					}
					return true;
				} else {
					// Dropping an asset over the right-hand strip that is as wide as the
					// notification container deletes it. Any other drop moves it there.
					TouchMode = NONE;
					if (activeAsset != null) {

						float x = event.getX();
						float y = event.getY();

						if (x > DW - viewHolder.mNotificationContainer.getWidth()) {
							activeAsset.delete(getActivity());
						} else {
							// Screen to page: subtract the inset, add the pan offset, divide by
							// scale, then shift 20 back. Example: x 500, adx 0, mTotalX -100 and
							// scale 2 give (500 + 100) / 2 = 300, so the asset is placed at 280.
							float offset_x = -mMainView.mTotalX;
							float offset_y = -mMainView.mTotalY;
							x -= adx;
							y -= ady;
							x += offset_x;
							y += offset_y;
							x /= getPageProvider().getScale();
							y /= getPageProvider().getScale();
							activeAsset.setLocation(x - 20, y - 20);
						}
						mMainView.deactivateAsset();
						activeAsset = null;
						// Page tiles are rebuilt so the asset's new position or removal shows up
						// in the rendered page.
						getPageProvider().generateTiles(false);

						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The controller gets every move, whatever the mode, so it can update a selection
				// from start.
				getLPController().updateSelection(start, event);
				if (mMainView.isEditing()) {
					int historySize = event.getHistorySize();
					for (int i = 0; i < historySize; i++) {

						float historicalX = event.getHistoricalX(i);
						float historicalY = event.getHistoricalY(i);

						mMainView.rPath.quadTo((ldx + -.1f - (adx) + historicalX
								- (adx))
								/ 2, (ldy + -.1f - (ady) + historicalY - (ady))
								/ 2, historicalX - (adx), historicalY - (ady)
						);
						ldx = historicalX;
						ldy = historicalY;
						LPHelper.expandDirtyRect(lastRect, ldx, ldy);
						paintcount++;
					}
					if (LPHelper.dist(ldx, ldy, event.getX(), event.getY()) > 0) {
						mMainView.rPath.quadTo((ldx + -.1f - (adx)
								+ event.getX() - (adx)) / 2, (ldy + -.1f - (ady)
								+ event.getY() - (ady)) / 2, event.getX()
								- (adx), event.getY() - (ady)
						);
						ldx = event.getX();
						ldy = event.getY();
						LPHelper.expandDirtyRect(lastRect, ldx, ldy);
					}

					// paintcount also grows once per historical point, so redraws happen about
					// every fifth point rather than every fifth event; the dirty rect still covers
					// them all.
					if (paintcount++ % 5 == 0) {
						mMainView.invalidate();
					}
					return true;
				} else {
					// While erasing, the marker follows the finger and the controller erases at
					// the marker's clamped top-left, shifted by the pan offsets.
					if (tbar.activeTool != null
							&& tbar.activeTool.anType == AnnotationType.ERASER) {
						Point p = setEraserLocation(event);
						if(p != null)
						getLPController().erase(
								p.x - mMainView.mTotalX,
								p.y - mMainView.mTotalY);
						return true;
					}
					if (tbar.locked())
						return true;
					// A dragged asset follows the finger in page coordinates without the 20-pixel
					// shift used when it is dropped. Example: x 500, mTotalX -100, adx 0 and scale
					// 2 give 300.
					if (activeAsset != null) {
						float offset_x = -mMainView.mTotalX;
						float offset_y = -mMainView.mTotalY;
						float x = event.getX() + offset_x - adx;
						float y = event.getY() + offset_y - ady;
						x /= getPageProvider().getScale();
						y /= getPageProvider().getScale();
						activeAsset.setLocation(x, y);
						mMainView.invalidate();
						return true;
					}
					// During a pinch, moves are used up here and no zoom is applied; the scale is
					// set only on pointer up.
					if (TouchMode != DRAG && TouchMode == ZOOM) {

						float newDist = LPHelper.spacing(event);
						return true;
					}
				}
				break;
			}
			// Events not handled above go to the PDF view itself. When it declines them, the
			// tooltip layout is updated instead.
			if (mMainView.onTouchEvent(event)) {

				return true;
			} else {
				getLPController().updateToolTipLayout();
				return false;
			}
		}
	}

	/**
	 * Runs twice during loading, once from initViews and once from onPostExecute. Each call
	 * re-runs ToolBar.init, which rebinds the toolbar views and creates new tool items.
	 */
	private void findViews(View view) {
		mNotificationContainer = (LinearLayout) view.findViewById(R.id.notification_bar);
		if (!hasNotificationBar) {
			mNotificationContainer.setVisibility(View.GONE);
		}
		mMainView = (PDFView) view.findViewById(R.id.mainRaster);
		DW = mMainView.getWidth();
		DH = mMainView.getHeight();
		// Example: a view that is not yet laid out reports a width of 0, so a 1080×1920 display
		// gives DW 1080 and DH 1920.
		if (DW == 0) {
			// View is not laid out yet, fall back to the display size
			Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			DW = size.x;
			DH = size.y;
		}
		tbar.init(view);
		annotationControlBar = (RelativeLayout) view.findViewById(R.id.an_draw_bar);
	}
	
	/**
	 * Centres the eraser marker on the touch point and clamps it inside the visible window frame.
	 * Returns null when there is no eraser view. Example: a 60 px marker touched at x 1070 in a
	 * 1080 px frame gives 1040, clamped to 1020; touched at x 10 it gives -20, clamped to 0.
	 */
	private Point setEraserLocation(MotionEvent event) {
		
		if(tbar.annotEraser == null)
			return null;
		
		View view = tbar.annotEraser;
		int left[] = new int[2];
		view.getLocationInWindow(left);
		int pickerWidth = view.getWidth();
		int pickerHeight = view.getHeight();
		int screenX = (int) event.getX();
		int screenY = (int) event.getY();
		// Set picker position to touch point
		int pickerX = screenX - pickerWidth / 2;
		int pickerY = screenY - pickerHeight / 2;
		int destX = Math.max(0, pickerX); // Left edge
		int destY = Math.max(0, pickerY); // Top edge

		Rect windowFrame = new Rect();

		// getWindowVisibleDisplayFrame is relative to decorView
		view.getWindowVisibleDisplayFrame(windowFrame);

		// Calculate offsets    
		destX = Math.min(destX, windowFrame.width() - pickerWidth); // Right edge
		destY = Math.min(destY, windowFrame.height() - pickerHeight); // Bottom edge

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params2.leftMargin = destX;
		params2.topMargin = destY;

		// Changing the margins has no visible effect until the layout is requested again.
		view.requestLayout();
		return new Point(destX, destY);
	}

	@Override
	public void onScrollChanged() {
	}
	
	/**
	 * Records usage and stops audio when the fragment leaves the foreground. Both steps are
	 * skipped while the controller is still being built.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mVirtualBookController != null) {
			mVirtualBookController.updateUsage();
		}
		if (getLPController() != null) {
			getLPController().stopAudio();
			getLPController().onPause();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(getLPController() != null)
			getLPController().onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The snapshot of the current page is shown in pdfImage while the new page loads. The backward
	 * turn goes through gotoPage, which also resets the search controls; the forward turn calls
	 * the controller directly.
	 */
	private void gotoPrevPage() {
		viewHolder.pdfImage.setVisibility(View.VISIBLE);
		viewHolder.pdfImage.setImageBitmap(getDoubtScreenShot(mMainView));
		getLPController().stopAudio();
		gotoPage(mVirtualBookController.getCurrentLogicalPageNumber() - 1);

	}

	private void gotoNextPage() {
		viewHolder.pdfImage.setVisibility(View.VISIBLE);
		viewHolder.pdfImage.setImageBitmap(getDoubtScreenShot(mMainView));
		getLPController().stopAudio();
		mVirtualBookController.goToPage(mVirtualBookController
				.getCurrentLogicalPageNumber() + 1);

	}
	/**
	 * Clears the search box, then asks the controller to redraw the same page.
	 */
	private void refreshCurrentPage() {
		resetSearchControls();

		setSearchString("");
		mVirtualBookController.refreshCurrentPage();
	}

	private void gotoPage(int pageNumber) {
		resetSearchControls();
		mVirtualBookController.goToPage(pageNumber);
	}
	
	/**
	 * Makes the search button usable again, stops text-to-speech, and passes the hint to the
	 * provider only while the search bar is showing. Open tooltips are removed as well.
	 */
	private void resetSearchControls() {
		if (!searchButton.isClickable())
			searchButton.setClickable(true);
		getLPController().stopSpeech();
		if(tbar.searchBar.getVisibility() == View.VISIBLE)
			getPageProvider().setSearchHint(searchHint);
		if(viewHolder.mToolTipFrameLayout.getChildCount()>0){
			viewHolder.mToolTipFrameLayout.removeAllViews();
		}
	}
	
	/**
	 * Temporary files go first, then a load still in progress is cancelled, and then the provider
	 * and controller are released.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		deleteFiles();
		if (null != initialPageLoadTask) {
			initialPageLoadTask.cancel(true);
			initialPageLoadTask = null;
		}
		if (getPageProvider() != null) {
			getPageProvider().destroy();
		}
		if (getLPController() != null) {
			getLPController().destroy();
		}
	}

	private String savePDF(String ofsFilePath, String password, String contentName) {
		

		return null;

	}

	/**
	 * The parent folder is removed after the file. File.delete does nothing to a folder that still
	 * holds other files.
	 */
	private void deleteFiles() {
		if (pdfFile != null && pdfFile.exists()) {
			File facultyContentDirectory = pdfFile.getParentFile();
			pdfFile.delete();
			facultyContentDirectory.delete();
		}
	}
	
	private void sendPDF(String filePath) {
		String eBook = "Faculty Notes";
		pdfFile = new File(filePath);
		Uri uri = Uri.parse("file://" + pdfFile.getAbsolutePath());
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, eBook);
		if (uri != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);	
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find the attached faculty notes.");
		startActivity(Intent.createChooser(emailIntent, "Sending email..."));
	}
	
	/**
	 * Both bars are hidden only when the search bar is not already gone.
	 */
	private void clearActionBars() {
		if ((tbar.searchBar.getVisibility() != View.GONE)) {
			tbar.searchBar.setVisibility(View.GONE);
			tbar.bottomBar.setVisibility(View.GONE);
		}
	}

	private void handleHomeButtonClick() {
		Intent intent = new Intent(getActivity(),
				IgnitorHomeScreenActivity.class);

		 // These flag constants are separate bits, so adding them gives the same value as OR-ing
		 // them.
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP +
		 Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		intent.putExtra("rebuild_course", false);
		startActivity(intent);
	}

	/**
	 * With no active search, the button toggles the search bar and shows or hides the keyboard to
	 * match. With a search active, it reopens the results list.
	 */
	private void handleSearchButtonClick() {
		if (getLPController().getSearchHint() == null) {
			hideOtherControlsIfVisible(viewHolder.searchBar);
			Utils.toggleViewVisibility(viewHolder.searchBar);
			if (viewHolder.searchBar.getVisibility() == View.VISIBLE) {
				searchText.requestFocus();
				com.altelin.ui.tools.Utils.showOnScreenKeyboard(getActivity(), searchText);
			} else {
				com.altelin.ui.tools.Utils.hideOnScreenKeyboard(getActivity(), searchText);
			}
		} else {
			launchSearchResultsActivity();
		}
	}
	
	/**
	 * Started without a request code, so no result comes back through onActivityResult.
	 */
	public void launchLPSearchResultsActivity(){
		try {
			Intent searchResultsIntent = new Intent(getActivity(), LPSearchResultsActivity.class);
			searchResultsIntent.putExtra("SearchPattern", searchHint);
			getActivity().startActivity(searchResultsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPageChanged() {
		updateLocationStatus();
		updateSeekBar();
		resetSwipeCounter();
		// The back button is enabled only while the controller's page history has entries.
		if (mVirtualBookController.getPageHistory().size() > 0)
			tbar.backNavButton.setEnabled(true);
		else
			tbar.backNavButton.setEnabled(false);
	}

	private void updateLocationStatus() {
		tbar.locationStatusLabel.setText(getLocationString());
	}

	/**
	 * Holds the toolbar views and one ToolBarItem per tool. activeTool is the single lock that
	 * every item sets and clears, and locked() reports whether one is set.
	 */
	private class ToolBar {
		private SeekBar lpSeekbar;
		private ImageButton an_draw_postdoubt;
		private RelativeLayout an_draw_bar;
		private ImageButton an_draw_save;
		private ImageButton an_draw_delete;
		private ImageButton an_draw_width;
		public View seperatorDrawCancel;
		public View seperatorDrawDelete;
		public View seperatorDrawPostDoubt;
		public View seperatorDrawBrush;
		private ImageButton an_draw_cancel;
		private RelativeLayout bottomBarRelativeLayout;
		private ImageButton bottombarAspectRatio;
		private ImageButton bottombarZoomOut;
		private ImageButton bottombarZoomIn;
		private ImageView backNavButton;
		private ImageButton sendPdf;

		private ImageButton annotEraser;

		private ImageButton an_draw_green_big;

		private ImageButton an_draw_green_small;

		private ImageButton an_draw_red_big;

		private ImageButton an_draw_red_small;

		private ToolBarItem eraserTool;

		private ShadowPainter overlayPainter = null;

		private ImageButton annotCommenButton;

		private ToolBarItem noteTool;

		private ActionPopup actionPopup;

		private ImageButton annotHighLightButton;

		private ImageButton annotStrikeThroughButton;

		private ImageButton  annotUnderLineButton;

		private ImageButton annotDrawButton;

		private ImageButton btAskDoubt;

		private ToolBarItem highlightTool;

		private ToolBarItem strikeThroughTool;

		private ToolBarItem underlineTool;

		private ToolBarItem drawTool;

		private ToolBarItem doubtTool;

		private RelativeLayout searchBar;

		private RelativeLayout bottomBar;

		private TextView locationStatusLabel;

		private String locationStatusString = "";

		private ImageButton searchDismissButton;

		private ToolBarItem activeTool;

		public String getLocationStatusString() {
			return locationStatusString;
		}

		public void setLocationStatusString(String locationStatusString) {
			this.locationStatusString = locationStatusString;
			locationStatusLabel.setText(locationStatusString);
		}

		/**
		 * The seek bar range is 0 to the logical page count. The page changes only when the user
		 * lets go, not while dragging.
		 */
		private void initializeSeekBar() {
			lpSeekbar.setMax(mVirtualBookController.getLogicalPageCount());
			lpSeekbar.setProgress(mVirtualBookController.getCurrentLogicalPageNumber());
            locationStatusLabel.setText(getLocationString());
			lpSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seek, int progress,
								boolean fromUser) {
							
						}

						@Override
						public void onStartTrackingTouch(SeekBar seek) {

						}

						@Override
						public void onStopTrackingTouch(SeekBar seek) {
							// Page numbers start at 1, so a drag to 0 is moved up to 1 before the
							// jump.
							if (seek.getProgress() < 1) {
								seek.setProgress(1);
							}
							gotoPage(seek.getProgress());
						}

					});
		}

		public void init(View r) {
			searchBar = (RelativeLayout) r.findViewById(R.id.search_bar);
			bottomBar = (RelativeLayout) r.findViewById(R.id.bottombar);
			// The search bar uses up every touch so it never reaches the page's touch listener.
			searchBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			searchText  = (EditText) r.findViewById(R.id.search_text);
			searchButton = (ImageButton) r.findViewById(R.id.search_button);
			searchProgressBar = (ProgressBar) r.findViewById(R.id.search_bar_progress_bar);
			searchDismissButton = (ImageButton) r.findViewById(R.id.search_button_dismiss);
			
			backNavButton = (ImageView) r.findViewById(R.id.mNavHistImageView);
			// The back button starts enabled only when the shared navigation history has entries.
			if(PageNavigationHistory.getPgNavHistory().isEmpty())
				backNavButton.setEnabled(false);
			else
				backNavButton.setEnabled(true);
			
			annotHighLightButton = (ImageButton) r.findViewById(R.id.annot_highlight);
			annotStrikeThroughButton = (ImageButton) r.findViewById(R.id.annot_strikethrough);
			
			annotUnderLineButton = (ImageButton) r.findViewById(R.id.annot_underline);
			annotDrawButton = (ImageButton) r.findViewById(R.id.annot_drawfree);
			annotEraser = (ImageButton) r.findViewById(R.id.annot_eraser);
			annotCommenButton = (ImageButton) r.findViewById(R.id.annot_comment);
			btAskDoubt = (ImageButton) r.findViewById(R.id.tb_askdoubt);
			
			View askDoubtLinearLayout = r.findViewById(R.id.ask_a_doubt);
			View askDoubtLineSeperator = r.findViewById(R.id.ask_a_doubt_line_seperator);
			
			seperatorDrawBrush = r.findViewById(R.id.separator_brush);
			// Both separator fields are found with the same id, so they refer to the same view,
			// and the later visibility call on either one wins.
			seperatorDrawDelete = r.findViewById(R.id.separator_drawcancel);
			seperatorDrawCancel = r.findViewById(R.id.separator_drawcancel);
			seperatorDrawPostDoubt=r.findViewById(R.id.separator_postdoubt);
			
			askDoubtLinearLayout.setVisibility(View.GONE);
			askDoubtLineSeperator.setVisibility(View.GONE);
			
			// The send button is set up only in the GT build, and only when the
			// FACULTY_NOTES_PRINT flag is on.
			if (Constants.BUILD_NAME == BuildName.GT) {
				
				SharedPreferences preferences = getActivity().getSharedPreferences("FACULTY_NOTES_PRINT_STATUS", Context.MODE_PRIVATE);
				boolean isPrintFacultyEnabled = preferences.getBoolean("FACULTY_NOTES_PRINT", false);
				Log.d(TAG, "isPrintFacultyEnabled : " + isPrintFacultyEnabled);
				if(isPrintFacultyEnabled)
				handleSendButton(r);
			}
			an_draw_bar = (RelativeLayout) r.findViewById(R.id.an_draw_bar);
			an_draw_save = (ImageButton) r.findViewById(R.id.an_draw_save);
			an_draw_green_big = (ImageButton) r.findViewById(R.id.an_draw_green_big);
			an_draw_green_small = (ImageButton) r.findViewById(R.id.an_draw_green_small);
			an_draw_red_big = (ImageButton) r.findViewById(R.id.an_draw_red_big);
			an_draw_red_small = (ImageButton) r.findViewById(R.id.an_draw_red_small);
			an_draw_cancel = (ImageButton) r.findViewById(R.id.an_draw_cancel);
			an_draw_delete = (ImageButton) r.findViewById(R.id.an_draw_delete);
			an_draw_postdoubt= (ImageButton) r.findViewById(R.id.an_draw_postdoubt);
			
			// Bottom Bar
			bottomBarRelativeLayout = (RelativeLayout) r.findViewById(R.id.bottombar);
			lpSeekbar = (SeekBar) r.findViewById(R.id.livepage_seekbar_id);
			locationStatusLabel = (TextView) r.findViewById(R.id.location_of_page_no);
			bottombarZoomIn = (ImageButton) r.findViewById(R.id.bottom_bar_lp_zoom_in_id);
			bottombarZoomOut = (ImageButton) r.findViewById(R.id.bottom_bar_zoom_out_id);
			bottombarAspectRatio = (ImageButton) r.findViewById(R.id.bottom_bar_aspect_ratio_id);
			
			// Each ToolBarItem constructor installs its button's click listener, so creating an
			// item is enough to wire it up. The doubt tool replaces that listener in its own
			// constructor.
			highlightTool = new ToolBarItem(this, AnnotationType.HIGHLIGHT,
					annotHighLightButton);
			strikeThroughTool = new ToolBarItem(this,
					AnnotationType.STRIKETHROUGH, annotStrikeThroughButton);
			underlineTool = new ToolBarItem(this, AnnotationType.UNDERLINE,
					annotUnderLineButton);
			noteTool = new NoteToolBarItem(this, AnnotationType.NOTE,
					annotCommenButton);
			drawTool = new DrawToolBarItem(this, AnnotationType.FREEDRAW,
					annotDrawButton);
			doubtTool = new AskDoubtToolBarItem(this, AnnotationType.FREEDRAW,
					btAskDoubt);
			// The outer tbar passed here is the same ToolBar this init is running on.
			eraserTool = new EraserToolBarItem(tbar, AnnotationType.ERASER,
					annotEraser);
			
			final int COLOR_GREEN_PEN = Color.parseColor("#aecc72");
			final int COLOR_RED_PEN = Color.parseColor("#cb5561");
			// Passes the event to the button's own handler first so its click still fires, then
			// fades the button while it is pressed.
			View.OnTouchListener listener = new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = v.onTouchEvent(event);
					Utils.makeButtonTransparent(v, event, 0.2);
					return result;
				}
				
			};

			an_draw_green_big.setOnTouchListener(listener);
			an_draw_green_big.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Big brushes are 10 wide and small ones 5, in the green or red pen colour.
					mMainView.setBrushWidthAndColor(10, COLOR_GREEN_PEN);
				}
			});

			an_draw_green_small.setOnTouchListener(listener);
			an_draw_green_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainView.setBrushWidthAndColor(5, COLOR_GREEN_PEN);
				}
			});
			
			an_draw_red_big.setOnTouchListener(listener);
			an_draw_red_big.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainView.setBrushWidthAndColor(10, COLOR_RED_PEN);
				}
			});

			an_draw_red_small.setOnTouchListener(listener);
			an_draw_red_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainView.setBrushWidthAndColor(5, COLOR_RED_PEN);
				}
			});
			
			an_draw_postdoubt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hide the toolbar
					tbar.an_draw_bar.setVisibility(View.GONE);
					
					// Save the screen shot to local file
					// Make sure that screen shot is taken after toolbar is hidden
					String path = SaveScreenShot(getDoubtScreenShot(v.getRootView()));
					// The tool is released after the capture, so the drawn path is still on screen
					// when the screenshot is taken.
					tbar.activeTool.clearLock();
					//Now, clear my edit path
					mMainView.clearEditPath();
					mMainView.invalidate();
					ContentItem currentChapter = ((IgnitorApplication) getActivity().getApplication()).currentContextItem;
					String topicName = currentChapter.getName();
					String chapterName = "";
					String courseName = "";
					// Walks up to the root of the content tree. Example: for topic T under chapter
					// C under course K, the loop ends with chapterName C and courseName K, the
					// node directly under the root and the root itself.
					while(currentChapter.getParentNode() != null) {
						courseName = currentChapter.getParentNode().getName();
						chapterName = currentChapter.getName();
						currentChapter = currentChapter.getParentNode();
					}
					try {
						Intent i = new Intent("android.intent.action.MAIN"); 
						i.putExtra("subject_name", courseName);
						i.putExtra("chapter_name", chapterName);
						i.putExtra("doubt_image", path);
						i.putExtra("topic_name", topicName);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
						// Sends the names and the screenshot path as extras to an explicitly named
						// activity in another application package; any failure to start it is only
						// printed.
						i.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.forum.AltelinForumActivity"));
						getActivity().startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSearchResultsActivity();
				}
			});

			searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId,
			            KeyEvent event) {
			    	if (getPageProvider() == null)
						return false;
			        // Only the keyboard's search action starts a search; other editor actions are
			        // left to the default handling.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			        	startSearchResultsActivity();
			            return true;
			        }
			        return false;
			    }
			});
			
			searchDismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (getPageProvider() == null)
						return;
					
					searchBar.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					
					// A null pattern clears the provider's search after the bars and keyboard are
					// hidden.
					getPageProvider().doSearch(null);
				}
			});

			an_draw_save.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = v.onTouchEvent(event);
					Utils.makeButtonTransparent(v, event, 0.1);
					return result;
				}
			});
			an_draw_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getPageProvider() == null)
						return;
					// Saves the drawn segments with the current pan offsets, then releases the
					// draw tool and hides the top bar.
					getPageProvider().addDraw(-mMainView.mTotalX,
							-mMainView.mTotalY, mMainView.getSegments());
					tbar.activeTool.clearLock();
					viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
				}
			});
			// Sets the same fade-on-press listener again; the second call replaces the first.
			an_draw_save.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = v.onTouchEvent(event);
					Utils.makeButtonTransparent(v, event, 0.1);
					return result;
				}
			});

			an_draw_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getPageProvider() == null)
						return;
					getPageProvider().deleteAllDraws();
					tbar.activeTool.clearLock();
					viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
				}
			});

			an_draw_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tbar.activeTool.clearLock();
					mMainView.clearEditPath();
					mMainView.invalidate();
					viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
				}
			});

			bottombarZoomIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPageProvider().setZoom(1.05f);
					// The zoom and aspect-ratio buttons persist the provider's zoom scale after
					// each change.
					setDefaultZoom();
				}
			});

			bottombarZoomOut.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPageProvider().setZoom(.95f);
					setDefaultZoom();
				}
			});

			bottombarAspectRatio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPageProvider().setAspectRatioToOriginal();
					setDefaultZoom();
				}
			});
			bottomBarRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				// An empty handler still uses up clicks on the bottom bar, so they do not reach
				// the views behind it.
				@Override
				public void onClick(View v) {
					// Consuming bottombar click to avoid click on view pdf controller view elements
				}
			});
		}

		private void startSearchResultsActivity() {
			searchHint = searchText.getText().toString();
			// An empty search box starts nothing. Otherwise the keyboard is hidden and the results
			// screen is launched.
			if (!"".equals(searchHint) && searchHint != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
					}
				});
				
				launchSearchResultsActivity();
			}
		}
		
		private void handleSendButton(View r){

			sendPdf = (ImageButton) r.findViewById(R.id.sendPdf);
			// The button is shown only when a faculty-notes entry exists, but its listener is set
			// either way.
			if(shouldEnableSendPDFButton()){
				sendPdf.setVisibility(View.VISIBLE);
				
			}
			sendPdf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						// for send feature
						String filePath = getContentUri();

						// The sent file's name comes from the content URI. Example:
						// "/books/unit1.elp" becomes "/books/unit1.pdf", and the name is
						// "unit1.pdf".
						filePath = filePath.replace(".elp", ".pdf");
						String contentName = filePath.substring(filePath
								.lastIndexOf("/") + 1);
						try {
							EncContentInfo info = NCIS.handleNCISFilePath(
									new File(filePath), getActivity());
							String ofsFilePath = info.getOfsFilePath();
							byte[] encKey = info.getEncKey();
							// The key bytes are read as a positive number and written in hex, so
							// leading zero bytes drop out: the bytes 00 1F give "1f".
							BigInteger bi = new BigInteger(1, encKey);
							String hex = bi.toString(16);
							saveAndSendPDF(ofsFilePath, hex, contentName);
						} catch (FileNotFoundException e) {
							Log.e("SendPDF", "PDF Not found");
							e.printStackTrace();
						}
					}
				}
			});
		}
		
		/**
		 * Any open action popup and its shadow overlay are closed first. The touch is then mapped
		 * to page coordinates, and only a note annotation under it opens a dialog.
		 */
		public void showEditDialog(MotionEvent event) {
			if (actionPopup != null) {
				actionPopup.closeAll();
				actionPopup = null;
				overlayPainter = null;
				mMainView.olp = null;
				mMainView.invalidate();
			}
			float x = event.getX()-mMainView.mTotalX-adx;
			float y = event.getY()-mMainView.mTotalY-ady;
			
			
			AnnotationBase annotation = getPageProvider().findAnnotation(x,
					y);
			if  (annotation!= null) {
				if (annotation.getType()==AnnotationType.NOTE) {
					NoteDialog nose = new NoteDialog(getActivity());
					WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
					wlp.height = DH / 2;
					wlp.width = DW / 2;
					wlp.gravity = Gravity.TOP | Gravity.LEFT;
					wlp.x = DW / 4;
					wlp.y = DH / 4;
					nose.getWindow().setAttributes(wlp);
					nose.setPageProvider(getPageProvider());
					nose.setAnnotation((NoteAnnotation) annotation);
					nose.show();
				} else {
					if (annotation.getType()==AnnotationType.ASSET) {
						
					}
				}
			} 
		}
		
		/**
		 * Needs a positive document scale. The shadow overlay and the popup share the scale and
		 * pan offsets, and the popup's callback removes both and rebuilds the tiles.
		 */
		private void showActionPopup(AnnotationBase annotation) {
			float docScale = getPageProvider().getScale();
			if (docScale > 0) {
				float tx = mMainView.mTotalX;
				float ty = mMainView.mTotalY;
				overlayPainter = new ShadowPainter(annotation, docScale, tx, ty);
				mMainView.olp = overlayPainter;
				actionPopup = new ActionPopup(mMainView,
						new ActionBase.ActionCallback() {
							@Override
							public void handleNotify() {
								overlayPainter = null;
								mMainView.olp = null;
								actionPopup = null;
								getPageProvider().generateTiles(false);
							}
						}, getActivity(), annotation, docScale, tx, ty);
				mMainView.invalidate();
				actionPopup.show();
			}
		}
		
		/**
		 * Maps the touch to the scrolled page, without scaling, before asking the provider for an
		 * asset there.
		 */
		public AssetAnnotation findAsset(MotionEvent event) {
			float x = event.getX() - mMainView.mTotalX;
			float y = event.getY() - mMainView.mTotalY;
			x-=adx;
			y-=ady;
			return getPageProvider().findAssetAnnotation(x, y);
		}

		boolean locked() {
			return activeTool != null;
		}
	}

	/**
	 * A toggle button bound to one annotation type. Locking it makes it the toolbar's activeTool
	 * and locks the view; clearing it undoes both.
	 */
	private class ToolBarItem {
		private ToolBar tbar;
		private final ImageButton button;
		private boolean locked;
		private AnnotationType anType;

		ToolBarItem(ToolBar tbar, AnnotationType annotType, ImageButton button) {
			this.tbar = tbar;
			this.anType = annotType;
			this.button = button;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doOnClick();
				}
			});
		}

		/**
		 * Clicking another tool first releases the current one. Example: with highlight active,
		 * tapping underline clears highlight and then locks underline; tapping highlight again
		 * just releases it.
		 */
		void doOnClick() {
			if(tbar.activeTool != null && tbar.activeTool!=this)
			tbar.activeTool.clearLock();
			if (locked) {
				clearLock();
			} else {
				lock();
			}
		}

		void clearLock() {
			locked = false;
			button.setSelected(false);
			tbar.activeTool = null;
			mMainView.unlock();
		}

		void lock() {
			mMainView.lock();
			locked = true;
			button.setSelected(true);
			tbar.activeTool = this;
			showMessage();
		}

		void showMessage() {
			// The third argument is true for the first fifteen hints in total, counted across all
			// tools through the controller's ttsCount.
			getLPController().makeToast("Press and drag to select", 100, getLPController().ttsCount++<15);
		}
	}

	/**
	 * Adds a fresh edit path and the draw bar when locked. It pins the screen to the current
	 * orientation while drawing and gives it back to the sensor on release.
	 */
	private class DrawToolBarItem extends ToolBarItem {
		DrawToolBarItem(ToolBar tbar, AnnotationType annotType,
			ImageButton button) {
			super(tbar, annotType, button);
		}
		
		@Override
		void lock() {
			super.lock();
			tbar.searchBar.setVisibility(View.GONE);
			tbar.bottomBar.setVisibility(View.GONE);
			tbar.an_draw_bar.setVisibility(View.VISIBLE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.GONE);
			viewHolder.mTopControlBarHolder.mControlBar.setVisibility(View.GONE);
			mMainView.newEditPath();
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		
		@Override
		void clearLock() {
			super.clearLock();
			tbar.an_draw_bar.setVisibility(View.GONE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.VISIBLE);
			mMainView.clearEditPath();
			// Let the sensor decide the orientation again
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// Releasing the draw tool toggles the top control bar, so it reappears if it was
			// hidden when drawing started.
			Utils.toggleViewVisibility(viewHolder.mTopControlBarHolder.mControlBar);
		}
		
		@Override
		void showMessage() {
			getLPController().makeToast("Press and drag to draw", 100, getLPController().ttsCount++<15);
		}
	}
	
	/**
	 * Its own click listener only locks, and only when no popup or other tool is active. The
	 * button is made unclickable while locked, so the lock ends through cancel or post-doubt.
	 */
	private class AskDoubtToolBarItem extends DrawToolBarItem {
		AskDoubtToolBarItem(ToolBar tbar, AnnotationType annotType,
				ImageButton button) {
			super(tbar, annotType, button);
			this.askDoubtButton = button;
			askDoubtButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean emptyToast = tbar.actionPopup == null && !tbar.locked();
					
					if (emptyToast) {
						lock();
					}
				}
			});
		}
		ImageButton askDoubtButton;
		@Override
		void clearLock() {
			// Runs after DrawToolBarItem.clearLock, so the separator that the super call shows is
			// hidden again here.
			super.clearLock();
			tbar.an_draw_bar.setVisibility(View.GONE);
			tbar.an_draw_postdoubt.setVisibility(View.GONE);
			tbar.an_draw_delete.setVisibility(View.VISIBLE);
			tbar.an_draw_save.setVisibility(View.VISIBLE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.GONE);
			tbar.seperatorDrawCancel.setVisibility(View.GONE);
			tbar.seperatorDrawDelete.setVisibility(View.VISIBLE); 
			askDoubtButton.setClickable(true);
			mMainView.clearEditPath();
		}
		
		@Override
		void lock() {
			super.lock();
			tbar.searchBar.setVisibility(View.GONE);
			tbar.bottomBar.setVisibility(View.GONE);
			tbar.an_draw_bar.setVisibility(View.VISIBLE);
			tbar.an_draw_postdoubt.setVisibility(View.VISIBLE);
			tbar.an_draw_save.setVisibility(View.GONE);
			tbar.an_draw_delete.setVisibility(View.GONE);
			tbar.seperatorDrawPostDoubt.setVisibility(View.VISIBLE);
			tbar.seperatorDrawCancel.setVisibility(View.VISIBLE);
			tbar.seperatorDrawDelete.setVisibility(View.GONE);
			tbar.seperatorDrawBrush.setVisibility(View.GONE);
			askDoubtButton.setClickable(false);
			mMainView.newEditPath();
		}	
		
		@Override
		void showMessage() {
			getLPController().makeToast("Please draw and post your doubt by clicking on post doubt button above", 500, getLPController().ttsCount++<15);
		}
	}
	
	/**
	 * Changes only the hint. The note itself is placed by the next ACTION_UP in the root listener,
	 * which also releases this tool.
	 */
	private class NoteToolBarItem extends ToolBarItem {
		NoteToolBarItem(ToolBar tbar, AnnotationType annotType,
				ImageButton button) {
			super(tbar, annotType, button);
		}
		
		@Override
		void showMessage() {
			getLPController().makeToast(
					"Tap on any location to add a note", 100, getLPController().ttsCount++<15);
		}
	}
	
	private class EraserToolBarItem extends ToolBarItem {
		EraserToolBarItem(ToolBar tbar, AnnotationType annotType,
				ImageButton button) {
			super(tbar, annotType, button);
		}
		
		@Override
		void showMessage() {
			getLPController().makeToast(
					"Press and drag to erase", 100, getLPController().ttsCount++<15);
		}
	}

	/**
	 * Closes every open panel except the one passed in, matched by identity. Passing null, as for
	 * a go-to dialog not yet created, closes them all.
	 */
	private void hideOtherControlsIfVisible(Object withoutObject) {
		if(withoutObject != mBookListDrawer.getBooksListView())
			if (mBookListDrawer.getBooksListView().getVisibility() == View.VISIBLE)
				mBookListDrawer.toggleVisibility();
		
		if(withoutObject != mSettingsDialog)
		if (mSettingsDialog!=null && mSettingsDialog.isShowing())
			mSettingsDialog.dismiss();
		
		if(withoutObject != viewHolder.searchBar)
			if (viewHolder.searchBar.getVisibility() == View.VISIBLE)
				viewHolder.searchBar.setVisibility(View.GONE);
		
		// An open annotation bar is closed through exitFreeDrawAnnotationMode so the draw tool's
		// lock is released too.
		if(withoutObject != annotationControlBar)
			if (annotationControlBar.getVisibility() == View.VISIBLE)
				exitFreeDrawAnnotationMode();
	}

	public void onClickSettings(View view) {
		
			if (view.getId() == R.id.webview_home) {
			handleHomeButtonClick();
			} else if (view.getId() == R.id.nav_back_button) {
				hideOtherControlsIfVisible(mGotoLocationDialog);
				mVirtualBookController.goToHistoryPage();
			} else if (view.getId() == R.id.TOC) {
				launchToc();
		
			} else if (view.getId() == R.id.goto_location) {
				hideOtherControlsIfVisible(mGotoLocationDialog);
				showGotoLocationDialog();

			} else if (view.getId() == R.id.bookmarks_relativelayout) {
				// The navigation history is saved before leaving for the annotations list or
				// opening the book drawer.
				getPageProvider().saveNavHistory();
				launchAnnotationsActivity();
			} else if (view.getId() == R.id.pen_tool) {
				hideOtherControlsIfVisible(annotationControlBar);
				showOrHideDrawAnnotationToolBar();
			} else if (view.getId() == R.id.books) {
				hideOtherControlsIfVisible(mBookListDrawer.getBooksListView());
				getPageProvider().saveNavHistory();
				mBookListDrawer.toggleVisibility();
			} else if (view.getId() == R.id.Search) {
				handleSearchButtonClick();
			} else if (view.getId() == R.id.Settings) {
				hideOtherControlsIfVisible(mSettingsDialog);
				showSettingsDialog();
			} else if (view.getId() == R.id.location_of_page_no) {
				hideOtherControlsIfVisible(mGotoLocationDialog);
				showGotoLocationDialog();
			} else if (view.getId() == R.id.stick_notes_id) {
				// Calls lock directly, so unlike a toolbar click it does not release another
				// active tool first.
				tbar.noteTool.lock();
			}
	}
	
	/**
	 * A new settings dialog is created on each call, placed at the top-right corner 10 px in and
	 * 80 px down, with the night mode row hidden.
	 */
	public void showSettingsDialog() {
		mSettingsDialog = new SettingsDialog(getActivity(), this);
		Window window = mSettingsDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP| Gravity.RIGHT;
        wlp.x = 10;
        wlp.y = 80;
        window.setAttributes(wlp);  
		mSettingsDialog.setNightModeLayoutVisibility(View.GONE);
		mSettingsDialog.show();
	}
		
	private void showOrHideDrawAnnotationToolBar() {
		getLPController().clearPopups();
		if (annotationControlBar.getVisibility() == View.VISIBLE) {
			exitFreeDrawAnnotationMode();
		} else {
			enterFreeDrawAnnotationMode();
		}
	}

	private void enterFreeDrawAnnotationMode() {
		annotationControlBar.setVisibility(View.VISIBLE);
		tbar.drawTool.lock();
	}

	/**
	 * Hides the bar with INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	private void exitFreeDrawAnnotationMode() {
		annotationControlBar.setVisibility(View.INVISIBLE);
		tbar.drawTool.clearLock();
	}
	
	private void launchAnnotationsActivity() {
		Intent bmIntent = new Intent(getActivity(), AnnotationsActivity.class);
		startActivity(bmIntent);
	}

	/**
	 * Pushes the current page into the shared history before opening the contents screen, then
	 * finishes this activity so the reader is rebuilt when the user returns.
	 */
	private void launchToc() {
		
		pageNavigationHistory.addPage(getLogicalUri(), getPageProvider().pdfContent.getFilePath(),getPageProvider().getCurrentPage());
		
		String contentUri = getContent().getChapterId();
		Intent shelfLaunchIntent = new Intent(getActivity(), ContentsDisplayActivity.class);
		
		shelfLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP
				+ Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		shelfLaunchIntent.putExtra("current_chapter_id",contentUri);
		shelfLaunchIntent.putExtra("showCourses",shouldShowSubjects);
		shelfLaunchIntent.putExtra("KEY_SELECTED_BOOK_ID", mBookId);
		shelfLaunchIntent.putExtra("KEY_CONTENT_CATEGORY",CONTENT_CATEGORY);
		startActivity(shelfLaunchIntent);
		getActivity().finish();
	}

	private PDFContent getContent() {
		
		return mVirtualBookController.getContent();
	}

	public PDFContent getCurrentContent() {
		return getContent();
	}
	
	/**
	 * The dialog shows the valid range and the seek bar position, and stays open until a valid
	 * page is entered or it is cancelled.
	 */
	private void showGotoLocationDialog() {
		final Dialog d = new Dialog(getActivity());
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(R.layout.go_to_custom_dialog);
		TextView t = (TextView) d.findViewById(R.id.go_to_enter_location);
		t.setText("Enter Location ( 1 - "
				+ mVirtualBookController.getLogicalPageCount() + " )");
		TextView currentlocation = (TextView) d
				.findViewById(R.id.go_to_present_location);

		mCurrSeekbarPosition = tbar.lpSeekbar.getProgress();
		currentlocation.setText("You are currently at location "
				+ mCurrSeekbarPosition);
		
					
		final EditText editText = (EditText) d
				.findViewById(R.id.go_to_final_location);
		
		TextView okButton = (TextView) d.findViewById(R.id.go_to_ok_button);
		TextView cancelButton = (TextView) d
				.findViewById(R.id.go_to_cancel_button);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int finalLocation = Integer.parseInt(editText.getText()
							.toString());
					// Example: with 120 pages, "0" or "121" shows the toast and the dialog stays
					// open. Text that is not a number throws, is caught and only printed.
					if (finalLocation <= mVirtualBookController
							.getLogicalPageCount()
							&& finalLocation >= 1) {
						mVirtualBookController.goToPage(finalLocation);
						d.dismiss();
					} else {
						Toast.makeText(getActivity(),
								"Please enter valid page number",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
}
