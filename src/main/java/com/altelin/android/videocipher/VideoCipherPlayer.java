/*
 * Wraps a third-party protected-video player fragment with access checks, demo limits, on-screen
 * controls and usage recording for one video. The caller builds the object, calls
 * setUsageRecording, then start. start checks access and network and initializes the fragment. The
 * success callback fetches a one-time password in the background and loads the video, and the
 * player's playback callbacks then drive the seek bar, the time label, the progress dialog and the
 * demo cut-off. startDuration and endDuration carry watched segments from the pause, seek and
 * close paths to the usage recorder, and the lifecycle methods let the activity close and later
 * restore playback.
 */
package com.altelin.android.videocipher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.AccessControlManager;
import com.altelin.android.datamanagers.VdoDownloadManger;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.datamodels.VdoDownloadModel;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.ignitor.StoreFragmentActivity;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.UsageRecorder;
import com.altelin.lib.VideoUsageRecorder;
import com.altelin.library.R;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;
import com.ralronia.aegis.player.VdoPlayerFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Acts as the player's initialization and playback listener and as the seek bar listener, so one
 * instance receives every event for the video it shows.
 */
public class VideoCipherPlayer implements VdoPlayer.InitializationListener, VdoPlayer.PlaybackEventListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String VIDEO_CIPHER_DOWNLOADS_PATH = IgnitorApplication
            .getInstance().getExternalFilesDir(null).getPath();
    static final String VALUE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    static final String KEY__CLIENT_SECRET = "clientSecretKey";
    static final String OTP_URL = "https://api.ralronia.com/v2/otp/?video=";

    static final String TAG = "VideoCipherPlayer";
    private String otp = "";
    /**
     * Start and end of the current watched segment in player time; each pause, user seek or close
     * reports [startDuration, endDuration] to the usage recorder and moves the start forward.
     */
    private long startDuration = 0;
    private long endDuration = 0;
    /**
     * Set when the player reports state 2 and cleared on state 3.
     */
    private boolean isBuffering = false;
    private Activity mActivity;
    private View mPlayerlayout;
    private boolean isSeeking;
    private View mControlsView;
    private VdoPlayerFragment playerFragment;
    private VdoPlayer mPlayer;
    private ProgressDialog pDial;
    private AlertDialog demoDialog;
    /**
     * Set by hasAccess when the date window has passed but views remain; demoSetup then limits
     * playback to the item's start and end positions.
     */
    private boolean isDemo;
    /**
     * Last value reported by onPlayerStateChanged; the play/pause button toggles against it and
     * onProgress ignores ticks while it is false.
     */
    private boolean playWhenReady;
    private String contentUri;
    private VideoUsageRecorder usageRecorder;
    private UsageRecorder mUsageRecorder;
    /**
     * Last position reported while playing; onLoaded seeks here, so a reload after a restart
     * resumes from it.
     */
    private int currentPosition = 0;

    private SeekBar mSeekBar;
    private Button mPlayPauseButton;
    private String mVideoId;
    /**
     * Kept after the first load so a later initialization reloads the same parameters without
     * fetching a new password.
     */
    private VdoPlayer.VdoInitParams vdoParams;
    private TextView mCurrentTimeView;
    /**
     * Set by onRestart and consumed by onResume to initialize the player fragment again.
     */
    private boolean isRestart;
    /**
     * Limits updateViewCount to one increment per instance, however many times the video loads.
     */
    private boolean isViewCountUpdated;
    private AccessInfo accessInfo;

    /**
     * Inflates the player layout into the container, adds the player fragment and finds the
     * controls. The play/pause button stays disabled until the player has initialized.
     */
    public VideoCipherPlayer(String videoId, Activity activity, ViewGroup container, AccessInfo accessInfo) {
        this.mActivity = activity;
        mVideoId = videoId;
        this.accessInfo = accessInfo;
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view = inflater.inflate(R.layout.player_layout, container);
        mPlayerlayout = view.findViewById(R.id.vdo_player_layout);

        addPlayerFragment();
        mControlsView = mPlayerlayout.findViewById(R.id.controls);
        mSeekBar = (SeekBar) mControlsView.findViewById(R.id.seek_bar);
        mPlayPauseButton = (Button) mControlsView.findViewById(R.id.play_pause);
        mCurrentTimeView = (TextView) mControlsView.findViewById(R.id.current_time);
        mPlayPauseButton.setEnabled(false);

        // Each touch-down shows or hides the controls; returning true consumes the whole gesture,
        // so the touch does not reach views below.
        mPlayerlayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlViewVisibility();
                }
                return true;
            }
        });

        // Hides the controls five seconds after construction; after that only a touch brings them
        // back.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mControlsView.setVisibility(View.GONE);
            }
        }, 5000);

    }

    /**
     * The fragment is added to the inflated container right away, so start can call initialize on
     * it later without a null check.
     */
    private void addPlayerFragment() {
        FragmentManager fragmentManager = mActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        playerFragment = new VdoPlayerFragment();
        fragmentTransaction.add(R.id.vdo_fragment_container, playerFragment);
        fragmentTransaction.commit();
    }

    private void removePlayerFragment() {
        if (playerFragment != null) {
            FragmentManager fragmentManager = mActivity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(playerFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Switches only between VISIBLE and GONE; if the view is INVISIBLE it stays unchanged.
     */
    private void toggleControlViewVisibility() {
        if (mControlsView.getVisibility() == View.VISIBLE) {
            mControlsView.setVisibility(View.GONE);
        } else if (mControlsView.getVisibility() == View.GONE) {
            mControlsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before the player initializes, because onInitializationSuccess and close use both
     * recorders without null checks.
     */
    public void setUsageRecording(String googleVideoId, String type) {
        contentUri = googleVideoId;
        usageRecorder = new VideoUsageRecorder(mActivity, googleVideoId, type);
        mUsageRecorder = new UsageRecorder(mActivity);
    }

    private static boolean isActivityFinished() {
        Activity activity = null;
        if (activity instanceof Activity) {
            return (activity.isFinishing() || activity.isDestroyed());
        } else {
            return false;
        }
    }

    /**
     * Runs on the UI thread because callers include player callbacks and the start of the password
     * task. The dialog is created once and reused, so repeated buffering events do not stack
     * dialogs.
     */
    private void showProgressDialog() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pDial == null) {
                    pDial = ProgressDialog.show(mActivity, null, "Streaming video. Please wait..!");
                }
                // Back may cancel the dialog, but touching outside it may not.
                pDial.setCancelable(true);
                if (!pDial.isShowing()) {
                    pDial.show();
                }
                pDial.setCanceledOnTouchOutside(false);
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must choose one of the two buttons.
     */
    private void showWarningDialog(String msg, String posMsg, DialogInterface.OnClickListener posLnr, String negMsg,
                                   DialogInterface.OnClickListener negLnr) {
        AlertDialog alDlg = new AlertDialog.Builder(mActivity).setTitle(null).setMessage(msg)
                .setPositiveButton(posMsg, posLnr).setNegativeButton(negMsg, negLnr).show();
        alDlg.setCancelable(false);
    }

    /**
     * Grants full access inside the date window, falls back to demo access while numberOfTimes
     * exceeds viewCount, and otherwise offers a purchase. For example, numberOfTimes 3 and
     * viewCount 2 outside the window set demo mode, while 3 and 3 show the dialog. With a null
     * accessInfo it returns false and shows nothing.
     */
    private boolean hasAccess() {
        long currentTime = TimeSynchronizer.getInstance(mActivity).getTodayDate();
        if (accessInfo != null) {
            // The stored start and end dates are multiplied by 1000 to match the unit of the
            // synchronised time; both bounds are inclusive.
            if (accessInfo.startDate * 1000L <= currentTime && currentTime <= accessInfo.endDate * 1000L) {
                return true;
            } else if (accessInfo.numberOfTimes > accessInfo.viewCount) {
                isDemo = true;
                return true;
            } else {
                dismissProgressDialog();
                showWarningDialog(
                        "Either access to this item has been expired or you do not have access to this item. Please click buy to purchase this item.",
                        "Buy", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The application context is used with NEW_TASK, so the store
                                // still opens when the current activity finishes on the next line.
                                Intent intent = new Intent(IgnitorApplication.getContext(), StoreFragmentActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                IgnitorApplication.getContext().startActivity(intent);
                                mActivity.finish();
                            }
                        }, "No thanks", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mActivity.finish();
                            }
                        });

            }
        }
        return false;
    }

    /**
     * Outside demo mode this always returns false. In demo mode a time before startPosition or
     * after endPosition shows the demo dialog and pauses playback. It returns true so the progress
     * and seek handlers stop before moving the bar or the player.
     */
    private boolean demoSetup(long time) {
        if (isDemo) {
            // if the passed time is outside the demo range then we need to
            // show demo dialog

            if ((accessInfo.startPosition > time || accessInfo.endPosition < time)) {
                // The dialog is built once and reused, so the frequent progress ticks past the
                // limit do not open several dialogs.
                if (demoDialog == null) {
                    demoDialog = new AlertDialog.Builder(mActivity).setMessage("Demo ends here. Please purchase the video")
                            .setPositiveButton("Purchase", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            }).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mActivity.finish();
                                }
                            }).create();
                }
                if (!demoDialog.isShowing()) {
                    demoDialog.show();
                }
                mPlayer.setPlayWhenReady(false);
                return true;

            }

        }
        return false;
    }

    /**
     * An empty or null id stops early with a toast. A completed download only shows a toast, so a
     * video is played only by streaming. Without network a plain message dialog appears.
     */
    public void start() {
        if (mVideoId == null || mVideoId.isEmpty()) {
            Toast.makeText(mActivity, "Not a valid videoId", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "videoid-" + mVideoId);
        if (hasAccess()) {
            Log.d(TAG, "videoid-" + mVideoId + " hasaccess");

            if (isOfflineVideoReady()) {
                Log.d(TAG, "videoid-" + mVideoId + " play offline");
                Toast.makeText(mActivity, "Offline player not avaialable at this time", Toast.LENGTH_SHORT).show();
            } else if (NetworkUtils.hasNetworkConectivity(mActivity)) {
                Log.d(TAG, "videoid-" + mVideoId + " stream");
                // Player setup continues asynchronously in onInitializationSuccess or
                // onInitializationFailure.
                playerFragment.initialize(this);
            } else {
                showDialog("Unable to connect internet. Please check your network connection");
            }
        }

    }

    private void showDialog(String msg) {
        DialogInterface.OnClickListener lnr = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton("Ok", lnr).create().show();
    }

    /**
     * Counts a video as available offline only when its download record's status equals
     * "completed".
     */
    private boolean isOfflineVideoReady() {
        VdoDownloadModel model = VdoDownloadManger.findByVideoId(mVideoId);
        return model != null && model.downloadStatus.equals("completed");
    }

    /**
     * Changes only the button icon; playback itself is controlled through setPlayWhenReady.
     */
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

    /**
     * Fetches the password off the UI thread and loads the player on the UI thread in
     * onPostExecute. The progress dialog stays up on success and is dismissed later by onLoaded or
     * an error callback.
     */
    private void getOtpAndStartPlayer(final VdoPlayer player) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                final String id = mVideoId;
                String otp = RalroNiaAPIAdapter.getOtpForVideoId(id);
                return otp;
            }

            @Override
            protected void onPostExecute(String otp) {
                super.onPostExecute(otp);
                if (otp != null && !otp.isEmpty()) {
                    Log.d(TAG, "Video id: " + mVideoId);
                    Log.d(TAG, "videoid-" + mVideoId + " received otp");
                    // The video id is wrapped in a small JSON-like object and Base64 encoded as
                    // the playback info that goes with the password.
                    String videoDetails = "{ videoId:\"" + mVideoId + "\" }";
                    String playbackInfo = null;
                    try {
                        playbackInfo = Base64.encodeToString(videoDetails.getBytes("UTF-8"), Base64.DEFAULT);
                        vdoParams = VdoPlayer.VdoInitParams.createParamsWithOtp(otp, playbackInfo);
                        player.load(vdoParams);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(mActivity, "Otp not received" + mVideoId, Toast.LENGTH_SHORT).show();
                    Log.d(TAG, "Otp not received-videoid-" + mVideoId);
                    logVideoInfo();
                }
            }
        }.execute();
    }

    private void logVideoInfo() {
        Log.d(TAG, mVideoId);
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void dismissProgressDialog() {
        if (pDial != null && pDial.isShowing()) {
            pDial.dismiss();
        }
    }

    /**
     * Demo limits are checked for every change, including those set by code. Only user drags
     * record the segment watched up to the player's current time, start a new segment at the
     * chosen position and seek the player there.
     */
    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
        Log.d(TAG, "videoid-" + mVideoId + " progresschanged");
        Log.d(TAG, "onProgressChanged:progress: " + progresValue);
        if (demoSetup(progresValue)) {
            return;
        }
        if (fromUser) {
            isSeeking = true;
            endDuration = mPlayer.getCurrentTime();
            usageRecorder.updateUsage(startDuration, endDuration);
            startDuration = progresValue;
            setPlayerTime(progresValue);
            mPlayer.seekTo(progresValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Restores the player after onRestart; clearing playWhenReady keeps progress ticks ignored
     * until the player reports that it plays again.
     */
    public void onResume() {
        if (isRestart) {
            isRestart = false;
            playWhenReady = false;
            playerFragment.initialize(this);
        }
    }

    public void onStop() {
        close();
    }

    public void onBackPressed() {
        close();
    }

    public void onDestroy() {
        close();
    }

    /**
     * Reads the final position before dropping the player, then closes the last segment and ends
     * both recordings. Clearing mPlayer makes later calls to close do nothing, so onStop,
     * onBackPressed and onDestroy can all call it. Any exception during recording is caught and
     * printed.
     */
    public void close() {
        try {
            if (mPlayer != null) {
                endDuration = mPlayer.getCurrentTime();
                mPlayer = null;
                usageRecorder.updateUsage(startDuration, endDuration);
                mUsageRecorder.stopAndAddUsageEntry(contentUri, null, AltelinCatalog.getinstance().getCurrentBook()
                        .getBookId(), "videocipher", "animation");
                usageRecorder.endUsage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getVideoFolderPath(String videoId) {
        String path = IgnitorApplication.getContext().getFilesDir().getAbsolutePath() + "/" + videoId;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Only marks the restart; the player is initialized again in onResume.
     */
    public void onRestart() {
        isRestart = true;
    }

    public void onPause() {

    }

    public View getmPlayerlayout() {
        return mPlayerlayout;
    }

    /**
     * Increments the stored view count and saves it, which lowers the demo views left that
     * hasAccess checks next time.
     */
    public void updateViewCount() {
        if (!isViewCountUpdated) {
            isViewCountUpdated = true;
            accessInfo.viewCount++;
            AccessControlManager.update(accessInfo);
        }
    }

    public void setVideoId(String videoId) {
        mVideoId = videoId;
    }

    /**
     * Stores the player, subscribes to its events, starts both usage recordings and sets the seek
     * bar maximum to the duration in milliseconds. It then loads the video, fetching a password
     * first if no earlier parameters exist.
     */
    @Override
    public void onInitializationSuccess(VdoPlayer.PlayerHost playerHost, final VdoPlayer player, boolean wasRestored) {
        Log.d(TAG, "success");
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationSuccess");

        mPlayer = player;
        mPlayer.addPlaybackEventListener(this);
        // formatElapsedTime takes seconds, so the millisecond duration is divided by 1000; a
        // duration of 125000 ms gives "00:00/02:05".
        String time = DateUtils.formatElapsedTime(mPlayer.getDuration() / 1000);
        mCurrentTimeView.setText("00:00/" + time);
        usageRecorder.startUsage((int) mPlayer.getDuration());
        mUsageRecorder.startUsageRecording();
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setMax((int) mPlayer.getDuration());
        mPlayPauseButton.setEnabled(true);
        if (vdoParams == null) {
            getOtpAndStartPlayer(player);
        } else {
            mPlayer.load(vdoParams);
        }
    }

    /**
     * Reports the error and closes the progress dialog; the controls stay disabled because the
     * player was never stored.
     */
    @Override
    public void onInitializationFailure(VdoPlayer.PlayerHost playerHost, ErrorDescription errorDescription) {
        Log.e(TAG, "onInitializationFailure: errorCode = " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, "initialization failure: " + errorDescription.errorMsg, Toast.LENGTH_LONG).show();
        Log.d(TAG, "videoid-" + mVideoId + " onInitializationFailure");
        dismissProgressDialog();
    }

    // playback event listeners

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Every transition to not playing closes the segment at the current time and starts the
        // next one there, so pause and resume produce separate usage entries.
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
        } else {
            mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
            endDuration = mPlayer.getCurrentTime();
            usageRecorder.updateUsage(startDuration, endDuration);
            startDuration = endDuration;
        }
        switch (state) {

            case 2: // buffering
                isBuffering = true;
                Log.d(TAG, (isBuffering ? "buffering started" : "buffering stopped"));
                if (isBuffering) {

                    showProgressDialog();
                }
                break;
            case 3: // ready
                isBuffering = false;
                dismissProgressDialog();
                break;
        }

    }

    @Override
    public void onSeekTo(long timeSec) {
        Log.i(TAG, "onSeekTo: " + String.valueOf(timeSec) );
    }

    /**
     * Demo limits are checked first so playback past the allowed range stops. Ticks while paused
     * are ignored; otherwise the position is saved, the bar is moved and the label is updated.
     */
    @Override
    public void onProgress(long progress) {
        if (demoSetup(progress)) {
            return;

        }
        if (!playWhenReady) {
            return;
        }
        currentPosition = (int) progress;
        mSeekBar.setProgress(currentPosition);
        setPlayerTime(currentPosition);

    }

    /**
     * Shows the given position against the total duration, for example "01:05/02:05".
     */
    private void setPlayerTime(int progressValue) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(digitalClockTime(progressValue)).append("/").append(digitalClockTime((int) mPlayer.getDuration()));
        mCurrentTimeView.setText(buffer);
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds, showing hours only when nonzero and
     * padding each part to two digits. For example, 3725000 becomes 3725 s, one hour, 125 s, two
     * minutes, five seconds, "01:02:05"; 65000 gives "01:05" and 0 gives "00:00". Hours of 10 or
     * more are shown without padding.
     */
    static String digitalClockTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        seconds -= hours * 60 * 60;
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        String s = "";
        if (hours > 0) {
            if (hours < 10) {
                s += "0" + hours + ":";
            } else {
                s += hours + ":";
            }
        }
        if (minutes > 0) {
            if (minutes < 10) {
                s += "0" + minutes + ":";
            } else {
                s += minutes + ":";
            }
        } else {
            s += "00" + ":";
        }
        if (seconds < 10) {
            s += "0" + seconds;
        } else {
            s += seconds;
        }
        return s;
    }

    @Override
    public void onTracksChanged(Track[] videoTracks, Track[] audioTracks) {
        Log.i(TAG, "onTracksChanged");
    }

    /**
     * Shows how far the video is buffered on the same millisecond scale as the main progress.
     */
    @Override
    public void onBufferUpdate(long bufferTimeMillis) {
        mSeekBar.setSecondaryProgress((int) bufferTimeMillis);
    }

    @Override
    public void onPlaybackSpeedChanged(float speed) {
        Log.i(TAG, "onPlaybackSpeedChanged " + speed);
    }

    /**
     * Shows the progress dialog while the player fetches the video; onLoaded or an error callback
     * dismisses it.
     */
    @Override
    public void onLoading(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoading");
        showProgressDialog();
    }

    /**
     * Enables the controls only after a successful load, then resumes at the last saved position
     * and starts playback. It counts one view, which updateViewCount limits to once per instance.
     */
    @Override
    public void onLoaded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onLoaded");
        dismissProgressDialog();
        mSeekBar.setMax((int) mPlayer.getDuration());
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlayPauseButton.setEnabled(true);
        mPlayer.seekTo(currentPosition);
        mPlayer.setPlayWhenReady(true);
        setPlayerTime(0);
        updateViewCount();
        // Does nothing while mPlayer is null, for example after close. Otherwise it flips playback
        // against the last reported state; the icon changes later when onPlayerStateChanged
        // reports the new state.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    // VdoPlayer is not initialized
                    return;
                }

                if (playWhenReady) {
                    mPlayer.setPlayWhenReady(false);
                } else {
                    mPlayer.setPlayWhenReady(true);
                }
            }
        });

    }

    /**
     * Shows the error and closes the progress dialog; the controls keep whatever state they had.
     */
    @Override
    public void onLoadError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.i(TAG, "onLoadError");
        Toast.makeText(mActivity, errorDescription.toString(), Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onMediaEnded(VdoPlayer.VdoInitParams vdoInitParams) {
        Log.i(TAG, "onMediaEnded");
    }

    /**
     * Playback errors are shown as a short toast, and the progress dialog is closed so it does not
     * stay on screen.
     */
    @Override
    public void onError(VdoPlayer.VdoInitParams vdoInitParams, ErrorDescription errorDescription) {
        Log.e(TAG, "onError code " + errorDescription.errorCode + ": " + errorDescription.errorMsg);
        Toast.makeText(mActivity, errorDescription.errorMsg, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

}
