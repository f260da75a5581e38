/*
 * Runs the device's background sync with the content server. Each start intent is checked for
 * connectivity, and a plain thread then fetches the server time and calls syncMessages, which
 * picks the sync steps that match the intent action. syncMessages first stores the server host and
 * credentials in fields that every step reads. It runs the store URL, web URL, access data and
 * book list steps inline on that thread, and hands usage, detail usage, device event,
 * acknowledgement, test result, message, profile, homework and app update work to their own
 * threads, each behind a running flag. Outbound steps send local rows marked sync=1 and reset to
 * sync=0 the rows whose ids the server returns. Inbound steps turn server JSON into provider rows,
 * files and download requests, and requestTime, taken from the server clock, is what each step
 * stores as its last sync time.
 */
package com.altelin.content.syncmanager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.app.NotificationCompat;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.QrInfoManager;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.helpers.NotificationHelper;
import com.altelin.android.lib.pojos.APKFileEntry;
import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.pojos.BookStatusEntry;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.pojos.UsageEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.BookListReader;
import com.altelin.android.lib.utils.BookReader;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.IntDeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.content.AccessInfoWriter;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

import org.apache.http.HttpHost;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService extends Service {
	/*********GLOBAL CONSTANTS*******************/
	public String TAG = "SYNCING DEVICE";
	/**
	 * Id under which handleEvent posts its builder notification and which the sync thread cancels
	 * when it finishes.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Filled in by syncMessages on every run: the create-user action forces the default password,
	 * otherwise the password stored for the current ID is read, and a null result is then replaced
	 * by the default so reads after syncMessages never see null.
	 */
	public String ALTELIN_PASSWORD;
	/**
	 * Holds the stored user ID, or a fixed placeholder ID when none is stored, so string use after
	 * syncMessages never meets null.
	 */
	public String ALTELIN_ID;
	/**
	 * Read once in onCreate and sent as device_id in most request bodies; it also becomes
	 * requesterId when no user ID is stored.
	 */
	private String deviceId;
	/**
	 * Identity passed to Log.event for failure entries: the numeric user id as text when a user ID
	 * is stored, else deviceId.
	 */
	private String requesterId;

	private static final String DETAIL_USAGE_POST_URL = "/users/user_usage.json";
	protected static final String HOME_WORKS_GET_URL = "/get_test_results";
	private Gson mGson;
	/**
	 * Static, unlike most running flags here, so the guard is shared by every instance of the
	 * service in the process; the instance flags start false again whenever the service object is
	 * recreated.
	 */
	private static boolean IS_WRK_APPS_THREAD_RUNNING = false;
	private static final String GET_BOOKS_LIST_URL = "/ibooks/user_ibooks/";
	private static final String GET_QR_CODES = "/api/v2/user/get_qr_code_assets";
	private static final String GET_COMPLETE_ACCESSDATA_URL = "/api/v2/user/accessible_content";

	public String USERS_SIGN_IN_URL = "/users/session.json";
	public String USAGE_POST_URL = "/usages.json";
	public String REPORTS_POST_URL = "/test_results.json";
	public String ACKNOWLEDGEMENT_POST_URL = "/acknowledgements.json";
	private static final String FIREWALL_AUTHORITY = "com.schand.mystudygear.com.edutoriptables.accesslistcontentprovider";
	private static final String FIREWALL_TABLE_NAME = "accesslist";
	public static final Uri FIREWALL_CONTENT_URI = Uri.parse("content://"+ FIREWALL_AUTHORITY + "/" + FIREWALL_TABLE_NAME);
	private static final String WRK_APPS_AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.workspaceappscontentprovider";
	private static final String WRK_APPS_TABLE_NAME = "workspace_apps";
	public static final Uri WORKSPACE_APPS_URI = Uri.parse("content://"+ WRK_APPS_AUTHORITY + "/" + WRK_APPS_TABLE_NAME);
	/*URL CONSTANTS*/
	public String SERVER_IP;
	/**
	 * Re-read from device settings, together with the IP above, at the start of every syncMessages
	 * call, so a changed server address takes effect on the next sync without recreating the
	 * service.
	 */
	public int SERVER_PORT;

	protected static final String CONFIG_POST_URL = "/post_user_config.json";
	protected static final String FIRWALL_IPS_URL = "/get_firewall_list.json";
	protected static final String WORKSPACE_APPS_URL = "/get_workspace_apps.json";
	private static final String TIME_URL = "get_server_time.json";
	private static String SEND_BOOKS_LIST_URL = "/post_user_book_collection/";
	private static final String GET_BOOK_URL = "/ibooks/ibook_info/";
	protected static final String TIPS_URL = "/get_tip.json";
	protected static final String DAY_QUOTE_URL = "/get_quote.json";
	protected static final String DAY_QUOTE_SUCCESS_URL = "";
	protected static final String GET_CDN_CONFIG_URL = "/get_cdn_config/";
	private static final String USER_DETAIL_JSON = "/user_detail.json";
	protected static final String USER_TIPS_STATUS_URL = "/ack_tip.json";
	public static boolean IS_HTTPS = true;
	public String MESSAGES_GET_URL;
	public String USER_UPDATE_URL;
	private boolean GETTING_LOCATION;
	private static boolean IS_CONFIG_THREAD_RUNNING = false;
	protected boolean IS_CDN_CONFIG_THREAD_RUNNING;
	private static boolean IS_FIREWALL_THREAD_RUNNING = false;
	private static boolean IS_BOOKS_UPDATE_THREAD_RUNNING = false;
	/**
	 * Static guard for the book list step; unlike the thread flags it is raised and cleared on the
	 * sync thread itself, around inline work.
	 */
	private static boolean IS_BOOKS_THREAD_RUNNING = false;
	private static final String USER_MESSAGES_STATUS_URL = "/users/set_messages_status.json";
	protected static final String USER_BUILD_INFO = "/user_build_info.json";
	protected String CHECK_FOR_UPDATES = "/altelin_build_update.json";
	/*Threads*/
	protected boolean IS_DEVICE_EVENTS_THREAD_RUNNING;
	private boolean IS_DETAIL_USAGES_THREAD_RUNNING;

	private NotificationHelper notificationHelper;

	/*Http Host*/
	public HttpHost targetHost;
	/**
	 * Scheme given to targetHost when syncMessages builds it.
	 */
	private String PROTOCOL = "https";
	private NotificationManager mNotificationManager = null;
	private PendingIntent detailsIntent = null;
	/**
	 * Count of newly saved inbox messages, leaving out Content Update ones; reset and filled by
	 * the message saveToDatabase and read right after by downloadLatestMessagesFromServer on the
	 * same thread for the notification and speech text.
	 */
	private int inbox_messages;

	private Context mContext = null;
	/**
	 * Server clock in milliseconds, updated by writeLatestSyncTime; writeLastSyncTime stores it as
	 * a step's last sync time, so it stays 0 until a server time has been read.
	 */
	private long requestTime = 0;

	/**
	 * Title of the notifications posted by handleEvent.
	 */
	private static final String title = "Syncing ....";
	private Notification notification = null;

	/**
	 * Returns null, so the service can only be started, not bound; all work arrives through
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Built once per service instance and shared by every sync thread: one Gson, the
		// notification helper, whose Handler is tied to the thread running onCreate, and the HTTPS
		// setting and device id, which are read here rather than on each start.
		mGson = new GsonBuilder().create();
		mContext = this;
		notificationHelper=new NotificationHelper(this, new Handler());
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		detailsIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		IS_HTTPS = DeviceUtils.isHttps(mContext);
		deviceId = DeviceUtils.getDeviceId(mContext);
	}
	/**
	 * Volatile, and also raised before the worker starts inside the synchronized
	 * initiateMessageSync, because both the sync thread and the test results worker call that
	 * method; the worker's clear on exit has to be seen by the next caller on another thread.
	 */
	private volatile boolean IS_MESSAGE_THREAD_RUNNING = false;
	private boolean IS_ACK_THREAD_RUNNING = false;
	private boolean IS_TEST_RESULTS_THREAD_RUNNING = false;
	private String EVENTS_POST_URL = "/users/user_activity.json";

	protected boolean IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
	protected boolean IS_TIPS_MESSAGES_THREAD_RUNNING = false;
	protected boolean IS_HOME_WORK_THREAD_RUNNING = false;
	protected boolean IS_USER_BUILD_INFO_THREAD_RUNNING = false;
	private boolean IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
	private boolean IS_USER_PROFILE_THREAD_RUNNING;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Service's default onStartCommand asks for a sticky restart, and such a restart delivers
		// a null intent; returning early keeps later code from reading an action off null.
		if(intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Any exception from starting the sync is printed and swallowed, so a bad start does not
		// take down the service.
		try {
			initiateSync(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private void initiateSync(final Intent intent) {
		try {
			// With no network a warning notification is posted and nothing runs; if the
			// connectivity check itself throws, the sync goes ahead anyway.
			if(!NetworkUtils.hasNetworkConectivity(this)) {
				notificationHelper.createSimpleNotification(R.drawable.launcher_icon_msg, "Network Issue!", "Network Unavailable...",102);
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		notificationHelper.createSimpleNotification(R.drawable.sync, "Syncing!", "Sync in progress...",101);
		// All network work runs off the main thread: the server time is fetched first so
		// requestTime is current before any step records a last sync time, then syncMessages runs
		// the steps.
		new Thread() {
			@Override
			public void run() {
				Log.d("Sync","In signin thread");
				writeLatestSyncTime();
				syncMessages(intent);
				// Runs once syncMessages returns; threads that syncMessages started may still be
				// working at that point.
				mNotificationManager.cancel(NOTIFICATION_ID);
			}
		}.start();
	}

	private double mLocationLatitude = 0.0, mLocationLongitude = 0.0;
	private float mLocationAccuracy = 0.0f;
	private void syncMessages(final Intent intent) {
		// Despite the name this dispatches every sync step; the action string decides which steps
		// take part, and each initiate method checks it on its own.
		String action = intent.getAction();
		// Host, port and identity are refreshed on each run and kept in fields because the worker
		// threads started below read them after this method returns.
		SERVER_IP = DeviceUtils.getServerIp(mContext);
		SERVER_PORT = DeviceUtils.getServerPort(mContext);
		String altelinId = DeviceUtils.getAltelinID(mContext, TAG);
		// A stored, non-empty user ID yields the numeric user id as requesterId; an absent or
		// empty one falls back to deviceId.
		if(altelinId !=null && !altelinId.isEmpty()){
			requesterId = ""+DeviceUtils.getUserIdFromAltelinId(altelinId);
		}
		else{
			requesterId = deviceId;
		}
		ALTELIN_ID = altelinId != null ? altelinId : "ES-01016";//default fake ID to avoid null pointer exception
		// When the ID is null and the action is not create-user, neither branch runs and any
		// password left from an earlier run on this instance is kept; the default on the next line
		// only replaces null.
		if(action.equals("com.schand.mystudygear.com.altelin.data.send.createuser")) {
			ALTELIN_PASSWORD = "<DEFAULT_PASSWORD>";
		} else if(altelinId !=null){
			ALTELIN_PASSWORD = DeviceUtils.getUserPassword(mContext, altelinId);
		}
		ALTELIN_PASSWORD = ALTELIN_PASSWORD != null ? ALTELIN_PASSWORD : "<DEFAULT_PASSWORD>";//default password
		/*Set target host here*/
		targetHost = new HttpHost(SERVER_IP, SERVER_PORT, PROTOCOL);
		Log.e("intent action", " intent action" + action);
		boolean isChipTypeOpenEncrypted = Constants.CHIP_TYPE_OPEN_ENCRYPTED;
		// targetHost is built just above, before any step starts. The first four steps run to
		// completion on this thread, in this order, so store URL, web URL, access data and the
		// book list are settled before the threaded steps begin.
		initiateStoreUrlSync(action);
		initiateTimesUrlSync(action);
		initiateCompleteAccessDataSync(action);
		initiateBooksSync(action);
		// From here each step starts its own thread when its action matches and its flag is clear,
		// so these calls return at once and the steps run side by side.
		initiateMessageSync(action);
		initiateAckSync(action);
		initiateTestResultsSync(action);
		initiateUsageSync(action);
		initiateProfileSync(action);
		initiateDetailsUsageSync(action);
		initiateDeviceEvents(action);
		initiateHomeworkSync(action);
		initiateApplicationUpdate(action);
		// The build info post is made only when the installed version differs from the one saved
		// after the last successful post.
		if(isNewBuild()) {
			initiateUserBuildInfoSync(action);
		}
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

	/**
	 * Returns true when the saved version is missing or different, or the package lookup fails;
	 * equalsIgnoreCase against a null saved value is false, so a first run counts as new. Example:
	 * saved 2.1 and installed 2.1 give false, saved 2.1 and installed 2.2 give true.
	 */
	private boolean isNewBuild() {
		String storedUserBuildInfo = FileUtils.getFileData("/data/data/com.schand.mystudygear/user_build_info");
		String buildInfo;
		try {
			buildInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			if (buildInfo.equalsIgnoreCase(storedUserBuildInfo)) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return true;
	}

	/**
	 * Runs only for the sync-all action: posts the installed version with the user ID and device
	 * id, wrapped in a user_build_info object, and saves the version locally once the server
	 * answers with any non-blank text, which stops isNewBuild from asking again.
	 */
	private void initiateUserBuildInfoSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if (!IS_USER_BUILD_INFO_THREAD_RUNNING && isSyncAll) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Cleared again on each way out of this run: both early returns and the end of
					// the method reset it.
					IS_USER_BUILD_INFO_THREAD_RUNNING = true;
					Log.e(TAG, "qod");
					
					try {
						JSONObject jUserBuildInfoJson = new JSONObject();
						String userBuildInfo;
						userBuildInfo = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

						jUserBuildInfoJson.put("user_id", DeviceUtils.getAltelinID(mContext));
						jUserBuildInfoJson.put("deviceid", deviceId);
						jUserBuildInfoJson.put("build_info", userBuildInfo);
						
						JSONObject jUserBuildInfo = new JSONObject();
						jUserBuildInfo.put("user_build_info", jUserBuildInfoJson);
						
						// The reply body is not parsed; any non-blank text counts as success.
						String retVal = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jUserBuildInfo, USER_BUILD_INFO, mContext);
						try {
							if (retVal == null || retVal.trim().isEmpty() || "".equals(retVal.trim())) {
								IS_USER_BUILD_INFO_THREAD_RUNNING = false;
								return;
							}
							writeUserBuildInfo(userBuildInfo);
						} catch (Exception e) {
							e.printStackTrace();
							IS_USER_BUILD_INFO_THREAD_RUNNING = false;
							return;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					IS_USER_BUILD_INFO_THREAD_RUNNING = false;
				}
			}).start();
		}
	}

	/**
	 * Overwrites the version file that isNewBuild reads; FileWriter without append truncates
	 * first, so the file holds only the latest version string.
	 */
	private void writeUserBuildInfo(String buildInfo){
		try {
			File file = new File("/data/data/com.schand.mystudygear/user_build_info");

			if (!file.exists()) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(buildInfo);
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initiateCDNConfig(final String action) {
		/*Important,All, CDN sync*/
		if(!IS_CDN_CONFIG_THREAD_RUNNING) {
			if(action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important") 
					|| action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all")
					|| action.equalsIgnoreCase("com.altelin.cdn.config.sync")) {
				if(DeviceUtils.getAltelinID(mContext, TAG) == null) {
					return;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_CDN_CONFIG_THREAD_RUNNING = true;
						String ipAddress;
						try {
							WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
							WifiInfo info = manager.getConnectionInfo();
							ipAddress = Formatter.formatIpAddress(info.getIpAddress());
						} catch (Exception e1) {
							try {
								e1.printStackTrace();
								IS_CDN_CONFIG_THREAD_RUNNING = false;
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
							IS_CDN_CONFIG_THREAD_RUNNING = false;
							return;
						}
						
						try {
							JSONObject jCDNJson = new JSONObject();
							jCDNJson.put("ipAddress", ipAddress);
							if (mLocationLatitude != 0) {
								jCDNJson.put("altitude", mLocationLatitude);
							}
							if (mLocationLongitude != 0) {
								jCDNJson.put("longitude", mLocationLongitude);
							}
							if (mLocationAccuracy != 0) {
								jCDNJson.put("accuracy", mLocationAccuracy);
							}							
							
							String query = GET_CDN_CONFIG_URL + DeviceUtils.getUserID(mContext, TAG) + ".json";
							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), "", query, mContext);
							try {
								if (response == null) {
									IS_CDN_CONFIG_THREAD_RUNNING = false;
									return;
								}
								File cdnFile = new File("/data/data/com.schand.mystudygear/cdn.json");
								if (cdnFile.exists()) {
									cdnFile.delete();
								}
								FileUtils.writeFileData(cdnFile, response);
							} catch (Exception e) {
								e.printStackTrace();
								IS_CDN_CONFIG_THREAD_RUNNING = false;
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						IS_CDN_CONFIG_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}

	}

	private boolean isUserEnrolled() {
		Log.d("Sync","Calling is User enrolled");
		String altelinID = DeviceUtils.getAltelinID(mContext, TAG);
		UserEntry userEntry = UserEntry.getUser(mContext, altelinID);
		String protocol = DeviceUtils.isHttps(mContext) ? "https" : "http";
		HttpHost targetHost = new HttpHost(DeviceUtils.getServerIp(mContext), DeviceUtils.getServerPort(mContext), protocol);
		JSONObject jSubmitReportObject = new JSONObject();
		try {
			jSubmitReportObject.put("edutorid", altelinID);
		} catch (JSONException e1) {
			Log.d("Sync","exception: " + e1);
			e1.printStackTrace();
		}
		String jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jSubmitReportObject, "/get_user_status.json", mContext);
		Log.d("Sync","response string: " + jSubmitReportObjectResult);
		try{
			JSONObject jResponse = new JSONObject(jSubmitReportObjectResult);
			requestTime = jResponse.getLong("server_time_in_seconds") * 1000L;
			boolean isEnrolled = jResponse.getBoolean("isenrolled");
			if (jResponse.has("print")) {
				boolean print = jResponse.getBoolean("print");
				SharedPreferences pref = getSharedPreferences("FACULTY_NOTES_PRINT_STATUS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("FACULTY_NOTES_PRINT", print);
				editor.commit();
				
			}
			if(isEnrolled){
				userEntry.is_activated = 1;
			}else{
				userEntry.is_activated = 0;
			}
			Log.d("UpdateUser", "Sync service 2: "+userEntry.is_activated);
			UserEntry.updateUser(mContext, userEntry);
			return isEnrolled;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Runs for the sync-all and apps-updated actions: reports the installed APKs to the update
	 * endpoint and turns each APK the server lists into a download row; when the server lists
	 * none, the APK download folder on external storage is deleted.
	 */
	private void initiateApplicationUpdate(final String action) {
		boolean isAppUpdate = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.android.apps.updated");
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		
		/*Important,All, APPLICATION UPDATE sync*/
		if(!IS_APPLICATION_UPDATE_THREAD_RUNNING) {
			if(isSyncAll || isAppUpdate) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Cleared at the end of run; each early return below clears it first.
						IS_APPLICATION_UPDATE_THREAD_RUNNING = true;
						JSONObject rectEntryObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						
						/*Altelin List*/
						List<APKFileEntry> apkList = null;
						String retVal = null;
						try {
							/*For Server*/
							APKFileEntry altelinAPKPortalFileEntry = new APKFileEntry(getPackageManager(), "com.altelin.edm.samsung");
							try {
								JSONObject json = new JSONObject(mGson.toJson(altelinAPKPortalFileEntry));
								jsonArray.put(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} catch (PackageManager.NameNotFoundException e1) {

						}

						apkList = getAltelinApks();
						for (APKFileEntry apkFileEntry : apkList) {
							try {
								// Each APK entry goes through Gson to JSON text and back into a
								// JSONObject so it can join the org.json array.
								jsonArray.put(new JSONObject(mGson.toJson(apkFileEntry)));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						System.out.println(jsonArray);
						try {
							// The array is stored as its JSON text, so the apps value in the
							// request is a string holding the array rather than a nested array.
							rectEntryObject.put("apps", jsonArray.toString());
						} catch (JSONException e2) {
						}
						try {
							retVal = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), rectEntryObject, CHECK_FOR_UPDATES, mContext);
							// Fetches the server time again after the post, refreshing requestTime
							// and the last sync time file.
							writeLatestSyncTime();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						Log.e("APP_JSON", "**"+retVal+"::");
						try {
							// A null reply takes the same path as an empty app list: the whole
							// download folder, with any APKs fetched earlier, is removed.
							if(retVal == null) {
								deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
								IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
								return;
							}
							/*Read JSON String Here*/
							JSONObject jObject = new JSONObject(retVal);
							// Only a non-empty object with an apps key is read; any other valid
							// JSON object also clears the download folder.
							if(jObject.length() > 0 && jObject.has("apps")) {
								Gson gson = new Gson();
								String jsonString = jObject.get("apps").toString();
								// Gson maps each element onto ApkDownloadEntry by field name;
								// file_hash, file_name, file_size and file_url are the ones
								// createApkDownload reads.
								ApkDownloadEntry[] ignApk = gson.fromJson(jsonString, ApkDownloadEntry[].class);
								if(ignApk != null) {
									if(ignApk.length == 0) {
										deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
										IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
										return;
									}
									// Reached only after the empty case has returned, so index 0
									// exists here.
									Log.e("APK_UPDATE","ignApk " +ignApk[0].file_hash);
									for (int i = 0; i < ignApk.length; i++) {
										ApkDownloadEntry apkDownloadEntry = ignApk[i];
										createApkDownload(apkDownloadEntry);
									}
								}
							} else {
								deletePreviousApplications(new File("/mnt/sdcard/.altelin/"));
							}
						} catch(JsonSyntaxException e) {

							// Parse errors end the step without touching the download folder;
							// stack traces print only in debug builds.
							if(Constants.DEBUG) {
								e.printStackTrace();
							}

						} catch(JSONException e) {
							if(Constants.DEBUG) {
								e.printStackTrace();
							}
						} catch(Exception e) {
							if(Constants.DEBUG) {
								e.printStackTrace();
							}
						}
						IS_APPLICATION_UPDATE_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}

	}

	/**
	 * Collects every installed package whose Linux uid equals this app's uid, which includes this
	 * app itself and any package sharing its user id. Example: with two other packages sharing the
	 * uid, three entries are returned. A package that vanishes between listing and lookup is
	 * printed and skipped.
	 */
	private List<APKFileEntry> getAltelinApks() {
		List<APKFileEntry> apkList = new ArrayList<APKFileEntry>();
		int applicationUID = getApplicationInfo().uid;
		final PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.uid == applicationUID) {
				try {
					apkList.add(new APKFileEntry(pm, packageInfo.packageName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return apkList;
	}


	/**
	 * Deletes depth first, so files inside each directory go before the directory itself. When the
	 * path is missing or not a directory, listFiles returns null and only the final delete is
	 * tried; failed deletes are ignored.
	 */
	public static void deletePreviousApplications(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deletePreviousApplications(f);
				} else {
					f.delete();
				}
			}
		}
		file.delete();
	}

	/**
	 * Asks the server for its time, which is compared with currentTimeMillis below and so handled
	 * as milliseconds, stores it in requestTime and in lastsynctime.txt, and keeps the
	 * TimeSynchronizer offset in line with the device clock.
	 */
	private void writeLatestSyncTime(){
		long time = 0;
		try {
			JSONObject jResponseTime = NetworkUtils.getJsonResponseTime(new JSONObject(), mContext, TIME_URL);
			if(jResponseTime != null) {
				time = jResponseTime.getLong("time");
				requestTime = time;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try{
			File f = new File("/data/data/" + mContext.getPackageName() + "/lastsynctime/lastsynctime.txt");
			// The file and its folder are created even when the time fetch failed, but it is
			// written only for a positive time, so a failed fetch leaves the earlier value in
			// place.
			if(!f.exists()){
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
			if(time > 0) {
				FileUtils.writeFileData(f, ""+time);
				TimeSynchronizer timeSynchronizer = TimeSynchronizer.getInstance(this);
				long nserverTime = time;
				long systemNow = System.currentTimeMillis();
				// Long division truncates toward zero, so the check passes for any gap under two
				// hours. Example: server 10:00:00 and device 11:59:00 differ by 7,140,000 ms,
				// giving -1, and the stored offset is cleared; a gap of exactly 7,200,000 ms gives
				// 2 and the offset is recorded.
				if(Math.abs((nserverTime-systemNow)/(1000*60*60)) <= 1) {
					timeSynchronizer.clearValues();
				} else {
					timeSynchronizer.updateSystemAndPortalDiff(nserverTime, systemNow);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Queues one APK download in the DownloadEntry provider, keyed by file hash and user id: an
	 * existing row only has its status reset to start_download, while a new row gets the full
	 * entry with its own folder under the APK directory.
	 */
	private void createApkDownload(ApkDownloadEntry apkEntry) {
		// Seconds, not milliseconds, despite the name; used for both time stamps and as the folder
		// name, so a value of 5000 gives a folder named 5000 under the APK directory.
		long downloadMillis = Calendar.getInstance().getTimeInMillis() / 1000L;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("check_hash", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DownloadEntry downloadEntry = new DownloadEntry(0, apkEntry.file_hash, apkEntry.file_name, "", apkEntry.file_size, downloadMillis, downloadMillis, apkEntry.file_url, null, jsonObject.toString(), "start_download", (""+DeviceUtils.getUserID(mContext, "Apk Sync Service")), "false", 0,0L,null, ("/mnt/sdcard/.altelin/"+downloadMillis), 0L);
		downloadEntry.broadcastIntent = "com.schand.mystudygear.com.altelin.android.downloaded.control.message";
		ContentValues values = downloadEntry.getVlaues();
		ContentValues updateValues = new ContentValues();
		updateValues.put("status", "start_download");
		// update matches on request_id and user_id. If it throws, the full row is inserted and
		// count becomes 1 so the second insert below is skipped; if it matched no rows, the full
		// row is inserted there instead.
		int count = 0;
		try {
			count = getContentResolver().update(DownloadEntry.CONTENT_URI, updateValues, "request_id=? and user_id=?", new String[] {apkEntry.file_hash, (""+DeviceUtils.getUserID(mContext, "Create apk download"))});
			Log.e("APK_UPDATE","up "+count);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Uri newUri = mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
				Log.e("APK_UPDATE"," "+newUri);
				count = 1;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if(count == 0) {
			try {
				Uri newUri = mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
				Log.e("APK_UPDATE"," "+newUri);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Pulls the user and profile JSON and writes them to the user, profile and user status rows.
	 * Returns false only when a non-JSON exception occurs, for example a null reply or a user
	 * object without a profile key; JSON errors are printed and still return true. The caller
	 * ignores the result.
	 */
	private boolean getUserProfile(String altelinID) {
		try {
			Gson profileGson = new GsonBuilder().create();
			UserEntry userEntry = null;
			ProfileDataEntry profileDataEntry;
			try {
				JSONObject jsonResponseUserJson = NetworkUtils.getUserJson(altelinID, mContext);
				// After the flag is set for an empty reply, getJSONObject below throws
				// JSONException on that empty object, so nothing is written and the method still
				// returns true.
				if(jsonResponseUserJson != null && jsonResponseUserJson.length() == 0) {
					//means password has been changed
					Preferences.getInstance(mContext).setIsPasswordChanged(true);
				}
				JSONObject userObject = jsonResponseUserJson.getJSONObject("user");
				// profile is taken out of the user object before Gson reads it, so UserEntry is
				// built without the nested object and the profile is parsed on its own.
				JSONObject profileObject = new JSONObject(userObject.remove("profile").toString());
				userEntry = profileGson.fromJson(userObject.toString(), UserEntry.class);
				profileDataEntry = profileGson.fromJson(profileObject.toString(), ProfileDataEntry.class);
				// The profile's user_id is replaced with the local numeric user id, whatever the
				// server sent.
				profileDataEntry.user_id = DeviceUtils.getUserID(mContext, TAG);

				if(userEntry != null) {
					Log.d("UpdateUser", "Sync service 1: "+userEntry.is_activated);
					UserEntry.updateUser(mContext, userEntry);
				}
				if(profileDataEntry != null) {
					ProfileDataEntry.updateProfile(mContext, profileDataEntry);
				}
				// Only the screen name is copied into the user status row, which is matched on the
				// stored ID.
				UserStatusEntry userStatus = UserStatusEntry.getUser(mContext, altelinID);
				userStatus.setScreenname(profileDataEntry.device_screen_name);
				ContentValues statusValues = UserStatusEntry.getContentValues(userStatus);
				mContext.getContentResolver().update(UserStatusEntry.CONTENT_URI, statusValues, "altelin_id=?", new String[] {altelinID});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	/**
	 * Runs only for the get-homeworks action: posts device_id to the test results endpoint for
	 * this user, stores the returned results and announces the count by notification and speech.
	 */
	private void initiateHomeworkSync(final String action) {
		if (!IS_HOME_WORK_THREAD_RUNNING) {
			if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.get.homeworks")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_HOME_WORK_THREAD_RUNNING = true;
						try {
							int userId = DeviceUtils.getUserID(mContext, "get test results");
							String query = HOME_WORKS_GET_URL + "/" + userId + ".json";
							Log.e("URL",query);
							JSONObject jTestResultsRequest = new JSONObject();
							jTestResultsRequest.put("device_id", deviceId);

							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jTestResultsRequest, query, mContext);
							try {								
								// A null reply makes Gson return null and is caught by the empty
								// check; a reply that is not a JSON array throws and ends in the
								// catch below; both paths clear the flag.
								TestResultEntry[] testResults = mGson.fromJson(response, TestResultEntry[].class);
								if (testResults == null || testResults.length == 0) {
									handleEvent("No test results to recovery", EventLogEntry.EventLogType.USER, null);
									IS_HOME_WORK_THREAD_RUNNING = false;
									return;
								}
								int saveToDatabase = saveToDatabase(testResults, userId);
								// Example: 3 inserted rows give the spoken text saved 3 new test
								// results, while 1 gives the singular form.
								if (saveToDatabase > 0) {
									handleEvent(("test results New " + ((saveToDatabase > 1 ? "messages" : "message"))), EventLogEntry.EventLogType.USER, null);
									DeviceUtils.speakOut(mContext, "saved " + (saveToDatabase) + " new " + ((saveToDatabase > 1 ? "test results" : "test result")));
								} else {
									handleEvent(("No new test results saved "), EventLogEntry.EventLogType.USER, null);
								}

								if (saveToDatabase < 1) {
									IS_HOME_WORK_THREAD_RUNNING = false;
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								IS_HOME_WORK_THREAD_RUNNING = false;
								return;
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
						IS_HOME_WORK_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}
	}

	/**
	 * Counts the rows the provider accepted, taking a non-null insert Uri as success.
	 * last_modified is set from submission_time first because the upload path matches rows on uid
	 * and last_modified.
	 */
	private int saveToDatabase(TestResultEntry[] testResults,int userId){
		int num_messages = 0;
		for (TestResultEntry testResultEntry : testResults) {
			testResultEntry.last_modified = testResultEntry.submission_time;
			Uri test_result_uri = mContext.getContentResolver().insert(TestResultEntry.CONTENT_URI, TestResultEntry.getContentValues(testResultEntry));
			if(test_result_uri != null){
				num_messages ++;
			}
		}
		return num_messages;
	}
	/**
	 * True when the book file or its unpacked folder (the name without extension) is in the
	 * internal books folder, or the catalog finds the book at the power chip location. Example: a
	 * book named physics.zip is found as books/physics.zip or as books/physics.
	 */
	private boolean hasBook(BookEntry bookEntry) {
		String bookPath = "/data/data/com.schand.mystudygear/books/"+FileUtils.getNameWithoutExtension(bookEntry.bookName);
		File file = new File("/data/data/com.schand.mystudygear/books/"+bookEntry.bookName);
		if(!file.exists() && !new File(bookPath).exists()) {
			if(CatalogManager.getInstance().hasBookAtLocation(bookEntry.bookName, new File(Constants.getPowerChipLocation()))) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * synchronized on the service, so two callers cannot interleave the update-then-insert for the
	 * same hash. Unlike createApkDownload, the update writes the full values, so an existing row
	 * for the same hash and user gets the fresh URL and times.
	 */
	private synchronized void createBookDownload(BookEntry bookEntry) {
		try {
			long downloadMillis = Calendar.getInstance().getTimeInMillis() / 1000L;
			String isPackage = Utils.isPackage(bookEntry.bookName) ? "true" : "false";
			// Without a URL no row is written, yet the start broadcast below is still sent.
			if (bookEntry.bookUrl != null) {
				DownloadEntry downloadEntry = new DownloadEntry(0, bookEntry.bookHash, bookEntry.bookName, "", bookEntry.bookSize, downloadMillis, downloadMillis, bookEntry.bookUrl, null, "{\"check_hash\":true}", "start_download", (""+DeviceUtils.getUserID(mContext, SyncService.class.getName())), isPackage, 0, 0L, null, "/data/data/com.schand.mystudygear/books/", 0L);
				// Archives unpack into a folder named after the book without its extension, the
				// same folder hasBook looks for.
				downloadEntry.extract_des_dir = "/data/data/com.schand.mystudygear/books/" + FileUtils.getNameWithoutExtension(bookEntry.bookName);
				downloadEntry.broadcastIntent = "com.altelin.android.books.updated";
				ContentValues values = downloadEntry.getVlaues();
				int count = 0;
				try {
					count = getContentResolver().update(DownloadEntry.CONTENT_URI, values, "request_id=? and user_id=?", new String[] {bookEntry.bookHash, (""+DeviceUtils.getUserID(mContext, SyncService.class.getName()))});
				} catch (Exception e) {
					e.printStackTrace();
					try {
						mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
						count = 1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if(count == 0) {
					try {
						mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			Intent intent = new Intent("com.schand.mystudygear.com.altelin.start.download");
			// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state
			// get the broadcast, which Android otherwise skips.
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************MESSAGES**************************************/
	protected ArrayList<MessageString> saveToDatabase(MessageEntry[] messages, int userId) {
		// Returns the ids to report back as received. Duplicates are added and skip the control
		// branch, going through the plain save with the duplicate flag set; new Control Message,
		// Timetable or Micro Scheduler entries go to ControlMessage and are added only if it
		// handles them; any other new entry is added when its save succeeds and, unless it is a
		// Content Update, counted in inbox_messages. Example: one new Content Update and one new
		// entry of another type, both saved, return two ids and leave inbox_messages at 1.
		inbox_messages = 0;
		ArrayList<MessageString> messageIds = new ArrayList<MessageString>(messages.length);
		boolean isDuplicate = false;
		for(MessageEntry messageEntry : messages)
		{
			try {
				isDuplicate = false;
				if(isDuplicateMessage(messageEntry, userId)) {
					messageIds.add(new MessageString(messageEntry.message_id));
					isDuplicate = true;
				}
				if(!isDuplicate && isControlMessage(messageEntry)) {
					Log.d(TAG," Is a Control Message");
					ControlMessage controlMessage = new ControlMessage(mContext, messageEntry, userId);
					if(controlMessage.handleMessage()){
						messageIds.add(new MessageString(messageEntry.message_id));
					}
					// The control message is stored whatever handleMessage returned.
					messageEntry.saveToDataBase(mContext, ""+userId, isDuplicate);
				} else if(messageEntry.saveToDataBase(mContext, ""+userId, isDuplicate)) {
					messageIds.add(new MessageString(messageEntry.message_id));
					if(!messageEntry.message_type.equalsIgnoreCase("Content Update")) {
						inbox_messages += 1;
					}
				}
			} catch (Exception e) {
				// A failure on one message is printed and the loop moves on, so one bad entry does
				// not stop the rest.
				e.printStackTrace();
			}        
		}
		return messageIds;
	}
	/**
	 * Matches the three control types without regard to case; a null type throws inside the try
	 * and counts as not a control message.
	 */
	private boolean isControlMessage(MessageEntry messageEntry) {
		try {
			String messageType = messageEntry.getMessage_type();
			return (messageType.equalsIgnoreCase("Control Message") 
					|| messageType.equalsIgnoreCase("Timetable") || messageType.equalsIgnoreCase("Micro Scheduler"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when a row already exists for this recipient and message id. A failed query counts as
	 * not a duplicate, so the message is treated as new.
	 */
	private boolean isDuplicateMessage(MessageEntry messageEntry, int userId) {
		Cursor msgCursor = null;
		try{
			msgCursor = mContext.getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION, "recipient_id=? and message_id=?",new String[]{""+userId,messageEntry.message_id}, null);
			if((msgCursor != null && msgCursor.getCount() > 0)) {
				msgCursor.close();
				return true;
			}
		} catch(Exception e ) {
			e.printStackTrace();
		} finally {
			if(msgCursor != null) {
				msgCursor.close();
			}
		}
		return false;
	}
	public void display(MessageEntry[] messageEntries){
		for(int i=0; i<messageEntries.length; i++){
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setTime() {
		try {
			if(!DeviceUtils.isConnectivityEnabled(mContext)) {
				return;
			}
			try {
				JSONObject jResponseTime = NetworkUtils.getJsonResponseTime(new JSONObject(), mContext, TIME_URL);
				if(jResponseTime != null) {
					long time = jResponseTime.getLong("time");
					SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss z");
					df.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
					SystemClock.setCurrentTimeMillis(time);
					AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					alarm.setTimeZone("Asia/Calcutta");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs inline on the sync thread for the sync-all, books and important actions. The full
	 * access list is fetched only when the server's last purchase time is newer than the stored
	 * one; after a successful write to the database the time is stored and every listed book not
	 * on the device gets a download row. The QR code step then runs on each of these actions
	 * regardless.
	 */
	private void initiateCompleteAccessDataSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		boolean isSyncBooks = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.books");
		boolean isSyncImportant = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important");
		if (isSyncAll || isSyncBooks || isSyncImportant) {

			try {
				long lastPurchaseTime = getLastPurchaseTime();
				if(isAccessDataObsolete(lastPurchaseTime)) {
					String jCompleteBooksInfo = NetworkUtils.getJsonResponse(mContext, GET_COMPLETE_ACCESSDATA_URL);
					if (!TextUtils.isEmpty(jCompleteBooksInfo)) {
						AccessInfoWriter infoWriter = new AccessInfoWriter(mContext);
						if (infoWriter.parseAndWriteToDb(jCompleteBooksInfo)){
							// Stored only after parseAndWriteToDb reports success; the books-info
							// broadcast below goes out either way once the data was judged out of
							// date.
							Preferences.getInstance(mContext).setLastPurchaseTime(lastPurchaseTime);
							// each accessible book not yet on the device gets its download row
							for (BookEntry bookEntry : mGson.fromJson(jCompleteBooksInfo, BookEntry[].class)) {
								if (!hasBook(bookEntry)) {
									createBookDownload(bookEntry);
								}
							}
						}
					}
					Intent intent = new Intent("com.altelin.books.info.updated");
					mContext.sendBroadcast(intent);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			/*Get QrInfo*/
			initiateAssetQrCodeSync();
		}
	}
	
	/**
	 * Inserts each QR record the server lists that the local table does not already contain, using
	 * QrInfo's equals for the comparison. A null reply gives a null array from Gson, and that and
	 * any other failure are logged and end the step.
	 */
	private void initiateAssetQrCodeSync() {
		try {
			String response = NetworkUtils.getJsonResponse(mContext, GET_QR_CODES);
			Gson gson = new Gson();
			QrInfo[] qrInfos = gson.fromJson(response,QrInfo[].class);
			List<QrInfo> qrInfoList = QrInfoManager.getAllRecords();
			for(int index = 0 ; index < qrInfos.length ;index++){
				if(qrInfoList != null && qrInfoList.contains(qrInfos[index])){
					//skip dont insert
				}
				else{
					android.util.Log.d(TAG, "initiateAssetQrCodeSync:Insert" + qrInfos[index].toString());
					QrInfoManager.insertAndGetRecord(qrInfos[index]);
				}
			}
		}catch(Exception e){
			android.util.Log.d(TAG, "initiateAssetQrCodeSync: failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when the reply is empty, lacks last_content_purchased or fails to parse, which
	 * isAccessDataObsolete treats as up to date.
	 */
	private long getLastPurchaseTime() {
		String response = NetworkUtils.getJsonResponse(mContext, "/api/v2/user/last_content_purchased");
		long lastPurchaseTime = -1;
		if (!TextUtils.isEmpty(response)){
			try{
				JSONObject jData = new JSONObject(response);
				if (jData.has("last_content_purchased")){
					lastPurchaseTime = jData.getLong("last_content_purchased");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lastPurchaseTime;
	}

	/**
	 * Example: a server value of 1700 against a stored 1600 is newer and returns true; 1600
	 * against 1600, or a missing value of -1, returns false.
	 */
	private boolean isAccessDataObsolete(long lastPurchaseTime) {
		if (lastPurchaseTime > 0) {
			long prevLastPurchaseTime = Preferences.getInstance(mContext).getPrevLastPurchaseTime();
			return lastPurchaseTime > prevLastPurchaseTime;
		} else {
			return false;
		}
	}

	/**
	 * Runs inline for the sync-all and important actions and stores the url field of the reply in
	 * Preferences. Any failure, such as a null reply or a missing url key, is printed and leaves
	 * the stored value as it was.
	 */
	private void initiateStoreUrlSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		boolean isSyncImportant = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important");
		if (isSyncAll || isSyncImportant) {
			try {
				String url = "/api/v2/user/get_store_url";
				String response = NetworkUtils.getJsonResponse(mContext, url);
				JSONObject jsonObject = new JSONObject(response);
				String baseUrl = jsonObject.getString("url");
				Preferences.getInstance(mContext).setStoreUrl(baseUrl);

			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}
	/**
	 * Same pattern as initiateStoreUrlSync for a second URL, which is stored with setTimesUrl.
	 */
	private void initiateTimesUrlSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		boolean isSyncImportant = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important");
		if (isSyncAll || isSyncImportant) {
			try {
				String url = "/api/v2/user/get_ignitor_web_url";
				String response = NetworkUtils.getJsonResponse(mContext, url);
				JSONObject jsonObject = new JSONObject(response);
				String baseUrl = jsonObject.getString("url");
				Preferences.getInstance(mContext).setTimesUrl(baseUrl);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}


	/**
	 * Runs inline on the sync thread for the sync-all, books and important actions, behind a
	 * static flag raised before the work starts. It fetches the user's book list, hands it to
	 * onBookListReceived, and then, once the step has started, always recounts the enabled books
	 * and broadcasts the books-info update.
	 */
	private void initiateBooksSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		boolean isSyncBooks = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.books");
		boolean isSyncImportant = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important");
		if ((isSyncAll || isSyncBooks || isSyncImportant) && !IS_BOOKS_THREAD_RUNNING) {
			/*Getting book details*/
			IS_BOOKS_THREAD_RUNNING = true;
			Cursor cursor = null;
			try {
				String booksJsonResponse = null;
				try {
					// Posts an empty body; the user id is part of the path, so user 42 gives
					// /ibooks/user_ibooks/42.json.
					String accessUserBooksIdsString = GET_BOOKS_LIST_URL
							+ DeviceUtils.getUserID(mContext, TAG) + ".json";
					booksJsonResponse = NetworkUtils.executePostDataResponse(
							targetHost, new BasicHttpContext(), "",
							accessUserBooksIdsString, mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (booksJsonResponse == null) {
					IS_BOOKS_THREAD_RUNNING = false;
					// Returning inside the try still runs the finally block, so the count and
					// broadcast happen even when the list could not be fetched; the flag is
					// cleared here because the line after the finally is skipped.
					return;
				}
				onBookListReceived(booksJsonResponse);
			} catch (Exception e1) {
				e1.printStackTrace();
			} finally {
				/*Calculating total enabled books*/
				try {
					String altelinId = DeviceUtils.getAltelinID(this, TAG);
					cursor = getContentResolver().query(
							BookDetailsContentProvider.CONTENT_URI,
							BookDetailsContentProvider.projection,
							"user_id LIKE ? and book_status LIKE ?",
									new String[] {
											altelinId, "enabled" }, null);
					// The catalog total is changed only when at least one enabled book is found,
					// so a count of zero leaves the earlier total in place.
					if (cursor != null && cursor.getCount() > 0) {
						int ecount = cursor.getCount();
						if (ecount != AltelinCatalog.getinstance().getTotalEnabledBooks()) {
							AltelinCatalog.getinstance().setTotalEnabledBooks(ecount);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				Intent intent = new Intent("com.altelin.books.info.updated");
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mContext.sendBroadcast(intent);
			}
			IS_BOOKS_THREAD_RUNNING = false;
		}
	}

	/*Getting List of Enabled Books*/
	private void onBookListReceived(String BookListString) {
		// The raw reply replaces books.json before parsing, so the file holds the last list
		// received even if parsing fails. Status changes are applied for the whole list first,
		// then details are fetched for each book with a non-empty id.
		BookStatusEntry[] bookStatusEntries = null;		
		try {
			File bookList = new File("/data/data/com.schand.mystudygear/books.json");
			if(bookList.exists()) {
				bookList.delete();
			}
			FileUtils.writeFileData(bookList, BookListString);
			bookStatusEntries = BookListReader.getBookListFromJsonString(BookListString);
			if(bookStatusEntries == null) {
				return;
			}
			updateBookStatus(bookStatusEntries);
			for (BookStatusEntry bookStatusEntry : bookStatusEntries) {
				if (!bookStatusEntry.book_id.isEmpty()) {
					updateBookDetails(bookStatusEntry);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*Update book status in contentprovider*/
	private void updateBookStatus(BookStatusEntry[] bookStatusEntries) {
		// Every stored book of this user starts as disabled in the incoming map and with its
		// stored status in the current map; each book the server lists is then set to enabled, and
		// only entries whose two values differ are written. Example: stored A enabled and B
		// enabled, server lists A and C: A is left alone, B is set to disabled, and C, having no
		// current value, gets an update that matches no row until updateBookDetails inserts it.
		String book_id;
		HashMap<String,String> currentStatusMap = new HashMap<String, String>();
		HashMap<String,String> incomingStatusMap = new HashMap<String, String>();
		String altelinId = DeviceUtils.getAltelinID(mContext, TAG);

		Cursor defaultItemsCursor = null;
		try {
			defaultItemsCursor = mContext.getContentResolver().query(
					BookDetailsContentProvider.CONTENT_URI,
					BookDetailsContentProvider.projection,
					"user_id LIKE ? ",
					new String[] { altelinId }, null);
			if (defaultItemsCursor != null) {
				defaultItemsCursor.getCount();
				// moveToFirst on an empty cursor leaves it after the last row, so the loop body
				// never runs.
				defaultItemsCursor.moveToFirst();
				while (!defaultItemsCursor.isAfterLast()) {
					book_id = defaultItemsCursor
							.getString(defaultItemsCursor
									.getColumnIndex("book_id"));
					incomingStatusMap.put(book_id, "disabled");
					currentStatusMap
					.put(book_id,
							defaultItemsCursor
							.getString(defaultItemsCursor
									.getColumnIndex("book_status")));
					defaultItemsCursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			// Only SQLException is caught here; the maps keep whatever rows were read before the
			// failure.
			Log.e(TAG, e.getMessage());
		} finally {
			if (defaultItemsCursor != null) {
				defaultItemsCursor.close();
			}
		}

		for (int i = 0; i < bookStatusEntries.length; i++) {
			incomingStatusMap.put(bookStatusEntries[i].book_id, "enabled");
		}


		for (String booKid : incomingStatusMap.keySet()) {
			if (!incomingStatusMap.get(booKid).equalsIgnoreCase(
					currentStatusMap.get(booKid))) {
				updateBookStatus(booKid, incomingStatusMap.get(booKid));
			}
		}
	}

	/**
	 * Sets book_status for one book of the stored user; ContentResolver.update creates no row when
	 * none matches.
	 */
	private void updateBookStatus(String bookId, String status) {
		ContentValues values = new ContentValues();
		values.put("book_status",
				status);
		String altelinId = DeviceUtils.getAltelinID(mContext, TAG);
		mContext.getContentResolver().update(
				BookDetailsContentProvider.CONTENT_URI,
				values,
				"user_id like ? and book_id like ? ",
				new String[] { altelinId, bookId });
	}

	/*Update book metainfo in contentprovider*/
	private void updateBookDetails(BookStatusEntry bookStatusEntry) {
		// For a book with a non-zero status the details are fetched from the server and inserted
		// or updated. With status 0 an absent book is still inserted, but an existing one is
		// refreshed only when its stored path is the text null/ and a power chip location is
		// known; otherwise no request is made.
		if (bookStatusEntry.status != 0) {
			BookEntry bookEntry = getBookDetails(bookStatusEntry);
			if (!doesBookExists(bookStatusEntry)) {
				/*Insert BookEntry here*/
				BookDetailsManager.insertBookDetails(bookEntry, mContext);
			} else {
				BookDetailsManager.updateBookDetails(bookEntry, mContext);
			}
		} else {
			if (!doesBookExists(bookStatusEntry)) {
				/*Insert BookEntry here.*/
				BookEntry bookEntry = getBookDetails(bookStatusEntry);
				BookDetailsManager.insertBookDetails(bookEntry, mContext);
			} else {
				if (isBookPathNULL(bookStatusEntry)
						&& Constants.getPowerChipLocation() != null) {
					/* Update BookEntry here */
					BookEntry bookEntry = getBookDetails(bookStatusEntry);
					BookDetailsManager.updateBookDetails(bookEntry, mContext);
				}
			}
		}
	}

	/**
	 * True when this user's row for the book has a book_path matching null/; a null cursor or a
	 * query error gives false.
	 */
	private boolean isBookPathNULL(BookStatusEntry bookStatusEntry) {
		String book_id = bookStatusEntry.book_id;
		String altelinId = DeviceUtils.getAltelinID(mContext, TAG);
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection
					, "user_id LIKE ? and book_id LIKE ? and book_path LIKE ?",
					new String[] { altelinId,
					book_id, "null/" },
					null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Posts an empty body to the per-book info path, so book 7 for user 42 gives
	 * /ibooks/ibook_info/7/42.json, and parses the reply with BookReader; a failed request returns
	 * null.
	 */
	private BookEntry getBookDetails(
			BookStatusEntry bookStatusEntry) {
		String jsonString = null;
		try {
			String getBookMetaInfoString = GET_BOOK_URL
					+ bookStatusEntry.book_id + "/" + DeviceUtils.getUserID(mContext, TAG) + ".json";
			jsonString = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), "", getBookMetaInfoString, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonString == null) {
			return null;
		}
		BookEntry singleBookDetailsEntry = BookReader
				.getBookFromJsonString(jsonString);
		return singleBookDetailsEntry;
	}

	/**
	 * True when any row exists for this user and book id; a null cursor or a query failure gives
	 * false, which sends updateBookDetails down the insert path.
	 */
	private boolean doesBookExists(
			BookStatusEntry bookStatusEntry) {
		String book_id = bookStatusEntry.book_id;
		String altelinId = DeviceUtils.getAltelinID(mContext, TAG);
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection
					, "user_id LIKE ? and book_id LIKE ?", new String[] { altelinId,
					book_id }, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() == 0) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}


	private void initiateConfigSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_CONFIG_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.config")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_CONFIG_THREAD_RUNNING = true;
						try {
							JSONObject jObject = new JSONObject();
							jObject.put("device_id", deviceId);
							ArrayList<ConfigEntry> configs = ConfigEntry.getConfigs(mContext, false);
							HashMap<String, String> configMap = new HashMap<String, String>(configs.size());
							List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
							for (ConfigEntry configEntry : configs) {
								configMap.put(configEntry.key, configEntry.value);
							}
							jObject.put("config", mGson.toJson(configMap));
							jObject.put("apps", mGson.toJson(installedApps)); 
							jObject.put("device_id", deviceId);
							jObject.put("firewall", getIpList(mContext));
							String wrkApps = getJsonWrkApps();
							if (wrkApps != null) {
								jObject.put("workspace_apps",wrkApps);
							}
							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jObject, CONFIG_POST_URL, mContext);
							writeLastSyncTime("config_sync");
						} catch(Exception e) {
							e.printStackTrace();
						}
						IS_CONFIG_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}

	private ArrayList<String> getIpList(Context context) {
		Cursor cursor = null;
		String[] projection = new String[] { "ipaddress" };
		ArrayList<String> list = null;
		try {
			cursor = context.getContentResolver().query( FIREWALL_CONTENT_URI, projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				Log.e(TAG, "cursor.getCount() " + cursor.getCount());
				list = new ArrayList<String>(cursor.getCount());
				while (!cursor.isAfterLast()) {
					list.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	public class WorkspaceApp {
		String pkgName;
		int screen;
		public WorkspaceApp(String pkgName, int screen) {
			this.pkgName = pkgName;
			this.screen = screen;
		}
	}

	private String getJsonWrkApps() { 
		try {
			Cursor cursor = getContentResolver().query(WORKSPACE_APPS_URI, new String[] {"package_name", "workspace"}, null, null, null);
			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				ArrayList<WorkspaceApp> list = new ArrayList<WorkspaceApp>(cursor.getCount());
				while (!cursor.isAfterLast()) {
					try {
						list.add(new WorkspaceApp(cursor.getString(0), cursor.getInt(1)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.moveToNext();
				}
				cursor.close();
				if(list.size() > 0) {
					return mGson.toJson(list);
				}
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void initiateFirewallSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_FIREWALL_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.firewall")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_FIREWALL_THREAD_RUNNING = true;
						try {
							JSONObject jObject = new JSONObject();
							jObject.put("device_id", deviceId);
							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jObject, FIRWALL_IPS_URL, mContext);
							try {								
								if (response == null) {
									IS_FIREWALL_THREAD_RUNNING = false;
									return;
								}
								String[] accessList = mGson.fromJson(response, String[].class);
								try {
									getContentResolver().delete(FIREWALL_CONTENT_URI, null, null);
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									if(accessList == null) {
										IS_FIREWALL_THREAD_RUNNING = false;
										return;
									}
									for(String ipAddress : accessList) {
										try {
											ContentValues values = new ContentValues();
											values.put("ipaddress", ipAddress);
											getContentResolver().insert(FIREWALL_CONTENT_URI, values);
										} catch (Exception e) {
											e.printStackTrace();
										}
										sendBroadcast(new Intent("com.schand.mystudygear.com.altelin.firewall.enable"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									IS_FIREWALL_THREAD_RUNNING = false;
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								IS_FIREWALL_THREAD_RUNNING = false;
								return;
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
						IS_FIREWALL_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}

	private void initiateWorkspaceAppSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_WRK_APPS_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.apps")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_WRK_APPS_THREAD_RUNNING = true;
						try {
							JSONObject jObject = new JSONObject();
							jObject.put("device_id", deviceId);
							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jObject, WORKSPACE_APPS_URL, mContext);
							try {								
								if (response == null) {
									IS_WRK_APPS_THREAD_RUNNING = false;
									return;
								}
								WorkspaceApp[] wApps = mGson.fromJson(response, WorkspaceApp[].class);
								try {
									if(wApps == null) {
										IS_WRK_APPS_THREAD_RUNNING = false;
										return;
									}
									for(WorkspaceApp wApp : wApps) {
										try {
											ContentValues values = new ContentValues();
											values.put("package_name", wApp.pkgName);
											values.put("workspace", wApp.screen);
											getContentResolver().insert(WORKSPACE_APPS_URI, values);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									IS_WRK_APPS_THREAD_RUNNING = false;
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								IS_WRK_APPS_THREAD_RUNNING = false;
								return;
							}
						} catch (Exception e3) {
							e3.printStackTrace();
						}
						IS_WRK_APPS_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}


	/*Get message ids*/
	private class MessageString {
		/**
		 * Wraps a message id so lists of them serialize through Gson as objects with an id field;
		 * these lists are posted to the message status endpoint and turned into acknowledgement
		 * rows when that post fails.
		 */
		String id;
		public MessageString(String id) {
			this.id = id;
		}
		@Override
		public String toString() {
			return new Gson().toJson(this);
		}
	}

	private void initiateTipsSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_TIPS_MESSAGES_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.sync.tips")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_TIPS_MESSAGES_THREAD_RUNNING = true;
						Log.e(TAG, "vm s");
						try{
							JSONObject jSubmitTipDeliverRequestObject = new JSONObject();
							jSubmitTipDeliverRequestObject.put("device_id", deviceId);
							String jSubmitTipDeliverRequestObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jSubmitTipDeliverRequestObject, TIPS_URL, mContext);
							try {
								TipEntry[] entrys =  mGson.fromJson(jSubmitTipDeliverRequestObjectResult, TipEntry[].class);
								if (entrys == null || entrys.length == 0) {
									IS_TIPS_MESSAGES_THREAD_RUNNING = false;
									return;
								}
								ArrayList<String> successMessageIds = null;
								if (entrys != null) {
									successMessageIds = saveTips(entrys, DeviceUtils.getUserIdFromAltelinId(ALTELIN_ID));
								}
								Log.e(TAG, " successMessageIds " + successMessageIds.size());
								if (successMessageIds == null || successMessageIds.size() <= 0) {
									IS_TIPS_MESSAGES_THREAD_RUNNING = false;
									return;
								}
								try {
									String resp = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), successMessageIds,USER_TIPS_STATUS_URL, mContext);
									Log.e(TAG, "response " + resp);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e) {
								e.printStackTrace();
								IS_TIPS_MESSAGES_THREAD_RUNNING = false;
								return;
							}
						} catch(Exception e) {
							e.printStackTrace();
							Log.event(mContext,"Device events syncing" + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_TIPS_MESSAGES_THREAD_RUNNING = false;
					}
				/*Save to database and return Ids to mark as true*/
				private ArrayList<String> saveTips(TipEntry[] tipEntries, int userId) {
					ArrayList<String> messageIds = new ArrayList<String>(tipEntries.length);
					for (TipEntry tipEntry : tipEntries) {
						try {
							ContentValues values = new ContentValues();
							values.put("text", tipEntry.message);
							values.put("user_id", userId);
							mContext.getContentResolver().insert(TipEntry.CONTENT_URI, values);
							messageIds.add(tipEntry.m_id);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return messageIds;
				}
				}).start();
			}
		}
	}

	private void initiateQuoteOfTheDay(final String action) {
		Log.e(TAG, " quote of the day " + IS_QUOTE_OF_THE_DAY_THREAD_RUNNING);
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_QUOTE_OF_THE_DAY_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.quote.of.theday")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = true;
						Log.e(TAG, "qod");
						try {
							JSONObject tipsRequestJSON = new JSONObject();
							tipsRequestJSON.put("device_id", deviceId);
							String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), tipsRequestJSON, DAY_QUOTE_URL, mContext);
							try {
								if (response == null || response.trim().isEmpty() || "".equals(response.trim())) {
									IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
									return;
								}
								if (response != null) {
									try {
										FileWriter fwriter = new FileWriter("/data/data/com.schand.mystudygear/quotes.txt", false);
										BufferedWriter writer = new BufferedWriter(fwriter);
										try {
											writer.write(response + "\n\r");
										} catch (Exception e) {
											e.printStackTrace();
										}
										writer.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						IS_QUOTE_OF_THE_DAY_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}

	/*Device Events Sync*/
	private void initiateDeviceEvents(final String action) {
		// Runs for the sync-all and device-events actions: posts pending event log rows, and after
		// a successful post clears the device_events sync flag when no row with sync=1 is left; a
		// failed post raises a user notification.
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_DEVICE_EVENTS_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.device.events")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_DEVICE_EVENTS_THREAD_RUNNING = true;
						Log.e(TAG, "Device Events");
						try {
							boolean postDeviceEvents = postDeviceEvents();
							if (postDeviceEvents) {									
								try {
									// Rows the server did not confirm still carry sync=1, so the
									// flag stays set until every event has been accepted.
									Cursor cursor = mContext.getContentResolver().query(EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
									if (cursor == null || cursor.getCount() == 0) {
										DeviceUtils.setSyncFlag(mContext, "device_events", false);
									}
									if (cursor != null) {
										cursor.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handleEvent(" Device events sync failure ", EventLogEntry.EventLogType.USER, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext,"Device events syncing" + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_DEVICE_EVENTS_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}

	}


	/**
	 * Runs for the sync-all, usage-details and important actions with the same flow as the device
	 * events step, for the detail usage table; after a successful post the last sync time under
	 * detail_usages is set to requestTime.
	 */
	private void initiateDetailsUsageSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_DETAIL_USAGES_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.usagedetails") || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_DETAIL_USAGES_THREAD_RUNNING = true;
						Log.e(TAG, "Detail usages");
						try {
							boolean postDeviceEvents = postDetailedUsageStats();
							if (postDeviceEvents) {									
								try {
									Cursor cursor = mContext.getContentResolver().query(DetailUsageEntry.CONTENT_URI, DetailUsageEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
									if (cursor == null || cursor.getCount() == 0) {
										DeviceUtils.setSyncFlag(mContext, "detail_usages", false);
									}
									if (cursor != null) {
										cursor.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								writeLastSyncTime("detail_usages");
							} else {
								handleEvent("Detail usages Sync Failure ", EventLogEntry.EventLogType.USER, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext,"Detail usages Sync Failure " + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_DETAIL_USAGES_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}

	/*User Profiles*/
	private void initiateProfileSync(final String action) {
		// Runs for the sync-all, update-user and create-user actions, and only for a stored
		// primary user: secondary users and devices without an ID skip it. The thread only
		// downloads the profile through getUserProfile; USER_UPDATE_URL is set here for
		// postUserDetails.
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_USER_PROFILE_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.updateuser") || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.createuser")) {
				final String altelinID = IntDeviceUtils.getAltelinID(mContext);
				if (altelinID == null) {
					return;
				}
				if(DeviceUtils.isSecondaryUser(mContext, altelinID)) {
					return;
				}
				int userId = DeviceUtils.getUserIdFromAltelinId(altelinID);
				// Example: user id 42 gives /users/42.json.
				USER_UPDATE_URL = "/users/" + userId + ".json";
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_USER_PROFILE_THREAD_RUNNING = true;
						Log.e(TAG, "Update User");
						try {
							getUserProfile(altelinID);
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext," User Profiles Sync Failure " + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_USER_PROFILE_THREAD_RUNNING = false;
					}
				}).start();
			}
		}
	}

	/*Usage Details Sync*/
	private boolean IS_USAGE_THREAD_RUNNING;

	/**
	 * Same actions and flow as initiateDetailsUsageSync, but for the usage table, the usages sync
	 * flag and the usage_details last sync key.
	 */
	private void initiateUsageSync(final String action) {
		boolean isSyncAll = action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all");
		if(!IS_USAGE_THREAD_RUNNING) {
			if(isSyncAll || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.usagedetails") || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important")) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						IS_USAGE_THREAD_RUNNING = true;
						Log.e(TAG, "Usages");
						try {
							boolean postUsageStats = postUsageStats();
							if (postUsageStats) {									
								try {
									Cursor cursor = mContext.getContentResolver().query(UsageEntry.CONTENT_URI, UsageEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
									if (cursor == null || cursor.getCount() == 0) {
										DeviceUtils.setSyncFlag(mContext, "usages", false);
									}
									if (cursor != null) {
										cursor.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								writeLastSyncTime("usage_details");
							} else {
								handleEvent(" Usage Details Sync Failure ", EventLogEntry.EventLogType.USER, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext," Usage Details Sync Failure " + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_USAGE_THREAD_RUNNING = false;
					}
				}).start();
			}
		}

	}


	/*Test Results Sync*/
	private void initiateTestResultsSync(final String action) {
		// Runs for the important, sync-all and both test-results actions. A start broadcast goes
		// out first; after the post a second broadcast carries sync_status and, on success, the
		// confirmed uid and last_modified pairs as a JSON string in sync_data.
		if (!IS_TEST_RESULTS_THREAD_RUNNING) {
			if (action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important")
					|| action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all")
					|| action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.testresults")
					|| action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.testresults.openformat")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_TEST_RESULTS_THREAD_RUNNING = true;
						Log.e(TAG, "TestResults");
						try {
							JSONArray syncTestResultsIds = new JSONArray();
							Intent intent = new Intent();
							intent.setAction("com.schand.mystudygear.com.altelin.ignitor.test.sync.data");
							intent.putExtra("test_result_sync_start", true);
							intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							mContext.sendBroadcast(intent);
							// postTestResults fills syncTestResultsIds with one object holding uid
							// and last_modified for each row the server confirmed.
							boolean postTestResults = postTestResults(syncTestResultsIds);
							if (postTestResults) {
								intent = new Intent();
								intent.setAction("com.schand.mystudygear.com.altelin.ignitor.test.sync.data");
								intent.putExtra("test_result_sync_start", false);
								intent.putExtra("sync_status", true);
								intent.putExtra("sync_data", syncTestResultsIds.toString());
								intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								mContext.sendBroadcast(intent);
								// Starts a message sync as if the important action had come in; if
								// the one started by syncMessages is still running, its flag makes
								// this call do nothing.
								initiateMessageSync("com.schand.mystudygear.com.altelin.data.sync.important");
								try {
									Cursor cursor = null;
									int currentCount = -1;
									try {
										cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL,"edit <> ? and sync=?", new String[] {"Paused", "1"}, null);
										if (cursor != null) {
											currentCount = cursor.getCount();
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (cursor != null) {
											cursor.close();
										}
									}
									// -1 means the count query failed or gave no cursor; it is
									// handled like zero, so the test_results flag is cleared in
									// both cases.
									if (currentCount == 0 || currentCount == -1) {
										try {
											DeviceUtils.setSyncFlag(mContext, "test_results", false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handleEvent("Test Results could not be posted", EventLogEntry.EventLogType.USER, null);
								Intent intent1 = new Intent();
								intent1.setAction("com.schand.mystudygear.com.altelin.ignitor.test.sync.data");
								intent1.putExtra("test_result_sync_start", false);
								intent1.putExtra("sync_status", false);
								intent1.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
								mContext.sendBroadcast(intent1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext," Test Results could not be posted Exception" + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, deviceId);
							Intent intent = new Intent();
							intent.setAction("com.schand.mystudygear.com.altelin.ignitor.test.sync.data");
							intent.putExtra("test_result_sync_start", false);
							intent.putExtra("sync_status", false);
							intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
							mContext.sendBroadcast(intent);
						}
						IS_TEST_RESULTS_THREAD_RUNNING = false;
					}
				}).start();;

			}
		}
	}

	private boolean postTestResults() {
		Cursor cursor = null;
		Log.d(TAG, REPORTS_POST_URL);
		try {
			cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, "edit <> ? and sync=?", new String[] {"Paused", "1"}, null);
			if (cursor == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		ArrayList<TestResultEntry> jArray = new ArrayList<TestResultEntry>();
		try {
			cursor.moveToFirst();
			int c = cursor.getCount();
			Log.e("cursorCount", "TestResults " + c);
			for(int i = 0; i < c; i++) {
				jArray.add(new TestResultEntry(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getString(3),
						cursor.getString(4), cursor.getFloat(5), cursor.getLong(7), cursor.getString(6), cursor.getString(9),
						cursor.getString(10), cursor.getDouble(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
						cursor.getString(15), cursor.getString(16), cursor.getString(17),cursor.getString(18),cursor.getString(19)));
				cursor.moveToNext();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			try {
				String jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, REPORTS_POST_URL, mContext);
				/*Parse returned JSON and update local DB*/
				if(jSubmitReportObjectResult != null) {
					JSONArray jResult = null;
					try {
						jResult = new JSONArray(jSubmitReportObjectResult);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(jResult != null) {
						for (int i = 0; i < jResult.length(); i++) {
							try {
								String report = jResult.get(i).toString();
								String[] tokens = report.split("[$][$]");
								Log.e(TAG, "tokens " + tokens.length);
								ContentValues values = new ContentValues();
								values.put("sync", 0); 
								getContentResolver().update(TestResultEntry.CONTENT_URI, values, "uid=? and last_modified=?", new String[] { tokens[0], tokens[1] });
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					return true;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Three-argument form: posts the notification for USER events and returns before logging,
	 * because notify is false.
	 */
	private void handleEvent(String message, EventLogEntry.EventLogType type, Throwable throwable) {
		handleEvent(message, type, throwable, false);
	}

	/**
	 * USER events get a helper notification, passed id 103, and a second one built here under
	 * NOTIFICATION_ID, which the sync thread's cancel later removes. Only when notify is true is
	 * the event also written to the event log, with the throwable's message appended after a tab
	 * for SYSTEM events. Every call in this class uses the three-argument form, so SYSTEM events
	 * reach neither path.
	 */
	private void handleEvent(String message, EventLogEntry.EventLogType type, Throwable throwable, boolean notify) {
		if (type == EventLogEntry.EventLogType.USER) {
			notificationHelper.createSimpleNotification(R.drawable.sync, title, message,103);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.sync)
					.setContentTitle(title)
					.setContentText(message);
			notification = new Notification(R.drawable.sync, message, System.currentTimeMillis());
			mNotificationManager.notify(NOTIFICATION_ID, builder.build());
		}
		if(!notify){
			return;
		}
		if (type == EventLogEntry.EventLogType.SYSTEM && throwable != null) {
			message = message + "\t" + throwable.getMessage();
		}
		Log.event(mContext, message, type, TAG, requesterId);
	}

	/*Acknowledgement Sync*/
	private void initiateAckSync(final String action) {
		// Runs for the sync-all and acknowledgement actions with the same
		// post-then-check-remaining pattern as the device events step, using the acknowledgements
		// table and flag.
		if(!IS_ACK_THREAD_RUNNING) {
			if(action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all") || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.send.acknowledgement")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						IS_ACK_THREAD_RUNNING = true;
						try {
							boolean postAcknowledgements = postAcknowledgements();;
							if (postAcknowledgements) {									
								try {
									Cursor cursor = mContext.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, AcknowledgementEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
									if (cursor == null || cursor.getCount() == 0) {
										DeviceUtils.setSyncFlag(mContext, "acknowledgements", false);
									}
									if (cursor != null) {
										cursor.close();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								handleEvent("Acknowledgements Sync Failure", EventLogEntry.EventLogType.USER, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Log.event(mContext," Acknowledgements Sync Failure " + e.getCause(), EventLogEntry.EventLogType.SYSTEM, TAG, requesterId);
						}
						IS_ACK_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}
	}

	/**
	 * synchronized, and raises the flag before starting the thread, so the sync thread and the
	 * test results worker cannot both start a pull. Runs for the important, sync-all and
	 * receive-messages actions when a user ID is stored.
	 */
	private synchronized void initiateMessageSync(final String action) {
		if(!IS_MESSAGE_THREAD_RUNNING) {
			if(action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.important")
					|| action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.sync.all") || action.equalsIgnoreCase("com.schand.mystudygear.com.altelin.data.receive.messages")) {
				String altelinId = DeviceUtils.getAltelinID(mContext);
				if (altelinId == null) {
					return;
				}
				final int userID = DeviceUtils.getUserIdFromAltelinId(altelinId);
				// Read by downloadLatestMessagesFromServer, which appends the since-time and
				// .json: user 42 with a stored time of 5000 queries
				// /users/get_user_messages/42/5000.json.
				MESSAGES_GET_URL = "/users/get_user_messages/" + userID ;
				IS_MESSAGE_THREAD_RUNNING = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							IS_MESSAGE_THREAD_RUNNING = true;
							Log.e(TAG, "Receive messages");
							if(downloadLatestMessagesFromServer(userID)) {
								// The stored time is requestTime, the server time fetched at the
								// start of the sync, so the next pull asks from there.
								writeLastSyncTime(userID + "_messages");
							} else {
								// Reached when the reply was null or no message was saved; the
								// last sync time is then left unchanged, so the same range is
								// requested again next time.
								handleEvent("Inbox Sync Failure - couldn't save messages", EventLogEntry.EventLogType.USER, null);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							handleEvent("Inbox invalid data recieved - check with the sender", EventLogEntry.EventLogType.SYSTEM, e.getCause());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							handleEvent("Inbox http error - might be your credentials are wrong ",EventLogEntry.EventLogType.SYSTEM, e.getCause());
						} catch (IOException e) {
							e.printStackTrace();
							handleEvent("Inbox invalid http response - server might be busy ", EventLogEntry.EventLogType.SYSTEM, e.getCause());
						} catch (JSONException e) {
							e.printStackTrace();
							handleEvent("Inbox Sync Failure - check with admin ", EventLogEntry.EventLogType.SYSTEM, e.getCause());
						}
						IS_MESSAGE_THREAD_RUNNING = false;
					}
				}).start();;
			}
		}

	}

	/*Profile Attributes Sync*/
	public boolean postUserDetails(String altelinId) {
		// Sends the stored user and profile as one JSON object, with the profile under
		// profile_attributes and an is_retail flag, by PUT to USER_UPDATE_URL. In this class that
		// URL is set only by initiateProfileSync, so on this instance that step has to have run
		// first.
		int userId = DeviceUtils.getUserIdFromAltelinId(altelinId);
		JSONObject jObject;
		try{
			Gson gson = new Gson();
			UserEntry userEntry = UserEntry.getUser(mContext, altelinId);
			String jsonString = gson.toJson(userEntry);
			jObject = new JSONObject(jsonString);
			ProfileDataEntry profileDataEntry = ProfileDataEntry.getUserProfile(mContext, userId);
			jsonString = gson.toJson(profileDataEntry);
			JSONObject jProfileDataObject = new JSONObject(jsonString);
			jObject.put("profile_attributes", jProfileDataObject);
			jObject.put("is_retail", DeviceUtils.getDeviceType(mContext).equalsIgnoreCase("retail"));
		} catch(JSONException e) {
			e.printStackTrace();
			Log.event(mContext," Profile Attributes Sync Failure ", EventLogEntry.EventLogType.SYSTEM, TAG, userId);
			return false;
		}
		BasicHttpContext httpContext = new BasicHttpContext();
		// Returns the PUT result; a failure also posts a user notification.
		if(NetworkUtils.executePutData(targetHost, httpContext, jObject, USER_UPDATE_URL, mContext)){
			return true;
		} else {
			handleEvent("Profile Attributes Sync Failure", EventLogEntry.EventLogType.USER, null);
			return false;
		}

	}


	/*Posts pending usages, detail usages and device events*/
	private boolean postUsageStats() {
		// Sends every usage row with sync=1 and resets the rows whose _id the server returns.
		// Returns true when there was nothing to send or the server answered at all, even if the
		// answer was not a JSON array; false when the query gave no cursor or the post returned
		// null. Example: pending rows 3, 5 and 9 with a reply of [3,9] leave row 5 pending, so the
		// caller keeps the usages flag set.
		Cursor cursor = mContext.getContentResolver().query(UsageEntry.CONTENT_URI, UsageEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
		if(cursor == null) {
			return false;
		}
		ArrayList<UsageEntry> jArray = new ArrayList<UsageEntry>();
		try {
			cursor.moveToFirst();
			int c = cursor.getCount();
			Log.e(TAG, "Usages " + c);
			for(int i = 0; i < c; i++) {
				// Columns are read by position in UsageEntry.PROJECTION order, with column 8
				// passed first to the constructor, so a change to the projection has to be matched
				// here.
				jArray.add(new UsageEntry(cursor.getInt(8), cursor.getString(0), cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getLong(7)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			String jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, USAGE_POST_URL, mContext);
			/*Parse returned JSON and update local DB*/
			if(jSubmitReportObjectResult != null) {
				JSONArray jResult = null;
				try {
					jResult = new JSONArray(jSubmitReportObjectResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jResult != null) {
					for (int i = 0; i < jResult.length(); i++) {
						try {
							String report = jResult.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0); 
							getContentResolver().update(UsageEntry.CONTENT_URI, values, "_id=?", new String[] { report });
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Same flow as postUsageStats for the detail usage rows.
	 */
	private boolean postDetailedUsageStats() {
		Cursor cursor = mContext.getContentResolver().query(DetailUsageEntry.CONTENT_URI, DetailUsageEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
		if(cursor == null) {
			return false;
		}
		ArrayList<DetailUsageEntry> jArray = new ArrayList<DetailUsageEntry>();
		try {
			cursor.moveToFirst();
			int c = cursor.getCount();
			Log.e(TAG, "Detail Usages " + c);
			for(int i = 0; i < c; i++){
				DetailUsageEntry entry = DetailUsageEntry.fromCursor(cursor);
				// Times go to the server in whole seconds and the division truncates: 90,500 ms
				// becomes 90.
				entry.start_time /= 1000L;
				entry.end_time /= 1000L;
				entry.duration /= 1000L;
				jArray.add(entry);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			String jSubmitReportObjectResult = null;
			try {
				jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, DETAIL_USAGE_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*Parse returned JSON and update local DB*/
			if(jSubmitReportObjectResult != null) {
				JSONArray jResult = null;
				try {
					jResult = new JSONArray(jSubmitReportObjectResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jResult != null) {
					for (int i = 0; i < jResult.length(); i++) {
						try {
							String report = jResult.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0); 
							getContentResolver().update(DetailUsageEntry.CONTENT_URI, values, "_id=?", new String[] { report });
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}

		return false;
	}


	/**
	 * Same flow again for event log rows; the server's reply lists event_id values rather than
	 * _id.
	 */
	private boolean postDeviceEvents() {
		Cursor cursor = mContext.getContentResolver().query(EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
		if(cursor == null) {
			return false;
		}
		ArrayList<EventLogEntry> jArray = new ArrayList<EventLogEntry>();
		try {
			cursor.moveToFirst();
			int c = cursor.getCount();
			for(int i = 0; i < c; i++){
				EventLogEntry eventLogEntry = new EventLogEntry(cursor);
				jArray.add(eventLogEntry);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			String jSubmitReportObjectResult = null;
			try {
				jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, EVENTS_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*Parse returned JSON and update local DB*/
			if(jSubmitReportObjectResult != null) {
				JSONArray jResult = null;
				try {
					jResult = new JSONArray(jSubmitReportObjectResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jResult != null) {
					for (int i = 0; i < jResult.length(); i++) {
						try {
							String report = jResult.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0); 
							getContentResolver().update(EventLogEntry.CONTENT_URI, values, "event_id=?", new String[] { report });
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}

		return false;
	}


	/**
	 * Sends every test result with sync=1 whose edit column is not Paused, and for each confirmed
	 * entry adds a uid and last_modified object to array and resets that row. Returns true when
	 * nothing was pending or any reply came back.
	 */
	private boolean postTestResults(JSONArray array) {
		Cursor cursor = null;
		Log.d(TAG, REPORTS_POST_URL);
		try {
			String[] projection = {"user_id", "uri", "marks", "attempt", "class", "percentage", "time_taken_per_question",
					"last_modified", "edit", "uid", "version_number", "play_order", "params", "extras1",
					"attempt_order", "publish_id"
			};
			cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL, "edit <> ? and sync=?", new String[] {"Paused", "1"}, null);
			if (cursor == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		ArrayList<TestResultEntry> jArray = new ArrayList<TestResultEntry>();
		try {
			cursor.moveToFirst();
			int c = cursor.getCount();
			Log.e("cursorCount", "TestResults " + c);
			for(int i = 0; i < c; i++) {
				// Positions follow TestResultEntry.PROJECTION_ALL and the constructor's argument
				// order, with column 7 passed before column 6; changing either needs the other to
				// match.
				jArray.add(new TestResultEntry(cursor.getInt(0), cursor.getString(1), cursor.getFloat(2), cursor.getString(3),
						cursor.getString(4), cursor.getFloat(5), cursor.getLong(7), cursor.getString(6), cursor.getString(9),
						cursor.getString(10), cursor.getDouble(11), cursor.getString(12), cursor.getString(13), cursor.getString(14),
						cursor.getString(15), cursor.getString(16), cursor.getString(17),cursor.getString(18),cursor.getString(19)));
				cursor.moveToNext();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			String jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, REPORTS_POST_URL, mContext);
			/*Parse returned JSON and update local DB*/
			if(jSubmitReportObjectResult != null) {
				JSONArray jResult = null;
				try {
					jResult = new JSONArray(jSubmitReportObjectResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jResult != null) {
					for (int i = 0; i < jResult.length(); i++) {
						try {
							String report = jResult.get(i).toString();
							// Each reply element is uid and last_modified joined by two dollar
							// signs, which [$][$] matches literally. Example: 17$$1650 gives
							// tokens 17 and 1650, so the row with uid 17 and last_modified 1650
							// gets sync=0.
							String[] tokens = report.split("[$][$]");
							Log.e(TAG, "tokens " + tokens.length);
							JSONObject valueObject = new JSONObject();
							valueObject.put("uid", tokens[0]);
							valueObject.put("last_modified", tokens[1]);
							array.put(valueObject);
							ContentValues values = new ContentValues();
							values.put("sync", 0); 
							getContentResolver().update(TestResultEntry.CONTENT_URI, values, "uid=? and last_modified=?", new String[] { tokens[0], tokens[1] });
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Same flow for acknowledgement rows, matched back on message_id. The two string columns are
	 * prefixed with an empty string, so a null column is sent as the text null.
	 */
	private boolean postAcknowledgements() {
		Cursor cursor = mContext.getContentResolver().query(AcknowledgementEntry.CONTENT_URI, AcknowledgementEntry.PROJECTION, "sync=?", new String[] {"1"}, null);
		if(cursor == null) {
			return false;
		}
		ArrayList<AcknowledgementEntry> jArray = new ArrayList<AcknowledgementEntry>();
		try{
			cursor.moveToFirst();
			int count  = cursor.getCount();
			for(int i = 0; i < count; i++) {
				jArray.add(new AcknowledgementEntry(""+cursor.getString(0), ""+cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4)));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if(jArray.size() > 0) {
			String jSubmitReportObjectResult = null;
			try {
				jSubmitReportObjectResult = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jArray, ACKNOWLEDGEMENT_POST_URL, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*Parse returned JSON and update local DB*/
			if(jSubmitReportObjectResult != null) {
				JSONArray jResult = null;
				try {
					jResult = new JSONArray(jSubmitReportObjectResult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jResult != null) {
					for (int i = 0; i < jResult.length(); i++) {
						try {
							String report = jResult.get(i).toString();
							ContentValues values = new ContentValues();
							values.put("sync", 0); 
							getContentResolver().update(AcknowledgementEntry.CONTENT_URI, values, "message_id=?", new String[] { report });
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Pulls messages newer than the stored last sync time, saves them and reports the saved ids.
	 * Returns true for an empty list or after a save with at least one id; false for a null reply,
	 * a parse failure or nothing saved, which stops the caller from advancing the last sync time.
	 */
	private boolean downloadLatestMessagesFromServer(int userId) throws UnsupportedEncodingException, ClientProtocolException,IOException, JSONException {
		long lastSyncTime = getLastSyncTime(userId + "_messages");
		String query = MESSAGES_GET_URL + "/" + lastSyncTime+ ".json";
		JSONObject jTestResultsRequest = new JSONObject();
		jTestResultsRequest.put("device_id", deviceId);
		String response = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), jTestResultsRequest, query, mContext);

		if (response == null) {
			return false;
		}

		ArrayList<MessageString> saveToDatabase = null;
		try {
			MessageEntry[] messageEntries = mGson.fromJson(response, MessageEntry[].class);
			if (messageEntries == null || messageEntries.length == 0) {
				return true;
			}
			int total_saved = 0;
			if (messageEntries != null) {
				saveToDatabase = saveToDatabase(messageEntries, userId);
				total_saved = saveToDatabase.size();
				if (total_saved > 0) {
					// The count shown and spoken is inbox_messages, while the choice of message or
					// messages follows total_saved.
					handleEvent((inbox_messages + " New " + ((total_saved > 1 ? "messages" : "message"))), EventLogEntry.EventLogType.USER, null);
					DeviceUtils.speakOut(mContext, "You have " + (inbox_messages) + " new " + ((total_saved > 1 ? "messages" : "message")));
				} else {
					handleEvent(("No new messages"), EventLogEntry.EventLogType.USER, null);
				}
			} else {
				handleEvent(("No new messages"), EventLogEntry.EventLogType.USER, null);
			}

			if (total_saved < 1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (saveToDatabase != null && saveToDatabase.size() > 0) {
			boolean successful = false;
			try {
				String statusResponse = NetworkUtils.executePostDataResponse(targetHost, new BasicHttpContext(), saveToDatabase,USER_MESSAGES_STATUS_URL, mContext);
				// Only a reply equal to success, in any case, counts; otherwise each saved id is
				// inserted into the acknowledgements table, the table postAcknowledgements reads.
				if (statusResponse == null || !statusResponse.equalsIgnoreCase("success")) {
					successful = false;
				} else {
					successful = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			/*Write to be inserted into Acknowledgements table */
			if (!successful) {
				for (MessageString string : saveToDatabase) {
					try {
						AcknowledgementEntry entry = new AcknowledgementEntry(string.id, 1, "" + userId, "");
						getContentResolver().insert(AcknowledgementEntry.CONTENT_URI, entry.getValues());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// True even when the status post failed, since the ids were then put in the
		// acknowledgements table.
		return true;
	}

	/**
	 * Returns the stored time for the key, or 0 when none is stored, which then appears in the
	 * message query path as 0.
	 */
	private long getLastSyncTime(String key) {
		long time = DeviceUtils.getLastSyncTime(mContext, key);
		if(time != 0){
			return time;
		}
		return 0;
	}

	/**
	 * Stores requestTime, the last server time read rather than the moment this step ended, as a
	 * config entry under the key; a run that never read a server time stores 0.
	 */
	private void writeLastSyncTime(String key){
		try {
			ConfigEntry entry = new ConfigEntry(key, ""+requestTime, null, null);
			ConfigEntry.updateConfig(mContext, entry);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
