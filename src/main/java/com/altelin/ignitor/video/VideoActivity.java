/*
 * Plays one video through an FFmpeg player in a landscape activity, with overlays for the current
 * position, volume, a movable PDF panel and, in the GT build, a user watermark and caricature.
 * onCreate reads the intent, resolves companion PDF paths, derives the player key in
 * setDataSource(), opens the file, and then offers to resume from a position saved in
 * SharedPreferences. Player callbacks (onFFDataSourceLoaded, onFFUpdateTime, onFFResume,
 * onFFPause, onFFSeeked) drive the seek bar, time labels and play button, and mPlay mirrors
 * whether playback is running. Horizontal swipes seek and vertical swipes change volume, both
 * measured from the bar values captured in onDown. Watched ranges go into a Session as milestones
 * and are written to a ProductiveUsageEntry on pause, and the position is saved when the activity
 * is destroyed.
 */
package com.altelin.ignitor.video;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.appunite.ffmpeg.FFmpegDisplay;
import com.appunite.ffmpeg.FFmpegError;
import com.appunite.ffmpeg.FFmpegListener;
import com.appunite.ffmpeg.FFmpegPlayer;
import com.appunite.ffmpeg.FFmpegStreamInfo;
import com.appunite.ffmpeg.NotPlayingException;
import com.artifex.mupdf.MuPDFFragment;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.video.parsers.QuestionPaperParser2;
import com.altelin.lib.AbstractUsageRecorderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * One object acts as click, player, seek bar and gesture listener, so the shared fields below are
 * read and written from all of these callbacks on the UI thread.
 */
public class VideoActivity extends AbstractUsageRecorderActivity implements View.OnClickListener, FFmpegListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, GestureDetector.OnGestureListener {

	public final String	TAG	= "VideoActivity";

	public QuestionPaperParser2	parser;

	public ProgressDialog progressDialog;

	/**
	 * True while playback is taken to be running. resumePause flips it at once, and onFFResume and
	 * onFFPause then set it from the player's own report.
	 */
	protected boolean mPlay = false;

	private String url;
	private String contentURI;
	private String	videoName;

	/**
	 * Whole seconds. It is also the player seek bar's maximum, so the bar's progress is in
	 * seconds.
	 */
	private long mTotalVideoDurationSeconds;

	/**
	 * Last position reported by the player, in microseconds. It is saved as the resume point and
	 * used as the seek target when the source is reloaded after onPause.
	 */
	private long mCurrentTimeUs;

	/**
	 * Passed unchanged to FFmpegPlayer.setDataSource. The subtitle value -2 matches the "None" row
	 * built in onFFDataSourceLoaded.
	 */
	private int mAudioStreamNo = -1;
	private int mSubtitleStreamNo = -2;
	/**
	 * Copied from every time update. When it is true, saveVideoState stores -1 so no resume is
	 * offered, and onResume does not reload the source.
	 */
	private boolean iSVideoCompleted = false;

	private FFmpegPlayer mMpegPlayer;

	private TextView currentTime;
	private TextView totalTime;

	private ImageButton mPlayPauseButton;
	private SeekBar mPlayerSeekBar;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Both values are captured by muteaudio and restored by unMuteAudio.
	 */
	private int audioAtInstance;
	private int volumeSeekbarProgress;
	private VolumeChangeListener mVolumeChangeListener;

	/**
	 * Minimum pixel displacement from the touch-down point, along the dominant axis, before a
	 * scroll seeks or changes volume.
	 */
	private static final int SWIPE_THRESHOLD = 50;
	/**
	 * Bar values captured in onDown. Each scroll event is measured from the gesture's start, so
	 * repeated onScroll calls replace the result rather than add to it.
	 */
	private int mScrollStartSeekProgress;
	private int mScrollStartVolumeProgress;

	private View mControlsView;
	private View mVideoView;
	private boolean isControlBarVisible = true;
	private GestureDetectorCompat mGestureDetector;
	private Handler mControlBarVisibilityHandler;
	private Runnable mHideContolBar;

	private View mScaleButton;
	private RelativeLayout pdfLayout;
	private LinearLayout bottomLayout;
	private LinearLayout menuLayout;
	private FrameLayout videoLayout;
	private Button pdfCloseBtn, pdfMaxBtn;
	private Button pdfRestoreBtn;
	private Button pdfNextPage, pdfPrevPage;
	private TextView pagerView;

	public static final int CASE_SFM = 1;
	public static final int CASE_CAL = 2;
	/**
	 * Non-cancelable loading dialog. It is shown before each seek and dismissed in onFFSeeked.
	 */
	private ProgressDialog pDial;
	private ImageView caricatureView;
	private TextView dynaText;
	private ImageButton mMuteButton;

	/**
	 * While a drag is in progress the PDF panel's Y is pinned to this value; the drop sets the
	 * final position.
	 */
	private float pdf_y = 0;

	private boolean mute = false;

	HashMap<String,ArrayList<VideoAsset>> videoAssetMapper;
	private ArrayList<VideoAsset> videoAssetList;

	/**
	 * Maps playlist index to its entry. Indices whose physical record was not found are absent, so
	 * lookups can return null.
	 */
	private HashMap<Integer,VideoInfo> videoMap;

	/**
	 * Second at which the currently recorded watched range began. A user seek closes the range and
	 * moves this to the seek target.
	 */
	private long start_duration = 0;

	/**
	 * While the resume dialog is up, resumePause flips mPlay without resuming the player, so
	 * playback does not start behind the dialog.
	 */
	boolean isResumeBoxVisible = false;
	private Session session;
	private ProductiveUsageEntry usage;
	private boolean isTopicBrowser = false;
	/**
	 * Set by onPause. onResume then reloads the source, and onFFSeeked uses it to resume play once
	 * after that seek.
	 */
	private boolean isHomeButtonClicked = false;

	private String classRoomQuestionsPath = "";

	private Button restoreClassroomQuestionsPdfBtn, restoreFacultyNotesPdfBtn;

	private boolean launchFromInbox = false;
	private MuPDFFragment pdfFragment;

	/**
	 * Sent to the player as the "ignkey" option. setDataSource() replaces it from the
	 * encrypted-content info or from a key file next to the video.
	 */
	private String key = "testtest";

	private String caricatureName = null;
	/**
	 * Screen size in pixels and a random source, set in drawDynamicText and used to place the
	 * watermark in onProgressChanged.
	 */
	private int height;
	private int width;
	private DisplayMetrics displaymetrics;
	private Random random;

	private static String VIDEO_STATE_PREFERENCES = "Video_State_Preferences";

	/**
	 * Resume position in microseconds read from preferences; -1 when none is stored.
	 */
	private long savedStateTime = -1;

	/**
	 * Ensures the watermark is repositioned only once per visible window rather than on every
	 * progress update.
	 */
	private boolean isRandom = false;
	/**
	 * Keeps the seek bar maximum from being reset on every time update. It is cleared at
	 * completion in topic-browser mode.
	 */
	private boolean isMaxVideoLengthSet = false;

	/**
	 * Mount-point-prefixed paths. When not null they are preferred over the path returned by the
	 * lookup when a PDF is shown.
	 */
	private String actualClassRoomQuestionsFilepath;

	private String facultyNotesPath = "";

	private String actualFacultyNotesFilepath;

	/**
	 * The first PDF shown adds a fragment to the container; later ones replace it.
	 */
	private boolean fragmentAttached = false;

	private SharedPreferences sharedpreferencesState;

	/**
	 * These flags mark which PDF is open. Each show method clears the other's flag after a
	 * one-second timer so that PDF can be opened again.
	 */
	private boolean showingClassroomQuestions = false;
	private boolean showingFacultyNotes = false;

	/**
	 * Index into videoMap of the video now playing. handleVideoPlayList advances it.
	 */
	private int currentVideoPosition;

	/**
	 * Window features are requested before super.onCreate and setContentView because
	 * requestFeature fails once content is added. Views are then bound, and setDataSource() runs
	 * before setVideoStatePreferences, so the player has a source and usage exists before any
	 * resume dialog or onPause.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DITHER);

		super.onCreate(savedInstanceState);
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		Intent i = getIntent();
		// A launch from the inbox skips the classroom-questions lookup, leaving that path empty.
		launchFromInbox = i.getBooleanExtra("INBOX", false);
		if(!launchFromInbox){
			classRoomQuestionsPath = getClassRoomQuestionsPath();
		}

		// Faculty notes are looked up only in the GT build.
		if(Constants.BUILD_NAME == BuildName.GT){
			facultyNotesPath = getFacultyNotesPath();
		}

		Log.d("Paths", "Classroom qtns path: "+actualClassRoomQuestionsFilepath);
		Log.d("Paths", "Faculty Notes path: "+actualFacultyNotesFilepath);
		Log.d("Classroom", "Actual classroom qstns path: "+actualClassRoomQuestionsFilepath);
		Log.d("Classroom", "Classroom qstns path: "+classRoomQuestionsPath);

		url = i.getStringExtra("LAUNCH_FILE_PATH");
		contentURI = i.getStringExtra("CONTENT_ID");
		// mClassType, mContentUri and mFilePath are not declared here, so they are inherited from
		// AbstractUsageRecorderActivity.
		mClassType = i.getStringExtra("content_type");

		mContentUri = contentURI;
		mFilePath = url;

		Log.d("Classroom", "Video uri: "+contentURI);

		// Defaults to true when the extra is absent, which makes completion pause the player in
		// onFFUpdateTime.
		isTopicBrowser = i.getBooleanExtra("IS_TOPIC_BROWSER", true);
		caricatureName = i.getStringExtra("IMAGE_NAME");

		setContentView(R.layout.video_surfaceview);

		pdfLayout = (RelativeLayout) findViewById(R.id.pdf_layout);
		videoLayout = (FrameLayout)findViewById(R.id.video_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		if(Constants.BUILD_NAME == BuildName.GT){
			menuLayout.setGravity(Gravity.CENTER);
		}

		// Receives only the events passed on by onTouchEvent, and this activity implements the
		// gesture callbacks.
		mGestureDetector = new GestureDetectorCompat(VideoActivity.this, this);

		mPlayerSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mPlayerSeekBar.setOnSeekBarChangeListener(this);
		pDial = new ProgressDialog(VideoActivity.this);
		pDial.setMessage("Loading ...");
		pDial.setCancelable(false);

		mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
		mPlayPauseButton.setOnClickListener(this);

		mMuteButton = (ImageButton) findViewById(R.id.volume_mute_button);
		mMuteButton.setOnClickListener(this);
		pdfCloseBtn = (Button) findViewById(R.id.pdf_close_btn);
		pdfCloseBtn.setOnClickListener(this);
		pdfMaxBtn = (Button) findViewById(R.id.pdf_maximize_btn);
		pdfMaxBtn.setOnClickListener(this);
		pdfNextPage = (Button)findViewById(R.id.pdf_next_btn);
		pdfNextPage.setOnClickListener(this);
		pdfPrevPage = (Button)findViewById(R.id.pdf_prev_btn);
		pdfPrevPage.setOnClickListener(this);
		pagerView = (TextView)findViewById(R.id.pdf_pager);
		pdfRestoreBtn = (Button) findViewById(R.id.pdf_restore_btn);
		pdfRestoreBtn.setOnClickListener(this);

		restoreClassroomQuestionsPdfBtn = (Button) findViewById(R.id.restoreClassroomQuestionsPdf);
		restoreClassroomQuestionsPdfBtn.setVisibility(View.GONE);
		restoreClassroomQuestionsPdfBtn.setOnClickListener(this);

		restoreFacultyNotesPdfBtn = (Button)findViewById(R.id.restoreFacultyPdf);
		restoreFacultyNotesPdfBtn.setOnClickListener(this);

		mScaleButton = findViewById(R.id.scale_type);
		mScaleButton.setOnClickListener(this);

		currentTime = (TextView)findViewById(R.id.current_time);
		totalTime = (TextView) findViewById(R.id.total_time_clip);

		mControlsView = findViewById(R.id.controls);

		// Hardware volume keys adjust the music stream, the same stream the volume seek bar
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		volumeSeekbar = (SeekBar)findViewById(R.id.volume_seekbar);

		// Must run after volumeSeekbar is bound, since it sets that bar's range and value.
		initVolumeControls();

		mVolumeChangeListener = new VolumeChangeListener();
		volumeSeekbar.setOnSeekBarChangeListener(mVolumeChangeListener);

		mVideoView = findViewById(R.id.video_view);

		if(Constants.BUILD_NAME == BuildName.GT){
			ImageView oneman = (ImageView) findViewById(R.id.logo);
			oneman.setVisibility(View.VISIBLE);
			drawDynamicText();
			if (caricatureName != null) {
				drawCaricatureImage();
			}
		}else{
			ImageView oneman = (ImageView) findViewById(R.id.logo);
			oneman.setVisibility(View.GONE);
		}

		// The video view must implement FFmpegDisplay; the cast throws otherwise.
		mMpegPlayer = new FFmpegPlayer((FFmpegDisplay) mVideoView, this);
		mMpegPlayer.setMpegListener(this);

		// Only the video area accepts the dragged PDF panel; the bottom bar has no drag listener.
		videoLayout.setOnDragListener(new MyDragListener());
		bottomLayout.setOnDragListener(null);

		pdfLayout.setOnTouchListener(new MyTouchListener());

		// Restore buttons stay hidden when the resolved PDF file does not exist.
		File fa = new File(classRoomQuestionsPath);
		if(!fa.exists()){
			restoreClassroomQuestionsPdfBtn.setVisibility(View.GONE);
		}

		fa = new File(facultyNotesPath);
		if(!fa.exists()){
			restoreFacultyNotesPdfBtn.setVisibility(View.GONE);
		}

		setDataSource();
		setVideoStatePreferences();
		mControlBarVisibilityHandler = new Handler();
		// Fades the controls out over two seconds and marks them hidden, so the next tap shows
		// them again.
		mHideContolBar = new Runnable() {

			@Override
			public void run() {
				mControlsView.animate().alpha(0).setDuration(2000);
				isControlBarVisible = false;
			}

		};

	}

	/**
	 * Sets the bar's range to the music stream's maximum and its value to the current level, so
	 * bar progress and stream volume use the same units. Any failure is only printed.
	 */
	private void initVolumeControls() {
		try {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tap when the controls are visible hides them at once. Otherwise it fades them in and
	 * schedules a hide five seconds later. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(isControlBarVisible){
			mControlBarVisibilityHandler.post(mHideContolBar);
		}else{
			showControlBar();
			isControlBarVisible = true;
			mControlBarVisibilityHandler.postDelayed(mHideContolBar, 5000);
		}
		return false;
	}

	/**
	 * Uses the total displacement since touch-down (e1 to e2), not the per-event distance, and
	 * only the dominant axis acts. For example, deltaX -80 and deltaY 30 is horizontal, and 80 >
	 * 50, so it seeks backwards from the value captured in onDown.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float deltaY = e2.getY() - e1.getY();
		float deltaX = e2.getX() - e1.getX();

		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			if (Math.abs(deltaX) > SWIPE_THRESHOLD) {
				onSwipeHorizontal(deltaX);
			}
		} else {
			if (Math.abs(deltaY) > SWIPE_THRESHOLD) {
				onSwipeVertical(deltaY);
			}
		}

		return false;
	}

	/**
	 * Calls the volume listener directly so the stream volume and mute icon change along with the
	 * bar. Nothing happens when the computed value equals the current one.
	 */
	private void onSwipeVertical(float deltaY) {
		int progress = extractDeltaScale(mVideoView.getHeight(), deltaY, volumeSeekbar);
		if (progress != volumeSeekbar.getProgress()) {
			mVolumeChangeListener.onProgressChanged(volumeSeekbar, progress, true);
		}
	}

	/**
	 * Calls the activity's onProgressChanged with fromUser true, so a swipe records a milestone
	 * and seeks the player just as dragging the bar does.
	 */
	private void onSwipeHorizontal(float deltaX) {
		int progress = extractDeltaScale(mVideoView.getWidth(), deltaX, mPlayerSeekBar);
		if (progress != mPlayerSeekBar.getProgress()) {
			onProgressChanged(mPlayerSeekBar, progress, true);
		}
	}

	/**
	 * Maps a swipe distance to a new seek bar value as a fraction of the view span times the bar
	 * maximum, applied to the value the bar had when the gesture began. For example, a 250 px
	 * swipe on a 1000 px wide view with max 600 adds 150 seconds.
	 * The result is floored at 0 but not capped here.
	 */
	private int extractDeltaScale(int mSpan, float deltaFromMove, SeekBar seekBar) {
		float currentProgress = seekBar == mPlayerSeekBar ? mScrollStartSeekProgress : mScrollStartVolumeProgress;
		float maxProgress = seekBar.getMax();
		float delta = 0;

		if (seekBar == mPlayerSeekBar) {
			int signFix = deltaFromMove < 0 ? -1 : deltaFromMove == 0 ? 0 : 1;
			delta = currentProgress + (deltaFromMove / mSpan) * maxProgress;
		} else {
			// Screen Y grows downward, so the volume branch subtracts: an upward swipe raises
			// volume. With start 7, max 15, view height 600 and deltaY -200, the result is 7 +
			// (200/600)*15 = 12.
			delta = deltaFromMove > 0 ? currentProgress - (deltaFromMove / mSpan) * maxProgress
					: currentProgress + Math.abs(deltaFromMove / mSpan) * maxProgress;
		}

		// The cast truncates toward zero, so a move worth 4.9 steps changes the value by 4.
		int toReturn = (int) delta;

		return toReturn <= 0 ? 0 : toReturn;
	}

	/**
	 * Saves the stream volume and bar value before zeroing them. Setting the bar to 0 also fires
	 * VolumeChangeListener with fromUser false, which sets the stream to 0 and shows the mute
	 * icon.
	 */
	private void muteaudio(){
		audioAtInstance = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumeSeekbarProgress = volumeSeekbar.getProgress();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		volumeSeekbar.setProgress(0);
		mMuteButton.setImageResource(R.drawable.volume_mute_icon);
	}
	/**
	 * Restores the saved stream volume. Setting the bar back also fires VolumeChangeListener,
	 * which applies the bar value to the stream and picks the icon from it.
	 */
	private void unMuteAudio(){
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioAtInstance,0);
		mMuteButton.setImageResource(R.drawable.volume_icon);
		volumeSeekbar.setProgress(volumeSeekbarProgress);
	}

	private String getCaricatureName() {
		if (contentURI != null) {
			String[] uriArray = contentURI.split("/");
			String name = uriArray[5];
			name = name.toLowerCase() + ".png";
			return name;
		} else {
			return null;
		}
	}

	/**
	 * The resume point is stored under the content URI. For a positive value, the resumePause call
	 * here only flips mPlay, because isResumeBoxVisible is already true. Each dialog button clears
	 * the flag and calls resumePause again. "Resume" also shows the loading dialog and seeks to
	 * the saved microseconds.
	 */
	private void setVideoStatePreferences() {
		sharedpreferencesState = getSharedPreferences(VIDEO_STATE_PREFERENCES, Context.MODE_PRIVATE);
		if (sharedpreferencesState.contains(contentURI)) {
			savedStateTime = sharedpreferencesState.getLong(contentURI, -1);
		}
		if(savedStateTime > 0){
			isResumeBoxVisible = true;
			resumePause();
			new AlertDialog.Builder(this).setCancelable(false).setTitle("IGNITOR video player")
			.setMessage("Do you want to resume the video?")
			.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isResumeBoxVisible = false;
					if (pDial != null) {
						pDial.show();
					}
					mMpegPlayer.seek(savedStateTime);
					resumePause();
				}
			}).setNegativeButton("Restart", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					isResumeBoxVisible = false;
					resumePause();
				}
			}).show();
		}
	}

	/**
	 * First looks in the app's private caricature folder for a file named after the sixth URI
	 * segment. Otherwise it reads the file named by the IMAGE_NAME extra from the mount point's
	 * caricature folder, through NCIS for encrypted chips. If the read fails, the drawable stays
	 * null and the image is cleared.
	 */
	private void drawCaricatureImage() {
		caricatureView = (ImageView) findViewById(R.id.caricature);
		String uriArray[] = contentURI.split("/");
		String caricatureId = uriArray[5];
		File caricature = new File("/data/data/" + getPackageName() + "/caricature/" + caricatureId + ".png");
		Log.d("Caricature", "Caricature file path: " + caricature.getAbsolutePath());
		if (caricature.exists()) {
			Log.d("Caricature", "caricature exists");
			Bitmap bitmap = BitmapFactory.decodeFile(caricature.getAbsolutePath());
			caricatureView.setImageBitmap(bitmap);
		} else {
			Log.d("Caricature", "caricature does not exists");
			String path = DeviceUtils.getEduchipMountPoint(this) + "/caricature";
			File caricatureDir = new File(path);
			caricature = new File(caricatureDir, caricatureName);
			Drawable d = null;
			try {
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					InputStream stream = NCIS.getNCIS(caricature, this, null);
					d = Drawable.createFromStream(stream, caricatureName);
					if (stream != null) {
						stream.close();
					}
				} else {
					d = Drawable.createFromStream(new FileInputStream(caricature), caricatureName);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			caricatureView.setImageDrawable(d);
		}
	}

	/**
	 * Shows the user ID as small black text and caches the screen size and a Random, which
	 * onProgressChanged uses to move this text around.
	 */
	private void drawDynamicText() {
		dynaText = (TextView) findViewById(R.id.user_identifier);
		String text = DeviceUtils.getUserID(this, "Video Player") + "";
		dynaText.setText(text);
		dynaText.setTextSize(11);
		dynaText.setTextColor(Color.parseColor("#000000"));
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels;
		random = new Random();
	}

	/**
	 * Provider fallback: the parent is the URI up to its last slash, so ".../ch1/video3" searches
	 * ".../ch1/%" for class faculty-notes and takes the first match. That match's physical src has
	 * ".elp" replaced with ".pdf". Returns the NCIS path for encrypted chips, or the
	 * mount-prefixed path otherwise. Returns "" when either query finds nothing.
	 */
	private String getFacultyNotesFilePath(String uri){
		String parent = uri.substring(0, uri.lastIndexOf("/"));
		Log.d("facultynotes", "Original uri: "+uri);
		Log.d("facultnotes", "Parent URI: "+parent);
		Cursor cursor = getContentResolver().query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
				"uri LIKE ? and class= ?", new String[] {parent + "/%","faculty-notes"}, null);

		if (cursor != null && cursor.moveToFirst()) {
			String nuri = cursor.getString(cursor.getColumnIndex("uri"));
			Cursor physicalCursor = getContentResolver().query(ContentPhysicalEntry.CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?", new String[] { nuri }, null);
			if (physicalCursor != null && physicalCursor.moveToFirst()) {
				String path = physicalCursor.getString(physicalCursor.getColumnIndex("src"));
				if (!physicalCursor.isClosed()) {
					physicalCursor.close();
				}

				path = path.replace(".elp", ".pdf");

				// A null mount point falls back to a fixed app data directory.
				String mountpoint = DeviceUtils.getEduchipMountPoint(this);
				if (null == mountpoint) {
					mountpoint = "/data/data/com.example.learnerapp/";
				}

				actualFacultyNotesFilepath = mountpoint + path;
				try {
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						EncContentInfo nis = NCIS.handleNCISFilePath(new File(path), this);
						path = nis.getOfsFilePath();
						if (!cursor.isClosed()) {
							cursor.close();
						}
						return path;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				return actualFacultyNotesFilepath;
			} else {
				if (physicalCursor != null && !physicalCursor.isClosed()) {
					physicalCursor.close();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return "";
		}
		return "";
	}

	/**
	 * Prefers the sibling assets held in memory by the current item's parent. It queries the
	 * content provider only when there is no parent or its asset list is empty. Returns "" when
	 * there is no current item, no faculty-notes sibling or no source path.
	 */
	private String getFacultyNotesPath() {
		Log.d("facultynotes", "Calling getFacultyNotesPath");
		ContentItem currentContextItem = ((IgnitorApplication) getApplication()).currentContextItem;
		ContentItem ch = null;
		if (currentContextItem != null) {
			ch = currentContextItem.getParentNode();
		}
		if (ch != null && ch.getAssetArrayList().size() != 0) {
			for (ContentItem item : ch.getAssetArrayList()) {
				Log.d("facultynotes", "In for loop: "+item.getName() + " Type: "+item.getType());
				if ((item.getType()).equalsIgnoreCase("faculty-notes")) {
					Log.d("facultynotes", "In if: "+item.getName() + " Type: "+item.getType());
					String mountpoint = DeviceUtils.getEduchipMountPoint(this);
					if (null == mountpoint) {
						mountpoint = "/data/data/com.example.learnerapp/";
					}
					String src = item.getFilePath();
					// A missing file path is resolved from the physical-entry table and cached on
					// the item, so later calls skip the lookup.
					if (src == null || src.isEmpty()) {
						ContentPhysicalEntry phy = null;
						if (item.isFromStaticContentProvider()) {
							phy = ContentPhysicalEntry.getContentPhysical(this, item.getUri());
						} else {
							phy = ContentPhysicalEntry.getContentPhysical(this, item.getUri(), null);
						}
						if (phy != null) {
							src = phy.src;
							item.setFilePath(src);
						}
					}

					if (src == null) {
						return "";
					}
					src = src.replace(".elp", ".pdf");

					actualFacultyNotesFilepath = mountpoint + src;
					Log.d("facultynotes", "Path: " + actualFacultyNotesFilepath);

					try {
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							EncContentInfo nis = NCIS.handleNCISFilePath(new File(src), this);
								src = nis.getOfsFilePath();
							return src;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.d("facultynotes", "Path: " + actualFacultyNotesFilepath);
					return actualFacultyNotesFilepath;
				}
			}
			Log.d("facultynotes", "Faculty Notes not present");
			return "";
		} else {

			if (currentContextItem == null) {
				return "";
			}
			return getFacultyNotesFilePath(currentContextItem.getUri());

		}
	}

	/**
	 * Same lookup as getFacultyNotesFilePath but for class classroom-questions, and the src keeps
	 * its own extension.
	 */
	private String getClassRooomQuestionsFilePath(String uri){
		String parent = uri.substring(0, uri.lastIndexOf("/"));
		Log.d("Classroom", "Original uri: "+uri);
		Log.d("Classroom", "Parent URI: "+parent);
		Cursor cursor = getContentResolver().query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
				"uri LIKE ? and class= ?", new String[] {parent + "/%","classroom-questions"}, null);

		if (cursor != null && cursor.moveToFirst()) {
			String nuri = cursor.getString(cursor.getColumnIndex("uri"));
			Cursor physicalCursor = getContentResolver().query(ContentPhysicalEntry.CONTENT_URI,
					ContentPhysicalEntry.PROJECTION, "uri=?", new String[] { nuri }, null);
			if (physicalCursor != null && physicalCursor.moveToFirst()) {
				String path = physicalCursor.getString(physicalCursor.getColumnIndex("src"));
				if (!physicalCursor.isClosed()) {
					physicalCursor.close();
				}

				String mountpoint = DeviceUtils.getEduchipMountPoint(this);
				if (null == mountpoint) {
					mountpoint = "/data/data/com.example.learnerapp/";
				}

				actualClassRoomQuestionsFilepath = mountpoint + path;
				try {
					if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						EncContentInfo nis = NCIS.handleNCISFilePath(new File(path), this);
						path = nis.getOfsFilePath();
						if (!cursor.isClosed()) {
							cursor.close();
						}
						return path;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
				return actualClassRoomQuestionsFilepath;
			} else {
				if (physicalCursor != null && !physicalCursor.isClosed()) {
					physicalCursor.close();
				}
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return "";
		}
		return "";
	}

	/**
	 * Mirrors getFacultyNotesPath for classroom-questions. This one tests the asset list for null
	 * rather than empty, and applies no ".elp" replacement.
	 */
	private String getClassRoomQuestionsPath() {
		Log.d("Classroom", "Calling getClassroom");
		ContentItem currentContextItem = ((IgnitorApplication) getApplication()).currentContextItem;
		ContentItem ch = null;
		if (currentContextItem != null) {
			ch = currentContextItem.getParentNode();
		}
		if (ch != null && ch.getAssetArrayList() != null) {
			for (ContentItem item : ch.getAssetArrayList()) {
				Log.d("Classroom", "In for loop: "+item.getName() + " Type: "+item.getType());
				if ((item.getType()).equalsIgnoreCase("classroom-questions")) {
					Log.d("Classroom", "In if: "+item.getName() + " Type: "+item.getType());
					String mountpoint = DeviceUtils.getEduchipMountPoint(this);
					if (null == mountpoint) {
						mountpoint = "/data/data/com.example.learnerapp/";
					}
					String src = item.getFilePath();
					if (src == null || src.isEmpty()) {
						ContentPhysicalEntry phy = null;
						if (item.isFromStaticContentProvider()) {
							phy = ContentPhysicalEntry.getContentPhysical(this, item.getUri());
						} else {
							phy = ContentPhysicalEntry.getContentPhysical(this, item.getUri(), null);
						}
						if (phy != null) {
							src = phy.src;
							item.setFilePath(src);
						}
					}
					actualClassRoomQuestionsFilepath = mountpoint + src;
					Log.d("Classroom", "Path: " + actualClassRoomQuestionsFilepath);

					try {
						if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
							EncContentInfo nis = NCIS.handleNCISFilePath(new File(src), this);
								src = nis.getOfsFilePath();
							return src;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Log.d("Classroom", "Path: " + actualClassRoomQuestionsFilepath);
					return actualClassRoomQuestionsFilepath;
				}
			}
			return "";
		} else {

			if (currentContextItem == null) {
				return "";
			}
			return getClassRooomQuestionsFilePath(currentContextItem.getUri());

		}
	}

	/**
	 * Shows the panel and disables both restore buttons. After one second, the other PDF's flag is
	 * cleared and its button re-enabled. The fragment is created without arguments, and the chosen
	 * path is placed in this activity's intent as the pdf_path extra first.
	 */
	private void showFacultyNotes(){

		pdfLayout.setVisibility(View.VISIBLE);
		restoreFacultyNotesPdfBtn.setEnabled(false);
		restoreClassroomQuestionsPdfBtn.setEnabled(false);
		new CountDownTimer(1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				showingClassroomQuestions = false;
				restoreClassroomQuestionsPdfBtn.setEnabled(true);
			}
		}.start();

		// When the notes are already showing, only the panel visibility changes and no new
		// fragment is made.
		if (!showingFacultyNotes) {
			showingFacultyNotes = true;
			Log.d("PDFF", "Showing faculty notes");
			Intent i = getIntent();
			if (actualFacultyNotesFilepath != null) {
				i.putExtra("pdf_path", actualFacultyNotesFilepath);
			} else {
				i.putExtra("pdf_path", facultyNotesPath);
			}
			pdfFragment = new MuPDFFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (fragmentAttached) {
				ft.replace(R.id.pdfContainer, pdfFragment);
			} else {
				fragmentAttached = true;
				ft.add(R.id.pdfContainer, pdfFragment);
			}
			ft.commit();
		}
	}

	/**
	 * Mirror of showFacultyNotes with the roles of the two PDFs swapped.
	 */
	private void showClassroomQuestions(){

		pdfLayout.setVisibility(View.VISIBLE);
		restoreClassroomQuestionsPdfBtn.setEnabled(false);
		restoreFacultyNotesPdfBtn.setEnabled(false);
		new CountDownTimer(1000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				showingFacultyNotes = false;
				restoreFacultyNotesPdfBtn.setEnabled(true);
			}
		}.start();

		if (!showingClassroomQuestions) {
			showingClassroomQuestions = true;
			Intent i = getIntent();
			if (actualClassRoomQuestionsFilepath != null) {
				i.putExtra("pdf_path", actualClassRoomQuestionsFilepath);
			} else {
				i.putExtra("pdf_path", classRoomQuestionsPath);
			}
			pdfFragment = new MuPDFFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (fragmentAttached) {
				ft.replace(R.id.pdfContainer, pdfFragment);
			} else {
				fragmentAttached = true;
				ft.add(R.id.pdfContainer, pdfFragment);
			}
			ft.commit();
		}
	}

	/**
	 * Builds the playlist from every "animation" entry under the current item's grandparent URI,
	 * in cursor order. The current index is the last entry whose URI matches contentURI, ignoring
	 * case. Throws if the current item or either ancestor is null.
	 */
	private void setVideoPlaylistInfo() {
		ContentItem currentContextItem = ((IgnitorApplication) getApplication()).currentContextItem;
		String itemType = currentContextItem.getType();
		String uri = currentContextItem.getParentNode().getParentNode().getUri();
		String mountPoint = DeviceUtils.getEduchipMountPoint(this);
		if (null == mountPoint) {
			mountPoint = "/data/data/com.example.learnerapp/";
		}
		videoMap = new HashMap<Integer,VideoInfo>();
		ArrayList<String> videoURIs = getAssetLogical(uri);
		int s = videoURIs.size();
		for(int i=0; i<s; i++){
			if(contentURI.equalsIgnoreCase(videoURIs.get(i))){
				currentVideoPosition = i;
			}
			ContentPhysicalEntry phy = ContentPhysicalEntry.getContentPhysical(this, videoURIs.get(i));
			if(null != phy){
				VideoInfo info = new VideoInfo();
				info.setUrl(mountPoint+phy.getValues().get("src").toString());
				info.setContentURI(videoURIs.get(i));
				videoMap.put(i, info);
			}
		}
	}

	/**
	 * Returns column 1 of each matching row, using a prefix LIKE on the URI. Returns an empty list
	 * when the cursor is null or has no rows.
	 */
	private ArrayList<String> getAssetLogical(String uri){
		ArrayList<String> videoList = new ArrayList<String>();
		Cursor c = ContentLogicalEntry.queryFromStatic(this, "class=? AND uri LIKE ?", new String[] {"animation", uri+"%"});
		if (c != null)
			c.moveToFirst();
		if (c != null && c.moveToFirst()) {
			do {
				videoList.add(c.getString(1));
			}while(c.moveToNext());
		}
		if (c != null)
			c.close();
		return videoList;
	}

	/**
	 * Closes the watched range at the current whole second and persists usage under the current
	 * book. It pauses if playing and flags that the source must be reloaded on return.
	 */
	protected void onPause(){
		super.onPause();
		Log.d(TAG, "On pause");
		updateMileStone(start_duration,mCurrentTimeUs/1000/1000);
		usage.updateProductiveUsage(this,session,AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(mPlay){
			resumePause();
		}
		isHomeButtonClicked = true;
	}

	/**
	 * The first onResume after onCreate does nothing here, because isHomeButtonClicked is still
	 * false. Returning with a PDF open restores the page saved in the activity's preferences.
	 */
	protected void onResume(){
		super.onResume();
		Log.d(TAG, "On resume");
		if(isHomeButtonClicked && !iSVideoCompleted){
			setDataSourceAndResumeState();
		}
		if(showingClassroomQuestions || showingFacultyNotes){
			pdfFragment.gotoPage(getPreferences(0).getInt("page_no", 0));
		}
	}

	/**
	 * Resets the saved PDF page to 0 so the next launch starts at the first page, then tears down
	 * the player.
	 */
	protected void onDestroy(){
		saveCurrentPage(0);
		super.onDestroy();
		closeVideoPlayer();
	}

	/**
	 * The listener is removed before stopping so no player callbacks reach the activity during
	 * teardown. The position is saved last.
	 */
	private void closeVideoPlayer(){
		mMpegPlayer.setMpegListener(null);
		mMpegPlayer.stop();
		stop();
		saveVideoState();
	}

	/**
	 * A finished video stores -1, which setVideoStatePreferences treats as "no resume".
	 */
	private void saveVideoState(){
		SharedPreferences.Editor editor = sharedpreferencesState.edit();
		if (iSVideoCompleted) {
			editor.putLong(contentURI, -1);
		} else {
			editor.putLong(contentURI, mCurrentTimeUs);
		}
		editor.commit();
	}

	/**
	 * Encrypted chips: NCIS supplies the playable path and key bytes. Up to 8 bytes are used as
	 * characters. Longer keys become unsigned hex, padded to 32 digits by fixKey. Otherwise a
	 * ".ign_key" file beside the video supplies the key, so "/x/lesson.mp4" reads
	 * "/x/lesson.ign_key".
	 */
	private void setDataSource() {
		try {
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				EncContentInfo encContentInfo = NCIS.handleNCISFilePath(new File(url), this);
				url = encContentInfo.getOfsFilePath();
				byte[] keyInString = encContentInfo.getEncKey();
				if (keyInString.length <= 8) {
					key = new String(keyInString);
				} else {
					BigInteger temp = new BigInteger(1, keyInString);
					key = temp.toString(16);
					fixKey();
				}

			} else {
				File f = new File(getNameWithoutExtension(url) + ".ign_key");

				if (!f.exists()) {
					key = "testtest";
				} else {
					String temp = getFileData(f);
					key = temp.trim();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		File f = new File(url);
		videoName = f.getName();
		setDataSource(url);
		// Usage is loaded for this content and book or created fresh. onPause and onFFUpdateTime
		// dereference it, so this must run before either.
		usage = ProductiveUsageEntry.getProductiveUsage(this, contentURI, AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(usage == null){
			usage = new ProductiveUsageEntry(this);
                        usage.uri = contentURI;
                        usage.book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		}
	}

	/**
	 * BigInteger.toString(16) drops leading zeros, so a 16-byte key whose first byte is 0x0a gives
	 * 31 hex digits. One "0" is prepended to reach 32. Keys of 32 or more digits are left
	 * unchanged.
	 */
	private void fixKey() {
		int i = -1;
		if ((i = key.length()) < 32) {
			String keyNeeds = "";
			for (int j = 0; j < 32 - i; j++) {
				keyNeeds = keyNeeds + "0";
			}
			key = keyNeeds + key;
		}
	}

	/**
	 * Resets the play button and mPlay to the stopped state before loading. The player later
	 * reports through onFFDataSourceLoaded, which starts playback.
	 */
	private void setDataSource(String path) {
		HashMap<String, String> options = new HashMap<String, String>();

		options.put("ass_default_font_path", new File(new File(
				"/mnt/sdcard"),
				"DroidSansFallback.ttf").getAbsolutePath());

		options.put("ignkey", key);
		mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;

		System.out.print(" loading file : path : " + path);

		mMpegPlayer.setDataSource(path, options, -1, mAudioStreamNo,
				mSubtitleStreamNo);
	}

	/**
	 * The whole switch is wrapped so that, for example, a page button pressed before any PDF
	 * fragment exists only prints the exception.
	 */
	@Override
	public void onClick(View v) {
		try{
		switch (v.getId()) {

		case R.id.play_pause:
			resumePause();
			break;

		case R.id.volume_mute_button:
			if(mute){
				mute = false;
				unMuteAudio();
			}else{
				mute = true;
				muteaudio();
			}
			break;

		case R.id.scale_type:
			break;
		// Closing hides the panel and re-enables the restore button of whichever PDF was marked as
		// showing.
		case R.id.pdf_close_btn:
			pdfLayout.setVisibility(View.GONE);
			if(showingClassroomQuestions){
				restoreClassroomQuestionsPdfBtn.setEnabled(true);
			}
			if(showingFacultyNotes){
				restoreFacultyNotesPdfBtn.setEnabled(true);
			}
			break;
		case R.id.restoreClassroomQuestionsPdf:

			showClassroomQuestions();
			break;
		case R.id.restoreFacultyPdf:

			showFacultyNotes();
			break;
		case R.id.pdf_maximize_btn:
			mMpegPlayer.pause();
			maximizePdf();
			break;
		case R.id.pdf_next_btn:
			pdfFragment.gotoNextPage();
			break;
		case R.id.pdf_prev_btn:
			pdfFragment.gotoPrevPage();
			break;
		// Returns the panel to a 500-pixel-wide, draggable window at (50, 50) with a fresh
		// fragment, and resumes the player. The current page is saved first so it can be restored
		// later.
		case R.id.pdf_restore_btn:
			saveCurrentPage(pdfFragment.getCurrPage());
			pdfMaxBtn.setVisibility(View.VISIBLE);
			pdfCloseBtn.setVisibility(View.VISIBLE);
			pdfRestoreBtn.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(500, FrameLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(50, 50, 0, 150);
			pdfLayout.setLayoutParams(params);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			pdfFragment = new MuPDFFragment();
			ft.replace(R.id.pdfContainer, pdfFragment);
			ft.commit();
			pdfLayout.setX(50.0f);
			pdfLayout.setY(50.0f);
			pdfLayout.setOnTouchListener(new MyTouchListener());
			mMpegPlayer.resume();
			break;
		}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies the bar value straight to the music stream with no system volume UI. The mute icon
	 * reflects whether the value is 0.
	 */
	class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			volumeSeekbar.setProgress(progress);

			if (progress == 0) {
				mMuteButton.setImageResource(R.drawable.volume_mute_icon);
			} else {
				mMuteButton.setImageResource(R.drawable.volume_icon);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * Pressing the PDF panel starts a drag with an empty clip; the panel view itself travels as
	 * the drag's local state.
	 */
	private final class MyTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Log.d(TAG, "On pdf touch " + motionEvent.getAction());

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d(TAG, "Touch event action down");
				ClipData data = ClipData.newPlainText("", "");
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				view.startDrag(data, shadowBuilder, view, 0);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Hides the panel while dragging and pins its Y. On drop it re-parents the panel into the
	 * target FrameLayout, centred on the drop point and clamped by getX and gety. Returning true
	 * keeps this listener receiving the drag's events.
	 */
	class MyDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			Log.d(TAG, "Drag action: " + action);
			View view = (View) event.getLocalState();
			if (view != null) {
				switch (event.getAction()) {
				case DragEvent.ACTION_DRAG_STARTED:
					view.setVisibility(View.INVISIBLE);
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DROP:
					View vv = (View) event.getLocalState();
					vv.setX(event.getX());
					ViewGroup owner = (ViewGroup) vv.getParent();
					owner.removeView(vv);
					FrameLayout container = (FrameLayout) v;
					vv.setX(getX(event.getX(), vv.getWidth(),container));
					vv.setY(gety(event.getY(), vv.getHeight(),container));
					container.addView(vv);
					vv.setVisibility(View.VISIBLE);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					view.setVisibility(View.VISIBLE);
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					view.setY(pdf_y);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					view.setY(pdf_y);
					break;
				default:

				}
			}
			return true;
		}

		/**
		 * Centres the panel on the drop point and clamps it with a 10-pixel margin. With width 500
		 * and right edge 1280, a drop at x 900 gives 650. A drop at 1200 would overflow (950 + 500
		 * > 1280), so it gives 1280 - 500 - 10 = 770.
		 */
		private float getX(float x, float param, View parent) {
			float pos = x - param / 2;
			if ((pos + param) > parent.getRight()) {
				pos = parent.getRight() - param - 10;
			} else if (pos < parent.getLeft()) {
				pos = parent.getLeft() + 10;
			}
			return pos;
		}

		/**
		 * Same centring and clamping as getX, on the vertical axis against the parent's top and
		 * bottom.
		 */
		private float gety(float y, float param, View parent) {
			float pos = y - param / 2;
			if ((pos + param) > parent.getBottom()) {
				pos = parent.getBottom() - param - 10;
			} else if (pos < parent.getTop()) {
				pos = parent.getTop() + 10;
			}
			return pos;
		}
	}

	/**
	 * Stored in this activity's private preferences under page_no, which onResume reads back.
	 */
	private void saveCurrentPage(int page) {
		SharedPreferences pref = getPreferences(0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("page_no", page);
		edit.commit();
	}
	/**
	 * Expands the panel to fill the parent with a new fragment, after saving the current page.
	 * Dragging is disabled while maximized; the restore button re-enables it.
	 */
	private void maximizePdf() {
		saveCurrentPage(pdfFragment.getCurrPage());
		pdfMaxBtn.setVisibility(View.GONE);
		pdfCloseBtn.setVisibility(View.GONE);
		pdfRestoreBtn.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		pdfLayout.setLayoutParams(params);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		pdfFragment = new MuPDFFragment();
		ft.replace(R.id.pdfContainer, pdfFragment);
		ft.commit();
		pdfLayout.setX(50.0f);
		pdfLayout.setY(50.0f);
		pdfLayout.setOnTouchListener(null);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Snapshots both bars at touch-down so onScroll can measure the whole gesture from these
	 * values.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		mScrollStartSeekProgress = mPlayerSeekBar.getProgress();
		mScrollStartVolumeProgress = volumeSeekbar.getProgress();
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	protected String getFileType() {
		return "ign";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onFFUpdateTime(long currentTimeUs, long totalTimeUs, boolean completed) {

		if(!isMaxVideoLengthSet){
			// The total is stored in whole seconds, and the seek bar's
			// range is in seconds. For example, 125,400,000 µs gives max 125. It is set only once
			// per source, until it is cleared on completion.
			mTotalVideoDurationSeconds = totalTimeUs/1000/1000;
			mPlayerSeekBar.setMax((int) mTotalVideoDurationSeconds);
			isMaxVideoLengthSet = true;
		}
		mCurrentTimeUs = currentTimeUs;
		iSVideoCompleted = completed;

		// Fills the usage duration once with the total seconds.
		if (usage.duration == 0) {
			usage.duration = mTotalVideoDurationSeconds;
		}

		// Setting the bar's progress calls onProgressChanged with fromUser false, so the time
		// labels update without a seek.
		int seekBar = (int)(currentTimeUs / 1000 / 1000);

		mPlayerSeekBar.setProgress(seekBar);
		// In topic-browser mode, completion clears the max flag so the next source sets it again,
		// and calls resumePause, which pauses when mPlay is true.
		if (completed) {
			if (isTopicBrowser) {
				isMaxVideoLengthSet = false;
				resumePause();
			}
		}
	}

	/**
	 * "Yes" advances the index and loads that entry. A missing entry throws NullPointerException,
	 * which is only printed. "No" tears down the player and finishes the activity.
	 */
	private void handleVideoPlayList() {
		new AlertDialog.Builder(this).setCancelable(false).setTitle("IGNITOR video player")
				.setMessage("Do you want to move to the next topic ?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// start next video
						currentVideoPosition++;
						try {
							url = videoMap.get(currentVideoPosition).getUrl();
							contentURI = videoMap.get(currentVideoPosition).getContentURI();
							setDataSource();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						closeVideoPlayer();
						finish();
					}
				}).show();
	}

	/**
	 * Parses "mm:ss" into seconds, so "12:05" gives 725. Missing or non-numeric parts throw.
	 */
	private int getTotalTime(String duration) {
		String val[] = duration.split(":");
		String minut = val[0];
		String seconds = val[1];
		int time = (Integer.parseInt(minut) * 60) + Integer.parseInt(seconds);
		return time;
	}

	/**
	 * Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
	 */
	private String getTotalDurationString(int durationInSecs) {
		int minut = durationInSecs / 60;
		int second = durationInSecs % 60;
		String min = handleNumber(minut);
		String sec = handleNumber(second);
		return min + ":" + sec;
	}
	private String getDurationString(int durationInSecs) {
		int minut = durationInSecs / 60;
		int second = durationInSecs % 60;
		String min = handleNumber(minut);
		String sec = handleNumber(second);
		return min + ":" + sec;
	}

	/**
	 * Left-pads single digits to two characters: 7 gives "07".
	 */
	private String handleNumber(int number) {
		if (number < 10)
			return ("0" + number);
		else
			return ("" + number);
	}

	@Override
	public void onFFStop() {
	}

	/**
	 * On error, shows a dialog whose cancellation finishes the activity. On success, shows the
	 * controls and lists the audio and subtitle streams, with a "None" subtitle row of -2. It then
	 * calls resumePause to start playback, unless the resume dialog is showing.
	 */
	@Override
	public void onFFDataSourceLoaded(FFmpegError error,
			FFmpegStreamInfo[] streams) {
		if (error != null) {
			String format = String.format(getResources().getString(
					R.string.main_could_not_open_stream), error.getMessage());
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(format)
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							}).show();
		} else {
			mPlayPauseButton
					.setImageResource(android.R.drawable.ic_media_play);
			mPlayPauseButton.setEnabled(true);

			mControlsView.setVisibility(View.VISIBLE);
			currentTime.setVisibility(View.VISIBLE);
			totalTime.setVisibility(View.VISIBLE);

			MatrixCursor audioMatrixCursor = new MatrixCursor(PROJECTION);
			MatrixCursor subtitleMatrixCursor = new MatrixCursor(PROJECTION);

			subtitleMatrixCursor.addRow(new Object[] { "None", -2 });

			for (FFmpegStreamInfo streamInfo : streams) {
				FFmpegStreamInfo.CodecType codecType = streamInfo
						.getMediaType();

				Locale language = streamInfo.getLanguage();
				String languageName;
				if (language == null) {
					languageName = getString(R.string.unknown);
				} else {
					languageName = language.getDisplayLanguage();
				}

				if (FFmpegStreamInfo.CodecType.AUDIO.equals(codecType)) {
					audioMatrixCursor.addRow(new Object[] { languageName,
							streamInfo.getStreamNumber() });
				} else if (FFmpegStreamInfo.CodecType.SUBTITLE
						.equals(codecType)) {
					subtitleMatrixCursor.addRow(new Object[] { languageName,
							streamInfo.getStreamNumber() });
				}
			}

			resumePause();

			audioMatrixCursor.close();
			subtitleMatrixCursor.close();
		}
	}

	/**
	 * Both helpers use the same flags. Below API 11 the system UI is left as is.
	 */
	private void displaySystemMenu(boolean flag) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displaySystemMenu14(flag);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			displaySystemMenu11(flag);
		}
	}

	private void displaySystemMenu11(boolean flag) {
		if (flag) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

		}
	}

	private void displaySystemMenu14(boolean flag) {
		if (flag) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Disables the button until onFFResume or onFFPause re-enables it. mPlay is flipped at once,
	 * including when the resume dialog blocks the resume call.
	 */
	public void resumePause() {
		Log.d(TAG, "Resume or Pause");
		mPlayPauseButton.setEnabled(false);
		if (mPlay) {
			Log.d(TAG, "Pausing...");
			mMpegPlayer.pause();
		} else {
			if(!isResumeBoxVisible){
				Log.d(TAG, "Resuming...");
				mMpegPlayer.resume();
				displaySystemMenu(true);
			}
		}
		mPlay = !mPlay;
	}

	@Override
	public void onFFResume(NotPlayingException e) {
		mPlayPauseButton
				.setImageResource(android.R.drawable.ic_media_pause);
		mPlayPauseButton.setEnabled(true);

		displaySystemMenu(false);
		mPlay = true;
	}

	@Override
	public void onFFPause(NotPlayingException e) {
		mPlayPauseButton
				.setImageResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
	}

	private void stop() {
		mControlsView.setVisibility(View.GONE);
	}


	/**
	 * After a reload triggered by onPause, the first completed seek also toggles playback once and
	 * clears the flag.
	 */
	@Override
	public void onFFSeeked(NotPlayingException e) {
		if (pDial != null) {
			pDial.dismiss();
			if (isHomeButtonClicked) {
				resumePause();
				isHomeButtonClicked = false;
			}
		}
	}

	/**
	 * For user changes, the range up to the current second is recorded and a new one starts at the
	 * target, e.g. progress 90 seeks to 90,000,000 µs. In the GT build the watermark shows for
	 * seconds 0 to 5 of each minute. It moves once per window, and each move shrinks the cached
	 * width and height by 20 while they exceed 20.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		currentTime.setText(getDurationString((int) (progress)));
		totalTime.setText(getTotalDurationString((int) mTotalVideoDurationSeconds));
		mPlayerSeekBar.setProgress(progress);
		if (fromUser) {
			updateMileStone(start_duration,mCurrentTimeUs/1000/1000);
			start_duration = progress;
			if (pDial != null) {
				pDial.show();
			}
			mMpegPlayer.seek(start_duration * 1000 * 1000);
		}

		if(Constants.BUILD_NAME == BuildName.GT){
			if ((progress % 60) <= 5) {
				if (!isRandom) {
					isRandom = true;
					if (width > 20) {
						width = width - 20;
					}
					if (height > 20) {
						height = height - 20;
					}
					int newPosX = random.nextInt(width);
					int newPosY = random.nextInt(height);
					dynaText.setX(newPosX);
					dynaText.setY(newPosY);
					dynaText.setVisibility(View.VISIBLE);
				}
			} else {
				isRandom = false;
				dynaText.setVisibility(View.INVISIBLE);
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * The source must be set before seeking. The seek returns to the last reported position, and
	 * the loading dialog stays up until onFFSeeked.
	 */
	private void setDataSourceAndResumeState(){
		setDataSource();
		if(pDial != null){
			pDial.show();
		}
		mMpegPlayer.seek(mCurrentTimeUs);
		resumePause();
	}

	/**
	 * Only touches that no child view consumed reach the activity, so gestures act on areas
	 * outside consuming views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Starts from fully transparent so the fade-in always runs the full two seconds.
	 */
	private void showControlBar(){
		mControlsView.setAlpha(0);
		mControlsView.animate().alpha(1).setDuration(2000);
	}

	/**
	 * The session comes from the usage entry, or is created empty. Reversed or negative ranges are
	 * dropped, so start 30 and end 95 records {30, 95}, while start 95 and end 30 records nothing.
	 */
	private void updateMileStone(Long start, Long end) {
		System.out.println("start: " + start + ", end: " + end);
		if (session == null) {
			session = usage.getMileStone();
		}
		if (session == null) {
			session = new Session();
		}
		if (end < start) {
			return;
		}
		if (end >= 0 && start >= 0) {
			Long[] mileStone = {start, end};
			session.addMileStone(mileStone);
		}
	}

	/**
	 * Reads at most 32 characters into a zero-filled buffer. Unread slots remain '\0', which the
	 * trim() in setDataSource() removes. Returns null for a missing file.
	 */
	static public String getFileData(File file) {
		if (!file.exists()) {
			return null;
		}

		char[] data = new char[32];
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file);
			fileReader.read(data);
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileReader != null) fileReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String videoKey = new String(data);
		return videoKey;
	}

	/**
	 * Cuts at the last dot anywhere in the string, so a dotted directory with an extensionless
	 * file, "/a.b/c", gives "/a".
	 */
	static public String getNameWithoutExtension(String fileName) {
		int pos = fileName.lastIndexOf('.');
		if (pos != -1) {
			return fileName.substring(0, pos);
		}
		return fileName;
	}//Returns path of the file without extension.

	static public String getNameWithoutExtension(File file) {
		if (file == null) return null;
		return getNameWithoutExtension(file.getAbsolutePath());
	}

	/**
	 * Column layout for the stream-list MatrixCursor rows: a display name, then the stream number.
	 */
	private static final String[] PROJECTION = new String[] {
		"title", // 0
		"_id", // 1
	};

	/**
	 * One playlist entry: the mount-prefixed file path and the content URI, read by
	 * handleVideoPlayList.
	 */
	class VideoInfo{
		private String url;
		private String contentURI;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getContentURI() {
			return contentURI;
		}
		public void setContentURI(String contentURI) {
			this.contentURI = contentURI;
		}

	}
}
