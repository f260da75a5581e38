/*
 * Hosts the profile editor: after turning away users who are not logged in or are secondary users,
 * it builds a TabHost whose three tabs each run a separate activity through a
 * LocalActivityManager, and shows the login name and a profile photo. Tapping the photo starts a
 * camera capture whose thumbnail SaveImageTask writes to disk; the browse button makes
 * LoadImageTask copy an expected photo file instead. Both tasks record the photo fields on the
 * shared profile entry, update or insert the profile row keyed by user ID, and set the
 * users_table_update sync flag. Lifecycle calls are forwarded to the manager so the tab activities
 * pause and close with this one.
 */
package com.altelin.common.app.editprofile;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ProfileDataEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.AltelinActivity;
import com.altelin.common.app.settings.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

public class EditProfileActivity extends AltelinActivity {

	/**
	 * Set in onCreate; the folder LoadImageTask copies the photo from.
	 */
	protected static String				IMAGE_DIRECTORY;
	/**
	 * Login name plus ".jpg", e.g. "user42" gives "user42.jpg"; both image tasks use it as the
	 * file name.
	 */
	protected static String				MY_PHOTO;

	// activity and intent stuff
	private static final int			CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE	= 100;

	TabHost					tabs;
	ImageView				image;
	TextView				altelinId;
	Button					browse;

	Context					context;
	private ProfileDataEntry	profile;

	/**
	 * Package-wide flag reset to false on each create; ContactDataActivity also clears it when a
	 * back press finds an invalid email.
	 */
	static boolean			isValidData;

	ProgressDialog			mProgressDialog;
	LocalActivityManager	mLocalActivityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String currentUser = getCurrentUser();
		// Both early exits return before context and the tab manager are set, which onDestroy
		// checks.
		if (currentUser == null) {
			Toast.makeText(this, "You are not logged in", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		}

		if(DeviceUtils.isSecondaryUser(this, currentUser)) {
			Toast.makeText(this, "Only primary users are allowed to edit the profile", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		setContentView(R.layout.edit_profile);
		context = this;

		setTitle("Profile");

		IMAGE_DIRECTORY = Constants.getPowerChipLocation();
		MY_PHOTO = currentUser + ".jpg";

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		image = (ImageView) findViewById(R.id.myImage);
		browse = (Button) findViewById(R.id.browseImage);
		altelinId = (TextView) findViewById(R.id.altelin_id);

		tabs = (TabHost) findViewById(R.id.my_tabhost);
		// Tabs whose content is an Intent need setup with a LocalActivityManager; the manager is
		// moved to the created state first, with the saved state, so the tab activities it starts
		// are created properly.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		tabs.setup(mLocalActivityManager);

		TabHost.TabSpec spec1 = tabs.newTabSpec("First Tab");
		spec1.setIndicator("Personal details", getResources().getDrawable(
				R.drawable.icon_personal_tab));
		Intent personalTabIntent = new Intent();
		personalTabIntent.setClass(EditProfileActivity.this,
				PersonalDataActivity.class);
		spec1.setContent(personalTabIntent);
		tabs.addTab(spec1);

		TabHost.TabSpec spec2 = tabs.newTabSpec("Second Tab");
		spec2.setIndicator("Contact details", getResources().getDrawable(
				R.drawable.icon_contact_tab));
		Intent contactsTabIntent = new Intent();
		contactsTabIntent.setClass(EditProfileActivity.this,
				ContactDataActivity.class);
		spec2.setContent(contactsTabIntent);
		tabs.addTab(spec2);

		TabHost.TabSpec spec3 = tabs.newTabSpec("Third Tab");
		spec3.setIndicator("School details", getResources().getDrawable(
				R.drawable.icon_school_tab));
		Intent schoolTabIntent = new Intent();
		schoolTabIntent.setClass(EditProfileActivity.this,
				SchoolDataActivity.class);
		spec3.setContent(schoolTabIntent);
		tabs.addTab(spec3);

		isValidData = false;

		altelinId.setText(currentUser);

		// The stored photo is shown only when a profile row exists and the fixed profile.jpg file
		// is present; otherwise, or if loading throws, the default image is used.
		profile = ProfileDataEntry.getUserProfile(context, getUserID());
		if (profile != null) {
			try {
				File sdcard = new File("/data/data/com.schand.mystudygear",
				"profile.jpg");
				if(sdcard.exists()) {
					image.setImageURI(Uri.parse("file://" + sdcard.getAbsolutePath()));	
				}
				else {
					image.setImageResource(R.drawable.image);
				}

			} catch (Exception e) {
				e.printStackTrace();
				image.setImageResource(R.drawable.image);
			}
		} else {
			// The image tasks then record the photo on a new row.
			profile = new ProfileDataEntry();
		}

		browse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The single null File is never read; the task takes its source from
				// IMAGE_DIRECTORY and MY_PHOTO.
				new LoadImageTask().execute(new File[] {null});
			}
		});

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Starting the capture throws when no app handles the intent; that case only shows
				// a toast.
				try {
					startActivityForResult(captureIntent,
							CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
				} catch (Exception e) {
					Toast.makeText(context, "Camera application not found",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled captures and other request codes are ignored; the small bitmap from the "data"
		// extra is shown at once, before the background save finishes.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			image.setImageBitmap(bitmap);
			new SaveImageTask().execute(bitmap);
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 85 to /mnt/sdcard/MY_PHOTO and adds it to the media
	 * store. Once the file is written, it records the photo fields on the profile row and raises
	 * the sync flag.
	 */
	private class SaveImageTask extends AsyncTask<Bitmap, Integer, Long> {

		@Override
		protected Long doInBackground(Bitmap... bitmaps) {
			File root = new File("/mnt/sdcard");
			String path = root.getAbsolutePath();
			File file = new File(path, MY_PHOTO);
			OutputStream outStream = null;
			try {
				// A failure to open or write the file returns 0 before the profile is touched, so
				// no row or flag changes.
				outStream = new FileOutputStream(file);
				bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 85, outStream);
				outStream.flush();
				outStream.close();
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), file.getName(), file.getName());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return 0L;
			} catch (IOException e) {
				e.printStackTrace();
				return 0L;
			}

			profile.photo_file_name = file.getAbsolutePath();
			profile.photo_file_size = file.length();
			profile.photo_content_type = "jpeg";
			profile.photo_updated_at = Calendar.getInstance().getTimeInMillis();

			ContentValues values = ProfileDataEntry.getContentValues(profile, 3);
			// update returns the number of rows changed; 0 means no row exists for this user ID,
			// so one is inserted with user_id added.
			if (getContentResolver().update(ProfileDataEntry.CONTENT_URI, values, "user_id=?",
					new String[] { "" + getUserID() }) == 0) {
				values.put("user_id", getUserID());
				getContentResolver().insert(ProfileDataEntry.CONTENT_URI, values);
			}

			DeviceUtils.setSyncFlag(context,
					"users_table_update", true);

			// The returned length is not read by onPostExecute, which only closes the dialog.
			return file.length();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setMessage("Saving image..");
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Long filesize) {
			mProgressDialog.dismiss();
		}
	}

	private class LoadImageTask extends AsyncTask<File, String, String> {

		@Override
		protected String doInBackground(File... params) {
			// When the source file is missing, a toast tells the user where and under what name to
			// save the photo, and nothing else changes.
			File file = new File(IMAGE_DIRECTORY, MY_PHOTO);
			if(file.exists()) {
				try {
					File dst = new File(
							new File("/mnt/sdcard").getAbsoluteFile(), MY_PHOTO);
					
					if(!dst.exists())
						dst.createNewFile();
					FileChannel inChannel = new FileInputStream(file).getChannel();
					FileChannel outChannel = new FileOutputStream(dst).getChannel();
					// Copies the whole source, from position 0 for inChannel.size() bytes, into
					// the destination on /mnt/sdcard.
					outChannel.transferFrom(inChannel, 0, inChannel.size());
					inChannel.close();
					outChannel.close();
					
					profile.photo_file_name = dst.getAbsolutePath();
					profile.photo_file_size = dst.length();
					profile.photo_content_type = "jpeg";
					profile.photo_updated_at = Calendar.getInstance().getTimeInMillis();
					// Same update-then-insert as SaveImageTask: when no row matches the user ID, a
					// new one is inserted with user_id added.
					ContentValues values = ProfileDataEntry.getContentValues(profile, 3);
					if (getContentResolver().update(ProfileDataEntry.CONTENT_URI, values, "user_id=?",
							new String[] { "" + getUserID() }) == 0) {
						values.put("user_id", getUserID());
						getContentResolver().insert(ProfileDataEntry.CONTENT_URI, values);
					}

					DeviceUtils.setSyncFlag(context,
							"users_table_update", true);
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			} else {
				// doInBackground runs off the UI thread, so the toast is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Please save the image " + IMAGE_DIRECTORY + " with name " + MY_PHOTO, Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setMessage("Loading image..");
					mProgressDialog.show();
				}
			});
		}

		@Override
		protected void onPostExecute(String filesize) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// photo_file_name holds a plain path, passed to setImageURI as a Uri; if no
					// photo was ever recorded it is null and the image is left as is.
					String photo_file_name = profile.photo_file_name;
					if (photo_file_name != null) {
						Uri uri = Uri.parse(photo_file_name);
						image.setImageURI(uri);
					}
					mProgressDialog.dismiss();
				}
			});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing tells the manager whether the tab activities are being finished too.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// context is null only when onCreate returned early, and then the manager was never
		// created.
		if (context == null) return;

		// Destroying the tab activities runs their onDestroy, which for ContactDataActivity saves
		// the contact fields.
		mLocalActivityManager.dispatchDestroy(true);
		mLocalActivityManager.removeAllActivities();
	}

	/**
	 * Reads the file path in the media store DATA column for a content Uri; returns null when the
	 * query gives no cursor or the lookup throws.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		String path = null;
		try {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return path;
	}

}
