/*
 * Models one row of the messages table behind a content provider, with column names, a projection
 * and index constants for reading rows. The long constructor builds an entry from message fields
 * and, when given a Context, loads the matching asset rows by message_id into assets. getValues
 * turns the entry into ContentValues, and saveToDataBase inserts the message and then its
 * attachments or assets. For "Content Update" messages it also queues one download per asset. Most
 * string fields pass through `+ ""`, so a null argument is stored as the text "null" rather than
 * as null.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Represents a row in messages table
 */
public class MessageEntry {

	public static final String TABLE_NAME = "messages";

	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.messagescontentprovider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

	public static final String ID = "_id";

	public static final String GROUP_ID = "group_id";

	public static final String SENDER_ID = "sender_id";

	public static final String RECIPIENT_ID = "recipient_id";

	public static final String SUBJECT = "subject";

	public static final String BODY = "body";

	public static final String TYPE = "message_type";

	public static final String SEVERITY = "severity";

	public static final String STATE = "state";

	public static final String LABEL = "label";

	public static final String CREATED_AT = "created_at";

	public static final String UPDATED_AT = "updated_at";

	public static final String ATTACHMENTS = "attachments";

	public static final String MESSAGE_ID = "message_id";

	/**
	 * Column order here must match the INDEX_ constants below, which cover positions 0 to 12;
	 * MESSAGE_ID sits at position 13 and has no index constant.
	 */
	public static final String[] PROJECTION = { ID, SENDER_ID, RECIPIENT_ID, SUBJECT, BODY, TYPE, SEVERITY, STATE, LABEL, CREATED_AT, UPDATED_AT, ATTACHMENTS,
			GROUP_ID, MESSAGE_ID };

	public static final int INDEX_ID = 0;

	public static final int INDEX_SENDER_ID = 1;

	public static final int INDEX_RECIPIENT_ID = 2;

	public static final int INDEX_SUBJECT = 3;

	public static final int INDEX_BODY = 4;

	public static final int INDEX_MESSAGE_TYPE = 5;

	public static final int INDEX_SEVERITY = 6;

	public static final int INDEX_STATE = 7;

	public static final int INDEX_LABEL = 8;

	public static final int INDEX_CREATED_AT = 9;

	public static final int INDEX_UPDATED_AT = 10;

	public static final int INDEX_ATTACHMENTS = 11;

	public static final int INDEX_GROUP_ID = 12;

	public enum MessageDirection {
		SENDING, RECEIVING
	}

	/**
	 * Field defaults mean an entry from the no-argument constructor writes empty strings, severity
	 * 0 and state "0" instead of nulls.
	 */
	public int id = 0;

	public String body = "";

	public String created_at = "";

	public String group_id = "";

	public int severity = 0;

	public String state = "0";

	public String label = "";

	public String message_type = "";

	public String recipient_id = "";

	public String sender_id = "";

	public String subject = "";

	public String updated_at = "";

	public String message_id = "";

	/**
	 * Filled by the constructor from the assets table; null if no Context was given or the query
	 * returned no cursor, and an empty array when no rows matched.
	 */
	public AssestEntry[] assets;

	/**
	 * No setter is shown; when this is non-empty, saveToDataBase writes these attachments and
	 * skips assets altogether.
	 */
	private Attachments[] attachments;

	public MessageEntry() {

	}

	/**
	 * The group_id field comes from the groupId argument, and for a RECEIVING message the
	 * recipient is gateId instead of recipient_id. Apart from message_id, string arguments are
	 * concatenated with "", so null becomes "null". A state of null or "null" in any case is
	 * stored as "0".
	 */
	public MessageEntry(int id, String group_id, String recipient_id, String subject, String body, String message_type, int severity, String state, String label,
			String created_at, String updated_at, String sender_id, String groupId, String message_id, MessageDirection messageDirection, Context context,
			String gateId) {
		super();
		this.body = body + "";
		this.created_at = created_at + "";
		this.group_id = groupId + "";
		// A zero id keeps the default 0 and is not copied.
		if (id != 0) {
			this.id = id;
		}
		this.label = label + "";
		this.message_type = message_type + "";

		if (messageDirection == MessageDirection.RECEIVING) {
			this.recipient_id = gateId + "";
		} else
			this.recipient_id = recipient_id + "";

		this.sender_id = sender_id + "";
		this.severity = severity;
		if (state == null || state.equalsIgnoreCase("null")) {
			this.state = 0 + "";
		} else
			this.state = state + "";
		this.subject = subject + "";
		this.updated_at = updated_at + "";
		// Unlike the other fields, message_id is copied as is, so null stays null and is then used
		// as the query argument below.
		this.message_id = message_id;
		if (context != null) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(AssestEntry.CONTENT_URI, AssestEntry.PROJECTION, "message_id=?",
						new String[] { this.message_id }, null);
				if (cursor == null)
					return;

				// On an empty cursor moveToFirst fails and isAfterLast is already true, so the
				// loop is skipped and assets becomes an empty array.
				cursor.moveToFirst();

				List<AssestEntry> assets = new ArrayList<AssestEntry>();
				while (!cursor.isAfterLast()) {
					// Columns are read by position, so this relies on AssestEntry.PROJECTION
					// listing its five columns in this constructor's argument order.
					assets.add(new AssestEntry(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4)));
					cursor.moveToNext();
				}
				cursor.close();
				this.assets = assets.toArray(new AssestEntry[assets.size()]);
				assets.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * The recipient argument is written instead of the recipient_id field. No _id is put, so the
	 * row id is left to the provider. The context argument is not read here. Severity is stored as
	 * its decimal text.
	 */
	public ContentValues getValues(Context context, String recipient) {
		ContentValues values = new ContentValues();

		values.put(BODY, body + "");
		values.put(CREATED_AT, created_at.toString() + "");
		values.put(GROUP_ID, group_id + "");
		values.put(LABEL, label + "");
		values.put(TYPE, message_type + "");
		values.put(RECIPIENT_ID, recipient + "");
		values.put(SENDER_ID, sender_id + "");
		values.put(SEVERITY, severity + "");
		if (state == null || state.equalsIgnoreCase("null")) {
			values.put(STATE, 0 + "");
		} else
			values.put(STATE, state + "");
		values.put(SUBJECT, subject + "");
		values.put(UPDATED_AT, updated_at + "");
		values.put(MESSAGE_ID, message_id);

		return values;
	}

	/**
	 * Inserts the message row, then either each attachment's test and file info or each asset row.
	 * If the message insert throws, handleException true carries on with the children and false
	 * returns false at once. After that the method returns true even when child inserts failed,
	 * since each failure is only printed.
	 */
	public boolean saveToDataBase(Context contex, String dest, boolean handleException) {

		try {

			contex.getApplicationContext().getContentResolver().insert(MessageEntry.CONTENT_URI, getValues(contex, dest));
		} catch (Exception e) {
			e.printStackTrace();
			if (!handleException)
				return false;

		}
		if (attachments != null && attachments.length > 0) {
			for (Attachments attachment : attachments) {

				// Test info and file info sit in separate try blocks, so a failure in one still
				// lets the other be inserted for the same attachment.
				try {
					if (attachment.test_info != null) {

						contex.getApplicationContext().getContentResolver().insert(TestInfo.CONTENT_URI, attachment.test_info.getValues());
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				try {
					if (attachment.file_info != null) {

						contex.getApplicationContext().getContentResolver().insert(FileInfo.CONTENT_URI, attachment.file_info.getValues(message_id));
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}

		} else {
			if (assets != null) {

				for (AssestEntry asset : assets) {
					try {

						contex.getApplicationContext().getContentResolver().insert(AssestEntry.CONTENT_URI, asset.getValues(this.message_id));

						Calendar cal = Calendar.getInstance();
						long currentTimeStamp = cal.getTimeInMillis();

						// Only "Content Update" messages, compared without case, queue a download.
						// The asset row above is inserted for every message type.
						if (message_type != null && message_type.equalsIgnoreCase("Content Update")) {
							// content updates downloads

							JSONObject jmeta = new JSONObject();

							jmeta.put("new_tag", false);
							jmeta.put("create_timestamp", true);

							// Both timestamps share one reading of the clock. For package com.x,
							// dest "abc" and message_id "m1", the download directory is
							// "/data/data/com.x/content/abc/downloads/m1/" and the extraction
							// directory below is "/data/data/com.x/content/abc".
							DownloadEntry newDownload = new DownloadEntry(0, this.message_id, asset.attachment_file_name, asset.attachment_content_type, asset.attachment_file_size,
									currentTimeStamp, currentTimeStamp, asset.src, asset.mime_type, jmeta.toString(), "start_download", dest, null, 0, 0, null, "/data/data/"
											+ contex.getPackageName() + "/" + "content/" + dest + "/downloads/" + this.message_id + "/", 0);
							newDownload.extract_des_dir = "/data/data/" + contex.getPackageName() + "/" + "content/" + dest;
							ContentValues values = newDownload.getVlaues();
							contex.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		}

		return true;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	public void setRecipient_id(String recipient_id) {
		this.recipient_id = recipient_id;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public int getSeverity() {
		return severity;
	}

	public void setSeverity(int severity) {
		this.severity = severity;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	/**
	 * False for a null array, an empty array or a null first element; later elements are not
	 * checked.
	 */
	public boolean hasAssets() {
		return this.assets != null && this.assets.length != 0 && this.assets[0] != null;
	}

}
