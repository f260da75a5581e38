package com.altelin.common.app.assessment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener ,View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {
	View examView;
	protected LinearLayout indexQuestionsLayout;
	private Activity mActivity;
	protected Context mContext;
	protected AltelinWebView webView;
	IAssessmentHandler handler;
	QuestionSet questionSet;
	private QuestionViewDialog questionViewDialog = null;
	public boolean mathJaxLoaded = false;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	public String themeColor2 = "#3bade2";
	
	
	public QuestionViewDialog getQuestionViewDialog() {
		return questionViewDialog;
	}
	
	public void showScribbleDialog(){
		examView.findViewById(R.id.content_parent).setPadding(0, 0, 30, 0);
		final SlidingDrawer scribbleLayout = (SlidingDrawer) examView.findViewById(R.id.scribble_container);
		// Opening the drawer switches the handle to the "off" drawable and closing it switches
		// back to "on".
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
	
	protected int currentQuestionIndex = 0;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private String time;

	private TextView timerView;

	public String getTestRemaniningTime(){
		return (String) timerView.getText();
	}

	/**
	 * Counts down the exam, writes the remaining time into timerView and saves it while a test in
	 * mode 1 is running.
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
		 * Holds the value from the most recent tick, so it reads 0 before the first tick.
		 */
		public long getTimeRemaining(){
			return milli;
		}

		@Override
		public void onFinish() {
			// Stores the answer on screen before cancelling and reporting time-up, so the last
			// question is kept when time runs out.
			saveAttemptedAnswer((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex), currentQuestionIndex);
			this.cancel();
			isTimeUp();
		}

		@Override
		public void onTick(long milliSec) {

			// Splits the tick into minutes and leftover seconds, e.g. 125000 ms gives 125 s, 2
			// min, and 125 - 120 = 5 s, shown as "2 mins 5 sec".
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
				if(handler!=null && handler.getMode()==1) {
					SharedPreferences preferences = mActivity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("time_left", milliSec);
					editor.commit();
				}
			}

			// Runs on every tick once five minutes or fewer remain, including the last partial
			// minute.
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


	public class QuestionWebViewClient extends AltelinWebViewClient{
		private WebSettings mWebViewSettings;
		private QuestionViewDialog dialog;

		public QuestionWebViewClient(WebSettings settings, QuestionViewDialog dialog)
		{
			this.mWebViewSettings = settings;
			this.dialog = dialog;
		}

		/**
		 * When the question page finishes loading, the question text is shown and the blank
		 * placeholder layout is hidden.
		 */
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view,url);
			dialog.findViewById(R.id.question_text).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.blank_lay).setVisibility(View.GONE);

		}

		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// JavaScript is switched on as each page starts loading, so the bridge calls in the
			// page can run.
			mWebViewSettings.setJavaScriptEnabled(true);
		}
	}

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
			// The title feature has to be requested before setContentView adds the content.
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

		/**
		 * Any of the four mood buttons submits the test. A click from any other view only closes
		 * the dialog.
		 */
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

		/**
		 * The toast appears only when the dialog was built with showToast set. The dialog always
		 * closes and submits with true.
		 */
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
			try{
				// JavaScript interface calls arrive off the UI thread, so the flag toggle is
				// posted to the activity's UI thread.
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
		 * Not exposed to JavaScript. Posts to the UI thread because WebView.loadUrl has to be
		 * called there.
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
			mathJaxLoaded = true;
			Log.e("MCQHandler", "==========================body:::"+mathJaxLoaded);
			this.mathMLStyle = style_data;
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The loading dialog is dismissed once MathJax reports it is loaded, whatever
					// the mode.
					dismissLoadingProgressDialog();
					// In mode 1, the listed exam types show the current question only when
					// setFirstSectionGuideLinesButton returns false. The timer starts in mode 1
					// for every exam type.
					if(handler.getMode()==1){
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
			handler.getQuestionData().get(questionNumber).mathml_body = data;
		}

		@JavascriptInterface
		public void save_style_data(String data){
			Log.e("MCQHandler", "==========================style:::"+questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = data;
			// This flag is set only here, after the style is saved. Until then, rendered_body and
			// rendered_style both return an empty string, even if save_html_data already ran.
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		@JavascriptInterface
		public String get_body(){
			Log.e("MCQHandler", "==========================get_html_body:::"+questionNumber);
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			String questionTxt = question.getQuestionData().getQuestionValue();
			ArrayList<OptionData> options = question.getQuestionData().getOptionList();
			ArrayList<String> text = handler.getOptionsTextList();
			return handler.handleForMCQcumTOFsOnlyBody(options, text,questionTxt, false,"", "", question.displayOptions);
		}

		/**
		 * CSS for the question page. The question's left border uses themeColor2.
		 */
		@JavascriptInterface
		public String get_style(){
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
			// The GT build uses the theme colour as its default. Every other build uses the fixed
			// blue.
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

		/**
		 * Sets the question index that save_html_data, save_style_data, get_body, rendered_body,
		 * rendered_style and setAttemptedAnswersMCQTOF read. It must run before any of them for
		 * that question.
		 */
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

		/**
		 * Returns the one-based question number, padded to two digits: index 0 gives "01", index 8
		 * gives "09", index 9 gives "10". setAttemptedAnswers relies on this format to recover the
		 * index.
		 */
		@JavascriptInterface
		public String getQuestionNumber(){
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

		/**
		 * Marks the handler as updated, then asks the page to run saveAttemptedAnswers. The page
		 * is expected to call back into setAttemptedAnswers.
		 */
		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {
			handler.setUpdated(true);
			webView.loadUrl("javascript:saveAttemptedAnswers()");
			Log.d("getAttemptedAnswersFromJS", "getAttemptedAnswersFromJS==========================");
		}

		@JavascriptInterface
		public void setAttemptedAnswers(String[] attemptedAnswers, String questionNo, boolean isCorrectAnswered) {
			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();
			for (String answer : attemptedAnswers) {
				arrayAttempted.put(answer);
			}
			String arrayAttempedStringFormat = arrayAttempted.toString();
			// Mode 3 marks the answer as returned and mode 1 clears the mark. Any other mode keeps
			// whatever value the previous call left.
			if(handler.getMode() == 3){
				attemptedReturned = true;
			}else if(handler.getMode() == 1){
				attemptedReturned = false;
			}
			int actualQuestionNoValue = 0;
			// Question numbers arrive as the two-digit string from getQuestionNumber, so "05" is
			// read from its second digit as 5 and "12" is parsed whole. Subtracting one turns it
			// back into the zero-based index: "05" becomes 4.
			if(questionNo.charAt(0) == '0'){
				actualQuestionNoValue = Integer.parseInt(""+questionNo.charAt(1));
			}else{
				actualQuestionNoValue = Integer.parseInt(questionNo);
			}
			handler.setAttemptedFromJS(arrayAttempedStringFormat, attemptedReturned,(actualQuestionNoValue-1),isCorrectAnswered);
		}

		/**
		 * Stores the answer against the question last passed to initialize, not against
		 * currentQuestionIndex.
		 */
		@JavascriptInterface
		public void setAttemptedAnswersMCQTOF(int[] attemptedAnswers){
			String arrayAttempedStringFormat = constructAnswerStringMCQTOF(attemptedAnswers);
			QuestionSet question = handler.getQuestionData().get(questionNumber);
			question.setAttemptedAnswer(arrayAttempedStringFormat, false);
			handler.setUpdated(false);

		}

		/**
		 * Same round trip for MCQ and true/false questions. The page answers through
		 * setAttemptedAnswersMCQTOF, which clears the updated flag again.
		 */
		@JavascriptInterface
		public void getAttemptedAnswersMCQTOF() {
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
		public void setScoreFromJS(String score123, boolean flag) {
		    String attempted = "0";
		    String totalmarks = "0";
			// Expects a score of the form "attempted/total". An empty string leaves both parts at
			// "0".
			if(!score123.isEmpty()) {
				attempted = score123.split("/")[0];
				totalmarks = score123.split("/")[1];
			}
			Log.d("SCORE FIB FIB", score123+" : "+attempted);
		}
	}

	public interface  OnExamSubmittedListener{
		public void OnExamSubmitted(boolean isTimeOut);
		public void OnExitAssessment();
	}

	/**
	 * Tag for the question index buttons, recording section boundaries and guideline button
	 * positions.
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
}
