package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.common.app.assessment.handlers.QuizHandler;
import com.altelin.ignitor.assessment.api.OptionData;
import com.altelin.ignitor.assessment.api.QuestionSet;
import java.util.HashMap;

public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener,
		HintsSubmitDialog.DialogCommInterface {

	private String versionNumber;
	public MCQHandler tempHandler;
	int inflaterScrollWidth = 0, inflaterScrollHeight = 0;
	View examView;
	protected AltelinWebView webView;
	protected Button btnSubmit;
	protected RelativeLayout option1, option2, option3, option4, option5,
			option6;
	private ImageButton testInstructionsButton;
	protected Context mContext;
	private Activity mActivity;
	protected LinearLayout indexQuestionsLayout;
	protected HorizontalScrollView inflaterScrollView;
	protected int currentQuestionIndex = 0;
	String answerdString = new String();
	int questionFormatType = -1;
	boolean c1Selected = false, c2Selected = false, c3Selected = false,
			c4Selected = false, c5Selected = false, c6Selected = false;
	protected boolean isDragMode = false;
	protected boolean isPausedAllowed = false;
	public boolean mathJaxLoaded = false;
	public boolean containerLoadTimeOut = false;
	QuestionSet questionSet;
	IAssessmentHandler handler;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();

	protected boolean presentQuestionIndexButtonGuideLines1 = false;

	public String themeColor2 = "#3bade2";

	/**
	 * Builds the answer from a flag array where 1 marks a chosen option and the array index is the
	 * option position. Version "1.0" maps index to a letter (0 gives 'A', 2 gives 'C'). Version
	 * "2.0" uses the option id at the same index in the option list. Any other version appends
	 * nothing and yields "0".
	 */
	public String constructAnswerStringMCQTOF(int[] SelectedMCQ)
			throws NullPointerException {
		answerdString = new String();
		for (int i = 0; i < SelectedMCQ.length; i++) {
			if (SelectedMCQ[i] == 1) {
				if (versionNumber
						.equalsIgnoreCase("1.0"))
					answerdString += ((char) (i + 65)) + ",";
				else if (versionNumber
						.equalsIgnoreCase("2.0")) {
					answerdString += ((OptionData) questionSet.getQuestionData()
							.getOptionList().get(i)).getOptionId() + ",";
				}
			}

		}
		return tokenize(answerdString);
	}

	/**
	 * Same encoding as constructAnswerStringMCQTOF, but read from the six selection flags. Options
	 * are checked in fixed order 1 to 6, so the result is always in option order, e.g. options 3
	 * and 1 chosen give "A,C" under "1.0".
	 */
	public String constructAnswerString() throws NullPointerException {
		answerdString = new String();
		if (c1Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "A,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(0)).getOptionId()
						+ ",";
			}

		}
		if (c2Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "B,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(1)).getOptionId()
						+ ",";
			}

		}
		if (c3Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "C,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(2)).getOptionId()
						+ ",";
			}

		}
		if (c4Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "D,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(3)).getOptionId()
						+ ",";
			}

		}
		if (c5Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "E,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(4)).getOptionId()
						+ ",";
			}

		}
		if (c6Selected) {
			if (versionNumber.equalsIgnoreCase("1.0"))
				answerdString += "F,";
			else if (versionNumber
					.equalsIgnoreCase("2.0")) {
				answerdString += ((OptionData) questionSet.getQuestionData().getOptionList()
						.get(5)).getOptionId()
						+ ",";
			}

		}

		return tokenize(answerdString);
	}

	/**
	 * Drops the trailing comma left by the answer builders, e.g. "A,C," becomes "A,C". An empty
	 * input returns "0", which callers treat as "nothing selected".
	 */
	String tokenize(String answerString) throws NullPointerException {
		int answerLength = answerString.length();
		if (!answerString.isEmpty()) {
			return answerString.substring(0, answerLength - 1);
		}
		return "0";
	}

	/**
	 * Method to handle Option Buttons' click events
	 * 
	 * @param view
	 *            which is attempted
	 */
	protected void onOptionButtonClick(View view) {

		// Multiple selection needs both the handler and the question set to allow it. True/false
		// questions are always single choice.
		boolean isMulipleSelect = handler.getIsMultipleSelect();

		if (!questionSet.multiple_choice) {
			isMulipleSelect = questionSet.multiple_choice;
		}

		if (questionSet != null && questionSet.getQuestionFormatType() != null
				&& questionSet.getQuestionFormatType().equalsIgnoreCase("TOF")) {

			isMulipleSelect = false;
		}

		if (view == option1) {
			// Clicking a selected option deselects it. For a quiz, if that leaves no option chosen
			// ("0"), the submit button is greyed out and made unclickable.
			if (c1Selected) {
				disableOption1();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {

						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption1();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option2) {
			if (c2Selected) {
				disableOption2();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}

			} else {
				enableOption2();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor(themeColor2));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption3();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option3) {
			if (c3Selected) {
				disableOption3();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption3();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption4();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option4) {
			if (c4Selected) {
				disableOption4();
				if (handler != null && handler instanceof QuizHandler) {
					if (constructAnswerString() == null
							|| constructAnswerString().isEmpty()
							|| constructAnswerString().equalsIgnoreCase("0")) {
						examView.findViewById(R.id.SubmitTest_container)
								.setBackgroundColor(
										getResources().getColor(
												R.color.disable_color));
						btnSubmit.setClickable(false);
					}
				}
			} else {
				enableOption4();
				if (handler != null && handler instanceof QuizHandler) {
					btnSubmit.setTextColor(Color.WHITE);
					btnSubmit.setCompoundDrawablesWithIntrinsicBounds(null,
							null, getResources().getDrawable(
									R.drawable.arrow_quiz_enabled), null);
					examView.findViewById(R.id.SubmitTest_container)
							.setBackgroundColor(Color.parseColor("#13b4d7"));
					btnSubmit.setClickable(true);
				}
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption5();
					disableOption6();
				}
			}
		} else if (view == option5) {
			if (c5Selected) {
				disableOption5();
			} else {
				enableOption5();
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption6();
				}
			}
		} else if (view == option6) {
			if (c6Selected) {
				disableOption6();
			} else {
				enableOption6();
				if (!isMulipleSelect) {
					disableOption1();
					disableOption2();
					disableOption3();
					disableOption4();
					disableOption5();
				}
			}
		}
	}

	/**
	 * Each option layout must have a TextView at child index 1. Selection state lives in the
	 * matching cNSelected flag, which the answer builders read.
	 */
	private void enableOption6() {
		c6Selected = true;
		option6.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option6.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption5() {
		c5Selected = true;
		option5.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option5.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption4() {
		c4Selected = true;
		option4.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option4.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption3() {
		c3Selected = true;
		option3.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option3.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption2() {
		c2Selected = true;
		option2.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option2.getChildAt(1)).setTextColor(Color.WHITE);
	}

	private void enableOption1() {
		c1Selected = true;
		option1.setBackgroundResource(R.drawable.active_option_button);
		((TextView) option1.getChildAt(1)).setTextColor(Color.WHITE);
	}

	/**
	 * Clearing an option also hides its child at index 0. Selecting never shows that child again.
	 */
	private void disableOption1() {
		c1Selected = false;
		option1.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option1.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option1.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption6() {
		c6Selected = false;
		option6.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option6.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option6.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption5() {
		c5Selected = false;
		option5.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option5.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option5.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption4() {
		c4Selected = false;
		option4.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option4.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option4.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption3() {
		c3Selected = false;
		option3.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option3.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option3.getChildAt(0).setVisibility(View.GONE);
	}

	private void disableOption2() {
		c2Selected = false;
		option2.setBackgroundResource(R.drawable.nonactive_option_button);
		((TextView) option2.getChildAt(1))
				.setTextColor(getResources().getColor(R.color.test_option_highlight));
		option2.getChildAt(0).setVisibility(View.GONE);
	}

	/**
	 * Centres the button for currentQuestionIndex in the index strip. That index must have an
	 * entry in tempQuestionIndexButtons whose tag is a QuestionIndexTag. The first child's size
	 * stands in for every button's size. Example: left 300, button width 60, view width 400 gives
	 * scrollX 330 - 200 = 130. HorizontalScrollView.scrollTo clamps out-of-range values, so a
	 * negative result scrolls to the start.
	 */
	protected void scrollHorizontalScroll() {
		final RelativeLayout v = (RelativeLayout) indexQuestionsLayout
				.getChildAt(0);
		int buttonWidth = v.getWidth();
		int buttonHeight = v.getHeight();
		View currentButton = tempQuestionIndexButtons.get(currentQuestionIndex);
		QuestionIndexTag tag = (QuestionIndexTag) currentButton.getTag();
		inflaterScrollWidth = currentButton.getLeft() + (buttonWidth / 2);

		inflaterScrollHeight = (currentQuestionIndex + tag.noOfGuideLinesButtons)
				* buttonHeight;

		// centre the current index button horizontally
		int scrollX = inflaterScrollWidth
				- (inflaterScrollView.getWidth() / 2);
		int scrollY = inflaterScrollHeight;
		inflaterScrollView.scrollTo(scrollX, 0);

	}

	/**
	 * Same centring as above, but for the child at buttonPosition, so no tag lookup is needed.
	 */
	protected void scrollHorizontalScroll(int buttonPosition) {
		final RelativeLayout v = (RelativeLayout) indexQuestionsLayout
				.getChildAt(buttonPosition);
		int buttonWidth = v.getWidth();
		int buttonHeight = v.getHeight();
		inflaterScrollWidth = v.getLeft() + (buttonWidth / 2);
		inflaterScrollHeight = (buttonPosition) * buttonHeight;

		int scrollX = inflaterScrollWidth
				- (inflaterScrollView.getWidth() / 2);
		int scrollY = inflaterScrollHeight;
		inflaterScrollView.scrollTo(scrollX, 0);

	}

	/**
	 * Tag attached to each question index button. It records section bounds and guideline-button
	 * counts used when positioning the strip.
	 */
	class QuestionIndexTag {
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
	 * Returns false so the gesture is never consumed and other handlers still see it.
	 */
	public boolean onScroll(MotionEvent startEvent, MotionEvent moveEvent,
			float distanceX, float distanceY) {
		if (isDragMode) {
			((ViewFlipper) examView.findViewById(R.id.questionsLayout))
					.scrollBy((int) distanceX, (int) distanceY);
		}
		return false;
	}

	/**
	 * Time-out always forces a full submission.
	 */
	public void isTimeUp() {
		submit(true);
	}

	/**
	 * Back-press style handling: an open instructions panel or details panel is closed first and
	 * nothing is submitted. Only a later call reaches the submit logic.
	 */
	public void submitHere(final boolean fullSubmit) {
		if (examView != null) {
			if (examView.findViewById(R.id.instructions_WebView_container)
					.getVisibility() == View.VISIBLE) {
				if (presentQuestionIndexButtonGuideLines1) {
					presentQuestionIndexButtonGuideLines1 = false;
				}
				examView.findViewById(R.id.instructions_WebView_container)
						.setVisibility(View.GONE);
				testInstructionsButton.setImageResource(R.drawable.info_icon);
				webView.setVisibility(View.VISIBLE);
				return;
			}
		}

		if (examView != null
				&& examView.findViewById(R.id.test_disp_mod_test_details_container)
						.getVisibility() == View.VISIBLE) {
			examView.findViewById(R.id.test_disp_mod_test_details_container).setVisibility(View.GONE);
			examView.findViewById(R.id.title).setVisibility(View.VISIBLE);
			return;
		}

		Log.e("AFA", "subit hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee"
				+ mathJaxLoaded);
		// Submitting requires a test handler and a loaded MathJax page. If instead the container
		// timed out, the test is shut down.
		if (handler.isTest() && mathJaxLoaded) {
			if (fullSubmit) {

				String questionFormatType = questionSet
						.getQuestionFormatType();

				if (questionFormatType.equalsIgnoreCase("MCQ")
						|| questionFormatType.equalsIgnoreCase("TOF")) {

					Log.d("constructAnswerString", "MCQTOF");

					String answerString = constructAnswerString();

					// In mode 1 the current answer is saved under a 1-based key, e.g. question
					// index 0 is stored as "qno_1". commit() writes synchronously, before the
					// dialog appears.
					if (handler.getMode() == 1) {

						SharedPreferences sharedPreferences = mActivity
								.getSharedPreferences("assessment_recentstate",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor spEditor = sharedPreferences
								.edit();
						spEditor.putString(
								"qno_" + (currentQuestionIndex + 1),
								answerString);
						spEditor.commit();
					}

				} else if (questionFormatType.equalsIgnoreCase("FIB")) {
					// Fill-in-the-blank answers live in the web page, so they are pulled from
					// JavaScript rather than from the option flags.
					tempHandler.getAttemptedAnswersFromJS();

				}

				showSubmitDialog(fullSubmit);
			} else {
				String answerString = constructAnswerString();

				if (handler.getMode() == 1) {

					SharedPreferences sharedPreferences = mActivity
							.getSharedPreferences("assessment_recentstate",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor spEditor = sharedPreferences
							.edit();
					spEditor.putString("qno_" + (currentQuestionIndex + 1),
							answerString);
					spEditor.commit();
				}

				// A partial submit records the current answer with the flag false before showing
				// the dialog.
				questionSet.setAttemptedAnswer(answerString, false);
				showSubmitDialog(fullSubmit);
			}
		} else if (handler.isTest() && containerLoadTimeOut) {
			if (mActivity != null) {
				// The shutdown runs on the UI thread because it shows a Toast, touches the WebView
				// and finishes the activity.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingProgressDialog();
						Toast.makeText(mActivity,
								"Test container not loaded. Please re-launch the test",
								Toast.LENGTH_LONG).show();

						try {
							Intent serviceIntent = new Intent(mContext
									.getApplicationContext(),
									TestOnFrontService.class);

							// The extra tells TestOnFrontService to stop rather than start work.
							serviceIntent.putExtra("stop_service", true);
							mContext.startService(serviceIntent);

							stopWebViewLoading();
							((AssessmentApplicationActivity) mActivity)
									.releaseWakeLock();
							mActivity.finish();
						} catch (Exception e) {
						}

					}
				});
			}
		}
	}

	/**
	 * Dialog type 2 is used only when pausing is allowed and the handler is in mode 1. Every other
	 * case uses type 1.
	 */
	private void showSubmitDialog(boolean fullSubmit) {
		if (isPausedAllowed) {
			if (isPausedAllowed && handler.getMode() == 1) {
				showHintsSubmitDialog(2, fullSubmit);
			} else {
				showHintsSubmitDialog(1, fullSubmit);
			}
		} else {
			showHintsSubmitDialog(1, fullSubmit);
		}
	}

	@Override
	public void submit(boolean fullSubmit) throws NullPointerException {
		// Results are submitted only when a device id is available. Otherwise the user is asked to
		// sign in again and nothing is submitted.
		if (DeviceUtils.getAltelinID(mContext, "AssessmentApplication 1") != null) {
			
			submitFully(fullSubmit);
			
		} else {
			Toast.makeText(mContext, "Please sign-in again for the test results", Toast.LENGTH_LONG).show();
		}

	}

}
