/*
 * Drives the screen shown before an assessment starts: it parses the question paper off the UI
 * thread, picks a test, quiz or open-format path, fills in type, level, question count, time and
 * guidelines, then arms the start button. initLayout starts QuestionPaperParsing, whose background
 * step initiateTest reads intent extras and content providers and hands off to continueParsing or
 * parsingFOROF; its UI step shows a password dialog or calls initialize or initializeOF. Launch
 * state lives in one of two SharedPreferences stores, CRASH_STATE for redirecting papers and
 * assessment_recentstate otherwise, and is mirrored onto the host AssessmentApplicationActivity.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.common.app.assessment.dialogs.ResumePageDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.openformat.apv.activities.OpenFileActivity;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The host activity must be an AssessmentApplicationActivity that implements
 * ILandingPageInterface, because both casts below are made without checks.
 */
public class LandingPageFragment extends Fragment implements OnClickListener {
	private LinearLayout landingPageView;
	/**
	 * examText holds the label chosen by setLandingPageViewExamType; displayName and displayLabel
	 * come from extras, the content database or the saved state.
	 */
	private String examText, displayName, displayLabel;
	
	private boolean launch_explanations;
	private LoginPageDialog loginDialog;
	/**
	 * Set from parser.getIsRedirect() in initiateTest; true routes to parsingFOROF and the
	 * CRASH_STATE store, false to continueParsing and assessment_recentstate.
	 */
	private boolean isRedirect;
	private String contentId,bookId;
	private Bundle extras = null;
	/**
	 * Password read from the preliminary parser in initiateTest; an empty value skips the password
	 * dialog.
	 */
	private String test_password;
	/**
	 * Starts true and becomes false in initiateTest when the extras merely contain HAS_PASSWORD,
	 * whatever its value.
	 */
	private boolean hasPassword = true;
	public ResumePageDialog resumeDialog;
	public String classType;
	/**
	 * Copied from the LAST_MODIFIED extra and passed on to OpenFileActivity; the explanations
	 * branch of initialize reads the same extra as its userId.
	 */
	private long last_modified;
	private boolean isHomework;
    private boolean from_toc;
	private IOpenFormatHandler handlerOF;
    private String pdfSourceFile;
    /**
     * Two-pass flag for saved state: continueParsing and parsingFOROF set it and return early when
     * a saved state exists, QuestionPaperParsing.onPostExecute reacts to it, and initialize
     * restores saved answers only while it is true.
     */
    private boolean resumingCrash;
    private IgnitorApplication applicationInstance;
    private String examType;
    private IQuestionPaperParser parser;
    /**
     * Set in initiateTest; together with requestUserID and userLoginId it decides whether an
     * external user id is stored on the handlers.
     */
    public boolean isFromServiceTab = false;
    public boolean requestUserID = false;
    public String userLoginId;
    private boolean isReviewMode = false; //decides whether it is a review test or new test
    private boolean mLoginUser = false;
    private Activity mActivity;
    private ImageView mProgressBar; 
    protected LinearLayout testGuideLinesButton, testSectionGuideLinesButton;
	protected AltelinWebView instructionsWebView;
    protected boolean doNotResumeCrash = false;
    private File filePath;
    /**
     * Colour for the quiz loading text; onCreateView overrides it for one build name.
     */
    public String themeColor2 = "#3bade2";
    /**
     * Test or quiz handler built by initialize and also stored in the host activity's handler
     * field.
     */
    IAssessmentHandler handler;
	/**
	 * From the FIRST_ATTEMPT extra or the saved state; the password dialog is offered only while
	 * it is true.
	 */
	public boolean isFirstAttempt = true;
	private ImageButton testInstructionsButton;
	/**
	 * Sections read in initialize and used by the section-guidelines tab and displayInfo.
	 */
	protected ArrayList<Section> sectionsList;
	protected boolean presentQuestionIndexButtonGuideLines1 = false;    
	private AltelinWebView renderWebView;	
	private Button startTest,reviewTest;	
	/**
	 * Empty constructor for framework re-creation; parser and handler stay null until parsing
	 * runs, and initialize then takes extras from the intent.
	 */
	public LandingPageFragment(){	}
	
	/**
	 * Pre-supplies state; the parser is replaced once initiateTest runs, while extras is kept and
	 * used by initialize and ResumeAsyncParsing.
	 */
	public LandingPageFragment(IQuestionPaperParser parser,boolean hw,String displayLabel,IAssessmentHandler handler,Bundle extras){
		this.parser=parser;
		this.isHomework=hw;
		this.displayLabel=displayLabel;
		this.handler=handler;
		this.extras = extras;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity must be set before any later callback, since every later step reads
		// preferences and the intent through it.
		mActivity = activity;
		// Throws ClassCastException if the host does not implement ILandingPageInterface.
		mTalkToActivity = (ILandingPageInterface) mActivity;
		applicationInstance = (IgnitorApplication) mActivity.getApplicationContext();
	}
	/**
	 * Callbacks the host activity provides: start-button handlers call populateFragmentForTest for
	 * tests and populateFragmentForQuiz for quizzes.
	 */
	public interface ILandingPageInterface{
		void populateFragmentForTest();
		void populateFragmentForQuiz();
	}
	private ILandingPageInterface mTalkToActivity;
	
	
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		 if (Constants.BUILD_NAME == BuildName.GT) {
			 themeColor2 = "#ffffff";
		 }
		// Without a parent container nothing is inflated and null is returned; initLayout assumes
		// a view exists.
		if (container == null) {
			 return null;
		}
		// Reusing the first inflated layout keeps one view for the parsing task and the listeners,
		// which all write through landingPageView.
		if(landingPageView != null) {
			return landingPageView;
		}
		landingPageView = (LinearLayout) inflater.inflate(R.layout.homescreen,container, false);
		return landingPageView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {			
		super.onActivityCreated(savedInstanceState);
		Log.e("LPF", "---------------------onactivitycreated-------------------------");
		// Runs after onAttach and onCreateView, so mActivity and landingPageView are both set when
		// initLayout reads them.
		initLayout();
	}

	
	/**
	 * Arms the start button for tests; questionID is not used. A tap commits Test_Started to
	 * assessment_recentstate before asking the host for the test view, and the processing overlay
	 * is hidden only when the button exists.
	 */
	public void renderQuestion(int questionID){		
		// start the test	
		if (startTest!=null) {
			startTest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{								
					SharedPreferences.Editor saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE).edit();
					saved_values.putBoolean("Test_Started", true);
                    // commit writes synchronously, so the flag is stored before the view switch.
                    saved_values.commit();
					mTalkToActivity.populateFragmentForTest();

				}
			});
			View view = landingPageView.findViewById(R.id.homescreen_processing);
			view.setVisibility(View.GONE);

		}
	}
		
	/**
	 * Reuses the login dialog as a password prompt: the user-id field is hidden and testId takes
	 * the password. The dialog cannot be dismissed by back; only Take Test or the cancel button
	 * close it.
	 */
	private void askForPassword(final Bundle b){
		this.parser.getTestPassword();
		loginDialog = new LoginPageDialog(mActivity);
		loginDialog.show();
		loginDialog.setCancelable(false);
		loginDialog.header.setText("Please Enter Password to Continue");
		loginDialog.login.setText("Take Test");
		loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
		loginDialog.userId.setVisibility(View.INVISIBLE);
		loginDialog.testId.setVisibility(View.VISIBLE);
		loginDialog.login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s_userId = loginDialog.testId.getText().toString();
				String correctPassword = parser.getTestPassword();
				final Animation shakeAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.shake);
				// Blank input, such as three spaces, gets the enter-password error and nothing is
				// compared.
				if(s_userId==null || s_userId.trim().equals("")){
					mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							loginDialog.testId.requestFocus();
							loginDialog.testId.setAnimation(shakeAnimation);
							loginDialog.testId.setError(
								"Please enter your password",null);
							
						}
					});
				
				}
				else{
					// Exact, case-sensitive match against the parser's password with no trimming,
					// so 'abc ' does not match 'abc'. On a match the parser's redirect flag picks
					// initialize or initializeOF.
					if(correctPassword.equals(s_userId)){
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(!parser.getIsRedirect()) 
									initialize();
								else
									initializeOF();
							}
						});
						loginDialog.dismiss();
						
					}
					else{
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loginDialog.testId.requestFocus();
								loginDialog.testId.setAnimation(shakeAnimation);
								loginDialog.testId.setError(
										"Incorrect Password",null);
								
							}
						});
					
					}
				
				}				
			
			}

		});
		
		loginDialog.loginCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginDialog.dismiss();				
				//clearing out any existing previous state if previous crash encountered.
				SharedPreferences saved_values;
				// The cancel path picks the store by the isRedirect field, clears it, then
				// finishes the activity so the test is never shown.
				if(isRedirect)
					saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE);
				else
					saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE);
				SharedPreferences.Editor se = saved_values.edit();						
				se.clear();
				se.commit();		
				mActivity.finish();
			}
		});
	}
	
	
	/**
	 * Asks whether to resume an interrupted attempt recorded in the store chosen by isRedirect. If
	 * the saved content and book ids match this launch, Resume reparses with the saved state kept
	 * and Retake clears it first; otherwise another test is ongoing and the dialog only offers to
	 * go back.
	 */
	private void askForResumeTest() {	
		SharedPreferences saved_values;
		String tempContentID;
		if(isRedirect){			
			saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE);
			tempContentID = saved_values.getString("CONTENT_ID", "contentId");
		}
		else{
			saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE);
			tempContentID = saved_values.getString("CONTENT_ID", "");
		}		
		Log.event(
				mActivity,
				"Test " + tempContentID + ": has been interrupted. Asking user permission to resume test",
				EventLogEntry.EventLogType.USER,
				"Assessment",
				DeviceUtils.getUserID(mActivity,
						"Assessment"));
		// Returns while a resume dialog is already showing so a second one is not stacked; the
		// event above is still logged on each call.
		if (resumeDialog != null && resumeDialog.isShowing())
			return;	        
		
		 if(isRedirect){			
				saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE);				
			}
			else{
				saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE);
			}	
			// Absent keys fall back to the literal words contentId and bookId, which match only if
			// the real ids are those words, so a store without ids takes the other branch.
			String tmpContentid = saved_values.getString("CONTENT_ID", "contentId");
			String tmpBookid = saved_values.getString("BOOK_ID", "bookId");
			resumeDialog = new ResumePageDialog(mActivity);
			resumeDialog.show();
			resumeDialog.setCanceledOnTouchOutside(false);
	        resumeDialog.setCancelable(true);
	        // Backing out of the dialog ends the activity.
	        resumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {									
					getActivity().finish();					
				}
			});
			// equalsIgnoreCase returns false for a null contentId or bookId, which also sends
			// control to the other branch.
			if (tmpContentid.equalsIgnoreCase(contentId) && tmpBookid.equalsIgnoreCase(bookId)) {				
				resumeDialog.headerText.setText("Assessment "
						+ displayName
						+ " is already ongoing \n Do you want to resume the previous attempt?");				
				resumeDialog.login.setText("Resume");
				resumeDialog.loginCancel.setText("Retake");
				
				
				  resumeDialog.login.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {												
						Log.event(
								mActivity,
								"Test " + tempContentID + ": has been resumed from interrupted state",
								EventLogEntry.EventLogType.USER,
								"Assessment",
								DeviceUtils.getUserID(mActivity,
										"Assessment"));	
						// Resume leaves the store untouched, so the reparse finds the saved
						// FILEPATH and restores from it.
						new ResumeAsyncParsing().execute();
						resumeDialog.dismiss();//Close the dialog box								
					}
				});
				 resumeDialog.loginCancel.setOnClickListener(new OnClickListener() {
					       @Override
					       public void onClick(View v) {
					            // Retake resets the flag and clears the store before reparsing, so
					            // continueParsing or parsingFOROF treat the launch as new and save
					            // fresh state.
					            resumingCrash = false;
								Log.event(
										mActivity,
										"User canceled Test "
												+ tempContentID
												+ ": from resuming from previous interrupted state.",
										EventLogEntry.EventLogType.USER,
										"Assessment",
										DeviceUtils.getUserID(mActivity,
												"Assessment"));								
								//clearing out any existing previous state if previous crash encountered.
								SharedPreferences.Editor se ;
								if(isRedirect)
									se = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE).edit();
								else
									se = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE).edit();						
								se.clear();
								se.commit();	
								
								new ResumeAsyncParsing().execute();
								resumeDialog.dismiss();//Close the dialog box
		
					       }
					   });
			} 
			else {
				// Another assessment is ongoing: its book and chapter are shown and the only
				// action is to go back.
				String book_name=" ";
				String chapter_name="";
				String savedBookId;
				String savedDisplayName;
					if (saved_values.contains("BOOK_ID"))
						 savedBookId = saved_values.getString("BOOK_ID","");
					else
						savedBookId = "";
					if (saved_values.contains("DISPLAY_NAME"))
						savedDisplayName = saved_values.getString("DISPLAY_NAME","");
					else
						savedDisplayName = " ";
				
				// A null book name shows 'Mock Tests' and leaves the chapter empty.
				book_name = AltelinCatalog.getinstance().getBookName(savedBookId, getActivity());
				if (book_name == null) {
					book_name = "Mock Tests";
				} else {					
					if (saved_values.contains("CONTENT_ID")){				
						String chapterNo = saved_values.getString("CONTENT_ID","");
						if("" != chapterNo){
							// The chapter is the second '/' segment of CONTENT_ID: 'b1/ch2/q5'
							// gives 'ch2'. An id with no '/' has no parts[1] and throws
							// ArrayIndexOutOfBoundsException.
							String[] parts = chapterNo.split("/");
							chapter_name = parts[1];
						}
					}
				}
				resumeDialog.headerText.setText("Assessment - "	+ savedDisplayName + "- in BOOK "+ book_name + "in CHAPTER-" + chapter_name+ " - is already ongoing " + "\nPlease go back and resume - " + savedDisplayName + " - assessment");
				resumeDialog.login.setVisibility(View.GONE);
				resumeDialog.noteText.setVisibility(View.GONE);
				resumeDialog.loginCancel.setText("Go Back");
				resumeDialog.loginCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(mActivity, "Please launch the last unattempted test", Toast.LENGTH_LONG).show();
						resumeDialog.dismiss();//Close the dialog box
						mActivity.finish();
					}
				});
			}
			Log.e("OFResume", "---------+---------------------showing resume dialoggggggggggg----");
	}

	/**
	 * UI step for open-format papers, run on the UI thread after parsingFOROF. Inside the
	 * start/end window it fills the landing details and makes the start button open
	 * OpenFileActivity; outside it clears the saved state and closes the app with the window
	 * message.
	 */
	private void initializeOF(){
		String error = checkForTestSTART_ENDTime();
		// checkForTestSTART_ENDTime returns an empty string when the test may run and a message
		// otherwise.
		if (error == null || error.isEmpty()) {			
			((AssessmentApplicationActivity)mActivity).examType = examType;
			((AssessmentApplicationActivity)mActivity).parser = parser;
			if ( applicationInstance.getHandler() != null) {
				Log.e("qp", "=================================###############parsing bgtttttttttt");
			}
			Log.e("qp", "=================================###############parsing bg2");
				setLandingPageViewExamType();
				if (applicationInstance.getHandler() != null) {
					Log.e("qp", "=================================###############parsing bgtttttttttt11");
				}
				Log.e("qp", "=================================###############parsing bg3");
				if (applicationInstance.getHandler() != null) {
					Log.e("qp", "=================================###############parsing bgtttttttttt22");
				}
				Log.e("qp", "=================================###############parsing bg4");
				setTimer();
				if (applicationInstance.getHandler() != null) {
					Log.e("qp", "=================================###############parsing bgtttttttttt33");
				}
				Log.e("qp", "=================================###############parsing bg5");
				if (applicationInstance.getHandler() != null) {
					Log.e("qp", "=================================###############parsing bgtttttttttt44");
				}
				Log.e("qp", "=================================###############parsing bg6");
				String exam_level = parser.getLevelAsString();
				
				TextView exam_level_text_view = (TextView) landingPageView
				.findViewById(R.id.level);
				exam_level_text_view.setText(exam_level);
				TextView exam_total_questions_text_view = (TextView) landingPageView
				.findViewById(R.id.totalQuestionsHere);
				exam_total_questions_text_view.setText(parser.getTotalQuestions()+" ");
				View view = landingPageView.findViewById(R.id.homescreen_processing);
				view.setVisibility(View.GONE);
				
				TextView textView = (TextView) landingPageView
						.findViewById(R.id.homescreen_topicName);
				textView.setText(displayName);

				if (applicationInstance.getHandler() != null) {
					Log.e("qp", "=================================###############parsing bgtttttttttt55");
				}

				// The open-format start marks Test_Started in CRASH_STATE, not in
				// assessment_recentstate as renderQuestion does, then launches the viewer.
				startTest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
														
						SharedPreferences.Editor saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE).edit();
						saved_values.putBoolean("Test_Started", true);						
	                    saved_values.commit();
	                    Log.e("OFMode", "++++++++++++++++++---------------------============="
								+ "++++++++++++++++"
								+ ((IgnitorApplication) mActivity.getApplicationContext()).getExamMode());
						loadAssessmentFragmentActivity();				

					}
				});
				if (applicationInstance != null) {
					if (applicationInstance.getHandler() == null) {
						Log.e("qp", "=================================###############parsing bg7");
					}
				}			
			
		} else {
			
			//clearing out any existing previous state if previous crash encountered.
			SharedPreferences.Editor se ;
			// The saved state is dropped so a later launch starts fresh; the store follows the
			// current parser's redirect flag, then the host shows the message and closes.
			if(parser.getIsRedirect())
				se = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE).edit();
			else
				se = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE).edit();						
			se.clear();
			se.commit();					
			
			
			((AssessmentApplicationActivity) mActivity).closeApplication(error);
		}
	}
	public boolean isReviewMode() {
		return isReviewMode;
	}

	public void setReviewMode(boolean isReviewMode) {
		this.isReviewMode = isReviewMode;
	}

	/**
	 * Background step of QuestionPaperParsing: gathers file path, ids, names and class from the
	 * intent and content providers, builds a preliminary QuestionPaperParser to read password,
	 * redirect flag and version, then hands off to parsingFOROF or continueParsing.
	 */
	private void initiateTest() {
		try {
			// A launch without a data URI throws here and is caught, leaving filePath null so the
			// FILEPATH extra is tried next.
			String testpath = mActivity.getIntent().getData().getEncodedPath();
			if (testpath != null) {
				filePath = new File(Uri.decode(testpath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both flags are reset on every run so each parse starts as a first pass.
		resumingCrash = false;
		doNotResumeCrash = false;
		Bundle extras = mActivity.getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("CONTENT_ID"))
				contentId = extras.getString("CONTENT_ID");

			from_toc= extras.getBoolean("from_toc", false);
			if (filePath == null && extras.getString("FILEPATH") != null) {
				filePath = new File(extras.getString("FILEPATH"));
			}
			// The resolved path is written back into the intent when absent, so later reads of the
			// intent's extras find FILEPATH.
			if (mActivity != null && filePath != null) {
				if(! extras.containsKey("FILEPATH"))
					mActivity.getIntent().putExtra("FILEPATH",filePath.getAbsolutePath());
				
			}
			if(extras.containsKey("BOOK_ID")) 
				bookId = extras.getString("BOOK_ID");
			Log.d("contentId", contentId + "");
			Cursor c = null;
			try{
			if (contentId != null) {
					// Looks up the entry by uri and book id, first in the dynamic content provider
					// restricted to is_content 'true', and only when that yields no rows in
					// ContentLogicalEntry. Column 1 is read as the class and column 2 as the name.
					c = mActivity
					.getApplicationContext()
					.getContentResolver()
					.query(ContentDynamicContentProvider.CONTENT_URI,
							new String[] { "uri","class",
									"name" ,"book_id"}, "uri=? and book_id=? and is_content=?",
									new String[] {contentId,bookId,"true" }, null);
				if (c== null || (c != null && c.getCount() == 0)) {
					if (c != null)
						c.close();
					c = mActivity
							.getApplicationContext()
							.getContentResolver()
							.query(ContentLogicalEntry.CONTENT_URI,
									new String[] { "uri","class", 
											"name" ,"book_id"},"uri=? and book_id=?",
											new String[] {contentId,bookId},null);
				}
				// On an empty cursor moveToFirst fails and later getString calls throw; each read
				// below is wrapped so that case is only logged.
				if (c != null) {
					c.moveToFirst();
				}
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			// First guess at the name: the LAUNCH_FILE_DISPLAY_NAME extra, else the cursor name,
			// else 'Take' when the cursor cannot be read.
			if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
				displayName = extras
						.getString("LAUNCH_FILE_DISPLAY_NAME");
			} else {
				try {
					displayName = c.getString(2);
				} catch (Exception e) {
					if (displayName == null) {
						displayName = "Take";
					}
				}
			}

			try {
				if (extras != null && extras.containsKey("DISPLAY_LABEL")) {
					displayLabel = extras.getString("DISPLAY_LABEL");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// requestUserID is on only when the device value reads '1', ignoring case; it forces
			// mLoginUser, otherwise the LOGIN_USER extra decides and the default is false.
			requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(
					mActivity, "requestUserID"));
			isFromServiceTab = mActivity.getIntent().getBooleanExtra(
					"IS_FROM_SERVICE_TAB", false);
			if(requestUserID){
				mLoginUser = true;
			}
			else if (extras.containsKey("LOGIN_USER")) {
				mLoginUser = mActivity.getIntent().getExtras().getBoolean("LOGIN_USER");
			}
			else {
				mLoginUser = false;
			}	
			// A readable cursor name overrides the earlier choice, so the effective order is
			// cursor name, then LAUNCH_FILE_DISPLAY_NAME, then 'Take'; the content-id segment
			// further down applies only when the name is still null.
			try {
				if (c!= null) {
					displayName = c.getString(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (displayName == null) {
				Log.d("displayName", displayName);
				try {
					if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
						displayName = extras
								.getString("LAUNCH_FILE_DISPLAY_NAME");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// classType first comes from the cursor's class column.
			try {
				if(c!= null)
				classType = c.getString(1);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			try{
				if(c!= null)
					classType = c.getString(1);
			} catch (Exception e){
				e.printStackTrace();

			}


			try {
				// Service-tab launches prefer CLASS_TYPE (else the content_type the contents
				// screens put) from the extras over the database class.
				// With neither, the type defaults to "assessment-insti-tests".
				if (isFromServiceTab || classType == null) {
					classType = extras.getString("CLASS_TYPE", extras.getString("content_type", classType));
					if (classType == null || classType.isEmpty()) {
						classType = "assessment-insti-tests";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// LAUNCH_EXPLANATIONS puts the fragment in explanations mode, which skips saving
			// launch state and the password prompt and, in initialize, goes straight to results.
			try {
				if (extras.containsKey("LAUNCH_EXPLANATIONS")) {
					launch_explanations = extras.getBoolean("LAUNCH_EXPLANATIONS");

				}
			}  catch (Exception e) {
				e.printStackTrace();
			}		
			
			
			try {
				if (extras.containsKey("LAST_MODIFIED")) {
					last_modified = extras.getLong("LAST_MODIFIED");

				}
			}  catch (Exception e) {
				e.printStackTrace();
			}		
			Log.d("DATA: ", displayName + " : " + contentId + " : "
					+ filePath + " : " + examType  + ":" + last_modified);

			// The cursor is closed only here, inside the extras branch.
			if (c != null)
				c.close();
		}
		// Ten-slot placeholder, replaced by the split only when contentId exists.
		String[] split = new String[10];
		if (contentId != null)
			split = contentId.split("/");
		// Falls back to the last '/' segment: 'books/b1/quiz5' gives 'quiz5'.
		if (contentId != null && displayName == null) {
			Log.d("split[len-1]", split[split.length - 1]);
			displayName = split[split.length - 1];
		}
		// Path-based guess, reached only when classType is still null. The checks run in order and
		// the iit/content pair runs last, so it overrides the earlier ones:
		// 'x/practice-tests/content/y' ends as assessment-quiz, and an id matching none becomes
		// assessment-quiz too.
		if (contentId != null && classType == null) {
			if (contentId != null && contentId.contains("/practice-tests/")) {
				classType = "assessment-practice-tests";
				Log.d("TEST", contentId + ":" + classType);
			}
			if (contentId != null && contentId.contains("/subjective-test/")) {
				classType = "assessment-subjective-test";
				Log.d("TEST", contentId + ":" + classType);
			}
			if (contentId != null && contentId.contains("/iit/"))
				{
				classType = "assessment-iit";
				Log.d("TEST", contentId + ":" + classType);
			} else if (contentId != null && contentId.contains("/content/")) {
				classType = "assessment-quiz";
				Log.d("QUIZ", contentId + ":" + classType);
			}

			if (classType == null) {
				classType = "assessment-quiz";
			}
		}

		// Placeholders keep later string and File calls off null: contentId becomes 'Content_Id'
		// and filePath an empty relative File.
		if (contentId == null) {
			contentId = "Content_Id";
		}
		if (filePath == null) {
			filePath = new File("");
			
		}
		examType = classType;
		// Preliminary parse of the paper; its password, redirect flag and version drive the next
		// steps. continueParsing may swap it for a version-specific parser and parsingFOROF always
		// swaps it for QuestionPaperParser6.
		parser = new QuestionPaperParser(mActivity, filePath, displayName,
				contentId, bookId);
		parser.createETXParser();
		parser.populateDataFromAnXML();		
		parser.close();
		test_password = parser.getTestPassword();
		isRedirect = parser.getIsRedirect();

		hasPassword = true;
		Log.d("TEST PASSWORD", "TEST PASSWORD" + hasPassword);		
		// Only the presence of HAS_PASSWORD matters, not its value.
		if (extras != null && extras.containsKey("HAS_PASSWORD")) {
			hasPassword = false;
			Log.e("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER"
					+ hasPassword);
		}
		if (extras != null) {
			isFirstAttempt = extras.getBoolean("FIRST_ATTEMPT", true);
		}

		// Now we run the parsing for currently using QuestionPaperParser
		Log.e("LAUNCH_EXPLANATIONS", launch_explanations  + "^^^^^^^^^^^^" + hasPassword + "::::"+test_password);
		if(isRedirect)
			parsingFOROF();
		else
			continueParsing(extras);	
	}
	/**
	 * Open-format counterpart of continueParsing, run on a background thread from both AsyncTasks.
	 * It saves or restores launch state in CRASH_STATE, parses with QuestionPaperParser6,
	 * publishes data to the application object and, unless exam mode is 3, builds and registers an
	 * OpenFormatHandler.
	 */
	private void parsingFOROF() {
		// Default login id is 'ES-' plus the device user id; getUserId later keeps only the text
		// after the last '-'.
		if(!isFromServiceTab && !mLoginUser)
			userLoginId = "ES-"+DeviceUtils.getUserID(mActivity, "Open Format");
		// Explanations launches skip both saving and restoring, so resumingCrash stays false.
		if(!launch_explanations){
		SharedPreferences saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE);		
		// No saved FILEPATH means a new launch: the store is cleared and rewritten with this
		// launch's data in one commit.
		if (!saved_values.contains("FILEPATH")) {
			SharedPreferences.Editor se = saved_values.edit();
			// clearing out any existing previous state if previous crash
			// encountered.
			se.clear();
			se.putString("FILEPATH", filePath.getAbsolutePath());
			((AssessmentApplicationActivity)mActivity).filePath = new File(filePath.getAbsolutePath());
			se.putString("CONTENT_ID", contentId);
			se.putString("BOOK_ID", bookId);
			((AssessmentApplicationActivity)mActivity).contentId = contentId;
			((AssessmentApplicationActivity)mActivity).bookId = bookId;
			se.putString("DISPLAY_NAME", displayName);
			se.putString("CLASSTYPE", classType);
			se.putString("EXAMTYPE", examType);

			Log.e("OFE", "##$$" + userLoginId + "&&&" + filePath);
			se.putString("USER_LOGIN_ID", userLoginId);
			se.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);	
			se.putBoolean("FIRST_ATTEMPT", isFirstAttempt);
			se.commit();			
			resumingCrash = false;
			applicationInstance.setRestartPDF(false);
			((AssessmentApplicationActivity)getActivity()).isFirstAttempt=isFirstAttempt;
		} else {
			// A saved state on the first pass only sets the flag and returns, skipping the parse;
			// QuestionPaperParsing.onPostExecute then decides what happens. On a pass entered with
			// the flag already set, the saved values replace the current ones.
			if(!resumingCrash){
				resumingCrash = true;
				return;
			}
			Log.e("OFE", "##" + saved_values.getString("FILEPATH", "filePath") + "##" + filePath + "##" + userLoginId + "##" + saved_values.getString("USER_LOGIN_ID", "ES-xxxx"));
			// Missing keys fall back to fixed placeholder words such as 'filePath', not to the
			// current values.
			filePath = new File(saved_values.getString("FILEPATH", "filePath"));
			((AssessmentApplicationActivity)mActivity).filePath = new File(saved_values.getString("FILEPATH", "filePath"));
			contentId = saved_values.getString("CONTENT_ID", "contentId");
			bookId = saved_values.getString("BOOK_ID", "bookId");
			((AssessmentApplicationActivity)mActivity).contentId = contentId;
			((AssessmentApplicationActivity)mActivity).bookId = bookId;
			displayName = saved_values.getString("DISPLAY_NAME", "displayName");
			classType = saved_values.getString("CLASSTYPE", "classType");
			examType = saved_values.getString("EXAMTYPE", "examType");
			userLoginId = saved_values.getString("USER_LOGIN_ID", "ES-xxxx");
			resumingCrash = true;
			isFirstAttempt = saved_values.getBoolean("FIRST_ATTEMPT", true);
			((AssessmentApplicationActivity)getActivity()).isFirstAttempt=isFirstAttempt;
			
		}
		}
		try {
			Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=1");
			// Both exceptions are only logged; pdfSourceFile and the application data stay unset
			// when parsing fails before those lines.
			parser = new QuestionPaperParser6(mActivity, filePath.getAbsolutePath(), displayName, contentId, bookId);
				try {					
					parser.populateDataFromAnXMLOF();
					// A non-empty classType overrides the paper's exam type; the paper's type is
					// used only when both classType and examType are empty.
					if(classType != null && !classType.isEmpty() )
					{
						examType = classType;
						parser.setExamType(examType);
					}
					else if(examType == null || examType.isEmpty())
					    examType = parser.getExamType();
					pdfSourceFile = parser.getPdfSourceFile();
					Log.e("OFE", "=================1::::::::::::::::::::" + pdfSourceFile);
					applicationInstance.setData(filePath.getAbsolutePath(), contentId, displayName, classType, examType);
					Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=2========");
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("Respective Fragment", "#########################################" + launch_explanations + "::" + applicationInstance.getRestartPDF() + "::" + mLoginUser+";;"+requestUserID+":::"+ applicationInstance.getExamMode()+":::3");			
			// Unless exam mode is 3, the parser and a new OpenFormatHandler are registered on the
			// application, the mode is set to 1 and the PDF restart flag cleared. With mode 3,
			// handlerOF keeps its earlier value.
			if(applicationInstance.getExamMode()!=3){
				applicationInstance.setParser(parser);
				applicationInstance.setRestartPDF(false);
				applicationInstance.setExamMode(1);				

				handlerOF = new OpenFormatHandler(mActivity, parser,classType,pdfSourceFile,contentId,bookId);
				// storeInDB needs handlerOF, so the service-tab id is stored only after the
				// handler is created in this block.
				if(isFromServiceTab && userLoginId!=null && !userLoginId.isEmpty()){
					storeInDB(userLoginId);
				}
				applicationInstance.setHandler(handlerOF);
			}
				
		// Login-user launches store the id too; a failure such as a non-numeric suffix or a
		// missing handler is caught and logged.
		try{
		 if(mLoginUser){
		   storeInDB(userLoginId);
		 }
		}
		 catch(Exception e)
		 {
		   e.printStackTrace();
		 }	
		SharedPreferences saved_values = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE);
		Log.e("LPF", "***************%%%%%%%%%%%%%%%%%*" + applicationInstance.getExamMode() + "::::1");
		// Previous answers are restored when CRASH_STATE holds the same file path, the mode is 1
		// and this is not an explanations launch; because a new launch writes FILEPATH above, it
		// reaches restoreData as well.
		if (saved_values.contains("FILEPATH")&& (applicationInstance.getExamMode() == 1)) {
			String storedpath = saved_values.getString("FILEPATH", "filePath");
			Log.e("LPF", "********************************" + storedpath + "::::" + filePath.getAbsolutePath());
			if (storedpath.equals(filePath.getAbsolutePath())&&!launch_explanations)
				((OpenFormatHandler)handlerOF).restoreData();
		}
		if (handlerOF == null) {
			Log.e("qp", "=================================###############parsing bg8");
		}
		if (applicationInstance.getHandler() == null) {
			Log.e("qp", "=================================###############parsing bg9");
		}
		
	}
	/**
	 * Opens OpenFileActivity with the PDF path built in the paper file's directory: for filePath
	 * /data/t1/paper.xml and pdfSourceFile q.pdf the split gives '', data, t1, paper.xml, and the
	 * loop rebuilds /data/t1/ before q.pdf is appended.
	 */
	public void loadAssessmentFragmentActivity(){
			Intent intent2 = new Intent(mActivity, OpenFileActivity.class);
			intent2.setAction(Intent.ACTION_MAIN);
			String[] split=filePath.getAbsolutePath().split("/");
			String path=""; 
			for(int i=0;i<split.length-1;i++){
				path+=split[i]+"/";			
			}			
			path+=pdfSourceFile;
			Log.e("OFEA","-------------------------------"+path);
			intent2.putExtra("pdf_path",path);		
			intent2.putExtra("path",filePath.getAbsolutePath());
			intent2.putExtra("data",intent2.getData());
			intent2.putExtra("scheme","file");
			intent2.putExtra("PDFSrc",pdfSourceFile);
			intent2.putExtra("last_modified", last_modified);
			intent2.putExtra("FIRST_ATTEMPT", isFirstAttempt);
			startActivity(intent2);
	
	}
	
	/**
	 * Passes the numeric id parsed from externalUserId to handlerOF, which must already exist.
	 */
	private void storeInDB(String externalUserId) {
	Integer externalUserID = getUserId(externalUserId);
		handlerOF.setUserIdFromUserLoginDialog(externalUserID);		
	}
	/**
	 * Keeps the text after the last '-' and parses it: 'ES-1234' yields 1234, and an id with no
	 * '-' is parsed whole. An empty or non-numeric last token, such as from 'ES-', throws
	 * NumberFormatException.
	 */
	private Integer getUserId(String externalUserId) {
		 Integer externalUserID = 0;
		 StringTokenizer st = new StringTokenizer(externalUserId, "-");
		 String extUserID = "";
		 while(st.hasMoreElements()){
			 extUserID = (String)st.nextElement();
		 }
		externalUserID = Integer.parseInt(extUserID);		
		return externalUserID;
	}
	
	/**
	 * Non-redirect counterpart of parsingFOROF: saves or restores launch state in
	 * assessment_recentstate, picks a parser by the paper's version, settles homework and exam
	 * type, and hands the parser and exam type to the host activity.
	 */
	private void continueParsing(Bundle extras) {
		SharedPreferences saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE);
		// A saved state needs both FILEPATH and CONTENT_ID; with either missing the launch counts
		// as new.
		if (!saved_values.contains("FILEPATH")
				|| !saved_values.contains("CONTENT_ID")) {
			// Explanations launches neither clear nor save the store.
			if (!launch_explanations){
			SharedPreferences.Editor se = saved_values.edit();
			// clearing out any existing previous state if previous crash
			// encountered.
			se.clear();
			se.putString("FILEPATH", filePath.getAbsolutePath());
			((AssessmentApplicationActivity)mActivity).filePath = new File(filePath.getAbsolutePath());
			se.putString("CONTENT_ID", contentId);
			se.putString("BOOK_ID", bookId);
			((AssessmentApplicationActivity)mActivity).contentId = contentId;
			((AssessmentApplicationActivity)mActivity).bookId = bookId;
			se.putString("DISPLAY_NAME", displayName);
			((AssessmentApplicationActivity)mActivity).displayName = displayName;
			se.putString("DISPLAY_LABEL", displayLabel);
			((AssessmentApplicationActivity)mActivity).displayLabel = displayLabel;
			se.putString("CLASSTYPE", classType);
			((AssessmentApplicationActivity)mActivity).classType = classType;
			se.putString("USER_LOGIN_ID", userLoginId);
			((AssessmentApplicationActivity)mActivity).userLoginId = userLoginId;
			se.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
			((AssessmentApplicationActivity)mActivity).isFromServiceTab = isFromServiceTab;
			se.putBoolean("LAUNCH_EXPLANATIONS", launch_explanations);
			((AssessmentApplicationActivity)mActivity).launch_explanations = launch_explanations;
			se.putBoolean("FROM_TOC", from_toc);
			((AssessmentApplicationActivity)mActivity).from_toc = from_toc;
			se.putLong("LAST_MODIFIED", last_modified);
			((AssessmentApplicationActivity)mActivity).last_modified = last_modified;
			((AssessmentApplicationActivity)mActivity).examType = examType;
			se.putBoolean("FIRST_ATTEMPT", isFirstAttempt);
			se.commit();			
			((AssessmentApplicationActivity)getActivity()).isFirstAttempt=isFirstAttempt;
			}

		} else {
			// Same two-pass rule as parsingFOROF: the first pass marks and returns before any
			// parser is chosen; a pass entered with the flag set restores everything from the
			// store, using empty strings, false, 0 or true as defaults.
			if (!resumingCrash) {
				resumingCrash = true;
				return;
			}
				resumingCrash = true;
				filePath = new File(saved_values.getString("FILEPATH", ""));
				((AssessmentApplicationActivity)mActivity).filePath = new File(saved_values.getString("FILEPATH", ""));
				contentId = saved_values.getString("CONTENT_ID", "");
				bookId = saved_values.getString("BOOK_ID", "");
				((AssessmentApplicationActivity)mActivity).contentId = contentId;
				((AssessmentApplicationActivity)mActivity).bookId = bookId;
				displayName = saved_values.getString("DISPLAY_NAME", "");
				((AssessmentApplicationActivity)mActivity).displayName = displayName;
				displayLabel = saved_values.getString("DISPLAY_LABEL", "");
				((AssessmentApplicationActivity)mActivity).displayLabel = displayLabel;
				classType = saved_values.getString("CLASSTYPE", "");
				((AssessmentApplicationActivity)mActivity).classType = classType;
				userLoginId = saved_values.getString("USER_LOGIN_ID", "");
				((AssessmentApplicationActivity)mActivity).userLoginId = userLoginId;
				isFromServiceTab = saved_values.getBoolean(
						"IS_FROM_SERVICE_TAB", false);
				((AssessmentApplicationActivity)mActivity).isFromServiceTab = isFromServiceTab;
				launch_explanations = saved_values.getBoolean(
						"LAUNCH_EXPLANATIONS", false);
				((AssessmentApplicationActivity)mActivity).launch_explanations = launch_explanations;
				
				from_toc = saved_values.getBoolean(
						"FROM_TOC", false);
				((AssessmentApplicationActivity)mActivity).from_toc = from_toc;
				
				last_modified = saved_values.getLong("LAST_MODIFIED", 0);
				((AssessmentApplicationActivity)mActivity).last_modified = last_modified;
				
				
				examType = saved_values.getString("EXAMTYPE", "");
				((AssessmentApplicationActivity)mActivity).examType = examType;
				isFirstAttempt = saved_values.getBoolean("FIRST_ATTEMPT", true);
					((AssessmentApplicationActivity)getActivity()).isFirstAttempt=isFirstAttempt;
		}

		// call parser based on param in test-tool defined.
		String versionNumber = parser.getVersionNumber();
		// Version '1' or '1.0' uses QuestionPaperParser1 and '2' or '2.0' QuestionPaperParser2,
		// each parsed fully and closed; any other version keeps the preliminary
		// QuestionPaperParser from initiateTest.
		if (versionNumber.equalsIgnoreCase("1.0") || versionNumber.equalsIgnoreCase("1")) {	
			parser = new QuestionPaperParser1(mActivity, filePath, displayName,
					contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();					
			parser.close();
		} else if (versionNumber.equalsIgnoreCase("2.0") || versionNumber.equalsIgnoreCase("2"))
		{
			parser = new QuestionPaperParser2(mActivity, filePath, displayName,
					contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();		
			parser.close();
		} 
		
		// Homework is inferred from a 'home-work' class only when extras exist without a
		// DISPLAY_LABEL; with null extras this is skipped.
		if (extras != null && !extras.containsKey("DISPLAY_LABEL")) {
			if(classType != null && classType.equalsIgnoreCase("home-work")) {
				isHomework = true;
				((AssessmentApplicationActivity)mActivity).isHomework = isHomework;
			}
		}

		// When still empty, the exam type becomes the class type, else the paper's declared type,
		// else the parser's inferred type. Service-tab launches then force it to classType
		// regardless.
		if(examType == null || examType.isEmpty())
		{
			if(classType != null && !classType.isEmpty())
			{
				examType = classType;
				parser.setExamType(examType);
			}
			else
			{
				examType = parser.getExamType();
				if(examType == null || examType.isEmpty())
			    	examType = parser.inferExamType();
			}
		}
		if (isFromServiceTab){
			examType = classType;
		}
		parser.setExamType(examType);
		// On a pass that is not resuming, EXAMTYPE is written. SharedPreferences applies clear()
		// before the puts on commit, so the clearing branches drop every other key while EXAMTYPE
		// survives, and the next launch finds no FILEPATH and starts fresh. Explanations launches
		// of retakable types commit nothing, so their EXAMTYPE write is dropped.
		if (!resumingCrash) {
			SharedPreferences.Editor se = saved_values.edit();
			se.putString("EXAMTYPE", examType);
			// if testtype is NOT institest, iit, mock-inclass,mock-olympiad,mock-end-chapter-test or practice test [test type that is allowed to retake] then clear any existing state for the testthat is marked as retakable, else just make sure you update test type to what is defined for this test
			//Remove then update EXAMTYPE saved state from preference if not a retakable test.
			if (!examType.equalsIgnoreCase("assessment-insti-tests") && !examType.equalsIgnoreCase("assessment-iit") && !examType.equalsIgnoreCase("assessment-practice-tests") && !examType.equalsIgnoreCase("assessment-inclass") && !examType.equalsIgnoreCase("assessment-olympiad") && !examType.equalsIgnoreCase("assessment-end-chapter-tests")) {
				//previous exam type not equal to a retakable test 
				se.clear();
				se.commit();
			} else {
				// the saved state is cleared if no questions were parsed
				if(!launch_explanations){
					if(parser.getTotalQuestions() == 0) {
						se.clear();
					}
					se.commit();
				}
			}
		}
		((AssessmentApplicationActivity)mActivity).examType = examType;
		((AssessmentApplicationActivity)mActivity).parser = parser;
	

	}
	
	/**
	 * Parser times are in seconds (they are multiplied by 1000 for display), so the clock is
	 * divided by 1000 to compare. Only when both are positive: start 1000 with now 900 returns
	 * 'Test starts at …', end 800 with now 900 returns 'Test expired on …', and a toast shows the
	 * message. Otherwise, or inside the window, it returns an empty string, never null.
	 */
	private String checkForTestSTART_ENDTime() {

		long millis = System.currentTimeMillis();

		// Formatted with the device's default locale and time zone.
		SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
		long endtime = parser.getTestEndTime();
		long starttime = parser.getTestStartTime();
		millis = millis/1000;
		Log.d("checkForTestSTART_ENDTime", starttime + " : " + millis+ " : " +endtime );
		if(starttime > 0 && endtime > 0) {
			if (starttime > millis) {
				CharSequence interval = "Test starts at "
						+ format.format(new Date(starttime * 1000));
				Log.d("checkForTestSTART_ENDTime", interval.toString());
				Toast.makeText(mActivity, interval, Toast.LENGTH_SHORT)
						.show();
				return interval.toString();
			} else if (endtime < millis) {
				CharSequence interval = "Test expired on "
						+ format.format(new Date(endtime * 1000));
				Log.d("checkForTestSTART_ENDTime", interval.toString());
				Toast.makeText(mActivity, interval, Toast.LENGTH_SHORT)
						.show();
				return interval.toString();
			} else {
				Log.d("checkForTestSTART_ENDTime", "NOTHINGGG");
			}
		}
		return "";
	}
	/**
	 * UI step for non-redirect papers. Extras come from the constructor, else the intent; with
	 * neither it presses back and stops. Explanations go to results, test types build a
	 * TestHandler inside the time window, quiz types build a QuizHandler and start at once, and
	 * any other type gets a QuizHandler that waits for the start button. Finally it wires the
	 * guideline tabs and shows them.
	 */
	private void initialize() {

		if (extras == null) {
			if (mActivity != null && mActivity.getIntent() != null) {
				extras = mActivity.getIntent().getExtras();
			}
			if (extras == null) {
				if (mActivity != null) {
					mActivity.onBackPressed();
				}
				return;
			}
		}
		if (extras.getBoolean("LAUNCH_EXPLANATIONS",false)) {
			// LAST_MODIFIED is passed as the user id; a nonzero value uses the four-argument
			// TestHandler and, if shuffling is on, restores question sets in shuffled order before
			// showing results.
			long userId = extras.getLong("LAST_MODIFIED", 0);
			if (userId != 0) {
				handler = new TestHandler(mActivity , parser, examType, userId);
				if (handler.shouldQuestionsBeShuffled())
		    	 {
	             handler.setQuestionSetsInShuffledOrder();
                  }
				((AssessmentApplicationActivity)mActivity).handler = handler;
			} else {
				handler = new TestHandler(mActivity, parser, examType);
				((AssessmentApplicationActivity)mActivity).handler = handler;
			}
			((AssessmentApplicationActivity)mActivity).onResultsShow();
		} else if (examType.equalsIgnoreCase("assessment-insti-tests") 
				|| examType.equalsIgnoreCase("assessment-iit")
				|| examType.equalsIgnoreCase("assessment-practice-tests")
				|| examType.equalsIgnoreCase("assessment-subjective-test")
				|| examType.equalsIgnoreCase("assessment-inclass")
				|| examType.equalsIgnoreCase("assessment-olympiad")
				|| examType.equalsIgnoreCase("assessment-end-chapter-tests")) {

			String error = checkForTestSTART_ENDTime();
			if (error.isEmpty()) { // No Error
				
				handler = new TestHandler(mActivity, parser, examType);
				// Shuffling happens before answers are restored; the restore keys use each
				// question's UID, so answers follow their question whatever the new order.
				if (handler.shouldQuestionsBeShuffled())
		    	 {
					handler.shuffleLists();
		    	 }
				
				// Restores a saved attempt from assessment_recentstate per question: for UID u7
				// the keys are qno_u7 for the answer, qno_seconds_u7 for the time and
				// qno_flagged_u7 for the flag. Each key is read only if present.
				if(resumingCrash){
					int n=parser.getTotalQuestions();
					SharedPreferences saved_values = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE);
          			for (int q=0;q<n;q++)
					{
						QuestionSet tempQuestionSet =handler.getQuestionData().get(q);						
						if(saved_values.contains("qno_"+ tempQuestionSet.getUID()))
						{
							
							// MCQ and TOF answers are stored as plain strings; other formats as
							// JSON array text, where empty text is skipped and malformed JSON is
							// only logged. The section count is updated only for questions that
							// had an answer key.
							if(tempQuestionSet.getQuestionFormatType().equalsIgnoreCase("MCQ") || tempQuestionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
								tempQuestionSet.setAttemptedAnswer(saved_values.getString("qno_"+ tempQuestionSet.getUID(),""),false);
							else
							{
								String jsaaString =saved_values.getString("qno_"+ tempQuestionSet.getUID(),"");
								if (!jsaaString.isEmpty()){
									
									try {
										tempQuestionSet.setAttemptedAnswer(new JSONArray(jsaaString),false);
										
									} catch (JSONException e) {
										e.printStackTrace();
									}
								
								}
						
							}
						
							try {
								//count question attempted for each section
								handler.updateAttemptedCount(q);
							} catch (Exception e) {
								e.printStackTrace();
							}		
					
							
						}
						if(saved_values.contains("qno_seconds_"+ tempQuestionSet.getUID()))
						{
							tempQuestionSet.setTimeTaken((saved_values.getFloat("qno_seconds_"+ tempQuestionSet.getUID(),0.0f)));
						}
						if(saved_values.contains("qno_flagged_"+ tempQuestionSet.getUID()))
						{
							tempQuestionSet.setFlagged((saved_values.getBoolean("qno_flagged_"+ tempQuestionSet.getUID(),false)));
						}
					}
          			// Cleared so later calls do not restore again.
          			resumingCrash = false;
				}
				((AssessmentApplicationActivity)mActivity).handler = handler;
				setLandingPageViewExamType();
				setTimer();
				// App level description
				String exam_level = parser.getLevelAsString();
				
				TextView exam_level_text_view = (TextView) landingPageView
				.findViewById(R.id.level);
				exam_level_text_view.setText(exam_level);
				TextView exam_total_questions_text_view = (TextView) landingPageView
				.findViewById(R.id.totalQuestionsHere);
				String totalQuestionText = parser.getTotalQuestions()+" ";
				exam_total_questions_text_view.setText(totalQuestionText );
				// Arms the start button and hides the processing overlay; the index is not used.
				renderQuestion(0);
				
			} else {
				// Outside the time window the saved state is discarded and the host closes with
				// the message.
				if(parser.getIsRedirect()) {
					SharedPreferences.Editor se = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE).edit();					
				se.clear();
				se.commit();
				} else {
					SharedPreferences.Editor se = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE).edit();					
					se.clear();
					se.commit();
				}
		
				((AssessmentApplicationActivity) mActivity)
				.closeApplication(error);
			}
		} else if (examType.equalsIgnoreCase("assessment-quiz") 
				|| examType.equalsIgnoreCase("assessment-end-chapter-quiz")
				|| examType.equalsIgnoreCase("assessment-end-topic-quiz")
				|| examType.equalsIgnoreCase("assessment-in-topic-quiz")) {
			// Quiz types start immediately through the host; the start button also calls the host
			// and disables itself after one tap.
			handler = new QuizHandler(mActivity, parser, examType);		
			((AssessmentApplicationActivity)mActivity).handler = handler;
			setLandingPageViewExamType();
			setTimer();
			// App level description
			String exam_level = parser.getLevelAsString();
		
			TextView exam_level_text_view = (TextView) landingPageView
					.findViewById(R.id.level);
			exam_level_text_view.setText(exam_level);
			TextView exam_total_questions_text_view = (TextView) landingPageView
					.findViewById(R.id.totalQuestionsHere);
			String totalQuestionText = parser.getTotalQuestions()+" ";
			exam_total_questions_text_view.setText(totalQuestionText );
			View view = landingPageView.findViewById(R.id.homescreen_processing);
			view.setVisibility(View.GONE);
			
				 startTest.setOnClickListener(

					        new View.OnClickListener() {

					            @Override
					            public void onClick(View v) {

					            	mTalkToActivity.populateFragmentForQuiz();
					            	v.setClickable(false);


					            }
					        });

			// Called right away, so a quiz does not wait for a start tap; initLayout already shows
			// the loading view when the content_type extra names one of these types.
			mTalkToActivity.populateFragmentForQuiz();

				
			
		} else {
			// Any other exam type is treated as a quiz but waits for the start button, which is
			// not disabled after a tap.
			handler = new QuizHandler(mActivity, parser, examType);
			((AssessmentApplicationActivity)mActivity).handler = handler;
			
			setLandingPageViewExamType();
			setTimer();
			// App level description
			String exam_level = parser.getLevelAsString();			
			TextView exam_level_text_view = (TextView) landingPageView
					.findViewById(R.id.level);
			exam_level_text_view.setText(exam_level);
			TextView exam_total_questions_text_view = (TextView) landingPageView
					.findViewById(R.id.totalQuestionsHere);
			String totalQuestionText = parser.getTotalQuestions()+" ";
			exam_total_questions_text_view.setText(totalQuestionText );
			View view = landingPageView.findViewById(R.id.homescreen_processing);
			view.setVisibility(View.GONE);
			
				 startTest.setOnClickListener(

					        new View.OnClickListener() {

					            @Override
					            public void onClick(View v) {

					            	mTalkToActivity.populateFragmentForQuiz();


					            }
					        });

			
		}
		// Runs once a branch has assigned handler, including the explanations path.
		if ((isFromServiceTab || requestUserID) && handler != null) {
			// userLoginId is passed as text here, whereas the open-format path parses its numeric
			// suffix first.
			handler.storeExternalUserID(userLoginId);
		}
			
			// The tab listeners below read testSectionGuideLinesButton and instructionsWebView,
			// which are assigned later in this method; this works because they are only read when
			// tapped.
			testGuideLinesButton  = (LinearLayout)landingPageView.findViewById(R.id.test_guidelines_selector_button);
		testGuideLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);         
				String data = "<html><body>" + getGuidelines() + "</body></html>" ;
				instructionsWebView.loadData(data, "text/html", "utf-8");	
			}
		});
		instructionsWebView = (AltelinWebView)landingPageView.findViewById(R.id.instructions_WebView);

		testInstructionsButton = (ImageButton) landingPageView.findViewById(R.id.test_instructions_button);
		testInstructionsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		// Sections come from the handler's parser when a handler exists, else from this fragment's
		// parser.
		if (handler != null) {
			sectionsList = handler.getParser().getSectionList();
		} else {
			sectionsList = parser.getSectionList();
		}
		
		testSectionGuideLinesButton = (LinearLayout)landingPageView.findViewById(R.id.section_guidelines_selector_button);
		testSectionGuideLinesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no sections the tap does nothing, and displayInfo hides this tab in that
				// case.
				if (sectionsList != null && sectionsList.size() > 0){
					testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);         
					String data = "<html><body>";
					for(int i=0; i < sectionsList.size(); i++) {
						Section sec = sectionsList.get(i);			
						String section_title = "";
						// The title gets a 'Section ' prefix unless the name already starts with
						// 'section' in any case: 'Physics' gives 'Section Physics', 'Section A'
						// stays, and a null name gives 'Section null'. The range shows the start
						// index one-based and the end index as stored, so 0 and 10 give '1 - 10'.
						if (sec.get_section_name() == null || !sec.get_section_name().toLowerCase().startsWith("section")) {
							section_title = "Section ";
						}
						section_title += sec.get_section_name();
						String data_instruction = sec.getGuideLines();
						// Sections without guidelines show a fixed string resource.
						if (data_instruction == null){
							data_instruction = getResources().getString(R.string.null_instruction);
						}
						data += "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" + section_title+": "+(sec.getSectionStartIndex()+1) +" - "+ +sec.getSectionEndIndex()+ "</b><br>"+data_instruction + "</div>";
					}
					data += "</body></html>";
					instructionsWebView.loadData(data, "text/html", "utf-8");
				}
			}
		});
		displayInfo(sectionsList);
	}

	
	/**
	 * Maps the parser's exam type to a label: the seven test types give 'Test', the quiz types and
	 * any other type give 'Quiz', and a missing parser or type gives '-----'. It also writes
	 * displayName into the topic view.
	 */
	public void setLandingPageViewExamType() {
		examText = new String();
		String type = parser != null?parser.getExamType():null;
		if (type == null) {
			examText = "-----";
		} else if (type.equalsIgnoreCase("assessment-insti-tests")
				|| type.equalsIgnoreCase("assessment-iit")
				|| type.equalsIgnoreCase("assessment-practice-tests")
				|| type.equalsIgnoreCase("assessment-subjective-test")
				|| type.equalsIgnoreCase("assessment-inclass")
				|| type.equalsIgnoreCase("assessment-olympiad")
				|| type.equalsIgnoreCase("assessment-end-chapter-tests")) {
			examText = "Test";
		} else if (type.equalsIgnoreCase("assessment-quiz") 
				|| type.equalsIgnoreCase("assessment-end-chapter-quiz")
				|| type.equalsIgnoreCase("assessment-end-topic-quiz")
				|| type.equalsIgnoreCase("assessment-in-topic-quiz")) {
			examText = "Quiz";
		} else {
			examText = "Quiz";
		}
		TextView textView = (TextView) landingPageView.findViewById(R.id.exam_type);

		textView.setText(examText);
		textView = (TextView) landingPageView
		.findViewById(R.id.homescreen_topicName);
		textView.setText(displayName);
	}
	
	/**
	 * Initial layout pass: shows placeholders, configures the rendering WebView, leaves the start
	 * button inert and starts QuestionPaperParsing, which later fills the real values.
	 */
	public void initLayout() {
		Bundle extras = mActivity.getIntent().getExtras();
		// Quiz content types hide the details and show a spinning loading view, since initialize
		// starts such quizzes without a tap.
		if (extras != null && extras.containsKey("content_type")) {
			String Str = extras.getString("content_type");
			if (Str.equalsIgnoreCase("assessment-quiz") 
					|| Str.equalsIgnoreCase("assessment-end-chapter-quiz")
					|| Str.equalsIgnoreCase("assessment-end-topic-quiz")
					|| Str.equalsIgnoreCase("assessment-in-topic-quiz")) {
				landingPageView.findViewById(R.id.rendering_webview).setVisibility(View.GONE);
				landingPageView
				.findViewById(R.id.homescreen_container_1).setVisibility(
						View.GONE);
				landingPageView
				.findViewById(R.id.homescreen_header).setVisibility(
						View.GONE);
				landingPageView
				.findViewById(R.id.homescreen_loading_quiz_container).setVisibility(
						View.VISIBLE);
				TextView quizText = (TextView)landingPageView
				.findViewById(R.id.homescreen_quiz_text_view);
				quizText.setTextColor(Color.parseColor(themeColor2));
				Animation rotatefadein = AnimationUtils.loadAnimation(mActivity,
						R.anim.rotate_load);
				landingPageView
				.findViewById(R.id.homescreen_quiz_progressBar1).startAnimation(
						rotatefadein);
			}
		}
		// On a launch through the empty constructor parser is still null here, so the label is
		// '-----'.
		setLandingPageViewExamType();
		TextView textView = (TextView) landingPageView.findViewById(R.id.exam_type);
	   textView.setText(examText);

		Log.d("GUIDELINES!!!!!!!!!!!!", "----");

		
		
		textView = (TextView) landingPageView
		.findViewById(R.id.homescreen_topicName);
		textView.setText(displayName);		
		//time textViews
		int timeInMins = 0;
		Log.d("TIME IN LANDING PAGE FRAGMENT", new StringBuilder()
				.append(timeInMins).append("").toString());
		// Placeholders until setTimer and the parse results replace them.
		textView = (TextView) landingPageView.findViewById(R.id.mins_textView);
		textView.setText("----");

	
		
		textView = (TextView) landingPageView
		.findViewById(R.id.finish_it_in_textView);
		textView.setVisibility(View.GONE);
		
		TextView exam_total_questions_text_view = (TextView) landingPageView
		.findViewById(R.id.totalQuestionsHere);
		String totalQuestionText = "----";
		exam_total_questions_text_view.setText(totalQuestionText );
		
		if(parser != null)
			{
			String exam_level = parser.getLevelAsString();
			
			TextView exam_level_text_view = (TextView) landingPageView
			.findViewById(R.id.level);
			exam_level_text_view.setText(exam_level);
			
			}
		else
		   {
			String exam_level = "----";
			
			TextView exam_level_text_view = (TextView) landingPageView
			.findViewById(R.id.level);
			exam_level_text_view.setText(exam_level);
			
		   }	
		
		
		renderWebView = (AltelinWebView) landingPageView
						.findViewById(R.id.rendering_webview);


		LinearLayout parentOfLevelIndicator = (LinearLayout) landingPageView.findViewById(R.id.layout1);	

		LayoutParams layip = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		WebSettings webEnabler = renderWebView.getSettings();
		webEnabler.setSavePassword(false);
		webEnabler.setSaveFormData(false);
		webEnabler.setJavaScriptEnabled(true);
		webEnabler.setDomStorageEnabled(true);
		webEnabler.setDatabaseEnabled(true);
		webEnabler.setAllowFileAccess(true);

		// 160 MiB: 1024 × 1024 × 160 = 167,772,160 bytes.
		webEnabler.setAppCacheMaxSize( 1024*1024*160 );
		webEnabler.setAppCacheEnabled(true);
		renderWebView.clearCache(true);
		renderWebView.setWebChromeClient(new WebChromeClient());
		renderWebView.setFocusableInTouchMode(true);
		renderWebView.setFocusable(true);
		renderWebView.requestFocus();
		startTest =(Button)landingPageView.findViewById( R.id.homescreen_startTest);
	
		 // The listener set here is removed a few lines down, so taps do nothing until initialize,
		 // initializeOF or renderQuestion installs the real start action after parsing.
		 startTest.setOnClickListener(

			        new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {

			            	mTalkToActivity.populateFragmentForTest();


			            }
			        });
		 
		reviewTest =(Button)landingPageView.findViewById( R.id.review_startTest);
		reviewTest.setOnClickListener(

			        new View.OnClickListener() {

			            @Override
			            public void onClick(View v) {

			            }
			        });
		
		
		//disallow test changes
		if (startTest!=null) {
			startTest.setOnClickListener(null);

		}
		
	    // The spinner turns while the paper is parsed; parsing runs in an AsyncTask so the UI
	    // thread is not blocked.
	    mProgressBar = (ImageView) landingPageView.findViewById(R.id.homescreen_question_progress);
		Animation rotatefadein = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_load);
		mProgressBar.startAnimation(rotatefadein);	
		new QuestionPaperParsing().execute();
		
		
	}


	/**
	 * Appends one circular button per question to parent, each with the shared layout params.
	 */
	private void setHeaderScrollView(LinearLayout parent,LayoutParams layip){
		for (int i = 0; i < parser.getTotalQuestions(); i++) {
			Button btn1 = new Button(getActivity());
			btn1.setBackgroundResource(R.drawable.circle_question_index);
			btn1.setText(i);
			btn1.setTextColor(R.color.dark_gray);
			parent.addView(btn1, layip);
		}
		
	}


	
	/**
	 * Returns the handler parser's guidelines as they are, or the default controls list; empty
	 * when there is no handler. Unlike getGuidelines it adds no font wrapper.
	 */
	public String setGuidelines() {
				if(handler == null) return "";
				
				if (handler.getParser().getGuidelines() != null && !handler.getParser().getGuidelines().isEmpty()) {
					return handler.getParser().getGuidelines();
				}

				String data = getControlsHtml();
				Log.d("Guidelines","");
				
				data = "" + data;
				return data;
	}

	/**
	 * Shows the instructions area with the general-guidelines tab selected, hides the section tab
	 * when there are no sections, and loads the guidelines into the WebView.
	 */
	private void displayInfo(ArrayList<Section> sectionsList) {
		View view = landingPageView.findViewById(R.id.instructions_WebView_container);
		view.setVisibility(View.VISIBLE);
		if (sectionsList == null || sectionsList.isEmpty()) {
			testSectionGuideLinesButton.setVisibility(View.GONE);
			testSectionGuideLinesButton.setSelected(false);
		}
		else{
			testSectionGuideLinesButton.setVisibility(View.VISIBLE);
			testSectionGuideLinesButton.setSelected(false);
		}
		testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
		testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
		testGuideLinesButton.setSelected(true);
		String data = "<html><body>" + getGuidelines() + "</body></html>" ;

		instructionsWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		instructionsWebView.setScrollbarFadingEnabled(false);
		instructionsWebView.setWebChromeClient(new WebChromeClient());
		instructionsWebView.setFocusableInTouchMode(true);
		instructionsWebView.setFocusable(true);
		instructionsWebView.requestFocus();
		instructionsWebView.setVerticalScrollBarEnabled(true);
		instructionsWebView.loadData(data, "text/html", "utf-8");		
	}

	/**
	 * Shows the limit from parser.getTime() in minutes: 45 gives '45 mins' and shows the
	 * finish-it-in label; 0 or less gives 'No Time Limit' and hides that label.
	 */
	private void setTimer() {
		int timeInMins = parser.getTime();
		Log.d("TIME IN LANDING PAGE FRAGMENT", timeInMins + "");
		TextView textView = (TextView) landingPageView.findViewById(R.id.mins_textView);
		String time = timeInMins > 0 ? (timeInMins + " mins") : "No Time Limit";
		textView.setText(time);
		
		if (timeInMins>0) {
			
			textView = (TextView) landingPageView
			.findViewById(R.id.finish_it_in_textView);
			textView.setVisibility(View.VISIBLE);
			
			textView = (TextView) landingPageView
			.findViewById(R.id.mins_textView);
			textView.setVisibility(View.VISIBLE);
		} else
		{
			textView = (TextView) landingPageView
			.findViewById(R.id.finish_it_in_textView);
			textView.setVisibility(View.GONE);
			
			
			
		}
	}


	/**
	 * Builds an attempt message from stored results for this user and content. Rows are sorted by
	 * marks ascending, so the last row holds the best mark; with two rows the text reads attempt
	 * number 3. No rows gives the first-attempt text, any exception leaves an empty string, and
	 * the cursor is closed in finally.
	 */
	private String getHistory () {
		if(parser == null ) return "";
		String history = "";
		Cursor c = null;
		try {
			String selection = "user_id=? AND uri=?";
			String ordering = "marks ASC";
			String[] selectionArgs;
			
				selectionArgs = new String[] {
						DeviceUtils.getUserID(mActivity, "LandingPageFragment")
								+ "", parser.getContentId() };
				
			String[] projection = { "marks" };
			c = mActivity.getContentResolver().query(
					TestResultEntry.CONTENT_URI, projection, selection,
					selectionArgs, ordering);
			if (c.getCount() < 1) {
				history = "This is your first attempt at this test. All the best!!";
			} else {
				c.moveToLast();
				int highestMarks = c.getInt(0);
				history = "This is attempt number: " + (c.getCount() + 1) + " at this test. Your maximum score is: " + highestMarks + ".";
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return history;
	}

	

	
	/**
	 * Paper guidelines, when present, are wrapped in a small-font block; otherwise the default
	 * controls list for the build is used. Without a parser it returns an empty string.
	 */
	private String getGuidelines() {
		String data = "";
		if(parser == null) return "";
		if (parser.getGuidelines() != null && !parser.getGuidelines().isEmpty()) {
            data = "<html><div><font size='4'><small>" + parser.getGuidelines() + "</small></font></div></html>";   
		}
		else
		{
					
		data = getControlsHtml();
		Log.d("Guidelines","");
		
		data = "" + data;
		}
		return data;
	}

	/**
	 * Default instructions chosen by build name; each item is a div with a large bold dot as its
	 * bullet.
	 */
	private String getControlsHtml() {
		String data;
		if(Constants.BUILD_NAME == BuildName.CENGAGE )
			data = "<div><font size='5'><b>.</b></font><font size='4'><small> Read all the questions carefully.</small></font></div><div><font size='5'><b>.</b> "
					+ "</font> <font size='4'><small> Choose the correct answer for each question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Click on the \"Hint\" button if you require help to answer selected questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> You may flag a question to check it again before submitting the test.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> You will be able to review the test after submission.</small></font></div>";
		else if(Constants.BUILD_NAME == BuildName.MSG)
			data = "<div><font size='5'><b>.</b></font><font size='4'><small> The assessment is a set of multiple choice type questions.</small></font></div><div><font size='5'><b>.</b> "
					+ "</font> <font size='4'><small> Please read the question and options carefully and select the correct answer for each question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Submit button will submit the assessment.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Next and Previous button will take you forward and backward to the next and previous question respectively.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Reset button will reset your response for a question.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Flag button will flag the questions.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> After submitting the assessment, a performance report will be displayed, showing your Score, Accuracy, Attempt Rate and Speed.</small></font></div>"
					+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Assessment can be reviewed by pressing the Review button.</small></font></div>";	
			else
		data = "<div><font size='5'><b>.</b></font><font size='4'><small> A Hints button will appear if there are any hints for that question.</small></font></div>"
				+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> Clicking on the \"Flag/Unflag\" button will mark/unmark the question.</small></font></div>"
				+ "<div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>";
		       
	return data;
	}
	/**
	 * Finishes the host activity.
	 */
	public void killAssessmentApplication() 
	{
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		mActivity.finish();
	}
	
	/**
	 * Required by OnClickListener; each button installs its own listener, so this one does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
				
	}
	
	
	
	/**
	 * Per-question rendering helper working on the handler's question list at questionNumber;
	 * WebView calls are posted to the UI thread.
	 */
	class MCQHandler
	{
		String html_data;
		public int questionNumber; 
		public void  start_rendering()
		{
			   getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					renderWebView.loadUrl("javascript:setHtmlBody()");
				}
			});
		}
		public void  save_html_data(String body)
		{
			
			 
			  // Stores the rendered body on the question at questionNumber, which must be a valid
			  // index into the handler's list.
			  handler.getQuestionData().get(questionNumber).mathml_body=body;
			   

		}
        public void  save_style_data(String style)
		{
			// Stores the style, marks the question rendered, then calls renderQuestion on the UI
			// thread; renderQuestion ignores the index and only re-arms the start button.
			handler.getQuestionData().get(questionNumber).mathml_style=style;
			handler.getQuestionData().get(questionNumber).renderedMathML=true;
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					 renderQuestion(questionNumber+1);
				}
			});
		}
		
        /**
         * Builds the question's HTML body from its text, its options and the handler's
         * selected-option texts through the handler's MCQ/TOF body builder.
         */
        public String get_body() {            
            QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
            String question = questionSet.getQuestionData().getQuestionValue();
            ArrayList<OptionData> option = questionSet.getQuestionData().getOptionList();
      	  	ArrayList<String> optionsUserSelectedList = handler.getOptionsTextList();  
      	  	String questionBody = handler.handleForMCQcumTOFsOnlyBody(option, optionsUserSelectedList, question,false, "", "", questionSet.displayOptions);       
             return questionBody;
		}
	}
	/**
	 * Reruns parsingFOROF or continueParsing in the background after a saved state has been
	 * handled, so its parse sees either the kept or the cleared store, then takes the same UI step
	 * as QuestionPaperParsing.
	 */
	class ResumeAsyncParsing extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params) {
			//ResumeParsing		
			if(isRedirect) {
				parsingFOROF();
			} else {				
				continueParsing(extras);	
			}			
			return null;
		}		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The password is asked only when not showing explanations, the paper has a non-empty
			// password and this is a first attempt.
			if (!launch_explanations && !test_password.isEmpty() && isFirstAttempt) {
					askForPassword(extras);	
				} else {										
					if(!parser.getIsRedirect()) 
						initialize();
					else
						initializeOF();
				}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
	}
	
	/**
	 * First parse, started by initLayout: initiateTest runs off the UI thread and the UI step
	 * follows in onPostExecute.
	 */
	class QuestionPaperParsing extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			initiateTest();		
			Log.e("qp", "=================================###############parsing bg");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("qp", "=================================###############parsing bg1");
			if (applicationInstance.getHandler() == null) {
				Log.e("qp", "=================================###############parsing bgggggggggggggggggg");
			}
			// The first pass found a saved state and stopped early. Here the flag is reset and the
			// store cleared before reparsing, so the rerun sees no saved state and records this
			// launch afresh.
			if (resumingCrash) {				
				resumingCrash = false;
				//clearing out any existing previous state if previous crash encountered.
				SharedPreferences.Editor se ;
				if(isRedirect)
					se = mActivity.getSharedPreferences("CRASH_STATE", mActivity.MODE_PRIVATE).edit();
				else
					se = mActivity.getSharedPreferences("assessment_recentstate", mActivity.MODE_PRIVATE).edit();						
				se.clear();
				se.commit();					
								
				
				new ResumeAsyncParsing().execute();
			} else {		
					if (!launch_explanations && !test_password.isEmpty() && isFirstAttempt) {
						askForPassword(extras);
					} else {										
						if(!parser.getIsRedirect()) 
							initialize();
						else
							initializeOF();
					}
				
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}

}
