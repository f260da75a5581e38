/*
 * Reacts to connectivity broadcasts. When the device reports connectivity, it starts PingService
 * to keep checking reachability. Otherwise it posts an "Internet unavailable" notification under
 * id 11 and broadcasts both the internet-unavailable and server-down actions.
 */
package com.altelin.android.internet.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.R;

public class ConnectivityNotifier extends BroadcastReceiver {

	private static final int NOTIFICATION_ID = 11;
	private Context mContext;
	protected boolean hasNetwork = false;
	private Notification notification = null;

	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Starts false, so an exception from the check is handled like having no connectivity.
		boolean hasConnectivity = false;
		try {
			hasConnectivity = NetworkUtils.hasNetworkConectivity(mContext);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(hasConnectivity){
			
			// Repeated starts are harmless, because PingService's isRunning guard keeps a single
			// ping loop.
			context.startService(new Intent(context, PingService.class));
		} else {
			hasNetwork = hasConnectivity;
		
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					mContext).setSmallIcon(R.drawable.disconnected)
					.setContentTitle("Attention!")
					.setContentText("Internet unavailable");
			PendingIntent.getActivity(context, 0,
					new Intent(), 0);
			// Id 11 matches PingService's notification id, so the service's later state
			// notification replaces this one.
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

			Intent i = new Intent("com.altelin.internet.unavailable");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped applications get the
			// broadcast too.
			i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(i);
			i = new Intent("com.altelin.server.down");
			i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(i);
		}
	}
}
