/*
 * Maps rows of a user profile table, served by a content provider, to and from UserEntry objects,
 * and offers static helpers that query, count and change those rows through the ContentResolver.
 * Reads go through a cursor whose columns are picked by name and fed to the full constructor;
 * writes go through getContentValues, which turns every column back into a ContentValues set. The
 * activation, enrollment and sign-in helpers all read the row with getUser, change a few fields,
 * refresh updated_at and write the whole row back with an update keyed by edutorid. Only the
 * fields not marked transient take part in Java serialization and in the JSON that toString
 * builds.
 */
package com.altelin.ignitorreader.ignitorlite.userregistration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.ignitorreader.android.lib.utils.NetworkUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements Serializable, so only the nine fields without the transient modifier (edutorid,
 * email, plain_password, the four institution, center, class and section ids, rollno and
 * date_of_birth) are kept when an instance is serialized.
 */
public class UserEntry implements Serializable{
    /**
     * A fixed serialVersionUID keeps already serialized instances readable after changes to the
     * class, as long as the kept fields stay compatible.
     */
    private static final long serialVersionUID = -6701061216603038191L;

    //General member variables
    public transient int _id;
    /**
     * Key used by every per-user query and update in this class. getClassIDs and getSectionIDs
     * also expect it to hold at least one hyphen, with an integer in the second part.
     */
    public String edutorid;
    public String email;

    /**
     * Read from and written to the "encrypted_password" column as is; no conversion is done in
     * this class.
     */
    public String plain_password;
    public transient String reset_password_token;
    public transient long reset_password_sent;
    public transient long remember_created;
    public transient int sign_in_count;

    /**
     * Both sign-in times are in whole seconds from getCurrentTimeinSeconds. signInLog moves the
     * current value into last_sign_in_at before it sets a new one.
     */
    public transient long current_sign_in_at;
    public transient long last_sign_in_at;
    public transient String current_sign_in_ip;
    public transient String last_sign_in_ip;

    public transient long created_at;
    public transient long updated_at;

    /**
     * The four id fields are longs here, but getClassIDs, getSectionIDs and get_IDs take and
     * return ints.
     */
    public long institution_id;
    public long center_id;

    public long academic_class_id;
    public long section_id;
    public String rollno;
    public String date_of_birth;
    
    /**
     * Stored as an int flag; isActive treats only the value 1 as active.
     */
    public transient int is_activated;
    public transient long role_id;
    public transient int is_group;
    public transient int is_class_teacher;
    public transient String type;
    public transient String extras;
    public transient int is_enrolled;

    //Content Provider Table and uri constants
    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.userprofilescontentprovider";
    private static final String TABLE_NAME = "user_profiles";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);


    //Projection
    public static String[] PROJECTION = {
            "_id",
            "edutorid",
            "email",
            "encrypted_password",
            "reset_password_token",
            "reset_password_sent",
            "remember_created",
            "sign_in_count",
            "current_sign_in_at",
            "last_sign_in_at",
            "current_sign_in_ip",
            "last_sign_in_ip",
            "created_at",
            "updated_at",
            "institution_id",
            "center_id",
            "academic_class_id",
            "section_id",
            "rollno",
            "date_of_birth",
            "is_activated",
            "role_id",
            "is_group",
            "is_class_teacher",
            "type",
            "extras",
            "is_enrolled",
    };

    //Constructors
    public UserEntry(){

    }

    /**
     * Plain assignment of every column value, used by getUsers and getUser to rebuild a row. The
     * arguments must follow the column order of the PROJECTION array, and plain_password gets the
     * value of the "encrypted_password" column.
     */
    public UserEntry(String edutorid,
                     String emailAddress,
                     String plain_password,
                     String reset_password_token,
                     long reset_password_sent,
                     long remember_created,
                     int sign_in_count,

                     long current_sign_in_at,
                     long last_sign_in_at,
                     String current_sign_in_ip,
                     String last_sign_in_ip,

                     long created_at,
                     long updated_at,

                     long institution_id,
                     long center_id,
                     long academic_class_id,
                     long section_id,
                     String rollno,
                     String date_of_birth,
                     int is_activated,
                     long role_id,
                     int is_group,
                     int is_class_teacher,
                     String type,
                     String extras,
                     int is_enrolled
    ) {
        this.edutorid = edutorid;

        // the email is taken from the passed address
        this.email = emailAddress;
        this.plain_password = plain_password;
        this.reset_password_token = reset_password_token;
        this.reset_password_sent = reset_password_sent;
        this.remember_created = remember_created;
        this.sign_in_count = sign_in_count;

        this.current_sign_in_at = current_sign_in_at;
        this.last_sign_in_at = last_sign_in_at;
        this.current_sign_in_ip = current_sign_in_ip;
        this.last_sign_in_ip = last_sign_in_ip;

        this.created_at = created_at;
        this.updated_at = updated_at;
        this.institution_id = institution_id;
        this.center_id = center_id;
        this.academic_class_id = academic_class_id;
        this.section_id = section_id;
        this.rollno = rollno;
        this.date_of_birth = date_of_birth;

        this.is_activated = is_activated;
        this.role_id = role_id;
        this.is_group = is_group;
        this.is_class_teacher = is_class_teacher;
        this.type = type;
        this.extras = extras;
        this.is_enrolled = is_enrolled;
    }

    /**
     * Builds a new registration with fixed defaults: one sign-in starting now from the current IP,
     * no previous sign-in (last_sign_in_at is -1), not activated, not enrolled, is_group 1, role 0
     * and no reset token beyond the text "NONE". created_at and updated_at come from two separate
     * clock reads, so they can differ by one second if a second boundary falls between them.
     */
    public UserEntry(String edutorid, String plain_password, long institution_id, long center_id, long academic_class_id, long section_id, String rollno, String email) {
        this.edutorid = edutorid;
        this.email = email;
        this.plain_password = plain_password;
        this.reset_password_token = "NONE";
        this.reset_password_sent = 0;
        this.remember_created = 0;
        this.sign_in_count = 1;

        this.current_sign_in_at = getCurrentTimeinSeconds();
        this.last_sign_in_at = -1;
        this.current_sign_in_ip = NetworkUtils.getipAddress();
        this.last_sign_in_ip = null;

        this.created_at = getCurrentTimeinSeconds();
        this.updated_at = getCurrentTimeinSeconds();
        this.institution_id = institution_id;
        this.center_id = center_id;
        this.academic_class_id = academic_class_id;
        this.section_id = section_id;
        this.rollno = rollno;
        this.date_of_birth = null;

        this.is_activated = 0;
        this.role_id = 0;
        this.is_group = 1;
        this.is_class_teacher = 0;
        this.type = null;
        this.extras = null;
        this.is_enrolled = 0;
    }

    /**
     * Counts rows whose section_id is above zero. A null cursor from the provider counts as zero
     * users.
     */
    public static int getNumOfUsers (Context context) {
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                "section_id>?",
                new String[]{"0"},
                null);
        if (cursor == null) {
            return  0;
        } else {
            int toRet = cursor.getCount();
            cursor.close();
            return toRet;
        }
    }

    /**
     * Returns the number taken from each edutorid among the rows of the given center whose
     * academic_class_id is 0. For example, an edutorid of "c-12" gives 12. Returns null when the
     * provider gives no cursor.
     */
    public static int[] getClassIDs (Context context, int center_id) {
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                "center_id=? AND academic_class_id=?",
                new String[] {"" + center_id, "0"},
                null);
        if (cursor == null) {
            return null;
        }
        // The array is sized to the row count, so each row fills exactly one slot.
        int[] toRet = new int[cursor.getCount()];
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                String edutorid = cursor.getString(cursor.getColumnIndex("edutorid"));
                // split on "-" takes the second part. An edutorid with no hyphen throws
                // ArrayIndexOutOfBoundsException, and a non-numeric part throws
                // NumberFormatException; neither is caught here.
                toRet[count++] = Integer.parseInt(edutorid.split("\\-")[1]);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return toRet;
    }

    /**
     * Same pattern as getClassIDs, one level down. It picks the rows of the given center and class
     * whose section_id is 0 and returns the number from the second hyphen-separated part of each
     * edutorid.
     */
    public static int[] getSectionIDs (Context context, int center_id, int class_id) {
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                "academic_class_id=? AND center_id=? AND section_id=?",
                new String[]{"" + class_id, "" + center_id, "0"},
                null);
        if (cursor == null) {
            return null;
        }
        int[] toRet = new int[cursor.getCount()];
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                String edutorid = cursor.getString(cursor.getColumnIndex("edutorid"));
                toRet[count++] = Integer.parseInt(edutorid.split("\\-")[1]);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return toRet;
    }

    /**
     * Looks up the _id column for each edutorid in turn, one query per id, and returns the results
     * in the same order as the input. An id with no matching row leaves 0 in its slot.
     */
    public static int[] get_IDs (Context context, int[] edutorids) {
        int[] _ids = new int[edutorids.length];
        Cursor cursor = null;
        for (int i = 0; i < edutorids.length; i++) {
            // If the query throws, the exception is printed and cursor is still null, because it
            // is reset at the end of each pass. The null check below then ends the whole call.
            try {
                cursor = context.getContentResolver().query(
                        CONTENT_URI,
                        PROJECTION,
                        "edutorid=?",
                        new String[]{edutorids[i]+""},
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor == null) {
                // A single failed lookup returns null for the whole call, and results found so far
                // are dropped.
                return null;
            }
            if (cursor.moveToFirst()) {
                _ids[i] = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            // Resetting to null here is what makes the null check above apply to each pass on its
            // own, not to a cursor from an earlier pass.
            cursor = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return _ids;
    }

    /**
     * A missing user counts as inactive, so false does not tell "not found" apart from "not
     * activated".
     */
    public static boolean isActive(Context context, String edutorid) {
        UserEntry userEntry = getUser(context, edutorid);
        if (userEntry != null) {
            return (userEntry.is_activated == 1);
        } else {
            return false;
        }
    }

    /**
     * Sets is_activated to any int the caller passes; only 1 counts as active in isActive. Returns
     * true when the user row was found, whether or not the update changed any row.
     */
    public static boolean activateStatus (Context context, String edutorid, int activate) {
        UserEntry userEntry = getUser(context, edutorid);
        boolean done = userEntry != null;
        if (done) {
            userEntry.is_activated = activate;
            userEntry.updated_at = getCurrentTimeinSeconds();
            context.getContentResolver().update(
                    CONTENT_URI,
                    UserEntry.getContentValues(userEntry),
                    "edutorid=?",
                    new String[]{edutorid});
        }
        return done;
    }

    /**
     * Same read, change and write pattern as activateStatus, applied to is_enrolled. Returns true
     * only when getUser found the row.
     */
    public static boolean enrollStatus (Context context, String edutorid, int enroll) {
        UserEntry userEntry = getUser(context, edutorid);
        boolean done = userEntry != null;
        if (done) {
            userEntry.is_enrolled = enroll;
            userEntry.updated_at = getCurrentTimeinSeconds();
            context.getContentResolver().update(
                    CONTENT_URI,
                    UserEntry.getContentValues(userEntry),
                    "edutorid=?",
                    new String[]{edutorid});
        }
        return done;
    }

    /**
     * Counts all rows in the table. Note the two failure values: -1 when the provider returns no
     * cursor, and 0 when the query throws, which is the same value as an empty table.
     */
    public static int getNumOfRows(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    CONTENT_URI,
                    PROJECTION,
                    null,
                    null,
                   null);
            if (cursor == null) {
                return -1;
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // The finally block closes the cursor on every path, including the early return of the
            // count.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Records a new sign-in by shifting the current sign-in time and IP into the "last" fields
     * before overwriting them. For example, sign_in_count 3 and current_sign_in_at 1000 become
     * count 4, last_sign_in_at 1000 and current_sign_in_at set to now. Returns false and writes
     * nothing when the user is not found.
     */
    public static boolean signInLog(Context context, String edutorid) {
        UserEntry userEntry = getUser(context, edutorid);
        if (userEntry != null) {
            userEntry.sign_in_count = userEntry.sign_in_count + 1;
            userEntry.last_sign_in_at = userEntry.current_sign_in_at;
            userEntry.current_sign_in_at = getCurrentTimeinSeconds();
            userEntry.last_sign_in_ip = userEntry.current_sign_in_ip;
            userEntry.current_sign_in_ip = NetworkUtils.getipAddress();
            userEntry.updated_at = getCurrentTimeinSeconds();
            // The whole row is written back, so fields changed by another writer since getUser
            // read them are overwritten with the values read.
            context.getContentResolver().update(
                    CONTENT_URI,
                    UserEntry.getContentValues(userEntry),
                    "edutorid=?",
                    new String[]{edutorid});
            return true;
        } else return false;
    }

    /**
     * Loads every row into a UserEntry. Returns null if the provider gives no cursor, and an empty
     * list if the table is empty.
     */
    public static ArrayList<UserEntry> getUsers(Context context) {
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                null,
                null,
                null);
        if (cursor == null) {
            return null;
        }
        ArrayList<UserEntry> toRet = new ArrayList<>();
        // An exception in the middle of the loop is printed and the rows read before it are still
        // returned. The finally block closes the cursor in both cases.
        try{
            if (cursor.moveToFirst()) {
                do {
                    String edutorid = cursor.getString(cursor.getColumnIndex("edutorid"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    // The "encrypted_password" column fills the plain_password field, matching how
                    // getContentValues writes it.
                    String plain_password = cursor.getString(cursor.getColumnIndex("encrypted_password"));
                    String reset_password_token = cursor.getString(cursor.getColumnIndex("reset_password_token"));
                    long reset_password_sent = cursor.getLong(cursor.getColumnIndex("reset_password_sent"));
                    long remember_created = cursor.getLong(cursor.getColumnIndex("remember_created"));
                    int sign_in_count = cursor.getInt(cursor.getColumnIndex("sign_in_count"));

                    long current_sign_in_at = cursor.getLong(cursor.getColumnIndex("current_sign_in_at"));
                    long last_sign_in_at = cursor.getLong(cursor.getColumnIndex("last_sign_in_at"));
                    String current_sign_in_ip = cursor.getString(cursor.getColumnIndex("current_sign_in_ip"));
                    String last_sign_in_ip = cursor.getString(cursor.getColumnIndex("last_sign_in_ip"));
                    long created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
                    long updated_at = cursor.getLong(cursor.getColumnIndex("updated_at"));

                    long institution_id = cursor.getLong(cursor.getColumnIndex("institution_id"));
                    long center_id = cursor.getLong(cursor.getColumnIndex("center_id"));

                    long academic_class_id = cursor.getLong(cursor.getColumnIndex("academic_class_id"));
                    long section_id = cursor.getLong(cursor.getColumnIndex("section_id"));
                    String rollno = cursor.getString(cursor.getColumnIndex("rollno"));
                    String date_of_birth = cursor.getString(cursor.getColumnIndex("date_of_birth"));
                    int is_activated = cursor.getInt(cursor.getColumnIndex("is_activated"));
                    long role_id = cursor.getLong(cursor.getColumnIndex("role_id"));
                    int is_group = cursor.getInt(cursor.getColumnIndex("is_group"));
                    int is_class_teacher = cursor.getInt(cursor.getColumnIndex("is_class_teacher"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String extras = cursor.getString(cursor.getColumnIndex("extras"));
                    int is_enrolled = cursor.getInt(cursor.getColumnIndex("is_enrolled"));


                    // The arguments follow the constructor order, which differs from the order of
                    // the local reads only in where the blank lines fall.
                    toRet.add(new UserEntry(
                                    edutorid,
                                    email,
                                    plain_password,
                                    reset_password_token,
                                    reset_password_sent,
                                    remember_created,
                                    sign_in_count,
                                    current_sign_in_at,
                                    last_sign_in_at,
                                    current_sign_in_ip,
                                    last_sign_in_ip,
                                    created_at,
                                    updated_at,
                                    institution_id,
                                    center_id,
                                    academic_class_id,
                                    section_id,
                                    rollno,
                                    date_of_birth,
                                    is_activated,
                                    role_id,
                                    is_group,
                                    is_class_teacher,
                                    type,
                                    extras,
                                    is_enrolled
                            )
                    );
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return toRet;
    }

    /**
     * Returns the first row that matches edutorid. It returns null for a null id, for a null
     * cursor, when no row matches, or when reading the row throws (the exception is printed).
     * Every helper that changes a user relies on this null to detect a missing row.
     */
    public static UserEntry getUser(Context context, String edutorid) {
        if (edutorid == null) return null;
        UserEntry toRet = null;
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                "edutorid=?",
                new String[]{edutorid},
                null);
        if (cursor == null) {
            return null;
        }
        try{
            if (cursor.moveToFirst()) {
                // Column values are read straight into the constructor, so the argument order here
                // must match the constructor's parameter order.
                toRet = new UserEntry(
                        cursor.getString(cursor.getColumnIndex("edutorid")),
                        cursor.getString(cursor.getColumnIndex("email")),
                        cursor.getString(cursor.getColumnIndex("encrypted_password")),
                        cursor.getString(cursor.getColumnIndex("reset_password_token")),
                        cursor.getLong(cursor.getColumnIndex("reset_password_sent")),
                        cursor.getLong(cursor.getColumnIndex("remember_created")),
                        cursor.getInt(cursor.getColumnIndex("sign_in_count")),
                        cursor.getLong(cursor.getColumnIndex("current_sign_in_at")),
                        cursor.getLong(cursor.getColumnIndex("last_sign_in_at")),
                        cursor.getString(cursor.getColumnIndex("current_sign_in_ip")),
                        cursor.getString(cursor.getColumnIndex("last_sign_in_ip")),
                        cursor.getLong(cursor.getColumnIndex("created_at")),
                        cursor.getLong(cursor.getColumnIndex("updated_at")),
                        cursor.getLong(cursor.getColumnIndex("institution_id")),
                        cursor.getLong(cursor.getColumnIndex("center_id")),
                        cursor.getLong(cursor.getColumnIndex("academic_class_id")),
                        cursor.getLong(cursor.getColumnIndex("section_id")),
                        cursor.getString(cursor.getColumnIndex("rollno")),
                        cursor.getString(cursor.getColumnIndex("date_of_birth")),
                        cursor.getInt(cursor.getColumnIndex("is_activated")),
                        cursor.getLong(cursor.getColumnIndex("role_id")),
                        cursor.getInt(cursor.getColumnIndex("is_group")),
                        cursor.getInt(cursor.getColumnIndex("is_class_teacher")),
                        cursor.getString(cursor.getColumnIndex("type")),
                        cursor.getString(cursor.getColumnIndex("extras")),
                        cursor.getInt(cursor.getColumnIndex("is_enrolled"))
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return toRet;
    }

    /**
     * Unix time in whole seconds; integer division truncates, so 5,999 ms gives 5.
     */
    private static long getCurrentTimeinSeconds() {
        Calendar c = Calendar.getInstance();
        long seconds = c.getTimeInMillis() / 1000;
        return seconds;
    }

    /**
     * Builds a value set for every column except _id, which the insert or update does not supply.
     * plain_password goes into the "encrypted_password" column, matching how getUser and getUsers
     * read it back. Transient fields are included here, because transient affects only
     * serialization.
     */
    public static ContentValues getContentValues(UserEntry userEntry) {
        ContentValues values = new ContentValues();
        values.put("edutorid", userEntry.edutorid);
        values.put("email", userEntry.email);
        values.put("encrypted_password", userEntry.plain_password);
        values.put("reset_password_token", userEntry.reset_password_token);
        values.put("reset_password_sent", userEntry.reset_password_sent);
        values.put("remember_created", userEntry.remember_created);
        values.put("sign_in_count", userEntry.sign_in_count);
        values.put("current_sign_in_at", userEntry.current_sign_in_at);
        values.put("last_sign_in_at", userEntry.last_sign_in_at);
        values.put("current_sign_in_ip", userEntry.current_sign_in_ip);
        values.put("last_sign_in_ip", userEntry.last_sign_in_ip);
        values.put("created_at", userEntry.created_at);
        values.put("updated_at", userEntry.updated_at);
        values.put("institution_id", userEntry.institution_id);
        values.put("center_id", userEntry.center_id);
        values.put("academic_class_id", userEntry.academic_class_id);
        values.put("section_id", userEntry.section_id);
        values.put("rollno", userEntry.rollno);
        values.put("date_of_birth", userEntry.date_of_birth);
        values.put("is_activated", userEntry.is_activated);
        values.put("role_id", userEntry.role_id);
        values.put("is_group", userEntry.is_group);
        values.put("is_class_teacher", userEntry.is_class_teacher);
        values.put("type", userEntry.type);
        values.put("extras", userEntry.extras);
        values.put("is_enrolled", userEntry.is_enrolled);
        return values;
    }

    /**
     * Returns the "encrypted_password" column of the first row for the id, or null when there is
     * no cursor or no matching row. Unlike getUser, a null edutorid is passed straight into the
     * selection arguments.
     */
    public static String getUserPassaword(Context context, String edutorid) {
        Cursor cursor = context.getContentResolver().query(
                CONTENT_URI,
                PROJECTION,
                "edutorid=?",
                new String[]{edutorid},
                null);
        if (cursor == null) {
            return null;
        }
        String password = null;
        if(cursor.moveToFirst())
            password = cursor.getString(cursor.getColumnIndex("encrypted_password"));
        cursor.close();
        return password;
    }

    /**
     * Inserts or updates by edutorid: it first calls getUser, then inserts if no row exists and
     * otherwise rewrites every column of the existing rows. These are two separate provider calls,
     * not one atomic step.
     */
    public static void updateUser(Context context, UserEntry userEntry) {
        String edutorid = userEntry.edutorid;
        // insert
        if (getUser(context, edutorid) == null) {
            context.getContentResolver().insert(
                    CONTENT_URI,
                    UserEntry.getContentValues(userEntry));
        } else{ //update
            context.getContentResolver().update(
                    CONTENT_URI,
                    UserEntry.getContentValues(userEntry),
                    "edutorid=?",
                    new String[]{edutorid});
        }
    }

    /**
     * Gson leaves out transient and static fields by default, so the JSON holds only the nine
     * serializable fields, plain_password among them.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
}
