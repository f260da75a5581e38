package com.altelin.content.syncmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the difference between the portal's clock and the device's clock, so that licence dates
 * are checked against portal time even when the device clock is wrong.
 */
public class TimeSynchronizer {
	private static final String PREFS = "TIME_SYNC";
	private static final String PORTAL_SYSTEM_DIFF = "portal_system_diff";

	private static TimeSynchronizer instance;
	private final Context mContext;
	private final SharedPreferences mPrefs;

	private TimeSynchronizer(Context context) {
		mContext = context.getApplicationContext();
		mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized TimeSynchronizer getInstance(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new TimeSynchronizer(context);
		}
		return instance;
	}

	/**
	 * The current time in milliseconds by the portal's clock.
	 */
	public long getTodayDate() {
		return System.currentTimeMillis() + mPrefs.getLong(PORTAL_SYSTEM_DIFF, 0);
	}

	public void updateSystemAndPortalDiff(long portalTime, long systemTime) {
		mPrefs.edit().putLong(PORTAL_SYSTEM_DIFF, portalTime - systemTime).commit();
	}

	public void clearValues() {
		mPrefs.edit().remove(PORTAL_SYSTEM_DIFF).commit();
	}
}
