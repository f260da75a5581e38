/*
 * Shows an audio panel at the bottom of the activity's audio container, plays one mp3 file through
 * a MediaPlayer and records usage for it. Callers construct it, call initialize() to inflate and
 * wire the panel, then call start() to create the player, play, and begin usage recording;
 * playMp3() relies on the seek bar, label and button that initialize() finds. A background poller
 * pushes the position to the seek bar once a second, and onProgressChanged turns seek bar changes
 * into the time label and, for user drags, into seeks. The mp field is null whenever no player is
 * live, which start(), stopAudio(), onPause() and onResume() test. Closing, by the close button or
 * at the end of the track, stops and releases the player, writes a usage entry and removes the
 * panel.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.Session;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.lib.UsageRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Plays an mp3 file in an in-place audio panel.
 */
public class AudioPlayer implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener {

	private String bookID;
	private String mtopicName;
	/**
	 * Null until start() and again after stopAudio(); the poller compares its captured player
	 * against this field to know when to stop.
	 */
	private MediaPlayer mp;
	private int timeToHideDisplay = 0;
	/**
	 * Latest position in whole seconds, written by the poller thread and read by the runnable it
	 * posts to the UI thread.
	 */
	private	int pos = 0;
	private	Thread thread = null;


	private final Activity mActivity;
	private final ContentItem mContent;
	private final String filePath;
	private final String contentId;
	private final String bookId;

	private ViewGroup mLayoutContainer;
	private View mAudioLayout;
	private TextView currentTime;
	private ImageButton mPlayPauseButton,  close;
	private Session session;
	private SeekBar mSeekBar;
	/**
	 * Both positions are in whole seconds and match the seek bar's progress and max.
	 */
	private long mp3CurrentPositionSeconds;
	private long mp3TotalDurationSeconds;

	protected UsageRecorder mUsageRecorder;
	protected String mContentUri = "";
	protected String mFilePath = "";
	protected String mClassType = "";
	/**
	 * Gates both the start of usage recording in start() and the entry written by
	 * updateUsageRecording().
	 */
	protected boolean mAllowRecording = true;


	/**
	 * Only stores references; no view or player exists until initialize() and start() run.
	 */
	public AudioPlayer(Activity activity, ContentItem content, String topicName,
			String filePath) {
		this.mtopicName = topicName;
		this.mActivity = activity;
		this.mContent = content;
		this.filePath = filePath;
		this.contentId = content.getUri();
		this.bookId = content.getBookId();
	}

	public void initialize() {
		// Any exception during setup is caught and not rethrown, so a caller cannot tell from here
		// whether the panel was built.
		try {
			this.mUsageRecorder = new UsageRecorder(mActivity);
			mContentUri = mContent.getUri();
			mFilePath = filePath;
			mClassType = "audio";
			bookID = mContent.getBookId();
			// Inflated without a parent; its layout parameters are supplied when it is added to
			// the container below.
			mAudioLayout = mActivity.getLayoutInflater().inflate(R.layout.in_place_audio, null);

			mLayoutContainer = (ViewGroup) mActivity.findViewById(R.id.audio_container);
			// The panel spans the container's width, wraps its own height and is pinned to the
			// bottom centre.
			FrameLayout.LayoutParams layoutPrams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mLayoutContainer.addView(mAudioLayout, layoutPrams);

			// These two labels are looked up on the activity, not on the inflated panel; the topic
			// label is cleared and the subtopic label shows the content's name.
			TextView mTopicNameTv = (TextView) mActivity.findViewById(R.id.Topic_name_audio_file_id);

			TextView lblSubTopicName = (TextView) mActivity.findViewById(R.id.sub_topic_name_audio_file_id);
			lblSubTopicName.setText(mContent.getName());
			mTopicNameTv.setText("");

			mPlayPauseButton = (ImageButton) mAudioLayout.findViewById(R.id.play_pause_in_audio_play);
			mPlayPauseButton.setOnClickListener(mp3PlayPauseOnClickListener);

			currentTime = (TextView) mAudioLayout.findViewById(R.id.audio_time_status_id);
			mSeekBar = (SeekBar) mAudioLayout.findViewById(R.id.seekBar_audio_bar);
			mSeekBar.setOnSeekBarChangeListener(this);

			close = (ImageButton) mAudioLayout.findViewById(R.id.bt_audio_close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateUsageRecording();
					close();
				}
			});

		}

		catch(Exception xc) {
			xc.fillInStackTrace();
		}
	}

	public void start()
	{
		// The player must exist before playMp3(), which begins by calling reset() on it.
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		playMp3(this.filePath);
		// playMp3() calls stopAudio() on failure, which nulls mp, so null here means playback
		// never began; the panel is removed and no usage recording starts.
		if (mp == null) {
			if (mLayoutContainer != null && mAudioLayout != null) {
				mLayoutContainer.removeView(mAudioLayout);
			}
			return;
		}
		if (mAllowRecording) {
			this.mUsageRecorder.startUsageRecording();
		}

	}

	private void playMp3(String mp3FilePath) {
		try {

			mp.reset();
			
			// The path must contain a '/': for "/data/x/track.mp3" the directory is "/data/x" and
			// the name "track.mp3"; mkdirs() creates the directory if it is absent.
			int filePathLastIndex = mp3FilePath.lastIndexOf("/");
			String filePath = mp3FilePath.substring(0, filePathLastIndex);
			String mp3FileName = mp3FilePath.substring(filePathLastIndex + 1);
			File file = new File(filePath);
			file.mkdirs();
			File mp3File = new File(file, mp3FileName);
			
			mp3FilePath = mp3File.getAbsolutePath();

			// When Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, the path is replaced by the one
			// NCISNew.handleNCISDynamicFilePath returns, unless that one is empty.
			if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {				
				EncContentInfo contentInfo = NCISNew.handleNCISDynamicFilePath(mp3File, mContent.getParentPath(), mContent.isPackage(), mActivity);
				if(!contentInfo.getOfsFilePath().isEmpty())
					mp3FilePath = contentInfo.getOfsFilePath();	
			}
			// The player is given the file descriptor, and the stream is closed in the finally
			// block whether or not setDataSource threw.
			FileInputStream fileinputstream = new FileInputStream(new File(mp3FilePath));
			try {
				mp.setDataSource(fileinputstream.getFD());
			} finally {
				fileinputstream.close();
			}

			// prepare() is synchronous and blocks the calling thread until the file is ready.
			mp.prepare();
			mp.start();
			mSeekBar.setProgress(0);
			// getDuration() is in milliseconds; dividing by 1000 gives whole seconds. For
			// example, 185000 ms gives a seek bar max of 185 and the label
			// "00:00/03:05".
			mp3TotalDurationSeconds = (mp.getDuration()
					/ 1000);

			mSeekBar.setMax((int) mp3TotalDurationSeconds);

			currentTime.setText(getDurationString(0,
					(int) mp3TotalDurationSeconds));

			mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);			
			// Called after start(), so isPlaying() is true and the poller actually starts.
			startPlayProgressUpdater();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopAudio();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopAudio();
		} catch (IOException e) {
			e.printStackTrace();
			stopAudio();
		}
	}

	/**
	 * A poller thread starts only while playing and before the end. It reads the position once a
	 * second and posts it to the seek bar on the UI thread. It exits once isPlaying() turns false
	 * or the player it polls is stopped and released (close() clears mp on the UI thread).
	 */
	public void startPlayProgressUpdater() {

		try{
			if (mp!= null && mp.isPlaying()) {
				if(mp.getCurrentPosition()<mp.getDuration())
				{		
					// Captures the current player so the loop ends once mp is cleared or replaced
					// by another instance.
					final MediaPlayer player = mp;
					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								while (player == mp && player.isPlaying()) {
									try {
										// Milliseconds become whole seconds: 61500 gives 61.
										pos = player.getCurrentPosition() / 1000;
										// The seek bar must be changed on the UI thread; this
										// change arrives in onProgressChanged with fromUser false,
										// so it updates the label without seeking.
										mActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mSeekBar.setProgress(pos);
											}
										});

										Thread.sleep(1000);
									} catch (Exception e) {
										e.fillInStackTrace();
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();	
				}		
			} 	 



		}catch(Exception xc){
			xc.printStackTrace();
		}
	}

	public void stopAudio() {

		// Stop, release and clear run in that order, so a later start() or control action sees
		// null rather than a released player.
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats two second counts as "mm:ss/mm:ss": 65 and 185 give "01:05/03:05".
	 */
	private String getDurationString(int durationInSeconds, int videoduration) {
		int time_sec = durationInSeconds;
		int min = time_sec / 60;
		int sec = time_sec % 60;
		String msg = handleNumber(min) + ":" + handleNumber(sec);
		int time_stamp_sec =  videoduration;
		min = time_stamp_sec / 60;
		sec = time_stamp_sec % 60;
		msg += "/" + handleNumber(min) + ":" + handleNumber(sec);
		return msg;
	}

	/**
	 * Pads values below 10 with one zero: 7 gives "07", 42 gives "42", 125 gives "125".
	 */
	private String handleNumber(int number) {
		if (number < 10)
			return "0" + number;
		return "" + number;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mp3CurrentPositionSeconds = progress;	

		// Only a user drag seeks; progress 90 seeks to 90000 ms.
		if (fromUser) {
			mp.seekTo((int) mp3CurrentPositionSeconds * 1000);
		}

		// At progress 0 the button shows the play icon; playback itself is not paused here.
		if(progress==0){
			mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
		}
		currentTime.setText(getDurationString((int) mp3CurrentPositionSeconds,
				(int) mp3TotalDurationSeconds));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}


	public void onPause() {
		if (mp != null) {
			mp.pause();
			mPlayPauseButton
			.setImageResource((R.drawable.audioplayer_play_btn));
			// After pause(), isPlaying() is false, so this call starts no new poller; the running
			// one exits on its next check.
			startPlayProgressUpdater();
		}
	}

	public void onResume() {
		if (mp != null) {
			mp.start();
			mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);				
			// start() resumes from the paused position, and a fresh poller is started because the
			// earlier one exited when playback paused.
			startPlayProgressUpdater();
		}
	}

	public void close() {

		stopAudio();
		updateUsageRecording();
		// Guarded because initialize() may have failed before these views were set.
		if(mLayoutContainer != null && mAudioLayout != null) {
			mLayoutContainer.removeView(mAudioLayout);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// The parameter shadows the mp field; only the close path runs here.
		checkAudioPlayerToClose();

	}
	protected void updateUsageRecording() {
		// With a current book, the entry carries that book's id; with none, an entry is written
		// only when mClassType contains "assessment", which initialize()'s "audio" does not.
		if (mAllowRecording && AltelinCatalog.getinstance().getCurrentBook() != null) {
			this.mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath,
					AltelinCatalog.getinstance().getCurrentBook().getBookId(), mClassType,
					getFileType());
		} else if (mAllowRecording && mClassType.contains("assessment")){
			this.mUsageRecorder.stopAndAddUsageEntry(mContentUri, mFilePath,
					"00000000-0000-0000-0000-000000000000", mClassType,
					getFileType());
		}
	}
	private String getFileType() {		
		return "mp3";
	}
	private View.OnClickListener mp3PlayPauseOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the player; resuming also starts a new poller, since the previous one exits
			// when playback pauses.
			if (mp.isPlaying()) {
				
				if (mp != null) {
					mp.pause();
					mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
				}

			} else {
				if (mp != null) {
					mp.start();
					mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
					startPlayProgressUpdater();
				}
			}
		}
	};
	private void checkAudioPlayerToClose() {
		// Posts to the UI thread so close() removes the panel there; usage is then recorded once
		// more after close().
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				close();
				updateUsageRecording();		
			}
		});

	}
}
