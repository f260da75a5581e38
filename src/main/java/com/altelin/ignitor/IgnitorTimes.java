/*
 * Title-less activity showing, in a WebView, the web page whose URL is stored in Preferences. A
 * progress dialog is shown while pages load. The WebViewClient callbacks set isLoading, which
 * showStoreLoadingDialog reads to decide whether to show the dialog. With no network, loading
 * stops and the WebView is hidden. With no URL configured, the WebView is hidden and the text view
 * stays visible. The back button finishes the activity.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.ignitor.application.Preferences;

public class IgnitorTimes extends Activity {

    private WebView mWebview;
    private String url;
    private ProgressDialog pd;
    private ImageButton backBtn;
    private TextView textView;
    /**
     * True from onPageStarted until onPageFinished; the dialog is shown only while it is true.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which adds the content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignitor_times);
        drawWebView();
    }

    public void drawWebView() {

        pd = new ProgressDialog(this);
        // Touching outside does not dismiss the dialog; only onPageFinished or onDestroy do.
        pd.setCanceledOnTouchOutside(false);
        mWebview = (WebView) findViewById(R.id.times_webview);

        backBtn = (ImageButton) findViewById(R.id.back_button);
        textView = (TextView) findViewById(R.id.text_view);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IgnitorTimes.this.finish();
            }
        });

        mWebview.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's default long-press handling
        // never runs.
        mWebview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebview.getSettings().setJavaScriptEnabled(true);  // enable javascript
        mWebview.getSettings().setBuiltInZoomControls(true);
        final Activity activity = this;
        mWebview.setWebViewClient(new WebViewClient() {
            // Each load error shows the WebView's description as a short toast.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoading = true;
                // Runs on every page start, so the network is checked again for each navigation,
                // not just the first load.
                showStoreLoadingDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                // Guarded because a page can finish without the dialog showing, e.g. when there
                // was no network.
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }

        });

        url = Preferences.getInstance(getBaseContext()).getTimesUrl();

        // The page loads only for a non-empty URL, and the text view is then hidden. Otherwise the
        // WebView is hidden and the text view stays.
        if(!url.equalsIgnoreCase("") && !url.isEmpty() && !url.equalsIgnoreCase(null)) {
            mWebview.loadUrl(url);
            textView.setVisibility(View.GONE);
        } else {
            mWebview.setVisibility(View.GONE);
        }
    }

    public void showStoreLoadingDialog() {
        // With no connection, the current load is stopped and the WebView hidden, leaving the
        // layout's text view if it is still visible.
        if (NetworkUtils.hasNetworkConectivity(this)){
            if(isLoading) {
                pd.setMessage("Loading IGNITOR Times...");
                pd.show();
            }
        } else{
            Toast.makeText(this,"Please check your Network Connection and try again",Toast.LENGTH_LONG).show();
            mWebview.stopLoading();
            mWebview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away so its window is not leaked.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

}
