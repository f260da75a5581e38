/*
 * Holds one user's profile row and moves it between Java fields and a content provider table.
 * Cursor rows are read into the full-argument constructor by column name. getContentValues turns
 * an entry into ContentValues for a chosen group of columns, and updateProfile uses it to insert
 * or update after checking whether the user_id already exists. The lookup helpers query the same
 * table by user_id or firstname and return the matching name or id. toString renders the entry as
 * JSON.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class ProfileDataEntry implements Serializable {

    /**
     * Pins the serialization version, so Java serialization does not derive one from the class
     * shape.
     */
    private static final long serialVersionUID = -665429336616705656L;

    private static final String TABLE_NAME = "profile_data";
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.profiledatacontentprovider";
    /**
     * Every query, insert and update in this class addresses the profile_data table through this
     * URI, built from AUTHORITY and TABLE_NAME.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Columns requested by every query here. Rows are read by column name through getColumnIndex,
     * so the order is free, but each name read must appear. The screen-name columns are spelled
     * web_screenname and device_screenname, while the matching fields carry an extra underscore.
     */
    public static String[] PROJECTION = {
            "_id", "surname", "middlename", "firstname", "gender", "address", "parent_email", "height", "weight",
            "blood_group", "user_id", "created_at", "updated_at", "photo_file_name", "photo_content_type",
            "photo_file_size", "photo_updated_at", "parent_mobile", "alternateemail", "website", "phone",
            "web_screenname", "device_screenname"
    };

    /* database fields */
    public int user_id;
    public String surname, firstname, middlename, gender, parent_email, blood_group, address;
    public float height, weight, photo_file_size;
    /**
     * These transient fields are skipped by Java serialization and by the Gson output of toString,
     * yet getContentValues still writes them and the cursor readers still fill them.
     */
    public transient long created_at, updated_at;
    public long photo_updated_at;
    public transient String photo_file_name;

    int _id; // unused

    public String parent_mobile, alternateemail, website, phone;
    /**
     * Flag for getContentValues that selects every column; it differs from the section flags 1, 2
     * and 3.
     */
    private static final int PROFILE_CONTENT_VALUES_ALL = 99;

    public String photo_content_type, web_screen_name, device_screen_name;


    /**
     * Leaves every field at its default of zero or null, for callers that set fields directly.
     */
    public ProfileDataEntry() {

    }

    /**
     * Builds an entry for a new registration from one full name string; updated_at stays 0 and the
     * photo and address fields stay unset.
     */
    public ProfileDataEntry(int user_id, String surname, String name,String parent_email,String parent_mobile) {
        this.user_id = user_id;
        this.surname = surname;
        if(name != null) {
            // Splits on single spaces: the first token becomes firstname and the rest are joined
            // with no separator. For example, "a b c" gives firstname "a" and middlename "bc". A
            // one-word name leaves middlename null.
            String parts[] = name.split(" ");
            firstname = parts[0];
            for(int i = 1; i < parts.length; i++) {
                if(middlename == null) {
                    middlename = parts[i];
                }
                else
                    middlename = middlename + parts[i];
            }
        }
        else {
            // Only a null name sets both parts to the empty string; a one-word name does not.
            firstname = "";
            middlename = "";
        }
        // Creation time in whole seconds since the epoch, from getCurrentTimeinSeconds.
        this.created_at = getCurrentTimeinSeconds();
        this.parent_email = parent_email;
        this.parent_mobile = parent_mobile;
        this.website = null;
        // The device screen name defaults to the user id as text, for example 42 gives "42".
        this.device_screen_name = user_id +"";
        this.phone = null;
    }

    /**
     * Copies each column value as given. The cursor readers pass their arguments in this same
     * order, so reordering parameters means changing both readers.
     */
    public ProfileDataEntry(
            String surname, String middlename, String firstname, String gender, String address,
            String parent_email, float height, float weight, String blood_group, int user_id,
            long created_at, long updated_at, String photo_file_name, String photo_content_type, float photo_file_size,
            long photo_updated_at, String parent_mobile, String alternateemail, String website,
            String phone,String web_screen_name, String device_screen_name
    ) {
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
        this.web_screen_name = web_screen_name;
        this.device_screen_name = device_screen_name;
    }

    /* flag: 1 personal info, 2 address and contact info, 3 photo info, PROFILE_CONTENT_VALUES_ALL everything;
       PROFILE_CONTENT_VALUES_ALL and any other value also store the names, parent contact and user id */
    public static ContentValues getContentValues(ProfileDataEntry entry,int flag) {
        // Keys are the table's column names. When the same key is put twice, ContentValues keeps
        // the last value.
        ContentValues values = new ContentValues();

        switch(flag) {
            // This case has no break, so it runs on into default. Default puts the name, parent
            // contact and user_id keys again with the same values.
            case PROFILE_CONTENT_VALUES_ALL: {
                values.put("surname", entry.surname);
                values.put("middlename", entry.middlename);
                values.put("firstname", entry.firstname);
                values.put("gender", entry.gender);
                values.put("height", entry.height);
                values.put("weight", entry.weight);
                values.put("blood_group", entry.blood_group);
                values.put("device_screenname", entry.device_screen_name);
                values.put("address", entry.address);
                values.put("parent_email", entry.parent_email);
                // updated_at is stamped with the current time rather than taken from
                // entry.updated_at, so flags 2 and 99 refresh it on every write.
                values.put("updated_at", getCurrentTimeinSeconds());
                values.put("parent_mobile", entry.parent_mobile);
                values.put("alternateemail", entry.alternateemail);
                values.put("website", entry.website);
                values.put("phone", entry.phone);
                values.put("photo_file_name", entry.photo_file_name);
                values.put("photo_content_type", entry.photo_content_type);
                values.put("photo_file_size", entry.photo_file_size);
                values.put("photo_updated_at", entry.photo_updated_at);
                values.put("created_at", entry.created_at);
                values.put("web_screenname", entry.web_screen_name);
                values.put("user_id", entry.user_id);
            }
            default:
                values.put("surname", entry.surname);
                values.put("middlename", entry.middlename);
                values.put("firstname", entry.firstname);
                values.put("parent_email", entry.parent_email);
                values.put("parent_mobile", entry.parent_mobile);
                values.put("user_id", entry.user_id);
                break;
            // Flags 1, 2 and 3 each write only their own group of columns before the common tail
            // below.
            case 1:
                values.put("surname", entry.surname);
                values.put("middlename", entry.middlename);
                values.put("firstname", entry.firstname);
                values.put("gender", entry.gender);
                values.put("height", entry.height);
                values.put("weight", entry.weight);
                values.put("blood_group", entry.blood_group);
                values.put("device_screenname", entry.device_screen_name);
                break;
            case 2:
                values.put("address", entry.address);
                values.put("parent_email", entry.parent_email);
                values.put("updated_at", getCurrentTimeinSeconds());
                values.put("parent_mobile", entry.parent_mobile);
                values.put("alternateemail", entry.alternateemail);
                values.put("website", entry.website);
                values.put("phone", entry.phone);
                break;
            case 3:
                values.put("photo_file_name", entry.photo_file_name);
                values.put("photo_content_type", entry.photo_content_type);
                values.put("photo_file_size", entry.photo_file_size);
                values.put("photo_updated_at", entry.photo_updated_at);
                break;
        }
        // Every flag reaches these two puts, so created_at and web_screenname are written even for
        // flags 1 to 3.
        values.put("created_at",entry.created_at);
        values.put("web_screenname", entry.web_screen_name);
        return values;
    }

    /*************************************** Querying methods used *********************************************/
    public static ArrayList<ProfileDataEntry> getUserProfiles(Context context) {
        // Returns null when the resolver gives no cursor and an empty list when there are no rows.
        // Otherwise it returns one entry per row, in the provider's order, since sortOrder is
        // null.
        Cursor cursor = context.getContentResolver().query(ProfileDataEntry.CONTENT_URI, ProfileDataEntry.PROJECTION, null, null, null);

        if (cursor == null) return null;

        ArrayList<ProfileDataEntry> entries = new ArrayList<>();
        // moveToFirst is false for an empty result. Otherwise the do-while reads the current row
        // before advancing, so the first row is not skipped.
        if (cursor.moveToFirst()) {
            do {
                ProfileDataEntry entry = new ProfileDataEntry(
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
                        cursor.getFloat(cursor.getColumnIndex("photo_file_size")),
                        cursor.getLong(cursor.getColumnIndex("photo_updated_at")),
                        cursor.getString(cursor.getColumnIndex("parent_mobile")),
                        cursor.getString(cursor.getColumnIndex("alternateemail")),
                        cursor.getString(cursor.getColumnIndex("website")),
                        cursor.getString(cursor.getColumnIndex("phone")),
                        cursor.getString(cursor.getColumnIndex("web_screenname")),
                        cursor.getString(cursor.getColumnIndex("device_screenname"))
                );
                entries.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return entries;
    }

    public static ProfileDataEntry getUserProfile(Context context, int userid) {
        // The id is passed as a string selection argument, for example 42 becomes "42". Only the
        // first matching row is used.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id" + "=?", new String[]{userid + ""}, null);
        if (cursor == null) return null;

        if (cursor.moveToFirst()) {
            ProfileDataEntry entry = new ProfileDataEntry(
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
                    cursor.getFloat(cursor.getColumnIndex("photo_file_size")),
                    cursor.getLong(cursor.getColumnIndex("photo_updated_at")),
                    cursor.getString(cursor.getColumnIndex("parent_mobile")),
                    cursor.getString(cursor.getColumnIndex("alternateemail")),
                    cursor.getString(cursor.getColumnIndex("website")),
                    cursor.getString(cursor.getColumnIndex("phone")),
                    cursor.getString(cursor.getColumnIndex("web_screenname")),
                    cursor.getString(cursor.getColumnIndex("device_screenname"))
            );
            // The cursor is closed on both the found and the not-found path before returning.
            cursor.close();
            return entry;
        }
        cursor.close();
        return null;
    }

    /**
     * Returns -1 when the resolver gives no cursor, the row count otherwise, and 0 when the query
     * throws and the exception is caught.
     */
    public static int getNumOfRows(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, null);
            if (cursor == null) return -1;
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally runs after getCount has produced the return value, so the count is read
            // before the cursor closes.
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public static int getClassId(Context context, String firstname) {
        // Returns the user_id of the first row whose firstname matches exactly, or -1 when no row
        // matches or there is no cursor.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "firstname" + "=?", new String[]{firstname}, null);
        if (cursor == null) return -1;
        if (cursor.moveToFirst()) {
            int classid = cursor.getInt(cursor.getColumnIndex("user_id"));
            cursor.close();
            return classid;
        }
        cursor.close();
        return -1;

    }

    public static int getSectionId(Context context, String firstname) {
        // Same query and same result as getClassId.
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "firstname" + "=?", new String[]{firstname}, null);
        if (cursor == null) return -1;
        if (cursor.moveToFirst()) {
            int classid = cursor.getInt(cursor.getColumnIndex("user_id"));
            cursor.close();
            return classid;
        }
        cursor.close();
        return -1;
    }

    public static String[] getClassNames(Context context, int[] classids) {
        // The result array runs parallel to the ids: slot i holds the firstname of the row whose
        // user_id is ids[i], or stays null if no row matches. For example, {5, 7} with only 5
        // stored gives {firstname of 5, null}.
        String[] classnames = new String[classids.length];
        for (int i = 0; i < classids.length; i++) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id" + "=?", new String[]{classids[i] + ""}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null cursor, including one left null by a caught query exception, ends the whole
            // lookup with null, and the names gathered so far are dropped.
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                classnames[i] = cursor.getString(cursor.getColumnIndex("firstname"));
            }
            cursor.close();
        }
        return classnames;
    }

    public static String[] getSectionNames(Context context, int[] sectionsids) {
        // Behaves like getClassNames: one query per id, a null slot for an id with no match, and
        // null overall on any null cursor.
        String[] sectionsnames = new String[sectionsids.length];
        for (int i = 0; i < sectionsids.length; i++) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, "user_id" + "=?", new String[]{sectionsids[i] + ""}, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                sectionsnames[i] = cursor.getString(cursor.getColumnIndex("firstname"));
            }
            cursor.close();
        }
        return sectionsnames;
    }


/**************************************** Modifier methods used ********************************************/

 /*
 * Please hit this method for profile updations.
 * Inserts the profile, or updates the row with the same user_id if one exists.
 * */
    public static void updateProfile(Context context, ProfileDataEntry entry) {

        int userid = entry.user_id;

        // getUserProfile returns null both when no row exists and when the resolver gives no
        // cursor; either way the entry is inserted.
        if (getUserProfile(context, userid) == null) {
            context.getContentResolver().insert(CONTENT_URI, getContentValues(entry,PROFILE_CONTENT_VALUES_ALL));
        } else {
            // Rewrites every row with this user_id using the full flag-99 value set, which
            // includes a fresh updated_at.
            context.getContentResolver().update(CONTENT_URI, getContentValues(entry,PROFILE_CONTENT_VALUES_ALL), "user_id" + "=?", new String[]{userid + ""});
        }
    }


    private static long getCurrentTimeinSeconds() {
        // Integer division truncates, for example 12345 ms gives 12 s.
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    public String toString() {
        // Gson serializes the non-transient instance fields, so created_at, updated_at and
        // photo_file_name are missing from the JSON.
        return new Gson().toJson(this);
    }
}
