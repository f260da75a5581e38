/*
 * Holds one user account as plain public fields, along with the table name, the column names and
 * the SQLite CREATE_TABLE statement used to store it. The two inner classes give login_mode and
 * profile a text form through toString. That form is the bare mode string for LoginMode and a JSON
 * object for AltelinUserProfile, matching the TEXT type of their columns. No method here reads or
 * writes the database itself.
 */
package com.altelin.android.lib.pojos;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User account details, mirrored into the altelin_user_details table described by CREATE_TABLE.
 * Field names match the column constants, except id, which corresponds to "_id".
 */
public class AltelinUser {

    public int id;
    public int center_id;
    public String created_at;
    public String email;
    public String extras;
    public String phone_number;
    public int institute_id;
    public String institute_name;
    public int section_id;
    public String section_name;
    public String updated_at;
    /**
     * SQLite has no boolean storage class, so the BOOL declared for this column gives it NUMERIC
     * affinity.
     */
    public boolean is_activated;
    public String rollno;
    public int academic_class_id;
    public String center_name;
    /**
     * This field and last_sign_out_at are longs mapped to INTEGER columns, which in SQLite hold up
     * to 64-bit values, so a long fits without loss.
     */
    public long last_content_purchased;
    public String altelin_id;
    public long last_sign_out_at;
    public String academic_class_name;
    public LoginMode login_mode;

    /**
     * The profile column is TEXT as well, and AltelinUserProfile.toString renders the whole
     * profile as one JSON object string.
     */
    public AltelinUserProfile profile;
    public static final String TABLE_NAME = "altelin_user_details";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CENTER_ID = "center_id";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_EXTRAS = "extras";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_INSTITUTE_ID = "institute_id";
    public static final String COLUMN_INSTITUTE_NAME = "institute_name";
    public static final String COLUMN_SECTION_ID = "section_id";
    public static final String COLUMN_SECTION_NAME = "section_name";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_IS_ACTIVATED = "is_activated";
    public static final String COLUMN_ROLLNO = "rollno";
    public static final String COLUMN_ACADEMIC_CLASS_ID = "academic_class_id";
    public static final String COLUMN_CENTER_NAME = "center_name";
    public static final String COLUMN_LAST_CONTENT_PURCHASED = "last_content_purchased";
    public static final String COLUMN_ALTELIN_ID = "altelin_id";
    public static final String COLUMN_LAST_SIGN_OUT_AT = "last_sign_out_at";
    public static final String COLUMN_ACADEMIC_CLASS_NAME = "academic_class_name";
    public static final String COLUMN_LOGIN_MODE = "login_mode";
    public static final String COLUMN_PROFILE = "profile";
    /**
     * Because of IF NOT EXISTS, running this where the table already exists does nothing, so a
     * column added here does not reach existing tables through this statement alone. The _id
     * column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing row ids and does
     * not reuse them after rows are deleted.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ACADEMIC_CLASS_ID + " " +
            "INTEGER, " + COLUMN_ACADEMIC_CLASS_NAME + " TEXT, " + COLUMN_CENTER_ID + " INTEGER, "
            + COLUMN_CENTER_NAME + " TEXT, " + COLUMN_CREATED_AT + " TEXT, " + COLUMN_ALTELIN_ID + "" +
            " TEXT, " + COLUMN_EMAIL + " TEXT, " + COLUMN_EXTRAS + " TEXT, " + COLUMN_INSTITUTE_ID
            + " INTEGER, " + COLUMN_INSTITUTE_NAME + " TEXT, " + COLUMN_IS_ACTIVATED + " BOOL, " +
            COLUMN_LAST_CONTENT_PURCHASED + " INTEGER, " + COLUMN_LAST_SIGN_OUT_AT + " INTEGER, " +
            COLUMN_ROLLNO + " TEXT, " + COLUMN_SECTION_ID + " INTEGER, " + COLUMN_SECTION_NAME + "" +
            " TEXT, " + COLUMN_UPDATED_AT + " TEXT, " + COLUMN_PHONE_NUMBER + " TEXT, " + COLUMN_LOGIN_MODE
            + " TEXT, " + COLUMN_PROFILE + " TEXT )";

    /**
     * Non-static inner class, so an instance needs an enclosing AltelinUser. toString returns the
     * raw mode, which is null when unset.
     */
    public class LoginMode {
        public String mode;

        @Override
        public String toString() {
            return mode;
        }
    }

    /**
     * Also a non-static inner class tied to an AltelinUser instance.
     */
    public class AltelinUserProfile {
        /**
         * toString does not write this field, so the JSON text carries no profile id.
         */
        public int id;
        public String first_name;
        public String gender;
        public String middle_name;
        public String phone;
        public String surname;
        public String user_id;
        /**
         * This is a long here, while the outer user's updated_at is a String, and toString writes
         * it as a JSON number.
         */
        public long updated_at;
        public String alternateemail;
        public String board;
        public String location;
        public String photo;
        public String grade;
        @Override
        public String toString() {
            // Builds a new JSONObject on each call, so the output reflects the field values at the
            // moment of the call.
            JSONObject profileObject = new JSONObject();
            try {
                // org.json removes a key when put is given a null value, so unset String fields
                // are left out of the JSON rather than written as null. For example, a profile
                // with only first_name set yields just first_name plus updated_at, which is 0.
                profileObject.put("location", location);
                profileObject.put("alternateemail", alternateemail);
                profileObject.put("first_name", first_name);
                profileObject.put("gender", gender);
                profileObject.put("middle_name", middle_name);
                profileObject.put("phone", phone);
                profileObject.put("surname", surname);
                profileObject.put("updated_at", updated_at);
                profileObject.put("user_id", user_id);
                profileObject.put("grade", grade);
                profileObject.put("board", board);
                profileObject.put("photo", photo);
            } catch (JSONException e) {
                // On a JSONException the keys already added are kept, and the partial object is
                // still returned as a string.
                e.printStackTrace();
            }
            return profileObject.toString();
        }
    }
}
