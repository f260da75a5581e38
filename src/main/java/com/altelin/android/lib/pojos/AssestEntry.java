/*
 * Describes one asset attached to a message and stored through an assets content provider. The
 * constructor parses an extras JSON string into AssestExtras, getValues flattens every field into
 * ContentValues keyed by column name, and isDownloaded reads the state kept in those extras. The
 * no-argument constructor leaves every field at its default for direct assignment.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AssestEntry {

	public static final String MESSAGE_ID = "message_id";
	public static final String TABLE_NAME = "assets";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.assetscontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	      + "/" + TABLE_NAME);
	/**
	 * Queries return only these five columns, while getValues also writes mime_type, the nav
	 * labels, the content type and the timestamps.
	 */
	public static final String[] PROJECTION =
	      new String[] { MESSAGE_ID, "attachment_file_name",
	            "attachment_file_size", "src", "extras" };

	public String message_id;
	public String attachment_file_name;
	public long attachment_file_size;
	public String src;
	public String mime_type;

	public String nav_labeltext;
	public String nav_labelimage;

	public String attachment_content_type;
	public String created_at;
	public String updated_at;

	public AssestExtras extras;

	public AssestEntry() {
	}

	public AssestEntry(String message_id, String attachment_file_name,
	      long attachment_file_size, String src, String extrastring) {
		this.message_id = message_id;
		this.attachment_file_name = attachment_file_name;
		this.attachment_file_size = attachment_file_size;
		// A null string leaves extras null; malformed JSON is caught and logged, which also leaves
		// extras null.
		if (extrastring != null) {
			try {
				Gson g = new GsonBuilder().create();
				extras = g.fromJson(extrastring, AssestExtras.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		this.src = src;
	}

	/**
	 * Replaces this.message_id with the argument before writing it, so the object keeps the new ID
	 * after the call. Each value is concatenated with an empty string, so a null is stored as the
	 * text "null" and the size becomes text, for example 2048 becomes "2048".
	 */
	public ContentValues getValues(String message_id) {
		ContentValues contentValues = new ContentValues();
		this.message_id = message_id;
		contentValues.put("attachment_content_type", attachment_content_type
		      + "");

		contentValues.put("src", src + "");
		contentValues.put("attachment_file_name", attachment_file_name + "");
		contentValues.put("attachment_file_size", attachment_file_size + "");
		contentValues.put(MESSAGE_ID, this.message_id + "");
		contentValues.put(MESSAGE_ID, this.message_id + "");
		contentValues.put("updated_at", updated_at + "");
		contentValues.put("created_at", created_at + "");
		contentValues.put("mime_type", mime_type + "");
		contentValues.put("nav_labeltext", nav_labeltext + "");
		contentValues.put("nav_labelimage", nav_labelimage + "");

		// Stores whatever AssestExtras.toString returns, or "null" when extras is null.
		contentValues.put("extras", extras + "");

		return contentValues;
	}

	public boolean isDownloaded() {
		// Matches "DOWNLOADED" in any letter case; a null state gives false.
		if ("DOWNLOADED".equalsIgnoreCase(extras.state))
			return true;
		return false;
	}
}
