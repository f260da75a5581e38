/*
 * Plays a video inside the page through an FFmpeg player, with a seek bar, a play/pause button and
 * an elapsed/total time label. start resolves the file path and its decryption key, passes both to
 * the player, and then checks shared preferences for a saved position, offering to resume from it.
 * The player reports back through the FFmpegListener callbacks, which set mPlay and the button
 * icon. resumePause is the toggle used by the button, by a finished load, by completion and by the
 * resume paths. Watched intervals become milestones in a Session that onPause stores with the
 * usage entry, and close saves the position under contentId.
 */
package com.altelin.android.content.manager;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.appunite.ffmpeg.FFmpegDisplay;
import com.appunite.ffmpeg.FFmpegError;
import com.appunite.ffmpeg.FFmpegListener;
import com.appunite.ffmpeg.FFmpegPlayer;
import com.appunite.ffmpeg.FFmpegStreamInfo;
import com.appunite.ffmpeg.NotPlayingException;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InPlaceIgnVideo extends AbstractInplaceContentPlayer implements View.OnClickListener, FFmpegListener,
		SeekBar.OnSeekBarChangeListener {

	private View mControlsView;
	private SeekBar mSeekBar;
	private FFmpegPlayer mMpegPlayer;
	private String key = "testtest"; 
	private View mVideoView;
	private Button mPlayPauseButton;
	private boolean mPlay;
	/**
	 * Last playback position reported by onFFUpdateTime, in microseconds; it is divided by 1000
	 * twice wherever seconds are needed.
	 */
	private long mCurrentTimeUs;
	/**
	 * Set once per playback from the first time update, and cleared again when the video
	 * completes.
	 */
	private long mTotalVideoDurationSeconds;
	private Session session;
	private ProductiveUsageEntry usage;
	private int mAudioStreamNo = -1;
	/**
	 * Passed to the player as the subtitle stream; the "None" subtitle row built in
	 * onFFDataSourceLoaded uses the same -2.
	 */
	private int mSubtitleStreamNo = -2;
	private boolean showBar;
	private ProgressDialog pDial;
	private static final String[] PROJECTION = new String[] { MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media._ID, };
	private String TAG = "IgnVideoPlayer - ";
	private static String VIDEO_STATE_PREFERENCES = "Video_State_Preferences";
	private SharedPreferences sharedpreferencesState;
	private boolean iSVideoCompleted;
	/**
	 * Microseconds read from preferences; the stored value is -1 for a finished video, so only a
	 * positive value triggers the resume prompt.
	 */
	private long savedStateTime;
	/**
	 * Set by onPause, so that onResume reloads and seeks, and so that the next onFFSeeked toggles
	 * playback once and clears it.
	 */
	private boolean isHomeButtonClicked = false;
	private boolean isMaxVideoLengthSet = false;
	
	private boolean isRandom =false;
	private TextView currentTime;
	private int height , width;
	/**
	 * Start in seconds of the interval being watched; it moves to the new position on each user
	 * seek.
	 */
	private long start_duration = 0;
	public InPlaceIgnVideo(IInPlaceConsumer incontroller, Content incontent) {
		super(incontroller, incontent, Type.IGN_VIDEO_PLAYER);
	}

	@Override
	public void initialize() {
		super.initialize();
		// The views looked up below come from this inflated layout, so the lookups must follow
		// this call.
		LayoutInflater.from(mActivity).inflate(R.layout.simple_ign_video_layout, inPlaceHolder);
		mSeekBar = (SeekBar) mActivity.findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		pDial = new ProgressDialog(mActivity);
		pDial.setMessage("Loading ...");
		pDial.setCancelable(false);
		
		mPlayPauseButton = (Button) mActivity.findViewById(R.id.play_pause);
		mPlayPauseButton.setOnClickListener(this);

		currentTime = (TextView) mActivity.findViewById(R.id.current_time);

		mControlsView = mActivity.findViewById(R.id.controls);
		mVideoView = mActivity.findViewById(R.id.video_view);
		mVideoView.setOnClickListener(this);
		// The video view must implement FFmpegDisplay, because the player draws into it.
		mMpegPlayer = new FFmpegPlayer((FFmpegDisplay) mVideoView, mActivity);
		mMpegPlayer.setMpegListener(this);
		setPlayerMode(Mode.NORMAL);

		
		freezeLivePage();
	}

	@Override
	public void start() {
		super.start();
		setDataSource();
		setVideoStatePreferences();
	}

	private void setDataSource() {
		String localPath = null;
		try {
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				// With encrypted content, the file path and the key both come from the returned
				// EncContentInfo rather than from the plain file.
				EncContentInfo eci = NCISNew.handleNCISDynamicFilePath(new File(filePath), withoutSrc(filePath), mContent.isPackage() , mActivity);
				localPath = eci.getOfsFilePath();
				byte[] ignKey = eci.getEncKey();
				
				// Keys of up to 8 bytes are used as raw characters; longer keys become unsigned
				// hex. BigInteger drops leading zero bytes, so a 16-byte key that starts with 0x00
				// gives 30 hex digits, and fixKey pads it back to 32.
				if(ignKey.length <= 8) {
					key = new String(ignKey);
				} else {
					key = new BigInteger(1, ignKey).toString(16);
					fixKey();
				}
				
				
			} else {
				localPath = filePath;
				File keyFile = new File(FileUtils.getFilePathWithoutExtension(filePath) + ".ign_key");
				// With no sibling key file, the field falls back to its default key string.
				if (!keyFile.exists())
					key = "testtest";
				else {
					key = FileUtils.getFileData(keyFile).trim();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			new AlertDialog.Builder(mActivity).setTitle(R.string.app_name)
					.setMessage(String.format(mActivity.getResources().getString(R.string.main_could_not_open_stream),
							e.getMessage())).show();
		}

		// localPath stays null only when a FileNotFoundException was caught, and in that case the
		// player is never given a source.
		if (localPath != null)
			setDataSource(localPath);
		
		// Reuses the stored usage entry for this content and book, or creates a new one keyed by
		// contentId; onFFUpdateTime and onPause both dereference usage, so it must be set here
		// first.
		usage= ProductiveUsageEntry.getProductiveUsage(mActivity, this.contentId, AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(usage==null){
			usage = new ProductiveUsageEntry(mActivity);
			usage.uri = this.contentId;
		}
	}

	private void setDataSource(String localPath) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("ass_default_font_path", new File(new File("/mnt/sdcard"), "DroidSansFallback.ttf").getAbsolutePath());
		args.put("ignkey", key);
		
		// Shows the play icon and clears mPlay so the first resumePause after loading starts
		// playback.
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
		
		System.out.print(" loading file : path : " + localPath);
		// The -1 selects the player's default video stream; the audio and subtitle choices come
		// from the fields.
		mMpegPlayer.setDataSource(localPath, args, -1, mAudioStreamNo, mSubtitleStreamNo);
	}
	
	// Left-pads the hex key with zeros to 32 characters.
	private void fixKey() {
		// Keys already 32 or more characters long pass through unchanged, for example a 20-byte
		// key giving 40 hex digits.
		String tmpKey = key ;
		int keyLen = tmpKey.length();
		String tmpFiller = "";
		if(keyLen<32) {
			for(int i=0;i<32 - keyLen;i++)
				tmpFiller = tmpFiller + "0";
		}
		tmpKey = tmpFiller + tmpKey;
		key = tmpKey;
	}

	public void resumePause()
	{
		Log.d(TAG, "Resume or Pause");
		// The button stays disabled until onFFResume or onFFPause re-enables it, which blocks
		// double toggles while the player is switching.
		mPlayPauseButton.setEnabled(false);
		if (mPlay) {
			Log.d(TAG, "Pausing...");
			mMpegPlayer.pause();
		} else {
			Log.d(TAG, "Resuming...");
			mMpegPlayer.resume();
			displaySystemMenu(true);
		}
		// mPlay flips at once, before the player confirms; the callbacks later set it again to the
		// confirmed state.
		mPlay = !mPlay;
	}
	
	private void displaySystemMenu(boolean display) {
		// API 14 and above uses the status bar flags, 11 to 13 uses the system UI flags, and older
		// versions leave system UI untouched.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displaySystemMenu14(display);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			displaySystemMenu11(display);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void displaySystemMenu14(boolean display) {
		if (display) {
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displaySystemMenu11(boolean display) {
		if (display) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}


	@Override
	public void onFFDataSourceLoaded(FFmpegError err, FFmpegStreamInfo[] streams) {
		// On a load error only the message dialog is shown, and the controls stay as they were.
		if (err != null) {
			String message = String.format(mActivity.getResources().getString(R.string.main_could_not_open_stream),
					err.getMessage());
			new AlertDialog.Builder(mActivity).setTitle(R.string.app_name).setMessage(message)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}).show();
			return;
		}

		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mControlsView.setVisibility(View.VISIBLE);
		currentTime.setVisibility(View.VISIBLE);
		
		MatrixCursor audioTrack = new MatrixCursor(PROJECTION);
		MatrixCursor subtitleTrack = new MatrixCursor(PROJECTION);
		// Builds audio and subtitle track tables, naming each stream by its display language, or
		// by the unknown string when the stream has no locale.
		subtitleTrack.addRow(new Object[] { "None", -2 });
		for (FFmpegStreamInfo streamInfo : streams) {
			FFmpegStreamInfo.CodecType type = streamInfo.getMediaType();
			Locale locale = streamInfo.getLanguage();
			String language;
			if (locale == null) {
				language = mActivity.getString(R.string.unknown);
			} else {
				language = locale.getDisplayLanguage();
			}
			if (FFmpegStreamInfo.CodecType.AUDIO.equals(type)) {
				audioTrack.addRow(new Object[] { language, streamInfo.getStreamNumber() });
			} else if (FFmpegStreamInfo.CodecType.SUBTITLE.equals(type)) {
				subtitleTrack.addRow(new Object[] { language, streamInfo.getStreamNumber() });
			}
		}

		// mPlay is false after setDataSource, so this call starts playback as soon as the source
		// is ready.
		resumePause();
		audioTrack.close();
		subtitleTrack.close();
		
	}

	@Override
	public void onFFResume(NotPlayingException err) {
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
		mPlayPauseButton.setEnabled(true);

		displaySystemMenu(false);
		mPlay = true;
	}

	@Override
	public void onFFPause(NotPlayingException err) {
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
	}

	@Override
	public void onFFStop() {
	}

	@Override
	public void onFFUpdateTime(long time, long duration , boolean isVideoCompleted) {
		if(!isMaxVideoLengthSet) {
			// The duration arrives in microseconds: 125,000,000 gives a seek bar maximum of 125
			// seconds.
			mTotalVideoDurationSeconds = duration / 1000 / 1000;
			mSeekBar.setMax((int) mTotalVideoDurationSeconds);
			isMaxVideoLengthSet = true;
		}
		mCurrentTimeUs = time;
		iSVideoCompleted = isVideoCompleted;
		// Only the first known duration is stored on the usage entry, in seconds.
		if(usage.duration==0)
			usage.duration = mTotalVideoDurationSeconds;
		
		int newProgress = (int) (time / 1000 / 1000);
		
		// setProgress also fires onProgressChanged, with fromUser false, which refreshes the time
		// label.
		mSeekBar.setProgress(newProgress);
		
		// On completion, playback is toggled to paused and the next update sets the seek bar
		// maximum again.
		if(isVideoCompleted) {
			isMaxVideoLengthSet = false;
			resumePause();
		}	
		
	}

	@Override
	public void onFFSeeked(NotPlayingException err) {
		// Dismisses the progress dialog shown before each seek.
		if (pDial != null) {
			pDial.dismiss();
			if (isHomeButtonClicked) {				
				resumePause();
				isHomeButtonClicked = false;
			}			
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			int i = v.getId();
			if (i == R.id.play_pause) {
				resumePause();
			} else if (i == R.id.scale_type) {
				// Scale type has no action.
			} else if (i == R.id.video_view) {
				// Each tap on the video toggles both control bars between visible and invisible.
				if (showBar) {
					mControlsView.setVisibility(View.INVISIBLE);
					topControlBar.setVisibility(View.INVISIBLE);
					
				} else {
					mControlsView.setVisibility(View.VISIBLE);
					topControlBar.setVisibility(View.VISIBLE);
				}
				showBar = !showBar;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Example: progress 65 with 125 total seconds gives "01:05/02:05".
		currentTime.setText(getDurationString(progress, (int) mTotalVideoDurationSeconds));
		
		if (fromUser) {
			// Before a user seek, the interval watched so far, from start_duration to the current
			// second, is closed as a milestone. Watching from 0 to 40 s and then dragging to 90 s
			// records [0, 40], and the next interval starts at 90.
			updateMileStone(start_duration , mCurrentTimeUs / 1000 /1000);
			
			start_duration = progress;
			
			if (pDial != null) {
				pDial.show();
			}
			// Progress is in seconds, and the player seeks in microseconds.
			mMpegPlayer.seek((long) progress * 1000 * 1000);
		}
		if(Constants.BUILD_NAME == BuildName.GT) {
			int seconds =	progress %60;
			if(seconds<=5) {
				if(!isRandom) {
					isRandom = true;
					if(width>20) {
						width = width - 20;
					}
					if(height > 20) {
						height = height - 20;
					}
				}
			} else {
				isRandom = false;
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void updateMileStone(Long start, Long end){
		System.out.println("start: "+start+", end: "+end);
		// Reuses the usage entry's existing milestones if present, otherwise starts a new Session.
		if(session==null)
			session = this.usage.getMileStone();
		if(session==null)
			session = new Session();
		
		// Reversed intervals, for example after seeking backwards before any update arrives, are
		// dropped, and so are negative bounds.
		if(end<start){}
		else if(end>=0&&start>=0){
			Long []newMileStone = new Long[2];
			newMileStone[0] = start;
			newMileStone[1] = end;
			
			session.addMileStone(newMileStone);
		}
	}
	private String getDurationString(int durationInSeconds, int totalSeconds) {
		return handleNumber((durationInSeconds / 60)) + ":" + handleNumber((durationInSeconds % 60)) + "/" + handleNumber(totalSeconds / 60) + ":"
				+ handleNumber(totalSeconds % 60);
	}

	private String handleNumber(int number) {
		// Pads single digits with a leading zero, so 7 gives "07" and 12 gives "12".
		return (number < 10) ? "0" + number : "" + number;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "On pause");
		// Closes the current interval and stores the session with the usage entry before pausing.
		updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
		usage.updateProductiveUsage(mActivity,session,AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(mPlay) {
			resumePause();
		}
		isHomeButtonClicked = true;
		super.onPause();
	}
	
	private void saveVideoState() {
		SharedPreferences.Editor  editor = sharedpreferencesState.edit();
		if(iSVideoCompleted) {
			// A finished video is stored as -1, so the next start does not prompt to resume.
			editor.putLong(contentId, -1);
		} else {
			editor.putLong(contentId, mCurrentTimeUs);
		}
		
		editor.commit();
	}

	private void setDataSourceAndResumeState() {
		setDataSource();
		if(pDial !=null)
			pDial.show();
		// Seeks to the position last reported before onPause; onFFSeeked then dismisses the dialog
		// and toggles playback.
		mMpegPlayer.seek(mCurrentTimeUs);
		resumePause();
	}
	
	private void setVideoStatePreferences(){
		// Entries are keyed by contentId.
		sharedpreferencesState = mActivity.getSharedPreferences(VIDEO_STATE_PREFERENCES, Context.MODE_PRIVATE);
		if(sharedpreferencesState.contains(contentId)) {
			savedStateTime = sharedpreferencesState.getLong(contentId, -1);
		}
		if(savedStateTime>0) {
			// Both dialog buttons call resumePause again, toggling playback a second time after
			// this toggle.
			resumePause();
			new AlertDialog.Builder(mActivity)
			.setCancelable(false)
			.setTitle("IGNITOR video player")
			.setMessage("Do you want to resume the video?")
			.setPositiveButton("Resume", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(pDial !=null)
						pDial.show();
					mMpegPlayer.seek(savedStateTime);
				 	resumePause();
				}
			}).setNegativeButton("Restart", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					resumePause();					
				}
			}).show();
		} 
	}
	
	@Override
	public void onResume() {
		// A completed video is not reloaded when the activity returns.
		if(isHomeButtonClicked && !iSVideoCompleted) {
			setDataSourceAndResumeState();
		}
		super.onResume();
	}
	
	@Override
	public void close() {
		// The listener is detached first, so no callbacks reach the views while the player stops.
		mMpegPlayer.setMpegListener(null);
		mMpegPlayer.stop();
		mControlsView.setVisibility(View.GONE);
		// Saves the last position, or -1 if finished, under contentId for the next start.
		saveVideoState();
		super.close();
	}
	
	@Override
	public void setPlayerMode(Mode mode) {
		super.setPlayerMode(mode);
		if(mVideoView!=null) {
			Point parentSize = mController.getParentSize();
			final int parentHeight = parentSize.y;
			final int parentWidth = parentSize.x;
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVideoView.getLayoutParams();
			int currentOrientation = mActivity.getResources().getConfiguration().orientation;
			if(mode == Mode.FULL_SCREEN) {
				if(currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait full screen, the video gets a 4:3 box that fills the width and
					// is centered vertically: a 1080x1920 parent gives a height of 810 and top and
					// bottom margins of 555.
					final int originalHeight = parentWidth * 3 / 4;
					layoutParams.leftMargin = (parentWidth - parentWidth) / 2;
					layoutParams.rightMargin = layoutParams.leftMargin;
					layoutParams.topMargin = (parentHeight - originalHeight) / 2;
					layoutParams.bottomMargin = layoutParams.topMargin;
				} else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
					layoutParams.leftMargin = 0;
					layoutParams.rightMargin = 0;
					layoutParams.topMargin = 0;
					layoutParams.bottomMargin =0;
				}

			} else {
				layoutParams.leftMargin = 0;
				layoutParams.rightMargin = 0;
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin =0;
			}
		}
		
		inPlaceFrameLayout.requestLayout();
		
	}
}
