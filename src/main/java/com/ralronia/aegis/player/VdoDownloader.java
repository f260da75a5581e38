package com.ralronia.aegis.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ralronia.aegis.player.internal.Logger;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>VdoDownloader</code> class provides functions for downloading and managed downloads
 * of videos.
 * <br><br>Use a <code>VdoDownloader</code> object to:
 * <br>- download a video file using its OTP.
 * <br>- check if the download is complete.
 * <br>- get available downloads.
 * <br>- delete downloads.
 */
public final class VdoDownloader {

    /**
     * Per-download state filled in by fetchMetaData and read later by startDownloadService. One
     * instance holds one download's state, so calling download() again before the first finishes
     * overwrites these fields.
     */
    private String videoId;
    private String videoHash;
    private String videoTitle;
    private String metaString;
    private String cookieString;
    private int duration;

    private int fragmentCount = 0;
    /**
     * This default is replaced by the first mobileReso entry, or by forcedBitrate when the
     * metadata has it.
     */
    private int selectedResolution = 100;
    private String fragTimes;

    private VdoIntentService downloaderService;
    private boolean serviceBound = false;

    private Context context;
    /**
     * Only the metadata request goes to this host. points.vtd is fetched from the host named by
     * the metadata's cf field.
     */
    private final String baseUrl = "https://d2ycker5j5b78i.cloudfront.net/";
    /**
     * One client serves every request. The Cookie header added after the metadata response stays
     * on all later requests from it, including points.vtd.
     */
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    private String cloudFrontKeyPairId;
    private String cloudFrontPolicy;
    private String cloudFrontSignature;
    private String cloudFrontHostName;
    private JSONArray mobileResolutions;
    private OnDownloadEventListener eventListener;
    private OnDownloadInitializationListener initializationListener;
    private InitParams initParams;
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the main
     * thread.
     */
    private Handler handler;
    /**
     * Video ids cancelled while no service was bound. onServiceConnected replays them once.
     */
    private ArrayList<String> pendingCancels = new ArrayList<>();

    /**
     * The <code>VdoDownloader</code> class constructor.
     * @param context An instance of {@link Context}.
     * @param initParams An instance of {@link InitParams} with required initialization parameters.
     */
    public VdoDownloader (Context context, InitParams initParams) {
        this.initParams = initParams;
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Initiates the download of a video.<br><br>
     *
     * <br>The download is aborted if
     * <br>- Otp is Invalid.
     * <br>- The device storage space available < resolution * duration * 1.5.
     *
     * <br><br>Progress and appropriate error values are posted to {@linkplain OnDownloadEventListener}.
     */
    public void download() {
        download(null);
    }

    /**
     * Initiates the download of a video.<br><br>
     *
     * <br>The download is aborted if
     * <br>- Otp is Invalid.
     * <br>- The device storage space available < resolution * duration * 1.5.
     *
     * <br><br>Progress and appropriate error values are posted to {@linkplain OnDownloadEventListener}.
     * @param onDownloadInitializationListener An instance of {@linkplain OnDownloadInitializationListener}
     *                                         which handles errors during download initialization and
     *                                         callback on successful download initialization
     */
    public void download(OnDownloadInitializationListener onDownloadInitializationListener) {

        // Passing null keeps whichever initialization listener was set by an earlier call.
        if (null != onDownloadInitializationListener)
            this.initializationListener = onDownloadInitializationListener;

        // Checks run in order: folder, notification resource, then notification text. The first
        // failure is reported and returns before any network request is made.
        File folder = new File(initParams.folderPath);
        if (!folder.exists()) {
            if (null != this.initializationListener)
                this.initializationListener.onDownloadInitializationFailure("Provided folder does not exist");
            return;
        }

        if (! folder.isDirectory()) {
            if (null != this.initializationListener)
                this.initializationListener.onDownloadInitializationFailure("Provided path is not a folder");
            return;
        }

        // 0 is never a valid resource id. A nonzero id is checked by looking up its name, which
        // throws NotFoundException when the id is not among this context's resources.
        if (0 == initParams.notificationResId) {
            if (null != this.initializationListener)
                this.initializationListener.onDownloadInitializationFailure("Resource id for notification is invalid");
            return;
        } else {
            try {
                context.getResources().getResourceName(initParams.notificationResId);
            } catch (Resources.NotFoundException e) {
                Logger.log("VdoDownloader", Log.getStackTraceString(e));
                if (null != this.initializationListener)
                    this.initializationListener.onDownloadInitializationFailure("Resource id for notification is invalid");
                return;
            }
        }

        if (null == initParams.notificationContentTitle || null == initParams.notificationContentText) {
            if (null != this.initializationListener)
                this.initializationListener.onDownloadInitializationFailure("Notification content cannot be null");
            return;
        }

        // Continues asynchronously. Success or failure reaches the initialization listener from
        // the HTTP callbacks later.
        this.fetchMetaData(initParams.otp, initParams.folderPath);
    }

    private void fetchMetaData(final String otp, final String folderPath){
        String url = baseUrl + "getData/meta/?p=m&o=" + otp;
        this.httpClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log("VdoDownloader", "Meta data downloaded");

                // parse CloudFront policy & signature from header
                for (int i = 0; i < headers.length; i++) {
                    // Each Set-Cookie header carries one cookie, and only the three CloudFront
                    // cookies are kept. A cookie missing from the response leaves its field at its
                    // previous value.
                    if(headers[i].getName().equals("Set-Cookie")) {
                        Logger.log("VdoDownloader",
                                String.format("HEADER %d = %s", i+1, headers[i].getName()));

                        // e.g. CloudFront-Signature=<signature>; path=/; secure; HttpOnly;
                        Pattern pattern = Pattern.compile("(^CloudFront-[a-zA-Z\\-]+)=([^\\s\\;]*).*");
                        // Group 1 is the cookie name, which must start with CloudFront-. Group 2
                        // is the value, up to the first whitespace or semicolon. For example,
                        // "CloudFront-Policy=abc; path=/" gives "CloudFront-Policy" and "abc".
                        Matcher m = pattern.matcher(headers[i].getValue());
                        if (m.matches()) {
                            if (m.group(1).equals("CloudFront-Policy")) {
                                cloudFrontPolicy = m.group(2);
                            }
                            if (m.group(1).equals("CloudFront-Key-Pair-Id")) {
                                cloudFrontKeyPairId = m.group(2);
                            }
                            if (m.group(1).equals("CloudFront-Signature")) {
                                cloudFrontSignature = m.group(2);
                            }
                        }
                    }
                }

                // add CloudFront cookies for authenticating further connections
                String cs = "CloudFront-Key-Pair-Id=" + cloudFrontKeyPairId;
                cs += "; CloudFront-Policy=" + cloudFrontPolicy;
                cs += "; CloudFront-Signature=" + cloudFrontSignature;
                // addHeader applies to every later request from httpClient. The same string is
                // also handed to the service as cookieString.
                httpClient.addHeader("Cookie", cs);

                cookieString = cs;
                Logger.log("VdoDownloader", "cookieString set");

                // decode base64 data
                byte[] data = Base64.decode(responseString, Base64.DEFAULT);
                // The response body is base64 text; the JSON metadata is its decoded content.
                metaString = new String(data);
                Logger.log("VdoDownloader", "Meta data: " + metaString);

                JSONObject metaJson;
                try {
                    metaJson = new JSONObject(metaString);
                    mobileResolutions = metaJson.getJSONArray("mobileReso");
                    videoId = metaJson.getString("id");
                    videoHash = metaJson.getString("hash");
                    videoTitle = metaJson.getString("title");
                    // duration arrives as a JSON string. parseInt throws NumberFormatException for
                    // a non-numeric value, which is reported like a JSONException below.
                    duration = Integer.parseInt(metaJson.getString("duration"));

                    // An empty mobileReso array throws JSONException here, which is reported as
                    // "Error parsing meta data".
                    selectedResolution = mobileResolutions.getInt(0);

                    // Override for forced bitrate
                    if (metaJson.has("forcedBitrate")) {
                        Logger.log("VdoDownloader", "forcedbitrate detected");
                        // forcedBitrate is also a string, and it replaces the mobileReso choice
                        // for every later step: the space estimate, the points.vtd key and the
                        // service extra.
                        selectedResolution = Integer.parseInt(metaJson.getString("forcedBitrate"));
                    } else {
                        Logger.log("VdoDownloader", "forcedbitrate not found");
                    }

                    // create and delete local file
                    // check available local space
                    String localFileName = folderPath + File.separator + videoId;
                    // A probe file in the target folder shows that the folder is writable and
                    // gives a file on that volume to read free space from.
                    File localFile = new File(localFileName);

                    try{
                        localFile.createNewFile();
                    } catch (IOException ioe) {
                        Logger.log("VdoDownloader", ioe.getMessage());
                        if (null != initializationListener)
                            initializationListener.onDownloadInitializationFailure("Could not create file in provided directory");
                        return;
                    }

                    Logger.log("VdoDownloader", "local file name to be: " + localFile.getPath());

                    long available = localFile.getFreeSpace();
                    Logger.log("VdoDownloader", "local storage available: " + available);

                    // The cast to long comes before the multiplications. For example, 2000 * 3600
                    // * 1024 is 7,372,800,000, which exceeds int range. 500 at 600 seconds gives
                    // 500 * 600 * 1024 / 8 = 38,400,000.
                    long reqd = ((long) selectedResolution * duration * 1024 / 8);
                    Logger.log("VdoDownloader", "required space: " + reqd);

                    // The probe is deleted before the space check, so the "Not enough storage"
                    // return leaves no probe file behind.
                    if (! localFile.delete()) {
                        if (null != initializationListener)
                            initializationListener.onDownloadInitializationFailure("Error creating file in provided directory");
                        return;
                    }

                    // Requires 1.5 times the estimate free. For example, an estimate of 38,400,000
                    // needs 57,600,000 available.
                    if (available < (reqd * 1.5)) {
                        if (null != initializationListener)
                            initializationListener.onDownloadInitializationFailure("Not enough storage available");
                        return;
                    }


                    // A metadata object without cf fails here as a JSONException, after the
                    // storage check has already passed.
                    cloudFrontHostName = metaJson.getString("cf");
                    Logger.log("VdoDownloader", "cfhn = " + cloudFrontHostName);

                    /**
                     * If fragment count is already present
                     * fetching value from points.vtd not necessary
                     */
                    if (metaJson.has("fragmentCount")) {
                        fragmentCount = metaJson.getInt("fragmentCount");
                        fragTimes = null;
                        startDownloadService(otp, videoId, videoTitle, folderPath);
                    }
                    else
                        fetchPointsData(otp, folderPath);

                } catch (JSONException | NumberFormatException je) {
                    // Any JSONException or NumberFormatException above reports the same "Error
                    // parsing meta data" message, whichever field was missing or not a number.
                    Logger.log("VdoDownloader", "JSON Exception");
                    Logger.log("VdoDownloader", "Exception: " + Log.getStackTraceString(je));
                    if (null != initializationListener)
                        initializationListener.onDownloadInitializationFailure("Error parsing meta data");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("VdoDownloader", "Metadata failed: Status code is: " + statusCode);
                if (null != initializationListener)
                    initializationListener.onDownloadInitializationFailure("Error getting meta data");
            }
        });
    }

    /**
     * Called only when the metadata lacked fragmentCount. It relies on cloudFrontHostName,
     * videoHash and selectedResolution already set by fetchMetaData. The Cookie header on
     * httpClient authenticates this request.
     */
    private void fetchPointsData(String otp, final String folderPath) {
        // next: get points.vtd
        String cfPointsUrl = String.format("https://%s/data/%s/a3/points.vtd", cloudFrontHostName, videoHash);
        Logger.log("URL", cfPointsUrl);

        httpClient.get(cfPointsUrl, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.log("VdoDownloader", "POINTS.VTD NOT OBTAINED " + statusCode + " " + responseString);
                if (null != initializationListener)
                    initializationListener.onDownloadInitializationFailure("Error getting metadata");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.log("VdoDownloader", "points data: " + responseString);
                String vtdDataString = responseString;
                try {
                    JSONObject vtdJson = new JSONObject(vtdDataString);

                    // read fragmentCount before proceeding
                    fragmentCount = vtdJson.getJSONObject(String.valueOf(selectedResolution)).getInt("fragmentCount");
                    Logger.log("VdoDownloader", "fragment count = " + fragmentCount + " obtained from points.vtd");

                    // fragment times for the selected resolution
                    JSONArray timesArray = vtdJson.getJSONObject(String.valueOf(selectedResolution)).getJSONArray("times");
                    // The times array is kept as its JSON text so it can travel to the service as
                    // a String extra.
                    fragTimes = timesArray.toString();
                    Logger.log("VdoDownloader", "fragTimes = " + fragTimes);
                    startDownloadService(otp, videoId, videoTitle, folderPath);

                } catch (JSONException je) {
                    Logger.log("VdoDownloader", Log.getStackTraceString(je));
                    if (null != initializationListener)
                        initializationListener.onDownloadInitializationFailure("Error parsing metadata");
                }
            }
        });
    }

    private void startDownloadService(String otp, String videoId, String videoTitle, String folderPath) {
        // Everything the service needs is passed as Intent extras. These key names are the
        // contract with VdoIntentService, so a rename must happen on both sides.
        Intent downloadIntent = new Intent(context, VdoIntentService.class);

        downloadIntent.putExtra("OTP", otp);
        downloadIntent.putExtra("metaString", metaString);
        downloadIntent.putExtra("cookieString", cookieString);
        downloadIntent.putExtra("cloudFrontHostName", cloudFrontHostName);
        downloadIntent.putExtra("videoId", videoId);
        downloadIntent.putExtra("videoHash", videoHash);
        downloadIntent.putExtra("videoTitle", videoTitle);
        downloadIntent.putExtra("selectedReso", selectedResolution);
        downloadIntent.putExtra("fragmentCount", fragmentCount);
        if (null != fragTimes) {
            downloadIntent.putExtra("fragTimes", fragTimes);
        }
        downloadIntent.putExtra("localPathToFolder", folderPath);
        downloadIntent.putExtra("notifResId", initParams.notificationResId);
        downloadIntent.putExtra("notifTitle", initParams.notificationContentTitle);
        downloadIntent.putExtra("notifText", initParams.notificationContentText);

        // first start the download service and then bind to it
        context.startService(downloadIntent);

        // Binding is asynchronous. The service callbacks are registered later, in
        // onServiceConnected.
        bindDownloadService();

        // success callback to initializationListener
        if (null != initializationListener)
            initializationListener.onDownloadInitializationSuccess();
    }

    private void bindDownloadService() {
        Intent bindIntent = new Intent(context, VdoIntentService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected is called
        // later on the main thread.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Check if there is an ongoing download and bind to it.
     * The download event listener is registered on the download service.
     * @param eventListener An instance of {@link OnDownloadEventListener}.
     */
    public void getOngoingDownload(OnDownloadEventListener eventListener) {
        // The listener is set before binding, so the first event forwarded after
        // onServiceConnected finds it in place.
        setOnDownloadEventListener(eventListener);
        bindDownloadService();
    }

    /**
     * Mark the download for given VideoId for cancellation
     */
    public void cancelDownload(String videoId) {
        // When bound, the cancel goes straight to the service. Otherwise it is queued and a bind
        // is requested, and the queue is replayed on connect.
        if (serviceBound && null != downloaderService) {
            try {
                downloaderService.cancelVideoId(videoId);
            } catch (Exception e) {
                Logger.log("VdoDownloader", Log.getStackTraceString(e));
            }
        } else {
            /*
            If service has not connected, add the videoId to a pending cancels list
            This list is scanned in onServiceConnected.
             */
            pendingCancels.add(videoId);
            bindDownloadService();
        }
    }

    /**
     * Close active bindings to the download service.
     * This method does not stop the download. It just unbinds
     * <code>VdoDownloader</code> from the downloader service.
     * <code>VdoDownloader.getOngoingDownload</code> must be called again to establish the link.
     */
    public void disconnect() {
        unbindDownloadService();
        // Clearing the listener turns callbacks still queued on the handler into no-ops, because
        // each Runnable checks for null.
        eventListener = null;
    }

    private void unbindDownloadService() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound.
            // Catching it lets disconnect and the error path run more than once. The flags are
            // reset either way.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
            Logger.log("VdoDownloader", "unbind failed: " + e.getMessage());
        }
        serviceBound = false;
        downloaderService = null;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Logger.log("VdoDownloader", "service connected");
            // This cast holds only for a service in the same process that returns its LocalBinder.
            VdoIntentService.LocalBinder lb = (VdoIntentService.LocalBinder) binder;
            downloaderService = lb.getService();
            // register download callbacks with the service
            Logger.log("VdoDownloader", downloaderService.testServiceMethod("hi service!"));
            // Callbacks are registered before serviceBound becomes true, so cancelDownload never
            // reaches a bound service that lacks this listener.
            downloaderService.setCallbacksListener(serviceCallbacks);
            serviceBound = true;

            // cancel any pending cancels
            for (String videoId: pendingCancels) {
                // Replays cancels requested before the connection existed.
                downloaderService.cancelVideoId(videoId);
            }
            pendingCancels.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("VdoDownloader", "service disconnected");
            // Android calls this when the service's process is lost, not on unbindService, so the
            // state is cleared here as well.
            downloaderService = null;
            serviceBound = false;
        }
    };

    // callbacks
    private ServiceCallbacksListener serviceCallbacks = new ServiceCallbacksListener() {
        @Override
        public void downloadStart(final String videoId) {
            Logger.log("VdoDownloader", "service download start");
            // Every service callback is reposted to the main-thread handler before it reaches the
            // listener. The null check runs inside run() because disconnect may clear the listener
            // between the post and the run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventListener)
                        eventListener.onDownloadStart(videoId);
                }
            });
        }

        @Override
        public void downloadProgress(final String videoId, final int progress) {
            Logger.log("VdoDownloader", "service download progress: " + progress + "%");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventListener)
                        eventListener.onDownloadProgress(videoId, progress);
                }
            });
        }

        @Override
        public void downloadComplete(final String videoId) {
            Logger.log("VdoDownloader", "service download complete");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventListener)
                        eventListener.onDownloadComplete(videoId);
                }
            });
        }

        @Override
        public void downloadError(final String videoId, final String error) {
            Logger.log("VdoDownloader", "service download error, reason: " + error);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != eventListener)
                        eventListener.onDownloadError(videoId, error);
                }
            });
            // Unbinding does not clear eventListener, so the error Runnable posted above is still
            // delivered.
            unbindDownloadService();
        }
    };

    /**
     * Check if the download for provided <code>videoId</code> is ready for playback
     * @param videoId Video Id of the video whose availability is to be checked.
     * @param context An instance of {@link Context}.
     * @return true if the download is ready for playback
     */
    public static boolean isDownloadReady(String videoId, Context context) {
        // look for download status field in SQLite local db
        VdoDbHelper dbHelper = new VdoDbHelper(context);

        // get database object in read mode
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID,
                VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_DOWNLOAD_STATUS
        };

        // SQLite LIKE with a bound argument. ASCII letters compare case-insensitively, and % or _
        // in videoId act as wildcards.
        String selection = VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(videoId) };

        try {
            Cursor c = db.query(
                    VdoDbContract.OfflineDownloadsEntry.TABLE_NAME,  // The table to query
                    projection,            // The columns to return
                    selection,             // The columns for the WHERE clause
                    selectionArgs,         // The values for the WHERE clause
                    null,            // don't group the rows
                    null,             // don't filter by row groups
                    null              // The sort order
            );

            // Zero rows means not ready. More than one row is only logged, and the first row
            // decides.
            if (c.getCount() < 1) {
                // No rows found.
                Logger.log("VdoDownloader", "No rows found.");
                c.close();
                db.close();
                return false;
            }
            else if (c.getCount() > 1) {
                Logger.log("VdoDownloader", "ALERT!! Multiple rows for same videoId found.");
            }
            c.moveToFirst();
            int status = c.getInt(c.getColumnIndexOrThrow(VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_DOWNLOAD_STATUS));
            c.close();
            db.close();

            Logger.log("VdoDownloader", "download status = " + status);

            // Only a status of exactly 1 counts as ready.
            if (status == 1) {
                return true;
            } else
                return false;
        } catch (Exception e) {
            // Any failure, such as a missing table or column, reads as not ready.
            Logger.log("VdoDownloader", "Error getting download status from db. Error: " + Log.getStackTraceString(e));
            db.close();
            return false;
        }
    }

    /**
     * Removes entry from offline db and the file containing the video
     * @param videoId The Video Id for the entry to be removed
     * @param context An instance of {@link Context}.
     */
    public static void deleteDownload(String videoId, Context context) {
        // Only ready downloads are removed. For any other status, both the file and the row are
        // left untouched. isDownloadReady closes its own database, so a fresh one is opened here.
        if (isDownloadReady(videoId, context)) {
            // there is a file to be deleted
            VdoDbHelper dbHelper = new VdoDbHelper(context);

            // get database object in read mode
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] projection = {
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID,
                    VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FILE_PATH
            };

            String selection = VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID + " LIKE ?";
            String[] selectionArgs = { String.valueOf(videoId) };
            String filePath;

            try {
                Cursor c = db.query(
                        VdoDbContract.OfflineDownloadsEntry.TABLE_NAME,  // The table to query
                        projection,            // The columns to return
                        selection,             // The columns for the WHERE clause
                        selectionArgs,         // The values for the WHERE clause
                        null,            // don't group the rows
                        null,             // don't filter by row groups
                        null              // The sort order
                );

                if (c.getCount() < 1) {
                    // No rows found.
                    Logger.log("VdoDownloader", "No rows found.");
                    c.close();
                    db.close();
                    return;
                }
                else if (c.getCount() > 1) {
                    Logger.log("VdoDownloader", "ALERT!! Multiple rows for same videoId found.");
                }
                c.moveToFirst();
                filePath = c.getString(c.getColumnIndexOrThrow(VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_FILE_PATH));
                c.close();

                Logger.log("VdoDownloader", "file path = " + filePath);
            } catch (Exception e) {
                Logger.log("VdoDownloader", "Error getting file path from db. Error: " + Log.getStackTraceString(e));
                db.close();
                return;
            }

            // First remove the file
            File file = new File(filePath);
            // The row is deleted only after the file is deleted. A failed file delete, or a file
            // that is already missing, leaves the row in place.
            if (file.exists()) {
                if(!file.delete()) {
                    Logger.log("VdoDownloader", "Cannot delete file.");
                }
                else {
                    // File successfully deleted; now delete db entry
                    String whereClause = VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID + " LIKE ?";
                    String[] whereArgs = { String.valueOf(videoId) };

                    // The same LIKE match as the lookup, so every row it matches is deleted.
                    int deleted = db.delete(VdoDbContract.OfflineDownloadsEntry.TABLE_NAME, whereClause, whereArgs);

                    if (deleted == 0) {
                        Logger.log("VdoDownloader", "Could not delete db entry");
                    } else {
                        Logger.log("VdoDownloader", deleted + " rows in DB deleted.");
                    }
                }
            } else {
                Logger.log("VdoDownloader", "File does not exist");
            }
            db.close();
        }
    }

    /**
     * Gets the list of available downloads.
     * @param context An instance of {@link Context}.
     * @return A list of the Video Ids of all the available downloads.
     */
    public static ArrayList<String> getAvailableDownloads(Context context) {
        // Lists every row's mediaId, whatever its download status.
        VdoDbHelper dbHelper = new VdoDbHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID
        };

        try {
            ArrayList<String> videos = new ArrayList<>();

            Cursor c = db.query(
                    VdoDbContract.OfflineDownloadsEntry.TABLE_NAME,  // The table to query
                    projection,            // The columns to return
                    null,             // The columns for the WHERE clause
                    null,         // The values for the WHERE clause
                    null,            // don't group the rows
                    null,             // don't filter by row groups
                    null              // The sort order
            );

            // iterate for each entry
            Logger.log("VdoDownloader", c.getCount() + " rows found.");

            // An empty table returns null, not an empty list, and so does any exception.
            if (c.moveToFirst()) {
                do {
                    videos.add(c.getString(c.getColumnIndexOrThrow(VdoDbContract.OfflineDownloadsEntry.COLUMN_NAME_MEDIA_ID)));
                } while (c.moveToNext());
            } else {
                c.close();
                db.close();
                Logger.log("VdoDownloader", "Cannot move cursor.");
                return null;
            }
            c.close();
            db.close();

            return videos;

        } catch (Exception e) {
            Logger.log("VdoDownloader", "Error getting values from db. Error: " + Log.getStackTraceString(e));
            db.close();
            return null;
        }
    }

    /**
     * Sets {@linkplain OnDownloadEventListener} to get callback events during download.
     * @param eventListener An instance of {@linkplain OnDownloadEventListener}.
     */
    public void setOnDownloadEventListener(OnDownloadEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * {@linkplain OnDownloadInitializationListener} provides callbacks for download initialization.
     */
    public interface OnDownloadInitializationListener {
        /**
         * Callback on successful download initialization
         */
        void onDownloadInitializationSuccess();
        /**
         * Callback on initialization failure
         * @param reason Detailed message describing the reason for download initialization failure
         */
        void onDownloadInitializationFailure(String reason);
    }

    /**
     * {@linkplain OnDownloadEventListener} provides callbacks for downloader events.
     */
    public interface OnDownloadEventListener {
        /**
         * Callback to handle start of download
         */
        void onDownloadStart(String videoId);
        /**
         * Callback to handle change in download progress
         * @param videoId
         * @param progress Current progress for downloading the file as percentage
         */
        void onDownloadProgress(String videoId, int progress);
        /**
         * Callback to handle successful completion of download
         * @param videoId
         */
        void onDownloadComplete(String videoId);
        /**
         * Callback to handle failure in downloading
         * @param videoId
         * @param reason
         */
        void onDownloadError(String videoId, String reason);
    }

    /**
     * otp and folderPath come through the constructor. download() also requires a nonzero
     * notification resource id and a non-null title and text, and fails validation without them.
     */
    public static class InitParams {
        /**
         * One time play otp
         */
        protected String otp;
        /**
         * Path of folder on local storage where video should be downloaded
         */
        protected String folderPath;
        // parameters for notification
        /**
         * Resource id
         */
        protected int notificationResId;
        /**
         * Notification Content Title
         */
        protected String notificationContentTitle;
        /**
         * Notification Content Text
         */
        protected String notificationContentText;

        /**
         * Initialization parameters
         * @param otp A one time play Otp.
         * @param folderPath The folder where the video is downloaded.
         */
        public InitParams(String otp, String folderPath) {
            this.otp = otp;
            this.folderPath = folderPath;
        }

        /**
         * Set resource identifier used for the download notification
         * @param notificationResId Resource identifier to be used for notification
         */
        public void setNotificationResId(int notificationResId) {
            this.notificationResId = notificationResId;
        }

        /**
         * Set title to be displayed in notification
         * @param title Title which will be displayed in notification during download
         */
        public void setNotificationContentTitle(String title) {
            this.notificationContentTitle = title;
        }

        /**
         * Set text to be displayed in download notification
         * @param text The text which will be displayed below notification content title during download
         */
        public void setNotificationContentText(String text) {
            this.notificationContentText = text;
        }
    }

    /**
     * Implemented by serviceCallbacks and registered on the service in onServiceConnected. Each
     * call is forwarded to OnDownloadEventListener on the main thread.
     */
    protected interface ServiceCallbacksListener {
        void downloadStart(String videoId);
        void downloadProgress(String videoId, int progress);
        void downloadComplete(String videoId);
        void downloadError(String videoId, String error);
    }
}
