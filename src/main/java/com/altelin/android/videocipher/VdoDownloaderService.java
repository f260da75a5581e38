/*
 * Runs a one-at-a-time download queue for protected videos. Callers post a start request through
 * the static download method, the service receives it over EventBus and queues it, and when idle
 * it fetches a one-time password off the main thread before handing it to VdoDownloader. Download
 * callbacks then record status through VdoDownloadManger, post status and progress events, message
 * the application's handler when one is set, and pull the next queued request. The isDownloading
 * flag and currentVideoId are shared by every step, so each publish or status write refers to
 * whichever request is current at that moment.
 */
package com.altelin.android.videocipher;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.library.R;
import com.ralronia.aegis.player.VdoDownloader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;

public class VdoDownloaderService extends Service implements VdoDownloader.OnDownloadInitializationListener{

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private int notificationId;
    private String TAG = "VdoDownloaderService";
    private VdoDownloader mDownloader;
    /**
     * Guards against starting a second download. It is set before the password fetch begins and
     * cleared by startNextDownload or onDownloadError.
     */
    private boolean isDownloading = false;
    /**
     * Pending requests. New ones go in at the front and poll takes from the front, so the most
     * recent request is served next.
     */
    private LinkedList<VdoDownloadObject> mDownloadQueue = new LinkedList<>();
    /**
     * The request whose ids every progress message, status event and database write uses.
     */
    private VdoDownloadObject currentVideoId;

    static public class VdoDownloadObject {
        protected String videoId, displayName, targetId;
        public VdoDownloadObject(String videoId, String target){
            this.videoId = videoId;
            targetId = target;
        }
        /**
         * Two requests match when their video ids agree ignoring case, so "AbC" and "abc" count as
         * one; onEvent relies on this through contains to drop duplicates. The target id plays no
         * part.
         */
        @Override
        public boolean equals(Object other){
            if(other==null) return false;
            return getClass() == other.getClass() &&
                    videoId.equalsIgnoreCase(((VdoDownloadObject) other).videoId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Registering the same subscriber twice raises an error in EventBus, and onStartCommand
        // runs on every start, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!isDownloading) {
            refreshInCompleteDownloads();
        }
        // Sticky, so the system recreates the service after killing it and calls onStartCommand
        // again, which re-registers it for events.
        return START_STICKY;
    }

    public VdoDownloaderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Static entry point. The request only reaches this service once onStartCommand has registered
     * it with EventBus.
     */
    public static void download(String videoId, String targetId) {
        VdoDownloadEvent event = new VdoDownloadEvent();
        event.videoId = videoId;
        event.type = VdoDownloadEvent.Type.START_DOWNLOAD;
        event.targetId = targetId;
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus delivers VdoDownloadEvent here by the onEvent naming convention, on the posting
     * thread.
     */
    public  void onEvent(VdoDownloadEvent event){

        VdoDownloadObject request=new VdoDownloadObject(event.videoId,event.targetId);

        if( mDownloadQueue!=null && !mDownloadQueue.contains(request))
            mDownloadQueue.addFirst(request);
        // When idle, the new request also becomes current at once; otherwise it waits in the queue
        // for startNextDownload.
        if(!isDownloading) {
            currentVideoId = request;
            startDownload();
        }
    }

    public void startDownload() {
        VdoDownloadModel vdoDownloadModel = VdoDownloadManger.findByVideoId(currentVideoId.videoId);
        // The database lookup above runs before this check, so an already finished video is
        // skipped without a password fetch.
        if(isDownloading) {
            // ignore;
        } else if(vdoDownloadModel != null && "completed".equals(vdoDownloadModel.downloadStatus)) {
            // already downloaded, move on to the next one
            startNextDownload();
        } else {
            getOtpAndStartDownload();
        }
    }

    public void refreshInCompleteDownloads(){
    }

    class DownloadListener implements VdoDownloader.OnDownloadEventListener {

        /**
         * One status event object is reused for every post from this listener, so its fields are
         * overwritten on each callback.
         */
        VdoDownloadStatusEvent statusEvent = new VdoDownloadStatusEvent();
        @Override
        public void onDownloadStart(String videoId) {
            isDownloading = true;

            statusEvent.videoId = currentVideoId.videoId;
            statusEvent.downloadStatus = "initiated";
            EventBus.getDefault().post(statusEvent);
            VdoDownloadModel model = new VdoDownloadModel();
            model.videoId =  currentVideoId.videoId;
            model.targetId =  currentVideoId.targetId;
            model.downloadStatus = "initiated";
            VdoDownloadManger.insertOrUpdate(model);
            // nextInt(100) gives 0 to 99, so the id falls between 10 and 109.
            notificationId = (new Random()).nextInt(100) + 10;
        }

        @Override
        public void onDownloadProgress(String videoId, int progressPercent) {
            Log.d("onDownloadProgress", progressPercent+"");
            // The handler message is only built when the application has a progress handler; the
            // event below is always posted.
            if(((IgnitorApplication)getApplicationContext()).bookDownloadProgress != null) {
                publishProgress(progressPercent, "Download in progress...", true);
            }
            publishProgressEvent(progressPercent, "Download in progress...", AssetDownloadEvent.Status.DOWNLOAD_PROGRESS);
        }
        private void initiateNotificationProgress() {
            Context context = IgnitorApplication.getContext();
            mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle("Video download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.downloading_icon);
        }

        @Override
        public void onDownloadComplete(String videoId) {
            statusEvent.videoId = currentVideoId.videoId;
            statusEvent.downloadStatus = "completed";
            EventBus.getDefault().post(statusEvent);
            updateDownloadStatus("completed");
            sendBookDownloadBroadcast();
            startNextDownload(); // initiate another download
        }

        @Override
        public void onDownloadError(String videoId, String msg) {
            isDownloading = false;

            statusEvent.videoId = currentVideoId.videoId;
            statusEvent.downloadStatus = "failed";
            EventBus.getDefault().post(statusEvent);

            // getVideoFolderPath creates the folder if it is missing, so the delete below always
            // acts on an existing path.
            String downloadPath = getVideoFolderPath(currentVideoId.videoId);
            File file = new File(downloadPath);
            file.delete();
            updateDownloadStatus("failed");
            publishProgress(0, "Download failed:" + msg, false);
            publishProgressEvent(0, "Download failed:" + msg, AssetDownloadEvent.Status.DOWNLOAD_FAILED);
            startNextDownload();
        }
    }

    /**
     * Progress for EventBus subscribers, tagged with the current target id and the VDO download
     * code.
     */
    private void publishProgressEvent(int progressPercent, String message, AssetDownloadEvent.Status status) {
        AssetDownloadEvent event = new AssetDownloadEvent();
        event.progress = progressPercent;
        event.targetId = currentVideoId.targetId;
        event.status = status;
        event.message = message;
        event.downloadCode = IgnitorApplication.VDO_DOWNLOAD_CODE;
        EventBus.getDefault().post(event);

    }
    /**
     * Progress for the application's handler: the percentage goes in arg1 and target id, status
     * and message in a bundle. Nothing is sent when no handler is set.
     */
    private void publishProgress(int progress, String message, boolean status) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        msg.arg1 = progress;
        bundle.putString("target_guid", currentVideoId.targetId);
        bundle.putBoolean("status", status);
        bundle.putString("message", message);
        msg.setData(bundle);
        msg.what = IgnitorApplication.VDO_DOWNLOAD_CODE;
        Handler bookDownloadProgress = ((IgnitorApplication)(getApplicationContext())).bookDownloadProgress;
        if(bookDownloadProgress != null)
            bookDownloadProgress.sendMessage(msg);
    }

    private void startNextDownload() {
        // Cleared first so that startDownload is allowed to begin the next request.
        isDownloading = false;
        if(mDownloadQueue.size() > 0) {
            currentVideoId = mDownloadQueue.poll();
            // A null or empty video id ends the chain here, leaving the service idle until the
            // next request arrives.
            if(currentVideoId!=null && currentVideoId.videoId!=null && !currentVideoId.videoId.isEmpty()) {
                startDownload();
            }
        }
    }

    private void sendBookDownloadBroadcast(){
        // Local broadcast, so only receivers inside this app hear that a download finished.
        Intent result = new Intent("com.altelin.download.finished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    private void showToast(final String text) {
        Log.d(TAG, text);
        // Toasts must be shown on a looper thread, so the text is posted to the main looper
        // whatever thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(IgnitorApplication.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Returns the app's private files directory plus "/" plus the video id, creating it if
     * missing; for id "v1" that is "<filesDir>/v1".
     */
    public static String getVideoFolderPath(String videoId) {
        Context context = IgnitorApplication.getContext();
        String downloadPath;
        downloadPath = context.getFilesDir().getAbsolutePath();
        downloadPath = downloadPath + "/" + videoId;
        File downloadFolder = new File(downloadPath);
        if(!downloadFolder.exists()){
            downloadFolder.mkdirs();
        }
        return downloadFolder.getAbsolutePath();
    }

    /**
     * Writes a fresh model carrying only the current ids and the given status.
     */
    private void updateDownloadStatus(String downloadStatus){
        VdoDownloadModel model = new VdoDownloadModel();
        model.videoId = currentVideoId.videoId;
        model.targetId = currentVideoId.targetId;
        model.downloadStatus = downloadStatus;
        VdoDownloadManger.insertOrUpdate(model);
    }

    @Override
    public void onDownloadInitializationSuccess() {
        // The downloader is ready, so the shared listener is attached to receive start, progress,
        // completion and error callbacks.
        mDownloader.setOnDownloadEventListener(listener);
        Log.d(TAG, "onDownloadInitializationSuccess-"+currentVideoId);

        publishProgress(0, "Starting download...", true);
        publishProgressEvent(0, "Starting download...", AssetDownloadEvent.Status.DOWNLOAD_INITIATED);
    }

    @Override
    public void onDownloadInitializationFailure(String reason) {
        Log.d(TAG, "onDownloadInitializationFailure-"+reason+"-"+currentVideoId);
        // Shown directly, which requires the callback to arrive on a looper thread.
        Toast.makeText(this, "Video download failed-"+currentVideoId, Toast.LENGTH_SHORT).show();
        publishProgress(0, "Download failed "+reason , false);
        publishProgressEvent(0, "Download failed ", AssetDownloadEvent.Status.DOWNLOAD_FAILED);
        // startNextDownload also clears isDownloading, which is still set from
        // getOtpAndStartDownload.
        startNextDownload();
    }

    /**
     * One listener instance serves every downloader created by this service.
     */
    private VdoDownloader.OnDownloadEventListener listener = new DownloadListener();
    private void getOtpAndStartDownload() {
        // Set before the background fetch so requests arriving meanwhile are queued rather than
        // started.
        isDownloading = true;
        // Captured in a final local so the background thread reads a fixed id.
        final String videoId = currentVideoId.videoId;

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                isDownloading = true;

                // Network call made in doInBackground so it stays off the main thread.
                return RalroNiaAPIAdapter.getOtpForVideoId(videoId);

            }

            @Override
            protected void onPostExecute(String otp) {
                super.onPostExecute(otp);
                if (otp != null && !otp.isEmpty()) {
                    try {
                        VdoDownloader.InitParams params = new VdoDownloader.InitParams(
                                otp,
                                getVideoFolderPath(currentVideoId.videoId)
                        );
                        params.setNotificationResId(R.drawable.downloading_icon);
                        params.setNotificationContentTitle("Video download");
                        params.setNotificationContentText("Download in progress");
                        mDownloader = new VdoDownloader(IgnitorApplication.getContext(), params);
                        // Passes the service as the initialization listener, so one of the two
                        // onDownloadInitialization callbacks follows.
                        mDownloader.download(VdoDownloaderService.this);

                    } catch( Exception e ) {
                        startNextDownload(); // start another download
                        Log.v(TAG, Log.getStackTraceString(e));
                    }
                } else {
                    startNextDownload(); // start another download
                }

            }
        }.execute();
    }
}
