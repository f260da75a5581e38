/*
 * Starts the app by opening VideoActivity on the file 3.ign in a fixed SD card folder as soon as
 * this activity is created.
 */
package com.altelin.ignitor.video;

import android.content.Intent;
import android.os.Bundle;

import com.altelin.ignitor.R;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;

public class MainActivity extends AltelinSecureActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		// Opens the video player at once, passing the absolute path under the "LAUNCH_FILE_PATH" extra.
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("LAUNCH_FILE_PATH", getSDCardFile("3.ign"));
		
		startActivity(intent);
	}
	
	/**
	 * Only joins the fixed folder and the name; the file is not checked, so a missing file still
	 * yields a path.
	 */
	private static String getSDCardFile(String filename) {
		File videoFile = new File("/mnt/sdcard/out", filename);
		return videoFile.getAbsolutePath();
	}
}
