/*
 * Lets the signed-in user view and edit personal profile data (names, height, weight, blood group,
 * gender, screen name, date of birth, auto-login) and change the password through pattern dialogs.
 * onCreate loads the profile, status and user records, then initializeData binds the views, fills
 * them and wires the listeners. Edits go back to content providers through updateData, which runs
 * on destroy and on a back press with a changed screen name, while a picked birth date is written
 * at once; these writes set the "users_table_update" sync flag. A password change runs from the
 * reset button through SignInAsyncTask, an old-password dialog and a new-password dialog, then
 * saves locally and sends a PUT to the server on a worker thread.
 */
package com.altelin.common.app.editprofile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.ValidationUtils;
import com.altelin.common.app.settings.R;
import com.google.gson.Gson;

import java.util.Calendar;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the listeners, the dialogs and the background work; passwd and pattern
 * are rebound to the views of whichever password dialog was opened last.
 */
public class PersonalDataActivity extends AltelinActivity {

    EditText fname, mname, lname, dateOfBirth;
    EditText height, weight, sname, passwd;
    /**
     * Current date-picker state, with mMonth zero based as Calendar and DatePicker use it.
     */
    private int mYear, mMonth, mDay;
    ProfileDataEntry userProfile;
    UserEntry user;
    UserStatusEntry userStatus;
    /**
     * oldPwdDialog and newPwdDialog are compared by identity against pwdDialog and the dialog
     * passed to handlePatternView to tell which step the user is on.
     */
    Dialog newPwdDialog, oldPwdDialog;
    private Dialog pwdDialog;
    Spinner bgroup;
    RadioButton male, female;
    RadioGroup gender;
    CheckBox useSName, autoLogin;
    LockPatternView pattern;
    Context context;
    String currentUser;
    String oPassword;
    String nPassword;
    Button datePicker;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    protected static final int DATE_DIALOG_ID = 0;
    ProgressDialog mDialog;
    /**
     * Written by the background task in doInBackground and read on the UI thread in onPostExecute.
     */
    private boolean is_signin;
    private static final String loginRestUrl = "/users/session.json";
    private HttpHost targetHost;
    private HttpContext localContext;
    private HttpClient httpclient;
    private BasicNameValuePair deviceId;
    private BasicNameValuePair loginPassword;


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState2) {
        super.onCreate(savedInstanceState2);
        setContentView(R.layout.personal_details);
        context = this;
        currentUser = getCurrentUser();
        // Server host built from device settings; resetPwdOnPortal sends its PUT to it with
        // localContext.
        targetHost = new HttpHost(DeviceUtils.getServerIp(context), DeviceUtils.getServerPort(context), DeviceUtils.getProtocolScheme(context));
        localContext = new BasicHttpContext();

        // These three records must be loaded before initializeData, which reads them; userStatus
        // and user are dereferenced there without a null check.
        userProfile = ProfileDataEntry.getUserProfile(context, getUserID());
        userStatus = UserStatusEntry.getUser(context, currentUser);
        user = UserEntry.getUser(context, currentUser);
        initializeData();
        mDialog = new ProgressDialog(PersonalDataActivity.this);
        mDialog.setMessage("Checking connection status...");

        // Only devices whose type is "retail" (any letter case) keep the profile fields editable;
        // sname and the reset button are not in this list.
        if (!DeviceUtils.getDeviceType(context).equalsIgnoreCase("retail")) {
            fname.setEnabled(false);
            mname.setEnabled(false);
            lname.setEnabled(false);
            height.setEnabled(false);
            weight.setEnabled(false);
            bgroup.setEnabled(false);
            male.setEnabled(false);
            female.setEnabled(false);
            gender.setEnabled(false);
            useSName.setEnabled(false);
            dateOfBirth.setEnabled(false);
            datePicker.setEnabled(false);
            autoLogin.setEnabled(false);
        }

    }

    public void initializeData() {
        fname = (EditText) findViewById(R.id.firstname);
        mname = (EditText) findViewById(R.id.middlename);
        lname = (EditText) findViewById(R.id.lastname);
        sname = (EditText) findViewById(R.id.screenname);
        height = (EditText) findViewById(R.id.height);
        weight = (EditText) findViewById(R.id.weight);
        bgroup = (Spinner) findViewById(R.id.bloodgroup);
        male = (RadioButton) findViewById(R.id.radio0);
        female = (RadioButton) findViewById(R.id.radio1);
        gender = (RadioGroup) findViewById(R.id.genderGroup);
        useSName = (CheckBox) findViewById(R.id.use_screenname);
        autoLogin = (CheckBox) findViewById(R.id.auto_login);
        dateOfBirth = (EditText) findViewById(R.id.dob);
        datePicker = (Button) findViewById(R.id.date_picker);
        // With no stored profile the name, height and weight fields keep their layout defaults.
        if (userProfile != null) {
            fname.setText(userProfile.firstname);
            mname.setText(userProfile.middlename);
            lname.setText(userProfile.surname);
            height.setText(userProfile.height + "");
            weight.setText(userProfile.weight + "");
        }
        sname.setText(userStatus.getScreenname());
        dateOfBirth.setText(user.date_of_birth);
        // The spinner takes its choices from the blood group array resource; getPosition returns
        // -1 for a stored value that is not in that array.
        ArrayAdapter<CharSequence> adapter= ArrayAdapter.createFromResource(this, R.array.blood_group_array,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bgroup.setAdapter(adapter);
        int spinnerPosition = 0;
        if (userProfile != null && userProfile.blood_group != null) {
            spinnerPosition = adapter.getPosition(userProfile.blood_group);
        }
        bgroup.setSelection(spinnerPosition);
        if (userProfile != null && userProfile.gender != null) {
            // Only the exact strings "Male" and "Female" select a button; any other value leaves
            // both unchecked.
            if (userProfile.gender.equals("Male")) {
                male.setChecked(true);
            } else if (userProfile.gender.equals("Female")) {
                female.setChecked(true);
            }
        }

        DeviceUtils.isAutoLoginEnabled(context);
        useSName.setVisibility(View.GONE);
        // The listener is set before the stored use_screenname value is applied below, so applying
        // that value can run it.
        useSName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                sname.setEnabled(isChecked);
            }
        });

        if (!DeviceUtils.isAutoLoginEnabled(context)) {
            autoLogin.setVisibility(View.GONE);
        }
        // Turning auto-login on unchecks and locks useSName; the choice is stored as config key
        // "<userId>_auto_login" with value "true" or "false", so user 42 gets "42_auto_login".
        autoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    useSName.setEnabled(false);
                    useSName.setChecked(false);
                } else {
                    useSName.setEnabled(true);
                }
                ConfigEntry entry = new ConfigEntry(getUserID() + "_auto_login", isChecked + "", null, null);
                ConfigEntry.updateConfig(context, entry);
            }
        });
        // Applying the stored flag can fire the listener above and enable sname, so the
        // setEnabled(false) that follows has to come after it.
        if (userStatus.getUse_screenname() == 1) {
            useSName.setChecked(true);
        } else {
            useSName.setChecked(false);
        }
        sname.setEnabled(false);
        // Reads the stored auto-login value back; any value other than "true" in any letter case
        // counts as off.
        String autoLogin = DeviceUtils.getValue(context, getUserID() + "_auto_login");
        boolean autoLoginEnabled = false;
        if (autoLogin != null && autoLogin.equalsIgnoreCase("true")) {
            autoLoginEnabled = true;
        } else {
            autoLoginEnabled = false;
        }
        // If this changes the check state, the listener runs, writes the same value back to config
        // and sets useSName to match.
        if (autoLoginEnabled) {
            this.autoLogin.setChecked(true);
        } else {
            this.autoLogin.setChecked(false);
        }
        Button resetPassword = (Button) findViewById(R.id.reset_password);
        // The reset button is hidden whenever auto-login is enabled for the device.
        if (DeviceUtils.isAutoLoginEnabled(context)) {
            resetPassword.setVisibility(View.GONE);
        }
        resetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // With no connectivity a toast is shown and nothing else happens; if the check
                    // throws, the trace is printed and the task still starts.
                    if (!DeviceUtils.isConnectivityEnabled(context)) {
                        Toast.makeText(context, "Password reset needs internet connectivity", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the password-change flow; the task ignores its argument and opens the
                // old-password dialog when done.
                new SignInAsyncTask().execute(new UserEntry[]{(UserEntry) null}) ;
            }
        });
        datePicker.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // The picker opens five years before today's date, at the current month and day.
        mYear = mYear - 5;
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        sname.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Typing back the stored screen name is accepted silently; any other value is
                // looked up and an alert is shown if another user has it, though the typed text
                // stays in the field.
                if (s.toString().equals(UserStatusEntry.getUser(context, getCurrentUser()).getScreenname())) {
                    return;
                }
                if (UserStatusEntry.getUserforScreenname(context, s.toString()) != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Invalid screen name!");
                    builder.setMessage("Screen name already taken.\nPlease choose another screen name..");
                    builder.setIcon(android.R.drawable.btn_dialog);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
    }

    // updates the date in the TextView
    private void updateDateDisplay() {
        // Builds month-day-year with a trailing space, so month index 11 and day 3 give
        // "12-3-<year> ".
        dateOfBirth.setText(
                new StringBuilder()
                        // Month is 0 based so add 1
                        .append(mMonth + 1).append("-")
                        .append(mDay).append("-")
                        .append(mYear).append(" "));
        String date = dateOfBirth.getText().toString();
        // The new date goes to the in-memory user and straight to the users row for currentUser,
        // without waiting for updateData.
        user.date_of_birth = date;
        ContentValues values = new ContentValues();
        values.put("date_of_birth", date);
        context.getContentResolver().update(UserEntry.CONTENT_URI, values, "edutorid=?", new String[]{currentUser});
        DeviceUtils.setSyncFlag(context, "users_table_update", true);
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            // Stores the picked date in the picker fields and then writes it through
            // updateDateDisplay.
            public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDateDisplay();
            }
        };
    @Override
    protected Dialog onCreateDialog(int id) {
        // Activity calls this only the first time an id is shown and reuses the dialog afterwards,
        // so mYear, mMonth and mDay set the start date only for that first opening.
        switch(id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(context,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

    /** 
     * Update data
     */
    public void updateData() {
        // new_entry is true only when no profile was loaded on open and none exists in storage
        // now; it picks insert over update.
        boolean new_entry = false;
        if (userProfile == null) {
            userProfile = new ProfileDataEntry();
            // Another tab may have stored the user's row since this screen read it.
            new_entry = ProfileDataEntry.getUserProfile(context, getUserID()) == null;
        }
        userProfile.firstname = fname.getText().toString().trim();
        userProfile.middlename = mname.getText().toString().trim();
        userProfile.surname = lname.getText().toString().trim();
        // Both values are parsed in one try, so height "abc" with weight "70" stores 0 for both,
        // while height "170" with weight "abc" keeps 170 and stores 0 weight.
        float f_height = 0;
        float f_weight = 0;
        try {
            f_height = Float.parseFloat(height.getText().toString().trim());
            f_weight = Float.parseFloat(weight.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A failure here skips the rest of the block, so the fields after it keep their old
        // values; with no gender checked, getCheckedRadioButtonId gives -1, findViewById returns
        // null and gender is left unchanged.
        try {
            userProfile.height = f_height;
            userProfile.weight = f_weight;
            userProfile.blood_group = bgroup.getSelectedItem().toString();
            userProfile.device_screen_name = sname.getText().toString().trim();
            int selectedId = gender.getCheckedRadioButtonId();
            RadioButton radioButton = (RadioButton) findViewById(selectedId);
            userProfile.gender = radioButton.getText().toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Existing rows are matched by user_id; a new row gets user_id added before the
            // insert.
            ContentValues dataValues = ProfileDataEntry.getContentValues(userProfile, 1);
            if (!new_entry) {
                context.getContentResolver().update(ProfileDataEntry.CONTENT_URI,
                        dataValues, "user_id=?", new String[]{getUserID()+""});
            } else {
                dataValues.put("user_id", getUserID());
                context.getContentResolver().insert(ProfileDataEntry.CONTENT_URI, dataValues);
            }
            DeviceUtils.setSyncFlag(context, "users_table_update", true);
            // The screen name is saved without the trim used for the profile copy, along with the
            // useSName state as 1 or 0.
            userStatus.setScreenname(sname.getText().toString());
            if(useSName.isChecked()) {
                userStatus.setUse_screenname(1);
            } else {
                userStatus.setUse_screenname(0);
            }
            dataValues = UserStatusEntry.getContentValues(userStatus);
            // Status rows are matched on altelin_id while user rows elsewhere use edutorid, both
            // with currentUser.
            context.getContentResolver().update(UserStatusEntry.CONTENT_URI,
                    dataValues, "altelin_id=?", new String[]{currentUser});
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("Device Utils", "Personal data updating");
        // Saving here means leaving the screen in any way that destroys the activity stores the
        // current field values.
        updateData();
        super.onDestroy();
    }

    /**
     * Opens a dialog to prompt user for pattern
     * @param dialogType <li>{@code 1} Old password <li>{@code 2} New password
     */
    public void patternDialog(final int dialogType) {
        // dialogType 1 opens the old-password step; any other value opens the new-password step.
        pwdDialog = null;
        if (dialogType == 1) {
            oldPwdDialog = new Dialog(context, R.style.Theme_Transparent);
            pwdDialog = oldPwdDialog;
        } else {
            newPwdDialog = new Dialog(context, R.style.Theme_Transparent);
            pwdDialog = newPwdDialog;
        }
        pwdDialog.setContentView(R.layout.lock_pattern);
        passwd = (EditText)pwdDialog.findViewById(R.id.passwd);
        pattern = (LockPatternView)pwdDialog.findViewById(R.id.setPatternView);
        pattern.setPasswordText(passwd);
        ImageView done = (ImageView) pwdDialog.findViewById(R.id.doneButton);
        ImageView reset = (ImageView) pwdDialog.findViewById(R.id.resetPattern);
        // Only the new-password step explicitly shows the done and reset buttons and sets the
        // hint.
        if (dialogType == 2) {
            done.setVisibility(View.VISIBLE);
            reset.setVisibility(View.VISIBLE);
            passwd.setHint("Enter new password");

        }
        pwdDialog.show();
        // Touch handling is wired after show, once the dialog's views are bound to passwd and
        // pattern.
        handlePatternView(pwdDialog);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pwdDialog is the field, so this checks the dialog opened last, not the one this
                // button belongs to.
                if(pwdDialog.equals(oldPwdDialog)) {
                    oPassword = passwd.getText().toString();
                    verifyCredentials(oPassword);
                    pattern.clearPattern(1000);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(PersonalDataActivity.this, R.anim.shake);
                    // A password that fails validation shakes the field and keeps the dialog open.
                    if (!ValidationUtils.validatePassword(passwd, anim, null)) {
                        shakeIfPasswordWrong(1);
                    }
                    else {
                        // The user is reloaded from storage, and the new plain password is written
                        // to the local users row before the server push.
                        UserEntry user = UserEntry.getUser(context, currentUser);
                        user.plain_password = passwd.getText().toString();
                        context.getContentResolver().update(UserEntry.CONTENT_URI,
                                UserEntry.getContentValues(user), "edutorid=?",
                                new String[]{currentUser});
                        DeviceUtils.setSyncFlag(context, "users_table_update", true);
                        final UserEntry entry = user;
                        // The server call runs on its own thread so the network request stays off
                        // the UI thread; the dialog is dismissed without waiting for the result.
                        new Thread(new Runnable() {
                            public void run() {
                                resetPwdOnPortal(entry);
                            }
                        }).start();
                        newPwdDialog.dismiss();
                    }
                }
            }

            /**
             * Pushes the changed password to portal server
             * @param entry the <code>{@link UserEntry}</code>
             */
            private void resetPwdOnPortal(UserEntry entry) {
                // Convert to json String
                Gson gson = new Gson();
                JSONObject jsonUserData = null;
                try {
                    // The user's Gson JSON is the request body, with the profile nested under
                    // "profile_attributes".
                    String jsonString = gson.toJson(entry);
                    jsonUserData = new JSONObject(jsonString);

                    // The profile id is the number after the first hyphen of edutorid, so "ab-42"
                    // gives 42; only JSONException is caught here.
                    jsonString = gson.toJson(ProfileDataEntry.getUserProfile(context, Integer.parseInt(entry.edutorid.split("-")[1])));
                    jsonUserData.put("profile_attributes", new JSONObject(jsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a JSON failure jsonUserData keeps whatever was built so far, null if
                    // the first parse failed, and the PUT below is still attempted.
                    Log.event(context, " Profile Attributes Sync Failure ", EventLogEntry.EventLogType.SYSTEM, "Device Utils", DeviceUtils.getUserIdFromAltelinId(entry.edutorid));
                }
                String postUrl = "/users/" + getUserID() + ".json";
                // Toasts are posted through runOnUiThread because this runs on the worker thread.
                if (NetworkUtils.executePutData(targetHost, localContext, jsonUserData, postUrl, context)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Password changed successfully", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Cannot reset password, please try again later", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog opened last without saving anything.
                pwdDialog.dismiss();
            }
        });
    }


    /**
     * Handle touch on pattern view and control hide/show pattern on demand
     * @param dialog the password dialog holding the pattern view
     */
    private void handlePatternView(final Dialog dialog) {
        // Touches on the scroll view around the pattern are forwarded to the pattern view, so
        // drawing works inside a scrolling layout.
        View view = dialog.findViewById(R.id.pattern_scrollView);
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        return pattern.onTouchEvent(event);
                    }
                    // In the old-password step every finger lift checks the entered text against
                    // the stored password, so a match moves straight to the new-password step.
                    case MotionEvent.ACTION_UP: {
                        if(dialog.equals(oldPwdDialog)) {
                            oPassword = passwd.getText().toString();
                            verifyCredentials(oPassword);
                            pattern.clearPattern(1000);
                            return pattern.onUpEvent();
                        }
                        else if(dialog.equals(newPwdDialog)) {
                            return pattern.onUpEvent();
                        }
                    }
                    }
                    // Other actions, and an UP on a dialog that is neither step, fall through to
                    // here and are not consumed.
                    return false;
                }
            });
        }
        // Set on every call because pattern is rebound to the new dialog's view each time.
        pattern.setSelectableMode(true);

    }

    /**
     * Verifies the user credentials
     * @param plainPassword Password
     * @return true if valid
     */
    public boolean verifyCredentials(CharSequence plainPassword) {
        // The argument is compared against the plain_password read fresh from storage; a match
        // closes the old dialog and opens the new-password one.
        if (plainPassword.equals(UserEntry.getUser(context, currentUser).plain_password)) {
            oldPwdDialog.dismiss();
            patternDialog(2);
            return true;
        }
        shakeIfPasswordWrong(1);
        return false;
    }

    private boolean shakeIfPasswordWrong(int errorType) {
        // Shakes the passwd field of the dialog opened last; errorType does not change the result.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
        passwd.startAnimation(anim);
        return true;
    }

    // Capture physical back button action

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
            getResources().getDrawable(R.drawable.error);
            // The back press is intercepted only when the typed screen name differs from the
            // stored one or none is stored.
            String screenName = UserStatusEntry.getUser(context, getCurrentUser()).getScreenname();
            if ((screenName == null) || !(screenName.equals(sname.getText().toString()))) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Invalid data provided. Your changes may not be saved.");
                builder.setMessage("Are you sure you want to close ?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        exit();
                    }
                });
                builder.setNeutralButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // The data is saved before the question is shown, so it is stored whatever the
                // user answers; "Yes" then finishes the activity.
                updateData();
                builder.show();
                return true;
            }
            // When the screen name matches, the press is not consumed and the superclass is not
            // called.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes this activity
     */
    private void exit() {
        finish();
    }

    private boolean executeSignin() {
        return true;
    }

    /**
     * Shows the progress dialog while checking sign-in before the password reset
     */
    class SignInAsyncTask extends AsyncTask<UserEntry, UserEntry, UserEntry> {

        /**
         * Before starting background thread
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the progress dialog is up while
            // it runs.
            mDialog.show();
        }

        /**
         * Checks sign-in in the background
         * */
        protected UserEntry doInBackground(UserEntry... arg0) {
            // The only result passed on is the is_signin field; the returned entry is always null.
            is_signin = executeSignin();
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog **
         * */
        protected void onPostExecute(final UserEntry user) {
            // onPostExecute already runs on the UI thread, so runOnUiThread below executes its
            // task at once.
            mDialog.dismiss();

            if (is_signin) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A successful check opens the old-password dialog, the first of the two
                        // password steps.
                        patternDialog(1);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed check shows the same connectivity message the reset button
                        // uses.
                        Toast.makeText(context, "Password reset needs internet connectivity", Toast.LENGTH_LONG).show();
                    }
                });
            }
            super.onPostExecute(user);
        }
    }

}
