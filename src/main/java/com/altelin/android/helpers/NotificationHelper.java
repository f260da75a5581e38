/*
 * Posts, updates and cancels status-bar notifications through one NotificationCompat.Builder and
 * NotificationManager kept for the helper's life. Each create method sets icon, title and text on
 * that builder. On Android O and later it also registers a channel and binds the builder to it,
 * then posts under an id. Because the builder is shared, settings left by one call carry into
 * later ones unless overwritten: the large icon, the progress bar, the content intent and the
 * channel id. updateNotification depends on this, since it changes only the text. A non-null
 * Handler lets createSimpleNotification cancel its own notification after three seconds.
 */
package com.altelin.android.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.altelin.library.R;

public class NotificationHelper {
	/**
	 * This channel id is used by createNotification(String, String) and createSimpleNotification.
	 * Android keeps the importance and sound of a channel from its first creation, so later
	 * createNotificationChannel calls with this id do not change them.
	 */
	public static final String NOTIFICATION_CHANNEL_ID = "10021";
    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private Handler mHandler;

    public NotificationHelper(Context context, Handler handler) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The builder is made without a channel. On O and later each create method assigns one
        // through setChannelId before posting.
        mBuilder = new NotificationCompat.Builder(mContext);
        this.mHandler=handler;
    }
    public void createNotification(String notificationTitle, String notificationMessage) {
		Intent resultIntent = new Intent();
    	// The explicit component makes a tap open a fixed activity whatever the caller. NEW_TASK
    	// is needed because the start does not come from an Activity context.
    	resultIntent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.IgnitorHome"));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed id makes each call replace this method's previous notification instead of
        // stacking. It is also the PendingIntent request code, and FLAG_UPDATE_CURRENT refreshes
        // the existing intent under that code.
        int notificationId = 123321 ;
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notificationId, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setSmallIcon(R.drawable.launcher_icon_msg);
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(false)
                .setSound(null)
                .setContentIntent(contentIntent);

        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Below that, the builder's own sound setting applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null,null);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
    
    public void createSimpleNotification(int notificationImageId, String notificationTitle, String notificationMessage, int notificationId) {
    	mBuilder.setSmallIcon(notificationImageId);
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null,null);
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
        // With a null handler the notification stays until dismissNotification is called.
        // Otherwise the id is cancelled 3000 ms later on the handler's thread, including any newer
        // notification posted under the same id by then.
        if(mHandler!=null){
        	mHandler.postDelayed(new Runnable() {
            	@Override
            	public void run() {
            		dismissNotification(notificationId);
            	}
        	}, 3000);
        }        
    }

   public void createNotification(int notificationImageId, int notificationLargeImageId, String notificationTitle, String notificationMessage, int notificationId, String notificationUri) {
		mBuilder.setSmallIcon(notificationImageId);
		// The bitmap is decoded on every call and stays on the shared builder, so later
		// notifications also show it until it is replaced.
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),notificationLargeImageId));
		// Before O, the builder uses the default notification sound. On O and later, the channel's
		// ringtone sound below governs instead.
		mBuilder.setContentTitle(notificationTitle)
				.setContentText(notificationMessage)
				.setAutoCancel(false)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id is used only here, so its high importance and sound are not fixed
            // by the low-importance channels registered by the methods below.
            String CHANNEL_ID = "MSG_ID";
            String CHANNEL_NAME = "MSG";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            notificationChannel.setSound(RingtoneManager.getActualDefaultRingtoneUri(mContext,
                    RingtoneManager.TYPE_RINGTONE), audioAttributes);
            notificationChannel.enableVibration(true);
            mBuilder.setChannelId(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());


	}
    
    /**
     * Silent variant on channel "ID", which it shares with createProgressNotification. Whichever
     * of the two creates the channel first fixes its light colour.
     */
    public void createNotification(int notificationImageId, String notificationTitle, String notificationMessage, int notificationId) {

    	mBuilder.setSmallIcon(notificationImageId);
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(false)
                .setSound(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            String CHANNEL_ID = "ID";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setSound(null,null);
            mBuilder.setChannelId(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }
    
    public void createProgressNotification(int notificationImageId, String notificationTitle, String notificationMessage, int notificationId) {
    	mBuilder.setSmallIcon(notificationImageId);
        mBuilder.setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(false)
                .setSound(null);
        // Starts a determinate bar at 0 of 100. It stays on the shared builder, so notifications
        // built afterwards show it too.
        mBuilder.setProgress(100, 0, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            String CHANNEL_ID = "ID";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(null,null);
            mBuilder.setChannelId(CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Rebuilds from whatever the builder last held and changes only the text. Example: after
     * createProgressNotification(..., 5), updateNotification(5, "40%") replaces notification 5's
     * text and keeps its bar. A different id posts a new notification with the same settings.
     */
    public void updateNotification(int notificationId, String currentNotificationMessage) {
    	mBuilder.setContentText(currentNotificationMessage);
    	mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Cancelling an id that is not showing has no effect.
     */
    public void dismissNotification(int notificationId) {
    	mNotificationManager.cancel(notificationId);
    }


}
