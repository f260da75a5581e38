/*
 * Holds one message acknowledgement row for a content provider table, with a numeric state taken
 * from the constants below, and turns it into ContentValues for storage or into JSON for display.
 * Positive states mark steps of progress and negative states mark failures. The first constructor
 * stamps the creation time itself, while the second takes both timestamps from a stored row.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.Calendar;

public class AcknowledgementEntry {
	public String message_id;
	public String extras = null;
	public String user_id;
	private int state;
	public long created_at;
	public long updated_at;
	public final static int ACK_MESSAGE_RECIEVED = 1;
	public final static int ACK_MESSAGE_DOWNLOADED = 2;
	public final static int ACK_MESSAGE_EXECUTED = 3;
	public final static int ACK_MESSAGE_READ = 4;
	public final static int ACK_MESSAGE_EXECUTION_FAILED = -2;
	public final static int ACK_MESSAGE_EXTRACTION_FAILED = -3;
	public static final int ACK_MESSAGE_DOWNLOAD_FAILED = -1;
	private static final String TABLE_NAME = "acknowledgements";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.acknowledgementscontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	      + "/" + TABLE_NAME);
	/**
	 * Column order for queries; extras is not a column here and getValues does not write it
	 * either.
	 */
	public static String[] PROJECTION = new String[] { "message_id", "user_id",
	      "state", "created_at", "updated_at" };

	public AcknowledgementEntry(String message_id, int message_state,
	      String user_id, String extras) {
		this.message_id = message_id;
		this.user_id = user_id;
		state = message_state;
		// Stored in seconds, so 123456789 ms becomes 123456; updated_at stays 0 with this
		// constructor.
		created_at = Calendar.getInstance().getTimeInMillis() / 1000;
		this.extras = extras;
	}

	AcknowledgementEntry() {
	}

	public AcknowledgementEntry(String messageId, String user_id, int state,
	      long created_at, long updated_at) {
		// Concatenating with an empty string turns a null messageId into the text "null" rather
		// than null.
		message_id = "" + messageId;
		this.user_id = user_id;
		this.state = state;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	/**
	 * Writes the five PROJECTION columns by name, leaving extras out.
	 */
	public ContentValues getValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("message_id", message_id);
		contentValues.put("user_id", user_id);
		contentValues.put("state", state);
		contentValues.put("created_at", created_at);
		contentValues.put("updated_at", updated_at);
		return contentValues;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
