/*
 * Shows one URL in a web view. A URL ending in .mp4 or .webm is wrapped in an inline HTML video
 * page sized from the "width" and "height" extras, and a local video path is served by a local web
 * server on port 8765, which is started here and stopped in onStop. Fullscreen video requested by
 * the page is moved into a separate target container while the main content is hidden, and
 * onHideCustomView reverses this. Web view state is saved and restored across recreation, so
 * content is loaded only on first creation, and Back leaves fullscreen video before finishing.
 */
package org.readium.sdk.android.launcher;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitorreader.ignitorlite.IgnitorWebServer;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.EpubWebViewClient;
import com.altelin.ignitorreader.ignitorwlite.R;

/**
 * Auxiliary Webview Activity which is meant for loading
 * auxiliary web content such as linked pages and videos.
 *
 */
public class AuxiliaryWebviewActivity extends Activity {

    private WebView mainWebView;

    private FrameLayout mContentView;

    private FrameLayout mTargetView;

    private View mCustomView;

    public WebChromeClient.CustomViewCallback mCustomViewCallback;

    private WebChromeClient mClient;

    /**
     * loadContent fills in the placeholders; the negative margins of half the width and height
     * centre the video, so 640x360 gives a margin of -180 px top and -320 px left.
     */
    private String videoHtmlTemplateStr = "<!DOCTYPE html><html><body>" +
            "<video style=\"position: absolute; left: 50%; top: 50% ;margin: -%margin-top%px 0 0 -%margin-left%px\" " +
            "type=\"video/mp4\" width=\"%width%px\" height=\"%height%px\" " +
            "controls src=\"%url%\">Your browser does not support the video tag.</video>" +
            "</body></html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auxiliary_webview);

        mContentView = (FrameLayout) findViewById(R.id.main_content);
        mTargetView = (FrameLayout) findViewById(R.id.target_view);

        mainWebView = (WebView) findViewById(R.id.auxiliaryWebView);

        initWebview();

        // A restored web view already holds its page, so loadContent is skipped.
        if (savedInstanceState != null) {
            mainWebView.restoreState(savedInstanceState);
        } else {
            loadContent();
        }
    }

    private void loadContent() {

        String url = getIntent().getExtras().getString("url");

        // getInt returns 0 for a missing width or height.
        int width = getIntent().getExtras().getInt("width");
        int height = getIntent().getExtras().getInt("height");

        try {

            if (url.endsWith(".mp4") || url.endsWith(".webm")) {

                // Support offline videos using ignitor_server
                if (isLocal(url)) {
                    IgnitorWebServer.startServer();
                    url = "http://localhost:8765/" + url;
                }

                // Each placeholder occurs once in the template, so one replaceFirst per
                // placeholder fills them all.
                videoHtmlTemplateStr = videoHtmlTemplateStr.replaceFirst("%url%", url);
                videoHtmlTemplateStr = videoHtmlTemplateStr.replaceFirst("%width%", width + "");
                videoHtmlTemplateStr = videoHtmlTemplateStr.replaceFirst("%height%", height + "");
                videoHtmlTemplateStr = videoHtmlTemplateStr.replaceFirst("%margin-top%", height / 2 + "");
                videoHtmlTemplateStr = videoHtmlTemplateStr.replaceFirst("%margin-left%", width / 2 + "");
                mainWebView.loadData(videoHtmlTemplateStr, "text/html", "UTF-8");
            } else {
                mainWebView.loadUrl(url);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while loading closes the activity.
            finish();
        }
    }


    private boolean isLocal(String path) {
        return !path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("www.");
    }

    private void initWebview() {

        // Turns on JavaScript and DOM storage and allows file and content access, but blocks file
        // URLs from reaching other origins; nothing is cached.
        WebSettings webSettings = mainWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);

        int apiLevel = Build.VERSION.SDK_INT;

        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);

        mClient = new AuxiliaryWebChromeClient();

        // Page navigation is handled by an EpubWebViewClient subclass bound to the shared
        // BookController.
        mainWebView.setWebViewClient
                (new AuxiliaryWebViewClient
                        (BookController.getInstance()));
        mainWebView.setWebChromeClient(mClient);

        //To mute scrollbar.
        mainWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Fullscreen video is exited first, so its callback runs and orientation is unlocked
        // before the web view is destroyed.
        if (mCustomView != null) {
            mClient.onHideCustomView();
        }

        mainWebView.removeAllViews();
        mainWebView.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // for restoring state
        mainWebView.saveState(outState);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The server runs only while the activity is visible; onRestart starts it again for local
        // video URLs.
        IgnitorWebServer.stopServer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String url = getIntent().getExtras().getString("url");
        if ((url.endsWith(".mp4") || url.endsWith(".webm")) && isLocal(url)) {
            IgnitorWebServer.startServer();
        }
    }

    @Override
    public void onBackPressed() {

        // Remove video if there is any
        if (mCustomView != null) {
            mClient.onHideCustomView();
        } else {
            finish();
        }

    }

    private class AuxiliaryWebViewClient extends EpubWebViewClient {

        public AuxiliaryWebViewClient(BookController cntrl) {
            super(cntrl, AuxiliaryWebviewActivity.this.getApplicationContext());
        }

        /**
         * Returning false lets the web view handle every key itself.
         */
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return false;
        }

    }

    private class AuxiliaryWebChromeClient extends WebChromeClient {

        /**
         * Sends page console output to the debug log; returning true marks the message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            String TAG = "AuxiliaryWebview";
            Log.d(TAG, cmsg.message());
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback mCustomViewCallback) {

            // Orientation stays locked while fullscreen; the callback is stored so
            // onHideCustomView can report the end of fullscreen.
            Utils.lockOrientation(AuxiliaryWebviewActivity.this);

            AuxiliaryWebviewActivity.this.mCustomViewCallback = mCustomViewCallback;

            mTargetView.addView(view);
            mCustomView = view;
            mContentView.setVisibility(View.GONE);
            mTargetView.setVisibility(View.VISIBLE);
            mTargetView.bringToFront();
        }

        @Override
        public void onHideCustomView() {

            // Repeated calls after the view is gone do nothing.
            if (mCustomView == null) {
                return;
            }

            // Hide the custom view.
            AuxiliaryWebviewActivity.this.setRequestedOrientation
                    (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mCustomView.setVisibility(View.GONE);

            // Remove the custom view from its container.
            mTargetView.removeView(mCustomView);
            mCustomView = null;
            mTargetView.setVisibility(View.GONE);
            // Tells the web view that fullscreen has ended.
            mCustomViewCallback.onCustomViewHidden();

            // Show the content view.
            mContentView.setVisibility(View.VISIBLE);
        }

    }
}
