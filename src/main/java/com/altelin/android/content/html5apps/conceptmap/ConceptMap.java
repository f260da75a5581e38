/*
 * Hosts a concept map page, loaded from the app's assets into an HTML5WebView. It also exposes a
 * JavaScript bridge named "webviewhandler", which lets the page read the path taken from the
 * launching intent's data URI and keep a quiz file path. Through the same bridge the page can ask
 * for a video to be opened by broadcast or for the assessment activity to be started. onCreate
 * fills CONCEPTMAP_LOCATION and the usage-recorder fields from the intent before the page is
 * loaded. The back key steps back through page history first, then closes a full-screen custom
 * view, then finishes the activity. File copy helpers and a chrome client that plays a focused
 * VideoView full screen complete the file.
 */
package com.altelin.android.content.html5apps.conceptmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.altelin.android.lib.utils.Log;
import com.altelin.lib.AbstractUsageRecorderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

@SuppressLint("SetJavaScriptEnabled")
public class ConceptMap extends AbstractUsageRecorderActivity {

	/**
	 * Each method below can be called by the page's JavaScript, and the calls share state with the
	 * activity through CONCEPTMAP_LOCATION and quiz_file.
	 */
	public class webviewHandler {
		@JavascriptInterface
		public String getArgument() {
			// Returns the same value as getPath: the encoded path from the intent data, or
			// "#default" if onCreate has not replaced it.
			return CONCEPTMAP_LOCATION;
		}

		/**
		 * Broadcasts a request to launch the given file as a physical path
		 * */
		@JavascriptInterface
		public void copyVideofile(String fileLocation) {
			Toast.makeText(mActivity,
					"Launching video player, please wait\u2026",
					2).show();
			try{
				Context context = mWebView.getContext();
				Intent launchIntent = new Intent();
				// The receiver gets fileLocation under CONTENT_ID, with IS_PHYSICAL_PATH true
				// marking it as a file path. FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast
				// reach apps that are in the stopped state.
				launchIntent.setAction("com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE");
				launchIntent.putExtra("CONTENT_ID",fileLocation);
				launchIntent.putExtra("IS_PHYSICAL_PATH", true);
				launchIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				context.sendBroadcast(launchIntent);
				
			}catch(Exception e){
				Log.e("mWebView.getContexterrr***", e.getMessage());
			}
			
		}
		
		/**
		 * Launch the assessment application with the given file path
		 */
		@JavascriptInterface
		public void launchAssessment(String path) 
		{
			Toast.makeText(mActivity,
					"Launching assessment, please wait\u2026",
					2).show();

			try{
			Intent intent = new Intent(Intent.ACTION_MAIN,null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The component is named by class inside this app's own package, so the intent opens
			// exactly that activity. FLAG_ACTIVITY_NEW_TASK is set on top of the other extras.
			ComponentName cn=new ComponentName(mActivity.getPackageName(), "com.altelin.common.app.assessment.AssessmentApplicationActivity");
			intent.setComponent(cn);
			Log.d("location", path);
			intent.putExtra("FILEPATH", path);
			intent.putExtra("IS_FROM_SERVICE_TAB", true);
			intent.putExtra("LAUNCH_FILE_DISPLAY_NAME", "Assessment");
			intent.putExtra("CLASS_TYPE", "");
			intent.putExtra("LAST_MODIFIED", "");
			intent.putExtra("LOGIN_USER", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(intent);
			
			}catch(Exception e){
				Log.e("mWebView.getContexterrr***", e.getMessage());
			}
		}
		
		@JavascriptInterface
		public String getPath() {
			return CONCEPTMAP_LOCATION;
		}
		
		@JavascriptInterface
		public void setFilepath(String path) {
			// The page can store a path here and read it back through getFilepath. It starts as an
			// empty string.
			quiz_file = path;			
		}
		
		@JavascriptInterface
		public String getFilepath() {
			
			return quiz_file;
		}
	
		
	}

	@Override
	protected String getFileType() {
		return "ecm";
	}

	
	HTML5WebView mWebView;
	private String CONCEPTMAP_LOCATION = "#default";
	private String quiz_file = "";

	public Activity mActivity;

	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		

		// Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before super.onCreate and setContentView, because
		// Android rejects window feature requests once content has been added.
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Save activity for alert message
		mActivity = this;
		Intent intent = getIntent();
		Uri data = intent.getData();
		// The encoded path is kept without decoding and is handed to the page through getArgument
		// and getPath.
		CONCEPTMAP_LOCATION = data.getEncodedPath();

		super.mFilePath = intent.getStringExtra("LAUNCH_FILE_PATH");
		super.mContentUri = intent.getStringExtra("CONTENT_ID");
		super.mClassType = intent.getStringExtra("content_type");
		
		try {
			
			mWebView = new HTML5WebView(this);

			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		 
		// The page reaches these methods through the global name "webviewhandler".
		mWebView.addJavascriptInterface(new webviewHandler(), "webviewhandler");

		mWebView.setLongClickable(false);
		// Returning true consumes every long press, so the page shows no selection or context
		// menu.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v)
			{
				
				return true; 
			}
		});
		
		// Pages loaded from file URLs may read other file URLs, while universal access to other
		// origins stays off.
		mWebView.getSettings().setAllowContentAccess(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);		
		
		mWebView.loadUrl("file:///android_asset/conceptmap/ConceptMap.html");
	
		// The content view is the wrapper layout supplied by HTML5WebView, not the WebView itself.
		setContentView(mWebView.getLayout());
		
		updateDefaultProductiveUsageValues();
	}

	// enabling os key back press
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}else if (mWebView.inCustomView()) {
					mWebView.hideCustomView();
				}
				
	
				else {
					// finish the page
					finish();
				}
				// The back key is consumed in all three branches, so the base class never sees it.
				return true;
			}
			return super.onKeyDown(keyCode, event);
	}

	// Whenever the application needs to close
	public void closeApp() {
		try {
			// The "NO" button is the positive one and only closes the dialog; "YES" finishes the
			// activity. The dialog cannot be cancelled, so the user must choose one. If building
			// the dialog throws, the activity finishes at once.
			new AlertDialog.Builder(mActivity)
					.setTitle("Exit?")
					.setMessage("Are you sure you want to quit using Concept map")
					.setPositiveButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
					.setNegativeButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setCancelable(false).create().show();
		} catch (Exception e) {
			e.printStackTrace();
			finish();

		}
	}

	
	/*
	 * Copies the file at src into the folder dst as sample.mp4
	 */
	public void copy(String src, String dst) throws IOException {
		// dst is treated as a folder, and the output is always written to dst + "/sample.mp4".
		File f = new File(dst);
		if (!f.exists())
			f.mkdir();
		Log.d("folder***file://" + dst, "file:****" + src);

		InputStream in = new FileInputStream(src);
		Log.d("folder+sample.mp4", "file://" + dst + "sample.mp4");

		OutputStream out;
		try {
			out = new FileOutputStream(dst + "/sample.mp4");
		} catch (IOException e) {
			// If the output cannot be opened, the input stream is closed before the exception is
			// rethrown, so no file handle is left open.
			in.close();
			throw e;
		}
		Log.d("started", "***************4");

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		try {
			// read returns -1 at the end of the stream, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			Log.e("errr", e.getMessage());
			throw e;
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Recursively copies a file or directory to the target location
	 * @throws IOException
	 */
	public static void copyDirectoryOneLocationToAnotherLocation(
			File sourceLocation, File targetLocation) throws IOException {

		// Directories are created at the target and filled entry by entry through recursive calls.
		// Plain files are copied byte for byte, and both streams are closed by the nested finally
		// blocks.
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String list[] = sourceLocation.list();
			
			for (int i = 0; i < sourceLocation.listFiles().length; i++) {
				copyDirectoryOneLocationToAnotherLocation(new File(
						sourceLocation, list[i]), new File(targetLocation,
						list[i]));
			}
		} else {

			InputStream in = new FileInputStream(sourceLocation);
			try {
				OutputStream out = new FileOutputStream(targetLocation);
				try {
					// Copy the bits from InputStream to OutputStream
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		}
	}

	

	/**
	 *  Shows a focused video of a custom view in full view
	 */
	public class MyWebChromeClient extends WebChromeClient implements
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, View.OnFocusChangeListener {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			// Only a FrameLayout whose focused child is a VideoView is handled; any other custom
			// view is ignored.
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {

					VideoView video = (VideoView) frame.getFocusedChild();
					// The video is taken out of its frame first, because a view can have only one
					// parent before it becomes the activity's content.
					frame.removeView(video);
					mActivity.setContentView(video);
					video.setOnCompletionListener(this);
					video.setOnErrorListener(this);
					video.start();
				}
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// Returning false makes the MediaPlayer call onCompletion after an error.
			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}

		FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
				250, 150);

	}
		
}
