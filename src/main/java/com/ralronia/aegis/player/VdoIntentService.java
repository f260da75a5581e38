package com.ralronia.aegis.player;

import android.app.IntentService;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.ralronia.aegis.R;
import com.ralronia.aegis.player.internal.Logger;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// download manager
public final class VdoIntentService extends IntentService {
	
	private final String tag = "VdoIntentService";
	
	// model data
	private final String baseUrl = "https://cdn.example/";  
    private VdoDbHelper dbHelper;
        
    private VdoDownloader.ServiceCallbacksListener callbacksListener;
	private File localFile;
	private SyncHttpClient syncHttpClient = new SyncHttpClient();	// same client instance used for all requests
	
	private Handler handler;

	private String cloudFrontHostName;
	private String cookieString;
	private String metaString;
	
	private String notifTitle;
	private String notifText;
	private int notifResId;

	private String otp;
	private int selectedResolution;
	private int fragmentCount;
	private String localPathToFolder;
	
	private volatile String videoId;
	private String videoHash;
	private String videoTitle;
	private String fragTimes;
	
	// mutated throughout download session for current video
	private int fragmentIndex = 0;
	private int fragmentsDownloaded = 0;
	
	
	private final int maxRetries = 5;
	private int fragmentRetries = 0;
	private final int defaultResolution = 100;
	
	private boolean started = false;
	private boolean failed = false;
	
	// API for binding clients - controller/view
	public class LocalBinder extends Binder {
		
		VdoIntentService getService() {
			// return this service instance so clients can call public methods
	       return VdoIntentService.this;
	    }	
	}
	
    private final IBinder binder = new LocalBinder();
    
	public VdoIntentService() {
		super("VdoIntentService");		
	}
    
	@Override
    public void onCreate() {
		super.onCreate();
    	handler = new Handler();
    	dbHelper = new VdoDbHelper(this.getApplicationContext());
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(tag, "onStartCommand called");
        // A new request for a video lifts an earlier cancel of that video.
        synchronized (cancelledVideoIds) {
        	cancelledVideoIds.removeAll(Collections.singleton(intent.getStringExtra("videoId")));
        }
        
        return super.onStartCommand(intent, flags, startId);
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.log(tag, "service onBind");
        return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.log(tag, "service onUnbind");
		callbacksListener = null;
		return super.onUnbind(intent);
	}
	
	// meant to be used for testing
	public String testServiceMethod(String s) {
		Logger.log(tag, s);
		return "service method test ok";
	}
	
	protected void setCallbacksListener(VdoDownloader.ServiceCallbacksListener listener) {
		callbacksListener = listener;
	}
	
	// listener interface - callback
	// show progress when fragment download completes
	private void notifyProgress(int progress) {
		VdoDownloader.ServiceCallbacksListener listener = callbacksListener;
		if (listener != null) {
			listener.downloadProgress(videoId, progress);
		}
	}

	// reports a download error to the bound client, if any
	private void notifyError(String errorMessage) {
		VdoDownloader.ServiceCallbacksListener listener = callbacksListener;
		if (listener != null) {
			listener.downloadError(videoId, errorMessage);
		}
	}
		
	// main download method
	@Override
    protected void onHandleIntent(final Intent intent) {		
		
		// Runs on the IntentService worker thread, one intent at a time, so the per-video fields
		// below are overwritten for each queued video. An intent whose videoId was passed to
		// cancelVideoId since the last intent for that video was started is skipped.
		Logger.log(tag, "onHandleIntent called");
		boolean skip;
		synchronized (cancelledVideoIds) {
			skip = cancelledVideoIds.contains(intent.getStringExtra("videoId"));
		}
		if (skip) {
			Logger.log(tag, "skipping download for videoId: " + intent.getStringExtra("videoId"));
			return;
		}
		// The service instance and its fields outlive a single intent, so the per-video state is
		// reset before each video.
		downloading = true;
		cancelled = false;
		fragmentIndex = 0;
		failed = false;
		fragmentsDownloaded = 0;
		
		// load from intent extras
		metaString = intent.getStringExtra("metaString");
		Logger.log(tag, "meta string: " + metaString);
		cloudFrontHostName = intent.getStringExtra("cloudFrontHostName");
		cookieString = intent.getStringExtra("cookieString");
		notifTitle = intent.getStringExtra("notifTitle");
		notifText = intent.getStringExtra("notifText");
		otp = intent.getStringExtra("OTP");
		// A missing "selectedReso" extra falls back to resolution 100. A missing "fragmentCount"
		// gives 0: then no fragment is requested, the row is still inserted and downloadComplete
		// fires at once.
		selectedResolution = intent.getIntExtra("selectedReso", defaultResolution);
		fragmentCount = intent.getIntExtra("fragmentCount", 0);
		localPathToFolder = intent.getStringExtra("localPathToFolder");
		videoId = intent.getStringExtra("videoId");
		videoHash = intent.getStringExtra("videoHash");
		videoTitle = intent.getStringExtra("videoTitle");
		if (intent.hasExtra("fragTimes")) {
			fragTimes = intent.getStringExtra("fragTimes");
		} else {
			fragTimes = null;
		}
		// The same client serves every video, so this video's cookie is set on it before any
		// request is made.
		syncHttpClient.addHeader("Cookie", cookieString);
		
		notifResId = intent.getIntExtra("notifResId", R.drawable.logo_thumb);
		// getResourceName throws NotFoundException for an id this app does not have. The bundled
		// logo is then used, so the notification always gets a valid small icon.
		try {
			getResources().getResourceName(notifResId);
		} catch (Resources.NotFoundException e) {
			Logger.log(tag, Log.getStackTraceString(e));
			notifResId = R.drawable.logo_thumb;
		}
		
		// set foreground notification
		startForeground(100, buildNotification(0));
				
	    // The output file is named after the videoId. This matches the folder + separator +
	    // mediaId path that VdoInitParams.createParamsForOffline builds.
	    String strFileName = intent.getStringExtra("videoId");
	    
	    // check that folder exists and create file object
	    File folder = new File(localPathToFolder);
	    if (folder.exists() && folder.isDirectory()) {
	    	localFile = new File(folder.getPath() + File.separator + strFileName);
	    } else {
	    	abortDownload("Folder does not exist.");
	    	return;
		}	    
	    Logger.log(tag, "local file path: " + localFile.getPath());
	    
	    try {
	    	// Fragments are appended to this file, so any existing file is removed first. If the
	    	// delete fails and the file is still there, the download aborts instead of appending
	    	// to old bytes.
	    	if (localFile.exists()) {
	    		if (!localFile.delete() && localFile.exists()) {
					throw new IOException("Error writing to local disk.");
				}
	    	}
	    	localFile.createNewFile();
		} catch (IOException e) {
			Logger.log(tag, Log.getStackTraceString(e));
			abortDownload("Error writing to local disk.");
			return;
		}
	    
	    // insert into db table with given downloadStatus
	    if(!insertVideoRow()) {	// error
	    	return;
	    }
	    	    
	    handler.post(new Runnable() {
	        @Override 
	        public void run() {
	        	Logger.log(tag, "download started");
	        }
	    });
	    
	    // Blocks until every fragment is handled, because SyncHttpClient runs each request and its
	    // callbacks on this same worker thread. That is also why fragments reach the file one at a
	    // time and in order.
	    downloadFragments();
	    
	    handler.post(new Runnable() {
	        @Override 
	        public void run() {
	        	Logger.log(tag, "download finished");
	        }
	    });
	    
	    // reset flag
	    downloading = false;
	    // remove notification
	    stopForeground(true);
	}

	/**
	 * Progress is on a 0 to 100 scale. setOnlyAlertOnce keeps the repeated rebuilds from sounding
	 * or vibrating again.
	 */
	private Notification buildNotification(int progress) {
		// build notif
		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
		    .setSmallIcon(notifResId)
		    .setContentTitle(notifTitle)
		    .setContentText(notifText)
		    .setProgress(100, progress, false)
		    .setOnlyAlertOnce(true);
		return mBuilder.build();
	}
	
	private void updateNotification(int progress) {
		// build notif
		Notification notification = buildNotification(progress);
		// start as foreground		
		startForeground(100, notification);
	}
	
	private ArrayList<String> cancelledVideoIds = new ArrayList<String>();
	private boolean downloading = false;
	private volatile boolean cancelled = false;
	
	/**
	 * Called by bound clients. Adding the id makes intents queued for it skip, until a new intent
	 * for it is started. If it is the video
	 * in progress, the loop stops before the next fragment, and the fragment already in flight
	 * still finishes. cancelledVideoId must not be null.
	 */
	public void cancelVideoId(String cancelledVideoId) {
		synchronized (cancelledVideoIds) {
			cancelledVideoIds.add(cancelledVideoId);
		}
		if(cancelledVideoId.equals(videoId)) {	// current video
			cancelled = true;
		}
	}
	
	public File getVdoStorageDir(String offlineVideosFolderName) {
			    
	    // Get the directory for the app's private files directory. 
		File file = new File(getExternalFilesDir(null), offlineVideosFolderName);
		
	    boolean created = file.mkdirs();
	    if (!created && !file.isDirectory()) {
	    	file.delete();
	    	Logger.log(tag, "Directory not created");
		} else {
			Logger.log(tag, "Directory created: " + file.getPath() + "\n space: " + formatSize(file.getFreeSpace()));
		}
	    return file;
	}
	
	private void downloadFragments() {		
		// download fragments; once cancelled, the remaining iterations do nothing
		for (int i = 0; i < fragmentCount; i++) {
			if (!cancelled) {
				String url;
				if (otp.startsWith("20160313")) {
					url = String.format(Locale.US, "https://%s/data/%s/a3/%d/_%d.ts", cloudFrontHostName, videoHash, selectedResolution, fragmentIndex);
				} else {
					url = String.format(Locale.US, "https://%s/data/%s.%d.a3/_%d.ts", cloudFrontHostName, videoHash, selectedResolution, fragmentIndex);
				}
				Logger.log(tag, "trying for " + selectedResolution + " : " + fragmentIndex);
				fragmentRetries = 0;
				downloadFragment(url, fragmentIndex);
				// Advances after every attempt, success or error, so while not cancelled it
				// matches i.
				fragmentIndex++;
			}
		}
		// Every error sets cancelled, so downloadComplete is sent only when no fragment failed and
		// no cancel arrived.
		VdoDownloader.ServiceCallbacksListener listener = callbacksListener;
		if(listener != null && !cancelled) {	
			listener.downloadComplete(videoId);
		}
	}

	// called each time for a new fragment index (url)
	private void downloadFragment(final String url, final int index) {
		Logger.log(tag, "startFragmentDownload for " + index + " beginning with url " + url);
		
		syncHttpClient.get(url, null, new BinaryHttpResponseHandler() {

			// state
			public long bytesTransferred = 0;
			
			// for binary response
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		    	
		    	String errorMessage = "Internal error";
		    	boolean proceed = false;	// if false, then abort download
		    	try {
			    	Logger.log(tag, "yay! another fragment downloaded");
			    	
					// Opened in append mode, so each fragment is added after the previous one.
					FileOutputStream fos = new FileOutputStream(localFile, true);
					try {
						fos.write(binaryData);
					} 
					finally {
						try {
							fos.close();
						} catch (IOException e) {
							Logger.warn(tag, Log.getStackTraceString(e));
						}
					}
		    		
		        	// update number of fragments downloaded and save to db
		        	fragmentsDownloaded++;
		        	// Integer percentage that truncates: 1 of 3 fragments gives 33, and 3 of 3
		        	// gives 100. fragmentCount is at least 1 here, since no request is made when
		        	// it is 0.
		        	int progress = 100*fragmentsDownloaded/fragmentCount;
		    		updateNotification(progress);
		        	
		        	// notify download progress
		        	notifyProgress(progress);	
		        	
		        	// Only a successful database update lets the download continue. An exception
		        	// anywhere above keeps the generic "Internal error" message.
		        	if (updateFragmentProgress(fragmentsDownloaded, binaryData.length)) {		// update db download status, and fragsDownloaded							
		        		errorMessage = null;
		        		proceed = true;
		    		}
		    	} 
		    	catch (Exception e) {
		    		Logger.log(tag, "error : " + Log.getStackTraceString(e));
		    	}
				
				// Setting cancelled is how an error stops the remaining iterations of
				// downloadFragments.
				if(!proceed) {
					// abort download
					cancelled = true;
					notifyError(errorMessage);
	        	}
		    }

		    @Override
		    public void onProgress(long bytesWritten, long totalSize) {
		    	bytesTransferred = bytesWritten;
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
		    	Logger.log(tag, "ALERT! ALERT!! Data download failed! Status is " + String.valueOf(statusCode) + "  RETRYING" );
		    	// Status 0 requests the same fragment again, up to maxRetries times; any other
		    	// status, or running out of retries, ends the download.
		    	if (statusCode == 0 && fragmentRetries < maxRetries) {
		    		// retry
		    		fragmentRetries++;
		    		downloadFragment(url, index);
		    		return;
		    	}
		    	// abort download
				cancelled = true;
	        	Logger.log(tag, "status " + statusCode + ", exiting");
	        	String errorMessage = "Network error.";
	        	// 403 is reported as an expired session; every other status is reported as a
	        	// network error.
	        	if (statusCode == 403) {
	        		errorMessage = "Permission denied: session expired.";
	        	}
	        	notifyError(errorMessage);
		    }
		    
		    // set which content types can be handled
		    @Override
		    public String[] getAllowedContentTypes() {
		    	// The pattern matches any Content-Type, so no fragment is rejected for its content
		    	// type.
		    	return new String[] { ".*" };	// any content-type
		    }		    
		});   	

	}
		
	// db row creation
	// insert row in db table for the video			
	private boolean insertVideoRow() {
		// Returns false, after reporting through abortDownload, on bad meta JSON or a failed
		// insert. Rows with the same mediaId are deleted first, so a repeat download leaves one
		// row. The meta "id" must equal the intent's videoId, because later updates find the row
		// by videoId.
		String mediaId, filePath, title, description;
		int duration, downloadStatus, status, mobileReso, fragmentCount, fragmentsDownloaded;
		String timesArray, fragLenArray;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		 // Create a new map of values, where column names are the keys
		try {
			JSONObject metaObject = new JSONObject(metaString);
			mediaId = metaObject.getString("id");	
			filePath = localFile.getPath();		
			title = metaObject.getString("title");		
			description = metaObject.getString("description");		
			timesArray = (fragTimes == null) ? "NA" : fragTimes;
			// Meta duration is in seconds; for example, 125 becomes 125000.
			duration = metaObject.getInt("duration")*1000;			// milliseconds
			// Stays 0 until updateFragmentProgress writes 1 along with the last fragment.
			downloadStatus = 0;
			status = metaObject.getInt("status");
			mobileReso = selectedResolution;
			fragmentCount = this.fragmentCount;
			fragmentsDownloaded = 0;
			// Placeholder that appendFragLength replaces with a JSON array on the first fragment.
			fragLenArray = "NA";
		} catch (JSONException e) {
			Logger.log(tag, "Error extracting meta data info: " + e.getMessage());
			abortDownload("Error extracting meta data info.");
			return false;
		}

		// remove any older db rows with the same mediaId
		int count = db.delete("offline_vdos", "mediaId LIKE ?", new String[]{String.valueOf(mediaId)});
		Logger.log(tag, (count == 0) ? "No old DB rows with same videoId found." : (count + " rows in DB with same videoId deleted."));

		ContentValues values = new ContentValues();
		values.put("mediaId", mediaId);		
		values.put("filePath", filePath);
		values.put("title", title);
		values.put("description", description);
		values.put("duration", duration);
		values.put("downloadStatus", downloadStatus);
		values.put("status", status);
		values.put("mobileReso", mobileReso);
		values.put("fragmentCount", fragmentCount);
		values.put("fragmentsDownloaded", fragmentsDownloaded);
		values.put("timesArray", timesArray);
		values.put("fragLenArray", fragLenArray);
		
		 // Insert the new row, returning the primary key value of the new row
		long newRowId = db.insert("offline_vdos", null, values);
		Logger.log(tag, (newRowId == -1) ? "DB row creation ERROR" : ("DB row created. Row id = " +  String.valueOf(newRowId)));
			
		// SQLiteDatabase.insert returns -1 when the row could not be written.
		if (newRowId == -1) {
			abortDownload("Could not update local database");
			return false;
		}
		return true;
	}
		
	// fragment download
	// to update/increment number of fragments downloaded
	private boolean updateFragmentProgress(int fragmentsDownloaded, int fragmentLength) {
		// Read-modify-write: the stored lengths are read, the new length is appended, and the list
		// is written back together with the count. The update must touch exactly one row; zero or
		// several rows count as failure. When the passed count equals fragmentCount,
		// downloadStatus becomes 1. Every return path closes the database.
		String newValue = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// fetch old value from db
		String oldValue = queryFragLenArray(db, videoId);
		if (oldValue == null) {	// db query/read error or no row with matching videoId
			db.close();
			return false;
		}
		
		try {
			newValue = appendFragLength(oldValue, fragmentLength);
		} catch (Exception e) {
			Logger.warn(tag, "error making new fragLen value: " + Log.getStackTraceString(e));
			db.close();
			return false;
		}
		Logger.log(tag, "new len value: " + newValue);
		
		// make content values object to use here
		ContentValues values = new ContentValues();
		values.put("fragmentsDownloaded", fragmentsDownloaded);
		values.put("fragLenArray", newValue);
		
		// update download status when all fragments are downloaded
		if (fragmentsDownloaded == fragmentCount) {
			Logger.log(tag, "last fragment downloaded, updating download status as well");
			values.put("downloadStatus", 1);
		}
		
		// update downloaded fragment count in db
		int count = db.update(
			    "offline_vdos",
			    values,
			    "mediaId LIKE ?",
			    new String[]{String.valueOf(videoId)});
		if (count!=1) {		// error in db update
			Logger.log(tag, "DB fragsDone update ERROR. count = " +  String.valueOf(count));
			db.close();
			return false;
		} else {
			Logger.log(tag, "DB fragsDone update OK. " + String.valueOf(count) + " row updated");
		}
		db.close();
		return true;
	}
	
	
	/**
	 * Returns null when no row matches or the column cannot be read. Callers treat null as
	 * failure.
	 */
	private String queryFragLenArray(SQLiteDatabase db, String mediaId) {
		
		String returnedValue = null;
		// specify columns to return
		String[] projection = {
		    "fragLenArray"
		};

		// filter results
		String selection = "mediaId = ?";
		String[] selectionArgs = { mediaId };

		Cursor fragLenCursor = db.query(
		    "offline_vdos",						// table name
		    projection,                                			// columns to return
		    selection,                                 			// columns for the WHERE clause
		    selectionArgs,                             			// values for the WHERE clause
		    null,                                   			// don't group the rows
		    null,                                    			// don't filter by row groups
		    null                                			// sort order
		    );

		if (fragLenCursor == null) {
			return null;
		}
		if (!fragLenCursor.moveToFirst()) {	// empty cursor
			Logger.warn(tag, "Alert! Returned cursor is empty.");
			fragLenCursor.close();
			return null;
		}

		try {
			String itemId = fragLenCursor.getString(
					fragLenCursor.getColumnIndexOrThrow("fragLenArray")
					);

			returnedValue = itemId;
		} catch (Exception e) {
			Logger.warn(tag, Log.getStackTraceString(e));
		}

		fragLenCursor.close();
		return returnedValue;
	}
	
	/**
	 * "NA" plus 1500 gives "[1500]", and "[1500]" plus 2000 gives "[1500,2000]". Text that is
	 * neither "NA" nor a JSON array throws JSONException.
	 */
	private String appendFragLength(String oldValue, int newLength) throws JSONException {
		
		JSONArray fragmentsArray;
		
		if(oldValue == null) {
			throw new IllegalArgumentException("oldValue is null");
		}
		// check if old value is NA
		if (oldValue.equalsIgnoreCase("NA")) {
			// make a new json array and return immediately
			fragmentsArray = new JSONArray();
			fragmentsArray.put(newLength);
			return fragmentsArray.toString();
		}
		
		// old value is not null and not NA
		fragmentsArray = new JSONArray(oldValue);

		// add current length
		fragmentsArray.put(newLength);
		
		// make new string out of array
		return fragmentsArray.toString();
	}
	
	/////////////////////////////////////////
	// error handling
	// notify error and abort download 
	
	private void abortDownload(String errorMsg) {
		
		// Reports the error, cancels requests still in flight and removes the notification. The
		// IntentService stops itself once its queue of intents is empty.
		notifyError(errorMsg);
		syncHttpClient.cancelAllRequests(true);
		
		stopForeground(true);
	}
	
	/**
	 * Returns a formatted string with a comma separated size.
	 * 
	 * @param l - the size in Bytes.
	 * @return a formatted string with KB or MB suffix.
	 */
	public static String formatSize(long l) {
	    // Divides by 1024 at most twice and truncates. For example, 1,500,000,000 bytes gives
	    // 1464843 KB, then 1430, printed as "1,430MB". Values under 1024 get no suffix.
	    String suffix = null;
	    if (l >= 1024) {
	        suffix = "KB";
	        l /= 1024;
	        if (l >= 1024) {
	            suffix = "MB";
	            l /= 1024;
	        }
	    }
	    StringBuilder resultBuffer = new StringBuilder(Long.toString(l));
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {

	        resultBuffer.insert(commaOffset, ',');
	        commaOffset -= 3;
	    }
	    if (suffix != null)
	        resultBuffer.append(suffix);
	    return resultBuffer.toString();
	}
	
}
