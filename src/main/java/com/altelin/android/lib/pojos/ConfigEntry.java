/*
 * Reads and writes key/value configuration rows through a config content provider. getConfigs,
 * getWifiConfigs and getNumOfRows query the table. updateConfig first looks the key up with
 * getConfig, then inserts or updates the row, and calls DeviceUtils.reloadDeviceData after every
 * write. Java serialization and Gson both skip the transient fields _id, type and extras, so only
 * key and value are carried.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class ConfigEntry implements Serializable {

	private static final long serialVersionUID = 97149441973002923L;

	private static final String TABLE_NAME = "config";


	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.configcontentprovider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	      + "/" + TABLE_NAME);

	public static String[] PROJECTION = new String[] { "_id", "key", "value",
	      "type", "extras" };
	public String key;
	public String value;
	transient int _id;
	public transient String type;
	public transient String extras;

	public ConfigEntry(String key, String value, String type, String extras) {
		this.key = key;
		this.value = value;
		this.type = type;
		this.extras = extras;
	}

	public ConfigEntry() {
	}

	/**
	 * Returns the rows in cursor order, or null when the provider gives no cursor. When
	 * onlymsgconfig is true, any key that contains "_messages" but not "_device" gets the value
	 * "0", so "chat_messages" becomes "0" while "chat_messages_device" keeps its value. Only the
	 * returned objects change, not the stored rows.
	 */
	public static ArrayList<ConfigEntry> getConfigs(Context context,
	      boolean onlymsgconfig) {
		Cursor cursor = null;
		// on a read error the entries read so far are returned
		ArrayList<ConfigEntry> configs = null;
		try {

			cursor = context.getContentResolver().query(CONTENT_URI,
			      PROJECTION, null, null, null);
			configs = new ArrayList<ConfigEntry>();

			if (cursor == null) {
				return null;
			}
			ConfigEntry cellEntry;
			String key;
			if (cursor.moveToFirst()) {
				do {
					// Indexes follow PROJECTION, so 1 to 4 are key, value, type and extras; column
					// 0, _id, is not read.
					cellEntry = new ConfigEntry(cursor.getString(1),
					      cursor.getString(2), cursor.getString(3),
					      cursor.getString(4));
					key = cellEntry.key;

					if (onlymsgconfig && key.contains("_messages")
					      && !key.contains("_device"))
						cellEntry.value = "0";

					configs.add(cellEntry);
				} while (cursor.moveToNext());
			}
			return configs;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return configs;
	}

	/**
	 * Returns the first row that matches the key, or null when there is no match, no cursor or an
	 * exception.
	 */
	private static ConfigEntry getConfig(Context context, String key) {
		Cursor cursor = null;
		try {

			cursor = context.getContentResolver().query(CONTENT_URI,
			      PROJECTION, "key=?", new String[] { key }, null);

			ConfigEntry configEntry = null;

			if (cursor == null) {
				return null;
			}
			if (cursor != null && cursor.moveToFirst()) {
				configEntry = new ConfigEntry(cursor.getString(1),
				      cursor.getString(2), cursor.getString(3),
				      cursor.getString(4));
			}
			return configEntry;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	public static ContentValues getContentValues(ConfigEntry configEntry) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("key", configEntry.key);
		contentValues.put("value", configEntry.value);
		contentValues.put("type", configEntry.type);
		contentValues.put("extras", configEntry.extras);
		return contentValues;
	}

	/**
	 * Returns the row count, -1 when the provider gives no cursor, and 0 when the query throws.
	 */
	public static int getNumOfRows(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CONTENT_URI,
			      PROJECTION, null, null, null);
			if (cursor == null)
				return -1;
			else
				return cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Collects the rows whose type is "wifi". The query itself sits outside the try, so an
	 * exception from it reaches the caller, while an error during the loop returns the rows
	 * gathered so far.
	 */
	public static Vector<ConfigEntry> getWifiConfigs(Context context) {
		Vector<ConfigEntry> configEntries = new Vector<ConfigEntry>();
		ConfigEntry configEntry;
		Cursor query = context.getContentResolver().query(CONTENT_URI,
		      PROJECTION, "type=?", new String[] { "wifi" }, null);
		if (query == null)
			return null;

		try {

			if (query.moveToFirst()) {
				do {
					configEntry = new ConfigEntry(query.getString(1),
					      query.getString(2), query.getString(3),
					      query.getString(4));
					configEntries.add(configEntry);
				} while (query.moveToNext());
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (query != null)
				query.close();
		}
		return configEntries;
	}

	/**
	 * Stores the current time in seconds as the value, with type "lastSyncTime"; for example
	 * 1234567 ms is stored as "1234".
	 */
	public static void updateLastSyncTime(Context context, String key) {

		ConfigEntry configEntry = new ConfigEntry(key, ""
		      + getCurrentTimeInSeconds(), "lastSyncTime", null);

		updateConfig(context, configEntry);

	}

	private static long getCurrentTimeInSeconds() {
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * The lookup decides between insert and update, so repeated calls with one key rewrite that
	 * row's key, value, type and extras through the key=? update instead of adding rows.
	 */
	public static void updateConfig(Context context, ConfigEntry configEntry) {
		ConfigEntry entry = getConfig(context, configEntry.key);
		if (entry == null)
			context.getContentResolver().insert(CONTENT_URI,
			      getContentValues(configEntry));
		else
			context.getContentResolver().update(CONTENT_URI,
			      getContentValues(configEntry), "key=?",
			      new String[] { configEntry.key });
		// Runs after both the insert and the update branch.
		DeviceUtils.reloadDeviceData(context);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
