/*
 * Hosts a WebviewFragment showing a page built from the intent's base URL and path, under a title
 * taken from KEY_TITLE or defaulting to "Portal". For a parent login the back button is hidden and
 * a logout button is shown instead; otherwise only back is visible, and it acts like the system
 * back key.
 */
package com.altelin.ignitor;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AccountManager;
import com.altelin.lib.AltelinSecureFragmentActivity;
import com.altelin.library.R;

public class PortalWebviewActivity extends AltelinSecureFragmentActivity
{
	public final static String KEY_BASE_URL = "KEY_BASE_URL";
	public final static String KEY_URL_PATH = "KEY_URL_PATH";
	public final static String KEY_TITLE = "KEY_TITLE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal_weview);

		ImageButton back= (ImageButton) findViewById(R.id.back_btn);
		ImageButton m_logout = (ImageButton) findViewById(R.id.logout);
		m_logout.setVisibility(View.GONE);
		if (DeviceUtils.isParentLogin(this)) {
			back.setVisibility(View.GONE);
			m_logout.setVisibility(View.VISIBLE);
		}
		m_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AccountManager.get().logout();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		// Base and path are joined with a slash; with no path extra the URL is the base followed
		// by "/". The intent must carry extras.
		mUrl =bundle.getString(KEY_BASE_URL)+"/"+bundle.getString(KEY_URL_PATH, "");
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(bundle.getString(KEY_TITLE, "Portal"));
		
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second web view.
		if (savedInstanceState == null) {
		Fragment webview = WebviewFragment.createInstance(mUrl, true);
		FragmentManager fragmentManager =getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.webview_container, webview);
		transaction.commit();
		}
	}
	String mUrl ="";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	

}
