/*
 * Turns system and app broadcasts into control actions for the execution manager. Network, boot,
 * login and server-up events start downloads. Logout stops both queues, and storage mounting
 * starts both. Any other action also falls back to starting downloads, so every broadcast received
 * produces exactly one request.
 */
package com.altelin.android.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadRequestHandler extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// The context is stored but used only within this onReceive call.
		mContext = context;
		
		boolean networkChange = (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.internet.available") || 
				action.equalsIgnoreCase("android.intent.action.BOOT_COMPLETED") || 
				action.equalsIgnoreCase("android.net.wifi.STATE_CHANGE"));
		boolean userLoggedIn = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.android.user.loggedin");
		boolean serverUp = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.server.up");
		Intent service = new Intent();
		service.setPackage("com.schand.mystudygear");
		if (networkChange || userLoggedIn || serverUp) {
			service.setAction("com.schand.mystudygear.com.altelin.start.download");
			mContext.startService(service);
		}
		else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.android.user.loggedout")) {
			service.setAction("com.schand.mystudygear.com.altelin.stop.both");
			mContext.startService(service);
		}
		else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sdcard.mounted")) {
			service.setAction("com.schand.mystudygear.com.altelin.start.both");
			mContext.startService(service);
		}
		else {
			// Unmatched actions get the same start-download request as the network, login and
			// server-up group.
			service.setAction("com.schand.mystudygear.com.altelin.start.download");
			mContext.startService(service);
		}
	}

}
