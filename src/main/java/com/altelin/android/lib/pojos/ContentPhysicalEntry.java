/*
 * Holds one physical content entry, carrying its source, mime type, navigation label text and
 * image, and publisher. It reads such entries from a static and a dynamic content provider keyed
 * by a "uri" column that maps to id. The getContentPhysical overloads search in different orders:
 * the publisher form tries dynamic then static, each filtered by publisher before uri alone; the
 * two-argument form tries static then dynamic; the boolean form reads static only. Parents come
 * from cutting the id at its last '/', and children from scanning the whole static table for rows
 * whose parent path equals id.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ContentPhysicalEntry {
	public int _id;
	public String id;
	public String src;
	public String mime_type;
	public String nav_labeltext;
	public String nav_labelimg;
	public String extras;
	public String uid;
	public long updated_at;
	public String publisher_id;

	/**
	 * Readers fetch by index: 1 uri, 2 src, 3 mime_type, 4 nav_labeltext, 5 nav_labelimg, 8
	 * publisher_id, 9 updated_at. extras (6) and uid (7) are not read, and reordering this array
	 * shifts every reader.
	 */
	public static String[] PROJECTION = new String[] { "_id", "uri", "src",
			"mime_type", "nav_labeltext", "nav_labelimg", "extras", "uid",
			"publisher_id", "updated_at" };

	private static final String AUTHORITY = "com.schand.mystudygear"
			+ ".com.altelin.android.content.providers.edutorcontentphysicalcontentprovider";

	private static final String TABLE_NAME = "edutorcontentphysical";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	private static final String DYNAMIC_AUTHORITY = "com.schand.mystudygear"
			+ ".com.altelin.android.content.providers.edutorcontentphysicaldynamiccontentprovider";

	private static final String DYNAMIC_TABLE_NAME = "edutorcontentphysicaldynamic";

	public static final Uri DYNAMIC_CONTENT_URI = Uri.parse("content://"
			+ DYNAMIC_AUTHORITY + "/" + DYNAMIC_TABLE_NAME);

	ContentPhysicalEntry() {
	}

	/**
	 * publisher_id and uid are not assigned and stay null.
	 */
	public ContentPhysicalEntry(String id) {
		this.id = id;
		this.src = null;
		this.mime_type = null;
		this.nav_labeltext = null;
		this.nav_labelimg = null;
		this.extras = null;
		this.updated_at = 0;
	}

	/**
	 * extras and uid have no parameter and stay null on entries built here, which includes every
	 * entry read back from a provider.
	 */
	public ContentPhysicalEntry(String id, String src, String mime_type,
			String nav_labeltext, String nav_labelimg, String publisher,
			long updated_at) {
		this.id = id;
		this.src = src;
		this.mime_type = mime_type;
		this.nav_labeltext = nav_labeltext;
		this.nav_labelimg = nav_labelimg;
		this.publisher_id = publisher;
		this.updated_at = updated_at;
	}

	/**
	 * With publisher "p" the search order is dynamic uri+p, dynamic uri alone, static uri+p, then
	 * static uri alone; the first non-empty result wins. With publisher null, both publisher
	 * queries are skipped.
	 */
	public static ContentPhysicalEntry getContentPhysical(Context context,
			String uri, String publisher) {
		Cursor cursor = null;

		// check in dynamic content
		if (publisher != null) {
			cursor = context.getContentResolver().query(
					DYNAMIC_CONTENT_URI,
					ContentPhysicalEntry.PROJECTION,
					"uri=? and publisher_id=?",
					new String[] { uri, publisher }, null);
		}

		// The retry tests getCount() on a non-null cursor. A publisher query that returns null
		// therefore skips the uri-only retry for that provider and moves straight on.
		if (publisher == null || (cursor != null && cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			cursor = context.getContentResolver().query(DYNAMIC_CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { uri }, null);
		}

		// check if item is found in dynamic, send it
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ContentPhysicalEntry item = new ContentPhysicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(8),
						cursor.getLong(9));
				cursor.close();
				return item;
			}
			cursor.close();
		}

		// check in Static
		if (publisher != null) {
			cursor = context.getContentResolver().query(
					CONTENT_URI,
					ContentPhysicalEntry.PROJECTION,
					"uri=? and publisher_id=?",
					new String[] { uri, publisher }, null);
		}

		if (publisher == null || (cursor != null && cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			cursor = context.getContentResolver().query(CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { uri }, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			ContentPhysicalEntry item = new ContentPhysicalEntry(
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(8), cursor.getLong(9));

			cursor.close();
			return item;
		}

		if (cursor != null)
			cursor.close();

		return null;
	}

	public static ContentPhysicalEntry getContentPhysical(Context context,
			String uri) {
		// The search order is the reverse of the publisher form: static first, and dynamic only
		// when the static query gave null or no row.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				ContentPhysicalEntry.PROJECTION, "uri=?", new String[] { uri },
				null);

		if (cursor != null && cursor.moveToFirst()) {

			ContentPhysicalEntry item = new ContentPhysicalEntry(
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(8), cursor.getLong(9));

			cursor.close();
			return item;
		}

		// Only reached without a static row, because a found row returns earlier. The condition
		// therefore holds for a null cursor and for any empty one.
		if (cursor == null || (cursor != null && cursor.getCount() == 0)) {
			if (cursor != null)
				cursor.close();
			cursor = context.getContentResolver().query(DYNAMIC_CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { uri }, null);

			if (cursor != null && cursor.moveToFirst()) {
				ContentPhysicalEntry item = new ContentPhysicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(8),
						cursor.getLong(9));

				cursor.close();
				return item;
			}
		}

		if (cursor != null)
			cursor.close();
		return null;
	}

	public static ContentPhysicalEntry getContentPhysical(Context context,
			String uri, String publisher, boolean domainsort) {
		// publisher is passed as the query's sort order, not as a filter. It decides which of
		// several rows sharing this uri comes first, and only the static provider is searched.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				ContentPhysicalEntry.PROJECTION, "uri=?", new String[] { uri },
				publisher);

		if (cursor != null && cursor.moveToFirst()) {

			ContentPhysicalEntry item = new ContentPhysicalEntry(
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(8), cursor.getLong(9));

			cursor.close();
			return item;
		}

		if (cursor != null)
			cursor.close();

		return null;
	}

	/**
	 * publisher is used as the sort order here too. An id with no '/' has no parent, so null is
	 * returned.
	 * The parent of "a/b/c" is "a/b".
	 */
	public ContentPhysicalEntry getParent(Context context, String publisher) {
		int loc = this.id.lastIndexOf('/');
		String parenturl = loc < 0 ? null : id.substring(0, loc);

		if (parenturl != null) {

			// Only the static provider is searched for the parent; a dynamic-only parent yields
			// null.
			Cursor cursor = context.getContentResolver().query(CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { parenturl }, publisher);

			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				ContentPhysicalEntry item = new ContentPhysicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(8),
						cursor.getLong(9));
				cursor.close();
				return item;
			}

			cursor.close();
		}

		return null;
	}

	/**
	 * This is the same static-only parent lookup, using the provider's default row order.
	 */
	public ContentPhysicalEntry getParent(Context context) {
		int loc = this.id.lastIndexOf('/');
		String parenturl = loc < 0 ? null : id.substring(0, loc);

		if (parenturl != null) {

			Cursor cursor = context.getContentResolver().query(CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { parenturl }, null);

			if (cursor == null) {
				return null;
			}
			if (cursor.moveToFirst()) {
				ContentPhysicalEntry item = new ContentPhysicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(8),
						cursor.getLong(9));
				cursor.close();
				return item;
			}

			cursor.close();
		}

		return null;
	}

	/**
	 * No selection is sent, so every static row is read and filtered in Java. Cost grows with
	 * table size, not child count. Only direct children are kept, and a uri with no '/' is
	 * skipped.
	 */
	public ArrayList<ContentPhysicalEntry> getChilds(Context context,
			String publisher) {
		ArrayList<ContentPhysicalEntry> childList = new ArrayList<ContentPhysicalEntry>();

		// publisher, passed as the sort order, sets the order of the returned list. For id "a/b":
		// "a/b/c" is kept, "A/B/d" is kept because the comparison ignores case, and "a/b/c/d" is
		// dropped.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				ContentPhysicalEntry.PROJECTION, null, null, publisher);

		if (cursor == null) {
			return childList;
		}

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(1).lastIndexOf("/") >= 0 && cursor
						.getString(1)
						.substring(0,
								cursor.getString(1).lastIndexOf("/"))
						.equalsIgnoreCase(this.id)) {
					ContentPhysicalEntry item = new ContentPhysicalEntry(
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(8),
							cursor.getLong(9));
					childList.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return childList;
	}

	/**
	 * This is the same full-table scan without a sort order, so list order is whatever the
	 * provider returns.
	 */
	public ArrayList<ContentPhysicalEntry> getChilds(Context context) {
		ArrayList<ContentPhysicalEntry> childList = new ArrayList<ContentPhysicalEntry>();

		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				ContentPhysicalEntry.PROJECTION, null, null, null);

		if (cursor == null) {
			return childList;
		}

		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(1).lastIndexOf("/") >= 0 && cursor
						.getString(1)
						.substring(0,
								cursor.getString(1).lastIndexOf("/"))
						.equalsIgnoreCase(this.id)) {
					ContentPhysicalEntry item = new ContentPhysicalEntry(
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(8),
							cursor.getLong(9));
					childList.add(item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return childList;
	}

	/**
	 * id is written under "uri". extras and _id are not put, so they never reach the provider
	 * through these values.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();

		values.put("uri", this.id);
		values.put("src", this.src);
		values.put("mime_type", this.mime_type);
		values.put("nav_labeltext", this.nav_labeltext);
		values.put("nav_labelimg", this.nav_labelimg);
		values.put("uid", this.uid);
		values.put("publisher_id", this.publisher_id);
		values.put("updated_at", this.updated_at);

		return values;
	}

	@Override
	public String toString() {
		// Gson writes the instance fields, including _id and extras. Static fields such as
		// PROJECTION and the URIs are left out by default.
		Gson gson = new Gson();

		String text = gson.toJson(this);

		return text;
	}

}
