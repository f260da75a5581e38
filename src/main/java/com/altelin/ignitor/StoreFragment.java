package com.altelin.ignitor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.ui.CourseScreenTabChangeListener;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;
import com.altelin.lib.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * Also receives tab-selection callbacks from its host screen through onFragmentSelected.
 */
public class StoreFragment extends Fragment implements CourseScreenTabChangeListener {
    String sessionCookie;
    private WebView storeView;
    private boolean isStandAlone;
    String storeUrl;
    /**
     * True between onPageStarted and onPageFinished; showStoreLoadingDialog only shows the dialog
     * while this is set.
     */
    private boolean isLoading;
    /**
     * Created in onCreateView, so it is null before the view exists.
     */
    private ProgressDialog pd;
    /**
     * Argument key for the start URL; StoreFragmentActivity reads an intent extra with the same
     * literal value.
     */
    public final static String KEY_STORE_URL = "KEY_STORE_URL";
    public final static String STORE_URL_EXTENSION = "STORE_URL_EXTENSION";
    /**
     * Argument key for the standalone flag, which makes the loading dialog appear whether or not
     * the tab is visible.
     */
    public final static String IS_STAND_ALONE = "IS_STAND_ALONE";
    CookieManager cookieManager;


    /**
     * Pass true for isStandAlone when the fragment fills its own activity, as
     * StoreFragmentActivity does.
     */
    public static Fragment createInstance(String storeUrl, boolean isStandAlone) {
        Bundle b = new Bundle();
        b.putString(KEY_STORE_URL, storeUrl);
        b.putBoolean(IS_STAND_ALONE, isStandAlone);
        Fragment f = new StoreFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Saves the current page so a recreated view reopens it instead of running the auto-login load
     * again.
     */
    public void onSaveInstanceState(Bundle savedBundleInstance) {
        if (storeView != null) {
            savedBundleInstance.putString("url", storeView.getUrl());
        }
        super.onSaveInstanceState(savedBundleInstance);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, and onCreate is not
        // called again for it.
        setRetainInstance(true);
        // Requires arguments to be set, as createInstance does; a fragment built without them
        // fails here.
        storeUrl = getArguments().getString(StoreFragment.KEY_STORE_URL);
        isStandAlone = getArguments().getBoolean(StoreFragment.IS_STAND_ALONE);

    }

    private void addSessionCookie() {
        CookieSyncManager.createInstance(getContext());
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        for (Cookie c : HttpClientFactory.getCookies()) {
            if (c.getName().equalsIgnoreCase("_altelin_session")) {
                String cookieString = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();
                cookieManager.setCookie(storeUrl, cookieString);
                break;
            }
        }

        CookieSyncManager.getInstance().sync();
    }


    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(com.altelin.library.R.layout.fragment_store_layout, container, false);
        // The saved page URL replaces the argument URL and is the one loaded further below.
        if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
            storeUrl = savedInstanceState.getString("url");
        }
        // Touching outside cannot cancel the dialog; it closes in onPageFinished.
        pd = new ProgressDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        pd.setCanceledOnTouchOutside(false);
        storeView = (WebView) rootView.findViewById(com.altelin.library.R.id.store_webview);

        WebSettings webSettings = storeView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //Set the Activity Object and the interface name for the Java-Script interaction
        storeView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");


        storeView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final String CUSTOM_SCHEME = "ignitor://";

                // Links in the app's own scheme go to the system as a view intent, and returning
                // true keeps the WebView from loading them; all other URLs get the default
                // handling.
                if (url != null && url.startsWith(CUSTOM_SCHEME)) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isLoading = true;

                // The callback can fire after the fragment is detached, and the dialog code below
                // needs a context.
                if(getContext()==null){
                   return;
               }
                // As a tab, the dialog only appears while the user can see this tab.
                if (isStandAlone || getUserVisibleHint()) {
                    showStoreLoadingDialog();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        });

        // A restored page loads without the Authorization header.
        if (savedInstanceState != null && savedInstanceState.containsKey("url")) {
                storeView.loadUrl(storeUrl);

        } else {
            loadStoreWithAutoLogin();

        }

        // Back steps through WebView history while there is any; returning false lets the activity
        // handle back otherwise. Only key-down events are consumed.
        storeView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (storeView.canGoBack()) {
                                storeView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    private void loadStoreWithAutoLogin() {
        Map<String, String> extraHeaders = new HashMap<>();
        // The token is read fresh from preferences on every load.
        extraHeaders.put("Authorization", Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken());
        if (storeView != null) {
            if ((storeUrl != null) && (!storeUrl.isEmpty())) {
                storeView.loadUrl(storeUrl, isStoreHost(storeUrl) ? extraHeaders : new HashMap<String, String>());
            } else if ((Constants.store.getBaseUrl() != null) && (!Constants.store.getBaseUrl().isEmpty())) {
                if (Constants.store.getBaseUrl().contains("http")) {
                    storeView.loadUrl(Constants.store.getBaseUrl(), extraHeaders);
                } else {
                    storeView.loadUrl("https://" + Constants.store.getBaseUrl(), extraHeaders);
                }
            } else {
                storeView.loadUrl(storeUrl, extraHeaders);
            }
        }
    }

    private static boolean isStoreHost(String url) {
        String host = hostOf(url);
        return host != null
                && (host.equalsIgnoreCase(hostOf(Constants.store.getStoreUrl()))
                || host.equalsIgnoreCase(hostOf(Constants.store.getBaseUrl())));
    }

    private static String hostOf(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (!url.contains("http")) {
            url = "http://" + url;
        }
        return Uri.parse(url).getHost();
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Called from the web page: shows a toast and logs the user out
         */
        @JavascriptInterface
        public void logout() {
            Toast.makeText(mContext, "logout", Toast.LENGTH_SHORT).show();
            AccountManager.get().logout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent every time the fragment pauses; FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
        // also reach apps that are in the stopped state.
        Intent syncIntent = new Intent("com.schand.mystudygear.com.altelin.data.sync.all");
        syncIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        syncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        getActivity().sendBroadcast(syncIntent);
    }

    @Override
    public void onFragmentSelected() {
        // Marking the fragment visible first means onPageStarted shows the dialog for this reload.
        setUserVisibleHint(true);
        loadStoreWithAutoLogin();
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Must run after onCreateView, since it uses storeView and pd. With connectivity it shows the
     * WebView, plus the dialog if a page is loading; without it, it stops the load, hides the
     * WebView and shows a toast.
     */
    public void showStoreLoadingDialog() {
        if (NetworkUtils.hasNetworkConectivity(getContext())) {
            storeView.setVisibility(View.VISIBLE);
            if (isLoading) {
                pd.setMessage("Please wait. Loading");
                pd.show();
            }

        } else {
            Toast.makeText(getContext(), "Please check your Network Connection and try again", Toast.LENGTH_LONG).show();
            storeView.stopLoading();
            storeView.setVisibility(View.GONE);


        }
    }


}
