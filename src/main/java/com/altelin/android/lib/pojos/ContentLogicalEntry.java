/*
 * Holds one logical content entry and reads such entries from two content providers: a static one
 * at CONTENT_URI and a dynamic one at DYNAMIC_CONTENT_URI. Both are keyed by a "uri" column that
 * maps to the id field. Single-entry lookups by uri or by a caller's where clause try the dynamic
 * provider first and fall back to the static one, keeping only the first row. Hierarchy lives in
 * the id as a '/'-separated path: a parent is the id cut at its last '/', and children are found
 * by a LIKE prefix query, then filtered in Java. Rows become objects by column position in
 * PROJECTION, and getValues maps fields back by column name.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.content.providers.EdutorcontentlogicalContentProvider;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ContentLogicalEntry {
	public int _id;
	public String id;
	public String description;
	public String post_requisite;
	public String pre_requisite;
	public String acl;
	/**
	 * The "-1" survives only through the no-argument constructor, because every other constructor
	 * assigns passwd.
	 */
	public String passwd = "-1";
	public int locked;
	public String classType;
	public long rating;
	public int playorder;
	public String params;
	public String extras;
	public String displayname;
	public int status;
	public String uid;
	public long updated_at;
	public float price;
	public String tags;
	public String guid;

	/**
	 * Column order matters because readers fetch by index: 1 uri, 2 description, 3 post_requisite,
	 * 4 pre_requisite, 5 acl, 6 passwd, 7 is_locked, 8 class, 9 rating, 10 play_order, 11 params,
	 * 12 status, 14 name, 16 updated_at. Inserting or reordering a name here shifts every field
	 * those readers fill.
	 */
	public static String[] PROJECTION = new String[] { "_id", "uri",
			"description", "post_requisite", "pre_requisite", "acl", "passwd",
			"is_locked", "class", "rating", "play_order", "params", "status",
			"extras", "name", "uid", "updated_at", "price", "tags", "book_id",
			"is_content", "is_assessment", "is_homework", "show_in_live_page",
			"show_in_toc", "glossary_meaning", "guid" , "target_guid" , "parent_guid", "src" , "is_streamable", "file_type" };

	public static final Uri CONTENT_URI = EdutorcontentlogicalContentProvider.CONTENT_URI;

	private static final String DYNAMIC_AUTHORITY = "com.schand.mystudygear"
			+ ".com.altelin.android.content.providers.edutorcontentlogicaldynamiccontentprovider";

	private static final String DYNAMIC_TABLE_NAME = "edutorcontentlogicaldynamic";

	public static final Uri DYNAMIC_CONTENT_URI = Uri.parse("content://"
			+ DYNAMIC_AUTHORITY + "/" + DYNAMIC_TABLE_NAME);

	/**
	 * Leaves every field at its Java default except passwd, which keeps its "-1" initializer.
	 */
	ContentLogicalEntry() {
	}

	/**
	 * Defaults for a fresh entry: acl "all", rating 10, and every other listed field null or zero.
	 * guid is not assigned, so it stays null.
	 */
	public ContentLogicalEntry(String id) {
		this.id = id;
		this.description = null;
		this.post_requisite = null;
		this.pre_requisite = null;
		this.acl = "all";
		this.passwd = null;
		this.locked = 0;
		this.classType = null;
		this.rating = 10;
		this.playorder = 0;
		this.params = null;
		this.extras = null;
		this.displayname = null;
		this.status = 0;
		this.uid = null;
		this.updated_at = 0;
		this.price = 0;
		this.tags = null;
	}

	/**
	 * preq is stored in post_requisite and postq in pre_requisite. Readers pass column 3
	 * (post_requisite) as preq and column 4 (pre_requisite) as postq, so each column lands in the
	 * field of the same name. Callers must keep that pairing.
	 */
	public ContentLogicalEntry(String id, String desc, String preq,
			String postq, String acl, String passwd, int locked,
			String classType, long rating, int playorder, String params,
			int status, String name, long updated_at, String extras) {
		this.id = id;
		this.description = desc;
		this.post_requisite = preq;
		this.pre_requisite = postq;
		this.acl = "all";
		this.passwd = passwd;
		this.locked = locked;
		this.classType = classType;
		this.rating = rating;
		this.playorder = playorder;
		this.params = params;
		this.displayname = name;
		this.status = status;
		this.uid = null;
		this.updated_at = updated_at;
		this.extras = extras;
	}

	/**
	 * This is the form every reader in this class calls. As a result, extras, price, tags and guid
	 * of an entry read back are never filled from the row, and uid is set to null.
	 */
	public ContentLogicalEntry(String id, String desc, String preq,
			String postq, String acl, String passwd, int locked,
			String classType, long rating, int playorder, String params,
			int status, String name, long updated_at) {

		this.id = id;
		this.description = desc;
		this.post_requisite = preq;
		this.pre_requisite = postq;
		this.acl = "all";
		this.passwd = passwd;
		this.locked = locked;
		this.classType = classType;
		this.rating = rating;
		this.playorder = playorder;
		this.params = params;
		this.displayname = name;
		this.status = status;
		this.uid = null;
		this.updated_at = updated_at;
	}

	/**
	 * Returns true only when the dynamic provider has at least one row whose uri equals id and
	 * whose status is "4". A null cursor or an empty result gives false, and the cursor is closed
	 * on both non-null paths.
	 */
	public static boolean checkNew(Context context, String id) {
		Cursor cursor = context.getContentResolver().query(
				DYNAMIC_CONTENT_URI,
				ContentLogicalEntry.PROJECTION,
				"uri=? AND status=?",
				new String[] { id, "4" }, null);
		if (cursor == null) {
			return false;
		}
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Just query static content providers with the given parameters.
	 * 
	 * @return Cursor
	 */
	public static Cursor queryFromStatic(Context context, String selection,
			String[] selectionArgs) {
		// The caller owns the returned cursor, must close it, and must handle null.
		return context.getContentResolver().query(ContentLogicalEntry.CONTENT_URI,
				ContentLogicalEntry.PROJECTION, selection, selectionArgs, null);
	}

	/**
	 * Just query dynamic content providers with the given parameters.
	 * 
	 * @return Cursor
	 */
	public static Cursor queryFromDynamic(Context context, String selection,
			String[] selectionArgs) {
		return context.getContentResolver().query(DYNAMIC_CONTENT_URI,
				ContentLogicalEntry.PROJECTION, selection, selectionArgs, null);
	}

	/**
	 * Return ContentLogicalEntry from URI, looking in the dynamic and then
	 * the static ContentProvider
	 * 
	 * @return ContentLogicalEntry
	 */
	public static ContentLogicalEntry getContentLogical(Context context, String uri) {
		// Only the first matching row is converted; any further dynamic rows with the same uri are
		// ignored.
		Cursor cursor = context.getContentResolver().query(DYNAMIC_CONTENT_URI,
				ContentLogicalEntry.PROJECTION, "uri=?", new String[] { uri },
				null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ContentLogicalEntry item = new ContentLogicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getInt(7), cursor.getString(8),
						cursor.getLong(9), cursor.getInt(10),
						cursor.getString(11), cursor.getInt(12),
						cursor.getString(14), cursor.getLong(16));
				cursor.close();
				return item;
			}
			cursor.close();
		}

		// Reached when the dynamic query returned null or no row; the static result then decides
		// between an entry and null.
		cursor = context.getContentResolver().query(CONTENT_URI,
				ContentLogicalEntry.PROJECTION, "uri=?", new String[] { uri },
				null);

		if (cursor == null) {
			return null;
		}

		if (cursor.moveToFirst()) {
			ContentLogicalEntry item = new ContentLogicalEntry(
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4),
					cursor.getString(5), cursor.getString(6),
					cursor.getInt(7), cursor.getString(8), cursor.getLong(9),
					cursor.getInt(10), cursor.getString(11),
					cursor.getInt(12), cursor.getString(14),
					cursor.getLong(16));
			cursor.close();
			return item;
		}

		cursor.close();

		return null;
	}

	public ContentLogicalEntry getParent(Context context) {
		// An id with no '/' has no parent, so null is returned. The parent of "a/b/c" is "a/b",
		// and it is looked up only in the static provider.
		int loc = this.id.lastIndexOf('/');
		String parenturl = loc < 0 ? null : id.substring(0, loc);

		if (parenturl != null) {

			Cursor cursor = context.getContentResolver().query(
					ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
					"uri=?", new String[] { parenturl }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					ContentLogicalEntry item = new ContentLogicalEntry(
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getInt(7), cursor.getString(8),
							cursor.getLong(9), cursor.getInt(10),
							cursor.getString(11), cursor.getInt(12),
							cursor.getString(14), cursor.getLong(16));
					cursor.close();
					return item;
				}

				cursor.close();
			}
		}

		return null;
	}

	public ArrayList<ContentLogicalEntry> getChilds(Context context,
			String contentType) {
		ArrayList<ContentLogicalEntry> childList = new ArrayList<ContentLogicalEntry>();

		// The pattern id+"%" also matches deeper descendants and lookalike siblings, which the
		// check below discards. For id "a/b": "a/b/c" is kept, "a/b/c/d" is dropped (its parent is
		// "a/b/c"), and "a/bc/d" is dropped. A '%' or '_' inside id acts as a LIKE wildcard.
		Cursor cursor = context.getContentResolver().query(
				ContentLogicalEntry.CONTENT_URI,
				ContentLogicalEntry.PROJECTION,
				"uri LIKE ? AND class=?",
				new String[] { this.id + "%", contentType }, null);

		if (cursor == null) {
			return childList;
		}

		if (cursor.moveToFirst()) {
			do {
				// Keeps a row only when its uri up to the last '/' equals id, ignoring case. A
				// matched uri with no '/' is skipped.
				if (cursor.getString(1).lastIndexOf("/") >= 0 && cursor
						.getString(1)
						.substring(0,
								cursor.getString(1).lastIndexOf("/"))
						.equalsIgnoreCase(this.id)) {
					ContentLogicalEntry item = new ContentLogicalEntry(
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getInt(7), cursor.getString(8),
							cursor.getLong(9), cursor.getInt(10),
							cursor.getString(11), cursor.getInt(12),
							cursor.getString(14), cursor.getLong(16));
					childList.add(item);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return childList;
	}

	public ArrayList<ContentLogicalEntry> getDynamicChilds(Context context,
			String contentType) {
		ArrayList<ContentLogicalEntry> childList = new ArrayList<ContentLogicalEntry>();

		// This applies the same direct-child filter as getChilds but reads only the dynamic
		// provider; static children are not merged in.
		Cursor cursor = context.getContentResolver().query(
				DYNAMIC_CONTENT_URI,
				ContentLogicalEntry.PROJECTION,
				"uri LIKE ? AND class= ?",
				new String[] { this.id + "%", contentType }, null);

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
					ContentLogicalEntry item = new ContentLogicalEntry(
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getString(4),
							cursor.getString(5), cursor.getString(6),
							cursor.getInt(7), cursor.getString(8),
							cursor.getLong(9), cursor.getInt(10),
							cursor.getString(11), cursor.getInt(12),
							cursor.getString(14), cursor.getLong(16));
					childList.add(item);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		return childList;
	}

	public Cursor getDynamicChilds(Context context) {
		// Nothing is filtered here. The cursor holds every dynamic row whose uri starts with id,
		// including the entry itself, every deeper descendant and any uri such as id+"x". The
		// caller must close it.
		Cursor cursor = context.getContentResolver().query(
				DYNAMIC_CONTENT_URI, ContentLogicalEntry.PROJECTION,
				"uri LIKE ?", new String[] { this.id + "%" }, null);
		return cursor;
	}

	public Cursor getDynamicChildsTest(Context context, String id1, String id2) {
		// A row needs a uri under id1 + "/", a segment equal to id2 followed by '/', and one of
		// four assessment classes. For id1 "x" and id2 "y", "x/y/z" matches but "x/y" does not,
		// because "%/y/%" needs a '/' after "y".
		Cursor cursor = context
				.getContentResolver()
				.query(DYNAMIC_CONTENT_URI,
						ContentLogicalEntry.PROJECTION,
						"uri LIKE ? and uri LIKE ? and ( class=? or class=? or class=? or class=?)",
						new String[] { id1+"/%" , "%/"+id2+"/%" , "assessment-iit",
								"assessment-mock", "assessment-practice-tests" , "assessment-subjective-test" }, null);
		return cursor;
	}
	
	public Cursor getChilds(Context context) {
		// This is the static counterpart of the unfiltered dynamic prefix cursor, with the same
		// caller-owned close.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI,
				ContentLogicalEntry.PROJECTION, "uri LIKE ?",
				new String[] { this.id + "%" }, null);
		return cursor;
	}

	public Cursor getChildsTest(Context context, String id1, String id2) {
		// This is the static counterpart of getDynamicChildsTest, with the same patterns and class
		// list.
		Cursor cursor = context
				.getContentResolver()
				.query(CONTENT_URI,
						ContentLogicalEntry.PROJECTION,
						"uri LIKE ? and uri LIKE ? and ( class=? or class=? or class=? or class=?)",
						new String[] { id1+"/%" , "%/"+id2+"/%" ,  "assessment-iit",
								"assessment-mock", "assessment-practice-tests" , "assessment-subjective-test" }, null);
		return cursor;
	}

	/**
	 * id is written under "uri", and keys match the PROJECTION names. _id, price and tags are not
	 * put, so they never reach the provider through these values.
	 */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();

		values.put("uri", this.id);
		values.put("description", this.description);
		values.put("post_requisite", this.post_requisite);
		values.put("pre_requisite", this.pre_requisite);
		values.put("acl", this.acl);
		values.put("passwd", this.passwd);
		values.put("is_locked", this.locked);
		values.put("class", this.classType);
		values.put("rating", this.rating);
		values.put("play_order", this.playorder);
		values.put("params", this.params);
		values.put("status", this.status);
		values.put("name", this.displayname);
		values.put("uid", this.uid);
		values.put("updated_at", this.updated_at);
		values.put("extras", this.extras);
		values.put("guid", this.guid);
		return values;
	}

	public static ContentLogicalEntry getContentLogicalWhere(Context context,
			String where, String[] selectionArgs) {
		// where and selectionArgs go unchanged to both providers, so where must use their column
		// names. A null where selects every row, and the first dynamic row would be returned.
		Cursor cursor = context.getContentResolver().query(DYNAMIC_CONTENT_URI,
				ContentLogicalEntry.PROJECTION, where, selectionArgs, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ContentLogicalEntry item = new ContentLogicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getInt(7), cursor.getString(8),
						cursor.getLong(9), cursor.getInt(10),
						cursor.getString(11), cursor.getInt(12),
						cursor.getString(14), cursor.getLong(16));
				cursor.close();
				return item;
			}
			cursor.close();
		}

		cursor = context.getContentResolver().query(CONTENT_URI,
				ContentLogicalEntry.PROJECTION, where, selectionArgs, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ContentLogicalEntry item = new ContentLogicalEntry(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6),
						cursor.getInt(7), cursor.getString(8),
						cursor.getLong(9), cursor.getInt(10),
						cursor.getString(11), cursor.getInt(12),
						cursor.getString(14), cursor.getLong(16));
				cursor.close();
				return item;
			}
			cursor.close();
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Gson writes the instance fields, including _id. Static fields such as PROJECTION and the
		// URIs are left out by Gson's default exclusion of statics.
		Gson gson = new Gson();

		String text = gson.toJson(this);

		return text;
	}
}
