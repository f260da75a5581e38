/*
 * Sends analytics events and screen views through one tracker, created on first use and then
 * shared by every caller in the process.
 */
package com.altelin.ignitor;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsLogger {

    private static Tracker sTracker;

    public static Tracker getDefaultTracker(Context context) {
        // Locking on the class keeps concurrent first calls from building two trackers. The
        // application context is used so no activity is held by the static field.
        synchronized (GoogleAnalyticsLogger.class) {
            if (sTracker == null) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
                sTracker = analytics.newTracker(com.resources.msgresources.R.xml.global_tracker);
            }
            return sTracker;
        }
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        Tracker tracker = getDefaultTracker(context);
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(category)
                        .setAction(action)
                        .setLabel(label)
                        .build()
        );
    }

    public static void sendScreenView(Context context, String screenName) {
        Tracker tracker = getDefaultTracker(context);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
