/*
 * Runs three jobs on background threads each time the service is started with an action. The first
 * records a login or logout row in the session provider. The second checks the system clock
 * against RELEASE_TIME, a network (NTP) time and a time saved in a private file, and resets the
 * clock when it looks wrong. The third uploads rows still marked sync=1 to the server and clears
 * the mark for the ids the server returns. User ids come from the manager provider, which answers
 * requests through insert, and fall back to the user-status table. RELEASE_TIME is raised in
 * onCreate to the device build time when that is later.
 */
package com.altelin.timeusermanager;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeService extends Service
{
	/**
	 * Path posted to on the host built from DeviceUtils' server ip, port and scheme.
	 */
	private static final String			SESSION_POST_URL			= "/user_tab_sessions.json";
	private static final String			AUTHORITY_SESSION			= "com.schand.mystudygear.com.altelin.timeusermanager.providers.sessioncontentprovider";
	
	static final private String			TABLE_NAME_SESSION			= "session";
	
	private static final String			AUTHORITY_MANAGER			= "com.schand.mystudygear.com.altelin.user.info.usermanager";
	static final private String			TABLE_NAME_MANAGER			= "manager";
	
	private String						userID;
	
	private static final String			TAG							= "User/Time Sservice";
	/**
	 * Stored in the "type" column of a session row: 1 for a login, -1 for a logout.
	 */
	private static final int			LOGIN						= 1;
	private static final int			LOGOUT						= -1;
	/**
	 * Lower bound for any clock value, in milliseconds. A network time below it is rejected, and
	 * correctTime falls back to it. It is static, so the raise in onCreate is shared across
	 * service instances.
	 */
	private static long					RELEASE_TIME				= 1374841748954L;
	
	public static final Uri				CONTENT_URI_MANAGER			= Uri.parse("content://" + AUTHORITY_MANAGER + "/" + TABLE_NAME_MANAGER);
	
	public static final Uri				CONTENT_URI_SESSION			= Uri.parse("content://" + AUTHORITY_SESSION + "/" + TABLE_NAME_SESSION);
	
	public static String[]				PROJECTION_USERSTATUS		= new String[] {"_id", "altelin_id", "screenname", "login_status", "use_screenname"};
	
	/**
	 * Column order matters: postSessionUsage reads indexes 0..3 into SessionEntry(id, user_id,
	 * time, type).
	 */
	public static String[]				PROJECTION_SESSION			= new String[] {"_id", "user_id", "time", "type"};
	
	/**
	 * Sent to the manager provider by name in getValue (as the ordinal of the provider's request
	 * of that name).
	 */
	public static enum DeviceRequest {
		/**
		 * The order here does not need to match the provider's because getValue maps by name. A
		 * name missing from DeviceConstants.DeviceRequest makes valueOf throw
		 * IllegalArgumentException.
		 */
		GET_USER_ID, IS_HTTPS, IS_AUTO_LOGIN_ENABLED, IS_DOWNLOAD_HTTPS, IS_TEACHER_TAB, DISPLAY_HOMEWORK, GET_SERVER_ADDRESS, GET_PROTOCOL, IS_SECONDARY_USER, GET_ALTELIN_ID, GET_OTA_URL, GET_KEY_STORE_PATH, GET_KET_STORE_PASSWORD, GET_NUMBER_OF_USERS, GET_NUMBER_OF_REGISTERED_USERS, HAS_UNREGISTERED_USER, GET_CURRENT_FIRMWARE_VERSION, GET_DEVICE_SYNC_INTERVAL, GET_DEVICE_TYPE, GET_EDUCHIP_MOUNTPOINT, GET_SDCARD_LOCATION,
								GET_STORE_FRONT_URL, IS_DATABASE_CORRUPTED, GET_CLASS_FROM_POWERCHIP, GET_INSTITUTE_ID, GET_CLASS, GET_SECTION, GET_SYLLABUS, IS_USAGE_DETAILS_ENABLED, GET_SUBJECTS_PER_ROW, GET_STUDENT_CLASS, GET_DEVICE_PASSWORD, GET_USER_PASSWORD, GET_WIFI_SSID, GET_WIFI_KEY, GET_PROXY_SERVER, GET_PROXY_PORT,
								GET_DEVICE_ID, GET_USER_LIMIT, GET_LAST_SYNC_TIME, RELOAD_DEVICE_CONFIG, RELOAD_USER_DATA, GET_SERVER_IP, GET_SERVER_PORT, GET_EDUCHIP_PASSWORD, GET_CONFIG_VALUE, IS_USER_AUTO_LOGIN_ENABLED, LOGOUT_USER, LOGIN_USER, GET_DEVICE_BUILD_TIME

	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is only started, never bound.
		return null;
	}
	
	/**
	 * Each flag is set before its job and cleared after it; a start that finds writting or posting
	 * set skips that job instead of queueing it, while a logging job waits for the previous one.
	 */
	protected boolean	writting	= false;
	
	/**
	 * Serializes logUserSession runs. A logout that arrives right after a login waits behind the
	 * login's five-second sleep, so rows are inserted in arrival order.
	 */
	private final Object	logLock	= new Object();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Example: if the build time is 0 (every lookup failed), RELEASE_TIME keeps its initial
		// value.
		long deviceBuildTime = getDeviceBuildTime();
		if(RELEASE_TIME < deviceBuildTime)
		{
			RELEASE_TIME = deviceBuildTime;
		}
	}	

	@Override
	public void onStart(final Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// With no intent there is no action to log, so none of the three jobs is started,
		// including the upload.
		if(intent == null)
			return;
		
		final String action = intent.getAction();
		
		Log.e(TAG, " action " + action);
		
		try
		{
			new Thread(new Runnable()
			{				
				@Override
				public void run()
				{
					synchronized(logLock)
					{
						logging = true;
						logUserSession(action);
						logging = false;
					}
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					// The check and the set are not under a lock. A start that sees the flag set
					// skips the clock check instead of waiting.
					if(!writting)
					{
						writting = true;
						correctInValidTime();
						writting = false;
					}
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// This upload may run before the new row is inserted. logUserSession starts another upload
		// after its insert; that one is skipped if this one still holds posting.
		startPost();
	}
	
	protected boolean	posting	= false;
	
	protected boolean logging = false;
	
	private void startPost()
	{
		try
		{
			new Thread(new Runnable()
			{				
				@Override
				public void run()
				{ 
					// Returns before claiming the flag, so a later start can still post.
					if(!isConnectivityEnabled(TimeService.this))
						return;
					if(claimPosting())
					{
						Log.e(TAG, "posting " + posting);
						postSessionUsage();
						// Cleared under the same monitor that claimPosting uses, so a waiting
						// claimPosting sees the update.
						synchronized(TimeService.this)
						{
							posting = false;
						}
					}
				}
			}).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Atomic test-and-set on the service instance. Only the caller that gets true may run
	 * postSessionUsage and must clear posting afterwards.
	 */
	private synchronized boolean claimPosting()
	{
		if(posting)
			return false;
		posting = true;
		return true;
	}
	
	/**
	 * Actions are matched ignoring case. Any other action records nothing.
	 */
	private void logUserSession(String action)
	{
		if("com.schand.mystudygear.com.altelin.android.user.loggedout".equalsIgnoreCase(action))
		{
			// The clock check runs on this thread before the timestamp is taken, so the logout row
			// carries the corrected time. correctInValidTime returns true either way, so the row
			// is written in every case.
			if(correctInValidTime())
			{
				ContentValues values = new ContentValues();
				userID = getUserID();
				values.put("user_id", userID);
				values.put("type", LOGOUT);
				// "1" marks the row as pending upload. postSessionUsage selects sync=1 rows and
				// sets them to 0 once the server returns their ids.
				values.put("sync", "1");
				values.put("time", Calendar.getInstance().getTimeInMillis());				
				getContentResolver().insert(CONTENT_URI_SESSION, values);
				startPost();
			}
		}
		else if("com.schand.mystudygear.com.altelin.android.user.loggedin".equalsIgnoreCase(action))
		{
			try
			{
				// Blocks this thread for five seconds while holding logLock. An interrupt ends the
				// wait early and the row is still written.
				Thread.sleep(5000);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();
			userID = getUserID();
			values.put("user_id", userID);
			values.put("type", LOGIN);
			values.put("sync", "1");
			values.put("time", Calendar.getInstance().getTimeInMillis());
			getContentResolver().insert(CONTENT_URI_SESSION, values);
			startPost();
		}
	}
	
	/**
	 * Tries the manager provider first, then the user-status table. Each yields 0 on failure and
	 * an exception is swallowed. Example: an altelin id of "ES-42" gives "42"; when both sources
	 * give 0, the result is "xx".
	 */
	private String getUserID()
	{
		try
		{
			Integer userID = getUserID(TimeService.this, "Time Service");
			if(userID!=0)
			{
				return userID+"";
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		try
		{
			Integer userID = getUserIDFromDatabse(TimeService.this, "Time Service");
			if(userID!=0)
			{
				return userID+"";
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
		}
		return "xx";
	}
	
	/**
	 * Returns altelin_id of the first row with login_status=1, or null when there is none, it is
	 * blank, or an error occurs.
	 */
	public static String getAltelinIDDatabase(Context context)
	{
		Cursor c = null;
		try
		{
			c = context
			        .getContentResolver()
			        .query(UserStatusEntry.CONTENT_URI, UserStatusEntry.PROJECTION, "login_status=?",
			                new String[] { 1 + "" }, null);
			if(c == null)
			{
				return null;
			}
			
			String altelinID = null;
			try
			{
				  // Only the first logged-in row is used if several match.
				  if (c.moveToFirst())
		              altelinID = c.getString(c.getColumnIndex("altelin_id"));
				  
				c.close();
				if(altelinID == null || altelinID.trim().isEmpty())
				{
					return null;
				}
				return altelinID;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Closes the cursor when an exception skipped the inner close. An already closed
			// cursor is left alone.
			if(c != null && !c.isClosed())
			{
				c.close();
			}
		}
	}
	
	private boolean correctInValidTime()
	{
		if(isInvalidTime())
		{
			Log.e(TAG, "Is Invalid Time");
			correctTime();
		}
		else
		{
			Log.e(TAG, "Time is valid");
		}
		// The result is true whether or not a correction ran.
		return true;
	}
	
	private void correctTime()
	{
		// A successful network fetch has already set the clock and saved the time file, so nothing
		// else is needed.
		if(getNetworkTime())
			return;
		long readTime = getTimeFromFile();
		Log.e(TAG, "readTime " + readTime);
		// Example: a missing or unreadable file gives -1, which is below RELEASE_TIME, so the
		// clock is set to RELEASE_TIME.
		if(readTime < RELEASE_TIME)
		{
			setTime(RELEASE_TIME);
		}
		else
		{
			setTime(readTime);
		}
		return;
	}
	
	private boolean isInvalidTime()
	{
		
		// Read before getNetworkTime, so the checks below compare against the clock as it was
		// before any network sync.
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		// getNetworkTime sets the clock and rewrites the file as side effects. On success the file
		// holds the network time, so that value is applied again and the clock is reported valid.
		if(getNetworkTime())
		{
			long readTime = getTimeFromFile();
			Log.e(TAG, "File Time again" + readTime);
			if((readTime != -1) && (RELEASE_TIME < readTime))
			{
				setTime(readTime);
				return false;
			}
		}
		
		Log.e(TAG, "currentTime " + currentTime);
		Log.e(TAG, "RELEASE_TIME " + RELEASE_TIME);
		// 1000000 ms is a margin. Example: a clock 2000000 ms behind RELEASE_TIME is invalid; one
		// 500000 ms behind is not.
		if((RELEASE_TIME > currentTime + 1000000))
		{
			Log.e(TAG, "RELEASE_TIME GREATER");
			return true;
		}
		long readTime = getTimeFromFile();
		Log.e(TAG, "File Time " + readTime);
		// A saved time more than the margin ahead of the clock means the clock is behind the last
		// known good time.
		if((readTime != -1) && (currentTime + 1000000 < readTime))
		{
			Log.e(TAG, "File Time Greater");
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when an NTP time at or above RELEASE_TIME was fetched, applied and written
	 * to the file. If the write fails, the clock is already set but false is returned, so
	 * correctTime goes on to the file value.
	 */
	private boolean getNetworkTime()
	{
		try
		{
			Log.e(TAG, " time file 11");
			if(!isConnectivityEnabled(TimeService.this))
				return false;
			Log.e(TAG, " time file 22");
			long currentTime = -1;
			try
			{
				currentTime = getTime();
			}
			catch(UnknownHostException e)
			{
				e.printStackTrace();
				return false;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				return false;
			}
			
			Log.e(TAG, " time file 33 " + currentTime);
			if((currentTime == -1) || (currentTime < RELEASE_TIME))
			{
				return false;
			}
			setTime(currentTime);
			// getDir creates the private "time" directory when needed. The same path is read by
			// getTimeFromFile.
			File f = this.getDir("time", Context.MODE_PRIVATE);
			final String path = f.getAbsolutePath() + "/time.txt";
			Log.e(TAG, " time file " + path);
			return writeFileData(new File(path), currentTime + "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns -1 when the file is missing, its first line is empty, or it does not parse as a
	 * long.
	 */
	long getTimeFromFile()
	{
		File f = this.getDir("time", Context.MODE_PRIVATE);
		final String path = f.getAbsolutePath() + "/time.txt";
		String readFile = readFile(path);
		if(readFile == null)
		{
			return -1;
		}
		
		long readTime = -1;
		try
		{
			readTime = Long.parseLong(readFile);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return readTime;
	}
	
	/**
	 * Asks a single NTP server and returns the server's transmit timestamp in Java milliseconds.
	 * Returns -1 when there is no connectivity, the host does not resolve, or the request fails or
	 * times out. Exceptions are caught inside.
	 */
	private long getTime() throws UnknownHostException, IOException
	{
		try
		{
			if(!isConnectivityEnabled(TimeService.this))
				return -1;
			// A "time_server" device setting names the NTP host to ask instead of the default one.
			String TIME_SERVER = DeviceUtils.getValue(TimeService.this, "time_server");
			// A missing setting, or one that reads as the text "null", falls back to the built-in
			// server address.
			if(TIME_SERVER == null || "null".equalsIgnoreCase(TIME_SERVER))
				TIME_SERVER = "129.6.15.28";
			NTPUDPClient timeClient = new NTPUDPClient();
			// Must be set before open, which applies it to the socket. A silent server then blocks
			// this thread for at most sixty seconds.
			timeClient.setDefaultTimeout(60000);
			TimeInfo timeInfo = null;
			try
			{
				timeClient.open();
				InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);
				timeInfo = timeClient.getTime(inetAddress);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return -1;
			}
			finally
			{
				timeClient.close();
			}
			if(timeInfo != null)
			{
				long returnTime = timeInfo.getMessage().getTransmitTimeStamp().getTime();
				return returnTime;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * Replaces any existing file with sBody alone. Returns false if any step throws.
	 */
	public boolean writeFileData(File des, String sBody)
	{
		try
		{
			if(des.exists())
			{
				des.delete();
			}
			des.createNewFile();
			FileWriter fstream = new FileWriter(des.getAbsoluteFile());
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(sBody);
			out.close();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Reads only the first line and strips whitespace and line breaks. Returns null for a missing
	 * file, an empty file or a read error. All three streams are closed in every case.
	 */
	private static String readFile(String path)
	{
		FileInputStream fs = null;
		DataInputStream in = null;
		BufferedReader br = null;
		try
		{
			File file = new File(path);
			if(!file.exists())
			{
				return null;
			}
			
			fs = new FileInputStream(file);
			in = new DataInputStream(fs);
			br = new BufferedReader(new InputStreamReader(in));
			String fStr = br.readLine();
			if(fStr == null)
			{
				return null;
			}
			return fStr.trim().replace("\n", "").replace("\r", "");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(br != null)
			{
				try
				{
					br.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fs != null)
			{
				try
				{
					fs.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sets the wall clock, then the system time zone. An exception from either call, for example
	 * when permission is missing, is logged and swallowed.
	 */
	private void setTime(long time)
	{
		try
		{
			SystemClock.setCurrentTimeMillis(time);
			AlarmManager am = (AlarmManager) TimeService.this.getSystemService(Context.ALARM_SERVICE);
			am.setTimeZone("Asia/Calcutta"); // indian (GMT +5:30)
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when the Wi-Fi or mobile network reports CONNECTED. Wi-Fi is tested first. Any
	 * exception, such as one from an absent network type, yields false.
	 */
	public static boolean isConnectivityEnabled(Context mContext)
	{
		try
		{
			ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Service.CONNECTIVITY_SERVICE);
			if((conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == android.net.NetworkInfo.State.CONNECTED)
			        || (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == android.net.NetworkInfo.State.CONNECTED))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Example: "ES-42" splits to "42" and gives 42. "ES-unregistered", null or a non-numeric
	 * second part gives 0. An id with no "-" throws ArrayIndexOutOfBoundsException, which is not
	 * caught here; the instance getUserID catches it. The string argument is only logged.
	 */
	public static Integer getUserID(Context context, String string)
	{
		Log.e("signing ", string + "  userid " + context.getApplicationInfo());
		String eid = getAltelinID(context, string);
		Integer userID;
		try
		{
			if(eid == null)
			{
				userID = 0;
			}
			else
			{
				if(eid.equals("ES-unregistered"))
				{
					userID = 0;
				}
				else
				{
					userID = Integer.parseInt(eid.split("-")[1]);
				}
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			userID = 0;
		}
		return userID;
	}
	
	public static Integer getUserIDFromDatabse(Context context, String string)
	{
		Log.e("signing ", string + "  userid " + context.getApplicationInfo());
		// Same parsing as getUserID, but the altelin id comes from the logged-in row of the
		// user-status table.
		String eid = getAltelinIDDatabase(context);
		Integer userID;
		try
		{
			if(eid == null)
			{
				userID = 0;
			}
			else
			{
				if(eid.equals("ES-unregistered"))
				{
					userID = 0;
				}
				else
				{
					userID = Integer.parseInt(eid.split("-")[1]);
				}
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
			userID = 0;
		}
		return userID;
	}
	
	public static String getAltelinID(Context context, String string)
	{
		Log.e("signing", string + "   edutorid " + context.getApplicationInfo());
		// The string argument is only used in the log line.
		return getValue(context, DeviceRequest.GET_ALTELIN_ID);
	}
	
	/**
	 * The provider's insert is used as a request channel: the command is the ordinal of the
	 * request of the same name in the provider's own DeviceConstants.DeviceRequest, and the
	 * returned Uri's text is the answer.
	 */
	public static String getValue(Context c, DeviceRequest command)
	{
		ContentValues values = new ContentValues();
		values.put("COMMAND", com.altelin.android.constants.DeviceConstants.DeviceRequest.valueOf(command.name()).ordinal());
		Uri uri = c.getContentResolver().insert(CONTENT_URI_MANAGER, values);
		// A null Uri and the text "null" both mean no answer.
		return (uri == null || "null".equalsIgnoreCase(uri.toString())) ? null : uri.toString();
	}
	
	/**
	 * Collects every row with sync=1, adds the device id and Wi-Fi MAC, and posts them in one
	 * request. Returns true when there was nothing to send or a response arrived. Returns false on
	 * a null response or any exception; those rows stay pending for the next post.
	 */
	private boolean postSessionUsage()
	{
		try
		{
			Cursor c = getContentResolver().query(CONTENT_URI_SESSION, PROJECTION_SESSION, "sync" + "=?", new String[] { "1" }, null);
			
			Log.e(TAG, "cursor " + c);
			
			if(c == null)
				return false;
			
			final ArrayList<SessionEntry> list = new ArrayList<SessionEntry>();
			
			try
			{
				c.moveToFirst();
				int count = c.getCount();
				
				Log.e(TAG, "Sessions " + count);
				
				// The cursor advances once per iteration, so exactly getCount rows are read. A
				// failing read keeps the rows collected so far.
				for(int i = 0; i < count; i++, c.moveToNext())
				{
					SessionEntry sessionEntry = new SessionEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3));
					list.add(sessionEntry);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(c != null)
				{
					c.close();
				}
			}
			
			// Having no pending rows counts as success, so no request is made.
			if(list.size() <= 0)
			{
				return true;
			}
			
			JSONObject object = new JSONObject();
			try
			{
				// A failed put is only logged, and the request is still sent with whatever fields
				// were added.
				object.put("sessions", list);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				String deviceID = DeviceUtils.getDeviceId(TimeService.this);
				object.put("device_id", deviceID);
				Log.e(TAG, "deviceId " + deviceID);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			try
			{
				object.put("mac_id", getMacID());
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			HttpHost host = new HttpHost(DeviceUtils.getServerIp(TimeService.this), DeviceUtils.getServerPort(TimeService.this), DeviceUtils.getProtocolScheme(TimeService.this));
			
			HttpContext context = new BasicHttpContext();
			String response = NetworkUtils.executePostDataResponse(host, context, object.toString(), SESSION_POST_URL, getApplicationContext());
			if(response != null)
			{
				JSONArray array = null;
				try
				{
					array = new JSONArray(response);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				// A response that is not a JSON array leaves every row pending.
				if(array != null)
				{
					// the server answers with the ids of the stored sessions; mark them as synced
					for(int i = 0; i < array.length(); i++)
					{
						try
						{
							// Ids the server leaves out stay at sync=1 and are sent again on the
							// next post.
							String id = array.get(i).toString();
							
							ContentValues values = new ContentValues();
							values.put("sync", 0);
							getContentResolver().update(CONTENT_URI_SESSION, values, "_id" + "=?", new String[] { id });
						}
						catch(JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null if the Wi-Fi service or its connection info cannot be read.
	 */
	private String getMacID()
	{
		
		try
		{
			@SuppressWarnings("deprecation")
            WifiManager wImanager = (WifiManager) getSystemService(WIFI_SERVICE);
			
			WifiInfo info = wImanager.getConnectionInfo();
			return info.getMacAddress();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Tries three sources in order: a build-time file parsed as a long, this package's first
	 * install time, then the APK file's last-modified time. Returns 0 only if all three throw.
	 * Example: file text "abc" fails to parse, so firstInstallTime is returned.
	 */
	private long getDeviceBuildTime()
	{
		try
		{
			String buildFile = FileUtils.getFileData("/data/data/com.cbo.bookden/" + ".buildtime");
			if(buildFile != null)
			{
				return Long.parseLong(buildFile);
			}
		}
		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			return pi.firstInstallTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			String file = getApplicationInfo().sourceDir;
			File f = new File(file);
			return f.lastModified();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
