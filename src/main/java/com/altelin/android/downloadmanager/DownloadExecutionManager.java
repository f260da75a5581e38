/*
 * Routes start and stop requests, received through startService, to the download-queue and
 * execution-queue services of the app's package. Each request becomes one or more queue-service
 * intents. The first request after this service is created starts both queues, and isRunning
 * records that this has happened. Later requests are mapped by action. Stop requests for downloads
 * send a stop-service intent before the stop-queue intent, and the "both" actions fan out to both
 * queues.
 */
package com.altelin.android.downloadmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.altelin.ignitor.application.IDownloadConstants;

public class DownloadExecutionManager extends Service implements IDownloadConstants {

    /**
     * Set to the service itself in onCreate, which Android runs before onStart, so onStart can
     * always use it.
     */
    private Context mContext = null;
    /**
     * Nothing here sets this back to false, so it lasts as long as this service instance. After
     * the service is destroyed and recreated, the next request again starts both queues.
     */
    private boolean isRunning = false;

    public void onCreate() {
        super.onCreate();

        mContext = this;

    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called for each startService request. Intents without an action always start both
     * queue services, because the else branch reads the action directly.
     */
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

        if (intent == null) {
            return;
        }

        // Every outgoing intent is limited to the app package with setPackage, so it targets that
        // package's own services.
        Intent service = new Intent();
        service.setPackage("com.schand.mystudygear");
        // While isRunning is false, or when the request has no action, the incoming action is
        // ignored and both queue services are started.
        if (isRunning == false || intent.getAction() == null) {
            isRunning = true;
            service.setAction("com.schand.mystudygear.com.altelin.start.download.queue");
            mContext.startService(service);

            service = new Intent();
            service.setPackage("com.schand.mystudygear");
            service.setAction("com.schand.mystudygear.com.altelin.start.execution.queue");
            mContext.startService(service);
        } else {

            // The action is non-null here.
            String action = intent.getAction();
            // Actions are compared ignoring case, so an action differing only in letter case still
            // selects the same target.
            if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.download")) {
                service.setAction("com.schand.mystudygear.com.altelin.start.download.queue");
            } else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.download")) {
                // Stopping downloads sends two intents, first the stop-service action and then the
                // stop-queue action. The early return keeps the shared startService call at the
                // end from sending a third.
                service.setAction("com.schand.mystudygear.com.altelin.stop.download.service");
                mContext.startService(service);

                service = new Intent();
                service.setPackage("com.schand.mystudygear");
                service.setAction("com.schand.mystudygear.com.altelin.stop.download.queue");
                mContext.startService(service);
                return;
            } else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.execution")) {
                service.setAction("com.schand.mystudygear.com.altelin.start.execution.queue");
            } else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.execution")) {
                service.setAction("com.schand.mystudygear.com.altelin.stop.execution.queue");
            } else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.both")) {
                service.setAction("com.schand.mystudygear.com.altelin.stop.download.service");
                mContext.startService(service);

                service = new Intent();
                service.setPackage("com.schand.mystudygear");
                service.setAction("com.schand.mystudygear.com.altelin.stop.download.queue");
                mContext.startService(service);

                service = new Intent();
                service.setPackage("com.schand.mystudygear");
                service.setAction("com.schand.mystudygear.com.altelin.stop.execution.queue");
                mContext.startService(service);

                return;
            } else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.both")) {
                // The same Intent object is reused here with only its action changed. This works
                // because each startService call sends the intent as it stands at that moment.
                service.setAction("com.schand.mystudygear.com.altelin.start.download.queue");
                mContext.startService(service);

                service.setAction("com.schand.mystudygear.com.altelin.start.execution.queue");
                mContext.startService(service);

                return;
            }
            // The single-target branches above only set the action, and the intent is sent here.
            mContext.startService(service);
        }

    }


    /**
     * No binding is offered, so clients can only reach this service through startService.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }


}
