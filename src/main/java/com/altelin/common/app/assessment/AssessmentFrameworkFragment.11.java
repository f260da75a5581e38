package com.altelin.common.app.assessment;
import android.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ProgressBar;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Hosts the assessment WebView and its explanation-step buttons, and answers the page's bridge
 * calls through MCQExpSliderHandler.
 */
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {
  private Button mNextStepBtn, mFullExpBtn;

  public boolean mathJaxExpSliderLoaded = false;
  public boolean mathJaxQuesLoaded = false;
  protected AltelinWebView webView;

  public String themeColor2 = "#3bade2";

  IAssessmentHandler handler;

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
      // Bridge methods are not called on the UI thread, and the WebView must be driven from it.
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {

          webView.loadUrl("javascript:setHtmlBody()");
        }
      });
    }

    @JavascriptInterface
    public void mathjaxLoaded(String mathML_style) {


      mathJaxExpSliderLoaded = true;
      this.mathMLStyle = mathML_style;
      // setQuestion runs only after both the question and the slider have reported MathJax loaded,
      // whichever finishes last. It goes to the UI thread because bridge calls arrive on another
      // thread.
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
      // Caches the rendered body on the current question's entry, which questionNumber selects.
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
      // Only this sets renderedMathML, so rendered_body and rendered_style return "" until the
      // style has been saved, even if the body already has been.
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

    @JavascriptInterface
    public String get_hint_body() {
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String hint_body = "";
      // A null hint gives "". Otherwise the text is put after a line break.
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

      QuestionSet question = handler.getQuestionData().get(questionNumber);
      // Each call reveals one more step, stopping at the last. With solution "a#!b#!c" and
      // stepByStepCount at 0, the first call returns a and b, the second a, b and c with the
      // checkmark, and later calls return the same. A solution without "#!" returns its only step
      // plus the checkmark.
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
      QuestionSet quesData = handler.getQuestionData().get(questionNumber);
      String expText = quesData.getSolution();
      String[] stepByStepExp = expText.split("#!");
      String exp_body = "";
      /**
       * Handle if solution in explanation is not null
       */
      String solutionForquestion = quesData.getSolution();
      if (solutionForquestion != null) {
        /**
         * If solution in explanation has 2 or more steps then only display next and full button
         */
        if (stepByStepExp.length >= 2) {

          mNextStepBtn.setVisibility(View.VISIBLE);
          mFullExpBtn.setVisibility(View.VISIBLE);
        } else {
          mNextStepBtn.setVisibility(View.GONE);
          mFullExpBtn.setVisibility(View.GONE);
        }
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
      // get_exp_body clears this flag, so it affects only this one call.
      isFullExplanationCLicked = true;
      return get_exp_body();
    }

    @JavascriptInterface
    public String get_style() {
      // The theme colour forms the question's left border. It is the same value getHighLightColor
      // returns.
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
      // "" means no MathJax output has been cached yet for this question.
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
      // Every per-question getter reads the handler's question list at this index, so this must
      // run before them.
      this.questionNumber = questionNumber;
    }

    @JavascriptInterface
    public void setScoreFromJS(String scores, boolean forExplanationSlider) {

      String totalpoint = "0";
      // An empty string leaves the total at "0". "3/5" gives "3".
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
      // Set only by setAnswerToJSforFIB, which must run before this.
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
      // Shown one-based and padded to two digits: index 4 gives "05" and index 11 gives "12".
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
      // Every answer the user adds marks the handler as changed, before the page is asked to send
      // its answers back through setAttemptedAnswers.
      handler.setUpdated(true); // Sending updated as true for every answer added by user
      webView.loadUrl("javascript:saveAttemptedAnswers()");
      Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }

    /**
     * Saving attempted answers from JS to arrayAttempted array
     *
     * @param answers answers attempted by the user
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String[] answers, String q, boolean updated) {
      Log.d("setAttemptedAnswers", "setAttemptedAnswers");

      // Rebuilt on every call, so only the latest set of answers is kept.
      arrayAttempted = new JSONArray();

      for (int i = 0, len = answers.length; i < len; i++)
        arrayAttempted.put(answers[i]);

      String parsedForSending = arrayAttempted.toString();

      // Mode 3 marks the answers as returned and mode 1 clears that mark. Any other mode keeps the
      // value from the previous call.
      if (handler.getMode() == 3) {
        attemptedReturned = true;
      } else if (handler.getMode() == 1) {
        attemptedReturned = false;
      }
      int value = 0;
      // Reverses getQuestionNumber's padding: "05" gives 5 and "12" gives 12. Subtracting 1 turns
      // it back into the zero-based index.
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

}
