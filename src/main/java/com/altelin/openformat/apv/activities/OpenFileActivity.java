/*
 * Hosts a timed exam screen: a PDF fragment showing the paper, a header with exam name, attempt
 * count and timer, a menu pane that toggles an answer-sheet (OMR) pane and opens a submit dialog,
 * and a scribble drawer. onCreate builds the layout and resolves the PDF path from intent extras.
 * Each onResume starts a background looper thread whose Handler saves answers, flags and time left
 * to the private "CRASH_STATE" preferences, then loads the header and menu and starts the
 * countdown unless exam mode is 2. Submitting, running out of time or leaving review sets exam
 * mode 3, stops that thread and finishes the activity.
 */
package com.altelin.openformat.apv.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.TestOnFrontService;
import com.altelin.common.app.assessment.dialogs.CountDownTimerExamOF;
import com.altelin.common.app.assessment.dialogs.SubmitDialog;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.openformat.apv.fragments.MenuPaneFragment;
import com.altelin.openformat.apv.fragments.OMRScreenFragment;
import com.altelin.openformat.apv.fragments.ScribblePadFragment;
import com.altelin.openformat.apv.handler.OpenFormatHandler;
import com.radaee.altelin.RadaeePDFFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for the countdown dialog, the menu pane, the OMR pane, the sensor and the
 * submit dialog buttons, so those components call back into this activity.
 */
public class OpenFileActivity extends AltelinSecureActivity implements
		SensorEventListener, View.OnKeyListener, MenuPaneFragment.MenuPageInterface, CountDownTimerExamOF.CountDownTimerListener, OMRScreenFragment.OmrScreenListener, View.OnClickListener
{
	
	/**
	 * LOG CLASS.
	 */
	
	private static final String TAG = "cx.hell.android.pdfview";

	
	/**
	 * ACTIVITY.
	 */
	
	private OpenFormatExamActivity mActivity;
	
	
	/**
	 * FRAGMENTS.
	 */
	
	private RadaeePDFFragment pdfFragment;
	/**
	 * Assigned in loadMenuPane; populateRelatedFragment uses it, so the menu pane must be loaded
	 * before any menu button is handled.
	 */
	private FragmentManager mFragmentManager;
	private MenuPaneFragment mMenuPaneFragment;
	private ScribblePadFragment mScribbleFragment;
	/**
	 * Static, so it outlives a single activity instance; onResume drops it when its contentID
	 * differs from the stored CONTENT_ID, and populateRelatedFragment replaces it when it is
	 * attached to another activity.
	 */
	static OMRScreenFragment mOMRFragment;
	
	
	/**
	 * TIMERS.
	 */
	
	private CountDownTimerExamOF timerCountDown;
	private static final int ZOOM_COLOR_NORMAL = 0;
	private static final int ZOOM_COLOR_RED = 1;
	private static final int ZOOM_COLOR_GREEN = 2;
	/**
	 * Both handlers are created in onCreate on the main thread, so their delayed fade runnables
	 * run on the UI thread.
	 */
	private Handler zoomHandler = null;
	private Handler pageHandler = null;
	private Runnable pageRunnable = null;
	private Runnable zoomRunnable = null;
	/**
	 * When true, every touch event restarts the zoom fade delay.
	 */
	public boolean showZoomOnScroll = false;
	/**
	 * Count-up timer used only when the exam has no time limit; onPause cancels it.
	 */
	private Timer tempTimer;
	
	
	/**
	 * DRAWER.
	 */
	
	SlidingDrawer scribbleDrawer;
	
	
	/**
	 * SENSORS.
	 */
	
	private SensorManager sensorManager;

	/**
	 * LAYOUT.
	 */
	
	private RelativeLayout activityLayout = null;
	LayoutInflater inflater;	
	
	/**
	 * CHECK IF ON E INK.
	 */
	
	private boolean eink = false;


	/**
	 * BUNDLE DATA-FOR PIECE.
	 */
	
	private String filePath = "/";
	
	private int box = 2;
	/**
	 * Delay in milliseconds used by both the page-number and zoom fade runnables.
	 */
	private int fadeStartOffset = 7000; // fade after 7 seconds

	/**
	 * Low-pass filter state, seeded with standard gravity on the Y axis so early samples are
	 * smoothed toward that value.
	 */
	private float[] gravity = new float[] { 0, -9.81f, 0 };
	/**
	 * Number of sensor samples filtered so far; the first three return early.
	 */
	private long gravityAge = 0;

	
	private boolean history = true;
	
	private TextView pageNumberTextView;
	
	/**
	 * Self reference handed to OMRScreenFragment.getInstance.
	 */
	private OpenFileActivity openFileActivity = null;
	
	/**
	 * Updated by updateAttemptedCount as answers change.
	 */
	private TextView attemptsText;
	
	/**
	 * While null, showPageNumber hides the page number view and fadePage only hides it.
	 */
	private Animation pageNumberAnim;
	private IgnitorApplication appInstance;

	/**
	 * Built on the CustomThread looper and shared with the exam handler and the countdown, which
	 * post messages 1000 to 1003 to it.
	 */
	private Handler mSharedPreferencesHandler;
	
	/**
	 * A new thread is started on each onResume and stopped on pause, submit, time-up, review exit
	 * and destroy.
	 */
	private CustomThread storeDataInSharedPreferences;
	
	private TextView timerText;
	
	private long last_modified;
	
	/**
	 * Exam state object taken from the application; set in initialise, loadMenuPane and, as a
	 * fallback, by CustomThread.
	 */
	private IOpenFormatHandler mHandler;

	/**
	 * Private "CRASH_STATE" preferences holding START_TIME, elapsed time, TIME_LEFT and
	 * per-question answers and flags, so an interrupted exam can resume.
	 */
	private SharedPreferences crashSharedPrefs;
	
	/**
	 * Read from the FIRST_ATTEMPT extra in onResume, defaulting to true.
	 */
	private boolean isFirstAttempt = true;


	/**
	 * Window features and flags are set before super.onCreate and setContentView, since title
	 * features must be requested before content is added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		openFileActivity = this;
		
		PreferenceManager.getDefaultSharedPreferences(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activityLayout = (RelativeLayout) inflater.inflate(R.layout.page_layout, null);
		// setPDFFragment looks the PDF fragment up by id, so it runs after page_layout has been
		// inflated.
		setPDFFragment();
		RelativeLayout.LayoutParams centeredParamsPageNo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centeredParamsPageNo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centeredParamsPageNo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		pageNumberTextView = new TextView(this);
		// Scales by screen density; at density 2.0 the value passed is 16.
		pageNumberTextView.setTextSize(8.0f * metrics.density);
		
		RelativeLayout.LayoutParams centeredParamsPageNoTextView= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centeredParamsPageNoTextView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		centeredParamsPageNoTextView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		// The page number is pinned to the top-right corner of the layout.
		activityLayout.addView(pageNumberTextView, centeredParamsPageNoTextView);
		
		setContentView(activityLayout);

		appInstance = (IgnitorApplication)getApplication();
		
		// Only logs; onCreate continues even without an exam handler.
		if(appInstance.getHandler() == null) {
			Log.e(TAG, "nullllllllllllllllllllllllllllllllllll");
		}

		zoomHandler = new Handler();
		pageHandler = new Handler();
		

		zoomRunnable = new Runnable() {

			@Override
			public void run() {
				fadeZoom();
			}

		};

		pageRunnable = new Runnable() {

			@Override
			public void run() {
				fadePage();
			}

		};
	}
	
	
	/**
	 * Schedules a tick every 1000 ms with no initial delay on the Timer's own thread, adding one
	 * second to the handler's taken time. The running total is saved every 60 ticks, and
	 * startTimer reads it back, so after 125 ticks a restart resumes from 120.
	 */
	protected void startTestTimer() {
		
		tempTimer = new Timer();
		tempTimer.schedule(new TimerTask() {

			@Override
			public void run() {
										
				// Ticks do nothing until initialise has loaded the preferences.
				if(crashSharedPrefs != null) {
					int testTakenTime = mHandler.getTestTakenTime();
					testTakenTime++;
					
					if(mHandler != null) {
						mHandler.setTestTakenTime(testTakenTime);
					}
					
					// persist the elapsed time once a minute
					if((testTakenTime % 60) == 0) {
						SharedPreferences.Editor prefsPrivateEditor = crashSharedPrefs.edit();
						prefsPrivateEditor.putInt("test_taken_time_temp", testTakenTime);
						prefsPrivateEditor.commit();
					}	
				}
								
			}
		}, 0, 1000);
	}
	
	/**
	 * Restores the saved elapsed time, then derives seconds left from the persisted START_TIME,
	 * which is written only once so restarts keep counting from the first start. With a total of
	 * 30 minutes, START_TIME 1000 and now 1300, timeLeft is 1800 - 300 = 1500 s, passed as
	 * 1,500,000 ms. An existing countdown is always replaced; otherwise a positive total starts
	 * one, and a zero total shows "No time limit" and starts the count-up timer.
	 */
	protected void startTimer() throws NumberFormatException 
	{
		
		// Seconds since the epoch, matching the unit stored under START_TIME.
		long currentTime = (System.currentTimeMillis() / 1000L);
		mHandler.setTestTakenTime(crashSharedPrefs.getInt("test_taken_time_temp", 0));
		
		if(!crashSharedPrefs.contains("START_TIME")) {
			SharedPreferences.Editor prefsPrivateEditor = crashSharedPrefs.edit();
			prefsPrivateEditor.putLong("START_TIME", currentTime);
			prefsPrivateEditor.commit();
		}
		
		long originalTimeLeft = (long) (mHandler.getTotalTime() * 60);
		long timeLeft = originalTimeLeft - (currentTime - crashSharedPrefs.getLong("START_TIME", currentTime));
		
		if (timerCountDown != null) {
			timerCountDown.cancel();
			timerCountDown = new CountDownTimerExamOF(this, (timeLeft * 1000), 1000, mHandler);
			// The persistence handler is attached to each new countdown so it can post to it.
			timerCountDown.mSharedPreferencesHandler = mSharedPreferencesHandler;
			timerCountDown.start();
		}
		
		else if(mHandler.getTotalTime() > 0) 
		{
			if(timerCountDown != null) {
				timerCountDown.cancel();
			}
			timerCountDown = new CountDownTimerExamOF(this, (timeLeft * 1000), 1000, mHandler);
			timerCountDown.mSharedPreferencesHandler = mSharedPreferencesHandler;
			timerCountDown.start();
		}
		else 
		{
			// timerText comes from loadHeaderPane, which onResume calls before startTimer.
			timerText.setText("No time limit");
			
			startTestTimer();
			
		}
	}


	/**
	 * Countdown callback that turns the timer text red.
	 */
	@Override
	public void setTextColor() {
		timerText.setTextColor(Color.RED);
	}


	/**
	 * Countdown callback that shows each formatted remaining time.
	 */
	@Override
	public void setText(String text) {
		timerText.setText(text) ;
	}

	/**
	 * Runs the same submit sequence as the dialog's submit button: submit, hand the handler back
	 * to the application, set exam mode 3, stop the persistence thread and finish.
	 */
	@Override
	public void isTimeUp() {
		
		mHandler.submitTest();
		appInstance.setHandler(mHandler);
		
		if(submitDialog != null) {
			submitDialog.dismiss();
		}
		
		appInstance.setExamMode(3);
		
		try {
			if(storeDataInSharedPreferences != null && storeDataInSharedPreferences.isAlive()) {
				storeDataInSharedPreferences.stopHandler();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		finish();
	}
	
	/**
	 * onResume calls this before anything reads crashSharedPrefs or mHandler.
	 */
	private void initialise() {
		
		IgnitorApplication application = (IgnitorApplication) getApplication();
		
		mHandler = application.getHandler();
		
		crashSharedPrefs = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
		
	}


	/**
	 * Shows attempted over total, for example 5 of 40 as "5/40".
	 */
	@Override
	public void updateAttemptedCount(int attemptedCount) {
		attemptsText.setText(attemptedCount + "/" + mHandler.getTotalQuestions());
	}

	
	/**
	 * Fills the header labels and captures timerText and attemptsText for later updates. In exam
	 * mode 2, which onResume treats as review, the timer label and value are hidden.
	 */
	private void loadHeaderPane(){
		LinearLayout header = (LinearLayout)findViewById(R.id.page_header);

		String examText = mHandler.getDisplayName();
		int attemptedCount = mHandler.getAttemptedCount();
		String loadAttempted = attemptedCount + "/" + mHandler.getTotalQuestions();
		float timeLeft = mHandler.getTotalTime();

		// Header item
		LinearLayout includeHeaderItem = (LinearLayout)findViewById(R.id.include_header_item);
		
		//////////////////Exam Label///////////////////////// 
		LinearLayout examLay = (LinearLayout)includeHeaderItem.findViewById(R.id.exam_lay);
		
		TextView examLabelTextView = (TextView)examLay.findViewById(R.id.exam_label);
		examLabelTextView.setText("Exam : ");
		//set Exams text
		TextView examTextView = (TextView)examLay.findViewById(R.id.exam_text);
		// The display name is always shown with "..." appended.
		examTextView.setText(mHandler.getDisplayName()+"...");
		//////////////////Exam Label// End /////////////////////////
		
		
		//////////////////Attempted Label///////////////////////// 
		LinearLayout AttemptedLay = (LinearLayout)includeHeaderItem.findViewById(R.id.attempts_lay);
		TextView AttemptedText = (TextView)AttemptedLay.findViewById(R.id.attempted_label);
		AttemptedText.setText("Attempts : ");
		
		//set Attempted text
		attemptsText = (TextView)AttemptedLay.findViewById(R.id.attempted_text);
		attemptsText.setText(loadAttempted);
		//////////////////Attempted Label// End /////////////////////////
		
		//////////////////Timer Label///////////////////////// 
		LinearLayout timeLeftLay = (LinearLayout)includeHeaderItem.findViewById(R.id.time_lay);
		TextView timeLeftLabelTextView = (TextView)timeLeftLay.findViewById(R.id.time_label);
		timeLeftLabelTextView.setText("Time Left : ");
		
		//set time text
		timerText = (TextView)timeLeftLay.findViewById(R.id.time_text);
		
		
		if(appInstance.getExamMode() == 2) {
			timeLeftLabelTextView.setVisibility(View.INVISIBLE);
			timerText.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	/**
	 * Refreshes mHandler and reuses the fragment tagged "MenuPane" when it already exists, so
	 * repeated onResume calls do not add a second menu pane.
	 */
	private void loadMenuPane() {
		
		mHandler = appInstance.getHandler();
		
		FrameLayout menu = (FrameLayout)findViewById(R.id.fragment_menu);
		
		mFragmentManager = getFragmentManager();
		mMenuPaneFragment = (MenuPaneFragment) mFragmentManager.findFragmentByTag("MenuPane");
		if(mMenuPaneFragment != null) {
			return;
		}
		mMenuPaneFragment = new MenuPaneFragment();
		
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		
		mFragmentTransaction.add(R.id.fragment_menu, mMenuPaneFragment, "MenuPane");
		mFragmentTransaction.commit();
	}
	
	/**
	 * Hides the drawer handle and adds a new ScribblePadFragment on each call; the back stack
	 * entry lets Back remove it.
	 */
	public void showScribbleDialog() {
		
		scribbleDrawer = (SlidingDrawer)findViewById(R.id.scribble_drawer);
		
		Button button = (Button) scribbleDrawer.findViewById(R.id.scribble_handle);
		button.setVisibility(View.GONE);
		
		mScribbleFragment  = new ScribblePadFragment();
		
		FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
		mFragmentTransaction.add(R.id.scribble_content, mScribbleFragment);
		mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}
	
	
	/**
	 * The clicked view's Integer tag under R.string.menu_button_tag picks the action, and every
	 * menu view must carry one or unboxing fails. Tag 0 closes the scribble drawer and shows,
	 * creates or hides the OMR pane according to the view's selected state; tag 1 hides that pane,
	 * closes the drawer, deselects the button and opens the submit dialog; tag 3 throws.
	 */
	@Override
	public void populateRelatedFragment(View view) {
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		
		int tag = (Integer)view.getTag(R.string.menu_button_tag);
		
		boolean isSelected = view.isSelected();
		if(tag == 0) {
			if(scribbleDrawer != null) {
				if(scribbleDrawer.isOpened()) {
					scribbleDrawer.animateClose();
				}
			}
			if(isSelected) {
				// A static fragment attached to an earlier activity instance is removed by its tag
				// and recreated for this one.
				if(mOMRFragment != null && mOMRFragment.getActivity() != this) {
					Fragment restored = mFragmentManager.findFragmentByTag("OMRPane");
					if(restored != null) {
						mFragmentTransaction.remove(restored);
					}
					mOMRFragment = null;
				}
				if(mOMRFragment == null) {
					mOMRFragment= OMRScreenFragment.getInstance(openFileActivity,mHandler,false);
					mFragmentTransaction.add(R.id.fragment_option, mOMRFragment, "OMRPane");
				}
				else {
					mFragmentTransaction.show(mOMRFragment);
				}
			}
			else {
				mFragmentTransaction.hide(mOMRFragment);
			}
			
			mFragmentTransaction.commit();
		}
		
		else if(tag == 1) {
			if(mOMRFragment != null) {
				if(!mOMRFragment.isHidden())
					mFragmentTransaction.hide(mOMRFragment);
			}
			
			if(scribbleDrawer != null) {
				if(scribbleDrawer.isOpened()) {
					scribbleDrawer.animateClose();
				}
			}
			
			mFragmentTransaction.commit();
			// The submit button is reset to its unselected look before the dialog opens.
			view.setBackgroundResource(R.drawable.menu_option_background_up);
			view.setSelected(false);
			showSubmitDialog();
			
		}
		else if(tag == 3) {
			throw new RuntimeException();	
		}
	}
	/**
	 * Kept as a field so isTimeUp and onClick can dismiss the open dialog.
	 */
	SubmitDialog submitDialog;
	
	/**
	 * Passed to SubmitDialog; when called it unselects the submit button in the menu pane, if the
	 * pane exists.
	 */
	class DiableSubmitButtonOFT implements DiableSubmitButtonOFTInterface{

		@Override
		public void diableSubmitButtonOFT() {
			Log.e("disable", "----------------------**********************%%%%%%%%%%%%11");
			if(mMenuPaneFragment != null){
				Log.e("disable", "----------------------**********************%%%%%%%%%%%%22");
				mMenuPaneFragment.unSelectSubmit();
			}
			
		}
		
	}
	
	/**
	 * Takes the warning text from the exam handler and routes the dialog's resume and submit
	 * buttons to onClick below.
	 */
	private void showSubmitDialog() {
		String warningMessage = mHandler.getSubmitMessage();
		submitDialog = new SubmitDialog(this, warningMessage, new DiableSubmitButtonOFT());
		submitDialog.show();
		submitDialog.findViewById(R.id.resume).setOnClickListener(this);
		submitDialog.findViewById(R.id.submit).setOnClickListener(this);
	}
	/**
	 * Resume only closes the dialog. Submit also cancels the countdown before running the same
	 * sequence as isTimeUp.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resume:

			submitDialog.dismiss();
			break;
		case R.id.submit:

			mHandler.submitTest();
			
			appInstance.setHandler(mHandler);
			
			if(timerCountDown != null) {
				timerCountDown.cancel();
			}
			submitDialog.dismiss();
			appInstance.setExamMode(3);
			try {
				if(storeDataInSharedPreferences != null && storeDataInSharedPreferences.isAlive()) {
					storeDataInSharedPreferences.stopHandler();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			finish();
			
			break;
		}
	}
	
	/**
	 * Acts only when the menu pane's unSelectAllButtons returns true, and super is never called,
	 * so Back never closes the screen directly. Outside review it opens the submit dialog; in
	 * review it sets mode 3, stops the persistence thread and finishes.
	 */
	@Override
	public void onBackPressed() {
		
		if(mMenuPaneFragment.unSelectAllButtons()) {
			if(appInstance.getExamMode() != 2) {
				
				showSubmitDialog(); 
			}
			
			else {
				
				appInstance.setExamMode(3);
				
				Log.e("OFA", "------------------------------------------------------------------------2backpressed");
				
				try {
					if(storeDataInSharedPreferences != null && storeDataInSharedPreferences.isAlive()) {
						storeDataInSharedPreferences.stopHandler();
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				
				finish();
				
			}
			
		}
		
		
	}
	
	/**
	 * Replacing the stored intent lets onResume read the new extras.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		
	}

	/**
	 * Steps run in this order: start the persistence thread, load handler and preferences, read
	 * FIRST_ATTEMPT, drop an OMR pane left from other content, start TestOnFrontService for the
	 * listed exam types, load header and menu, schedule the fades, and start the timer unless in
	 * review.
	 */
	@Override
	protected void onResume() {
		
		super.onResume(); 
		
		// Clears any sensor manager reference on each resume.
		sensorManager = null;
		
		storeDataInSharedPreferences = new CustomThread();
		storeDataInSharedPreferences.start();
		
		String examType = ((IgnitorApplication)getApplication()).getParser().getExamType();
		
		initialise();
		
		if(getIntent() != null) {
			if(getIntent().getExtras() != null) {
				isFirstAttempt = getIntent().getExtras().getBoolean("FIRST_ATTEMPT", true);
			}
		}
		
		
		String currentContentId = crashSharedPrefs.getString("CONTENT_ID", "");

		// An OMR pane kept from another content ID is removed so its answers are not shown for
		// this exam.
		if(OpenFileActivity.mOMRFragment != null && !OpenFileActivity.mOMRFragment.contentID.equalsIgnoreCase(currentContentId)) {
			FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
			mFragmentTransaction.remove(OpenFileActivity.mOMRFragment);
			mFragmentTransaction.commit();
			OpenFileActivity.mOMRFragment = null;
		}
		
		boolean isReview = false;
		
		if(appInstance.getExamMode() != 2) {
			Log.e("examtype", "---------------------------------offfffffff----------" + examType);
			// Only these exam types start TestOnFrontService, with all activity extras copied into
			// the service intent.
			if(examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit") || examType.equalsIgnoreCase("assessment-practice-tests") || examType.equalsIgnoreCase("assessment-subjective-test") || examType.equalsIgnoreCase("assessment-inclass") || examType.equalsIgnoreCase("assessment-olympiad") || examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
				try {
					Bundle bundle = getIntent().getExtras(); 
					Intent serviceIntent = new Intent(getApplicationContext(), TestOnFrontService.class);
					serviceIntent.putExtra("openformat_test", true);
					serviceIntent.putExtras(bundle);
					startService(serviceIntent);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			loadHeaderPane();
			loadMenuPane();
		}
		else {
			loadHeaderPane();
			loadMenuPane();
			isReview = true;
			
		}
		
		PreferenceManager.getDefaultSharedPreferences(this);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Schedules the zoom fade and shows the page number.
		showAnimated(true);
		if(!isReview) {
			startTimer();
		}
	}

	/**
	 * Rebuilds the PDF path from the directory of the "path" extra plus the "PDFSrc" name. For
	 * "/a/b/index.xml" and "paper.pdf", split gives "", "a", "b", "index.xml"; the loop joins all
	 * but the last into "/a/b/", giving "/a/b/paper.pdf". The extras bundle and its "scheme" value
	 * must be present.
	 */
	public void setPDFFragment() {
		
		final Intent intent = getIntent();
		
		filePath = intent.getExtras().getString("path");
		final String pdfSrc = intent.getExtras().getString("PDFSrc");
		Uri uri = (Uri) intent.getExtras().getParcelable("data");
		String scheme = intent.getExtras().getString("scheme");
		
		String pathElements[] = filePath.split("/");
		String path = "";
		for(int i = 0; i < pathElements.length - 1; i++)
			path = path + pathElements[i] + "/";
		filePath = path + pdfSrc;
		
		Log.e(TAG, "-------------------------------" + filePath);
		
		// Only a "file" scheme passes the path to the intent and the PDF fragment.
		if( scheme.equals("file") ) {
			intent.putExtra("pdf_path", filePath);

			pdfFragment = (RadaeePDFFragment) getFragmentManager().findFragmentById(R.id.pdf_fragment);
			pdfFragment.pdfFilePath = filePath;
		}
	}

	/**
	 * Each touch down or up restarts the page-number fade before normal dispatch continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int acc = ev.getAction();
		boolean pcup = (acc == MotionEvent.ACTION_UP) || (acc == MotionEvent.ACTION_DOWN);
		
		if(pcup)
			showPageNumber(true);
		
		if (showZoomOnScroll)
			showZoom();
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removing the pending runnable before reposting makes the fade fire only once the delay
	 * passes after the latest call.
	 */
	public void showZoom() {
		zoomHandler.removeCallbacks(zoomRunnable);
		zoomHandler.postDelayed(zoomRunnable, fadeStartOffset);
	}
	
	
	
	/**
	 * On e-ink the key-driven refresh is skipped; otherwise key down or up restarts the
	 * page-number fade without touching the zoom fade.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		int acc = e.getAction();
		boolean pcup = (acc == KeyEvent.ACTION_UP) || (acc == KeyEvent.ACTION_DOWN);
		
		if(pcup && !eink)
			showAnimated(false);
		return super.dispatchKeyEvent(e);
	}
	
	/**
	 * Without an animation the page number is hidden. Otherwise the text is cleared, any running
	 * fade stopped and the fade runnable rescheduled; a call with startAnim false and empty text
	 * returns without rescheduling.
	 */
	public void showPageNumber(boolean startAnim) {
		
		if (pageNumberAnim == null) {
			pageNumberTextView.setVisibility(View.GONE);
		} else {
			pageNumberTextView.setVisibility(View.VISIBLE);
			
			if (!startAnim && "".equals(pageNumberTextView.getText()))
				return;
			pageNumberTextView.setText("");
			pageNumberTextView.clearAnimation();
			pageHandler.removeCallbacks(pageRunnable);
			pageHandler.postDelayed(pageRunnable, fadeStartOffset);
		}
	}
	
	/**
	 * fillAfter keeps the view in its faded end state after the animation; on e-ink or without an
	 * animation the view is just hidden.
	 */
	private void fadePage() {
		if (!eink && (pageNumberAnim != null)) {
			pageNumberAnim.setStartOffset(0);
			pageNumberAnim.setFillAfter(true);
			pageNumberTextView.startAnimation(pageNumberAnim);
		} else {
			pageNumberTextView.setVisibility(View.GONE);
		}
	}

	public void showAnimated(boolean startAnim) {

		if (startAnim)
			showZoom();

		showPageNumber(true);

	}

	private void fadeZoom() {
		
	}

	public void showFindDialog() {
		
	}
	
	
	private void errorMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setTitle("Error")
				.create().show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each axis keeps 80% of the old value and takes 20% of the new sample: Y at -9.81 with a
	 * sample of -9.0 becomes -7.848 - 1.8 = -9.648.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		// low-pass filter on the accelerometer values

		final float alpha = 0.8f;

		gravity[0] = alpha * gravity[0] + 0.2f * event.values[0];
		gravity[1] = alpha * gravity[1] + 0.2f * event.values[1];
		gravity[2] = alpha * gravity[2] + 0.2f * event.values[2];

		float rawX = gravity[0];
		float retX = gravity[0];
		float rawY = gravity[1];
		float retY = gravity[1];
		float rawZ = gravity[2];
		float retZ = gravity[2];

		gravityAge++;

		// The first three samples only warm up the filter.
		if (gravityAge < 4) 
			return;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/**
	 * Returning false lets key events continue to other handlers.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Stops the countdown, the persistence thread and the count-up timer; purge removes cancelled
	 * tasks from the Timer queue. Leaving during a live exam (mode 1) without finishing sets the
	 * restart flag and logs an event.
	 */
	@Override
	protected void onPause() {
		
		Log.e("OFA", "------------------------------------------------------------------------1pause");
		
		super.onPause();
		
		try {
			if(timerCountDown != null) {
				timerCountDown.cancel();
			}
			
			try {
				if(storeDataInSharedPreferences != null && storeDataInSharedPreferences.isAlive()) {
					storeDataInSharedPreferences.stopHandler();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			
			if(tempTimer != null) {
				tempTimer.cancel();
				tempTimer.purge();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// The restart flag set here also keeps onDestroy from clearing fragment references.
		if (!this.isFinishing() && this.appInstance.getExamMode() == 1) {
			
			this.appInstance.setRestartPDF(true);
			
			Log.event(this.appInstance, "Clicked home button while taking test", EventLogEntry.EventLogType.USER, "Open Format", "");
			
		}
		
		else if(!this.isFinishing() && this.appInstance != null) {

			this.appInstance.getExamMode();

		}
	}
	
	
	/**
	 * Stops the persistence thread and countdown again; fragment references, including the static
	 * OMR pane, are cleared only when no restart is pending.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			if(storeDataInSharedPreferences != null && storeDataInSharedPreferences.isAlive()) {
				storeDataInSharedPreferences.stopHandler();
			}
			
			if(timerCountDown != null) {
				timerCountDown.cancel();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		if(!appInstance.getRestartPDF()) {
			mFragmentManager = null;
			inflater = null;
			mOMRFragment = null;
			scribbleDrawer = null;
			mScribbleFragment = null;
			mMenuPaneFragment = null;
		}
	}

	/**
	 * Looper thread that owns mSharedPreferencesHandler, so preference writes run off the UI
	 * thread. Message 1000 writes all attempted data through the exam handler, 1001 saves one
	 * answer, 1002 sets or clears a flag, and 1003 saves only the time left.
	 */
	class CustomThread extends Thread {
		
		private Looper mLooper;
		private boolean mStopped;
		
		@Override
		public void run() {
			
			// Prepared before the Handler below is created, since a Handler with no looper
			// argument binds to the calling thread's looper.
			Looper.prepare();
			
			// Shares this lock with stopHandler: a stop requested before the looper exists makes
			// run return; otherwise the looper is recorded so stopHandler can quit it.
			synchronized (this) {
				if(mStopped) {
					return;
				}
				mLooper = Looper.myLooper();
			}
			
			mSharedPreferencesHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1000) {
						
						try {
							
							if(appInstance == null) {
								return;
							}
							
							if(appInstance.getHandler() == null) {
								return;
							}
							
							if(crashSharedPrefs == null) {
								return;
							}
							
							SharedPreferences.Editor editor = crashSharedPrefs.edit();
							if(editor != null) {
								mHandler.writeAttemptedData(editor);
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						
					}
					else if (msg.what == 1001) {
						
						try {
							
							
							if(crashSharedPrefs == null) {
								return;
							}
							
							long startTime = crashSharedPrefs.getLong("START_TIME", 0);
							long currentTime = (System.currentTimeMillis() / 1000L);
							long originaltimeLeft = (long) mHandler.getTotalTime();
							
							Bundle bundle = msg.getData();
							String attempted = bundle.getString("attempt");
							String attemptedID = bundle.getString("attemptid");
							String option_order = bundle.getString("attemptorder");
							int widgetId = bundle.getInt("row");
							
							SharedPreferences.Editor editor = crashSharedPrefs.edit();
							
							if(editor == null) {
								return;
							}
							
							// Keys carry the row number, so row 4 writes "QuestionAttempt_4" and
							// its ID and order keys.
							editor.putString("QuestionAttempt_ID_" + widgetId, attemptedID);
							editor.putString("QuestionAttempt_" + widgetId, attempted);
							editor.putString("QuestionAttemptOrder_" + widgetId, option_order);
							
							
							// Time left comes from the countdown when one exists; otherwise it is
							// derived from START_TIME, so 30 minutes begun 600 seconds ago stores
							// 1800 - 600 = 1200.
							if(timerCountDown != null) {
								editor.putLong("TIME_LEFT", timerCountDown.getTimeLeft()); 
							}
							else if(originaltimeLeft > 0) {
								editor.putLong("TIME_LEFT", (originaltimeLeft * 60) - (currentTime - startTime)); 
							}
							
							editor.commit();
							
						}
						catch(Exception e) {
							e.printStackTrace();
						}
						
					}
					else if (msg.what == 1002) {
						
						try {
												
							if(crashSharedPrefs == null) {
								return;
							}
							
							long startTime = crashSharedPrefs.getLong("START_TIME", 0);
							long currentTime = (System.currentTimeMillis() / 1000L);
							long originaltimeLeft = (long) mHandler.getTotalTime();
							
							Bundle bundle = msg.getData();
							boolean isFlagged = bundle.getBoolean("flag", false);
							int widgetId = bundle.getInt("row");
							
							SharedPreferences.Editor editor = crashSharedPrefs.edit();
							
							if(editor == null) {
								return;
							}
							
							if(isFlagged) {
								// Stores the 1-based question number, so row 4 stores "5";
								// unflagging removes the key.
								editor.putString("QuestionFlagged_" + widgetId, (widgetId + 1) + "");
							}
							else{
								editor.remove("QuestionFlagged_" + widgetId);
							}
							
							if(timerCountDown != null) {
								editor.putLong("TIME_LEFT", timerCountDown.getTimeLeft()); 
							}
							else if(originaltimeLeft > 0) {
								editor.putLong("TIME_LEFT", (originaltimeLeft * 60) - (currentTime - startTime)); 
							}
							
							editor.commit();
							
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					
					else if (msg.what == 1003) {
						
						try {
												
							if(crashSharedPrefs == null) {
								return;
							}
							
							long startTime = crashSharedPrefs.getLong("START_TIME", 0);
							long currentTime = (System.currentTimeMillis() / 1000L);
							long originaltimeLeft = (long) mHandler.getTotalTime();
							
							SharedPreferences.Editor editor = crashSharedPrefs.edit();
							
							if(editor == null) {
								return;
							}
							
							if(timerCountDown != null) {
								editor.putLong("TIME_LEFT", timerCountDown.getTimeLeft()); 
							}
							else if(originaltimeLeft > 0) {
								editor.putLong("TIME_LEFT", (originaltimeLeft * 60) - (currentTime - startTime)); 
							}
							
							editor.commit();
							
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					
				}

			};
			
			// Falls back to the application's handler if this thread runs before initialise has
			// set mHandler.
			if(mHandler == null) { 
				mHandler = ((IgnitorApplication)getApplication()).getHandler();
			}
			
			((OpenFormatHandler)mHandler).mSharedPreferencesHandler = mSharedPreferencesHandler;
			
			// startTimer attaches the handler to countdowns it creates; this covers one that
			// already exists.
			if(timerCountDown != null) {
				timerCountDown.mSharedPreferencesHandler = mSharedPreferencesHandler;
			}
			
			
			// Blocks, handling messages until stopHandler quits the looper.
			Looper.loop();
		}
		
		/**
		 * Sets mStopped so a run that has not yet prepared its looper returns at once. The quit is
		 * posted to the looper's own queue, so messages already queued are handled first. The
		 * countdown is then detached so it stops posting to this handler.
		 */
		public void stopHandler() {
			
			synchronized (this) {
				mStopped = true;
				if(mLooper != null) {
					final Looper looper = mLooper;
					new Handler(looper).post(new Runnable() {
						@Override
						public void run() {
							looper.quit();
						}
					});
				}
			}
			if(timerCountDown != null) {
				timerCountDown.mSharedPreferencesHandler = null;
			}
		} 
	}
	
}
