package com.altelin.android.lib.utils;

import android.app.Activity;

/**
 * Base of the profile screens: who is signed in on this device.
 */
public abstract class AltelinActivity extends Activity {

	/**
	 * The signed-in user's altelin id, e.g. "ES-00042".
	 */
	protected String getCurrentUser() {
		return DeviceUtils.getAltelinID(this);
	}

	/**
	 * The number in the signed-in user's altelin id, 0 when no one is signed in.
	 */
	protected int getUserID() {
		return DeviceUtils.getUserID(this, getCurrentUser());
	}

	protected String getDeviceID() {
		return DeviceUtils.getDeviceId(this);
	}
}
