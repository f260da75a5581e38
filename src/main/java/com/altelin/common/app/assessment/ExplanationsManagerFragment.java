/*
 * Shows a finished assessment for review: each question is drawn in one WebView from a bundled
 * HTML page, and its solution in a second WebView inside a sliding drawer, with the user's chosen
 * answers marked against the right ones. onActivityCreated reads the questions from the
 * IAssessmentHandler, builds the layout, and loads the same page into both WebViews, each with its
 * own JavaScript bridge object named "handler". Only after both pages call mathjaxLoaded is the
 * loading dialog dismissed and the first question shown; onClick ignores every click until then.
 * After that, the arrows, index buttons and section spinner all go through navigateQuestions. It
 * sets currentQuestionIndex, tells the handler and calls setQuestion, which fills the bridges with
 * the current question's data and recolours all index buttons through correctAnswer. The bridges
 * index handler.getQuestionData() by their own questionNumber, which setQuestion keeps equal to
 * the question on screen.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import com.altelin.ignitor.assessment.api.SequenceSteps_FIB_Data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment is its own click listener, so the submit, close, arrow and index buttons all end up
 * in onClick, which tells them apart by view id.
 */
public class ExplanationsManagerFragment extends AssessmentFrameworkFragment
		implements View.OnClickListener {

	/**
	 * The handler supplies the parsed questions, saved attempted answers, scores and relative path
	 * that every method here reads.
	 */
	public ExplanationsManagerFragment(IAssessmentHandler handler) {
		super(handler);
	}

	public ExplanationsManagerFragment() {
		super();
	}

	/**
	 * Kept from onAttach so that the close button can finish the hosting activity.
	 */
	public Activity mactivity;
	/**
	 * Created by showLoadingProgress and dismissed only from a mathjaxLoaded callback, once both
	 * pages have reported.
	 */
	private ProgressDialog mLoadingProgressDialog;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mactivity = activity;
		try {
			// Loads the saved attempted answers into the handler before onActivityCreated reads
			// them. Parse and IO failures are only printed, and the review then shows whatever the
			// handler already holds.
			handler.setAttemptedAnswers();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cached from the parser in onActivityCreated. It bounds the index-button wiring, the loop in
	 * correctAnswer and the clamping of the next and previous controls.
	 */
	private int totalQuestions;
	/**
	 * The handler's answer-format version. At 1.0, answers are option letters A to F; at 2.0, they
	 * are option ids. The option-drawing helpers do nothing for any other value.
	 */
	private double versionNumber;

	private Button mCloseBtn, mExplanationSliderButton, mFullExpBtn, mNextStepBtn;

	private ArrayList<OptionData> optionList;

	/**
	 * True from spinner setup until the user first touches the spinner, so the selection event
	 * fired when the adapter is attached does not move to another question.
	 */
	private boolean isInitialisation = false;
	private AltelinWebView explSliderContentWebView = null;
	/**
	 * Set by the question bridge's mathjaxLoaded; the slider bridge sets the companion flag below,
	 * and the loading dialog closes only when both are true.
	 */
	public boolean mathJaxQuesLoaded = false;
	public boolean mathJaxExpSliderLoaded = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Review opens at the first question. The handler's index is set before getQuestionObject
		// is read on the next line.
		currentQuestionIndex = 0;
		handler.setCurrentIndex(currentQuestionIndex);

		questionSet = handler.getQuestionObject();
		totalQuestions = handler.getParser().getTotalQuestions();
		versionNumber = handler.getVersionNumber();

		// initLayout must run first, because it creates explSliderContentWebView and both bridge
		// objects that setEnvironment registers.
		initLayout();
		setEnvironment();
	}

	@Override
	public void setEnvironment() {
		int questionIndex = 0;
		try {
			// Called with 0 before any question has been shown; any exception is only printed.
			handleOptionsCount(questionIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String htmlData = "";
		try {
			// Reads the whole bundled page into one buffer sized by available(), then decodes it
			// with the platform default charset. On IOException, htmlData stays empty and both
			// WebViews load an empty page.
			InputStream is = mContext.getAssets().open("Mcq_Tof/mcq_tof.html");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			htmlData = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String folderPath = handler.getRelativePath();
		String fullPath = "file:///" + folderPath;

		// Added before the load, because a WebView exposes an added interface only to pages loaded
		// after the call.
		webView.addJavascriptInterface(explanationQuestionHandler, "handler");
		// The dialog cannot be cancelled by touch or back, so it stays up until the mathjaxLoaded
		// callbacks dismiss it.
		showLoadingProgress();
		/**
		 * loadDataWithBaseURL(String baseUrl, String data, String mimeType,String
		 * encoding, String historyUrl)
		 */
		webView.loadDataWithBaseURL(fullPath, htmlData, "text/html", "utf-8", "");

		// The drawer WebView gets the same page and base URL but its own bridge, also named
		// handler. setQuestion later adds the same object again under the name handlerexps.
		explSliderContentWebView
				.addJavascriptInterface(explanationSliderHandler, "handler");
		explSliderContentWebView.loadDataWithBaseURL(fullPath, htmlData,
				"text/html", "utf-8", "");

	}

	/**
	 * Does nothing when the fragment is not attached to an activity; in that case
	 * mLoadingProgressDialog keeps its previous value.
	 */
	private void showLoadingProgress() {
		if (getActivity() != null) {
			mLoadingProgressDialog = new ProgressDialog(getActivity(),
					ProgressDialog.THEME_HOLO_LIGHT);
			mLoadingProgressDialog.setTitle(R.string.loading);
			mLoadingProgressDialog.setMessage(getActivity().getString(
					R.string.loading_question));
			mLoadingProgressDialog.setCanceledOnTouchOutside(false);
			mLoadingProgressDialog.setCancelable(false);
			mLoadingProgressDialog.show();
		}
	}

	/**
	 * Checks for null and isShowing, so a call with no dialog created, or a second call, has no
	 * effect.
	 */
	private void dismissLoadingProgressDialog() {
		if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
			mLoadingProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A null container means there is no parent to attach to, so no view is inflated.
		if (container == null)
			return null;

		// Reuses the view inflated earlier, so the fields that initLayout bound from examView
		// still refer to views in the returned hierarchy.
		if (examView != null)
			return examView;

		examView = inflater.inflate(R.layout.test_disp_mod, container, false);

		return examView;
	}

	/**
	 * Advances the step-by-step solution. The solution is split on "#!" into slides, and
	 * stepByStepCount is compared with the last slide index. For "a#!b#!c" there are 3 slides, so
	 * once the count reaches 2 the button turns grey and stops responding. Otherwise the drawer
	 * page's setMathStepByStepSolution script runs; in the shown code, only
	 * getStepByStepExplanation on the slider bridge increments the count.
	 */
	private void displayNextStep() {
		String explnBody = handler.getQuestionObject().getSolution();
		String[] htmlSlides = explnBody.split("#!");

		if (explanationSliderHandler.stepByStepCount >= htmlSlides.length - 1) {

			this.mNextStepBtn.setBackgroundColor(Color.GRAY);
			this.mNextStepBtn.setClickable(false);

		} else {
			explSliderContentWebView.loadUrl("javascript:setMathStepByStepSolution()");
			// Waits 200 ms so the page can lay out the new content, then scrolls to its bottom.
			// The bottom is computed as content height times the current scale, rounded down to
			// whole pixels.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					explSliderContentWebView
							.scrollTo(
									0,
									(int) Math.floor(explSliderContentWebView
											.getContentHeight()
											* explSliderContentWebView.getScale()));
				}
			}, 200);
		}

	}

	/**
	 * Runs the drawer page's setMathFullExpBody script, then scrolls to the bottom after the same
	 * delay. On the slider bridge, get_explanation is the method that makes the next get_exp_body
	 * return every slide at once.
	 */
	private void displayFullExplanation() {

		explSliderContentWebView.loadUrl("javascript:setMathFullExpBody()");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				explSliderContentWebView
						.scrollTo(
								0,
								(int) Math.floor(explSliderContentWebView
										.getContentHeight()
										* explSliderContentWebView.getScale()));
			}
		}, 200);
	}

	/**
	 * Runs setMathHtmlExpBody and scrolls to the bottom. The slider bridge's get_exp_body returns
	 * only the first slide unless get_explanation has just set isFullExplanationCLicked.
	 */
	private void displayExplanation() {

		explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				explSliderContentWebView
						.scrollTo(
								0,
								(int) Math.floor(explSliderContentWebView
										.getContentHeight()
										* explSliderContentWebView.getScale()));
			}
		}, 200);
	}

	/**
	 * Its icon is reset to info_icon whenever onClick hides the instructions panel.
	 */
	private ImageButton mInstructionButton;

	@Override
	protected void initLayout() {
		super.initLayout();
		firstExpQuestionRendered = false;
		firstExpSliderRendered   = false;
		mInstructionButton = (ImageButton) examView
				.findViewById(R.id.test_instructions_button);
		// Review mode hides flagging, hints, the solution label, the submit row and the timer
		// container. The question strip and navigation stay visible.
		examView.findViewById(R.id.flag_container).setVisibility(View.GONE);
		examView.findViewById(R.id.hintString).setVisibility(View.GONE);
		examView.findViewById(R.id.solutionString).setVisibility(View.GONE);
		((LinearLayout) examView
				.findViewById(R.id.test_disp_mod_test_details_submit_button))
				.setVisibility(View.GONE);
		((LinearLayout) examView
				.findViewById(R.id.test_disp_mod_timer_container))
				.setVisibility(View.GONE);
		((ImageButton) examView.findViewById(R.id.next_Question_Btn))
				.setOnClickListener(this);
		((ImageButton) examView.findViewById(R.id.prev_Question_Btn))
				.setOnClickListener(this);
		// The duration text below is still filled in, although this view is hidden here.
		TextView timeLeftView = (TextView) examView
				.findViewById(R.id.timeLeft);
		timeLeftView.setVisibility(View.GONE);

		attempted = (TextView) examView.findViewById(R.id.attempted_count);
		mCloseBtn = (Button) examView
				.findViewById(R.id.close_button);

		mCloseBtn.setOnClickListener(this);

		mExplanationSliderButton = (Button) examView
				.findViewById(R.id.explanation_slider_button);

		// The step and full-explanation buttons are inside the drawer, so they are looked up on
		// explanations_slider rather than examView. Each acts only while the drawer is open.
		mNextStepBtn = (Button) explanations_slider.findViewById(R.id.nextStepBtn);
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (explanations_slider.isOpened()) {
					displayNextStep();
				}

			}
		});

		mFullExpBtn = (Button) explanations_slider.findViewById(R.id.fullExpBtn);
		mFullExpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (explanations_slider.isOpened()) {
					displayFullExplanation();
				}

			}
		});

		// Toggles the drawer. Opening relabels the handle in upper case, loads the first-slide
		// explanation, then opens the drawer and makes it visible. Closing relies on the close
		// listener below to hide it.
		mExplanationSliderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (explanations_slider.isOpened()) {
					explanations_slider.close();
				} else {

					((Button) explanations_slider.findViewById(R.id.handle))
							.setText(mContext
									.getString(R.string.explanation_btn_text)
									.toUpperCase());
					displayExplanation();
					explanations_slider.open();
					explanations_slider.setVisibility(View.VISIBLE);
				}
				// Reset on both open and close, so every opening of the drawer restarts the step
				// sequence from the first slide.
				explanationSliderHandler.stepByStepCount = 0;

			}
		});

		// Sums each question's time taken and counts the attempted ones. The total is treated as
		// seconds: 125 gives "Duration: 2 mins 5 secs".
		int size = handler.getQuestionData().size();
		long timeTaken = 0;
		int attemptd = 0;

		for (int i = 0; i < size; i++) {
			timeTaken += handler.getQuestionData().get(i).getTimeTaken();
			if (handler.getQuestionData().get(i).getIsAttempted())
				attemptd++;

		}
		timeLeftView.setText("Duration: " + (timeTaken / 60) + " mins "
				+ (timeTaken % 60) + " secs");
		// The denominator is the parser's total question count, not the size of the handler's
		// question list.
		attempted.setText("Attempted: " + attemptd + "/"
				+ handler.getParser().getTotalQuestions());

		Button submitBtn = (Button) examView
				.findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(this);

		// New bridge objects are made each time the layout is built. Each keeps its own
		// questionNumber and FIB state, which setQuestion updates for every question.
		explanationQuestionHandler = new MCQExpQuestionHandler();
		explanationSliderHandler = new MCQExpSliderHandler();
		this.btnHint.setVisibility((View.GONE));

		// Only the first totalQuestions children of the index strip are wired here. In onClick,
		// view ids from 0 to the total are then read as question indices.
		for (int i = 0; i < totalQuestions; i++)
			indexQuestionsLayout.getChildAt(i).setOnClickListener(this);
		// Question 0 is highlighted only when setFirstSectionGuideLinesButton returns false.
		if (!setFirstSectionGuideLinesButton())
			setIndexButtonHighlight(currentQuestionIndex);

		// The open listener only logs the format type; all explanation loading happens in the
		// slider button's click handler.
		explanations_slider
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {

						String FormatType = handler.getQuestionObject()
								.getQuestionFormatType();
						Log.d("FORMAT TYPE", ":" + FormatType);
						if (FormatType.equalsIgnoreCase("FIB")) {

							Log.d("FIB OpeNING!!!!!!!", "HERE!!!!!");

						}

					}
				});

		// Hiding the drawer on close pairs with setVisibility(VISIBLE) in the slider button's open
		// branch.
		explanations_slider
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						explanations_slider.setVisibility(View.GONE);
					}
				});

		// JavaScript must be enabled for the bridge calls and the body scripts that setQuestion
		// runs through loadUrl.
		explSliderContentWebView = (AltelinWebView) explanations_slider
				.findViewById(R.id.explanations_webView);
		explSliderContentWebView.getSettings().setJavaScriptEnabled(true);
		explSliderContentWebView.setFocusableInTouchMode(true);
		// With true, clearCache also removes disk-cached files for the app's WebViews, not only
		// this one.
		explSliderContentWebView.clearCache(true);
		explSliderContentWebView.setFocusable(true);
		explSliderContentWebView.requestFocus();

		// The long-click listener consumes every long press by returning true, so the WebView's
		// own long-press handling, such as text selection, does not start.
		explSliderContentWebView.setLongClickable(false);
		explSliderContentWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		spinnerSections = (Spinner) examView.findViewById(R.id.sections_spinner);
		spinnerSections.setVisibility(View.GONE);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(mContext,R.layout.section_spinner_item,R.id.section_spinner_item_textview);
		spinnerAdapter.setDropDownViewResource(R.layout.section_spinner_item);
		sectionsList = handler.getParser().getSectionList();
		// With no sections the spinner stays hidden. Otherwise it gets one entry per section name,
		// in list order, so a spinner position is also an index into sectionsList.
		if (sectionsList != null && !sectionsList.isEmpty()) {
			try {
				int sectionSize = sectionsList.size();
				spinnerSections.setVisibility(View.VISIBLE);
				for (int i = 0; i < sectionSize; i++)
					spinnerAdapter.add(sectionsList.get(i).get_section_name());
				spinnerSections.setAdapter(spinnerAdapter);

				RelativeLayout rl = (RelativeLayout) ((LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.text, null);
				rl.getWidth();
				spinnerSections.setSelected(false);
				// Set just before the listeners are attached, so the first onItemSelected fired by
				// the attached adapter is ignored. The touch listener clears it on the first touch
				// and returns false, so the spinner still opens normally.
				isInitialisation = true;
				spinnerSections.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View view, MotionEvent event) {
						isInitialisation = false;
						return false;
					}
				});
				spinnerSections
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
													   View view, int position, long id) {

								Log.d("Sections", "selected");
								// A selection caused by navigateQuestions only clears
								// indexLayoutButtonClicked, because the caller set that flag
								// before navigateQuestions called setSelection. Only a section the
								// user picked jumps to that section's first question.
								if (!isInitialisation) {
									if (indexLayoutButtonClicked) {
										indexLayoutButtonClicked = false;
									} else {
										// getSectionStartIndex is used directly as a question
										// index for navigateQuestions and for the scroll below.
										int index = sectionsList.get(position)
												.getSectionStartIndex();

										View oldButton = indexQuestionsLayout
												.getChildAt(currentQuestionIndex);
										setIndexButtonDefault(currentQuestionIndex);
										navigateQuestions(index);

										// Scrolls the strip so the target sits at the left,
										// assuming all buttons are as wide as the current one.
										// With 80 px buttons and start index 5, the strip scrolls
										// to x = 400.
										inflaterScrollView
												.scrollTo(
														oldButton.getWidth() * index,
														inflaterScrollView
																.getScrollY());
									}
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
				spinnerSections.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			spinnerSections.setVisibility(View.GONE);
		}

		// Submit stays visible in review. In onClick it ends the exam on the last question and
		// otherwise acts like the next button.
		btnSubmit.setVisibility(View.VISIBLE);

	}

	private MCQExpQuestionHandler explanationQuestionHandler = null;
	private MCQExpSliderHandler explanationSliderHandler = null;

	public boolean firstExpQuestionRendered = false;
	public boolean firstExpSliderRendered = false;

	/**
	 * Builds the data the FIB page needs for the current question. Steps are read by key from 0 to
	 * size-1, and for each one its accepted-answers string and its ignore-case flag are appended
	 * in step order. Both bridges receive the question text, the steps JSON, the current index,
	 * and the saved attempted answers as a JSON string, or null when there are none.
	 */
	@Override
	public void handleForFIBContainer(String question) {
		QuestionSet question_object = handler.getQuestionData().get(
				currentQuestionIndex);

		SequenceSteps_FIB_Data seq_fib = question_object.getQuestionData()
				.getSequenceStepsObj();
		HashMap<Integer, String> sequence_steps_fib = seq_fib
				.getStepsFromHashMap();
		// The step count is the size of the steps map, so its keys are expected to run from 0 with
		// no gaps.
		int answer_length = sequence_steps_fib.size();
		JSONArray options_fib = new JSONArray();
		JSONArray ignore_case = new JSONArray();

		for (int i = 0; i < answer_length; i++) {
			options_fib.put(sequence_steps_fib.get(i));
			boolean if_ignore_case = seq_fib.getIfIgnoreCase(i);
			ignore_case.put(if_ignore_case);

		}

		String qnumber_text = "";

		if (currentQuestionIndex + 1 >= 10)
			qnumber_text = (currentQuestionIndex + 1) + "";
		else
			qnumber_text = "0" + (currentQuestionIndex + 1);

		String questionNumberText = "Question " + qnumber_text;

		/**
		 * getting the saved answers
		 */

		JSONArray attemptedAnswers = null;
		attemptedAnswers = question_object.getAttemptedAnswerJSON();

		String answer = null;
		if (attemptedAnswers != null)
			answer = attemptedAnswers.toString();
		Log.d("FIB FIB FIB FIB answer", "" + answer);

		// Both bridges get identical data. This is also where their questionNumber is set for a
		// FIB question.
		explanationQuestionHandler.initialize(question,
				options_fib.toString(), currentQuestionIndex);
		explanationSliderHandler.initialize(question,
				options_fib.toString(), currentQuestionIndex);

		if (answer != null)
			Log.d("answer", "" + answer);
		explanationQuestionHandler.setAnswerToJSforFIB(answer, ignore_case);
		// Nothing in the shown code sets this back to false, so getExplanationsMode keeps
		// returning true for every later question.
		explanationQuestionHandler.explanationsMode = true;

		explanationSliderHandler.setAnswerToJSforFIB(answer, ignore_case);
		explanationSliderHandler.explanationsMode = true;
	}

	/**
	 * Returns one entry per option, 1 where the user chose it and 0 otherwise. Comma-separated
	 * tokens match either a letter A to F or the id of the option at that position. With the
	 * answer "B,D" and four options, the result is [0,1,0,1]. A saved answer of "nill" or "0"
	 * returns an empty array rather than zeros.
	 */
	public JSONArray getCheckBoxOptions() throws NullPointerException {
		String attemptedAnswer = questionSet.getAttemptedAnswer();
		JSONArray checkedOptions = new JSONArray();
		ArrayList<OptionData> optionList = questionSet.getQuestionData().getOptionList();

		// "nill" is compared case-sensitively, while "0" is compared ignoring case; both mean not
		// attempted.
		if (!attemptedAnswer.equals("nill") && !attemptedAnswer.equalsIgnoreCase("0")) {
			StringTokenizer tokenizer = new StringTokenizer(attemptedAnswer, ",");
			for (int i = 0; i < optionList.size(); i++)
				checkedOptions.put(0);

			// an attempted option is given either by its letter or by its option id
			while (tokenizer.hasMoreElements()) {
				String token = "" + tokenizer.nextElement();
				try {
					if (token.equals("A") || token.equals(optionList.get(0).getOptionId()))
						checkedOptions.put(0, 1);
					else if (token.equals("B") || token.equals(optionList.get(1).getOptionId()))
						checkedOptions.put(1, 1);
					else if (token.equals("C") || token.equals(optionList.get(2).getOptionId()))
						checkedOptions.put(2, 1);
					else if (token.equals("D") || token.equals(optionList.get(3).getOptionId()))
						checkedOptions.put(3, 1);
					else if (token.equals("E") || token.equals(optionList.get(4).getOptionId()))
						checkedOptions.put(4, 1);
					else if (token.equals("F") || token.equals(optionList.get(5).getOptionId()))
						checkedOptions.put(5, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return checkedOptions;
	}

	/**
	 * Shows the question at currentQuestionIndex in both WebViews. For FIB questions, the steps,
	 * saved answers and linked-question state go into the bridges, and the FIB body scripts run.
	 * For MCQ and TOF, the body goes to the handler, the bridges get attempted and correct arrays,
	 * the step counter resets and the option icons are drawn. Any other format type loads neither
	 * WebView.
	 */
	@Override
	protected void setQuestion() {
		btnHint.setVisibility(View.GONE);
		questionSet = handler.getQuestionObject();
		webViewSectionGuideLines.setVisibility(View.GONE);
		boolean previousQuestionCorrect = true;

		// With a single question, all four navigation controls are disabled.
		if (totalQuestions == 1) {
			gotoNextQues.setClickable(false);
			gotoPrevQues.setClickable(false);
			btnPrev.setClickable(false);
			btnNext.setClickable(false);
		}

		String questionValue = questionSet.getQuestionData().getQuestionValue();

		// Without a solution, the explanation button becomes INVISIBLE rather than GONE, so it
		// keeps its space in the layout.
		if (DeviceUtils.isValidString(questionSet.getSolution()))
			mExplanationSliderButton.setVisibility(View.VISIBLE);
		else
			mExplanationSliderButton.setVisibility(View.INVISIBLE);

		mCloseBtn.setVisibility(View.VISIBLE);

		// The next arrow is hidden on the last question and shown on every other.
		if (currentQuestionIndex + 1 >= totalQuestions)
			gotoNextQues.setVisibility(View.INVISIBLE);
		else
			gotoNextQues.setVisibility(View.VISIBLE);

		ArrayList<OptionData> options = questionSet.getQuestionData().getOptionList();
		int size = options.size();
		// This version comes from the parser and is separate from the handler's versionNumber,
		// which the drawing helpers use.
		double parserVersion = Double.parseDouble(handler.getParser().getVersionNumber());
		String answer = questionSet.getAnswer();

		// version 2 answers hold option ids, shown as option tags
		if (parserVersion == 2.0) {
			for (int i = 0; i < size; i++) {
				if (answer.equalsIgnoreCase(options.get(i).getOptionId()))
					answer = options.get(i).getOptionTag();
			}
		}

		// Both bridges must point at the current question before any script runs, since their
		// getters index the question list by questionNumber.
		explanationQuestionHandler.questionNumber = currentQuestionIndex;
		explanationSliderHandler.questionNumber = currentQuestionIndex;

		String questionFormatType = questionSet.getQuestionFormatType();

		// Each question starts with the solution drawer closed.
		if (explanations_slider.isOpened())
			explanations_slider.close();

		if (!questionFormatType.equalsIgnoreCase("MCQ") && !questionFormatType.equalsIgnoreCase("TOF")) {
			if (questionFormatType.equalsIgnoreCase("FIB")) {
				// FIB questions have no option rows, so the option count passed is 0.
				handleOptionsCount(0);
				handleForFIBContainer(questionValue);
				explanationSliderHandler.input_type = questionSet.getInputType();
				explanationQuestionHandler.input_type = questionSet.getInputType();

				// previousQuestionCorrect is true only for a linked question that is not the first
				// and whose predecessor has isRight equal to 1. An unlinked question, a linked
				// first question, or an exception all give false.
				if (questionSet.linkedQuestion && currentQuestionIndex != 0) {
					QuestionSet previousQuestion = handler.getQuestionData().get(currentQuestionIndex - 1);
					try {
						if (previousQuestion.isRight != 1)
							previousQuestionCorrect = false;
					} catch (Exception e) {
						e.printStackTrace();
						previousQuestionCorrect = false;
					}
				} else {
					previousQuestionCorrect = false;
				}

				explanationSliderHandler.setLinkedQuestion(questionSet.linkedQuestion, previousQuestionCorrect);
				explanationSliderHandler.input_type = questionSet.getInputType();
				explanationSliderHandler.error_rate = questionSet.getErrorRate();
				explanationQuestionHandler.setLinkedQuestion(questionSet.linkedQuestion, previousQuestionCorrect);
				explanationQuestionHandler.input_type = questionSet.getInputType();
				explanationQuestionHandler.error_rate = questionSet.getErrorRate();

				// Re-adding the same object changes nothing for the page already loaded; it only
				// matters for a later page load.
				webView.addJavascriptInterface(explanationQuestionHandler, "handler");
				webView.setVisibility(View.VISIBLE);
				if (questionSet.isMathMl())
					webView.loadUrl("javascript:setFIBMathHtmlBody()");
				else
					webView.loadUrl("javascript:setFIBHtmlBody()");

				showExplanationsForFIB("");
				// FIB questions skip setCorrectOptions, so the index buttons are recoloured here
				// directly.
				correctAnswer();
			}
		} else {
			// The handler receives the display answer, which is the option tag for a single
			// version 2.0 answer. It also gets the raw attempted answer and any MathML body and
			// style already cached for this question.
			String attemptedAnswer = questionSet.getAttemptedAnswer();
			handleOptionsCount(size);
			handler.handleExplanationQuestionShow(questionValue, options, answer, attemptedAnswer,
					questionSet.renderedMathML, questionSet.mathml_body, questionSet.mathml_style,
					questionSet.displayOptions, questionSet.isMathMl());

			// TOF is always single-select; MCQ is single-select only when multiple_choice is
			// false. In the shown code, this flag is only ever set to true.
			if (!questionSet.multiple_choice)
				explanationQuestionHandler.isSingleOptionSelect = true;
			if (questionSet != null && questionSet.getQuestionFormatType() != null
					&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF"))
				explanationQuestionHandler.isSingleOptionSelect = true;

			// Attempted and correct answers reach the page as parallel 0/1 arrays indexed by
			// option position, through getAttemptedDataMCQTOF and getCorrectDataMCQTOF. The
			// correct array is built from the raw answer, not the tag-converted one.
			explanationQuestionHandler.attemptedDataMCQTOF = getCheckBoxOptions();
			String rightAnswer = questionSet.getAnswer();
			explanationQuestionHandler.correctAnswer = drawRightAnswersOption(rightAnswer);

			explanationSliderHandler.stepByStepCount = 0;
			mNextStepBtn.setClickable(true);
			// Restores the step button colour after displayNextStep greyed it. toHexString of an
			// opaque colour such as 0xFF2196F3 gives "ff2196f3"; substring(2) drops the alpha, and
			// parseColor("#2196f3") rebuilds the colour at full opacity.
			mNextStepBtn.setBackgroundColor(Color.parseColor("#"
					+ Integer.toHexString(getResources().getColor(R.color.test_details_button_color)).substring(2)));
			displayExplanation();

			webView.addJavascriptInterface(explanationQuestionHandler, "handler");
			// A question already rendered and saved (renderedMathML set by save_style_data) is
			// shown again from the cached body and style. Otherwise the page renders MathML or
			// plain HTML according to isMathMl.
			if (questionSet.renderedMathML)
				webView.loadUrl("javascript:setRenderedQuestion()");
			else if (questionSet.isMathMl())
				webView.loadUrl("javascript:setMathHtmlBody()");
			else
				webView.loadUrl("javascript:setHtmlBody()");

			// The slider bridge is added again under a second name; like any added interface, it
			// becomes visible only on the drawer page's next load.
			explSliderContentWebView.addJavascriptInterface(explanationSliderHandler, "handlerexps");
			explSliderContentWebView.loadUrl("javascript:setMathHtmlExpBody()");
			setCorrectOptions(currentQuestionIndex);
		}
	}

	/**
	 * Prepares the drawer for a FIB question. The slider bridge is marked as the explanations
	 * view, and the explanation text is copied into question_feedback, or an empty string when
	 * there is none. Then the FIB body script chosen by isMathMl runs on the drawer page. The
	 * question argument is not read.
	 */
	public void showExplanationsForFIB(String question) {
		questionSet = handler.getQuestionObject();
		questionSet.getQuestionData().getQuestionValue();
		String fullPath = "file:///" + handler.getRelativePath();
		explanationSliderHandler.isExplanationsView = true;

		if (questionSet != null && questionSet.getExplanation() != null
				&& questionSet.getExplanation().getExplanationData() != null)
			explanationSliderHandler.question_feedback = questionSet.getExplanation().getExplanationData();
		else
			explanationSliderHandler.question_feedback = "";

		if (questionSet.isMathMl())
			explSliderContentWebView.loadUrl("javascript:setFIBMathHtmlBody()");
		else
			explSliderContentWebView.loadUrl("javascript:setFIBHtmlBody()");
	}

	/**
	 * Draws the option icons for an MCQ or TOF question in two passes. First every chosen option
	 * gets the wrong icon and the active background. Then the right options get the right icon on
	 * top, so an option both chosen and right ends with the right icon. For a linked question
	 * whose predecessor is not right, the second pass is skipped and no right option is shown.
	 */
	private void setCorrectOptions(int index) {
		int rightIcon = R.drawable.option_right;
		int wrongIcon = R.drawable.option_wrong;
		String attemptedAnswer = questionSet.getAttemptedAnswer();
		optionList = questionSet.getQuestionData().getOptionList();
		handleOptionsCount(optionList.size());
		clearCheckBoxOptions();

		// mark the user's answers wrong first, the right ones are drawn over them
		drawRightAnswersOption(attemptedAnswer, wrongIcon);
		colorUserSelectedOptions(attemptedAnswer);

		// Same linked-question rule as setQuestion: it is true only when the predecessor's isRight
		// is 1.
		boolean previousQuestionCorrect = false;
		if (questionSet.linkedQuestion && currentQuestionIndex != 0) {
			QuestionSet previousQuestion = handler.getQuestionData().get(currentQuestionIndex - 1);
			try {
				if (previousQuestion.isRight == 1)
					previousQuestionCorrect = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String answer = questionSet.getAnswer();
		if (!questionSet.linkedQuestion || previousQuestionCorrect)
			drawRightAnswersOption(answer, rightIcon);

		correctAnswer();
	}

	/**
	 * Turns a comma-separated answer into a 0/1 array with one entry per option. Version 1.0
	 * tokens are letters mapped by their offset from 'A', so "A,C" over four options gives
	 * [1,0,1,0]. Version 2.0 tokens are compared with every option id, and each option with a
	 * matching id is marked. Under any other version the array stays all zeros.
	 */
	private JSONArray drawRightAnswersOption(String answer) {
		JSONArray rightOptions = new JSONArray();
		ArrayList<OptionData> options = questionSet.getQuestionData().getOptionList();
		int size = options.size();
		StringTokenizer tokenizer = new StringTokenizer(answer, ",");

		for (int i = 0; i < size; i++)
			rightOptions.put(0);

		while (tokenizer.hasMoreElements()) {
			String token = "" + tokenizer.nextElement();
			if (versionNumber == 1.0) {
				// version 1 answers are option letters
				int position = token.charAt(0) - 'A';
				try {
					rightOptions.put(position, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				continue;
			}
			// Reached only when the version is not 1.0, because the 1.0 branch always continues to
			// the next token.
			if (versionNumber == 2.0) {
				int optionCount = options.size();
				for (int i = 0; i < optionCount; i++) {
					if (token.equals(options.get(i).getOptionId())) {
						try {
							rightOptions.put(i, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return rightOptions;
	}

	/**
	 * Shows the given icon on the first child ImageView of each option row named in the answer.
	 * Version 1.0 maps letters A to F onto option1 to option6. Version 2.0 compares tokens with
	 * ids in the optionList field, which setCorrectOptions refreshes first, and checks the highest
	 * index first. Tokens that match nothing are skipped.
	 */
	private void drawRightAnswersOption(String answer, int icon) {
		StringTokenizer tokenizer = new StringTokenizer(answer, ",");
		while (tokenizer.hasMoreElements()) {
			String token = "" + tokenizer.nextElement();
			if (versionNumber == 1.0) {
				if (token.equals("F")) {
					getResources().getDrawable(icon);
					((ImageView) option6.getChildAt(0)).setImageResource(icon);
					((ImageView) option6.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (token.equals("E")) {
					getResources().getDrawable(icon);
					((ImageView) option5.getChildAt(0)).setImageResource(icon);
					((ImageView) option5.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (token.equals("D")) {
					getResources().getDrawable(icon);
					((ImageView) option4.getChildAt(0)).setImageResource(icon);
					((ImageView) option4.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (token.equals("C")) {
					getResources().getDrawable(icon);
					((ImageView) option3.getChildAt(0)).setImageResource(icon);
					((ImageView) option3.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (token.equals("B")) {
					getResources().getDrawable(icon);
					((ImageView) option2.getChildAt(0)).setImageResource(icon);
					((ImageView) option2.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (token.equals("A")) {
					getResources().getDrawable(icon);
					((ImageView) option1.getChildAt(0)).setImageResource(icon);
					((ImageView) option1.getChildAt(0)).setVisibility(View.VISIBLE);
				}
				continue;
			}
			// Each test checks the list size first, so a question with fewer than six options
			// never reads past the end of optionList.
			if (versionNumber == 2.0) {
				int size = optionList.size();
				if (size > 5 && token.equals(optionList.get(5).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option6.getChildAt(0)).setImageResource(icon);
					((ImageView) option6.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 4 && token.equals(optionList.get(4).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option5.getChildAt(0)).setImageResource(icon);
					((ImageView) option5.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 3 && token.equals(optionList.get(3).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option4.getChildAt(0)).setImageResource(icon);
					((ImageView) option4.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 2 && token.equals(optionList.get(2).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option3.getChildAt(0)).setImageResource(icon);
					((ImageView) option3.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 1 && token.equals(optionList.get(1).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option2.getChildAt(0)).setImageResource(icon);
					((ImageView) option2.getChildAt(0)).setVisibility(View.VISIBLE);
				} else if (size > 0 && token.equals(optionList.get(0).getOptionId())) {
					getResources().getDrawable(icon);
					((ImageView) option1.getChildAt(0)).setImageResource(icon);
					((ImageView) option1.getChildAt(0)).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Gives each chosen option row the active background and turns its label, the row's second
	 * child, white. It uses the same letter or id matching as the icon overload. Rows are never
	 * reset here, so setCorrectOptions calls clearCheckBoxOptions first.
	 */
	private void colorUserSelectedOptions(String attemptedAnswer) {
		StringTokenizer tokenizer = new StringTokenizer(attemptedAnswer, ",");
		while (tokenizer.hasMoreElements()) {
			String token = "" + tokenizer.nextElement();
			if (versionNumber == 1.0) {
				if (token.equals("F")) {
					option6.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (token.equals("E")) {
					option5.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (token.equals("D")) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (token.equals("C")) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (token.equals("B")) {
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (token.equals("A")) {
					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
				}
				continue;
			}
			if (versionNumber == 2.0) {
				int size = optionList.size();
				if (size > 5 && token.equals(optionList.get(5).getOptionId())) {
					option6.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 4 && token.equals(optionList.get(4).getOptionId())) {
					option5.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 3 && token.equals(optionList.get(3).getOptionId())) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 2 && token.equals(optionList.get(2).getOptionId())) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 1 && token.equals(optionList.get(1).getOptionId())) {
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (size > 0 && token.equals(optionList.get(0).getOptionId())) {
					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Marks every index button as right, wrong or not attempted.
	 */
	private void correctAnswer() {
		// Goes over all totalQuestions, not only the current one. As a side effect it stores,
		// through setMarksScored, the marks of every FIB question that has attempted answers.
		ArrayList<QuestionSet> questionData = handler.getQuestionData();
		for (int i = 0; i < totalQuestions; i++) {
			QuestionSet set = questionData.get(i);
			String answer = set.getAnswer();
			String attemptedAnswer = set.getAttemptedAnswer();
			// 0 = not attempted, 1 = right, 2 = wrong
			int status;

			// FIB grading. Each step's accepted answers are a JSON object with keys "0", "1" and
			// so on, and a step earns its share if the attempt matches any one of them. A share is
			// the question's score from getScoresList divided by the number of attempted steps.
			// With a score of 4 and 2 steps, one matching step gives 2 marks.
			if (set.getQuestionFormatType().equalsIgnoreCase("FIB")) {
				JSONArray attemptedAnswerJSON = set.getAttemptedAnswerJSON();
				// With no attempted-answer JSON the text becomes "0". Grading is then skipped, and
				// getMarksScored keeps whatever it already held.
				String attemptedText;
				if (attemptedAnswerJSON != null)
					attemptedText = attemptedAnswerJSON.toString();
				else
					attemptedText = "0";

				SequenceSteps_FIB_Data seq_fib = set.getQuestionData().getSequenceStepsObj();
				HashMap<Integer, String> sequence_steps_fib = seq_fib.getStepsFromHashMap();
				Log.d("attemptedAnswer", "" + attemptedText);

				// Becomes true once any step holds non-empty text. When the marks fall short, it
				// decides between wrong and not attempted.
				boolean hasAttemptedStep = false;
				if (!attemptedText.equals("0")) {
					try {
						int length = attemptedAnswerJSON.length();
						Log.d("ANSWER", answer);
						float marks = 0.0f;

						for (int step = 0; step < length; step++) {
							if (!attemptedAnswerJSON.getString(step).isEmpty())
								hasAttemptedStep = true;
							Log.d("ATTEMPTED ANSWER", attemptedText);
							// An exception anywhere in the step loop, for example unparseable step
							// JSON, abandons grading for this question before setMarksScored runs.
							JSONObject acceptedAnswers = new JSONObject(sequence_steps_fib.get(step));
							boolean ignoreCase = seq_fib.getIfIgnoreCase(step);
							int acceptedCount = acceptedAnswers.length();

							for (int j = 0; j < acceptedCount; j++) {
								String expected = acceptedAnswers.getString("" + j).trim();
								String given = attemptedAnswerJSON.getString(step).trim();
								Log.d("OBJECT :: ANSWER", expected + " :: " + given);
								Log.d("IGNORE_CASE : ", "" + ignoreCase);

								// For any input type other than "n" (compared ignoring case), the
								// step is compared as trimmed text, ignoring case when the step's
								// flag says so.
								if (!set.getInputType().equalsIgnoreCase("n")) {
									boolean matches = ignoreCase ? given.equalsIgnoreCase(expected)
											: given.equals(expected);
									if (matches) {
										marks += handler.getScoresList().get(i) / length;
										// Stops after the first match, so a step earns its share
										// at most once.
										break;
									}
								} else {
									// numeric answers pass within the error rate, a percentage of the expected value
									try {
										// If either value does not parse as a number, the
										// exception is printed and this candidate earns nothing,
										// but the loop moves on to the next accepted answer.
										double givenValue = Double.valueOf(given);
										double expectedValue = Double.valueOf(expected);
										float errorRate = set.getErrorRate();
										double rate = errorRate / 100.0f;
										double tolerance = rate * expectedValue;
										Log.e("input", "input===============================type:nn:" + givenValue
												+ "::error rate::" + (expectedValue - tolerance) + ":::"
												+ (expectedValue + tolerance));
										// When the expected value is 0, the window is scaled by
										// 1.0 instead of by zero. Expected 0 with an error rate of
										// 5 accepts -0.05 to 0.05, and expected 20 with rate 5
										// accepts 19 to 21.
										double base = expectedValue == 0.0 ? 1.0 : expectedValue;

										// For a negative expected value, base times rate is
										// negative, so the two bounds swap roles. Expected -20
										// with rate 5 gives a product of -1, and the accepted
										// values run from -21 to -19.
										if (expectedValue >= 0.0 && expectedValue - base * rate <= givenValue
												&& givenValue <= expectedValue + base * rate) {
											marks += handler.getScoresList().get(i) / length;
											break;
										} else if (expectedValue < 0.0 && expectedValue - base * rate >= givenValue
												&& givenValue >= expectedValue + base * rate) {
											marks += handler.getScoresList().get(i) / length;
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						Log.d("scoreTemp", "Q. no. " + i + " : " + marks);
						// The marks are stored even when they come to 0, as long as some attempt
						// text existed.
						set.setMarksScored(marks);
						Log.d("NOT ATTEMPTED COUNT", i + " : " + set.getScore() + " : " + set.getMarksScored());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				boolean previousQuestionCorrect = false;
				if (set.linkedQuestion && i != 0) {
					QuestionSet previousQuestion = questionData.get(i - 1);
					try {
						previousQuestionCorrect = previousQuestion.isRight == 1;
					} catch (Exception e) {
						e.printStackTrace();
						previousQuestionCorrect = false;
					}
				}

				// A FIB question is right only when its marks equal its full score and, if it is
				// linked, its predecessor's isRight is 1. Otherwise it is wrong if any step had
				// text, and not attempted if none did.
				if (set.getScore() != set.getMarksScored() || set.linkedQuestion && !previousQuestionCorrect) {
					status = hasAttemptedStep ? 2 : 0;
				} else {
					status = 1;
				}
			} else {
				boolean previousQuestionCorrect = false;
				if (set.linkedQuestion && i != 0) {
					QuestionSet previousQuestion = questionData.get(i - 1);
					try {
						previousQuestionCorrect = previousQuestion.isRight == 1;
					} catch (Exception e) {
						e.printStackTrace();
						previousQuestionCorrect = false;
					}
				}

				// MCQ and TOF compare the whole answer string with the attempt, ignoring case.
				// "A,C" matches "a,c" but not "C,A"; an attempt of "0" means not attempted.
				if (!answer.equalsIgnoreCase(attemptedAnswer) || set.linkedQuestion && !previousQuestionCorrect) {
					if (!attemptedAnswer.equalsIgnoreCase("0"))
						status = 2;
					else
						status = 0;
				} else {
					status = 1;
				}
			}

			// Every button is first reset to the unattempted background, then given the wrong or
			// correct one, so status 0 keeps the reset look. The coloured TextView is the first
			// child of the button's first child.
			RelativeLayout indexButton = (RelativeLayout) tempQuestionIndexButtons.get(i);
			((TextView) ((RelativeLayout) indexButton.getChildAt(0)).getChildAt(0))
					.setBackground(getResources().getDrawable(R.drawable.unattempted_ques_bg));
			if (status == 2) {
				((TextView) ((RelativeLayout) indexButton.getChildAt(0)).getChildAt(0))
						.setBackground(getResources().getDrawable(R.drawable.wrong_ans));
			} else if (status == 1) {
				((TextView) ((RelativeLayout) indexButton.getChildAt(0)).getChildAt(0))
						.setBackground(getResources().getDrawable(R.drawable.correct_ans));
			}
		}
	}

	/**
	 * For the last question, it only shows submit and loads no animation. Moving forward loads
	 * slide_left_in, moving back loads slide_right_in, and the same index does nothing.
	 */
	private void onIndexButtonClicked(int index, View view, int animate) {
		if (index + 1 == totalQuestions)
			btnSubmit.setVisibility(View.VISIBLE);
		else if (index > currentQuestionIndex)
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);
		else if (index < currentQuestionIndex)
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_in);
	}

	class MCQExpQuestionHandler {
		String html_data;
		public String score;

		ProgressBar progress_bar;

		String mathMLStyle = "";
		JSONArray arrayAttempted = new JSONArray();

		// Rendering variables
		public String question_feedback;
		String finalQuestion;
		String arrayJumbledAnswers;
		private String numberOrder;

		String arrayQuestion;
		/**
		 * Set by setAttemptedAnswers from the handler mode and passed on to setAttemptedFromJS.
		 */
		public boolean attemptedReturned = false;

		String arrayCorrect;
		public int questionNumber;
		/**
		 * FIB saved answers as a JSON string, or null when there are none; filled by
		 * setAnswerToJSforFIB.
		 */
		private String extraAttempted = null;

		// FIB
		private JSONArray ignoreCaseArray;
		/**
		 * The page reads this through getExplanationsMode; only handleForFIBContainer sets it.
		 */
		private boolean explanationsMode = false;

		boolean isExplanationsView = false;

		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		/**
		 * Defaults stay until setQuestion copies the question's input type and error rate for a
		 * FIB question.
		 */
		public String input_type = "an";
		public float error_rate = 0.0f;

		/**
		 * Filled by setQuestion for MCQ and TOF questions and read by the page through the three
		 * MCQTOF getters.
		 */
		public boolean isSingleOptionSelect = false;
		public JSONArray correctAnswer = new JSONArray();
		public JSONArray attemptedDataMCQTOF = new JSONArray();

		@JavascriptInterface
		public String getAttemptedDataMCQTOF() {
			return attemptedDataMCQTOF.toString();
		}

		@JavascriptInterface
		public boolean isSingleOptionSelectMCQTOF() {
			return isSingleOptionSelect;
		}

		@JavascriptInterface
		public String getCorrectDataMCQTOF() {
			return correctAnswer.toString();
		}

		@JavascriptInterface
		public String getHighLightColor() {
			return themeColor2;
		}

		/**
		 * Returns the theme colour for the GT build and a fixed colour otherwise; the slider
		 * bridge always returns the fixed one.
		 */
		@JavascriptInterface
		public String getDefaultColor() {

			if (Constants.BUILD_NAME == BuildName.GT)
				return themeColor2;
			else
				return "#13b4d7";
		}

		/**
		 * Posts to the UI thread because WebView calls must be made there. It always runs the
		 * plain setHtmlBody script, whether or not the question uses MathML.
		 */
		@JavascriptInterface
		public void start_rendering() {

			Log.e("render",
					"start renderinggggggggggggggggggggggggggggggggggggggggggggg");

			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					webView.loadUrl("javascript:setHtmlBody()");

				}
			});

		}

		/**
		 * Called by the question page once it is ready. Whichever page reports last dismisses the
		 * dialog and shows the first question. This bridge skips highlighting and setQuestion when
		 * setFirstSectionGuideLinesButton returns true, so the section guidelines stay on screen.
		 */
		@JavascriptInterface
		public void mathjaxLoaded(String style) {
			mathJaxQuesLoaded = true;
			mathMLStyle = style;
			if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {

				getActivity().runOnUiThread(new Runnable() {

					public void run() {

						dismissLoadingProgressDialog();
						if (!setFirstSectionGuideLinesButton()) {
							setIndexButtonHighlight(0);
							setQuestion();
						}

					}
				});

			}

		}

		/**
		 * Caches the page's rendered body on the question at questionNumber. setQuestion uses it
		 * only after save_style_data has also set renderedMathML.
		 */
		@JavascriptInterface
		public void save_html_data(String md_String) {
			Log.e("MCQHandler",
					"==========================body:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_body = md_String;

		}

		/**
		 * Setting renderedMathML makes the next setQuestion for this question run
		 * setRenderedQuestion with the cached body and style, instead of rendering again.
		 */
		@JavascriptInterface
		public void save_style_data(String md_String) {
			Log.e("MCQHandler",
					"==========================style:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = md_String;
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		/**
		 * Rebuilds the MCQ or TOF body HTML from the question, its options and the handler's
		 * option text list through the handler's builder.
		 */
		@JavascriptInterface
		public String get_body() {

			Log.e("MCQHandler",
					"==========================get_html_body:::" + questionNumber);
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);
			String mtQuestion = mQuestionSet.getQuestionData()
					.getQuestionValue();
			ArrayList<OptionData> mt_optionList = mQuestionSet.getQuestionData()
					.getOptionList();
			ArrayList<String> mt_optionTextList = handler.getOptionsTextList();

			String mathml_body = handler.handleForMCQcumTOFsOnlyBody(
					mt_optionList, mt_optionTextList, mtQuestion, false, "", "",
					mQuestionSet.displayOptions);

			return mathml_body;

		}

		/**
		 * Returns an empty string when the explanation, its data, or its text is missing or empty.
		 */
		@JavascriptInterface
		public String get_exp_body() {

			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);

			if (questionSet.getExplanation() != null
					&& questionSet.getExplanation().getExplanationData() != null
					&& !questionSet.getExplanation().getExplanationData().isEmpty())
				return questionSet.getExplanation().getExplanationData();

			return "";

		}

		/**
		 * Inline CSS for the page; only the left border of #question varies, taking themeColor2.
		 */
		@JavascriptInterface
		public String get_style() {
			String style = "body { margin:0 auto}"
					+ "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;"
					+ "line-height:100%; border-left:"
					+ themeColor2
					+ " 4px solid;"
					+ "border-bottom:#e7e8e9 1px solid; padding:10px;}"
					+ "#container{ width:100%; min-height:50px;"
					+ "margin: 10px auto; background-color:#13b4d7; margin-left:10px;"
					+ "vertical-align:middle;}"
					+ ".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid;"
					+ " font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden;"
					+ " padding:10px;}" + ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}"
					+ ".option{line-height: 30px;" + "width: 30px;" + "font-size:12.0pt;"
					+ "font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;" + "text-align: center;"
					+ "text-transform: uppercase;" + "border-radius: 1000px;" + "border: 1px solid #ffffff;}";

			return style;

		}

		/**
		 * Both rendered getters return the cached MathML, or an empty string until save_style_data
		 * has marked the question rendered.
		 */
		@JavascriptInterface
		public String rendered_style() {
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);

			if (mQuestionSet.renderedMathML) {

				return mQuestionSet.mathml_style;

			}

			return "";

		}

		@JavascriptInterface
		public void setLinkedQuestion(boolean islinked, boolean isUserRight) {

			linkedQuestion = islinked;
			previousQuestionCorrect = isUserRight;

		}

		@JavascriptInterface
		public String rendered_body() {
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);

			if (mQuestionSet.renderedMathML) {

				return mQuestionSet.mathml_body;

			}

			return "";
		}

		/**
		 * Called from handleForFIBContainer. The page reads these values back through getQuestion
		 * and getOptionsJumbledJSONData.
		 */
		@JavascriptInterface
		public void initialize(String q, String array, int qno) {

			arrayJumbledAnswers = new String();
			arrayJumbledAnswers = array;
			finalQuestion = q;
			questionNumber = qno;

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

		/**
		 * setAnswerToJSforFIB must have run first; until then ignoreCaseArray is null.
		 */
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

		/**
		 * One-based and zero-padded to two digits: questionNumber 4 gives "05", and 11 gives "12".
		 * setAttemptedAnswers accepts this same form.
		 */
		@JavascriptInterface
		public String getQuestionNumber() {

			int q_number = questionNumber + 1;
			if (q_number >= 10)
				return "" + q_number;
			else
				return "0" + q_number;
		}

		@JavascriptInterface
		public void setAnswerToJSforFIB(String answer, JSONArray ignoreCase) {

			extraAttempted = answer;
			ignoreCaseArray = ignoreCase;

		}

		/**
		 * Marks the handler as updated, then runs the question page's saveAttemptedAnswers script
		 * on the UI thread.
		 */
		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {

			handler.setUpdated(true);
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					webView.loadUrl("javascript:saveAttemptedAnswers()");
				}
			});

			Log.d("getAttemptedAnswersFromJS",
					"getAttemptedAnswersFromJS==========================");

		}

		/**
		 * Stores the answers sent by the page; q_number is 1-based and may be
		 * zero-padded.
		 */
		@JavascriptInterface
		public void setAttemptedAnswers(String[] attempted, String q_number,
				boolean updateOtherUnsavedQuestions) {

			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();

			int attempted_length = attempted.length;
			for (int i = 0; i < attempted_length; i++) {
				arrayAttempted.put(attempted[i]);
			}
			String Attempted = arrayAttempted.toString();

			// The handler mode decides the returned flag. Mode 3 sets it true and mode 1 false;
			// mode 2 returns without storing anything. Any other mode keeps the previous flag.
			if (handler.getMode() == 3) {
				attemptedReturned = true;
			} else if (handler.getMode() == 1) {
				attemptedReturned = false;
			} else if (handler.getMode() == 2) {
				return;
			}

			int new_qnumber = 0;

			// A leading '0' means a padded single digit, so only the second character is parsed.
			// "07" gives question 7, which is index 6; "12" is parsed whole and gives index 11.
			if (q_number.charAt(0) == '0')
				new_qnumber = Integer.parseInt(q_number.charAt(1) + "");
			else
				new_qnumber = Integer.parseInt(q_number);

			handler.setAttemptedFromJS(Attempted, attemptedReturned,
					(new_qnumber - 1), updateOtherUnsavedQuestions);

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

		/**
		 * Splits "score/total" at the slash, so "3/5" gives 3 and 5, and only logs the score. An
		 * empty value leaves both at "0".
		 */
		@JavascriptInterface
		public void setScoreFromJS(String scoreValue,
								   boolean updateOtherunsavedQuestions) {

			String _score = "0";
			String _totalScore = "0";
			if (!scoreValue.isEmpty()) {
				_score = scoreValue.split("/")[0];
				_totalScore = scoreValue.split("/")[1];
			}

			Log.d("SCORE FIB FIB", scoreValue + " : " + _score);

		}

		/**
		 * Always reports review mode to the page.
		 */
		@JavascriptInterface
		public boolean isReviewMode() {
			return true;
		}

	}

	/**
	 * Bridge for the solution page in the drawer, registered as handler in setEnvironment and as
	 * handlerexps in setQuestion. It has the same getters as the question bridge, plus solution
	 * paging through stepByStepCount, get_exp_body and get_explanation. Its start_rendering and
	 * getAttemptedAnswersFromJS act on the question WebView, not the drawer's.
	 */
	class MCQExpSliderHandler {
		String html_data;

		ProgressBar progress_bar;

		String mathMLStyle = "";
		JSONArray arrayAttempted = new JSONArray();

		// Rendering variables
		public String question_feedback;
		String finalQuestion;
		/**
		 * Index of the last solution slide shown. setQuestion and the drawer button reset it to 0,
		 * and getStepByStepExplanation advances it.
		 */
		public int stepByStepCount;
		String arrayJumbledAnswers;
		private String numberOrder;

		String arrayQuestion;
		public boolean attemptedReturned = false;

		String arrayCorrect;
		public int questionNumber;
		public String score;
		private String extraAttempted = null;

		// FIB
		private JSONArray ignoreCaseArray;
		private boolean explanationsMode = false;

		boolean isExplanationsView = false;

		public boolean linkedQuestion = false;
		public boolean previousQuestionCorrect = false;
		public String input_type = "an";
		public float error_rate = 0.0f;

		/**
		 * One-shot flag: get_explanation sets it, and the next get_exp_body reads it and clears
		 * it.
		 */
		public boolean isFullExplanationCLicked = false;

		@JavascriptInterface
		public String getHighLightColor() {
			return themeColor2;
		}

		@JavascriptInterface
		public void start_rendering() {

			Log.e("render",
					"start renderinggggggggggggggggggggggggggggggggggggggggggggg");

			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					webView.loadUrl("javascript:setHtmlBody()");

				}
			});

		}

		/**
		 * Unlike the question bridge, this one calls setQuestion without checking section
		 * guidelines when it is the last page to report.
		 */
		@JavascriptInterface
		public void mathjaxLoaded(String style) {
			mathJaxExpSliderLoaded = true;
			mathMLStyle = style;
			if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {

				getActivity().runOnUiThread(new Runnable() {

					public void run() {

						dismissLoadingProgressDialog();
						setQuestion();

					}
				});

			}

		}

		@JavascriptInterface
		public void save_html_data(String md_String) {
			Log.e("MCQHandler",
					"==========================body:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_body = md_String;

		}

		@JavascriptInterface
		public void save_style_data(String md_String) {
			Log.e("MCQHandler",
					"==========================style:::" + questionNumber);
			handler.getQuestionData().get(questionNumber).mathml_style = md_String;
			handler.getQuestionData().get(questionNumber).renderedMathML = true;
		}

		@JavascriptInterface
		public String get_body() {

			Log.e("MCQHandler",
					"==========================get_html_body:::" + questionNumber);
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);
			String mtQuestion = mQuestionSet.getQuestionData()
					.getQuestionValue();
			ArrayList<OptionData> mt_optionList = mQuestionSet.getQuestionData()
					.getOptionList();
			ArrayList<String> mt_optionTextList = handler.getOptionsTextList();

			String mathml_body = handler.handleForMCQcumTOFsOnlyBody(
					mt_optionList, mt_optionTextList, mtQuestion, false, "", "",
					mQuestionSet.displayOptions);

			return mathml_body;

		}

		/**
		 * Advances stepByStepCount by one unless it is already at the last slide, then returns
		 * slides 0 through the count, each in its own paragraph. A tick follows the final slide.
		 * For "a#!b#!c" with count 0, it returns a and b and the count becomes 1; the next call
		 * returns all three plus the tick.
		 */
		@JavascriptInterface
		public String getStepByStepExplanation() {
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			String explnBody = questionSet.getSolution();
			String[] htmlSlides = explnBody.split("#!");
			String mathml_body = "";

			if (stepByStepCount < htmlSlides.length - 1)
				stepByStepCount += 1;

			for (int i = 0; i <= stepByStepCount; i++) {

				if (i >= htmlSlides.length)
					break;
				mathml_body += "<br/><p>" + htmlSlides[i] + "</p>";
				if (i == htmlSlides.length - 1)
					mathml_body += "<span style=\"font-size:32px; color:green;\">&#10004;</span>";

			}
			return mathml_body;

		}

		/**
		 * Returns the first solution slide or, right after get_explanation, the whole solution
		 * with each "#!" replaced by a blank paragraph and a tick appended. A null solution gives
		 * an empty string. The step and full buttons are shown only for two or more slides: "a#!b"
		 * shows them, "a" hides them.
		 */
		@JavascriptInterface
		public String get_exp_body() {

			String mathml_body = "";
			QuestionSet questionSet = handler.getQuestionData().get(questionNumber);
			String explnBody = questionSet.getSolution();

			String[] htmlSlides = explnBody != null ? explnBody.split("#!") : new String[0];

			String explnBody2 = questionSet.getSolution();
			if (explnBody2 != null) {

				// Captured as final for the Runnable, which changes the button row on the UI
				// thread because this method runs on the bridge thread.
				final boolean showButtons = htmlSlides.length >= 2;
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						if (showButtons)
							explanations_slider.findViewById(R.id.explanationBtns)
									.setVisibility(View.VISIBLE);
						else
							explanations_slider.findViewById(R.id.explanationBtns)
									.setVisibility(View.GONE);
					}
				});

				mathml_body += "" + "<br/>";

				// Because the flag is cleared here, the next get_exp_body goes back to the first
				// slide.
				if (isFullExplanationCLicked) {
					String explanationValue = questionSet.getSolution();
					explanationValue = explanationValue.replace("#!", "<p><br/></p>");
					mathml_body += explanationValue
							+ "<span style=\"font-size:32px; color:green;\">&#10004;</span>";
					isFullExplanationCLicked = false;
				} else

					mathml_body += htmlSlides[0];

			} else {
				mathml_body = "";
			}

			return mathml_body;

		}

		/**
		 * Sets the flag, then reuses get_exp_body, so this call returns the full solution.
		 */
		@JavascriptInterface
		public String get_explanation() {

			isFullExplanationCLicked = true;

			return get_exp_body();

		}

		@JavascriptInterface
		public String get_style() {
			String style = "body { margin:0 auto}"
					+ "#question{ width:100%; min-height:50px; height:auto; font-family:Arial, Helvetica, sans-serif; color:#000000; font-size:12.0pt;"
					+ "line-height:100%; border-left:"
					+ themeColor2
					+ " 4px solid;"
					+ "border-bottom:#e7e8e9 1px solid; padding:10px;}"
					+ "#container{ width:100%; min-height:50px;"
					+ "margin: 10px auto; background-color:#13b4d7; margin-left:10px;"
					+ "vertical-align:middle;}"
					+ ".answers{ float: top left; min-height:30px; width:auto; background-color:#ffffff; border-top:#e7e8e9 1px solid; border-bottom:#e7e8e9 1px solid;"
					+ " font-family:Arial, Helvetica, sans-serif; color:#000000; font-weight:normal; font-size:12.0pt; line-height:120%; overflow:hidden;"
					+ " padding:10px;}" + ".num_block{ float:left;width:auto;  padding:10px;display:inline-block;}"
					+ ".option{line-height: 30px;" + "width: 30px;" + "font-size:12.0pt;"
					+ "font-family:Arial, Helvetica, sans-serif; color:#ffffff; font-weight:normal;" + "text-align: center;"
					+ "text-transform: uppercase;" + "border-radius: 1000px;" + "border: 1px solid #ffffff;}";

			return style;

		}

		@JavascriptInterface
		public String rendered_style() {
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);

			if (mQuestionSet.renderedMathML) {

				return mQuestionSet.mathml_style;

			}

			return "";

		}

		@JavascriptInterface
		public void setLinkedQuestion(boolean islinked, boolean isUserRight) {

			linkedQuestion = islinked;
			previousQuestionCorrect = isUserRight;

		}

		@JavascriptInterface
		public String rendered_body() {
			QuestionSet mQuestionSet = handler.getQuestionData().get(
					questionNumber);

			if (mQuestionSet.renderedMathML) {

				return mQuestionSet.mathml_body;

			}

			return "";
		}

		@JavascriptInterface
		public void initialize(String q, String array, int qno) {

			arrayJumbledAnswers = new String();
			arrayJumbledAnswers = array;
			finalQuestion = q;
			questionNumber = qno;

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

			int q_number = questionNumber + 1;
			if (q_number >= 10)
				return "" + q_number;
			else
				return "0" + q_number;
		}

		@JavascriptInterface
		public void setAnswerToJSforFIB(String answer, JSONArray ignoreCase) {

			extraAttempted = answer;
			ignoreCaseArray = ignoreCase;

		}

		/**
		 * Same as the question bridge's: it runs saveAttemptedAnswers on the question WebView, not
		 * on this drawer's page.
		 */
		@JavascriptInterface
		public void getAttemptedAnswersFromJS() {

			handler.setUpdated(true);
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					webView.loadUrl("javascript:saveAttemptedAnswers()");
				}
			});

			Log.d("getAttemptedAnswersFromJS",
					"getAttemptedAnswersFromJS==========================");

		}

		/**
		 * Stores the answers sent by the page; q_number is 1-based and may be
		 * zero-padded.
		 */
		@JavascriptInterface
		public void setAttemptedAnswers(String[] attempted, String q_number,
				boolean updateOtherUnsavedQuestions) {

			Log.d("setAttemptedAnswers", "setAttemptedAnswers");
			arrayAttempted = new JSONArray();

			int attempted_length = attempted.length;
			for (int i = 0; i < attempted_length; i++) {
				arrayAttempted.put(attempted[i]);
			}
			String Attempted = arrayAttempted.toString();

			// Unlike the question bridge, mode 2 has no case here, so the answers still go to
			// setAttemptedFromJS with the previous returned flag.
			if (handler.getMode() == 3) {
				attemptedReturned = true;
			} else if (handler.getMode() == 1) {
				attemptedReturned = false;
			}

			int new_qnumber = 0;

			if (q_number.charAt(0) == '0')
				new_qnumber = Integer.parseInt(q_number.charAt(1) + "");
			else
				new_qnumber = Integer.parseInt(q_number);

			handler.setAttemptedFromJS(Attempted, attemptedReturned,
					(new_qnumber - 1), updateOtherUnsavedQuestions);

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
		public void setScoreFromJS(String scoreValue,
								   boolean updateOtherunsavedQuestions) {

			String _score = "0";
			String _totalScore = "0";
			if (!scoreValue.isEmpty()) {
				_score = scoreValue.split("/")[0];
				_totalScore = scoreValue.split("/")[1];
			}

			Log.d("SCORE FIB FIB", scoreValue + " : " + _score);

		}

		/**
		 * A fixed colour whatever the build, unlike the question bridge's getDefaultColor.
		 */
		@JavascriptInterface
		public String getDefaultColor() {
			return "#13b4d7";
		}

	}

	/**
	 * Dispatches every click by view id and does nothing until both pages have loaded. Submit on
	 * the last question ends the exam through mListener; otherwise submit and next share one path.
	 * If the current question ends a section and the next strip entry is a guidelines button, the
	 * guidelines show first, and the next press moves to that section's first question. Other ids
	 * up to the total are question indices, and tagged guidelines buttons show their section's
	 * guidelines.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();

		if (mathJaxQuesLoaded && mathJaxExpSliderLoaded) {
			if (vId == R.id.submit_btn) {

				if (currentQuestionIndex + 1 == totalQuestions) {

					mListener.OnExamSubmitted(true);

				} else {
					QuestionIndexTag tag = null;

					// An open instructions panel is closed by the first submit press, which does
					// not move to another question.
					if (presentQuestionIndexButtonGuideLines1) {
						presentQuestionIndexButtonGuideLines1 = false;
						examView.findViewById(R.id.instructions_WebView_container)
								.setVisibility(View.GONE);
						mInstructionButton
								.setImageResource(R.drawable.info_icon);
						return;
					}

					// Set before navigating, so navigateQuestions syncs the section spinner and
					// the spinner listener ignores the selection that follows.
					indexLayoutButtonClicked = true;

					tag = (QuestionIndexTag) tempQuestionIndexButtons.get(
							currentQuestionIndex).getTag();

					QuestionIndexTag nextButtonTag = null;

					// The next strip child is found by offsetting the index by the tag's
					// noOfGuideLinesButtons plus one. For example, index 4 with a value of 1 reads
					// child 6.
					if (currentQuestionIndex + 1 != totalQuestions)
						nextButtonTag = ((QuestionIndexTag) indexQuestionsLayout
								.getChildAt(currentQuestionIndex
										+ tag.noOfGuideLinesButtons + 1).getTag());

					// The guidelines view is shown only once per step: while
					// presentQuestionIndexButtonGuideLines is true, the next press falls through
					// to drawNextQuestion.
					if (tag.endOfSection && nextButtonTag != null
							&& nextButtonTag.isGuideLines
							&& !presentQuestionIndexButtonGuideLines) {

						presentQuestionIndexButtonGuideLines = true;

						hideOptionsGuideLines();

						setIndexButtonDefault(currentQuestionIndex);

						Section section = sectionsList
								.get(nextButtonTag.sectionListPosition);
						String sectionName = section.get_section_name();

						// A section name that does not start with "section", in any case, gets a
						// "Section " prefix; "A" becomes "Section A".
						if (!(sectionName.toLowerCase()).startsWith("section")) {
							sectionName = "Section " + sectionName;
						}

						// The heading runs from the display name of the section's first question
						// to that of the question just before getSectionEndIndex, so the end index
						// is treated as exclusive.
						String htmlStr = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
								+ sectionName
								+ ": "
								+ handler.getQuestionData()
								.get(section.getSectionStartIndex())
								.getIndexDisplayName()
								+ " - "
								+ handler.getQuestionData()
								.get(section.getSectionEndIndex() - 1)
								.getIndexDisplayName()
								+ "</b>"
								+ "<br>"
								+ section.getGuideLines()
								+ "</div></body></html>";
						webViewSectionGuideLines.setVisibility(View.VISIBLE);
						// Guidelines HTML loads with the bundled asset folder as its base URL, not
						// the question folder.
						webViewSectionGuideLines
								.loadDataWithBaseURL("file:///android_asset/Mcq_Tof",
										htmlStr, "text/html", "utf-8", null);

						setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
								.getChildAt(currentQuestionIndex
										+ tag.noOfGuideLinesButtons + 1));
						// Remembered so that drawNextQuestion can read this button's
						// startSectionIndex and the later reset can clear its highlight.
						lastGuideIndexButtonClicked = currentQuestionIndex
								+ tag.noOfGuideLinesButtons + 1;

						scrollHorizontalScroll(lastGuideIndexButtonClicked);

					} else {
						// drawNextQuestion only changes currentQuestionIndex; navigateQuestions
						// then shows the question, and the old guidelines highlight is reset
						// afterwards.
						drawNextQuestion();

						navigateQuestions(currentQuestionIndex);

						scrollHorizontalScroll();

						if (presentQuestionIndexButtonGuideLines)
							setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
									.getChildAt(lastGuideIndexButtonClicked));
						presentQuestionIndexButtonGuideLines = false;

					}

				}

			} else if (vId == R.id.close_button) {

				// Closing ends the hosting activity, not just this fragment.
				mactivity.finish();

			} else if (vId == R.id.prevQuestion
					|| vId == R.id.prev_Question_Btn) {

				if (presentQuestionIndexButtonGuideLines1) {
					presentQuestionIndexButtonGuideLines1 = false;
					examView.findViewById(R.id.instructions_WebView_container)
							.setVisibility(View.GONE);
					mInstructionButton.setImageResource(R.drawable.info_icon);
					webView.setVisibility(View.VISIBLE);

				}
				gotoNextQues.setClickable(true);
				btnNext.setClickable(true);
				if (currentQuestionIndex == 0) {
					this.btnPrev.setClickable(false);
					gotoPrevQues.setClickable(false);
				} else {
					btnPrev.setClickable(true);
					gotoPrevQues.setClickable(true);
				}

				// Set before stepping back so navigateQuestions syncs the section spinner.
				indexLayoutButtonClicked = true;
				drawPreviousQuestion();
				navigateQuestions(currentQuestionIndex);
				scrollHorizontalScroll();

			} else if (vId == R.id.nextQuestion
					|| vId == R.id.next_Question_Btn) {

				if (presentQuestionIndexButtonGuideLines1) {
					presentQuestionIndexButtonGuideLines1 = false;
					examView.findViewById(R.id.instructions_WebView_container)
							.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					mInstructionButton.setImageResource(R.drawable.info_icon);
				}
				gotoPrevQues.setClickable(true);
				btnPrev.setClickable(true);

				// The next controls are disabled when the current question is already the last.
				if (currentQuestionIndex + 1 == totalQuestions) {

					this.gotoNextQues.setClickable(false);
					btnNext.setClickable(false);
				} else {
					gotoNextQues.setClickable(true);
					this.btnNext.setClickable(true);
				}

				indexLayoutButtonClicked = true;

				QuestionIndexTag tag = null;

				tag = (QuestionIndexTag) tempQuestionIndexButtons.get(
						currentQuestionIndex).getTag();

				QuestionIndexTag nextButtonTag = null;

				if (currentQuestionIndex + 1 != totalQuestions)
					nextButtonTag = ((QuestionIndexTag) indexQuestionsLayout
							.getChildAt(
									currentQuestionIndex
											+ tag.noOfGuideLinesButtons + 1)
							.getTag());

				if (tag.endOfSection && nextButtonTag != null
						&& nextButtonTag.isGuideLines
						&& !presentQuestionIndexButtonGuideLines) {

					presentQuestionIndexButtonGuideLines = true;

					hideOptionsGuideLines();

					setIndexButtonDefault(currentQuestionIndex);

					Section section = sectionsList
							.get(nextButtonTag.sectionListPosition);
					String sectionName = section.get_section_name();

					if (!(sectionName.toLowerCase()).startsWith("section")) {
						sectionName = "Section " + sectionName;
					}

					String htmlStr = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
							+ sectionName
							+ ": "
							+ handler.getQuestionData()
							.get(section.getSectionStartIndex())
							.getIndexDisplayName()
							+ " - "
							+ handler.getQuestionData()
							.get(section.getSectionEndIndex() - 1)
							.getIndexDisplayName()
							+ "</b>"
							+ "<br>"
							+ section.getGuideLines()
							+ "</div></body></html>";

					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					webViewSectionGuideLines.loadDataWithBaseURL(
							"file:///android_asset/Mcq_Tof", htmlStr,
							"text/html", "utf-8", null);

					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
							.getChildAt(currentQuestionIndex
									+ tag.noOfGuideLinesButtons + 1));
					lastGuideIndexButtonClicked = currentQuestionIndex
							+ tag.noOfGuideLinesButtons + 1;

					scrollHorizontalScroll(lastGuideIndexButtonClicked);

				} else {

					drawNextQuestion();

					navigateQuestions(currentQuestionIndex);

					scrollHorizontalScroll();

					if (presentQuestionIndexButtonGuideLines)
						setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
								.getChildAt(lastGuideIndexButtonClicked));
					presentQuestionIndexButtonGuideLines = false;

				}
			} else {

				if (presentQuestionIndexButtonGuideLines1) {
					presentQuestionIndexButtonGuideLines1 = false;
					examView.findViewById(R.id.instructions_WebView_container)
							.setVisibility(View.GONE);
					mInstructionButton.setImageResource(R.drawable.info_icon);
					webView.setVisibility(View.VISIBLE);

				}

				// index buttons use the question index as their view id
				if (vId >= 0 && vId <= handler.getParser().getTotalQuestions()) {

					// Clicks on a question button reach this branch because the buttons use their
					// question index as view id.
					indexLayoutButtonClicked = true;
					indexQuestionsLayout.getChildAt(currentQuestionIndex);

					setIndexButtonDefault(currentQuestionIndex);
					if (vId == 0) {
						this.gotoPrevQues.setClickable(false);
						this.btnPrev.setClickable(false);
					} else {
						gotoPrevQues.setClickable(true);
						this.btnPrev.setClickable(true);
					}

					// The next controls are disabled when the chosen question is the last; the
					// previous controls, handled above, when it is the first.
					if (vId == totalQuestions - 1) {
						this.gotoNextQues.setClickable(false);
						btnNext.setClickable(false);
					} else {
						gotoNextQues.setClickable(true);
						this.btnNext.setClickable(true);
					}

					// Runs before navigateQuestions, so the animation direction compares the
					// target with the old currentQuestionIndex.
					onIndexButtonClicked(vId, v, 0);

					navigateQuestions(vId);

					if (presentQuestionIndexButtonGuideLines)
						setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
								.getChildAt(lastGuideIndexButtonClicked));
					presentQuestionIndexButtonGuideLines = false;

				} else {

					// Views outside the id range act only if they carry a QuestionIndexTag; only
					// guidelines tags do anything.
					if (v.getTag() != null
							&& v.getTag() instanceof QuestionIndexTag) {
						QuestionIndexTag tag = (QuestionIndexTag) v.getTag();

						RelativeLayout currentButtonLayout = (RelativeLayout) tempQuestionIndexButtons
								.get(currentQuestionIndex);

						// Shows the clicked section's guidelines. It first removes the highlight
						// from the previous guidelines button, or else the tick and white label
						// from the current question's button.
						if (tag.isGuideLines) {

							hideOptionsGuideLines();

							indexLayoutButtonClicked = true;
							// Clears the earlier guidelines highlight so that only the clicked
							// button ends up highlighted.
							if (presentQuestionIndexButtonGuideLines) {
								setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
										.getChildAt(lastGuideIndexButtonClicked));
							} else {
								// remove tick
								((RelativeLayout) currentButtonLayout
										.getChildAt(0)).getChildAt(2)
										.setVisibility(View.INVISIBLE);
								((TextView) ((RelativeLayout) currentButtonLayout
										.getChildAt(0)).getChildAt(0))
										.setTextColor(Color.WHITE);
							}
							Section section = sectionsList
									.get(tag.sectionListPosition);

							String sectionName = section.get_section_name();

							if (!(sectionName.toLowerCase())
									.startsWith("section")) {
								sectionName = "Section " + sectionName;
							}

							String htmlStr = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>"
									+ sectionName
									+ ": "
									+ handler.getQuestionData()
									.get(section.getSectionStartIndex())
									.getIndexDisplayName()
									+ " - "
									+ handler.getQuestionData()
									.get(section.getSectionEndIndex() - 1)
									.getIndexDisplayName()
									+ "</b>"
									+ "<br>"
									+ section.getGuideLines()
									+ "</div></body></html>";
							webViewSectionGuideLines
									.setVisibility(View.VISIBLE);
							webViewSectionGuideLines
									.loadDataWithBaseURL(
											"file:///android_asset/Mcq_Tof",
											htmlStr, "text/html", "utf-8", null);

							// From now on, the next press moves to this section's first question
							// through drawNextQuestion.
							presentQuestionIndexButtonGuideLines = true;
							setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout
									.getChildAt(tag.guideLinesButtonPosition));

							lastGuideIndexButtonClicked = tag.guideLinesButtonPosition;

						}

					}
				}

			}

		}

	}

	/**
	 * Moves currentQuestionIndex forward without drawing anything. From a guidelines view it jumps
	 * to the start of that guidelines button's section; otherwise it moves one step, stopping at
	 * the last question. The caller must then call navigateQuestions.
	 */
	private void drawNextQuestion() {

		indexQuestionsLayout.getChildAt(currentQuestionIndex);

		if (!presentQuestionIndexButtonGuideLines)
			setIndexButtonDefault(currentQuestionIndex);

		if (presentQuestionIndexButtonGuideLines) {
			currentQuestionIndex = ((QuestionIndexTag) indexQuestionsLayout
					.getChildAt(lastGuideIndexButtonClicked).getTag()).startSectionIndex;
			anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);

		} else if (currentQuestionIndex + 1 < totalQuestions) {
			if (currentQuestionIndex + 1 < totalQuestions) {
				currentQuestionIndex++;
				anim_2 = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_left_in);
			}

		}
	}

	/**
	 * Resets the current button's highlight, then steps back one, stopping at 0. Like
	 * drawNextQuestion, it leaves drawing to navigateQuestions.
	 */
	private void drawPreviousQuestion() {
		indexQuestionsLayout.getChildAt(currentQuestionIndex);

		setIndexButtonDefault(currentQuestionIndex);

		if (currentQuestionIndex != 0) {
			currentQuestionIndex--;
			anim_2 = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_right_in);
		}

	}

	/**
	 * Tears down the three WebViews with the same steps: blank page, stop loading, drop the
	 * clients, detach from examView, then null the field so later calls skip it. Any exception is
	 * swallowed, so a failure partway through leaves the remaining WebViews untouched.
	 */
	@Override
	public void stopWebViewLoading() {

        	try {
				if (webView != null) {
					webView.loadUrl("about:blank");
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.setWebViewClient(null);
					if(examView != null) ((FrameLayout) examView).removeView(webView);
					webView = null;
				}

				if (webViewDaD != null) {
					webViewDaD.loadUrl("about:blank");
					webViewDaD.stopLoading();
					webViewDaD.setWebChromeClient(null);
					webViewDaD.setWebViewClient(null);
					if(examView != null) ((FrameLayout) examView).removeView(webViewDaD);
					webViewDaD = null;
				}

				if (explSliderContentWebView != null) {
					explSliderContentWebView.loadUrl("about:blank");
					explSliderContentWebView.stopLoading();
					explSliderContentWebView.setWebChromeClient(null);
					explSliderContentWebView.setWebViewClient(null);
					if(examView != null) ((FrameLayout) examView).removeView(explSliderContentWebView);
					explSliderContentWebView = null;
				}

			}catch (Exception e) {
		}


	}

	/**
	 * The single path for showing a question. When the navigation flag is set it first syncs the
	 * section spinner. Then it sets currentQuestionIndex, highlights its button, tells the
	 * handler, refreshes questionSet and the per-question buttons, and calls setQuestion.
	 */
	private void navigateQuestions(int index) {
		if (indexLayoutButtonClicked) {

			int size = sectionEndIndices.size();
			int curSectionIndex = spinnerSections.getSelectedItemPosition();

			// Picks the first section whose end index is greater than the target, so end indices
			// are exclusive: with ends [5, 12], index 5 falls in section 1. If none qualifies, the
			// current spinner position is kept.
			for (int i = 0; i < size; i++) {
				if (sectionEndIndices.get(i) > index) {
					curSectionIndex = i;
					break;
				}

			}

			// If the section already matches, setSelection is not called and no selection event
			// follows, so the flag is cleared here. Otherwise setSelection leads to
			// onItemSelected, which clears it.
			if (spinnerSections.getSelectedItemPosition() == curSectionIndex) {
				indexLayoutButtonClicked = false;

			} else {
				spinnerSections.setSelection(curSectionIndex);
			}

		}

		currentQuestionIndex = index;
		indexQuestionsLayout.getChildAt(currentQuestionIndex);
		setIndexButtonHighlight(currentQuestionIndex);

		// The handler's index is updated before getQuestionObject is read on the next line.
		this.handler.setCurrentIndex(currentQuestionIndex);

		questionSet = this.handler.getQuestionObject();

		buttonInitialize(questionSet);
		setQuestion();

	}

}
