/*
 * Broadcast receiver that restores the content database. On each broadcast it starts a new thread
 * that builds an IndexCrawler on the application context, records a content-error event with the
 * device id, and calls restoreDB. onReceive returns at once, and the thread's work is not tied to
 * the receiver's lifetime.
 */
package com.altelin.index.crawler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

public class RestoreDBCrawler extends BroadcastReceiver {

	protected boolean downloadStatus = false;
	protected boolean restoreDB = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e("Index Crawler", "Entered Index Crawler");
		
		new Thread() {
			public void run() {
				IndexCrawler crawler = new IndexCrawler(context.getApplicationContext());
				Log.event(context, "Reverting corrupted chip to its original state.", EventLogEntry.EventLogType.CONTENT_ERROR, "DB Restore", DeviceUtils.getDeviceId(context));
				crawler.restoreDB();
			}
		}.start();

	}
}
