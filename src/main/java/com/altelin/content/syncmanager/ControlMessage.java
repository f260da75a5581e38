package com.altelin.content.syncmanager;

import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * A message the portal sends to the device rather than to the user ("Control Message",
 * "Timetable", "Micro Scheduler"): its assets are queued for download as control-message
 * downloads, and the download manager is started.
 */
public class ControlMessage {

	private static final String DOWNLOADED_ACTION = "com.schand.mystudygear.com.altelin.android.downloaded.control.message";

	private Context mContext;
	private MessageEntry messageEntry;
	private int userId;

	public ControlMessage(Context context, MessageEntry messageEntry, int userId) {
		this.mContext = context;
		this.messageEntry = messageEntry;
		this.userId = userId;
	}

	/**
	 * True when every asset of the message was queued (a message without assets needs nothing).
	 */
	public boolean handleMessage() {
		if (messageEntry.assets == null || messageEntry.assets.length == 0) {
			return true;
		}
		boolean handled = true;
		long now = Calendar.getInstance().getTimeInMillis();
		for (AssestEntry asset : messageEntry.assets) {
			try {
				JSONObject extras = new JSONObject();
				extras.put("is_control_message", true);
				DownloadEntry download = new DownloadEntry(0, messageEntry.message_id, asset.attachment_file_name, asset.attachment_content_type,
						asset.attachment_file_size, now, now, asset.src, asset.mime_type, extras.toString(), "start_download", "" + userId, null, 0, 0,
						null, "/data/data/" + mContext.getPackageName() + "/content/" + userId + "/downloads/" + messageEntry.message_id + "/", 0);
				download.broadcastIntent = DOWNLOADED_ACTION;
				mContext.getContentResolver().insert(DownloadEntry.CONTENT_URI, download.getVlaues());
			} catch (Exception e) {
				e.printStackTrace();
				handled = false;
			}
		}
		Intent intent = new Intent("com.schand.mystudygear.com.altelin.start.download");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		mContext.sendBroadcast(intent);
		return handled;
	}
}
