package com.altelin.android.content.manager;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import javax.crypto.NoSuchPaddingException;

/**
 * Plays a content item or web link inside the in-place holder using AltelinWebView. YouTube links
 * are rewritten to embed URLs and shown in an iframe page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InPlaceWebView extends AbstractInplaceContentPlayer {

    /**
     * A touch whose down-to-up time is under this many milliseconds counts as a tap. For example,
     * 150 ms is forwarded as a click, while exactly 200 ms is not, because the test is strict.
     */
    private static final long MAX_CLICK_DURATION = 200L;
    /**
     * Written on ACTION_DOWN and read on the matching ACTION_UP by the touch listener set in
     * initialize.
     */
    private long startClickTime;
    AltelinWebView mWebView;
    private YouTubePlayer player;
    /**
     * Latest YouTube loading dialog, kept so close can dismiss it if its timer has not fired yet.
     * It is null before any YouTube load and after close.
     */
    private ProgressDialog mLoadingDialog;

    public InPlaceWebView(final IInPlaceConsumer consumer) {
        super(consumer, Type.WEBVIEW);
    }

    public InPlaceWebView(final IInPlaceConsumer consumer, final Content content) {
        super(consumer, content,Type.WEBVIEW);
    }

    @Override
    @SuppressLint({ "DefaultLocale", "SetJavaScriptEnabled" })
    public void initialize() {
        super.initialize();
        try {
            mWebView = new AltelinWebView(mActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // MATCH_PARENT in both directions makes the web view fill the holder.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        // The player is built on the same web view and applies its settings at once, so mWebView
        // must already be assigned.
        player = new YouTubePlayer(mWebView);
        player.initialize();
        inPlaceHolder.addView(mWebView);
        // Returning true consumes every long press, so the web view's own long-press handling
        // never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Always returning false leaves each event to the web view for scrolling and links; the
        // listener only times presses to spot taps.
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
                            // A short tap on the page is passed on as a click on the holder, so
                            // the holder's click handling still works over the web view.
                            inPlaceHolder.performClick();
                        }
                }
                return false;
            }
        });
        // The item folder is the physical path with src removed. For example, "/x/book/page.html"
        // with src "page.html" gives "/x/book/". Only the last occurrence of src is removed.
        AltelinCatalog.getinstance().setContentItemPath(withoutSrc(mContent.getPhysicalPath()));
        AltelinCatalog.getinstance().setPackage(mContent.isPackage());
        freezeLivePage();
    }

    public enum SearchType{
        GOOGLE,
        WIKI
    }

    /**
     * The term is appended to the URL encoded.
     */
    public void search(final String searchTerm,final SearchType type){
        // Stays empty only if no case matches, which the two current constants cannot reach.
        String url = "";
        switch (type){
            case WIKI:
                // Uri.encode turns a space into %20, so "solar system" gives
                // ".../wiki/solar%20system".
                url = "https://en.wikipedia.org/wiki/" + Uri.encode(searchTerm);
                break;
            case GOOGLE:
                url = "https://www.google.co.in/search?site=&q=" + Uri.encode(searchTerm);
                break;
        }
        // Search pages go through the player too; neither engine URL contains a YouTube host, so
        // they load directly.
        player.loadUrl(url);
    }

    @Override
    public void start() {
        super.start();
        try{
            final URL url = new URL(filePath);
        } catch(MalformedURLException mex){
            if( (Constants.getPowerChipLocation() != null && filePath.contains(Constants.getPowerChipLocation())) || filePath.contains("/data/data")){
                if( !filePath.startsWith("file:")){
                    filePath  = "file://" + filePath;
                }
            }
        }
        player.loadUrl(filePath);
    }

    @Override
    public void close(){
        // The reference is cleared after dismissing, so a second close skips the dialog.
        if(mLoadingDialog != null){
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if(mWebView != null){
            mWebView.destroy();
        }
        super.close();
    }

    @Override
    public void onPause(){
        if(mWebView != null) {
            // The web view is paused before the base pause runs.
            mWebView.onPause();
        }
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private class YouTubePlayer{
        private boolean isYoutubeVideo;
        private AltelinWebView webview;
        private String weblink = "http://www.youtube.com/embed?listType=playlist&list=PLC77007E23FF423C6";

        String videoAutoPlayParam = "autoplay=1";
        String simpleVideoString = "http://www.youtube.com/embed/";
        String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
        String simpleVideoType2 = "http://www.youtube.com/watch?v=";
        String simpleVideoType1HTTPS = "https://www.youtube.com/watch?feature=player_detailpage&v=";
        String simpleVideoType2HTTPS = "https://www.youtube.com/watch?v=";
        /**
         * Playlist embed prefix; loadUrl appends the list id and "&autoplay=1".
         */
        String playListVideoString = "http://www.youtube.com/embed?listType=playlist&list=";
        String playListVideoType = "http://www.youtube.com/playlist?list=";
        String shareURLString = "http://www.youtube.com/share_popup?";
        String weblink2 = "";


        public YouTubePlayer(AltelinWebView view) {
            this.webview = view;
        }

        /**
         * Later calls override earlier ones here: built-in zoom is switched off and then on, so it
         * ends enabled with the on-screen controls shown.
         */
        public void initialize(){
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
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            // With no cache and the app cache off, each load fetches the page again.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
            webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        private void playVideo(String weblink) {
            this.weblink2 = weblink;

            // quotes are percent-encoded so the link cannot break out of the src attribute
            String html ="<html><body  bgcolor=\"black\"><iframe class=\"youtube-player\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\""+weblink2.replace("\"", "%22")+"\" frameborder=\"0\"  allowfullscreen></iframe></body></html>";
            webview.loadData(html, "text/html", "utf-8");
        }

        public void loadUrl(String url){
            this.weblink = url;
            isYoutubeVideo = checkIfWebLinkIsYoutubeVideo(this.weblink);
            if(isYoutubeVideo){
                // The client is set only on the YouTube path, and its override just defers to
                // AltelinWebViewClient. A direct load keeps whatever client was set before.
                webview.setWebViewClient(new AltelinWebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
                if(checkIfSimpleVideo(this.weblink)){
                    String videoId = getVideoId(this.weblink);
                    this.weblink = simpleVideoString+videoId;
                } else {
                    if(checkIfPlaylist(this.weblink)){
                        String playListId = getPlaylistId(this.weblink);
                        this.weblink = playListVideoString + playListId + "&" + videoAutoPlayParam;
                    }
                }
                // The user cannot cancel this dialog. It is closed after a fixed 5000 ms or when
                // the player closes, whether or not the video has loaded.
                final ProgressDialog pd = ProgressDialog.show(mActivity, null, "Loading ...",
                        true, false);
                // Only the newest dialog is kept here; an earlier one is still closed by its own
                // timer.
                mLoadingDialog = pd;
                pd.setCanceledOnTouchOutside(false);
                // The delayed task holds pd itself rather than mLoadingDialog, so it closes the
                // dialog it was made for even after a newer load has replaced the field.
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
        // Back steps through the page history first; the base handler decides only when there is
        // nothing to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }
}
