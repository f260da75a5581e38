package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        HintsSubmitDialog.DialogCommInterface
{

    /**
     * Static, so one list is shared by every instance of this fragment and outlives any single
     * one.
     */
    protected static ArrayList<Section> sectionsList;
    protected Context mContext;
    private Activity mActivity;
    TextView attempted;
    View examView;
    protected int totalQuestions = 0;
    IAssessmentHandler handler;
    protected int currentQuestionIndex = 0;
    protected LinearLayout indexQuestionsLayout;
    protected Animation anim_2;
    QuestionSet questionSet;
    protected boolean indexLayoutButtonClicked = false;
    protected Spinner spinnerSections;
    AssessmentHandler.JSHandler handlerJS;
    public MCQHandler tempHandler;
    public CountDownTimer timerCountDown;
    protected Button btnSubmit;
    protected ImageButton mSubmitButtonExpander;

    protected WebView webViewSectionGuideLines;

    /**
     * Maps a question index to its index button. Each button's tag is a QuestionIndexTag, and its
     * first child is a RelativeLayout holding the number label (child 0) and the flag icon (child
     * 1).
     */
    protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<>();
    /**
     * Exclusive end index of each section, in section order. The lookup in navigateQuestions
     * relies on ascending order: with ends [10, 25, 40], question 12 falls in section 1.
     */
    protected ArrayList<Integer> sectionEndIndices = new ArrayList<>();
    /**
     * True while a section guideline page is on screen instead of a question. Saving answers and
     * resetting buttons are skipped in that state.
     */
    protected boolean presentQuestionIndexButtonGuideLines = false;
    /**
     * Child position in indexQuestionsLayout of the guideline button last shown, or -1 if there is
     * none.
     */
    protected int lastGuideIndexButtonClicked = -1;
    private boolean isTestDetailsExpanded;
    int timeTaken = 0;
    int sectionIndex = 0;
    public Drawable gtIndexButtonInActive = null;
    public Drawable gtAttemptedBG = null;
    /**
     * Start of the current question in epoch milliseconds. 0 means not started, and
     * saveAttemptedAnswer then counts zero seconds.
     */
    public long startQuestionTime = 0L;


    /**
     * Shows the guideline page of the first section, found through the tag of question 0's index
     * button. Returns true only when the page was shown. Returns false when there are no sections,
     * when the first section has no guidelines, or when any step throws.
     */
    public boolean setFirstSectionGuideLinesButton() {
        if(sectionsList==null || sectionsList.isEmpty()) {
            return false;
        }

        try {

            if(sectionsList.get(0).getGuideLines() == null || sectionsList.get(0).getGuideLines().isEmpty()) {
                return false;
            }

            QuestionIndexTag tag = (QuestionIndexTag) tempQuestionIndexButtons.get(0).getTag();

            hideOptionsGuideLines();

            Log.e("asd", ":::::::::::::::" + presentQuestionIndexButtonGuideLines + "::lastguideindex::"
                    + lastGuideIndexButtonClicked + "::currentquestionindex::" + currentQuestionIndex
                    + "::section:" + tag.sectionListPosition);

            Section sec = sectionsList.get(tag.sectionListPosition);
            String sectionName = sec.get_section_name();
            // Adds the "Section " prefix unless the name already starts with it, ignoring case.
            // "A" becomes "Section A"; "section 2" is left as is.
            if(sectionName.toLowerCase().startsWith("section")==false) {
                sectionName = "Section " + sectionName;
            }
            String guidlineHtml = "";
            guidlineHtml += "<html><body>";
            // The heading spans the display names of the section's first and last questions. The
            // end index is exclusive, hence the -1: start 0 and end 10 show questions 0 to 9.
            guidlineHtml += "<div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
                    + sectionName
                    + ": " + ((QuestionSet) handler.getQuestionData().get(sec.getSectionStartIndex())).getIndexDisplayName()
                    + " - " + ((QuestionSet) handler.getQuestionData().get(sec.getSectionEndIndex()-1)).getIndexDisplayName()
                    + "</b><br>" + sec.getGuideLines() + "</div></body></html>";
            webViewSectionGuideLines.setVisibility(View.VISIBLE);

            // Base URL inside the app assets, so relative references in the guideline HTML resolve
            // there.
            webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guidlineHtml, "text/html", "utf-8", null);

            presentQuestionIndexButtonGuideLines = true;
            RelativeLayout buttonLayout = (RelativeLayout)indexQuestionsLayout.getChildAt(tag.guideLinesButtonPosition);
            setIndexButtonHighlight(buttonLayout);
            lastGuideIndexButtonClicked = tag.guideLinesButtonPosition;

            // The spinner and topic title are touched only when the section actually differs.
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
     * Attached as the tag of each index button to describe its place among sections. For a
     * guideline button, startSectionIndex is the first question of the section it introduces.
     */
    class QuestionIndexTag
    {
        public boolean startOfSection = false, endOfSection = false;
        public boolean isGuideLines = false;
        public int startSectionIndex = 0, endSectionIndex = 0;
        public int noOfGuideLinesButtons = 0, guideLinesButtonPosition = 0;
        public int sectionListPosition = 0;
        public int noOfQuestions = 0;
    }

    /**
     * On the last question this only enables submit. Otherwise it picks the slide direction by
     * comparing the target with the current index, and an equal index leaves anim_2 unchanged.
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
     * Toggles the flag of the current question and keeps its button's flag icon and drawing cache
     * in step with it.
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
     * questionSet still holds the outgoing question until it is reloaded from the handler near the
     * end. So the save, the time persistence and the section count below all refer to the question
     * being left.
     */
    protected void navigateQuestions(int previousQuesIndex, View questionButton)
    {
        // No answer is saved while a guideline page is showing, because no question is on screen.
        if (presentQuestionIndexButtonGuideLines == false)
            this.saveAttemptedAnswer((RelativeLayout) questionButton, previousQuesIndex);

        // In mode 2 the question and instruction timers keep running across navigation.
        if (this.handler.getMode() != 2) {
            stopQuestionTimer();
            stopInstructionTimer();
        }

        // In mode 1, nonzero time spent is stored under "qno_seconds_<UID>". A failure is logged
        // and navigation continues.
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


        if(questionSet.isPreviousAttemptChanged == true) {
            if(sectionsList != null && !sectionsList.isEmpty()) {
                Section sec = sectionsList.get(questionSet.sectionIndex);
                attemptedque = sec.attemptedQuestions;
                // Each section's info row has view id sectionIndex + 1, so section 0 is found
                // under id 1.
                TextView txt = (TextView) examView.findViewById(R.id.test_disp_mod_test_info).findViewById(questionSet.sectionIndex + 1)
                        .findViewById(R.id.test_disp_mod_section_attempted_count);
                txt.setText("Attempted " + attemptedque + " out of " + sec.getSectionEndIndex());
            }
        }

        // From here on, the index and questionButton refer to the target question.
        this.currentQuestionIndex = previousQuesIndex;
        questionButton = tempQuestionIndexButtons.get(this.currentQuestionIndex);

        setIndexButtonHighlight(this.currentQuestionIndex);
        // Runs only for navigation that started from the index layout. It selects the first
        // section whose end lies past the target, and keeps the current selection if none does.
        // The flag is cleared here only when no spinner change is needed.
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
            if(spinnerSections.getSelectedItemPosition()==spnew) {
                indexLayoutButtonClicked = false;
            } else {
                spinnerSections.setSelection(spnew);
                String sectionName = sectionsList.get(spnew).get_section_name();
                ((TextView)examView.findViewById(R.id.topic_name)).setText(sectionName);
            }
        }
        // The submit container is shown only on the last question. Every other question hides it
        // and labels the button "Next".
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

        // The handler's index must be set before getQuestionObject(), so that buttonInitialize and
        // setQuestion see the new question.
        handler.setCurrentIndex(this.currentQuestionIndex);

        questionSet = handler.getQuestionObject();

        buttonInitialize(questionSet);
        setQuestion();
    }


    /**
     * From a guideline page this moves to the first question of that section. Otherwise it
     * advances by one and stays put on the last question.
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
     * From a guideline page this moves to the question just before that section. When the section
     * starts at 0, the index stays unchanged. Otherwise it steps back by one and stops at 0.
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
     * The attempted answer is a comma-separated list of letters A–F or option ids, and "nill" or
     * "0" mean no answer. Each token enables the first position it matches, so "A,C" enables
     * options 1 and 3. A token is compared against positions in order, so the option list needs as
     * many entries as positions reached before a match.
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
     * Besides enabling the matching options, this returns one 0/1 entry per option. With four
     * options, "B,D" gives [0,1,0,1]. With no answer it returns an empty array.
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

            // Pre-filling zeros makes put(i, 1) overwrite a slot rather than append, so the array
            // length stays equal to the option count.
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
     * Records the outgoing answer and restyles its index button. Elapsed time is truncated to
     * whole seconds: 2,700 ms counts as 2. The answer is fetched afresh only after at least one
     * second; otherwise the stored answer is used as it is.
     */
    public void saveAttemptedAnswer(RelativeLayout parent, int qno)
    {
        String questionType = questionSet.getQuestionFormatType();
        if(startQuestionTime>0) {
            timeTaken =  (int) (((double)(System.currentTimeMillis() - startQuestionTime))/1000);
        } else {
            timeTaken = 0;
        }
        // Question types other than MCQ, TOF and FIB leave everything unchanged apart from
        // timeTaken.
        if(questionType.equalsIgnoreCase("MCQ") || questionType.equalsIgnoreCase("TOF")){

            if(timeTaken>=1) {
                if(timerCountDown!=null && timerCountDown instanceof CountDownTimerExam) {

                    // The remaining exam time is persisted only when the timer is the exam
                    // countdown.
                    long rem = ((CountDownTimerExam)timerCountDown).getTimeRemaining();
                    SharedPreferences.Editor editor = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit();
                    editor.putLong("time_left", rem);
                    editor.commit();
                }

                long timenow = System.currentTimeMillis();
                // Stored in epoch seconds.
                questionSet.setQuestionAttemptedTime(timenow / 1000);
                if(tempHandler!=null) {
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
            // Only "0" is styled as unanswered here.
            if (attemptedAns.equalsIgnoreCase("0")) {
                ((TextView) ((RelativeLayout) parent.getChildAt(0)).getChildAt(0)).setTextColor(Color.WHITE);
                if (Constants.BUILD_NAME == BuildName.GT) {
                    // setBackground exists from API 16 (JELLY_BEAN) on; older devices use
                    // setBackgroundDrawable.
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

            // In mode 1, the answer and flag are persisted under the question's UID before the
            // attempted count is refreshed.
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
                // Quiz handlers read the answer through handlerJS; all others use tempHandler.
                if(handler instanceof QuizHandler) {

                    if(handlerJS!=null) {
                        handlerJS.getAttemptedAnswersFromJS();

                        // Wait until the JS side has delivered the answer
                        while(handler.isUpdated()) {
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

            // For FIB the styling follows the attempted flag, not the answer string.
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
}
