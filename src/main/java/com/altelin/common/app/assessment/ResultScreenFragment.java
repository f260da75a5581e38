/*
 * Shows the result screen of a finished assessment inside a host activity, which must implement
 * OnResultScreenButtonPressedListener and be an AssessmentApplicationActivity. When the fragment
 * is built without a parser, onActivityCreated starts QuestionPaperParsing. Its background step,
 * initiateTest, gathers the launch data, parses the paper and builds either a TestHandler for
 * ordinary papers or an OpenFormatHandler, registered on the IgnitorApplication, for redirect
 * papers. Back on the UI thread, setFragmentLayout or setFragmentLayoutOF fills the shared total
 * fields that the score, accuracy, attempt, speed and topic tabs read when onClick switches
 * between them. A 40-second TempSyncCountDownTimer and RFSyncServiceFeedback follow whether the
 * result has reached the server, and syncTestRankData fetches the rank over HTTP.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.SyncServiceFeedbackListener;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.QuestionSet2;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.openformat.apv.activities.OpenFileActivity;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One result screen per attempt; the fields below are filled during parsing and layout, and then
 * read by the tab screens and the sync callbacks.
 */
public class ResultScreenFragment extends Fragment implements OnClickListener
{
    private String contentId;
    private String bookId;
    private String displayName;
    private String displayLabel;
    private String classType;
    private File filePath;
    private boolean isRedirect;
    String ScoreCard_FILE_LOCATION = "/mnt/sdcard/curriculum/reports/score/ScoreCard.swf";
    /**
     * Score text last shown on the score tab, written by setMyScoreScreen as a whole number or
     * with two decimals.
     */
    String report = new String();
    /**
     * These totals are reset and recomputed by setFragmentLayout or setFragmentLayoutOF before any
     * tab reads them; totalTime is in seconds, as formatInterval and the minutes-to-seconds
     * comparison in setMySpeedScreen expect.
     */
    private float totalMarks = 0f;
    /**
     * Score as a whole-number percent of totalMarks; Math.round gives an integer that is stored in
     * this float.
     */
    private float percentage = 0f;
    private int totalTime = 0;
    private int attemptedQuestions = 0;
    private int unattemptedQuestions = 0;
    private int totalQuestionsRight = 0;
    private int totalQuestionsWrong = 0;
    /**
     * Exam type string such as assessment-quiz, resolved in continueParsing or parsingFOROF,
     * pushed into the parser and handed to the handler, which uses it to choose the paper's
     * behaviour.
     */
    private String examType;
    Button btnBackToBooks;
    Button btnExplanations;
    Button btnScoreCard;
    /**
     * Created on first use by showSectionsScore and reused each time the score tab is rebuilt,
     * with the current section list swapped in.
     */
    private SimpleSectionArrayAdapter sectionAdapter;
    /**
     * Inflated once; onCreateView returns this same view on later calls, so listeners and text
     * already set on it carry over when the fragment's view is recreated.
     */
    private View resultView;
    private Activity mActivity;
    /**
     * Image that spins with the rotate_load animation while QuestionPaperParsing runs.
     */
    private ImageView mProgressBar;
    /**
     * True when the launch intent carries IS_FROM_SERVICE_TAB; it changes how the user id and the
     * exam type are chosen.
     */
    private boolean isFromServiceTab;
    private String userLoginId;
    /**
     * Topic tag counts from the version 1 or version 2 parser; left empty for other versions.
     */
    private HashMap<String, Integer> allTagsInfo = new HashMap<String, Integer>();
    private boolean isHomework;
    /**
     * TestHandler for ordinary papers, either passed to the three-argument constructor or built in
     * continueParsing and shared with the activity.
     */
    private IAssessmentHandler handler;
    /**
     * Current parser; initiateTest replaces it with the header parser and then with a
     * version-specific or open-format parser.
     */
    private IQuestionPaperParser parser;
    /**
     * Open-format handler built in parsingFOROF; it is also registered on the application, which
     * the layout and sync code read from.
     */
    private IOpenFormatHandler handlerOF;
    private Bundle extras;
    /**
     * Set from the device setting requestUserID; when true, every launch is treated as a logged-in
     * user.
     */
    private boolean requestUserID;
    private boolean mLoginUser;
    /**
     * PDF file name for a redirect paper, relative to the folder holding filePath (see
     * loadAssessmentFragmentActivity).
     */
    private String pdfSourceFile;
    /**
     * Attempt time from the LAST_MODIFIED extra or the saved state; a non-zero value selects the
     * four-argument TestHandler and the shuffle check.
     */
    private long last_modified;
    private IgnitorApplication applicationInstance;
    /**
     * Password read from the paper header; when it is non-empty, parsing stops unless explanations
     * or HAS_PASSWORD allow it.
     */
    private String test_password;
    /**
     * True when continueParsing restored the launch values from the assessment_recentstate
     * preferences instead of the intent.
     */
    private boolean resumingCrash;
    private OnResultScreenButtonPressedListener mListener;
    private boolean launch_explanations;
    private boolean from_toc;
    /**
     * Set when the TestHandler reports the paper is not objective; QuestionPaperParsing then opens
     * the review instead of showing results.
     */
    private boolean isSubjective = false;
    private String examText;
    /**
     * Counts subjective questions skipped by setFragmentLayout; that method increments it without
     * resetting it first.
     */
    private int noOfSubjQues = 0;
    /**
     * Timer that bounds one sync attempt; its isRunning flag keeps callers from starting a second
     * one.
     */
    public TempSyncCountDownTimer syncTimerCountDown;

    /**
     * Used when the fragment is created with no arguments; parser stays null, so onActivityCreated
     * parses the paper in the background.
     */
    public ResultScreenFragment()
    {
    }

    /**
     * Takes an already prepared handler and parser, so onActivityCreated lays out the results at
     * once instead of parsing.
     */
    public ResultScreenFragment(IAssessmentHandler handler, Bundle extras, IQuestionPaperParser parser)
    {
        this.handler = handler;
        this.extras = extras;
        this.parser = parser;

    }

    /**
     * Keeps the activity and its IgnitorApplication for later use; the application context must be
     * an IgnitorApplication or the cast throws.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        this.mActivity = activity;
        applicationInstance = (IgnitorApplication) mActivity.getApplicationContext();
        // Attempts to convert the activity to the callback
        // and if conversion fails the implementing activity  
        // does not fulfill the requirements of a callback.
        try
        {
            mListener = (OnResultScreenButtonPressedListener) activity;

        }
        catch (ClassCastException castException)
        {

            throw new ClassCastException(activity.toString() + " must implement OnResultScreenButtonPressedListener");
        }
    }

    /**
     * Returns null when there is no container, so nothing is shown; otherwise the result_screen
     * layout is inflated only once and then reused.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null)
        {
            return null;
        }
        if (resultView != null)
        {
            return resultView;
        }
        resultView = inflater.inflate(R.layout.result_screen, container, false);   

        if (parser == null)
        {
            // if parsing not yet done, hide the option buttons

            resultView.findViewById(R.id.root_view).setVisibility(View.INVISIBLE);
        }
        return resultView;

    }

    /**
     * Runs on the QuestionPaperParsing background thread. It gathers the paper file, ids, name and
     * class type from the intent, the content providers and fallbacks, and reads the paper header
     * with QuestionPaperParser. It then hands over to parsingFOROF for redirect papers or to
     * continueParsing otherwise, but only when no password blocks the launch.
     */
    private void initiateTest()
    {
        try
        {
            // The path of the intent's data URI names the paper file; any failure here, such as an
            // intent without data, is only printed, and filePath stays null so the FILEPATH extra
            // can supply it.
            String encodeFilePath = mActivity.getIntent().getData().getEncodedPath();
            if (encodeFilePath != null)
            {
                filePath = new File(Uri.decode(encodeFilePath));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // first, retrieve the corresponding course and book ids
        // from the activity params
        Bundle bundle = mActivity.getIntent().getExtras();


        // Stays 1 unless the bundle carries HAS_PASSWORD; a value of 0 lets parsing continue even
        // when the paper has a password.
        int request = 1;

        if (bundle != null)
        {
            if (bundle.containsKey("CONTENT_ID"))
            {
                contentId = bundle.getString("CONTENT_ID");
            }

            if (bundle.containsKey("BOOK_ID"))
            {
                bookId = bundle.getString("BOOK_ID");
            }
            from_toc = bundle.getBoolean("from_toc", false);

            // The FILEPATH extra is used only when the intent URI gave no file.
            if(filePath == null && bundle.getString("FILEPATH") != null)
            {
                filePath = new File(bundle.getString("FILEPATH"));
            }


            Log.d("contentId", "" + contentId);
            Cursor cursor = null;


            try
            {
                if (contentId != null)
                {


                    ContentResolver resolver = mActivity.getApplicationContext().getContentResolver();
                    String[] projection =
                    { "uri", "class", "name", "book_id" };

                    // Looks for the content row in the dynamic provider first, limited to content
                    // rows, and then in the logical entry provider. The projection fixes column 1
                    // as class and column 2 as name for the reads below.
                    cursor = resolver.query(ContentDynamicContentProvider.CONTENT_URI, projection, "uri=? and book_id=? and is_content=?", new String[]
                    { contentId, bookId, "true" }, null);

                    // A null or empty result falls back to the second provider; the first cursor
                    // is closed before it is replaced.
                    if (cursor == null || (cursor != null && cursor.getCount() == 0))
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        cursor = resolver.query(ContentLogicalEntry.CONTENT_URI, projection, "uri=? and book_id=?", new String[]
                        { contentId, bookId }, null);
                    }
                    if (cursor != null)
                    {
                        // Moves to the first row so that getString(1) and getString(2) below read
                        // it; on an empty cursor those reads throw, and each one is caught
                        // separately.
                        cursor.moveToFirst();
                    }

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // The bundle's display name is used first, then the cursor's name; if that read
                // throws, for example because there is no cursor, the name becomes Take.
                if (bundle.containsKey("LAUNCH_FILE_DISPLAY_NAME"))
                {
                    displayName = bundle.getString("LAUNCH_FILE_DISPLAY_NAME");
                }
                else
                {
                    displayName = cursor.getString(2);
                }
            }
            catch (Exception e)
            {
                if (displayName == null)
                {
                    displayName = "Take";
                }
            }

            try
            {
                if (bundle != null && bundle.containsKey("DISPLAY_LABEL"))
                {
                    displayLabel = bundle.getString("DISPLAY_LABEL");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The device setting must equal 1, ignoring case, to force a logged-in user.
            requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(mActivity, "requestUserID")) ? true : false;
            if(mActivity.getIntent().getBooleanExtra("IS_FROM_SERVICE_TAB", false))
            {
                isFromServiceTab = true;
            }
            else
            {
                isFromServiceTab = false;
            }


            // A device-wide user id request makes the user logged in; otherwise the LOGIN_USER
            // extra decides, and false is the default.
            if (requestUserID)
            {
                mLoginUser = true;
            }
            else if (bundle.containsKey("LOGIN_USER"))
            {
                mLoginUser = mActivity.getIntent().getExtras().getBoolean("LOGIN_USER");
            }
            else
            {
                mLoginUser = false;
            }

            try
            {
                // A readable cursor name replaces whatever name was chosen above, so the provider
                // row takes precedence over the bundle whenever one was found.
                if (cursor != null)
                {
                    displayName = cursor.getString(2);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The LAUNCH_FILE_DISPLAY_NAME extra gets a second chance only when the name is still
            // null.
            if (displayName == null)
            {
                Log.d("displayName", displayName);

                try
                {
                    if (bundle.containsKey("LAUNCH_FILE_DISPLAY_NAME"))
                    {
                        displayName = bundle.getString("LAUNCH_FILE_DISPLAY_NAME");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            try
            {
                if (cursor != null)
                {
                    classType = cursor.getString(1);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                // For service-tab launches, or when the provider gave no class, a CLASS_TYPE extra
                // replaces the class type when present, and a missing or empty result becomes
                // assessment-quiz.
                if (isFromServiceTab||classType==null)
                {

                    if (bundle.containsKey("CLASS_TYPE"))
                    {
                        classType = bundle.getString("CLASS_TYPE");
                    }
                    if(classType==null||classType.isEmpty())
                    {
                        classType = "assessment-quiz";
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if (bundle.containsKey("LAUNCH_EXPLANATIONS"))
                {
                    launch_explanations = bundle.getBoolean("LAUNCH_EXPLANATIONS");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try
            {
                if (bundle.containsKey("LAST_MODIFIED"))
                {
                    last_modified = bundle.getLong("LAST_MODIFIED");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Log.d("DATA: ", displayName + " : " + contentId + " : " + filePath + " : " + examType + ":" + last_modified);
            if (cursor != null)
            {
                // The cursor is closed here, after all reads; the column reads above depend on it
                // staying open until now.
                cursor.close();
            }

        }

        // temporary hack, generate a dummy displayname
        String[] split = new String[10];
        // Uses the last path segment of contentId as the display name when none was found; for
        // example, a/b/quiz1 gives quiz1.
        if (contentId != null)
        {
            split = contentId.split("/");
        }


        if (contentId != null && displayName == null && split.length > 0)
        {

            int len = split.length;
            Log.d("split[len-1]", split[len - 1]);
            displayName = split[len - 1];

        }


        // Infers the class type from parts of the contentId path. Later checks override earlier
        // ones: /subjective-test/ beats /practice-tests/, and /iit/ or else /content/ beats both,
        // so .../content/practice-tests/... ends up as assessment-quiz.
        if (contentId != null && classType == null)
        {

            if (contentId != null && contentId.contains("/practice-tests/"))
            {
                classType = "assessment-practice-tests";
                Log.d("TEST", contentId + ":" + classType);
            }
            if (contentId != null && contentId.contains("/subjective-test/"))
            {
                classType = "assessment-subjective-test";
                Log.d("TEST", contentId + ":" + classType);
            }

            if (contentId != null && contentId.contains("/iit/"))
            {
                classType = "assessment-iit";
                Log.d("TEST", contentId + ":" + classType);
            }
            else if (contentId != null && contentId.contains("/content/"))
            {
                classType = "assessment-quiz";
                Log.d("QUIZ", contentId + ":" + classType);
            }

            if (classType == null)
            {
                classType = "assessment-quiz";
            }



        }



        // Placeholder ids and an empty file replace missing values, so the constructors below and
        // the saved state get non-null values.
        if (contentId == null)
        {
            contentId = "Content_Id";
        }
        if (bookId == null)
        {
            bookId = "Book_Id";
        }
        if (filePath == null)
        {
            filePath = new File("");
        }




        // This header-level parse supplies the password and redirect flag used here, and the
        // version number that continueParsing uses to pick a parser.
        parser = new QuestionPaperParser(mActivity, filePath, displayName, contentId, bookId);
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();
        test_password=parser.getTestPassword();
        isRedirect=parser.getIsRedirect();


        Log.d("TEST PASSWORD", "TEST PASSWORD"+true);
        if(bundle!=null)
        {
            if(bundle.containsKey("HAS_PASSWORD"))
            {
                Log.d("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER"+false);
                request=0;
            }
        }
        Log.d("LAUNCH_EXPLANATIONS", launch_explanations+"");
        // Parsing continues only when explanations are requested, HAS_PASSWORD was passed, or the
        // paper has no password; otherwise no handler is built here and parser remains the header
        // parser.
        if (launch_explanations == true || request==0||test_password.isEmpty())
        {
            if(isRedirect)
            	parsingFOROF();
            else
            	continueParsing(bundle);
        }




    }


    /**
     * Sets up a redirect paper: it parses the paper with QuestionPaperParser6 and resolves the
     * exam type. Unless the application is already in exam mode 3, it builds an OpenFormatHandler,
     * registers it and the parser on the application, and prepares it for explanations. It then
     * attaches the user id and may restore data saved from a crashed session.
     */
    private void parsingFOROF()
    {
    	// The "ES-" id is built only for a launch outside the service tab, with no logged-in user
    	// or none whose id was given. getUserId later keeps only the part after the last dash.
    	if(!isFromServiceTab)
    	{
    		if(!mLoginUser || userLoginId == null)
    		{
    			userLoginId="ES-"+DeviceUtils.getUserID(mActivity, "Open Format");
    		}
    	}


    	((AssessmentApplicationActivity)mActivity).filePath = new File(filePath.getAbsolutePath());
     	((AssessmentApplicationActivity)mActivity).contentId = contentId;
     	((AssessmentApplicationActivity)mActivity).bookId = bookId;

    	// A redirect launch is never treated as a resumed attempt from assessment_recentstate.
    	resumingCrash=false;

    	applicationInstance.setRestartPDF(false);
    	
    	try {
    		Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=1");
    		// Errors from construction or parsing are only printed, so on failure parser can
    		// remain the header parser and pdfSourceFile can remain unset.
    		parser = new QuestionPaperParser6(mActivity, filePath.getAbsolutePath(), displayName, contentId, bookId);
    		try {
    			parser.populateDataFromAnXMLOF();
    			// A known classType wins and is written into the parser; otherwise the parser's
    			// own exam type is used, but only if examType is still unset.
    			if(classType==null||classType.isEmpty())
    			{
    				if(examType==null||examType.isEmpty())
    				{
    					examType = parser.getExamType();
    				}
    			}
    			else
    			{
    				examType = classType;
    				parser.setExamType(examType);
    			}
    			pdfSourceFile = parser.getPdfSourceFile();
    			Log.e("OFE", "=================1::::::::::::::::::::"+pdfSourceFile);
                // Registers the file, ids, name and types on the application, where the
                // open-format code reads them.
                applicationInstance.setData(filePath.getAbsolutePath(), contentId, displayName, classType, examType);
    			Log.e("ETXParser", "Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=2========");
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}




    	Log.e("Respective Fragment", "#########################################"+launch_explanations+"::"+applicationInstance.getRestartPDF()+"::"+mLoginUser+";;"+requestUserID+":::"+applicationInstance.getExamMode()+":::3");
    	// The mode is read before this block sets it to 3, so the crash check below can see
    	// whether the session was in mode 1.
    	int previousExamMode = applicationInstance.getExamMode();
    	// Mode 3 is set at the end of this block, so a later call that finds it skips rebuilding
    	// and leaves the handler already registered on the application in place.
    	if(applicationInstance.getExamMode()!=3)
    	{
    		applicationInstance.setIsFromExplanations(launch_explanations);
    		applicationInstance.setParser(parser);
    		((AssessmentApplicationActivity)mActivity).parser=parser;
        	applicationInstance.setRestartPDF(false);

    		handlerOF=new OpenFormatHandler(mActivity, parser, classType, pdfSourceFile, contentId, bookId);
    		
    		// Service-tab launches attach the supplied user id at once; non-service launches got
    		// an ES- id at the top of this method.
    		if(isFromServiceTab)
    		{
    			if(userLoginId!=null&&!userLoginId.isEmpty())
    			{
    				storeInDB(userLoginId);
    			}
    		}

    		applicationInstance.setHandler(handlerOF);
    		handlerOF.setLastModified(last_modified);
    		applicationInstance.setExamMode(3);
    		
    		// Switches the new handler into explanations mode; the exam mode was set to 3 just
    		// before.
    		handlerOF.prepareForExplanationsMode();
    	}    	
    	
        

    	try
    	{
    		// Logged-in users have their id attached again here; failures, such as a null or
    		// non-numeric id, are only printed.
    		if(mLoginUser)
    		{
    			storeInDB(userLoginId);
    		}
        }
    	catch (Exception e)
        {
    		e.printStackTrace();
        }


    	// Restores answers saved under CRASH_STATE only when they belong to this file, the
    	// previous mode was 1, and explanations were not requested.
    	SharedPreferences crashPrefs = mActivity.getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
    	if (crashPrefs.contains("FILEPATH") && previousExamMode == 1)
    	{

    		if (crashPrefs.getString("FILEPATH", "filePath").equals(filePath.getAbsolutePath()) && launch_explanations==false)
    		{
    			((OpenFormatHandler)handlerOF).restoreData();
    		}
    	}
    	if(handlerOF==null)
    	{
    		Log.e("qp", "=================================###############parsing bg8");
        	
    	}
    	if(applicationInstance.getHandler()==null)
    	{
    		Log.e("qp", "=================================###############parsing bg9");
        	
    	}
    	
    }


    /**
     * Opens the PDF viewer for a redirect paper. The PDF path is the paper file's folder plus
     * pdfSourceFile; for example, /x/y/paper.xml with a.pdf splits into an empty string, x, y and
     * paper.xml, and becomes /x/y/a.pdf.
     */
    public void loadAssessmentFragmentActivity()
    {
    	Intent newIntent = new Intent(mActivity, OpenFileActivity.class);
    	newIntent.setAction(Intent.ACTION_MAIN);
    	
    	String[] paths=filePath.getAbsolutePath().split("/");
    	int len=paths.length;
    	String src="";
    	for(int i=0;i<len-1;i++)
    	{
    		src+=paths[i]+"/";
    	}
    	src+=pdfSourceFile;
    	Log.e("OFEA", "-------------------------------"+src);
    	
    	newIntent.putExtra("pdf_path", src);
    	newIntent.putExtra("path", filePath.getAbsolutePath());
    	newIntent.putExtra("data", newIntent.getData());
    	newIntent.putExtra("scheme", "file");
    	newIntent.putExtra("PDFSrc", pdfSourceFile);
    	newIntent.putExtra("last_modified", last_modified);
        
        startActivity(newIntent);
    }


    /**
     * Passes the numeric form of the user id to the open-format handler built in parsingFOROF.
     */
    private void storeInDB(String userId) {
    	Integer userID=getUserId(userId);
    	handlerOF.setUserIdFromUserLoginDialog(userID);
    }


	/**
	 * Keeps the last dash-separated token and parses it; for example, ES-42 gives 42. An id
	 * without a dash is parsed whole, and an empty id or a non-numeric token throws
	 * NumberFormatException.
	 */
	private Integer getUserId(String userId) 
	{
		StringTokenizer tokenizer = new StringTokenizer(userId, "-");
		
		String id="";
		while (tokenizer.hasMoreElements()) 
		{
			id=(String) tokenizer.nextElement();
		}
		return Integer.parseInt(id);
	}
	
	/**
	 * Finishes setup for an ordinary paper. It restores the launch values of an unfinished attempt
	 * from assessment_recentstate or saves the current ones there, reparses with the
	 * version-specific parser, resolves the exam type, and builds the TestHandler. The results are
	 * mirrored into the activity's fields for the rest of the assessment flow.
	 */
	private void continueParsing(Bundle bundle) 
	{
    	resumingCrash = false;
    	
    	SharedPreferences assessment_state = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
    	// When both FILEPATH and CONTENT_ID are saved, an earlier attempt's state was never
    	// cleared, so the saved values replace everything read from the intent.
    	if (assessment_state.contains("FILEPATH") && assessment_state.contains("CONTENT_ID"))
		{
			resumingCrash = true;

			filePath = new File(assessment_state.getString("FILEPATH", ""));
			((AssessmentApplicationActivity)mActivity).filePath = new File(assessment_state.getString("FILEPATH", ""));
			contentId = assessment_state.getString("CONTENT_ID", "");
			((AssessmentApplicationActivity)mActivity).contentId = contentId;
			bookId = assessment_state.getString("BOOK_ID", "");
			((AssessmentApplicationActivity)mActivity).bookId = bookId;
			displayName = assessment_state.getString("DISPLAY_NAME", "");
			((AssessmentApplicationActivity)mActivity).displayName = displayName;
			displayLabel = assessment_state.getString("DISPLAY_LABEL","");
			((AssessmentApplicationActivity)mActivity).displayLabel = displayLabel;
			classType = assessment_state.getString("CLASSTYPE", "");
			((AssessmentApplicationActivity)mActivity).classType = classType;
			userLoginId = assessment_state.getString("USER_LOGIN_ID", "");
			((AssessmentApplicationActivity)mActivity).userLoginId = userLoginId;
			isFromServiceTab = assessment_state.getBoolean("IS_FROM_SERVICE_TAB", false);
			((AssessmentApplicationActivity)mActivity).isFromServiceTab = isFromServiceTab;
			launch_explanations = assessment_state.getBoolean("LAUNCH_EXPLANATIONS", false);
			((AssessmentApplicationActivity)mActivity).launch_explanations = launch_explanations;
			from_toc = assessment_state.getBoolean("FROM_TOC", false);
			((AssessmentApplicationActivity)mActivity).from_toc=from_toc;
			last_modified = assessment_state.getLong("LAST_MODIFIED", 0);
			((AssessmentApplicationActivity)mActivity).last_modified = last_modified;
			examType = assessment_state.getString("EXAMTYPE", "");
			((AssessmentApplicationActivity)mActivity).examType = examType;
		}
		else
		{
			// State is saved only for a fresh attempt, and explanations launches leave the
			// preferences alone; clear() first removes keys left by any other paper.
			if (!launch_explanations)
			{
				Editor editor = assessment_state.edit();
				editor.clear();

				editor.putString("FILEPATH", filePath.getAbsolutePath());
				((AssessmentApplicationActivity)mActivity).filePath = new File(filePath.getAbsolutePath());
				editor.putString("CONTENT_ID", contentId);
				((AssessmentApplicationActivity)mActivity).contentId = contentId;
				editor.putString("BOOK_ID", bookId);
				((AssessmentApplicationActivity)mActivity).bookId = bookId;
				editor.putString("DISPLAY_NAME", displayName);
				((AssessmentApplicationActivity)mActivity).displayName = displayName;
				editor.putString("DISPLAY_LABEL", displayLabel);
				((AssessmentApplicationActivity)mActivity).displayLabel = displayLabel;
				editor.putString("CLASSTYPE", classType);
				((AssessmentApplicationActivity)mActivity).classType = classType;
				editor.putString("USER_LOGIN_ID", userLoginId);
				((AssessmentApplicationActivity)mActivity).userLoginId = userLoginId;
				editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
				((AssessmentApplicationActivity)mActivity).isFromServiceTab = isFromServiceTab;
				editor.putBoolean("LAUNCH_EXPLANATIONS", launch_explanations);
				((AssessmentApplicationActivity)mActivity).launch_explanations = launch_explanations;
				editor.putBoolean("FROM_TOC", from_toc);
				((AssessmentApplicationActivity)mActivity).from_toc=from_toc;
				editor.putLong("LAST_MODIFIED", last_modified);
				((AssessmentApplicationActivity)mActivity).last_modified=last_modified;
				((AssessmentApplicationActivity)mActivity).examType=examType;

				// Commits before parsing continues; EXAMTYPE is added later, once it is known.
				editor.commit();

			}
		}
		// Version 1 and 2 papers are reparsed with their own parser, which also supplies topic tag
		// counts; any other version keeps the header parser from initiateTest.
		String version = parser.getVersionNumber();
		if (version.equalsIgnoreCase("1.0") || version.equalsIgnoreCase("1"))
		{
			parser = new QuestionPaperParser1(mActivity, filePath, displayName, contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();
			allTagsInfo = parser.getAllTagsInfo();
			parser.close();
		}
		else if (version.equalsIgnoreCase("2.0") || version.equalsIgnoreCase("2"))
		{
			parser = new QuestionPaperParser2(mActivity, filePath, displayName, contentId, bookId);
			parser.createETXParser();
			parser.populateDataFromAnXML();
			allTagsInfo = parser.getAllTagsInfo();
			parser.close();
		}

        // Homework is flagged only when no DISPLAY_LABEL was passed and the class type is
        // home-work.
        if (bundle != null)
        {
            if (bundle.containsKey("DISPLAY_LABEL"))
            {

            }
            else if (classType != null && classType.equalsIgnoreCase("home-work"))
            {
                isHomework = true;
                ((AssessmentApplicationActivity)mActivity).isHomework=isHomework;

            }
        }

        // The paper's own exam type is used first, then classType, then the parser's inference; a
        // service-tab launch always uses classType.
        examType = parser.getExamType();
        if(examType == null || examType.isEmpty())
        {
        	if (classType != null && !classType.isEmpty())
        	{
        		examType = classType;
        		parser.setExamType(examType);
        	}
        	else
        	{
        		examType = parser.inferExamType();
        	}
        }

        if(isFromServiceTab)
        {
        	examType=classType;
        }
        parser.setExamType(examType);


    	// For a fresh attempt, EXAMTYPE is kept only for the listed test types, outside
    	// explanations, when the paper has questions. Quizzes, explanations launches and empty
    	// test papers clear the saved state, so only such tests leave state behind for the next
    	// launch to restore.
    	if(!resumingCrash)
    	{
    		Editor edittor = assessment_state.edit();
    		edittor.putString("EXAMTYPE", examType);

    		if (examType.equalsIgnoreCase("assessment-insti-tests")
    				|| examType.equalsIgnoreCase("assessment-iit")
    				|| examType.equalsIgnoreCase("assessment-practice-tests")
    				|| examType.equalsIgnoreCase("assessment-subjective-test")
    				|| examType.equalsIgnoreCase("assessment-inclass")
    				|| examType.equalsIgnoreCase("assessment-olympiad")
    				|| examType.equalsIgnoreCase("assessment-end-chapter-tests"))
    		{

    			if (launch_explanations==false)
    			{
    				if(parser.getTotalQuestions()==0)
    				{
    					edittor.clear();
    				}
    				edittor.commit();
    			}
    			else
    			{
    				edittor.clear();
    				edittor.commit();
    			}

    		}
    		else
    		{
    			edittor.clear();
    			edittor.commit();
    		}
    	}

        // A non-zero attempt time uses the four-argument TestHandler and may shuffle the question
        // sets; a non-objective paper sets isSubjective.
        if (last_modified != 0)
        {
            handler = new TestHandler(mActivity, parser, examType, last_modified);
            if(!((TestHandler) handler).isObjective())
            	isSubjective=true;

            if (handler.shouldQuestionsBeShuffled())
            {
                handler.setQuestionSetsInShuffledOrder();
            }
            
            ((AssessmentApplicationActivity)mActivity).handler=handler;

        }
        else
        {
            handler = new TestHandler(mActivity, parser, examType);
            ((AssessmentApplicationActivity)mActivity).handler=handler;
        }
        try
        {
            // Loads the recorded answers into the handler; XML and I/O errors are only printed.
            handler.setAttemptedAnswers();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        ((AssessmentApplicationActivity)mActivity).examType=examType;
        ((AssessmentApplicationActivity)mActivity).parser=parser;
		
	}


    /**
     * Maps the parser's exam type to the label Test or Quiz, or to ----- when the type is unknown;
     * every type outside the seven test types, the listed quiz types included, becomes Quiz.
     */
    public void setLandingPageViewExamType()
    {
        examText = new String();
        String exam_type = null;
        if (parser != null)
        {
            exam_type = parser.getExamType();

        }
        if (exam_type == null)
        {
            examText = "-----";
        }
        else if (exam_type.equalsIgnoreCase("assessment-insti-tests")
                 || exam_type.equalsIgnoreCase("assessment-iit")
                 || exam_type.equalsIgnoreCase("assessment-practice-tests")
                 || exam_type.equalsIgnoreCase("assessment-subjective-test")
                 || exam_type.equalsIgnoreCase("assessment-inclass")
                 || exam_type.equalsIgnoreCase("assessment-olympiad")
                 || exam_type.equalsIgnoreCase("assessment-end-chapter-tests"))
        {

            examText = "Test";
        }
        else if (exam_type.equalsIgnoreCase("assessment-quiz")
                 || exam_type.equalsIgnoreCase("assessment-end-chapter-quiz")
                 || exam_type.equalsIgnoreCase("assessment-end-topic-quiz")
                 || exam_type.equalsIgnoreCase("assessment-in-topic-quiz"))
        {

            examText = "Quiz";

        }
        else
        {
            examText = "Quiz";
        }

    }

    /**
     * When a parser is already present, lays out the results at once and starts a 40-second sync
     * watch if the result is unsynced; when there is none, it disables the tabs, spins the
     * progress image and parses in the background.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);
        if (parser != null)
        {
            if (!parser.getIsRedirect())
            {
            	setFragmentLayout();
            	
                if (handler != null && !handler.hasTestResultSynced())
                {
                	// A new timer is made only if none is running, so repeated calls do not stack
                	// timers.
                	if(syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))
                	{
                		syncTimerCountDown = new TempSyncCountDownTimer(40000, 1000);
		                syncTimerCountDown.start();
		                
    		            // Installs the feedback listener on the application only if none is set
    		            // yet.
    		            if (applicationInstance != null && applicationInstance.tempFeedbackListener == null)
    		            {
    		                applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
    		            }
                	}
                }
            }
            else
            {
            	/**
            	 * setting the report fragment layout
            	 */
            	setFragmentLayoutOF();
            	if (applicationInstance != null && applicationInstance.getHandler() != null && !applicationInstance.getHandler().hasTestResultSynced())
                {
                	if(syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))
                	{
                		syncTimerCountDown = new TempSyncCountDownTimer(40000, 1000);
		                syncTimerCountDown.start();
		                
    		            if (applicationInstance != null && applicationInstance.tempFeedbackListener == null)
    		            {
    		                applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
    		            }
                	}
                }
            	
            }


        }

        // Listeners are cleared so that the tabs and buttons do nothing until QuestionPaperParsing
        // has finished and wired them.
        if (parser == null)
        {
            resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(null);
            resultView.findViewById(R.id.result_screen_speed).setOnClickListener(null);
            btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
            // In this build the back button reads Contents Page and shows a back-arrow drawable.
            if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
            {
                btnBackToBooks.setText(" Contents Page");
                btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
            }
            btnBackToBooks.setOnClickListener(null);


            btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
            btnExplanations.setOnClickListener(null);
            mProgressBar = (ImageView) resultView.findViewById(R.id.resultscreen_question_progress);
            Animation rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_load);
            mProgressBar.startAnimation(rotation);

            new QuestionPaperParsing().execute();

        }

    }

    /**
     * Decides whether scores and answers may be shown yet. If scores may be shown, it tallies
     * marks, time and answer counts over the non-subjective questions and opens the score tab.
     * Times are Unix seconds: an item becomes visible once the submission time plus the delay in
     * hours times 3600 has passed.
     */
    private void setFragmentLayout()
    {
        // load the saved scores for this test
        ArrayList<Float> marks = handler.getParser().getScoreList();


        long answer_submitted_time = handler.getAnswersSubmittedTime();
        float no_hours_show_ans = handler.getParser().getHoursToShowAnswer();
        float no_hours_show_scores = handler.getParser().getHoursToShowScores();

        boolean is_scores_visible = false;
        boolean is_ans_visible = false;


        long current_time = System.currentTimeMillis() / 1000;
        // Example: an attempt submitted at 1000 s with a 2-hour delay shows scores once the clock
        // reaches 1000 + 7200 = 8200 s. The cast applies before the multiplication, so 1.5 hours
        // counts as 1 hour.
        if (((long) no_hours_show_scores * 3600 + answer_submitted_time) <= current_time)
        {
            is_scores_visible = true;
        }
        if (((long) no_hours_show_ans * 3600 + answer_submitted_time) <= current_time)
        {
            is_ans_visible = true;
        }
        btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
        {
            btnBackToBooks.setText(" Contents Page");
            btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
        }
        btnBackToBooks.setOnClickListener(this);

        if (is_scores_visible)
        {
            int noOfAttempt = marks.size();
            totalMarks = 0;
            totalTime = 0;
            int questionDataSize = handler.getQuestionData().size();
            totalQuestionsRight = 0;
            totalQuestionsWrong = 0;
            attemptedQuestions = 0;
            unattemptedQuestions = 0;
            // The marks list is read with the same index as the question data, so both lists must
            // line up one to one.
            for (int i = 0; i < questionDataSize; i++)
            {
                QuestionSet qSet = handler.getQuestionData().get(i);

                JSONArray attemptedAnswers = qSet.getAttemptedAnswerJSON();
                boolean isAnswerAttempted = false;
                // A question counts as answered when any entry of its attempted-answer JSON array
                // is non-empty; a JSON error counts it as not answered.
                if(attemptedAnswers != null)
                {
                    try
                    {
                        int length = attemptedAnswers.length();
                        for (int j = 0; j < length; j++)
                        {
                            if (!attemptedAnswers.get(j).equals(""))
                                isAnswerAttempted = true;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        isAnswerAttempted = false;
                    }
                }

                String qType = null;
                // Two builds read the subset question type; the others read the question format
                // type.
                if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR|| Constants.BUILD_NAME == BuildName.AAKASH)
                    qType=qSet.getSubsetQType();
                else
                    qType=qSet.getQuestionFormatType();
                // Subjective types are counted in noOfSubjQues and skipped, so they add nothing to
                // marks, time or any of the answer counts.
                if (qType.equalsIgnoreCase("LAQ") || qType.equalsIgnoreCase("SAQ") || qType.equalsIgnoreCase("VSAQ") || qType.equalsIgnoreCase("project") || qType.equalsIgnoreCase("desc"))
                {
                    noOfSubjQues++;
                    continue;
                }
                totalMarks = totalMarks + marks.get(i);
                totalTime += qSet.getTimeTaken();
                // FIB questions use the answer text to decide whether they were attempted, and an
                // isRight of -1 or 0 then counts as wrong. Other types treat -1 as unattempted, 0
                // as wrong and any other value as right.
                if (qType.equalsIgnoreCase("FIB"))
                {
                    if (!isAnswerAttempted)
                    {
                        unattemptedQuestions++;
                    }
                    else
                    {
                        attemptedQuestions++;
                        if (qSet.isRight == -1 || qSet.isRight == 0)
                        {
                            totalQuestionsWrong++;
                        }
                        else
                        {
                            totalQuestionsRight++;
                        }
                    }
                }
                else
                {
                    if (qSet.isRight == -1)
                    {
                        unattemptedQuestions++;
                    }
                    else
                    {
                        attemptedQuestions++;

                        if (qSet.isRight == 0)
                        {
                            totalQuestionsWrong++;
                        }
                        else
                        {
                            totalQuestionsRight++;
                        }
                    }
                }

            }

            // The topic-wise tab is shown when at least one non-empty tag key exists.
            for (String key : parser.getAllTagsInfo().keySet())
            {
                if (!key.isEmpty())
                {
                    resultView.findViewById(R.id.result_screen_topicwise_analysis).setVisibility(View.VISIBLE);
                    break;
                }
            }
            
            
            // Example: a score of 18 out of 24 marks gives round(75.0) = 75.
            percentage = Math.round((handler.getScore() / totalMarks) * 100);
            if(noOfSubjQues>0) {
                ((TextView) resultView.findViewById(R.id.num_subj_questions)).setText(noOfSubjQues + " Subjective questions data \n has been excluded");
            }
            resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_speed).setOnClickListener(this);
            resultView.findViewById(R.id.result_screen_topicwise_analysis).setOnClickListener(this);

            // This build swaps the tab icons for their blue variants.
            if (Constants.BUILD_NAME == BuildName.AAKASH)
            {
                ((ImageView) resultView.findViewById(R.id.result_screen_myscore_image)).setImageResource(R.drawable.my_score_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_myaccuracy_image)).setImageResource(R.drawable.my_accuracy_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_attempt_image)).setImageResource(R.drawable.my_attempt_rate_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_speed_image)).setImageResource(R.drawable.my_speed_blue);
                ((ImageView) resultView.findViewById(R.id.result_screen_analysis)).setImageResource(R.drawable.my_attempt_rate_blue);
            }

            // While answers are still hidden, Review shows a toast with the release time instead
            // of calling the host.
            if (is_ans_visible)
            {
                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(this);
            }
            else
            {
                btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
                btnExplanations.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The time is in seconds since the epoch; multiplying by 1000 gives
                            // the milliseconds that java.sql.Date takes.
                            long answers_visible_time = (long) (handler.getAnswersSubmittedTime() + handler.getParser().getHoursToShowAnswer() * 3600);
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
                            String datenTime = formatter.format(new Date(answers_visible_time * 1000));
                            Toast.makeText(mActivity, "Review the attempted test after " + datenTime, Toast.LENGTH_LONG).show();
                        }
                    });
            }


            // To show the default my score view
            setMyScoreScreen();
        }


        else
        {
            // With scores still hidden, the container shows the delay layout and the time from
            // which scores appear.
            resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#40a1cd6b"));
            LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
            result_screen_main.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
            View inflatedLayout = inflater.inflate(R.layout.results_delay, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
            // time from which the scores become visible
            String datenTime = formatter.format(new Date(((long) no_hours_show_scores * 3600 + answer_submitted_time) * 1000));
            ((TextView) inflatedLayout.findViewById(R.id.results_delay_time)).setText(datenTime);


        }

    }




    /**
     * Applies the same visibility rule as setFragmentLayout, but reads from the application's
     * open-format handler and parser. Total marks come from the handler, the submission time is
     * its getLastModified value, and every question is counted, with none skipped as subjective.
     */
    private void setFragmentLayoutOF()
    {
    	totalMarks = applicationInstance.getHandler().getTotalMarks();


    	long answer_submitted_time = applicationInstance.getHandler().getLastModified();
    	float no_hours_show_ans = applicationInstance.getParser().getHoursToShowAnswer();
    	float no_hours_show_scores = applicationInstance.getParser().getHoursToShowScores();

    	boolean is_scores_visible = false;
    	boolean is_ans_visible = false;


    	long current_time = System.currentTimeMillis() / 1000;
    	if (((long) no_hours_show_scores * 3600 + answer_submitted_time) <= current_time)
    	{
    		is_scores_visible = true;
    	}
    	if (((long) no_hours_show_ans * 3600 + answer_submitted_time) <= current_time)
    	{
    		is_ans_visible = true;
    	}
    	btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
    	if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
    	{
    		btnBackToBooks.setText(" Contents Page");
    		btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
    	}
    	btnBackToBooks.setOnClickListener(this);

    	if (is_scores_visible)
    	{
    		// The percentage uses the handler's test score and total marks before any counts are
    		// taken.
    		percentage = Math.round((applicationInstance.getHandler().getTestScore() / totalMarks) * 100);

    		Log.e("asd", "================================OF marks"+totalMarks+":::"+applicationInstance.getHandler().getTestScore());
    		Log.e("asd", "================================OF marks"+applicationInstance.getHandler().getPDFSource()+"::::"+applicationInstance.getParser().getPdfSourceFile());
    		totalTime = 0;
    		int questionDataSize = applicationInstance.getHandler().getTotalQuestions();
    		totalQuestionsRight = 0;
    		totalQuestionsWrong = 0;
    		attemptedQuestions = 0;
    		unattemptedQuestions = 0;
    		// Each question set is cast to QuestionSet2 to read isRight: -1 is unattempted, 0 is
    		// wrong and any other value is right.
    		for (int i = 0; i < questionDataSize; i++)
    		{
    			totalTime += applicationInstance.getHandler().getQuestionData().get(i).getTimeTaken();
    			if (((QuestionSet2) applicationInstance.getHandler().getQuestionData().get(i)).isRight == -1)
    			{
    				unattemptedQuestions++;
    			}
    			else
    			{
    				attemptedQuestions++;

    				if (((QuestionSet2) applicationInstance.getHandler().getQuestionData().get(i)).isRight== 0)
    				{
    					totalQuestionsWrong++;
    				}
    				else
    				{
    					totalQuestionsRight++;
    				} 
    			}
    		}
    		// The summed time per question is replaced by the handler's total time for the test.
    		totalTime = applicationInstance.getHandler().getTestTakenTime();

    		resultView.findViewById(R.id.result_screen_myscore).setOnClickListener(this);
    		resultView.findViewById(R.id.result_screen_myaccuracy).setOnClickListener(this);
    		resultView.findViewById(R.id.result_screen_attempt).setOnClickListener(this);
    		resultView.findViewById(R.id.result_screen_speed).setOnClickListener(this);
    		resultView.findViewById(R.id.result_screen_topicwise_analysis).setOnClickListener(this);

    		btnBackToBooks = (Button) resultView.findViewById(R.id.result_screen_backtobooks);
    		if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR)
    		{
    			btnBackToBooks.setText(" Contents Page");
    			btnBackToBooks.setCompoundDrawablesWithIntrinsicBounds(R.drawable.prev_button, 0, 0, 0);
    		}
    		btnBackToBooks.setOnClickListener(this);

    		if (is_ans_visible)
    		{
    			btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
    			btnExplanations.setOnClickListener(this);
    		}
    		else
    		{
    			btnExplanations = (Button) resultView.findViewById(R.id.result_screen_review);
    			btnExplanations.setOnClickListener(new OnClickListener()
    			{

    				@Override
    				public void onClick(View v)
    				{
    					long answers_visible_time = (long) (applicationInstance.getHandler().getLastModified() + applicationInstance.getParser().getHoursToShowAnswer() * 3600);
    					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
    					String datenTime = formatter.format(new Date(answers_visible_time * 1000));
    					Toast.makeText(mActivity, "Review the attempted test after " + datenTime, Toast.LENGTH_LONG).show();
    				}   
    			});
    		}


    		// To show the default my score view
    		setMyScoreScreen();
    	}


    	else
    	{
    		resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#40a1cd6b"));
    		LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
    		result_screen_main.removeAllViews();
    		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
    		View inflatedLayout = inflater.inflate(R.layout.results_delay, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
    		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy");
    		// time from which the scores become visible
    		String datenTime = formatter.format(new Date(((long) no_hours_show_scores * 3600 + answer_submitted_time) * 1000));
    		((TextView) inflatedLayout.findViewById(R.id.results_delay_time)).setText(datenTime);
    	}
    }

    /**
     * Builds the score tab: a pie chart of the percentage, the score and the total marks, and, for
     * ordinary papers with sections, a switch between the rank view and the per-section scores.
     */
    private void setMyScoreScreen()
    {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
        Boolean isSection = false;
        result_screen_main.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.resultscreen_myscore, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        ArrayList<Section> sections = null;
        // Redirect papers never show sections; ordinary papers show them when the parser's section
        // list is non-empty.
        if (parser.getIsRedirect())
        {
            isSection = false;
        }
        else
        {
            sections = handler.getParser().getSectionList();
            if (sections == null || sections.isEmpty())
                isSection = false;
            else
                isSection = true;
        }




        if (isSection)
        {


            ((LinearLayout) inflatedLayout.findViewById(R.id.section_rank_container)).setVisibility(View.VISIBLE);
            ((TextView) inflatedLayout.findViewById(R.id.divider)).setVisibility(View.VISIBLE);

            RelativeLayout myscore = (RelativeLayout) inflatedLayout.findViewById(R.id.homescreen_test_rank);
            RelativeLayout myRank = (RelativeLayout) inflatedLayout.findViewById(R.id.myrank_container);
            ListView sectionData = (ListView) inflatedLayout.findViewById(R.id.result_screen_myscore_section_table);
            RelativeLayout sectionsScore = (RelativeLayout) inflatedLayout.findViewById(R.id.homescreen_test_section);

            TextView myscore_highlight = (TextView) inflatedLayout.findViewById(R.id.homescreen_test_myscore_highlight);
            TextView section_highlight = (TextView) inflatedLayout.findViewById(R.id.homescreen_test_section_highlight);
            TextView test_rank_status_msg = (TextView) inflatedLayout.findViewById(R.id.resultscreen_myscore_sync_status_message);
            Button sync_now_button = (Button) inflatedLayout.findViewById(R.id.resultscreen_myscore_syncnow);

            sectionsScore.setVisibility(View.VISIBLE);
            section_highlight.setVisibility(View.VISIBLE);
            sectionData.setVisibility(View.VISIBLE);

            // Rank view: the section label stays laid out but invisible, the section list takes
            // no space.
            myscore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    myscore_highlight.setVisibility(View.VISIBLE);
                    section_highlight.setVisibility(View.INVISIBLE);
                    myRank.setVisibility(View.VISIBLE);
                    sectionData.setVisibility(View.GONE);
                }
            });
            // Section view: the mirror of the rank view.
            sectionsScore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    myscore_highlight.setVisibility(View.INVISIBLE);
                    section_highlight.setVisibility(View.VISIBLE);
                    myRank.setVisibility(View.GONE);
                    sectionData.setVisibility(View.VISIBLE);
                }
            });
            showSectionsScore(inflatedLayout);
        }





        ((PieGraph) inflatedLayout.findViewById(R.id.resultscreen_myscore_percentage_container)).setPercentage(percentage);
        // A whole score prints as its plain number text, such as 18.0, and any other score prints
        // with two decimals, such as 17.50.
        DecimalFormat twoDForm = new DecimalFormat("0.00");
        if (!parser.getIsRedirect())
        {
            if (handler.getScore() % 1 == 0)
            {
                report = handler.getScore() + "";
            }
            else
                report = twoDForm.format(handler.getScore()) + "";
        }
        else
        {
        	if (applicationInstance.getHandler().getTestScore() % 1 == 0)
            {
                report = applicationInstance.getHandler().getTestScore() + "";
            }
            else
                report = twoDForm.format(applicationInstance.getHandler().getTestScore()) + "";
        }
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myscore_scored)).setText(report);
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myscore_total)).setText(totalMarks + "");
        // A negative percentage, such as one from a negative score, is shown as 0%.
        if (percentage >= 0)
        {
            ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myscore_percentage)).setText(percentage + "%");
        }
        else
        {
            ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myscore_percentage)).setText("0" + "%");
        }

    }


    /**
     * Adds a header with the question count and binds the section list to the shared adapter. The
     * count is attempted plus unattempted questions, so subjective questions skipped in
     * setFragmentLayout are left out.
     */
    private void showSectionsScore(View inflatedLayout)
    {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        ListView sectionlist = (ListView) inflatedLayout.findViewById(R.id.result_screen_myscore_section_table);
        ArrayList<Section> sectionList = handler.getParser().getSectionList();
        if (sectionList != null && !sectionList.isEmpty())
        {
            View sectionHeader = inflater.inflate(R.layout.section_scores_header, null, false);
            ((TextView) sectionHeader.findViewById(R.id.total_questions)).setText("No. of Qns:" + (attemptedQuestions + unattemptedQuestions));
            sectionlist.addHeaderView(sectionHeader);
            // The adapter is created once and given the current list on every call.
            if (sectionAdapter == null)
                sectionAdapter = new SimpleSectionArrayAdapter();
            sectionAdapter.sectionListTemp = sectionList;
            sectionlist.setAdapter(sectionAdapter);
            sectionAdapter.notifyDataSetChanged();
        }
        else
        {
            Log.d("Section list", "sectionlist empty");
        }
    }


    /**
     * Shows one time row per section, each forced to the height passed in, which setMySpeedScreen
     * sets to a quarter of the results container.
     */
    private void setSectionsTime(View inflatedLayout, int height)
    {


        ArrayList<Section> sectionList = handler.getParser().getSectionList();
        if (sectionList != null && !sectionList.isEmpty())
        {
            ListView timeTable = (ListView) inflatedLayout.findViewById(R.id.setion_time);
            timeTable.setVisibility(View.VISIBLE);
            SimpleSectionTimeArrayAdapter timeTableAdapter = new ResultScreenFragment.SimpleSectionTimeArrayAdapter();
            timeTableAdapter.height = height;
            timeTableAdapter.sectionListTemp = sectionList;
            timeTable.setAdapter(timeTableAdapter);
            timeTableAdapter.notifyDataSetChanged();
        }
        else
        {
            Log.d("Section list", "sectionlist empty");
        }
    }

    /**
     * Builds the attempt tab from the shared counts.
     */
    private void setMyAttemptScreen()
    {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_attempt).setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
        result_screen_main.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.resultscreen_myattempt, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        // The rate is attempted times 100 over attempted plus unattempted, rounded; for example, 7
        // of 10 gives 70. With no counted questions the float division gives NaN, which Math.round
        // turns into 0.
        int attempt_rate = Math.round(((float) attemptedQuestions * 100) / (attemptedQuestions + unattemptedQuestions));
        int total = attemptedQuestions + unattemptedQuestions;
        ((PieGraph) inflatedLayout.findViewById(R.id.resultscreen_myattempt_attempt_container)).setPercentage(attempt_rate);
        ((TextView) inflatedLayout.findViewById(R.id.myaccuracy_description)).setText(attemptedQuestions + " out of " + total);
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myattempt_attempt)).setText(attempt_rate + "%");
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myattempt_totalquestions)).setText(" " + total);
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myattempt_attemptedtext)).setText(attemptedQuestions + "");
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myattempt_unattemptedtext)).setText(unattemptedQuestions + "");
        ((ProgressBar) inflatedLayout.findViewById(R.id.resultscreen_myattempt_attempt_pb)).setProgress(attempt_rate);

    }

    /**
     * Builds the accuracy tab from the shared counts.
     */
    private void setMyAccuracyScreen()
    {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_myaccuracy).setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
        result_screen_main.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.resultscreen_myaccuracy, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        // tick_accuracy is right over attempted, and 0 when nothing was attempted. The three bars
        // split all counted questions into right, wrong and the rest; for example, 6 right and 2
        // wrong out of 10 gives 60, 20 and 20. The unattempted bar takes whatever is left, so the
        // bars add up to 100.
        int tick_accuracy = 0;
        if (attemptedQuestions != 0)
            tick_accuracy = Math.round((float) (totalQuestionsRight * 100) / (attemptedQuestions));
        int attemtped_accuracy = Math.round(((float) totalQuestionsRight * 100) / (attemptedQuestions + unattemptedQuestions));
        int wrong_accuracy = Math.round(((float) totalQuestionsWrong * 100) / (attemptedQuestions + unattemptedQuestions));
        int total = attemptedQuestions + unattemptedQuestions;

        ((TextView) inflatedLayout.findViewById(R.id.myaccuracy_description)).setText(totalQuestionsRight + " out of " + attemptedQuestions);
        ((PieGraph) inflatedLayout.findViewById(R.id.resultscreen_myaccuracy_accuracy_container)).setPercentage(tick_accuracy);
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myaccuracy_accuracy)).setText(tick_accuracy + "%");
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_accuracy_totalquestions)).setText(" " + total);
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_accuracy_na_text)).setText(unattemptedQuestions + "");
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_accuracy_tick_text)).setText(totalQuestionsRight + "");
        ((TextView) inflatedLayout.findViewById(R.id.resultscreen_accuracy_wrong_text)).setText(totalQuestionsWrong + "");
        ((ProgressBar) inflatedLayout.findViewById(R.id.resultscreen_accuracy_na_pb)).setProgress(100 - attemtped_accuracy - wrong_accuracy);
        ((ProgressBar) inflatedLayout.findViewById(R.id.resultscreen_accuracy_tick_pb)).setProgress(attemtped_accuracy);
        ((ProgressBar) inflatedLayout.findViewById(R.id.resultscreen_accuracy_wrong_pb)).setProgress(wrong_accuracy);


    }

    /**
     * Shows the total and average time against the paper's limit. getTime() is in minutes, hence
     * the factor of 60, and zero or less means no limit and an empty pie. Example: a 30-minute
     * limit with 900 s used gives 50% and 00:15:00 unused.
     */
    private void setMySpeedScreen()
    {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_speed).setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
        result_screen_main.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.resultscreen_myspeed_notime, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);

        float _percentage = 0;
        if (handler != null)
        {
            if (handler.getParser().getTime() <= 0)
            {
                ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myspeed_time)).setText("No Time \n Limit");
                ((TextView) inflatedLayout.findViewById(R.id.time_unused_time)).setText("No Time Limit");
            }
            else
            {
                ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myspeed_time)).setText(formatInterval(handler.getParser().getTime() * 60));
                ((TextView) inflatedLayout.findViewById(R.id.time_unused_time)).setText(formatInterval((handler.getParser().getTime() * 60 - totalTime)));
                _percentage = (float) totalTime / (handler.getParser().getTime() * 60) * 100;
            }
        }
        else
        {
            if (parser.getTime() <= 0)
            {
                ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myspeed_time)).setText("No Time \n Limit");
                ((TextView) inflatedLayout.findViewById(R.id.time_unused_time)).setText("No Time Limit");
            }
            else
            {
                ((TextView) inflatedLayout.findViewById(R.id.resultscreen_myspeed_time)).setText(formatInterval(parser.getTime() * 60));
                ((TextView) inflatedLayout.findViewById(R.id.time_unused_time)).setText(formatInterval((parser.getTime() * 60 - totalTime)));
                _percentage = (float) totalTime / (parser.getTime() * 60) * 100;
            }
        }
        ((PieGraph) inflatedLayout.findViewById(R.id.resultscreen_myspeed_time_container)).setPercentage(_percentage);


        ((TextView) inflatedLayout.findViewById(R.id.time_total_text)).setText(formatInterval(totalTime));
        // The average is whole seconds per counted question, truncated; for example, 905 s over 10
        // questions gives 90 s.
        int avg_time = totalTime / (attemptedQuestions + unattemptedQuestions);
        ((TextView) inflatedLayout.findViewById(R.id.time)).setText(formatInterval(avg_time));

        RelativeLayout timeTable = (RelativeLayout) inflatedLayout.findViewById(R.id.test_container);

        // Rows of the section time table get a quarter of the current height of the results
        // container.
        int height = ((LinearLayout) resultView.findViewById(R.id.result_screen_layout_container)).getHeight() / 4;
        if (parser.getIsRedirect())
        {

        }
        else
        {
            ArrayList<Section> sectionList = handler.getParser().getSectionList();
            if (sectionList != null && !sectionList.isEmpty())
            {
                inflatedLayout.findViewById(R.id.section_seperator).setVisibility(View.VISIBLE);
                ((LinearLayout) inflatedLayout.findViewById(R.id.section_time_container)).setVisibility(View.VISIBLE);
                setSectionsTime(inflatedLayout, height);
            }

        }
    }

    /**
     * Formats seconds as HH:MM:SS without wrapping hours at 24; for example, 3725 gives 01:02:05.
     */
    private String formatInterval(long l)
    {
        final long hr = TimeUnit.SECONDS.toHours(l);
        final long min = TimeUnit.SECONDS.toMinutes(l - TimeUnit.HOURS.toSeconds(hr));
        final long sec = TimeUnit.SECONDS.toSeconds(l - TimeUnit.HOURS.toSeconds(hr) - TimeUnit.MINUTES.toSeconds(min));
        final String strTime = String.format("%02d:%02d:%02d", hr, min, sec);
        return strTime;

    }

    /**
     * Lists sections with the time spent in each; every row is given the fixed height set by
     * setSectionsTime.
     */
    private class SimpleSectionTimeArrayAdapter extends BaseAdapter
    {
        public ArrayList<Section> sectionListTemp = null;
        public int height;

        @Override
        public int getCount()
        {
            if (sectionListTemp == null)
                return 0;
            return sectionListTemp.size();
        }

        @Override
        public Section getItem(int arg0)
        {
            return sectionListTemp.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                view = inflater.inflate(R.layout.time_table_row, null);
            }

            // configure this view
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height);

            view.setLayoutParams(params);


            Section section = getItem(position);
            TextView time_label = (TextView) view.findViewById(R.id.time_label);
            TextView time = (TextView) view.findViewById(R.id.time);

            time_label.setText(section.get_section_name());
            int section_endIndex = section.getSectionEndIndex();
            int section_startIndex = section.getSectionStartIndex(); 
            int timeTaken = 0;
            // Sums the question time over the half-open range from start to end minus one. Only
            // LAQ, SAQ and VSAQ are left out, a smaller set than the one setFragmentLayout skips.
            for (int i = section_startIndex; i < section_endIndex; i++)
            {
                int time_c = 0;
                QuestionSet qSet = handler.getQuestionData().get(i);
                String qType = qSet.getQuestionFormatType();
                if (!qType.equalsIgnoreCase("LAQ") && !qType.equalsIgnoreCase("SAQ") && !qType.equalsIgnoreCase("VSAQ"))
                {
                    time_c += qSet.getTimeTaken();
                    timeTaken += time_c;
                }

            }
            time.setText(formatInterval(timeTaken));

            return view;
        }
    }

    /**
     * Resets all five tab backgrounds to grey; each tab screen then turns its own tab white to
     * mark it selected.
     */
    private void disableAllOptionButtons()
    {
        resultView.findViewById(R.id.result_screen_myscore).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_myaccuracy).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_attempt).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_speed).setBackgroundColor(Color.parseColor("#e6e6e6"));
        resultView.findViewById(R.id.result_screen_topicwise_analysis).setBackgroundColor(Color.parseColor("#e6e6e6"));
    }

    /**
     * Back and Review cancel the sync timer first, so it no longer fires after the user leaves,
     * and clear isRunning so a later sync can start a new one.
     */
    @Override
    public void onClick(View v)
    {
        if (v == btnBackToBooks)
        {
        	if(syncTimerCountDown != null)
        	{
        		syncTimerCountDown.cancel();
        		syncTimerCountDown.isRunning = false;
        	}
            mListener.onBackToBooks();
        }
        else if (v == btnExplanations)
        {
        	if(syncTimerCountDown != null)
        	{
        		syncTimerCountDown.cancel();
        		syncTimerCountDown.isRunning = false;
        	}
            mListener.onReviewTest();
        }
        else if (v == btnScoreCard)
        {
            btnScoreCard.setBackgroundResource(R.drawable.orange);
            mListener.onCheckReports();
            setButtonColorToDefault();
        }
        else
        {
            // Any other click comes from a tab and is routed by view id to that tab's screen
            // builder.
            int id = v.getId();
            if (id == R.id.result_screen_myscore)
            {
                setMyScoreScreen();
            }
            else if (id == R.id.result_screen_myaccuracy)
            {
                setMyAccuracyScreen();
            }
            else if (id == R.id.result_screen_attempt)
            {
                setMyAttemptScreen();
            }
            else if (id == R.id.result_screen_speed)
            {
                setMySpeedScreen();
            }
            else if (id == R.id.result_screen_topicwise_analysis)
            {
                setMyAnalysisScreen();
            }
        }
    }

    /**
     * Shows topic-wise results in a RecyclerView fed from the parser's tag data, plus a legend
     * whose letters are styled by character offset.
     */
    private void setMyAnalysisScreen()
    {
        disableAllOptionButtons();
        resultView.findViewById(R.id.result_screen_topicwise_analysis).setBackgroundColor(Color.parseColor("#ffffff"));
        LinearLayout result_screen_main = (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container);
        result_screen_main.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(R.layout.resultscreen_topicwise_analysis, (LinearLayout) resultView.findViewById(R.id.result_screen_layout_container), true);
        RecyclerView tagsList = (RecyclerView) inflatedLayout.findViewById(R.id.tags_list);
        tagsList.setVerticalScrollBarEnabled(true);
        LinearLayoutManager ll= new LinearLayoutManager(getActivity());        
        tagsList.setLayoutManager(ll);
        tagsList.setAdapter(new TagRecommendationsRecyclerAdapter(getActivity(), parser, tagsList));
        
        TextView tauci_str = (TextView) inflatedLayout.findViewById(R.id.tauci_tv);
        // The span offsets are fixed positions in the layout's text, so changing that text means
        // updating these ranges; a range past the end of the text throws.
        SpannableString spanString = new SpannableString(tauci_str.getText());
     // set green color to appropriate text
        spanString.setSpan(new ForegroundColorSpan(Color.GREEN), 6, 7, 0);
     // set bold style to appropriate text
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
     // set italic style to appropriate text
        spanString.setSpan(new StyleSpan(Typeface.ITALIC), 4, 5, 0);
     // set red color to appropriate text
        spanString.setSpan(new ForegroundColorSpan(Color.RED), 8, 9, 0);
     // set italic style to appropriate text
        spanString.setSpan(new StyleSpan(Typeface.ITALIC), 8, 9, 0);
        
        tauci_str.setText(spanString);
        
        ((ImageView)inflatedLayout.findViewById(R.id.tauci_btn)).setOnClickListener(new OnClickListener()
        {	
        	
        	
            @Override
            public void onClick(final View v)
            {
            	// The info popup's spans also use fixed offsets into the popup text, reaching up
            	// to character 65.
            	LayoutInflater inflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        		final View inflatedLayout = inflater.inflate(R.layout.tauci_abbrevatioon_popup, null);
        		TextView tauci_str = (TextView) inflatedLayout.findViewById(R.id.tauci_info);
        		  SpannableString spanString = new SpannableString(tauci_str.getText());
        		  spanString.setSpan(new ForegroundColorSpan(Color.GREEN), 40, 51, 0);
                  spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 9, 0);
                  spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, 9, 0);
                  spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 10, 23, 0);
                  spanString.setSpan(new StyleSpan(Typeface.ITALIC), 24, 39, 0);
                  spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 24, 39, 0);
                  spanString.setSpan(new ForegroundColorSpan(Color.RED), 52, 65, 0);
                  spanString.setSpan(new StyleSpan(Typeface.ITALIC), 52, 65, 0);
        		         		  
				  tauci_str.setText(spanString);
        		  
        		  final PopupWindow pwindo = new PopupWindow(inflatedLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		  
        		  int[] location = new int[2];
        		  v.getLocationOnScreen(location);
		          // The popup appears at the button's screen position, shifted 2 px right and 8 px
		          // up.
		          pwindo.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+2, location[1]-8);
            	// After 2 s the popup's content is hidden and the popup closed.
            	Handler handler = new Handler();
            	 handler.postDelayed(new Runnable() {
            	      public void run() {
            	    	  inflatedLayout.setVisibility(View.GONE);
            	    	  if (pwindo.isShowing())
            	    	  {
            	    		  pwindo.dismiss();
            	    	  }
            	      }
            	    }, 2000);
            }

			
            
        });

    }
    
    /**
     * After one tick of a 1010 ms timer, about one second, restores the normal background of the
     * score card and review buttons.
     */
    private void setButtonColorToDefault()
    {
    	CountDownTimer countdown_timer = new CountDownTimer(1010, 1000)
		{
			public void onTick(long millisUntilFinished)
			{

			}
			public void onFinish()
			{
				btnScoreCard.setBackgroundResource(R.drawable.button);
				btnExplanations.setBackgroundResource(R.drawable.button);
			}
		};	
		countdown_timer.start();
	}

    /**
     * One row per section: its name, its question count, and marks scored over the summed score of
     * its questions.
     */
    private class SimpleSectionArrayAdapter extends BaseAdapter
    {
        public ArrayList<Section> sectionListTemp = null;

        @Override
        public int getCount()
        {
            if (sectionListTemp == null)
                return 0;
            return sectionListTemp.size();
        }

        @Override
        public Section getItem(int arg0)
        {
            return sectionListTemp.get(arg0);
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            if (view == null)
            {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                view = inflater.inflate(R.layout.section_scores_row, null);
            }

            // configure this view
            TextView section_marks = (TextView) view.findViewById(R.id.section_name);
            TextView section_questions = (TextView) view.findViewById(R.id.section_total_questions);
            TextView section_score = (TextView) view.findViewById(R.id.section_marks_scored);
            Section section = getItem(position);

            int section_endIndex = section.getSectionEndIndex();
            int section_startIndex = section.getSectionStartIndex();
            float totalMarks = 0f;
            // Sums getScore() over the questions from start to end minus one to give the row's
            // total.
            for (int i = section_startIndex; i < section_endIndex; i++)
            {
                QuestionSet qSet = handler.getQuestionData().get(i);
                totalMarks += qSet.getScore();
            }
            section_marks.setText(section.get_section_name());
            // Adding 1 to start and then adding 1 again cancel out, so the count is end minus
            // start; for example, start 5 and end 15 give 10.
            section_questions.setText(("" + (section.getSectionEndIndex() - (section.getSectionStartIndex() + 1) + 1)));
            section_score.setText(section.getMarksScored() + "/" + totalMarks);

            return view;
        }
    }

	/**
	 * If the result has already reached the server, fetches the rank; otherwise it marks a sync as
	 * started on the application, broadcasts a request to send test results, starts the 40-second
	 * timer if idle and shows Syncing. For redirect papers the handler is read from the
	 * application instead of the field.
	 */
	public void syncTestData() 
	{
		if(parser.getIsRedirect())
		{
			if(applicationInstance.getHandler().hasTestResultSynced())
			{
				new SyncTestRankData().execute();
			}
			else
			{
				((IgnitorApplication) mActivity.getApplicationContext()).testSyncStart=true;
				Intent syncIntent=new Intent();
				syncIntent.setAction("com.schand.mystudygear.com.altelin.data.send.testresults");
				// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped applications receive the
				// broadcast as well.
				syncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mActivity.getApplicationContext().sendBroadcast(syncIntent);
				
				
				if(syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))
				{
					// A stopped timer that already exists is started again rather than replaced.
					if(syncTimerCountDown == null)
					{
						syncTimerCountDown = new TempSyncCountDownTimer(40000, 1000);
					}
	                syncTimerCountDown.start();
	            }
				
				if(resultView != null)
                {
                	resultView.findViewById(R.id.resultscreen_myscore_sync_status_message).setVisibility(View.INVISIBLE);
                    Button button = (Button)resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    button.setClickable(false);
                    button.setText("Syncing");
                    
                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                    if(statusMessage != null)
                    {
                        statusMessage.setVisibility(View.INVISIBLE);
                    }
                }
			}
		}
		else
		{

			if(handler.hasTestResultSynced())
			{
				new SyncTestRankData().execute();
			}
			else
			{
				((IgnitorApplication) mActivity.getApplicationContext()).testSyncStart=true;
				Intent syncIntent=new Intent();
				syncIntent.setAction("com.schand.mystudygear.com.altelin.data.send.testresults");
				syncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				mActivity.getApplicationContext().sendBroadcast(syncIntent);
				Log.e("sync data", "*************************************************1111");
	            
				if(syncTimerCountDown == null || (syncTimerCountDown != null && !syncTimerCountDown.isRunning))
				{
					if(syncTimerCountDown == null)
					{
						syncTimerCountDown = new TempSyncCountDownTimer(40000, 1000);
					}
	                syncTimerCountDown.start();
	            }
				
				if(resultView != null)
                {
                    resultView.findViewById(R.id.resultscreen_myscore_sync_status_message).setVisibility(View.INVISIBLE);
                    Button button = (Button)resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    button.setClickable(false);
                    button.setText("Syncing");
                    
                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                    if(statusMessage != null)
                    {
                        statusMessage.setVisibility(View.INVISIBLE);
                    }
                }
			}
		}
		// Makes sure a feedback listener is installed, so testResultSynced can update this screen.
		if (applicationInstance.tempFeedbackListener == null)
        {
            applicationInstance.tempFeedbackListener = new RFSyncServiceFeedback();
        }
	}
	
	/**
	 * Runs syncTestRankData off the UI thread; it shows a syncing state before the call, then
	 * fills in the rank, taken and published counts and re-enables Sync Now afterwards.
	 */
	class SyncTestRankData extends AsyncTask<Void, Void, Boolean> 
	{

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			if (resultView != null)
            {
				TextView syncMessage = (TextView) resultView.findViewById(R.id.resultscreen_myscore_rank_sync_status_message);
                if (syncMessage != null)
                {
                    syncMessage.setVisibility(View.GONE);
                }
				Button button = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
	            if (button != null)
	            {
	                button.setClickable(true);
	                button.setText("Sync Now");
	            }
				int publish;
				int taken;
				int rank;
				if(parser.getIsRedirect())
				{
					publish = applicationInstance.getHandler().getToNofStudentsPublished();
					taken = applicationInstance.getHandler().getNofStudentsTaken();
					rank = applicationInstance.getHandler().getStudentRank();
				}
				else
				{
					publish = handler.getToNofStudentsPublished();
					taken = handler.getNofStudentsTaken();
					rank = handler.getStudentRank();
				}

                // A published count of -1 leaves the rank fields unchanged.
                if (publish != -1)
                {
                	((TextView)resultView.findViewById(R.id.resultscreen_myscore_myrank_tv)).setText(rank+""); 
                	((TextView)resultView.findViewById(R.id.resultscreen_myscore_students_taken)).setText(taken+"");
                	((TextView)resultView.findViewById(R.id.resultscreen_myscore_total_students)).setText(publish+"");
                }
            }
			// The toast reports failure even when the rank fields above were left unchanged.
			if (!result)
            {
                Toast.makeText(mActivity, "Retrieval of \u2018Rank\u2019 data failed", Toast.LENGTH_LONG).show();
            }
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			if (resultView != null)
            {
                TextView syncMessage = (TextView) resultView.findViewById(R.id.resultscreen_myscore_rank_sync_status_message);
                if (syncMessage != null)
                {
                    syncMessage.setVisibility(View.VISIBLE);
                }
                Button button = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                if (button != null)
                {
                    button.setClickable(false);
                    button.setText("Syncing");
                }
            }
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			return syncTestRankData();
		}
		
		

	}
	/**
	 * Posts the publish id and user id as JSON to /get_user_group_rank.json on the configured
	 * server. It stores published, taken and rank on the active handler and saves the raw reply in
	 * the display_name column of the test result row. It returns true only when a non-empty reply
	 * parses and all of this succeeds; a network exception, an empty reply or a JSON error returns
	 * false.
	 */
	public boolean syncTestRankData() 
	{
		try 
		{
			
			String ip = DeviceUtils.getServerIp(mActivity.getApplicationContext());
		    int port = DeviceUtils.getServerPort(mActivity.getApplicationContext());
		    String scheme=DeviceUtils.isHttps(mActivity.getApplicationContext())?"https":"http";
		    final HttpHost host = new HttpHost(ip, port, scheme);
			
		    JSONObject pair = new JSONObject();
			// Failures while reading the ids are only printed, so the request may go out with
			// fewer fields.
			try 
			{
				if(parser.getIsRedirect())
				{
					pair.put("publish_id", ((IgnitorApplication) mActivity.getApplicationContext()).getParser().getPublisherId());
				}
				else
				{
					pair.put("publish_id", handler.getParser().getPublisherId());
				}
				pair.put("user_id", DeviceUtils.getAltelinID(mActivity.getApplicationContext(), "TestRankData"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			HttpContext localContext = new BasicHttpContext();

			
			String result = null;
			try 
			{						
				result = NetworkUtils.executePostDataResponse(host, localContext, pair, "/get_user_group_rank.json", mActivity.getApplicationContext());
				
				Log.e("testrankdata", ")))))))))))))))))))))))))))))))))))))"+result);
			} catch (Exception e1) {
				e1.printStackTrace();
				
				// NETWORK FAILURE ERROR
				return false;
			}
			
			if (result != null && !result.isEmpty()) 
			{
				JSONObject json;
				try 
				{
					json = new JSONObject(result);
					if(parser.getIsRedirect())
					{
						applicationInstance.getHandler().setToNofStudentsPublished(json.getInt("published"));
						applicationInstance.getHandler().setNofStudentsTaken(json.getInt("taken"));
						applicationInstance.getHandler().setStudentRank(json.getInt("rank"));
					}
					else
					{
						handler.setToNofStudentsPublished(json.getInt("published"));
						handler.setNofStudentsTaken(json.getInt("taken"));
						handler.setStudentRank(json.getInt("rank"));
					}
					
				
					ContentValues resultEntry = new ContentValues();
			        resultEntry.put("display_name", result);
			        // The row is matched on paper id and time: the test paper id with the
			        // answers-submitted time, or, for redirect papers, the exam id with the
			        // handler's last-modified time.
			        if(!parser.getIsRedirect())
			        	mActivity.getContentResolver().update(TestResultEntry.CONTENT_URI, resultEntry, "uid=? and last_modified=?" , new String[]{handler.getParser().getTestPaperId(), handler.getAnswersSubmittedTime()+""});
			        else
			        	mActivity.getContentResolver().update(TestResultEntry.CONTENT_URI, resultEntry, "uid=? and last_modified=?", new String[]{applicationInstance.getParser().getExamId(), applicationInstance.getHandler().getLastModified()+""});
			        
					return true;
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Holds a book id, a chapter name and a chapter id; its private constructor means only code
	 * inside ResultScreenFragment can create it.
	 */
	public class Item
	{
	    String book_id;
	    String chap_name;
	    String chap_id;

	    private Item(String aBook_id, String aChap_name, String aChap_id)
	    {
	        book_id = aBook_id;
	        chap_name = aChap_name;
	        chap_id = aChap_id;
	    }

	}
	
	/**
	 * Receives sync results for this screen; the start notification does nothing.
	 */
	public class RFSyncServiceFeedback implements SyncServiceFeedbackListener
    {

        @Override
        public void testResultSyncing()
        {
            
        }

        @Override
        public void testResultSynced(JSONArray unsyncedTestSet, boolean isTestSet, String resultId)
        {
        	Log.e("test result synced", "=================================" + unsyncedTestSet+":::"+isTestSet+":::"+resultId);
        	if(syncTimerCountDown != null)
        	{
        		syncTimerCountDown.cancel();
        		syncTimerCountDown.isRunning = false;
        	}
        	if (unsyncedTestSet != null)
            {
        		Log.e("test result synced length", "=================================" + unsyncedTestSet.length());
        		int index = 0;
                for (index = 0; index < unsyncedTestSet.length(); index++) 
                {
                    JSONObject json_obj;
                    try
                    {
                        json_obj = unsyncedTestSet.getJSONObject(index);
                        String unique_id = json_obj.getString("uid");
                        // last_modified arrives as text and is parsed to a long for comparison
                        // with the handler's time; a parse or JSON error skips that entry.
                        String last_modified = json_obj.getString("last_modified");
                        
                        Log.e("test result synced length", "==================1111111===============" + unique_id+":::"+last_modified);
                        
                        long l_modified = 0;
                        if(last_modified!= null)
                        	l_modified = Long.parseLong(last_modified);

                        if(parser != null && parser.getIsRedirect())
                        {
                        	Log.e("test result synced length", "==================1111111===============" + unique_id+":::"+l_modified +":::::"+ applicationInstance.getParser().getExamId()+":::"+applicationInstance.getHandler().getLastModified());
                        	if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null && applicationInstance.getParser().getExamId().equalsIgnoreCase(unique_id) && applicationInstance.getHandler().getLastModified() == l_modified)
                            {
                                applicationInstance.getHandler().setTestResultSynced(true);
                                break;
                            }
                        }
                        else
                        {
                        	if (parser != null) 
	                        {
                        		Log.e("test result synced length", "==================1111111===============" + unique_id+":::"+last_modified +":::::"+ parser.getTestPaperId()+":::"+handler.getAnswersSubmittedTime());
	                            if (parser.getTestPaperId().equalsIgnoreCase(unique_id) && handler.getAnswersSubmittedTime() == l_modified)
	                            {
	                                handler.setTestResultSynced(true);
	                                break;
	                            }
	                        }
                        }
                        
                        
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // index equals the length only when the loop ran to the end without a break,
                // meaning no entry matched.
                if(index == unsyncedTestSet.length())
                {
                    if(parser != null && parser.getIsRedirect())
                    {
                    	if (applicationInstance.getHandler() != null && applicationInstance.getParser() != null)
                        {
                            applicationInstance.getHandler().setTestResultSynced(false);
                        }
                    }
                    else
                    {
                    	if (parser != null) 
                        {
                    		 handler.setTestResultSynced(false);
                        }
                    }
                }
                if (resultView != null)
                {
                    Button button = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    if (button != null)
                    {
                        button.setText("Sync Now");
                        button.setClickable(true);
                        // From now on, Sync Now starts another round through syncTestData.
                        button.setOnClickListener(new OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                syncTestData();
                            }
                        });
                    }
                    
                    if(parser != null && parser.getIsRedirect())
                    {
                        if(applicationInstance.getHandler() != null && applicationInstance.getParser() != null)
                        {
                            if (applicationInstance.getHandler().hasTestResultSynced())
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data synced");
                                        
                                    }
                                }
                            }
                            else
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data not synced");
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if (parser != null)
                        {
                            if (handler.hasTestResultSynced())
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data synced");
                                        
                                    }
                                }
                            }
                            else
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data not synced");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
    }
	
	/**
	 * Bounds one sync attempt (40 s where it is created). isRunning is set on creation and on each
	 * tick, and cleared on finish or by callers that cancel, so callers can avoid starting a
	 * second timer.
	 */
	class TempSyncCountDownTimer extends CountDownTimer
    {

        boolean isRunning = false;
        public TempSyncCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
            Log.e("timer", "=====================================fnish#####" +millisInFuture+":::"+countDownInterval);
            isRunning = true;
        }

        @Override
        public void onFinish()
        {
        	isRunning = false;
        	if(syncTimerCountDown != null)
        	{
        		syncTimerCountDown.cancel();
        	}
            Log.e("timer", "=====================================fnish");
            ((IgnitorApplication) mActivity.getApplicationContext()).testSyncStart=false;
            try
            {
                if (resultView != null)
                {
                    Button button = (Button) resultView.findViewById(R.id.resultscreen_myscore_syncnow);
                    if (button != null)
                    {
                        button.setText("Sync Now");
                        button.setClickable(true);
                        
                        button.setOnClickListener(new OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                syncTestData();
                            }
                        });
                    }
                    
                    if(parser != null && parser.getIsRedirect())
                    {
                        if(applicationInstance.getHandler() != null && applicationInstance.getParser() != null)
                        {
                            if (applicationInstance.getHandler().hasTestResultSynced())
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data synced");
                                        
                                    }
                                }
                            }
                            else
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data not synced");
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        if (parser != null)
                        {
                            if (handler.hasTestResultSynced())
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data synced");
                                        
                                    }
                                }
                            }
                            else
                            {
                                if(resultView != null)
                                {
                                    TextView statusMessage = (TextView)resultView.findViewById(R.id.resultscreen_myscore_sync_status_message);
                                    if(statusMessage != null)
                                    {
                                        statusMessage.setVisibility(View.VISIBLE);
                                        statusMessage.setText("Current test attempt data not synced");
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            isRunning = false;
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            Log.e("timer", "=====================================fnish:::"+millisUntilFinished);
            isRunning = true;
        }
    }
	
	/**
	 * Callbacks the host activity must implement; onAttach enforces this with a cast.
	 */
	public interface OnResultScreenButtonPressedListener
	{
		public void onBackToBooks();
		public void onReviewTest();
		public void onCheckReports();
	}
	
	/**
	 * Parses on a background thread through initiateTest, then on the UI thread lays out the
	 * ordinary or redirect results. A subjective paper skips the results and asks the host to open
	 * the review; otherwise the hidden root view is shown.
	 */
	class QuestionPaperParsing extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            Log.e("qp", "=================================###############parsing bg1");
        	if(applicationInstance.getHandler()==null)
        	{
        		Log.e("qp", "=================================###############parsing bgggggggggggggggggg");
            	
        	}
            if (!parser.getIsRedirect())
            {
            	// The handler is read back from the activity, where continueParsing also stored
            	// it.
            	handler=((AssessmentApplicationActivity)mActivity).handler;
            	setFragmentLayout();
            }
            else
            {
            	/**
            	 * setting the report fragment layout
            	 */
            	setFragmentLayoutOF();
            }
            // isSubjective is set only by continueParsing, so redirect papers always reach the
            // results view.
            if(isSubjective)
            {
            	mListener.onReviewTest();
            }
            else
            {
            	resultView.findViewById(R.id.root_view).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            initiateTest();
            Log.e("qp", "=================================###############parsing bg");
        	
            return null;
        }
    }

}
