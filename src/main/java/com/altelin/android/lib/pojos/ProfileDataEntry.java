/*
 * Maps one profile row of the profile_data content provider to a Serializable object and back.
 * Readers query CONTENT_URI with PROJECTION and pass each row to the field-for-field constructor.
 * Writers build ContentValues through getContentValues, whose flag picks which column group is
 * written. updateProfile looks up the row by user_id first and inserts when none exists. Otherwise
 * it updates the row and may queue an avatar download by inserting a DownloadEntry row. Several
 * lookups reuse the same table for other names: they match a name against firstname and return
 * user_id, or the reverse.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileDataEntry 				implements Serializable {

	private static final long	serialVersionUID		= -665429336616705656L;
	/**
	 * Column list used by every query in this class. The readers look each column up by name with
	 * getColumnIndex, so the order here does not affect them. The screen-name columns are
	 * web_screenname and device_screenname, without the underscore the fields carry.
	 */
	public static String		PROJECTION[]			= new String[] { "_id", "surname", "middlename", "firstname", "gender", "address", "parent_email",
			"height", "weight", "blood_group", "user_id", "created_at", "updated_at", "photo_file_name", "photo_content_type", "photo_file_size", "photo_updated_at",
			"parent_mobile", "alternateemail", "website", "phone", "web_screenname", "device_screenname" };

	int							_id;

	/**
	 * Joined directly with web_screen_name in createImageDownload, so web_screen_name must begin
	 * with a slash, as the /avatars check in updateProfile requires.
	 */
	private static final String	URL_PREFIX				= "http://203.0.113.10";

	private static final String	TABLE_NAME				= "profile_data";
	private static final String	AUTHORITY				= "com.schand.mystudygear.com.altelin.android.content.providers.profiledatacontentprovider";

	/**
	 * Flag for getContentValues that writes every column; updateProfile passes the literal 99,
	 * which equals it.
	 */
	private static final int	PROFILE_CONTENT_VALUES_ALL	= 99;

	public static final Uri		CONTENT_URI				= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public String				surname;
	public String				middlename;
	public String				firstname;

	public String				gender;
	public String				address;
	public String				parent_email;

	public float				height;
	public float				weight;

	public String				blood_group;

	public int					user_id;

	/**
	 * Transient fields are left out of Java serialization and of the Gson JSON from toString,
	 * though they are still read from and written to the provider.
	 */
	public transient long		created_at;
	public transient long		updated_at;

	public transient String		photo_file_name;
	public String				photo_content_type;
	public float				photo_file_size;
	public long					photo_updated_at;

	public String				parent_mobile;
	public String				alternateemail;
	public String				website;
	public String				phone;
	/**
	 * Stored in column web_screenname; updateProfile treats a value starting with /avatars as an
	 * avatar path.
	 */
	public String				web_screen_name;
	public String				device_screen_name;

	public ProfileDataEntry() {
	}

	/**
	 * Builds a new profile from sign-up style data: username goes into surname and created_at gets
	 * the current epoch second. device_screen_name becomes the decimal user_id. Gender, address,
	 * physical data and photo fields keep their defaults of null or 0.
	 */
	public ProfileDataEntry(int user_id, String username, String firstname, String parent_eamil, String parent_phone) {
		this.user_id = user_id;
		surname = username;
		if (firstname != null) {

			// first word is the first name, the rest is joined into the middle name
			String name[] = firstname.split(" ");
			this.firstname = name[0];
			for (int i = 1; i < name.length; i++) {
				// Words are appended with no separator, and middlename stays null for a single
				// word: "Ann Bea Cy" gives firstname Ann and middlename BeaCy, while "Ann" leaves
				// middlename null. Consecutive spaces produce empty tokens, which add nothing.
				if (middlename == null)
					middlename = name[i];
				else
					middlename = middlename + name[i];
			}

		}
		else {

			// A null full name yields empty strings rather than nulls for both name parts.
			this.firstname = "";
			middlename = "";

		}

		created_at = ProfileDataEntry.getCurrentTimeinSeconds();
		this.parent_email = parent_eamil;
		this.parent_mobile = parent_phone;
		this.website = null;

		device_screen_name = "" + user_id;
		this.phone = null;

	}

	/**
	 * Field-for-field constructor used by getUserProfiles and getUserProfile. Its parameter order
	 * follows PROJECTION without _id, and nothing is derived or validated.
	 */
	public ProfileDataEntry(String surname, String middlename, String firstname,

	String gender, String address, String parent_email,

	float height, float weight,

	String blood_group,

	int user_id, long created_at, long updated_at,

	String photo_file_name, String photo_content_type, float photo_file_size, long photo_updated_at,

	String parent_mobile, String alternateemail, String website, String phone, String web_screenname, String device_screenname) {

		this.surname = surname;
		this.middlename = middlename;
		this.firstname = firstname;

		this.gender = gender;
		this.address = address;
		this.parent_email = parent_email;

		this.height = height;
		this.weight = weight;

		this.blood_group = blood_group;

		this.user_id = user_id;
		this.created_at = created_at;
		this.updated_at = updated_at;

		this.photo_file_name = photo_file_name;
		this.photo_content_type = photo_content_type;
		this.photo_file_size = photo_file_size;
		this.photo_updated_at = photo_updated_at;

		this.parent_mobile = parent_mobile;
		this.alternateemail = alternateemail;
		this.website = website;

		this.phone = phone;
		this.web_screen_name = web_screenname;

		this.device_screen_name = device_screenname;
	}

	/**
	 * Builds the column map for an insert or update, with flag picking a column group. 1 writes
	 * names, gender, height, weight, blood group and device screen name; 2 the contact fields; 3
	 * the photo metadata; 99 all of them. Any other value, 0 included, takes the default group of
	 * names, parent contact and user_id. created_at and web_screenname are added after the switch
	 * for every flag, so flag 3 yields the four photo columns plus those two.
	 */
	public static ContentValues getContentValues(ProfileDataEntry profile, int flag) {

		ContentValues values = new ContentValues();

		switch (flag) {

			case 1:

				values.put("surname", profile.surname);
				values.put("middlename", profile.middlename);
				values.put("firstname", profile.firstname);

				values.put("gender", profile.gender);
				values.put("height", profile.height);
				values.put("weight", profile.weight);

				values.put("blood_group", profile.blood_group);

				values.put("device_screenname", profile.device_screen_name);
				break;

			case 2:

				values.put("address", profile.address);
				values.put("parent_email", profile.parent_email);
				// updated_at is always the current epoch second, never the profile's own
				// updated_at.
				values.put("updated_at", getCurrentTimeinSeconds());
				values.put("parent_mobile", profile.parent_mobile);
				values.put("alternateemail", profile.alternateemail);
				values.put("website", profile.website);
				values.put("phone", profile.phone);
				break;

			case 3:

				values.put("photo_file_name", profile.photo_file_name);
				values.put("photo_content_type", profile.photo_content_type);
				values.put("photo_file_size", profile.photo_file_size);
				values.put("photo_updated_at", profile.photo_updated_at);
				break;

			case PROFILE_CONTENT_VALUES_ALL:

				values.put("surname", profile.surname);
				values.put("middlename", profile.middlename);
				values.put("firstname", profile.firstname);

				values.put("gender", profile.gender);
				values.put("height", profile.height);
				values.put("weight", profile.weight);

				values.put("blood_group", profile.blood_group);

				values.put("device_screenname", profile.device_screen_name);

				values.put("address", profile.address);
				values.put("parent_email", profile.parent_email);
				values.put("updated_at", getCurrentTimeinSeconds());
				values.put("parent_mobile", profile.parent_mobile);
				values.put("alternateemail", profile.alternateemail);
				values.put("website", profile.website);
				values.put("phone", profile.phone);

				values.put("photo_file_name", profile.photo_file_name);
				values.put("photo_content_type", profile.photo_content_type);
				values.put("photo_file_size", profile.photo_file_size);
				values.put("photo_updated_at", profile.photo_updated_at);

				values.put("created_at", profile.created_at);
				values.put("web_screenname", profile.web_screen_name);
				values.put("user_id", profile.user_id);
				// falls through to the basic fields

			default:

				// For flag 99 this rewrites keys already set with the same values; ContentValues
				// keeps one value per key, so the map ends up the same.
				values.put("surname", profile.surname);
				values.put("middlename", profile.middlename);
				values.put("firstname", profile.firstname);

				values.put("parent_email", profile.parent_email);
				values.put("parent_mobile", profile.parent_mobile);

				values.put("user_id", profile.user_id);

		}
		// Runs for every flag, including 1 to 3, which break out of the switch; for 99 both keys
		// were already set and are overwritten with equal values.
		values.put("created_at", profile.created_at);
		values.put("web_screenname", profile.web_screen_name);

		return values;// all cases

	}

	/**
	 * @param context
	 * @return ArrayList<ProfileDataEntry>
	 */
	public static ArrayList<ProfileDataEntry> getUserProfiles(Context context) {

		// Returns null only when the resolver gives no cursor; an empty table gives an empty list.
		// Rows come in the provider's default order, since no sort is passed.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
		if (cursor == null)
			return null;
		ArrayList<ProfileDataEntry> profile_list = new ArrayList<ProfileDataEntry>();
		if (cursor.moveToFirst())
			do {
				// photo_file_size is read with getInt and widened to float, so a stored 12.5
				// arrives as 12.0.
				ProfileDataEntry profile = new ProfileDataEntry(

				cursor.getString(cursor.getColumnIndex("surname")),
						cursor.getString(cursor.getColumnIndex("middlename")),
						cursor.getString(cursor.getColumnIndex("firstname")),

						cursor.getString(cursor.getColumnIndex("gender")),
						cursor.getString(cursor.getColumnIndex("address")),
						cursor.getString(cursor.getColumnIndex("parent_email")),

						cursor.getFloat(cursor.getColumnIndex("height")),
						cursor.getFloat(cursor.getColumnIndex("weight")),

						cursor.getString(cursor.getColumnIndex("blood_group")),

						cursor.getInt(cursor.getColumnIndex("user_id")),
						cursor.getLong(cursor.getColumnIndex("created_at")),
						cursor.getLong(cursor.getColumnIndex("updated_at")),

						cursor.getString(cursor.getColumnIndex("photo_file_name")),
						cursor.getString(cursor.getColumnIndex("photo_content_type")),
						cursor.getInt(cursor.getColumnIndex("photo_file_size")),
						cursor.getLong(cursor.getColumnIndex("photo_updated_at")),

						cursor.getString(cursor.getColumnIndex("parent_mobile")),
						cursor.getString(cursor.getColumnIndex("alternateemail")),
						cursor.getString(cursor.getColumnIndex("website")),
						cursor.getString(cursor.getColumnIndex("phone")),
						cursor.getString(cursor.getColumnIndex("web_screenname")),
						cursor.getString(cursor.getColumnIndex("device_screenname")));

				profile_list.add(profile);
			}
			while (cursor.moveToNext());
		cursor.close();
		return profile_list;
	}

	/**
	 * @param context
	 * @param userid
	 * @return {@link ProfileDataEntry}
	 */
	public static ProfileDataEntry getUserProfile(Context context, int userid) {
		// Matches on user_id passed as a string selection argument; if several rows share it, only
		// the first in the cursor is returned.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id=?",
				new String[] { "" + userid }, null);
		if (cursor == null)
			return null;
		ProfileDataEntry profile = null;
		// Both a missing cursor and no matching row give null, which updateProfile uses to choose
		// insert over update.
		if (cursor.moveToFirst()) {

			profile = new ProfileDataEntry(

			cursor.getString(cursor.getColumnIndex("surname")),
					cursor.getString(cursor.getColumnIndex("middlename")),
					cursor.getString(cursor.getColumnIndex("firstname")),

					cursor.getString(cursor.getColumnIndex("gender")),
					cursor.getString(cursor.getColumnIndex("address")),
					cursor.getString(cursor.getColumnIndex("parent_email")),

					cursor.getFloat(cursor.getColumnIndex("height")),
					cursor.getFloat(cursor.getColumnIndex("weight")),

					cursor.getString(cursor.getColumnIndex("blood_group")),

					cursor.getInt(cursor.getColumnIndex("user_id")),
					cursor.getLong(cursor.getColumnIndex("created_at")),
					cursor.getLong(cursor.getColumnIndex("updated_at")),

					cursor.getString(cursor.getColumnIndex("photo_file_name")),
					cursor.getString(cursor.getColumnIndex("photo_content_type")),
					cursor.getInt(cursor.getColumnIndex("photo_file_size")),
					cursor.getLong(cursor.getColumnIndex("photo_updated_at")),

					cursor.getString(cursor.getColumnIndex("parent_mobile")),
					cursor.getString(cursor.getColumnIndex("alternateemail")),
					cursor.getString(cursor.getColumnIndex("website")),
					cursor.getString(cursor.getColumnIndex("phone")),
					cursor.getString(cursor.getColumnIndex("web_screenname")),
					cursor.getString(cursor.getColumnIndex("device_screenname")));

			cursor.close();
			return profile;
		}
		else {
			cursor.close();
			return null;
		}
	}

	public static int getNumOfRows(Context context) {
		Cursor cursor = null;
		int number = 0;
		try {
			// Counts every row in the table. The result is -1 when the resolver returns no cursor
			// and stays 0 when the query throws, so 0 is returned both for an empty table and for
			// a thrown query.
			cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
			if (cursor == null)
				number = -1;
			else {
				number = cursor.getCount();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return number;
	}

	/**
	 * @param context
	 * @param class_name
	 * @return int
	 */
	public static int getClassId(Context context, String class_name) {

		// Looks up a row whose firstname equals class_name and returns that row's user_id; -1
		// means no cursor or no match.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "firstname=?",
				new String[] { class_name }, null);

		if (cursor == null)
			return -1;

		if (cursor.moveToFirst()) {
			int class_id = -1;
			class_id = cursor.getInt(cursor.getColumnIndex("user_id"));
			cursor.close();
			return class_id;
		}
		else {
			cursor.close();
			return -1;
		}
	}

	/**
	 * @param context
	 * @param section_name
	 * @return int
	 */
	public static int getSectionId(Context context, String section_name) {

		// Same query and results as getClassId, with section_name matched against firstname.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "firstname=?",
				new String[] { section_name }, null);

		if (cursor == null)
			return -1;

		if (cursor.moveToFirst()) {
			int section_id = -1;
			section_id = cursor.getInt(cursor.getColumnIndex("user_id"));
			cursor.close();
			return section_id;
		}
		else {
			cursor.close();
			return -1;
		}
	}

	/**
	 * @param context
	 * @param class_ids
	 * @return String[]
	 */
	public static String[] getClassNames(Context context, int[] class_ids) {

		// Produces one firstname per id, in input order, and an id without a row leaves its slot
		// null. If any query throws or returns no cursor, the whole call returns null and the
		// names gathered so far are dropped. An empty id array returns an empty array without
		// querying.
		String[] class_name = new String[class_ids.length];
		for (int i = 0; i < class_ids.length; i++) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id=?",
						new String[] { class_ids[i] + "" }, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				class_name[i] = cursor.getString(cursor.getColumnIndex("firstname"));

			}
			// Each cursor is closed before the next id is queried, so at most one is open at a
			// time.
			cursor.close();
		}
		return class_name;
	}

	/**
	 * @param context
	 * @param section_ids
	 * @return String[]
	 */
	public static String[] getSectionNames(Context context, int[] section_ids) {
		// Mirrors getClassNames: a firstname per id, null slots for missing ids, and a null result
		// if any query yields no cursor.
		String[] section_name = new String[section_ids.length];
		for (int i = 0; i < section_ids.length; i++) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id=?",
						new String[] { section_ids[i] + "" }, null);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor == null)
				return null;
			if (cursor.moveToFirst()) {
				section_name[i] = cursor.getString(cursor.getColumnIndex("firstname"));

			}
			cursor.close();
		}
		return section_name;
	}

	public static void updateProfile(Context context, ProfileDataEntry profile) {
		// The existing row decides between insert and update. Only the update path checks the
		// photo. The download uses the new profile's web_screen_name, photo_content_type and
		// photo_file_size.
		ProfileDataEntry existing_profile = getUserProfile(context, profile.user_id);
		if (existing_profile == null) {
			try {
				// A null or empty device_screen_name is replaced by the decimal user_id before
				// insert, so user 42 is stored with device_screenname 42.
				if (profile.device_screen_name == null || profile.device_screen_name.equalsIgnoreCase("")) {
					profile.device_screen_name = Integer.toString(profile.user_id);
				}

				context.getContentResolver().insert(CONTENT_URI, ProfileDataEntry.getContentValues(profile, 99));

			}
			catch (Exception e) {
				e.fillInStackTrace();
				e.printStackTrace();
			}

		}
		else {

			// The update path skips that default, so a null device_screen_name is written as null;
			// every row with this user_id is updated.
			context.getContentResolver().update(CONTENT_URI, ProfileDataEntry.getContentValues(profile, 99),
					"user_id=?", new String[] { profile.user_id + "" });

			// File.length returns 0 when the file is absent, so a missing local avatar differs
			// from any nonzero photo_file_size. The long length is widened to float for the
			// comparison: 2048 against 2048.0 is equal and skips the download.
			File profimg = new File("/data/data/com.schand.mystudygear", "profile.jpg");

			// A null new web_screen_name throws from startsWith. This catch absorbs it, and no
			// download is queued.
			try {

				// download the avatar again when the local copy's size differs
				if (profimg.length() != profile.photo_file_size
						&& profile.web_screen_name.startsWith("/avatars")) {
					try {
						createImageDownload(context, profile);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Queues the avatar by inserting a DownloadEntry row. The source URL is URL_PREFIX plus
	 * web_screen_name, the file is profile.jpg in the directory updateProfile checks, and the size
	 * is photo_file_size truncated to long. Nothing is downloaded here: apart from the log line,
	 * the insert is the whole effect.
	 */
	private static void createImageDownload(Context context, ProfileDataEntry profiledata_entry) {
		DownloadEntry entry = new DownloadEntry(0, "-9", "profile.jpg", "image",
				(long) profiledata_entry.photo_file_size, 0L, 0L, URL_PREFIX + profiledata_entry.web_screen_name,
				profiledata_entry.photo_content_type, null, "start_download", DeviceUtils
						.getDeviceId(context), "false", 0, 0L, null,
				"/data/data/com.schand.mystudygear", (long) profiledata_entry.photo_file_size);
		Log.e("ProfileDownload", "------------------------download_dir:" + entry.destination_dir + "****src:"
				+ entry.src + "======download_filename:" + entry.download_file_name + "==");

		ContentValues values = entry.getVlaues();
		context.getContentResolver().insert(DownloadEntry.CONTENT_URI, values);
	}

	/**
	 * Epoch seconds by integer division, which truncates: 12,999 ms gives 12.
	 */
	private static long getCurrentTimeinSeconds() {
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	/**
	 * Gson output covers the non-transient instance fields, _id included. created_at, updated_at
	 * and photo_file_name are left out because they are transient.
	 */
	@Override
	public String toString() {
		Gson gSon = new Gson();

		return gSon.toJson(this);

	}

}
