/*
 * Tracks how much of each piece of content a user has viewed, one productive_usages row per user,
 * uri and book_id. The user is found through DeviceUtils.getAltelinID. updateProductiveUsage
 * stores the Session as milestones and derives status as a percentage of duration, rounded to two
 * decimals. It then inserts or updates depending on whether getProductiveUsage finds a row.
 * getUsages and getProductiveUsage read rows back by column position in PROJECTION.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class ProductiveUsageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TABLE_NAME = "productive_usages";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.productiveusagescontentprovider";
	public static final Uri CONTENT_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final String[] PROJECTION = { "_id", "uri", "user_id",
			"app_name", "status", "mile_stones", "view_count", "duration",
			"sync", "book_id" };

	public int _id;
	public String uri;
	public String user_id;
	public String app_name;
	public float status;
	public String mile_stones;
	public long view_count;
	public long duration;
	public String book_id;

	/**
	 * The context is not kept, so all fields start as null or zero.
	 */
	public ProductiveUsageEntry(Context context) {

	}

	public ProductiveUsageEntry(int id, String uri, String user_id,
			String app_name, float status, String mile_stones, long view_count,
			long duration, String book_id) {
		this._id = id;
		this.uri = uri;
		this.user_id = user_id;
		this.app_name = app_name;
		this.status = status;
		this.mile_stones = mile_stones;
		this.view_count = view_count;
		this.duration = duration;
		this.book_id = book_id;

	}

	/**
	 * Returns every row for all users; null only if the provider returns no cursor.
	 */
	public ArrayList<ProductiveUsageEntry> getUsages(Context context) {

		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				PROJECTION, null, null, null);

		if (cursor == null)
			return null;

		ArrayList<ProductiveUsageEntry> tempUsages = new ArrayList<ProductiveUsageEntry>();
		if (cursor.moveToFirst()) {
			do {

				int id = cursor.getInt(0);
				String uri = cursor.getString(1);
				String user_id = cursor.getString(2);
				String app_name = cursor.getString(3);
				float status = cursor.getFloat(4);
				String miles_tones = cursor.getString(5);
				long view_count = cursor.getLong(6);
				long duration = cursor.getLong(7);
				// Index 9 is book_id; index 8 ("sync") is not read.
				String book_id = cursor.getString(9);

				ProductiveUsageEntry tuage = new ProductiveUsageEntry(id, uri,
						user_id, app_name, status, miles_tones, view_count,
						duration, book_id);

				tempUsages.add(tuage);

			} while (cursor.moveToNext());

		}
		cursor.close();
		cursor = null;
		return tempUsages;

	}

	/**
	 * Returns only the first matching row, or null when none exists or the cursor is null.
	 */
	public static ProductiveUsageEntry getProductiveUsage(Context context,
			String uri, String book_id) {
		ProductiveUsageEntry usage = null;

		String user_id = DeviceUtils.getAltelinID(context, "NEW_CONTENT");

		Cursor cursor = context.getContentResolver().query(
				CONTENT_URI,
				PROJECTION,
				"user_id =? and uri=? and book_id=?",
				new String[] { user_id, uri, book_id }, null);

		if (cursor == null)
			return usage;

		if (cursor.moveToFirst()) {

			int id = cursor.getInt(0);
			String tempuri = cursor.getString(1);
			String tempuser_id = cursor.getString(2);
			String app_name = cursor.getString(3);
			float status = cursor.getFloat(4);
			String miles_tones = cursor.getString(5);
			long view_count = cursor.getLong(6);
			long duration = cursor.getLong(7);
			String _book_id = cursor.getString(9);

			usage = new ProductiveUsageEntry(id, tempuri, tempuser_id,
					app_name, status, miles_tones, view_count, duration,
					_book_id);

		}
		cursor.close();
		cursor = null;
		return usage;

	}

	/**
	 * Reads back the value that updateProductiveUsage stores from session.toString(), so this
	 * works only when that text is JSON that Gson can map to Session.
	 */
	public Session getMileStone() {
		if (this.mile_stones == null)
			return null;

		Gson gson = new Gson();
		Session session = gson.fromJson(this.mile_stones, Session.class);
		return session;

	}

	/**
	 * Always inserts and never checks for an existing row. Status is set to 100 while the other
	 * fields keep their current values.
	 */
	public void updateDefaultProductiveUsage(Context context, String uri,
			String book_id) {

		this.uri = uri;
		this.book_id = book_id;
		this.status = 100f;
		String user_id = DeviceUtils.getAltelinID(context, "NEW_CONTENT");

		context.getContentResolver().insert(CONTENT_URI,
				getContentValues(user_id));

	}

	/**
	 * this.uri and this.duration must be set before the call. For example, a total duration of 45
	 * against a duration of 60 gives a status of 75, and 1 against 3 gives 33.33. A zero duration
	 * makes the quotient infinite or NaN. view_count is raised in memory before being written.
	 */
	public void updateProductiveUsage(Context context, Session session,
			String book_id) {

		ProductiveUsageEntry tUsage = getProductiveUsage(context, this.uri,
				book_id);

		String user_id = DeviceUtils.getAltelinID(context, "NEW_CONTENT");

		this.mile_stones = session.toString();
		this.status = ((float) session.getTotal_duration()
				/ (float) this.duration) * 100f;

		this.status = roundTwoDecimals(this.status);
		this.view_count = this.view_count + 1;

		if (tUsage == null) {
			context.getContentResolver().insert(CONTENT_URI,
					getContentValues(user_id));
		} else {

			context.getContentResolver()
					.update(CONTENT_URI,
							getContentValues(user_id),
							"user_id = ? and uri=? and book_id=?",
							new String[] { user_id, this.uri, book_id });

		}
	}

	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, using DecimalFormat's default
	 * half-even rounding. For example, 66.666 gives "66.67" and then 66.67. A parse failure
	 * returns 0.
	 */
	private float roundTwoDecimals(float d) {
		// fixed symbols so the formatted value can be parsed back in any locale
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		try {
			d = Float.valueOf(twoDForm.format(d));
		} catch (java.lang.NumberFormatException e) {
			e.printStackTrace();
			return 0f;
		}
		return d;
	}

	/**
	 * The user_id argument is written instead of the field. _id is left out, so inserts get a
	 * provider-assigned id and updates do not change it.
	 */
	public ContentValues getContentValues(String user_id) {
		ContentValues values = new ContentValues();
		values.put("uri", this.uri);
		values.put("status", this.status);
		values.put("mile_stones", this.mile_stones);
		values.put("view_count", this.view_count);
		values.put("user_id", user_id);
		values.put("app_name", this.app_name);
		values.put("duration", this.duration);
		values.put("book_id", this.book_id);

		return values;
	}

	/**
	 * Serializes the instance fields to JSON with Gson; the static serialVersionUID is not
	 * included.
	 */
	@Override
	public String toString() {
		Gson mgsn = new Gson();
		String jsonInString = mgsn.toJson(this);
		return jsonInString;
	}

}
