package com.altelin.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.altelin.android.constants.Constants;
import com.altelin.ui.actionbar.ActionBarUtils;

/**
 * Base of the app's screens: unless the build allows screenshots, the window is kept out of
 * screenshots and screen recordings.
 */
public abstract class AltelinSecureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Constants.ALLOW_SCREENSHOT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	/** Puts the inbox buttons, with their unread counts, into the screen's action bar layout. */
	protected void addInboxButton(RelativeLayout actionBarLayout) {
		ActionBarUtils.addInboxButton(this, actionBarLayout);
	}

	protected void setUnreadMessagesCount(RelativeLayout actionBarLayout) {
		ActionBarUtils.setUnreadMessagesCount(this, actionBarLayout);
	}
}
