/*
 * Sends Google Analytics event and screen-view hits through one shared Tracker configured from the
 * global_tracker XML resource. getDefaultTracker creates it on first use, under the class lock and
 * from the application context, and both send methods obtain it there.
 */
package com.altelin.ignitor.thirdparty;

import android.content.Context;

import com.altelin.ignitor.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsLoggerOld {

	private static Tracker sTracker;

	synchronized public static Tracker getDefaultTracker(Context context) {
		if (sTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context
					.getApplicationContext());
			sTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return sTracker;
	}

	public static void sendEvent(Context context, String category,
			String action, String label) {
		getDefaultTracker(context).send(
				new HitBuilders.EventBuilder().setCategory(category)
						.setAction(action).setLabel(label).build());
	}

	public static void sendScreenView(Context context, String screenName) {
		Tracker t = getDefaultTracker(context);

		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// The screen name is cleared after the send so later event hits sent on this shared
		// tracker do not carry it.
		t.setScreenName(null);
	}
}
