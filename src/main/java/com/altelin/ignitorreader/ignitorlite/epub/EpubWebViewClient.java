package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altelin.android.constants.EConstants;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.siegmann.epublib.domain.Resource;

public class EpubWebViewClient extends WebViewClient {
	private BookController controller;
	private Context mContext;
	private static final String IGNITOR_ASSETS_PREFIX = "ignitor_assets";

	public EpubWebViewClient(BookController controller, Context context) {
		this.controller = controller;
		this.mContext = context;
	}

	private final String mathLibraryName = "MathJax";

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	/**
	 * Called by Webview when URL has finished loading. When the reader
	 * skeleton html finishes loading for the first time, the function displays
	 * the loading Progress bar, calls the openBook function passing the
	 * package document Json and applies the saved settings.
	 * 
	 */
	@Override
	public void onPageFinished(WebView view, final String url) {
		if ((url.equals(ReaderConstants.READER_SKELETON))
				&& controller.first) {

			controller.first = false;
			controller.showTimedProgress();
			controller.openBook(controller.generatePckJson(),
					controller.openPageRequestData);
			// sets the epub reader settings from saved preferences.
			controller.setSettingsFromPrefernces();
			controller.setCurrentPageCfi();
		}
	}

	public boolean ignoreUrl(String url) {
		return (url.startsWith("data") || url.startsWith("http://")
				|| url.startsWith("https://") || url.contains(mathLibraryName) || url
					.endsWith(".mp4"));
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		try {
			if (ignoreUrl(url)) {
				return;
			}
			Resource res = controller.mResources.getByHref(
					controller.cleanResourceUrl(url));
			// Only a content document replaces the page; a stylesheet, image or script it loads
			// does not.
			if (res != null && res.getMediaType() != null && res.getMediaType().contains("html")) {
				String strContent = new String(res
						.getData(controller.mBook.getZipFile()));
				controller.getViewHolder().webview.loadData(strContent, null,
						"utf-8");
			}
		} catch (IOException e) {
			Log.d(ReaderContext.LOG_TAG, "IOException for file : " + url);
			e.printStackTrace();

		}

	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

		if (url != null
				&& (url.startsWith("http://") || url.startsWith("https://"))) {
			// link to an external url. start an activity and return
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			view.getContext().startActivity(intent);
			return true;
		}
        return false;
	}

	/**
	 * Serves the file that follows the ignitor_assets prefix in the url from
	 * the application assets.
	 */

	public WebResourceResponse getWebResourceResponseFromAssets(String url)

	{
		try {

			url = url.substring(IGNITOR_ASSETS_PREFIX.length()
					+ url.indexOf(IGNITOR_ASSETS_PREFIX) + 1);
			InputStream inputStream = IgnitorApplication.getInstance()
					.getAssets().open(url);
			return new WebResourceResponse(null, "utf-8", inputStream);

		} catch (IOException e) {
			e.printStackTrace();
			Log.d("Intercept", "File not found : " + url);
			return null;
		}

	}

	/**
	 * Loads a MathJax file from the application data directory.
	 */
	public WebResourceResponse getWebResourceResponseFromFile(String url)

	{
		try {

			url = url.substring(url.indexOf(mathLibraryName));

			File base = new File("/data/data/com.schand.mystudygear/", mathLibraryName);
			File file = new File("/data/data/com.schand.mystudygear/" + url);
			if (!file.getCanonicalPath().startsWith(
					base.getCanonicalPath() + File.separator)) {
				Log.d("Intercept", "File not found ");
				return null;
			}
			FileInputStream fin = new FileInputStream(file);
			WebResourceResponse response;
			response = new WebResourceResponse(null, "utf-8", fin);
			return response;
		} catch (Exception e) {
			Log.d("Intercept", "File not found ");
			return null;
		}

	}

	/**
	 * Handles the loading of files from the assets and requests for
	 * epublibrary.
	 */
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY && (url.endsWith(".mp4") || url.endsWith(".webm")))
        {
            return null;
        }

		if (url.contains(mathLibraryName)) {

			return getWebResourceResponseFromFile(url);

		} else if (url.contains(IGNITOR_ASSETS_PREFIX)) {

			return getWebResourceResponseFromAssets(url);

		}

		if (ignoreUrl(url)) {

			return null;

		}

		try {
			String mimeType = null;

			if (url.endsWith(".js")) {
				mimeType = "text/javascript";
			} else if (url.endsWith(".css")) {
				mimeType = "text/css";
			} else if (url.endsWith("xhtml")) {
				mimeType = "application/xhtml+xml";
			}

			return new WebResourceResponse(mimeType,
					"utf-8", controller.getContentReader()
					.getInputStreamFromFile(url, mContext));
		} catch (IOException e) {
			Log.d("NULL", url);
			e.printStackTrace();
			return null;

		}

	}

	/**
	 * Key events are not overridden and are left to the WebView.
	 */
	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return false;
	}
}
