/*
 * Shows the signed-in user's profile and lets them edit name, alternate email, grade and gender,
 * change their password, or replace their photo. onCreate reads the stored profile JSON and
 * account details, and setProfileData fills the views from it, using extractDataFromProfileJson
 * for each field and setProfilePicture for the avatar. onClick sends edits through
 * updateProfileAsyncTask and password changes through updatePasswordAsyncTask. A new photo goes
 * from selectImage through hasPermission or onRequestPermissionsResult to a camera or gallery
 * intent, then onActivityResult, getBitmapFromData and UploadFileAsyncTask. The background tasks
 * read fields set on the UI thread (mobile, loginMode, photoUri), and on success they write the
 * server's profile back through UserManager and Preferences.
 */
package com.altelin.ignitor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.altelin.android.constants.Constants;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.lib.pojos.AltelinUser;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileChooserUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.lib.AccountManager;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Activity request codes for camera and gallery results; they are kept apart from the
     * permission request codes below so onActivityResult and onRequestPermissionsResult each match
     * only their own values.
     */
    private static final int CAMERA_INTENT = 101;
    private static final int GALLERY_INTENT = 102;
    private static final int CAMERA_PERMISSION = 201;
    private static final int GALLERY_PERMISSION = 202;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Bitmap that getBitmapFromData last returned, from either the gallery stream or the camera
     * thumbnail.
     */
    private Bitmap uploadPic;
    /**
     * Path part of the picked content Uri, set only when the stream for that Uri opened without
     * error.
     */
    private String uploadImageFilePath;
    /**
     * Source of the next photo upload; UploadFileAsyncTask turns it into a File, so
     * getBitmapFromData must set it before the upload task starts.
     */
    private Uri photoUri;
    /**
     * Progress counters for the photo upload: totalFileSize is set from the file length at the
     * start of each upload and uploadedFileSize is reset there, then increased in
     * onProgressUpdate.
     */
    private long totalFileSize;
    private long uploadedFileSize;
    /**
     * Copied from Preferences in onCreate.
     */
    private boolean isMylestone = false;


    private TextView profileId;
    private TextView profileValue;
    private ImageView profileImage;
    private TextView profileLabel;
    private String labelName;
    private String labelValue;
    private String labelImageUrl;
    private LinearLayout mylestoneLayout;
    private LinearLayout mobileLayout;
    private TextView editProfile;
    private EditText profileName;
    private TextView profileGrade;
    private EditText profileMail;
    private Uri profilePicUri;
    private JSONObject userProfile = new JSONObject();
    CircleImageView profilePicture;
    /**
     * Its last character must be a digit, because setProfilePicture uses it to index the ten
     * fallback avatars.
     */
    private String altelinId;
    /**
     * Chooses which account row setProfileData shows, and for "school_uid" keeps grade read-only
     * and leaves it out of the update request.
     */
    private String loginMode;
    private AppCompatSpinner gradeSpinner;
    private AppCompatSpinner genderSpinner;
    private String profileJson;
    /**
     * Sent as "phone_number" in all three server requests this screen makes.
     */
    private String mobile;
    private String email;
    private String rollno;
    private EditText profileLocation;
    private boolean isProfilePicChanged = false;

    private LinearLayout gradeLayout;
    private View gradeLayoutUnderline;

    private Bitmap profilePic;
    /**
     * Fallback avatars, indexed by the last digit of the Altelin id, so the array must keep exactly
     * ten entries, one per digit 0-9.
     */
    private int[] profilePicIds = {
            R.drawable.ic_dp_01,
            R.drawable.ic_dp_02,
            R.drawable.ic_dp_03,
            R.drawable.ic_dp_04,
            R.drawable.ic_dp_05,
            R.drawable.ic_dp_06,
            R.drawable.ic_dp_07,
            R.drawable.ic_dp_08,
            R.drawable.ic_dp_09,
            R.drawable.ic_dp_10,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content view is set, so the no-title and
        // fullscreen flags are applied before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile);

        setTitle(null);
        GoogleAnalyticsLogger.sendScreenView(this, getClass().getSimpleName());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // on the line before.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);

        boolean loginManager = Preferences.getInstance(this).getIsMylestoneLogin();
        isMylestone = loginManager;

        // Must run before any view field is used below, including profileId and profilePicture.
        initViews();

        altelinId = Preferences.getInstance(this).getAltelinId();
        // loginMode is read before setProfileData because that method switches on it, and a String
        // switch throws NullPointerException on null.
        loginMode = UserManager.getLoginMode(altelinId);
        mobile = UserManager.getProfilePhoneNumber();
        email = UserManager.getProfileEmail();
        rollno = UserManager.getProfileRollno();
        // Shows the id first; setProfileData replaces it with the first name when the profile has
        // one.
        profileId.setText(altelinId);

        profilePicture.setOnClickListener(this);
        profileJson = UserManager.getProfileJson(altelinId);
        Log.d("Profile", "Profile Json : " + profileJson);
        // Fills every field from the stored JSON, so a key missing from the JSON shows as "-".
        setProfileData(profileJson);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the tracker's screen name that was set for this screen in onCreate.
        GoogleAnalyticsLogger.getDefaultTracker(this).setScreenName(null);
    }

    /**
     * Loads the user's photo from the server, or the digit-indexed fallback avatar when no photo
     * path is known.
     */
    private void setProfilePicture(String photoPath) {
        String authToken = Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken();
        // The last character of altelinId must be a digit, e.g. an id ending in "7" picks
        // profilePicIds[7] (ic_dp_08). This parse runs before the path check, so it applies even
        // when a photo path exists.
        int profilePicIdIndex = Integer.parseInt(String.valueOf(altelinId.charAt(altelinId.length() - 1)));

        // "-" is what extractDataFromProfileJson returns for a missing key, so a profile without
        // "photo" falls back to the default avatar, as do a null or blank path.
        if (photoPath == null || photoPath.trim().isEmpty() || photoPath.equalsIgnoreCase("-")) {
            profilePicture.setImageResource(profilePicIds[profilePicIdIndex]);
            return;
        }

        // photoPath is a server-relative path appended to the server address; the request sends
        // the autologin token as its Authorization header, the same header UploadFileAsyncTask
        // sends.
        String picUrl = DeviceUtils.getServerAddress(this) + photoPath;
        GlideUrl glideUrl = new GlideUrl(picUrl, new LazyHeaders.Builder()
                .addHeader("Authorization", authToken)
                .build());

        Glide.with(this).load(glideUrl).into(profilePicture);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item except log out, including the toolbar's up arrow, just goes back.
        switch (id) {
            case R.id.log_out_menu:
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure you want to logout?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only logs out; the activity itself is not finished here.
                                AccountManager.get().logout();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                onBackPressed();
                break;
        }

        return true;
    }

    @Override
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Binds the activity views and inflates the password dialog layout once; that single
     * dialogLayout is reused by the one password dialog, so its fields keep their text between
     * openings.
     */
    private void initViews() {

        profileId = (TextView) findViewById(R.id.profile_altelin_id);
        profileValue = (TextView) findViewById(R.id.profile_account_value);
        profileLabel = (TextView) findViewById(R.id.profile_account_label);

        profileImage = (ImageView) findViewById(R.id.profile_account_image);
        editProfile = (TextView) findViewById(R.id.edit_profile);
        editProfile.setOnClickListener(this);
        profileName = (EditText) findViewById(R.id.profile_name);

        profileGrade = (TextView) findViewById(R.id.profile_grade);
        profileMail = (EditText) findViewById(R.id.profile_mail);
        profilePicture = (CircleImageView) findViewById(R.id.contact_image);
        gradeSpinner = (AppCompatSpinner) findViewById(R.id.select_grade);
        genderSpinner = (AppCompatSpinner) findViewById(R.id.select_gender);

        gradeLayout = (LinearLayout) findViewById(R.id.grade_layout);
        gradeLayoutUnderline = findViewById(R.id.grade_layout_underline);

        setPassword = (TextView) findViewById(R.id.set_password);
        setPassword.setOnClickListener(this);
        // Inflated with no parent because it becomes the view of an AlertDialog created later in
        // onClick.
        dialogLayout = LayoutInflater.from(this).inflate(R.layout.set_password_dialog_layout, null);
        oldPassword = (EditText) dialogLayout.findViewById(R.id.old_password);
        newPassword = (EditText) dialogLayout.findViewById(R.id.new_password);
        confirmPassword = (EditText) dialogLayout.findViewById(R.id.confirm_password);
        fabUpdatePassword = (FloatingActionButton) dialogLayout.findViewById(R.id.fab_update_password);
        fabUpdatePassword.setOnClickListener(this);


    }


    /**
     * Parses the whole JSON on each call and returns the value for key as a string; a missing key
     * or unparseable text yields "-", e.g. {"first_name":"Asha"} with key "grade" gives "-".
     */
    public String extractDataFromProfileJson(String json, String key) {
        String result;
        try {
            JSONObject profileObj = new JSONObject(json);
            result = profileObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "-";
        }
        return result;
    }


    /**
     * Fills the views from the profile JSON and the account details read in onCreate, then locks
     * both spinners until the user taps edit.
     */
    private void setProfileData(String json) {

        String firstName = extractDataFromProfileJson(json, "first_name");
        String gender = extractDataFromProfileJson(json, "gender");
        extractDataFromProfileJson(json, "location");
        String grade = extractDataFromProfileJson(json, "grade");
        String profilePictureLocation = extractDataFromProfileJson(json, "photo");
        String alternateEmail = extractDataFromProfileJson(json, "alternateemail");

        // The photo is set before the name checks, so the avatar is chosen even when other fields
        // are missing.
        setProfilePicture(profilePictureLocation);

        // "-" marks a missing name; in that case the header keeps the Altelin id that onCreate
        // set.
        if (firstName != null && !firstName.equals("-")) {
            profileId.setText(firstName);
            profileName.setText(firstName);
        }

        // Known login modes show their icon with the email or phone number; any other mode, such
        // as "school_uid", hides the grade row and shows the roll number as the login id.
        switch (loginMode) {
            case "gmail":
                profileImage.setImageResource(R.drawable.ic_google);
                profileValue.setText(email);
                profileLabel.setText("Google");
                break;
            case "facebook":
                profileImage.setImageResource(R.drawable.ic_fb);
                profileValue.setText(email);
                profileLabel.setText("Facebook");
                break;
            case "phone_number":
                profileImage.setImageResource(R.drawable.ic_phone);
                profileValue.setText(mobile);
                profileLabel.setText("Mobile no.");
                break;
            default:
                gradeLayout.setVisibility(View.GONE);
                gradeLayoutUnderline.setVisibility(View.GONE);
                profileImage.setImageResource(R.drawable.ic_school_id);
                profileValue.setText(rollno);
                profileLabel.setText("Login Id");
                break;
        }

        profileMail.setText(alternateEmail);
        // A missing grade shows as "Class -", since grade holds "-" in that case.
        profileGrade.setText("Class " + grade);


        // Selects the first entry equal to the stored value, ignoring case, e.g. a match on the
        // third entry selects index 2; with no match the spinner keeps its default selection.
        String[] grades = getResources().getStringArray(R.array.profile_grades);

        int gradeCount = 0;
        for (String gradeStr : grades) {
            if (gradeStr.equalsIgnoreCase(grade)) {
                gradeSpinner.setSelection(gradeCount);
                break;
            }
            gradeCount++;
        }

        String[] genders = getResources().getStringArray(R.array.genders);

        int genderCount = 0;
        for (String genderStr : genders) {
            if (genderStr.equalsIgnoreCase(gender)) {
                genderSpinner.setSelection(genderCount);
                break;
            }
            genderCount++;
        }

        // Both spinners stay read-only until the edit toggle turns them on.
        gradeSpinner.setEnabled(false);
        genderSpinner.setEnabled(false);

    }


    private TextView setPassword;
    View dialogLayout;
    /**
     * Created on the first tap of set password and then only shown again, so the same dialog and
     * fields are reused.
     */
    private AlertDialog passwordDialod;
    EditText oldPassword;
    EditText newPassword;
    EditText confirmPassword;
    FloatingActionButton fabUpdatePassword;

    /**
     * Routes taps on the photo, password, update-password and edit views to their actions.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.contact_image:
            case R.id.edit_contact_image:
                selectImage();
                break;

            case R.id.set_password:
                if (passwordDialod == null) {
                    passwordDialod = new AlertDialog.Builder(this)
                            .setTitle("Update Password")
                            .setView(dialogLayout)
                            .show();
                } else {
                    passwordDialod.show();
                }
                break;

            case R.id.fab_update_password:
                String oldPass = oldPassword.getText().toString();
                String newPass = newPassword.getText().toString();
                String confirmPass = confirmPassword.getText().toString();

                // Only the new and confirm fields are compared; on a match the request starts and
                // the dialog closes, otherwise a toast appears and the dialog stays open.
                if (newPass.equals(confirmPass)) {
                    new updatePasswordAsyncTask().execute(oldPass, newPass);
                    // passwordDialod is non-null here because the update button lives inside
                    // dialogLayout, which is only visible after the set_password case built the
                    // dialog.
                    passwordDialod.dismiss();
                } else {
                    Toast.makeText(this, "Passwords don't match", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.edit_profile:
                // The label toggles between "EDIT" and "DONE" and is compared ignoring case, so
                // the first tap unlocks the fields and the second locks them and sends the update.
                if (editProfile.getText().toString().equalsIgnoreCase("edit")) {
                    profileName.setEnabled(true);
                    profileMail.setEnabled(true);
                    // Users who signed in with a school id cannot change their grade, which
                    // matches the task leaving grade out of the request for them.
                    if (!loginMode.equalsIgnoreCase("school_uid")) {
                        gradeSpinner.setEnabled(true);
                    }
                    genderSpinner.setEnabled(true);
                    editProfile.setText("DONE");
                } else {
                    profileName.setEnabled(false);
                    profileMail.setEnabled(false);
                    gradeSpinner.setEnabled(false);
                    genderSpinner.setEnabled(false);
                    editProfile.setText("EDIT");
                    // Argument order is fixed: [0] alternate email, [1] grade, [2] gender, [3]
                    // first name, because doInBackground reads the values by index.
                    new updateProfileAsyncTask().
                            execute(profileMail.getText().toString(), gradeSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItem().toString(), profileName.getText().toString());
                }

                break;
            default:
                break;

        }

    }

    /**
     * Posts the edited profile fields and, when the server reports success, stores the returned
     * profile and shows the server's message in a toast.
     */
    class updateProfileAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = DeviceUtils.getServerAddress(NewProfileActivity.this) + "/profile_update.json";
            String storeID = String.valueOf(Constants.store.getInstituteId());

            HashMap<String, String> postData = new HashMap<>();
            postData.put("phone_number", mobile);
            postData.put("inst", storeID);
            postData.put("profile[alternateemail]", params[0]);
            // Grade is left out for "school_uid" logins, matching the spinner staying disabled for
            // them.
            if (!loginMode.equalsIgnoreCase("school_uid")) {
                postData.put("profile[grade]", params[1]);
            }
            postData.put("profile[gender]", params[2]);
            postData.put("profile[firstname]", params[3]);

            // The phone field is always sent as an empty string.
            postData.put("profile[phone]", "");

            String jsonStr = NetworkHelper.getJsonResponse(url, postData, NewProfileActivity.this);
            try {

                // Any parse failure here, including a null body or a missing "status" or
                // "message", falls through to the generic failure text below.
                JSONObject obj = new JSONObject(jsonStr);
                if (obj.getBoolean("status")) {
                    JSONObject profileObj = obj.getJSONObject("profile");
                    Gson gson = new Gson();
                    // Gson maps the returned profile object onto AltelinUserProfile; the string
                    // form of that object is what UserManager stores, and its photo path is saved
                    // for later picture loads.
                    AltelinUser.AltelinUserProfile userProfile = gson.fromJson(profileObj.toString(), AltelinUser.AltelinUserProfile.class);
                    UserManager.updateProfileJson(userProfile.toString());
                    Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(userProfile.photo);
                    // View updates are posted to the UI thread because doInBackground runs on a
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                profileId.setText(params[3]);
                                // If the returned profile has no "grade", getString throws and the
                                // grade the user submitted is shown instead.
                                profileGrade.setText("Class " + profileObj.getString("grade"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                profileGrade.setText("Class " + params[1]);
                            }
                        }
                    });
                    // Success and server-side failure both return the server's message, which
                    // onPostExecute shows as a toast.
                    return obj.getString("message");
                } else {
                    return obj.getString("message");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return "Update failed please try again!";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(NewProfileActivity.this, s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the old and new passwords and returns the raw response body, or "" when there is none;
     * onPostExecute shows that text and decides the outcome from it.
     */
    class updatePasswordAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String old_password = params[0];
            String changed_password = params[1];
            String url = DeviceUtils.getServerAddress(NewProfileActivity.this) + "/user_change_password.json";
            String storeID = String.valueOf(Constants.store.getInstituteId());

            HashMap<String, String> postData = new HashMap<>();
            postData.put("phone_number", mobile);
            postData.put("inst", storeID);
            postData.put("old_password", old_password);
            postData.put("changed_password", changed_password);


            String jsonStr = NetworkHelper.getJsonResponse(url, postData, NewProfileActivity.this);
            if (jsonStr != null) return jsonStr;

            return "";

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Toast.makeText(NewProfileActivity.this, s, Toast.LENGTH_SHORT).show();
            // Success is found by the substring "true" anywhere in the body, e.g.
            // {"status":true,...}; the user is then logged out and the screen closes so they sign
            // in again with the new password.
            if (s.contains("true")) {
                AccountManager.get().logout();
                finish();
            }
        }
    }

    /**
     * Returns true when the permission is already granted or the device runs below API 23;
     * otherwise it asks for it, through a rationale dialog when the system asks for one, and
     * returns false so the caller waits for onRequestPermissionsResult.
     */
    private boolean hasPermission(final String permission, final Integer request_code) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.setTitle("Permission necessary");
                    dialogBuilder.setMessage("Please provide following permission to continue.");
                    dialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(NewProfileActivity.this, new String[]{permission},
                                    request_code);
                        }
                    });
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission},
                            request_code);
                }
                // The caller does nothing more now; the action resumes only when the grant arrives
                // with the same request_code.
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);

        // Each request asks for one permission, so it checks the current grant status of the first
        // name instead of reading grantResults, then resumes the camera or gallery action that
        // request_code stands for.
        if (ActivityCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case CAMERA_PERMISSION:
                    launchCameraIntent();
                    break;
                case GALLERY_PERMISSION:
                    launchGalleryIntent();
                    break;
            }
        }

    }

    /**
     * Asks for the photo source and launches it at once when permission is present, or after the
     * grant otherwise.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are compared by their labels, so these strings must match the entries of
                // items.
                if (items[item].equals("Take Photo")) {
                    if (hasPermission(Manifest.permission.CAMERA, CAMERA_PERMISSION)) {
                        launchCameraIntent();
                    }
                } else if (items[item].equals("Choose from Library")) {
                    if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, GALLERY_PERMISSION)) {
                        launchGalleryIntent();
                    }
                }
            }
        });
        builder.show();

    }

    /**
     * Asks any app that can open an image to return one; the chosen item arrives as data.getData()
     * in onActivityResult.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), GALLERY_INTENT);
    }

    private void launchCameraIntent() {
        // With no output Uri given, the camera app returns a small thumbnail Bitmap in the "data"
        // extra, which getBitmapFromData handles.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_INTENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled pick leaves the current picture and photoUri unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_INTENT:
                case GALLERY_INTENT:
                    // This sets photoUri, which the upload task reads, so it must run before the
                    // task starts.
                    Bitmap bmp = getBitmapFromData(data);
                    profilePicture.setImageBitmap(bmp);

                    // The new picture is shown before the server accepts it; the upload task
                    // reports the result with a toast.
                    new UploadFileAsyncTask().execute();

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tries the returned Uri first, which covers gallery picks; if that gives no bitmap it takes
     * the camera thumbnail, saves it to temp.jpg and points photoUri at that file.
     */
    public Bitmap getBitmapFromData(Intent data) {
        Bitmap bmp = null;

        photoUri = data.getData();
        if (photoUri != null) {
            InputStream photoStream = null;
            try {
                photoStream = getContentResolver().openInputStream(photoUri);
                bmp = BitmapFactory.decodeStream(photoStream);
                uploadImageFilePath = photoUri.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(photoStream);
            }
        }
        // Only when the Uri was missing or did not decode does the camera path run.
        if (bmp == null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                bmp = (Bitmap) extras.get("data");

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality, so the saved file loses as little as
                // possible of the thumbnail.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                // The same file name is used every time, and the old copy is deleted first so the
                // file holds only the latest capture.
                File f = new File(this.getFilesDir(), "temp" + ".jpg");
                if (f.exists()) {
                    f.delete();
                }

                try {
                    //noinspection ResultOfMethodCallIgnored
                    f.createNewFile();
                    //write the bytes in file
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // photoUri now names the saved JPEG, so the upload sends that file rather than the
                // camera's Uri.
                photoUri = Uri.fromFile(f);

            }
        }
        uploadPic = bmp;

        return bmp;

    }

    /**
     * Sends the chosen photo as a multipart/form-data POST built by hand and, when the server
     * reports success, stores the returned profile and photo path.
     */
    class UploadFileAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean statusFlag = false;

            String requestUrl = DeviceUtils.getServerAddress(NewProfileActivity.this) + "/profile_photo_update.json";
            URL url;
            HttpURLConnection httpUrlConnection = null;
            DataOutputStream request = null;
            FileInputStream fileInputStream = null;
            try {
                url = new URL(requestUrl);
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Authorization", Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken());

                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                // The boundary "*****" must match every "--*****" delimiter written below, and the
                // last one ends with an extra "--" to close the body.
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

                request = new DataOutputStream(
                        httpUrlConnection.getOutputStream());

                // Each text part is a delimiter, a Content-Disposition header, a Content-Type
                // header, a blank line, the value and CRLF; there are two of them, phone_number
                // and inst.
                request.writeBytes("--" + "*****" + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"" + "phone_number" + "\"" + "\r\n");
                request.writeBytes("Content-Type: text/plain" + "\r\n");
                request.writeBytes("\r\n");
                request.writeBytes(mobile);
                request.writeBytes("\r\n");


                request.writeBytes("--" + "*****" + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"" + "inst" + "\"" + "\r\n");
                request.writeBytes("Content-Type: text/plain" + "\r\n");
                request.writeBytes("\r\n");
                request.writeBytes(String.valueOf(Constants.store.getInstituteId()));
                request.writeBytes("\r\n");


                // Resolves photoUri, which is either the picked content Uri or the temp.jpg file
                // Uri, to a File whose length feeds the progress log.
                File uploadFile = FileChooserUtils.getFile(NewProfileActivity.this, photoUri);

                uploadedFileSize = 0;
                totalFileSize = uploadFile.length();

                fileInputStream = new FileInputStream(uploadFile);

                String path = uploadFile.getPath();

                // The file name is the last path segment, e.g. ".../files/temp.jpg" gives
                // "temp.jpg".
                String[] pathSegs = path.split("/");

                int pathLength = pathSegs.length - 1;

                String fileName = pathSegs[pathLength];

                request.writeBytes("--" + "*****" + "\r\n");
                request.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename="
                        + "\"" + fileName + "\"" + "\r\n");

                request.writeBytes("\r\n");

                int bytesAvailable = fileInputStream.available();
                int byteRead = 0;

                // The file is streamed in chunks of at most 1024 bytes.
                int maxBufferSize = 1 * 1024;

                // Each chunk size comes from available(), so a 2500-byte file reads 1024, 1024 and
                // 452 bytes; the next read asks for 0 bytes and returns 0, which ends the loop,
                // and an empty file never enters it.
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                byteRead = fileInputStream.read(buffer, 0, bufferSize);

                publishProgress(byteRead);

                while (byteRead > 0) {
                    request.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byteRead = fileInputStream.read(buffer, 0, bufferSize);
                    publishProgress(byteRead);
                }

                // The CRLF ends the file part before the closing boundary.
                request.writeBytes("\r\n");
                fileInputStream.close();

                request.writeBytes("--" + "*****" + "--" + "\r\n");


                request.flush();
                request.close();

                // Reading the response sends the request; an HTTP error status makes
                // getInputStream throw, which ends in the outer catch with a false result.
                InputStream responseStream = httpUrlConnection.getInputStream();

                String response = convertStreamToString(responseStream);

                try {
                    JSONObject responseJSON = new JSONObject(response);
                    boolean status = responseJSON.getBoolean("status");
                    // On success the stored photo path and profile are updated, but the picture on
                    // screen stays the local bitmap shown in onActivityResult.
                    if (status) {
                        JSONObject profileObj = responseJSON.getJSONObject("profile");
                        Gson gson = new Gson();
                        AltelinUser.AltelinUserProfile userProfile = gson.fromJson(profileObj.toString(), AltelinUser.AltelinUserProfile.class);
                        Preferences.getInstance(IgnitorApplication.getContext()).setUserProfileImageURL(userProfile.photo);
                        UserManager.updateProfileJson(userProfile.toString());
                        statusFlag = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    statusFlag = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The streams are closed again here so a failure at any step still releases them
                // and the connection.
                FileUtils.closeQuietly(fileInputStream);
                FileUtils.closeQuietly(request);
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
            return statusFlag;
        }

        /**
         * Joins the response lines with no separators, which is enough for JSON parsing, and
         * closes the stream when done.
         */
        private String convertStreamToString(InputStream is) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // True only when the server's JSON said status true and the profile was stored.
            if (aBoolean) {
                Toast.makeText(NewProfileActivity.this, "Upload Done ", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(NewProfileActivity.this, "Upload Failed ", Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Logs the running percentage in long arithmetic, e.g. 1024 of 2500 bytes gives
            // 1024*100/2500 = 40, so "40%".
            uploadedFileSize = uploadedFileSize + values[0];
            Log.d("Progress", String.valueOf((int) ((uploadedFileSize * 100) / totalFileSize)) + "%");
        }
    }
}
