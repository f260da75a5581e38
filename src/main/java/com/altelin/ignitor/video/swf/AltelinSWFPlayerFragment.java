package com.altelin.ignitor.video.swf;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.video.R;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Shows an SWF file named by the hosting activity's intent data in an AltelinWebView, with page
 * size and scale taken from device settings.
 */
public class AltelinSWFPlayerFragment extends Fragment {
	private static final String TAG = "Tutorly SWF Player";
	private int width = 800;
	private int height = 480;
	private AltelinWebView mWebView;
	/**
	 * Stays an empty string if reading the intent data fails in onCreateView.
	 */
	private String filePath = new String();
	private String relativePath = new String();
	private boolean isFlash;
	private Intent intent;
	/**
	 * Size mode read from device settings: "0", "1" or "2", where "2" means the sizes come from
	 * defaultPixels.
	 */
	private String defaultSize = "0";
	/**
	 * A "height,width" pair, height first; used only in mode "2".
	 */
	private String defaultPixels = "480,800";

	public void onCreate(Bundle savedInstanceState) {
		intent = getActivity().getIntent();
		// The launching intent must carry extras, since getExtras() is dereferenced directly here.
		isFlash = intent.getExtras().getBoolean("IS_FLASH");
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View parent = inflater.inflate(R.layout.swfplayer_main, null);
		try {
			filePath = "file://" + intent.getData().getEncodedPath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getRelativePath(filePath);		
		Log.e("test", "filePath "+filePath);
		
		mWebView = (AltelinWebView) parent.findViewById(R.id.xor_webview);
		mWebView.clearCache(true);
		
		// Both databases and the cache tree are removed before the settings are applied, so no
		// earlier WebView state is carried into this page.
		getActivity().deleteDatabase("webview.db");
		getActivity().deleteDatabase("webviewCache.db");
        clearApplicationCache(getActivity().getCacheDir());		
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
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
		
		defaultSize = DeviceUtils.getValue(getActivity(), "swf_deafault_size");
		defaultPixels = DeviceUtils.getValue(getActivity(), "swf_deafault_pixels");
		
		// Missing device values fall back to the same defaults the fields start with.
		if(defaultSize == null)
			defaultSize ="0";
		if(defaultPixels == null)
			defaultPixels = "480,800";
		
		if(defaultSize.equalsIgnoreCase("0")) {
			width = 1024;
			height = 800;
			// 125 is a percentage, so mode "0" opens the page zoomed to 1.25 times with a
			// single-column layout.
			mWebView.setInitialScale(125);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}
				
		if(defaultSize.equalsIgnoreCase("1")) {
			width = 700;
			height = 415;
			// An initial scale of 0 lets the WebView choose its default scale.
			mWebView.setInitialScale(0);
		}
		
		// if the default size mode is user defined
		if(defaultSize.equalsIgnoreCase("2")) {
			// get the width and height
			height = Integer.parseInt(defaultPixels.split(",")[0]);
			// Because the pair is ordered height first, the fallback "480,800" yields height 480
			// and width 800. A value with no comma or with non-numeric parts throws here.
			width = Integer.parseInt(defaultPixels.split(",")[1]);
		}
		
		// Any mode other than "0", including an unrecognised one, resets the scale to the default.
		// An unrecognised mode also leaves width and height at their current values.
		if(!defaultSize.equalsIgnoreCase("0"))
			mWebView.setInitialScale(0);
		mWebView.setBackgroundColor(Color.BLACK);
		// Minimal page that points a plain object element at the file.
		String html_obj = "<html><body bgcolor=\"Black\" >"
				+ "<object width=\"95%\" height=\"95%\" data=\"" + filePath
				+ "\"></object>" + "</body></html>";

		// This page embeds the file as a Flash object, with fallback content shown when the object
		// cannot render. Its scripts call methods on a page object named CallJava, which only work
		// if such an object is exposed to the page. The other functions drive the movie:
		// callFastforward jumps to frame TotalFrames()-1, and zoomIn/zoomOut pass 90 and 110.
		String html_flash = "<html> "
				+ "<head> "
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> "
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no, target-densitydpi=device-dpi\" /> "
				+ "<style type=\"text/css\"> "
				+ "<!-- "
				+ "body { margin: 0; width: 100%; height: 100%; background-color: #000000; color: #FFFFFF; } "
				+ "#center { width: 600px; height: 300px; position: absolute; top: 50%; left: 50%; margin: -150px 0 0 -300px; border: 1px inset #ddd; } "
				+ "a {color: #E5E0B5;text-decoration:none;} " + "//--> "
				+ "</style> "
				+ "<title>empty</title> "
				+ "</head> "
				+ "<body> "
				+ "<center> "
				+ "<table width=\"95%\" height=\"95%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\"> "
				+ "<tr> "
				+ "<td align=\"center\" valign=\"middle\"> "
				+ "<object type=\"application/x-shockwave-flash\" id='myFlashMovie' align=\"middle\" data=\""
				+ filePath
				+ "\" wmode=\"opaque\" height=\"95%\" width=\"95%\"> "
				+ " <param name=\"movie\" value=\""
				+ filePath
				+ "\"> "
				+ "<param name=\"quality\" value=\"\"> "
				+ " <param name=\"wmode\" value=\"\"> "
				+ "<param name=\"allowScriptAccess\" value=\"always\"> "
				+ " <param name=\"menu\" value=\"false\"> "
				+ "<param name=\"scale\" value=\"\"> "
				+ " <param name=\"allowFullScreen\" value=\"true\">"
				+ " <div style=\"height: 100%; margin: 0; padding: 0; \"> "
				+ "<div id=\"center\"> "
				+ "<center> "
				+ "<br> "
				+ "<h1><font color=\"#C23352\">Flash Player Not Found!</font></h1> "
				+ "<h3>Please install Adobe Flash Player & Restart SWF Player!</h3> "
				+ "<h1> "
				+ "<a href=\"https://market.android.com/details?id=com.adobe.flashplayer\">Go to the 'Android Market' >></a><br><br> "
				+ "<a href=\"javascript:CallJava.restartSWFPlayer()\">Restart SWF Player >></a> "
				+ "<script type='text/javascript'> "
				+ "CallJava.notInstalled(); "
				+ "</script> "
				+ "</center> "
				+ "</div> "
				+ "</div> "
				+ "</object> "
				+ "<script type='text/javascript'> "
				+ "function getFlashInfo(){ "
				+ "CallJava.SetFlashInfo(myFlashMovie.TotalFrames(),myFlashMovie.CurrentFrame()); "
				+ "} "
				+ "function callPlay(){ "
				+ "myFlashMovie.Play(); "
				+ "} "
				+ "function callStop(){ "
				+ "myFlashMovie.StopPlay(); "
				+ "} "
				+ "function callRewind(){ "
				+ "myFlashMovie.Rewind(); "
				+ "} "
				+ "function callFastforward(){ "
				+ "myFlashMovie.GotoFrame(myFlashMovie.TotalFrames()-1); "
				+ "} "
				+ "function zoomIn(){ "
				+ "myFlashMovie.Zoom(90); "
				+ "} "
				+ "function zoomOut(){ "
				+ "myFlashMovie.Zoom(110); "
				+ "} "
				+ "function gotoFrame(goframe){ "
				+ "myFlashMovie.GotoFrame(goframe); "
				+ "} "
				+ "</script> "
				+ "</td> "
				+ "</tr> "
				+ "</table> "
				+ "</center> "
				+ "</body> " + "</html> ";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (isFlash)
				;
			else if (filePath.endsWith(".swf"))
				;

		} else {
			// Exits the whole process with status 4, not just this fragment.
			System.exit(4);
		}
		return parent;
	}

	/**
	 * Loads the given string as a URL; mWebView is set only in onCreateView, so calling this
	 * before then throws a NullPointerException.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadSwf(String html) {
		mWebView.loadUrl(html);
	}

	void getRelativePath(String str) {
		StringTokenizer st = new StringTokenizer(str, "/");
		int count = st.countTokens();

		for (int i = 0; i < count - 1; i++)
			relativePath = relativePath + st.nextToken() + "/";
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Walks the tree depth-first, deleting each child's contents before the child itself; the root
	 * directory is kept. The return value counts successful deletions: a root holding folder d
	 * with file f returns 2. A failure, such as listFiles returning null, is logged, and the count
	 * reached so far is returned.
	 */
	static int clearApplicationCache(File directory) {
		int numDeletes = 0;
		if (directory != null && directory.isDirectory()) {
			try {
				for (File dir : directory.listFiles()) {
					if (dir.isDirectory()) {
						numDeletes += clearApplicationCache(dir);
					}
					if (dir.delete()) {
						numDeletes++;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return numDeletes;
	}
}
