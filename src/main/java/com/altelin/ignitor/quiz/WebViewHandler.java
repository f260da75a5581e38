/*
 * Bridge object exposed to a WebView page's JavaScript: the page reads question content, display
 * settings and flags through its getters, and reports scores and attempted answers through its
 * setters. The host must assign mContext, handler, parentCont and webView before the page calls
 * in. Score setters parse a "got/total" string and pass a correct/incorrect verdict to parentCont
 * on the UI thread. Java drives the page by loading javascript: URLs, either directly or through
 * the evaluate methods. isUpdated and attemptedReturned record that the page has sent answers back
 * after such a request.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.QuizAssessmentFragment;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.util.ArrayList;

import org.json.JSONArray;

public class WebViewHandler{

    /**
     * Replaced with a new array by every setAttemptedAnswers overload and returned as is by
     * getAttemptedAnswers.
     */
    JSONArray arrayAttempted = new JSONArray();
    public int currentQuestionIndex;
    /**
     * These JSON strings are handed to the page verbatim, and the size getters below measure their
     * character length.
     */
    String arrayQuestion;
    String arrayJumbledAnswers;
    String finalQuestion;
    String arrayCorrect;
    public Context mContext;
    public QuestionSet currentQuestionTemp;
    public QuizHandler handler;
    ProgressBar progress_bar;
    String html_data;
    AltelinWebView webView;
    public String numberOrder;
    public String score;
    /**
     * Receives every score verdict, MCQ/TOF answer notice and MathJax-ready signal produced here.
     */
    public AssessmentQuizQuestionInit parentCont;
    /**
     * Set to true by each setAttemptedAnswers overload; nothing in this class sets it back to
     * false.
     */
    public boolean attemptedReturned = false;
    private String extraAttempted=null;
    boolean isExplanationsView = false;
    public int questionNumber=0;
    public boolean linkedQuestion =false;
    public boolean previousQuestionCorrect =false;
    public String input_type = "an";
    public float error_rate = 0f;
	String mathMLStyle = "";
    private boolean explanationsMode = false;
    public String question_feedback;

    @JavascriptInterface
    public int getFlaggedValue() {
        return flaggedValue;
    }

    public int flaggedValue = 0;

    @JavascriptInterface
    public String getQuestionFeedBack() {
        return question_feedback;
    }


    @JavascriptInterface
    public String getInputType() {
        return input_type;
    }

    @JavascriptInterface
    public float getErrorRate() {
        return error_rate;
    }

    @JavascriptInterface
    public boolean isLinkedQuestion() {
        return linkedQuestion;
    }

    @JavascriptInterface
    public boolean isPreviousQuestionCorrect() {
        return previousQuestionCorrect;
    }

    /**
     * Stores the answer for getExtraAttempted and the array for getIfIgnoreCase.
     */
    @JavascriptInterface
    public void setAnswerToJSforFIB(String answer, JSONArray array){
        extraAttempted = answer;
        ignoreCaseArray = array;
    }

    /**
     * Stores both flags, which the page later reads through isLinkedQuestion and
     * isPreviousQuestionCorrect.
     */
    @JavascriptInterface
    public void setLinkedQuestion(boolean matchingResponse, boolean responseCorrect) {
        this.linkedQuestion =matchingResponse;
        this.previousQuestionCorrect =responseCorrect;
    }

    private JSONArray ignoreCaseArray;

    /**
     * ignoreCaseArray stays null until setAnswerToJSforFIB has run, so that call must come first.
     */
    @JavascriptInterface
    public String getIfIgnoreCase() {
        Log.d("ignoreCaseArray", ignoreCaseArray.toString());
        return ignoreCaseArray.toString();
    }

    /**
     * Called by the page once MathJax is ready: it marks the parent, closes its dialog and keeps
     * the style string, then moves to the UI thread for the view work.
     */
    @JavascriptInterface
    public void mathjaxLoaded(String mathMLStyle){
        parentCont.mathJaxLoaded = true;
        parentCont.dismissLoadingProgressDialog();
        Log.e("MCQHandler", "==========================body:::"+ parentCont.mathJaxLoaded);
        this.mathMLStyle = mathMLStyle;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                parentCont.hideLoadingSymbol();
                // nextQuestion supplies the label for the header; with index 2 and 10 questions
                // the text reads "<label> | 3 out of 10".
                String qno = parentCont.nextQuestion();
                // Any exception while updating the header is printed and dropped, so the page
                // callback never fails on it.
                try {
                    ((TextView) ((Activity) mContext).findViewById(R.id.quiz_current_question)).setVisibility(View.VISIBLE);
                    ((TextView) ((Activity) mContext).findViewById(R.id.quiz_current_question)).setText(qno + " | " + (handler.currentQuestionIndex + 1) + " out of " + parentCont.getTotalNumberOfQuestions());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the question at questionNumber, as set by initialize, and lets the handler build
     * the body HTML from its options, option texts, question text and display options.
     */
    @JavascriptInterface
    public String get_body() {
        Log.e("MCQHandler", "==========================get_html_body:::" + questionNumber);
        QuestionSet q = (QuestionSet) handler.getQuestionData().get(questionNumber);
        String questionValue = q.getQuestionData().getQuestionValue();
        ArrayList<OptionData> finalAnswers = q.getQuestionData().getOptionList();
        ArrayList<String> optionTexts = handler.getOptionsTextList();
        String html = "";
        html = handler.handleForMCQcumTOFsOnlyBody(finalAnswers, optionTexts, questionValue, false, "", "", q.displayOptions);
        return html;
    }

    @JavascriptInterface
    public String getQuestionListJSONData() {
        return arrayQuestion;
    }

    @JavascriptInterface
    public String getOptionsJumbledJSONData() {
        return arrayJumbledAnswers;
    }

    @JavascriptInterface
    public String getCorrectanswersJSONData() {
        return arrayCorrect;
    }

    @JavascriptInterface
    public String getQuestionType() {
        return handler.getQuestionType();
    }

    /**
     * Counts characters, not elements: the string ["a","b"] gives 9.
     */
    @JavascriptInterface
    public int getQuestionListSize() {
        return arrayQuestion.length();
    }

    @JavascriptInterface
    public int getOptionsJumbledSize() {
        return arrayJumbledAnswers.length();
    }


    @JavascriptInterface
    public int getOptionsCorrectSize() {
        return arrayCorrect.length();
    }

    @JavascriptInterface
    public String getQuestion() {
        return finalQuestion;
    }

    @JavascriptInterface
    public String getNumberOrder() {
        return numberOrder;
    }

    /**
     * A null or empty order leaves the previous numberOrder in place; otherwise the values are
     * stored as JSON text, e.g. {"2","1"} becomes ["2","1"].
     */
    @JavascriptInterface
    public void setNumberOrder(String[] order) {

        if (order == null) return;
        if (order.length == 0) return;
        JSONArray array = new JSONArray();
        for (int i = 0; i < order.length; i++) {
            array.put(order[i]);
        }
        numberOrder = array.toString();
    }

    /**
     * In review mode the call returns before anything is stored. "3/4" gives 3 >= 4, which is
     * false, so the answer is incorrect; "4/4" is correct; an empty score falls back to 0/0, which
     * counts as correct. A replayed score is stored, but the parent is not told.
     */
    @JavascriptInterface
    public void setScoreFromJSFIB(String score, boolean isReplayed, boolean isReviewModeMCQTOF) {
        if (isReviewModeMCQTOF) return;
        this.score = score;
        String actualScore = "0", fullScore = "0";

        // The score text must hold a '/' with an integer on each side, or the split and parse
        // steps throw.
        if (!score.isEmpty()) {
            actualScore = score.split("/")[0];
            fullScore = score.split("/")[1];
        }

        Log.d("SCORE FIB FIB", score + " : " + actualScore);
        final int scoreActualNum = Integer.parseInt(actualScore);
        final int scoreFullNum = Integer.parseInt(fullScore);
        if (!isReplayed) {
            final boolean isCorrect = scoreActualNum >= scoreFullNum;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentCont.getReplyFromFIB(isCorrect);
                }
            });
        }
    }

    /**
     * Follows the same parse-and-compare rule as the FIB setter but takes no review-mode flag, so
     * every call stores the score.
     */
    @JavascriptInterface
    public void setSSScoreFromJS(String score, boolean isReplayed) {

        this.score = score;
        String actualScore = "0", fullScore = "0";

        if (!score.isEmpty()) {
            actualScore = score.split("/")[0];
            fullScore = score.split("/")[1];
        }

        Log.d("SCORE SS SS", score + " : " + actualScore);
        final int scoreActualNum = Integer.parseInt(actualScore);
        final int scoreFullNum = Integer.parseInt(fullScore);
        if (!isReplayed) {
            final boolean isCorrect = scoreActualNum >= scoreFullNum;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentCont.getReplyFromSS(isCorrect);
                }
            });
        }
    }

    /**
     * Follows the FIB rule: review mode stores nothing, and a replayed score is stored silently;
     * the verdict goes to getReplyFromMTF.
     */
    @JavascriptInterface
    public void setMTFScoreFromJS(String score, boolean isReplayed, boolean isReviewModeMCQTOF) {
        if (isReviewModeMCQTOF) return;

        this.score = score;
        String actualScore = "0", fullScore = "0";

        if (!score.isEmpty()) {
            actualScore = score.split("/")[0];
            fullScore = score.split("/")[1];
        }

        Log.d("SCORE MTF MTF", score + " : " + actualScore);
        final int scoreActualNum = Integer.parseInt(actualScore);
        final int scoreFullNum = Integer.parseInt(fullScore);

        if (!isReplayed) {
            final boolean isCorrect = scoreActualNum >= scoreFullNum;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentCont.getReplyFromMTF(isCorrect);
                }
            });
        }
    }

    /**
     * Follows the FIB rule, with the verdict going to getReplyFromDAD.
     */
    @JavascriptInterface
    public void setDADScoreFromJS(String score, boolean isReplayed, boolean isReviewModeMCQTOF) {

        if (isReviewModeMCQTOF) return;
        this.score = score;
        String actualScore = "0", fullScore = "0";

        if (!score.isEmpty()) {
            actualScore = score.split("/")[0];
            fullScore = score.split("/")[1];
        }

        Log.d("SCORE DAD DAD", score + " : " + actualScore);
        final int scoreActualNum = Integer.parseInt(actualScore);
        final int scoreFullNum = Integer.parseInt(fullScore);
        if (!isReplayed) {
            final boolean isCorrect = scoreActualNum >= scoreFullNum;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentCont.getReplyFromDAD(isCorrect);
                }
            });
        }
    }

    @JavascriptInterface
    public String getScore() {
        return score;
    }

    /**
     * Rebuilds arrayAttempted from values in order; correctAttemptedAnswerMapping must have at
     * least as many entries as values.
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String[] values, String[] correctAttemptedAnswerMapping) {
        JSONArray correctMappings = new JSONArray();
        arrayAttempted = new JSONArray();

        for (int i = 0; i < values.length; i++) {
            arrayAttempted.put(values[i]);
            correctMappings.put(correctAttemptedAnswerMapping[i]);
        }
        attemptedReturned = true;
    }

    @JavascriptInterface
    public void setAttemptedAnswers(String[] values) {
        arrayAttempted = new JSONArray();
        for (int i = 0; i < values.length; i++) arrayAttempted.put(values[i]);
        arrayAttempted.toString();
        attemptedReturned = true;
    }

    /**
     * A leading '0' in questionIdAnsLocal means only its second character is parsed ("07" gives
     * 7); otherwise the whole string is parsed ("12" gives 12).
     */
    @JavascriptInterface
    public void setAttemptedAnswers(String values[], String questionIdAnsLocal, boolean isReviewModeCorrect) {
        Log.d("setAttemptedAnswers", "setAttemptedAnswers");
        arrayAttempted = new JSONArray();
        for (int i = 0; i < values.length; i++) arrayAttempted.put(values[i]);
        arrayAttempted.toString();
        attemptedReturned = true;
        int questionIndex = 0;
        questionIndex = (questionIdAnsLocal.charAt(0) == '0') ? Integer.parseInt("" + questionIdAnsLocal.charAt(1)) : Integer.parseInt(questionIdAnsLocal);
    }

    /**
     * loadUrl only starts the page script and doesn't wait, so arrayAttempted is unchanged when
     * this returns.
     */
    @JavascriptInterface
    public void getAttemptedAnswersFromJS() {
        webView.loadUrl("javascript:saveAttemptedAnswers()");
        Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }


    @JavascriptInterface
    public void setExplanationsView(boolean explanationsView) {
        isExplanationsView = explanationsView;
    }

    @JavascriptInterface
    public boolean getExplanationsView() {
        return isExplanationsView;
    }

    @JavascriptInterface
    public JSONArray getAttemptedAnswers() {
        return arrayAttempted;
    }


    /**
     * Only URLs starting with javascript:, in any letter case, get through: "JavaScript:reset()"
     * is loaded, while a file: URL is logged and dropped. Loading happens on the UI thread with
     * JavaScript switched on first.
     */
    @JavascriptInterface
    public void evaluate(String func) {
        Log.d("evaluate", func);
        if (!isJavascriptUrl(func)) {
            return;
        }
        final String url = func;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Shows the progress bar and remembers the fragment for showAnswers, giveUp and reset, then
     * loads the URL as given on the UI thread.
     */
    @JavascriptInterface
    public void evaluate(String func, QuizAssessmentFragment quizAssessmentFragment){
        showProgressBar();
        this.quizAssessmentFragment = quizAssessmentFragment;
        final String url = func;
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });

    }

    private QuizAssessmentFragment quizAssessmentFragment;

    /**
     * regionMatches with ignoreCase set compares only the first eleven characters; a null URL
     * yields false.
     */
    private static boolean isJavascriptUrl(String url) {
        String scheme = "javascript:";
        return url != null && url.regionMatches(true, 0, scheme, 0, scheme.length());
    }

    /**
     * A null progress bar is skipped, so this can run before the bar is assigned.
     */
    @JavascriptInterface
    public void showProgressBar() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress_bar != null) {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @JavascriptInterface
    public void hideProgressBar() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_bar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Goes through the two-argument evaluate, so the progress bar appears and the stored fragment
     * is passed back in.
     */
    @JavascriptInterface
    public void showAnswers() {
        String func = "javascript:showAnswers()";
        evaluate(func, quizAssessmentFragment);
    }

    @JavascriptInterface public void giveUp() {
        String func = "javascript:giveUp()";
        evaluate(func, quizAssessmentFragment);
    }

    @JavascriptInterface public void reset() {
        String func = "javascript:reset()";
        evaluate(func, quizAssessmentFragment);
    }

    @JavascriptInterface
    public String getDefaultColor() {
        String color = "#ffffff";
        return color;
    }

    @JavascriptInterface
    public String getHighLightColor() {
        String color = "#ff0000";// default is red
        return color;
    }

    /**
     * Returns a constant false; the flag from setExplanationsView is read through
     * getExplanationsView instead.
     */
    @JavascriptInterface
    public boolean getExplanationsMode() {
        return false;
    }

    /**
     * Set by the host and passed to the page as JSON text by getAttemptedDataMCQTOF.
     */
    public JSONArray attemptedDataMCQTOF = new JSONArray();

    public boolean isSingleOptionSelect = false;

    public boolean isReviewModeMCQTOF = false;


    @JavascriptInterface
    public String getAttemptedDataMCQTOF() {
        return attemptedDataMCQTOF.toString();
    }

    @JavascriptInterface
    public boolean isReviewMode() {
        return isReviewModeMCQTOF;
    }

    @JavascriptInterface
    public boolean isSingleOptionSelectMCQTOF() {
        return isSingleOptionSelect;
    }

    /**
     * Set by the host and passed to the page as JSON text by getCorrectDataMCQTOF.
     */
    public JSONArray correctAnswer = new JSONArray();

    @JavascriptInterface
    public String getCorrectDataMCQTOF() {
        return correctAnswer.toString();
    }

    /**
     * Stores the question HTML for getQuestion, the jumbled options for getOptionsJumbledJSONData
     * and the zero-based index used by get_body and getQuestionNumber.
     */
    @JavascriptInterface
    public void initialize(String questionHTML, String arrayJumbledAnswersJS, int questionNumber) {
        arrayJumbledAnswers = new String();
        arrayJumbledAnswers = arrayJumbledAnswersJS;
        this.finalQuestion = questionHTML;
        this.questionNumber = questionNumber;
    }

    @JavascriptInterface
    public String getExtraAttempted() {
        return extraAttempted;
    }


    /**
     * The index is zero-based, so questionNumber 9 is shown as "10".
     */
    @JavascriptInterface
    public String getQuestionNumber() {
        int qno = questionNumber + 1;
        // single-digit numbers get a leading zero (01..09)
        return (qno >= 10) ? "" + qno : "0" + qno;
    }

    public String mcqtofAnswer;
    public boolean isUpdated =false;

    /**
     * checkedItems runs parallel to the current question's option list, and an entry of 1 marks
     * that option selected. For example, [0,1,1] with option ids 5, 6 and 7 builds "6,7,", and the
     * question receives "6,7".
     */
    @JavascriptInterface
    public void setAttemptedAnswersMCQTOF(int[] checkedItems) {
        Log.e("aqwexz", "quiz attempted answerrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr");
        String attempted = new String();
        for (int i = 0; i < checkedItems.length; i++) {
            if (checkedItems[i] == 1) {
                OptionData option = handler.getQuestionObject().getQuestionData().getOptionList().get(i);
                attempted = attempted + option.getOptionId() + ",";
            }
        }
        handler.getQuestionObject().setAttemptedAnswer(tokenize(attempted), false);
        // Keeps the untrimmed list, trailing comma included, then sets isUpdated so a poller sees
        // that fresh answers arrived before the parent is notified.
        mcqtofAnswer = attempted;
        isUpdated = true;
        parentCont.gotReplyFromHtml();
    }

    // drops the trailing comma; "0" when nothing was selected
    String tokenize(String attemptedDataMCQTOF) throws NullPointerException {
        int lenAttemptedDataMCQTOF = attemptedDataMCQTOF.length();
        if (!attemptedDataMCQTOF.isEmpty()) {
            return attemptedDataMCQTOF.substring(0, lenAttemptedDataMCQTOF - 1);
        }
        return "0";
    }

    /**
     * Clears isUpdated before asking the page, so a later true value means
     * setAttemptedAnswersMCQTOF ran after this request.
     */
    @JavascriptInterface
    public void getAttemptedAnswersMCQTOF() {
        isUpdated = false;
        webView.loadUrl("javascript:saveAttemptedAnswersMCQTOF()");
        Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
    }


}
