package com.altelin.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.altelin.android.constants.Constants;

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
}
