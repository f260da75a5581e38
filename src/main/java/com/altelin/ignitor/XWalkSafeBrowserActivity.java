/*
 * Shows a web link or local file in a Crosswalk view inside a usage-recording activity, and turns
 * YouTube watch and playlist links into embedded autoplay players. onCreate reads the link and
 * paths from the launching intent, then starts Crosswalk initialization asynchronously. Only when
 * onXWalkInitCompleted fires does Initialize build, configure and load the view, so the view field
 * stays null until then. Any pause finishes the activity, and pause and the Home key both run exit
 * to record usage and tear the view down.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.AbstractUsageRecorderActivity;

import crosswalk.XWalkAltelinWebView;
import crosswalk.XWalkAltelinWebViewClient;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

public class XWalkSafeBrowserActivity extends
		AbstractUsageRecorderActivity implements
		XWalkInitializer.XWalkInitListener {

	private XWalkAltelinWebView xWalkAltelinWebView;
	/**
	 * Default link kept only when reading the intent throws before the data is read; otherwise the
	 * intent data replaces it.
	 */
	private String weblink = "http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";
	String videoAutoPlayParam = "autoplay=1";
	private String bookpath, contentPath;
	private static String userID, bookID;
	private boolean isYoutubeVideo;
	private XWalkInitializer mXWalkInitializer;
	private ProgressDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must run before any content view is set, which happens later in Initialize.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		try {
			Intent intent = getIntent();
			// Only intents carrying the IS_ALTELIN extra are served; others get a toast and finish
			// before Crosswalk is started.
			if (!intent.hasExtra("IS_ALTELIN")) {
				Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			weblink = intent.getData().toString();
			bookpath = intent.getExtras()
					.getString("BOOK_FILE_PATH");
			contentPath = intent.getExtras().getString(
					"CONTENT_FILE_PATH");

		} catch (Exception e) {
			// Missing data or extras end up here and are only logged; weblink keeps its default
			// and either path may stay null.
			e.printStackTrace();
		}

		// Initialize runs from onXWalkInitCompleted once the runtime is ready.
		mXWalkInitializer = new XWalkInitializer(this, this);
		mXWalkInitializer.initAsync();
	}

	/**
	 * Builds a full-screen view and configures it, then chooses how to load weblink and fills the
	 * inherited usage-recording fields from the intent.
	 */
	private void Initialize() {
		try {
			xWalkAltelinWebView = new XWalkAltelinWebView(this);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			xWalkAltelinWebView.setLayoutParams(params);

			// And put the root view of the WebView into the content view.
			setContentView(xWalkAltelinWebView);

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		}

		XWalkSettings xWalkSettings = xWalkAltelinWebView.getSettings();

		xWalkSettings.setJavaScriptEnabled(true);
		xWalkSettings.setAllowFileAccess(true);
		xWalkSettings.setSupportZoom(true);
		xWalkSettings.setBuiltInZoomControls(false);
		xWalkSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		xWalkSettings.setSaveFormData(true);
		xWalkSettings.setSupportZoom(true);
		xWalkSettings.setCacheMode(XWalkSettings.LOAD_NO_CACHE);

		xWalkSettings.setAllowUniversalAccessFromFileURLs(true);
		// Lets the embedded player start without a tap, which the autoplay parameter and embed
		// URLs rely on.
		xWalkSettings.setMediaPlaybackRequiresUserGesture(false);
		// Remote debugging follows the app's debuggable flag, so it is on only for debuggable
		// builds.
		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
				(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// Page scripts reach SimpleWebInterface as the global AndroidFunction.
		xWalkAltelinWebView.addJavascriptInterface(new SimpleWebInterface(),
				"AndroidFunction");
		xWalkAltelinWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		try {
			XWalkAltelinWebViewClient webclient = new XWalkAltelinWebViewClient(
					xWalkAltelinWebView, XWalkSafeBrowserActivity.this) {

				@Override
				public boolean shouldOverrideUrlLoading(XWalkView view,
						String url) {
					// Only delegates, so URL handling is entirely the base client's.
					return super.shouldOverrideUrlLoading(view, url);
				}
			};
			xWalkAltelinWebView.setResourceClient(webclient);
		} catch (Exception e) {
			e.printStackTrace();

		}

		isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(weblink);

		if (isYoutubeVideo) {
			final ProgressDialog pd = ProgressDialog.show(this, null,
					"Loading ...", true, false);
			pd.setCanceledOnTouchOutside(false);
			mLoadingDialog = pd;

			Runnable dismissLoadingDialog = new Runnable() {

				@Override
				public void run() {
					pd.setCancelable(true);
					pd.dismiss();
				}
			};
			// Closes the loading dialog after 5000 ms whatever the load state; onPause also closes
			// it if still showing.
			xWalkAltelinWebView.postDelayed(dismissLoadingDialog, 5000);

			if (checkIfSimpleVideo(weblink)) {
				String videoId = getVideoId(weblink);
				weblink = simpleVideoString + videoId;
				playVideo(weblink);

			} else if (checkIfPlaylist(weblink)) {
				String playlistId = getPlaylistId(weblink);
				weblink = playListVideoString + playlistId + "&" + videoAutoPlayParam;
				playVideo(weblink);
			}
		} else {
			if (weblink.startsWith("www")
					|| weblink.startsWith("http")
					|| weblink.startsWith("https")) {

				xWalkAltelinWebView.loadUrl(weblink);
			} else {
				// Anything else is treated as a local file path
				xWalkAltelinWebView.loadUrl("file://" + weblink);
			}

		}
		mContentUri = getIntent().getStringExtra("CONTENT_ID");
		// Records the rewritten link, so YouTube content is logged by its embed URL.
		mFilePath = weblink;
		mClassType = getIntent().getStringExtra("content_type");
		bookID = getIntent().getStringExtra("BOOK_ID");
	}

	/**
	 * Wraps the link in a full-size iframe on a black page and loads it as inline HTML instead of
	 * navigating to it.
	 */
	private void playVideo(String linkURL) {
		String frameHTML = "<html><body  bgcolor=\"black\"><iframe class=\"youtube-player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\""
				+ linkURL
				+ "\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
		xWalkAltelinWebView.loadData(frameHTML, "text/html", "utf-8");
	}

	private boolean checkIfPlaylist(String webLink) {
		if (webLink.contains(playListVideoType)) {
			return true;
		} else
			return false;
	}

	private String getPlaylistId(String webLink) {
		webLink = webLink.replace(playListVideoType, "");
		return webLink;
	}

	private String getVideoId(String webLink) {
		if (webLink.contains("&")) {
			String[] splits = webLink.split("&");
			webLink = splits[0];
		}

		if (webLink.contains(simpleVideoType1)) {
			webLink = webLink.replace(simpleVideoType1, "");
		} else if (webLink.contains(simpleVideoType2)) {
			webLink = webLink.replace(simpleVideoType2, "");
		} else if (webLink.contains(simpleVideoType1HTTPS)) {
			webLink = webLink.replace(simpleVideoType1HTTPS, "");
		} else if (webLink.contains(simpleVideoType2HTTPS)) {
			webLink = webLink.replace(simpleVideoType2HTTPS, "");
		}

		return webLink;
	}

	private boolean checkIfSimpleVideo(String webLink) {
		if (webLink.contains(simpleVideoType1)
				|| (webLink.contains(simpleVideoType2))
				|| (webLink.contains(simpleVideoType1HTTPS))
				|| (webLink.contains(simpleVideoType2HTTPS))) {
			return true;
		} else
			return false;
	}

	private boolean checkIfWebLinkIsYoutubeVideo(String webLink) {
		if (webLink.contains("http://www.youtube.com")
				|| webLink.contains("https://www.youtube.com")
				|| webLink.contains("http:/www.youtube.com")
				|| webLink.contains("https:/www.youtube.com")) {
			return true;
		} else
			return false;
	}

	/**
	 * Embed prefix that getVideoId's result is appended to.
	 */
	String simpleVideoString = "http://www.youtube.com/embed/";

	String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2 = "http://www.youtube.com/watch?v=";

	String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";

	String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
	/**
	 * Matched by checkIfPlaylist and stripped by getPlaylistId; only the http form is recognised.
	 */
	String playListVideoType = "http://www.youtube.com/playlist?list=";
	String shareURLString = "http://www.youtube.com/share_popup?";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Records usage, then clears the cache, replaces the page, clears history and destroys the
	 * view; the null check covers leaving before Crosswalk finished initializing.
	 */
	private void exit() {
		updateUsageRecording();

		if (this.xWalkAltelinWebView != null) {
			this.xWalkAltelinWebView.clearCache(true);
			this.xWalkAltelinWebView.loadUrl("http://www.google.com");

			XWalkNavigationHistory navigationHistory = this.xWalkAltelinWebView
					.getNavigationHistory();
			if (navigationHistory != null) {
				navigationHistory.clear();
			}
			this.xWalkAltelinWebView.onDestroy();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		// The delayed dismiss may not have run yet, so the dialog is closed here before the
		// activity goes away.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		exit();
		super.onPause();
		// Any pause ends the activity, so it is never resumed.
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The Home key is consumed after cleanup; the activity is not finished here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			exit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly without calling onBackPressed; cleanup then happens in onPause.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Makes the book described by bookPath/bookpackage.json the catalog's current book and sets
	 * its content path; contentPath must already be read in onCreate.
	 */
	private void init(String bookPath) {

		AltelinCatalog mCatalogInstance = AltelinCatalog.getinstance();
		AltelinBook altelinBook = new AltelinBook(this, bookPath
				+ "/bookpackage.json");
		altelinBook.setBookFilePath(bookPath);
		mCatalogInstance.setCurrentBook(altelinBook);
		mCatalogInstance.setContentItemPath(contentPath);

	}

	@Override
	protected String getFileType() {
		// Reported to the usage-recording base class as the content type.
		return "html";
	}

	@Override
	public void onXWalkInitStarted() {
	}

	@Override
	public void onXWalkInitCancelled() {

	}

	@Override
	public void onXWalkInitFailed() {
		// On failure the toast is the only response; the activity stays open with no content.
		Toast.makeText(this, "Loading failed...", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onXWalkInitCompleted() {
		XWalkCookieManager mCookieManager = new XWalkCookieManager();
		// Session cookies are dropped before each view is built.
		mCookieManager.removeSessionCookie();
		Initialize();
	}

	/**
	 * Bridge object for page scripts; close has an empty body.
	 */
	public class SimpleWebInterface {
		@JavascriptInterface
		public void close() {
		}
	}

}
