/*
 * Keeps the application's execution queue in step with stored entries whose status is "execution"
 * and hands work to the execution service. Requests arrive either as start or stop intents or as
 * EventBus Event values. Both paths call the same reload and stop routines. Reload reads matching
 * rows into the queue and starts the execution service if any row was read. Stop drops queued
 * entries tied to a non-negative user id, then starts the execution service. The service is
 * registered with the default EventBus from onCreate until onDestroy.
 */
package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;

import de.greenrobot.event.EventBus;

public class ExecutionQueue extends Service {
	
	private Context mContext;
	private IgnitorApplication application;

	/**
	 * Values posted on EventBus and handled by onEvent, as an alternative to start intents.
	 */
	public static enum Event {
		RELOAD_EXECUTION_QUEUE,
		STOP_DOWNLOAD_QUEUE,
	}
	
    public void onCreate() {
        super.onCreate();

        mContext = this;
        application = (IgnitorApplication) getApplication();
        
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
    	EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public IBinder onBind(Intent intent) {
        return null;
    }



    /**
     * For non-null intents this does not call super, and super is what would call onStart. That
     * way each request is handled once, not twice.
     */
    @Override
    public int onStartCommand(Intent intent, int flags,  int startId) {

    	if (intent == null) {
    		return super.onStartCommand(intent, flags, startId);
    	}

    	String action = intent.getAction();

    	if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.execution.queue")) {
    		reloadExecutionQueue();
    	}
    	else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.execution.queue")) {
    		stopDownloadQueue();
    		// START_STICKY lets the system recreate the service after it is killed, possibly with
    		// a null intent, which the check above handles.
    		return START_STICKY;
    	}

    	return START_STICKY;
    }

    public void onStart(Intent intent, int startId) {

    	if (intent == null) {
    		return;
    	}

    	String action = intent.getAction();

    	if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.execution.queue")) {
    		reloadExecutionQueue();
    	}
    	else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.execution.queue")) {
    		stopDownloadQueue();
    	}
    }

    private void stopDownloadQueue() {

    	int size = application.executionQueueSize();
    	// Loops as many times as the queue's starting size. Each pass polls one entry and
    	// re-inserts it only when it is kept.
    	for(int index = size; index > 0; index--) {
    		try
    		{
    			DownloadEntry entry = application.executionQueuePoll();
    			// An entry is kept when user_id is null or parses to a negative number. For
    			// example, "-1" is kept and "42" is dropped. A non-numeric id such as "abc" throws
    			// and is caught, and since the entry was already polled, it is lost.
    			if (entry.user_id == null || (entry.user_id != null && Integer.parseInt(entry.user_id) < 0)) {
    				application.insertExecutionElement(entry);
    			}
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}

		Intent service = new Intent();
		service.setPackage("com.schand.mystudygear");
		service.setAction("com.schand.mystudygear.com.altelin.start.execution.service");
		mContext.startService(service);

    }

    private void reloadExecutionQueue() {

    	// The column indices read below, from 0 to 20, depend on PROJECTION's column order, so
    	// both must change together.
    	Cursor cursor = mContext.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
    			 "status=?", new String[] {"execution"}, null);

    	if (cursor == null) {
    		return;
    	}

    	boolean mustExecute = false;
    	try {
    		if (cursor.moveToFirst()) {
    			do {
    				Log.e("Download Manager", "Read entry from database execution--------------------------------------------------------------" + cursor.getString(1) +"8888***********************" + cursor.getString(10));
    				String user_id = cursor.getString(11);
    				if (user_id == null) {
    					// A missing user id is replaced by the device id before the entry is
    					// built.
    					user_id = DeviceUtils.getDeviceId(mContext);
    				}
    				DownloadEntry downloadEntry = new DownloadEntry(cursor.getInt(0),
    						cursor.getString(1),
    						cursor.getString(2),
    						cursor.getString(3),
    						cursor.getInt(4),
    						cursor.getLong(5),
    						cursor.getLong(6),
    						cursor.getString(7),
    						cursor.getString(8),
    						cursor.getString(9),
    						cursor.getString(10),
    						user_id,
    						cursor.getString(12),
    						cursor.getInt(13),
    						cursor.getInt(14),
    						cursor.getString(15),
    						cursor.getString(16),
    						cursor.getInt(17),
    						cursor.getString(18),
    						cursor.getString(19),
    						cursor.getString(20));
    				mustExecute = true;
    				application.insertExecutionElement(downloadEntry);
    			} while(cursor.moveToNext());
    		}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		// Closing in finally releases the cursor even when building an entry throws partway
    		// through the rows.
    		if (cursor != null) cursor.close();
    	}

    	// Entries read before any failure are still handed to the execution service
    	if (mustExecute) {
    		Intent service = new Intent();
    		service.setPackage("com.schand.mystudygear");
    		service.setAction("com.schand.mystudygear.com.altelin.start.execution.service");
    		mContext.startService(service);
    	}
    }

	/**
	 * EventBus calls this on delivery because the service registered itself in onCreate. It runs
	 * the same routines as the start and stop intents.
	 */
	public void onEvent(Event event) {
		if (event == Event.RELOAD_EXECUTION_QUEUE) {
			reloadExecutionQueue();
		}
		else if (event == Event.STOP_DOWNLOAD_QUEUE) {
			stopDownloadQueue();
		}
	}
}
