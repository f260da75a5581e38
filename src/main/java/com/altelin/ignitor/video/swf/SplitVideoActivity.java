/*
 * Plays a lecture video through an FFmpeg-based player in landscape full screen, and beside it
 * shows the slide that slidedata.xml assigns to the current second, either a Flash file in an
 * embedded fragment or an image. onCreate reads the launch path and content id from the intent,
 * builds a per-second slide lookup, then resolves the decryption key and opens the data source.
 * The player then calls onFFDataSourceLoaded, which starts playback, and onFFUpdateTime on each
 * tick, which moves the seek bar and swaps the slide whenever the looked-up file name changes.
 * Each seek records the watched interval, in seconds, into a Session, and onPause hands that
 * session to the usage entry.
 */
package com.altelin.ignitor.video.swf;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.appunite.ffmpeg.FFmpegError;
import com.appunite.ffmpeg.FFmpegListener;
import com.appunite.ffmpeg.FFmpegPlayer;
import com.appunite.ffmpeg.FFmpegStreamInfo;
import com.appunite.ffmpeg.FFmpegSurfaceView;
import com.appunite.ffmpeg.NotPlayingException;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.video.annotations.NoteAnnotation;
import com.altelin.android.video.annotations.NoteDialog;
import com.altelin.android.video.annotations.NotesListDialog;
import com.altelin.android.video.annotations.PageModel;
import com.altelin.android.video.annotations.SlidesListDialog;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.video.R;
import com.altelin.ignitor.video.VideoAsset;
import com.altelin.ignitor.video.parsers.QuestionPaperParser2;
import com.altelin.lib.AltelinSecureActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplitVideoActivity extends AltelinSecureActivity implements OnClickListener, FFmpegListener,
		OnSeekBarChangeListener, OnItemSelectedListener, OnTouchListener {

	private static String VIDEO_STATE_PREFERENCES = "Video_State_Preferences";
	private static final String[] PROJECTION = new String[] { "title", "_id" };

	protected boolean mPlay = false;
	/**
	 * Passed unchanged to the player's setDataSource as the audio stream selection.
	 */
	private int mAudioStreamNo = -1;
	/**
	 * Passed to setDataSource as the subtitle selection; -2 is also the id given to the "None"
	 * subtitle row built in onFFDataSourceLoaded.
	 */
	private int mSubtitleStreamNo = -2;
	private boolean iSVideoCompleted = false;
	/**
	 * Flipped on every touch of the video view; true means the next touch hides the controls.
	 */
	private boolean showBar = true;
	/**
	 * Y coordinate that the drag listener pins the dragged view to on every drag event except drop
	 * and end.
	 */
	private float pdf_y = 0.0f;
	/**
	 * Latest playback position in microseconds; it is divided by 1000 twice to get seconds for
	 * milestones, and passed unchanged to seek when playback resumes.
	 */
	private long mCurrentTimeUs;
	private long mTotalVideoDurationSeconds;
	/**
	 * Start, in seconds, of the interval being watched; each seek closes the interval at the
	 * current position and restarts it at the seek target.
	 */
	private long start_duration = 0;
	/**
	 * Defaults to true when the launching intent omits the extra; it decides whether videoMap is
	 * built.
	 */
	private boolean isTopicBrowser = false;
	/**
	 * Set in onPause so that onResume reopens the source and seeks back, and onFFSeeked toggles
	 * playback once more and then clears it.
	 */
	private boolean isHomeButtonClicked = false;
	/**
	 * Sent to the player as the "ignkey" option; setDataSource() replaces it before the source is
	 * opened.
	 */
	private String key = "testtest";
	private long savedStateTime = -1;
	public static final int CASE_SFM = 1, CASE_CAL = 2;
	public QuestionPaperParser2 parser;
	private String url, content_dir, videoName;
	private String contentURI;
	private Session session;
	private ProductiveUsageEntry usage;
	private ProgressDialog pDial;
	/**
	 * Ensures the duration is read from the first time update only.
	 */
	private boolean isMaxVideoLengthSet = false;
	private SharedPreferences sharedpreferencesState;
	HashMap<String, ArrayList<VideoAsset>> videoAssetMapper;

	private FFmpegPlayer mMpegPlayer;
	private FFmpegSurfaceView mVideoView;
	private Button mPlayPauseButton;

	private RelativeLayout menuLayout;

	private SeekBar mSeekBar;
	private TextView currentTime;
	private View mControlsView;
	private View mScaleButton;

	private FrameLayout swfContainer, slideContainer;
	private ImageView slideImage;

	private AltelinSWFPlayerFragment swfFragment;
	private LinearLayout videoLayout, bottomLayout;
	private String actualClassRoomQuestionsFilepath;

	private PageModel pageModel;

	public ProgressDialog progressDialog;
	private File slide_data_xml;
	/**
	 * Keys are whole seconds of video and values are slide file names, filled by parseSlidesData
	 * and read on each time update.
	 */
	private SparseArray<String> swfPlaylist;
	/**
	 * Keyed by slide file name in order of first appearance; it feeds the slide list dialog.
	 */
	private LinkedHashMap<String, SlideData> slidesMap;
	/**
	 * Maps a zero-based position in the topic's animation list to that item's file path and
	 * content uri.
	 */
	private HashMap<Integer, VideoInfo> videoMap;
	private int currentVideoPosition;
	/**
	 * File name of the slide now on screen; onResume sets it to "" so the next tick loads a slide
	 * into the fresh fragment.
	 */
	private String currentSwf;

	/**
	 * Window feature and format are set before super.onCreate and setContentView, because
	 * requestFeature throws once content has been added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().clearFlags(LayoutParams.FLAG_DITHER);
		super.onCreate(savedInstanceState);

		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent intent = getIntent();
		url = (intent.getStringExtra("LAUNCH_FILE_PATH"));
		contentURI = intent.getStringExtra("CONTENT_ID");
		Log.d("Classroom", "Video uri: " + contentURI);
		// Slidedata.xml and every slide file are resolved relative to the folder that holds the
		// launched video.
		content_dir = new File(url).getParent();
		slide_data_xml = new File(content_dir, "slidedata.xml");

		isTopicBrowser = intent.getBooleanExtra("IS_TOPIC_BROWSER", true);
		// Runs before the layout exists; it only fills swfPlaylist and slidesMap from the file set
		// just above.
		parseSlidesData();

		pageModel = new PageModel(contentURI, 1);
		pageModel.load(this);

		setContentView(R.layout.split_video_view);

		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);

		// The fragment found here is replaced by a new instance in every onResume.
		swfFragment = (AltelinSWFPlayerFragment) getFragmentManager().findFragmentById(R.id.swf_fragment);

		mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
		mSeekBar.setOnSeekBarChangeListener(this);
		pDial = new ProgressDialog(this);
		pDial.setMessage("Loading ...");
		pDial.setCancelable(false);
		mPlayPauseButton = (Button) findViewById(R.id.play_pause);
		mPlayPauseButton.setOnClickListener(this);
		mScaleButton = (View) findViewById(R.id.scale_type);
		mScaleButton.setOnClickListener(this);
		currentTime = (TextView) findViewById(R.id.current_time);
		mControlsView = (View) findViewById(R.id.controls);

		swfContainer = (FrameLayout) findViewById(R.id.swf_fragment_container);
		slideContainer = (FrameLayout) findViewById(R.id.slide_container);

		slideImage = (ImageView) findViewById(R.id.slide_image);

		mVideoView = (FFmpegSurfaceView) findViewById(R.id.video_view);
		mVideoView.setOnTouchListener(this);
		// The player renders into the surface view and reports load, time, pause, resume and seek
		// events back to this activity.
		mMpegPlayer = new FFmpegPlayer(mVideoView, this);
		mMpegPlayer.setMpegListener(this);

		if (isTopicBrowser) {
			setVideoPlaylistInfo();
		}

		// Resolves the key and opens the video; playback itself starts later in
		// onFFDataSourceLoaded.
		setDataSource();
	}

	/**
	 * Pull-parses slidedata.xml and remembers the last start-tag name and the last trimmed text.
	 * Each end tag other than Slide stores that text in the field named by the tag, and
	 * Slide_Title closes the entry and adds it to the list, so Slide_Title must be the last child
	 * of each Slide.
	 */
	private void parseSlidesData() {
		swfPlaylist = new SparseArray<String>();
		slidesMap = new LinkedHashMap<String, SlideData>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser xpp = factory.newPullParser();
			InputStream inputStream = null;
			try {
				// The build-wide encryption flag chooses between a decrypting stream and a plain
				// file stream; if either fails to open, the method returns with both maps empty.
				if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
					inputStream = NCIS.getNCIS(slide_data_xml, this, null);
				} else {
					inputStream = new FileInputStream(slide_data_xml);
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			List<SlideData> entries = new ArrayList<SlideData>();
			try {
			xpp.setInput(inputStream, "UTF-8");

			int eventType = xpp.getEventType();
			String tag = null;
			String data = null;

			SlideData sData = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {

				} else if (eventType == XmlPullParser.START_TAG) {

					tag = xpp.getName();

					if (tag.equalsIgnoreCase("Slide")) {
						sData = new SlideData();
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					// tag holds the name of the last start tag rather than the closing one; this
					// matches because each leaf element closes right after its text.
					if (!tag.equalsIgnoreCase("Slide")) {
						if (tag.equalsIgnoreCase("Lecture_Id")) {
							sData.setLecture_id(data);
						} else if (tag.equalsIgnoreCase("Slide_id")) {
							sData.setSlide_id(data);
						} else if (tag.equalsIgnoreCase("Slide_File_Name")) {
							// For example, "Media/Slide01.SWF" is stored as "slide01.swf".
							String slidePath = data.replace("Media/", "").toLowerCase();
							sData.setSlide_file_name(slidePath);
							System.out.println("0000>> " + slidePath);
						} else if (tag.equalsIgnoreCase("Slide_In_Time")) {
							// In and out times are integer seconds; text that is not a number
							// throws NumberFormatException, which none of these catch blocks
							// handle.
							sData.setSlide_in_time(Integer.parseInt(data));
						} else if (tag.equalsIgnoreCase("Slide_Out_Time")) {
							sData.setSlide_out_time(Integer.parseInt(data));
						} else if (tag.equalsIgnoreCase("Slide_Title") && sData != null) {
							sData.setSlide_title(data);
							entries.add(sData);
							sData = null;
						}

					}

				} else if (eventType == XmlPullParser.TEXT) {
					data = xpp.getText().trim();
				}

				eventType = xpp.next();
			}

			} finally {
				// Closes the stream even when parsing throws.
				inputStream.close();
			}

			// map every second of each slide's time range to its file
			for (SlideData slide : entries) {
				// The range is inclusive: a slide from 10 to 12 fills seconds 10, 11 and 12.
				// SparseArray.append replaces an existing key, so a second shared by two ranges
				// ends up with the later slide.
				for (int min = slide.getSlide_in_time(); min <= slide.getSlide_out_time(); min++) {
					swfPlaylist.append(min, slide.getSlide_file_name());
					// The same key is put once per second, so slidesMap keeps one entry per file
					// name, and two slides with the same file keep the later one.
					slidesMap.put(slide.getSlide_file_name(), slide);
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists slidesMap; the chosen row's string is looked up as a file name key. The current
	 * interval is closed, and playback seeks to the slide's in time in microseconds, so 75 s
	 * becomes 75,000,000. The loading dialog shown here is dismissed in onFFSeeked.
	 */
	public void showSlideTOC(View view) {
		final SlidesListDialog dialog = new SlidesListDialog(this, slidesMap);
		OnItemClickListener listener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				String selection = (String) parent.getItemAtPosition(position);
				SlideData selectedSlide = slidesMap.get(selection);
				int ts = selectedSlide.getSlide_in_time();
				updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
				start_duration = ts;
				if (pDial != null) {
					pDial.show();
				}
				mMpegPlayer.seek((long) ts * 1000 * 1000);
			}
		};
		dialog.show();
		dialog.setOnSlideSelectListener(listener);
	}

	public void backToTOC(View view) {
		finish();
	}

	/**
	 * Starts the course screen of another package by explicit component, clearing the activities
	 * above it; if the start throws, the error is printed and this activity stays open.
	 */
	public void backToBooks(View view) {
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.CourceScreenActivity"));
			this.startActivity(i);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the parent chain up to the root. For topic T under chapter C under root S, subName
	 * ends as S and chapName as C. If the topic has no parent, both stay empty.
	 */
	public void askADoubt(View view) {
		ContentItem item = ((IgnitorApplication) getApplication()).currentContextItem;
		String topic_name = item.getName();
		String subName = "", chapName = "";
		while (item.getParentNode() != null) {
			subName = item.getParentNode().getName();
			chapName = item.getName();
			item = item.getParentNode();
		}
		try {
			Intent i = new Intent("android.intent.action.MAIN");
			i.putExtra("subject_name", subName);
			i.putExtra("chapter_name", chapName);
			i.putExtra("doubt_image", "NA");
			i.putExtra("topic_name", topic_name);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.forum.AltelinForumActivity"));
			this.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each note is tied to page 1 of this content and stamped with the same creation and update
	 * time.
	 */
	public void addNote(View view) {
		int page = 1;
		NoteAnnotation a = new NoteAnnotation(new PageModel(contentURI, page));
		a.setCreated(System.currentTimeMillis());
		a.setUpdated(System.currentTimeMillis());
		a.setContentURI(contentURI);
		a.setUser_id(String.valueOf(DeviceUtils.getUserID(this, SplitVideoActivity.class.getName())));
		NoteDialog dialog = new NoteDialog(this, pageModel, true);
		dialog.setAnnotation(a);
		dialog.show();
	}

	public void showNotes(View view) {
		NotesListDialog notesDialog = new NotesListDialog(this, pageModel, contentURI);
		notesDialog.show();
	}

	/**
	 * Drops the last path segment, so "a/b/c" searches "a/b/%", and takes the first
	 * classroom-questions logical entry there. Its physical src is prefixed with the mount point,
	 * with a fixed directory segment removed. Encrypted builds return the path from the decryption
	 * info instead. Returns "" when either query finds no row.
	 */
	private String getClassRooomQuestionsFilePath(String contentUri) {
		String parentURI = contentUri.substring(0, contentUri.lastIndexOf("/"));
		Log.d("Classroom", "Original uri: " + contentUri);
		Log.d("Classroom", "Parent URI: " + parentURI);
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(ContentLogicalEntry.CONTENT_URI, ContentLogicalEntry.PROJECTION,
				"uri LIKE ? and class= ?", new String[] {
						parentURI + "/%", "classroom-questions" }, null);
		if (c != null && c.moveToFirst()) {
			int columnUri = c.getColumnIndex("uri");
			String logicalUri = c.getString(columnUri);
			c = cr.query(ContentPhysicalEntry.CONTENT_URI, ContentPhysicalEntry.PROJECTION, "uri=?",
					new String[] { logicalUri }, null);
			if (c != null && c.moveToFirst()) {
				int columnSrc = c.getColumnIndex("src");
				String filePath = c.getString(columnSrc);
				actualClassRoomQuestionsFilepath = DeviceUtils.getEduchipMountPoint(this).replace("/educhip", "")
						+ filePath;
				try {
					if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						EncContentInfo ncisInfp = NCIS.handleNCISFilePath(new File(filePath), this);
						return ncisInfp.getOfsFilePath();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				return actualClassRoomQuestionsFilepath;
			}

		}
		return "";
	}

	/**
	 * Reads the current item's grandparent uri and lists the animation entries beneath it, storing
	 * each one's path and uri under its list index. currentVideoPosition is the index whose uri
	 * equals contentURI ignoring case, and it stays 0 if none matches.
	 */
	private void setVideoPlaylistInfo() {
		ContentItem item = ((IgnitorApplication) getApplication()).currentContextItem;
		String itemType = item.getType();
		String topicURI = item.getParentNode().getParentNode().getUri();

		videoMap = new HashMap<Integer, VideoInfo>();

		ArrayList<String> list = getAssetLogical(topicURI);
		int cnt = 0;
		for (int i = 0, size = list.size(); i < size; i++) {
			String videoURI = contentURI;
			if (videoURI.equalsIgnoreCase(list.get(i))) {
				currentVideoPosition = i;
			}
			ContentPhysicalEntry cpe = ContentPhysicalEntry.getContentPhysical(this, list.get(i));
			VideoInfo videoInfo = new VideoInfo();
			String src = DeviceUtils.getEduchipMountPoint(this).replace("/educhip", "")
					+ cpe.getValues().get("src").toString();

			videoInfo.setUrl(src);
			videoInfo.setContentURI(list.get(i));
			videoMap.put(cnt, videoInfo);
			cnt++;
		}
	}

	/**
	 * Matches logical entries of class "animation" whose uri starts with the given prefix and
	 * collects column 1 of each row; it returns an empty list when the query yields no cursor or
	 * no rows.
	 */
	private ArrayList<String> getAssetLogical(String siblingNodeURI) {
		ArrayList<String> assetLogicalURIList = new ArrayList<String>();
		Cursor c = ContentLogicalEntry.queryFromStatic(this, "class=? AND uri LIKE ?",
				new String[] { "animation", siblingNodeURI + "%" });
		if (c != null) {
			c.moveToFirst();
		}

		if (c != null && c.moveToFirst()) {
			do {
				String currentAssetLogical = c.getString(1);
				assetLogicalURIList.add(currentAssetLogical);
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return assetLogicalURIList;
	}

	/**
	 * Closes the interval from the last seek to the current position, then hands the session to
	 * the usage entry with the current book id.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
		usage.updateProductiveUsage(this, session, AltelinCatalog.getinstance().getCurrentBook().getBookId());
		isHomeButtonClicked = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isHomeButtonClicked) {
			setDataSourceAndResumeState();
		}

		// A new fragment replaces the old one on every resume, and clearing currentSwf makes the
		// next time update load the slide into it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		swfFragment = new AltelinSWFPlayerFragment();
		ft.replace(R.id.swf_fragment_container, swfFragment);
		currentSwf = "";
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeVideoPlayer();
	}

	/**
	 * The listener is cleared before stopping, so the player's stop callbacks no longer reach this
	 * activity.
	 */
	private void closeVideoPlayer() {
		mMpegPlayer.setMpegListener(null);
		mMpegPlayer.stop();
		stop();
	}

	/**
	 * Encrypted builds swap url for the decrypted-file path and take the key from the content
	 * info: 8 bytes or fewer are used as characters, and longer keys become unsigned hex padded to
	 * 32 digits. A 16-byte key whose first byte is zero gives at most 30 hex digits before fixKey
	 * pads it. Other builds read a key file beside the video, so "/x/lec.mp4" uses
	 * "/x/lec.ign_key".
	 */
	private void setDataSource() {
		try {
			if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				EncContentInfo ncisInfp = NCIS.handleNCISFilePath(new File(url), this);
				url = ncisInfp.getOfsFilePath();
				byte[] svaKey = ncisInfp.getEncKey();
				if (svaKey.length <= 8) {
					key = new String(svaKey);
				} else {
					key = new BigInteger(1, svaKey).toString(16);
					fixKey();
				}
			} else {
				File  svaKeyFile = new File(getNameWithoutExtension(url)+".ign_key");
				if (!svaKeyFile.exists()) {
					key = "testtest";
				} else {
                    key = getFileData(svaKeyFile).trim();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		videoName = new File(url).getName();
		setDataSource(url);
		// Usage is looked up by content uri and current book; a new entry is made when none
		// exists, so later callbacks can write to it.
		usage = ProductiveUsageEntry.getProductiveUsage(this, contentURI, AltelinCatalog.getinstance().getCurrentBook()
				.getBookId());
		if (usage == null) {
			usage = new ProductiveUsageEntry(this);
			usage.uri = contentURI;
		}
	}

	// left-pads the hex key with zeros to 32 characters
	private void fixKey() {
		// Keys of 32 or more characters are left as they are.
		int len = key.length();
		String keyPadString = "";
		if (len < 32) {
			for (int i = 0; i < 32 - len; i++) {
				keyPadString = keyPadString + "0";

			}
		}
		key = keyPadString + key;

	}

	/**
	 * Sets data source string. Data source can be URL or local file path.
	 * 
	 * @param dataSource
	 *            data source string
	 */
	private void setDataSource(String dataSource) {
		// The option map carries the subtitle font path and the key. mPlay is reset to false and
		// the button shows the play icon, so the first resumePause after loading resumes playback.
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("ass_default_font_path", new File(new File("/mnt/sdcard"), "DroidSansFallback.ttf").getAbsolutePath());
		options.put("ignkey", key);
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
		mMpegPlayer.setDataSource(dataSource, options, -1, mAudioStreamNo, mSubtitleStreamNo);

	}

	@Override
	public void onClick(View view) {
		// The scale button is wired up but does nothing, and any exception from toggling playback
		// is printed rather than thrown.
		int id = view.getId();
		try {
			if (id == R.id.play_pause) {
				resumePause();
			} else if (id == R.id.scale_type) {

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFFUpdateTime(long t, long duration, boolean videoCompleted) {
		// Duration arrives in microseconds and is stored once as whole seconds in
		// mTotalVideoDurationSeconds, while mCurrentTimeUs holds microseconds.
		if (!isMaxVideoLengthSet) {
			mTotalVideoDurationSeconds = duration / 1000 / 1000;
			mSeekBar.setMax((int) mTotalVideoDurationSeconds);
			isMaxVideoLengthSet = true;
		}
		// The position is truncated to whole seconds, so t = 12,500,000 gives second 12. Setting
		// the progress also calls onProgressChanged with fromUser false, which only updates the
		// time label.
		mCurrentTimeUs = t;
		iSVideoCompleted = videoCompleted;
		// Stored once, only while the usage entry has no duration yet.
		if (usage.duration == 0l) {
			usage.duration = mTotalVideoDurationSeconds;
		}
		int pos = (int) (t / 1000 / 1000);
		mSeekBar.setProgress(pos);
		String swf = swfPlaylist.get(pos);
		// A second with no slide leaves the current slide on screen, and a change is detected
		// ignoring case.
		if (currentSwf == null || (swf != null && !swf.equalsIgnoreCase(currentSwf))) {
			// Flash slides load in the fragment from a file URL; other slides are decoded into a
			// Drawable from a plain or decrypting stream.
			if (swf.endsWith(".swf") || swf.endsWith(".SWF")) {
				slideImage.setVisibility(View.GONE);
				swfContainer.setVisibility(View.VISIBLE);
				swfFragment.loadSwf("file://" + content_dir + "/" + swf);
			} else {
				slideImage.setVisibility(View.VISIBLE);
				swfContainer.setVisibility(View.GONE);
				File imagePath = new File(content_dir, swf);
				Drawable d = null;

				try {
					InputStream imageStream = null;
					if(Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
						imageStream = NCIS.getNCIS(imagePath, this, null);
					} else {
						imageStream = new FileInputStream(imagePath);
					}
					d = Drawable.createFromStream(imageStream, swf);
					imageStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed decode leaves d null, which clears the image.
				slideImage.setImageDrawable(d);
			}
			currentSwf = swf;
		}
	}

	/**
	 * Formats seconds as mm:ss/mm:ss, so t = 75 and duration = 600 give "01:15/10:00".
	 */
	private String getDurationString(int t, int duration) {
		return handleNumber(t / 60) + ":" + handleNumber(t % 60) + "/" + handleNumber(duration / 60) + ":"
				+ handleNumber(duration % 60);
	}

	/**
	 * Pads only values below 10 with one zero.
	 */
	private String handleNumber(int i) {
		if (i < 10)
			return "0" + i;
		return i + "";
	}

	@Override
	public void onFFDataSourceLoaded(FFmpegError error, FFmpegStreamInfo[] infos) {

		// On failure, the alert finishes the activity when it is cancelled, for example with back.
		if (error != null) {
			String message = String.format(getResources().getString(R.string.main_could_not_open_stream),
					error.getMessage());

			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(message)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).show();
			return;
		}

		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mControlsView.setVisibility(View.VISIBLE);
		currentTime.setVisibility(View.VISIBLE);
		// Audio and subtitle streams are collected as rows of language name and stream number; a
		// stream without a locale is labelled with the "unknown" string.
		final MatrixCursor audioCursor = new MatrixCursor(PROJECTION);
		final MatrixCursor subtitleCursor = new MatrixCursor(PROJECTION);
		subtitleCursor.addRow(new Object[] { "None", -2 });
		for (FFmpegStreamInfo info : infos) {
			FFmpegStreamInfo.CodecType mediaType = info.getMediaType();
			String language;
			Locale locale = info.getLanguage();
			if (locale == null) {
				language = getString(R.string.unknown);
			} else {
				language = locale.getDisplayLanguage();
			}

			if (FFmpegStreamInfo.CodecType.AUDIO.equals(mediaType)) {
				audioCursor.addRow(new Object[] { language, info.getStreamNumber() });
			} else if (FFmpegStreamInfo.CodecType.SUBTITLE.equals(mediaType)) {
				subtitleCursor.addRow(new Object[] { language, info.getStreamNumber() });
			}
		}

		// run playback
		resumePause();

		audioCursor.close();
		subtitleCursor.close();

	}

	/**
	 * This is a wrapper around the new displaySystemMenu methods We use this to turn on/off the system ui menu This is
	 * in order to easily support both honeycomb and 8.x and below.
	 * 
	 * @param _visible
	 */
	private void displaySystemMenu(boolean _visible) {
		// API 14 and later use the ICE_CREAM_SANDWICH variant and API 11 to 13 the HONEYCOMB one;
		// older devices are left unchanged.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			displaySystemMenu14(_visible);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			displaySystemMenu11(_visible);
		}
	}

	/**
	 * Switches the video view between visible and low-profile system UI.
	 * 
	 * @param _visible
	 */
	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void displaySystemMenu14(boolean _visible) {
		if (_visible) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Switches the video view between visible and low-profile system UI.
	 * 
	 * @param _visible
	 */
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void displaySystemMenu11(boolean _visible) {
		if (_visible) {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Call this when an action toggles pause event
	 */
	public void resumePause() {
		// disable the button until the player reports back
		mPlayPauseButton.setEnabled(false);

		// mPlay flips at once, and onFFResume and onFFPause later set it to the player's real
		// state and re-enable the button.
		if (mPlay) {
			// pause
			mMpegPlayer.pause();
		} else {
			// play
			mMpegPlayer.resume();
			displaySystemMenu(true);
		}
		mPlay = !mPlay;
	}

	@Override
	public void onFFResume(NotPlayingException result) {
		// While video plays, the system bars are dimmed to low profile.
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_pause);
		mPlayPauseButton.setEnabled(true);
		// turn on full screen mode
		displaySystemMenu(false);
		mPlay = true;
	}

	@Override
	public void onFFPause(NotPlayingException result) {
		mPlayPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		mPlayPauseButton.setEnabled(true);
		mPlay = false;
	}

	@Override
	public void onFFStop() {

	}

	private void stop() {
		mControlsView.setVisibility(View.GONE);
	}

	@Override
	public void onFFSeeked(NotPlayingException result) {
		// Closes the loading dialog shown before every seek; after a return from onPause, it
		// toggles playback once more and clears the flag.
		if (pDial != null) {
			pDial.dismiss();
			if (isHomeButtonClicked) {
				resumePause();
				isHomeButtonClicked = false;
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/***************************************************
	 * A Mileston is maintained in this class as [[starts1,ends1],[starts2,ends2]..]
	 * 
	 * A session Object is created , and will be stored to the DB under usage ,on pause or intentclose.
	 * 
	 * 
	 */

	private void updateMileStone(Long start, Long end) {

		// Dont write dirty Milestones
		if (session == null) {
			// The session is created lazily: first from the usage entry's stored milestones,
			// otherwise fresh.
			session = usage.getMileStone();
		}
		if (session == null) {
			session = new Session();
		}

		// Intervals running backwards or starting before zero are dropped; a last seek at 30 s
		// with playback now at 95 s stores [30, 95].
		if (end < start) {
			return;
		}
		if (end < 0 || start < 0) {
			return;
		}
		Long[] mile = new Long[] { start, end };
		// Add the mileston to session instance.
		session.addMileStone(mile);
		return;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The label is refreshed on every change, whether it comes from a tick or from the user.
		currentTime.setText(getDurationString(progress, (int) mTotalVideoDurationSeconds));
		if (fromUser) {
			// A user drag closes the current interval, starts a new one at the chosen second, and
			// seeks there in microseconds, so 42 becomes 42,000,000.
			updateMileStone(start_duration, mCurrentTimeUs / 1000 / 1000);
			start_duration = progress;
			if (pDial != null) {
				pDial.show();
			}
			mMpegPlayer.seek((long) progress * 1000 * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Reopening the source resets mPlay and the button, so this seeks back to the saved
	 * microsecond position and then toggles playback.
	 */
	private void setDataSourceAndResumeState() {
		setDataSource();
		if (pDial != null) {
			pDial.show();

		}
		mMpegPlayer.seek(mCurrentTimeUs);
		resumePause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (showBar) {
			mControlsView.setVisibility(View.INVISIBLE);
		} else {
			mControlsView.setVisibility(View.VISIBLE);
		}
		showBar = !showBar;
		// Returning false leaves the touch unconsumed, so the view may still handle it.
		return false;
	}

	public static String getFileData(File filePath) {
		if (!filePath.exists())
			return null;

		FileReader fileReader = null;
		char[] data = new char[32];
		try {
			fileReader = new FileReader(filePath);
			fileReader.read(data);
			fileReader.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(data);
	}
	
	/**
	 * Cuts at the last dot anywhere in the path, so "/a/b/lec.mp4" becomes "/a/b/lec"; a path with
	 * no dot is returned unchanged.
	 */
	public static String getNameWithoutExtension(String filePath) {
		String name = filePath;
		int pos = name.lastIndexOf('.');
		if (pos != -1) {
			name = name.substring(0, pos);
		}
		return name;
	}

	/**
	 * Returns null for a null file, otherwise works on the absolute path.
	 */
	public static String getNameWithoutExtension(File file) {
		if (file == null)
			return null;
		else
			return getNameWithoutExtension(file.getAbsolutePath());
	}

	/**
	 * Pairs a playable file path with its content uri for one entry of videoMap.
	 */
	class VideoInfo {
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

	/**
	 * While a drag is in progress, the dragged view is held at pdf_y. On drop it is moved from its
	 * old parent into the target FrameLayout at a position clamped to that layout. Every event
	 * returns true, so the listener keeps receiving the whole drag.
	 */
	class MyDragListener implements OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {

			final int action = event.getAction();

			// Handles each of the expected events
			switch (action) {

			// Invoked when the drag and shadow are going to begin
			case DragEvent.ACTION_DRAG_STARTED:
				View view = (View) event.getLocalState();
				view.setY(pdf_y);
				break;

			// Signal to the view that the dragged item has
			// entered the drop area for this view
			case DragEvent.ACTION_DRAG_ENTERED:
				view = (View) event.getLocalState();
				view.setY(pdf_y);
				break;

			// Indicates that the drag location has moved inside
			// of this view's bounding box
			case DragEvent.ACTION_DRAG_LOCATION:
				view = (View) event.getLocalState();
				view.setY(pdf_y);
				break;

			// Signal to the View that the drop is finished; the dropped
			// view is moved into the target layout, clamped to its bounds.
			case DragEvent.ACTION_DROP: {
				View droppedView = (View) event.getLocalState();
				droppedView.setX(event.getX());
				((ViewGroup) droppedView.getParent()).removeView(droppedView);
				FrameLayout droppedLayout = (FrameLayout) v;
				droppedView.setX(getX(event.getX(), droppedView.getWidth(), droppedLayout));
				droppedView.setY(gety(event.getY(), droppedView.getHeight(), droppedLayout));
				droppedLayout.addView(droppedView);
				droppedView.setVisibility(View.VISIBLE);

			}
				break;

			// Signals that the user has moved the drag shadow
			// outside the bounding box of this view
			case DragEvent.ACTION_DRAG_EXITED:
				view = (View) event.getLocalState();
				view.setY(pdf_y);
				break;

			// Returns the drag and drop mechanism to the Views
			// when dragging is complete
			case DragEvent.ACTION_DRAG_ENDED:
				view = (View) event.getLocalState();
				view.setVisibility(View.VISIBLE);

				break;

			// An unknown action type was received.
			default:
				break;
			}

			return true;
		}

		/**
		 * Centres the view on the drop x and keeps it inside the layout with a 10 px margin; with
		 * left 0, right 800, width 100 and drop x 780, the centre gives 730, and 830 > 800 yields
		 * 690.
		 */
		private float getX(float xPad, float droppedViewWidth, View droppedLayout) {
			float padCenterX = xPad - droppedViewWidth / 2;
			float x;
			if (padCenterX + droppedViewWidth > droppedLayout.getRight()) {
				x = droppedLayout.getRight() - droppedViewWidth - 10;
			} else if (padCenterX < droppedLayout.getLeft()) {
				x = droppedLayout.getLeft() + 10;
			} else {
				x = padCenterX;
			}
			return x;
		}

		/**
		 * Does the same clamping vertically, against the layout's top and bottom with a 10 px
		 * margin.
		 */
		private float gety(float yPad, float droppedViewHeight, View droppedLayout) {
			float padCenterY = yPad - droppedViewHeight / 2;
			float y;
			if (padCenterY + droppedViewHeight > droppedLayout.getBottom()) {
				y = droppedLayout.getBottom() - droppedViewHeight - 10;
			} else if (padCenterY < droppedLayout.getTop()) {
				y = droppedLayout.getTop() + 10;
			} else {
				y = padCenterY;
			}
			return y;
		}
	}
}
