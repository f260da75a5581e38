/*
 * Wraps android.util.Log so the level methods print only when Constants.DEBUG is true, and records
 * events in the event-log content provider. event prints its data whatever that flag is, then
 * inserts a row and flags device events for sync.
 */
package com.altelin.android.lib.utils;

import android.content.Context;
import android.database.Cursor;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.EventLogEntry;

public class Log {
	/**
	 * Set once at class load from Constants.DEBUG.
	 */
	private static boolean DISABLE_LOGS = !Constants.DEBUG;

	public static void event(Context context, Object data,
			EventLogEntry.EventLogType eventType, String eventSubType, int subtypeId) {
		event(context, data, eventType, eventSubType, "" + subtypeId);
	}

	/**
	 * The current row count becomes the new entry's index, so entries are numbered 0, 1, 2 in
	 * insertion order; a null or failed query gives 0.
	 */
	public static void event(Context context, Object data,
			EventLogEntry.EventLogType eventType, String eventSubType, String subtypeId) {
		Cursor cursor = null;
		int index = 0;
		try {
			cursor = context.getContentResolver().query(
					EventLogEntry.CONTENT_URI, EventLogEntry.PROJECTION, null,
					null, null);
			if (cursor != null) {
				index = cursor.getCount();
			} else {
				index = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			index = 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		android.util.Log.e(eventSubType, " " + data);
		try {
			context.getContentResolver().insert(
					EventLogEntry.CONTENT_URI,
					new EventLogEntry(data, subtypeId, index, eventType,
							eventSubType).getContentValues());
			// Reached only after a successful insert; a failed insert skips it and only prints the
			// exception.
			DeviceUtils.setSyncFlag(context, "device_events", true);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public static void ___altelinLog(String TAG, Object msg) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.e(TAG, " " + msg);
	}

	public static void e(String TAG, Object msg) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.e(TAG, " " + msg);
	}

	public static void ___altelinLog(String TAG, String msg, Exception e) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.e(TAG, " " + msg);
		android.util.Log.e(TAG, " " + e.getMessage());
	}

	/**
	 * Writes at error priority, as e and ___altelinLog do.
	 */
	public static void d(String TAG, Object msg) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.e(TAG, " " + msg);
	}

	public static void i(String TAG, String msg) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.i(TAG, msg);
	}

	public static void w(String TAG, String msg) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.w(TAG, msg);
	}

	public static void w(String TAG, String msg, Throwable t) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.w(TAG, msg, t);
	}

	public static void e(String TAG, String msg, Throwable t) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.e(TAG, msg, t);
	}

	public static void d(String TAG, String msg, Throwable t) {
		if (DISABLE_LOGS) {
			return;
		}
		android.util.Log.d(TAG, msg, t);
	}
}
