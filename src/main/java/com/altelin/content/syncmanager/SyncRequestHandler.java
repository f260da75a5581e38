package com.altelin.content.syncmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the sync requests the app broadcasts (sync all, important, books, the data to send) on to
 * SyncService, which reads their action and extras.
 */
public class SyncRequestHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, "com.altelin.content.syncmanager.SyncService");
		context.startService(service);
	}
}
