/*
 * Plays a content item or web link inside the in-place holder on a Crosswalk view, with
 * asynchronous setup. initialize only starts the XWalk runtime; onXWalkInitCompleted then runs
 * initializeContent. That method builds the XWalkAltelinWebView, its YouTubePlayer and the touch
 * listeners, adds the view to inPlaceHolder and records the item folder in AltelinCatalog. Until
 * that callback, player and mWebView are null, so start and search need it to have happened. Loads
 * from start and search both pass through the player, which wraps YouTube links in an iframe page
 * behind a timed dialog and loads other links directly.
 */
package com.altelin.android.content.manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import crosswalk.XWalkAltelinWebView;
import crosswalk.XWalkAltelinWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;

import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

/**
 * Listens for runtime initialization so the view is built only once Crosswalk is ready.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InPlaceXWalkWebView extends AbstractInplaceContentPlayer implements XWalkInitializer.XWalkInitListener{

    /**
     * A press shorter than 200 ms, measured from ACTION_DOWN to ACTION_UP, is forwarded as a click
     * on the holder; exactly 200 ms is not.
     */
    private static final long MAX_CLICK_DURATION = 200L;
    private long startClickTime;
    XWalkAltelinWebView mWebView;
    private YouTubePlayer player;
    /**
     * Started in initialize; it reports back through the four XWalkInitListener callbacks below.
     */
    private XWalkInitializer mXWalkInitializer;
    /**
     * Latest YouTube loading dialog, kept so close can dismiss it. It is null before any YouTube
     * load and after close.
     */
    private ProgressDialog mLoadingDialog;

    public InPlaceXWalkWebView(final IInPlaceConsumer consumer) {
        super(consumer, Type.WEBVIEW);
    }

    public InPlaceXWalkWebView(final IInPlaceConsumer consumer, final Content content) {
        super(consumer, content, Type.WEBVIEW);
    }
    @Override
    public void initialize(){
        // initAsync returns before the runtime is ready; the rest of the setup, base setup
        // included, waits for onXWalkInitCompleted.
        mXWalkInitializer = new XWalkInitializer(this, mActivity);
        mXWalkInitializer.initAsync();
    }

    private void initializeContent() {
        // Base setup runs here rather than in initialize, so it too happens only after the runtime
        // is ready.
        super.initialize();
        try {
            mWebView = new XWalkAltelinWebView(mActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        // The player applies its settings to the view straight away, so the view must exist first.
        player = new YouTubePlayer(mWebView);
        player.initialize();
        inPlaceHolder.addView(mWebView);
        // Consuming every long press keeps the view's own long-press handling from running.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Always returns false, so the view still scrolls and follows links; the listener only
        // times presses.
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        if (clickDuration < MAX_CLICK_DURATION) {
                            inPlaceHolder.performClick();
                        }
                }
                return false;
            }
        });
        // The item folder is the physical path with its last occurrence of src removed.
        AltelinCatalog.getinstance().setContentItemPath(withoutSrc(mContent.getPhysicalPath()));
        AltelinCatalog.getinstance().setPackage(mContent.isPackage());
        freezeLivePage();
    }


    public enum SearchType{
        GOOGLE,
        WIKI
    }

    /**
     * Example: "a+b c" is encoded as "a%2Bb+c". For Wikipedia, the plus that stands for a space
     * becomes %20, giving "a%2Bb%20c"; the literal plus is already %2B and stays untouched. Google
     * keeps "+", which a query string reads as a space.
     */
    public void search(final String searchTerm,final SearchType type){
        String url = "";
        switch (type){
            case WIKI:
                url = "https://en.wikipedia.org/wiki/" + encodeTerm(searchTerm).replace("+", "%20");
                break;
            case GOOGLE:
                url = "https://www.google.co.in/search?site=&q=" + encodeTerm(searchTerm);
                break;
        }
        player.loadUrl(url);
    }

    /**
     * Form-encodes the term in UTF-8. Every Java platform must support UTF-8, so the fallback to
     * the raw term is not reached in practice.
     */
    private static String encodeTerm(String term) {
        try {
            return URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return term;
        }
    }

    @Override
    public void start() {
        super.start();
        try{
            final URL jUrl = new URL(filePath);
        } catch(MalformedURLException mex){
            if( (Constants.getPowerChipLocation() != null && filePath.contains(Constants.getPowerChipLocation())) || filePath.contains("/data/data")){
                if( !filePath.startsWith("file:")){
                    filePath  = "file://" + filePath;
                }
            }
        }
        // The rewritten filePath stays in the inherited field, so webviewHandler returns it too.
        player.loadUrl(filePath);
    }

    @Override
    public void close(){
        // Dismissed and cleared before the view is destroyed, so a second close does not touch the
        // dialog.
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if(mWebView != null){
            mWebView.onDestroy();
        }
        super.close();
    }

    @Override
    public void onPause(){
        // Only the base pause runs; the XWalk view gets no pause call here.
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private class YouTubePlayer{
        private boolean isYoutubeVideo;
        private XWalkAltelinWebView webview;
        private String weblink = "http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";

        String videoAutoPlayParam = "autoplay=1";
        String simpleVideoString = "http://www.youtube.com/embed/";
        String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
        String simpleVideoType2 = "http://www.youtube.com/watch?v=";
        String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
        String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";
        String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
        /**
         * A link must contain this http prefix to count as a playlist; the https form does not
         * match.
         */
        String playListVideoType = "http://www.youtube.com/playlist?list=";
        String shareURLString = "http://www.youtube.com/share_popup?";
        String weblink2 = "";


        public YouTubePlayer(XWalkAltelinWebView view) {
            this.webview = view;
        }

        /**
         * Built-in zoom is turned off and then on; the last call wins, so zoom ends enabled.
         */
        public void initialize(){
            XWalkSettings settings = webview.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSaveFormData(true);
            settings.setBuiltInZoomControls(true);
            // No cache, so every load fetches the page again.
            settings.setCacheMode(XWalkSettings.LOAD_NO_CACHE);
            webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        private void playVideo(String weblink) {
            this.weblink2 = weblink;

            // quotes are percent-encoded so the link cannot break out of the src attribute
            String html ="<html><body  bgcolor=\"black\"><iframe class=\"youtube-player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\""+weblink2.replace("\"", "%22")+"\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
            // The page is passed as inline data, with the link as the iframe source.
            webview.loadData(html, "text/html", "utf-8");
        }

        /**
         * Links containing the YouTube host are rewritten, shown in an iframe page and covered by
         * a loading dialog; any other link is loaded as is.
         */
        public void loadUrl(String url){
            this.weblink = url;
            isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(this.weblink);
            if(isYoutubeVideo){
                // Set only on the YouTube path, and the override defers to
                // XWalkAltelinWebViewClient, so a direct load keeps the client set before.
                webview.setResourceClient(new XWalkAltelinWebViewClient(webview, mActivity) {

                    @Override
                    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
                if(checkIfSimpleVideo(this.weblink)){
                    String videoId = getVideoId(this.weblink);
                    this.weblink = simpleVideoString+videoId;
                } else{
                    if(checkIfPlaylist(this.weblink)){
                        String playListId = getPlaylistId(this.weblink);
                        this.weblink = playListVideoString+playListId+"&"+videoAutoPlayParam;
                    }
                }
                // The user cannot cancel this dialog. It is closed after a fixed 5000 ms or when
                // the player closes, whether or not the video has loaded.
                final ProgressDialog pd = ProgressDialog.show(mActivity, null, "Loading ...",
                        true, false);
                // Only the newest dialog is stored; each dialog is also closed by its own timer.
                mLoadingDialog = pd;
                pd.setCanceledOnTouchOutside(false);
                // The task captures pd, not the field, so it closes exactly the dialog it was made
                // for.
                webview.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pd.setCancelable(true);
                        pd.dismiss();
                    }
                }, 5000);
                playVideo(this.weblink);
            } else {
                webview.loadUrl(this.weblink);
            }
        }

        private boolean checkIfPlaylist(String weblink) {
            if(weblink.contains(playListVideoType)){
                return true;
            }
            return false;
        }

        private String getPlaylistId(String weblink) {
            return weblink.replace(playListVideoType, "");
        }

        /**
         * Everything from the first "&" is dropped after the prefix is removed. An https link
         * only matches the HTTPS prefixes.
         */
        private String getVideoId(String weblink) {
            if(weblink.contains(simpleVideoType1)){
                weblink = weblink.replace(simpleVideoType1, "");
            } else if(weblink.contains(simpleVideoType2)){
                weblink = weblink.replace(simpleVideoType2, "");
            } else if(weblink.contains(simpleVideoType1HTTPS)){
                weblink = weblink.replace(simpleVideoType1HTTPS, "");
            } else if(weblink.contains(simpleVideoType2HTTPS)){
                weblink = weblink.replace(simpleVideoType2HTTPS, "");
            }
            // Example: "xyz&t=5", left after the prefix is cut, becomes "xyz".
            if(weblink.contains("&")){
                weblink = (weblink.split("&"))[0];
            }
            return weblink;
        }

        private boolean checkIfSimpleVideo(String weblink) {
            if(weblink.contains(simpleVideoType1) || weblink.contains(simpleVideoType2) ||
                    weblink.contains(simpleVideoType1HTTPS)  || weblink.contains(simpleVideoType2HTTPS)){
                return true;
            }
            return false;
        }

        private boolean checkIfWebLinkIsYoutubeVideo(String weblink) {
            if(weblink.contains("http://www.youtube.com") || weblink.contains("https://www.youtube.com")){
                return true;
            }
            return false;
        }
    }

    /**
     * Both methods are callable from page JavaScript once the object is registered, and both
     * return the current filePath.
     */
    public class webviewHandler{

        @JavascriptInterface
        public String getArgument(){
            return filePath;
        }

        @JavascriptInterface
        public String getPath(){
            return filePath;
        }
    }

    @Override
    public boolean onBackPressed() {
        // The null check covers a back press before runtime setup has finished. Otherwise back
        // moves one step through the view's history before the base handler is asked.
        if (mWebView != null && mWebView.getNavigationHistory().canGoBack()) {
            mWebView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onXWalkInitCompleted() {
        // The runtime is ready, so the view and player are built now.
        initializeContent();
    }

    /**
     * Failure, start and cancel do nothing, so after a failed or cancelled init the view and
     * player are never built.
     */
    @Override
    public void onXWalkInitFailed() {

    }
    @Override
    public void onXWalkInitStarted() {
        
    }

    @Override
    public void onXWalkInitCancelled() {

    }
}
