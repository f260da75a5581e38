/*
 * Runs one open-format test session. It reads the test file path and content details from the
 * launching intent, parses the question paper in a background task, and then routes to a login
 * dialog, a landing dialog, the test viewer activity or the result screen, depending on the exam
 * mode held by the application object. onResume drives every entry. When the application already
 * holds a handler for the same content id, parsing is skipped and routing starts at once;
 * otherwise initialiseActivity runs the full setup. A private preferences file named CRASH_STATE
 * records the run in progress; outside explanations mode its values replace the intent's and a
 * resume dialog is offered, and the exit paths clear it.
 */
package com.altelin.openformat.apv.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.dialogs.LandingPageDialog;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;
import com.altelin.ignitor.assessment.api.IQuestionPaperParser;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.openformat.apv.fragments.ResultScreenFragmentOF;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the three result-screen callbacks declared by
 * ResultScreenFragmentOF.IResultScreenInterface; each is handled near the end of the class.
 */
public class OpenFormatExamActivity extends AltelinSecureActivity implements  ResultScreenFragmentOF.IResultScreenInterface {


    /**
     * Application object that holds the parser, handler, exam mode and restart flag across
     * activities. It is null until initialiseActivity assigns it, so the first onResume always
     * falls into the full setup.
     */
    IgnitorApplication applicationInstance;
    /**
     * Test duration read from the parser in prepareBatteryDialog. The battery messages treat it as
     * minutes and pick the required charge from it; zero or less is reported as unlimited time.
     */
    private int mtime;
    protected ProgressDialog progressDialog;

    private IQuestionPaperParser parser;

    /**
     * True for service-tab launches. In that case the intent's user id is stored in the handler,
     * and in mode 1 a login dialog may come before the landing page.
     */
    private boolean isFromServiceTab = false;

    /**
     * Built in callRespectiveFragment from the parsed paper and published to the application.
     * storeInDB and restoreData both act on it, so it must exist before either runs.
     */
    protected IOpenFormatHandler handler;
    private String examType;
    private String displayName;
    private String classType;
    private String contentId;
    private String filePath;
    private String pdfSourceFile;
    private String bookId;
    private String userLoginId;
    /**
     * When true, the run opens in mode 2 and both the crash record and the landing page are
     * skipped.
     */
    private boolean launch_explanations = false;
    /**
     * Passed unchanged to the viewer activity, and to the handler in explanations mode.
     */
    private long last_modified = 0;
    /**
     * Chooses the resume dialog over the start dialog. It is set when initialise restores a crash
     * record, or when onResume reuses the application's handler for a normal run.
     */
    private boolean isResumingAfterCrash = false;

    /**
     * Drawable for the landing-page battery icon. getBatteryInfo picks green, orange or red by
     * level, and getBatteryMessage forces red when the charge is below the test's requirement.
     */
    private int batteryImg;
    private String batteryMsg;


    private FragmentManager manager;

    /**
     * Null whenever no lock is held; acquireWakeLock and releaseWakeLock keep that rule.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Kept as a field so exitTest and populateResultScreenFragment can dismiss it from outside its
     * own listeners.
     */
    LoginPageDialog loginDialog;

    LandingPageDialog landingPageDialog;
    /**
     * Whether a login is required. It is forced true when the device value requestUserID is on;
     * otherwise it comes from the LOGIN_USER extra and defaults to false.
     */
    private boolean mLoginUser = false;
    Intent scheduler_intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the full-screen setup comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);

        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("FILEPATH");

        // Without a test file path nothing can be parsed, so the activity finishes at once; the
        // remaining setup happens in onResume.
        if(filePath == null)
        {
            Log.e("OFT","===========================================null");
            finish();
        }

    }


    /**
     * Set in initialise when the device value requestUserID equals "1" in any case. For
     * service-tab runs it forces the login dialog.
     */
    private boolean requestUserID = false;

    /**
     * Shows the login dialog and wires its two buttons. It is only called from
     * callRespectiveFragment after the handler exists, because a valid id is written straight into
     * the handler.
     */
    private void login() {

        loginDialog = new LoginPageDialog(this);
        loginDialog.show();

        loginDialog.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userIdEntered = loginDialog.userId.getText().toString();

                // Accepts an E and an S in either case, a hyphen and exactly five digits.
                // matches() tests the whole string, so "es-12345" passes, while "ES-1234" and
                // "ES-12345 " with a trailing space fail.
                String ES_RegEX = "[Ee][Ss]-[0-9][0-9][0-9][0-9][0-9]";
                Pattern pattern = Pattern.compile(ES_RegEX);
                Matcher matcher = pattern.matcher(userIdEntered);

                final Animation shake = AnimationUtils.loadAnimation(OpenFormatExamActivity.this,R.anim.shake);

                // Blank input gets the same error as a malformed id. The shake animation and the
                // focus request draw the eye back to the field.
                if ((userIdEntered == null) || (userIdEntered.trim().equals(""))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shake);
                            loginDialog.userId.setError("Invalid Altelin ID! (Ex: ES-xxxxx)",null);
                    }
                    });
                }
                else if (!matcher.matches()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loginDialog.userId.requestFocus();
                            loginDialog.userId.setAnimation(shake);
                            loginDialog.userId.setError("Invalid Altelin ID! (Ex: ES-xxxxx)",null);
                        }
                    });

                } else if (matcher.matches()) {

                    loginDialog.dismiss();
                    loginDialog = null;


                    storeInDB(userIdEntered);

                    populateLandingPageFragment();


                }
            }

        });

        loginDialog.loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling the login forgets the crash record, so the next launch starts fresh
                // instead of offering to resume.
                SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                loginDialog.dismiss();
                exitTest();
            }
        });
    }


    /**
     * Converts the text id to its number and hands it to the handler. The handler field must
     * already be set, and a non-numeric last part makes getUserId throw NumberFormatException.
     */
    private void storeInDB(String userIdEntered) {

        Integer userId = getUserId(userIdEntered);
        handler.setUserIdFromUserLoginDialog(userId);


    }

    // The numeric part after the last "-" of an id like "ES-12345"
    private Integer getUserId(String fullUserId) {

        // Only the last token is kept: "ES-12345" gives 12345 and "ES-00042" gives 42. Input with
        // no tokens leaves "", and parseInt then throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(fullUserId, "-");
        String token = "";

        while (st.hasMoreElements()) {
            token = (String) st.nextElement();
        }

        return Integer.parseInt(token);
    }


    /**
     * Full setup path. It gathers content details from the intent, fills gaps from the content
     * provider and the content id, reconciles them with the crash record, and then starts the
     * background parse. applicationInstance must be set first, because it receives the exam mode
     * here.
     */
    private void initialise() {

        SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);


        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                requestUserID = "1".equalsIgnoreCase(DeviceUtils.getValue(this,"requestUserID"));
                isFromServiceTab = getIntent().getBooleanExtra("IS_FROM_SERVICE_TAB", false);

                if(requestUserID){
                    mLoginUser = true;
                }
                else if(extras.containsKey("LOGIN_USER")) {
                    mLoginUser = getIntent().getExtras().getBoolean("LOGIN_USER");
                }
                else
                {
                    mLoginUser = false;
                }


                if (extras.containsKey("CONTENT_ID")) {
                    contentId = extras.getString("CONTENT_ID");
                }
                if (extras.containsKey("BOOK_ID")) {
                    bookId = extras.getString("BOOK_ID");
                }

                if (extras.containsKey("FILEPATH")) {
                    filePath = extras.getString("FILEPATH");
                }

                if (extras.containsKey("LAUNCH_EXPLANATIONS")) {
                    launch_explanations = extras.getBoolean("LAUNCH_EXPLANATIONS");
                }
                if (extras.containsKey("LAST_MODIFIED")) {
                    last_modified = extras.getLong("LAST_MODIFIED");
                }

                if (extras.containsKey("USER_LOGIN_ID")) {
                    userLoginId = extras.getString("USER_LOGIN_ID");
                }

                if (extras.containsKey("DISPLAY_NAME")) {
                    displayName = extras.getString("DISPLAY_NAME");
                }

                if (extras.containsKey("CLASS_TYPE")) {
                    classType = extras.getString("CLASS_TYPE");
                }



                // Mode 2 is chosen for explanations and mode 1 for a normal run;
                // callRespectiveFragment routes on this value once parsing ends.
                if (launch_explanations) {
                    applicationInstance.setExamMode(2);
                } else {
                    applicationInstance.setExamMode(1);
                }

                // Outside service-tab and login runs, the user id comes from the device, prefixed
                // with "ES-" so it has the same shape as a typed id.
                if (!isFromServiceTab && !mLoginUser) {
					userLoginId = "ES-" + DeviceUtils.getUserID(this, "Open Format");
				}


                // Looks up the content row by its uri. The dynamic table is queried first, and the
                // static table only when the dynamic query returns no cursor or no rows. A row
                // that is found overrides the name and class taken from the extras.
                ContentResolver cr = getContentResolver();
                final String[] projection = {"uri", "class", "name", "extras"};

                try {
                    Cursor result = cr.query(ContentLogicalEntry.DYNAMIC_CONTENT_URI, projection, "uri=? and is_content=?", new String[]{contentId, "true"}, null);

                    if (result == null || (result != null && result.getCount() == 0)) {

                        if (result != null) {
                            result.close();
                        }

                        result = cr.query(ContentLogicalEntry.CONTENT_URI, projection, "uri=? and is_content=?", new String[]{contentId, "true"}, null);

                    }


                    if (result != null) {
                        result.moveToFirst();
                    }

                    if (result.getCount() > 0) {
                        try {
                            displayName = result.getString(result.getColumnIndex("name"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            classType = result.getString(result.getColumnIndex("class"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    if (result != null) {
                        result.close();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }


            // The last path segment of the content id is the fallback display name. For example,
            // "/books/math/quiz7" splits into "", "books", "math", "quiz7", which gives "quiz7".
            String[] parts = contentId.split("/");


            if (displayName == null) {
                if (extras.containsKey("LAUNCH_FILE_DISPLAY_NAME")) {
                    displayName = extras.getString("LAUNCH_FILE_DISPLAY_NAME");
                }

                else
                {
                    displayName = parts[parts.length-1];
                }

            }


            // With no class from the extras or the provider, the class is inferred from the
            // content id path. "/practice-tests/" is tested first, then "/iit/", then "/content/",
            // so an id containing both "/iit/" and "/content/" becomes "assessment-iit".
            if (classType == null) {
                if (extras.containsKey("CLASS_TYPE")) {
                    classType = extras.getString("CLASS_TYPE");
                }

                else if (contentId.contains("/practice-tests/"))
                {
                    classType = "assessment-practice-tests";
                }
                else if (contentId.contains("/iit/"))
                {
                    classType = "assessment-iit";
                }
                else if (contentId.contains("/content/"))
                {
                    classType = "assessment-quiz";
                }
            }


            if (contentId == null) {
                contentId = "Content_Id";
            }



        } catch (Exception e) {

            e.printStackTrace();
        }





        // The crash record is ignored in explanations mode. Otherwise a saved record means an
        // unfinished run: in either branch its values replace the intent's and the resume dialog
        // will be shown. With no record, the current run is written as the new record and the
        // application's restart flag is cleared.
        if (!launch_explanations) {

            if (settings.contains("FILEPATH")) {

                String fPath = settings.getString("FILEPATH", "filePath");


                Log.e("OFE","##"+fPath+"##"+filePath+"##"+userLoginId+"##"+settings.getString("USER_LOGIN_ID", "ES-xxxx"));

                if (fPath.equals(filePath) && userLoginId.equalsIgnoreCase(settings.getString("USER_LOGIN_ID", "ES-xxxx")) ) {
                    filePath = settings.getString("FILEPATH", "filePath");
                    contentId = settings.getString("CONTENT_ID", "contentId");
                    displayName = settings.getString("DISPLAY_NAME", "displayName");
                    classType = settings.getString("CLASSTYPE", "");
                    examType = settings.getString("EXAMTYPE", "");
                    userLoginId = settings.getString("USER_LOGIN_ID", "ES-xxxx");
                    isResumingAfterCrash = true;


                }

                else {

                    filePath = settings.getString("FILEPATH", "filePath");
                    contentId = settings.getString("CONTENT_ID", "contentId");
                    displayName = settings.getString("DISPLAY_NAME", "displayName");
                    classType = settings.getString("CLASSTYPE", "");
                    examType = settings.getString("EXAMTYPE", "");
                    userLoginId = settings.getString("USER_LOGIN_ID", "ES-xxxx");
                    isResumingAfterCrash = true;
                    Log.e("OFE1","########################"+isResumingAfterCrash+"###########");

                }
            }

            else {
                // clear() drops stale keys before the new record is written, and commit() writes
                // synchronously, so the record is stored before parsing starts.
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.putString("FILEPATH", filePath);
                editor.putString("CONTENT_ID", contentId);
                editor.putString("DISPLAY_NAME", displayName);
                editor.putString("CLASSTYPE", classType);
                editor.putString("EXAMTYPE", examType);
                Log.e("OFE","##$$"+userLoginId+"&&&"+filePath);
                editor.putString("USER_LOGIN_ID", userLoginId);
                editor.putBoolean("IS_FROM_SERVICE_TAB", isFromServiceTab);
                editor.commit();
                isResumingAfterCrash = false;
                applicationInstance.setRestartPDF(false);
            }
        }

        // Parsing runs off the main thread, and its onPostExecute continues to
        // callRespectiveFragment, so routing always waits for the parse.
        etxParserTask = new ETXParserAsyncTask();

        etxParserTask.execute();
        Log.e("OFE2","########################"+"=========================###########"+"11");


    }


    /**
     * The parser's times are in seconds, so the current time is divided by 1000 for the comparison
     * and the stored times are multiplied by 1000 for formatting. The window is enforced only when
     * both times are positive. A run before the start or after the end shows a toast, clears the
     * crash record and exits, and the method returns false.
     */
    private boolean checkForTestSTART_ENDTime() {
        long current_time = System.currentTimeMillis();

        Context context = getApplicationContext();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");

        long end_date = parser.getTestEndTime();
        long start_date = parser.getTestStartTime();

        if (start_date > 0 && end_date > 0) {
            if (start_date > (current_time / 1000)) {
                Toast.makeText(context, "Test starts at " + sdf.format(new Date(start_date * 1000)), Toast.LENGTH_SHORT).show();
                SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                exitTest();

                return false;
            } else if (end_date < (current_time / 1000)) {

                Toast.makeText(context, "Test expired at " + sdf.format(new Date(end_date * 1000)), Toast.LENGTH_SHORT).show();

                SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();
                exitTest();

                return false;
            }
        }

        return true;
    }

    /**
     * Binds the application object before initialise, which needs it to set the exam mode and to
     * store the parsed data.
     */
    public void initialiseActivity() {

        applicationInstance = (IgnitorApplication)getApplication();

        initialise();

    }


    /**
     * Replacing the stored intent makes the onResume that follows read the new launch's extras
     * instead of the first launch's.
     */
    @Override
    public void  onNewIntent (Intent intent){

        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Entry point for every showing of the activity. It re-reads the intent, then either reuses
     * the application's parser and handler for the same content or runs the full setup.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("FILEPATH");
        contentId = bundle.getString("CONTENT_ID");
        userLoginId = bundle.getString("USER_LOGIN_ID");

        try
        {
            // IS_FROM_SERVICE_TAB may arrive as the text "true" or "false" or as a boolean. The
            // two guarded reads accept either type, and each try block keeps a failed read from
            // stopping the resume.
            if(bundle.containsKey("IS_FROM_SERVICE_TAB") && bundle.get("IS_FROM_SERVICE_TAB").getClass() == String.class)
            {
                isFromServiceTab = bundle.getString("IS_FROM_SERVICE_TAB").equalsIgnoreCase("true");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if(bundle.containsKey("IS_FROM_SERVICE_TAB") && bundle.get("IS_FROM_SERVICE_TAB").getClass() != String.class)
            {
                isFromServiceTab = bundle.getBoolean("IS_FROM_SERVICE_TAB", false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Empty defaults keep the later equals and equalsIgnoreCase calls from meeting null. A
        // missing user id falls back to the device id, as in initialise.
        if (filePath == null) {
            filePath = "";
        }
        if (contentId == null) {
            contentId = "";
        }
        if (userLoginId == null|| userLoginId.isEmpty()) {
			userLoginId = "ES-" + DeviceUtils.getUserID(this, "Open Format");
		}

        launch_explanations = bundle.getBoolean("LAUNCH_EXPLANATIONS", false);

        // A result screen left over from an earlier pass is removed so routing starts from the
        // plain layout; populateResultScreenFragment adds it again if mode 3 still holds.
        manager = getFragmentManager();


        FragmentTransaction transaction = manager.beginTransaction();

        Fragment myFrag = manager.findFragmentByTag("ResultScreenFragment");

        if (myFrag != null){
            transaction.remove(myFrag);
            transaction.commit();
        }


        SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);

        boolean initializeactivity = false;

      Log.e("OnResume", "---------------------------------------------222::" + (settings.contains("FILEPATH") && userLoginId.equalsIgnoreCase(settings.getString("USER_LOGIN_ID", "ES-xxxx")) && !(settings.getString("FILEPATH", "filePath").equals(filePath))) + "::");

        // A handler on the application means a test was already set up in this process. If its
        // content id matches the intent's (ignoring case), the parse is skipped; a different id,
        // or no handler at all, forces the full setup.
        if (applicationInstance != null && applicationInstance.getHandler() != null) {
            parser = applicationInstance.getParser();
            handler = applicationInstance.getHandler();

            if(handler != null && !isFromServiceTab)
            {
                ((OpenFormatHandler) handler).takeUserIdFromState = false;
            }

            if(isFromServiceTab && userLoginId != null && !userLoginId.isEmpty())
            {
                storeInDB(userLoginId);
            }


            String handlerContentID = handler.getContentID();
            if (contentId == null || !handlerContentID.equalsIgnoreCase(contentId)) {
                Log.e("OnResume", "---------------------------------------------application instance not null handler id----::initialiseactivity::true::" + userLoginId + "::" + handlerContentID + ":::intentcontent::" + contentId);
                initializeactivity = true;
            }
            else {
                Log.e("OnResume", "---------------------------------------------application instance not null handler id is same----::initialiseactivity::false::" + userLoginId + "::" + handlerContentID + ":::intentcontent::" + contentId);

            }

        } else {
            initializeactivity = true;
            Log.e("OnResume", "---------------------------------------------application instance null----::initialiseactivity::true::" + userLoginId);
        }
      Log.e("OnResume", "---------------------------------------------" + launch_explanations + "::initialiseactivity::" + initializeactivity);


        if (initializeactivity)
        {
            initialiseActivity();
            Log.e("OnResume", "---------------------------------------------" + "######"+applicationInstance.getExamMode());
        }

        else {
            // On reuse, the mode is reset to 2 for explanations, or to 1 with the resume dialog
            // for a normal run. The reset does not happen once the run has reached mode 3, which
            // routes back to the result screen.
            if (launch_explanations) {
                if (applicationInstance != null && applicationInstance.getExamMode() != 3) {
                    applicationInstance.setExamMode(2);
                }
            } else {
                if (applicationInstance != null && applicationInstance.getExamMode() != 3) {
                    isResumingAfterCrash = true;
                    applicationInstance.setExamMode(1);
                }
            }

            callRespectiveFragment();
        }


    }


    private ETXParserAsyncTask etxParserTask = null;


    /**
     * Routes on the application's exam mode after parsing or on reuse. Except in mode 3, it first
     * builds a fresh handler from the current parser and publishes both to the application, so in
     * mode 3 the handler of the finished run is kept.
     */
    private void callRespectiveFragment() {

        Log.e("Respective Fragment","#########################################"+launch_explanations+"::"+ applicationInstance.getRestartPDF()+"::"+mLoginUser+";;"+requestUserID+":::"+applicationInstance.getExamMode()+":::3");

        if(applicationInstance.getExamMode()!=3) {
            applicationInstance.setParser(parser);
            applicationInstance.setRestartPDF(false);
            handler = new com.altelin.openformat.apv.handler.OpenFormatHandler(this,parser, classType, pdfSourceFile, contentId, bookId);

            if(isFromServiceTab == true && userLoginId != null && !userLoginId.isEmpty())
            {
                storeInDB(userLoginId);
            }

            applicationInstance.setHandler(handler);
        }

        // Login runs store the intent's user id in the handler; the try block keeps a malformed id
        // from stopping the routing.
        try
        {
            if(mLoginUser == true)
            {
                storeInDB(userLoginId);
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }


        // Saved answers are restored only for a normal run in mode 1, not in explanations mode,
        // and only for the same file named in the crash record.
        SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);

        if (settings.contains("FILEPATH") && applicationInstance.getExamMode()==1) {
            String fPath = settings.getString("FILEPATH", "filePath");
            if (fPath.equals(filePath) && !launch_explanations) {
                ((OpenFormatHandler) handler).restoreData();
            }
        }

        // When the application's restart flag is set, the viewer opens directly without the
        // landing page; the flag is cleared first so it acts only once.
        if( applicationInstance.getRestartPDF())
        {
            Log.e("API","&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&restartpdf");

                applicationInstance.setRestartPDF(false);
                loadAssessmentFragmentActivity();
        }

        else if(applicationInstance.getExamMode() ==1)
        {
            Log.e("API","&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&------not------restartpdf");

            // Service-tab runs that need a login, through the device value or the LOGIN_USER
            // extra, show the login dialog, which opens the landing page after a valid id. Every
            // other mode 1 run goes straight to the landing page.
            if(isFromServiceTab) {

                if(requestUserID == false && mLoginUser == false)
                {
                    populateLandingPageFragment();
                }
                else
                {
                    login();
                }
            }
            else
            {
                populateLandingPageFragment();
            }
        }

        else if(applicationInstance.getExamMode()== 2)
        {

           // Only an explanations launch passes its flag and file time to the application and the
           // handler before the viewer opens.
           if(launch_explanations) {

               applicationInstance.setIsFromExplanations(launch_explanations);
               handler.setLastModified(last_modified);
           }

            loadAssessmentFragmentActivity();
        }

       else if(applicationInstance.getExamMode()==3)
        {
            Log.e("OFEA","===========================================loading result screen fragment");
            populateResultScreenFragment();
        }


        else if(applicationInstance.getExamMode()==4 )
        {
            exitTest();
        }

    }


    /**
     * Starts the test viewer. The wake lock keeps the screen on, dimmed, until back is pressed or
     * the result screen appears. The start broadcast carries FLAG_INCLUDE_STOPPED_PACKAGES, so
     * receivers in stopped packages still get it.
     */
    public void loadAssessmentFragmentActivity() {

        if(landingPageDialog != null) {
            if (landingPageDialog.isShowing()) {
                landingPageDialog.dismiss();
            }
        }

        acquireWakeLock();

        Intent intent = new Intent();
        intent.setAction("com.altelin.openformat.start.test");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);


        Intent i = new Intent(this, OpenFileActivity.class);
        i.setAction(Intent.ACTION_MAIN);

        String[] path = filePath.split("/");

        // Directory of the test file, with a trailing "/"
        String base = "";
        // Splitting "/sdcard/tests/paper.xml" gives "", "sdcard", "tests", "paper.xml". Joining
        // all but the last part with "/" yields "/sdcard/tests/", and the leading empty part
        // restores the root slash. A path with no "/" gives an empty base.
        for (int p = 0; p < path.length - 1; p++) {
            base = base + path[p] + "/";

        }

        // The PDF named inside the paper is looked up beside the test file; for example,
        // "paper.pdf" becomes "/sdcard/tests/paper.pdf".
        String pdfPath = base + pdfSourceFile;


        Log.e("OFEA", "-------------------------------" + pdfPath);
        i.putExtra("pdf_path", pdfPath);
        i.putExtra("path", filePath);

        i.putExtra("data",i.getData());
        i.putExtra("scheme", "file");
        i.putExtra("PDFSrc", pdfSourceFile);

        i.putExtra("last_modified", last_modified);

        startActivity(i);

    }


    /**
     * Shows the start or resume dialog. In mode 1 the test window is checked first; a failed check
     * has already cleared the record and finished the activity, so nothing is shown.
     */
    private void populateLandingPageFragment() {

        Log.e("LPF","###################################@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@2");
        if(applicationInstance.getExamMode() == 1)
        {
            if(!checkForTestSTART_ENDTime())
                return;
        }



        if(landingPageDialog != null) {
            if (landingPageDialog.isShowing()) {
                landingPageDialog.dismiss();
            }
        }

        if(isResumingAfterCrash) {

            populateResumingLandingPage();
        }
        else {

            populateStartingLandingPage();

        }


        // Leaving from the landing page drops the crash record, so this run will not be offered
        // for resume later.
        landingPageDialog.exitTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                landingPageDialog.dismiss();

                SharedPreferences settings = getSharedPreferences("CRASH_STATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.commit();

                exitTest();
            }
        });

        // Taking the test dismisses the dialog and starts the viewer activity.
        landingPageDialog.takeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                landingPageDialog.dismiss();

                loadAssessmentFragmentActivity();

            }
        });

        // The dialog cannot be cancelled, so back cannot close it and leave the activity without a
        // dialog; the user must press one of its buttons.
        landingPageDialog.setCancelable(false);

    }

    /**
     * prepareBatteryDialog sets batteryImg as a side effect, so it must run before the dialog is
     * built with that image. Every band in getBatteryMessage produces text, so the plain
     * constructor is reached only on an empty message.
     */
    private void populateStartingLandingPage() {

        batteryMsg= prepareBatteryDialog();

        if (!batteryMsg.isEmpty()) {
            landingPageDialog = new LandingPageDialog(this, batteryMsg, batteryImg);
        }else {

            landingPageDialog = new LandingPageDialog(this);
        }

        landingPageDialog.show();
        landingPageDialog.batteryImageView.setVisibility(View.VISIBLE);
        landingPageDialog.message_Battery.setVisibility(View.VISIBLE);
        landingPageDialog.takeTest.setText("Start test");

        landingPageDialog.exitTest.setVisibility(View.VISIBLE);
        landingPageDialog.exitTest.setText("Maybe later");

        landingPageDialog.message.setText("Do you want to take this test?");

    }

    /**
     * Battery details and the exit button are hidden, so resuming is the only choice offered. Any
     * earlier dialog is dismissed first, and a failed dismiss is only logged.
     */
    private void populateResumingLandingPage() {

        try {
            if (landingPageDialog != null) {
                landingPageDialog.dismiss();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        landingPageDialog = new LandingPageDialog(this);
        landingPageDialog.show();

        landingPageDialog.batteryImageView.setVisibility(View.GONE);
        landingPageDialog.message_Battery.setVisibility(View.GONE);
        landingPageDialog.takeTest.setText("Resume Test");

        landingPageDialog.exitTest.setVisibility(View.GONE);

        landingPageDialog.message.setText("Sorry, the application crashed unexpectedly. Don't worry, we've saved all your data. You can continue with your test");
    }


    /**
     * Ends the running test on screen. Dialogs are dismissed, the wake lock is released and the
     * end broadcast is sent before the result fragment replaces the content view. onResume looks
     * up the tag "ResultScreenFragment" to remove it, and commitAllowingStateLoss lets this run
     * after the activity's state was saved, where commit would throw.
     */
    public void populateResultScreenFragment() {


        if(landingPageDialog != null) {
            if (landingPageDialog.isShowing()) {
                landingPageDialog.dismiss();
            }
        }

        Log.e("OFEA","===========================================loading result screen fragment1111");


        if(loginDialog != null)
        {
            if(loginDialog.isShowing())
            {
                loginDialog.dismiss();
            }
        }

        releaseWakeLock();

        Intent intent = new Intent();
        intent.setAction("com.altelin.openformat.end.test");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(intent);


        manager = getFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        Fragment resultScreen = new ResultScreenFragmentOF();
        transaction.replace(android.R.id.content, resultScreen, "ResultScreenFragment");

        transaction.commitAllowingStateLoss();
    }


    /**
     * Any lock already held is released first, so repeated starts never stack locks.
     * SCREEN_DIM_WAKE_LOCK keeps the screen on at low brightness.
     */
    private void acquireWakeLock() {
        releaseWakeLock();
        PowerManager mgr = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"OpenFormat_Assessment_wake_lock");
        mWakeLock.acquire();
    }

    /**
     * Releases only a lock that is held and always clears the field, so it may be called when no
     * lock exists, as acquireWakeLock and onBackPressed do.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {

            mWakeLock.release();
        }

        mWakeLock = null;
        if (mWakeLock != null && mWakeLock.isHeld()) {
        }
    }



    /**
     * Sets mode 2, which callRespectiveFragment maps to reopening the viewer; the activity is not
     * finished here.
     */
    @Override
    public void onReviewTestOF(boolean finishActivity) {
        applicationInstance.setExamMode(2);
    }

    /**
     * For explanation runs, an activity in another package is started as a new task, with
     * CLEAR_TOP and a root id extra, before this activity finishes. Otherwise the activity simply
     * finishes.
     */
    @Override
    public void onBackToBooksOF() {
        if (launch_explanations) {
            Intent i= new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("ROOTUID", "/Curriculum/Content");
            i.setComponent(new ComponentName("com.mytopicbrowser", "com.mytopicbrowser.SampleHitBooks"));
            startActivity(i);
        }
        exitTest();

    }

    /**
     * Opens a reports dashboard activity in another package as a new task, then finishes this
     * activity.
     */
    @Override
    public void onCheckReportsOF() {

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName("com.schand.mystudygear",
                "com.altelin.common.reports.dashboard.DashboardActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        exitTest();
    }


    /**
     * Needs a parsed paper, because mtime comes from the parser. getBatteryInfo must run before
     * getBatteryMessage, since it sets the default icon that a low reading then overrides.
     */
    private String prepareBatteryDialog(){

        mtime= parser.getTime();

        return getBatteryMessage(getBatteryInfo());

    }


    // val is the battery level as a fraction (0..1); the required level grows with the test duration
    private String getBatteryMessage(double val) {

        String  message = "";

        // "0.00" gives two decimals of the percentage; a level of 0.8 prints as "80.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");



            // Bands are tested from the longest duration down, so the first threshold met decides.
            // The required level is 10% at 15 minutes and 20% at 30, then rises by 10% per 30
            // minutes up to 90% at 240 or more. A level equal to the requirement counts as low.
            // For mtime 100 and level 0.35, the 90 band applies and 0.35 is at most 0.40, so the
            // warning reads "35.00%" and the icon turns red.
            if (mtime >= 240) {

                if (val <= 0.90) {


                    message = "Battery level is less than the required 90%.\nDevice is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }

                else if (val > 0.90) {


                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 90%. Test is for " + mtime + " min. All set to go!";
                }
            }
            else if(mtime >= 210) {

                if (val <= 0.80) {
                    message = "Battery level is less than the required 80%.\nDevice is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 80%. Test is for " + mtime + " min. All set to go!";
                }

            }

                else if(mtime >= 180) {

                if (val <= 0.70) {
                    message = "Battery level is less than the required 70%.\nDevice is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 70%. Test is for " + mtime + " min. All set to go!";
                }

            }


                else if(mtime >= 150) {

                if (val <= 0.60) {
                    message = "Battery level is less than the required 60%.\nDevice is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 60%. Test is for " + mtime + " min. All set to go!";
                }

            }
                else if(mtime >= 120) {

                if (val <= 0.50) {
                    message = "Battery level is less than the required 50%.\nDevice is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 50%. Test is for " + mtime + " min. All set to go!";
                }

                }
                else if(mtime >= 90) {

                if (val <= 0.40) {
                    message = "Battery level is less than the required 40%.\n Device is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 40%. Test is for " + mtime + " min. All set to go!";
                }

                }
                else if(mtime >= 60) {

                if (val <= 0.30) {
                    message = "Battery level is less than the required 30%.\n Device is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 30%. Test is for " + mtime + " min. All set to go!";
                }

            }
                else if(mtime >= 30) {

                if (val <= 0.20) {
                    message = "Battery level is less than the required 20%.\n Device is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 20%. Test is for " + mtime + " min. All set to go!";
                }

            }
                else if(mtime >= 15) {

                if (val <= 0.10) {
                    message = "Battery level is less than the required 10%.\n Device is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }
                else {

                    message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 10%. Test is for " + mtime + " min. All set to go!";
                }

                }

                else
                {
                // Below 15 minutes, including zero or negative durations, the required level is
                // 10%. At or below 2.5%, which also covers the unknown level -1, the almost-dead
                // text is used, and the icon keeps the red that getBatteryInfo chose for that
                // level.
                if (val > 0.025 && val <= 0.10) {
                    message = "Battery level is less than the required 10%.\n Device is now at "+ decimalFormat.format(val * 100.0d) + "%.\nDevice might not last throughout this test.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.\n";
                    batteryImg= R.drawable.battery_red;
                }

            else if (val <= 0.025) {

                message = "Battery is almost dead.\nPlease keep charger connected.\nTo help keep battery usage low, you can reduce brightness of device in Settings.";

            }


                else
                {
                    // A duration of zero or less is reported as unlimited time.
                    if(mtime <= 0) {
                        message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 10%. Test is for unlimited time. All set to go!";
                    }
                    else {

                        message = "Battery is at " + decimalFormat.format(val * 100.0d) + "%, greater than required 10%. The test is for " + mtime + " min. All set to go!";
                    }
                }


                }

        return message;

    }

    // Returns the battery level as a fraction (0..1), or -1 if unknown
    private double getBatteryInfo() {

        // With a null receiver, registerReceiver returns the sticky battery broadcast without
        // registering anything, so there is nothing to unregister.
        Intent intent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        double scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        double level;

        // The level is rawlevel over scale; for example, 45 of 100 gives 0.45. A missing extra
        // (-1) or a zero scale gives -1.
        if (rawlevel >= 0 && scale > 0) {
            level = (double) rawlevel / scale;
        } else {
            level = -1;
        }

        // Icon colour by level: 0.70 and above is green, 0.40 up to 0.70 is orange, and anything
        // lower, including -1, is red.
        if (level >= 0.70) {
            batteryImg = R.drawable.battery_green;
        } else if (level >= 0.40) {
            batteryImg = R.drawable.battery_orange;
        } else {
            batteryImg = R.drawable.battery_red;
        }

        return level;
    }


    @Override
    public void onBackPressed()
    {
        // The wake lock is released before the default back handling, and exitTest then finishes.
        // The crash record is left in place, so a later launch can offer to resume.
        releaseWakeLock();
        super.onBackPressed();
        exitTest();
    }


    /**
     * Does not clear the crash record. Callers that end a run for good clear it before calling.
     */
    public void exitTest() {

        if(loginDialog != null)
        {
            loginDialog.dismiss();
            loginDialog = null;
        }

        finish();

    }



    /**
     * Parses the question paper off the main thread and resolves the class type, exam type and PDF
     * name. The results go into the activity's fields and the application object, for
     * callRespectiveFragment to use on the main thread.
     */
    class ETXParserAsyncTask extends AsyncTask<Void,Void,Void>{

        /**
         * Set by either catch block; onPostExecute reads it to decide between exiting and routing.
         */
        private boolean parseFailed = false;

        /**
         * Runs on the main thread before parsing. The indeterminate dialog cannot be cancelled and
         * blocks input until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {

            Log.e("ETXParser","Setting up testttttttttttttt------------------------------------");
            // Create and show the progress dialog
            progressDialog = new ProgressDialog(OpenFormatExamActivity.this);

            progressDialog.setTitle("Setting up the test");
            progressDialog.setMessage("Please wait.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);

            progressDialog.show();

        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                Log.e("ETXParser","Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=1");

                // Each full setup creates a new parser. The outer catch covers its construction
                // and the inner catch covers reading the file.
                parser = new QuestionPaperParser6(OpenFormatExamActivity.this, filePath, displayName, contentId, bookId);

                try {
                    parser.populateDataFromAnXMLOF();

                    // When no class type is known and the file names no exam type, the parser is
                    // asked to infer one.
                    if ((classType == null || classType.isEmpty()) && parser.getExamType().isEmpty()) {
                        classType = parser.inferExamType();
                    }

                    // A class type from the extras, the content provider or the crash record
                    // overrides the type in the file. The file's own type is used only when
                    // neither is known, and the type inferred from the paper only when the file
                    // names none either.
                    if (classType != null && !classType.isEmpty()) {
                        examType = classType;
                        parser.setExamType(examType);
                    } else if (examType == null || examType.isEmpty()) {
                        examType = parser.getExamType();
                    }


                    // Later joined to the test file's directory in loadAssessmentFragmentActivity
                    // to form the PDF path.
                    pdfSourceFile = parser.getPdfSourceFile();

                    Log.e("OFE", "=================1::::::::::::::::::::" + pdfSourceFile);


                    // Publishes the resolved path, id, name and types of the test to the
                    // application object.
                    applicationInstance.setData(filePath, contentId, displayName, classType, examType);


                    Log.e("ETXParser","Setting up testttttttttttttt++++++++++++++++++++++++++++++++++=2========");

                }catch (Exception e){
                    e.printStackTrace();
                    parseFailed = true;
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                parseFailed = true;
            }


            return null;
        }


        /**
         * Runs on the main thread, where the dialog dismissal, the toast and the routing below
         * must happen.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A failed parse leaves no test to build a handler from; mode 3 keeps its handler.
            if (parseFailed && applicationInstance.getExamMode() != 3) {
                Toast.makeText(getApplicationContext(), "Unable to open the test.", Toast.LENGTH_SHORT).show();
                exitTest();
                return;
            }

            callRespectiveFragment();

        }


    }



    /**
     * Returning false leaves the key event unconsumed, so default key handling continues.
     */
    public boolean onKey(DialogInterface arg0, int keyCode,  KeyEvent event) {
        return false;
    }
}
