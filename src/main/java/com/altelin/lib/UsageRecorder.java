package com.altelin.lib;

import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.util.TimeZone;

public class UsageRecorder {
	private Context mContext;
	/**
	 * -1 means not started. It is reset after every stop, so each entry needs a fresh
	 * startUsageRecording call.
	 */
	private long mUsageStartTime = -1;

	public UsageRecorder(Context context) {
		this.mContext = context;
	}

	/**
	 * Saves the start time of recording the usage
	 */
	public void startUsageRecording() {
		this.mUsageStartTime = System.currentTimeMillis();
	}

	/**
	 * This method is used to stop recording the usages to detail_usages
	 * completely, saves all the attributes to the mobile device
	 * 
	 * @param mFileUrl
	 *            This is the URL of the file from which the usage is to be
	 *            stored
	 * @param mLessonId
	 *            This is appended to the file URL to form the stored uri
	 * @param bookId
	 *            This is the ID of the book
	 * @param classType
	 *            This is the class of the file which is being viewed by a user
	 * @param fileType
	 *            This is the type of the file which is being viewed
	 */
	public void stopAndAddUsageEntry(String mFileUrl, String mLessonId,
			String bookId, String classType, String fileType) {
		if (mUsageStartTime == -1) {
			Log.d("UsageRecorder",
					"Should call startUsageRecording first");
			return;
		}
		long now = System.currentTimeMillis();
		// Duration and the stored start and end times are in milliseconds. end_time below is in
		// seconds and is used only for the sync check.
		long duration = now - mUsageStartTime;
		long end_time = System.currentTimeMillis() / 1000;
		ContentValues values = new ContentValues();
		values.put("sync", 1);

		// The uri is the file URL and the lesson id joined by "$$", for example "a.pdf" and "12"
		// give "a.pdf$$12".
		if ((mFileUrl == "") && (classType == "weblink")) {
			values.put("uri", mFileUrl + "$$"
					+ mLessonId);
		} else {
			values.put("uri", mFileUrl + "$$"
					+ mLessonId);
		}
		values.put("user_id",
				DeviceUtils.getUserID(mContext, getClass().getName()));
		values.put("end_time", now);
		values.put("start_time", mUsageStartTime);
		values.put("duration", duration);
		values.put("book_id", bookId);
		values.put("class_type", classType);
		values.put("file_type", fileType);
		values.put("time_zone", TimeZone
				.getDefault().getDisplayName());
		values.put("app_name",
				"com.schand.mystudygear");
		try {
			this.mContext.getContentResolver().insert(
					DetailUsageEntry.CONTENT_URI, values);

			long last_sync_key = DeviceUtils.getLastSyncTime(this.mContext,
					"detail_usages");
			// 86400 is one day in seconds. The flag is set when the last sync was under a day ago
			// or lies in the future. For example, end 100000 and last 20000 gives 80000, which is
			// below 86400, so the flag is set.
			if (((end_time - last_sync_key) < (24 * 60 * 60))
					|| (last_sync_key > end_time)) {
				DeviceUtils.setSyncFlag(mContext, "detail_usages",
						true);
			}

		} catch (Exception e) {
			// A failed insert is only printed. The start time is still reset below, so that
			// session is dropped.
			e.printStackTrace();
		}

		mUsageStartTime = -1;
	}
}
