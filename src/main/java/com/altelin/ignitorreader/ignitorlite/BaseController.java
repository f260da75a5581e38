/*
 * Shared base for the reader's controllers: it holds the activity, handler, view controller,
 * selection helper and bookmark store. It also persists display settings in two private
 * SharedPreferences files, "FONT_SETTINGS" and "ORIENTATION". The activity constructor, or the
 * no-arg constructor followed by setActivity, runs init, and the view-dependent methods need it
 * first. Bookmarks load on a background thread, so bookMarks can be null just after init. Several
 * hooks have empty bodies here.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookMarkEditDialog;
import com.altelin.ignitorreader.ignitorlite.epub.SettingsDialog;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorlite.epub.WebColors;
import com.altelin.ignitorreader.ignitorlite.utils.Usage;
import com.altelin.ignitorreader.ignitorlite.view.ReaderViewController;
import com.altelin.ignitorreader.ignitorwlite.R;

import org.readium.sdk.android.launcher.SelectionHelper;

public class BaseController {
	/**
	 * Null until the background thread in initBookMarks finishes; the lookup methods that check
	 * for null return null meanwhile.
	 */
	public BookMarks bookMarks;
	/**
	 * Consumed once: recordUsage clears it after a successful record.
	 */
	protected Usage usage;
	protected Handler handler;
	public int maxWidth, maxHeight;
	public Activity activity;

	public SelectionHelper selectionHelper;

	public static final String EPUB = "epub";
	public static final String PDF = "pdf";
	public static final String LAST_READ_BOOK_TYPE = "LastReadBookType";
	public static final String LAST_READ_PDF = "LastReadPdf";
	public static final String LAST_READ_PAGE_NUM = "LastReadPageNum";

	protected String bookPath;
	public boolean toolBarActive;
	protected boolean isDayMode = true;
	/**
	 * Orientation code: 0 follows the sensor, 1 locks landscape, 2 locks portrait; setOrientation
	 * reloads it from preferences.
	 */
	public int orientation = 0;

	protected ReaderViewController mReaderViewController = null;

	/**
	 * Percentage value written under "font_size"; 100 is what gets stored when no settings exist
	 * yet.
	 */
	public int fontSize = 100;
	public int normalfontsize = 100;
	public boolean isMultiColumned = false;
	public int columnGap = 20;

	/**
	 * Runs init at once, so the view controller, selection helper and bookmark loading start with
	 * the given activity.
	 */
	public BaseController(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		init();
	}

	/**
	 * Leaves activity, handler and the view controller null; setActivity must run before any view
	 * or preference method.
	 */
	public BaseController(){
		
	}
	private void init() {
		mReaderViewController = new ReaderViewController(activity);
		selectionHelper = new SelectionHelper();
		initBookMarks();
	}

	public ViewHolder getViewHolder() {
		return mReaderViewController.viewHolder;
	}
	public Context getContext() {
		return activity;
	}

	public boolean isDayMode() {
		return isDayMode;
	}

	public boolean isToolbarActive() {
		return toolBarActive;
	}

	/**
	 * Empty here, like the other no-op hooks in this class; calling them has no effect.
	 */
	public void saveHighlightAnnotWithColor(int color) {

	}

	public void saveHighlightAnnotWithSticky() {

	}

	public void deleteBookMark(BookMark bookmark) {

	}
	public void setHandles() {

	}


	/**
	 * Empty here; setSettingsFromPrefernces calls it after it loads or stores the display values.
	 */
	public void updateViewerSettings() {
	}

	/**
	 * Posted to the UI thread so callers on background threads can request a redraw; the view is
	 * only touched inside run.
	 */
	public void invalidateMainView() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mReaderViewController.viewHolder.invalidate();
			}
		});
	}

	public void launchHome() {
		launchActivity("com.schand.mystudygear",
				"com.altelin.ignitor.CourseScreenActivity");
	}

	/**
	 * CLEAR_TOP with NEW_TASK starts the target in its own task. A failure such as a missing
	 * activity is printed and ignored.
	 */
	public void launchActivity(String pckgName, String activityName) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(pckgName, activityName);
			intent.setComponent(cn);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showSettingsDialog() {
		new SettingsDialog(activity, BaseController.this).show();
	}

	/**
	 * The target class is looked up in this app's own package.
	 */
	public void launchQuickTest() {

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName(
					activity.getPackageName(),
					"com.altelin.app.alerts.ContentAlerts");

			intent.setComponent(cn);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs recordUsage on a new thread, so the caller does not wait on it.
	 */
	public void recordUsageAsync() {
		try {
			new Thread(new Runnable() {
				public void run() {
					recordUsage();
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void recordUsage() {
		if (usage != null) {
			try {
				usage.recordUsage();
				// Cleared only after success, so a failed record leaves usage set and a later call
				// retries.
				usage = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showLoadingProgress() {
		if (mReaderViewController.viewHolder.pageProgress != null)
			mReaderViewController.viewHolder.pageProgress.setVisibility(View.VISIBLE);
	}

	public void hideLoadingProgress() {
		if (mReaderViewController.viewHolder.pageProgress != null)
			mReaderViewController.viewHolder.pageProgress.setVisibility(View.GONE);
	}


	public void runOnHandler(Runnable r) {
		handler.post(r);
	}

	/**
	 * Threads without a looper have a null myLooper, so they report false.
	 */
	public static boolean isUIThread() {
		Looper mainLooper = Looper.getMainLooper();
		Looper myLooper = Looper.myLooper();
		return mainLooper != null && myLooper != null
				&& mainLooper.equals(myLooper);
	}

	public void showToast(String string) {
		Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loaded off the calling thread; the field is assigned only when the BookMarks constructor
	 * returns.
	 */
	private void initBookMarks() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				bookMarks = new BookMarks(activity);
			}
		};
		new Thread(r).start();
	}

	public void showBookMarkDialog(BookMark bookMark) {
		new BookMarkEditDialog(BaseController.this, bookMark).show();
	}

	/**
	 * Ignored while bookmarks are still loading.
	 */
	public void updateBookMark(BookMark bookmark) {
		if (bookMarks != null)
			bookMarks.udpateBookMark(bookmark);
	}
	public void deleteBookMarkUI(BookMark bookmark ){
		
	}
	/**
	 * Saves the color through the bookmark store and then schedules a redraw on the UI thread.
	 */
	public void setBookMarkColor(
			com.altelin.android.content.annotations.BookMark bookmark,
			WebColors.Color color) {
		bookmark.setColor(color.value);
		bookMarks.udpateBookMark(bookmark);
		invalidateMainView();
	}

	/**
	 * Linear scan; the first bookmark with a matching id wins, and null is returned when none
	 * match or loading is not finished.
	 */
	public BookMark getBookMarkById(int id) {
		if (bookMarks != null) {
			for (BookMark bmk : bookMarks.getBookMarks()) {
				if (bmk.getId() == id)
					return bmk;
			}
		}
		return null;
	}

	public BookMark findBookMark(String cfi) {
		if (bookMarks != null) {
			return bookMarks.findBookMark(cfi);
		}
		return null;
	}

	public void deleteBookMarkCache(BookMark bookMark) {
		bookMarks.removeBookMarkCache(bookMark);
	}
	public void showHighlightToolTipView(RectF mRect) {

	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public void setHandler(Handler mHandler) {
		this.handler = mHandler ;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
		init();
	}

	/**
	 * The flag name is inverted in meaning: true stops rotation with NOSENSOR, false lets the
	 * sensor rotate the screen.
	 */
	public void setOrientationChangeDisabled(boolean enabled) {
		if (enabled) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	public void addFontSizeToPreferences() {
		SharedPreferences settings = getFontPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("font_size", fontSize);
		editor.commit();
	}

	public void addColumnTypeToPreferences() {
		SharedPreferences settings = getFontPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// Column layout is stored as 1 for single and 2 for multi-column.
		if (!isMultiColumned){
			editor.putInt("column_type", 1);
		}else {
			editor.putInt("column_type", 2);
		}
		editor.commit();
	}
	
	public void addColumnGapToPreferences(){
		SharedPreferences settings = getFontPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("column_gap", columnGap);
		editor.commit();
	}
	
	/**
	 * Saves the code and resets the activity to follow the sensor; setOrientation then applies any
	 * lock the code calls for.
	 */
	public void addOrientationToPreferences(int type) {
		Context context = getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("orientation", type);
		editor.commit();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void setSettingsFromPrefernces() {
		SharedPreferences fontSettings = getFontPreferences();
		// A missing "column_type" (-1) is taken to mean no settings were ever saved.
		int columnType = fontSettings.getInt("column_type", -1);
		if (columnType != -1) {
			if (columnType == 1) {
				isMultiColumned = false;
			} else if (columnType == 2) {
				isMultiColumned = true;
			}
			// Read only when a column type exists; a key missing among them yields -1, e.g.
			// fontSize becomes -1.
			fontSize = fontSettings.getInt("font_size", -1);
			columnGap = fontSettings.getInt("column_gap", -1);
		}else{
			// First run: stores the current field values, such as 100, single column and gap 20,
			// unless they were changed before this call.
			addFontSizeToPreferences();
			addColumnTypeToPreferences();
			addColumnGapToPreferences();
		}
		updateViewerSettings();
	}

	private SharedPreferences getFontPreferences() {
		Context context = getContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences("FONT_SETTINGS", Context.MODE_PRIVATE);
		return sharedPreferences;
	}

	/**
	 * Cycles 0 to 1 to 2 and back to 0; any other value is saved unchanged.
	 */
	public void handleOrientation() {
		if (orientation == 2) {
			orientation = 0;
		} else if (orientation == 0) {
			orientation = 1;
		} else if (orientation == 1) {
			orientation = 2;
		} 
		// Saving must come first, because setOrientation reads the value back from preferences.
		// For example, 0 becomes 1, the screen locks to landscape and the label shows "Portrait".
		addOrientationToPreferences(orientation);
		setOrientation();
	}
	public void setOrientation() {
		ImageView mOrientationImageView = mReaderViewController.viewHolder.orientationImage;
		TextView mOrientationTextView = mReaderViewController.viewHolder.orientationText;
		Context context = activity;
		SharedPreferences sharedPreferences = context.getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
		// Needs the view holder to be built, since the image and text views are changed for codes
		// 0 to 2.
		orientation = sharedPreferences.getInt("orientation", -1);
		// the label names the mode the next tap switches to
		if (orientation != -1) {
			if (orientation == 0) {
				mOrientationImageView.setImageResource(R.drawable.landscape);
				mOrientationTextView.setText("Landscape");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (orientation == 1) {
				mOrientationImageView.setImageResource(R.drawable.portraiat);
				mOrientationTextView.setText("Portrait");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation == 2) {
				mOrientationImageView.setImageResource(R.drawable.auto);
				mOrientationTextView.setText("Auto");
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// No saved value: stores 0 and follows the sensor, but leaves the image and label as
			// they are.
			orientation = 0;
			addOrientationToPreferences(0);
		}
	}
}
