/*
 * Shows and saves the contact tab of the profile editor: the alternate email, parent email, parent
 * mobile and address from the user's profile row, plus the email from the user row. onCreate reads
 * both rows, initializeData fills the fields, and updateData writes them back through the content
 * resolver and raises the users_table_update sync flag. Saving happens in two places: a back press
 * whose email passes validation, and onDestroy, which runs when the hosting tab activity destroys
 * this one.
 */
package com.altelin.common.app.editprofile;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.android.lib.utils.ValidationUtils;
import com.altelin.common.app.settings.R;

public class ContactDataActivity extends AltelinActivity {

	EditText				email, aemail, pemail, pmobile, address;

	Context					context;
	/**
	 * Null when no profile row exists yet for this user ID; updateData then builds a new entry.
	 */
	ProfileDataEntry		userProfile;
	UserEntry				user;
	String					currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_details);
		context = this;
		currentUser = getCurrentUser();

		userProfile = ProfileDataEntry.getUserProfile(context, getUserID());
		user = UserEntry.getUser(context, currentUser);

		initializeData();
	}

	private void initializeData() {

		email = (EditText) findViewById(R.id.email);
		aemail = (EditText) findViewById(R.id.alternate_email);
		pemail = (EditText) findViewById(R.id.parent_email);
		pmobile = (EditText) findViewById(R.id.parent_mobile);
		address = (EditText) findViewById(R.id.address);

		// With no profile row the fields stay empty and editable, including email, because the
		// user row is not applied either.
		if (userProfile == null) return;

		email.setText(user.email);
		aemail.setText(userProfile.alternateemail);
		pemail.setText(userProfile.parent_email);
		pmobile.setText(userProfile.parent_mobile);
		address.setText(userProfile.address);

		// On any device type other than "retail", compared case-insensitively, all five fields
		// become read-only.
		if (!DeviceUtils.getDeviceType(context).equalsIgnoreCase("retail")) {
			email.setEnabled(false);
			aemail.setEnabled(false);
			pemail.setEnabled(false);
			pmobile.setEnabled(false);
			address.setEnabled(false);
		}
	}

	private void updateData() {
		// new_entry chooses insert over update; it stays false whenever a profile row was loaded
		// at start.
		boolean new_entry = false;
		if (userProfile == null) {
			userProfile = new ProfileDataEntry();
			// Another tab may have stored the user's row since this screen read it.
			new_entry = ProfileDataEntry.getUserProfile(context, getUserID()) == null;
		}

		// Email is stored untrimmed while the other four fields are trimmed.
		user.email = email.getText().toString();
		userProfile.alternateemail = aemail.getText().toString().trim();
		userProfile.parent_email = pemail.getText().toString().trim();
		userProfile.parent_mobile = pmobile.getText().toString().trim();
		userProfile.address = address.getText().toString().trim();

		ContentValues profileVals = ProfileDataEntry.getContentValues(
				userProfile, 2);
		if (!new_entry) {
			context.getContentResolver().update(ProfileDataEntry.CONTENT_URI,
					profileVals, "user_id=?", new String[] { "" + getUserID() });
		} else {
			// The insert adds user_id itself so the new row carries the key that later updates
			// match on.
			profileVals.put("user_id", getUserID());
			context.getContentResolver().insert(ProfileDataEntry.CONTENT_URI,
					profileVals);
		}

		ContentValues userEntryVals = UserEntry.getContentValues(user);
		context.getContentResolver().update(UserEntry.CONTENT_URI,
				userEntryVals, "edutorid=?", new String[] { currentUser });

		DeviceUtils.setSyncFlag(context,
				"users_table_update", true);
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, so the fields are written again even after a back press has
		// already saved them or the user chose to close.
		updateData();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back event is handled, so holding the key opens one prompt; the event is
		// consumed in both branches.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			/* Apply Validation Before Exiting */

			Animation shake = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.shake);
			Drawable error = getResources().getDrawable(R.drawable.error);
			boolean close = ValidationUtils.validateEmail(email, shake, error);

			/* For close prompt */
			android.app.AlertDialog.Builder alert = new AlertDialog.Builder(
					this);
			alert.setTitle("Invalid data provided. Your changes may not be saved.");
			alert.setMessage("Are you sure you want to close ?");
			alert.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exit();
						}
					});

			alert.setNeutralButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			// Invalid email: the shared flag is cleared and the prompt shown; Yes finishes, No
			// only closes the dialog and keeps the screen open.
			if (!close) {
				EditProfileActivity.isValidData = false;
				alert.show();
			} else {
				updateData();
				exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		finish();
	}

}
