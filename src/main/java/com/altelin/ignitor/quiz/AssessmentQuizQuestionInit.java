/*
 * Drives a quiz screen that draws each question in a WebView and talks to the page through
 * JavaScript. setEnvironment loads the bundled HTML page, registers a WebViewHandler bridge under
 * the script name handler, shows a loading indicator and starts a timeout check. nextQuestion
 * reads the current QuestionSet from the QuizHandler, fills the bridge with question data shaped
 * for its format type (MCQ, TOF, FIB, DAD, MTF or SS) and calls a matching javascript: function to
 * draw it. retryQuestion, checkQuestion and showAnswer dispatch on the same type, and the reply
 * methods write Right or Wrong into a status label.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.assessment.api.MTFOptionData;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The current question is fetched through handler.getQuestionObject() on each call rather than
 * cached here. The public parentView field is not set by the constructor, so the caller must
 * assign it before any method that looks up views; otherwise findViewById throws a
 * NullPointerException.
 */
public class AssessmentQuizQuestionInit {

	/**
	 * Expected to be an AltelinWebView, because the constructor casts it to that type for the
	 * bridge.
	 */
	private WebView webView;

	/**
	 * Cast to Activity in setEnvironment's timer task and in gotReplyFromHtml, so it must be an
	 * Activity for those paths to work.
	 */
	private Context mContext;

	private QuestionPaperParser2 parser;

	/**
	 * Bridge object exposed to the page's scripts; the question handlers store JSON strings and
	 * flags on it for the page to read.
	 */
	private WebViewHandler tempHandler;

	private QuizHandler handler;

	public View parentView;

	private ProgressDialog mLoadingProgressDialog;

	/**
	 * Only the latest timer is kept; setEnvironment cancels any earlier one before replacing it,
	 * and hideLoadingSymbol cancels it once loading is done.
	 */
	private Timer loadingTimer;

	protected boolean containerLoadTimeOut;

	/**
	 * Read by the timeout task and not set in the code shown here; if it is still false when the
	 * task runs, the load is treated as timed out.
	 */
	protected boolean mathJaxLoaded;

	/**
	 * Written before the UI Runnable in gotReplyFromHtml is posted, so that Runnable can read the
	 * verdict later on the UI thread.
	 */
	private boolean currentQuestionRight;

	/**
	 * Copies the context, quiz handler and bridge references onto the WebViewHandler so the bridge
	 * can reach back into this object and the quiz state.
	 */
	public AssessmentQuizQuestionInit(Context context, WebView webView,
			QuizHandler handler, QuestionPaperParser2 parser) {
		this.mContext = context;
		this.webView = webView;
		this.handler = handler;
		this.parser = parser;
		this.tempHandler = new WebViewHandler();
		// The WebView passed in must be an AltelinWebView, or this cast throws ClassCastException.
		tempHandler.webView = (AltelinWebView) this.webView;
		tempHandler.parentCont = this;
		tempHandler.mContext = context;
		tempHandler.handler = this.handler;

	}

	/**
	 * Must run before nextQuestion, because the javascript: calls made there act on the page this
	 * method loads.
	 */
	public void setEnvironment() {

		String html = "";
		// If the asset cannot be read, the exception is only printed and html stays empty, so an
		// empty page is loaded.
		try {
			InputStream ims = mContext.getAssets().open(
					"quiz_html_page/mcq_tof.html");
			int size = ims.available();
			byte[] buffer = new byte[size];
			ims.read(buffer);
			ims.close();
			html = new String(buffer);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// The base URL points at the handler's relative path, so relative links inside the page
		// resolve against that folder instead of the app assets.
		String base = "file:///" + handler.getRelativePath();
		// Registers the bridge before loading, so the name handler is bound when the page's
		// scripts run.
		webView.addJavascriptInterface(tempHandler, "handler");
		webView.loadDataWithBaseURL(base, html, "text/html", "utf-8", "");

		// Loading symbol
		parentView.findViewById(R.id.homescreen_loading_quiz_container_cust1)
				.setVisibility(View.VISIBLE);
		((TextView) parentView
				.findViewById(R.id.homescreen_quiz_text_view_cust1))
				.setTextColor(Color.parseColor("#3bade2"));
		Animation rotate_anim = AnimationUtils.loadAnimation(mContext,
				R.anim.rotate_load_quiz);
		parentView.findViewById(R.id.homescreen_quiz_progressBar1_cust1)
				.startAnimation(rotate_anim);

		// show loading progress dialog
		showLoadingProgress();
		// Cancelling any older timer keeps a repeated setEnvironment call from leaving a second
		// timeout check running.
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		final Timer timer = new Timer();
		loadingTimer = timer;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// TimerTask runs on the timer's own thread, so the Toast is posted through
					// runOnUiThread; the timeout flag is set first so other code can see it.
					if (!mathJaxLoaded) {
						if (mContext != null) {
							containerLoadTimeOut = true;
							if (mContext != null) {
								Log.e("TCO",
										"------------------------------called back");
								((Activity) mContext)
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast toast = Toast
														.makeText(
																mContext,
																"Container not loaded",
																Toast.LENGTH_LONG);
												toast.show();

											}
										});
								timer.cancel();
							}
						}
					} else {
						timer.cancel();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		// The first check runs 30 s after loading starts, then every 15 s. The task cancels its timer
		// in both branches, so in practice it fires once.
		loadingTimer.schedule(timerTask, 30000, 15000);

	}

	/**
	 * Creates a new dialog on each call and overwrites the reference, so
	 * dismissLoadingProgressDialog can close only the latest one. With a null context nothing is
	 * shown.
	 */
	private void showLoadingProgress() {
		if (mContext != null) {
			mLoadingProgressDialog = new ProgressDialog(mContext,
					ProgressDialog.THEME_HOLO_LIGHT);
			mLoadingProgressDialog.setTitle(R.string.loading);
			mLoadingProgressDialog.setMessage(mContext
					.getString(R.string.loading_question));
			mLoadingProgressDialog.show();
		}
	}

	protected void dismissLoadingProgressDialog() {
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	/**
	 * Builds the fill-in-the-blank page: correct answers and ignore-case flags go to the bridge as
	 * parallel JSON arrays, and the question HTML is wrapped with flag and hint buttons.
	 */
	public void handleForFIBContainer(String htmlQuestion) {

		QuestionSet quesSetObj = handler.getQuestionObject();
		SequenceSteps_FIB_Data arraySteps = quesSetObj.getQuestionData()
				.getSequenceStepsObj();

		HashMap<Integer, String> steps = arraySteps.getStepsFromHashMap();
		int noOfSteps = steps.size();

		String arrayCorrect = null;
		JSONArray tempArrayCorrect = new JSONArray();
		JSONArray arrayOfBool = new JSONArray();
		// Step keys are read as 0..n-1; a key missing from that range puts null in the
		// correct-answer array at that spot.
		for (int i = 0; i < noOfSteps; i++) {

			tempArrayCorrect.put(steps.get(i));
			arrayOfBool.put(arraySteps.getIfIgnoreCase(i));
		}
		arrayCorrect = tempArrayCorrect.toString();

		String content = new String();

		content = content + "Question ";
		// Pads the one-based number to two digits: index 4 gives "Question 05" and index 9 gives
		// "Question 10".
		if (handler.currentQuestionIndex + 1 >= 10) {
			content = content + (handler.currentQuestionIndex + 1) + "";
		} else {
			content = content + "0" + (handler.currentQuestionIndex + 1);
		}
		content.toString();

		boolean flagged = ((handler.getQuestionData()
				.get(handler.currentQuestionIndex)).isFlagged());

		String isFlagged;
		String flagButton;
		// The button value carries the current flag state as "1" or "0", and the label shows the
		// action a click will take.
		if (flagged) {
			flagButton = "UNFLAG";
			isFlagged = "1";
		} else {
			flagButton = "FLAG IT";
			isFlagged = "0";
		}

		String disabled;
		// Because handler is declared as a QuizHandler, this test holds whenever handler is
		// non-null, so the flag button gets display:none in this class.
		if (handler instanceof QuizHandler || handler.getMode() == 2) {
			disabled = "none";
		} else {
			disabled = "initial";
		}

		int hintSize = 0;
		
		// A null hint list counts as zero hints, which hides the Hints button; otherwise the
		// button label shows the count, such as "Hints (3)".
		if (handler.getQuestionDetailsData().getHintList() != null) {
			
			hintSize = handler.getQuestionDetailsData().getHintList().size();
		}

		String hintDisabled;

		if (hintSize > 0) {
			hintDisabled = "initial";
		} else {
			hintDisabled = "none";
		}

		String custom_buttons = "" + "<div style='float:right;'>"
				+ "<button value='"
				+ isFlagged
				+ "' onClick='onFlag(this)' "
				+ "style='float:right;margin-left:10px;padding:5px 8px 5px 8px;"
				+ "display:" + disabled + ";"
				+ "border-radius:5px;background-color:#13b4d7;"
				+ "border:1px solid #13b4d7;'>"
				+ "<span style='vertical-align:middle;'>"
				+ "<img src='file:///android_asset/Mcq_Tof/flag.png' style='vertical-align:middle;margin-right:8px;'/>"
				+ "<span style='color:#ffffff;'>" + flagButton
				+ "</span></span>" + "</button><br><div style='margin-top:10px;'>"
				+ "<button style='float:right;display:none;padding:5px 8px 5px 8px;'"
				+ ">Guidelines</button>"
				+ "<button onClick='onHints()' style='float:right;"
				+ "margin-left:10px;padding:5px 8px 5px 8px;"
				+ "display:"+hintDisabled+";border-radius:5px;'>"
				+ "Hints ("+hintSize+")</button>" + "</div>"
				+ "</div>";

		String modHTMLQuestion ="<div id='question' style='border-left:#ffffff 4px solid;'>"
				+custom_buttons+ htmlQuestion+"</div>";

		// The saved attempt may be null, and that null is passed on to the bridge as is so the
		// page can start with empty blanks.
		JSONArray attempedAnsFIB = quesSetObj.getAttemptedAnswerJSON();
		String attempedAnsFIBarraStr = null;
		if (attempedAnsFIB != null) {
			attempedAnsFIBarraStr = attempedAnsFIB.toString();
		}
		Log.d("FIB FIB FIB FIB answer", ""
				+ attempedAnsFIBarraStr);
		tempHandler.initialize(modHTMLQuestion, arrayCorrect,
				handler.currentQuestionIndex);
		if (attempedAnsFIBarraStr != null){
			Log.d("answer", ""
					+ attempedAnsFIBarraStr);
		}
		tempHandler.setAnswerToJSforFIB(attempedAnsFIBarraStr,arrayOfBool);

	}

	/**
	 * Returns a random permutation of 0..n-1 by a Fisher-Yates shuffle; for n = 3 a possible
	 * result is [2, 0, 1]. For n = 0 the list is empty.
	 */
	public ArrayList<Integer> shuffleNums(int n) {

		ArrayList<Integer> array = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			array.add(i);
		}
		Random rand = new Random();
		for (int i = n - 1; i >= 0; i--) {
			int j = rand.nextInt(i + 1);

			Integer temp = array.get(j);
			array.set(j, array.get(i));
			array.set(i, temp);

		}
		return array;
	}

	/**
	 * Reorders rhs so that entry i becomes rhs[shuffNums[i]]; with rhs [A, B, C] and shuffNums [2,
	 * 0, 1] the result is [C, A, B]. rhs must hold at least as many items as shuffNums.
	 */
	private ArrayList<String> getShuffledArrayList(ArrayList<Integer> shuffNums,
			ArrayList<String> rhs) {
		int maxValue = shuffNums.size() - 1;
		ArrayList<String> newRHSS = new ArrayList<String>();
		for (int i = 0; i <= maxValue; i++) {
			newRHSS.add(rhs.get(shuffNums.get(i)));
		}
		return newRHSS;
	}

	/**
	 * Shuffles the given array in place and returns the same array, so the caller's copy is
	 * reordered too.
	 */
	private String[] shuffleSSArray(String[] ar) {
		Random rnd = new Random();
		for (int i = ar.length - 1; i > 0; i--) {
			int index = rnd.nextInt(i + 1);
			// Simple swap
			String a = ar[index];
			ar[index] = ar[i];
			ar[i] = a;
		}
		return ar;
	}

	/**
	 * Prepares a sequence-steps question: the correct order comes from step keys 1..n, and the
	 * starting order is the saved attempt or a shuffled copy of the steps.
	 */
	public void handleForSS(String html) {
		QuestionSet quesSetObj = handler.getQuestionObject();
		SequenceSteps_FIB_Data arraySteps = quesSetObj.getQuestionData()
				.getSequenceStepsObj();

		HashMap<Integer, String> steps = arraySteps.getStepsFromHashMap();
		int noOfSteps = steps.size();

		String[] arrNormal = new String[noOfSteps];
		// HashMap value order is not the key order, but this array is shuffled next, so only its
		// contents matter.
		steps.values().toArray(arrNormal);

		JSONArray arrayCorrect = new JSONArray();
		for (int i = 1; i <= noOfSteps; i++) {
			arrayCorrect.put(steps.get(i));
		}
		String[] arrJumbled = shuffleSSArray(arrNormal);

		JSONArray arrayAttempted = new JSONArray();
		String answeredString = new String();
		answeredString = quesSetObj.getAttemptedAnswer();
		// Null or "0" means there is no saved attempt, so the jumbled steps become the starting
		// answer.
		if (answeredString == null || answeredString.equalsIgnoreCase("0")) {
			for (int i = 0; i < noOfSteps; i++) {
				arrayAttempted.put(arrJumbled[i]);
			}
			answeredString = arrayAttempted.toString();
		}

		tempHandler.arrayQuestion = answeredString;
		tempHandler.arrayJumbledAnswers = "";
		tempHandler.arrayCorrect = arrayCorrect.toString();
		tempHandler.finalQuestion = html;
	}

	/**
	 * Shared by drag-and-drop and match-the-following: the left and right sides of every option
	 * pile are merged into flat lists, the right side is shuffled, and the results go to the
	 * bridge as JSON strings.
	 */
	public void handleForDADcumMTFs(String html) {
		QuestionSet quesSetObj = handler.getQuestionObject();

		ArrayList<MTFOptionData> mtfOptions = quesSetObj.getQuestionData()
				.getMTFOptionsPairs();

		int npiles = mtfOptions.size();
		JSONArray arrayCorrect = new JSONArray();
		JSONArray arrayJumbledDAD = new JSONArray();
		JSONArray arrayJumbledAnswers = new JSONArray();
		String answeredString = new String();

		ArrayList<String> lhs = new ArrayList<String>();
		ArrayList<String> rhs = new ArrayList<String>();
		ArrayList<String> newRHSS = new ArrayList<String>();

		for (int i = 0; i < npiles; i++) {
			int pairs = mtfOptions.get(i).getOptionLHS().size();
			ArrayList<String> ptempLHS = mtfOptions.get(i).getOptionLHS();
			for (int j = 0; j < pairs; j++) {
				lhs.add(ptempLHS.get(j));
			}

			ptempLHS = mtfOptions.get(i).getOptionRHS();

			for (int k = 0; k < ptempLHS.size(); k++) {
				rhs.add(ptempLHS.get(k));
			}

		}

		// Left items keep their source order; they are the fixed side shown as the question.
		for (int i = 0; i < lhs.size(); i++) {
			arrayJumbledDAD.put(lhs.get(i));
		}

		// Right items in source order form the answer key, so position i in the key matches left
		// item i only when each pile lists the same number of left and right items.
		for (int i = 0; i < rhs.size(); i++) {
			arrayCorrect.put(rhs.get(i));
		}

		ArrayList<Integer> shuffNums = shuffleNums(rhs.size());
		JSONArray arrayshuffNums = new JSONArray();
		for (int i = 0; i < shuffNums.size(); i++) {
			// Indices are stored as strings, matching numberOrder below.
			arrayshuffNums.put(shuffNums.get(i) + "");
		}

		JSONArray numberOrder = new JSONArray();

		/**
		 * We get the string to transfer here. Including the attempted answers.
		 */
		if (handler.getQuestionObject().getAttemptedAnswerJSON() == null) {
			newRHSS = getShuffledArrayList(shuffNums, rhs);

			for (int i = 0; i < newRHSS.size(); i++) {
				arrayJumbledAnswers.put(newRHSS.get(i));
			}
			answeredString = arrayJumbledAnswers.toString();
		} else {
			answeredString = handler.getQuestionObject()
					.getAttemptedAnswerJSON().toString();
			handler.getQuestionObject().getWhichAreAttemptedJSON().toString();

		}

		// Builds the inverse of the shuffle: for shuffNums [2, 0, 1], index 0 sits at position 1,
		// 1 at 2 and 2 at 0, giving ["1", "2", "0"].
		for (int j = 0; j < shuffNums.size(); j++) {

			int order;

			order = shuffNums.indexOf(j);
			numberOrder.put(order + "");
		}

		String content = "<html><head></head><body>"
				+ "<span lang=\"EN-GB\" style=\"text-decoration:underline ;"
				+ "font-size:16.0pt;line-height:115%;\" >Question"
				+ (handler.currentQuestionIndex + 1) + ":</span>";

		content = content + html + "<br></table>" + "</body></html>";

		tempHandler.numberOrder = new String();
		tempHandler.numberOrder = numberOrder.toString();
		tempHandler.arrayQuestion = new String();
		tempHandler.arrayJumbledAnswers = new String();
		tempHandler.arrayCorrect = new String();
		// transport arrays to JS File..
		Log.e("rhs", "" + arrayCorrect.toString());
		Log.e("rhs", "------------------------------------------------");
		Log.e("rhs", "" + answeredString);
		Log.e("rhs", "------------------------------------------------");
		Log.e("rhs", "" + numberOrder.toString());

		// These three fields and numberOrder are what the page reads from the bridge after
		// nextQuestion calls its DAD or MTF set-body function.
		tempHandler.arrayQuestion = arrayJumbledDAD.toString();
		tempHandler.arrayJumbledAnswers = answeredString;
		tempHandler.arrayCorrect = arrayCorrect.toString();
	}

	/**
	 * Turns a comma-separated list of correct option ids into a 0/1 mask with one slot per option.
	 * With ids a, b, c, d and answer "b,d" the result is [0, 1, 0, 1]; ids that match no option
	 * are ignored.
	 */
	private JSONArray drawRightAnswersOption(String answer,
			ArrayList<OptionData> optionData) {

		JSONArray shuffledCorrectAns = new JSONArray();
		int corectSize = optionData.size();

		StringTokenizer str = new StringTokenizer(answer, ",");

		for (int i = 0; i < corectSize; i++) {
			shuffledCorrectAns.put(0);
		}
		String key = null;
		while (str.hasMoreElements()) {
			key = "" + str.nextElement();
			int size = optionData.size();
			for (int k = 0; k < size; k++) {
				if (key.equals(optionData.get(k).getOptionId())) {
					try {
						// Replaces the slot at index k, which is already filled with 0 by the loop
						// above, so the array length never grows.
						shuffledCorrectAns.put(k, 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return shuffledCorrectAns;

	}

	/**
	 * Cancels the timer so the "Container not loaded" toast cannot fire after the page has loaded.
	 * It does not close the progress dialog.
	 */
	public void hideLoadingSymbol() {
		if (loadingTimer != null) {
			loadingTimer.cancel();
		}
		parentView.findViewById(R.id.homescreen_loading_quiz_container_cust1)
		.setVisibility(View.GONE);
	}

	/**
	 * Shows the question at handler.currentQuestionIndex and returns its format type. Matching is
	 * case-insensitive; an unknown type loads nothing but is still returned, and a null type
	 * throws at the first comparison.
	 */
	public String nextQuestion() {
		Log.e("asdasd", "current numberrrrrrrrrrrrrrrrrr"
				+ handler.currentQuestionIndex);
		String question_format_type;

		QuestionSet quesSetObj = handler.getQuestionObject();
		question_format_type = quesSetObj.getQuestionFormatType();

		/*
		 * at the time of setting a question set teh attemptedData to 0 always
		 */
		quesSetObj.setAttemptedAnswer("0", false);

		tempHandler.questionNumber = handler.currentQuestionIndex;

		((TextView) parentView.findViewById(R.id.quiz_current_question_status))
				.setVisibility(View.INVISIBLE);

		if (question_format_type.equalsIgnoreCase("MCQ")
				|| question_format_type.equalsIgnoreCase("TOF")) {

			/**
			 * in Quiz single option select is required for TOF
			 */
			if (quesSetObj != null && quesSetObj.getQuestionFormatType() != null
					&& quesSetObj.getQuestionFormatType().equalsIgnoreCase("TOF")) {
				tempHandler.isSingleOptionSelect = true;
			} else {
				tempHandler.isSingleOptionSelect = !quesSetObj.multiple_choice;
			}

			tempHandler.isReviewModeMCQTOF = false;

			ArrayList<String> align_list = handler.getOptionsTextList();
			int size = quesSetObj.getQuestionData().getOptionList().size();
			// Starts the attempt as all zeros, one slot per option, in the same layout as the
			// correct-answer mask built next.
			JSONArray attemptedAnswers = new JSONArray();
			for (int i = 0; i < size; i++) {
				attemptedAnswers.put(0);
			}
			QuestionData quesdata = quesSetObj.getQuestionData();
			String mcqtofQuestion = quesdata.getQuestionValue();
			ArrayList<OptionData> optionData = quesdata.getOptionList();
			tempHandler.attemptedDataMCQTOF = attemptedAnswers;
			String correctAns = quesSetObj.getAnswer();
			tempHandler.correctAnswer = drawRightAnswersOption(correctAns,
					quesSetObj.getQuestionData().getOptionList());

			String content;

			content = handler
					.handleForMCQcumTOFs(optionData, align_list, mcqtofQuestion,
							quesSetObj.renderedMathML, quesSetObj.mathml_body,
							quesSetObj.mathml_style, quesSetObj.displayOptions, quesSetObj.isMathMl());
			String base = "file:///" + handler.getRelativePath();
			// The page is told to redraw only when the handler returned content; a MathML question
			// uses a separate entry point.
			if (content != null) {
				if (quesSetObj.isMathMl()) {
					webView.loadUrl("javascript:setMathHtmlBody()");
				} else {
					webView.loadUrl("javascript:setHtmlBody()");
				}
			}

		} else if (question_format_type.equalsIgnoreCase("FIB")) {
			Log.d("FIB FIB FIB", "FIB FIB FIB");
			handleForFIBContainer(quesSetObj.getQuestionData().getQuestionValue());
			tempHandler.input_type = quesSetObj.getInputType();

			String base = "file:///" + handler.getRelativePath();
			if (quesSetObj.isMathMl()) {
				webView.loadUrl("javascript:setFIBMathHtmlBody()");
			} else {
				webView.loadUrl("javascript:setFIBHtmlBody()");
			}

		} else if (question_format_type.equalsIgnoreCase("DAD")) {
			Log.d("FIB FIB FIB", "FIB FIB FIB");

			handleForDADcumMTFs(quesSetObj.getQuestionData().getQuestionValue());
			tempHandler.input_type = quesSetObj.getInputType();

			String base = "file:///" + handler.getRelativePath();
			if (quesSetObj.isMathMl()) {
				webView.loadUrl("javascript:setMAthDADHtmlBody()");
			} else {
				webView.loadUrl("javascript:setDADHtmlBody()");
			}
		}

		else if (question_format_type.equalsIgnoreCase("MTF")) {
			Log.d("FIB FIB FIB", "MTF MTF MTF");

			handleForDADcumMTFs(quesSetObj.getQuestionData().getQuestionValue());
			tempHandler.input_type = quesSetObj.getInputType();

			String base = "file:///" + handler.getRelativePath();
			if (quesSetObj.isMathMl()) {
				webView.loadUrl("javascript:setMAthMTFHtmlBody()");
			} else {
				webView.loadUrl("javascript:setMTFHtmlBody()");
			}

		} else if (question_format_type.equalsIgnoreCase("SS")) {
			Log.d("FIB FIB FIB", "SS SS SS");

			handleForSS(quesSetObj.getQuestionData().getQuestionValue());
			tempHandler.input_type = quesSetObj.getInputType();

			String base = "file:///" + handler.getRelativePath();
			if (quesSetObj.isMathMl()) {
				// Both branches call the same function, so sequence-steps questions draw the same
				// way with or without MathML.
				webView.loadUrl("javascript:setSSHtmlBody()");
			} else {
				webView.loadUrl("javascript:setSSHtmlBody()");
			}

		}

		return question_format_type;
	}

	/**
	 * Asks the page to clear the learner's input for the current type and hides the status label.
	 * Nothing is sent for an unknown type.
	 */
	public void retryQuestion() {

		((TextView) parentView.findViewById(R.id.quiz_current_question_status))
				.setVisibility(View.INVISIBLE);
		if ((handler != null && handler.getQuestionObject()
				.getQuestionFormatType().equalsIgnoreCase("MCQ"))
				|| handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("TOF")) {
			webView.loadUrl("javascript:resetMCQTOF()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("FIB")) {
			webView.loadUrl("javascript:resetFIB()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("DAD")) {
			webView.loadUrl("javascript:resetDad()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("MTF")) {
			webView.loadUrl("javascript:resetMTF()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("SS")) {
			webView.loadUrl("javascript:resetSS()");
		}

	}

	/**
	 * Starts grading. MCQ and TOF answers are collected through the bridge; other types run an
	 * evaluate function in the page. The verdict is not returned here.
	 */
	public void checkQuestion() {

		if ((handler != null && handler.getQuestionObject()
				.getQuestionFormatType().equalsIgnoreCase("MCQ"))
				|| handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("TOF")) {
			handler.getQuestionObject();
			if (tempHandler != null) {
				tempHandler.getAttemptedAnswersMCQTOF();
			}
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("FIB")) {

			String formattedAnswer = new String();
			webView.loadUrl("javascript:evaluateMeFib()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("DAD")) {

			String formattedAnswer = new String();
			webView.loadUrl("javascript:evaluateMeDAD()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("MTF")) {


			String formattedAnswer = new String();
			webView.loadUrl("javascript:evaluateMeMTF()");
		} else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("SS")) {

			String formattedAnswer = new String();
			webView.loadUrl("javascript:evaluateMeSS()");
		}
	}
	/**
	 * Shows the result in the status label. Views are changed directly, so the caller must already
	 * be on the UI thread.
	 */
	public void getReplyFromDAD(boolean isRight) {
		if (isRight) {
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Right");


		}else{
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Wrong");

		}			
	}

	public void getReplyFromSS(boolean isRight) {
		if (isRight) {
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Right");


		}else{
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Wrong");
		}		
	}
	public void getReplyFromMTF(boolean isRight) {
		if (isRight) {
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Right");

		}else{
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Wrong");
		}			
	}
	public void getReplyFromFIB(boolean isRight) {
		if (isRight) {
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Right");

		}else{
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setVisibility(View.VISIBLE);
			((TextView) parentView
					.findViewById(R.id.quiz_current_question_status))
					.setText("Wrong");
		}			
	}
	/**
	 * Grades an MCQ or TOF answer by comparing the stored attempt string with the correct answer,
	 * ignoring case. "b,d" matches "B,D", but "d,b" does not match "b,d", because the order must
	 * match too. "0" means nothing was chosen, so the method returns and shows nothing.
	 */
	public void gotReplyFromHtml() {
		if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("MCQ")
				|| handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("TOF")) {
			QuestionSet quesSetObj = handler.getQuestionObject();
			String correctAnswer = quesSetObj.getAnswer();
			String constructedAnsString = "";
			if (tempHandler != null) {
				constructedAnsString = quesSetObj.getAttemptedAnswer();
			}
			Log.e("ata", constructedAnsString + "::::::::::::::::::::::::::::"
					+ correctAnswer);
			if (constructedAnsString.equalsIgnoreCase("0")) {
				return;
			}
			Log.d("constructedAnsString", constructedAnsString);

			currentQuestionRight = constructedAnsString
					.equalsIgnoreCase(correctAnswer);
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (currentQuestionRight) {
						((TextView) parentView
								.findViewById(R.id.quiz_current_question_status))
								.setVisibility(View.VISIBLE);
						((TextView) parentView
								.findViewById(R.id.quiz_current_question_status))
								.setText("Right");
						webView.loadUrl("javascript:setQuizMCQAttemptedStatusQuestion()");

					}else{
						((TextView) parentView
								.findViewById(R.id.quiz_current_question_status))
								.setVisibility(View.VISIBLE);
						((TextView) parentView
								.findViewById(R.id.quiz_current_question_status))
								.setText("Wrong");
						webView.loadUrl("javascript:setQuizMCQAttemptedStatusQuestion()");
					}
				}
			});	
		}

	}

	/**
	 * Counts every question set the parser holds, not only the ones shown so far.
	 */
	public int getTotalNumberOfQuestions() {
		return parser.getQuestionSets().size();
	}

	/**
	 * Asks the page to reveal the correct answer for the current type and hides any earlier Right
	 * or Wrong label.
	 */
	public void showAnswer() {
		((TextView) parentView.findViewById(R.id.quiz_current_question_status))
				.setVisibility(View.INVISIBLE);
		if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("MCQ")
				|| handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("TOF")) {
			webView.loadUrl("javascript:setQuizMCQCorrectAnswerQuestion()");
		}else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("FIB")){
			webView.loadUrl("javascript:giveUp()");
		}else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("DAD")){
			webView.loadUrl("javascript:giveDadUp()");
		}else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("MTF")){
			webView.loadUrl("javascript:giveUpMTF()");
		}else if (handler != null
				&& handler.getQuestionObject().getQuestionFormatType()
				.equalsIgnoreCase("SS")){
			webView.loadUrl("javascript:giveUpSS()");
		}

	}

}
