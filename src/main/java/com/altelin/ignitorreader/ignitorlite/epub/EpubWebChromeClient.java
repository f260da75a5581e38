package com.altelin.ignitorreader.ignitorlite.epub;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.altelin.android.lib.utils.Log;

/**
 * The WebChromeClient class is used to redirect console messages from the
 * Javascript to the Java layer for logging and debugging
 *
 */
public class EpubWebChromeClient extends WebChromeClient {
	/* Catch and log JS console messages however wanted */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		String src = consoleMessage.sourceId();
		String fileName = (src != null) ? src.substring(src.lastIndexOf("/") + 1) : src;
		Log.e("Readium Js Console", consoleMessage.message() + " in " + fileName + ": " + consoleMessage.lineNumber());

		return true;
	}

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsTimeout() {
        return false;
    }
}
