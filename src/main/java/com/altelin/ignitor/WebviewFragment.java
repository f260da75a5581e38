package com.altelin.ignitor;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class WebviewFragment extends Fragment {
	private static final String KEY_URL = "KEY_URL";

	private WebView webView;
	private ProgressDialog pd;
	private boolean isLoading;

	String mUrl;

	/**
	 * Only the URL goes into the arguments, where onCreate and loadUrlWithAutoLogin read it back.
	 */
	public static Fragment createInstance(String url, boolean showActionBar) {
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);

		WebviewFragment webviewFragment = new WebviewFragment();
		webviewFragment.setArguments(args);
		return webviewFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) {
			// Saves the page currently shown, which can differ from the argument URL after
			// navigation, so a rebuilt view reopens it.
			outState.putString(KEY_URL, webView.getUrl());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance survives activity recreation, so mUrl and pd are kept while the
		// view is rebuilt.
		setRetainInstance(true);
		mUrl = getArguments().getString(KEY_URL);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(com.altelin.library.R.layout.fragment_portal_webview,
				container, false);
		// A saved URL overrides the argument URL; loadUrlWithAutoLogin still compares it against
		// the argument URL to decide on the header.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_URL)) {
				mUrl = savedInstanceState.getString(KEY_URL);
			}
		}

		webView = (WebView) rootView.findViewById(com.altelin.library.R.id.webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDisplayZoomControls(false);
		webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith("ignitor://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					view.getContext().startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageStarted(WebView view, final String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// isLoading mirrors the dialog: it is set when a page starts and cleared when it
				// finishes.
				isLoading = true;
				WebviewFragment.this.showLoadingDialog();
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoading = false;
				WebviewFragment.this.hideLoadingDialog();
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back goes to the previous web page only when there is history and the user
					// is neither a parent nor a teacher; returning false lets the activity handle
					// the key.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()
							&& !DeviceUtils.isParentLogin(getActivity()) && !DeviceUtils.isTeacherLogin(getContext())) {
						webView.goBack();
						return true;
					}

				}
				return false;
			}
		});
		loadUrlWithAutoLogin();
		return rootView;
	}

	private void showLoadingDialog() {
		// The dialog is built lazily and reused across page loads; onDestroyView drops it, so a
		// new view creates a fresh one.
		if (pd == null) {
			pd = new ProgressDialog(WebviewFragment.this.getActivity());
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage("Loading...");
		pd.show();

	}

	private void hideLoadingDialog() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private void loadUrlWithAutoLogin() {
		Map<String, String> headers = new HashMap<>();
		String homeUrl = getArguments() != null ? getArguments().getString(KEY_URL) : null;
		// The token is sent for the home URL itself or for a restored page with the same scheme,
		// host and port. A page on another host, scheme or port is loaded without the header.
		if (mUrl != null && (mUrl.equals(homeUrl) || isSameOrigin(mUrl, homeUrl))) {
			headers.put("Authorization",
					Preferences.getInstance(this.getContext()).getAutologinToken());
		}
		if (webView != null) {
			webView.loadUrl(mUrl, headers);
		}
	}

	private static boolean isSameOrigin(String url, String homeUrl) {
		if (url == null || homeUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri home = Uri.parse(homeUrl);
		// Ports are compared as Uri.getPort returns them, which is -1 when no port is written, so
		// an explicit 443 does not match an omitted port.
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(home.getHost())
				&& target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(home.getScheme())
				&& target.getPort() == home.getPort();
	}

	@Override
	public void onDestroyView() {
		hideLoadingDialog();
		pd = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each pause broadcasts a sync request at foreground priority, which also reaches
		// receivers in stopped packages.
		Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.sync.all");
		intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND
				| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		getActivity().sendBroadcast(intent);

	}

	public boolean isLoading() {
		return isLoading;
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Page scripts call Android.logout(), which shows a toast and then logs the account out.
		 */
		@JavascriptInterface
		public void logout() {
			Toast.makeText(mContext, "logout", Toast.LENGTH_SHORT).show();
			AccountManager.get().logout();
		}
	}
}
