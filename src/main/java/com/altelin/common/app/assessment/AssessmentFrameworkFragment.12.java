package com.altelin.common.app.assessment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Hosts the assessment WebView and supplies its JavaScript bridge. The bridge reads question data
 * through the IAssessmentHandler and writes attempts and rendered MathML back to it.
 */
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {
    /**
     * Both MathJax flags must be true before the first question or guidelines button is shown.
     */
    public boolean mathJaxExpSliderLoaded = false;
    public boolean mathJaxQuesLoaded = false;
    public String themeColor2 = "#3bade2";
    protected AltelinWebView webView;
    IAssessmentHandler handler;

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View spinnerView = super.getView(position, convertView, parent);
            if (spinnerView != null) {
                TextView textView = spinnerView.findViewById(R.id.section_spinner_item_textview);
                if (textView != null) {
                    // GT builds draw section text in black and all other builds in white.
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
            // JavascriptInterface methods are called on a WebView background thread, so calls on
            // the WebView have to be posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:setHtmlBody()");
                }
            });
        }

        @JavascriptInterface
        public void mathjaxLoaded(String styles) {
            mathJaxQuesLoaded = true;
            this.mathMLStyle = styles;
            // Only the question flag is set here. Setup runs only once mathJaxExpSliderLoaded is
            // also true, so until the slider reports in, this call only records the style.
            if(mathJaxQuesLoaded&&mathJaxExpSliderLoaded) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean guidelinesSet = setFirstSectionGuideLinesButton();
                        // With no guidelines button to show, the first question is displayed
                        // directly with index 0 highlighted.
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
            // These callbacks cache the rendered MathML on whichever question initialize last set
            // through questionNumber. The page has to call initialize before saving, or the data
            // goes to the wrong question.
            handler.getQuestionData().get(questionNumber).mathml_body = body;
        }

        @JavascriptInterface
        public void save_style_data(String style) {
            Log.e("MCQHandler", "==========================style:::" + questionNumber);
            handler.getQuestionData().get(questionNumber).mathml_style = style;
            // renderedMathML is set only when the style arrives. A body saved without its style is
            // still treated as unrendered.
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
            // A missing explanation, missing explanation data or empty data all produce an empty
            // string.
            if (question.getExplanation() != null && question.getExplanation().getExplanationData() != null && !question.getExplanation().getExplanationData().isEmpty()) {
                expBody = question.getExplanation().getExplanationData();
            }
            return expBody;
        }

        @JavascriptInterface
        public String get_style() {
            StringBuilder style = new StringBuilder();
            // themeColor2 is read each time the stylesheet is built, so a changed theme colour
            // shows up in the next stylesheet the page requests.
            style.append("body { margin:0 auto}#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;line-height:100%; border-left:" + themeColor2 + " 4px solid;border-bottom:#e7e8e9 1px solid; padding:10px;}#container{ width:100%; min-height:50px;margin: 10px auto; background-color:#13b4d7; margin-left:10px;vertical-align:middle;}");
            style.append(".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid; font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden; padding:10px;}");
            style.append(".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}");
            style.append(".option{line-height: 30px;width: 30px;font-size:12.0pt;font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;text-align: center;text-transform: uppercase;border-radius: 1000px;border: 1px solid #ffffff;}");
            return style.toString();
        }

        @JavascriptInterface
        public String rendered_style() {
            QuestionSet question = handler.getQuestionData().get(questionNumber);
            // Returns an empty string until save_style_data has marked this question as rendered.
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
            // Returns an empty string until the style is saved, even if save_html_data has already
            // stored a body.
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
            // questionNumber is zero-based, and the page shows a one-based, at least two-digit
            // label: 0 gives "01", 9 gives "10" and 99 gives "100". setAttemptedAnswers relies on
            // this format when it reads the label back.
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
            webView.loadUrl("javascript:"
                    + "saveAttemptedAnswers()");
            Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
        }

        @JavascriptInterface
        public void setAttemptedAnswers(String[] attempted, String question, boolean shouldsave) {
            Log.d("setAttemptedAnswers", "setAttemptedAnswers");
            // A new array is built on every call, so the answers from an earlier call are never
            // carried over. The answers keep the order the page sent them in.
            arrayAttempted = new JSONArray();
            for (String attempt : attempted) {
                arrayAttempted.put(attempt);
            }
            String attemptedAnswer = arrayAttempted.toString();
            int questionNumber = 0;
            // Mode 3 marks the answers as returned and mode 1 clears that mark. Mode 2 leaves
            // without recording anything. Any other mode keeps whatever attemptedReturned held
            // from the previous call.
            if (handler.getMode() == 3) {
                attemptedReturned = true;
            } else if (handler.getMode() == 1) {
                attemptedReturned = false;
            } else if (handler.getMode() == 2) {
                return;
            }

            // Question numbers below 10 arrive zero-padded, e.g. "07".
            char test = question.charAt(0);
            // Only the second character is kept for zero-padded labels, so "07" becomes "7" and
            // parses as 7. Labels of two or more digits, such as "12", are parsed whole.
            if (test == '0') {
                question = "" + question.charAt(1);
                questionNumber = Integer.parseInt(question);
            } else {

                questionNumber = Integer.parseInt(question);
            }

            // The page sends the one-based label built by getQuestionNumber. Subtracting one turns
            // it back into the zero-based index, so "07" is stored at index 6.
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
            // GT builds use the theme colour as the page default; all other builds use a fixed
            // blue.
            return (Constants.BUILD_NAME == BuildName.GT) ? themeColor2 : "#13b4d7";
        }

        @JavascriptInterface
        public void setScoreFromJS(String score, boolean isLinked) {
            String fibPercentage;
            // The score is expected as "earned/total", so "3/5" gives fibPercentage "3". An empty
            // score gives "0".
            if (!score.isEmpty()) {
                fibPercentage = score.split("/")[0];
                String total = score.split("/")[1];
            } else {
                fibPercentage = "0";
            }
            Log.d("SCORE FIB FIB", score + " : " + fibPercentage);
        }

        @JavascriptInterface
        public boolean isReviewMode() {
            // Always tells the page that review mode is on, whatever the handler mode.
            return true;
        }

        public JSONArray attemptedDataMCQTOF = new JSONArray();
        public boolean isSingleOptionSelect = false;
        public JSONArray correctAnswer = new JSONArray();
    }
}
