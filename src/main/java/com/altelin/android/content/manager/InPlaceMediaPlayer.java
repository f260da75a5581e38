/*
 * Plays video content inside the in-place holder, either from a local file that may be encrypted
 * or from a YouTube link that is resolved over the network first. initialize adds a full-size
 * VideoView. start chooses a branch by whether filePath contains "youtube.com": that branch checks
 * connectivity, fetches a JSON feed off the UI thread and picks a link, while other paths go
 * straight to playVideo. playVideo resolves the file on a background thread and, when a key is
 * present, starts a local EncryptedMediaStreamingServer whose URL is then played. The closed flag
 * and the server field are shared between close and playVideo's completion, and onPause saves the
 * position that onResume seeks back to.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;
import com.altelin.mediaserver.EncryptedMediaStreamingServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class InPlaceMediaPlayer extends AbstractInplaceContentPlayer {
	private String mSecure;
	private VideoView mVideoView;
	private String TAG = "InPlaceMediaPlayer - ";
	/**
	 * Playback position in milliseconds, saved by onPause and restored by onResume; it is 0 until
	 * the first pause.
	 */
	private int currentPosition = 0;
	/**
	 * Assigned on playVideo's background thread; it is stopped and cleared either by close or by
	 * playVideo's completion when the player is already closed.
	 */
	private EncryptedMediaStreamingServer server;
	/**
	 * Set by close(). Setup that finishes later stops its own server instead of playing.
	 */
	private boolean closed = false;
	
	public InPlaceMediaPlayer(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.MEDIA_PLAYER);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// onResume, onPause, start and close all use mVideoView, so initialize must run before
		// them.
		mVideoView = new VideoView(mActivity);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		mVideoView.setLayoutParams(layoutParams);
		inPlaceHolder.addView(mVideoView);
		inPlaceHolder.setBackgroundColor(Color.BLACK);
		freezeLivePage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mVideoView.seekTo(currentPosition);
	}
	
	@Override
	public void onPause() {
		Log.d(TAG, "On pause");
		// Exceptions from pause or getCurrentPosition are printed and ignored, so super.onPause
		// still runs.
		try {
			mVideoView.pause();
			currentPosition = mVideoView.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
	
	@Override
	public void start() {
		super.start();
		
		if(filePath.contains("youtube.com")) {
			// With no connection the player closes and returns before any background task starts.
			if(!isNetworkAvailable(mActivity)){
				mController.closePlayer();
				Toast.makeText(mActivity, "Please connect to internet", Toast.LENGTH_SHORT).show();
				return;
			}
			filePath = "http://www.youtube.com/watch?v=k8YtroKjVxo";
			final String videoId = getVideoId(filePath);
			// The feed is fetched in doInBackground. The result is handled on the UI thread, which
			// the VideoView requires.
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String ytLink = getRtspLinks(videoId);
					
					return ytLink;
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// getRtspLinks returns null when the fetch or parse fails or the feed has
					// fewer than three entries.
					if(result == null) {
						Toast.makeText(mActivity, "Unable to play content. Please try again", Toast.LENGTH_SHORT).show();
						mController.closePlayer();
					} else {
						playVideo(result);
					}
				}
			}.execute();
		} else {
			playVideo(filePath);
		}
	}
	
	/**
	 * Returns true only when an active network exists and is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * The parameter shadows the filePath field, so the YouTube branch can pass a resolved link
	 * without changing the field.
	 */
	public void playVideo(final String filePath) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// url stays null when the lookup throws FileNotFoundException, and the player
				// then closes instead of playing.
				String url = null;
				try {
					// The lookup takes the file, the physical path without src, the package flag
					// and the activity. It returns the path to play and, for encrypted content, a
					// key.
					EncContentInfo encContentInfo = NCISNew
							.handleNCISDynamicFilePath(
									new File(filePath),
									withoutSrc(mContent.getPhysicalPath()),
									mContent.isPackage(),
									mController.getActivity());
					url = encContentInfo.getOfsFilePath();
					if (encContentInfo.getEncKey() != null) {
						// Encrypted content is served through a local streaming server guarded by a one-time token
						mSecure = UUID.randomUUID().toString();
						server = new EncryptedMediaStreamingServer(url,
								encContentInfo.getEncKey());
						server.setSecure(mSecure);
						server.start();
						url = "http://" + server.getHost() + ":"
								+ server.getServerPort() + "?" + "secure="
								+ mSecure;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				return url;
			}

			@Override
			protected void onPostExecute(String url) {
				super.onPostExecute(url);	
				// close can run while doInBackground is still working, before server is assigned.
				// In that case close finds no server, so it is stopped here and playback is
				// skipped.
				if (closed) {
					if (server != null) {
						server.stop();
						server = null;
					}
					return;
				}
				if (url == null) {
					Toast.makeText(mActivity, "Unable to play content. Please try again", Toast.LENGTH_SHORT).show();
					mController.closePlayer();
					return;
				}
				MediaController mControler = new MediaController(mActivity);
				mVideoView.setMediaController(mControler);
				mVideoView.setVideoPath(url);
				mVideoView.requestFocus();
				mVideoView.start();
			};
		}.execute();
	}
	
	@Override
	public void close() {
		// The flag is set first so that a playVideo still in flight does not start playback after
		// close.
		closed = true;
		if(mVideoView != null) {
			mVideoView.stopPlayback();
			// The server is stopped and released only inside the mVideoView check.
			if(server != null) {
				server.stop();
				server = null;
			}
		}
		super.close();
	}
	
	
	
	String simpleVideoType1 = "http://www.youtube.com/watch?feature=player_detailpage&v=";
	String simpleVideoType2 = "http://www.youtube.com/watch?v=";
	private String getVideoId(String videoLink) {
		if(videoLink.contains("&")) {
			videoLink = videoLink.split("&")[0];
		}
		
		if(videoLink.contains(simpleVideoType1)) {
			videoLink = videoLink.replace(simpleVideoType1, "");
		}
		else if(videoLink.contains(simpleVideoType2)) {
			videoLink = videoLink.replace(simpleVideoType2, "");
		}

		return videoLink;
	}
	
	/**
	 * Returns the url of the third element of entry.media$group.media$content. It returns null
	 * when there are fewer than three elements or when fetching or parsing fails. Elements beyond
	 * the third are ignored.
	 */
	private String getRtspLinks(String videoId) {
		// Only index 2 is ever returned; the first two slots are filled but not used.
		String[] ytLinks = new String[3];
		
			// getJsonString returns an empty string on failure. JSONObject then throws, and the
			// catch below turns that into a null result.
			String gdata = getJsonString("http://gdata.youtube.com/feeds/api/videos/"+ videoId +"?alt=json");
			
			try {
				JSONObject json = new JSONObject(gdata);
				String js = json.getString("entry");
				json = new JSONObject(js);
				js = json.getString("media$group");
				json = new JSONObject(js);
				// This raw text is kept only for the log message after the loop.
				String numberOfModes = json.getString("media$content");
				json = new JSONObject(js);
				JSONArray rArr = json.getJSONArray("media$content");
				
				// Both bounds apply, so an array with fewer than three entries leaves ytLinks[2]
				// null, and extra entries are never read.
				for (int i = 0; i < rArr.length() && i < ytLinks.length; i++) {
					JSONObject c = rArr.getJSONObject(i);
					ytLinks[i] = c.getString("url");
				}
				
				Log.v(TAG, numberOfModes );
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
				// All slots are cleared so that any parse failure returns null.
				ytLinks[1] = null;
				ytLinks[2] = null;
				ytLinks[0] = null;
			}

		return ytLinks[2];
	}
	
	
	/**
	 * Issues a blocking GET and returns the body only for status 200. Any other status, or an
	 * exception, returns an empty string. This must run off the UI thread, as getRtspLinks does.
	 */
	public static String getJsonString(String url) {
		Log.e("Request URL", url);
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpEntity entity = null;
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				// readLine drops line terminators, so the lines are joined with no separator; JSON
				// parsing does not need them.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Releases the response entity. Any exception here is ignored, including the case
				// where no entity was read.
				entity.consumeContent();
			} catch (Exception e) {
			}
		}
		return builder.toString();
	}
	
}
