/*
 * Runs a background loop every five seconds that pings an internet host and the configured server
 * while the service is started. When either result changes, it posts a connectivity notification
 * and broadcasts server up or down. A change in internet reachability also broadcasts internet
 * available or unavailable. isRunning is shared between the main thread and the loop thread:
 * onStart sets it, and onDestroy or lost device connectivity clears it.
 */
package com.altelin.android.internet.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.R;

public class PingService extends Service {
	
	private Thread pingThread = null; 
	private PingService mService;
	protected String TAG = "Ping Service";

	/** Notification manager used to show the connectivity state. */
	private NotificationManager mNotificationManager;
	/** Pending intent with an empty intent. */
	private PendingIntent detailsIntent;
	/**
	 * Volatile because onStart and onDestroy write it on the main thread while the ping thread
	 * reads it.
	 */
	private volatile boolean isRunning = false;
	protected boolean hasNetwork = false;
	protected boolean isConnectedToServer = false;
	/** Id of the connectivity notification. */
	private int NOTIFICATION_ID = 11;
	private String serverIP = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// The server address is read once at creation, so the loop does not see later changes.
		serverIP = DeviceUtils.getServerIp(this);
	}

	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
		mService = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		detailsIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		// Prevents a second loop when the service is started again while it is already running.
		if(!isRunning){
			isRunning  = true;
			callPing();
		}	
	}
	
	protected void callPing(){
		pingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while(isRunning){
					int trialInternet = 0;
					boolean internet = false;
					boolean isServerConnect = false;
					boolean hasStateChanged = false;
					// Five pings, and internet counts as up only when at least four succeed.
					// Example: three successes give trialInternet 3, which is not above 3, so the
					// result is false.
					for(int trial=0;trial<5;trial++){
						internet = NetworkUtils.pingGoogleDNSServer(mService);
						if(internet){
							trialInternet++;
						}
					}
					if(trialInternet > 3){
						internet = true;
					} else {
						internet = false;
					}
					isServerConnect = NetworkUtils.pingAltelinServer(serverIP);
				 	// A server-state change only refreshes the notification, which also sends the
				 	// server up/down broadcast. It does not call launchBroadcast.
				 	if(isConnectedToServer!=isServerConnect){
						isConnectedToServer=  isServerConnect;
						hasStateChanged = true;
					}
					
					// hasNetwork starts false, so the first loop that reaches the internet reports
					// a change.
					if (hasNetwork != internet) {
						hasNetwork = internet;

						try {
							// With no device connectivity the loop ends and the service stops
							// without notifying. ConnectivityNotifier covers that case. If this
							// check throws, the loop carries on.
							if (!(NetworkUtils.hasNetworkConectivity(mService.getApplicationContext()))) {
								isRunning = false;
								mService.stopSelf();
								break;
							} 
						}catch (Exception e1) {
							e1.printStackTrace();
						}
						launchBroadcast();
						hasStateChanged = true;
					}
					if (hasStateChanged) {
						setServerNotification();
					}
					try {
						// An interrupt from onDestroy during the sleep ends the loop here.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		});
		pingThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag and interrupting together stop the loop, even mid-sleep.
		isRunning = false;
		if (pingThread != null) {
			pingThread.interrupt();
		}
	}

	protected void launchBroadcast() {
		Intent broadcast = null;
		if (hasNetwork) {
			broadcast = new Intent("com.schand.mystudygear.com.altelin.internet.available");
		} else {
			broadcast = new Intent("com.altelin.internet.unavailable");
		}
		broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(broadcast);
	}
	
	protected void setServerNotification() {
		Notification notification = null;
		Intent serverBroadcast = null;
		// The notification reports "available" only when both the server and the internet are
		// reachable.
		if (isConnectedToServer && hasNetwork) {
			notification = new Notification(R.drawable.connected,"Internet available", System.currentTimeMillis());
			serverBroadcast = new Intent("com.schand.mystudygear.com.altelin.server.up");
		} else {
			notification = new Notification(R.drawable.disconnected,"Internet unavailable", System.currentTimeMillis());
			serverBroadcast = new Intent("com.altelin.server.down");
		}			
		// Id 11 replaces ConnectivityNotifier's notification rather than adding a second one.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
		serverBroadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(serverBroadcast);
	}

}
