/*
 * Shows a user's school details (institution, center, class, section, roll number). For the
 * placeholder user "ES-unregistered" it first registers the device with a server. onCreate either
 * sets up the register button or fills the form at once. The button starts RegisterDeviceTask,
 * which stores the reply in the shared jsonResponse field and then calls saveClassDetails.
 * saveClassDetails stores each returned record through saveUserData and rewrites the local user
 * through updateAltelinID before initializeData fills the form. onDestroy writes the user and
 * profile back through updateData.
 */
package com.altelin.common.app.editprofile;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.common.app.settings.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolDataActivity extends AltelinActivity {
	private static final String PROFILE = "profile";
	private static final String INSTITUTION = "institution";
	private static final String CENTER = "center";
	private static final String USER_ID = "user_id";
	private static final String CLASS = "class";
	private static final String SECTION = "section";
	Context context;
	EditText insName, cenName, rollNo;
	Spinner classes, sections;
	UserEntry user;
	ProfileDataEntry profile;
	Button registerButton;
	String currentUser;
	/**
	 * Last server reply, written on the background thread and read by saveClassDetails rather than
	 * through onPostExecute's argument.
	 */
	JSONObject jsonResponse;
	/**
	 * Section ids for the class chosen last, in the same order as the section spinner's positions.
	 */
	private int[] secIDs;
	private String altelinId;
	/**
	 * ins_id and cen_id are set by saveClassDetails from the institution and center profiles, then
	 * copied onto the user by updateAltelinID.
	 */
	private long ins_id;
	private long cen_id;
	private int MAX_USER_LIMIT;
	ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_details);
		context = this;
		currentUser = getCurrentUser();
		user = UserEntry.getUser(context, currentUser);
		profile = ProfileDataEntry.getUserProfile(context, getUserID());
		MAX_USER_LIMIT = DeviceUtils.getUserLimit(context);
		// Only this branch creates mProgressDialog and registerButton, so both stay null for a
		// registered user.
		if (currentUser.equals("ES-unregistered")) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("Registering device...");
			mProgressDialog.setCancelable(false);
			registerButton = (Button) findViewById(R.id.register);
			// The button is made visible unless the registered count has reached the limit and an
			// unregistered user also exists; the click listener is attached in both cases.
			if (DeviceUtils.getNumOfRegUsers(context) >= MAX_USER_LIMIT
					&& DeviceUtils.hasUnRegistered(context))
				Toast.makeText(context, "Maximum user limit reached", Toast.LENGTH_LONG).show();
			else
				registerButton.setVisibility(View.VISIBLE);
			registerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If the connectivity check itself throws, the error is only logged and
					// registration still starts.
					try {
						if (!DeviceUtils.isConnectivityEnabled(context)) {
							Toast.makeText(context, "Internet connection unavailable", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					new RegisterDeviceTask().execute();
				}
			});
		} else {
			initializeData();
		}
	}

	private class RegisterDeviceTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it on
			// each of its paths.
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result means no reply was stored; an empty or missing device id is reported
			// separately from a server failure.
			if (result == null) {
				mProgressDialog.dismiss();
				String message;
				String deviceId = getDeviceID();
				if (deviceId == null || deviceId.equalsIgnoreCase(""))
					message = "Device ID not installed";
				else
					message = "Cannot contact server";
				showServerErrorDialog(message);
			} else {
				try {
					// On false, saveClassDetails has already shown its own message, and the form
					// stays empty with the button still shown.
					if (saveClassDetails()) {
						initializeData();
						registerButton.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showServerErrorDialog("Invalid server response");
				}
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			String deviceId = getDeviceID();
			if (deviceId == null)
				deviceId = "";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("deviceid", deviceId);
				// If this call throws, jsonResponse keeps whatever an earlier run stored, and that
				// value is returned.
				jsonResponse = NetworkUtils.getJsonResponse(jsonObject, context,
						"users/" + deviceId + "/create_user.json");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonResponse;
		}
	}

	private void initializeData() {
		insName = (EditText) findViewById(R.id.school_name);
		cenName = (EditText) findViewById(R.id.center_name);
		rollNo = (EditText) findViewById(R.id.rollno);
		// Without a profile row for the current user, only the three text fields are looked up and
		// the spinners get no adapters or listeners.
		if (profile == null)
			return;
		// profile is reused to fetch the institution and then the center names, so after this
		// method it holds the center's profile, or null when that is not on the device.
		profile = ProfileDataEntry.getUserProfile(context, (int) user.institution_id);
		if (profile != null)
			insName.setText(profile.firstname);
		profile = ProfileDataEntry.getUserProfile(context, (int) user.center_id);
		if (profile != null)
			cenName.setText(profile.firstname);
		rollNo.setText(user.rollno);
		classes = (Spinner) findViewById(R.id.class_list);
		sections = (Spinner) findViewById(R.id.section_list);
		// classIDs and the class names share positions, so spinner position arg2 maps to
		// classIDs[arg2].
		final int[] classIDs = UserEntry.getClassIDs(context, (int) user.center_id);
		String[] classArray = ProfileDataEntry.getClassNames(context, classIDs);
		classes = (Spinner) findViewById(R.id.class_list);
		ArrayList<String> classList = new ArrayList<String>(Arrays.asList(classArray));
		ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(getApplicationContext(),
				android.R.layout.simple_spinner_item, classList);
		classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classes.setAdapter(classAdapter);
		// getIndexOf returns 0 for an unknown id, so the -1 set during registration selects the
		// first class.
		classes.setSelection(getIndexOf(user.academic_class_id, classIDs));

		classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			String[] sectionArray;

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Choosing a class rewrites the user's class id and replaces secIDs before the
				// section adapter is built, so the section listener indexes the matching array.
				user.academic_class_id = classIDs[arg2];
				secIDs = UserEntry.getSectionIDs(context, (int) user.center_id, classIDs[arg2]);
				sectionArray = ProfileDataEntry.getSectionNames(context, secIDs);
				ArrayList<String> sectionList = new ArrayList<String>(Arrays.asList(sectionArray));
				ArrayAdapter<String> sectionAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, sectionList);
				sectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sections.setAdapter(sectionAdapter);
				sections.setSelection(getIndexOf(user.section_id, secIDs));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing..
			}
		});
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Relies on secIDs from the most recent class selection.
				user.section_id = secIDs[arg2];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing..
			}
		});
		// The controls are display-only here, but selections made through the listeners still
		// change user, which updateData saves.
		classes.setEnabled(false);
		sections.setEnabled(false);
		rollNo.setEnabled(false);
	}

	private void updateData() {
		if (currentUser.equals("ES-unregistered"))
			return;
		boolean createProfile = false;
		// With no profile read at start, a fresh one is built for the current user id and inserted
		// only if the store still has none.
		if (profile == null) {
			// Another tab may have stored the user's row since this screen read it.
			createProfile = ProfileDataEntry.getUserProfile(context, getUserID()) == null;
			profile = new ProfileDataEntry();
			profile.user_id = getUserID();
		}
		user.rollno = rollNo.getText().toString();
		// The user row is matched by edutorid equal to currentUser, which after registration is
		// the new altelin id.
		getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(user),
				"edutorid=?", new String[] { currentUser });
		// Reloading matters because initializeData leaves profile pointing at the center's row;
		// the reload brings back the user's own row.
		if (!createProfile)
			profile = ProfileDataEntry.getUserProfile(context, getUserID());
		if (createProfile)
			getContentResolver().insert(ProfileDataEntry.CONTENT_URI,
					ProfileDataEntry.getContentValues(profile, -1));
		// After an insert, this update writes the same values again.
		getContentResolver().update(ProfileDataEntry.CONTENT_URI,
				ProfileDataEntry.getContentValues(profile, -1),
				"user_id=?", new String[] { "" + getUserID() });
		DeviceUtils.setSyncFlag(context, "users_table_update", true);
	}

	@Override
	protected void onDestroy() {
		// Saves before the superclass tears the activity down.
		updateData();
		super.onDestroy();
	}

	private boolean saveClassDetails() throws JSONException {
		// A reply without "message", or any later key missing, throws JSONException, which
		// onPostExecute reports as an invalid response.
		String reply = jsonResponse.getString("message");
		if (reply.contains("Failed")) {
			// Shows the text that follows "Failed to create user." in the server message, or the
			// whole message when nothing follows it.
			String[] parts = reply.split("Failed to create user.");
			showServerErrorDialog(parts.length > 1 ? parts[1] : reply);
			return false;
		}

		altelinId = jsonResponse.getString("user_edutorid");
		Log.d("Device Utils....", jsonResponse.toString());
		// Institution and center are stored before the class array is checked, so a reply with no
		// classes still leaves those two rows saved.
		JSONObject institution = jsonResponse.getJSONObject(INSTITUTION);
		saveUserData(institution);

		JSONObject center = jsonResponse.getJSONObject(CENTER);
		saveUserData(center);

		JSONArray classes = jsonResponse.getJSONArray("class_arry");
		int classCount = classes.length();
		// Returning here skips the sections and leaves the local user unchanged.
		if (classCount == 0) {
			showServerErrorDialog("Device not assigned to any institute");
			return false;
		}
		for (int i = 0; i < classCount; i++) {
			JSONObject userObject = classes.getJSONObject(i);
			JSONObject classData = userObject.getJSONObject(CLASS);
			saveUserData(classData);
		}

		JSONArray sections = jsonResponse.getJSONArray("sections_arry");
		int secCount = sections.length();
		for (int i = 0; i < secCount; i++) {
			JSONObject userObject = sections.getJSONObject(i);
			JSONObject sectionData = userObject.getJSONObject(SECTION);
			saveUserData(sectionData);
		}
		// The ids come from the user_id inside each nested profile object, not from the outer
		// records.
		JSONObject instituteProfile = institution.getJSONObject(PROFILE);
		ins_id = instituteProfile.getLong(USER_ID);

		JSONObject centerProfile = center.getJSONObject(PROFILE);
		cen_id = centerProfile.getLong(USER_ID);

		updateAltelinID();
		return true;
	}

	private void updateAltelinID() {
		user.edutorid = altelinId;
		user.institution_id = ins_id;
		user.center_id = cen_id;
		// A value of -1 means no class or section is chosen; initializeData then shows position 0
		// through getIndexOf.
		user.academic_class_id = -1L;// default setting value
		user.section_id = -1L;// default setting value
		// The row is still matched by the old currentUser, since only the in-memory edutorid has
		// changed so far.
		getContentResolver().update(UserEntry.CONTENT_URI, UserEntry.getContentValues(user),
				"edutorid=?", new String[] { currentUser });
		// changing user_id for existing profile
		String userid[] = altelinId.split("-");
		// The numeric user id is the part after the first "-" in the altelin id, so "ab-42" gives
		// 42.
		int user_id = Integer.parseInt(userid[1]);
		// A user with no profile row has none to change.
		if (profile != null)
			profile.user_id = user_id;
		// Profile rows stored under the text UNREGISTERED_USER_ID are moved to the new numeric id.
		ContentValues values = new ContentValues();
		values.put("user_id", user_id);
		getContentResolver().update(ProfileDataEntry.CONTENT_URI, values,
				"user_id=?",
				new String[] { "UNREGISTERED_USER_ID" });
		// updating the user status entry with the new altelin id
		UserStatusEntry statusUser = UserStatusEntry.getUser(context, currentUser);
		// The status row is also found by the old id, so currentUser must not change before this
		// point.
		statusUser.setAltelin_id(altelinId);
		if (profile != null)
			statusUser.setScreenname(profile.device_screen_name);
		getContentResolver().update(UserStatusEntry.CONTENT_URI,
				UserStatusEntry.getContentValues(statusUser),
				"altelin_id=?", new String[] { currentUser });
		DeviceUtils.setSyncFlag(context, "users_table_update", true);
		// currentUser changes last, after every update that needs the old id, so later calls such
		// as updateData use the new one.
		currentUser = altelinId;
	}

	private void showServerErrorDialog(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Linear search comparing the long id with each int entry; for example, 7 in {3, 7} gives 1,
	 * while -1, or any search in an empty array, gives 0, the same as a match at the start.
	 */
	private int getIndexOf(long array_id, int[] array) {
		for (int i = 0; i < array.length; i++)
			if (array[i] == array_id)
				return i;
		return 0;
	}

	/**
	 * The same JSON object is read twice, as a whole into a UserEntry and through its "profile"
	 * member into a ProfileDataEntry.
	 */
	private void saveUserData(JSONObject userObject) throws JsonSyntaxException, JSONException {
		Gson gson = new GsonBuilder().create();
		UserEntry userData = gson.fromJson(userObject.toString(), UserEntry.class);
		UserEntry.updateUser(context, userData);
		ProfileDataEntry profileData = gson.fromJson(userObject.getString(PROFILE),
				ProfileDataEntry.class);
		// Takes the second dash-separated piece of edutorid, so "x-15-y" gives 15; a value without
		// a dash throws ArrayIndexOutOfBoundsException.
		profileData.user_id = Integer.parseInt(userData.edutorid.split("-")[1]);
		// surname is used to hold the full edutorid text.
		profileData.surname = userData.edutorid;
		// A row kept from an earlier sign-in or registration is updated, as a second insert fails.
		ContentValues values = ProfileDataEntry.getContentValues(profileData, -1);
		if (getContentResolver().update(ProfileDataEntry.CONTENT_URI, values, "user_id=?",
				new String[] { "" + profileData.user_id }) == 0)
			getContentResolver().insert(ProfileDataEntry.CONTENT_URI, values);
		DeviceUtils.setSyncFlag(context, "users_table_update", true);
	}
}
