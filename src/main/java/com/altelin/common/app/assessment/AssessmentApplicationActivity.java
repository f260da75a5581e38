package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.EventLogEntry;
import com.altelin.android.lib.pojos.UserEntry;
import com.altelin.android.lib.pojos.UserStatusEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.BatteryDialog;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.dialogs.ResumePageDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser;
import com.altelin.common.app.assessment.parser.QuestionPaperParser1;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.altelin.openformat.apv.activities.OpenFileActivity;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements the callback interfaces of the exam, result-screen and landing-page fragments, so
 * every screen change goes back through this activity, which performs all the fragment
 * transactions itself.
 */
public class AssessmentApplicationActivity extends
        AbstractUsageRecorderActivity implements
        AssessmentFrameworkFragment.OnExamSubmittedListener,
        ResultScreenFragment.OnResultScreenButtonPressedListener, LandingPageFragment.ILandingPageInterface {

    /**
     * Starts as a QuestionPaperParser that supplies the password, the redirect flag and the
     * version number. continueParsing replaces it with QuestionPaperParser1 for version "1"/"1.0"
     * files or QuestionPaperParser2 for "2"/"2.0" files, and keeps the first one for any other
     * version string.
     */
    public IQuestionPaperParser parser;
    /**
     * initialize sets this to a TestHandler for the seven timed test types and to a QuizHandler
     * for every other exam type. It stays null until initialize runs, and OnExamSubmitted and
     * onBackPressed cast it to TestHandler.
     */
    protected IAssessmentHandler handler;

    private AssessmentFrameworkFragment assessmentFragment;
    private ExplanationsManagerFragment explanationsManagerFragment;
    private QuizAssessmentFragment quizManagerFragment;
    private LandingPageFragment landingPageFragment;
    private ResultScreenFragment resultScreenFragment;
    /**
     * Holds the fragment most recently committed by this activity. Back, pause and resume branch
     * on its runtime type instead of asking the FragmentManager what is showing.
     */
    private Fragment currentFragment;

    /**
     * May still be null when the results or explanations paths run, so several methods catch the
     * NullPointerException from beginTransaction and fetch the manager then.
     */
    private FragmentManager manager;
    public LoginPageDialog loginDialog;
    public ProgressDialog mProgDialog;

    public String contentId;
    public String classType;
    public String bookId;
    public String displayName;
    public String displayLabel;
    public String examType;
    BatteryThread batteryThread;
    /**
     * Written by getBatteryMessage and getBatteryInfo on the battery thread, then read on the UI
     * thread by showDialog to build the BatteryDialog.
     */
    public String batteryMsg;
    public int batteryImg;
    /**
     * getBatteryMessage chooses its required battery percentage from bands of this value, and a
     * value of zero or less is reported as an unlimited-time test.
     */
    public int mtime; // minutes duration of the test

    /**
     * Taken from the intent data path, then from the FILEPATH extra, or from saved preferences
     * when resuming. When none of these gives a path, initiateTest sets an empty File so the
     * parser always receives a non-null path.
     */
    public File filePath;

    /**
     * Held only while the test fragment is on screen. acquireWakeLock creates the lock and
     * releaseWakeLock releases it and sets the field back to null.
     */
    protected PowerManager.WakeLock mWakeLock;
    /**
     * Disabled in onCreate so the lock screen stays off while this activity exists; onDestroy
     * re-enables it.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * True when the activity is opened to show the results and explanations of an earlier attempt
     * rather than to take a test. onResume reads it again from the intent extras on every resume.
     */
    public boolean launch_explanations = false;
    public boolean from_toc = false;
    /**
     * Zero means the launcher sent no LAST_MODIFIED value. In that case initialize builds the
     * results-mode TestHandler without a timestamp and skips the shuffled reordering.
     */
    public long last_modified = 0;
    /**
     * Filled from the parser in initiateTest. A non-empty value makes initiateTest ask for the
     * password unless explanations are being shown or a HAS_PASSWORD extra is present.
     */
    String test_password = new String();
    public boolean isHomework = false;
    public boolean requestUserID = false;	//Flag to initiate new user flow
    /**
     * Parser flag that sends the session to an exam activity in another package instead of the
     * in-app fragments; onReviewTest and onPause also branch on the parser's copy of this flag.
     */
    public boolean isRedirect = false;
    public String userLoginId = new String();
    /**
     * Alias of this, used by the anonymous dialog listeners to show toasts and finish the
     * activity.
     */
    public Activity mActivity = this;	
    public boolean isFromServiceTab = false;
    public DisplayMetrics metrics = null;
    /**
     * Set by continueParsing when the preferences already hold a FILEPATH and CONTENT_ID.
     * initialize then copies the saved qno_N answers back onto the questions and resets the flag.
     */
    public boolean resumingCrash = false;
    public boolean isFirstAttempt = true;
    /**
     * Set when the login dialog is cancelled, so that onPause and onStop skip their work while the
     * activity closes.
     */
    boolean finishActivity = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);

        // The keyguard lock is created and disabled at once and kept for the whole life of the
        // activity; onDestroy calls reenableKeyguard on it.
        KeyguardManager kM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = kM.newKeyguardLock("keyguard");
        mKeyguardLock.disableKeyguard();

        metrics = getResources().getDisplayMetrics();

        launch_explanations = false;

        // The stored device value is compared with "1" ignoring case, so any other value,
        // including a missing one, leaves requestUserID false.
        requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(this, "requestUserID"));
        // Only the presence of this extra matters; its value is never read.
        isFromServiceTab = (getIntent().hasExtra("IS_FROM_SERVICE_TAB"));
        Log.d("isFromServiceTab : requestUserID", isFromServiceTab + ":" + requestUserID);
        String mAltelinID = DeviceUtils.getAltelinID(this, "AssessmentApplication 1");

        // A login step is needed when the launch comes from the service tab, when no ID is stored,
        // or when the device setting asks for one. askForAltelinID then chooses between the login
        // dialog and the automatic single-user sign-in. Both of those paths end in initiateTest,
        // and neither runs when none of the three conditions holds.
        if (isFromServiceTab || mAltelinID == null || requestUserID) {
            askForAltelinID();
        }

        mClassType = getIntent().getStringExtra("content_type");
        mContentUri = getIntent().getStringExtra("CONTENT_ID");
        mFilePath = getIntent().getStringExtra("FILEPATH");

    }

    /**
     * Stores the new intent so that later getIntent calls in initiateTest and onResume read its
     * extras. Nothing is parsed again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    // Continues the launch once the user ID is known
    private void initiateTest() {

        Bundle extras = null;

        // When the intent has no data URI, getData() returns null and the resulting exception is
        // swallowed. filePath then stays null, so the FILEPATH extra below can supply the file.
        try {
            String encodedPath = getIntent().getData().getEncodedPath();
            if (encodedPath != null) {
                filePath = new File(Uri.decode(encodedPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("CONTENT_ID"))
                contentId = extras.getString("CONTENT_ID");

            if (extras.containsKey("BOOK_ID"))
                bookId = extras.getString("BOOK_ID");

            // The boolean from_toc is decides if the activity was launched from
            // the Table of contents or not
            from_toc = extras.getBoolean("from_toc", false);

            // The data URI path takes precedence, and the FILEPATH extra is read only when the URI
            // gave nothing.
            if (filePath == null && extras.getString("FILEPATH") != null)
                filePath = new File(extras
                        .getString("FILEPATH"));

            // Copies a path that came from the URI into the intent extras, so fragments later
            // built from getIntent().getExtras() see the same file under FILEPATH.
            if (filePath != null) {
                if (!extras.containsKey("FILEPATH")) {
                    getIntent().putExtra("FILEPATH",
                            filePath.getAbsolutePath());
                }
            }

            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = null;
            // The order of these columns matters, because the reads below use index 1 for class, 2
            // for name and 3 for the extras JSON.
            String[] projection = new String[] { "uri",
                    "class",
                    "name",
                    "extras" };

            Log.d("contentId", contentId + "");
            try {
                // Looks first for a dynamic-content row whose uri matches and whose is_content is
                // "true". If that query returns null or no rows, it closes the cursor and queries
                // the main content table by uri alone.
                if (contentId != null) {
                    String where = "uri=? and is_content=?";
                    cursor = contentResolver.query(
                            ContentLogicalEntry.DYNAMIC_CONTENT_URI,
                            projection, where, new String[] { contentId,
                                    "true" }, null);
                    if (cursor == null
                            || (cursor != null && cursor.getCount() == 0)) {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                        cursor = contentResolver.query(
                                ContentLogicalEntry.CONTENT_URI, projection,
                                "uri=?", new String[] { contentId }, null);
                    }
                    // moveToFirst on an empty cursor leaves it unpositioned, so the later
                    // getString calls throw and their catch blocks take over.
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The LAUNCH_FILE_DISPLAY_NAME extra is taken here, but the cursor name read a few
            // lines below overwrites it whenever a row can be read.
            if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
                displayName = extras
                        .getString("LAUNCH_FILE_DISPLAY_NAME");
            } else {
                try {
                    // A null or unpositioned cursor throws here; the catch then sets "Take" only
                    // when no name was set earlier.
                    displayName = cursor.getString(2);
                } catch (Exception e) {
                    if (displayName == null)
                        displayName = "Take";
                }
            }

            // Marks the launch as homework when the row's extras JSON has container_type equal to
            // homework, ignoring case. A missing key or malformed JSON throws and is caught, which
            // leaves isHomework false. A DISPLAY_LABEL extra skips this check entirely.
            try {
                if (extras != null) {
                    if (extras.containsKey("DISPLAY_LABEL")) {
                        displayLabel = extras.getString("DISPLAY_LABEL");
                    } else if (cursor != null) {
                        String favExtra = null;
                        try {
                            favExtra = cursor.getString(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (favExtra != null) {
                            JSONObject jsonFavExtra = new JSONObject(favExtra);
                            if (jsonFavExtra.getString("container_type")
                                    .equalsIgnoreCase(
                                            "homework")) {
                                isHomework = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                try {
                    displayName = cursor.getString(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When the cursor supplied a null name, the name from the extra is put back.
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

            // classType is read from the cursor twice; the second read only runs when the cursor
            // has at least one row, and the cursor value wins over any earlier default.
            if (cursor != null) {
                try {
                    classType = cursor.getString(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null && cursor.getCount() > 0) {
                classType = cursor.getString(1);
            }

            try {
                // For a service-tab launch, a CLASS_TYPE extra replaces the cursor value whenever
                // that key exists. For any launch that reaches this point with a null or empty
                // class type, the class type becomes assessment-quiz.
                if (isFromServiceTab || classType == null) {
                    if (extras.containsKey("CLASS_TYPE"))
                        classType = extras.getString("CLASS_TYPE");
                    if (classType == null || "".equals(classType))
                        classType = "assessment-quiz";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (extras.containsKey("LAUNCH_EXPLANATIONS")) {
                    launch_explanations = extras
                            .getBoolean("LAUNCH_EXPLANATIONS");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (extras.containsKey("LAST_MODIFIED")) {
                    last_modified = extras.getLong("LAST_MODIFIED");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("DATA: ", displayName + " : " + contentId + " : "
                    + filePath + " : " + examType + ":" + last_modified);

            if (cursor != null) {
                cursor.close();
            }
        }

        // When contentId is null the placeholder array is never used, because every check below
        // also requires a non-null contentId.
        String[] split = new String[10];
        if (contentId != null) {
            split = contentId.split("/");
        }
        // Falls back to the last path segment of the content id for the display name; for example,
        // a/b/quiz-3 gives quiz-3.
        if (contentId != null && split.length > 0) {
            if (displayName == null) {
                Log.d("split[len-1]", split[split.length - 1]);
                displayName = split[split.length - 1];
            }
        }

        // Derives classType from markers in the contentId path, but only when nothing else has set
        // it. The /iit/ check comes after the practice and subjective checks and overrides them,
        // and its else branch for /content/ also overrides them. For example,
        // x/content/practice-tests/y first matches practice-tests but ends as assessment-quiz.
        if (contentId != null) {
            if (classType == null) {
                if (contentId != null && contentId.contains("/practice-tests/")) {
                    classType = "assessment-practice-tests";
                    Log.d("TEST", contentId + ":" + classType);
                }
                if (contentId != null
                        && contentId.contains("/subjective-test/")) {
                    classType = "assessment-subjective-test";
                    Log.d("TEST", contentId + ":" + classType);

                }
                if (contentId != null && contentId.contains("/iit/")) {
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
        }

        // Default literals give the parser constructor and the later preference writes non-null
        // strings.
        if (contentId == null) {
            contentId = "Content_Id";
        }
        if (bookId == null) {
            bookId = "Book_Id";
        }
        if (filePath == null) {
            filePath = new File("");
        }

        // This first parse supplies the password and redirect flag used just below, the parser the
        // landing page receives on this path, and the version number continueParsing uses to
        // choose a version-specific parser.
        parser = new QuestionPaperParser(this, filePath, displayName,
                contentId, bookId);
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();

        test_password = parser.getTestPassword();
        isRedirect = parser.getIsRedirect();

        // A HAS_PASSWORD extra skips the password prompt whatever its value is.
        boolean needPassword = true;
        Log.d("TEST PASSWORD", "TEST PASSWORD" + needPassword);

        if (extras != null) {
            if (extras.containsKey("HAS_PASSWORD")) {
                needPassword = false;
                Log.d("TEST PASSWORD", "TEST PASSWORD FROM TOPICBROWSER" + needPassword);
            }
        }
        Log.d("LAUNCH_EXPLANATIONS", launch_explanations + "");
        // The checks run in this order: password prompt, then redirect, then landing page, then
        // the explanations path. A password-protected redirect is handled after the password is
        // accepted, inside askForPassword.
        if (!launch_explanations && needPassword && !test_password.isEmpty()) {
            askForPassword(extras);
        } else if (isRedirect) {
            handleRedirectToOpenFormatApp();
        } else if (!launch_explanations) {
            // initialize has not run on this path, so the landing page receives whatever the
            // handler field currently holds, along with the launch flags set just after it.
            landingPageFragment = new LandingPageFragment(parser, isHomework,
                    displayLabel, handler,
                    getIntent() == null ? null : getIntent().getExtras());
            landingPageFragment.classType = classType;
            landingPageFragment.isFromServiceTab = isFromServiceTab;
            landingPageFragment.userLoginId = userLoginId;
            landingPageFragment.requestUserID = requestUserID;
            manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(android.R.id.content, landingPageFragment);
            transaction.commit();
        } else {

            // Explanations are refused while the preferences show another assessment in progress.
            // The dialog offers only "Go Back", which finishes after a toast, and cancelling the
            // dialog also finishes the activity.
            String displayNameLP = "";
            SharedPreferences preferences = getSharedPreferences(
                    "assessment_recentstate", MODE_PRIVATE);
            if (preferences.contains("FILEPATH")
                    && preferences.contains("CONTENT_ID")) {
                final ResumePageDialog resumeDialog = new ResumePageDialog(
                        mActivity);
                resumeDialog.show();
                resumeDialog.setCanceledOnTouchOutside(false);
                resumeDialog.setCancelable(true);
                resumeDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                if (preferences.contains("DISPLAY_NAME")) {
                    displayNameLP = preferences.getString(
                            "DISPLAY_NAME", "");
                }
                resumeDialog.headerText.setText("Assessment " + displayNameLP
                        + " is already ongoing \n Please go back and resume "
                        + displayNameLP + " assessment");
                resumeDialog.login.setVisibility(View.GONE);
                resumeDialog.noteText.setVisibility(View.GONE);
                resumeDialog.loginCancel.setText("Go Back");
                resumeDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mActivity,
                                "Please launch the last unattempted test",
                                Toast.LENGTH_LONG).show();
                        mActivity.finish();

                    }
                });
            } else {
                // The manager may still be null at this point, so the catch fetches it and begins
                // the transaction again.
                resultScreenFragment = new ResultScreenFragment(handler,
                        getIntent().getExtras(), parser);
                FragmentTransaction transaction;
                try {
                    transaction = manager.beginTransaction();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    manager = getFragmentManager();
                    transaction = manager.beginTransaction();
                }
                transaction.replace(android.R.id.content, resultScreenFragment);
                currentFragment = resultScreenFragment;
                transaction.commit();
            }
        }
    }

    /**
     * Called from askForPassword once the entered password matches. It either restores every
     * launch field from the assessment_recentstate preferences, when a FILEPATH and CONTENT_ID are
     * saved there, or records the current launch there. It then reparses the file by version,
     * settles examType, decides whether to keep the record, and calls initialize.
     */
    private void continueParsing(Bundle extras) {

        resumingCrash = false;
        SharedPreferences preferences = getSharedPreferences(
                "assessment_recentstate", MODE_PRIVATE);
        // Saved state from an earlier run takes precedence over the current intent, so this launch
        // continues with the saved file and content id even when a different one was requested.
        if (preferences.contains("FILEPATH")
                && preferences.contains("CONTENT_ID")) {
            resumingCrash = true;
            filePath = new File(preferences.getString(
                    "FILEPATH", ""));
            contentId = preferences.getString("CONTENT_ID", "");
            bookId = preferences.getString("BOOK_ID", "");
            displayName = preferences.getString("DISPLAY_NAME", "");
            displayLabel = preferences.getString("DISPLAY_LABEL", "");
            classType = preferences.getString("CLASSTYPE", "");
            userLoginId = preferences.getString("USER_LOGIN_ID", "");
            isFromServiceTab = preferences.getBoolean(
                    "IS_FROM_SERVICE_TAB", false);
            launch_explanations = preferences.getBoolean(
                    "LAUNCH_EXPLANATIONS", false);
            from_toc = preferences.getBoolean("FROM_TOC", false);
            last_modified = preferences.getLong("LAST_MODIFIED", 0);
            examType = preferences.getString("EXAMTYPE", "");
        } else if (!launch_explanations) {
            SharedPreferences.Editor saveDetails = preferences.edit();
            saveDetails.clear();
            saveDetails.putString("FILEPATH",
                    filePath.getAbsolutePath());
            saveDetails.putString("CONTENT_ID", contentId);
            saveDetails.putString("DISPLAY_NAME", displayName);
            saveDetails.putString("DISPLAY_LABEL", displayLabel);
            saveDetails.putString("CLASSTYPE", classType);
            saveDetails.putString("USER_LOGIN_ID", userLoginId);
            saveDetails.putBoolean("IS_FROM_SERVICE_TAB",
                    isFromServiceTab);
            saveDetails.putBoolean("LAUNCH_EXPLANATIONS",
                    launch_explanations);
            saveDetails.putBoolean("FROM_TOC", from_toc);
            saveDetails.putLong("LAST_MODIFIED", last_modified);
            saveDetails.commit();
        }

        // Any version string other than "1", "1.0", "2" or "2.0" keeps the QuestionPaperParser
        // from initiateTest.
        String version_number = "";
        version_number = parser.getVersionNumber();

        if (version_number.equalsIgnoreCase("1.0")
                || version_number.equalsIgnoreCase("1")) {
            parser = new QuestionPaperParser1(this, filePath, displayName,
                    contentId, bookId);
            parser.createETXParser();
            parser.populateDataFromAnXML();
            parser.close();
        } else if (version_number.equalsIgnoreCase("2.0")
                || version_number.equalsIgnoreCase("2")) {
            parser = new QuestionPaperParser2(this, filePath, displayName,
                    contentId, bookId);
            parser.createETXParser();
            parser.populateDataFromAnXML();
            parser.close();
        }

        // A home-work class type marks the launch as homework only when the launcher sent no
        // DISPLAY_LABEL.
        if (extras != null && !extras.containsKey("DISPLAY_LABEL")) {
            if (classType != null && classType.equalsIgnoreCase("home-work")) {
                isHomework = true;
            }
        }

        // examType is chosen in this order: the parser's own value, then classType (written back
        // into the parser), then the parser's inference. A service-tab launch then replaces all of
        // these with classType.
        examType = parser.getExamType();
        if (examType != null && !examType.isEmpty()) {
        } else if (classType != null && !classType.isEmpty()) {
            examType = classType;
            parser.setExamType(examType);
        } else {
            examType = parser.inferExamType();
        }
        if (isFromServiceTab) {
            examType = classType;
        }

        // On a fresh launch, for the seven timed test types, EXAMTYPE is committed with the record
        // only outside explanation mode, and the record is emptied first when the paper has no
        // questions. For any other type, the record is cleared and committed. For example, an
        // assessment-quiz launch leaves the preferences empty, so later launches do not treat it
        // as ongoing.
        if (!resumingCrash) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("EXAMTYPE", examType);
            if (this.examType
                    .equalsIgnoreCase("assessment-insti-tests")
                    || this.examType
                    .equalsIgnoreCase("assessment-iit")
                    || this.examType
                    .equalsIgnoreCase("assessment-practice-tests")
                    || this.examType
                    .equalsIgnoreCase("assessment-subjective-test")
                    || this.examType
                    .equalsIgnoreCase("assessment-inclass")
                    || this.examType
                    .equalsIgnoreCase("assessment-olympiad")
                    || this.examType
                    .equalsIgnoreCase("assessment-end-chapter-tests")) {
                if (!launch_explanations) {
                    if (parser.getTotalQuestions() == 0) {
                        edit.clear();
                    }
                    edit.commit();
                }
            } else {
                edit.clear();
                edit.commit();
            }
        }

        // The flag is read from the reparsed paper; when it is set, no handler or fragment is
        // created here.
        if (!parser.getIsRedirect()) {
            initialize();
        }
    }

    /**
     * Hands the session to an exam activity in another package, passing the launch fields as
     * extras, then finishes this activity. FLAG_ACTIVITY_NEW_TASK lets that activity start outside
     * this activity's task.
     */
    private void handleRedirectToOpenFormatApp() {
        Intent newIntent = new Intent(Intent.ACTION_VIEW, null);
        newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        newIntent.setComponent(new ComponentName("com.schand.mystudygear",
                "com.altelin.openformat.apv.activities.OpenFormatExamActivity"));
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        newIntent.putExtra("CONTENT_ID", contentId);
        newIntent.putExtra("BOOK_ID", bookId);
        newIntent.putExtra("FILEPATH", filePath.getPath());
        newIntent.putExtra("LAUNCH_EXPLANATIONS", launch_explanations);
        newIntent.putExtra("LAST_MODIFIED", last_modified);
        newIntent.putExtra("DISPLAY_NAME", displayName);
        newIntent.putExtra("CLASS_TYPE", classType);
        newIntent.putExtra("USER_LOGIN_ID", userLoginId);
        startActivity(newIntent);
        finish();
    }

    /**
     * Returns a message when the current time is outside the parser's start-to-end window, and
     * shows the same message as a short toast. It returns an empty string when the time is inside
     * the window or when either bound is zero or less.
     */
    private String checkForTestSTART_ENDTime() {

        long currentTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
        long endTime = parser.getTestEndTime();
        long startTime = parser.getTestStartTime();
        // The bounds are in seconds, so the current milliseconds are divided by 1000 here and
        // multiplied back for formatting. For example, with a start of 1000 and a current time of
        // 900, start is greater than now, so "Test starts at ..." is returned.
        currentTime = currentTime / 1000;
        Log.d("checkForTestSTART_ENDTime", startTime + " : "
                + currentTime + " : " + endTime);
        if (startTime > 0 && endTime > 0) {
            if (startTime > currentTime) {
                CharSequence acceptingtestStartTime = "Test starts at "
                        + sdf.format(new Date(startTime * 1000L));
                Log.d("checkForTestSTART_ENDTime",
                        acceptingtestStartTime.toString());
                Toast.makeText(getApplicationContext(),
                        acceptingtestStartTime, Toast.LENGTH_SHORT).show();
                return acceptingtestStartTime.toString();
            } else if (endTime < currentTime) {
                CharSequence acceptingtestEndTime = "Test expired at "
                        + sdf.format(new Date(endTime * 1000L));
                Log.d("checkForTestSTART_ENDTime",
                        acceptingtestEndTime.toString());
                Toast.makeText(getApplicationContext(), acceptingtestEndTime,
                        Toast.LENGTH_SHORT).show();
                return acceptingtestEndTime.toString();
            } else {
                Log.d("checkForTestSTART_ENDTime", "NOTHINGGG");
            }
        }
        return "";
    }

    public void closeApplication(CharSequence startTime) {
        for (int i = 0; i < 1000; i++) {

        }
        finish();

    }

    /**
     * Builds the handler for examType and shows the first screen. In explanations mode it shows
     * results unless another assessment is in progress. Otherwise the timed test types get a
     * TestHandler and the landing page, with saved answers restored after an interrupted run, and
     * every other type gets a QuizHandler and goes straight to the quiz screen.
     */
    private void initialize() {

        if (launch_explanations) {
            String displayName = "";
            SharedPreferences preferences = getSharedPreferences(
                    "assessment_recentstate", MODE_PRIVATE);
            if (preferences.contains("FILEPATH")
                    && preferences.contains("CONTENT_ID")) {
                final ResumePageDialog resumeDialog = new ResumePageDialog(
                        mActivity);
                resumeDialog.show();
                resumeDialog.setCanceledOnTouchOutside(false);
                resumeDialog.setCancelable(true);
                resumeDialog
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                if (preferences.contains("DISPLAY_NAME")) {
                    displayName = preferences.getString(
                            "DISPLAY_NAME", "");
                }
                resumeDialog.headerText.setText("Assessment " + displayName
                        + " is already ongoing \n Please go back and resume "
                        + displayName + " assessment");
                resumeDialog.login.setVisibility(View.GONE);
                resumeDialog.noteText.setVisibility(View.GONE);
                resumeDialog.loginCancel.setText("Go Back");
                resumeDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mActivity,
                                "Please launch the last unattempted test",
                                Toast.LENGTH_LONG).show();
                        mActivity.finish();

                    }
                });
                return;
            } else {
                // When a last-modified time is known, the handler is built with it, and a paper
                // that shuffles its questions has its question sets put into shuffled order before
                // results are shown.
                if (last_modified != 0) {
                    handler = new TestHandler(this, parser, examType,
                            last_modified);
                    if (handler.shouldQuestionsBeShuffled()) {
                        handler.setQuestionSetsInShuffledOrder();
                    }
                } else {
                    handler = new TestHandler(this, parser, examType);
                }
                onResultsShow();
            }
        } else {
            if (examType
                    .equalsIgnoreCase("assessment-insti-tests")
                    || examType
                    .equalsIgnoreCase("assessment-iit")
                    || examType
                    .equalsIgnoreCase("assessment-practice-tests")
                    || examType
                    .equalsIgnoreCase("assessment-subjective-test")
                    || examType
                    .equalsIgnoreCase("assessment-inclass")
                    || examType
                    .equalsIgnoreCase("assessment-olympiad")
                    || examType
                    .equalsIgnoreCase("assessment-end-chapter-tests")) {

                // An empty string means the test is inside its time window or has no window; any
                // message closes the activity instead.
                String startTime = checkForTestSTART_ENDTime();

                if (startTime.isEmpty()) {
                    int totalQuestions = 0;

                    handler = new TestHandler(this, parser, examType);
                    // Shuffling runs before the answers are restored, so each qno_N key is matched
                    // against the list in its shuffled order.
                    if (handler.shouldQuestionsBeShuffled()) {
                        handler.shuffleLists();
                    }
                    // Copies answers saved as qno_1, qno_2 and so on onto the questions; for
                    // example, qno_3 goes to getQuestionData().get(2). MCQ and TOF answers are
                    // plain strings, while other formats are stored as a JSON array. An empty
                    // string or malformed JSON leaves that question unanswered. This loop requires
                    // the handler's list to hold at least getTotalQuestions() entries.
                    if (resumingCrash) {
                        totalQuestions = parser.getTotalQuestions();

                        SharedPreferences preferences = this
                                .getSharedPreferences(
                                        "assessment_recentstate",
                                        Context.MODE_PRIVATE);
                        for (int i = 0; i < totalQuestions; i++) {
                            QuestionSet question = handler.getQuestionData()
                                    .get(i);

                            if (preferences.contains("qno_" + (i + 1))) {
                                if (question.getQuestionFormatType()
                                        .equalsIgnoreCase("MCQ")
                                        || question.getQuestionFormatType()
                                        .equalsIgnoreCase("TOF")) {
                                    question.setAttemptedAnswer(
                                            preferences.getString(
                                                    "qno_" + (i + 1), ""), false);
                                } else {
                                    JSONArray md5NL = null;
                                    String md5 = preferences.getString(
                                            "qno_" + (i + 1), "");
                                    if (!md5.isEmpty()) {
                                        try {
                                            md5NL = new JSONArray(md5);
                                            question.setAttemptedAnswer(md5NL, false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        resumingCrash = false;
                    }
                    populateLandingPageFragment();
                } else {
                    // The start or expiry message has already been toasted, and this call only
                    // finishes the activity.
                    closeApplication(startTime);
                }
            } else if (examType
                    .equalsIgnoreCase("assessment-quiz")
                    || examType
                    .equalsIgnoreCase("assessment-end-chapter-quiz")
                    || examType
                    .equalsIgnoreCase("assessment-end-topic-quiz")
                    || examType
                    .equalsIgnoreCase("assessment-in-topic-quiz")) {
                // The listed quiz types and any unrecognised type are treated the same way: each
                // gets a QuizHandler and the quiz screen.
                handler = new QuizHandler(this, parser, examType);
                populateFragmentForQuiz();
            } else {
                handler = new QuizHandler(this, parser, examType);
                populateFragmentForQuiz();
            }

        }
        // Stores the typed login ID on the handler for service-tab or requested-ID sessions. When
        // the explanations branch returned early, this step does not run.
        if ((isFromServiceTab || requestUserID) && handler != null) {
            handler.storeExternalUserID(userLoginId);
        }
    }

    /**
     * Adds the landing page over the content view, rather than replacing the current fragment, and
     * records it as current. onResume also calls this for a new assessment when no fragment exists
     * yet.
     */
    private void populateLandingPageFragment() {
        manager = getFragmentManager();
        landingPageFragment = new LandingPageFragment(parser, isHomework,
                displayLabel, handler,
                getIntent() == null ? null : getIntent().getExtras());
        currentFragment = landingPageFragment;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(android.R.id.content, landingPageFragment);
        transaction.commit();
    }

    @Override
    public void populateFragmentForTest() {

        acquireWakeLock();
        handler.setMode(1);
        assessmentFragment = new AssessmentFrameworkFragment(handler);
        assessmentFragment.isFirstAttempt = this.isFirstAttempt;
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(android.R.id.content, assessmentFragment);
        currentFragment = assessmentFragment;
        transaction.commit();
    }

    @Override
    public void populateFragmentForQuiz() {
        handler.setMode(3);
        quizManagerFragment = new QuizAssessmentFragment(handler);
        quizManagerFragment.setQuizFragmentObject(quizManagerFragment);
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(android.R.id.content, quizManagerFragment);
        currentFragment = quizManagerFragment;
        transaction.commit();
    }

    @Override
    public void OnExamSubmitted(boolean submit) {
        releaseWakeLock();
        if (submit) {
            try {
                QuestionViewDialog dialog = assessmentFragment.getQuestionViewDialog();
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentFragment != null
                    && currentFragment instanceof ExplanationsManagerFragment) {
                ((ExplanationsManagerFragment) currentFragment)
                .stopWebViewLoading();
            }

            handler.setMode(2);

            boolean showSubjectiveInfoDialog = false;

            // Requires handler to be a TestHandler; a QuizHandler here would throw
            // ClassCastException.
            TestHandler handlerRef = (TestHandler) handler;
            if (!handlerRef.isObjective()) {
                showSubjectiveInfoDialog = true;
            }
            // classType must be non-null here, and the comparison is case-sensitive, unlike the
            // checks in initialize.
            if (classType.equals("assessment-subjective-test")) {
                onBackToBooks();
            } else if (showSubjectiveInfoDialog) {
                final Dialog dialog = new Dialog(AssessmentApplicationActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.subjective_review_diaolg);
                dialog.findViewById(R.id.subjective_review).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onReviewTest();
                                dialog.dismiss();
                            }
                        });
                dialog.findViewById(R.id.subjective_back_to_books)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackToBooks();
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                resultScreenFragment = new ResultScreenFragment(handler,
                        getIntent().getExtras(), parser);
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(android.R.id.content, resultScreenFragment);
                currentFragment = resultScreenFragment;
                // If the commit throws, for example because it happens after the activity's state
                // has been saved, the activity finishes instead of showing results.
                try {
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        } else {
            OnExitAssessment();
        }
    }

    /**
     * Sets handler mode 2 and puts the result screen in place of the current fragment. In
     * explanations mode the handler first loads the attempted answers; parse or I/O errors there
     * are only logged, and the screen is still shown.
     */
    public void onResultsShow() {
        handler.setMode(2);
        FragmentTransaction transaction;
        if (launch_explanations) {
            try {
                handler.setAttemptedAnswers();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        resultScreenFragment = new ResultScreenFragment(handler,
                getIntent().getExtras(), parser);
        try {
            transaction = manager.beginTransaction();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            manager = getFragmentManager();
            transaction = manager.beginTransaction();
        }
        transaction.replace(android.R.id.content, resultScreenFragment);
        currentFragment = resultScreenFragment;
        transaction.commit();
    }

    @Override
    public void onReviewTest() {

        if (!parser.getIsRedirect()) {
            handler.setMode(2);
            explanationsManagerFragment = new ExplanationsManagerFragment(
                    handler);
            FragmentTransaction transaction;
            try {
                transaction = manager.beginTransaction();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
            }
            transaction.replace(android.R.id.content, explanationsManagerFragment);
            currentFragment = explanationsManagerFragment;
            transaction.commit();
        } else {

            ((IgnitorApplication) getApplicationContext())
            .setExamMode(2);

            Intent i = new Intent(this, OpenFileActivity.class);
            i.putExtra("path",
                    filePath.getAbsolutePath());

            i.putExtra("data", getIntent().getData());
            i.putExtra("scheme", "file");

            // Builds the PDF path from the question file's folder plus the parser's PDF name. For
            // example, /sdcard/x/paper.zip with source q.pdf splits into "", sdcard, x and
            // paper.zip; dropping the last segment gives /sdcard/x/, and the result is
            // /sdcard/x/q.pdf.
            String[] pathSeg = filePath.getAbsolutePath().split("/");
            String path = "";
            for (int index = 0; index < pathSeg.length - 1; index++) {
                path += pathSeg[index] + "/";
            }

            path += parser.getPdfSourceFile();

            i.putExtra("pdf_path", path);

            i.putExtra("PDFSrc", path);
            startActivity(i);
        }
    }

    @Override
    public void onBackToBooks() {
        if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
            onBackPressed();
            finish();
            return;
        }
        if (launch_explanations) {
            if (!from_toc) {
                Intent book = new Intent();
                // CLEAR_TOP brings an existing instance of the target screen forward and removes
                // the activities above it in its task.
                book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                book.setClassName("com.schand.mystudygear",
                        "com.altelin.ignitor.CourseScreenActivity");
                startActivity(book);
            }
            finish();
            return;
        }
        if (!from_toc) {
            Intent book = new Intent();
            book.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            book.setClassName("com.schand.mystudygear",
                    "com.altelin.ignitor.IgnitorHome");
            startActivity(book);
        }
        finish();
    }

    @Override
    public void onCheckReports() {

        final Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("com.schand.mystudygear",
                "com.altelin.common.reports.dashboard.DashboardActivity"));
        startActivity(intent);
        finish();

    }

    @Override
    public void OnExitAssessment() {

        super.onBackPressed();

        releaseWakeLock();
        finish();
    }

    @Override
    public void onBackPressed() {
        manager = getFragmentManager();
        Log.d("onBackPressed", "onBackPressed");
        if (currentFragment instanceof AssessmentFrameworkFragment) {
            if (currentFragment instanceof ExplanationsManagerFragment) {
                releaseWakeLock();
                try {
                    ((ExplanationsManagerFragment) currentFragment)
                    .stopWebViewLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onBackPressed();
                finish();
            } else if (currentFragment instanceof QuizAssessmentFragment) {
                // A quiz gets the default back handling only, so neither preference file is
                // cleared on this path.
                super.onBackPressed();
            } else {
                // back does not submit a subjective test
                TestHandler handlerRef = (TestHandler) handler;
                // A non-objective paper ignores back entirely, while an objective one is submitted
                // through submitHere(true) instead of being left.
                if (!handlerRef.isObjective()) {
                    // not allowed
                } else {
                    ((AssessmentFrameworkFragment) currentFragment)
                    .submitHere(true);
                }
            }
        } else {
            if (currentFragment instanceof ResultScreenFragment
                    && currentFragment != null) {
                try {
                    if (((ResultScreenFragment) currentFragment).syncTimerCountDown != null)
                        ((ResultScreenFragment) currentFragment).syncTimerCountDown.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A Test_Started flag keeps each record across back presses. Without it,
            // assessment_recentstate and CRASH_STATE are each wiped, so, for example, a landing
            // page left before starting leaves nothing to resume.
            SharedPreferences preferences = getSharedPreferences("assessment_recentstate", MODE_PRIVATE);
            if (!preferences.getBoolean("Test_Started", false)) {
                SharedPreferences.Editor clearShardPref = preferences.edit();
                clearShardPref.clear();
                clearShardPref.commit();
            }

            SharedPreferences preference = getSharedPreferences("CRASH_STATE", MODE_PRIVATE);
            if (!preference.getBoolean("Test_Started", false)) {
                SharedPreferences.Editor clearShardPref = preference.edit();
                clearShardPref.clear();
                clearShardPref.commit();
            }
            ((IgnitorApplication) getApplicationContext()).testSyncStart = false;
            ((IgnitorApplication) getApplicationContext()).tempFeedbackListener = null;

            releaseWakeLock();
            // finish runs before super.onBackPressed, so the activity is already finishing when
            // the default back handling runs.
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Releases the lock only when it is held and always clears the field, so a second call does
     * nothing more and acquireWakeLock starts from a new lock.
     */
    public void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    /**
     * Creates a new dim-screen wake lock on every call and acquires it with no timeout, so each
     * call must be paired with releaseWakeLock, which OnExamSubmitted, back, exit and onDestroy
     * all call.
     */
    private void acquireWakeLock() {
        PowerManager pManager = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                "Assessment_wake_lock");

        mWakeLock.acquire();

    }

    /**
     * Reads the battery fraction off the UI thread, builds the matching message, and when the
     * message is non-empty posts showDialog to the UI thread, since dialogs must be shown there.
     */
    private class BatteryThread extends Thread {
        @Override
        public void run() {
            double batteryLevel = getBatteryInfo();

            batteryMsg = getBatteryMessage(batteryLevel);

            if (!batteryMsg.isEmpty()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            } else {
                Log.d("batteryMsg", "batteryMsg : " + batteryMsg);
            }
        }

    }

    /**
     * Uses whatever batteryImg was set last, so for an almost-dead reading the icon is the one
     * getBatteryInfo chose.
     */
    private void showDialog() {
        BatteryDialog dialog = new BatteryDialog(this, batteryMsg, batteryImg);
        dialog.show();
    }

    /**
     * Picks a required battery fraction from the test length in minutes. It is 90% at 240 minutes
     * or more, then drops ten points per band (210, 180, 150, 120, 90, 60, 30, 15 minutes) down to
     * 10%. A level at or below the requirement gives a warning with the red icon, and a level
     * above it gives a ready message. For example, a 100-minute test at level 0.35 falls in the
     * 90-minute band, and since 0.35 <= 0.4 the 40% warning is returned.
     */
    private String getBatteryMessage(double batteryLevel) {
        String message = "";
        DecimalFormat df = new DecimalFormat("0.00");
        if (mtime >= 240) {
            if (batteryLevel <= 0.9) {
                message = "Battery level is less than the required 90%.\n"
                        + "Device is now at " + df.format(batteryLevel * 100)
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else if (batteryLevel > 0.9) {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 90%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 210) {
            if (batteryLevel <= 0.8) {
                message = "Battery level is less than the required 80%.\n"
                        + "Device is now at " + batteryLevel * 100 + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 80%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 180) {
            if (batteryLevel <= 0.7) {
                message = "Battery level is less than the required 70%.\n"
                        + "Device is now at " + batteryLevel * 100 + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 70%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 150) {
            if (batteryLevel <= 0.6) {
                message = "Battery level is less than the required 60%.\n"
                        + "Device is now at " + batteryLevel * 100 + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 60%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 120) {
            if (batteryLevel <= 0.5) {
                message = "Battery level is less than the required 50%.\n"
                        + "Device is now at " + batteryLevel * 100 + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 50%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 90) {
            if (batteryLevel <= 0.4) {
                message = "Battery level is less than the required 40%.\n Device is now at "
                        + batteryLevel * 100
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 40%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 60) {
            if (batteryLevel <= 0.3) {
                message = "Battery level is less than the required 30%.\n Device is now at "
                        + batteryLevel * 100
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 30%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 30) {
            if (batteryLevel <= 0.2) {
                message = "Battery level is less than the required 20%.\n Device is now at "
                        + batteryLevel * 100
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 20%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else if (mtime >= 15) {
            if (batteryLevel <= 0.1) {
                message = "Battery level is less than the required 10%.\n Device is now at "
                        + batteryLevel * 100
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 10%. Test is for "
                        + mtime + " min. All set to go!";
            }
        } else {
            // Tests shorter than 15 minutes, including a zero or negative mtime, are handled here.
            // A level above 2.5% and up to 10% gives a warning. A level of 2.5% or less gives the
            // almost-dead message without changing batteryImg, and this includes the -1 returned
            // for an unknown level. A level above 10% is reported as ready, with "unlimited time"
            // when mtime is zero or less.
            if (batteryLevel > 0.025 && batteryLevel <= 0.1) {
                message = "Battery level is less than the required 10%.\n Device is now at "
                        + batteryLevel * 100
                        + "%.\n"
                        + "Device might not last throughout this test.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.\n";
                batteryImg = R.drawable.battery_red;
            } else if (batteryLevel <= 0.025) {
                message = "Battery is almost dead.\n"
                        + "Please keep charger connected.\n"
                        + "To help keep battery usage low, you can reduce brightness of device in Settings.";
            } else if (mtime <= 0) {
                message = "Battery is at "
                        + df.format(batteryLevel * 100)
                        + "%, greater than required 10%. "
                        + "The test is for unlimited time. All set to go!";
            } else {
                message = "Battery is at " + df.format(batteryLevel * 100)
                        + "%, greater than required 10%. The test is for "
                        + mtime + " min. All set to go!";
            }
        }

        return message;
    }

    /**
     * Registers a null receiver for ACTION_BATTERY_CHANGED, which returns the last sticky
     * broadcast without subscribing. It returns level/scale as a fraction, for example 45/100
     * gives 0.45, or -1 when either extra is missing or scale is zero.
     */
    private double getBatteryInfo() {
        double batteryLevel = -1;
        Intent batteryIntent = AssessmentApplicationActivity.this
                .getApplicationContext().registerReceiver(
                        null,
                        new IntentFilter(
                                Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent
                .getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        if (level >= 0 && scale > 0) {
            batteryLevel = (double) level / (double) scale;
        }

        // Icon bands: green from 0.7, orange from 0.25, and red below 0.25, which includes the -1
        // unknown case.
        if (batteryLevel >= 0.7) {
            batteryImg = R.drawable.battery_green;
        } else if (batteryLevel >= 0.25) {
            batteryImg = R.drawable.battery_orange;
        } else {
            batteryImg = R.drawable.battery_red;
        }

        return batteryLevel;

    }

    @Override
    public void onDestroy() {
        releaseWakeLock();
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected String getFileType() {
        return "zip";
    }

    /**
     * Requires that populateFragmentForTest has already created the test fragment; before that,
     * assessmentFragment is null.
     */
    public String getTestRemainingTime() {
        return assessmentFragment.getTestRemaniningTime();
    }

    @Override
    protected void onResume() {

        super.onResume();
        boolean newAssessment = true;

        if (this.handler != null
                || ((IgnitorApplication) getApplicationContext()).getHandler() != null) {
            if (contentId != null
                    && (this.handler == null || contentId.equalsIgnoreCase(this.handler
                    .getContentId()))) {
                newAssessment = false;
            }
        }

        // The flag is read again on every resume, so an intent delivered through onNewIntent can
        // switch the mode here.
        if (getIntent() != null && getIntent().getExtras() != null) {
            launch_explanations = getIntent().getExtras().getBoolean(
                    "LAUNCH_EXPLANATIONS", false);
        }
        if (newAssessment && currentFragment == null) {

            if (!launch_explanations) {
                populateLandingPageFragment();
            } else {
                String displayName = "";
                SharedPreferences preferences = getSharedPreferences(
                        "assessment_recentstate", MODE_PRIVATE);
                if (preferences.contains("FILEPATH")
                        && preferences.contains("CONTENT_ID")) {
                    final ResumePageDialog resumeDialog = new ResumePageDialog(
                            mActivity);
                    resumeDialog.show();
                    resumeDialog.setCanceledOnTouchOutside(false);
                    resumeDialog.setCancelable(true);
                    resumeDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    if (preferences.contains("DISPLAY_NAME")) {
                        displayName = preferences.getString(
                                "DISPLAY_NAME", "");
                    }
                    resumeDialog
                    .headerText
                    .setText("Assessment "
                            + displayName
                            + " is already ongoing \n Please go back and resume "
                            + displayName + " assessment");
                    resumeDialog.login.setVisibility(View.GONE);
                    resumeDialog.noteText.setVisibility(View.GONE);
                    resumeDialog.loginCancel.setText("Go Back");
                    resumeDialog.loginCancel
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(
                                    mActivity,
                                    "Please launch the last unattempted test",
                                    Toast.LENGTH_LONG).show();
                            mActivity.finish();

                        }
                    });
                    return;
                } else {

                    resultScreenFragment = new ResultScreenFragment(handler,
                            getIntent().getExtras(), parser);
                    FragmentTransaction transaction;
                    try {
                        manager = getFragmentManager();
                        transaction = manager.beginTransaction();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        manager = getFragmentManager();
                        transaction = manager.beginTransaction();
                    }
                    transaction.replace(android.R.id.content,
                            resultScreenFragment);
                    currentFragment = resultScreenFragment;
                    transaction.commit();
                }
            }
        } else {
            if (currentFragment != null
                    && currentFragment instanceof AssessmentFrameworkFragment) {
                // Mode 1 is the value populateFragmentForTest sets, so only a running test
                // restarts its timer here; onPause cancelled that countdown when the app went to
                // the background.
                if (handler != null && handler.getMode() == 1) {
                    ((AssessmentFrameworkFragment) currentFragment)
                    .startTestTimer(true);
                }
            }
        }
        // When the application holds a handler and a parser and its exam mode is 3, the result
        // screen replaces whatever is showing. That screen is built from this activity's own
        // handler and parser fields.
        if (((IgnitorApplication) getApplicationContext()).getHandler() != null
                && ((IgnitorApplication) getApplicationContext())
                .getParser() != null
                && ((IgnitorApplication) getApplicationContext())
                .getExamMode() == 3) {
            resultScreenFragment = new ResultScreenFragment(handler,
                    getIntent().getExtras(), parser);
            FragmentTransaction transaction;
            try {
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
            }
            transaction.replace(android.R.id.content, resultScreenFragment);
            currentFragment = resultScreenFragment;
            transaction.commit();
        }
    }

    /**
     * Automatic sign-in used when exactly one user is registered. It shows the progress dialog,
     * marks the stored ID as logged in on a background thread, then dismisses the dialog and
     * continues with initiateTest on the UI thread. mProgDialog must exist before execute is
     * called.
     */
    class SignInAsyncTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPostExecute(Boolean result) {
            mProgDialog.dismiss();
            super.onPostExecute(result);
            initiateTest();
        }

        @Override
        protected void onPreExecute() {
            mProgDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            long id =  -1;
            for (UserEntry user : UserEntry.getUsers(AssessmentApplicationActivity.this)) {
                if (!DeviceUtils.getAltelinID(mActivity, "AssessmentApplication 2").equalsIgnoreCase(
                                "ES-unregistered")) {
                    id = user.section_id;
                    if (id < 0) { //Invalid Section
                    } else if (id == 0) { //Default Section
                    } else { //Other Sections
                    }
                }
            }
            // Login status is written for the ID returned by DeviceUtils rather than for any
            // particular user from the loop above.
            UserStatusEntry.setLoginStatus(AssessmentApplicationActivity.this,
                    DeviceUtils.getAltelinID(mActivity, "AssessmentApplication 3"), true);
            return false;
        }

    }

    /**
     * Chooses how the user is identified. A service-tab launch or a requested ID always shows the
     * login dialog. Otherwise exactly one registered user signs in automatically through
     * SignInAsyncTask, and any other count of registered users falls through to the dialog.
     */
    private void askForAltelinID() {
        if (requestUserID || isFromServiceTab) {
        } else if (DeviceUtils.getNumOfRegUsers(this) == 1) {
            mProgDialog = new ProgressDialog(this);
            mProgDialog.setMessage("Initialising...");
            mProgDialog.setCancelable(false);
            SignInAsyncTask mSignInAsyncTask = new SignInAsyncTask();
            mSignInAsyncTask.execute(new String[] { "" });
            return;
        }
        loginDialog = new LoginPageDialog(this);
        loginDialog.show();
        loginDialog.setCancelable(false);
        loginDialog.login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String altelinId = loginDialog.userId.getText().toString();
                // The ID must be E and S, each in either case, then a dash and exactly five
                // digits. For example, Es-01234 matches, while ES-1234 and ES-012345 do not,
                // because matches() requires the whole string to fit.
                final Pattern pattern1 = Pattern
                        .compile("[Ee][Ss]-[0-9][0-9][0-9][0-9][0-9]");
                final Matcher matcher1 = pattern1.matcher(altelinId);
                final Animation shakeAnimation = AnimationUtils
                        .loadAnimation(
                                AssessmentApplicationActivity.this,
                                R.anim.shake);

                // A blank entry and a format mismatch give the same error, shake animation and
                // focus.
                if (altelinId == null || altelinId.trim().equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shakeAnimation);
                            loginDialog.userId.setError(
                                    "Invalid Learnia ID! (Ex: ES-xxxxx)", null);
                        }
                    });
                } else if (!matcher1.matches()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shakeAnimation);
                            loginDialog.userId.setError(
                                    "Invalid Learnia ID! (Ex: ES-xxxxx)", null);
                        }
                    });
                } else if (!isPrimaryUser(altelinId)) {
                    // An ID with no UserEntry is accepted only for service-tab or requested-ID
                    // sessions. It then becomes the login ID, its user status row is inserted or
                    // updated, and the test starts. In the normal flow such an ID is refused as
                    // not a primary user.
                    Log.d(
                            "!isPrimaryUser(altelinId)",
                            "requestUserID || isFromServiceTab " + requestUserID
                            + " " + isFromServiceTab);
                    if (requestUserID || isFromServiceTab) {
                        Log.d("PRIMARY USER", "PRIMARYYYYYYYYYYYY");
                        userLoginId = altelinId;
                        final UserStatusEntry mUser = new UserStatusEntry(
                                altelinId, altelinId, -1, 0);
                        updateUserStatus(mUser);
                        loginDialog.dismiss();
                        initiateTest();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginDialog.userId.requestFocus();
                                loginDialog.userId
                                .setAnimation(shakeAnimation);
                                loginDialog.userId.setError(
                                        "Not a primary user", null);
                            }
                        });
                    }
                } else {
                    // A registered ID is marked as logged in only in the normal flow; service-tab
                    // and requested-ID sessions leave login status as it was.
                    if (!requestUserID && !isFromServiceTab) {
                        UserStatusEntry.setLoginStatus(((Context) AssessmentApplicationActivity.this), altelinId, true);
                    }
                    initiateTest();
                    loginDialog.dismiss();
                }

            }

        });

        loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the cancel so that onPause and onStop skip their cleanup while the
                // activity finishes.
                finishActivity = true;
                finish();
            }
        });
    }

    /**
     * Reuses the login dialog as a password prompt. The entered text must equal the paper's
     * password exactly, including case and spaces, and a blank entry is rejected first. A match
     * either redirects or calls continueParsing before the dialog closes, and cancel dismisses the
     * dialog and finishes.
     */
    private void askForPassword(final Bundle extras) {
        final String password = parser.getTestPassword();

        loginDialog = new LoginPageDialog(this);
        loginDialog.show();
        loginDialog.setCancelable(false);
        loginDialog.header.setText("Please Enter Password to Continue");
        loginDialog.login.setText("Take Test");
        loginDialog.userId.setHint("xxxxxxxxxxxxxxx");
        loginDialog.login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String enteredPassword = loginDialog.userId.getText()
                        .toString();
                final Animation shakeAnimation = AnimationUtils
                        .loadAnimation(
                                AssessmentApplicationActivity.this,
                                R.anim.shake);

                if (enteredPassword == null
                        || enteredPassword.trim().equals("")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shakeAnimation);
                            loginDialog.userId.setError(
                                    "Please enter your password", null);
                        }
                    });
                } else if (password.equals(enteredPassword)) {
                    // isRedirect comes from the first parse in initiateTest, so a protected
                    // redirect paper is never reparsed by continueParsing.
                    if (isRedirect) {
                        handleRedirectToOpenFormatApp();
                    } else {
                        continueParsing(extras);
                    }
                    loginDialog.dismiss();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shakeAnimation);
                            loginDialog.userId.setError("Incorrect Password",
                                    null);
                        }
                    });
                }
            }

        });

        loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                finish();
            }
        });
    }

    private void updateUserStatus(UserStatusEntry mUser) {
        String altelinID = mUser.getAltelin_id();
        // Upserts by ID: inserts a row when getUser finds none for this ID, and otherwise updates
        // the rows whose altelin_id matches.
        if (UserStatusEntry.getUser(AssessmentApplicationActivity.this, altelinID) == null) {
            getContentResolver().insert(
                    UserStatusEntry.CONTENT_URI,
                    UserStatusEntry.getContentValues(mUser));
        } else {
            getContentResolver().update(
                    UserStatusEntry.CONTENT_URI,
                    UserStatusEntry.getContentValues(mUser),
                    "altelin_id=?",
                    new String[] { altelinID });
        }
    }


    private boolean isPrimaryUser(String altelinId) {
        // An ID counts as primary exactly when UserEntry.getUser finds an entry for it.
        if (null == UserEntry.getUser(this, altelinId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Public hook that only finishes the activity, with no wake lock or preference handling.
     */
    public void exitTest() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee222");
        if (!finishActivity) {
            if (parser != null && parser.getIsRedirect()) {
                Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee");
                if (((IgnitorApplication) getApplicationContext())
                        .getHandler() != null) {
                    Log.e("APA", "=================================onpausssssssssssssssssssssseeeeeee111");
                    if (((IgnitorApplication) getApplicationContext())
                            .getExamMode() == 3) {
                        try {
                            if (resultScreenFragment != null && resultScreenFragment.syncTimerCountDown != null) {
                                resultScreenFragment.syncTimerCountDown.cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((IgnitorApplication) getApplicationContext()).testSyncStart = false;
                        ((IgnitorApplication) getApplicationContext()).tempFeedbackListener = null;
                        ((IgnitorApplication) getApplicationContext()).setExamMode(-1);
                        ((IgnitorApplication) getApplicationContext()).setHandler(null);
                        ((IgnitorApplication) getApplicationContext()).setData(
                                null, null, null, null, null);
                        // The application's handler, mode and data are cleared before finishing,
                        // so a later launch does not see mode 3 with a stored handler in onResume.
                        finish();
                    } else if (((IgnitorApplication) getApplicationContext())
                            .getExamMode() == 1) {
                        if (currentFragment != null
                                && currentFragment instanceof LandingPageFragment) {
                            try {
                                if (((LandingPageFragment) currentFragment).resumeDialog != null
                                        && ((LandingPageFragment) currentFragment).resumeDialog
                                        .isShowing()) {
                                    ((LandingPageFragment) currentFragment).resumeDialog
                                    .dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Pausing on the results or explanations screen ends the activity, so it is not
                // kept in the background on those screens.
                if (parser != null
                        && (currentFragment instanceof ExplanationsManagerFragment || currentFragment instanceof ResultScreenFragment)) {
                    finish();
                    return;
                }

                if (currentFragment != null
                        && currentFragment instanceof AssessmentFrameworkFragment) {
                    try {
                        Log.event(
                                getApplicationContext(),
                                "Clicked home button while taking test",
                                EventLogEntry.EventLogType.USER, "Normal Assessment", "");
                        // The countdown is cancelled rather than kept running; onResume restarts
                        // it through startTestTimer when the handler is still in mode 1.
                        try {
                            if (currentFragment != null
                                    && currentFragment instanceof AssessmentFrameworkFragment
                                    && ((AssessmentFrameworkFragment) currentFragment).timerCountDown != null) {
                                ((AssessmentFrameworkFragment) currentFragment).timerCountDown
                                .cancel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentFragment != null
                        && currentFragment instanceof LandingPageFragment) {
                    try {
                        if (((LandingPageFragment) currentFragment).resumeDialog != null
                                && ((LandingPageFragment) currentFragment).resumeDialog
                                .isShowing()) {
                            ((LandingPageFragment) currentFragment).resumeDialog
                            .dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (!finishActivity) {
            if (parser != null) {
                parser.getIsRedirect();
            }
        }
    }
}
