package com.altelin.common.app.assessment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;
import c3.e1.w0.AltelinWebViewClient;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsDialog;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.dialogs.QuestionViewDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Shows one question at a time from the handler's question set. The renderer is chosen by question
 * format type, and the same page data is kept so it can be reopened in a larger dialog.
 */
public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	protected ImageButton btnPrev;
	protected ImageButton btnNext;
	protected Button btnHint;
	protected ImageButton gotoPrevQues;
	protected ImageButton gotoNextQues;
	View examView;
	IAssessmentHandler handler;
	QuestionSet questionSet;
	protected int totalQuestions = 0;
	protected int currentQuestionIndex = 0;
	protected AltelinWebView webView, webViewDaD;
	public MCQHandler tempHandler;
	protected LinearLayout indexQuestionsLayout;
	protected WebView webViewSectionGuideLines;
	protected Context mContext;
	String urlForDialog = new String();
	String dataForDialog = new String();
	String historyUrlForDialog = new String();
	
	private QuestionViewDialog questionViewDialog = null;

	protected ArrayList<View> optionsButtonsList;
	protected SlidingDrawer explanations_slider;
	private AltelinWebView explSliderContentWebView = null;
	private MCQExpSliderHandler explanationSliderHandler = null;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	AssessmentHandler.JSHandler handlerJS;

	private String resetColor;
	private Button mNextStepBtn;
	
	/**
	 * Reveals the dialog's question view only after the page finishes loading, and hides the
	 * placeholder until then.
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
			// JavaScript is turned on at the start of every page load in this dialog.
			mWebViewSettings.setJavaScriptEnabled(true);
		}

	}
	
	/**
	 * Resets the shared widgets, then renders the question at currentQuestionIndex according to
	 * its format type.
	 */
	protected void setQuestion() {
		Log.d("setQuestion", "setQuestion");
		
		webViewSectionGuideLines.setVisibility(WebView.GONE);		
		
		// The slider handler gets the new question number before it is registered again as
		// "handlerexps".
		explanationSliderHandler.questionNumber = currentQuestionIndex;
		explSliderContentWebView.addJavascriptInterface(explanationSliderHandler,"handlerexps");
		
		
		if (questionSet.getExplanation()!=null && questionSet.getExplanation().getExplanationData()!=null && !questionSet.getExplanation().getExplanationData().isEmpty()){
								
			// Explanations containing MathML tags or a "\(" inline math delimiter go through the
			// math renderer.
			if (questionSet.getExplanation().getExplanationData().contains("<math") || questionSet.getExplanation().getExplanationData().contains("\\("))
				explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
			else
				explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");				
			
		} else
			explSliderContentWebView.loadUrl("javascript:setHtmlExpBody()");
		
		
		// The hint button is changed only when the handler supports hints. Otherwise it keeps its
		// previous state.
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
		
		// This cast requires handler to be a TestHandler here, otherwise it throws
		// ClassCastException.
		if (((TestHandler)handler).isObjective() == false){//if not objective type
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

			// The double negation reduces to: subsetQType equals LAQ, SAQ or VSAQ, ignoring case.
			// Only those types, in mode 1, can show the answer button, and only when an actual
			// answer exists.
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
			

		QuestionData questionData = questionSet.getQuestionData();

		// gotoPrevQues
		if (currentQuestionIndex == 0)
			gotoPrevQues.setClickable(false);

		// gotoNextQues
		if (currentQuestionIndex + 1 >= totalQuestions)
			gotoNextQues.setVisibility(View.INVISIBLE);
		else
			gotoNextQues.setVisibility(View.VISIBLE);

		// With a single question, all navigation controls are disabled.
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
		
		// Both web views are hidden first, and each branch shows only the one its format uses.
		webViewDaD.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		
		// handlerJS is cleared so the dialog and the JavaScript bridge never keep the previous
		// question's handler. The MCQ/TOF branch leaves it null.
		this.handlerJS = null;

		//for step by step explanation
		this.explanationSliderHandler.stepByStepCount = 0;
		this.mNextStepBtn.setClickable(true);
		// getColor returns a packed ARGB int. Integer.toHexString gives its hex digits and
		// substring(2) drops the two alpha digits, so parseColor gets an opaque #RRGGBB. For
		// example, 0xFF13B4D7 gives "ff13b4d7", then "13b4d7", then "#13b4d7".
		this.mNextStepBtn.setBackgroundColor(Color.parseColor("#"+Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));

		if (questionFormatType.equalsIgnoreCase("TOF")
				|| questionFormatType.equalsIgnoreCase("MCQ")) {

			// TOF is always single-select. MCQ is single-select unless the set allows multiple
			// choice.
			if(questionSet != null && questionSet.getQuestionFormatType() != null 
					&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
				tempHandler.isSingleOptionSelect = true;
			else
				tempHandler.isSingleOptionSelect = !questionSet.multiple_choice;
					
			tempHandler.isReviewModeMCQTOF = false;		

			handleOptionsCount(numberOfOptions);
			ArrayList<String> optionTextList = handler.getOptionsTextList();

			// The order matters: the old options are cleared, the current question's options are
			// set, and only then is the attempted data read back from them.
			clearCheckBoxOptions();// clear all the options
			setCheckBoxOptions(currentQuestionIndex);// set the options for
														// current question
			// get the current attempted data
			tempHandler.attemptedDataMCQTOF = getCheckBoxOptions(currentQuestionIndex);
		
			String data = handler.handleForMCQcumTOFs(optionList,
					optionTextList, tempQuestionText,questionSet.renderedMathML, questionSet.mathml_body, questionSet.mathml_style, questionSet.displayOptions,
					questionSet.isMathMl());
			// The base URL points at the question's relative path, so relative resource links in
			// the question HTML resolve against it.
			String tempUrl = "file:///" + handler.getRelativePath();

			tempHandler.questionNumber = currentQuestionIndex;
			
			Log.e("assessment", "====================================" + data);
			
			if(data != null) {
				
				// Mode 2 never starts the question timer. The same check guards every format that
				// starts one.
				if (handler.getMode() != 2) {
					startQuestionTimer();
				}
				
				// These three fields let showQuestionViewDialog replay the current question. If
				// data is null, they keep the previous question's values.
				urlForDialog = tempUrl;
				dataForDialog = data;
				historyUrlForDialog =  "";
				
				webView.addJavascriptInterface(tempHandler, "handler");
				
				// Quiz handlers load the full generated HTML. Other handlers call a render
				// function on the page already in webView. renderedMathML is checked before
				// isMathMl.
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
			// TEMP loads a null body, and the dialog is given the same null data.
			dataForDialog = null;
			historyUrlForDialog =  "";
			
			webView.loadDataWithBaseURL(tempUrl, null, "text/html",
					"utf-8", "");
			
			webView.setVisibility(View.VISIBLE);			

		} else if (questionFormatType.equalsIgnoreCase("MTF")) {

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

				// new String(byte[]) decodes with the platform default charset, which is UTF-8 on
				// Android.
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
			Log.d("FIB FIB FIB", "FIB FIB FIB");

			handleOptionsCount(0);
			// Quiz handlers build their own FIB bridge in handlerJS. Other handlers fill
			// tempHandler through handleForFIBContainer.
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
			Log.d("DESC", "DESCRRRRRRRRRRR");
			
			handleOptionsCount(0);
			handlerJS = handler.handleForDESCs(
					tempQuestionText, webView, currentQuestionIndex, "#13b4d7");
			handlerJS.input_type = questionSet.getInputType();
			
			webView.clearCache(true);
			webView.setWebChromeClient(new WebChromeClient());
			// Descriptive answers are typed into the page, so only this branch makes the web view
			// focusable and requests focus.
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
			handleOptionsCount(0);
			// DAD, SS and WS render in the separate dad_webView, which is looked up again each
			// time.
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
				// WS loads its asset page directly. It does not update the dialog fields and
				// starts no timer.
				String tempUrl = "file:///android_asset/WordSequencing/main.html";
				
				webViewDaD.loadUrl(tempUrl);

			}
		}
	}

	/**
	 * Builds the FIB container markup with the flag and Reset controls. It passes the steps, any
	 * saved answer and the per-step case flags to tempHandler.
	 */
	public void handleForFIBContainer(String tempQuestionText) {
		QuestionSet questionSet = (QuestionSet) handler.getQuestionData().get(
				currentQuestionIndex);
		QuestionData qData = questionSet.getQuestionData();

		SequenceSteps_FIB_Data ssData = (SequenceSteps_FIB_Data) qData
				.getSequenceStepsObj();

		HashMap<Integer, String> ordersOfSteps = ssData.getStepsFromHashMap();
		int orderSize = ordersOfSteps.size();

		JSONArray instructionsOfSteps = new JSONArray();

		JSONArray jArrayCaseCheck = new JSONArray();

		// This assumes the step map is keyed 0..size-1. Entry i of jArrayCaseCheck belongs to step
		// i of instructionsOfSteps, so both arrays must keep the same order.
		for (int i = 0; i < orderSize; i++) {
			String value = ordersOfSteps.get(i);
			instructionsOfSteps.put(value);
			boolean caseCheck = ssData.getIfIgnoreCase(i);
			jArrayCaseCheck.put(caseCheck);
		}

		// Pads to two digits: index 4 gives "Question 05", and index 11 gives "Question 12".
		String reviewData = "Question "
				+ (currentQuestionIndex + 1 >= 10 ? (currentQuestionIndex + 1)
						+ ""
						: ("0" + (currentQuestionIndex + 1)));
		// 1 marks a flagged question and 0 an unflagged one. The value goes into the flag image's
		// value attribute.
		int flag = 1;
		if (((QuestionSet) handler.getQuestionData().get(currentQuestionIndex)).isFlagged())
			flag = 1;
		else
			flag = 0;

		String flagIt = "", reset = "";
		
		// Quiz handlers and mode 2 hide the flag icon and Reset button through CSS display:none.
		// All other cases use display:initial.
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

		String resetButton = "<div style='float:right;'><img value='" + flag
				+ "' onClick='onFlag(this)' src='"
				+ "file:///android_asset/Mcq_Tof"
				+ "/flag_it.png' style='float:right;display:" + flagIt
				+ ";margin-right:15px;'><br>"
				+ "<div style='margin-top:10px;'><button style='float:right;display:none;padding:5px 8px 5px 8px;'>"
				+ "Guidelines</button>" + "<button onClick='reset()' "
				+ "style='float:right;"
				+ "margin-left:10px;margin-top:10px;background-color:"
				+ resetColor+";color:white;"
				+ "border:none;outline:none;width:80px;height:30px;display:"
				+ reset + "'>Reset</button>"
				+ "</div></div>";

		tempQuestionText = "<div id='question'>" + resetButton
				+ tempQuestionText + "</div>";

		JSONArray attemptedSteps = (JSONArray) questionSet
				.getAttemptedAnswerJSON();
		String attemptedStrSteps = null;
		if (attemptedSteps != null)
			attemptedStrSteps = attemptedSteps.toString();

		Log.d("FIB FIB FIB FIB answer", "" + attemptedStrSteps);
		// The saved answer is null when nothing was attempted.
		tempHandler.initialize(tempQuestionText, instructionsOfSteps.toString(),	currentQuestionIndex);

		if (attemptedStrSteps != null)
			Log.d("answer", "" + attemptedStrSteps);
		tempHandler.setAnswerToJSforFIB(attemptedStrSteps, jArrayCaseCheck);

	}
	
	/**
	 * Joins all hints into one HTML body with a line break after each. A list with no hints gives
	 * an empty body.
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
	 * Replays the last URL, data and history recorded by setQuestion. It uses the same "handler"
	 * bridge name, so the page's script calls reach handlerJS.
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
	 * Expects each index button to hold a RelativeLayout at child 0 whose child 1 is the flag
	 * ImageView. A null drawable clears the flag.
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
	 * Requires at least six entries in optionsButtonsList. All six are hidden first, then up to
	 * six are shown. A count of 0 hides them all, and counts above 6 are capped.
	 */
	protected void handleOptionsCount(int optionsCount) {
		
		for(int i=0;i<6;i++) {
			optionsButtonsList.get(i).setVisibility(View.GONE);
		}
		
		for(int i=0;i<optionsCount && i<6;i++) {
			optionsButtonsList.get(i).setVisibility(View.VISIBLE);
			// In mode 2, the visible options are made unclickable.
			if(this.handler.getMode()==2) {
				optionsButtonsList.get(i).setClickable(false);
			}
		}
		
	}	
}
