package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.dialogs.HintsDialog;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.dialogs.RetakeResumeDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class AssessmentFrameworkFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

    /**
     * Parsed with Color.parseColor in initLayout as the fill of gtIndexButtonInActive, and only
     * the GT build reads it. Being static, a change made through one fragment is seen by every
     * instance.
     */
    public static String gtBlueColor = "#b68bbe";
    /**
     * The six answer option rows, A to F. Each is a RelativeLayout whose child 1 is the label
     * TextView and whose child 0 is a marker that the disableOption methods hide.
     */
    protected RelativeLayout option1, option2, option3, option4, option5, option6;
    protected ImageButton gotoNextQues, gotoPrevQues;
    /**
     * Holds option1 to option6 in order, so position k is option letter 'A' + k;
     * handleOptionsCount shows or hides entries by that position and never looks past six.
     */
    protected ArrayList<View> optionsButtonsList;
    /**
     * Number of questions reported by the parser, set in prepareData. A value of 0 makes
     * onActivityCreated toast and finish instead of building the layout.
     */
    protected int totalQuestions = 0;
    /**
     * Zero-based index of the question on screen into handler.getQuestionData(). navigateQuestions
     * passes each new value to handler.setCurrentIndex so the handler's current object matches
     * this index.
     */
    protected int currentQuestionIndex = 0;
    protected Context mContext;
    /**
     * Sections of the test as parsed, shared statically by all instances and replaced in
     * initLayout. Null or empty means the test has no sections, and most section code checks for
     * that before indexing.
     */
    protected static ArrayList<Section> sectionsList;

    /**
     * Label showing 'Attempted: n / total'; initLayout, navigateQuestions and loadOnResume rewrite
     * it.
     */
    TextView attempted;
    /**
     * Scratch buffer that constructAnswerString and constructAnswerStringMCQTOF reset and fill
     * with comma-terminated choices before tokenize trims it.
     */
    String answerdString = new String();
    int questionFormatType = -1;

    /**
     * Selection state of options A to F. The enableOption and disableOption methods are the only
     * writers and keep each flag in step with its row's look; constructAnswerString reads the
     * flags to build the answer string.
     */
    boolean c1Selected = false;
    boolean c2Selected = false;
    boolean c3Selected = false;
    boolean c4Selected = false;
    boolean c5Selected = false;
    boolean c6Selected = false;

    /**
     * Milliseconds left when the countdown was first set up; -1 means not yet known.
     * startTestTimer only builds a timer while it is -1, and stopQuestionTimer caps counted time
     * at START_TIME plus this value.
     */
    long timeLeftAtStart = -1;
    /**
     * When true, onScroll moves the question ViewFlipper by the scroll distance.
     */
    protected boolean isDragMode = false;
    /**
     * Whole seconds on the current question, recomputed by saveAttemptedAnswer; its one-second
     * minimum decides whether the page is asked for its answer.
     */
    int timeTaken = 0;
    /**
     * Section whose guideline time stopInstructionTimer adds to; set by startInstructionTimer.
     */
    int sectionIndex = 0;
    int sectionsLength = 0;
    int NO_OF_BLINKS = 10;
    /**
     * Base URL, HTML and history URL last loaded for the current question. showQuestionViewDialog
     * replays them into a dialog web view, so each setQuestion branch that loads a page also
     * refreshes all three.
     */
    String urlForDialog = new String();
    String dataForDialog = new String();
    String historyUrlForDialog = new String();

    /**
     * Host activity kept from onAttach; used for SharedPreferences, dialogs, the foreground
     * service and finish().
     */
    private Activity mActivity;
    protected AltelinWebView webView;
    protected AltelinWebView webViewDaD;
    protected ImageButton exitAssessment, btnPrev, btnNext, btnFlag;
    protected Button btnReset, btnShow, btnHint, btnSubmit, btnPause;

    /**
     * Host activity cast in onAttach; told when a test is submitted and when the assessment is
     * left.
     */
    OnExamSubmittedListener mListener;
    /**
     * Answer format version from the parser. '1.0' makes answers option letters and '2.0' makes
     * them option ids; the answer builders add nothing for any other value, so the answer becomes
     * '0'.
     */
    private String versionNumber;

    private Button btnGuidelines;
    /**
     * Slide animation loaded by the navigation helpers according to the direction moved.
     */
    protected Animation anim_2;
    /**
     * Either 'N mins' or 'No Time Limit', set by setTotalTime; showSubmitUiContainer compares it
     * with the latter to decide whether to show the time line.
     */
    private String totaltime;
    /**
     * Last text written by CountDownTimerExam.onTick, shown as the time left in the submit
     * summary.
     */
    private String time;

    View examView;
    /**
     * Source of questions, answers, scoring and the JavaScript bridges. The no-argument
     * constructor leaves it null, which makes onActivityCreated finish the activity.
     */
    IAssessmentHandler handler;
    /**
     * Shows the test or section guidelines while the instruction page is open.
     */
    protected AltelinWebView instructionsWebView;

    /**
     * Seconds spent on each section's guideline page, indexed like sectionsList; submitFully adds
     * each entry to the time of that section's first question.
     */
    private int[] timeSpentOnSectionInstructions;
    /**
     * Set by pauseTest so submitFully reports the test to the handler as paused.
     */
    private boolean isPause = false;
    /**
     * Copied from handler.getIsPaused() in prepareData. While true, onActivityCreated renders no
     * question and initLayout shows the retake/resume dialog, whose buttons load the container.
     */
    private boolean showRetakeResumeDialog = false;
    /**
     * Whether the parser allows pausing; showSubmitDialog uses it to choose the summary mode that
     * keeps the pause button.
     */
    protected boolean isPausedAllowed = false;

    public interface OnExamSubmittedListener {
        public void OnExamSubmitted(boolean isTimeUp);

        public void OnExitAssessment();
    }

    /**
     * Cursor of saved resume data, filled by loadOnResume and closed in its finally block, or on
     * retake.
     */
    Cursor cursorPaused = null;
    int count = 0;
    /**
     * Last dialog opened by showQuestionViewDialog; its web view client reveals the question once
     * the page finishes.
     */
    private QuestionViewDialog questionViewDialog = null;
    /**
     * Web view inside the explanations slider. It holds the same container asset as setEnvironment
     * loads, driven by explanationSliderHandler.
     */
    private AltelinWebView explSliderContentWebView = null;
    /**
     * Bridge for the slider page; also carries stepByStepCount, the index of the last solution
     * step shown.
     */
    private MCQExpSliderHandler explanationSliderHandler = null;

    /**
     * Set by the slider and question-page bridges when their pages finish loading; each of those
     * bridges shows a question only once both flags are true.
     */
    public boolean mathJaxExpSliderLoaded = false;
    public boolean mathJaxQuesLoaded = false;
    /**
     * Set before any navigation that may call spinnerSections.setSelection, so the spinner's
     * onItemSelected knows the change came from code and skips its own navigation. The callback,
     * or navigateQuestions when the selection does not change, clears it.
     */
    protected boolean indexLayoutButtonClicked = false;

    /**
     * Exclusive end index of each section, appended in sectionsList order. navigateQuestions takes
     * the first entry greater than a question index as that question's section. Example: ends 5
     * and 9, question 5 gives section 1.
     */
    protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();

    /**
     * Set by MCQHandler.mathjaxLoaded once the container page is ready. onClick ignores every
     * click until then, submitHere needs it to submit a test, and the watchdog in setEnvironment
     * leaves the screen if it stays false.
     */
    public boolean mathJaxLoaded = false;
    /**
     * Set by the setEnvironment watchdog; submitHere then stops the service and closes the
     * activity instead of submitting.
     */
    public boolean containerLoadTimeOut = false;

    /**
     * Index button backgrounds for the GT build, built in initLayout: inactive fill, active
     * outline and attempted fill.
     */
    public Drawable gtIndexButtonInActive = null;
    public Drawable gtIndexButtonActive = null;
    public Drawable gtAttemptedBG = null;
    /**
     * Number of section guideline buttons inserted into the strip so far while initLayout builds
     * it.
     */
    private int noOfSectionGuidelines = 0;
    private DisplayMetrics displayMetrics = null;
    public boolean firstQuestionRendered = false;
    /**
     * Whether the time-left panel is open; flipped on each press of the clock icon in mode 1.
     */
    private boolean isTimeVisible = false;
    /**
     * Highlight color handed to the pages' CSS and used for backgrounds; initLayout replaces it
     * for the GT build.
     */
    public String themeColor2 = "#3bade2";
    /**
     * Wall-clock milliseconds when the current question's timer started; 0 means none. The
     * navigation guard in onClick, saveAttemptedAnswer and stopQuestionTimer all measure from it.
     */
    public long startQuestionTime = 0L;
    /**
     * Wall-clock milliseconds when the current section's guideline timer started; reset to 0 after
     * each stop.
     */
    public long startInstructionTime = 0L;
    /**
     * True between startQuestionTimer and stopQuestionTimer; while false, stopQuestionTimer adds
     * no time.
     */
    public Boolean isQuestionTimerRunning = false;
    public long endQuestionTime = 0L;
    /**
     * Set once stopWebViewLoading has released the web views.
     */
    public boolean webViewLoadingStopped = false;
    public boolean isFirstAttempt = true;
    /**
     * Counts calls to showHintsSubmitDialog.
     */
    int mStackLevel = 0;
    /**
     * Scroll targets last computed by the scrollHorizontalScroll methods.
     */
    int inflaterScrollWidth = 0;
    int inflaterScrollHeight = 0;

    protected GestureDetector gesturedetector;
    /**
     * Bridge object returned by the handler for page-based formats such as TEMP, MTF, quiz FIB,
     * descriptive, DAD, SS and WS. It is registered as 'handler' on that page's web view and on
     * the question dialog.
     */
    AssessmentHandler.JSHandler handlerJS;
    // Whether webView holds a page other than the container that setEnvironment loads.
    boolean otherPageInWebView;
    /**
     * Scroll container of indexQuestionsLayout, scrolled to keep the current button centred.
     */
    protected HorizontalScrollView inflaterScrollView;
    /**
     * Whether the test details panel is slid out; toggled by the expander in mode 1 and set by
     * navigateQuestions.
     */
    private boolean isTestDetailsExpanded;
    /**
     * Submit dialog; onClick and submitFully check whether it is showing.
     */
    HintsSubmitDialog newHintsSubmitDialog;
    /**
     * The question on screen, refreshed from handler.getQuestionObject() only in prepareData,
     * loadOnResume and navigateQuestions. Saving and timing methods read it, so they must run
     * before navigateQuestions replaces it.
     */
    QuestionSet questionSet;
    /**
     * One entry per section; its selection follows the current question, and picking an entry
     * jumps to that section.
     */
    protected Spinner spinnerSections;
    protected ImageView timeClock;
    private LinearLayout timeLeftView;
    Timer timer;
    /**
     * Exam countdown; replaced by startTestTimer or loadOnResume and cancelled in submitFully.
     */
    public CountDownTimer timerCountDown;
    /**
     * Shows the countdown text, or 'No Time Limit'.
     */
    private TextView timerView;
    private TextView totaltimerView;

    /**
     * Leaves handler null, so onActivityCreated finishes the activity; the framework calls this
     * constructor when it re-creates a fragment.
     */
    public AssessmentFrameworkFragment() {
    }

    /**
     * Builds the screen around the given handler, which must have a parser for onActivityCreated
     * to go on.
     */
    public AssessmentFrameworkFragment(IAssessmentHandler handler) {
        this.handler = handler;
    }

    /**
     * Keeps the activity and its application context, then requires the activity to implement
     * OnExamSubmittedListener; otherwise a ClassCastException naming the activity is thrown and
     * attaching fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mActivity = activity;

        Log.d("OnAttach", "ONATTACH");
        mContext = mActivity.getApplicationContext();

        try {
            mListener = (OnExamSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnExamSubmittedListener");
        }
    }

    /**
     * Returns null when there is no container. The inflated examView is kept and returned on later
     * calls, so its views, listeners and the strip built in initLayout survive the view being
     * requested again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView", "onCreateView");
        if (container == null) {
            return null;
        }
        if (examView != null) {
            return examView;
        }
        examView = inflater.inflate(R.layout.test_disp_mod, container, false);
        return examView;
    }

    /**
     * Hex ARGB string of the details button color; handleForFIBContainer drops its first two
     * characters, the alpha, when styling the Reset button. Example: 0xff336699 gives 'ff336699',
     * used as '#336699'.
     */
    private String resetColor;

    /**
     * Steps run in a fixed order: check the handler, prepare data, build the layout, start the
     * foreground service for some test types, then render. Each later step reads fields set by an
     * earlier one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        resetColor = Integer.toHexString(getResources().getColor(R.color.test_details_button_color));

        // Without a handler or parser nothing can be shown, so the activity is closed.
        if (handler == null || handler.getParser() == null) {
            mActivity.finish();
            return;
        } else {
            versionNumber = handler.getParser().getVersionNumber();
        }

        Log.d("onActivityCreated", "onActivityCreated");
        webViewLoadingStopped = false;
        // prepareData returns 0 only when there are no questions; the else branch then toasts and
        // finishes.
        if (prepareData() > 0) {
            initLayout();
            buttonInitialize(questionSet);

            // In mode 1 the listed test exam types start TestOnFrontService with the activity's
            // intent extras; a failure is only printed and the screen goes on.
            if (handler.getMode() == 1) {
                String examType = handler.getParser().getExamType();
                if (examType.equalsIgnoreCase("assessment-insti-tests")
                        || examType.equalsIgnoreCase("assessment-iit")
                        || examType.equalsIgnoreCase("assessment-practice-tests")
                        || examType.equalsIgnoreCase("assessment-inclass")
                        || examType.equalsIgnoreCase("assessment-olympiad")
                        || examType.equalsIgnoreCase("assessment-end-chapter-tests")
                        || examType.equalsIgnoreCase("assessment-subjective-test")) {
                    try {

                        Bundle bundle = mActivity.getIntent().getExtras();
                        Intent intent = new Intent(mActivity
                                .getApplicationContext(),
                                TestOnFrontService.class);
                        intent.putExtras(bundle);
                        mActivity.startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only modes 1 and 3 render here, and only when no paused attempt is waiting. Mode 1
            // quiz types and mode 3 render at once with setQuestion; other mode 1 types load the
            // container, whose mathjaxLoaded callback shows the first question. Other modes render
            // nothing here.
            if (handler.getMode() == 1 || handler.getMode() == 3) {
                if (!showRetakeResumeDialog) {
                    Log.d("showRetakeResumeDialog", showRetakeResumeDialog + " showRetakeResumeDialog");

                    if (handler.getMode() == 1) {
                        String pattern = handler.getParser().getExamType();
                        if (pattern.equalsIgnoreCase("assessment-end-topic-quiz")
                                || pattern.equalsIgnoreCase("assessment-end-chapter-quiz")
                                || pattern.equalsIgnoreCase("assessment-in-topic-quiz")
                                || pattern.equalsIgnoreCase("assessment-quiz")) {
                            setQuestion();
                        } else { //tests
                            setEnvironment();
                        }
                    } else {
                        setQuestion();
                    }
                }
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(),
                    "No questions listed here", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // Fetched last; the listeners that use it run only on later user events.
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private InputMethodManager inputMethodManager;
    public MCQHandler tempHandler;

    public void setEnvironment() {
        try {
            // Hides all six option rows; a failure here is printed so the page still loads.
            handleOptionsCount(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = "";
        try {
            InputStream inputStream = mContext.getAssets().open("Mcq_Tof/mcq_tof.html");
            // available() is taken as the full asset length and the whole asset is read in one
            // call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            str = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String relPath = "file:///" + handler.getRelativePath();

        // Registered before the load so the page can call into tempHandler from its first script.
        webView.addJavascriptInterface(tempHandler, "handler");
        webView.loadDataWithBaseURL(relPath, str, "text/html", "utf-8", "");
        showLoadingProgress();

        // Leave the assessment if the question container has not loaded in time
        Timer timer = new Timer();
        // The check first runs after 30 s and then every 15 s on the timer's thread. If the
        // container is still not ready it sets containerLoadTimeOut and presses back on the
        // activity; once the container is ready the task cancels itself.
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    if (!mathJaxLoaded) {
                        if (mActivity != null) {
                            containerLoadTimeOut = true;
                            if (mActivity != null) {
                                Log.e("TCO", "------------------------------called back");
                                mActivity.onBackPressed();
                                this.cancel();
                            }
                        }
                    } else {
                        this.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 30, 1000 * 15);
    }

    /**
     * Does nothing when detached. The dialog cannot be cancelled by touch or back, so only
     * dismissLoadingProgressDialog removes it.
     */
    private void showLoadingProgress() {
        if (getActivity() == null)
            return;
        mLoadingProgressDialog = new ProgressDialog(getActivity(), android.app.AlertDialog.THEME_HOLO_LIGHT);
        mLoadingProgressDialog.setTitle(R.string.loading);
        mLoadingProgressDialog.setMessage(getActivity().getString(R.string.loading_question));
        mLoadingProgressDialog.setCanceledOnTouchOutside(false);
        mLoadingProgressDialog.setCancelable(false);
        mLoadingProgressDialog.show();
    }

    /**
     * Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
     */
    private void dismissLoadingProgressDialog() {
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
    }

    /**
     * Resets to the first question, reads the question count and pause settings, and loads any
     * paused state. Returns 0 only when there are no questions, otherwise 1.
     */
    private int prepareData() {
        currentQuestionIndex = 0;
        totalQuestions = handler.getParser().getTotalQuestions();
        if (totalQuestions == 0) {
            return 0;
        }
        // The handler's current object must point at question 0 before questionSet is read from
        // it.
        handler.setCurrentIndex(currentQuestionIndex);
        questionSet = handler.getQuestionObject();

        isPausedAllowed = handler.getParser().getIsPausedAllowed();

        // Parse failures are printed and the screen goes on without resume data.
        try {
            handler.parseForPaused();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showRetakeResumeDialog = handler.getIsPaused();
        Log.d("showRetakeResumeDialog", showRetakeResumeDialog + "");
        return 1;
    }

    /**
     * Returns the parser's guidelines when non-empty, otherwise the build's default control notes;
     * an empty string when there is no handler.
     */
    private String getGuidelines() {
        if (handler == null) {
            return "";
        }
        if (handler.getParser().getGuidelines() != null && !handler.getParser().getGuidelines().isEmpty()) {
            return handler.getParser().getGuidelines();
        }
        String controlsHtml = getControlsHtml();
        Log.d("Guidelines", "");
        return "" + controlsHtml;
    }

    /**
     * Fixed HTML bullet lists chosen by Constants.BUILD_NAME: two builds each have their own list
     * and every other build gets the three-item list.
     */
    private String getControlsHtml() {
        return Constants.BUILD_NAME == BuildName.CENGAGE
                ? "<div><font size='5'><b>.</b></font><font size='4'><small> Read all the questions carefully.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Choose the correct answer for each question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Click on the \"Hint\" button if you require help to answer selected questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> You may flag a question to check it again before submitting the test.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> You will be able to review the test after submission.</small></font></div>"
                : Constants.BUILD_NAME == BuildName.MSG
                ? "<div><font size='5'><b>.</b></font><font size='4'><small> The assessment is a set of multiple choice type questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Please read the question and options carefully and select the correct answer for each question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Submit button will submit the assessment.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Next and Previous button will take you forward and backward to the next and previous question respectively.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Reset button will reset your response for a question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Flag button will flag the questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> After submitting the assessment, a performance report will be displayed, showing your Score, Accuracy, Attempt Rate and Speed.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Assessment can be reviewed by pressing the Review button.</small></font></div>"
                : "<div><font size='5'><b>.</b></font><font size='4'><small> A Hints button will appear if there are any hints for that question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Clicking on the \"Flag/Unflag\" button will mark/unmark the question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>";
    }

    /**
     * Horizontal strip of index buttons: question buttons in order, with each section's guideline
     * button inserted just before its first question. A question's child index is therefore its
     * question index plus its tag's noOfGuideLinesButtons.
     */
    protected LinearLayout indexQuestionsLayout;
    /**
     * Drawer that shows answer, hint or solution content for the current question; hidden whenever
     * closed.
     */
    protected SlidingDrawer explanations_slider;
    private ImageButton testInstructionsButton;
    private LinearLayout mtimeLeftContainer;
    private LinearLayout mTestDetailsContainer;
    private LinearLayout mTestDetailsTextView;

    protected WebView webViewSectionGuideLines;

    protected ImageButton mSubmitButtonExpander;
    /**
     * True while a section guideline page stands in place of a question. Navigation then skips the
     * answer save and the one-second guard, and leaves from the guideline button instead of a
     * question button.
     */
    protected boolean presentQuestionIndexButtonGuideLines = false;
    /**
     * True while the test instruction page covers the question; toggleInstructionPage flips it,
     * and most clicks first close the page.
     */
    protected boolean presentQuestionIndexButtonGuideLines1 = false;
    /**
     * Child index in indexQuestionsLayout of the guideline button last highlighted; -1 before any.
     */
    protected int lastGuideIndexButtonClicked = -1;
    /**
     * Slider buttons that show the whole solution or one more step.
     */
    private Button mFullExpBtn;
    private Button mNextStepBtn;

    /**
     * Tabs of the instruction page: general guidelines and section guidelines.
     */
    protected LinearLayout testGuideLinesButton, testSectionGuideLinesButton;
    private ProgressDialog mLoadingProgressDialog;


    /**
     * Maps each question index to its index button; guideline buttons are not in it. Filled in
     * initLayout, which clears it first.
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();


    /**
     * Steps through the solution, whose steps are separated by '#!'. When the last shown step is
     * already the final one, the button is greyed and made unclickable; otherwise the page is
     * asked for the next step, which calls getStepByStepExplanation and advances stepByStepCount.
     * Example: three steps have indices 0 to 2, so the third click after the first step finds the
     * count at 2 and disables the button.
     */
    private void displayNextStep() {
        String explanationsBD = handler.getQuestionObject().getSolution();
        String[] stepByStepArray = explanationsBD.split("#!");

        if (explanationSliderHandler.stepByStepCount >= (stepByStepArray.length - 1)) {
            mNextStepBtn.setBackgroundColor(Color.LTGRAY);
            mNextStepBtn.setClickable(false);
        } else {
            explSliderContentWebView.loadUrl("javascript:setMathStepByStepSolution()");
            // After 200 ms the view is scrolled to its bottom, the content height times the scale
            // giving the height in pixels.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    explSliderContentWebView.scrollTo(0, (int) Math.floor(explSliderContentWebView.getContentHeight() * explSliderContentWebView.getScale()));
                }
            }, 200);
        }
    }

    /**
     * Asks the slider page for the full solution, then scrolls to its end 200 ms later, as
     * displayNextStep does.
     */
    private void displayFullExplanation() {
        explSliderContentWebView.loadUrl("javascript:setMathFullExpBody()");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                explSliderContentWebView.scrollTo(0, (int) Math.floor(explSliderContentWebView.getContentHeight() * explSliderContentWebView.getScale()));
            }
        }, 200);
    }

    /**
     * Wires the answer, hint and solution buttons to one shared slider and loads its page. Each
     * button opens the slider when closed; when open, it closes it only if the handle already
     * names the same content, so a second press of the same button hides it. The handle text and
     * page content are switched either way.
     */
    protected void explanation() {
        Button showExplanations = (Button) examView.findViewById(R.id.showAns);
        showExplanations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (explanations_slider.isOpened()) {
                    Button handleButtonNew = (Button) explanations_slider
                            .findViewById(R.id.handle);

                    if (handleButtonNew.getText().equals("ANSWER"))
                        explanations_slider.close();
                } else {
                    explanations_slider.setVisibility(View.VISIBLE);
                    explanations_slider.open();
                }
                Button handleButtonNew = (Button) explanations_slider
                        .findViewById(R.id.handle);
                handleButtonNew.setText("ANSWER");
                explSliderContentWebView.loadUrl("javascript:setMathHtmlAnswer()");
                // The step buttons belong to solutions only, so the answer and hint views hide
                // them.
                explanations_slider.findViewById(R.id.explanationBtns).setVisibility(View.GONE);
            }
        });
        Button showHints = (Button) examView.findViewById(R.id.hintString);
        showHints.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (explanations_slider.isOpened()) {
                    Button handleButtonNew = (Button) explanations_slider
                            .findViewById(R.id.handle);

                    if (handleButtonNew.getText().equals("HINT"))
                        explanations_slider.close();

                } else {
                    explanations_slider.setVisibility(View.VISIBLE);
                    explanations_slider.open();
                }

                Button handleButtonNew = (Button) explanations_slider
                        .findViewById(R.id.handle);
                handleButtonNew.setText("HINT");
                explSliderContentWebView.loadUrl("javascript:setMathHtmlHint()");
                explanations_slider.findViewById(R.id.explanationBtns).setVisibility(View.GONE);
            }
        });

        Button showArguments = (Button) examView.findViewById(R.id.solutionString);
        showArguments.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh solution view starts at its first step with the next-step button enabled
                // again; the color string drops the alpha pair from the hex ARGB value.
                explanationSliderHandler.stepByStepCount = 0;
                mNextStepBtn.setClickable(true);
                mNextStepBtn.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(getResources()
                        .getColor(R.color.test_details_button_color)).substring(2)));

                if (explanations_slider.isOpened()) {
                    Button handleButtonNew = (Button) explanations_slider
                            .findViewById(R.id.handle);
                    if (handleButtonNew.getText().equals("SOLUTION"))
                        explanations_slider.close();


                } else {
                    explanations_slider.setVisibility(View.VISIBLE);
                    explanations_slider.open();
                }
                Button handleButtonNew = (Button) explanations_slider
                        .findViewById(R.id.handle);
                handleButtonNew.setText("SOLUTION");
                explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
                explanations_slider.findViewById(R.id.explanationBtns).setVisibility(View.VISIBLE);
            }
        });

        // Only logs the question format when the drawer opens.
        explanations_slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                String formatTY = handler.getQuestionObject().getQuestionFormatType();
                Log.d("FORMAT TYPE", ":" + formatTY);
                if (formatTY.equalsIgnoreCase("FIB")) {
                    Log.d("FIB OpeNING!!!!!!!", "HERE!!!!!");
                }
            }
        });

        // Hidden on close so the drawer takes no room until a button opens it again.
        explanations_slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                explanations_slider.setVisibility(View.GONE);
            }
        });


        // The slider reuses the container asset, with MCQExpSliderHandler as its bridge;
        // setQuestion later also registers that bridge as 'handlerexps'.
        String str = "";
        try {
            InputStream inputStream = mContext.getAssets().open("Mcq_Tof/mcq_tof.html");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            str = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        explSliderContentWebView = (AltelinWebView) explanations_slider.findViewById(R.id.explanations_webView);
        explSliderContentWebView.getSettings().setJavaScriptEnabled(true);
        explSliderContentWebView.setFocusableInTouchMode(true);
        explSliderContentWebView.clearCache(true);
        explSliderContentWebView.setFocusable(true);
        explSliderContentWebView.requestFocus();
        explSliderContentWebView.setLongClickable(false);
        // Consume long clicks so no text selection menu appears
        explSliderContentWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

        String relPath = "file:///" + handler.getRelativePath();
        explanationSliderHandler = new MCQExpSliderHandler();
        explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handler");
        explSliderContentWebView.loadDataWithBaseURL(relPath, str, "text/html", "utf-8", "");

    }

	// Sets up the assessment screen: web views, navigation and option buttons, the question index and the section guidelines.
	protected void initLayout(){
		
		CookieManager.setAcceptFileSchemeCookies(true);

		// initLayout can rebuild the strip, so counters, the button map and flags tied to it start
		// over here.
		isTestDetailsExpanded = false;

		explanations_slider = (SlidingDrawer) examView.findViewById(R.id.explanations_slider);
		tempQuestionIndexButtons.clear();
		noOfSectionGuidelines = 0;
		presentQuestionIndexButtonGuideLines = false;
		((TextView)(examView.findViewById(R.id.topic_name))).setText(handler.getDisplayName());
		
		// Long presses on every web view are consumed so no selection menu appears.
		webView = (AltelinWebView) examView.findViewById(R.id.question_WebView);
		webView.setLongClickable(false);
		webView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		webViewSectionGuideLines = (WebView) examView.findViewById(R.id.question_WebView_section_guidelines);
		webViewSectionGuideLines.setLongClickable(false);
		webViewSectionGuideLines.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		webViewDaD =  (AltelinWebView)  examView.findViewById(R.id.dad_webView);
		webViewDaD.setVisibility(View.GONE);
		
		webViewDaD.setLongClickable(false);
		webViewDaD.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		setTotalQueInstructionView();
		
		instructionsWebView = (AltelinWebView) examView.findViewById(R.id.instructions_WebView);
		instructionsWebView.setLongClickable(false);
		instructionsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
            
                return true;
            }
        });
		

    	// The GT build uses its own highlight color for CSS and backgrounds.
    	if(Constants.BUILD_NAME==BuildName.GT){
    		themeColor2 = "#ffffff";
    	}
		
		// Both slider buttons act only while the slider is open.
		mNextStepBtn = (Button) explanations_slider.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( explanations_slider.isOpened() ){
					displayNextStep();
				}
				
			}
		});
		
		mFullExpBtn = (Button) explanations_slider.findViewById(R.id.fullExpBtn);
		mFullExpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( explanations_slider.isOpened() ){
					displayFullExplanation();
				}
				
			}
		});
		
		// Routed to onTouch, which returns false for this view, so touches still reach the page.
		webView.setOnTouchListener(AssessmentFrameworkFragment.this);
		
		Button startTestButton = ((Button)examView.findViewById(R.id.instruction_homescreen_startTest)); 
		
		startTestButton.setOnClickListener(this);
		
		// Section tab: builds one block per section with its name, its 1-based question range and
		// its guidelines. Sections store an exclusive end, so start 0 and end 10 show as '1 - 10'.
		// A section without guidelines gets a fallback string resource, a different one on one
		// build.
		testSectionGuideLinesButton = ((LinearLayout)examView.findViewById(R.id.section_guidelines_selector_button));
		
		testSectionGuideLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(AssessmentFrameworkFragment.sectionsList!=null && AssessmentFrameworkFragment.sectionsList.size()>0){
					testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
					
					int pos = spinnerSections.getSelectedItemPosition();
					Section tmpSection = sectionsList.get(pos);
					String tmp = "<html><body>";
					
					for(int i=0; i<sectionsList.size(); i++){
						Section sectionTmp = sectionsList.get(i);
						// Names that already start with 'section', in any case, are not prefixed
						// again.
						String sectionName = sectionTmp.get_section_name() != null && sectionTmp.get_section_name().toLowerCase().startsWith("section")?"":"Section ";
						sectionName+= sectionTmp.get_section_name();
						String instr = sectionTmp.getGuideLines();
						if(instr == null){
							instr = getResources().getString(R.string.null_instruction);
							
							if(Constants.BUILD_NAME==BuildName.CENGAGE ){
								instr = mContext.getString(R.string.custom_instructions);
								}
							
							}
						
						tmp +="<div " + "style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>";
						tmp+="<b style='font-size:22px;'>"+sectionName+": "+(sectionTmp.getSectionStartIndex()+1)+" - "+sectionTmp.getSectionEndIndex()+"</b><br>"+instr+"</div>";
						
					}
					tmp +="</body></html>";
					
					instructionsWebView.loadData(tmp, "text/html", "utf-8");
					
				}
			}
		});
		
		testInstructionsButton = ((ImageButton)examView.findViewById(R.id.test_instructions_button));
		testInstructionsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				// Opens or closes the instruction page.
				showInstructionPage();
				
			}
		});
		
		testGuideLinesButton = ((LinearLayout)examView.findViewById(R.id.test_guidelines_selector_button));
		
		// General tab: shows getGuidelines() alone.
		testGuideLinesButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				String instr = getGuidelines();
				String tmp = "<html><body>";
				tmp +=instr+"</body></html>";

				instructionsWebView.loadData(tmp, "text/html", "utf-8");
	
				}
		});
		
		// Both load flags start false for the new container; the setEnvironment watchdog and
		// submitHere read them.
		mathJaxLoaded  =false;

		containerLoadTimeOut = false;

		// Settings for the main question view: scripts, DOM storage, database and file access and
		// zoom on; saved passwords and form data off.
		WebSettings wbSettings = webView.getSettings(); 
		wbSettings.setSavePassword(false);
		wbSettings.setSaveFormData(false);
		wbSettings.setJavaScriptEnabled(true);
		wbSettings.setDomStorageEnabled(true);
		wbSettings.setDatabaseEnabled(true);
		wbSettings.setSupportZoom(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		WebChromeClient mTempChromeCient = new WebChromeClient();
		webView.setWebChromeClient(mTempChromeCient);
		webView.setFocusableInTouchMode(true);
		webView.setFocusable(true);
		webView.requestFocus();
		// tempHandler is created here, so setEnvironment and setQuestion must run after
		// initLayout.
		tempHandler = new MCQHandler();
		tempHandler.questionNumber = 0;  
		wbSettings.setAllowFileAccess(true);  
		wbSettings.setSupportZoom(true);
		
		// The drag-and-drop view gets scripts and file access, with zoom support off.
		wbSettings = webViewDaD.getSettings();
		wbSettings.setSavePassword(false);
		wbSettings.setSaveFormData(false);
		wbSettings.setJavaScriptEnabled(true);

		webViewDaD.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewDaD.setScrollbarFadingEnabled(false);
		
		wbSettings.setAllowFileAccess(true);
		wbSettings.setSupportZoom(false);
		wbSettings.setBuiltInZoomControls(true);
		
		btnPrev = (ImageButton) examView.findViewById(R.id.prevQuestion);
		btnNext = (ImageButton) examView.findViewById(R.id.nextQuestion);

		gotoPrevQues = (ImageButton) examView.findViewById(R.id.prev_Question_Btn);
		gotoNextQues = (ImageButton) examView.findViewById(R.id.next_Question_Btn);

		// These buttons also reach onTouch, which returns false for them, so their clicks still
		// fire.
		gotoNextQues.setOnTouchListener(this);
		gotoPrevQues.setOnTouchListener(this);
        
		gotoPrevQues.setOnClickListener(this);
		gotoNextQues.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		
		// btnHint stays null when the handler has no hints; setQuestion checks hasHints before
		// touching it.
		if (handler.hasHints()){
			btnHint = (Button) examView.findViewById(R.id.hints);
			btnHint.setOnClickListener(this);
	    }
		 // The flag button is shown and wired only when the handler supports flagging.
		 if(handler.hasFlagging()){
			btnFlag = (ImageButton) examView.findViewById(R.id.flag);
			btnFlag.setVisibility(View.VISIBLE);
			btnFlag.setOnClickListener(this);
		}

		if(handler.hasShowAns()){
			btnShow = (Button) examView.findViewById(R.id.show_answers);
			btnShow.setOnClickListener(this);
		}
		
		if (handler.hasHints()){
			((Button)examView.findViewById(R.id.hintString)).setOnClickListener(this);
	    }
		((Button)examView.findViewById(R.id.solutionString)).setOnClickListener(this);
	
		// The submit button is shown but not clickable; clicks land on SubmitTest_container, which
		// onClick handles.
		btnSubmit = (Button) examView.findViewById(R.id.submit_btn);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setClickable(false);
		
		examView.findViewById(R.id.SubmitTest_container).setClickable(true);
		examView.findViewById(R.id.SubmitTest_container).setOnClickListener(this);
		examView.findViewById(R.id.SubmitTest_container).setBackgroundColor( Color.parseColor(themeColor2) );
		
		
		// Label colors differ by build; non-objective handlers relabel the action ' Close'.
		if(Constants.BUILD_NAME==BuildName.GT){
			((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setTextColor(Color.BLACK);
		}
		
		else{
		
		((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setTextColor(Color.WHITE);
		
		if(!((AssessmentHandler) handler).isObjective()) ((TextView)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv)).setText(" Close");
		}

		// At this point the index is 0, so a test shows 'Submit' only when it has a single
		// question.
		if(handler.isTest()){
			if(this.currentQuestionIndex+1 != this.totalQuestions){
				if(Constants.BUILD_NAME==BuildName.ACE){
					btnSubmit.setText("Next");
				}else{
					btnSubmit.setText("Next");
				}
				
				btnSubmit.setVisibility(View.VISIBLE);
			}else{
				btnSubmit.setText("Submit");
				btnSubmit.setVisibility(View.VISIBLE);
			}
		}
		else{
			btnSubmit.setVisibility(View.VISIBLE);
		}

		option1 = (RelativeLayout) examView.findViewById(R.id.A);
		option2 = (RelativeLayout) examView.findViewById(R.id.B);
		option3 = (RelativeLayout) examView.findViewById(R.id.C);
		option4 = (RelativeLayout) examView.findViewById(R.id.D);
		option5 = (RelativeLayout) examView.findViewById(R.id.E);
		option6 = (RelativeLayout) examView.findViewById(R.id.F);
		
		option1.setOnClickListener(this);
		option2.setOnClickListener(this);
		option3.setOnClickListener(this);
		option4.setOnClickListener(this);
		option5.setOnClickListener(this);
		option6.setOnClickListener(this);
		
		optionsButtonsList = new ArrayList<View>();
		optionsButtonsList.add(option1);
		optionsButtonsList.add(option2);
		optionsButtonsList.add(option3);
		optionsButtonsList.add(option4);
		optionsButtonsList.add(option5);
		optionsButtonsList.add(option6);		
		
		Resources resources = mActivity.getResources();
		// The expander only uses onTouch, which consumes its presses.
		mSubmitButtonExpander = (ImageButton) examView.findViewById(R.id.test_disp_mod_test_details_submit_expander_button);
		mSubmitButtonExpander.setOnTouchListener(this);
		
		mTestDetailsTextView = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv_container);
		// One build shows the details text from the start.
		if(Constants.BUILD_NAME==BuildName.CENGAGE ){
			mTestDetailsTextView.setVisibility(View.VISIBLE);
		}
		mTestDetailsContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details_submit_button);
		mtimeLeftContainer = (LinearLayout) examView.findViewById(R.id.test_disp_mod_timer_container); 
		timeLeftView = (LinearLayout) examView.findViewById(R.id.time_left_container);
		timeClock = (ImageView) examView.findViewById(R.id.timer_clock);
		timeClock.setOnTouchListener(this);
		// Exit asks for confirmation; Confirm finishes the activity without submitting, and Cancel
		// only closes the dialog.
		exitAssessment = (ImageButton) examView.findViewById(R.id.exit_assessment);
		exitAssessment.setVisibility(View.VISIBLE);
		exitAssessment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				AlertDialog.Builder exitAssessmentBuilder = new AlertDialog.Builder(mActivity);

				exitAssessmentBuilder.setTitle("Exit")   
				.setMessage("Are you sure you want to exit? Your current progress will be lost.")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						AssessmentFrameworkFragment.this.mActivity.finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				AlertDialog exitAssessmentAlertDialog = exitAssessmentBuilder.setCancelable(true).create();
				exitAssessmentAlertDialog.show();
				return;
			}
		});
		timerView = ((TextView)(examView.findViewById(R.id.timeLeft)));
				
		// Runs after mtimeLeftContainer is found, since setTotalTime hides it when there is no
		// limit.
		setTotalTime();
		
		// The attempted count is visible only in mode 1.
		attempted = ((TextView)(examView.findViewById(R.id.attempted_count)));
		String displayString1 = handler.getAttemptedQuesSize()+"";
		
		attempted.setText("Attempted: "+displayString1+ " / "+ totalQuestions);

		if(handler.getMode()== 1){
			attempted.setVisibility(View.VISIBLE);
		}

		indexQuestionsLayout = (LinearLayout) examView.findViewById(R.id.layout1);
		inflaterScrollView = (HorizontalScrollView)examView.findViewById(R.id.inflaterScrollView);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The scroll container's layout params are applied again unchanged before the strip is
		// emptied.
		ViewGroup.LayoutParams tempLayParm =  examView.findViewById(R.id.scrollViewLay).getLayoutParams();

		examView.findViewById(R.id.scrollViewLay).setLayoutParams(tempLayParm);
		indexQuestionsLayout.removeAllViews();
		
		Resources res = mActivity.getResources();
		
		RelativeLayout questionIndexButton = null;
		
		// GT index backgrounds: a fill for inactive buttons, a white fill with a 1 dp themeColor2
		// outline for the active one, and a themeColor2 fill for attempted ones.
		if(Constants.BUILD_NAME==BuildName.GT ){
         GradientDrawable gt1 = new GradientDrawable();
         gt1.setColor(Color.parseColor(gtBlueColor));
         gtIndexButtonInActive = gt1;
         GradientDrawable gt = new GradientDrawable();
         gt.setColor(Color.WHITE);
         gt.setStroke((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,res.getDisplayMetrics()), Color.parseColor(themeColor2));
         gtIndexButtonActive = gt;

         GradientDrawable gt2 = new GradientDrawable();
         gt2.setColor(Color.parseColor(themeColor2));
        
         gtAttemptedBG = gt2;
		}
			
			// Numbers questions for display. A group question is 'level1.level2', counting up
			// until noOfGroupQuestions is reached, after which level1 moves on; any other question
			// takes level1 alone. Example: two single questions then a group of three give 1, 2,
			// 3.1, 3.2, 3.3, and the next single is 4. The name is stored on the QuestionSet for
			// headers and summaries.
			int level1Question =1 , level2Question = 1;
			for(int i=0;i<totalQuestions;i++){
				  
				// Each button's child 0 is a RelativeLayout holding the number TextView (child 0),
				// a flag or result icon (child 1) and an active marker (child 2); every styling
				// method below reaches into these positions.
				questionIndexButton = (RelativeLayout) inflater.inflate(R.layout.text, null);
				
				// The view id is the question index; onClick relies on it to tell question buttons
				// from other views.
				questionIndexButton.setId(i);
				
				QuestionSet tempSet = handler.getQuestionData().get(i);

				if(tempSet.isGroupQuestion()){
					((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setText(level1Question+"."+level2Question);
					tempSet.setIndexDisplayName(level1Question+"."+level2Question);
					if(tempSet.noOfGroupQuestions() != level2Question)
						level2Question++;
					else{
					level1Question++;
					level2Question = 1;
					}
				}
				else{
					((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setText(level1Question+""); 
					tempSet.setIndexDisplayName(level1Question+"");
					level1Question++;
					level2Question =1;
				}
				((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0)).setTextColor(Color.BLACK);
				
				// A plain tag for now; the section loop later fills the section flags and
				// guideline count.
				QuestionIndexTag questionIndexTag = new QuestionIndexTag();

				questionIndexButton.setTag(questionIndexTag);
				indexQuestionsLayout.addView(questionIndexButton,i);
				
				tempQuestionIndexButtons.put(i, questionIndexButton);
				
				LinearLayout.LayoutParams parentUIViewLayoutParams =(LinearLayout.LayoutParams) questionIndexButton.getLayoutParams();
					
					// 4 dp left margin between buttons.
					int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics());
					
					parentUIViewLayoutParams.setMargins(dpValue, 0, 0, 0);

					// Attempted questions are styled only in mode 1. API 16 and up use
					// setBackground, older versions the deprecated setBackgroundDrawable.
					if(tempSet.getIsAttempted() && handler.getMode() == 1){
						if(Constants.BUILD_NAME==BuildName.GT ){
							if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setBackground(gtAttemptedBG);

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
								
								questionIndexButton.setBackground(gtIndexButtonInActive);

							}else{

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setBackgroundDrawable(gtAttemptedBG);

								((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
								.setTextColor(Color.WHITE);
								
								questionIndexButton.setBackgroundDrawable(gtIndexButtonInActive);

							}
						}
						else{
						 ((TextView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(0))
							.setBackground(getResources().getDrawable(R.drawable.attempted_ques_bg));
						}
						
					}else if(Constants.BUILD_NAME==BuildName.GT ){
						
						if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
							questionIndexButton.setBackground(gtIndexButtonInActive);
						}else{
							questionIndexButton.setBackgroundDrawable(gtIndexButtonInActive);
						}
						
					}
					
					// Restores the flag icon in child 1.
					if(tempSet.isFlagged()){
						((ImageView)((RelativeLayout)questionIndexButton.getChildAt(0)).getChildAt(1))
						.setImageResource(R.drawable.small_flag);
					}

					questionIndexButton.setOnClickListener(this);
			}			
			if(Constants.BUILD_NAME==BuildName.GT ){
				indexQuestionsLayout.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics()), 0);
			}
			
			// The scribble pad is hidden whatever the mode; showScribbleDialog makes it visible.
			if(handler.getMode() == 2 ){
				examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
			}
			else{
				examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
			}

			//Sections stuff
			spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
			spinnerSections.setVisibility(View.GONE);
			ArrayAdapter<CharSequence> adapter = new CustomSectionAdapter(mContext,R.layout.section_spinner_item, R.id.section_spinner_item_textview);
			adapter.setDropDownViewResource(R.layout.section_spinner_item);
			
			// sectionsLength is 0 without sections, which turns the instruction timers into
			// no-ops.
			sectionsList = handler.getParser().getSectionList();
			sectionsLength = sectionsList == null ? 0 : sectionsList.size();
			
			timeSpentOnSectionInstructions = new int[sectionsLength]; 
			for(int i=0;i<sectionsLength;i++){
				timeSpentOnSectionInstructions[i] = 0;
			}
			
			if(sectionsList!=null && !sectionsList.isEmpty()){

				try{

					int sectionsSize = sectionsList.size();

					spinnerSections.setVisibility(View.VISIBLE);

					Log.d("SECTION LISTTTTTTT", "SECTIONSSSSSSSSS : " + sectionsSize);
					
					//Initializing list to store section indexes
					sectionEndIndices = new ArrayList<Integer>();
					
					// For each section with guidelines an 'i' button is inserted at the section's
					// start index plus the guideline buttons already inserted, which is just
					// before its first question. Example: sections [0,5) and [5,9) both with
					// guidelines: the first goes to child 0, the second to child 5 + 1 = 6, just
					// before question 5, which now sits at child 7.
					for(int i=0;i<sectionsSize;i++){
						
						if(!(sectionsList.get(i).getGuideLines() == null || sectionsList.get(i).getGuideLines().isEmpty())){
							questionIndexButton = (RelativeLayout) inflater.inflate(R.layout.text, null);
							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setBackground( getResources().getDrawable( R.drawable.circle_instruction_bg ) ); 
							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setText("i");

							( (TextView)( (RelativeLayout)questionIndexButton.getChildAt(0) ).getChildAt(0) ).setTextColor(Color.WHITE);
							
							QuestionIndexTag questionIndexTag = new QuestionIndexTag();
							
							questionIndexTag.isGuideLines = true;
							
							questionIndexTag.noOfGuideLinesButtons = noOfSectionGuidelines;
							
							questionIndexTag.startSectionIndex = sectionsList.get(i).getSectionStartIndex();
							
							questionIndexTag.endSectionIndex = sectionsList.get(i).getSectionEndIndex();
							
							
							
							// The tag records the button's own child index and its section, so a
							// click can show that section's page and highlight the button.
							questionIndexTag.guideLinesButtonPosition = sectionsList.get(i).getSectionStartIndex()+noOfSectionGuidelines;
							questionIndexTag.sectionListPosition = i;
							
							questionIndexTag.noOfQuestions = sectionsList.get(i).getSectionEndIndex() - sectionsList.get(i).getSectionStartIndex();
							
							indexQuestionsLayout.addView(questionIndexButton,sectionsList.get(i).getSectionStartIndex()+noOfSectionGuidelines);

							// Every guideline button but the first gets the 4 dp left margin.
							if( i!=0 ){
						     LinearLayout.LayoutParams parentUIViewLayoutParams =(LinearLayout.LayoutParams) questionIndexButton.getLayoutParams();

								int dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,res.getDisplayMetrics());

								parentUIViewLayoutParams.setMargins(dpValue, 0, 0, 0);
							}
							
							questionIndexButton.setTag(questionIndexTag);
							Log.e("SECTION Index", "index layout size::::"+indexQuestionsLayout.getChildCount()+":::"+sectionsList.get(i).get_section_name());
							questionIndexButton.setOnClickListener(this);

							// Counted before the section's questions are tagged, so their
							// noOfGuideLinesButtons includes this section's button and index plus
							// count gives their child index. Example above: question 5 gets count
							// 2, child 7.
							noOfSectionGuidelines++;
						}
						Log.e("SECTION NAME", sectionsList.get(i).get_section_name()+"::::::"+sectionsList.get(i).getSectionStartIndex()+":::"+sectionsList.get(i).getSectionEndIndex());
						// Exclusive end of the section; the loop below marks its first and last
						// question.
						sectionEndIndices.add(sectionsList.get(i).getSectionEndIndex());
						for(int x=sectionsList.get(i).getSectionStartIndex();x<sectionsList.get(i).getSectionEndIndex();x++){
							QuestionIndexTag tagIndex = (QuestionIndexTag) tempQuestionIndexButtons.get(x).getTag();
							tagIndex.noOfGuideLinesButtons = noOfSectionGuidelines;
							if(x == sectionsList.get(i).getSectionStartIndex()){
								tagIndex.startOfSection = true;
							}
							if(x == sectionsList.get(i).getSectionEndIndex()-1){
								tagIndex.endOfSection = true;
							}
						}
						
						
					}

					// Second pass: spinner entries plus one row per section in the test info
					// panel. Each row's id is its section index plus 1, which navigateQuestions
					// uses to find it and update its attempted count.
					for(int i=0;i<sectionsSize;i++)
					{
						Section sec = sectionsList.get(i);
						adapter.add(sec.get_section_name());
						//Creating layout for section elements in displayTestInfo
						LinearLayout sectionElementLayout = (LinearLayout) inflater.inflate(R.layout.test_disp_mod_section, ((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_info)) ,false);
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_name)).setText("Section "+sec.get_section_name());
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_range)).setText(" ("+(sec.getSectionStartIndex()+1)+"-" + sec.getSectionEndIndex()+")");
						((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_info)).addView(sectionElementLayout);
						sectionElementLayout.setId(i+1);
						int attempted  = sec.attemptedQuestions;
						((TextView)sectionElementLayout.findViewById(R.id.test_disp_mod_section_attempted_count)).setText("Attempted "+ attempted+" out of "+(sec.getSectionEndIndex()-sec.getSectionStartIndex()));
						Log.d("SECTION NAME",sec.get_section_name());
						// navigateQuestions stops at the first end greater than the question
						// index, which lies among the entries added by the first pass.
						sectionEndIndices.add(sec.getSectionEndIndex());
					}

					spinnerSections.setAdapter(adapter);
					Log.d("WIDTH", "" + questionIndexButton.getWidth());
					spinnerSections.setSelected(false);

					// Runs for user picks and for setSelection calls made by navigation code.
					spinnerSections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

							Log.d("indexLayoutButtonClicked", indexLayoutButtonClicked+"");
							inputMethodManager.hideSoftInputFromWindow(
									getActivity().getCurrentFocus().getWindowToken(), 0);
							// With the instruction page open, a selection only closes the page.
							if(presentQuestionIndexButtonGuideLines1){
								toggleInstructionPage();
								return;
							}
							btnNext.setClickable(true);
							gotoNextQues.setClickable(true);
							
							// There is no earlier section before the first, so back is disabled
							// there.
							if( position==0 ){
								btnPrev.setClickable(false);
								gotoPrevQues.setClickable(false);
							}else{
								btnPrev.setClickable(true);
								gotoPrevQues.setClickable(true);
							}
							examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
							examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
							//Setting the spinner following clicking on index
							if(indexLayoutButtonClicked){
								// A selection made by navigation code only clears the flag, as the
								// screen already shows the right question.
								indexLayoutButtonClicked = false;
							}
							else{ 
								if(handler.getMode() == 1){
									// User picks jump only in mode 1, and only once the container
									// is ready.
									if(!mathJaxLoaded)return;
									
									
							        Section sectionIndex = sectionsList.get(position);
							        int j = sectionIndex.getSectionStartIndex();
							        RelativeLayout questionIndexButtonOld = (RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex);
							        
									// A section with guidelines opens its guideline page: the
									// current question's answer is saved unless a guideline page
									// is already showing, in which case that page's button is
									// reset instead. A section without guidelines opens its first
									// question through navigateQuestions.
									if(!(sectionIndex.getGuideLines() == null || sectionIndex.getGuideLines().isEmpty())){
										if(!presentQuestionIndexButtonGuideLines){
										setIndexButtonDefault(currentQuestionIndex);
										saveAttemptedAnswer(questionIndexButtonOld, 0);
										}else{
											setIndexButtonDefault( (RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
										}
										
										QuestionIndexTag questionTag = (QuestionIndexTag) tempQuestionIndexButtons.get(j).getTag();
										
										hideOptionsGuideLines();

										String instStr = sectionIndex.get_section_name();
										
										String tmp = "<html><body>"+
										         "<div " + "style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'>"+
												"<b style='font-size:22px;'>"+(instStr.toLowerCase().startsWith("section")?"":"Section ")+instStr+": "+
												handler.getQuestionData().get(sectionIndex.getSectionStartIndex()).getIndexDisplayName()+" - "+handler.getQuestionData().get(sectionIndex.getSectionEndIndex()-1).getIndexDisplayName()+
												"</b><br>"+
										         sectionIndex.getGuideLines()+"</div>";
												 
												tmp += "</body></html>";
										webViewSectionGuideLines.setVisibility(View.VISIBLE);

										webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof",tmp, "text/html", "utf-8",null);
										presentQuestionIndexButtonGuideLines = true;
										
										// The guideline button sits just before the section's
										// first question: child 0 for the first section, otherwise
										// start plus that question's guideline count minus 1.
										// Example: a second section starting at 5 with count 2
										// gives child 6.
										if(position == 0){
											lastGuideIndexButtonClicked = 0;
										}
										else{
											lastGuideIndexButtonClicked = sectionsList.get(position).getSectionStartIndex()+questionTag.noOfGuideLinesButtons - 1;	
										}
										setIndexButtonHighlight((RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
										scrollHorizontalScroll(lastGuideIndexButtonClicked);
									}else{
										if(!presentQuestionIndexButtonGuideLines){
										setIndexButtonDefault(currentQuestionIndex);
										}
										navigateQuestions(j,questionIndexButtonOld);
										if(presentQuestionIndexButtonGuideLines){
											setIndexButtonDefault( (RelativeLayout)indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
											presentQuestionIndexButtonGuideLines = false;
										}
										scrollHorizontalScroll();
									}

									
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					
				}catch (Exception e) {
					e.printStackTrace();
					spinnerSections.setVisibility(View.GONE);
				}
			}

			if(Constants.BUILD_NAME==BuildName.GT ){
				( (TextView)(examView.findViewById(R.id.topic_name)) ).setTextColor(Color.BLACK);
			}else{
			( (TextView)(examView.findViewById(R.id.topic_name)) ).setTextColor(Color.WHITE);
			}
			 attempted.setTextColor( Color.parseColor(themeColor2) );
			
			// Summary panel buttons: pause, final submit, back and the submit button.
			examView.findViewById(R.id.test_disp_mod_test_details_pause).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_final_submit).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_back).setOnClickListener(this);
			examView.findViewById(R.id.test_disp_mod_test_details_submit_button).setOnClickListener(this);
			
			try
			{
				// Mode 1 with a paused attempt asks whether to retake or resume; errors are
				// printed.
				if(showRetakeResumeDialog && handler.getMode() == 1){
					showRetakeResumeDialog();
				}
			}catch (Exception e) {e.printStackTrace();}
			
			// With sections, the title shows the first section and its guideline time starts
			// counting.
			if(  sectionsList!=null  &&  !sectionsList.isEmpty() && sectionsList.size()>0  ){
				String sectionName = sectionsList.get(0).get_section_name();
				( (TextView)(examView.findViewById(R.id.topic_name)) ).setText("Section "+sectionName);
				
				startInstructionTimer(0);
			}
			
			// Wired last; explanation reads explanations_slider and the slider buttons found
			// above.
			explanation();
	}
	/**
	 * Tag on every strip button. On question buttons, startOfSection and endOfSection mark section
	 * edges and noOfGuideLinesButtons counts guideline buttons up to the question, so child index
	 * = question index + count. On guideline buttons, isGuideLines is true and the other fields
	 * give the section range, the button's child index, its section position and its question
	 * count. Without sections every field keeps its default, so child index equals question index.
	 */
	class QuestionIndexTag{
		public boolean startOfSection = false;
		public boolean endOfSection = false;
		public boolean isGuideLines = false;
		public int startSectionIndex = 0;
		public int endSectionIndex = 0;
		public int noOfGuideLinesButtons = 0;
		public int guideLinesButtonPosition = 0;
		public int sectionListPosition = 0;
		public int noOfQuestions = 0;
	}

	/**
	 * Shows the parser's question count on the instruction page.
	 */
	private void setTotalQueInstructionView() {
		
		String totalQuestions = String.format("%d", handler.getParser().getTotalQuestions());
		((TextView) examView.findViewById(R.id.instruction_totalQuestionsHere)).setText(totalQuestions);
	}

	/**
	 * The parser time is in minutes; 0 or less means no limit and hides the time-left container.
	 * Example: 45 shows '45 mins'.
	 */
	private void setTotalTime() {
		
		totaltimerView = (TextView) examView.findViewById(R.id.total_time);

		int totalTime = handler.getParser().getTime();
		
		if (totalTime > 0) {
			totaltime = String.format("%d mins", totalTime);
		} else {
			totaltime = "No Time Limit";
			mtimeLeftContainer.setVisibility(View.GONE);
		}
		((TextView) examView.findViewById(R.id.instruction_mins_textView)).setText(totaltime);
		totaltimerView.setText(totaltime);
	}
	

	/**
	 *  Shows or hides the test guidelines page.
	 */
	
	private void showInstructionPage() {
		
		// The keyboard is hidden before the page changes.
		inputMethodManager.hideSoftInputFromWindow(getActivity()
				.getCurrentFocus().getWindowToken(), 0);

		// Opening: the section tab is shown only if some section has guidelines, and the general
		// tab is selected and loaded. Closing goes straight to toggleInstructionPage.
		if(!presentQuestionIndexButtonGuideLines1){
			   toggleInstructionPage();
			
			   if(sectionsList!=null && sectionsList.size()>0){
				testSectionGuideLinesButton.setVisibility(LinearLayout.VISIBLE);
				testSectionGuideLinesButton.setSelected(false);
				testSectionGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg);
				testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
				testGuideLinesButton.setSelected(true);
				
				int selectedSection = spinnerSections.getSelectedItemPosition();
				Section section = sectionsList.get(selectedSection);
				int flag=0;

				for(int i = 0; i < sectionsList.size(); i++){
					section=sectionsList.get(i);
					if( section.getGuideLines() !=null && !section.getGuideLines().isEmpty()){
						flag=1;
						}
					}
				if(flag==0){
				testSectionGuideLinesButton.setVisibility(LinearLayout.GONE);
				}
					testSectionGuideLinesButton.setSelected(false);
					testGuideLinesButton.setSelected(true);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					String html = "<html><body>" + getGuidelines() + "</body></html>";
					instructionsWebView.loadData(html,"text/html","utf-8");
			   }else{
				    testSectionGuideLinesButton.setSelected(false);
					testGuideLinesButton.setSelected(true);
					testGuideLinesButton.setBackgroundResource(R.drawable.resultscreen_myscore_test_info_selectors_bg1);
					String html = "<html><body>" + getGuidelines() + "</body></html>";
					instructionsWebView.loadData(html,"text/html","utf-8");
				    testSectionGuideLinesButton.setVisibility(LinearLayout.GONE);
			   }
		}else{
			toggleInstructionPage();
		}
		
	}

	/* Toggles between the instruction page and the question view */
	private void toggleInstructionPage() {
		
		// The question web view is hidden while the page is open; webViewDaD is left as it is.
		if(presentQuestionIndexButtonGuideLines1){
			presentQuestionIndexButtonGuideLines1 = false;
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(LinearLayout.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			webView.setVisibility(View.VISIBLE);
		}
		else{

			examView.findViewById(R.id.instructions_WebView_container).setVisibility(LinearLayout.VISIBLE);
			presentQuestionIndexButtonGuideLines1 = true;
			webView.setVisibility(View.GONE);

			
		}
	}


	/**
	 * Hides the hint button, the guide lines and the options container
	 */
	public void hideOptionsGuideLines(){
		// btnHint must exist here, which is the case only when the handler has hints.
		btnHint.setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_guidelines).setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.GONE);
	}
	
	/**
	 * Displays the hint button and the options container
	 */
	public void unhideOptionsGuideLines(){
		
		btnHint.setVisibility(View.VISIBLE);
		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
	}
	

	

	/*Highlights the question index button at the given index */
	public void setIndexButtonHighlight(int arrayIndexValue) {
		
		// Looks the button up by question index. The GT build swaps the whole background; every
		// build gives child 0 the active look and shows the marker in child 2.
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(arrayIndexValue);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonActive);
			}
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(getResources().getColor(R.color.purple_assessment));
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.active_index_button));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackgroundDrawable(getResources().getDrawable(R.drawable.active_index_button));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}
	}
	
	/*Highlights the given question index button */
	public void setIndexButtonHighlight(RelativeLayout rl) {
		

		// Callers pass guideline buttons by child index: the number view keeps the instruction
		// circle and the marker in child 2 is shown.
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonActive);
			}
		}
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_instruction_bg));
			((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
		}
	}

	/*Resets the question index button at the given index to its default look */
	public void setIndexButtonDefault(int arrayIndexValue) {
		// Question buttons return to the inactive look; non-GT builds also use the unattempted
		// background and hide the marker.
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(arrayIndexValue);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		}else{
			    ((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
			    ((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
	}

	/*Resets the given question index button to its default look */
	public void setIndexButtonDefault(RelativeLayout rl) {
	
		// Guideline buttons return to the instruction circle with the marker hidden and white
		// text.
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		}else{
				((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.circle_instruction_bg));
		}
		((RelativeLayout)rl.getChildAt(0)).getChildAt(2).setVisibility(View.INVISIBLE);
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
	}
	
	/**
	 * Gives the current question's button the inactive look and the right_small icon in child 1.
	 */
	public void setIndexButtonRight() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.right_small);
	}
	
	/**
	 * Gives the current question's button the inactive look and the wrong_small icon in child 1.
	 */
	public void setIndexButtonWrong() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.wrong_small);
	}
	
	/**
	 * Gives the current question's button the inactive look and the small_flag icon in child 1.
	 */
	public void setIndexButtonFlag() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
	}
	
	/**
	 * Gives the current question's button the inactive look and the na_small icon in child 1.
	 */
	public void setIndexButtonNA() {
		RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(currentQuestionIndex);
		if(BuildName.GT == Constants.BUILD_NAME){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackground(gtIndexButtonInActive);
			}else {
				rl.setBackgroundDrawable(gtIndexButtonInActive);
			}
		} else {
			((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setBackground(getResources().getDrawable(R.drawable.nonactive_index_button));
		}
		((TextView)((RelativeLayout)rl.getChildAt(0)).getChildAt(0)) .setTextColor(Color.WHITE);
		((ImageView)((RelativeLayout)rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.na_small);
	}

	/**
	 * Shows Retake/Resume Dialog
	 */
	private void showRetakeResumeDialog() {
		 
		 Log.d("showRetakeResumeDialog","showRetakeResumeDialog");

	        // Cancelling with back finishes the activity; touches outside the dialog do not cancel
	        // it.
	        final RetakeResumeDialog retakeResumeDialog = new RetakeResumeDialog(getActivity());
	        retakeResumeDialog.setCanceledOnTouchOutside(false);
	        retakeResumeDialog.setCancelable(true);
	        retakeResumeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	@Override
	        	public void onCancel(DialogInterface dialog) {
	        		getActivity().finish();
	        	}
	        });
	        retakeResumeDialog.show();
	        
	        // Options are hidden until a choice is made.
	        if (examView!=null) {
	        		examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.INVISIBLE);
	        }
	        
	        retakeResumeDialog.retakeTest.setOnClickListener(new View.OnClickListener() {

	            @SuppressWarnings("deprecation")
				@Override
	            public void onClick(View v) {

	                   // Retake closes any resume cursor, drops the paused data through
	                   // handler.clear() and loads a fresh container.
	                   isPause = false;
	                   showRetakeResumeDialog = false;
	                   if(cursorPaused!=null){
	                	   cursorPaused.close();
	                	   cursorPaused = null; 
	                   }
	                	handler.clear();
	                	
                	examView.findViewById(R.id.test_disp_mod_option_container_temp).setVisibility(View.VISIBLE);
	                  
	                   setEnvironment();
	                   retakeResumeDialog.dismiss();
	            }
	        });


	        retakeResumeDialog.resumeTest.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {

					isPause = false;
					showRetakeResumeDialog = false;

					// Resume re-applies the shuffled order when the handler shuffles questions,
					// restores answers, flags and time through loadOnResume, then relabels every
					// index button. Attempted questions get themeColor2 text and the flag icon
					// follows the restored flag; a failure on one button is printed and the loop
					// goes on.
					if (handler.shouldQuestionsBeShuffled()) {
						handler.setQuestionSetsInShuffledOrder();
					}
					loadOnResume();

					for (int lastIndex = 0; lastIndex < totalQuestions; lastIndex++) {
						
						try{
						RelativeLayout rl = (RelativeLayout)tempQuestionIndexButtons.get(lastIndex);
						
						QuestionSet question=null;
						
						if(handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex)!=null){
						
						question=handler.getQuestionData().get(lastIndex);
						
						((TextView) ((RelativeLayout) rl.getChildAt(0))
								.getChildAt(0)).setText(question.getIndexDisplayName());
						}
						if (handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex) != null
								&& handler.getQuestionData().get(lastIndex).getIsAttempted()) {
							
							
							((TextView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(0))
									.setTextColor(Color.parseColor(themeColor2));
						}
						
						if (handler.getQuestionData() != null
								&& handler.getQuestionData().get(lastIndex) != null
								&& handler.getQuestionData().get(lastIndex).isFlagged() ) {
							
							((ImageView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(1)).setImageResource(R.drawable.small_flag);
						} else {
							
							((ImageView) ((RelativeLayout) rl.getChildAt(0)).getChildAt(1)).setImageDrawable(null);
						}
						
							
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
					examView.findViewById(R.id.test_disp_mod_option_container_temp)
							.setVisibility(View.VISIBLE);
					setEnvironment();
					retakeResumeDialog.dismiss();
				}
			});
	}

	/**
	 * Restores a paused attempt from the handler's cursor: per-question times, flags, remaining
	 * time and answers, then writes the question list back. Answers and times are matched to
	 * questions by their position in the stored lists, so that order must match
	 * handler.getQuestionData().
	 */
	private void loadOnResume() {
        Log.d("loadOnRetake", "loadOnRetake");

        try {
            handler.setAttemptedAnswers();
            cursorPaused = handler.parseFullResumeTestData();
            ArrayList<QuestionSet> questionSetList = handler.getQuestionData();
            questionSet = questionSetList.get(0);

            int timerPosition = cursorPaused.getColumnIndex("time_taken_per_question");

            String timerData = cursorPaused.getString(timerPosition);
            Log.d("timeString", timerData);
            // flagged questions
            String s = cursorPaused.getString(6);
            // Column 6 lists flagged question UIDs joined by ';'; each question is flagged exactly
            // when its UID is listed. A null or empty value leaves every flag as it was.
            if (s != null && !s.isEmpty()) {
                String[] y = s.split(";");
                List<String> flagQuestionIndex = Arrays.asList(y);
                for (QuestionSet q : questionSetList) {
                    if (flagQuestionIndex.contains(Integer.toString(q.getUID()))) {
                        q.setFlagged(true);
                    } else {
                        q.setFlagged(false);
                    }
                }
            }
            String time_details = cursorPaused
                    .getString(cursorPaused
                            .getColumnIndex("extras1"));
            // Unless the text is 'No time limit', it is split on spaces: the first number times
            // 60000 plus the third times 1000 gives the milliseconds left. Example: '12 mins 30
            // sec' gives 720000 + 30000 = 750000. Any old countdown is cancelled and a new one
            // started from that value.
            if (!(time_details.equalsIgnoreCase("No time limit"))) {
                isFirstAttempt = isFirstAttempt;
                String[] time = time_details.split(" ");
                int hours = timeTaken = Integer.parseInt(time[0]);
                hours *= 60000;
                int minutes = Integer.parseInt(time[2]) * 1000;

                if (timerCountDown != null) {
                    timerCountDown.cancel();
                }
                timeLeftAtStart = (long) hours + minutes;
                timerCountDown = new CountDownTimerExam(timeLeftAtStart,
                        1000L,
                        timerView);
                timerCountDown.start();
            }

            // Answers are ';'-separated 'prefix.answer' entries, matched to questions by position.
            String rs = "", submittedAnswer = cursorPaused.getString(1);
            String[] y = submittedAnswer.split(";");
            // Times are ';'-separated 'x.seconds' entries; only the part after the dot is used,
            // assigned by position. Example: '3.42;4.10' gives question 0 42 s and question 1 10
            // s.
            String[] timertakenlist = timerData.split(";");
            int timeCount = timertakenlist.length;
            for (int i = 0; i < timeCount; i++) {
                String[] timelist = timertakenlist[i].split("\\.");
                int timetaken = Integer.parseInt(timelist[1]);
                // setting the time taken for each question
                questionSetList.get(i).setTimeTaken(timetaken);
            }
            int j = y.length;
            Log.d("Attemptssssssss", submittedAnswer + " : " + j);
            int totalAttemptedQuestions = 0;
            Log.d("totalAttemptedQuestions", totalAttemptedQuestions + "");
            // Attempted answers

            for (int i = 0; i < j; i++) {
                Log.d("questionSetList.get(i)", i + " : "
                        + questionSetList.get(i));

                String questType = questionSetList.get(i)
                        .getQuestionFormatType();

                String[] answer = y[i].split("\\.");
                // An MCQ/TOF answer counts only when the part after the dot exists and is not '0'.
                // Example: '2.B' stores 'B' and adds the question to the attempted list.
                if (questType.equals("MCQ") || questType.equals("TOF")) {
                    Log.d("QUESTION", "MCQ");
                    if (answer.length > 1 && !answer[1].equalsIgnoreCase("0")) {
                        rs = answer[1];
                        indexQuestionsLayout.getChildAt(i);
                        totalAttemptedQuestions++;

                        questionSetList.get(i).setAttemptedAnswer(rs, false);
                        handler.addAttemptedQues(i);

                    }

                } else if (questType.equals("FIB")) {
                    Log.d("QUESTION", "FIB" + y[i]);
                    String[] b;
                    // FIB splits at the first dot only, since the answer is a JSON array that may
                    // itself hold dots. It is stored and added as attempted in any case, but
                    // counted only when some entry is non-empty. Example: ["x",""] counts, ["",""]
                    // does not.
                    b = y[i].split("\\.", 2);
                    if (b.length > 1) {
                        try {
                            indexQuestionsLayout.getChildAt(i);
                            String rs1 = b[1];
                            JSONArray getRs = new JSONArray(rs1);

                            int k = getRs.length();
                            Boolean fibRes = false;
                            for (int l = 0; l < k; l++) {
                                String fibResponse = getRs.getString(l);
                                if (!fibResponse.isEmpty())
                                    fibRes = true;
                            }


                            if (fibRes)
                                totalAttemptedQuestions++;

                            questionSetList.get(i).setAttemptedAnswer(getRs, false);
                            handler.addAttemptedQues(i);

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                Log.d("ELSE", i + "Elsssssssssseeeeee");
            }
            // Exceptions other than the two caught below, such as a failed number parse, are not
            // caught here; they leave the method after the finally block closes the cursor.
            handler.setQuestionData(questionSetList);

            attempted.setText("Attempted: " + totalAttemptedQuestions + " / "
                    + totalQuestions);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing cursor
            if (cursorPaused != null) {
                cursorPaused.close();
                cursorPaused = null;
            }
        }
    }

    /**
     * Marks the run as paused and leaves through submit(false), which for a test stores the pause
     * state and finishes the activity.
     */
    @Override
    public void pauseTest() {
        isPause = true;
        submit(false);
    }

	/**
	 * Handles presses on the details expander and the clock icon; returns true for both, consuming
	 * their events, and false for every other view. Mode 1 slides the panels in and out; other
	 * modes hide them.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.test_disp_mod_test_details_submit_expander_button) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// For one build the press is not consumed and nothing changes.
				if (Constants.BUILD_NAME == BuildName.CENGAGE) {
					return false;
				}
				if (handler.getMode() == 1) {
					// Sliding out hides the text only when the animation ends; sliding in shows it
					// at once.
					if (this.isTestDetailsExpanded) {
						Animation slideOut = AnimationUtils.loadAnimation(
								mContext, R.anim.submitbox_slideout);
						this.mTestDetailsContainer.startAnimation(slideOut);
						slideOut
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										mSubmitButtonExpander
												.setImageResource(R.drawable.test_details);

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										mTestDetailsTextView
												.setVisibility(View.GONE);
									}
								});
					} else {// not expanded by user so

						// do the slide in animation
						Animation slideIn = AnimationUtils.loadAnimation(
								mContext, R.anim.submitbox_slidein);

						ImageButton b = (ImageButton) v;
						b.setImageResource(R.drawable.test_details_collapse);
						this.mTestDetailsContainer.startAnimation(slideIn);
						this.mTestDetailsTextView.setVisibility(View.VISIBLE);
					}
					this.isTestDetailsExpanded = !(this.isTestDetailsExpanded);
				} else {
					// for normal test hide
					mTestDetailsContainer.setVisibility(View.GONE);
				}
			}
			return true;
		} else if (v.getId() == R.id.timer_clock) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (handler.getMode() == 1) {
					// Same toggle for the time-left panel: the slide-out hides it when its
					// animation ends, the slide-in shows it at once.
					if (this.isTimeVisible) {
						// hide time
						Animation slideOut = AnimationUtils.loadAnimation(
								mContext, R.anim.time_clock_slider_out);
						this.mtimeLeftContainer.startAnimation(slideOut);
						slideOut
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										timeLeftView
												.setVisibility(View.GONE);
									}

								});
					} else {// show time
						// do the slide in animation
						Animation timeSliderIn = AnimationUtils.loadAnimation(
								mContext, R.anim.time_clock_slider_in);
						this.mtimeLeftContainer.startAnimation(timeSliderIn);

						this.timeLeftView.setVisibility(View.VISIBLE);
					}
					this.isTimeVisible = !(this.isTimeVisible);
				} else {
					// for normal test hide
					mtimeLeftContainer.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Web view client for showQuestionViewDialog: the dialog's question view appears, and its
	 * placeholder goes, when the page finishes.
	 */
	public class QuestionWebViewClient extends AltelinWebViewClient {
		private WebSettings mWebViewSettings;
		private QuestionViewDialog questionDialog;
		
		public QuestionWebViewClient(WebSettings settings, QuestionViewDialog dialog) {
			super();
			this.mWebViewSettings = settings;
			this.questionDialog = dialog;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			//show the question and hide the placeholder
			questionDialog.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
			questionDialog.findViewById(R.id.blank_lay).setVisibility(View.GONE);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Scripts are switched on again as each page starts.
			mWebViewSettings.setJavaScriptEnabled(true);
		}

	}
	
	/**
	 * Shows the question at currentQuestionIndex: sets up the explanation slider and helper
	 * buttons, then chooses the page and bridge by the format of questionSet. questionSet must
	 * already be that question, as navigateQuestions arranges.
	 */
	protected void setQuestion() {
		Log.d("setQuestion", "setQuestion");
		
		webViewSectionGuideLines.setVisibility(WebView.GONE);		
		
		// The slider bridge now points at this question and is also exposed under the name
		// 'handlerexps'.
		explanationSliderHandler.questionNumber = currentQuestionIndex;
		explSliderContentWebView.addJavascriptInterface(explanationSliderHandler,"handlerexps");
		
		
		if (questionSet.getExplanation()!=null && questionSet.getExplanation().getExplanationData()!=null && !questionSet.getExplanation().getExplanationData().isEmpty()){
								
			// Explanations holding '<math' or '\(' use the math renderer function of the slider
			// page.
			if (questionSet.getExplanation().getExplanationData().contains("<math") || questionSet.getExplanation().getExplanationData().contains("\\("))
				explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
			else
				explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");				
			
		} else
			explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");
		
		
		// The hints label carries the count, e.g. 'Hints (2)'; no hints hides it.
		if(handler.hasHints())
		{
			ArrayList<String> list = handler.getQuestionDetailsData()
					.getHintList();
			if (list.size() > 0) {
				btnHint.setText("Hints (" + list.size() + ")");
				btnHint.setVisibility(Button.VISIBLE);
			} else {
				btnHint.setVisibility(Button.GONE);
			}
		}
		
		if(DeviceUtils.isValidString(handler.getQuestionObject().getHint()))
			examView.findViewById(R.id.hintString).setVisibility(TextView.VISIBLE);
		else
			examView.findViewById(R.id.hintString).setVisibility(TextView.GONE);
		
		// The solution button appears only for non-objective handlers with a solution.
		if (((AssessmentHandler)handler).isObjective() == false){//if not objective type
			if(DeviceUtils.isValidString(handler.getQuestionObject().getSolution()))
				examView.findViewById(R.id.solutionString).setVisibility(TextView.VISIBLE);
			else
				examView.findViewById(R.id.solutionString).setVisibility(TextView.GONE);
		}
		else
			examView.findViewById(R.id.solutionString).setVisibility(TextView.GONE);
		
		String subsetQType = questionSet.getSubsetQType();

		if (handler.getMode() == 1) {
			if (explanations_slider.isOpened())
				explanations_slider.close();					

			// True when the subset type is LAQ, SAQ or VSAQ in any case; only these show the
			// answer button, and only when an answer exists.
			if (!(!subsetQType.equalsIgnoreCase("LAQ") && (!subsetQType.equalsIgnoreCase("SAQ")) && (!subsetQType.equalsIgnoreCase("VSAQ")))) {

				if (DeviceUtils.isValidString(handler.getQuestionObject()
						.getActualAnswer()))
					examView.findViewById(R.id.showAns).setVisibility(
							Button.VISIBLE);
				else
					examView.findViewById(R.id.showAns)
							.setVisibility(Button.GONE);

			} else {
				examView.findViewById(R.id.showAns).setVisibility(Button.GONE);
			}
		} 
			

		// Below, back is disabled on the first question but not enabled again; the click paths in
		// onClick set it. Next is hidden on the last question.
		QuestionData questionData = questionSet.getQuestionData();

		// gotoPrevQues
		if (currentQuestionIndex == 0)
			gotoPrevQues.setClickable(false);

		// gotoNextQues
		if (currentQuestionIndex + 1 >= totalQuestions)
			gotoNextQues.setVisibility(View.INVISIBLE);
		else
			gotoNextQues.setVisibility(View.VISIBLE);

		// A single question disables all four navigation buttons.
		if (totalQuestions == 1) {
			gotoNextQues.setClickable(false);
			gotoPrevQues.setClickable(false);

			btnPrev.setClickable(false);
			btnNext.setClickable(false);
		}

		indexQuestionsLayout.getChildAt(currentQuestionIndex);
		
		handler.setReadQuestions();		
		
		String tempQuestionText = questionData
				.getQuestionValue();

		ArrayList<OptionData> optionList = questionData.getOptionList();
		int numberOfOptions = optionList.size();

		String questionFormatType = questionSet.getQuestionFormatType();
		
		// A match, TEMP or descriptive question leaves its own page and handler in webView, kept there
		// through any drag-and-drop or sequencing questions after it. A test's MCQ/TOF or FIB question
		// calls into the container, so that is loaded again under tempHandler first; its
		// mathjaxLoaded shows this question then.
		otherPageInWebView |= handlerJS != null && webViewDaD.getVisibility() != View.VISIBLE;
		if (otherPageInWebView && !(handler instanceof QuizHandler)
				&& questionFormatType.matches("(?i)MCQ|TOF|FIB")) {
			otherPageInWebView = false;
			handlerJS = null;
			setEnvironment();
			return;
		}

		// Both views are hidden; the branch below shows the one it uses, so a format switch does
		// not leave the old page visible.
		webViewDaD.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		
		// handlerJS is cleared so the dialog never keeps the previous question's handler. The
		// MCQ/TOF branch leaves it null.
		this.handlerJS = null;

		//for step by step explanation
		this.explanationSliderHandler.stepByStepCount = 0;
		// Each question's solution starts again at its first step with the next-step button
		// enabled.
		this.mNextStepBtn.setClickable(true);
		this.mNextStepBtn.setBackgroundColor(Color.parseColor("#"+Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));

		// MCQ/TOF: the container page already holds the bridge, so only data is prepared here. TOF
		// is always single select and MCQ is unless multiple_choice. The option rows are set from
		// the stored answer, and the page gets a 0/1 array of the same choices.
		if (questionFormatType.equalsIgnoreCase("TOF")
				|| questionFormatType.equalsIgnoreCase("MCQ")) {

			if(questionSet != null && questionSet.getQuestionFormatType() != null 
					&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
				tempHandler.isSingleOptionSelect = true;
			else
				tempHandler.isSingleOptionSelect = !questionSet.multiple_choice;
					
			tempHandler.isReviewModeMCQTOF = false;		

			handleOptionsCount(numberOfOptions);
			ArrayList<String> optionTextList = handler.getOptionsTextList();

			clearCheckBoxOptions();// clear all the options
			setCheckBoxOptions(currentQuestionIndex);// set the options for
														// current question
			// get the current attempted data
			tempHandler.attemptedDataMCQTOF = getCheckBoxOptions(currentQuestionIndex);
		
			String data = handler.handleForMCQcumTOFs(optionList,
					optionTextList, tempQuestionText,questionSet.renderedMathML, questionSet.mathml_body, questionSet.mathml_style, questionSet.displayOptions,
					questionSet.isMathMl());
			String tempUrl = "file:///" + handler.getRelativePath();

			tempHandler.questionNumber = currentQuestionIndex;
			
			Log.e("assessment", "====================================" + data);
			
			// Nothing is loaded when the handler returns no data, though the view is still shown.
			if(data != null) {
				
				// Mode 2 does not time questions.
				if (handler.getMode() != 2) {
					startQuestionTimer();
				}
				
				urlForDialog = tempUrl;
				dataForDialog = data;
				historyUrlForDialog =  "";
				
				webView.addJavascriptInterface(tempHandler, "handler");
				
				// A quiz loads the built page; a test calls a function of the loaded container,
				// which pulls the body through the bridge's get_body or rendered_body for
				// questionNumber. A body cached from an earlier render is reused through
				// setRenderedQuestion.
				if (handler instanceof QuizHandler) {
					webView.loadDataWithBaseURL(tempUrl, data, "text/html", "utf-8", "");
				} else {
					if(questionSet.renderedMathML) {
						webView.loadUrl("javascript:setRenderedQuestion()");
					} else if(questionSet.isMathMl()) {
						webView.loadUrl("javascript:setMathHtmlBody()");
					} else {
						webView.loadUrl("javascript:setHtmlBody()");
					}
				}
				
			}
			
			webView.setVisibility(View.VISIBLE);

		} else if (questionFormatType.equalsIgnoreCase("TEMP")) {
			// TEMP: the handler builds the bridge and the page is loaded with no data over the
			// asset base URL.
			handleOptionsCount(numberOfOptions);
			ArrayList<String> optionTextList = handler.getOptionsTextList();

			handlerJS = handler.handleForTOFs(optionList, optionTextList,
					tempQuestionText, webView);

			webView.clearCache(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setFocusableInTouchMode(false);
			webView.addJavascriptInterface(handlerJS, "handler");

			String tempUrl = "file:///android_asset/mcq_tof.html";

			urlForDialog = tempUrl;
			dataForDialog = null;
			historyUrlForDialog =  "";
			
			webView.loadDataWithBaseURL(tempUrl, null, "text/html",
					"utf-8", "");
			
			webView.setVisibility(View.VISIBLE);			

		} else if (questionFormatType.equalsIgnoreCase("MTF")) {

			// MTF: the match-the-following asset is loaded with the handler's bridge, and the
			// question timer starts after the load is requested.
			handleOptionsCount(0);
			handlerJS = handler.handleForDADcumMTFs(
					tempQuestionText, webView);

			webView.clearCache(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setFocusableInTouchMode(false);

			webView.addJavascriptInterface(handlerJS, "handler");

			String MTF_HTML = "";
			try {
				InputStream is = mContext.getAssets().open(
						"MatchTheFollowing/match_the_following.html");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				MTF_HTML = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String tempUrl = "file:///"
					+ handler.getRelativePath();
			urlForDialog = tempUrl;
			dataForDialog = MTF_HTML;
			historyUrlForDialog =  "";
	
			webView.loadDataWithBaseURL(tempUrl, MTF_HTML,
					"text/html", "utf-8", "");				
				
			webView.setVisibility(View.VISIBLE);
			
			if (handler.getMode() != 2) {
				startQuestionTimer();
			}

		} else if (questionFormatType.equalsIgnoreCase("FIB")) {
			// FIB: a quiz gets its own bridge and interactive page; a test fills tempHandler
			// through handleForFIBContainer and calls the container's FIB function, so FIB_HTML
			// stays empty and the dialog replay gets no page.
			Log.d("FIB FIB FIB", "FIB FIB FIB");

			handleOptionsCount(0);
			if(handler instanceof QuizHandler) {
				handlerJS = handler.handleForFIBs(
						tempQuestionText, webView, currentQuestionIndex);
				handlerJS.input_type = questionSet.getInputType();
			} else {
				handleForFIBContainer(tempQuestionText);
				tempHandler.input_type = questionSet.getInputType();
			}

			String FIB_HTML = "";
			if (handler instanceof QuizHandler) {
				try {
					InputStream is = mContext.getAssets().open(
							"fill_blanks_interactive/fillBlanks_interactive.html");		
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
	
					FIB_HTML = new String(buffer);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String tempUrl = "file:///"
					+ handler.getRelativePath();			
			
			urlForDialog = tempUrl;
			dataForDialog = FIB_HTML;
			historyUrlForDialog =  "";
					
			
			if (handler.getMode() != 2) {
				startQuestionTimer();
			}			

			if (handler instanceof QuizHandler) {
				webView.loadDataWithBaseURL(tempUrl, FIB_HTML,
					"text/html", "utf-8", "");
			} else {
				if(questionSet.isMathMl())
					webView.loadUrl("javascript:setFIBMathHtmlBody()");
				else
					webView.loadUrl("javascript:setFIBHtmlBody()");
			}
			
			webView.setVisibility(View.VISIBLE);			
			
		} else if (questionFormatType.equalsIgnoreCase("LAQ")
				|| questionFormatType.equalsIgnoreCase("SAQ")
				|| questionFormatType.equalsIgnoreCase("VSAQ")) {
			// Descriptive types take typed input, so unlike the other page formats the view stays
			// focusable and requests focus; no question timer is started for them here.
			Log.d("DESC", "DESCRRRRRRRRRRR");
			
			handleOptionsCount(0);
			handlerJS = handler.handleForDESCs(
					tempQuestionText, webView, currentQuestionIndex, "#13b4d7");
			handlerJS.input_type = questionSet.getInputType();
			
			webView.clearCache(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);
			webView.requestFocus();
			webView.addJavascriptInterface(handlerJS, "handler");

			String DESC_HTML = "";
			try {
				InputStream is = mContext.getAssets().open(
						"desc/descriptive_question.html"); 
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();

				DESC_HTML = new String(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}

			String tempUrl = "file:///"
					+ handler.getRelativePath();
			
			urlForDialog = tempUrl;
			dataForDialog = DESC_HTML;
			historyUrlForDialog =  "";
			
			webView.loadDataWithBaseURL(tempUrl, DESC_HTML,
					"text/html", "utf-8", "");					
			
			webView.setVisibility(View.VISIBLE);
			
		} else {
			// Remaining formats use the drag-and-drop view: DAD and SS each load their own asset
			// and bridge, and a failed asset read is rethrown unchecked. WS loads its page by URL,
			// starts no timer and leaves the dialog fields as they were. Any other format leaves
			// the view shown with nothing loaded.
			handleOptionsCount(0);
			webViewDaD = (AltelinWebView) examView
					.findViewById(R.id.dad_webView);
			webViewDaD.clearCache(true);
			webViewDaD.setWebChromeClient(new WebChromeClient());
			webViewDaD.setFocusableInTouchMode(false);
			webViewDaD.setVisibility(View.VISIBLE);
			if (questionFormatType.equalsIgnoreCase("DAD")) {
				handlerJS = handler.handleForDADcumMTFs(
						tempQuestionText, webViewDaD);
				webViewDaD.addJavascriptInterface(handlerJS, "handler");
				String DAD_HTML = "";
				try {
					InputStream is = mContext.getAssets().open(
							"fill_blanks/fillBlanks.html"); 
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();

					DAD_HTML = new String(buffer);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}								

				String tempUrl = "file:///"
						+ handler.getRelativePath();
				
				urlForDialog = tempUrl;
				dataForDialog = DAD_HTML;
				historyUrlForDialog =  "";
				webViewDaD.loadDataWithBaseURL(tempUrl,
						DAD_HTML, "text/html", "utf-8", "");
				
				if (handler.getMode() != 2) {
					startQuestionTimer();
				}

			} else if (questionFormatType.equalsIgnoreCase("SS")) {
				handlerJS = handler.handleForSS(
						tempQuestionText, webViewDaD);
				webViewDaD.addJavascriptInterface(handlerJS, "handler");								
				String FIB_HTML = "";
				try {
					InputStream is = mContext.getAssets().open(
							"SentenceSequencing/sentence_sequencing.html"); 
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();

					FIB_HTML = new String(buffer);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}				

				String tempUrl = "file:///" + handler.getRelativePath();
						
				urlForDialog = tempUrl;
				dataForDialog = FIB_HTML;
				historyUrlForDialog =  "";
				
				webViewDaD.loadDataWithBaseURL(tempUrl,
						FIB_HTML, "text/html", "utf-8", "");
				
				if (handler.getMode() != 2) {
					startQuestionTimer();
				}

			} else if (questionFormatType.equalsIgnoreCase("WS")) {
				handlerJS = handler.handleForWS(
						tempQuestionText, webViewDaD);
				webViewDaD.addJavascriptInterface(handlerJS, "handler");
				String tempUrl = "file:///android_asset/WordSequencing/main.html";
				
				webViewDaD.loadUrl(tempUrl);

			}
		}
	}

	/**
	 * Prepares tempHandler for a FIB question in the container: the steps and their ignore-case
	 * flags as JSON arrays, the question wrapped with flag and Reset controls, and any earlier
	 * answer. Step text is read for keys 0 to size-1 of the step map.
	 */
	public void handleForFIBContainer(String tempQuestionText) {
		QuestionSet questionSet = handler.getQuestionData().get(
				currentQuestionIndex);
		QuestionData qData = questionSet.getQuestionData();

		SequenceSteps_FIB_Data ssData = qData
				.getSequenceStepsObj();

		HashMap<Integer, String> ordersOfSteps = ssData.getStepsFromHashMap();
		int orderSize = ordersOfSteps.size();

		JSONArray instructionsOfSteps = new JSONArray();

		JSONArray jArrayCaseCheck = new JSONArray();

		for (int i = 0; i < orderSize; i++) {
			String value = ordersOfSteps.get(i);
			instructionsOfSteps.put(value);
			boolean caseCheck = ssData.getIfIgnoreCase(i);
			jArrayCaseCheck.put(caseCheck);
		}

		String reviewData = "Question "
				+ (currentQuestionIndex + 1 >= 10 ? (currentQuestionIndex + 1)
						+ ""
						: ("0" + (currentQuestionIndex + 1)));
		// The flag image carries 1 when the question is flagged, else 0, as its value.
		int flag = 1;
		if (handler.getQuestionData().get(currentQuestionIndex).isFlagged())
			flag = 1;
		else
			flag = 0;

		String flagIt = "", reset = "";
		
		// Quizzes and mode 2 hide the flag and Reset controls with 'none'; others show them with
		// 'initial'.
		if (handler instanceof QuizHandler || handler.getMode() == 2) {
			flagIt = "none";
			reset = "none";
		} else {
			flagIt = "initial";
			reset = "initial";
		}

		if (handler.getQuestionDetailsData().getHintList() != null) {
			handler.getQuestionDetailsData().getHintList().size();
		}

		// The Reset button's color is resetColor without its alpha pair.
		String resetButton = "<div style='float:right;'><img value='" + flag
				+ "' onClick='onFlag(this)' src='"
				+ "file:///android_asset/Mcq_Tof"
				+ "/flag_it.png' style='float:right;display:" + flagIt
				+ ";margin-right:15px;'><br>"
				+ "<div style='margin-top:10px;'><button style='float:right;display:none;padding:5px 8px 5px 8px;'>"
				+ "Guidelines</button>" + "<button onClick='reset()' "
				+ "style='float:right;"
				+ "margin-left:10px;margin-top:10px;background-color:"
				+ "#" + resetColor.substring(2)+";color:white;"
				+ "border:none;outline:none;width:80px;height:30px;display:"
				+ reset + "'>Reset</button>"
				+ "</div></div>";

		tempQuestionText = "<div id='question'>" + resetButton
				+ tempQuestionText + "</div>";

		JSONArray attemptedSteps = questionSet
				.getAttemptedAnswerJSON();
		String attemptedStrSteps = null;
		if (attemptedSteps != null)
			attemptedStrSteps = attemptedSteps.toString();

		Log.d("FIB FIB FIB FIB answer", "" + attemptedStrSteps);
		tempHandler.initialize(tempQuestionText, instructionsOfSteps.toString(),	currentQuestionIndex);

		if (attemptedStrSteps != null)
			Log.d("answer", "" + attemptedStrSteps);
		// Passes the earlier answer, null when there is none, and the case flags for the page to
		// read through getExtraAttempted and getIfIgnoreCase.
		tempHandler.setAnswerToJSforFIB(attemptedStrSteps, jArrayCaseCheck);

	}
	
	/**
	 * Joins the question's hints with '<br>' into one page and loads it in a HintsDialog with the
	 * handler's relative path as base.
	 */
	private void showHintsDialog() {
		HintsDialog hintsDialog = new HintsDialog(getActivity());
		hintsDialog.show();// show dialog

		ArrayList<String> hintList = handler.getQuestionDetailsData()
				.getHintList();
		String hint = "<html><head></head><body>";
		int size = hintList.size();
		for (int i = 0; i < size; i++)
			hint += hintList.get(i) + "<br>";
		hint += "</body></html>";

		((TextView) hintsDialog.findViewById(R.id.hintsMessage))
				.setText("Hints");
		
		hintsDialog.loadHints(handler.getRelativePath(), hint);
	}	
	
	/**
	 * Shows the parser's guidelines in a HintsDialog titled 'Guidelines'.
	 */
	private void showGuideLinesDialog() {
		HintsDialog guidelinesDialog = new HintsDialog(getActivity());
		guidelinesDialog.show();// show dialog
		
		ArrayList<String> hintList = handler.getQuestionDetailsData()
				.getHintList();
		int size = hintList.size();
		String guideLine = "<html><head></head><body>"+ handler.getParser().getGuidelines()+ "<br>";
		guideLine += "</body></html>";

		((TextView) guidelinesDialog.findViewById(R.id.hintsMessage))
				.setText("Guidelines");
		
		guidelinesDialog.loadHints(handler.getRelativePath(), guideLine);
	}
	
	/**
	 * Replays the last question page into a dialog web view using urlForDialog, dataForDialog and
	 * historyUrlForDialog. handlerJS is registered as 'handler', so formats that leave it null
	 * give the dialog no bridge.
	 */
	public void showQuestionViewDialog() {
		questionViewDialog = new QuestionViewDialog(getActivity());
		questionViewDialog.show();
		
		AltelinWebView DialogWebView = ((AltelinWebView)questionViewDialog.findViewById(R.id.question_text));
		Button dismiss =  ((Button)questionViewDialog.findViewById(R.id.popin_dialog));
		
		WebSettings mWebViewSettings = DialogWebView.getSettings();
		mWebViewSettings.setSavePassword(false);
		mWebViewSettings.setSaveFormData(false);
		mWebViewSettings.setJavaScriptEnabled(true);
		mWebViewSettings.setAllowFileAccess(true);
		mWebViewSettings.setSupportZoom(true);
		mWebViewSettings.setBuiltInZoomControls(true);

		DialogWebView.addJavascriptInterface(handlerJS, "handler");				

		DialogWebView.clearCache(true);
		DialogWebView.setWebChromeClient(new WebChromeClient());
		DialogWebView.setFocusableInTouchMode(false);
		DialogWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		DialogWebView.setScrollbarFadingEnabled(false);
		DialogWebView.setWebViewClient(new QuestionWebViewClient(mWebViewSettings,questionViewDialog));

		DialogWebView.loadDataWithBaseURL(urlForDialog, dataForDialog,
				"text/html", "utf-8", historyUrlForDialog);
		
		DialogWebView.setVisibility(View.VISIBLE);
		dismiss.setVisibility(View.VISIBLE);
		dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				questionViewDialog.dismiss();
				
			}
		});
	}
	
	/**
	 * Sets the flag icon on the current question's button when flagging is enabled; it needs
	 * tempQuestionIndexButtons filled, so it runs after initLayout.
	 */
	protected void buttonInitialize(QuestionSet questionSet) {
		RelativeLayout tempRelativeSection = (RelativeLayout) tempQuestionIndexButtons
				.get(currentQuestionIndex);

		if (this.handler.hasFlagging()) {
			if (questionSet.isFlagged()) {

				((ImageView) (((RelativeLayout) tempRelativeSection
						.getChildAt(0))).getChildAt(1))
						.setImageResource(R.drawable.small_flag);

			} else {
				((ImageView) (((RelativeLayout) tempRelativeSection
						.getChildAt(0))).getChildAt(1))
						.setImageDrawable(null);
			}

		}		

	}	
	
	/**
	 * Hides all six rows, then shows the first optionsCount of them, never more than six. Example:
	 * 4 shows A to D. Mode 2 makes the shown rows unclickable. A count of 0 hides every row.
	 */
	protected void handleOptionsCount(int optionsCount) {
		
		for(int i=0;i<6;i++) {
			optionsButtonsList.get(i).setVisibility(View.GONE);
		}
		
		for(int i=0;i<optionsCount && i<6;i++) {
			optionsButtonsList.get(i).setVisibility(View.VISIBLE);
			if(this.handler.getMode()==2) {
				optionsButtonsList.get(i).setClickable(false);
			}
		}
		
	}

	/**
	 * Dispatches every click: hints, submit area, previous, next, flag, options, reset, panel
	 * buttons, index buttons and guideline buttons. Nothing is done until the container reports
	 * loaded.
	 */
	@Override
	public void onClick(View v) {
		int presentTime = 0;
		int currentQuestionId = v.getId();
		int id = v.getId();
		if (!mathJaxLoaded) {
			return;
		}
		if (id == R.id.hints) {
			showHintsDialog();
			return;
		}
		// Submit area: closes the instruction page if open; on the last question it submits,
		// otherwise it acts like Next.
		if (id == R.id.SubmitTest_container) {
			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
				return;
			}
			// A press while the submit dialog is showing is ignored.
			if(currentQuestionIndex + 1 == totalQuestions) {
				if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) return;
				submitHere(true);
				return;
			}
			indexLayoutButtonClicked = true;
			QuestionIndexTag qiTag = null;
			QuestionIndexTag qiTagNext = null;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);

			qiTag = (QuestionIndexTag) buttonView.getTag();
			if(currentQuestionIndex + 1 != totalQuestions) {
				// The child right after the current question's button: index + guideline count +
				// 1. Example: question 4 with count 1 gives child 6, the next section's guideline
				// button in the layout described in initLayout.
				qiTagNext = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1).getTag();
			}

			// Leaving a section's last question for a section with guidelines opens that page
			// instead of the next question; the answer is saved and the page's button highlighted.
			if(qiTag.endOfSection && qiTagNext!=null && qiTagNext.isGuideLines && !presentQuestionIndexButtonGuideLines){ //Present GuideLines Page
				if (!presentQuestionIndexButtonGuideLines) {
					// Navigation is refused within the first whole second on a question; time is
					// truncated, so 0.9 s gives 0 and the click returns, while 1.8 s gives 1 and
					// passes.
					if (startQuestionTime > 0) {
						long endQuestionTime = System.currentTimeMillis();
						presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
					}
					if (presentTime < 1) {
						return;
					}
				}
				presentQuestionIndexButtonGuideLines = true;
				hideOptionsGuideLines();
				setIndexButtonDefault(currentQuestionIndex);
				saveAttemptedAnswer((RelativeLayout) buttonView, 0);
				Section sec = sectionsList.get(qiTagNext.sectionListPosition);
				String sectionName = sec.get_section_name();
				if(!sectionName.toLowerCase().startsWith("section")){
					sectionName = "Section " + sectionName;
				}
				String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
						"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
						sectionName+": "+(sec.getSectionStartIndex()+1) + " - " + sec.getSectionEndIndex()
						+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
				webViewSectionGuideLines.setVisibility(View.VISIBLE);
				webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
						"text/html", "utf-8", null);
				setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1));
				lastGuideIndexButtonClicked = currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1;
				scrollHorizontalScroll(lastGuideIndexButtonClicked);
				return;
			}
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			// drawNextQuestion only moves the index; questionSet still holds the old question, so
			// navigateQuestions saves the old answer before loading the new one.
			unhideOptionsGuideLines();
			drawNextQuestion();
			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();
			if(presentQuestionIndexButtonGuideLines) {
				setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
			}
			presentQuestionIndexButtonGuideLines = false;
		}

		else if (id == R.id.prevQuestion || id == R.id.prev_Question_Btn) {

			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			// From the first section's guideline page there is nothing earlier to go to.
			if(presentQuestionIndexButtonGuideLines){
				QuestionIndexTag qiTag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked).getTag();
				if(qiTag.startSectionIndex == 0){
					return;
				}
			}
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);

			indexLayoutButtonClicked = true;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
			// Moves the index back; from a guideline page, to the previous section's last
			// question.
			drawPreviousQuestion();

			btnNext.setClickable(true);
			gotoNextQues.setClickable(true);
			if(currentQuestionIndex == 0){
				btnPrev.setClickable(false);
				gotoPrevQues.setClickable(false);

			}else{
				btnPrev.setClickable(true);
				gotoPrevQues.setClickable(true);

			}

			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();

			presentQuestionIndexButtonGuideLines = false;
			// One build shows the details text again after navigating.
			if (Constants.BUILD_NAME == BuildName.CENGAGE){
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.nextQuestion || id == R.id.next_Question_Btn) {
			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			indexLayoutButtonClicked = true;
			QuestionIndexTag qiTag = null;
			QuestionIndexTag qiTagNext = null;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);

			qiTag = (QuestionIndexTag) buttonView.getTag();
			if(currentQuestionIndex + 1 != totalQuestions) {
				qiTagNext = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1).getTag();
			}

			// Same section-edge check as the submit area; the one-second guard already ran above,
			// and the spinner is moved to the new section.
			if(qiTag.endOfSection && qiTagNext!=null && qiTagNext.isGuideLines && !presentQuestionIndexButtonGuideLines){ //Next section guide lines present: present GuideLines Page
				presentQuestionIndexButtonGuideLines = true;
				hideOptionsGuideLines();
				setIndexButtonDefault(currentQuestionIndex);
				saveAttemptedAnswer((RelativeLayout) buttonView, 0);
				Section sec = sectionsList.get(qiTagNext.sectionListPosition);
				String sectionName = sec.get_section_name();
				if(!sectionName.toLowerCase().startsWith("section")){
					sectionName = "Section " + sectionName;
				}

				String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
						"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
						sectionName+": "+
						handler.getQuestionData().get(sec.getSectionStartIndex()).getIndexDisplayName() + " - " +
						handler.getQuestionData().get(sec.getSectionEndIndex() - 1).getIndexDisplayName()
						+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
				webViewSectionGuideLines.setVisibility(View.VISIBLE);
				webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
						"text/html", "utf-8", null);
				setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1));
				lastGuideIndexButtonClicked = currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1;
				scrollHorizontalScroll(lastGuideIndexButtonClicked);

				// setSelection here fires onItemSelected with indexLayoutButtonClicked set, so the
				// callback does not navigate again.
				if(spinnerSections.getSelectedItemPosition() != qiTagNext.sectionListPosition){
					spinnerSections.setSelection(qiTagNext.sectionListPosition);
					((TextView)( examView.findViewById(R.id.topic_name))).setText(sectionName);
				}
			} else {
				unhideOptionsGuideLines();

				drawNextQuestion();
				btnPrev.setClickable(true);
				gotoPrevQues.setClickable(true);
				if ((currentQuestionIndex + 1) == totalQuestions){
					btnNext.setClickable(false);
					gotoNextQues.setClickable(false);
				}else{
					btnNext.setClickable(true);
					gotoNextQues.setClickable(true);
				}

				navigateQuestions(currentQuestionIndex, buttonView);

				scrollHorizontalScroll();

				if (presentQuestionIndexButtonGuideLines) {
					setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
							.getChildAt(lastGuideIndexButtonClicked));
				}
				presentQuestionIndexButtonGuideLines = false;
			}
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.flag) {
			// Toggles the flag, then navigates to the same index, which saves the answer and
			// re-renders the question with the new flag.
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
			onFlagButtonClicked(questionSet);
			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();

		} else if (id == R.id.A) {
			onOptionButtonClick(v);
		} else if (id == R.id.B) {
			onOptionButtonClick(v);

		} else if (id == R.id.C) {
			onOptionButtonClick(v);
		} else if (id == R.id.D) {
			onOptionButtonClick(v);
		} else if (id == R.id.E) {
			onOptionButtonClick(v);
		} else if (id == R.id.F) {
			onOptionButtonClick(v);
		} else if (id == R.id.reset) {
			// MTF and FIB pages reset themselves by script; choice questions clear the option
			// rows.
			String questionFormatType = questionSet.getQuestionFormatType();
			if (questionFormatType.equalsIgnoreCase("MTF")
					|| questionFormatType.equalsIgnoreCase("FIB")) {
				webView.loadUrl("javascript:reset()");
			} else {
				clearCheckBoxOptions();
			}
		} else if (id == R.id.test_disp_mod_test_details_pause) {
			pauseTest();
		} else if (id == R.id.test_disp_mod_test_details_final_submit) {
			submit(true);
		} else if (id == R.id.test_disp_mod_test_details_back) {
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}else{
				mTestDetailsTextView.setVisibility(View.GONE);
			}
			isTestDetailsExpanded = false;
			mSubmitButtonExpander
					.setImageResource(R.drawable.test_details);
		} else if (id == R.id.test_disp_mod_test_details_submit_button) {
			// Casts the handler to TestHandler; non-objective tests submit directly, others go
			// through submitHere.
			if (!((TestHandler)handler).isObjective()) {
				submit(true);
			} else {
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				submitHere(true);
			}
		} else if (id == R.id.instruction_homescreen_startTest) {
			toggleInstructionPage();
		} else {

			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			// Question buttons carry their index as view id, and this range sends them here;
			// guideline buttons are recognised by their tag below.
			if (currentQuestionId >= 0
					&& currentQuestionId <= handler.getParser().getTotalQuestions()) {

				// Back and next are enabled according to where the target question sits.
				if (currentQuestionId == 0) {
					gotoPrevQues.setClickable(false);
					btnPrev.setClickable(false);

				} else {
					gotoPrevQues.setClickable(true);
					btnPrev.setClickable(true);
				}

				if (currentQuestionId == totalQuestions-1) {
					gotoNextQues.setClickable(false);
					btnNext.setClickable(false);
				} else {
					gotoNextQues.setClickable(true);
					btnNext.setClickable(true);
				}


				examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(
						View.GONE);
				examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);

				if (!presentQuestionIndexButtonGuideLines) {
					if (startQuestionTime > 0) {
						long endQuestionTime = System.currentTimeMillis();
						presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
					}
					if (presentTime < 1) {
						return;
					}
				}
				unhideOptionsGuideLines();

				indexLayoutButtonClicked = true;
				View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
				// The old button is reset before navigateQuestions saves its answer and restyles
				// it.
				setIndexButtonDefault(currentQuestionIndex);
				// Only enables submit or picks the slide direction; navigateQuestions does the
				// move.
				onIndexButtonClicked(currentQuestionId, v, 0);
				navigateQuestions(currentQuestionId, buttonView);
				if(presentQuestionIndexButtonGuideLines) {
					buttonView = (RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked);
					setIndexButtonDefault((RelativeLayout) buttonView);
				}
				presentQuestionIndexButtonGuideLines = false;
			}else if(v.getTag()!=null && v.getTag() instanceof QuestionIndexTag){

				QuestionIndexTag qiTag = (QuestionIndexTag) v.getTag();

				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);


				// Guideline time for the old section stops and the clicked section's starts;
				// question time is stopped before the guard below runs.
				stopInstructionTimer();
				stopQuestionTimer();
				startInstructionTimer(qiTag.sectionListPosition);
				View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex); //previous question button view.

				if(qiTag.isGuideLines){
					hideOptionsGuideLines();
					Log.e("asd",":::::::::::::::"+presentQuestionIndexButtonGuideLines+"::lastguideindex::"+lastGuideIndexButtonClicked+"::currentquestionindex::"+currentQuestionIndex+"::section:"+qiTag.sectionListPosition);
					// From another guideline page only its button is reset; from a question the
					// guard applies and the answer is saved.
					if(presentQuestionIndexButtonGuideLines){
						setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
					}else{
						if(!presentQuestionIndexButtonGuideLines) {
							if (startQuestionTime > 0) {
								long endQuestionTime = System.currentTimeMillis();
								presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
							}
							if (presentTime < 1) {
								return;
							}
						}
						setIndexButtonDefault(currentQuestionIndex); //Set default color for previous button
						saveAttemptedAnswer((RelativeLayout) buttonView, 0); //Save previous attempted answer.
					}
					Section sec = sectionsList.get(qiTag.sectionListPosition);
					String sectionName = sec.get_section_name();
					if(!sectionName.toLowerCase().startsWith("section")){
						sectionName = "Section " + sectionName;
					}
					QuestionSet s = handler.getQuestionData().get(sec.getSectionStartIndex());
					QuestionSet q = handler.getQuestionData().get(sec.getSectionEndIndex() - 1);

					String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
							"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
							sectionName+": "
								+s.getIndexDisplayName() + " - "+
								q.getIndexDisplayName()
								+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
							"text/html", "utf-8", null);
					presentQuestionIndexButtonGuideLines = true;
					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(qiTag.guideLinesButtonPosition));
					lastGuideIndexButtonClicked = qiTag.guideLinesButtonPosition;

					// Back and next clickability follow the spinner's position before it is moved
					// to the clicked section.
					int spinnerPosition = spinnerSections.getSelectedItemPosition();
					btnNext.setClickable(true);
					gotoNextQues.setClickable(true);
					if(spinnerPosition == 0){
						btnPrev.setClickable(false);
						gotoPrevQues.setClickable(false);

					}else{
						btnPrev.setClickable(true);
						gotoPrevQues.setClickable(true);
					}

					if(spinnerPosition != qiTag.sectionListPosition){
						spinnerSections.setSelection(qiTag.sectionListPosition);
						((TextView)( examView.findViewById(R.id.topic_name))).setText(sectionName);
					}
				}

			}
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		}
	}


    /**
     * Shows the first section's guideline page in place of question 0 and returns true. Returns
     * false when there are no sections, the first section has no guidelines, or anything fails;
     * the callers then show question 0 instead.
     */
    public boolean setFirstSectionGuideLinesButton() {
        if(sectionsList==null || sectionsList.isEmpty()) {
            return false;
        }

        try {

            if(sectionsList.get(0).getGuideLines() == null || sectionsList.get(0).getGuideLines().isEmpty()) {
                return false;
            }

            // Question 0's tag keeps the default 0 for sectionListPosition and
            // guideLinesButtonPosition, which here names the first section and the first strip
            // child, where its guideline button sits.
            QuestionIndexTag tag = (QuestionIndexTag) tempQuestionIndexButtons.get(0).getTag();

            hideOptionsGuideLines();

            Log.e("asd", ":::::::::::::::" + presentQuestionIndexButtonGuideLines + "::lastguideindex::"
                    + lastGuideIndexButtonClicked + "::currentquestionindex::" + currentQuestionIndex
                    + "::section:" + tag.sectionListPosition);

            Section sec = sectionsList.get(tag.sectionListPosition);
            String sectionName = sec.get_section_name();
            if(sectionName.toLowerCase().startsWith("section")==false) {
                sectionName = "Section " + sectionName;
            }
            String guidlineHtml = "";
            guidlineHtml += "<html><body>";
            guidlineHtml += "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
                    + sectionName
                    + ": " + handler.getQuestionData().get(sec.getSectionStartIndex()).getIndexDisplayName()
                    + " - " + handler.getQuestionData().get(sec.getSectionEndIndex()-1).getIndexDisplayName()
                    + "</b><br>" + sec.getGuideLines() + "</div></body></html>";
            webViewSectionGuideLines.setVisibility(View.VISIBLE);

            webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guidlineHtml, "text/html", "utf-8", null);

            presentQuestionIndexButtonGuideLines = true;
            RelativeLayout buttonLayout = (RelativeLayout)indexQuestionsLayout.getChildAt(tag.guideLinesButtonPosition);
            setIndexButtonHighlight(buttonLayout);
            lastGuideIndexButtonClicked = tag.guideLinesButtonPosition;

            if(spinnerSections.getSelectedItemPosition()!=tag.sectionListPosition) {
                spinnerSections.setSelection(tag.sectionListPosition);
                ((TextView)examView.findViewById(R.id.topic_name)).setText(sectionName);
            }
            return true;

        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * previousQuesIndex holds the target question here. On the last question the submit button is
     * enabled; otherwise the slide direction is chosen by comparing the target with the current
     * index.
     */
    private void onIndexButtonClicked(int previousQuesIndex, View questionButton, int id)
    {
        if((previousQuesIndex + 1) == totalQuestions)
        {
            btnSubmit.setEnabled(true);

        }

        else
        {
            if(previousQuesIndex > currentQuestionIndex)
                anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
            else if(previousQuesIndex < currentQuestionIndex)
                anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);

        }
    }

    /**
     * Toggles the flag of the given question and the icon on the current question's button;
     * callers pass the current questionSet.
     */
    private void onFlagButtonClicked(QuestionSet questionSet) {
        RelativeLayout parent = (RelativeLayout) tempQuestionIndexButtons.get(this.currentQuestionIndex);
        if (questionSet.isFlagged()) {
            questionSet.setFlagged(false);
            ((ImageView) (((RelativeLayout) parent.getChildAt(0)).getChildAt(1))).setImageDrawable(null);
            parent.setDrawingCacheEnabled(false);
        } else {
            questionSet.setFlagged(true);
            parent.setDrawingCacheEnabled(true);
            ((ImageView) (((RelativeLayout) parent.getChildAt(0)).getChildAt(1))).setImageResource(R.drawable.small_flag);
        }
    }

    /**
     * Moves from the current question to previousQuesIndex, the target, and renders it. The old
     * answer is saved and its time stopped while questionSet still holds the old question; only
     * then are the index changed and questionSet refreshed. questionButton is the old question's
     * button, styled by the save.
     */
    protected void navigateQuestions(int previousQuesIndex, View questionButton)
    {
        // No save while a guideline page is showing, since no question is on screen.
        if (presentQuestionIndexButtonGuideLines == false)
            this.saveAttemptedAnswer((RelativeLayout) questionButton, previousQuesIndex);

        if (this.handler.getMode() != 2) {
            stopQuestionTimer();
            stopInstructionTimer();
        }

        // Mode 1 stores the old question's total seconds under 'qno_seconds_' plus its UID.
        if(this.handler.getMode()==1 && questionSet.getTimeTaken() > 0) {
            try {
                SharedPreferences.Editor editor = this.mContext.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit();
                editor.putFloat("qno_seconds_"+questionSet.getUID(), questionSet.getTimeTaken());
                editor.commit();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        int attemptedque = handler.getAttemptedQuesSize();
        String attempt = "" + attemptedque;
        attempted.setText("Attempted: " + attempt + " / " + totalQuestions);


        // When the old question's attempt changed, its section row, found by id section index + 1,
        // gets the section's attempted count.
        if(questionSet.isPreviousAttemptChanged == true) {
            if(sectionsList != null && !sectionsList.isEmpty()) {
                Section sec = sectionsList.get(questionSet.sectionIndex);
                attemptedque = sec.attemptedQuestions;
                TextView txt = (TextView) examView.findViewById(R.id.test_disp_mod_test_info).findViewById(questionSet.sectionIndex + 1)
                        .findViewById(R.id.test_disp_mod_section_attempted_count);
                txt.setText("Attempted " + attemptedque + " out of " + (sec.getSectionEndIndex() - sec.getSectionStartIndex()));
            }
        }

        this.currentQuestionIndex = previousQuesIndex;
        questionButton = tempQuestionIndexButtons.get(this.currentQuestionIndex);

        setIndexButtonHighlight(this.currentQuestionIndex);
        if(indexLayoutButtonClicked)
        {
            // Select the section whose end index lies past the chosen question
            int sp = spinnerSections.getSelectedItemPosition();
            int sz = sectionEndIndices.size();
            int spnew = sp;
            for(int i=0; i<sz; i++) {
                if(sectionEndIndices.get(i)>previousQuesIndex) {
                    spnew = i;
                    break;
                }
            }
            // If the spinner already shows that section no callback follows, so the flag is
            // cleared here; otherwise setSelection fires onItemSelected, which clears it. Without
            // sections the loop finds nothing and the position stays the same.
            if(spinnerSections.getSelectedItemPosition()==spnew) {
                indexLayoutButtonClicked = false;
            } else {
                spinnerSections.setSelection(spnew);
                String sectionName = sectionsList.get(spnew).get_section_name();
                ((TextView)examView.findViewById(R.id.topic_name)).setText(sectionName);
            }
        }
        // The submit text shows only on the last question; the expander gets its collapse icon
        // either way.
        if(currentQuestionIndex+1 >= this.totalQuestions) {
            ((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv_container)).setVisibility(View.VISIBLE);
            isTestDetailsExpanded = true;
            mSubmitButtonExpander.setImageResource(R.drawable.test_details_collapse);
        } else {
            ((LinearLayout)examView.findViewById(R.id.test_disp_mod_test_details_submit_button_tv_container)).setVisibility(View.GONE);
            isTestDetailsExpanded = true;
            mSubmitButtonExpander.setImageResource(R.drawable.test_details_collapse);
            if(Constants.BUILD_NAME == BuildName.ACE)
                btnSubmit.setText("Next");
            else
                btnSubmit.setText("Next");
            btnSubmit.setVisibility(View.VISIBLE);
        }

        handler.setCurrentIndex(this.currentQuestionIndex);

        questionSet = handler.getQuestionObject();

        buttonInitialize(questionSet);
        setQuestion();
    }


    /**
     * Only changes currentQuestionIndex and the animation: from a guideline page it goes to that
     * section's first question, otherwise one forward, staying put on the last. The old button is
     * reset unless a guideline page was showing.
     */
    private void drawNextQuestion()
    {
        if(presentQuestionIndexButtonGuideLines == false) {
            setIndexButtonDefault(this.currentQuestionIndex);
        }
        if(presentQuestionIndexButtonGuideLines==true)
        {
            this.currentQuestionIndex =((QuestionIndexTag) indexQuestionsLayout.
                    getChildAt(lastGuideIndexButtonClicked).getTag()).startSectionIndex;

            anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);

        }
        else
        {
            if(currentQuestionIndex + 1 < totalQuestions)
            {
                this.currentQuestionIndex = this.currentQuestionIndex+1;
                anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
            }

        }

    }

    /**
     * From a guideline page: resets its button and goes to the question before the section's
     * start, or stays put for the first section. Otherwise one back, staying put at 0.
     */
    private void drawPreviousQuestion()
    {

        View previousQuestionButton = indexQuestionsLayout.getChildAt(this.currentQuestionIndex);

        if(presentQuestionIndexButtonGuideLines == false) {
            setIndexButtonDefault(this.currentQuestionIndex);
        }
        if(presentQuestionIndexButtonGuideLines==true)
        {
            previousQuestionButton = indexQuestionsLayout.getChildAt(this.lastGuideIndexButtonClicked);

            setIndexButtonDefault((RelativeLayout)previousQuestionButton);
            QuestionIndexTag tag = ((QuestionIndexTag) previousQuestionButton.getTag());
            if(tag.startSectionIndex>0)
                this.currentQuestionIndex = tag.startSectionIndex -1;
            anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);

        }
        else
        {
            if(currentQuestionIndex != 0){
                this.currentQuestionIndex = this.currentQuestionIndex-1;
                anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
            }
        }


    }

    /**
     * Turns the stored answer into selected rows. The answer is comma-separated, and each token
     * matches either a letter A to F or the option id at that position; 'nill' or '0' means no
     * answer. Example: 'A,C' selects rows 1 and 3.
     */
    public void setCheckBoxOptions(int qno)throws NullPointerException
    {
        String attemptedAns =  questionSet.getAttemptedAnswer() ;
        ArrayList<OptionData> optionsList=questionSet.getQuestionData().getOptionList();
        if(!attemptedAns.equals("nill")&&!attemptedAns.equalsIgnoreCase("0"))
        {

            StringTokenizer st = new StringTokenizer(attemptedAns, ",");
            while(st.hasMoreElements())
            {
                String options = "" +  st.nextElement();
                if(options.equals("A")||options.equals(optionsList.get(0).getOptionId()))
                    enableOption1();
                else if(options.equals("B")||options.equals(optionsList.get(1).getOptionId()))
                    enableOption2();
                else
                if(options.equals("C")||options.equals(optionsList.get(2).getOptionId()))
                    enableOption3();
                else
                if(options.equals("D")||options.equals(optionsList.get(3).getOptionId()))
                    enableOption4();
                else
                if(options.equals("E")||options.equals(optionsList.get(4).getOptionId()))
                    enableOption5();
                else
                if(options.equals("F")||options.equals(optionsList.get(5).getOptionId()))
                    enableOption6();
            }

        }

    }

    /**
     * Like setCheckBoxOptions, and also returns a JSON array with one 0/1 entry per option for the
     * page. Example: four options and answer 'B' give [0,1,0,0]. With no answer the array stays
     * empty.
     */
    public JSONArray getCheckBoxOptions(int qno)throws NullPointerException
    {

        String attemptedAns = questionSet.getAttemptedAnswer() ;
        JSONArray checkArray = new JSONArray();
        ArrayList<OptionData> optionsList=questionSet.getQuestionData().getOptionList();
        int length = optionsList.size();
        Log.e("check box","-------------------------------------"+length+":::::::::");
        if(!attemptedAns.equals("nill")&&!attemptedAns.equalsIgnoreCase("0"))
        {
            StringTokenizer st = new StringTokenizer(attemptedAns, ",");

            for(int i = 0;i < length;i++)
            {
                checkArray.put(0);
            }
            while(st.hasMoreElements())
            {
                String options = "" + st.nextElement();
                if(options.equals("A")||options.equals(optionsList.get(0).getOptionId()))
                {
                    enableOption1();
                    try {
                        checkArray.put(0, 1);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                if(options.equals("B")||options.equals(optionsList.get(1).getOptionId()))
                {
                    enableOption2();
                    try {
                        checkArray.put(1, 1);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                if(options.equals("C")||options.equals(optionsList.get(2).getOptionId()))
                {
                    enableOption3();
                    try {
                        checkArray.put(2, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                if(options.equals("D")||options.equals(optionsList.get(3).getOptionId()))
                {
                    enableOption4();
                    try {
                        checkArray.put(3, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                if(options.equals("E")||options.equals(optionsList.get(4).getOptionId()))
                {
                    enableOption5();
                    try {
                        checkArray.put(4, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                if(options.equals("F")||options.equals(optionsList.get(5).getOptionId()))
                {
                    enableOption6();
                    try {
                        checkArray.put(5, 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return checkArray;

    }

    /**
     * Deselects all six rows.
     */
    public void clearCheckBoxOptions()throws NullPointerException
    {
        disableOption1();
        disableOption2();
        disableOption3();
        disableOption4();
        disableOption5();
        disableOption6();
    }

    /**
     * Saves the current question's answer and styles parent, its index button, as attempted or
     * not. Time is whole seconds since startQuestionTime. MCQ/TOF and FIB ask their page for the
     * answer only after at least one second; other formats save nothing here. qno is used only in
     * log text.
     */
    public void saveAttemptedAnswer(RelativeLayout parent, int qno)
    {
        String questionType = questionSet.getQuestionFormatType();
        if(startQuestionTime>0) {
            timeTaken =  (int) (((double)(System.currentTimeMillis() - startQuestionTime))/1000);
        } else {
            timeTaken = 0;
        }
        if(questionType.equalsIgnoreCase("MCQ") || questionType.equalsIgnoreCase("TOF")){

            if(timeTaken>=1) {
                // With a running countdown, its last remaining time is stored as 'time_left' for
                // resume.
                if(timerCountDown!=null && timerCountDown instanceof CountDownTimerExam) {

                    long rem = ((CountDownTimerExam)timerCountDown).getTimeRemaining();
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit();
                    editor.putLong("time_left", rem);
                    editor.commit();
                }

                long timenow = System.currentTimeMillis();
                // The attempt time is kept in epoch seconds.
                questionSet.setQuestionAttemptedTime(timenow / 1000);
                if(tempHandler!=null) {
                    // The page answers through setAttemptedAnswersMCQTOF, which clears the
                    // handler's updated flag and so ends the loop below.
                    tempHandler.getAttemptedAnswersMCQTOF();
                    // Wait for the answer to arrive, giving up after 3 seconds
                    long timeinit = System.currentTimeMillis();
                    while(handler.isUpdated()) {
                        long timenow2 = System.currentTimeMillis();
                        if ((timenow2-timeinit) > 3000) {
                            handler.setUpdated(false);
                        }
                    }
                    String s = questionSet.getAttemptedAnswer();
                }
            }

            String attemptedAns =  questionSet.getAttemptedAnswer() ;
            // '0' is the empty answer that tokenize produces.
            if (attemptedAns.equalsIgnoreCase("0")) {
                ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                if (Constants.BUILD_NAME == BuildName.GT) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        parent.setBackground(gtIndexButtonInActive);
                    } else {
                        parent.setBackgroundDrawable(gtIndexButtonInActive);
                    }
                } else {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
                }
            }
            else {

                if (Constants.BUILD_NAME == BuildName.GT) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if (sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setBackground(gtAttemptedBG);
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                        parent.setBackground(gtIndexButtonInActive);
                    } else {
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(gtAttemptedBG);
                        ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                        parent.setBackgroundDrawable(gtIndexButtonInActive);
                    }
                } else {
                    ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.attempted_ques_bg));
                }

            }

            // Mode 1 stores the answer and flag under 'qno_' and 'qno_flagged_' plus the UID, then
            // lets the handler recount.
            if(handler.getMode()==1) {
                SharedPreferences.Editor editor = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit();
                int id = 0;
                if(parent!=null)
                    id = parent.getId();
                editor.putString("qno_"+questionSet.getUID(), attemptedAns);
                editor.putBoolean("qno_flagged_"+questionSet.getUID(), questionSet.isFlagged());
                editor.commit();
                handler.updateAttemptedCount();
            }


        }


        else if(questionType.equalsIgnoreCase("FIB")){

            if(timeTaken>=1) {
                // A quiz FIB asks its own bridge and a test FIB asks tempHandler in the container;
                // both loops wait on the same handler flag.
                if(handler instanceof QuizHandler) {

                    if(handlerJS!=null) {
                        handlerJS.getAttemptedAnswersFromJS();

                        // Wait until the JS side has delivered the answer, giving up after 3 seconds
                        long timeinit = System.currentTimeMillis();
                        while(handler.isUpdated()) {
                            long timenow = System.currentTimeMillis();
                            if ((timenow-timeinit) > 3000) {
                                handler.setUpdated(false);
                            }
                        }
                    }
                } else {

                    if(tempHandler!=null) {
                        tempHandler.getAttemptedAnswersFromJS();

                        // Wait for the answer to arrive, giving up after 3 seconds
                        long timeinit = System.currentTimeMillis();
                        while(handler.isUpdated()) {
                            long timenow = System.currentTimeMillis();
                            if ((timenow-timeinit) > 3000) {
                                handler.setUpdated(false);
                            }
                        }
                    }
                }
            }

            // Styling follows the question's attempted state as the handler now reports it.
            if(questionSet.getIsAttempted() == true){
                Log.d("ATTEMPTED",qno+"ATTEMPTED");

                if(Constants.BUILD_NAME == BuildName.GT) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setBackground(gtAttemptedBG);
                        ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                        parent.setBackground(gtIndexButtonInActive);
                    } else {
                        ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setBackgroundDrawable(gtAttemptedBG);
                        ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                        parent.setBackgroundDrawable(gtIndexButtonInActive);
                    }
                } else {
                    ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.attempted_ques_bg));
                }
            }
            else {
                Log.d("NOT ATTEMPTED",qno+"NOT ATTEMPTED");
                ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                if(Constants.BUILD_NAME == BuildName.GT) {
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        parent.setBackground(gtIndexButtonInActive);
                    } else {
                        parent.setBackgroundDrawable(gtIndexButtonInActive);
                    }
                } else {
                    ((TextView)((RelativeLayout)parent.getChildAt(0)).getChildAt(0)).setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
                }

            }
        }
    }

	/**
	 * Builds the answer from the page's 0/1 array: letter 'A' plus position for version '1.0',
	 * option ids for '2.0'. Example: [0,1,1] with '1.0' gives 'B,C,' and then 'B,C'.
	 */
	public String constructAnswerStringMCQTOF(int[] SelectedMCQ)
			throws NullPointerException {
		answerdString = new String();
		for (int i = 0; i < SelectedMCQ.length; i++) {
			if (SelectedMCQ[i] == 1) {
				if (versionNumber
						.equalsIgnoreCase("1.0"))
					answerdString += ((char) (i + 65)) + ",";
				else if (versionNumber
						.equalsIgnoreCase("2.0")) {
					answerdString += questionSet.getQuestionData()
							.getOptionList().get(i).getOptionId() + ",";
				}
			}

		}
		return tokenize(answerdString);
	}

	/**
	 * Same as constructAnswerStringMCQTOF but reads c1Selected to c6Selected from the option rows.
	 */
	public String constructAnswerString() throws NullPointerException {
		answerdString = new String();
		if (c1Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "A,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(0).getOptionId()
						+ ",";
			}

		}
		if (c2Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "B,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(1).getOptionId()
						+ ",";
			}

		}
		if (c3Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "C,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(2).getOptionId()
						+ ",";
			}

		}
		if (c4Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "D,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(3).getOptionId()
						+ ",";
			}

		}
		if (c5Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "E,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(4).getOptionId()
						+ ",";
			}

		}
		if (c6Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "F,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += questionSet.getQuestionData().getOptionList()
						.get(5).getOptionId()
						+ ",";
			}

		}

		return tokenize(answerdString);
	}

	/**
	 * Drops the trailing comma; an empty string becomes '0', the marker for no answer. Example:
	 * 'B,' gives 'B'.
	 */
	String tokenize(String answerString) throws NullPointerException {
		int answerLength = answerString.length();
		if (!answerString.isEmpty()) {
			return answerString.substring(0, answerLength - 1);
		}
		return "0";
	}

	/**
	 * Method to handle Option Buttons' click events
	 * 
	 * @param view
	 *            which is attempted
	 */
	protected void onOptionButtonClick(View view) {

		// Multi-select needs both the handler setting and a multiple_choice question; TOF is
		// always single.
		boolean isMulipleSelect = handler.getIsMultipleSelect();

		if (!questionSet.multiple_choice) {
			isMulipleSelect = questionSet.multiple_choice;
		}

		if (questionSet != null && questionSet.getQuestionFormatType() != null
				&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {

			isMulipleSelect = false;
		}

		// A selected row is deselected; an unselected one is selected and, in single-select, all
		// others cleared. For quizzes, rows A to D also switch the submit area: enabled on select,
		// disabled when a deselect leaves no answer. Rows E and F never touch it.
		if (view == option1) {
			if (c1Selected) {
				disableOption1();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {

						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption1();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option2) {
			if (c2Selected) {
				disableOption2();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}

			} else {
				enableOption2();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor(themeColor2));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption3();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option3) {
			if (c3Selected) {
				disableOption3();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption3();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option4) {
			if (c4Selected) {
				disableOption4();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption4();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option5) {
			if (c5Selected) {
				disableOption5();
			} else {
				enableOption5();
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption6();
				}
			}
		} else if (view == option6) {
			if (c6Selected) {
				disableOption6();
			} else {
				enableOption6();
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption5();
				}
			}
		}
	}

	/**
	 * Each enableOption sets its flag, the active background and white label; all three must
	 * change together since answers are built from the flag.
	 */
	private void enableOption6() {
		c6Selected = true;
		option6.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption5() {
		c5Selected = true;
		option5.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption4() {
		c4Selected = true;
		option4.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption3() {
		c3Selected = true;
		option3.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption2() {
		c2Selected = true;
		option2.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption1() {
		c1Selected = true;
		option1.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
	}

	/**
	 * Each disableOption clears its flag, restores the inactive look and hides the child 0 marker.
	 */
	private void disableOption1() {
		c1Selected = false;
		option1.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option1.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option1.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption6() {
		c6Selected = false;
		option6.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option6.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option6.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption5() {
		c5Selected = false;
		option5.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option5.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option5.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption4() {
		c4Selected = false;
		option4.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option4.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option4.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption3() {
		c3Selected = false;
		option3.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option3.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option3.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption2() {
		c2Selected = false;
		option2.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option2.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option2.getChildAt(0).setVisibility(View.GONE);
	}

	/**
	 * Centres the current question's button: its left edge plus half a button width, minus half
	 * the scroll view width. Button width is taken from the first child. Example: left 400, width
	 * 48, view 300 gives 424 - 150 = 274. HorizontalScrollView clamps the value to its range.
	 */
	protected void scrollHorizontalScroll() {
		final RelativeLayout v = (RelativeLayout) indexQuestionsLayout
				.getChildAt(0);
		int buttonWidth = v.getWidth();
		int buttonHeight = v.getHeight();
		View currentButton = tempQuestionIndexButtons.get(currentQuestionIndex);
		QuestionIndexTag tag = (QuestionIndexTag) currentButton.getTag();
		inflaterScrollWidth = currentButton.getLeft() + (buttonWidth / 2);

		inflaterScrollHeight = (currentQuestionIndex + tag.noOfGuideLinesButtons)
				* buttonHeight;

		// centre the current index button horizontally
		int scrollX = inflaterScrollWidth
				- (inflaterScrollView.getWidth() / 2);
		int scrollY = inflaterScrollHeight;
		inflaterScrollView.scrollTo(scrollX, 0);

	}

	/**
	 * Same centring for the strip child at buttonPosition, used for guideline buttons.
	 */
	protected void scrollHorizontalScroll(int buttonPosition) {
		final RelativeLayout v = (RelativeLayout) indexQuestionsLayout
				.getChildAt(buttonPosition);
		int buttonWidth = v.getWidth();
		int buttonHeight = v.getHeight();
		inflaterScrollWidth = v.getLeft() + (buttonWidth / 2);
		inflaterScrollHeight = (buttonPosition) * buttonHeight;

		int scrollX = inflaterScrollWidth
				- (inflaterScrollView.getWidth() / 2);
		int scrollY = inflaterScrollHeight;
		inflaterScrollView.scrollTo(scrollX, 0);

	}

	/**
	 * Scrolls the question ViewFlipper by the gesture distance in drag mode; always returns false.
	 */
	public boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent,
			float distanceX, float distanceY) {
		if (isDragMode) {
			((ViewFlipper) examView.findViewById(R.id.questionsLayout))
					.scrollBy((int) distanceX, (int) distanceY);
		}
		return false;
	}

	/**
	 * Called when the countdown ends; submits the whole test.
	 */
	public void isTimeUp() {
		submit(true);
	}

	/**
	 * One press does one thing: close the instruction page, else close the summary panel, else
	 * prepare the submit. For a loaded test the current answer is stored and the summary shown;
	 * after a container timeout the screen is shut down; other cases do nothing.
	 */
	public void submitHere(final boolean fullSubmit) {
		if (examView != null) {
			if (examView.findViewById(R.id.instructions_WebView_container)
					.getVisibility() == View.VISIBLE) {
				if (presentQuestionIndexButtonGuideLines1) {
					presentQuestionIndexButtonGuideLines1 = false;
				}
				examView.findViewById(R.id.instructions_WebView_container)
						.setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				webView.setVisibility(View.VISIBLE);
				return;
			}
		}

		if (examView != null
				&& examView.findViewById(R.id.test_disp_mod_test_details_container)
						.getVisibility() == View.VISIBLE) {
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			return;
		}

		Log.e("AFA", "subit hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee"
				+ mathJaxLoaded);
		if (handler.isTest() && mathJaxLoaded) {
			if (fullSubmit) {

				String questionFormatType = questionSet
						.getQuestionFormatType();

				if (questionFormatType.equalsIgnoreCase("MCQ")
						|| questionFormatType.equalsIgnoreCase("TOF")) {

					Log.d("constructAnswerString", "MCQTOF");

					String answerString = constructAnswerString();

					if (handler.getMode() == 1) {

						SharedPreferences sharedPreferences = mActivity
								.getSharedPreferences("assessment_recentstate",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						// Stored under 'qno_' plus the 1-based position.
						spEditor.putString(
								"qno_" + (currentQuestionIndex + 1),
								answerString);
						spEditor.commit();
					}

				} else if (questionFormatType.equalsIgnoreCase("FIB")) {
					tempHandler.getAttemptedAnswersFromJS();

				}

				showSubmitDialog(fullSubmit);
			} else {
				String answerString = constructAnswerString();

				if (handler.getMode() == 1) {

					SharedPreferences sharedPreferences = mActivity
							.getSharedPreferences("assessment_recentstate",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sharedPreferences
							.edit();
					spEditor.putString("qno_" + (currentQuestionIndex + 1),
							answerString);
					spEditor.commit();
				}

				// A partial submit also writes the answer to the question.
				questionSet.setAttemptedAnswer(answerString, false);
				showSubmitDialog(fullSubmit);
			}
		} else if (handler.isTest() && containerLoadTimeOut) {
			if (mActivity != null) {
				// runOnUiThread makes these steps run on the UI thread: dismiss progress, tell the
				// user, stop the service with 'stop_service', release the web views and wake lock,
				// and finish. Errors are ignored.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingProgressDialog();
						Toast.makeText(mActivity,
								"Test container not loaded. Please re-launch the test",
								Toast.LENGTH_LONG).show();

						try {
							Intent serviceIntent = new Intent(mContext
									.getApplicationContext(),
									TestOnFrontService.class);

							serviceIntent.putExtra("stop_service", true);
							mContext.startService(serviceIntent);

							stopWebViewLoading();
							((AssessmentApplicationActivity) mActivity)
									.releaseWakeLock();
							mActivity.finish();
						} catch (Exception e) {
						}

					}
				});
			}
		}
	}

	/**
	 * Summary mode 2 keeps the pause button and is used only when pausing is allowed in mode 1;
	 * otherwise mode 1.
	 */
	private void showSubmitDialog(boolean fullSubmit) {
		if (isPausedAllowed) {
			if (isPausedAllowed && handler.getMode() == 1) {
				showHintsSubmitDialog(2, fullSubmit);
			} else {
				showHintsSubmitDialog(1, fullSubmit);
			}
		} else {
			showHintsSubmitDialog(1, fullSubmit);
		}
	}

	@Override
	public void submit(boolean fullSubmit) throws NullPointerException {
		// Submits only when DeviceUtils returns an id for that key; otherwise the user is asked to
		// sign in again and submitFully is not called.
		if (DeviceUtils.getAltelinID(mContext, "AssessmentApplication 1") != null) {
			
			submitFully(fullSubmit);
			
		} else {
			Toast.makeText(mContext, "Please sign-in again for the test results", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Stops the timers and stores the section instruction times and the
	 * current answer.
	 * 
	 * in case of Submit: a test is scored and reported as submitted,
	 * otherwise the current question is evaluated.
	 * 
	 * otherwise: a test stores its pause state, is scored and its activity
	 * finished; then the listener is told to exit the assessment.
	 */
	private void submitFully(boolean submit) {
		stopQuestionTimer();
		stopInstructionTimer();
		// Each section's guideline seconds are added to its first question.
		for (int i = 0; i < sectionsLength; i++) {

			int bnd = sectionsList.get(i).getSectionStartIndex();

			handler.getQuestionData().get(bnd).addTimeTaken(timeSpentOnSectionInstructions[i]);
		}

		if(timerCountDown!=null)
			timerCountDown.cancel();

		if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) {
			newHintsSubmitDialog.dismiss();
		}

		// A missing format is treated as MCQ.
		String queType = questionSet.getQuestionFormatType();
		if (queType == null) {
			queType = "MCQ";
		}
		if (queType.equalsIgnoreCase("MCQ") || queType.equalsIgnoreCase("TOF")) {

			String attempted = constructAnswerString();

			// A '0' answer leaves the stored answer unchanged.
			if (!attempted.equalsIgnoreCase("0")) {
				questionSet.setAttemptedAnswer(attempted,false);
			}
		} else if (queType.equalsIgnoreCase("FIB")) {
			tempHandler.getAttemptedAnswersFromJS();

		}
		if (submit) {

			// A test records whether it was paused, false unless pauseTest ran, then scores,
			// releases the web views and reports true.
			if (handler.isTest()) {

				handler.setTestPaused(isPause);

				handler.calculateFinalScore();
				stopWebViewLoading();
				mListener.OnExamSubmitted(submit);

			} else {
				// Non-test handlers evaluate the current question: page formats through the
				// handler with webView and handlerJS, choice and FIB formats by final score.
				String formatType = questionSet.getQuestionFormatType();
				if (formatType.equalsIgnoreCase("MTF")
						|| formatType.equalsIgnoreCase("DAD")
						|| formatType.equalsIgnoreCase("SS")) {
					handler.evaluate(formatType, webView, handlerJS);
				} else if (formatType.equalsIgnoreCase("MCQ")
						|| formatType.equalsIgnoreCase("TOF")) {
					handler.calculateFinalScore();
				} else if (formatType.equalsIgnoreCase("FIB")) {
					handler.calculateFinalScore();
				}

			}

		} else {

			// Leaving: a test is stored with its pause state, scored, reported with false and its
			// activity finished. OnExitAssessment is called for every handler.
			if (handler.isTest()) {
				Log.d("setTestPaused", "setTestPausedsetTestPaused  "
						+ isPause);
				handler.setTestPaused(isPause);

				handler.calculateFinalScore();
				stopWebViewLoading();
				mListener.OnExamSubmitted(submit);
				killAssessmentApplication();
			}
			mListener.OnExitAssessment();
		}

	}

	/**
	 * Blanks, stops and detaches both web views, removes them from examView and nulls the fields;
	 * any exception is ignored.
	 */
	public void stopWebViewLoading() {
		try {
			webViewLoadingStopped = true;
			if (webView != null) {
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webView);
				}
				webView = null;
			}
			if (webViewDaD != null) {
				webViewDaD.loadUrl("about:blank");
				webViewDaD.stopLoading();
				webViewDaD.setWebChromeClient(null);
				webViewDaD.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webViewDaD);
				}

				webViewDaD = null;
			}

		} catch (Exception e) {

		}

	}

	private void killAssessmentApplication() {
		mActivity.finish();
	}

	/**
	 * method to start timer for test.
	 * 
	 * @throws NumberFormatException
	 *             exception
	 */

	protected void startTestTimer() throws NumberFormatException {
		boolean isFirstAttempt = this.isFirstAttempt;

		int totalTimeMilli = handler.getParser().getTime();

		long currentTimeMills = System.currentTimeMillis();
		SharedPreferences settings1 = mActivity.getSharedPreferences(
				"assessment_recentstate", 0);
		SharedPreferences.Editor editor = settings1.edit();
		// total time in min
		Log.e("AFA", "---------------------" + totalTimeMilli);

		// Builds the countdown only once: with a limit, no known start value and no timer. The
		// parser time is in minutes; 30 gives 1800000 ms.
		if (totalTimeMilli > 0 && timeLeftAtStart == -1 && timerCountDown==null) {
			long timeInMillsLeft = 0;

			// Mode 1 resumes from a saved 'time_left', or saves the full limit as the starting
			// value.
			if (handler != null && handler.getMode() == 1) {
				SharedPreferences settings = mActivity.getSharedPreferences(
						"assessment_recentstate", 0);

				if (settings.contains("time_left")) {
					timeInMillsLeft = (settings.getLong("time_left", 0));
					timeLeftAtStart = timeInMillsLeft;
				} else {
					SharedPreferences.Editor editor1 = settings.edit();
					editor1.putLong("time_left", (totalTimeMilli * 60000));
					editor1.commit();
					timeLeftAtStart = (totalTimeMilli * 60000);
				}
			}

			long lastReferTime = 0, timeLeftOrLapsed = 0;
			// START_TIME is the last wall-clock reference. If more than timeLeftAtStart has passed
			// since, every value becomes 0 and the countdown starts at 0; otherwise the elapsed
			// time is subtracted and the reference moved to now. Example: 600000 ms saved and
			// 120000 ms elapsed give a 480000 ms countdown.
			if (settings1.contains("START_TIME")) {

				lastReferTime = settings1.getLong("START_TIME", 0);
				if (lastReferTime != 0
						&& currentTimeMills - lastReferTime > timeLeftAtStart) {
					// the time limit has already passed since the last reference
					totalTimeMilli = 0;
					timeInMillsLeft = 0;
					timeLeftAtStart = 0;
					timeLeftOrLapsed = 0;
				} else {
					timeLeftOrLapsed = currentTimeMills - lastReferTime;

					editor.putLong("START_TIME", currentTimeMills);
					editor.commit();
				}

			} else {
				editor.putLong("START_TIME", currentTimeMills);
				editor.commit();
				timeLeftOrLapsed = 0;
			}

			if (timeInMillsLeft > 0) {
				timerCountDown = new CountDownTimerExam(timeInMillsLeft
						- timeLeftOrLapsed, 1000, timerView);

			} else {
				timerCountDown = new CountDownTimerExam((totalTimeMilli * 60000)
						- timeLeftOrLapsed, 1000, timerView);
			}

			Log.e("AFA", "---------------------" + totalTimeMilli
					+ ":::::::::::::::" + timeInMillsLeft);
			timerCountDown.start();
		} else {

			// With no limit, or a timer already set up, only the reference is reset and the view
			// shows 'No Time Limit'.
			editor.putLong("START_TIME", currentTimeMills);
			editor.commit();

			timerView.setText("No Time Limit");
		}

	}

	/**
	 * Rebuilds the countdown, cancelling any running one: full limit minus time since START_TIME
	 * when that exists, else the saved 'time_left' in mode 1, else the full limit. The argument is
	 * not read.
	 */
	protected void startTestTimer(boolean started)
			throws NumberFormatException {
		boolean isFirstAttempt = this.isFirstAttempt;

		int totalTimeMilli = handler.getParser().getTime();
		// total time in min
		Log.e("AFA", "---------------------" + totalTimeMilli);

		if (totalTimeMilli > 0) {
			long timeInMillsLeft = 0, lastReferTime = 0;
			SharedPreferences settings = mActivity.getSharedPreferences(
					"assessment_recentstate", 0);

			if (settings.contains("START_TIME")) {
				lastReferTime = settings.getLong("START_TIME", 0);
			}

			if (handler != null && handler.getMode() == 1) {
				SharedPreferences settings1 = mActivity.getSharedPreferences(
						"assessment_recentstate", 0);

				if (settings1.contains("time_left")) {
					timeInMillsLeft = (settings1.getLong("time_left", 0));
				} else {
					SharedPreferences.Editor editor = settings1.edit();
					editor.putLong("time_left", (totalTimeMilli * 60000));
					editor.commit();
				}
			}
			if (timerCountDown != null) {
				try {
					timerCountDown.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (lastReferTime > 0) {

				long diff = System.currentTimeMillis() - lastReferTime;

				timerCountDown = new CountDownTimerExam((totalTimeMilli * 60000)
						- diff, 1000, timerView);
			} else if (timeInMillsLeft == 0) {
				timerCountDown = new CountDownTimerExam(totalTimeMilli * 60000,
						1000, timerView);
			} else {
				timerCountDown = new CountDownTimerExam(timeInMillsLeft, 1000,
						timerView);
			}

			Log.e("AFA", "---------------------" + totalTimeMilli
					+ ":::::::::::::::" + timeInMillsLeft);
			timerCountDown.start();
		} else {
			timerView.setText("No Time Limit");
		}
	}

	/**
	 * starts measuring the time spent on the current question
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void startQuestionTimer() throws NumberFormatException {
		timeTaken = 0;
		startQuestionTime = System.currentTimeMillis();
		isQuestionTimerRunning = true;
	}

	/**
	 * starts measuring the time spent on the instructions of a section
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void startInstructionTimer(int sectionIndex) throws NumberFormatException {
		// Has no effect without sections, as sectionsLength is then 0.
		if (sectionsLength > 0) {

			this.sectionIndex = sectionIndex;
			startInstructionTime = System.currentTimeMillis();

		}

	}

	/**
	 * Adds whole seconds since startInstructionTime to the current section and clears the start,
	 * so a second stop adds nothing. Example: 125400 ms gives 125.
	 */
	protected void stopInstructionTimer() throws NumberFormatException {
		if (sectionsLength > 0) {

			long mills = System.currentTimeMillis();
			float secondsFloat = 0;
			int seconds = 0;
			if (startInstructionTime != 0) {
				seconds = (int) ((mills - startInstructionTime) / 1000);
				secondsFloat = (float) seconds;
			}
			timeSpentOnSectionInstructions[sectionIndex] += secondsFloat;

			startInstructionTime = 0;
		}

	}

	/**
	 * stops the question timer and adds the seconds spent to the current
	 * question, capped at the end of the test time
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void stopQuestionTimer() throws NumberFormatException {

		// The end is capped at START_TIME plus timeLeftAtStart, so time after the limit is not
		// counted. Example: a 600000 ms limit and a stop 650000 ms after START_TIME count only up
		// to 600000. A limit of 0 zeroes the start, so nothing is added.
		long mills = System.currentTimeMillis();
		SharedPreferences settings1 = mActivity.getSharedPreferences(
				"assessment_recentstate", 0);

		if (settings1.contains("START_TIME")) {
			long mills1 = settings1.getLong("START_TIME", 0);
			if (mills1 > 0 && timeLeftAtStart >= 0
					&& mills > mills1 + timeLeftAtStart) {
				mills = mills1 + timeLeftAtStart;
				if (timeLeftAtStart == 0) {
					startQuestionTime = 0;
				}
			}
		}

		float qTimeSpent = isQuestionTimerRunning ? (int) ((mills - startQuestionTime) / 1000)
				: 0;

		if (startQuestionTime == 0) {
			qTimeSpent = 0;
		}
		// Time goes to questionSet, so this must run before navigation replaces it.
		questionSet.addTimeTaken(qTimeSpent);

		isQuestionTimerRunning = false;
		timeTaken = 0;

	}

	/**
	 * shows the submit summary; without guidelines the current index button
	 * is reset and navigated to first.
	 */
	public void showHintsSubmitDialog(int mode, boolean showSubmit) {

		// Unless a guideline page is showing, navigating to the current question saves its answer
		// and time and redraws it, so the summary counts it.
		mStackLevel++;
		if (!presentQuestionIndexButtonGuideLines) {
			View prebtn = tempQuestionIndexButtons.get(currentQuestionIndex);
			setIndexButtonDefault(currentQuestionIndex);
			navigateQuestions(currentQuestionIndex, prebtn);
		}
		showSubmitUiContainer(mode, showSubmit);

	}

	/**
	 * Shows the summary panel over the title and rebuilds its rows: for each section, or once for
	 * the whole test, a small button per question in the flagged, attempted or not-attempted
	 * lists, with counts. The time line shows the last countdown text against the limit.
	 */
	private void showSubmitUiContainer(final int mode,
			final boolean showSubmit) {
		examView.findViewById(R.id.test_disp_mod_test_details_container)
				.setVisibility(View.VISIBLE);
		examView.findViewById(R.id.title).setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_test_details_container)
				.setClickable(true);

		final ArrayList<Section> sections = sectionsList;

		// Only summary mode 2 keeps the pause button.
		if (mode != 2) {
			examView.findViewById(R.id.test_disp_mod_test_details_pause)
					.setVisibility(View.INVISIBLE);
		}

		LinearLayout st = (LinearLayout) examView
				.findViewById(R.id.test_disp_mod_test_details_info_anf);
		st.removeAllViews();

		// One LayoutParams of 48 dp square, with a 10 px start margin, is shared by all buttons
		// added.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Utils.dpToPx(48), Utils.dpToPx(48));
		TextView attemptedcountmain = (TextView) examView
				.findViewById(R.id.test_disp_mod_test_details_attempted_count);
		attemptedcountmain.setText("Attempted: "
				+ handler.getAttemptedQuesSize() + " out of " + totalQuestions);

		float timeTak = 0;
		if (sections != null && !sections.isEmpty()) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < sections.size(); i++) {
				Section sec = sections.get(i);
				LinearLayout ll = (LinearLayout) inflater.inflate(
						R.layout.test_details_submit_details_section, st, false);
				LinearLayout lmAtt = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_att_tv_data);
				LinearLayout lmNatt = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_natt_tv_data);
				LinearLayout lmFq = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_fq_tv_data);

				lp.setMarginStart(10);

				// fa, na and a join display names, each ', ' added only when the next name
				// arrives; they are only logged.
				String lastFa = "", fa = "";
				String lastNa = "", na = "";
				String lastA = "", a = "";
				int acount = 0, nacount = 0, facount = 0;
				String section_cnt = "";
				if (!sec.get_section_name().toLowerCase().startsWith("section")) {
					section_cnt = "Section ";

				}

				TextView sectionHeader = ((TextView) ll
						.findViewById(R.id.test_details_submit_details_section_header));
				// The header uses the display names of the section's first and last question.
				sectionHeader.setText(section_cnt
						+ sec.get_section_name()
						+ ": "
						+ handler.getQuestionData()
								.get(sec.getSectionStartIndex())
								.getIndexDisplayName()
						+ " - "
						+ handler.getQuestionData()
								.get(sec.getSectionEndIndex() - 1)
								.getIndexDisplayName());
				for (int j = sec.getSectionStartIndex(); j < sec
						.getSectionEndIndex(); j++) {
					QuestionSet que = handler.getQuestionData()
							.get(j);
					timeTak = timeTak + que.getTimeTaken();

					if (que.isFlagged()) {
						fa = fa + lastFa;
						facount++;
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						lmFq.addView(b, lp);
						lastFa = que.getIndexDisplayName() + ", ";
					}
					if (que.getIsAttempted()) {
						a = a + lastA;
						acount++;
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

						lmAtt.addView(b, lp);
						lastA = que.getIndexDisplayName() + ", ";
					} else {
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

						lmNatt.addView(b, lp);
						na = na + lastNa;
						nacount++;
						lastNa = que.getIndexDisplayName() + ", ";
					}

				}
				lastFa = lastFa.replace(", ", "");
				lastNa = lastNa.replace(", ", "");
				lastA = lastA.replace(", ", "");
				fa = fa + lastFa;
				na = na + lastNa;
				a = a.concat(lastA);
				st.addView(ll);
				// The last block hides its divider.
				if (i == sections.size() - 1) {
					View v = ll
							.findViewById(R.id.test_details_submit_details_divider);
					v.setVisibility(View.GONE);
				}

				((TextView) ll.findViewById(R.id.test_details_submit_details_att))
						.setText(Integer.toString(acount));

				((TextView) ll
						.findViewById(R.id.test_details_submit_details_natt))
						.setText(Integer.toString(nacount));
				((TextView) ll.findViewById(R.id.test_details_submit_details_fq))
						.setText(Integer.toString(facount));

			}

		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout ll = (RelativeLayout) inflater.inflate(
					R.layout.test_details_submit_details, st, false);
			LinearLayout lmAtt = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_att_tv_data);
			LinearLayout lmNatt = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_natt_tv_data);
			LinearLayout lmFq = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_fq_tv_data);

			lp.setMarginStart(10);

			String lastFa = "", fa = "";
			String lastNa = "", na = "";
			String lastA = "", a = "";
			int acount = 0, nacount = 0, facount = 0;

			for (int j = 0; j < handler.getQuestionData().size(); j++) {
				QuestionSet que = handler.getQuestionData()
						.get(j);

				timeTak = timeTak + que.getTimeTaken();

				if (que.isFlagged()) {
					fa = fa + lastFa;
					facount++;
					lastFa = que.getIndexDisplayName() + ", ";
					Button b = new Button(mContext);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setText(que.getIndexDisplayName());
					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmFq.addView(b, lp);
				}
				if (que.getIsAttempted()) {
					a = a + lastA;
					acount++;
					Button b = new Button(mContext);

					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setText(que.getIndexDisplayName());

					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmAtt.addView(b, lp);
					lastA = que.getIndexDisplayName() + ", ";

				} else {
					Button b = new Button(mContext);

					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setText(que.getIndexDisplayName());
					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmNatt.addView(b, lp);
					na = na + lastNa;
					nacount++;
					lastNa = que.getIndexDisplayName() + ", ";

				}
			}

			lastFa = lastFa.replace(", ", "");
			lastNa = lastNa.replace(", ", "");
			lastA = lastA.replace(", ", "");
			fa = fa + lastFa;
			na = na + lastNa;
			a = a + lastA;
			Log.e("att", ":::" + a + "***" + na + ",,," + fa + ":::");
			st.addView(ll);
			View v = ll.findViewById(R.id.test_details_submit_details_divider);
			v.setVisibility(View.GONE);
			((TextView) ll.findViewById(R.id.test_details_submit_details_att))
					.setText(Integer.toString(acount));

			((TextView) ll.findViewById(R.id.test_details_submit_details_natt))
					.setText(Integer.toString(nacount));
			((TextView) ll.findViewById(R.id.test_details_submit_details_fq))
					.setText(Integer.toString(facount));

		}

		double timeTaken = timeTak;

		// Rounds half down: 12.5 gives 12, 12.6 gives 13.
		double var = timeTaken;
		double l = Math.floor(var);
		float s = (float) (var - l);
		if (s > 0.5) {
			timeTaken = Math.ceil(var);
		} else {
			timeTaken = Math.floor(var);
		}
		// Without a limit the time line is hidden.
		if (totaltime.equalsIgnoreCase("No Time Limit")) {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setText("Time Left: No Time Limit");
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setVisibility(View.GONE);
		} else {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setText("Time Left: " + time + " out of "
							+ totaltime);
		}

	}

	/**
	 * Converts pixels to dp with 160 dpi as the baseline. Example: 96 px at 320 dpi gives 48 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	
	public QuestionViewDialog getQuestionViewDialog() {
		return questionViewDialog;
	}
	
	/**
	 * Pads the content 30 px on the right, swaps the handle image on open and close, and shows the
	 * scribble drawer.
	 */
	public void showScribbleDialog(){
		examView.findViewById(R.id.content_parent).setPadding(0, 0, 30, 0);
		final SlidingDrawer scribbleLayout = (SlidingDrawer) examView.findViewById(R.id.scribble_container);
		scribbleLayout.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_off);
			}
		});
		scribbleLayout.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				examView.findViewById(R.id.scribble_handle).setBackgroundResource(R.drawable.scribble_pad_handle_on);
			}
		});
		scribbleLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the timer view text, which is 'No Time Limit' when there is none.
	 */
	public String getTestRemaniningTime(){
		return (String) timerView.getText();
	}

	/**
	 * Countdown that writes 'M mins S sec' to its view each tick, remembers the last remaining
	 * time and in mode 1 saves it every whole minute. On finish it saves the current answer and
	 * submits.
	 */
	public class CountDownTimerExam extends CountDownTimer {
		TextView timerView = null;
		long milli;
		long min;

		public CountDownTimerExam(long millisInFuture, long countDownInterval, TextView timerView) {
			super(millisInFuture, countDownInterval);
			this.timerView = timerView;

		}

		/**
		 * Remaining milliseconds at the last tick; 0 before the first tick.
		 */
		public long getTimeRemaining(){
			return milli;
		}

		@Override
		public void onFinish() {
			// The answer on screen is saved before time-up submission reads it.
			saveAttemptedAnswer((RelativeLayout) tempQuestionIndexButtons.get(currentQuestionIndex), currentQuestionIndex);
			this.cancel();
			isTimeUp();
		}

		@Override
		public void onTick(long milliSec) {

			// Seconds past the whole minutes are total seconds minus minutes times 60. Example:
			// 125000 ms gives '2 mins 5 sec'.
			long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSec);
			time = String.format(
					"%d mins %d sec",
					TimeUnit.MILLISECONDS.toMinutes(milliSec),
					seconds-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSec)));


			timerView.setText(time);
			milli = milliSec;
			min = TimeUnit.MILLISECONDS.toMinutes(milliSec);


			//to save instance if timer is running
			if(seconds%60==0){
				// Ticks that land on a whole minute store 'time_left', the resume point read by
				// startTestTimer.
				if(handler!=null && handler.getMode()==1) {
					SharedPreferences preferences = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("time_left", milliSec);
					editor.commit();
				}
			}

			// Within the last five minutes each tick calls blinkText.
			if(min<=5L){
				blinkText();
			}
		}

		private void blinkText(){
			runAnimations();
		}


		private void runAnimations() {
			launchAnimation();
		}

		private void launchAnimation() {
		}
	}

	/**
	 * Feedback dialog with four mood buttons; any of them optionally toasts, dismisses and submits
	 * the whole test, while other clicks only dismiss.
	 */
	public class SmileyDialogClass extends Dialog implements
			android.view.View.OnClickListener {

		public Activity activity;
		public Dialog smileyDailog;
		public boolean showToastMessage = false;

		public SmileyDialogClass(Activity active, boolean showToast) {
			super(active);
			this.activity = active;
			this.showToastMessage = showToast;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.smiley_dialog);
			Button txtangry = (Button) findViewById(R.id.btn_angry);
			Button txtokay = (Button) findViewById(R.id.btn_okay);
			Button txthappy = (Button) findViewById(R.id.btn_happy);
			Button txtexcited = (Button) findViewById(R.id.btn_excited);
			txtangry.setOnClickListener(this);
			txtokay.setOnClickListener(this);
			txthappy.setOnClickListener(this);
			txtexcited.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_angry || id == R.id.btn_okay
					|| id == R.id.btn_happy || id == R.id.btn_excited) {
				showToast();
			} else {
				dismiss();
			}
		}

		public void showToast() {
			if (showToastMessage) {
				Toast.makeText(mContext,
						"Test submitted successfully. Redirecting to performance screen",
						Toast.LENGTH_LONG).show();
			}
			this.dismiss();
			submit(true);
		}
	}

	/**
	 * Class for handling MCQ questions
	 */
	class MCQHandler{
		/**
		 * MCQHandler is the bridge registered as 'handler' on the container page in webView. The
		 * page reads the current question, options and state through it and reports load, answers,
		 * flags and scores back; questionNumber picks the question in handler.getQuestionData().
		 */
		String mathMLStyle = "";
		JSONArray arrayAttempted = new JSONArray();
		ProgressBar progress_bar;
		String arrayQuestion;
		public boolean attemptedReturned = false;
		private String extraAttempted = null;
		private String numberOrder;
		private JSONArray ignoreCaseArray;
		private boolean explanationsMode = false;
		boolean isExplanationsView = false;
		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		public String score;
		public String question_feedback;
		public String input_type = "an";
		public float error_rate = 0;
		String arrayCorrect;
		/**
		 * 0/1 per option as set by setQuestion; the page reads it to restore choices.
		 */
		public JSONArray attemptedDataMCQTOF = new JSONArray();
		String arrayJumbledAnswers;
		public boolean isSingleOptionSelect = false;
		public boolean isReviewModeMCQTOF = false;
		public JSONArray correctAnswer = new JSONArray();
		String finalQuestion;
		String html_data;
		public int questionNumber;
		public int flaggedValue = 0;

		@JavascriptInterface
		public int getFlaggedValue(){
			return flaggedValue;
		}

		@JavascriptInterface
		public void setFlaggedValue(int flaggedValue){
			// The argument is not read: the current question's flag is toggled on the UI thread,
			// as the flag button does.
			try{
				mActivity.runOnUiThread(new java.lang.Runnable() {
					@Override
					public void run() {

						View layout = tempQuestionIndexButtons.get(currentQuestionIndex);
						onFlagButtonClicked(questionSet);
					}
				});

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public String getAttemptedDataMCQTOF(){
			return attemptedDataMCQTOF.toString();
		}

		@JavascriptInterface
		public boolean isReviewMode(){
			return isReviewModeMCQTOF;
		}

		@JavascriptInterface
		public boolean isSingleOptionSelectMCQTOF(){
			return isSingleOptionSelect;
		}

		@JavascriptInterface
		public String getCorrectDataMCQTOF(){
			return correctAnswer.toString();
		}

		/**
		 * Asks the question page to render its plain body.
		 */
		public void start_rendering(){

			Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl("javascript:setHtmlBody()");
				}
			});

		}

		@JavascriptInterface
		public void mathjaxLoaded(String style_data){
			// Captured before the flag is set, so reloaded is true only when the container had
			// already loaded once.
			final boolean reloaded = mathJaxLoaded;
			mathJaxLoaded = true;
			Log.e("MCQHandler", "==========================body:::"+mathJaxLoaded);
			this.mathMLStyle = style_data;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissLoadingProgressDialog();
					// In mode 1, the listed exam types show the current question only when
					// setFirstSectionGuideLinesButton returns false. The timer starts in mode 1
					// for every exam type. Loaded again by setQuestion, the page only shows the current question.
					if (reloaded) {
						setQuestion();
					} else if(handler.getMode()==1){
						String examType = handler.getParser().getExamType();
						if((examType.equalsIgnoreCase("assessment-insti-tests") || examType.equalsIgnoreCase("assessment-iit")
								||examType.equalsIgnoreCase("assessment-practice-tests") || examType.equalsIgnoreCase("assessment-inclass")
								||examType.equalsIgnoreCase("assessment-olympiad")||examType.equalsIgnoreCase("assessment-end-chapter-tests")
								||examType.equalsIgnoreCase("assessment-subjective-test")) && !setFirstSectionGuideLinesButton()){
							setIndexButtonHighlight(currentQuestionIndex);
							setQuestion();
						}
						startTestTimer();
					}
				}
			});

		}

		@JavascriptInterface
		public void save_html_data(String data){
			Log.e("MCQHandler", "==========================body:::"+questionNumber);
			// Caches the rendered body; save_style_data also marks the question rendered, after
			// which setQuestion calls setRenderedQuestion and rendered_body and rendered_style
			// return the caches.
			handler.getQuestionData().get(questionNumber).mathml_body = data;
		}

		@JavascriptInterface
		public void save_style_data(String data){
			Log.e("MCQHandler", "==========================style:::"+questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = data;
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		@JavascriptInterface
		public String get_body(){
			Log.e("MCQHandler", "==========================get_html_body:::"+questionNumber);
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			String questionTxt = question.getQuestionData().getQuestionValue();
			ArrayList<OptionData> options = question.getQuestionData().getOptionList();
			ArrayList<String> text = handler.getOptionsTextList();
			// Body built from the question text and options without MathML.
			return handler.handleForMCQcumTOFsOnlyBody(options, text,questionTxt, false,"", "", question.displayOptions);
		}

		@JavascriptInterface
		public String get_style(){
			// Page CSS with themeColor2 as the question's left border.
			return "body { margin:0 auto}"+
		            "#question"+
		    		"{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;"+
		    		"line-height:100%; border-left:"+themeColor2+" 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}"+
		    		"#container{ width:100%; min-height:50px;margin: 10px auto; background-color:#13b4d7; margin-left:10px;vertical-align:middle;}.answers{"+
		    		" float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; "+
		    		"border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; "+
		    		"color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}"+
		    		".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}"+
		    		".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;"+
		    		"text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";
		}

		@JavascriptInterface
		public String rendered_style(){
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			if(question.renderedMathML){
				return question.mathml_style;
			}else{
				return "";
			}
		}

		@JavascriptInterface
		public String getHighLightColor(){
			return themeColor2;
		}

		@JavascriptInterface
		public String getDefaultColor(){
			// The GT build uses themeColor2 as the default color.
			if(Constants.BUILD_NAME == BuildName.GT)
			{
				return themeColor2;
			}
			else{
				return "#13b4d7";
			}
		}

		@JavascriptInterface
		public String rendered_body(){
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			if(question.renderedMathML){
				return question.mathml_body;
			}else{
				return "";
			}
		}

		@JavascriptInterface
		public void initialize(String ques, String optJson, int qNumber){
			arrayJumbledAnswers = new String();
			this.arrayJumbledAnswers = optJson;
			this.finalQuestion = ques;
			this.questionNumber = qNumber;
		}

		@JavascriptInterface
		public String getQuestion(){
			return finalQuestion;
		}

		@JavascriptInterface
		public String getNumberOrder(){
			return numberOrder;
		}

		@JavascriptInterface
		public String getOptionsJumbledJSONData(){
			return arrayJumbledAnswers;
		}

		@JavascriptInterface
		public String getExtraAttempted(){
			return extraAttempted;
		}

		@JavascriptInterface
		public String getIfIgnoreCase(){
			Log.d("ignoreCaseArray", ignoreCaseArray.toString());
			return ignoreCaseArray.toString();
		}

		@JavascriptInterface
		public String getInputType(){
			return input_type;
		}

		@JavascriptInterface
		public boolean getExplanationsMode(){
			return explanationsMode;

		}

		@JavascriptInterface
		public boolean getExplanationsView(){
			return isExplanationsView;
		}

		@JavascriptInterface
		public String getQuestionNumber(){
			// Two-digit label for the page: index 0 gives '01', 11 gives '12'.
			int num = questionNumber +1;
			if(num >= 10){
				return num+"";
			}
			return "0"+num;
		}

		@JavascriptInterface
		public void setAnswerToJSforFIB(String extraAttemptedFromQuestion, JSONArray ignoreCaseArray) {
			this.extraAttempted = extraAttemptedFromQuestion;
			this.ignoreCaseArray = ignoreCaseArray;
		}

		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {
			handler.setUpdated(true);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:saveAttemptedAnswers()");
				}
			});
			Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
		}

		@JavascriptInterface
		public void setAttemptedAnswers(String[] attemptedAnswers, String questionNo, boolean isCorrectAnswered) {
			// Labels arrive padded as getQuestionNumber makes them; a leading '0' means only the
			// second digit counts, so '07' gives 7 and index 6. attemptedReturned is true in mode
			// 3, false in mode 1 and unchanged otherwise.
			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();
			for (String answer : attemptedAnswers) {
				arrayAttempted.put(answer);
			}
			String arrayAttempedStringFormat = arrayAttempted.toString();
			if(handler.getMode() == 3){
				attemptedReturned = true;
			}else if(handler.getMode() == 1){
				attemptedReturned = false;
			}
			int actualQuestionNoValue = 0;
			if(questionNo.charAt(0) == '0'){
				actualQuestionNoValue = Integer.parseInt(""+questionNo.charAt(1));
			}else{
				actualQuestionNoValue = Integer.parseInt(questionNo);
			}
			handler.setAttemptedFromJS(arrayAttempedStringFormat, attemptedReturned,(actualQuestionNoValue-1),isCorrectAnswered);
		}

		@JavascriptInterface
		public void setAttemptedAnswersMCQTOF(int[] attemptedAnswers){
			// Turns the page's 0/1 array into an answer string, stores it on questionNumber's
			// question and clears updated, ending the wait in saveAttemptedAnswer.
			String arrayAttempedStringFormat = constructAnswerStringMCQTOF(attemptedAnswers);
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			question.setAttemptedAnswer(arrayAttempedStringFormat, false);
			handler.setUpdated(false);

		}

		@JavascriptInterface
		public void getAttemptedAnswersMCQTOF() {
			// Reached from saveAttemptedAnswer on the UI thread, so the script is loaded directly.
			handler.setUpdated(true);
			webView.loadUrl("javascript:saveAttemptedAnswersMCQTOF()");
			Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
		}

		@JavascriptInterface
		public boolean isLinkedQuestion() {
			return linkedQuestion;
		}

		@JavascriptInterface
		public  boolean isPreviousQuestionCorrect() {
			return previousQuestionCorrect;
		}

		@JavascriptInterface
		public  float getErrorRate() {
			return error_rate;
		}


		@SuppressLint("NewApi")
		@JavascriptInterface
		public void setScoreFromJS(String score, boolean flag) {
		    // Score arrives as 'got/total'; the question's marks become its score times got over
		    // total. Example: score 4 and '1/2' give 2. An empty score, or a total of '0', gives
		    // 0.
		    String attempted = "0";
		    String totalmarks = "0";
			if(!score.isEmpty()) {
				attempted = score.split("/")[0];
				totalmarks = score.split("/")[1];
			}
			Log.d("SCORE FIB FIB", score+" : "+attempted);
			// Kept as the question's share of marks, which the test's final score reads.
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			question.setMarksScored(totalmarks.equals("0") ? 0 : question.getScore() * Integer.parseInt(attempted) / Integer.parseInt(totalmarks));
		}
	}

  /**
   * Bridge for the explanation slider page. It serves the question, hint, answer and solution
   * bodies for questionNumber and keeps stepByStepCount, the last solution step shown.
   */
  class MCQExpSliderHandler {

    String arrayCorrect, arrayQuestion, arrayJumbledAnswers, finalQuestion, html_data, mathMLStyle = "";
    JSONArray arrayAttempted = new JSONArray(); // For MCQs

    public boolean attemptedReturned = false;
    private String extraAttempted = null;
    private boolean explanationsMode = false;
    boolean isExplanationsView = false;
    public String score, question_feedback;
    ProgressBar progress_bar;

    public boolean linkedQuestion = false;
    public boolean previousQuestionCorrect = false;

    private String numberOrder;
    public String input_type = "an";
    private JSONArray ignoreCaseArray;
    public float error_rate = 0f;
    public int questionNumber;
    public int stepByStepCount;

    public boolean isFullExplanationCLicked = false;

    @JavascriptInterface
    public String getHighLightColor() {
      return themeColor2;
    }

    @JavascriptInterface
    public void start_rendering() {
      Log.e("render", "start renderinggggggggggggggggggggggggggggggggggggggggggggg");
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {

          // Renders into the question view, not the slider.
          webView.loadUrl("javascript:setHtmlBody()");
        }
      });
    }

    @JavascriptInterface
    public void mathjaxLoaded(String mathML_style) {


      mathJaxExpSliderLoaded = true;
      this.mathMLStyle = mathML_style;
      // The current question is shown only once the slider and question pages have both loaded.
      if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            setQuestion();
          }
        });
      }
    }

    @JavascriptInterface
    public void save_html_data(String html_data) {
      Log.e("MCQHandler", "==========================body:::" + questionNumber);
      handler.getQuestionData().get(questionNumber).mathml_body = html_data;

    }

    @JavascriptInterface
    public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
      this.linkedQuestion = linkedQuestion;
      this.previousQuestionCorrect = previousQuestionCorrect;
    }

    @JavascriptInterface
    public void save_style_data(String style_data) {
      Log.e("MCQHandler", "==========================style:::" + questionNumber);
      handler.getQuestionData().get(questionNumber).mathml_style = style_data;
      handler.getQuestionData().get(questionNumber).renderedMathML = true;

    }

    @JavascriptInterface
    public String get_body() {
      Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String leadText = quesData.getQuestionData().getQuestionValue();
      ArrayList<OptionData> optionsList = quesData.getQuestionData().getOptionList();
      ArrayList<String> resultData = handler.getOptionsTextList();
      String body = handler.handleForMCQcumTOFsOnlyBody(optionsList, resultData, leadText, false, "", "", quesData.displayOptions);
      return body;
    }

    /**
     * Hint and answer bodies start with a line break; a null value gives an empty string.
     */
    @JavascriptInterface
    public String get_hint_body() {
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String hint_body = "";
      if (quesData.getHint() != null) {
        hint_body += "<br/>" + quesData.getHint();
      }

      return hint_body;

    }

    @JavascriptInterface
    public String get_answer_body() {
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String ans_body = "";
      if (quesData.getActualAnswer() != null)
        ans_body += "<br/>" + quesData.getActualAnswer();

      return ans_body;
    }

    @JavascriptInterface
    public String getStepByStepExplanation() {

      // Advances one step unless already at the last, then returns steps 0 to stepByStepCount,
      // each in a paragraph, with a green tick after the final step. Example: 'a#!b#!c' with count
      // 0 moves to 1 and returns a and b.
      QuestionSet question = handler.getQuestionData().get(questionNumber);
      String[] stepByStepExp = question.getSolution().split("#!");
      String stepByStep = "";
      //Max iteration limits to number of steps, so no change once last step is reached
      if (stepByStepCount < stepByStepExp.length - 1) stepByStepCount += 1;
      for (int i = 0; i <= stepByStepCount && i < stepByStepExp.length; i++) {
        stepByStep += "<br/><p>" + stepByStepExp[i] + "</p>";
        /*display a checkmark after the drawer is completely opened*/
        if (i == stepByStepExp.length - 1)
          stepByStep += "<span style=\"font-size:32px; color:green;\">&#10004;</span>";
      }
      return stepByStep;
    }

    @JavascriptInterface
    public String get_exp_body() {
      // Shows the Next and Full buttons only for solutions of two or more steps. After
      // get_explanation it returns the whole solution with steps set apart and a tick, then clears
      // that request; otherwise only the first step. A null solution gives an empty body.
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String expText = quesData.getSolution();
      String[] stepByStepExp = expText != null ? expText.split("#!") : new String[0];
      String exp_body = "";
      /**
       * Handle if solution in explanation is not null
       */
      String solutionForquestion = quesData.getSolution();
      if (solutionForquestion != null) {
        /**
         * If solution in explanation has 2 or more steps then only display next and full button
         */
        final int visibility = stepByStepExp.length >= 2 ? View.VISIBLE : View.GONE;
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            mNextStepBtn.setVisibility(visibility);
            mFullExpBtn.setVisibility(visibility);
          }
        });
        /**
         *  Display first step if solution have 2 or more steps: else only that step
         */
        exp_body += "";
        /*check if the full explanation is clicked*/
        if (isFullExplanationCLicked) {
          /*display the full explanation*/
          exp_body += "<br/>" + expText.replace("#!", "<p><br/></p>");
          /*display a checkmark after the full explanation is opened*/

          exp_body += "<span style=\"font-size:32px; color:green;\">&#10004;</span>";
          /*explanation open state modified*/
          isFullExplanationCLicked = false;
        } else {
          /*display the first step*/
          exp_body += "<br/>" + stepByStepExp[0];
        }
      }
      return exp_body;
    }

    @JavascriptInterface
    public String get_explanation() {
      // Requests the full solution for the get_exp_body call made right after.
      isFullExplanationCLicked = true;
      return get_exp_body();
    }

    @JavascriptInterface
    public String get_style() {
      return "body { margin:0 auto}" +
          "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:" + themeColor2 + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}" +
          "#container{ width:100%; min-height:50px;margin: 10px auto; background-color:#13b4d7; margin-left:10px;vertical-align:middle;}.answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}" +
          //options-number
          ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}" +
          ".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}";

    }

    @JavascriptInterface
    public String rendered_style() {
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      if (quesData.renderedMathML)
        return quesData.mathml_style;
      return "";
    }

    @JavascriptInterface
    public String rendered_body() {
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      if (quesData.renderedMathML)
        return quesData.mathml_body;
      return "";
    }

    @JavascriptInterface
    public void initialize(String question, String options, int questionNumber) {
      arrayJumbledAnswers = new String();
      arrayJumbledAnswers = options;
      finalQuestion = question;
      this.questionNumber = questionNumber;
    }

    @JavascriptInterface
    public void setScoreFromJS(String scores, boolean forExplanationSlider) {

      // Parses the score text but only logs it.
      String totalpoint = "0";
      if (!scores.isEmpty()) {
        totalpoint = scores.split("/")[0];
        String total = scores.split("/")[1];
      }
      Log.d("SCORE FIB FIB", scores + " : " + totalpoint);
    }

    @JavascriptInterface
    public String getQuestion() {
      return finalQuestion;
    }

    @JavascriptInterface
    public String getNumberOrder() {
      return numberOrder;
    }

    @JavascriptInterface
    public String getOptionsJumbledJSONData() {
      return arrayJumbledAnswers;
    }

    @JavascriptInterface
    public String getExtraAttempted() {
      return extraAttempted;
    }

    @JavascriptInterface
    public String getIfIgnoreCase() {
      Log.d("ignoreCaseArray", ignoreCaseArray.toString());
      return ignoreCaseArray.toString();
    }

    @JavascriptInterface
    public String getInputType() {
      return input_type;
    }

    @JavascriptInterface
    public boolean getExplanationsMode() {
      return explanationsMode;
    }

    @JavascriptInterface
    public boolean getExplanationsView() {
      return isExplanationsView;
    }

    @JavascriptInterface
    public String getQuestionNumber() {
      int qNumber = questionNumber + 1;
      if (qNumber >= 10)
        return qNumber + "";
      else
        return "0" + qNumber;
    }

    @JavascriptInterface
    public String getDefaultColor() {
      return "#13b4d7";
    }

    /**
     * Saves the extra attempted answers and the ignore-case flags for FIB questions
     */
    @JavascriptInterface
    public void setAnswerToJSforFIB(String extraAttempted, JSONArray ignoreCaseArray) {
      this.extraAttempted = extraAttempted;
      this.ignoreCaseArray = ignoreCaseArray;
    }

    /**
     * Send answers from users to save in ArrayList
     */
    @JavascriptInterface
    public void getAttemptedAnswersFromJS() {
      handler.setUpdated(true); // Sending updated as true for every answer added by user
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          webView.loadUrl("javascript:saveAttemptedAnswers()");
        }
      });
      Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }

    /**
     * Saving attempted answers from JS to arrayAttempted array
     *
     * @param answers answers attempted by the user
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String[] answers, String q, boolean updated) {
      // Same number parsing as MCQHandler.setAttemptedAnswers; updated is passed on to the
      // handler.
      Log.d("setAttemptedAnswers", "setAttemptedAnswers");

      arrayAttempted = new JSONArray();

      for (int i = 0, len = answers.length; i < len; i++)
        arrayAttempted.put(answers[i]);

      String parsedForSending = arrayAttempted.toString();

      if (handler.getMode() == 3) {
        attemptedReturned = true;
      } else if (handler.getMode() == 1) {
        attemptedReturned = false;
      }
      int value = 0;
      if (q.charAt(0) == '0') {
        value = Integer.parseInt("" + q.charAt(1));
      } else {
        value = Integer.parseInt(q);
      }
      handler.setAttemptedFromJS(parsedForSending, attemptedReturned, value - 1, updated);
    }

    @JavascriptInterface
    public boolean isLinkedQuestion() {
      return linkedQuestion;
    }

    @JavascriptInterface
    public boolean isPreviousQuestionCorrect() {
      return previousQuestionCorrect;
    }

    @JavascriptInterface
    public float getErrorRate() {
      return error_rate;
    }
  }

    // Spinner adapter that colours section item text according to the build.
    class CustomSectionAdapter extends ArrayAdapter<CharSequence> {

        public CustomSectionAdapter(Context context, int resource, CharSequence[] objects) {
            super(context, resource, objects);
        }

        public CustomSectionAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource, int textViewResourceId, List<CharSequence> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public CustomSectionAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public CustomSectionAdapter(Context context, int resource, List<CharSequence> objects) {
            super(context, resource, objects);
        }

        public CustomSectionAdapter(Context context, int resource) {
            super(context, resource);
        }

        /**
         * Colors the item text black for GT and white otherwise; views without that text view pass
         * through unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View spinnerView = super.getView(position, convertView, parent);
            if (spinnerView != null) {
                TextView textView = spinnerView.findViewById(R.id.section_spinner_item_textview);
                if (textView != null) {
                    if (Constants.BUILD_NAME == BuildName.GT) {
                        textView.setTextColor(Color.BLACK);
                    } else {
                        textView.setTextColor(Color.WHITE);
                    }
                }
            }
            return spinnerView;
        }
    }

    // JavaScript bridge for the question web view.
    class MCQExpQuestionHandler {
        String arrayJumbledAnswers;
        String arrayCorrect;
        String arrayQuestion;
        String finalQuestion;
        public String question_feedback;

        JSONArray arrayAttempted = new JSONArray();
        public int questionNumber;
        private String extraAttempted = null;
        private boolean explanationsMode = false;
        public String score;
        boolean isExplanationsView = false;
        public boolean linkedQuestion = false;
        public boolean previousQuestionCorrect = false;
        public String input_type = "an";
        String html_data;
        public float error_rate = 0;
        ProgressBar progress_bar;

        String mathMLStyle = "";

        @JavascriptInterface
        public void start_rendering() {
            Log.e("render","start renderinggggggggggggggggggggggggggggggggggggggggggggg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        @JavascriptInterface
        public void mathjaxLoaded(String styles) {
            // Records that the question page loaded; once the slider page has too, it shows the
            // first section's guidelines, or failing that highlights and shows question 0.
            mathJaxQuesLoaded = true;
            this.mathMLStyle = styles;
            if(mathJaxQuesLoaded&&mathJaxExpSliderLoaded) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean guidelinesSet = setFirstSectionGuideLinesButton();
                        if (guidelinesSet == false) {
                            setIndexButtonHighlight(0);
                            setQuestion();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void save_html_data(String body) {
            Log.e("MCQHandler", "==========================body:::" + questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_body = body;
        }

        @JavascriptInterface
        public void save_style_data(String style) {
            Log.e("MCQHandler", "==========================style:::" + questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_style = style;
            handler.getQuestionData().get(questionNumber).renderedMathML = true;
        }

        @JavascriptInterface
        public String get_body() {
            Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
            QuestionSet question = handler.getQuestionData().get(questionNumber);
            String questionValue = question.getQuestionData().getQuestionValue();
            ArrayList<OptionData> optionList = question.getQuestionData().getOptionList();
            ArrayList<String> correctSolutionList = handler.getOptionsTextList();

            String body = handler.handleForMCQcumTOFsOnlyBody(optionList, correctSolutionList, questionValue, false, "", "", question.displayOptions);
            return body;
        }

        @JavascriptInterface
        public String get_exp_body() {
            QuestionSet question = handler.getQuestionData().get(questionNumber);
            String expBody = "";
            if (question.getExplanation() != null && question.getExplanation().getExplanationData() != null && !question.getExplanation().getExplanationData().isEmpty()) {
                expBody = question.getExplanation().getExplanationData();
            }
            return expBody;
        }

        @JavascriptInterface
        public String get_style() {
            StringBuilder style = new StringBuilder();
            style.append("body { margin:0 auto}#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:" + themeColor2 + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:#13b4d7; margin-left:10px;vertical-align:middle;}");
            style.append(".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}");
            style.append(".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}");
            style.append(".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}");
            return style.toString();
        }

        @JavascriptInterface
        public String rendered_style() {
            QuestionSet question = handler.getQuestionData().get(questionNumber);
            return question.renderedMathML ? question.mathml_style : "";
        }

        @JavascriptInterface
        public void setLinkedQuestion(boolean linkedQuestion, boolean previousQuestionCorrect) {
            this.linkedQuestion = linkedQuestion;
            this.previousQuestionCorrect = previousQuestionCorrect;
        }

        @JavascriptInterface
        public String rendered_body() {
            QuestionSet question = handler.getQuestionData().get(questionNumber);
            return question.renderedMathML ? question.mathml_body : "";
        }


        public boolean attemptedReturned = false;

        private String numberOrder;
        private JSONArray ignoreCaseArray;

        @JavascriptInterface
        public void initialize(String question, String options, int questionNumber) {
            arrayJumbledAnswers = new String();

            arrayJumbledAnswers = options;
            finalQuestion = question;
            this.questionNumber = questionNumber;
        }

        @JavascriptInterface
        public String getQuestion() {
            return finalQuestion;
        }

        @JavascriptInterface
        public String getNumberOrder() {
            return numberOrder;
        }

        @JavascriptInterface
        public String getOptionsJumbledJSONData() {
            return arrayJumbledAnswers;
        }

        @JavascriptInterface
        public String getExtraAttempted() {
            return extraAttempted;
        }

        @JavascriptInterface
        public String getIfIgnoreCase() {
            Log.d("ignoreCaseArray", ignoreCaseArray.toString());
            return ignoreCaseArray.toString();
        }

        @JavascriptInterface
        public String getInputType() {
            return input_type;
        }

        @JavascriptInterface
        public boolean getExplanationsMode() {
            return explanationsMode;
        }

        @JavascriptInterface
        public boolean getExplanationsView() {
            return isExplanationsView;
        }


        @JavascriptInterface
        public String getQuestionNumber() {
            int questionNumber = this.questionNumber + 1;
            String number = "" + questionNumber;
            if (questionNumber < 10) {
                number = "0" + number;
            }
            return number;
        }

        @JavascriptInterface
        public void setAnswerToJSforFIB(String extraAttemptedConcat, JSONArray ignoreCaseArray) {
            extraAttempted = extraAttemptedConcat;
            this.ignoreCaseArray = ignoreCaseArray;
        }


        @JavascriptInterface
        public void getAttemptedAnswersFromJS() {

            handler.setUpdated(true);
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:"
                            + "saveAttemptedAnswers()");
                }
            });
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attempted, String question, boolean shouldsave) {
            Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            arrayAttempted = new JSONArray();
            for (String attempt : attempted) {
                arrayAttempted.put(attempt);
            }
            String attemptedAnswer = arrayAttempted.toString();
            int questionNumber = 0;
            // In mode 2 answers from the page are not stored.
            if (handler.getMode() == 3) {
                attemptedReturned = true;
            } else if (handler.getMode() == 1) {
                attemptedReturned = false;
            } else if (handler.getMode() == 2) {
                return;
            }

            // Question numbers below 10 arrive zero-padded, e.g. "07".
            char test = question.charAt(0);
            if (test == '0') {
                question = "" + question.charAt(1);
                questionNumber = Integer.parseInt(question);
            } else {

                questionNumber = Integer.parseInt(question);
            }

            handler.setAttemptedFromJS(attemptedAnswer, attemptedReturned, questionNumber - 1, shouldsave);

        }

        @JavascriptInterface
        public boolean isSingleOptionSelectMCQTOF() {
            return isSingleOptionSelect;
        }

        @JavascriptInterface
        public String getAttemptedDataMCQTOF() {
            return attemptedDataMCQTOF.toString();
        }
        @JavascriptInterface
        public String getCorrectDataMCQTOF() {
            return correctAnswer.toString();
        }

        @JavascriptInterface
        public boolean isLinkedQuestion() {
            return linkedQuestion;
        }

        @JavascriptInterface
        public boolean isPreviousQuestionCorrect() {
            return previousQuestionCorrect;
        }

        @JavascriptInterface
        public float getErrorRate() {
            return error_rate;
        }

        @JavascriptInterface
        public String getHighLightColor() {
            return themeColor2;
        }

        @JavascriptInterface
        public String getDefaultColor() {
            return (Constants.BUILD_NAME == BuildName.GT) ? themeColor2 : "#13b4d7";
        }

        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isLinked) {
            String fibPercentage;
            if (!score.isEmpty()) {
                fibPercentage = score.split("/")[0];
                String total = score.split("/")[1];
            } else {
                fibPercentage = "0";
            }
            Log.d("SCORE FIB FIB", score + " : " + fibPercentage);
        }

        /**
         * Always reports review mode to the page.
         */
        @JavascriptInterface
        public boolean isReviewMode() {
            return true;
        }

        /**
         * Read by getAttemptedDataMCQTOF, isSingleOptionSelectMCQTOF and getCorrectDataMCQTOF of
         * this bridge; this class only reads them.
         */
        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public JSONArray correctAnswer = new JSONArray();
    }
}
