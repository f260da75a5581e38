package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows one assessment from an IAssessmentHandler supplied through the constructor. The host
 * activity must implement OnExamSubmittedListener; onAttach rejects any other activity.
 */
public class AssessmentFrameworkFragment extends Fragment implements
        View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

    public static String gtBlueColor = "#b68bbe";
    protected RelativeLayout option1, option2, option3, option4, option5, option6;
    protected ImageButton gotoNextQues, gotoPrevQues;
    protected ArrayList<View> optionsButtonsList;
    protected int totalQuestions = 0;
    protected int currentQuestionIndex = 0;
    protected Context mContext;
    /**
     * Static, so every instance of this fragment shares the same list.
     */
    protected static ArrayList<Section> sectionsList;

    TextView attempted;
    String answerdString = new String();
    int questionFormatType = -1;

    boolean c1Selected = false;
    boolean c2Selected = false;
    boolean c3Selected = false;
    boolean c4Selected = false;
    boolean c5Selected = false;
    boolean c6Selected = false;

    long timeLeftAtStart = -1;
    protected boolean isDragMode = false;
    int timeTaken = 0;
    int sectionIndex = 0;
    int sectionsLength = 0;
    int NO_OF_BLINKS = 10;
    String urlForDialog = new String();
    String dataForDialog = new String();
    String historyUrlForDialog = new String();

    private Activity mActivity;
    protected AltelinWebView webView;
    protected AltelinWebView webViewDaD;
    protected ImageButton exitAssessment, btnPrev, btnNext, btnFlag;
    protected Button btnReset, btnShow, btnHint, btnSubmit, btnPause;

    OnExamSubmittedListener mListener;
    private String versionNumber;

    private Button btnGuidelines;
    protected Animation anim_2;
    private String totaltime;
    private String time;

    View examView;
    IAssessmentHandler handler;
    protected AltelinWebView instructionsWebView;

    private int[] timeSpentOnSectionInstructions;
    private boolean isPause = false;
    private boolean showRetakeResumeDialog = false;
    protected boolean isPausedAllowed = false;

    public interface OnExamSubmittedListener {
        public void OnExamSubmitted(boolean isTimeUp);

        public void OnExitAssessment();
    }

    Cursor cursorPaused = null;
    int count = 0;
    private QuestionViewDialog questionViewDialog = null;
    private AltelinWebView explSliderContentWebView = null;
    private MCQExpSliderHandler explanationSliderHandler = null;

    public boolean mathJaxExpSliderLoaded = false;
    public boolean mathJaxQuesLoaded = false;
    protected boolean indexLayoutButtonClicked = false;

    protected ArrayList<Integer> sectionEndIndices = new ArrayList<Integer>();

    public boolean mathJaxLoaded = false;
    public boolean containerLoadTimeOut = false;

    public Drawable gtIndexButtonInActive = null;
    public Drawable gtIndexButtonActive = null;
    public Drawable gtAttemptedBG = null;
    private int noOfSectionGuidelines = 0;
    private DisplayMetrics displayMetrics = null;
    public boolean firstQuestionRendered = false;
    private boolean isTimeVisible = false;
    public String themeColor2 = "#3bade2";
    public long startQuestionTime = 0L;
    public long startInstructionTime = 0L;
    public Boolean isQuestionTimerRunning = false;
    public long endQuestionTime = 0L;
    public boolean webViewLoadingStopped = false;
    public boolean isFirstAttempt = true;
    int mStackLevel = 0;
    int inflaterScrollWidth = 0;
    int inflaterScrollHeight = 0;

    protected GestureDetector gesturedetector;
    AssessmentHandler.JSHandler handlerJS;
    protected HorizontalScrollView inflaterScrollView;
    private boolean isTestDetailsExpanded;
    HintsSubmitDialog newHintsSubmitDialog;
    QuestionSet questionSet;
    protected Spinner spinnerSections;
    protected ImageView timeClock;
    private LinearLayout timeLeftView;
    Timer timer;
    public CountDownTimer timerCountDown;
    private TextView timerView;
    private TextView totaltimerView;

    public AssessmentFrameworkFragment() {
    }

    public AssessmentFrameworkFragment(IAssessmentHandler handler) {
        this.handler = handler;
    }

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView", "onCreateView");
        // With no container the fragment has no UI, so no view is inflated.
        if (container == null) {
            return null;
        }
        // Returns the view inflated earlier instead of inflating again, so a re-created view keeps
        // its question state and listeners.
        if (examView != null) {
            return examView;
        }
        examView = inflater.inflate(R.layout.test_disp_mod, container, false);
        return examView;
    }

    private String resetColor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hex ARGB string of the test details button colour, e.g. "ff3bade2" for an opaque colour.
        resetColor = Integer.toHexString(getResources().getColor(R.color.test_details_button_color));

        // Without a handler or parser nothing can be shown. This is the case with the no-argument
        // constructor. The activity is finished before any other member touches them, and
        // inputMethodManager is then never set.
        if (handler == null || handler.getParser() == null) {
            mActivity.finish();
            return;
        } else {
            versionNumber = handler.getParser().getVersionNumber();
        }

        Log.d("onActivityCreated", "onActivityCreated");
        webViewLoadingStopped = false;
        // prepareData returns 0 when the parser lists no questions. In that case the user gets a
        // toast and the activity finishes.
        if (prepareData() > 0) {
            initLayout();
            buttonInitialize(questionSet);

            // In mode 1, the listed test types start TestOnFrontService with the activity's own
            // extras. Any failure is only logged, so the exam still opens without the service.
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

            // Only modes 1 and 3 render anything here. When a paused attempt was found by
            // prepareData, nothing is rendered here. In mode 1, quiz types go straight to
            // setQuestion and every other exam type loads the shared HTML container through
            // setEnvironment. Mode 3 always uses setQuestion.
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
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private InputMethodManager inputMethodManager;
    public MCQHandler tempHandler;

    /**
     * Loads the shared question container page. Failures in handleOptionsCount are only logged. If
     * the asset cannot be read, str stays empty, an empty page loads, and the timeout below leaves
     * the assessment.
     */
    public void setEnvironment() {
        try {
            handleOptionsCount(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
        String relPath = "file:///" + handler.getRelativePath();

        // The page's scripts reach whatever tempHandler holds at this point under the name
        // "handler".
        webView.addJavascriptInterface(tempHandler, "handler");
        webView.loadDataWithBaseURL(relPath, str, "text/html", "utf-8", "");
        showLoadingProgress();

        // Leave the assessment if the question container has not loaded in time
        Timer timer = new Timer();
        // First check runs 30 s after loading starts, then every 15 s. If the container page has
        // not reported MathJax as loaded by then, containerLoadTimeOut is set and the assessment
        // is left through onBackPressed. Once loaded, or after leaving, the task cancels itself.
        // It keeps polling only while mActivity is null.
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
     * Skipped when the fragment is detached. The dialog cannot be cancelled by the user, so it
     * stays up until dismissLoadingProgressDialog.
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
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissLoadingProgressDialog() {
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        }
    }

    /**
     * Returns 1 when there is at least one question and 0 otherwise. It always starts from
     * question 0. Errors while reading paused state are only logged, and showRetakeResumeDialog
     * then takes whatever getIsPaused reports.
     */
    private int prepareData() {
        currentQuestionIndex = 0;
        totalQuestions = handler.getParser().getTotalQuestions();
        if (totalQuestions == 0) {
            return 0;
        }
        handler.setCurrentIndex(currentQuestionIndex);
        questionSet = handler.getQuestionObject();

        isPausedAllowed = handler.getParser().getIsPausedAllowed();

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
     * Guidelines from the parser win when present and non-empty. Otherwise a built-in list chosen
     * by build name is used. Returns "" when there is no handler.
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

    private String getControlsHtml() {
        // The last branch is the default for every other build.
        return Constants.BUILD_NAME == BuildName.CENGAGE
                ? "<div><font size='5'><b>.</b></font><font size='4'><small> Read all the questions carefully.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Choose the correct answer for each question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Click on the \"Hint\" button if you require help to answer selected questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> You may flag a question to check it again before submitting the test.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> You will be able to review the test after submission.</small></font></div>"
                : Constants.BUILD_NAME == BuildName.MSG
                ? "<div><font size='5'><b>.</b></font><font size='4'><small> The assessment is a set of multiple choice type questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Please read the question and options carefully and select the correct answer for each question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Submit button will submit the assessment.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Next and Previous button will take you forward and backward to the next and previous question respectively.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Reset button will reset your response for a question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Flag button will flag the questions.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> After submitting the assessment, a performance report will be displayed, showing your Score, Accuracy, Attempt Rate and Speed.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Assessment can be reviewed by pressing the Review button.</small></font></div>"
                : "<div><font size='5'><b>.</b></font><font size='4'><small> A Hints button will appear if there are any hints for that question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> Clicking on the \"Flag/Unflag\" button will mark/unmark the question.</small></font></div><div><font size='5'><b>.</b> </font> <font size='4'><small> The Submit button will only appear on the screen for the last question.</small></font></div>";
    }

    protected LinearLayout indexQuestionsLayout;
    protected SlidingDrawer explanations_slider;
    private ImageButton testInstructionsButton;
    private LinearLayout mtimeLeftContainer;
    private LinearLayout mTestDetailsContainer;
    private LinearLayout mTestDetailsTextView;

    protected WebView webViewSectionGuideLines;

    protected ImageButton mSubmitButtonExpander;
    protected boolean presentQuestionIndexButtonGuideLines = false;
    protected boolean presentQuestionIndexButtonGuideLines1 = false;
    protected int lastGuideIndexButtonClicked = -1;
    private Button mFullExpBtn;
    private Button mNextStepBtn;

    protected LinearLayout testGuideLinesButton, testSectionGuideLinesButton;
    private ProgressDialog mLoadingProgressDialog;


    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();


    /**
     * The solution is split into steps on "#!". For example, "a#!b#!c" gives 3 parts, so the
     * button greys out and stops taking clicks once stepByStepCount reaches 2. A solution with no
     * marker gives 1 part and is disabled at count 0.
     */
    private void displayNextStep() {
        String explanationsBD = handler.getQuestionObject().getSolution();
        String[] stepByStepArray = explanationsBD.split("#!");

        if (explanationSliderHandler.stepByStepCount >= (stepByStepArray.length - 1)) {
            mNextStepBtn.setBackgroundColor(Color.LTGRAY);
            mNextStepBtn.setClickable(false);
        } else {
            explSliderContentWebView.loadUrl("javascript:setMathStepByStepSolution()");
            // This local Handler hides the handler field and posts to the current thread's looper.
            // The 200 ms delay lets the page lay out the new step before scrolling to the bottom.
            // getContentHeight is in CSS pixels and getScale converts to view pixels, e.g. 1200 ×
            // 1.5 = 1800.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    explSliderContentWebView.scrollTo(0, (int) Math.floor(explSliderContentWebView.getContentHeight() * explSliderContentWebView.getScale()));
                }
            }, 200);
        }
    }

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
     * Answer, Hint and Solution share one sliding drawer. The handle label records which of them
     * is showing, and each button loads its part into the same web view through a JavaScript call.
     * Only Solution shows the step and full-explanation buttons.
     */
    protected void explanation() {
        Button showExplanations = (Button) examView.findViewById(R.id.showAns);
        showExplanations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (explanations_slider.isOpened()) {
                    Button handleButtonNew = (Button) explanations_slider
                            .findViewById(R.id.handle);

                    // Closes only when the open drawer already shows this content. Otherwise the
                    // drawer stays open and switches to the new content. In both cases the label
                    // and content are then set again below.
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
                // Each time the solution is opened, the steps restart from the first one and the
                // next-step button is enabled again.
                explanationSliderHandler.stepByStepCount = 0;
                mNextStepBtn.setClickable(true);
                // Drops the first two hex digits (alpha) so only RRGGBB remains. For example,
                // opaque 0xFF3BADE2 becomes "ff3bade2", then "#3bade2". This expects an 8-digit
                // string, so the colour must have an alpha of at least 0x10.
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

        explanations_slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // A closed drawer is hidden so it takes no space until one of the buttons opens it
                // again.
                explanations_slider.setVisibility(View.GONE);
            }
        });


        // Same container page as the question view, but with its own MCQExpSliderHandler exposed
        // as "handler".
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
        // The WebView cache is shared by the whole app, so this also clears it for the question
        // view.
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
}
