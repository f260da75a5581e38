/*
 * A JavaScript-enabled WebView wrapped in a FrameLayout that also holds a hidden container for
 * full-screen video. When the page asks to show a custom view, the chrome client moves that view
 * into the container and hides the web view. hideCustomView undoes this and tells the page through
 * the saved callback. Callers add getLayout() to their view tree rather than the web view itself.
 */
package com.altelin.android.content.html5apps.conceptmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/**
 * A web view for HTML5 content that can show a page's video full screen: getLayout() holds the
 * web view and, while a video plays full screen, the video's view over it.
 */
public class HTML5WebView extends WebView {

    /**
     * Parent of both the web view and the container; the container is added later, so it draws
     * above the page.
     */
    private final FrameLayout mLayout;
    private final FrameLayout mCustomViewContainer;
    /**
     * Non-null exactly while a full-screen view is shown; inCustomView reports this.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public HTML5WebView(Context context) throws NoSuchAlgorithmException, NoSuchPaddingException {
        super(context);
        mLayout = new FrameLayout(context);
        mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCustomViewContainer = new FrameLayout(context);
        mCustomViewContainer.setVisibility(View.GONE);
        mLayout.addView(mCustomViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second request while one view is already shown is refused by telling the page
                // at once that it was hidden.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                // The page is hidden while the video covers it.
                HTML5WebView.this.setVisibility(View.GONE);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }
        });
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    public void hideCustomView() {
        // Does nothing when no view is shown, so it can be called at any time.
        if (mCustomView == null) {
            return;
        }
        mCustomViewContainer.removeView(mCustomView);
        mCustomViewContainer.setVisibility(View.GONE);
        mCustomView = null;
        setVisibility(View.VISIBLE);
        if (mCustomViewCallback != null) {
            // The page is told only after the layout is restored, and the callback is cleared so
            // it fires once.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }
}
