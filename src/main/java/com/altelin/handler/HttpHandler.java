/*
 * Opens a file named by the incoming intent's URI path in an external file browser activity. The
 * path is resolved against the directory of the current content file, which is recorded in a
 * properties file under the device mount point. onCreate reads FILE_PATH and FILE_DISPLAY_NAME,
 * builds the target path, checks that it is an existing file under that directory, and starts the
 * browser for a result. onActivityResult then broadcasts a usage-tracker intent naming the content
 * file and finishes; the two fields carry the properties values between these callbacks.
 */
package com.altelin.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;

public class HttpHandler extends AltelinSecureActivity{

	private Context mContext;
	private String mCurrentPdfPath;
	private String mPdfDisplayName;
	private final int LAUNCH_CONTENT = 1; // Request code for launching the content.


	private String ALTELIN_INTENT_ACTION_USAGE_TRACKER = "com.schand.mystudygear.com.altelin.intent.action.USAGE_TRACKER";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		SchemeRegistry Schemeregistry = new SchemeRegistry();
		Schemeregistry.register(new Scheme("etp", PlainSocketFactory.getSocketFactory(), 1759));
		String path = "";
		Intent intent = getIntent();
		Uri data = intent.getData();
		path = data.getEncodedPath();

		InputStream s;
		try {
			s = new FileInputStream(DeviceUtils.getEduchipMountPoint(mContext)+"/temp/file.properties");
			Properties p = new Properties();
			p.load(s);
			mCurrentPdfPath = p.getProperty("FILE_PATH");
			mPdfDisplayName = p.getProperty("FILE_DISPLAY_NAME");
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the properties file is missing or unreadable, the path stays null, and the activity
		// shows a toast and returns without launching anything.
		if(mCurrentPdfPath == null){
			Toast.makeText(this, "File doesn’t exist", Toast.LENGTH_SHORT).show();
			return;
		}
		String baseDir = new File(mCurrentPdfPath).getParent();
		// Example: content file /x/y/book.pdf gives base /x/y, and URI path /LAUNCH_/docs//a.pdf
		// becomes /docs/a.pdf, so the target is /x/y/docs/a.pdf.
		path = baseDir + processUrl(path);
		File f = new File(path);
		if(f.exists() && f.isFile() && isInsideDirectory(baseDir, f)){
			Intent launch_intent = new Intent();
			launch_intent.setComponent(new ComponentName(
					"com.altelin.app.filebrowser",
					"com.altelin.app.filebrowser.FileManagerActivity"));
			launch_intent.putExtra("LAUNCH_FILE_PATH", path);

			launch_intent.putExtra("DISPLAY_NAME", mPdfDisplayName);
			startActivityForResult(launch_intent, LAUNCH_CONTENT);
		}else{
			Toast.makeText(this, "File doesn’t exist", Toast.LENGTH_SHORT).show();
		}
	}



	private String processUrl(String path){
		path = path.replace("LAUNCH_","");
		path = path.replace("//", "/");
		return path;
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first, and requires the base
	 * plus a trailing separator as the prefix. With base /x/y, /x/y/docs/a.pdf passes but
	 * /x/yz/a.pdf does not. A null base or an IOException yields false.
	 */
	private boolean isInsideDirectory(String baseDir, File file){
		if(baseDir == null)
			return false;
		try {
			String base = new File(baseDir).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}


	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = new File(mCurrentPdfPath);

		if(requestCode == LAUNCH_CONTENT){
			Intent i = new Intent();

			// The reported URI joins the content file's directory with the display name rather
			// than naming the launched file, and USAGE_INCREMENT is sent as false.
			i.putExtra("LAUNCH_FILE_URI", file.getParent()+"/"+mPdfDisplayName);
			i.putExtra("LAUNCH_FILE_NAME", file.getName());
			i.putExtra("USAGE_INCREMENT", false);
			i.setAction(ALTELIN_INTENT_ACTION_USAGE_TRACKER);
			i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			mContext.sendBroadcast(i);


		}

		// Runs for any request code, so this activity closes once the browser returns.
		finish();
	}

}
