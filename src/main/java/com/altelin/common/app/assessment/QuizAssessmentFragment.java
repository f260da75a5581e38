/*
 * Runs a quiz mode on top of the assessment framework fragment: it reshapes the inherited test
 * layout (timer, flags, index strip and explanations hidden), relabels the submit button CHECK,
 * and drives a check-then-advance flow. The submit button's label acts as the state: CHECK goes
 * through submitHere to checkAttemptedAnswer, NEXT advances with drawNextQuestion then
 * navigateQuestions, and EXIT calls submit(false) to save and leave. For MCQ and TOF the fragment
 * compares answer strings itself and marks option rows with right or wrong icons. For MTF, FIB and
 * the drag types it hands evaluation, reset and give-up to the IAssessmentHandler from the
 * constructor. versionNumber decides how answer tokens map to rows: letters A to F in 1.0, option
 * ids in 2.0.
 */
package com.altelin.common.app.assessment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.CheckDialog;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.ExplanationsHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.ExplanationData;
import com.altelin.ignitor.assessment.api.OptionData;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;

public class QuizAssessmentFragment extends AssessmentFrameworkFragment
		implements OnClickListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerOpenListener,
		HintsSubmitDialog.DialogCommInterface {

	/**
	 * Give-up button; initLayout and drawNextQuestion make it unclickable, and only
	 * checkAttemptedAnswer makes it clickable again, so it works only after a check.
	 */
	Button btnShowAns;
	AltelinWebView commentWebview;
	/**
	 * Set back to true by navigateQuestions and set to false once showDialogQuiz has saved an
	 * answer.
	 */
	boolean isFirstAttempt = true;
	/**
	 * Passed to handler.evaluate for the non-MCQ/TOF types, so setQuizFragmentObject must be
	 * called before such a question is checked.
	 */
	private QuizAssessmentFragment quizManagerFragment;
	/**
	 * Question format code, refreshed in setQuestion and navigateQuestions; every branch on
	 * question type compares it case-insensitively against codes such as MCQ, TOF, MTF, FIB, DAD,
	 * SS and WS.
	 */
	String type = new String();
	/**
	 * Filled by setCorrectOptions just before the version 2.0 branches of the two-argument
	 * drawRightAnswersOption and colorUserSelectedOptions read it.
	 */
	private ArrayList<OptionData> optionList;
	/**
	 * Compared for exact equality with 1.0 and 2.0 only; with any other value the option-marking
	 * methods mark nothing and the JSON flag array stays all zeros.
	 */
	private double versionNumber;
	IAssessmentHandler handler;
	/**
	 * Set by the show-answers click just before submit(true) so that a FIB question skips fetching
	 * answers once; submit clears it again.
	 */
	private boolean isGiveUp = false;

	/**
	 * This constructor leaves handler null and versionNumber at 0.0, so the methods that call
	 * handler need an instance built with the other constructor.
	 */
	public QuizAssessmentFragment() {
		super();
	}

	/**
	 * The version number is read once here; a later change in the handler is not seen by this
	 * fragment.
	 */
	public QuizAssessmentFragment(IAssessmentHandler data) {
		super(data);
		this.handler = data;
		this.versionNumber = handler.getVersionNumber();
	}

	public void setQuizFragmentObject(QuizAssessmentFragment obj) {
		this.quizManagerFragment = obj;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View temp = super.onCreateView(inflater, container,
				savedInstanceState);
		return temp;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Runs the base layout setup first, then hides the parts quiz mode does not use and wires this
	 * fragment as click and drawer listener.
	 */
	@Override
	protected void initLayout() {
		super.initLayout();
		examView.findViewById(R.id.title);

		((LinearLayout) examView.findViewById(R.id.test_disp_mod_test_details))
				.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		((LinearLayout) examView.findViewById(R.id.headerBand))
				.setVisibility(View.GONE);
		explanations_slider = (SlidingDrawer) examView
				.findViewById(R.id.explanations_slider);
		explanations_slider.setVisibility(View.GONE);
		commentWebview = (AltelinWebView) examView
				.findViewById(R.id.comment_webView);
		commentWebview.setVisibility(View.GONE);
		btnSubmit.setOnClickListener(this);
		// This label is the state that onClick and submitHere read to decide between checking,
		// advancing and exiting.
		btnSubmit.setText("CHECK");
		btnShowAns = (Button) examView.findViewById(R.id.show_answers);
		btnShowAns.setOnClickListener(this);
		// Stays unclickable until checkAttemptedAnswer runs, so a question cannot be given up
		// before it has been checked once.
		btnShowAns.setClickable(false);
		btnShowAns.setVisibility(View.VISIBLE);
		examView.findViewById(R.id.show_answers_container).setVisibility(
				View.VISIBLE);
		examView.findViewById(R.id.test_disp_mod_timer_container)
				.setVisibility(View.GONE);
				examView.findViewById(R.id.test_instructions_button)
						.setVisibility(View.GONE);
		indexQuestionsLayout.setVisibility(View.GONE);
		// Both drawer callbacks are empty in this class, so registering them has no visible effect
		// here.
		explanations_slider.setOnDrawerOpenListener(this);
		explanations_slider.setOnDrawerCloseListener(this);
		attempted.setVisibility(View.GONE);
		// Color.parseColor throws IllegalArgumentException if themeColor2 is not a colour string
		// it can parse.
		examView.findViewById(R.id.SubmitTest_container).setBackgroundColor(
				Color.parseColor(themeColor2));
		btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.arrow_quiz_enabled), null);
		examView.findViewById(R.id.flag_container).setVisibility(View.GONE);

	}

	@Override
	protected void setQuestion() {
		// type is refreshed from the current question before the base class renders it, so later
		// branches in this class see the new format.
		type = questionSet.getQuestionFormatType();
		super.setQuestion();
		examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
		// Makes the option rows clickable again after showExplanationView has locked them for
		// review.
		option1.setClickable(true);
		option2.setClickable(true);
		option3.setClickable(true);
		option4.setClickable(true);
		option5.setClickable(true);
		option6.setClickable(true);
		if (handler != null && handler instanceof QuizHandler) {
			// The container gets the disable colour and is then repainted with themeColor2 a few
			// lines later, so for a QuizHandler the visible result is the theme colour with white
			// text and the enabled arrow.
			examView.findViewById(R.id.SubmitTest_container)
					.setBackgroundColor(
							getResources().getColor(R.color.disable_color));
			btnSubmit.setTextColor(Color.WHITE);
			btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources().getDrawable(R.drawable.arrow_quiz_enabled),
					null);
			examView.findViewById(R.id.SubmitTest_container)
					.setBackgroundColor(Color.parseColor(themeColor2));
		}
		// Hides the explanation drawer and the comment view left over from the previous question's
		// review.
		explanations_slider.setVisibility(View.GONE);
		commentWebview.setVisibility(View.GONE);

	}

	/**
	 * On the last question this only shows the submit area and does not move. Otherwise it picks
	 * the slide direction by comparing against the current index, for example id 3 with current 1
	 * loads slide_left_in, then navigates; onClick calls navigateQuestions again after this
	 * returns.
	 */
	private void onIndexButtonClicked(int id, View v, int length) {

		if (id + 1 == totalQuestions) {
			btnSubmit.setVisibility(View.VISIBLE);
			examView.findViewById(R.id.SubmitTest_container).setVisibility(
					View.VISIBLE);

		} else {
			if (id > currentQuestionIndex)
				anim_2 = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_left_in);
			else if (id < currentQuestionIndex)
				anim_2 = AnimationUtils.loadAnimation(mContext,
						R.anim.slide_right_in);
			navigateQuestions(id);
		}
	}

	/**
	 * Moves the index forward unless it is already on the last question. With 5 questions, index 2
	 * becomes 3, while index 4 stays 4 and only reveals the submit area. Callers then call
	 * navigateQuestions with the updated index to draw it.
	 */
	private void drawNextQuestion() {
		if (currentQuestionIndex + 1 == totalQuestions) {
			btnSubmit.setVisibility(View.VISIBLE);
			examView.findViewById(R.id.SubmitTest_container).setVisibility(
					View.VISIBLE);
			btnSubmit.setText("CHECK");

		} else {

			btnSubmit.setText("CHECK");
			currentQuestionIndex = currentQuestionIndex + 1;

		}
		// Locks give-up again for the new question and prepares the slide-left animation that
		// showExplanationView applies.
		btnShowAns.setClickable(false);
		examView.findViewById(R.id.show_answers_container).setVisibility(
				View.INVISIBLE);
		anim_2 = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_in);

	}

	@Override
	public String constructAnswerString() {
		return super.constructAnswerString();
	}

	/**
	 * The order matters: the old index item is marked read and its answer is saved while
	 * currentQuestionIndex still points to it. Then the index changes, the handler is told, and
	 * only after setCurrentIndex does getQuestionObject return the new question.
	 */
	private void navigateQuestions(int next) {
		isFirstAttempt = true;
		final RelativeLayout ly = (RelativeLayout) indexQuestionsLayout
				.getChildAt(currentQuestionIndex);
		ly.setBackgroundResource(R.drawable.index_read);
		saveAttemptedAnswer(ly, next);
		currentQuestionIndex = next;
		((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex))
				.setBackgroundResource(R.drawable.index_selected);
		handler.setCurrentIndex(currentQuestionIndex);
		questionSet = handler.getQuestionObject();
		type = questionSet.getQuestionFormatType();
		int questionId = currentQuestionIndex + 1;
		int opt = totalQuestions;
		Log.e("quiz", "*****************************"
				+ handler.isDone());
		// A question the handler already marks done opens straight into review instead of being
		// asked again.
		if (handler.isDone())
			showExplanationView();
		else {
			btnShow.setVisibility(View.VISIBLE);
			setQuestion();

		}

	}

	/**
	 * Builds one 0/1 flag per option for the correct answer. In version 1.0 the first character of
	 * each token is mapped from a letter to an index, so "A,C" with four options gives [1,0,1,0].
	 * In 2.0 each token is compared with every option id, and each matching position is set to 1.
	 */
	private JSONArray drawRightAnswersOption(String optionsString) {
		JSONArray rightAnswerOptions = new JSONArray();
		ArrayList<OptionData> oList = questionSet.getQuestionData()
				.getOptionList();
		int length = oList.size();

		StringTokenizer strenizer = new StringTokenizer(optionsString, ",");
		// Pre-fills with zeros so that options which are not correct stay 0 and the array length
		// equals the number of options.
		for (int i = 0; i < length; i++) {
			rightAnswerOptions.put(0);
		}
		while (strenizer.hasMoreElements()) {
			String optionString = "" + strenizer.nextElement();

			if (versionNumber == 1.0) {
				// A character below 'A' gives a negative index, which JSONArray.put rejects with a
				// JSONException that is caught and only printed.
				int singleOption = optionString.charAt(0);
				singleOption = singleOption - 'A';
				try {
					rightAnswerOptions.put(singleOption, 1);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (versionNumber == 2.0) {
				length = oList.size();
				for (int i = 0; i < length; i++) {
					if (optionString.equals(oList.get(i).getOptionId())) {
						try {
							rightAnswerOptions.put(i, 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return rightAnswerOptions;
	}

	/**
	 * Shows the review state for the current question: the option rows are locked, then MCQ/TOF
	 * questions get handler-built explanations plus right and wrong marks, and other types get the
	 * question's own explanation and teacher comment.
	 */
	private void showExplanationView() {
		Log.d("showExplanationView", "showExplanationView");
		examView.findViewById(R.id.scribble_container).setVisibility(View.GONE);
		option1.setClickable(false);
		option2.setClickable(false);
		option3.setClickable(false);
		option4.setClickable(false);
		option5.setClickable(false);
		option6.setClickable(false);
		questionSet = handler.getQuestionObject();
		btnShow.setVisibility(View.GONE);
		if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
			String questionString = questionSet.getQuestionData()
					.getQuestionValue();
			String userAttemptedAnswer = questionSet.getAttemptedAnswer();
			String rightAnswerOption = questionSet.getAnswer();
			int lengthOfOptions = 0;
			ArrayList<OptionData> oList = questionSet.getQuestionData()
					.getOptionList();
			lengthOfOptions = oList.size();
			// The handler builds both the explanation and the comment strings from the question
			// text, options, correct answer, attempted answer and MathML fields.
			ExplanationsHandler expFormatHandler = handler
					.handleExplanationQuestionShow(questionString, oList,
							rightAnswerOption, userAttemptedAnswer,
							questionSet.renderedMathML,
							questionSet.mathml_body, questionSet.mathml_style,
							questionSet.displayOptions,questionSet.isMathMl());

			rightAnswerOption = questionSet.getAnswer();
			// The correct-answer flags and the review flag are placed on tempHandler before the
			// page's JavaScript body function is called below.
			if (tempHandler != null)
				tempHandler.correctAnswer = drawRightAnswersOption(rightAnswerOption);
			if (tempHandler != null)
				tempHandler.isReviewModeMCQTOF = true;
			if (questionSet.isMathMl())
				webView.loadUrl("javascript:setMathQuizHtmlBody()");
			else
				webView.loadUrl("javascript:setQuizHtmlBody()");
			webView.setVisibility(View.VISIBLE);
			webViewDaD.setVisibility(View.GONE);
			if (!expFormatHandler.getExplanation().isEmpty()) {

				Log.d("expFormatHandler.getExplanation()",
						expFormatHandler.getExplanation());
				explanations_slider.setVisibility(View.VISIBLE);
				// This local webView shadows the field only inside this block, so the setAnimation
				// call further down still animates the question's webView.
				AltelinWebView webView = (AltelinWebView) explanations_slider
						.findViewById(R.id.explanations_webView);
				WebSettings webSettings = webView.getSettings();
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setAllowFileAccess(true);
				webView.clearCache(true);
				webView.setWebChromeClient(new WebChromeClient());
				webView.setFocusableInTouchMode(true);
				webView.setFocusable(true);
				webView.requestFocus();

				webView.loadDataWithBaseURL("file:///"
						+ handler.getRelativePath(),
						expFormatHandler.getExplanation(), "text/html",
						"utf-8", "");
			} else {
				Log.d("expFormatHandler.getExplanation()", "Empty");
			}
			if (!expFormatHandler.getComment().isEmpty()) {
				Log.d("expFormatHandler.getComment()",
						expFormatHandler.getComment());
				commentWebview.loadDataWithBaseURL(
						"file:///" + handler.getRelativePath(),
						expFormatHandler.getComment(), "text/html", "utf-8", "");
				// The comment is loaded but kept hidden; no code in this class shows it.
				commentWebview.setVisibility(View.GONE);
			} else {
				Log.d("expFormatHandler.getComment()", "Empty");
			}
			webView.setAnimation(anim_2);
			setCorrectOptions(currentQuestionIndex);
		} else {
			// MTF and FIB questions render in webView, while every other non-MCQ/TOF type uses
			// webViewDaD.
			if (type.equalsIgnoreCase("MTF") || type.equalsIgnoreCase("FIB")) {
				webView.setVisibility(View.VISIBLE);
				webViewDaD.setVisibility(View.GONE);
			} else {
				webView.setVisibility(View.GONE);
				webViewDaD.setVisibility(View.VISIBLE);
			}
			String teacherComment = questionSet.getTeacherComment();
			ExplanationData explanation = questionSet.getExplanation();
			// A missing explanation becomes an empty string, so the drawer is then left hidden.
			String explanationString = explanation != null ? explanation
					.getExplanationValue() : "";

			if (explanationString != null && !explanationString.isEmpty()) {

				explanations_slider.setVisibility(View.VISIBLE);
				AltelinWebView webView = (AltelinWebView) explanations_slider
						.findViewById(R.id.explanations_webView);

				webView.loadDataWithBaseURL("file:///"
						+ handler.getRelativePath(), explanationString,
						"text/html", "utf-8", "");
			}
			if (!teacherComment.isEmpty()) {
				Log.d("comment", teacherComment);

				commentWebview.loadDataWithBaseURL(
						"file:///" + handler.getRelativePath(), teacherComment,
						"text/html", "utf-8", "");
				commentWebview.setVisibility(View.GONE);
			} else
				Log.d("comment", "empty");

			webView.setAnimation(anim_2);

		}

	}

	/**
	 * The steps must stay in this order: icons are cleared, attempted options get the wrong icon
	 * and a highlight, then the correct options get the right icon over it. For an attempt "B"
	 * with answer "C", B shows wrong and C shows right; for an attempt "C", the wrong icon on C is
	 * replaced by right.
	 */
	private void setCorrectOptions(int index) {

		int wrong = R.drawable.option_wrong;
		int right = R.drawable.option_right;

		Log.e(
				"quiz",
				"========getattemptedanswer::"
						+ questionSet.getAttemptedAnswer());
		String attemptedAnswerOptions = super.constructAnswerString();

		clearCheckBoxOptions();
		Log.e("attemptedAnswerOptions : ", attemptedAnswerOptions);
		optionList = questionSet.getQuestionData().getOptionList();
		drawRightAnswersOption(attemptedAnswerOptions, wrong);
		colorUserSelectedOptions(attemptedAnswerOptions);

		String rightAnswerOption = questionSet.getAnswer();
		drawRightAnswersOption(rightAnswerOption, right);

		correctAnswer();

	}

	/**
	 * Puts icon dr on the first child ImageView of the matching option row. In version 1.0 the
	 * letters A to F map to option1 to option6. In 2.0 a token is compared with the ids of the
	 * first six options from the sixth down to the first; the first match wins, and the length
	 * checks keep short lists from being indexed past their end.
	 */
	private void drawRightAnswersOption(String optionsString, int dr) {

		StringTokenizer strenizer = new StringTokenizer(optionsString, ",");

		while (strenizer.hasMoreElements()) {
			String optionString = "" + strenizer.nextElement();

			Log.d("Version Number", "" + versionNumber
					+ " --------------------------- ");
			if (versionNumber == 1.0) {

				if (optionString.equals("F")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option6.getChildAt(0)).setImageResource(dr);
					((ImageView) option6.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (optionString.equals("E")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option5.getChildAt(0)).setImageResource(dr);
					((ImageView) option5.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (optionString.equals("D")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option4.getChildAt(0)).setImageResource(dr);
					((ImageView) option4.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (optionString.equals("C")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option3.getChildAt(0)).setImageResource(dr);
					((ImageView) option3.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (optionString.equals("B")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option2.getChildAt(0)).setImageResource(dr);
					((ImageView) option2.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (optionString.equals("A")) {
					Drawable d = getResources().getDrawable(dr);
					((ImageView) option1.getChildAt(0)).setImageResource(dr);
					((ImageView) option1.getChildAt(0))
							.setVisibility(View.VISIBLE);

				}

			} else if (versionNumber == 2.0) {
				int length = optionList.size();
				if (length > 5 && optionString.equals(optionList.get(5)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option6.getChildAt(0)).setImageResource(dr);
					((ImageView) option6.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (length > 4 && optionString.equals(optionList.get(4)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option5.getChildAt(0)).setImageResource(dr);
					((ImageView) option5.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (length > 3 && optionString.equals(optionList.get(3)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option4.getChildAt(0)).setImageResource(dr);
					((ImageView) option4.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (length > 2 && optionString.equals(optionList.get(2)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option3.getChildAt(0)).setImageResource(dr);
					((ImageView) option3.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (length > 1 && optionString.equals(optionList.get(1)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option2.getChildAt(0)).setImageResource(dr);
					((ImageView) option2.getChildAt(0))
							.setVisibility(View.VISIBLE);

				} else if (length > 0 && optionString.equals(optionList.get(0)
						.getOptionId())) {

					Drawable d = getResources().getDrawable(dr);
					((ImageView) option1.getChildAt(0)).setImageResource(dr);
					((ImageView) option1.getChildAt(0))
							.setVisibility(View.VISIBLE);

				}
			}
		}

	}

	/**
	 * Highlights the rows the user chose. In version 1.0 only the letters A to D are handled, so E
	 * and F get no highlight. In 2.0 rows five and six get the blue background without a text
	 * colour change, while rows one to four get the active background and white text on child 1.
	 */
	private void colorUserSelectedOptions(String optionsString) {

		StringTokenizer strenizer = new StringTokenizer(optionsString, ",");

		while (strenizer.hasMoreElements()) {
			String optionString = "" + strenizer.nextElement();

			if (versionNumber == 1.0) {
				if (optionString.equals("D")) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (optionString.equals("C")) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (optionString.equals("B")) {
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (optionString.equals("A")) {
					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);

				}

			} else if (versionNumber == 2.0) {
				int length = optionList.size();
				if (length > 5 && optionString.equals(optionList.get(5)
						.getOptionId()))
					option6.setBackgroundResource(R.drawable.blue);
				else if (length > 4 && optionString.equals(optionList.get(4)
						.getOptionId()))
					option5.setBackgroundResource(R.drawable.blue);
				else if (length > 3 && optionString.equals(optionList.get(3)
						.getOptionId())) {
					option4.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);

				} else if (length > 2 && optionString.equals(optionList.get(2)
						.getOptionId())) {
					option3.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
				} else if (length > 1 && optionString.equals(optionList.get(1)
						.getOptionId())){
					option2.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
				}else if (length > 0 && optionString.equals(optionList.get(0)
						.getOptionId())){

					option1.setBackgroundResource(R.drawable.active_option_button);
					((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
				}
			}
		}

	}

	/**
	 * Sets the small status icon of the current item in the index strip, the ImageView after the
	 * number in the item's inner RelativeLayout (as the test screen marks its items).
	 */
	private void correctAnswer() {
		// The case-insensitive match is tested first, so an attempted value of "nill" only gets
		// the not-attempted icon when it does not equal the answer. Any other mismatch, for
		// example answer "A" with attempt "B", gets the wrong icon.
		String rightAnswer = "";
		rightAnswer = questionSet.getAnswer();
		String attemptedAnser = "";
		attemptedAnser = questionSet.getAttemptedAnswer();
		Drawable d = null;
		if (rightAnswer.equalsIgnoreCase(attemptedAnser)) {
			d = getResources().getDrawable(R.drawable.right_small);
		} else if (!"nill".equals(attemptedAnser)) {
			d = getResources().getDrawable(R.drawable.wrong_small);
		} else {
			d = getResources().getDrawable(R.drawable.na_small);
		}
		((ImageView) ((RelativeLayout) ((RelativeLayout) indexQuestionsLayout
				.getChildAt(currentQuestionIndex)).getChildAt(0)).getChildAt(1))
				.setImageDrawable(d);
	}

	/**
	 * The question is marked done before anything else, so later calls to navigateQuestions open
	 * it in review. Test mode does nothing more here. When pausing is allowed, a CHECK label leads
	 * to checkAttemptedAnswer and other labels lead to submit.
	 */
	@Override
	public void submitHere(boolean isPausedAllowed) {
		handler.setIsDone(true);
		if (!handler.isTest()) {
			if (isPausedAllowed) {
				String btSubmitText = "";

				Log.e("btn submit", "----------------------"
						+ btnSubmit.getText());
				btSubmitText = String.valueOf(btnSubmit.getText());

				if (btnSubmit.getText() != ""
						&& !btSubmitText.equalsIgnoreCase("CHECK")) {
					submit(isPausedAllowed);
				} else {
					checkAttemptedAnswer();
				}
			} else
				showSubmitDialog(isPausedAllowed);
		}
	}

	/**
	 * The choice reads the inherited isPausedAllowed field, not the parameter. Flag 2 is used only
	 * when that field is true and the handler mode is 1; every other case uses flag 1. The
	 * parameter is passed through to the dialog unchanged.
	 */
	private void showSubmitDialog(boolean isPausedAllowed) {
		if (this.isPausedAllowed) {
			if (this.isPausedAllowed
					&& handler.getMode() == 1) {
				showHintsSubmitDialog(2,
						isPausedAllowed);
			} else {

				showHintsSubmitDialog(1,
						isPausedAllowed);
			}
		} else {
			showHintsSubmitDialog(1, isPausedAllowed);
		}

	}

	@Override
	public void showHintsSubmitDialog(int flag, boolean isPausedAllowed) {
		// mStackLevel is increased once for each dialog shown.
		mStackLevel++;
		HintsSubmitDialog hintsDialog = new HintsSubmitDialog(this, flag,
				handler, isPausedAllowed, getActivity());
		hintsDialog.show();

	}

	/**
	 * Only MCQ and TOF answers are saved; the parameter shadows the type field. The index is added
	 * to the handler's attempted list only when the question's attempt count is above zero.
	 */
	public void saveAttemptedAnswer(String type) {
		Log.d("saveAttemptedAnswer", "saveAttemptedAnswer");
		if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
			String attemptedAnswer = super.constructAnswerString();
			Log.d("saveAttemptedAnswer", attemptedAnswer);
			questionSet.setAttemptedAnswer(attemptedAnswer, true);
			if (handler.getQuestionObject().getAttemptCount() > 0)
				handler.addAttemptedQues(currentQuestionIndex);
		}
	}

	/**
	 * Opens give-up first. MCQ/TOF answers are compared with the correct answer as strings
	 * ignoring case. A match sets the label to NEXT or EXIT and shows review; a miss shows the
	 * retry status and resets the options. Other types are passed to handler.evaluate.
	 */
	private void checkAttemptedAnswer() {
		Log.d("checkAttemptedAnswer", "checkAttemptedAnswer");
		btnShowAns.setClickable(true);
		examView.findViewById(R.id.show_answers_container).setVisibility(
				View.VISIBLE);
		if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {
			String rightAnswerOptions = questionSet.getAnswer();
			Log.d("rightAnswerOptions", rightAnswerOptions);

			String constructedAnsString = "";
			if (tempHandler != null) {
				tempHandler.getAttemptedAnswersMCQTOF();
				// Wait until the handler has received the attempted answers, giving up after 3 seconds
				long timeinit = System.currentTimeMillis();
				// This loop runs on the calling thread and keeps spinning until isUpdated turns
				// false, which the forced setUpdated(false) after 3000 ms guarantees from this
				// side.
				while (handler.isUpdated()) {
					if ((System.currentTimeMillis() - timeinit) > 3000) {
						handler.setUpdated(false);
					}
				}
				constructedAnsString = questionSet.getAttemptedAnswer();
			} else
				constructedAnsString = "";

			// An attempt of "0" ends the check silently with no status shown.
			if (constructedAnsString.equalsIgnoreCase("0"))
				return;

			Log.d("constructedAnsString", constructedAnsString);

			if (constructedAnsString.equalsIgnoreCase(rightAnswerOptions)) {
				// On the last question the label becomes EXIT and the next button is disabled, so
				// onClick's EXIT branch is the only way forward.
				if (currentQuestionIndex + 1 == totalQuestions) {
					((Button) examView.findViewById(R.id.submit_btn))
							.setText("EXIT");
					((ImageButton) examView
							.findViewById(R.id.next_Question_Btn))
							.setEnabled(false);
				} else {
					((Button) examView.findViewById(R.id.submit_btn))
							.setText("NEXT");
				}
				examView.findViewById(R.id.SubmitTest_container)
						.setVisibility(View.VISIBLE);
				showExplanationView();
				examView.findViewById(R.id.show_answers_container)
						.setVisibility(View.INVISIBLE);
				((TextView) examView
						.findViewById(R.id.test_disp_mod_quiz_status))
						.setText("Right");
				examView.findViewById(R.id.test_disp_mod_quiz_status)
						.setVisibility(View.VISIBLE);

			} else {

				((TextView) examView
						.findViewById(R.id.test_disp_mod_quiz_status))
						.setText("Wrong, try again");
				examView.findViewById(R.id.test_disp_mod_quiz_status)
						.setVisibility(View.VISIBLE);
				reset();
				// When nothing was chosen (null, empty or a single space), give-up is hidden again
				// even though it was made clickable above.
				if (constructedAnsString == null
						|| constructedAnsString.isEmpty()
						|| constructedAnsString.equalsIgnoreCase(" "))
					examView.findViewById(R.id.show_answers_container)
							.setVisibility(View.INVISIBLE);

			}
		} else if (type.equalsIgnoreCase("MTF")
				|| type.equalsIgnoreCase("FIB")) {
			handler.evaluate(type, webView, handlerJS, quizManagerFragment);
		} else {
			handler.evaluate(type, webViewDaD, handlerJS, quizManagerFragment);
		}
	}

	/**
	 * Saves the attempt, then shows a result dialog whose first button is tagged to either retry
	 * or show explanations. The second button is shown only for a correct answer; on the last
	 * question it exits through submit(false), otherwise it calls submit(true) before the index
	 * moves and then advances.
	 */
	public void showDialogQuiz(boolean isCorrect) {
		final CheckDialog dialog = new CheckDialog(getActivity());
		dialog.show();
		saveAttemptedAnswer(type);
		isFirstAttempt = false;

		final Button button1 = (Button) dialog
				.findViewById(R.id.showExplanations);
		final Button button2 = (Button) dialog.findViewById(R.id.nextQuestion);
		final TextView mesasgeTextView = (TextView) dialog
				.findViewById(R.id.dialogMessage);
		if (!isCorrect) {
			mesasgeTextView.setText("You got this question wrong");
			button1.setText("Try Again");
			button1.setTag("Try Again");
			button2.setVisibility(View.GONE);
		} else {
			mesasgeTextView.setText("You got this question right");
			button1.setText("Show Explanations");
			button1.setTag("Show Explanations");
			button2.setVisibility(View.VISIBLE);
			if (currentQuestionIndex + 1 == totalQuestions)
				button2.setText("Exit");
		}

		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// The tag, not the visible text, selects the action, so the text and the tag are
				// set together above.
				if (v.getTag().equals("Show Explanations")) {
					if (currentQuestionIndex + 1 == totalQuestions)
						btnSubmit.setText("EXIT");
					else
						btnSubmit.setText("NEXT");
					showExplanationView();
					submit(true);
				} else {
					reset();
				}
			}
		});

		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				if (currentQuestionIndex + 1 == totalQuestions)
					submit(false);
				else {
					submit(true);
					drawNextQuestion();
					navigateQuestions(currentQuestionIndex);
				}
			}
		});

	}

	/**
	 * MTF/FIB use webView and DAD/SS/WS use webViewDaD through the handler, while MCQ/TOF call the
	 * page's resetMCQTOF script directly; any other type is left unchanged.
	 */
	private void reset() {

		Log.d("reset", "reset");
		if (type.equalsIgnoreCase("MTF") || type.equalsIgnoreCase("FIB")) {
			handler.reset(webView, handlerJS);
		}
		if (type.equalsIgnoreCase("DAD") || type.equalsIgnoreCase("SS")
				|| type.equalsIgnoreCase("WS"))
			handler.reset(webViewDaD, handlerJS);
		else if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF"))
			webView.loadUrl("javascript:resetMCQTOF()");

	}

	/**
	 * With isPaused true, answers are collected from the matching web view; a FIB question skips
	 * this once after a give-up and clears the flag, and MCQ/TOF compute the final score instead.
	 * With isPaused false, results are written to the database and the exit listener is called.
	 * The question timer is stopped in both cases.
	 */
	@Override
	public void submit(boolean isPaused) throws NullPointerException {

		if (isPaused) {

			if (type.equalsIgnoreCase("MTF"))
				handler.getAnswers(webView, handlerJS);
			if (type.equalsIgnoreCase("FIB")) {

				if (!isGiveUp) {
					handler.getAnswers(webView, handlerJS);
				} else {
					isGiveUp = false;
				}
			}
			if (type.equalsIgnoreCase("DAD") || type.equalsIgnoreCase("SS")
					|| type.equalsIgnoreCase("WS"))
				handler.getAnswers(webViewDaD, handlerJS);
			else if (type.equalsIgnoreCase("MCQ")
					|| type.equalsIgnoreCase("TOF"))
				handler.calculateFinalScore();
			int next = currentQuestionIndex + 1;
			int limit = totalQuestions;

		} else {

			handler.writeToDatabaseQuiz();
			mListener.OnExitAssessment();
		}
		stopQuestionTimer();
	}

	/**
	 * Clicks are routed by view id. The next button acts on the label of submit_btn. Show answers
	 * gives up through the handler except for MCQ/TOF, then moves to review. A to F go to the base
	 * option handling, reset clears the current question, and any other id is treated as a
	 * question index.
	 */
	@Override
	public void onClick(View v) {
		Log.d("QuizFragment", "OnClick");
		int id = v.getId();
		int resId = v.getId();

		if (resId == R.id.next_Question_Btn) {

			Button btn = (Button) examView.findViewById(R.id.submit_btn);
			CharSequence text = btn.getText();
			// NEXT advances and hides the status and give-up areas, EXIT saves and leaves, and any
			// other label, such as CHECK, goes through submitHere(true).
			if (text.equals("NEXT")) {
				((Button) v).setText("CHECK");
				if (handler instanceof QuizHandler) {
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(
									getResources().getColor(
											R.color.disable_color));
				}
				drawNextQuestion();
				navigateQuestions(currentQuestionIndex);
				scrollHorizontalScroll();
				examView.findViewById(R.id.show_answers_container)
						.setVisibility(View.INVISIBLE);
				examView.findViewById(R.id.test_disp_mod_quiz_status)
						.setVisibility(View.INVISIBLE);
			} else if (text.equals("EXIT")) {
				submit(false);
			} else {
				submitHere(true);
			}
		} else if (resId == R.id.show_answers) {

			if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF")) {

			} else if (type.equalsIgnoreCase("MTF")
					|| type.equalsIgnoreCase("FIB")) {
				handler.giveUp(webView, handlerJS);
			} else
				handler.giveUp(webViewDaD, handlerJS);

			if (currentQuestionIndex + 1 == totalQuestions)
				((Button) examView.findViewById(R.id.submit_btn))
						.setText("EXIT");
			else
				((Button) examView.findViewById(R.id.submit_btn))
						.setText("NEXT");
			// Only a QuizHandler gets the white text and the enabled arrow on the submit button
			// after a give-up.
			if (handler instanceof QuizHandler) {
				btnSubmit.setTextColor(Color.WHITE);
				btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.arrow_quiz_enabled), null);
			}
			((TextView) examView.findViewById(R.id.test_disp_mod_quiz_status))
					.setText("Not Attempted");
			examView.findViewById(R.id.SubmitTest_container).setVisibility(
					View.VISIBLE);
			saveAttemptedAnswer(type);
			showExplanationView();
			// Set after saving and showing review but before submit(true), so that submit skips
			// the FIB answer fetch exactly once.
			isGiveUp = true;
			submit(true);
		}

		else if (resId == R.id.A) {
			onOptionButtonClick(v);
		} else if (resId == R.id.B) {
			onOptionButtonClick(v);
		} else if (resId == R.id.C) {
			onOptionButtonClick(v);
		} else if (resId == R.id.D) {
			onOptionButtonClick(v);
		} else if (resId == R.id.E) {
			onOptionButtonClick(v);
		} else if (resId == R.id.F) {
			onOptionButtonClick(v);
		}

		else if (resId == R.id.reset) {
			Log.d("reset", "reset");
			if (type.equalsIgnoreCase("MCQ") || type.equalsIgnoreCase("TOF"))
				clearCheckBoxOptions();
			else if (type.equalsIgnoreCase("MTF") || type.equalsIgnoreCase("FIB"))
				handler.reset(webView, handlerJS);
			else
				handler.reset(webViewDaD, handlerJS);
		} else {
			// Index items only respond after the current question is done; the range check accepts
			// values from 0 through totalQuestions inclusive.
			if (handler.isDone()) {
				if (id >= 0 && id <= totalQuestions) {
					onIndexButtonClicked(id, v, 0);
					navigateQuestions(id);
				}
			} else {
				Toast.makeText(mContext,
						"Click \u2018Check\u2019 before proceeding", Toast.LENGTH_LONG)
						.show();

			}
		}

	}

	/**
	 * Required by the SlidingDrawer listener registered in initLayout; opening the drawer triggers
	 * no action here.
	 */
	@Override
	public void onDrawerOpened() {

	}

	/**
	 * Required by the SlidingDrawer listener registered in initLayout; closing the drawer triggers
	 * no action here.
	 */
	@Override
	public void onDrawerClosed() {

	}
}
