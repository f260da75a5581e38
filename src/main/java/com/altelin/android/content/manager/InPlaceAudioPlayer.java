/*
 * Plays one local audio file inside an in-place overlay that has a play/pause button, a seek bar,
 * an elapsed/total time label and a close button. initialize inflates the layout and binds the
 * views, so it has to run before start. start then creates the MediaPlayer, and playMp3 resolves
 * the path, prepares and starts playback, and sets the seek bar's range in whole seconds. A
 * background thread pushes the position to the seek bar once a second and hides the frame after a
 * few ticks, while onProgressChanged keeps the time label in step and seeks when the user drags.
 * When playback completes, the controller closes the player, and close stops and releases the
 * MediaPlayer.
 */
package com.altelin.android.content.manager;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import c3.e1.w0.NCISNew;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.Session;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class InPlaceAudioPlayer extends AbstractInplaceContentPlayer implements SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener {

		private MediaPlayer mp;
		private ImageButton mPlayPauseButton;
		private SeekBar mSeekBar;
		/**
		 * Both values are whole seconds; the seek bar's progress and max use the same unit.
		 */
		private long mp3CurrentPositionSeconds,mp3TotalDurationSeconds;
		private TextView currentTime;
		private ImageButton close;
		private Session session;
		/**
		 * Counts seconds the overlay has stayed visible; the progress thread resets it after
		 * hiding the frame.
		 */
		private int timeToHideDisplay = 0;
		/**
		 * Written by the progress thread and read by the UI-thread runnable that sets the seek
		 * bar.
		 */
		private int pos = 0;
		/**
		 * Only the thread stored here keeps looping, so starting a new updater makes any older
		 * loop exit at its next check; volatile makes the swap visible across threads.
		 */
		private volatile Thread thread = null;

		/*Pause/Play touch handler*/
		private View.OnClickListener mp3PlayPauseOnClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				if (mp.isPlaying()) { // pause was clicked
					if (mp != null) {
						mp.pause();
						mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
					} 
				} else {
					if (mp != null) {
						// Resuming starts a fresh progress thread, because the previous loop ended
						// once isPlaying turned false.
						mp.start();
						mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
						startPlayProgressUpdater();
					} 

				}
			}
		};

		private String mtopicName;

		public InPlaceAudioPlayer(IInPlaceConsumer controller, Content content, String TopicName) {
			super(controller, content,AbstractInplaceContentPlayer.Type.AUDIO_PLAYER);
			mtopicName = TopicName;
		}

		@Override
		public void initialize() {
			super.initialize();

			try {

				/*Inflate the audio player layout*/
				LayoutInflater inflater = mActivity.getLayoutInflater();
				View videoViewLayout = inflater.inflate(R.layout.in_place_audio, null);



				
				// The generic top control bar is hidden, since this layout brings its own close
				// button.
				View topView = inPlaceFrameLayout.findViewById(R.id.top_control); 
				topView.setVisibility(View.GONE);

				mContainer.setBackgroundResource(0);

				/* add the audio layout to the in-place holder */
				inPlaceHolder.addView(videoViewLayout);

				inPlaceHolder.setVisibility(View.VISIBLE);
				inPlaceFrameLayout.setVisibility(View.VISIBLE);


				/*Set topic and subtopic names*/
				TextView tempTopic = (TextView) mActivity.findViewById(R.id.Topic_name_audio_file_id);
				TextView tempSubTopic = (TextView) mActivity.findViewById(R.id.sub_topic_name_audio_file_id);
				// The content data must be an ExternalFile; its display name becomes the subtitle,
				// and the topic line is cleared.
				String filename = ((Content.ExternalFile) mContent.getData()).getDisplayName();
				tempSubTopic.setText(filename);
				tempTopic.setText("");

				/*Add Play/Pause, Current Time and Close button*/

				mPlayPauseButton = (ImageButton) mActivity.findViewById(R.id.play_pause_in_audio_play);
				mPlayPauseButton.setOnClickListener(mp3PlayPauseOnClickListener);
				currentTime = (TextView) mActivity.findViewById(R.id.audio_time_status_id);
				mSeekBar = (SeekBar) mActivity.findViewById(R.id.seekBar_audio_bar);
				mSeekBar.setOnSeekBarChangeListener(this);

				close = (ImageButton)mActivity.findViewById(R.id.bt_audio_close); 
				close.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {	
						mController.closePlayer();		
					}	
				});	
			} catch (Exception r) {
				r.fillInStackTrace();
			}
		}

		@Override
		public void start( ) {
			super.start();
			mp = new MediaPlayer( );
			mp.setOnCompletionListener(this);
			playMp3( filePath ); 
		}


		private void playMp3(String mp3Source) {

			try {  
				// reset returns the player to its idle state so that setDataSource is allowed.
				mp.reset();

				// The path must contain a '/'; for example "/sdcard/a/b.mp3" splits into directory
				// "/sdcard/a" and file "b.mp3".
				int fileNameIndex = mp3Source.lastIndexOf("/");
				String mp3FileDir = mp3Source.substring(0, fileNameIndex);
				String mp3Filename = mp3Source.substring(fileNameIndex+1);

				String finalMp3Path = mp3Filename;
				File externalAudioDir = new File(mp3FileDir);
				externalAudioDir.mkdirs();
				File externalMp3File = new File(externalAudioDir, finalMp3Path);

				String externalMp3Filepath = externalMp3File.getAbsolutePath();            	
				// When the encrypted-chip flag is set, the path actually played is the one NCISNew
				// returns, not the plain file path.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					boolean isPackage = mContent.isPackage();
					String itemPath = withoutSrc(externalMp3Filepath);
					externalMp3Filepath = NCISNew.handleNCISDynamicFilePath(externalMp3File, itemPath, isPackage, mActivity).getOfsFilePath();
				}
				FileInputStream fs = new FileInputStream(new File(externalMp3Filepath));
				try {
					// MediaPlayer takes the descriptor during this call, so the stream may be
					// closed as soon as the call returns.
					mp.setDataSource(fs.getFD());
				} finally {
					fs.close();
				}

				mp.prepare();
				mp.start();
				/*Set up seek bar*/
				mSeekBar.setProgress(0);
				// Duration is truncated to seconds; for example 185400 ms gives 185, and the label
				// shows "00:00/03:05".
				mp3TotalDurationSeconds = mp.getDuration()/1000;
				mSeekBar.setMax((int)mp3TotalDurationSeconds);
				currentTime.setText(getDurationString(0,(int) mp3TotalDurationSeconds)); 
				mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);

				startPlayProgressUpdater();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}

		public void startPlayProgressUpdater() {

			try{
				// A thread is only started while audio is playing and the position is short of the
				// end.
				if(mp != null && mp.isPlaying() ){
					if(mp.getCurrentPosition() < mp.getDuration()){


						thread = new Thread(new Runnable() {
							public void run() {
								try{
									while(mp.isPlaying() && thread == Thread.currentThread()){
										try{

											pos = mp.getCurrentPosition()/1000;
											mActivity.runOnUiThread(new Runnable(){
												@Override
												public void run(){
													mSeekBar.setProgress(pos);
												}
											});

											// The counter only advances while both the frame and
											// the holder are visible.
											if(inPlaceFrameLayout.getVisibility() == View.VISIBLE && inPlaceHolder.getVisibility() ==  View.VISIBLE){
												timeToHideDisplay++;
											}
											// The frame is hidden on the fourth visible tick, when
											// the counter reaches 4, and counting then starts
											// again.
											if(timeToHideDisplay > 3){
												mActivity.runOnUiThread(new Runnable() {
												     public void run() {
											              inPlaceFrameLayout.setVisibility(View.GONE);
												     }
												});
											timeToHideDisplay = 0;
											}
											// The one-second sleep sets both the seek bar refresh
											// rate and the hide timer's unit.
											Thread.sleep(1000);
										}catch (Exception r) {
											r.fillInStackTrace();
										}
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						thread.start();

					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void stopAudio()
		{
			try{
				if(mp!=null)
				{
					mp.stop();
					mp.release();
					// Clearing the field makes the later null checks in onPause and onResume skip
					// the released player.
					mp = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		private void checkAudioPlayerToClose()
		{
			// closePlayer is posted to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					mController.closePlayer();
				}
			});
		}

		/** Returns <videocurrentTime>/<videototalTime> String */ 
		private String getDurationString(int videoCurrentTimeSeconds, int videoTotalTimeSeconds) {
			// Minutes and seconds for each side; for example (75, 200) gives "01:15/03:20".
			return handleNumber((videoCurrentTimeSeconds/60)) + ":" + handleNumber((videoCurrentTimeSeconds%60)) + "/" + handleNumber((videoTotalTimeSeconds/60)) + ":" + handleNumber((videoTotalTimeSeconds%60));
		}

		/** Add 0 before the time if it is less than 10 */
		private String handleNumber(int number) {
			// Pads one-digit values, so 7 becomes "07" and 12 stays "12".
			if (number < 10) { return "0" + number; }
			else { return "" + number; }
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			mp3CurrentPositionSeconds = progress;
			// Progress is in seconds and seekTo takes milliseconds, so progress 42 seeks to 42000.
			if(fromUser) mp.seekTo((int) mp3CurrentPositionSeconds * 1000);

			// Progress 0 shows the play icon, whether it comes from a reset or from a drag to the
			// start.
			if(progress == 0){
				mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
			}

			currentTime.setText(getDurationString((int)mp3CurrentPositionSeconds,(int) mp3TotalDurationSeconds));  


		}	

		@Override
		public void onPause() {
			super.onPause();
			if(mp!=null){
				mp.pause();
				mPlayPauseButton.setImageResource(R.drawable.audioplayer_play_btn);
				// The player is paused at this point, so isPlaying is false and no new thread is
				// started.
				startPlayProgressUpdater();
			}
		}
		@Override
		public void onResume() {
			super.onResume();
			if(mp!=null){
				mp.start();
				mPlayPauseButton.setImageResource(R.drawable.audioplayer_pause_btn);
				startPlayProgressUpdater();
			}
		}
		
		@Override
		public void close() {
			super.close();
			stopAudio();
		}
		
		@Override
		public void setPlayerMode(com.altelin.android.content.manager.AbstractInplaceContentPlayer.Mode currentPlayerMode) {
			
			Point size = mController.getParentSize();
			int heightPixels = size.y;
			int widthPixels = size.x;
			
			ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) inPlaceFrameLayout
					.getLayoutParams();

			// Centers a 350×110 box; for example a width of 1080 gives side margins of 365, and a
			// height of 800 gives top and bottom margins of 345.
			mLayoutParams.leftMargin = (widthPixels-350)/2;
			mLayoutParams.rightMargin = (widthPixels-350)/2;
			mLayoutParams.topMargin = (heightPixels-110)/2;
			mLayoutParams.bottomMargin = (heightPixels-110)/2;
			
			this.currentPlayerMode = currentPlayerMode;
			mContainer.requestLayout();
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Reaching the end of the audio closes the whole player rather than rewinding.
			checkAudioPlayerToClose();	
		}
	}
