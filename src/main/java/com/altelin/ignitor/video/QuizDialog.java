/*
 * Runs a multiple-choice quiz in a dialog over the question sets of a QuestionPaperParser2, one
 * question at a time. populateQuestion renders the current question and up to six options as HTML
 * in a web view and resets the six option buttons. Taps toggle selectedAnswer; Check fills
 * correctAnswer from the answer string, compares the two, and opens a result panel offering
 * explanations and the next question, or a retry. Give-up and explanations both reveal the right
 * and chosen options and relabel the submit button Next, or Exit on the last question. Both arrays
 * use indices 0–5 for buttons A–F.
 */
package com.altelin.ignitor.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.video.parsers.QuestionPaperParser2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pops up a new Dialog window asking the user a series of questions.
 * 
 */
public class QuizDialog extends Dialog {

	/*
	 * Selected answers
	 * 
	 * true means the respective option is selected by the user.
	 * 
	 * 0 - Option A
	 * 
	 * 1 - Option B
	 * 
	 * 2 - Option C
	 * 
	 * 3 - Option D
	 * 
	 * 4 - Option E
	 * 
	 * 5 - Option F
	 */
	boolean[] selectedAnswer = { false, false, false, false, false, false };

	/*
	 * Correct Answer
	 * 
	 * true means the respective option is a correct answer.
	 * 
	 * 0 - Option A
	 * 
	 * 1 - Option B
	 * 
	 * 2 - Option C
	 * 
	 * 3 - Option D
	 * 
	 * 4 - Option E
	 * 
	 * 5 - Option F
	 */

	boolean[] correctAnswer = { false, false, false, false, false, false };
	/**
	 * Buttons A to F map to indices 0 to 5 of both answer arrays; a button's view tag is "true"
	 * while it is selected and null otherwise.
	 */
	private Button optionAText, optionBText, optionCText, optionDText,
			optionEText, optionFText;
	private Button showExaplainations, tryQuestion, nextQuestion, giveUp,
			resetOptions;
	private Button nextButton;
	private LinearLayout dialogLayout;
	private TextView dialogMessage;
	private AltelinWebView altelinWebView;
	private Context mContext;
	/**
	 * Zero-based index into listQuestion; the listener reassigns currentQuestion each time it
	 * moves this on, and the heading shows it plus one.
	 */
	private int currQuestionNumber = 0;
	private int totalQuestions = 0;
	private Question question;
	private QuestionSet currentQuestion = null;
	private ArrayList<QuestionSet> listQuestion = null;
	/**
	 * Passed to setOptions; nothing shown sets it to true, so each populateQuestion clears both
	 * answer arrays and the button tags.
	 */
	private boolean reviewMode = false;
	private com.altelin.ignitor.video.QuizDialog.CustomOnClickListener listener = new com.altelin.ignitor.video.QuizDialog.CustomOnClickListener();
	/**
	 * Kept for its relative path, which becomes the web view's base URL in populateQuestion.
	 */
	private QuestionPaperParser2 parser;

	/**
	 * The parser must yield at least one question set, since the first is fetched at once with
	 * get(0); views are bound later in onCreate.
	 */
	public QuizDialog(Context context, QuestionPaperParser2 parser) {
		super(context, android.R.style.Theme_Light_Panel);
		listQuestion = parser.getQuestionSets();
		currQuestionNumber = 0;
		totalQuestions = listQuestion.size();
		currentQuestion = listQuestion.get(currQuestionNumber);
		this.mContext = context;
		this.parser = parser;
	}

	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_pop_quiz_layout);
		altelinWebView = (AltelinWebView) findViewById(R.id.video_pop_question_WebView);
		altelinWebView.setWebViewClient(new WebViewClient());
		optionAText = (Button) findViewById(R.id.video_pop_A);
		optionBText = (Button) findViewById(R.id.video_pop_B);
		optionCText = (Button) findViewById(R.id.video_pop_C);
		optionDText = (Button) findViewById(R.id.video_pop_D);
		optionEText = (Button) findViewById(R.id.video_pop_E);
		optionFText = (Button) findViewById(R.id.video_pop_F);
		nextButton = (Button) findViewById(R.id.video_pop_SubmitTest);
		dialogLayout = (LinearLayout) findViewById(R.id.video_pop_dialog_layout);
		showExaplainations = (Button) findViewById(R.id.video_pop_dialog_showExplanations);
		nextQuestion = (Button) findViewById(R.id.video_pop_dialog_nextQuestion);
		tryQuestion = (Button) findViewById(R.id.video_pop_dialog_tryagainquestion);
		dialogMessage = (TextView) findViewById(R.id.video_pop_dialogMessage);
		giveUp = (Button) findViewById(R.id.video_pop_show_answers);
		resetOptions = (Button) findViewById(R.id.video_pop_reset);
		// One listener serves every button and dispatches on the view id.
		nextButton.setOnClickListener(listener);
		optionAText.setOnClickListener(listener);
		optionBText.setOnClickListener(listener);
		optionCText.setOnClickListener(listener);
		optionDText.setOnClickListener(listener);
		optionEText.setOnClickListener(listener);
		optionFText.setOnClickListener(listener);
		showExaplainations.setOnClickListener(listener);
		tryQuestion.setOnClickListener(listener);
		nextQuestion.setOnClickListener(listener);
		giveUp.setOnClickListener(listener);
		resetOptions.setOnClickListener(listener);
		// Give-up starts disabled and is re-enabled only by the try-again branch, so it can reveal
		// answers only after a wrong check and a retry.
		giveUp.setClickable(false);
		giveUp.setBackgroundResource(R.drawable.disable_style_video);
		populateQuestion();
	}

	/**
	 * Renders currentQuestion and returns the controls to the unanswered state; callers must set
	 * currentQuestion first.
	 */
	private void populateQuestion() {
		String data = getQuestionViewHtml();
		String powerChipLocation = Constants.getPowerChipLocation();
		String basePath = null;
		// Relative image or style links inside the question HTML resolve against this base: the
		// power chip folder plus the parser's relative path when a location is set, otherwise a
		// file URL built from the relative path alone.
		if (powerChipLocation != null)
			basePath = "file://" + powerChipLocation + "/"
					+ parser.getRelativePath();
		else
			basePath = "file:///" + parser.getRelativePath();
		altelinWebView.loadDataWithBaseURL(basePath, data,
				"text/html", "utf-8", "");
		// With reviewMode false this clears both answer arrays and the tags before the new
		// question can be checked.
		setOptions(reviewMode);
		nextButton.setText("Check");
		giveUp.setVisibility(View.VISIBLE);
		resetOptions.setVisibility(View.VISIBLE);
		optionAText.setClickable(true);
		optionBText.setClickable(true);
		optionCText.setClickable(true);
		optionDText.setClickable(true);
		optionEText.setClickable(true);
		optionFText.setClickable(true);
	}

	/**
	 * Acts only on the submit button id; other ids are ignored.
	 */
	public void quizClick(View v) {
		int clickId = v.getId();

		if (clickId == R.id.video_pop_SubmitTest) {
			if (currQuestionNumber == totalQuestions - 1) {
				dismiss();
			} else {
				currQuestionNumber++;
				populateQuestion();
			}
		}
	}

	/**
	 * Reveals results: hides give-up and reset, locks the option buttons, and marks each option
	 * that was chosen or is correct; untouched wrong options keep their look.
	 */
	public void diaplayCorrectAnswers() {
		giveUp.setVisibility(View.GONE);
		resetOptions.setVisibility(View.GONE);
		optionAText.setClickable(false);
		optionBText.setClickable(false);
		optionCText.setClickable(false);
		optionDText.setClickable(false);
		optionEText.setClickable(false);
		optionFText.setClickable(false);

		if (selectedAnswer[0] || correctAnswer[0]) {
			displayAnswer(optionAText, correctAnswer[0], selectedAnswer[0]);
		}
		if (selectedAnswer[1] || correctAnswer[1]) {
			displayAnswer(optionBText, correctAnswer[1], selectedAnswer[1]);
		}
		if (selectedAnswer[2] || correctAnswer[2]) {
			displayAnswer(optionCText, correctAnswer[2], selectedAnswer[2]);
		}
		if (selectedAnswer[3] || correctAnswer[3]) {
			displayAnswer(optionDText, correctAnswer[3], selectedAnswer[3]);
		}
		if (selectedAnswer[4] || correctAnswer[4]) {
			displayAnswer(optionEText, correctAnswer[4], selectedAnswer[4]);
		}
		if (selectedAnswer[5] || correctAnswer[5]) {
			displayAnswer(optionFText, correctAnswer[5], selectedAnswer[5]);
		}
	}

	/**
	 * The second argument tells whether this option is correct. A chosen option turns blue and the
	 * icon is the correct or wrong mark; e.g. chosen but not correct gives blue with the wrong
	 * icon, while correct but not chosen keeps its gray background with the correct icon.
	 */
	private void displayAnswer(Button clickedButton, boolean correctSelected,
			boolean isSelected) {
		Drawable img;
		if (isSelected == true) {
			clickedButton.setBackgroundResource(R.drawable.blue);
		}
		if (!correctSelected) {
			img = mContext.getResources()
					.getDrawable(R.drawable.quiz_wrong);

			clickedButton.setTag(null);
		} else {
			img = mContext.getResources()
					.getDrawable(R.drawable.quiz_correct);
			clickedButton.setTag(null);
		}
		clickedButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
				null);
	}

	/**
	 * A right answer offers explanations and, except on the last question, the next one; a wrong
	 * answer offers only try-again. Hiding next on the last question keeps the next-question
	 * branch from running past the list.
	 */
	public void showDialog(boolean isValid) {
		dialogLayout.setVisibility(View.VISIBLE);
		if (isValid == true) {
			dialogMessage.setText("You got this question right");
			showExaplainations.setVisibility(View.VISIBLE);
			if (currQuestionNumber == totalQuestions - 1) {
				nextQuestion.setVisibility(View.GONE);
			} else
				nextQuestion.setVisibility(View.VISIBLE);
			tryQuestion.setVisibility(View.GONE);
		} else {
			dialogMessage.setText("You got this question wrong");
			showExaplainations.setVisibility(View.GONE);
			nextQuestion.setVisibility(View.GONE);
			tryQuestion.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the option buttons' tags.
	 */
	private void clearOptionTags() {
		optionAText.setTag(null);
		optionBText.setTag(null);
		optionCText.setTag(null);
		optionDText.setTag(null);
		optionEText.setTag(null);
		optionFText.setTag(null);
	}

	/**
	 * Fits the six buttons to currentQuestion's option count: a button whose position exceeds the
	 * count is hidden, the rest get the gray background and unselected icon. E.g. 4 options leaves
	 * A–D visible and hides E and F.
	 */
	private void setOptions(boolean showCorrectSelected) {
		ArrayList<OptionData> listOptions = currentQuestion.getQuestionData()
				.getOptionList();
		// Clearing here matters because checkAttemptedAnswer only sets correctAnswer entries true
		// and never clears them.
		if (showCorrectSelected == false) {
			for (int i = 0; i < 6; i++) {
				selectedAnswer[i] = false;
				correctAnswer[i] = false;
			}
			clearOptionTags();
		}
		if (listOptions.size() < 6)
			optionFText.setVisibility(View.GONE);
		else {
			optionFText.setBackgroundResource(R.drawable.gray);
			optionFText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionFText.setVisibility(View.VISIBLE);
		}
		if (listOptions.size() < 5)
			optionEText.setVisibility(View.GONE);
		else {
			optionEText.setBackgroundResource(R.drawable.gray);
			optionEText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionEText.setVisibility(View.VISIBLE);
		}

		if (listOptions.size() < 4)
			optionDText.setVisibility(View.GONE);
		else {
			optionDText.setBackgroundResource(R.drawable.gray);
			optionDText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionDText.setVisibility(View.VISIBLE);
		}
		if (listOptions.size() < 3)
			optionCText.setVisibility(View.GONE);
		else {
			optionCText.setBackgroundResource(R.drawable.gray);
			optionCText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionCText.setVisibility(View.VISIBLE);
		}
		if (listOptions.size() < 2)
			optionBText.setVisibility(View.GONE);
		else {
			optionBText.setBackgroundResource(R.drawable.gray);
			optionBText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionBText.setVisibility(View.VISIBLE);
		}
		if (listOptions.size() < 1)
			optionAText.setVisibility(View.GONE);
		else {
			optionAText.setBackgroundResource(R.drawable.gray);
			optionAText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionAText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Builds the page for the web view: up to six options, each a table row of its tag, a period
	 * and its HTML, under an underlined heading with the one-based question number and the
	 * question HTML.
	 */
	private String getQuestionViewHtml() {
		String options = new String();
		String data = null;
		ArrayList<OptionData> opd = this.currentQuestion.getQuestionData()
				.getOptionList();
		int size = opd.size();
		// Options past the sixth are left out, matching the six buttons.
		for (int i = 0; i < size && i < 6; i++) {
			data = opd.get(i).getOptionData();
			// Forces the first paragraph of each option inline so it sits on the row beside its
			// tag: a first <p style=" gets display:inline; prepended to its style, and a first
			// bare <p> gets an inline style.
			Pattern pat = Pattern.compile("<p style=\"");
			Matcher mat = pat.matcher(data);
			data = mat.replaceFirst("<p style=\"display:inline;");
			pat = Pattern.compile("<p>");
			mat = pat.matcher(data);
			data = mat.replaceFirst("<p style=\"display:inline\">");
			// The rewritten HTML is stored back into the option, so any later render of that
			// option works on the already rewritten text.
			opd.get(i).setOptionData(data);
			Log.d("opd.get(i).setOptionData(data); " + i, "" + data);

			options += "<tr><td><span lang=\"EN-GB\" style=\"font-size:12.0pt;line-height:115%;\">"
					+ (opd.get(i).getOptionTag())
					+ ". </span>"
					+ data
					+ "</td></tr>";
			
			
		}
		Log.d("options", "" + options);

		String question = "Question ";
		if ((currQuestionNumber + 1) >= 10)
			question += ((currQuestionNumber + 1) + "").toString();
		else
			question += ("0" + (currQuestionNumber + 1)).toString();
		// The page loads jQuery scripts from the app's assets and, once ready, strips href
		// attributes from links, link tags, base tags, paragraphs, divs and spans, so content
		// links cannot navigate.
		return "<html><head><meta charset=\"utf-8\"><script type=\"text/javascript\"src=\"file:///android_asset/Mcq_Tof/js/jquery-3.4.1.min.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/Mcq_Tof/js/jquery-ui-1.8.18.custom.min.js\"></script><script type=\"text/javascript\" src=\"file:///android_asset/Mcq_Tof/js/jquery.ui.touch-punch.min.js\"></script><script type=\"text/javascript\">$(document).ready(function(){$('a').removeAttr(\"href\");$('link').removeAttr(\"href\");$('base').removeAttr(\"href\");$('p').removeAttr(\"href\");$('div').removeAttr(\"href\");$('span').removeAttr(\"href\");}); </script></head><body><table><span lang=\"EN-GB\" style=\"text-decoration:underline ;font-size:16.0pt;line-height:115%;\" > "
				+"Question" +  (currQuestionNumber+1) + ":</span>"
				+ this.currentQuestion.getQuestionData().getQuestionValue()
				+ "<br><br>" + options + "</table></body></html>";
	}

	/**
	 * Plain immutable holder: qt takes the question text, oa to od the four option strings in
	 * order, and answer the int passed in.
	 */
	public static class Question {
		public final String qt;
		public final String oa;
		public final String ob;
		public final String oc;
		public final String od;
		public final int answer;

		public Question(String question, String option1, String option2,
				String option3, String option4, int anwser) {
			this.qt = question;
			this.oa = option1;
			this.ob = option2;
			this.oc = option3;
			this.od = option4;
			this.answer = anwser;
		}
	}

	/**
	 * Flow per question: option taps toggle selections; Check grades them and opens the result
	 * panel; try-again clears the picks and enables give-up; give-up or explanations reveal
	 * answers and relabel submit Next or Exit; Next, from the submit button or the panel, advances
	 * to the next question.
	 */
	class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Button clickedButton;
			if (v.getId() == R.id.video_pop_SubmitTest) {
				Button submitButton = (Button) v;
				// The label picks the role: after populateQuestion it reads Check and grades;
				// after answers are revealed it reads Next or Exit and moves on or closes.
				if (submitButton.getText() == "Check") {
					checkAttemptedAnswer();
				} else {
					if (currQuestionNumber == totalQuestions - 1) {
						dismiss();

					} else {

						currQuestionNumber++;
						currentQuestion = listQuestion.get(currQuestionNumber);
						// Give-up is disabled again for the new question until a wrong check and a
						// retry.
						giveUp.setClickable(false);
						giveUp.setBackgroundResource(R.drawable.disable_style_video);
						populateQuestion();
					}
				}
			} else if (v.getId() == R.id.video_pop_show_answers) {
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Next");
				diaplayCorrectAnswers();
				if (currQuestionNumber == totalQuestions - 1) {
					nextButton.setText("Exit");
				}

			} else if (v.getId() == R.id.video_pop_reset) {
				resetOptions();
			} else if (v.getId() == R.id.video_pop_dialog_tryagainquestion) {
				// Retrying clears the selections but keeps correctAnswer, which still belongs to
				// the same question.
				giveUp.setClickable(true);
				giveUp.setBackgroundResource(R.drawable.enable_disable_selector_video);
				dialogLayout.setVisibility(View.GONE);
				resetOptions();

			} else if (v.getId() == R.id.video_pop_dialog_showExplanations) {
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Next");
				diaplayCorrectAnswers();
				if (currQuestionNumber == totalQuestions - 1) {
					nextButton.setText("Exit");
				}
			} else if (v.getId() == R.id.video_pop_dialog_nextQuestion) {
				// No bounds check here: showDialog hides this button on the last question.
				currQuestionNumber++;
				currentQuestion = listQuestion.get(currQuestionNumber);
				dialogLayout.setVisibility(View.GONE);
				nextButton.setText("Check");
				giveUp.setClickable(false);
				giveUp.setBackgroundResource(R.drawable.disable_style_video);
				populateQuestion();

			} else if (v.getId() == R.id.video_pop_A) {

				clickedButton = (Button) v;
				// A null tag means the option is not chosen; the tap toggles it and keeps
				// selectedAnswer[0] in step with the tag.
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[0] = true;

				} else {
					selectedAnswer[0] = false;
					enableOption(clickedButton, false);
				}
			} else if (v.getId() == R.id.video_pop_B) {
				clickedButton = (Button) v;
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[1] = true;
				} else {
					selectedAnswer[1] = false;
					enableOption(clickedButton, false);
				}

			} else if (v.getId() == R.id.video_pop_C) {
				clickedButton = (Button) v;
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[2] = true;
				} else {
					selectedAnswer[2] = false;
					enableOption(clickedButton, false);
				}

			} else if (v.getId() == R.id.video_pop_D) {
				clickedButton = (Button) v;
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[3] = true;
				} else {
					selectedAnswer[3] = false;
					enableOption(clickedButton, false);
				}
			} else if (v.getId() == R.id.video_pop_E) {
				clickedButton = (Button) v;
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[4] = true;
				} else {
					selectedAnswer[4] = false;
					enableOption(clickedButton, false);
				}
			} else if (v.getId() == R.id.video_pop_F) {
				clickedButton = (Button) v;
				if (clickedButton.getTag() == null) {
					enableOption(clickedButton, true);
					selectedAnswer[5] = true;
				} else {
					selectedAnswer[5] = false;
					enableOption(clickedButton, false);
				}
			}
		}

		/**
		 * Clears the selections, their icons and the button tags.
		 */
		private void resetOptions() {
			// correctAnswer is left as is, and visibility is not touched, so hidden options stay
			// hidden.
			for (int i = 0; i < 6; i++) {
				selectedAnswer[i] = false;
			}
			clearOptionTags();
			optionFText.setBackgroundResource(R.drawable.gray);
			optionFText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionEText.setBackgroundResource(R.drawable.gray);
			optionEText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionDText.setBackgroundResource(R.drawable.gray);
			optionDText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionCText.setBackgroundResource(R.drawable.gray);
			optionCText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionBText.setBackgroundResource(R.drawable.gray);
			optionBText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
			optionAText.setBackgroundResource(R.drawable.gray);
			optionAText.setCompoundDrawablesWithIntrinsicBounds(mContext
					.getResources().getDrawable(R.drawable.unselected_video),
					null, null, null);
		}

		/**
		 * Grades the current selection against the answer string, a comma-separated list of option
		 * ids.
		 */
		private void checkAttemptedAnswer() {
			String currentAnswer = currentQuestion.getAnswer();
			Log.e("Quiz Dialog", "======================" + currentAnswer);
			String[] answers = currentAnswer.split(",");
			ArrayList<OptionData> option = currentQuestion.getQuestionData()
					.getOptionList();
			// Two cursors: j walks the options, i the listed ids, and i moves on only on a
			// case-insensitive match, so ids must be listed in option order. E.g. options a,b,c,d
			// with answer "b,d" marks indices 1 and 3; "d,b" marks only 3, as b is sought after it
			// is passed. Spaces are not trimmed.
			for (int i = 0, j = 0; j < option.size() && j < correctAnswer.length && i < answers.length; j++) {
				if (answers[i].equalsIgnoreCase(option.get(j).getOptionId())) {
					correctAnswer[j] = true;
					i++;
				}
			}
			// The answer counts as right only if the chosen set equals the correct set exactly: a
			// missed correct option or an extra chosen one both fail.
			boolean answer = true;
			for (int i = 0; i < 6; i++) {
				Log.e("QD", "-----------------" + correctAnswer[i] + ":::"
						+ selectedAnswer[i]);

				if (correctAnswer[i] == true) {
					if (selectedAnswer[i] == false) {
						answer = false;
						break;
					}
				} else {
					if (correctAnswer[i] == false && selectedAnswer[i] == true) {
						answer = false;
						break;
					}
				}
			}
			Log.e("QD", "--------------answer---" + answer);
			showDialog(answer);

		}

		/**
		 * Sets the selected or unselected icon and the tag the option handlers read as the
		 * selection state; the background is reset to gray either way.
		 */
		private void enableOption(Button clickedButton, boolean setEnable) {

			clickedButton.setBackgroundResource(R.drawable.gray);
			Drawable img;
			if (setEnable == true) {
				img = mContext.getResources()
						.getDrawable(R.drawable.selected);

				clickedButton.setTag("true");
			} else {
				img = mContext.getResources()
						.getDrawable(R.drawable.unselected_video);
				clickedButton.setTag(null);
			}
			clickedButton.setCompoundDrawablesWithIntrinsicBounds(img, null,
					null, null);
		}
	}

}
