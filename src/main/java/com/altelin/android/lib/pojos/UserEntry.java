/*
 * Maps rows of the user_profiles table, reached through the content provider at CONTENT_URI, to
 * UserEntry objects and back. Static helpers query with PROJECTION, turn each row into a UserEntry
 * through the long constructor, and write changes back through getContentValues, the one place
 * that maps fields to column names. activateStatus, enrollStatus and signInLog work in the same
 * order: getUser loads the row, fields change in memory with updated_at refreshed, then the whole
 * row is rewritten where edutorid matches. getUsersForAutoLogin also reads UserStatusEntry to find
 * which user is marked as logged in.
 */
package com.altelin.android.lib.pojos;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.altelin.android.lib.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Fields marked transient are skipped by Java serialization and by Gson's default settings, so
 * toString and serialized copies carry only identity, placement and extras fields, while
 * getContentValues still writes every field to the database.
 */
public class UserEntry implements Serializable {
	public String edutorid;
	public String email;
	/**
	 * getContentValues writes this value into the "encrypted_password" column, and getUser and
	 * getUsers read it back from that column, so it holds whatever that column stores.
	 */
	public String plain_password;
	public transient String reset_password_token;
	public transient long reset_password_sent;
	public transient long remember_created;
	public transient int sign_in_count;
	public transient long current_sign_in_at;
	public transient long last_sign_in_at;
	public transient String current_sign_in_ip;
	public transient String last_sign_in_ip;
	public transient long created_at;
	public transient long updated_at;
	public long institution_id;
	public long center_id;
	public long academic_class_id;
	public long section_id;
	public String rollno;
	public String date_of_birth;
	public transient int is_activated;
	public transient long role_id;
	public transient int is_group;
	public transient int is_class_teacher;
	/**
	 * The database column for this field is "type", while Gson would use the name "user_type".
	 */
	@SerializedName("user_type") public transient String type;
	public String extras;
	public String school_uid;
	public transient int is_enrolled;
	/**
	 * Neither constructor sets this field, so loaded objects keep 0 here; the row id is read only
	 * by get_IDs, straight from the cursor.
	 */
	public transient int _id;
	private static final long serialVersionUID = -6701061216603038191L;
	private static final String TABLE_NAME = "user_profiles";
	private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.userprofilescontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+TABLE_NAME);
	/**
	 * Readers look up each column with getColumnIndex, so the order here does not matter, but
	 * every name they read, including "_id" and "encrypted_password", must stay in this list.
	 */
	public static String[] PROJECTION = {"_id", "edutorid", "email", "encrypted_password",
		"reset_password_token", "reset_password_sent", "remember_created", "sign_in_count", "current_sign_in_at",
		"last_sign_in_at", "current_sign_in_ip", "last_sign_in_ip", "created_at", "updated_at",
		"institution_id", "center_id", "academic_class_id", "section_id", "rollno",
		"date_of_birth", "is_activated", "role_id", "is_group", "is_class_teacher", "type",
		"extras", "school_uid", "is_enrolled"};

	/**
	 * Leaves every field null or 0.
	 */
	public UserEntry() {
	}
	

	/**
	 * The argument order matches the getString, getLong and getInt calls in getUser and getUsers;
	 * reordering parameters of the same type would silently swap values with no compile error.
	 */
	public UserEntry(String edutorid, String email, String plain_password,
			String reset_password_token, long reset_password_sent,
			long remember_created, int sign_in_count,
			long current_sign_in_at, long last_sign_in_at,
			String current_sign_in_ip, String last_sign_in_ip, long created_at,
			long updated_at, long institution_id, long center_id,
			long academic_class_id, long section_id, String rollno,
			String date_of_birth, int is_activated, long role_id,
			int is_group, int is_class_teacher, String type, String extras,
			String school_uid, int is_enrolled) {
		super();
		this.edutorid = edutorid;
		this.email = email;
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
		this.school_uid = school_uid;
		this.is_enrolled = is_enrolled;
	}

	public UserEntry(String inputAltelinID, String inputPassword,
			long institutionID, long centerID, long academicClassID,
			long sectionID, String rollNO, String refMail) {
		/**
		 * One time initialisation of User
		 */
		this.edutorid = inputAltelinID;
		// The email field is filled from refMail, not from the login id.
		this.email = refMail;
		this.plain_password = inputPassword;
		this.reset_password_token = "NONE";
		this.reset_password_sent = 0;
		this.remember_created = 0;
		// Creating the user counts as the first sign-in; signInLog then raises the count and moves
		// the current time and IP into the last_* fields.
		this.sign_in_count = 1;
		// Each of the three timestamps calls getCurrentTimeinSeconds separately, so they can
		// differ by one second if a second boundary falls between the calls.
		this.current_sign_in_at = getCurrentTimeinSeconds();
		// -1 here stands apart from a real time in seconds: no previous sign-in has been recorded
		// yet.
		this.last_sign_in_at = -1;
		this.current_sign_in_ip = NetworkUtils.getipAddress();
		this.last_sign_in_ip = null;
		this.created_at = getCurrentTimeinSeconds();
		this.updated_at = getCurrentTimeinSeconds();
		this.institution_id = institutionID;
		this.center_id = centerID;
		this.academic_class_id = academicClassID;
		this.section_id = sectionID;
		this.rollno = rollNO;
		this.date_of_birth = null;
		this.is_activated = 0;
		this.role_id = 0;
		// A new user starts with is_group set to 1 and every other flag at 0.
		this.is_group =  1;
		this.is_class_teacher = 0;
		this.type = null;
		this.extras = null;
		this.school_uid = null;
		this.is_enrolled = 0;
	}

	/**
	 * Counts rows whose section_id is above zero and returns 0 when the provider gives no cursor.
	 */
	public static int getNumOfUsers(Context context) {
		int result = 0;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(CONTENT_URI, PROJECTION, "section_id>?", new String[]{"0"}, null);
		if(cursor == null) return result;
		result = cursor.getCount();
		cursor.close();
		return result;
	}

	/**
	 * Selects the rows of one center whose academic_class_id is 0 and reads the class number from
	 * the part of edutorid after the first '-': "AB-7" splits into ["AB","7"], which gives 7. The
	 * array is sized by the row count, so each row fills one slot in cursor order. It returns null
	 * when there is no cursor and an empty array when no row matches.
	 */
	public static int[] getClassIDs(Context context, int centerID) {
		ContentResolver cr = context.getContentResolver();
		String[] classes = null;
		Cursor cursor = cr.query(CONTENT_URI, PROJECTION, "center_id=? AND academic_class_id=?", new String[]{centerID+"", "0"}, null);
		if(cursor == null) return null;
		int[] classIDs = new int[cursor.getCount()];
		int i=0;
		if(cursor.moveToFirst()){
			do{
				classes = cursor.getString(cursor.getColumnIndex("edutorid")).split("-");
				classIDs[i] = Integer.parseInt(classes[1]);
				i++;
			}while(cursor.moveToNext());
		}
		cursor.close();
		return classIDs;

	}	

	/**
	 * Does the same as getClassIDs one level down: it selects the rows of a class and center whose
	 * section_id is 0 and parses the number after the first '-' in edutorid.
	 */
	public static int[] getSectionIDs(Context context, int centerID, int classID) {
		ContentResolver cr = context.getContentResolver();
		String[] sections = null;
		Cursor cursor = cr.query(CONTENT_URI, PROJECTION, "academic_class_id=? AND center_id=? AND section_id=?", new String[]{classID+"", centerID+"", "0"}, null);
		if(cursor == null) return null;
		int[] sectionIDs = new int[cursor.getCount()];
		int i=0;
		if(cursor.moveToFirst()){
			do{
				sections = cursor.getString(cursor.getColumnIndex("edutorid")).split("-");
				sectionIDs[i] = Integer.parseInt(sections[1]);
				i++;
			}while(cursor.moveToNext());
		}
		cursor.close();
		return sectionIDs;
	}

	/**
	 * Runs one query per input id, matching edutorid against the decimal text of ESIDs[i]. Slot i
	 * gets the _id of the first match and stays 0 when nothing matches.
	 */
	public static int[] get_IDs(Context context, int[] ESIDs) {
		int[] _IDs = new int[ESIDs.length];
		Cursor cursor = null;
		for(int i = 0; i < ESIDs.length; i++){
			// Closes the previous cursor before the next query and resets it to null, so a failed
			// query leaves null rather than a stale cursor, and the null check below then returns
			// null for the whole call.
			if(cursor != null) cursor.close();
			cursor = null;
			try{
				ContentResolver cr = context.getContentResolver();
				cursor = cr.query(CONTENT_URI, PROJECTION, "edutorid=?", new String[]{ESIDs[i]+""}, null);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(cursor == null) return null;
			if(cursor.moveToFirst()){
				_IDs[i] = cursor.getInt(cursor.getColumnIndex("_id"));
			}

		}
		cursor.close();
		return _IDs;

	}	

	/**
	 * True only when is_activated is exactly 1. The lookup goes through getUser, so edutorid, roll
	 * number or email all match.
	 */
	public static boolean isActive(Context mContext, String inputAltelin_ID) {
		UserEntry inputUser = getUser(mContext, inputAltelin_ID);
		return (inputUser != null && inputUser.is_activated == 1) ? true : false;
	}
	
	
	/**
	 * Stores requiredStatus as given, with no range check. The update's row count is not checked,
	 * so true only means a matching user was found. Because the update is keyed on the found
	 * user's edutorid, passing a roll number or email still updates the right row.
	 */
	public static boolean activateStatus(Context mConetxt, String input_AltelinID, int requiredStatus){
		UserEntry inputUser = getUser(mConetxt, input_AltelinID);
		if(inputUser != null){
			inputUser.is_activated =  requiredStatus;
			inputUser.updated_at =  getCurrentTimeinSeconds();
			// getContentValues supplies every column, so the whole row is rewritten with the
			// values just read plus the two changed fields.
			mConetxt.getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser), "edutorid=?", new String[]{inputUser.edutorid});
			return true;
		}else{
			return false;
		}	
	}
	
	
	/**
	 * Follows the same load, change and rewrite pattern as activateStatus, but for is_enrolled;
	 * inputESID may also be a roll number or email, because getUser matches those columns.
	 */
	public static boolean enrollStatus(Context mConetxt, String inputESID, int requiredStatus) {
		UserEntry inputUser = getUser(mConetxt, inputESID);
		String inputAltelin_ID = inputUser != null ? inputUser.edutorid : null;
		if(inputUser != null){
			inputUser.is_enrolled =  requiredStatus;
			inputUser.updated_at =  getCurrentTimeinSeconds();
			mConetxt.getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser), "edutorid=?", new String[]{inputAltelin_ID});
			return true;
		}else{
			return false;
		}	
	}
	

	/**
	 * Returns -1 if the cursor is null else returns number of users
	 */
	public static int getNumOfRows(Context mContext) {
		// Counts all rows with no filter. An exception during the query leaves 0, so 0 can mean
		// either failure or an empty table; only a null cursor gives -1. The finally block closes
		// the cursor on every path.
		Cursor userCursor = null;
		int numOfRows = 0;
		try {
			userCursor = mContext.getContentResolver().query(
					UserEntry.CONTENT_URI, UserEntry.PROJECTION, null, null,
					null);
			if(userCursor == null) return -1;
			numOfRows = userCursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (userCursor != null)
				userCursor.close();
		}
		return numOfRows;
	}

	/**
	 * Shifts the current sign-in into the last_* fields before setting the new values, and that
	 * order is required. For example, count 3 with current_sign_in_at 1000 becomes count 4,
	 * last_sign_in_at 1000 and current_sign_in_at now. Swapping the steps would copy the new time
	 * over the old one.
	 */
	public static boolean signInLog(Context mContext, String input_AltelinID) {
		UserEntry inputUser = getUser(mContext, input_AltelinID);
		String altelinID = inputUser != null ? inputUser.edutorid : null;
		if(inputUser != null){
			inputUser.sign_in_count++;
			inputUser.last_sign_in_at = inputUser.current_sign_in_at;
			inputUser.current_sign_in_at = getCurrentTimeinSeconds();
			inputUser.last_sign_in_ip = inputUser.current_sign_in_ip;
			inputUser.current_sign_in_ip = NetworkUtils.getipAddress();
			inputUser.updated_at =  getCurrentTimeinSeconds();
			mContext.getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser), "edutorid=?", new String[]{altelinID});
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Returns null if the query gives no cursor
	 */
	public static ArrayList<UserEntry> getUsers(Context mContext){
		// Reads every row without a filter. If an exception occurs partway through, it is caught
		// and the list keeps the rows built so far. The result is null only when the provider
		// gives no cursor, and empty when the table has no rows.
		Cursor userCursor = mContext.getContentResolver().query(
				UserEntry.CONTENT_URI, UserEntry.PROJECTION, null, null,
				null);
		if(userCursor == null) return null;
		ArrayList<UserEntry> usersList = new ArrayList<UserEntry>();
		try {
			if (userCursor.moveToFirst()) {
				do {
					usersList.add(new UserEntry(userCursor.getString(userCursor.getColumnIndex("edutorid")),
							userCursor.getString(userCursor.getColumnIndex("email")),
							userCursor.getString(userCursor.getColumnIndex("encrypted_password")),
							userCursor.getString(userCursor.getColumnIndex("reset_password_token")),
							userCursor.getLong(userCursor.getColumnIndex("reset_password_sent")),
							userCursor.getLong(userCursor.getColumnIndex("remember_created")),
							userCursor.getInt(userCursor.getColumnIndex("sign_in_count")),
							userCursor.getLong(userCursor.getColumnIndex("current_sign_in_at")),
							userCursor.getLong(userCursor.getColumnIndex("last_sign_in_at")),
							userCursor.getString(userCursor.getColumnIndex("current_sign_in_ip")),
							userCursor.getString(userCursor.getColumnIndex("last_sign_in_ip")),
							userCursor.getLong(userCursor.getColumnIndex("created_at")),
							userCursor.getLong(userCursor.getColumnIndex("updated_at")),
							userCursor.getLong(userCursor.getColumnIndex("institution_id")),
							userCursor.getLong(userCursor.getColumnIndex("center_id")),
							userCursor.getLong(userCursor.getColumnIndex("academic_class_id")),
							userCursor.getLong(userCursor.getColumnIndex("section_id")),
							userCursor.getString(userCursor.getColumnIndex("rollno")),
							userCursor.getString(userCursor.getColumnIndex("date_of_birth")),
							userCursor.getInt(userCursor.getColumnIndex("is_activated")),
							userCursor.getLong(userCursor.getColumnIndex("role_id")),
							userCursor.getInt(userCursor.getColumnIndex("is_group")),
							userCursor.getInt(userCursor.getColumnIndex("is_class_teacher")),
							userCursor.getString(userCursor.getColumnIndex("type")),
							userCursor.getString(userCursor.getColumnIndex("extras")),
							userCursor.getString(userCursor.getColumnIndex("school_uid")),
							userCursor.getInt(userCursor.getColumnIndex("is_enrolled"))	));
				} while (userCursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userCursor.close();
		}
		return usersList;
	}

	/**
	 * Returns maximum 1 value
	 */

	public static UserEntry getUsersForAutoLogin(Context mContext) {
		String userAltelinID = null;
		UserEntry inputUser = null;
		// Reads only the first UserStatusEntry row whose login_status is 1 and takes its
		// altelin_id; any further logged-in rows are ignored.
		Cursor userCursor = mContext.getContentResolver().query(
				UserStatusEntry.CONTENT_URI, UserStatusEntry.PROJECTION,
				"login_status=?",
				new String[] { 1 + "" }, null);
		try {
			if (userCursor != null) {
				if (userCursor.moveToFirst()) {
					userAltelinID = userCursor.getString(userCursor
							.getColumnIndex("altelin_id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userCursor.close();
		}

		// Searches getUsers' list instead of calling getUser, so the match is case-insensitive on
		// edutorid alone, and roll number or email cannot match here.
		if (userAltelinID != null) {
			try {
				ArrayList<UserEntry> inputUsersList = getUsers(mContext);
				Iterator<UserEntry> userIter = inputUsersList.iterator();
				UserEntry tempUser = null;
				
				while (userIter.hasNext()) {
					tempUser = userIter.next();
					// Only users with section_id above 0 and an edutorid other than
					// "ES-unregistered" qualify. If the logged-in id belongs to neither kind of
					// match, the method returns null.
					if ((!tempUser.edutorid.equalsIgnoreCase("ES-unregistered"))
							&& tempUser.section_id > 0) {
						if (tempUser.edutorid.equalsIgnoreCase(userAltelinID)) {
							inputUser = tempUser;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		userCursor.close();

		return inputUser;

	}


	/**
	 * Returns maximum 1 value
	 */
	public static UserEntry getUser(Context mContext, String input_altelinID){
		// Returns null for a null id without querying.
		Cursor userCursor = null;
		UserEntry inputUser = null;
		if(input_altelinID == null) return null;
		// Uses the same value in LIKE against edutorid, rollno and email, so a login id, roll
		// number or email all match. SQLite's LIKE ignores ASCII case, and any '%' or '_' in the
		// value acts as a wildcard. Only the first returned row is used.
		userCursor = mContext.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION, 
				"edutorid like ? OR rollno like ? OR email like ?", 
				new String[] { input_altelinID, input_altelinID, input_altelinID }, null);
		if(userCursor == null) return null;
		try{
			if(userCursor.moveToFirst()) {
				inputUser = new UserEntry(userCursor.getString(userCursor.getColumnIndex("edutorid")),  
						userCursor.getString(userCursor.getColumnIndex("email")),  
						userCursor.getString(userCursor.getColumnIndex("encrypted_password")),  
						userCursor.getString(userCursor.getColumnIndex("reset_password_token")),  
						userCursor.getLong(userCursor.getColumnIndex("reset_password_sent")),  
						userCursor.getLong(userCursor.getColumnIndex("remember_created")), 
						userCursor.getInt(userCursor.getColumnIndex("sign_in_count")), 
						userCursor.getLong(userCursor.getColumnIndex("current_sign_in_at")), 
						userCursor.getLong(userCursor.getColumnIndex("last_sign_in_at")), 
						userCursor.getString(userCursor.getColumnIndex("current_sign_in_ip")), 
						userCursor.getString(userCursor.getColumnIndex("last_sign_in_ip")), 
						userCursor.getLong(userCursor.getColumnIndex("created_at")), 
						userCursor.getLong(userCursor.getColumnIndex("updated_at")), 
						userCursor.getLong(userCursor.getColumnIndex("institution_id")), 
						userCursor.getLong(userCursor.getColumnIndex("center_id")), 
						userCursor.getLong(userCursor.getColumnIndex("academic_class_id")), 
						userCursor.getLong(userCursor.getColumnIndex("section_id")), 
						userCursor.getString(userCursor.getColumnIndex("rollno")), 
						userCursor.getString(userCursor.getColumnIndex("date_of_birth")), 
						userCursor.getInt(userCursor.getColumnIndex("is_activated")), 
						userCursor.getLong(userCursor.getColumnIndex("role_id")), 
						userCursor.getInt(userCursor.getColumnIndex("is_group")), 
						userCursor.getInt(userCursor.getColumnIndex("is_class_teacher")), 
						userCursor.getString(userCursor.getColumnIndex("type")), 
						userCursor.getString(userCursor.getColumnIndex("extras")), 
						userCursor.getString(userCursor.getColumnIndex("school_uid")),					
						userCursor.getInt(userCursor.getColumnIndex("is_enrolled"))

						);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			userCursor.close();
		}
		return inputUser;
	}


	/**
	 * Divides milliseconds by 1000 and truncates, so 1234567 ms gives 1234.
	 */
	private static long getCurrentTimeinSeconds(){
		return (Calendar.getInstance().getTimeInMillis()/1000);
	}

	/**
	 * Leaves out _id, so on insert the provider assigns it and updates never change it.
	 * "encrypted_password" is added only when plain_password is non-null, so an update with null
	 * keeps the stored value. Every other null field is written as NULL.
	 */
	public static ContentValues getContentValues(UserEntry inputUser) {
		ContentValues class_values = new ContentValues();
		class_values.put("edutorid", inputUser.edutorid);
		class_values.put("email", inputUser.email);
		if(inputUser.plain_password != null) {
			class_values.put("encrypted_password", inputUser.plain_password);
		}
		class_values.put("reset_password_token", inputUser.reset_password_token);
		class_values.put("reset_password_sent", inputUser.reset_password_sent);
		class_values.put("remember_created", inputUser.remember_created);
		class_values.put("sign_in_count", inputUser.sign_in_count);
		class_values.put("current_sign_in_at", inputUser.current_sign_in_at);
		class_values.put("last_sign_in_at", inputUser.last_sign_in_at);
		class_values.put("current_sign_in_ip", inputUser.current_sign_in_ip);
		class_values.put("last_sign_in_ip", inputUser.last_sign_in_ip);
		class_values.put("created_at", inputUser.created_at);
		class_values.put("updated_at", inputUser.updated_at);
		class_values.put("institution_id", inputUser.institution_id);
		class_values.put("center_id", inputUser.center_id);
		class_values.put("academic_class_id", inputUser.academic_class_id);
		class_values.put("section_id", inputUser.section_id);
		class_values.put("rollno", inputUser.rollno);
		class_values.put("date_of_birth", inputUser.date_of_birth);
		class_values.put("is_activated", inputUser.is_activated);
		class_values.put("role_id", inputUser.role_id);
		class_values.put("is_group", inputUser.is_group);
		class_values.put("is_class_teacher", inputUser.is_class_teacher);
		class_values.put("type", inputUser.type);
		class_values.put("extras", inputUser.extras);
		class_values.put("school_uid", inputUser.school_uid);
		class_values.put("is_enrolled", inputUser.is_enrolled);
		return class_values;
	}

	/**
	 * Matches edutorid exactly, unlike getUser's LIKE over three columns, and returns the
	 * "encrypted_password" column of the first match, or null.
	 */
	public static String getUserPassaword(Context mContext, String input_Altelin_ID){
		Cursor userCursor = null;
		String password = null;
		userCursor = mContext.getContentResolver().query(UserEntry.CONTENT_URI, UserEntry.PROJECTION,
				"edutorid=?", new String[]{input_Altelin_ID}, null);
		if(userCursor == null) return null;
		if(userCursor.moveToFirst()){
			password = userCursor.getString(userCursor.getColumnIndex("encrypted_password"));
		}
		userCursor.close();
		return password;
	}

	/**
	 * Modifies the user or inserts the user if user is not present
	 */
	public static void updateUser(Context mContext, UserEntry inputUser) {
		// Uses getUser only to check whether the user exists. Because getUser also matches roll
		// number and email, it can find a row whose edutorid differs from inputUser.edutorid. The
		// update keyed on edutorid then changes 0 rows, and the fallback insert adds the user as a
		// new row.
		String input_AltelinID = inputUser.edutorid;
		UserEntry existingUser = getUser(mContext, input_AltelinID);
		if(existingUser == null){
			mContext.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser));
		}else if(mContext.getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser), "edutorid=?", new String[]{input_AltelinID}) == 0){
			mContext.getContentResolver().insert(UserEntry.CONTENT_URI, UserEntry.getContentValues(inputUser));

		}
		
	}

	
	/**
	 * Gson serializes only non-transient fields, so the JSON leaves out sign-in history, status
	 * flags, role, type and _id.
	 */
	@Override
	public String toString() {
		Gson gson = new Gson();
		String resultStr = gson.toJson(this);
		return resultStr;
	}

}
