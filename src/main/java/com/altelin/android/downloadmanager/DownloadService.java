/*
 * Runs as an Android service that fills an application-held download queue from content-provider
 * rows and downloads the entries one at a time on a single background thread. Start intents passed
 * to onStart and string events from EventBus reach intialize. For start actions, it queues rows
 * whose status is start_download or pause for the current user or the device, then starts a worker
 * if none is running. For each polled entry, the worker builds a NotificationBar and a
 * DownloadFileHandler. The handler resolves the URL, resumes partial files with a Range request,
 * verifies the file, updates the row, broadcasts the result and records an acknowledgement. The
 * intent side and the worker share topElement, isIdle, result and isUserDownloadTerminated. A stop
 * request only sets that flag, and the read loop checks it between chunks.
 */
package com.altelin.android.downloadmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.helpers.NotificationHelper;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.root.utils.RootTools;
import com.altelin.android.lib.root.utils.RootToolsException;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Educhip;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeoutException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service
{

	/**
	 * Handler for the entry the worker is fetching now. It is replaced for every polled entry, and
	 * tellDownloadFailed reads its entry to address the failure broadcast.
	 */
	private DownloadFileHandler					downloadFileHandler;
	/**
	 * Parsed from a JSON file in onCreate. It stays null when the file is absent or malformed, and
	 * updateContentUriForCdn then skips the CDN step entirely.
	 */
	private AltelinCDN[]							cdnList;
	private NotificationHelper  				notificationHelper;
	/**
	 * Application object that owns the download queue. Inserts, polls, size queries and deletes
	 * all go through it, from both the intent path and the worker thread.
	 */
	private IgnitorApplication					queue;


	/**
	 * Passed as the ownerOnly argument of File.setWritable/setReadable/setExecutable. When true,
	 * new directories and files get these permissions for the owner only; when false, for
	 * everyone.
	 */
	private boolean								IS_OPEN_DEVICE;
	
	private final String						TAG								= "DownloadService";
	private Context								mContext;
	private ExecutionQueueHandler				mExecQueueHandler;
	private String								keyStoreFilePath				= null;
	private String								keyStorePassword				= null;
	/**
	 * Base directory for staging chip downloads and for the per-user Downloads folders. The
	 * nand_download_dir setting overrides it in onCreate.
	 */
	private String								downloadManagerDataPath			= "/data/data/com.schand.mystudygear";
	/**
	 * Stays true unless the can_download_to_nand setting equals "false", ignoring case. When true,
	 * files bound for the chip are written under downloadManagerDataPath first and copied over
	 * afterwards.
	 */
	private boolean								copyIntoNand					= true;

	/**
	 * Notification of the current download. The worker dismisses it before creating the next one,
	 * and finishIfQueueEmpty dismisses it when the queue runs dry.
	 */
	private NotificationBar				result;
	/**
	 * Entry the worker is downloading now, or null when idle. intialize uses it to avoid
	 * re-queuing that entry and to send a stop request for it to terminate().
	 */
	DownloadEntry topElement;

	/**
	 * Runs once before any start intent. Registering with EventBus here is what lets onEvent
	 * receive string events. Settings read here fix the storage paths and the chip-staging
	 * behaviour for the whole life of the service.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		
	super.onCreate();
		EventBus.getDefault().register(this);
		mContext = this;
		notificationHelper = new NotificationHelper(mContext, new Handler());

		mExecQueueHandler = new ExecutionQueueHandler();
		
		IS_OPEN_DEVICE = DeviceUtils.isOpenDevice(mContext);

		queue = (IgnitorApplication) getApplication();

		keyStoreFilePath = DeviceUtils.getKeyStoreFilePath(this);
		keyStorePassword = DeviceUtils.getKeyStorePassword(this);
		
		// set download directory dynamically
		String nandDir = DeviceUtils.getValue(this, "nand_download_dir");
		if(nandDir != null)
			downloadManagerDataPath = nandDir;
		
		// set value of copy into nand dynamically
		String str = DeviceUtils.getValue(this, "can_download_to_nand");
		if(str != null)
		{
			if(str.equalsIgnoreCase("false"))
				copyIntoNand = false;
		}
		
		if (this.keyStorePassword == null) {
			this.keyStorePassword = "KEYSTORE_PASSWORD";
		}
		// The keystore path falls back to the fixed backup path in two cases: when no path is
		// configured, and when the configured file does not exist.
		if (this.keyStoreFilePath == null) {
			this.keyStoreFilePath = "/backup/altelin.bks";
		} else {
			File keyFile = new File(this.keyStoreFilePath);
			if (!keyFile.exists()) {
				// keystore file is missing, so use the default one
				this.keyStoreFilePath = "/backup/altelin.bks";
			}
		}
		try
		{
			// A JsonSyntaxException is only logged, so cdnList stays null and downloads use their
			// own URLs.
			String cdnData = FileUtils.getFileData("/data/data/com.altelin.ignitorwlite/cdn.json");
			if (cdnData != null) {
				cdnList = new Gson()
						.fromJson(cdnData.toString(), AltelinCDN[].class);
			}
		} catch (JsonSyntaxException je) {
			je.printStackTrace();
		}

	}

	public static class AltelinCDN {
		public String	protocol, ipaddress, port, availablityUrl, statusUrl;
		public int priority;

	}

	
	@Override
	public void onDestroy()
	{
		// Unregistering stops EventBus from holding and calling into a destroyed service.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * EventBus delivers posted String events to this method on the posting thread. Both accepted
	 * strings are turned into the start-service action, so either one refills the queue; any other
	 * string is ignored.
	 */
	public void onEvent(String event)
	{
		if(event.equals("com.schand.mystudygear.com.altelin.start.download.service")
				|| event.equals("com.schand.mystudygear.com.altelin.start.download"))
		{
			Log.d(TAG, "onEvent: START_DOWNLOAD_SERVICE - start downloading content");
			Intent intent = new Intent();
			intent.setAction("com.schand.mystudygear.com.altelin.start.download.service");
			intialize(intent);
		}
	}

	/**
	 * Every start command is routed through intialize. A null intent, as on a service restart,
	 * makes intialize return at once.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		intialize(intent);
	}

	/**
	 * Dispatches on the intent action. The start-service and start-queue actions refill the queue
	 * from the provider. The stop-service action cancels one request by request_id, and the
	 * stop-queue action cancels the current download and drains the queue.
	 */
	private void intialize(Intent intent)
	{
		Log.d("OBS", "DS   OBS DS OBS DS");
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.download.service") || 
				(action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.start.download.queue")))
		{
			// The cursor is read by index, so the indexes below must follow
			// DownloadEntry.PROJECTION order. Index 11 holds the owning user id.
			Cursor c = this.getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
					"(status=? or status=?)", 
					new String[] {"start_download", "pause" }, null);

			boolean hasEntry = false;
			// A userId of 0 means no user is signed in. Then only rows owned by the device id
			// match below.
			int userId = DeviceUtils.getUserID(mContext, TAG);
			if (c == null) //No entries in download
				return;
			try {
				if (c.moveToFirst()) 
				{
					do
					{
						String user_id;
						user_id = c.getString(11);
						if (user_id == null || user_id.equalsIgnoreCase("")) {
							// some requests have no user id stored, fall back to the device id
							user_id = DeviceUtils.getDeviceId(mContext);
						}
						// && binds tighter than ||, so a row matches when a nonzero userId equals
						// its user id, or when its user id equals the device id. For example, with
						// userId 0, a row with an empty user id falls back to the device id and
						// matches.
						if (userId != 0 && user_id.equalsIgnoreCase(userId + "")
								|| user_id.equalsIgnoreCase(DeviceUtils.getDeviceId(mContext))) 
						{
							DownloadEntry entry = new DownloadEntry(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4),
									c.getLong(5), c.getLong(6), c.getString(7), c.getString(8), c.getString(9),
									c.getString(10), user_id, c.getString(12), c.getInt(13), c.getInt(14),
									c.getString(15), c.getString(16), c.getInt(17), c.getString(18), c.getString(19), c.getString(20));		
					
							hasEntry = true;
							// Clears any earlier stop so the newly queued work is not cancelled at
							// its first chunk.
							isUserDownloadTerminated = false;
							// Asset packages of a book whose directory already exists are skipped.
							// The entry being downloaded now is skipped so that it is not fetched
							// twice.
							if(entry.download_content_type != null && entry.download_content_type.equalsIgnoreCase("info_package") && doesBookExists(entry.request_id)) {
								//skip package assets of a book that already exists
							}else if(topElement != null && topElement.equals(entry)) {
								//skip the entry that is currently being downloaded
							}else {
								queue.insertDownloadElement(entry);
							}
						}

					} while (c.moveToNext());
				}
			} catch(Exception e){
				e.printStackTrace();
			} finally {
				if(c != null)
					c.close();
			}
			// isIdle is checked here and set true in finishIfQueueEmpty under the same service
			// lock. An entry inserted as the worker drains the queue is therefore either polled by
			// that worker or starts a new one.
			synchronized (this) {
				if (hasEntry && isIdle) {
					startDownload();
				}
			}
		} else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.download.service"))
		{
			// If the request is downloading now, only the terminate flag is set, and the read loop
			// stops on its next chunk. Otherwise the request is removed from the queue and its row
			// deleted, unless the row is executing.
			String requestId = intent.getStringExtra("request_id");
			if(topElement != null && topElement.request_id.equalsIgnoreCase(requestId))
			{
				terminate();
			}else
			{
				DownloadEntry element = new DownloadEntry();
				element.request_id = requestId;
				queue.deleteDownloadElement(element);
				deleteEntry(requestId);
			}
		} else if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.stop.download.queue"))
		{
			// Cancels the current download, then polls as many times as the size read at the
			// start. A failed poll is logged and still counted.
			terminate();
			int queueSize = queue.downloadQueueSize();
	        while(queueSize > 0)
	        {
	        	try
	        	{
	        		queue.downloadQueuePoll();
	        	}catch(Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        	queueSize--;
	        }
		}
		
	}
	/**
	 * Returns true when a directory named after the book id exists under the books directory. This
	 * check alone decides whether info_package rows are skipped.
	 */
	private static boolean doesBookExists(String bookId) {

		File directory = new File("/data/data/com.schand.mystudygear/books/" + bookId);
		
		if (directory.exists())
		{
			return true;

		}
		else
			return false;
	}
	/**
	 * True while no worker thread runs. It is set false before the thread starts, so a second
	 * start request in the meantime does not launch another worker.
	 */
	private boolean isIdle = true;
	public void startDownload()
	{
		isIdle = false;
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				try {
						isIdle = false;
						// Each pass polls one entry and runs its whole download synchronously on
						// this thread. The loop ends when finishIfQueueEmpty finds the queue
						// empty, which also resets isIdle and topElement. A failure in one entry
						// is logged and the loop moves to the next.
						if(finishIfQueueEmpty())
						{
							Log.e(TAG, "Queue is empty");
							return;
						} else {
							DownloadEntry threaddwnldentry = null;
							do {
								try {
									threaddwnldentry = queue.downloadQueuePoll();
									topElement = threaddwnldentry;
									// The previous entry's notification is dismissed. The new one
									// is keyed by the entry id, so each download has its own
									// notification slot.
									if(result != null)
										result.dismissNotification();
									result = new NotificationBar(mContext, "Download", threaddwnldentry.id);
									
									downloadFileHandler = new DownloadFileHandler(threaddwnldentry, result);
									downloadFileHandler.startDownload();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} while (!finishIfQueueEmpty());
						}
					
				} catch (Exception e) {
					// Resetting isIdle here lets a later start request launch a fresh worker after
					// an unexpected failure.
					e.printStackTrace();
					isIdle = true;
				}
			}
		};
		t.start();
	}

	/**
	 * Checks the queue and, if it is empty, also resets the worker state, under the service lock.
	 * The worker then exits with isIdle true and topElement null.
	 */
	private synchronized boolean finishIfQueueEmpty()
	{
		if (!queue.isDownloadQueueEmpty())
			return false;
		if(result != null)
			result.dismissNotification();
		isIdle = true;
		topElement = null;
		return true;
	}

	/**
	 * Rows in execution status survive the delete. The local finished broadcast is sent even when
	 * no row was deleted, so listeners can refresh their lists.
	 */
	private void deleteEntry(String requestId)
	{
		this.getContentResolver().delete(DownloadEntry.CONTENT_URI, "request_id = ? AND status <> ?", new String[]
				{ requestId, "execution" });
		
		Intent broadcastIntent = new Intent("com.altelin.download.finished");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);
	}

	/**
	 * Only raises a flag. The read loop checks it after each read of up to 4096 bytes, so the
	 * cancel takes effect when the next chunk arrives or the read times out.
	 */
	public void terminate()
	{
		isUserDownloadTerminated = true;
	}

	/**
	 * Probes each CDN in array order. The \A delimiter makes the scanner return the whole response
	 * body as one token. The first CDN whose body is exactly "active" is returned. Failed probes
	 * are logged and skipped, and null is returned when none answers. Only the connect timeout of
	 * one second is set. cdnList must be non-null; updateContentUriForCdn checks this before
	 * calling.
	 */
	public AltelinCDN getFavouriteCDN()
	{
		for (AltelinCDN cdnObject : cdnList) 				//Trying in order
		{
			try 
			{
				URL url = new URL(cdnObject.protocol+"://"+cdnObject.ipaddress+":"+cdnObject.port+"/"+cdnObject.availablityUrl);
				URLConnection cn = url.openConnection();
				cn.setConnectTimeout(1000);
				Scanner scanner = new Scanner(cn.getInputStream(), "UTF-8").useDelimiter("\\A");
				String data = scanner.hasNext() ? scanner.next() : null;
				scanner.close();
				if(data != null)
				{
					if("active".equals(data))
					{
						return cdnObject;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch(IOException e)
			{
				e.printStackTrace();
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	
		return null;
	}


	/**
	 * Started-only service; binding is not supported.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Set by terminate. intialize clears it when it queues entries, and cleanUp clears it at the
	 * end of every download.
	 */
	private boolean				isUserDownloadTerminated	= false;
	/**
	 * Holds the CDN found by a successful probe. Probing in updateContentUriForCdn happens only
	 * while it is null.
	 */
	private AltelinCDN availableCDN = null;

	/**
	 * Tells the listeners of the current download that it failed, with the broadcast and extras a
	 * failed download gets at its end.
	 */
	private void tellDownloadFailed(String msg)
	{
		// Nothing is sent when no handler has run yet or the entry has no broadcast action.
		// Receivers in stopped packages are included, and delivery is limited by the entry's
		// permission.
		DownloadEntry entry = downloadFileHandler != null ? downloadFileHandler.threaddownloadentry : null;
		if (entry == null || entry.broadcastIntent == null)
			return;
		Log.e(TAG, "download failed: " + msg);
		Intent intent = new Intent(entry.broadcastIntent);
		intent.putExtra("request_id", entry.request_id);
		intent.putExtra("status", -1);
		intent.putExtra("Downloaded", false);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent, entry.broadcastPermissions);
	}

	/**
	 * Carries one queue entry through its whole download in startDownload. Each exit path, whether
	 * success, failure or cancel, ends in cleanUp, which closes the streams and the connection and
	 * dismisses the notification.
	 */
	private class DownloadFileHandler
	{

		private String	destinationDir;
		private DownloadResult	result;
		private DownloadEntry	threaddownloadentry					= null;

		private boolean			isDownloadHttps						= false;
		
		/**
		 * Starts at 0, which equals DONE. It becomes DOWNLOADING before streaming, then DONE or
		 * CORRUPTED after verification, and MOVEFAILED if copying to the chip fails. The early
		 * already-downloaded path relies on the initial DONE.
		 */
		int mState;
		static final int DONE = 0;
		static final int DOWNLOADING = 1;
		static final int CORRUPTED = 2;
		static final int MOVEFAILED = 3;

		/**
		 * A trailing slash is added after lookup, so the prefix test matches whole directory
		 * names.
		 */
		private String educhipMountPoint = null; 
		
		private InputStream inputStream = null;
		private FileOutputStream fileOutput = null;
		private HttpURLConnection httpConn = null;
		private File file = null;
		private String downloadFileName;
		private String contentUrl;
		/**
		 * Bytes already on disk when the request starts. It is also the Range offset sent by
		 * openConnection.
		 */
		long starting_length = 0;
		/**
		 * Expected total size: server content length plus starting_length. For example, 400 bytes
		 * on disk with 600 bytes returned gives 1000.
		 */
		long fileSize = 0;
		long downloadedSize = 0;

		private final String downloadsDir="Downloads";

		DownloadFileHandler(DownloadEntry filedata, DownloadResult result)
		{
			this.threaddownloadentry = filedata;
			isDownloadHttps = DeviceUtils.isDownloadHttps(mContext);
			if (filedata.src.contains("http://")
					|| filedata.src.contains("https://"))
			{
				this.contentUrl = filedata.src;
			} else
			{
				if (isDownloadHttps) {
					this.contentUrl = "https://";
				} else {
					this.contentUrl = "http://"; 
				}
				this.contentUrl += DeviceUtils.getServerIp(mContext)+ ":"
						+ DeviceUtils.getDownloadServerPort(mContext)
						+ filedata.src;
			}
			this.downloadFileName = filedata.download_file_name;
			this.result = result;
		}

		/**
		 * Counts the user as logged in when the user JSON lookup returns a non-empty object. A
		 * null result or any exception means not logged in.
		 */
		private boolean isUserLoggedIn() {
			String altelinID = DeviceUtils.getAltelinID(mContext, "TAG");
			JSONObject dataObject = NetworkUtils.getUserJson(altelinID, mContext);
			try
			{
				if(dataObject != null && dataObject.length() > 0)
					return true;
			} catch(Exception e) {}
			return false;
		}

		public void startDownload()
		{
			// The CDN rewrite runs first, so every later connection uses the rewritten contentUrl.
			updateContentUriForCdn();
			String filename = downloadFileName;
			destinationDir = threaddownloadentry.destination_dir;
			File downloads_directory;

			try {
				educhipMountPoint = DeviceUtils.getEduchipMountPoint(DownloadService.this);
					educhipMountPoint+="/";	
				if (destinationDir != null) 
				{
					//destination dir is on the educhip
					if (educhipMountPoint != null && destinationDir.startsWith(educhipMountPoint))
					{
						// chip files are downloaded to the nand data path
						// first and copied to the educhip later

						// check if educhip is mounted or not
						if (!Educhip.isEduchipMounted(mContext)) {
							cleanUp();
							return;
						}
						
						if(copyIntoNand)
						{
							// Swaps the chip mount prefix for the local data path, so the file is
							// written locally and copied to the chip after it completes.
							destinationDir = destinationDir.replaceFirst(
									educhipMountPoint, downloadManagerDataPath);
						}
					}
					downloads_directory = new File(destinationDir);
				} else {
					// no destination directory, use the user's downloads directory
					downloads_directory = new File(downloadManagerDataPath + "/"+threaddownloadentry.user_id + "_Downloads/");

				}
				createAndSetPermissions(downloads_directory);
			} catch (Exception e) {
				e.printStackTrace();
				result.newNotification("Unable to save file clear downloads");
				tellDownloadFailed("Unable to save file clear downloads");
				cleanUp();
				return;
			}
				
			String server_ip = DeviceUtils.getServerIp(mContext);
			int port = DeviceUtils.getDownloadServerPort(mContext);
			String user_id = DeviceUtils.getESidFromUserId(threaddownloadentry.user_id);
			JSONObject extras = null;
			try {
				if(threaddownloadentry.extras != null)
					extras = new JSONObject(threaddownloadentry.extras);
				else
					extras = new JSONObject();
			} catch (JSONException e1) {
				extras = new JSONObject();
				e1.printStackTrace();
			}
			String password = DeviceUtils.getUserPassword(mContext, user_id);
			// Acknowledgements for completed downloads use the device id, unless the entry belongs
			// to another user; then they use that user id.
			String rowUserId = DeviceUtils
					.getDeviceId(mContext);
			if(!threaddownloadentry.user_id.equals(DeviceUtils.getDeviceId(mContext)))
				rowUserId = threaddownloadentry.user_id;
			result.newNotification(threaddownloadentry.download_file_name);
			
			file = new File(downloads_directory, filename);
			// The canonical path check rejects file names that resolve outside the download
			// directory, such as "../x".
			if (!isInsideDirectory(downloads_directory, file)) {
				result.newNotification("Unable to create file");
				tellDownloadFailed("Unable to create file");
				cleanUp();
				return;
			}
			try {
				// Free space is checked against the expected full size, even when part of the file
				// is already on disk.
				if(!RootTools.hasEnoughSpace(threaddownloadentry.file_size, downloads_directory.getAbsolutePath()) )
				{
					Log.e("DownloadManager","Not enough in device");
					com.altelin.android.lib.utils.Log.event(mContext, "Not enough space in device " + threaddownloadentry.download_file_name + " : " + threaddownloadentry.request_id, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
					result.newNotification("Not enough space in chip");
					cleanUp();
					return;
				}
				
				starting_length = 0;
				// An existing file decides the resume path. With an expected size of 1000: 1000
				// bytes on disk that pass the optional hash check complete without network access;
				// 400 bytes resume at offset 400; 1200 bytes are deleted and the download restarts
				// at zero.
				if (file.exists()) //File was already downloaded fully or partly
				{
					starting_length = file.length(); 
					boolean shouldCheckMD5 = extras.has("check_hash");
					if (starting_length == threaddownloadentry.file_size && // File is downloaded 
							(!shouldCheckMD5 || compareServerMD5WithDownloadMD5())) // no need to check md5 - (or) - md5 is matched
					{
						boolean afterCommand = true;
						if (threaddownloadentry.after_command != null&& threaddownloadentry.after_command.equalsIgnoreCase("false"))
						{
							afterCommand = false;
						}
						// Packages, .sh and .apk files go to execution status so the execution
						// queue handles them, unless after_command is "false". Other files are
						// marked downloaded and moved into place.
						if ((Utils.isPackage(threaddownloadentry.download_file_name) && afterCommand) 
								|| (threaddownloadentry.download_file_name.contains(".sh") && afterCommand)
								|| (threaddownloadentry.download_file_name.contains(".apk") && afterCommand)) {
							threaddownloadentry.status = "execution";
						} else 
						{
							com.altelin.android.lib.utils.Log.event(DownloadService.this, "Download successful", EventLogEntry.EventLogType.USER, "Custom Download Manager", threaddownloadentry.user_id);
							threaddownloadentry.status = "downloaded";
							moveFileToOriginalDestination(file, threaddownloadentry.destination_dir, threaddownloadentry.download_file_name);
							try {
								// mState is still its initial DONE here, unless the move into
								// place set MOVEFAILED, so the acknowledgement is skipped after a
								// failed move.
								if (mState == DONE) {
									AcknowledgementEntry ackEntry = new AcknowledgementEntry(threaddownloadentry.request_id + "", 2, threaddownloadentry.user_id, "");
									getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, ackEntry.getValues());
									syncAckMessages();
								}
							} catch (Exception e) {
								cleanUp();
								e.printStackTrace();
							}
						}
						
						threaddownloadentry.downloaded_file_size = fileSize;
						Calendar cal = Calendar.getInstance();
						threaddownloadentry.updated_at = cal.getTimeInMillis();
						mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{threaddownloadentry.id + ""});
						
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(threaddownloadentry.broadcastIntent);
						broadcastIntent.putExtra("request_id", threaddownloadentry.request_id);
						broadcastIntent.putExtra("file_path", file.getAbsolutePath());
						broadcastIntent.putExtra("status", 1);
						broadcastIntent.putExtra("Downloaded", true);
						broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						mContext.sendBroadcast(broadcastIntent, threaddownloadentry.broadcastPermissions);
						cleanUp();
						return;
					} else if (starting_length >= threaddownloadentry.file_size) 
					{
						// A local file at or over the expected size that failed the full-file
						// check is discarded. The download then starts from zero.
						starting_length = 0
						;
						downloadedSize = 0;
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Error while checking for space in chip");
				result.newNotification("Unable to create file");
				tellDownloadFailed("Unable to create file");
				cleanUp();
				return;
			}
			
			String loginURL = "/users/session.json";
			try
			{
				if(extras.has("is_control_message") && extras.getBoolean("is_control_message") == true)
				{
					loginURL = "/device_downloads.json";
				}
			}catch(Exception e){e.printStackTrace();}
			
			URL url = null;
			URI uri = null;
			// A contentUrl that fails URI parsing is not fatal. The raw string is tried as a URL
			// below.
			try {
				uri = new URI(contentUrl);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			// The session check runs before any connection opens. Without a session the download
			// fails with a broadcast.
			if (!isUserLoggedIn()) {
				tellDownloadFailed("User session expired.");
				cleanUp();
				return;
			}	
			try {
				if (uri != null) {
					url = new URL(uri.toString());
				} else {
					url = new URL(contentUrl);
				}
				httpConn = openConnection(url);
				httpConn.connect();
				// Follows one 302 by hand. HttpURLConnection does not follow redirects that change
				// protocol. The new connection goes through openConnection, so it carries the same
				// Range header.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) 
				{
					String _url = httpConn.getHeaderField("Location");
					httpConn.disconnect();
					httpConn = openConnection(new URL(_url));
				}
                int code = httpConn.getResponseCode();
				Log.e(TAG, "Downloading getting status code");

				Log.e(TAG, "Downloading status code:" + code);

				// A 200 answer to a Range request means the server sent the whole file. The
				// partial file is deleted and counting restarts at zero.
				if (code == HttpURLConnection.HTTP_OK
						|| code == HttpURLConnection.HTTP_PARTIAL) {
					if (code == HttpURLConnection.HTTP_OK && starting_length > 0) {
						// the whole file is sent again, so start the file over
						starting_length = 0;
						downloadedSize = 0;
						file.delete();
					}
				} else {
					// Any status other than 200 or 206 marks the row corrupted. It logs a
					// not-found or forbidden event and records a failed acknowledgement with the
					// status code added to the message. The download is not retried here.
					threaddownloadentry.status = "corrupted";
					threaddownloadentry.updated_at = Calendar.getInstance().getTimeInMillis();
					ContentResolver contentResolver = DownloadService.this.mContext.getContentResolver();
					ContentValues values = threaddownloadentry.getVlaues();
					contentResolver.update(DownloadEntry.CONTENT_URI,values,"_id=?",new String[]{threaddownloadentry.id+""});
					
					
					String logMessage = "The file " + threaddownloadentry.download_file_name + ":" + threaddownloadentry.request_id + " ";
					if(code == 404)
						logMessage += "is not found in server";
					else
						logMessage += "is forbidden to download";
					
					com.altelin.android.lib.utils.Log.event(DownloadService.this, logMessage, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
					try {
						
						String request_id = threaddownloadentry.request_id;
						AcknowledgementEntry ackEntry = new AcknowledgementEntry(request_id + "", -1, threaddownloadentry.user_id, logMessage + code);
						getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,	ackEntry.getValues());
						syncAckMessages();
						cleanUp();
						return;

					} catch (Exception e) {
						cleanUp();
						e.printStackTrace();
					}
				}
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				Log.e(TAG, "Error when calling postData", e1);
				result.newNotification("Net is slow, please retry after some time");
				tellDownloadFailed("Net is slow, please retry after some time");
				cleanUp();
				return;

			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				Log.e(TAG, "Error when calling postData", e1);
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			} catch (SocketException e1) {
				e1.printStackTrace();
				Log.e(TAG, "Error when calling postData", e1);
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			}
			try {
				if (httpConn == null)
				{
					cleanUp();
					return;
				}
				mState = DOWNLOADING;

				inputStream = httpConn.getInputStream();
				// getContentLength counts only the bytes in this response, so the bytes on disk
				// are added to get the total.
				fileSize = httpConn.getContentLength() + starting_length;

				// For asset types on a fresh start, the server's length becomes the expected size
				// and is saved to the row. Later size checks then compare against it.
				if (starting_length == 0
						&& threaddownloadentry.download_content_type != null
						&& (threaddownloadentry.download_content_type
								.equalsIgnoreCase("info_package")
								|| threaddownloadentry.download_content_type
										.equalsIgnoreCase("package_asset") || threaddownloadentry.download_content_type
									.equalsIgnoreCase("online_asset")))
				{
					threaddownloadentry.file_size = httpConn.getContentLength();
					updateFileSize();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			}
			try {
				// Appending keeps the resumed bytes. A file deleted above is recreated from empty.
				if (file.exists())
					this.fileOutput = new FileOutputStream(file, true);
				else
					this.fileOutput = new FileOutputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
				result.newNotification("Unable to save file clear downloads");
				tellDownloadFailed("Unable to save file clear downloads");
				cleanUp();
				return;
			}
			Log.e("DownloadManager", "Notification startingggggggggggggggggg");
			byte data[] = new byte[4096];
			Log.e("File Exists", this.file.length() + ":" + fileSize);
			if (file.exists()) {
				downloadedSize += (int) starting_length;
				// The first progress value comes from the resumed bytes. For example, 400 of 1000
				// gives 40.
				int progress = (int) (starting_length * 100 / fileSize);
				result.startNotification(progress);
			} else {
				downloadedSize = 0;
				result.startNotification(0);
			}

			Log.e("DownloadManager", "Notification started");
			int loop = 0;
			try {
				Log.e("Download Manager","Downloading --------------------------"
								+ " while loop getiing data from stream:::"
										+ mState + ":1");
				if (mState == -1) {
					cleanUp();
					return;
				}
				String bookId="",guid="",targetGuid="";
				boolean isBook = false;
				try
				{
					// is_book takes the book id from the file name without ".zip". An explicit
					// book_id in extras overrides it.
					if(extras.has("is_book") && extras.getBoolean("is_book") == true)
					{
						isBook = true;
						bookId = threaddownloadentry.download_file_name.replace(".zip", "");
					}
					if(extras.has("book_id"))
					{
						
						bookId = extras.getString("book_id");
					}
					if(extras.has("guid"))
					{
						guid = extras.getString("guid");
					}
					if(extras.has("target_guid"))
					{
						targetGuid = extras.getString("target_guid");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				// Reads up to 4096 bytes per pass until the stream ends. A read returning 0 or -1
				// ends the loop.
				while (true && mState == DOWNLOADING) {
					int count = inputStream.read(data);
					if (count <= 0)
						break;
					if (count > 0 && mState == DOWNLOADING) {

						// download cancelled by the user
						if (isUserDownloadTerminated == true) {
							if(!threaddownloadentry.user_id.equalsIgnoreCase(DeviceUtils.getDeviceId(mContext)))
							{	
								endDownloadThread();
							}
							else
							{
								cleanUp();
							}
							return;
						}
						try {
							this.fileOutput.write(data, 0, count);
						} catch (IOException e) {
							e.printStackTrace();
							tellDownloadFailed("Unable to save file clear downloads");
							cleanUp();
							return;
						} catch (Exception e)
						{
							e.printStackTrace();
							tellDownloadFailed("Unable to download file");
							cleanUp();
							return;
						}
						downloadedSize += count;
						loop++;
						// Progress is throttled by chunk count. An EventBus event is posted every
						// 10th chunk, the notification updated every 20th, and the handler message
						// sent every 60th, all of them also on the final byte.
						if (loop % 10 == 0 || downloadedSize == fileSize)
						{	
							publishProgressEvent(bookId, guid, targetGuid, isBook);
						}
							
						if(loop % 20 == 0 || downloadedSize == fileSize )
						{	
							if((loop % 60 == 0 || downloadedSize == fileSize) && ((IgnitorApplication) getApplicationContext()).bookDownloadProgress != null
									&& (isBook || (threaddownloadentry.download_content_type != null && (threaddownloadentry.download_content_type
											.equalsIgnoreCase("online_asset") || threaddownloadentry.download_content_type
										.equalsIgnoreCase("package_asset")))))
							{
								Message message = Message.obtain();
								Bundle bundle = new Bundle();
								bundle.putString("bookid", bookId);
								if(isBook)
								{
									message.what = IgnitorApplication.BOOK_DOWNLOAD_CODE;
								}
								else
								{
									message.what = IgnitorApplication.CONTENT_DOWNLOAD_CODE;
									bundle.putString("type", threaddownloadentry.download_content_type);
									bundle.putString("bookid", bookId);
									bundle.putString("guid", guid);
									bundle.putString("target_guid", targetGuid);
								}
								// Progress is floored to a whole percent. For example, 512000 of
								// 1024000 bytes gives 50.
								message.arg1 = (int)Math.floor(((double) downloadedSize / (double) fileSize)*100);						
								message.setData(bundle);
								((IgnitorApplication) getApplicationContext()).bookDownloadProgress.sendMessage(message);
							}
							result.updateDownloadedSize(downloadedSize,	threaddownloadentry.file_size,threaddownloadentry.download_file_name);
						}
					}
				}
				// A normal end of stream leaves mState at DOWNLOADING. Any other value means the
				// state changed during the loop and counts as a failure.
				if(mState != DOWNLOADING)
				{
					result.newNotification("Unable to save file clear downloads");
					tellDownloadFailed("Unable to save file clear downloads");
					cleanUp();
					return;
				}
				try {
					this.fileOutput.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				boolean isMD5CheckRequired = extras.has("check_hash");
				
				// The file size must equal the row's expected size. checkFileSize deletes a
				// mismatched file, so a file of 990 bytes when 1000 are expected is removed and
				// marked CORRUPTED.
				if(checkFileSize() && (!isMD5CheckRequired || compareServerMD5WithDownloadMD5()))
					mState = DONE;
				else
					mState = CORRUPTED;

				boolean afterCommand = true;
				if (threaddownloadentry.after_command != null&& threaddownloadentry.after_command.equalsIgnoreCase("false"))
				{
					afterCommand = false;
				}
				if(mState != CORRUPTED)
				{
					result.startNotification(100);
				}
				if ((threaddownloadentry.download_file_name.contains(".zip") && afterCommand)
						|| (threaddownloadentry.download_file_name.contains(".sh") && afterCommand) || (threaddownloadentry.download_file_name.contains(".apk") && afterCommand)) {
					threaddownloadentry.status = "execution";
				} else if (mState != CORRUPTED) {
					com.altelin.android.lib.utils.Log.event(DownloadService.this, "Download successful", EventLogEntry.EventLogType.USER, "Custom Download Manager", threaddownloadentry.user_id);
					
					threaddownloadentry.status = "downloaded";

					// move file to original destination
					moveFileToOriginalDestination(file, threaddownloadentry.destination_dir,threaddownloadentry.download_file_name);
				}

				// A corrupted file is deleted and its row reset to start_download, so the next
				// refill fetches it from scratch.
				if (mState == CORRUPTED) {
					threaddownloadentry.status = "start_download";
					file.delete();
				}
				
				String broadCastIntent = threaddownloadentry.broadcastIntent;
				String broadCastPermission = threaddownloadentry.broadcastPermissions;
				
				if (broadCastIntent != null)
				{
						Intent intent = new Intent();
						intent.setAction(broadCastIntent);
						intent.putExtra("request_id", threaddownloadentry.request_id);
						intent.putExtra("file_path", file.getAbsolutePath());
						if(mState == DONE)
						{
							intent.putExtra("status",1);
							intent.putExtra("Downloaded", true);
						}
						else
						{
							intent.putExtra("status",-1);
							intent.putExtra("Downloaded", false);
						}
						Log.e(TAG, "broadcast intent " +broadCastIntent);
						intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						// The broadcast goes out only on DONE. A corrupted download sends none
						// here.
						if(mState == DONE)
							mContext.sendBroadcast(intent, broadCastPermission);
				}
				
				threaddownloadentry.downloaded_file_size = downloadedSize;
						
				Log.e("Download Manager","Sampleeeeeeeeeeeeeeeeeeeeeeeeeeeeee" + threaddownloadentry.created_at);
				Calendar cal = Calendar.getInstance();
				threaddownloadentry.updated_at = cal.getTimeInMillis();
				// The row is written before the execution queue is reloaded, so the reload sees
				// the new execution status.
				mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, threaddownloadentry.getVlaues(), "_id=?", new String[]{threaddownloadentry.id + ""});
				result.dismissNotification();
				mExecQueueHandler.reload();	
				EventBus.getDefault().post(ExecutionQueueHandler.Event.START_EXECUTION);

				// Only a verified download records a success acknowledgement, and then a
				// background broadcast asks for pending acknowledgements to be sent.
				try {
					if (mState == DONE)
					{
						AcknowledgementEntry ackEntry = new AcknowledgementEntry(threaddownloadentry.request_id+ "", 2, rowUserId, "");
						getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,ackEntry.getValues());
						syncAckMessages();
					}
				} catch (Exception e) {
					cleanUp();
					e.printStackTrace();
				}
				cleanUp();
				return;
			} catch (SocketTimeoutException e1) {
				e1.printStackTrace();
				result.newNotification("Internet is slow, please retry after some time");
				cleanUp();
			}  catch (IOException e) {
				e.printStackTrace();
				result.newNotification("Input stream error");
				tellDownloadFailed("Communication error please retry");
				cleanUp();
				return;
			}
		}
		
		/**
		 * Writes all of the entry's values, not just file_size, to its row.
		 */
		private void updateFileSize() {
			mContext.getContentResolver().update(
					DownloadEntry.CONTENT_URI,
					threaddownloadentry.getVlaues(),
					"_id=?",
					new String[] { threaddownloadentry.id
							+ "" });
		}

		/**
		 * Maps the floored percentage to a status. Values from 1 to 99 mean progress and 100 means
		 * completed. At 0 the status field is left unassigned.
		 */
		private void publishProgressEvent(String bookId, String guid, String targetId, boolean isBook) 
		{
			AssetDownloadEvent assetDownloadEvent = new AssetDownloadEvent();
			assetDownloadEvent.bookId = bookId;
			assetDownloadEvent.downloadCode = IgnitorApplication.CONTENT_DOWNLOAD_CODE;
			if(isBook)
			{
				assetDownloadEvent.downloadCode = IgnitorApplication.BOOK_DOWNLOAD_CODE;
			}
			assetDownloadEvent.type = threaddownloadentry.download_content_type;
			assetDownloadEvent.guid = guid;
			assetDownloadEvent.targetId = targetId;
			int progress = (int) Math.floor(((double) downloadedSize / (double) fileSize)*100);						
			if(progress>0 && progress<100)
				assetDownloadEvent.status = AssetDownloadEvent.Status.DOWNLOAD_PROGRESS;
			else if(progress == 100)
				assetDownloadEvent.status = AssetDownloadEvent.Status.DOWNLOAD_COMPLETED;
			
			assetDownloadEvent.progress = progress;
			
			EventBus.getDefault().post(assetDownloadEvent);
		}
		/**
		 * The acknowledgement-send broadcast goes out from a short-lived thread, so the download
		 * thread never waits on it.
		 */
		private void syncAckMessages() {
		
			Thread t = new Thread(new Runnable() {
				@Override
			   public void run() {
					Intent intent = new Intent("com.schand.mystudygear.com.altelin.data.send.acknowledgement");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					sendBroadcast(intent);
			   }
			  });
			  t.start();
		}

		/**
		 * Acts only when the file was staged locally for the chip, that is, when the destination
		 * is on the chip and copyIntoNand is set; otherwise the file is already in place. Failing
		 * to create the directory or a path that escapes it sets MOVEFAILED and status "chip
		 * error". After the copy, the whole staging directory is removed through a root shell.
		 */
		private void moveFileToOriginalDestination(File downloaded_file, String destination_dir, String download_file_name) 
		{		
			if (educhipMountPoint != null && destination_dir != null && destination_dir.startsWith(educhipMountPoint) && copyIntoNand)
			{
				if (!Educhip.isEduchipMounted(mContext)) {
					cleanUp();
					return;
				}
				boolean created;
				File originalDir = new File(destination_dir);
				Log.e(TAG, "Moving files");
				if (!originalDir.exists()) {
					created = createAndSetPermissions(originalDir);
					Log.e(TAG, "Creating downloads_directory "
							+ originalDir.getAbsolutePath() + "  ::dir::   "
							+ created);
					if (!created) {
						mState = MOVEFAILED;
						threaddownloadentry.status = "chip error";
						return;
					}
				}

				Log.e(TAG, "Created download directory"
						+ originalDir.getAbsolutePath());
				if(!RootTools.hasEnoughSpace(threaddownloadentry.file_size, originalDir.getAbsolutePath()) )
				{
						Log.e("DownloadManager","Not enough in device");
						com.altelin.android.lib.utils.Log.event(mContext, "Not enough space in powerchip " + threaddownloadentry.download_file_name + " : " + threaddownloadentry.request_id, EventLogEntry.EventLogType.CONTENT_ERROR, "Download Manager", threaddownloadentry.user_id);
						result.newNotification("Not enough space in chip");
						cleanUp();
	 					return;
				}
				File targetFile = new File(originalDir, download_file_name);
				if (!isInsideDirectory(originalDir, targetFile)) {
					mState = MOVEFAILED;
					threaddownloadentry.status = "chip error";
					return;
				}
				FileUtils.copyFile(downloaded_file,	targetFile);

				downloaded_file.setWritable(true, IS_OPEN_DEVICE);
				downloaded_file.setReadable(true, IS_OPEN_DEVICE);
				downloaded_file.setExecutable(true, IS_OPEN_DEVICE);

				// delete the temporary download directory
				String[] commands = new String[] { "busybox rm -R '" + downloaded_file.getParent().replace("'", "'\\''") + "'" };
				try {
					RootTools.sendShell(commands, 0, null, true, 0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (RootToolsException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
				Log.e("DownloadService", "Sent mv cmds");
			}

		}

		private void updateContentUriForCdn() {
			if(cdnList == null)
				return;
			boolean canParse = false;
			if(availableCDN == null)
				canParse = true;
			
			if(contentUrl.toLowerCase().endsWith(".key"))
				canParse = false;
			if(canParse)
			{
				
				availableCDN = getFavouriteCDN();
				if(availableCDN != null)
				{
					
					try {
						URL cdnUrl = new URL(contentUrl);
						String contentUri = availableCDN.protocol + "://"+availableCDN.ipaddress+":"+availableCDN.port+"/"+cdnUrl.getQuery();
						contentUrl = contentUri; 						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
		 * keeps "/a/bc" from counting as inside "/a/b". An IOException counts as outside.
		 */
		private boolean isInsideDirectory(File directory, File child) {
			try {
				String base = directory.getCanonicalPath();
				String path = child.getCanonicalPath();
				if (!base.endsWith(File.separator))
					base += File.separator;
				return path.startsWith(base);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Returns the mkdirs result for a new directory and true for one that already exists.
		 * Permissions are set only on newly created directories.
		 */
		private boolean createAndSetPermissions(File downloads_directory) {
			boolean created = false;

			if (!downloads_directory.exists()) {
				created = downloads_directory.mkdirs();
				downloads_directory.setWritable(true, IS_OPEN_DEVICE);
				downloads_directory.setReadable(true, IS_OPEN_DEVICE);
				downloads_directory.setExecutable(true, IS_OPEN_DEVICE);
			} else
				created = true;
			return created;
		}

		/** A GET that resumes after the bytes already stored, with the download's timeouts. */
		private HttpURLConnection openConnection(URL url) throws IOException
		{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// An empty Accept-Encoding stops transparent gzip. The body length then matches the
			// bytes on disk, so Range offsets and size checks stay correct.
			conn.setRequestProperty("Accept-Encoding", "");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			if (starting_length > 0)
				conn.setRequestProperty("Range", "bytes="
						+ starting_length + "-");
			return conn;
		}

		/**
		 * Releases the streams and the connection and dismisses the notification. It clears the
		 * terminate flag so that a stop aimed at this download cannot cancel the next one.
		 */
		private void cleanUp()
		{
			try {
				if (this.fileOutput != null)
					this.fileOutput.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (this.inputStream != null)
					this.inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (httpConn != null)
				httpConn.disconnect();
			
			result.dismissNotification();
			isUserDownloadTerminated = false;
		}

		/**
		 * Used when a user-owned download is cancelled. It deletes the partial file and, except
		 * for info_package entries, the provider row.
		 */
		private void endDownloadThread() {

			result.newNotification("Canceling Download");
			if(file != null)
			{
				if(file.exists())
					file.delete();
			}
			cleanUp();
			result.dismissNotification();
			result.startNotification(0);
			if(threaddownloadentry.download_content_type == null || !threaddownloadentry.download_content_type.equalsIgnoreCase("info_package"))
			deleteEntry(threaddownloadentry.request_id);
		}
		
		
		
		/**
		 * Hashes the file in 1 KB blocks and compares the digest with bytes parsed from request_id
		 * as hex pairs; for example, "0aff" gives 0x0a and 0xff. If extras set check_hash to
		 * false, only the size is checked. Any exception, including one from an odd-length id,
		 * returns false.
		 */
		private boolean compareServerMD5WithDownloadMD5()
		{	
			try
			{
				MessageDigest md;
				byte[] serverHash;
				md = MessageDigest.getInstance("MD5");
				if(file == null)
					return false;
				InputStream isInput = new FileInputStream(file);
				byte[]buffer = new byte[1024];
				int length = 0;
				while((length=isInput.read(buffer))>0)
				{
					md.update(buffer, 0, length);
				}
				if(length == -1)
				{
					isInput.close();
					isInput = null;
					byte[] digest = md.digest();
					
					String str_extras = this.threaddownloadentry.extras;
					JSONObject extras=new JSONObject();
					if(str_extras != null)
					{
						extras = new JSONObject(str_extras);
					}
					// the request id holds the expected md5 as a hex string
					if(this.threaddownloadentry.request_id!=null && (!extras.has("check_hash") || extras.getBoolean("check_hash")==true))
					{
						int len = this.threaddownloadentry.request_id.length();
						serverHash = new byte[len / 2];
						for (int i = 0; i < len; i += 2) {
						    serverHash[i / 2] = (byte) ((Character.digit(this.threaddownloadentry.request_id.charAt(i), 16) << 4)
						                         + Character.digit(this.threaddownloadentry.request_id.charAt(i+1), 16));
						} 
						Log.e("DS", "hash########" + new String(digest)  + "::::" + new String(serverHash));
						return Arrays.equals(digest, serverHash);
					}
					else
					{
						return checkFileSize();
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			return false;	
		}

		/**
		 * Deletes the file as a side effect when its length differs from the expected size, so a
		 * failed check always forces a fresh download.
		 */
		private boolean checkFileSize() 
		{
			if (file != null) 
			{
				if (file.exists()) 
				{
					long file_size = file.length();
					if (threaddownloadentry.file_size == file_size) {
						return true;
					} else
						file.delete();
				}
			}
			return false;
		}
	}
	
	/**
	 * Sends download status to the notification helper, keyed by the entry id. The constructor
	 * posts the first message at once.
	 */
	class NotificationBar implements DownloadResult 
	{
		private Notification			notification		= null;
		private NotificationManager		notificationManager	= null;
		private PendingIntent			detailsIntent		= null;
		private int						id					= 10;

		public NotificationBar(Context context, String message, int id) 
		{
			this.id = id;
			newNotification(message);
		}

		@Override
		public void newNotification(String message) {
			notificationHelper.createNotification(R.drawable.downloading_icon, "Downloading!", message,id);
		}

		@Override
		public void updateDownloadedSize(long downloadedSize, long totalSize,String currentFile) {
			// Sizes are shown in units of 1,000,000 bytes. For example, 1,500,000 of 3,000,000
			// bytes shows "(1.500 MB/3.000 MB) name". Locale.US fixes the decimal point.
			float downloaded = (float) downloadedSize / (1000 * 1000);
			float total = (float) totalSize / (1000 * 1000);
			String message = String.format(Locale.US, "(%.3f MB/%.3f MB) %s", downloaded, total, currentFile);
			notificationHelper.updateNotification(id, message);
		}

		/**
		 * Empty, so startNotification calls from the handler change nothing on screen.
		 */
		@Override
		public void startNotification(int progress)
		{
			
		}

		@Override
		public void dismissNotification()
		{	
			notificationHelper.dismissNotification(id);
		}

		
	}

}
