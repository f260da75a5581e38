/*
 * Shows the signed-in user's profile from the local user and profile tables, and lets the user
 * change their password in a full-screen dialog. onCreate sets up a fullscreen window, and
 * Initialize fills the text views, hides rows for some build flavours and wires the listeners.
 * Tapping the reset row creates one ResetPasswordDialog, keeps it in a field and reuses it on
 * later taps. The dialog checks the entered passwords locally and then runs ResetPasswordTask.
 * That task's background step calls resetPasswordData, which posts the change to the server and,
 * on a true status, writes the new password into the local user row.
 */
package com.altelin.ignitor;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.ui.tools.Utils;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class is used to Display the user's profile details from DB
 * like Name,Device ID,Institute etc.
 *
 */
public class ProfileActivity extends AltelinSecureActivity {

    /**
     * Created on the first tap of the reset row and reused after that, so its onStart clears the
     * fields on each show. The cancel button and the task's success path both dismiss the dialog
     * through this field.
     */
    protected ResetPasswordDialog resetPasswordDialog = null;
    /**
     * Counts taps on the student name for the lifetime of the activity. The tenth tap opens the
     * logout confirmation and resets the count to 0, so ten more taps are needed to open it again.
     */
    private int mStudentNameTapCount = 0;

    /** Called when the activity is first created. */
    
    /*
     * Using the ProfileActivity XML file,the Views are recognized in onCreate()
     * & Initialize() method is called. 
     * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Window features have to be requested before any content is set, which is why this comes
    	// before super.onCreate and setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Initialize();
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    /*
     * Fills the views with the user's details from the DB and sets up
     * the click listeners.
     */
    private void Initialize() {
        
        TextView name = (TextView) findViewById(R.id.student_name);
        TextView email = (TextView) findViewById(R.id.student_email);
        TextView coursename = (TextView) findViewById(R.id.course_name);
        TextView school_uid = (TextView) findViewById(R.id.insti_name);
        TextView altelin_id = (TextView) findViewById(R.id.altelin_id);
        TextView institute_id = (TextView) findViewById(R.id.insti_id);
        TextView device_id = (TextView) findViewById(R.id.device_id);
        TextView app_version = (TextView) findViewById(R.id.app_version);
        ImageButton bt_close = (ImageButton) findViewById(R.id.bt_close);

        LinearLayout course_layout = (LinearLayout) findViewById(R.id.course_layout);
        LinearLayout institute_layout = (LinearLayout) findViewById(R.id.institute_layout);
        LinearLayout institute_id_layout = (LinearLayout) findViewById(R.id.insti_id_layout);
        LinearLayout serial_number_layout = (LinearLayout) findViewById(R.id.serial_no_layout);

        // The same id string is used to look up the user row, and, with its non-digits removed, as
        // the key for the profile row.
        String edutorid = DeviceUtils.getAltelinID(this.getApplicationContext(), "profile");

        UserEntry user = UserEntry.getUser(this.getApplicationContext(), edutorid);
        // Every character except digits and dots is removed before parsing, so "ab123" gives 123.
        // An id such as "ab12.3" leaves "12.3", and an id with no digits leaves "", and parseInt
        // throws on both. Nothing here catches that exception.
        int i = Integer.parseInt(user.edutorid.replaceAll("[^0-9.]", ""));
        int instituteId = (int) user.institution_id;
        email.setText(user.email);
        coursename.setText(user.extras);
        school_uid.setText(user.school_uid);
        
        ProfileDataEntry userProfile = ProfileDataEntry.getUserProfile(this.getApplicationContext(), i);
        ProfileDataEntry userInstitute = ProfileDataEntry.getUserProfile(this.getApplicationContext(), instituteId);
        name.setText(userProfile.firstname);
        altelin_id.setText(edutorid);
        // BOOKDEN builds hide the institute, institute id and serial-number rows, and relabel the
        // id row so it shows the email. OXFORD_FAZAR builds hide the course and institute rows.
        // Every other build shows all rows.
        if(Constants.BUILD_NAME == BuildName.BOOKDEN){
        	institute_layout.setVisibility(View.GONE);
        	institute_id_layout.setVisibility(View.GONE);
        	serial_number_layout.setVisibility(View.GONE);
        	TextView text_altelin_id = (TextView) findViewById(R.id.edutorid_textview);
    		text_altelin_id.setText(getResources().getString(R.string.email_text));
    		altelin_id.setText(user.email);
		} else if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR){
			course_layout.setVisibility(View.GONE);
			institute_layout.setVisibility(View.GONE);
		}
        
        device_id.setText(DeviceUtils.getDeviceId(this.getApplicationContext()));
        name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStudentNameTapCount += 1;
				if (mStudentNameTapCount >= 10) {
					try {
						mStudentNameTapCount = 0;
						Utils.showLogoutConfirmationDialog(ProfileActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Concatenating with "" turns a null versionName into the text "null".
			app_version.setText(pInfo.versionName + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The row starts hidden; the listener below is attached regardless and opens the dialog
		// whenever the row receives a click.
		findViewById(R.id.reset_password_container).setVisibility(View.GONE);
		
		findViewById(R.id.reset_password_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(resetPasswordDialog == null){
					resetPasswordDialog = new ResetPasswordDialog(ProfileActivity.this);
				}
				resetPasswordDialog.show();
			}
		});
        
        
        bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the intent built by the library helper. This activity is not finished
				// here.
				Intent backScreen = com.altelin.android.lib.utils.Utils.navigateToHomeScreen();
				startActivity(backScreen);
				
			}
		});
        
	}
	
	/**
	 * Views are bound in onCreate, which the platform runs only on the first show. Because of
	 * that, onStart is where each later show resets the form.
	 */
	class ResetPasswordDialog extends Dialog {

		private EditText orignialPWD ;
		private EditText newPWD ;
		private EditText confirmPWD ;
		private Button resetPWD ;
		private TextView resetPWDTitle ; 
		private ImageButton resetPWDCancel;
		private TextView errorMSG;
		private TextView errorMSG1;
		private ProgressBar progressBar;
		/**
		 * The context given at construction. It is used to read the stored id and password when
		 * the reset button is pressed.
		 */
		private Context mContext = null;
		
		
		/** Constructor */
		public ResetPasswordDialog(Context context) {
			super(context);
			mContext = context;
		}
		
		public ResetPasswordDialog(Context context, int theme) {
			super(context, theme);
			mContext = context;
		}
		
		public ResetPasswordDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			mContext = context;
		}
		
		
		@Override
		public void onBackPressed() {
			super.onBackPressed();
		}
		
		
		@Override
		protected void onStart() {
			super.onStart();
			// Skips the reset while the views are not yet bound. Once they are bound, each show
			// empties the three fields and hides both messages and the progress bar, so an earlier
			// attempt does not show through.
			if(errorMSG != null){
				errorMSG.setVisibility(View.GONE);
				newPWD.setText("");
				confirmPWD.setText("");
				orignialPWD.setText("");
				orignialPWD.requestFocus();
				errorMSG1.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
		}
		
		
		/*
		 * This dialog is used for ResetPassword screen
		 */
		@Override
    	protected void onCreate(Bundle savedInstanceState) {
			// The transparent background and MATCH_PARENT size let the layout draw its own centred
			// box over the whole screen. The title feature is requested before setContentView, as
			// the platform requires.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			
			super.onCreate(savedInstanceState);
			setContentView(R.layout.reset_password);
			
			Display display = ProfileActivity.this.getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			RelativeLayout container = (RelativeLayout) findViewById(R.id.reset_password_parent_container);
			ViewGroup.LayoutParams containerParams = container.getLayoutParams();
			// Sets the inner box to 45% of the display width; a 1280 px display gives 576 px. The
			// layout params object is changed in place, so the new width applies on the next
			// layout pass.
			containerParams.width = (int)(width * 0.45);

			resetPWD = (Button) findViewById(R.id.reset_password_btn);
			resetPWDCancel = (ImageButton) findViewById(R.id.reset_password_cancel_btn);
			resetPWDCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Dismisses through the activity's field, which holds this same dialog
						// when it was opened from the profile row.
						if (resetPasswordDialog != null) {
							resetPasswordDialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			});
			resetPWDTitle = (TextView) findViewById(R.id.reset_password_title);
			resetPWDTitle.setBackgroundColor(Color.parseColor("#ffffff"));
			resetPWDTitle.setTextColor(Color.BLACK);
			orignialPWD = (EditText) findViewById(R.id.reset_password_original_pwd);
			newPWD = (EditText) findViewById(R.id.reset_password_new_pwd);
			confirmPWD = (EditText) findViewById(R.id.reset_password_confirm_pwd);
			errorMSG = (TextView) findViewById(R.id.reset_password_error_msg);
			errorMSG1 = (TextView) findViewById(R.id.reset_password_status);
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			errorMSG.setVisibility(View.GONE);
			int radiuBtn = 5;
			ShapeDrawable shape = new ShapeDrawable();
	        // The eight values are an x and a y radius of 5 px for each of the four corners. Null
	        // inner shapes make this a filled rounded rectangle.
	        shape.setShape(new RoundRectShape(new float[]{radiuBtn,radiuBtn,radiuBtn,radiuBtn,radiuBtn,radiuBtn,radiuBtn,radiuBtn}, null, null));
	        shape.getPaint().setColor(Color.parseColor("#ffffff"));
	        resetPWD.setTextColor(Color.BLACK);
	        // setBackground needs API 16, so older versions use setBackgroundDrawable instead.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	            resetPWD.setBackground(shape);
	        else
	            resetPWD.setBackgroundDrawable(shape);

			resetPWD.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checks run in order and stop at the first failure, showing only that one
					// message. The current password needs at least 4 characters and must match the
					// stored one ignoring case. The new password needs at least 4 characters and
					// must differ from the stored one ignoring case. The confirmation needs at
					// least 4 characters and must equal the new password ignoring case. For
					// example, typing "abcd" when "ABCD" is stored passes the match check.
					String edutorid = DeviceUtils.getAltelinID(mContext, "ResetPWD");
					String correctPWD = DeviceUtils.getUserPassword(mContext, edutorid);
					String original = orignialPWD.getText().toString();
					String cpwd = confirmPWD.getText().toString();
					String npwd = newPWD.getText().toString();
					if(original.isEmpty() || original.length() < 4){
						errorMSG.setText("'Current Password' should have more than 3 digits");
						errorMSG.setVisibility(View.VISIBLE);
						return;
					}
					if(! correctPWD.equalsIgnoreCase(original)){
						errorMSG.setText("Invalid login credentials");
						errorMSG.setVisibility(View.VISIBLE);
						return;
					}
					if(npwd.isEmpty() || npwd.length() < 4){
						errorMSG.setText("'New Password' should have more than 3 digits");
						errorMSG.setVisibility(View.VISIBLE);
						return;
					}
					if(npwd.equalsIgnoreCase(correctPWD)){
						errorMSG.setText("'New Password' should not be same as the 'Current Password'");
						errorMSG.setVisibility(View.VISIBLE);
						return;
					}
					if(cpwd.isEmpty() || cpwd.length() < 4 || ! cpwd.equalsIgnoreCase(npwd)){
						errorMSG.setText("'Confirm New Password' should be same as 'New Password'");
						errorMSG.setVisibility(View.VISIBLE);
						return;
					}
					ResetPasswordTask resetPasswordTask = new ResetPasswordTask();
					// An AsyncTask instance can run only once, so each valid click builds a new
					// task and passes it the new password as its single parameter.
					resetPasswordTask.execute("" + newPWD.getText());
				}
			});
			
		}
		
		
		/*
		 * This class changes the password in the background
		 */
		class ResetPasswordTask extends AsyncTask<String, Void, Boolean>{

			/*
			 * On success the dialog is closed and a message is shown,
			 * otherwise an error is shown and the fields are cleared.
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Re-enables the button that onPreExecute disabled, whatever the outcome.
					resetPWD.setClickable(true);
					if(result){
						// The progress bar and status text are not hidden on success; onStart
						// hides them the next time the dialog is shown.
						resetPasswordDialog.dismiss();
						Toast.makeText(ProfileActivity.this, "Password changed successfully", Toast.LENGTH_LONG).show();
					}else{
						progressBar.setVisibility(View.GONE);
						errorMSG1.setVisibility(View.GONE);
						errorMSG.setText("Failed to change password");
						errorMSG.setVisibility(View.VISIBLE);
						newPWD.setText("");
						confirmPWD.setText("");
						orignialPWD.setText("");
						orignialPWD.requestFocus();
					}
				} catch (Exception e) {
				}
			}
			
			
			/*
			 * This is used for showing the progress
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// The button stays unclickable while the request runs, so repeated taps cannot
					// start another task until onPostExecute.
					resetPWD.setClickable(false);
					progressBar.setVisibility(View.VISIBLE);
					errorMSG1.setVisibility(View.VISIBLE);
					errorMSG1.setText("Changing password");
					errorMSG.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			
			
			/*
			 * Sends the new password to the server
			 */
			@Override
			protected Boolean doInBackground(String... params) {
				// Runs on a worker thread; resetPasswordData catches its own exceptions and
				// returns a plain boolean, so the result handed to onPostExecute is never null.
				return resetPasswordData(params[0]);
			}
		}
	}

	
	/**
	 * Put the new password to the server and update the local database.
	 */
	public boolean resetPasswordData(String newPWDString) {

		// Returns true only when the server answers with JSON whose "status" is true and the local
		// update call has been made. A network exception, a null or empty response, a missing or
		// false status, or any exception caught below all end in false.
		try {
			String ip = DeviceUtils.getServerIp(getApplicationContext());
			int port = DeviceUtils.getServerPort(getApplicationContext());
			boolean isSSLServer = DeviceUtils.isHttps(getApplicationContext());
			String altelinId = DeviceUtils.getAltelinID(getApplicationContext(),
					"TestRankData");
			UserEntry user = UserEntry.getUser(getApplicationContext(),
					altelinId);
			// The scheme comes from the stored server setting, and the host object pairs it with
			// the stored IP and port.
			String protocol = "http";
			if (isSSLServer) {
				protocol = "https";
			}
			HttpHost targetHost = new HttpHost(ip, port, protocol);
			
			JSONObject jsonObject = new JSONObject();
			try {
				// The new password replaces the old one only on the in-memory user object here.
				// The database is written later, and only after the server confirms.
				String oldPassword = user.plain_password;
				user.plain_password = newPWDString;

				jsonObject.put("edutorid", altelinId);
				jsonObject.put("old_password", oldPassword);
				jsonObject.put("changed_password", newPWDString);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			String result = null;
			try {
				result = NetworkUtils.executePostDataResponse(targetHost,
						new BasicHttpContext(), jsonObject,
						"/users/user_change_password.json",
						getApplicationContext());
				Log.e("forgotpassword", result);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			JSONObject jResult = null;
			// A null or empty response leaves jResult null, which ends in false. Text that is not
			// valid JSON throws here and is caught by the outer catch.
			if (result != null && !result.isEmpty()) {

				jResult = new JSONObject(result);
			}
			if (jResult != null) {
				try {
					if (jResult.has("status") && jResult.getBoolean("status")) {

						ContentValues updateValues = new ContentValues();
						// Writes the new password into the encrypted_password column of the row
						// whose edutorid matches. The number of rows updated is not checked before
						// returning true.
						updateValues.put("encrypted_password", user.plain_password);
						getApplicationContext().getContentResolver()
								.update(UserEntry.CONTENT_URI, updateValues,
										"edutorid=?", new String[] { altelinId });
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
					// getBoolean throws if "status" is not a boolean; execution then falls through
					// to the final false.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
}
