/*
 * Wraps a protected video player fragment in a small playback screen with a seek bar, a play/pause
 * button, a time label and a progress dialog, and limits playback to a time window. The
 * constructor inflates the layout and adds the fragment, and start() asks the fragment to
 * initialize. The success callback then fetches a one-time password off the main thread and loads
 * the video with it. After loading, player callbacks move the seek bar and time label, and each
 * progress update, whether from the player or from the user, is checked against startPosition and
 * endPosition.
 */
package com.altelin.android.videocipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.library.R;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

import java.io.UnsupportedEncodingException;

public class VideoCipherPlayerBasic implements
		VdoPlayer.InitializationListener, VdoPlayer.PlaybackEventListener,
		SeekBar.OnSeekBarChangeListener {
	static final String TAG = "VideoCipherPlayerBasic";

	private VdoPlayerFragment playerFragment;
	private VdoPlayer mPlayer;
	private Activity mActivity;
	private String mVideoId;
	/**
	 * Both window bounds are in milliseconds; the constructor always overwrites these defaults.
	 */
	private long startPosition = 0;
	private long endPosition = 60 * 1000;// in milis
	/**
	 * Last value from onPlayerStateChanged, read by onResume, onProgress and the play/pause click
	 * handler to know whether playback is wanted.
	 */
	private boolean playWhenReady;

	private View mPlayerlayout;

	private View mControlsView;

	private SeekBar mSeekBar;
	private Button mPlayPauseButton;
	private TextView mCurrentTimeView;
	private ProgressDialog pDial;
	private boolean isDemo;

	/**
	 * Built on first need and reused, so repeated out-of-window progress updates show one dialog.
	 */
	private AlertDialog demoDialog;

	public VideoCipherPlayerBasic(String videoId, Activity activity,
			ViewGroup frameLayout, long startPosition, long endPosition) {
		mActivity = activity;
		mVideoId = videoId;
		// With a non-null root, inflate attaches the layout to frameLayout and returns that root,
		// which is why the player layout is looked up again below.
		mPlayerlayout = LayoutInflater.from(mActivity).inflate(
				R.layout.player_layout, frameLayout);

		this.startPosition = startPosition;
		this.endPosition = endPosition;
		mPlayerlayout = mPlayerlayout.findViewById(R.id.vdo_player_layout);
		FragmentManager fm = mActivity.getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		playerFragment = new VdoPlayerFragment();
		// The fragment goes into a container inside the layout just inflated, so the inflate must
		// come first.
		transaction.add(R.id.vdo_fragment_container, playerFragment);
		transaction.commit();
		mControlsView = mPlayerlayout.findViewById(R.id.controls);
		mSeekBar = (SeekBar) mControlsView.findViewById(R.id.seek_bar);
		mPlayPauseButton = ((Button) mControlsView.findViewById(R.id.play_pause));
		mCurrentTimeView = (TextView) mControlsView
				.findViewById(R.id.current_time);

		// Stays disabled until onInitializationSuccess has a player for the button to act on.
		mPlayPauseButton.setEnabled(false);
	}

	@Override
	public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost,
			VdoPlayer player, boolean wasRestored) {
		Log.d(TAG, "success");

		Log.d(TAG, "videoid-" + mVideoId + " onInitializationSuccess");
		mPlayer = player;
		mPlayer.addPlaybackEventListener(this);

		long endTime = mPlayer.getDuration();
		// getDuration is in milliseconds while formatElapsedTime takes seconds, e.g. 125000 ms
		// becomes 125 s, shown as "02:05".
		String endTimeStr = DateUtils.formatElapsedTime(endTime / 1000);
		mCurrentTimeView.setText("00:00/" + endTimeStr);

		mSeekBar.setOnSeekBarChangeListener(this);
		// The seek bar runs in milliseconds, so its progress can be passed straight to seekTo and
		// compared with the window bounds.
		mSeekBar.setMax((int) mPlayer.getDuration());

		mPlayPauseButton.setEnabled(true);

		// The player object exists at this point, but content is only loaded after the password
		// arrives.
		getOtpAndStartPlayer(player);

	}

	@Override
	public void onInitializationFailure(VdoPlayer.PlayerHost playerHost,
			ErrorDescription errorDescription) {

		Log.e(TAG, "onInitializationFailure: errorCode = "
				+ errorDescription.errorCode + ": "
				+ errorDescription.errorMsg);
		Toast.makeText(mActivity,
				"initialization failure: " + errorDescription.errorMsg,
				Toast.LENGTH_LONG).show();

		Log.d(TAG, "videoid-" + mVideoId + " onInitializationFailure");

		dismissProgressDialog();

	}

	public void start() {

		if (mVideoId == null || mVideoId.isEmpty()) {
			Toast.makeText(mActivity, "Not a valid videoId", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		Log.d(TAG, "videoid-" + mVideoId);

		Log.d(TAG, "videoid-" + mVideoId + " stream");

		// Without connectivity the fragment is never initialized, so no later callback runs and
		// the screen stays idle.
		if (NetworkUtils.hasNetworkConectivity(mActivity)) {
			Log.d(TAG, "videoid-" + mVideoId + " stream");
			playerFragment.initialize(this);
		} else {
			Toast.makeText(mActivity,
					"Unable to connect internet. Please check your network connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void play() {
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
	}

	public void stop() {
		if (mPlayer != null)
			mPlayer.stop();
	}

	public void pause() {
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
	}

	public void onResume() {
		// Only forces play when the cached flag says playback is not already wanted.
		if (mPlayer != null && !playWhenReady)
			mPlayer.setPlayWhenReady(true);
	}

	public void onBackPressed() {
		close();
	}

	public void onPause() {
		if (mPlayer != null)
			mPlayer.setPlayWhenReady(false);
	}

	public void onDestroy() {
		close();
	}

	/**
	 * Reached from both onBackPressed and onDestroy; does nothing if initialization never
	 * succeeded.
	 */
	public void close() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
	}

	private void getOtpAndStartPlayer(final VdoPlayer vdoPlayer) {

		// The password request runs in doInBackground off the main thread, while onPreExecute and
		// onPostExecute run on the UI thread and may touch dialogs and toasts.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				showProgressDialog();
			}

			@Override
			protected String doInBackground(Void... params) {

				String otp = RalroNiaAPIAdapter.getOtpForVideoId(mVideoId);
				return otp;
			}

			@Override
			protected void onPostExecute(String otp) {

				super.onPostExecute(otp);

				// A null or empty password ends the flow here: the dialog is dismissed and the
				// player is never loaded.
				if (otp == null || otp.isEmpty()) {
					dismissProgressDialog();
					Toast.makeText(mActivity, "Otp not received" + mVideoId,
							Toast.LENGTH_SHORT).show();

					Log.d(TAG, "Otp not received-videoid-" + mVideoId);

					logVideoInfo();

				} else {
					Log.d(TAG, "Video id: " + mVideoId);

					Log.d(TAG, "videoid-" + mVideoId + " received otp");
					// Builds text such as {videoId:"abc"} for the given id, which is then
					// Base64-encoded from its UTF-8 bytes as the playback info sent with the
					// password.
					String playbackInfoString = "{videoId:\"" + mVideoId + "\"}";
					String playbackInfo;
					try {
						playbackInfo = Base64.encodeToString(
								playbackInfoString.getBytes("UTF-8"),
								Base64.DEFAULT);

						VdoPlayer.VdoInitParams initParams = VdoPlayer.VdoInitParams
								.createParamsWithOtp(otp, playbackInfo);
						vdoPlayer.load(initParams);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}

	private void logVideoInfo() {

		String videoIdStr = mVideoId;

		Log.d(TAG, videoIdStr);
	}

	private void showProgressDialog() {
		// ProgressDialog.show creates and displays the dialog on the first call; later calls reuse
		// it and only show it again if it was dismissed.
		if (pDial == null) {
			pDial = ProgressDialog.show(mActivity, null,
					"Streaming video. Please wait..!");
		}

		if (!pDial.isShowing()) {
			pDial.show();
		}

		// Non-cancellable, so only dismissProgressDialog can close it.
		pDial.setCancelable(false);
		pDial.setCanceledOnTouchOutside(false);

	}

	private void dismissProgressDialog() {
		if (pDial != null) {
			if (pDial.isShowing()) {
				pDial.dismiss();

			}
		}

	}

	// Outside the demo window: shows the purchase dialog, pauses playback and returns true.
	private boolean demoSetup(long progress) {

		// Inside the window means startPosition <= progress <= endPosition; with a 0 to 60000
		// window, progress 61000 falls outside and shows the dialog, while 60000 still plays.
		if (!(startPosition > progress || endPosition < progress))
			return false;

		if (demoDialog == null) {
			demoDialog = new AlertDialog.Builder(mActivity)
					.setMessage("Demo ends here. Please purchase the video")
					.setPositiveButton("Purchase",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mActivity.finish();
								}
							})
					.setNegativeButton("No thanks",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mActivity.finish();
								}
							}).create();
		}

		if (!demoDialog.isShowing()) {
			demoDialog.show();
		}

		// Playback is halted each time progress lands outside the window; both dialog buttons
		// close the activity.
		mPlayer.setPlayWhenReady(false);
		return true;

	}

	private void setPlayerTime(int time) {
		// Both parts are millisecond values: the seek bar progress and the player duration.
		mCurrentTimeView.setText(VideoCipherPlayer.digitalClockTime(time) + "/"
				+ VideoCipherPlayer.digitalClockTime((int) mPlayer.getDuration()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setPlayerTime(progress);

		Log.d(TAG, "videoid-" + mVideoId + " progresschanged");
		Log.d(TAG, "onProgressChanged:progress: " + progress);
		long progressLong = progress;

		// The window check comes before seeking, so a user drag outside the window is never
		// forwarded to the player.
		if (demoSetup(progressLong)) // if demo ended
			return;

		// Progress set by onProgress arrives with fromUser false, so it updates the label without
		// seeking back into the player.
		if (fromUser) {
			mPlayer.seekTo(progressLong);
		}
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Also sets the button icon, keeping it in step with the player even when play or pause
		// came from onResume, onPause or the window check.
		this.playWhenReady = playWhenReady;
		if (playWhenReady) {
			mPlayPauseButton
					.setBackgroundResource(android.R.drawable.ic_media_pause);
		} else {
			mPlayPauseButton
					.setBackgroundResource(android.R.drawable.ic_media_play);
		}

		switch (playbackState) {
		case 2: // buffering
			Log.d(TAG, "buffering started");
			showProgressDialog();
			break;
		case 3: // ready
			dismissProgressDialog();
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onSeekTo(long timeToSeekTo) {
		Log.i(TAG, "onSeekTo: " + String.valueOf(timeToSeekTo));
	}

	@Override
	public void onProgress(long timeElapsedInMillis) {
		if (demoSetup(timeElapsedInMillis)) // if demo ended
			return;

		// While paused, the seek bar is left where the user put it.
		if (!playWhenReady) // if not playing then no updation required
			return;

		// Position is cast to int, matching the seek bar's millisecond scale set from the
		// duration.
		mSeekBar.setProgress((int) timeElapsedInMillis);
		setPlayerTime((int) timeElapsedInMillis);
	}

	@Override
	public void onBufferUpdate(long bufferPositionInMillis) {
		// Shows how far the stream has buffered on the same millisecond scale as the main
		// progress.
		mSeekBar.setSecondaryProgress((int) bufferPositionInMillis);
	}

	@Override
	public void onLoading(VdoPlayer.VdoInitParams initParams) {
		Log.i(TAG, "onLoading");
		showProgressDialog();
	}

	@Override
	public void onLoaded(VdoPlayer.VdoInitParams initParams) {
		Log.i(TAG, "onLoaded");
		dismissProgressDialog();

		mCurrentTimeView.setText("00:00/"
				+ VideoCipherPlayer.digitalClockTime((int) mPlayer.getDuration()));
		// The maximum is set again from the loaded content's duration, since the value read at
		// initialization came before any media was loaded.
		mSeekBar.setMax((int) mPlayer.getDuration());
		mSeekBar.setEnabled(true);
		mSeekBar.setOnSeekBarChangeListener(this);

		mPlayPauseButton.setEnabled(true);
		mPlayer.setPlayWhenReady(true);
		setPlayerTime(0);

		// The toggle reads the cached flag instead of asking the player, and the listener is
		// attached only here, so before loading the button has no click action.
		mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null)
					return;
				if (playWhenReady) {
					mPlayer.setPlayWhenReady(false);
				} else {
					mPlayer.setPlayWhenReady(true);
				}
			}
		});
	}

	@Override
	public void onLoadError(VdoPlayer.VdoInitParams initParams,
			ErrorDescription errorDescription) {
		Log.i(TAG, "onLoadError");
		// Only the dialog is closed; the load is not retried.
		dismissProgressDialog();
	}

	@Override
	public void onMediaEnded(VdoPlayer.VdoInitParams initParams) {
		Log.i(TAG, "onMediaEnded");
	}

	@Override
	public void onError(VdoPlayer.VdoInitParams initParams,
			ErrorDescription errorDescription) {
		Log.e(TAG, "onError code " + errorDescription.errorCode + ": "
				+ errorDescription.errorMsg);
		Toast.makeText(mActivity, errorDescription.errorMsg,
				Toast.LENGTH_SHORT).show();
		dismissProgressDialog();
	}

	@Override
	public void onTracksChanged(Track[] videoTracks, Track[] audioTracks) {
		Log.i(TAG, "onTracksChanged");
	}

	@Override
	public void onPlaybackSpeedChanged(float speed) {
	}

}
