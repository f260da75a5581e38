package com.altelin.common.app.assessment;
import android.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.TestHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs the assessment screen. It handles question navigation, section guideline pages shown
 * between sections, option buttons, the details panel and submission.
 */
public class AssessmentFrameworkFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	/**
	 * Epoch milliseconds when the current question was shown. 0 means not started, which blocks
	 * navigation away from it.
	 */
	public long startQuestionTime = 0;

	protected static ArrayList<Section> sectionsList;

	protected Spinner spinnerSections;
	protected LinearLayout indexQuestionsLayout;
	protected ImageButton gotoPrevQues;
	protected ImageButton gotoNextQues;
	protected WebView webViewSectionGuideLines;
	protected ImageButton btnNext;
	protected ImageButton btnPrev;

	protected ImageButton mSubmitButtonExpander;
	protected AltelinWebView webView;
	protected int totalQuestions = 0;

	private ImageButton testInstructionsButton;
	private LinearLayout mTestDetailsTextView;
	private boolean isTestDetailsExpanded;

	View examView;
	HintsSubmitDialog newHintsSubmitDialog;
	IAssessmentHandler handler;

	QuestionSet questionSet;
	// Index of the question currently shown
	protected int currentQuestionIndex = 0;
	int questionFormatType = -1;

	protected boolean indexLayoutButtonClicked = false;

	public boolean mathJaxLoaded = false;

	private InputMethodManager inputMethodManager;
	/**
	 * Keyed by question index, not by child position in indexQuestionsLayout, which also holds
	 * guideline buttons.
	 */
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();

	/**
	 * Tag attached to each index button, describing its place in the section and guideline layout.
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

	/**
	 * True while a section guidelines page is shown in place of a question.
	 */
	protected boolean presentQuestionIndexButtonGuideLines = false;
	/**
	 * True while the instruction page is open. Navigation clicks close it first.
	 */
	protected boolean presentQuestionIndexButtonGuideLines1 = false;
	/**
	 * Child position in indexQuestionsLayout of the highlighted guideline button, or -1 before any
	 * has been shown.
	 */
	protected int lastGuideIndexButtonClicked = -1;

	@Override
	public void onClick(View v) {
		int presentTime = 0;
		int currentQuestionId = v.getId();
		int id = v.getId();
		// All clicks are ignored until MathJax reports it has loaded.
		if (!mathJaxLoaded) {
			return;
		}
		if (id == R.id.hints) {
			showHintsDialog();
			return;
		}
		if (id == R.id.SubmitTest_container) {
			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
				return;
			}
			// On the last question, this button submits instead of advancing. It is ignored while
			// the hints/submit dialog is already open.
			if(currentQuestionIndex + 1 == totalQuestions) {
				if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) return;
				submitHere(true);
				return;
			}
			indexLayoutButtonClicked = true;
			QuestionIndexTag qiTag = null;
			QuestionIndexTag qiTagNext = null;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);

			qiTag = (QuestionIndexTag) buttonView.getTag();
			if(currentQuestionIndex + 1 != totalQuestions) {
				// The index strip interleaves guideline buttons with question buttons, so the next
				// child is offset by the guideline buttons before this question. For example,
				// question 4 with two guideline buttons ahead of it gives child 7.
				qiTagNext = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1).getTag();
			}

			// Moving past the last question of a section whose next section has guidelines shows
			// those guidelines first, instead of the next question.
			if(qiTag.endOfSection && qiTagNext!=null && qiTagNext.isGuideLines && !presentQuestionIndexButtonGuideLines){ //Present GuideLines Page
				if (!presentQuestionIndexButtonGuideLines) {
					if (startQuestionTime > 0) {
						long endQuestionTime = System.currentTimeMillis();
						// Dividing by 1000D and casting truncates toward zero, so 1999 ms counts
						// as 1 second and 999 ms counts as 0.
						presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
					}
					// A question must stay on screen for at least one whole second before leaving
					// it. While startQuestionTime is 0, presentTime stays 0, so navigation is
					// refused until the question timer has started.
					if (presentTime < 1) {
						return;
					}
				}
				presentQuestionIndexButtonGuideLines = true;
				hideOptionsGuideLines();
				setIndexButtonDefault(currentQuestionIndex);
				// The answer must be saved here, because the question view is replaced by the
				// guidelines page and the answer is not saved on the way back.
				saveAttemptedAnswer((RelativeLayout) buttonView, 0);
				Section sec = sectionsList.get(qiTagNext.sectionListPosition);
				String sectionName = sec.get_section_name();
				// Adds the "Section " prefix unless the name already starts with it, ignoring
				// case, so it is never doubled.
				if(!sectionName.toLowerCase().startsWith("section")){
					sectionName = "Section " + sectionName;
				}
				// Positions are stored zero-based and shown one-based, so a section covering 0 to
				// 9 reads "1 - 10".
				String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
						"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
						sectionName+": "+(sec.getSectionStartIndex()+1) + " - " + (sec.getSectionEndIndex()+1)
						+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
				webViewSectionGuideLines.setVisibility(View.VISIBLE);
				// The asset base URL lets relative references in the guideline HTML load from the
				// Mcq_Tof asset folder.
				webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
						"text/html", "utf-8", null);
				setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1));
				// This remembers the child position of the highlighted guideline button, so its
				// highlight can be cleared when the page is left.
				lastGuideIndexButtonClicked = currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1;
				scrollHorizontalScroll(lastGuideIndexButtonClicked);
				return;
			}
			// The minimum-time check is skipped when a guidelines page is showing, because no
			// question timer applies to it.
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			unhideOptionsGuideLines();
			drawNextQuestion();
			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();
			if(presentQuestionIndexButtonGuideLines) {
				// Leaving a guidelines page returns its index button to the default look.
				setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
			}
			presentQuestionIndexButtonGuideLines = false;
		}

		else if (id == R.id.prevQuestion || id == R.id.prev_Question_Btn) {

			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			if(presentQuestionIndexButtonGuideLines){
				// When a guidelines page is showing, lastGuideIndexButtonClicked points at its
				// button. If that section starts at question 0, there is nothing before it.
				QuestionIndexTag qiTag = (QuestionIndexTag) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked).getTag();
				if(qiTag.startSectionIndex == 0){
					return;
				}
			}
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);

			indexLayoutButtonClicked = true;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
			drawPreviousQuestion();

			btnNext.setClickable(true);
			gotoNextQues.setClickable(true);
			if(currentQuestionIndex == 0){
				btnPrev.setClickable(false);
				gotoPrevQues.setClickable(false);

			}else{
				btnPrev.setClickable(true);
				gotoPrevQues.setClickable(true);

			}

			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();

			presentQuestionIndexButtonGuideLines = false;
			if (Constants.BUILD_NAME == BuildName.CENGAGE){
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.nextQuestion || id == R.id.next_Question_Btn) {
			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			if (!presentQuestionIndexButtonGuideLines) {
				if (startQuestionTime > 0) {
					long endQuestionTime = System.currentTimeMillis();
					presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
				}
				if (presentTime < 1) {
					return;
				}
			}
			indexLayoutButtonClicked = true;
			QuestionIndexTag qiTag = null;
			QuestionIndexTag qiTagNext = null;
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);

			qiTag = (QuestionIndexTag) buttonView.getTag();
			if(currentQuestionIndex + 1 != totalQuestions) {
				qiTagNext = (QuestionIndexTag) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1).getTag();
			}

			if(qiTag.endOfSection && qiTagNext!=null && qiTagNext.isGuideLines && !presentQuestionIndexButtonGuideLines){ //Next section guide lines present: present GuideLines Page
				presentQuestionIndexButtonGuideLines = true;
				hideOptionsGuideLines();
				setIndexButtonDefault(currentQuestionIndex);
				saveAttemptedAnswer((RelativeLayout) buttonView, 0);
				Section sec = sectionsList.get(qiTagNext.sectionListPosition);
				String sectionName = sec.get_section_name();
				if(!sectionName.toLowerCase().startsWith("section")){
					sectionName = "Section " + sectionName;
				}

				// Here the item at getSectionEndIndex() - 1 is taken as the section's last
				// question. Its display name is used instead of a number.
				String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
						"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
						sectionName+": "+
						((QuestionSet) handler.getQuestionData().get(sec.getSectionStartIndex())).getIndexDisplayName() + " - " +
						((QuestionSet) handler.getQuestionData().get(sec.getSectionEndIndex() - 1)).getIndexDisplayName()
						+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
				webViewSectionGuideLines.setVisibility(View.VISIBLE);
				webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
						"text/html", "utf-8", null);
				setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1));
				lastGuideIndexButtonClicked = currentQuestionIndex + qiTag.noOfGuideLinesButtons + 1;
				scrollHorizontalScroll(lastGuideIndexButtonClicked);

				// The spinner and title are only changed when the section actually differs, so the
				// current selection is not re-applied.
				if(spinnerSections.getSelectedItemPosition() != qiTagNext.sectionListPosition){
					spinnerSections.setSelection(qiTagNext.sectionListPosition);
					((TextView)( examView.findViewById(R.id.topic_name))).setText(sectionName);
				}
			} else {
				unhideOptionsGuideLines();

				drawNextQuestion();
				btnPrev.setClickable(true);
				gotoPrevQues.setClickable(true);
				if ((currentQuestionIndex + 1) == totalQuestions){
					btnNext.setClickable(false);
					gotoNextQues.setClickable(false);
				}else{
					btnNext.setClickable(true);
					gotoNextQues.setClickable(true);
				}

				navigateQuestions(currentQuestionIndex, buttonView);

				scrollHorizontalScroll();

				if (presentQuestionIndexButtonGuideLines) {
					setIndexButtonDefault((RelativeLayout) indexQuestionsLayout
							.getChildAt(lastGuideIndexButtonClicked));
				}
				presentQuestionIndexButtonGuideLines = false;
			}
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.flag) {
			View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
			onFlagButtonClicked(questionSet);
			navigateQuestions(currentQuestionIndex, buttonView);
			scrollHorizontalScroll();

		} else if (id == R.id.A) {
			onOptionButtonClick(v);
		} else if (id == R.id.B) {
			onOptionButtonClick(v);

		} else if (id == R.id.C) {
			onOptionButtonClick(v);
		} else if (id == R.id.D) {
			onOptionButtonClick(v);
		} else if (id == R.id.E) {
			onOptionButtonClick(v);
		} else if (id == R.id.F) {
			onOptionButtonClick(v);
		} else if (id == R.id.reset) {
			// MTF and FIB answers live in the web page, so its script resets them. Other formats
			// use option checkboxes.
			String questionFormatType = questionSet.getQuestionFormatType();
			if (questionFormatType.equalsIgnoreCase("MTF")
					|| questionFormatType.equalsIgnoreCase("FIB")) {
				webView.loadUrl("javascript:reset()");
			} else {
				clearCheckBoxOptions();
			}
		} else if (id == R.id.test_disp_mod_test_details_pause) {
			pauseTest();
		} else if (id == R.id.test_disp_mod_test_details_final_submit) {
			submit(true);
		} else if (id == R.id.test_disp_mod_test_details_back) {
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
			testInstructionsButton.setImageResource(R.drawable.info_icon);
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}else{
				mTestDetailsTextView.setVisibility(View.GONE);
			}
			isTestDetailsExpanded = false;
			mSubmitButtonExpander
					.setImageResource(R.drawable.test_details);
		} else if (id == R.id.test_disp_mod_test_details_submit_button) {
			// Non-objective tests submit directly. Objective tests first close the instructions
			// and go through submitHere.
			if (!((TestHandler)handler).isObjective()) {
				submit(true);
			} else {
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				submitHere(true);
			}
		} else if (id == R.id.instruction_homescreen_startTest) {
			toggleInstructionPage();
		} else {

			if(presentQuestionIndexButtonGuideLines1){
				toggleInstructionPage();
			}
			// Any other view id in 0..getTotalQuestions() (inclusive) is treated as a question
			// index button whose id is its question index.
			if (currentQuestionId >= 0
					&& currentQuestionId <= handler.getParser().getTotalQuestions()) {

				if (currentQuestionId == 0) {
					gotoPrevQues.setClickable(false);
					btnPrev.setClickable(false);

				} else {
					gotoPrevQues.setClickable(true);
					btnPrev.setClickable(true);
				}

				// The last question is totalQuestions - 1, so next is disabled there.
				if (currentQuestionId == totalQuestions-1) {
					gotoNextQues.setClickable(false);
					btnNext.setClickable(false);
				} else {
					gotoNextQues.setClickable(true);
					btnNext.setClickable(true);
				}


				examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(
						View.GONE);
				examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
				examView.findViewById(R.id.instructions_WebView_container).setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);

				if (!presentQuestionIndexButtonGuideLines) {
					if (startQuestionTime > 0) {
						long endQuestionTime = System.currentTimeMillis();
						presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
					}
					if (presentTime < 1) {
						return;
					}
				}
				unhideOptionsGuideLines();

				indexLayoutButtonClicked = true;
				View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex);
				setIndexButtonDefault(currentQuestionIndex);
				// The previous question's button is fetched before this call, because
				// currentQuestionIndex may change to the clicked question.
				onIndexButtonClicked(currentQuestionId, v, 0);
				navigateQuestions(currentQuestionId, buttonView);
				if(presentQuestionIndexButtonGuideLines) {
					buttonView = (RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked);
					setIndexButtonDefault((RelativeLayout) buttonView);
				}
				presentQuestionIndexButtonGuideLines = false;
			}else if(v.getTag()!=null && v.getTag() instanceof QuestionIndexTag){

				QuestionIndexTag qiTag = (QuestionIndexTag) v.getTag();

				inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);


				// Opening a section's guidelines swaps the question timer for that section's
				// instruction timer.
				stopInstructionTimer();
				stopQuestionTimer();
				startInstructionTimer(qiTag.sectionListPosition);
				View buttonView = tempQuestionIndexButtons.get(currentQuestionIndex); //previous question button view.

				if(qiTag.isGuideLines){
					hideOptionsGuideLines();
					Log.e("asd",":::::::::::::::"+presentQuestionIndexButtonGuideLines+"::lastguideindex::"+lastGuideIndexButtonClicked+"::currentquestionindex::"+currentQuestionIndex+"::section:"+qiTag.sectionListPosition);
					// When moving from one guidelines page to another, only the old highlight is
					// cleared. There is no question answer to save and no minimum time to enforce.
					if(presentQuestionIndexButtonGuideLines){
						setIndexButtonDefault((RelativeLayout) indexQuestionsLayout.getChildAt(lastGuideIndexButtonClicked));
					}else{
						if(!presentQuestionIndexButtonGuideLines) {
							if (startQuestionTime > 0) {
								long endQuestionTime = System.currentTimeMillis();
								presentTime = (int) ((endQuestionTime - startQuestionTime) / 1000D);
							}
							if (presentTime < 1) {
								return;
							}
						}
						setIndexButtonDefault(currentQuestionIndex); //Set default color for previous button
						saveAttemptedAnswer((RelativeLayout) buttonView, 0); //Save previous attempted answer.
					}
					Section sec = sectionsList.get(qiTag.sectionListPosition);
					String sectionName = sec.get_section_name();
					if(!sectionName.toLowerCase().startsWith("section")){
						sectionName = "Section " + sectionName;
					}
					QuestionSet s = (QuestionSet) handler.getQuestionData().get(sec.getSectionStartIndex());
					QuestionSet q = (QuestionSet) handler.getQuestionData().get(sec.getSectionEndIndex() - 1);

					String guideLines = "<html><body><div style='border-bottom-style:solid;border-bottom-width:1px;border-bottom-color:#dfdfdf;" +
							"width:100%;margin-top:10px;margin-bottom:10px;'><b style='font-size:22px;'>" +
							sectionName+": "
								+s.getIndexDisplayName() + " - "+
								q.getIndexDisplayName()
								+ "</b>" + "<br>" + sec.getGuideLines() + "</div>" + "</body></html>";
					webViewSectionGuideLines.setVisibility(View.VISIBLE);
					webViewSectionGuideLines.loadDataWithBaseURL("file:///android_asset/Mcq_Tof", guideLines,
							"text/html", "utf-8", null);
					presentQuestionIndexButtonGuideLines = true;
					setIndexButtonHighlight((RelativeLayout) indexQuestionsLayout.getChildAt(qiTag.guideLinesButtonPosition));
					lastGuideIndexButtonClicked = qiTag.guideLinesButtonPosition;

					int spinnerPosition = spinnerSections.getSelectedItemPosition();
					btnNext.setClickable(true);
					gotoNextQues.setClickable(true);
					// Previous is disabled only while the spinner is on the first section. The
					// spinner is read before it is moved to this section below.
					if(spinnerPosition == 0){
						btnPrev.setClickable(false);
						gotoPrevQues.setClickable(false);

					}else{
						btnPrev.setClickable(true);
						gotoPrevQues.setClickable(true);
					}

					if(spinnerPosition != qiTag.sectionListPosition){
						spinnerSections.setSelection(qiTag.sectionListPosition);
						((TextView)( examView.findViewById(R.id.topic_name))).setText(sectionName);
					}
				}

			}
			if (Constants.BUILD_NAME == BuildName.CENGAGE) {
				mTestDetailsTextView.setVisibility(View.VISIBLE);
			}
		}
	}

}
