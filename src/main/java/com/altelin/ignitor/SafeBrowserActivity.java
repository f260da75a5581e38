/*
 * Shows a link handed over by another screen, sending YouTube links to a dedicated player activity
 * and showing everything else in a WebView. onCreate reads the link from the intent. It configures
 * the WebView and hooks a client that also diverts YouTube navigations. It then either starts the
 * player and finishes, wraps a YouTube playlist or video URL in an iframe, or loads a web or local
 * file URL. The isLaunchYoutubeApp flag, set when the player starts and cleared in onResume, stops
 * repeated launches. The back and home keys end the screen through exit(), which records usage
 * first.
 */
package com.altelin.ignitor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.youtubeplayer.AltelinSecureYoutubePlayerActivity;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.thefinestartist.ytpa.enums.Orientation;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.NoSuchPaddingException;

/**
 * Usage-recording base activity that reports its content type as "html" through getFileType.
 */
public class SafeBrowserActivity extends AbstractUsageRecorderActivity {
	private AltelinWebView webview;
	private static String bookID;
	/**
	 * Default link, kept when the intent's data cannot be read and the exception below is caught.
	 */
	private String weblink = "http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";
	String videoAutoPlayParam = "autoplay=1";
	String simpleVideoString = "http://www.youtube.com/embed/";
	String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2 = "http://www.youtube.com/watch?v=";
	String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";

	/**
	 * Prefixes used to rebuild a link as an embeddable URL (playListVideoString) or to recognise
	 * and strip it (playListVideoType).
	 */
	String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
	String playListVideoType = "http://www.youtube.com/playlist?list=";
	String shareURLString = "http://www.youtube.com/share_popup?";

	private static String userID;
	private String bookpath;
	private String contentPath;
	private boolean isYoutubeVideo;
	/**
	 * True from a player launch until the next onResume; while set, the WebView client lets every
	 * navigation load in place.
	 */
	private boolean isLaunchYoutubeApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();

			// Only intents carrying IS_ALTELIN are accepted; any other intent shows a toast and
			// closes the screen before the WebView is built.
			if (intent.hasExtra("IS_ALTELIN")) {
				weblink = intent.getData().toString();
				bookpath = intent.getExtras().getString("BOOK_FILE_PATH");
				contentPath = intent.getExtras().getString("CONTENT_FILE_PATH");
			} else {
				Toast.makeText(this, "Invalid URL", Toast.LENGTH_SHORT).show();
				
				this.finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mContentUri = getIntent().getStringExtra("CONTENT_ID");
		mFilePath = weblink;
		// Writes the link back into this activity's own intent, so launchCustomYoutubePlayer
		// forwards it among the copied extras.
		getIntent().putExtra("FilePath", mFilePath);
		mClassType = getIntent().getStringExtra("content_type");
		bookID = getIntent().getStringExtra("BOOK_ID");

		try {
			webview = new AltelinWebView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webview.setLayoutParams(params);
			setContentView(webview);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLightTouchEnabled(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setDisplayZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setMediaPlaybackRequiresUserGesture(false);
		// Drops session cookies, so each page load starts without them.
		CookieManager.getInstance().removeSessionCookie();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging follows the app's debuggable flag.
			webview.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    	}

		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		try {
			webview.setWebViewClient(new AltelinWebViewClient(this) {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

					// A player launch is already under way, so the URL is left for the WebView to
					// load.
					if (isLaunchYoutubeApp)
						return false;

					String videoId = getYoutubeVideoId(request.getUrl().toString());

					if (videoId != null && !videoId.isEmpty()) {
						launchCustomYoutubePlayer(videoId);
						return true;
					} else {
						return super.shouldOverrideUrlLoading(view, request);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (isLaunchYoutubeApp)
						return false;

					String videoId = getYoutubeVideoId(url);

					if (videoId != null && !videoId.isEmpty()) {
						launchCustomYoutubePlayer(videoId);
						return true;
					} else {
						if (url.isEmpty()) {
							view.loadUrl(url);
						}
						return super.shouldOverrideUrlLoading(view, url);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}

		// A link with an 11-character YouTube ID goes straight to the player and this screen
		// closes; everything below handles links the pattern does not match, such as playlist
		// pages.
		String videoId = getYoutubeVideoId(weblink);

		if (videoId != null) {
			launchCustomYoutubePlayer(videoId);
			this.finish();
			return;
		}

		isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(weblink);
		if (isYoutubeVideo) {
			// The dialog cannot be dismissed by the user; after 5000 ms the posted task makes it
			// cancelable and dismisses it.
			final ProgressDialog pd = ProgressDialog.show(SafeBrowserActivity.this, null, "Loading ...", true, false);
			pd.setCanceledOnTouchOutside(false);
			webview.postDelayed(new Runnable() {
				@Override
				public void run() {
					pd.setCancelable(true);
					pd.dismiss();
				}
			}, 5000);

			if (checkIfSimpleVideo(weblink)) {
				// Reached only when the pattern above found no 11-character ID; the stripped ID is
				// rebuilt as an embed URL.
				String videoID = getVideoId(weblink);
				weblink = simpleVideoString + videoID;
				playVideo(weblink);
			} else if (checkIfPlaylist(weblink)) {
				String playlistID = getPlaylistId(weblink);
				weblink = playListVideoString + playlistID + "&" + videoAutoPlayParam;
				playVideo(weblink);
			}
		} else {
			if ((!(weblink.startsWith("www")) && !(weblink.startsWith("http")) && !(weblink.startsWith("https")))) {
				// local file path
				if (weblink.contains("index_ignscape")) {
					// Paths containing index_ignscape are shown in landscape only.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					this.webview.loadUrl("file://" + weblink);
				} else {
					this.webview.loadUrl("file://" + weblink);
				}
			} else {
				this.webview.loadUrl(weblink);
			}
		}

		// Exposes SimpleWebInterface to the page's JavaScript under the name AndroidFunction.
		this.webview.addJavascriptInterface(new SimpleWebInterface(), "AndroidFunction");
	}

	public class SimpleWebInterface {
		@JavascriptInterface
		public void close() {
		}
	}

	/**
	 * Starts the YouTube player for one video ID, copying every extra from this activity's intent
	 * and adding the player settings; returns at once while a launch is pending.
	 */
	private void launchCustomYoutubePlayer(String videoId) {

		if (isLaunchYoutubeApp)
			return;

		isLaunchYoutubeApp = true;

		Intent intent = new Intent(this,
				AltelinSecureYoutubePlayerActivity.class);

		intent.putExtras(getIntent());
		intent.putExtra("video_id", videoId);
		intent.putExtra("player_style", YouTubePlayer.PlayerStyle.DEFAULT);
		intent.putExtra("orientation", Orientation.ONLY_LANDSCAPE);
		intent.putExtra("show_audio_ui", true);
		intent.putExtra("handle_error", true);
		// REORDER_TO_FRONT brings an existing player instance forward rather than stacking
		// another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);

	}


	/**
	 * Group 1 captures exactly 11 ID characters after a youtu.be/, /v/, /e/, /embed/ or ?v=/&v=
	 * segment on youtube.com or youtube-nocookie.com, matched case-insensitively.
	 */
	final static String reg = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";
	public static String getYoutubeVideoId(String youtubeUrl) {
		Pattern compiledPattern = Pattern.compile(reg, Pattern.CASE_INSENSITIVE);
		Matcher matcher = compiledPattern.matcher(youtubeUrl);

		if(matcher.find()) {
			return matcher.group(1);
		}

		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the launch guard when the user returns from the player, so links can open it
		// again.
		isLaunchYoutubeApp = false;
	}

	/**
	 * Appends "&rel=0" and embeds the URL in a full-size iframe on a black page, loaded as inline
	 * HTML.
	 */
	private void playVideo(String url) {
		url = url + "&rel=0";
		String iframe = "<html><body  bgcolor=\"black\"><iframe class=\"youtube-player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\""
				+ url + "\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
		webview.loadData(iframe, "text/html", "utf-8");
	}

	private boolean checkIfPlaylist(String url) {
		return url.contains(playListVideoType);
	}

	private String getPlaylistId(String url) {
		// Only the prefix is removed, so any parameters after the list ID stay in the result.
		url = url.replace(playListVideoType, "");
		return url;
	}

	private String getVideoId(String url) {

		if (url.contains("&")) {
			url = url.split("&")[0];
		}
		if (url.contains(simpleVideoType1)) {
			url = url.replace(simpleVideoType1, "");
		} else if (url.contains(simpleVideoType2)) {
			url = url.replace(simpleVideoType2, "");
		}

		else if (url.contains(simpleVideoType1HTTPS)) {
			url = url.replace(simpleVideoType1HTTPS, "");
		} else if (url.contains(simpleVideoType2HTTPS)) {
			url = url.replace(simpleVideoType2HTTPS, "");
		}

		return url;
	}

	private boolean checkIfSimpleVideo(String url) {

		if (url.contains(simpleVideoType1) || url.contains(simpleVideoType2) || url.contains(simpleVideoType1HTTPS)
				|| url.contains(simpleVideoType2HTTPS)) {
			return true;
		}
		return false;
	}

	private boolean checkIfWebLinkIsYoutubeVideo(String url) {

		if (url.contains("http://www.youtube.com") || url.contains("https://www.youtube.com")
				|| url.contains("http:/www.youtube.com") || url.contains("https:/www.youtube.com")) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Records usage before finishing; both the back key and the home key end the screen here.
	 */
	private void exit() {
		updateUsageRecording();
		if (webview != null) {
			webview.loadUrl("");
		}
		finish();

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

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			exit();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int kEYCODE, KeyEvent ev) {

		if (kEYCODE == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}

		return super.onKeyDown(kEYCODE, ev);
	}

	/**
	 * Makes a book built from bookpackage.json under bookpath the catalog's current book, and sets
	 * the catalog's content item path.
	 */
	private void init(String bookpath) {
		AltelinCatalog catalog = AltelinCatalog.getinstance();
		AltelinBook tempbook = new AltelinBook(this, bookpath + "/bookpackage.json");
		tempbook.setBookFilePath(bookpath);
		catalog.setCurrentBook(tempbook);
		catalog.setContentItemPath(contentPath);

	}

	@Override
	protected String getFileType() {
		return "html";
	}
}
