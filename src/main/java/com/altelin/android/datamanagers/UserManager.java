/*
 * Reads and writes the signed-in user's row in the altelin_user_details table of a SQLCipher
 * database. Server JSON enters through insertIntoUsersTable or insertOrUpdateIntoUsersTable, and
 * both convert it through getUserContentValues. After that, the profile column holds a JSON string
 * that setGradeSelectionDetails rewrites and that getProfileDetails and getProfileName parse.
 * Getters that open a cursor read only the first matching row and close the cursor on each return
 * path.
 */
package com.altelin.android.datamanagers;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.altelin.android.lib.pojos.AltelinUser;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.google.gson.Gson;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers over the altelin_user_details table, which is keyed by altelin_id. Most getters
 * look up the current user through the altelin id held in Preferences.
 */
public class UserManager extends AbstractDataManager {

    /**
     * Returns true only when insertOrThrow yields a positive row id. Any exception inside the try,
     * including one from a null database, is printed and reported as false. It never updates, so
     * repeat calls for one user rely on the table's own constraints.
     */
    public static boolean insertIntoUsersTable(JSONObject altelinUser) {

        // Runs outside the try, so JSON without login_mode or profile throws to the caller instead
        // of returning false.
        ContentValues userContentValues = getUserContentValues(altelinUser);
        boolean result = false;
        try {
            long rowID = getDatabase().insertOrThrow("altelin_user_details", null, userContentValues);

            if (rowID > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Parses the JSON into AltelinUser with Gson, then copies each field to its column. login_mode
     * and profile are stored through toString(), so both must be present in the JSON or a
     * NullPointerException is thrown.
     */
    private static ContentValues getUserContentValues(JSONObject altelinUser) {

        // Gson maps JSON keys onto AltelinUser fields. Keys with no matching field are ignored,
        // and fields with no key keep their default values, which are then stored.
        AltelinUser altelinProfile = new Gson().fromJson(altelinUser.toString(), AltelinUser.class);
        ContentValues values = new ContentValues();
        values.put("academic_class_id", altelinProfile.academic_class_id);
        values.put("academic_class_name", altelinProfile.academic_class_name);
        values.put("center_id", altelinProfile.center_id);
        values.put("center_name", altelinProfile.center_name);
        values.put("created_at", altelinProfile.created_at);
        values.put("altelin_id", altelinProfile.altelin_id);
        values.put("email", altelinProfile.email);
        values.put("extras", altelinProfile.extras);
        values.put("institute_id", altelinProfile.institute_id);
        values.put("institute_name", altelinProfile.institute_name);
        values.put("is_activated", altelinProfile.is_activated);
        values.put("last_content_purchased", altelinProfile.last_content_purchased);
        values.put("last_sign_out_at", altelinProfile.last_sign_out_at);
        values.put("rollno", altelinProfile.rollno);
        values.put("section_id", altelinProfile.section_id);
        values.put("section_name", altelinProfile.section_name);
        values.put("updated_at", altelinProfile.updated_at);
        values.put("phone_number",altelinProfile.phone_number);
        values.put("login_mode",altelinProfile.login_mode.toString());

        // This string is what getProfileJson returns, and what setGradeSelectionDetails and
        // getProfileDetails later parse back with JSONObject.
        values.put("profile",altelinProfile.profile.toString());

        return values;
    }

    /**
     * Looks up the row by the given id rather than by Preferences. Returns "" when no database is
     * available, no row matches, or the profile column is null.
     */
    public static String getProfileJson(String altelinId) {

        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        String[] selecttionArgs = {altelinId};

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return "";
        }

        Cursor cursor = db.rawQuery(query, selecttionArgs);

        String profileJson = "";
        if (cursor != null && cursor.moveToFirst()) {
            profileJson = cursor.getString(cursor.getColumnIndex("profile"));
            if (profileJson != null) {
                close(cursor);
                return profileJson;
            }
        }
        close(cursor);
        return "";
    }


    /**
     * Same lookup as getProfileJson but for the login_mode column, returning "" when no row
     * matches or the column is null.
     */
    public static String getLoginMode(String altelinId) {

        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        String[] selecttionArgs = {altelinId};

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(query, selecttionArgs);

        String loginMode = "";
        if (cursor != null && cursor.moveToFirst()) {
            loginMode = cursor.getString(cursor.getColumnIndex("login_mode"));
            if (loginMode != null) {
                close(cursor);
                return loginMode;
            }
        }
        close(cursor);
        return "";
    }




    /**
     * Overwrites email and profile on the current altelin id's row. If no row matches, 0 rows
     * change, nothing is inserted, and only the log shows it.
     */
    public static void updateProfileJson(String json, String email) {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();


        String[] selecttionArgs = {altelinId};

        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("profile", json);

        int row = getDatabase().update("altelin_user_details", values, "altelin_id = ?", selecttionArgs);
        Log.d("updateProfileJson", "row : " + row);
    }

    /**
     * Leaves email untouched. The json replaces the whole profile column, so callers that want to
     * keep other keys must merge first, as setGradeSelectionDetails does.
     */
    public static void updateProfileJson(String json) {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();


        String[] selecttionArgs = {altelinId};

        ContentValues values = new ContentValues();
        values.put("profile", json);

        int row = getDatabase().update("altelin_user_details", values, "altelin_id = ?", selecttionArgs);
        Log.d("updateProfileJson", "row : " + row);
    }

    /**
     * Accepts a null cursor and swallows close errors, so every return path can call it
     * unconditionally.
     */
    protected static void close(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Does a read-modify-write of the profile JSON, so keys other than first_name and grade
     * survive. Example: stored {"first_name":"A","city":"X"} with ("B","5") becomes an object with
     * first_name "B", city "X" and grade "5". With no stored profile, getProfileJson returns "",
     * the JSONObject constructor throws, and nothing is written.
     */
    public static void setGradeSelectionDetails(String name, String grade) {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String profile = UserManager.getProfileJson(altelinId);


        try {
            JSONObject jsonObject = new JSONObject(profile);
            jsonObject.put("first_name", name);
            jsonObject.put("grade", grade);
            updateProfileJson(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Returns {first_name, grade} from the profile JSON, each defaulting to "". Both keys are read
     * before either slot is filled. If either key is missing, getString throws and the result
     * stays {"", ""} even when the other key exists.
     */
    public static String[] getProfileDetails() {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String profile = getProfileJson(altelinId);

        String[] strings = new String[]{"", ""};
        try {
            JSONObject jsonObject = new JSONObject(profile);
            String name = jsonObject.getString("first_name");
            String grade = jsonObject.getString("grade");

            if (name != null) {
                strings[0] = name;
            }
            if (grade != null) {
                strings[1] = grade;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return strings;

    }

    /**
     * Returns "" when no profile is stored, when it is not valid JSON, or when first_name is
     * absent.
     */
    public static String getProfileName() {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String profile = UserManager.getProfileJson(altelinId);

        String name = "";
        try {
            JSONObject jsonObject = new JSONObject(profile);
            name = jsonObject.getString("first_name");
            if (name != null) {
                return name;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Reads the phone_number column directly instead of the profile JSON. Unlike the profile
     * getters, a missing row or null value yields "-" rather than "".
     */
    public static String getProfilePhoneNumber() {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        String[] selecttionArgs = {altelinId};

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(query, selecttionArgs);

        String profile = "-";
        if (cursor != null && cursor.moveToFirst()) {
            profile = cursor.getString(cursor.getColumnIndex("phone_number"));
            if (profile != null) {
                close(cursor);
                return profile;
            }
        }
        close(cursor);
        return "-";
    }

    /**
     * Same pattern for the email column, which updateProfileJson(json, email) also writes; returns
     * "-" when missing.
     */
    public static String getProfileEmail() {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        String[] selecttionArgs = {altelinId};

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(query, selecttionArgs);

        String profile = "-";
        if (cursor != null && cursor.moveToFirst()) {
            profile = cursor.getString(cursor.getColumnIndex("email"));
            if (profile != null) {
                close(cursor);
                return profile;
            }
        }
        close(cursor);
        return "-";
    }


    /**
     * Same pattern for the rollno column, with "-" as the missing value.
     */
    public static String getProfileRollno() {


        String altelinId  = Preferences.getInstance(IgnitorApplication.getContext()).getAltelinId();

        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";

        String[] selecttionArgs = {altelinId};

        SQLiteDatabase db = getDatabase();

        Cursor cursor = db.rawQuery(query, selecttionArgs);

        String profile = "-";
        if (cursor != null && cursor.moveToFirst()) {
            profile = cursor.getString(cursor.getColumnIndex("rollno"));
            if (profile != null) {
                close(cursor);
                return profile;
            }
        }
        close(cursor);
        return "-";
    }




    /**
     * Updates when any row already has this altelin_id and inserts otherwise. Returns true only for
     * more than 0 rows updated or a positive new row id, and false when no database is available.
     */
    public static boolean insertOrUpdateIntoUsersTable(JSONObject altelinUser) {

        ContentValues userContentValues = getUserContentValues(altelinUser);
        boolean result = false;

        // The altelin_id comes from the parsed JSON, not from Preferences, so this can store a
        // user other than the current one.
        String[] selecttionArgs = {userContentValues.getAsString("altelin_id")};

        SQLiteDatabase db = getDatabase();
        if (db == null) return false;
        String query = "SELECT * FROM altelin_user_details WHERE altelin_id = ?";
        Cursor cursor = db.rawQuery(query,selecttionArgs);
        // The cursor is used only for its row count, so it is closed before the update.
        if (cursor != null && cursor.getCount() > 0) {
            close(cursor);
            // The update writes every column taken from the JSON, replacing a profile or email
            // changed earlier through updateProfileJson.
            int rowsUpdated = updateIntoUsersTable(userContentValues);

            if (rowsUpdated > 0) {
                result = true;
            } else {
                result = false;
            }

        } else {

            try {
                long rowID = db.insertOrThrow("altelin_user_details", null, userContentValues);

                if (rowID > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            finally {
                close(cursor);
            }
        }
        // Reached on both branches after earlier close calls; any error from closing again is
        // swallowed by close.
        close(cursor);
        return result;
    }


    /**
     * Updates the row matching the altelin_id inside the values. Exceptions are swallowed and
     * reported as 0 rows, which the caller treats as failure.
     */
    private static int updateIntoUsersTable(ContentValues values) {
        try {
            // only the row of the user these values belong to
            String[] selecttionArgs = {values.getAsString("altelin_id")};
            int rowsUpdated = getDatabase().update("altelin_user_details", values, "altelin_id = ?", selecttionArgs);
            return rowsUpdated;
        } catch (Exception e) {
        }
        return 0;
    }

}
