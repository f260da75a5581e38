package com.altelin.common.app.assessment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c3.e1.w0.AltelinWebView;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.Utils;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;
import com.altelin.ignitor.assessment.api.Section;
import java.util.ArrayList;
import java.util.HashMap;

public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, HintsSubmitDialog.DialogCommInterface {

	/**
	 * Static, so every instance shares the same section list.
	 */
	protected static ArrayList<Section> sectionsList;
	public MCQHandler tempHandler;
	public CountDownTimer timerCountDown;
	public long startQuestionTime = 0, startInstructionTime = 0;
	public Boolean isQuestionTimerRunning = false;
	public boolean webViewLoadingStopped = false;
	public boolean isFirstAttempt = true;
	protected int totalQuestions = 0;
	protected int currentQuestionIndex = 0;
	protected Context mContext;
	protected AltelinWebView webView, webViewDaD;
	protected HashMap<Integer, View> tempQuestionIndexButtons = new HashMap<Integer, View>();
	protected boolean presentQuestionIndexButtonGuideLines = false;
	IAssessmentHandler handler;
	AssessmentHandler.JSHandler handlerJS;
	View examView;
	QuestionSet questionSet;
	/**
	 * -1 means the remaining time has not been read yet; 0 means the limit has already passed.
	 */
	long timeLeftAtStart = -1;
	int timeTaken = 0;
	int sectionIndex = 0, sectionsLength = 0;
	private int[] timeSpentOnSectionInstructions;
	HintsSubmitDialog newHintsSubmitDialog;
	int mStackLevel = 0;
	private TextView timerView;
	private String time;
	private boolean isPause = false;
	OnExamSubmittedListener mListener;
	private Activity mActivity;
	private String totaltime;

	/**
	 * Stops the timers and stores the section instruction times and the
	 * current answer.
	 * 
	 * in case of Submit: a test is scored and reported as submitted,
	 * otherwise the current question is evaluated.
	 * 
	 * otherwise: a test stores its pause state, is scored and its activity
	 * finished; then the listener is told to exit the assessment.
	 */
	private void submitFully(boolean submit) {
		// Both timers are stopped before scoring, so the seconds for the current question and the
		// instructions are recorded first.
		stopQuestionTimer();
		stopInstructionTimer();
		for (int i = 0; i < sectionsLength; i++) {

			int bnd = sectionsList.get(i).getSectionStartIndex();

			((QuestionSet) handler.getQuestionData().get(bnd)).addTimeTaken(timeSpentOnSectionInstructions[i]);
		}

		// Cancelled so the countdown stops ticking once the test ends.
		if(timerCountDown!=null)
			timerCountDown.cancel();

		if (newHintsSubmitDialog != null && newHintsSubmitDialog.isShowing()) {
			newHintsSubmitDialog.dismiss();
		}

		String queType = questionSet.getQuestionFormatType();
		// A missing format type is treated as MCQ.
		if (queType == null) {
			queType = "MCQ";
		}
		if (queType.equalsIgnoreCase("MCQ") || queType.equalsIgnoreCase("TOF")) {

			String attempted = constructAnswerString();

			// A result of "0" is not stored as an attempted answer.
			if (!attempted.equalsIgnoreCase("0")) {
				questionSet.setAttemptedAnswer(attempted,false);
			}
		} else if (queType.equalsIgnoreCase("FIB")) {
			// FIB answers are read back from the page script rather than built here.
			tempHandler.getAttemptedAnswersFromJS();

		}
		if (submit) {

			if (handler.isTest()) {

				handler.setTestPaused(isPause);

				handler.calculateFinalScore();
				stopWebViewLoading();
				mListener.OnExamSubmitted(submit);

			} else {
				String formatType = questionSet.getQuestionFormatType();
				if (formatType.equalsIgnoreCase("MTF")
						|| formatType.equalsIgnoreCase("DAD")
						|| formatType.equalsIgnoreCase("SS")) {
					handler.evaluate(formatType, webView, handlerJS);
				} else if (formatType.equalsIgnoreCase("MCQ")
						|| formatType.equalsIgnoreCase("TOF")) {
					handler.calculateFinalScore();
				} else if (formatType.equalsIgnoreCase("FIB")) {
					handler.calculateFinalScore();
				}

			}

		} else {

			// On exit, a test stores its pause state and is scored before its activity is
			// finished. The listener is told to exit in every case.
			if (handler.isTest()) {
				Log.d("setTestPaused", "setTestPausedsetTestPaused  "
						+ isPause);
				handler.setTestPaused(isPause);

				handler.calculateFinalScore();
				stopWebViewLoading();
				mListener.OnExamSubmitted(submit);
				killAssessmentApplication();
			}
			mListener.OnExitAssessment();
		}

	}

	public void stopWebViewLoading() {
		try {
			// Set first, so other code can tell the views are being torn down even if a later step
			// throws.
			webViewLoadingStopped = true;
			if (webView != null) {
				// Loading a blank page before stopping clears the shown content. The clients are
				// detached so no further callbacks reach this fragment.
				webView.loadUrl("about:blank");
				webView.stopLoading();
				webView.setWebChromeClient(null);
				webView.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webView);
				}
				webView = null;
			}
			if (webViewDaD != null) {
				webViewDaD.loadUrl("about:blank");
				webViewDaD.stopLoading();
				webViewDaD.setWebChromeClient(null);
				webViewDaD.setWebViewClient(null);
				if (examView != null) {
					((FrameLayout) examView).removeView(webViewDaD);
				}

				webViewDaD = null;
			}

		} catch (Exception e) {

		}

	}

	private void killAssessmentApplication() {
		mActivity.finish();
	}

	/**
	 * method to start timer for test.
	 * 
	 * @throws NumberFormatException
	 *             exception
	 */

	protected void startTestTimer() throws NumberFormatException {
		boolean isFirstAttempt = this.isFirstAttempt;

		int totalTimeMilli = handler.getParser().getTime();

		long currentTimeMills = System.currentTimeMillis();
		SharedPreferences settings1 = mActivity.getSharedPreferences(
				"assessment_recentstate", 0);
		SharedPreferences.Editor editor = settings1.edit();
		// total time in min
		Log.e("AFA", "---------------------" + totalTimeMilli);

		// A timer is built only while timeLeftAtStart is still -1 and no timer exists.
		if (totalTimeMilli > 0 && timeLeftAtStart == -1 && timerCountDown==null) {
			long timeInMillsLeft = 0;

			if (handler != null && handler.getMode() == 1) {
				SharedPreferences settings = mActivity.getSharedPreferences(
						"assessment_recentstate", 0);

				if (settings.contains("time_left")) {
					timeInMillsLeft = (settings.getLong("time_left", 0));
					timeLeftAtStart = timeInMillsLeft;
				} else {
					SharedPreferences.Editor editor1 = settings.edit();
					// getTime() is in minutes, so 30 becomes 1,800,000 ms. This seeds time_left
					// with the full duration the first time a mode 1 run starts.
					editor1.putLong("time_left", (totalTimeMilli * 60000));
					editor1.commit();
					timeLeftAtStart = (totalTimeMilli * 60000);
				}
			}

			long lastReferTime = 0, timeLeftOrLapsed = 0;
			if (settings1.contains("START_TIME")) {

				lastReferTime = settings1.getLong("START_TIME", 0);
				// The stored start time is compared with the time left at start. Once more than
				// that has passed, the limit has expired and every count is zeroed. Otherwise the
				// elapsed part is subtracted and START_TIME moves to now, so the next check
				// measures from here.
				if (lastReferTime != 0
						&& currentTimeMills - lastReferTime > timeLeftAtStart) {
					// the time limit has already passed since the last reference
					totalTimeMilli = 0;
					timeInMillsLeft = 0;
					timeLeftAtStart = 0;
					timeLeftOrLapsed = 0;
				} else {
					timeLeftOrLapsed = currentTimeMills - lastReferTime;

					editor.putLong("START_TIME", currentTimeMills);
					editor.commit();
				}

			} else {
				editor.putLong("START_TIME", currentTimeMills);
				editor.commit();
				timeLeftOrLapsed = 0;
			}

			if (timeInMillsLeft > 0) {
				// Stored remaining time wins over the full duration. For example, 600,000 ms left
				// with 120,000 ms elapsed since START_TIME starts the countdown at 480,000 ms.
				timerCountDown = new CountDownTimerExam(timeInMillsLeft
						- timeLeftOrLapsed, 1000, timerView);

			} else {
				timerCountDown = new CountDownTimerExam((totalTimeMilli * 60000)
						- timeLeftOrLapsed, 1000, timerView);
			}

			Log.e("AFA", "---------------------" + totalTimeMilli
					+ ":::::::::::::::" + timeInMillsLeft);
			timerCountDown.start();
		} else {

			editor.putLong("START_TIME", currentTimeMills);
			editor.commit();

			timerView.setText("No Time Limit");
		}

	}

	protected void startTestTimer(boolean started)
			throws NumberFormatException {
		boolean isFirstAttempt = this.isFirstAttempt;

		int totalTimeMilli = handler.getParser().getTime();
		// total time in min
		Log.e("AFA", "---------------------" + totalTimeMilli);

		if (totalTimeMilli > 0) {
			long timeInMillsLeft = 0, lastReferTime = 0;
			SharedPreferences settings = mActivity.getSharedPreferences(
					"assessment_recentstate", 0);

			if (settings.contains("START_TIME")) {
				lastReferTime = settings.getLong("START_TIME", 0);
			}

			if (handler != null && handler.getMode() == 1) {
				SharedPreferences settings1 = mActivity.getSharedPreferences(
						"assessment_recentstate", 0);

				if (settings1.contains("time_left")) {
					timeInMillsLeft = (settings1.getLong("time_left", 0));
				} else {
					SharedPreferences.Editor editor = settings1.edit();
					editor.putLong("time_left", (totalTimeMilli * 60000));
					editor.commit();
				}
			}
			// The running countdown is cancelled before a new one is built, so two timers never
			// tick on the same view.
			if (timerCountDown != null) {
				try {
					timerCountDown.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With a recorded start time, the countdown is the full duration minus the time since
			// that start; 30 minutes with 5 minutes gone gives 1,500,000 ms. The stored time_left
			// is used only when no start time exists.
			if (lastReferTime > 0) {

				long diff = System.currentTimeMillis() - lastReferTime;

				timerCountDown = new CountDownTimerExam((totalTimeMilli * 60000)
						- diff, 1000, timerView);
			} else if (timeInMillsLeft == 0) {
				timerCountDown = new CountDownTimerExam(totalTimeMilli * 60000,
						1000, timerView);
			} else {
				timerCountDown = new CountDownTimerExam(timeInMillsLeft, 1000,
						timerView);
			}

			Log.e("AFA", "---------------------" + totalTimeMilli
					+ ":::::::::::::::" + timeInMillsLeft);
			timerCountDown.start();
		} else {
			timerView.setText("No Time Limit");
		}
	}

	/**
	 * starts measuring the time spent on the current question
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void startQuestionTimer() throws NumberFormatException {
		timeTaken = 0;
		startQuestionTime = System.currentTimeMillis();
		isQuestionTimerRunning = true;
	}

	/**
	 * starts measuring the time spent on the instructions of a section
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void startInstructionTimer(int sectionIndex) throws NumberFormatException {
		if (sectionsLength > 0) {

			this.sectionIndex = sectionIndex;
			startInstructionTime = System.currentTimeMillis();

		}

	}

	protected void stopInstructionTimer() throws NumberFormatException {
		if (sectionsLength > 0) {

			long mills = System.currentTimeMillis();
			float secondsFloat = 0;
			int seconds = 0;
			if (startInstructionTime != 0) {
				// Only whole seconds are kept: 2,999 ms adds 2.
				seconds = (int) ((mills - startInstructionTime) / 1000);
				secondsFloat = (float) seconds;
			}
			// sectionIndex must be below the length of timeSpentOnSectionInstructions.
			timeSpentOnSectionInstructions[sectionIndex] += secondsFloat;

			// Reset so a second stop without a new start adds nothing.
			startInstructionTime = 0;
		}

	}

	/**
	 * stops the question timer and adds the seconds spent to the current
	 * question, capped at the end of the test time
	 * 
	 * 
	 * @throws NumberFormatException
	 *             format exception
	 */

	protected void stopQuestionTimer() throws NumberFormatException {

		long mills = System.currentTimeMillis();
		SharedPreferences settings1 = mActivity.getSharedPreferences(
				"assessment_recentstate", 0);

		if (settings1.contains("START_TIME")) {
			long mills1 = settings1.getLong("START_TIME", 0);
			// The end of the measured span is capped at START_TIME plus the time left at start, so
			// time after the limit ran out is never charged to the question. With zero time left,
			// nothing is charged at all.
			if (mills1 > 0 && timeLeftAtStart >= 0
					&& mills > mills1 + timeLeftAtStart) {
				mills = mills1 + timeLeftAtStart;
				if (timeLeftAtStart == 0) {
					startQuestionTime = 0;
				}
			}
		}

		// Truncated to whole seconds; a stopped timer adds 0.
		float qTimeSpent = isQuestionTimerRunning ? (int) ((mills - startQuestionTime) / 1000)
				: 0;

		if (startQuestionTime == 0) {
			qTimeSpent = 0;
		}
		questionSet.addTimeTaken(qTimeSpent);

		isQuestionTimerRunning = false;
		timeTaken = 0;

	}

	/**
	 * shows the submit summary; without guidelines the current index button
	 * is reset and navigated to first.
	 */
	public void showHintsSubmitDialog(int mode, boolean showSubmit) {

		// Counts how many times the summary has been shown.
		mStackLevel++;
		if (!presentQuestionIndexButtonGuideLines) {
			View prebtn = tempQuestionIndexButtons.get(currentQuestionIndex);
			setIndexButtonDefault(currentQuestionIndex);
			navigateQuestions(currentQuestionIndex, prebtn);
		}
		showSubmitUiContainer(mode, showSubmit);

	}

	private void showSubmitUiContainer(final int mode,
			final boolean showSubmit) {
		examView.findViewById(R.id.test_disp_mod_test_details_container)
				.setVisibility(View.VISIBLE);
		examView.findViewById(R.id.title).setVisibility(View.GONE);
		examView.findViewById(R.id.test_disp_mod_test_details_container)
				.setClickable(true);

		final ArrayList<Section> sections = sectionsList;

		// Only mode 2 keeps the pause control. INVISIBLE hides it but keeps its space in the
		// layout.
		if (mode != 2) {
			examView.findViewById(R.id.test_disp_mod_test_details_pause)
					.setVisibility(View.INVISIBLE);
		}

		LinearLayout st = (LinearLayout) examView
				.findViewById(R.id.test_disp_mod_test_details_info_anf);
		st.removeAllViews();

		// One 48 dp layout is shared by every index button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Utils.dpToPx(48), Utils.dpToPx(48));
		TextView attemptedcountmain = (TextView) examView
				.findViewById(R.id.test_disp_mod_test_details_attempted_count);
		attemptedcountmain.setText("Attempted: "
				+ handler.getAttemptedQuesSize() + " out of " + totalQuestions);

		float timeTak = 0;
		if (sections != null && !sections.isEmpty()) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < sections.size(); i++) {
				Section sec = sections.get(i);
				LinearLayout ll = (LinearLayout) inflater.inflate(
						R.layout.test_details_submit_details_section, st, false);
				LinearLayout lmAtt = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_att_tv_data);
				LinearLayout lmNatt = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_natt_tv_data);
				LinearLayout lmFq = (LinearLayout) ll
						.findViewById(R.id.test_details_submit_details_fq_tv_data);

				lp.setMarginStart(10);

				String lastFa = "", fa = "";
				String lastNa = "", na = "";
				String lastA = "", a = "";
				int acount = 0, nacount = 0, facount = 0;
				String section_cnt = "";
				// "Section " is prefixed unless the name already starts with "section" in any
				// letter case.
				if (!sec.get_section_name().toLowerCase().startsWith("section")) {
					section_cnt = "Section ";

				}

				TextView sectionHeader = ((TextView) ll
						.findViewById(R.id.test_details_submit_details_section_header));
				// The section end index is exclusive, so the header spans from the first question
				// to the one just before the end index.
				sectionHeader.setText(section_cnt
						+ sec.get_section_name()
						+ ": "
						+ ((QuestionSet) handler.getQuestionData()
								.get(sec.getSectionStartIndex()))
								.getIndexDisplayName()
						+ " - "
						+ ((QuestionSet) handler.getQuestionData()
								.get(sec.getSectionEndIndex() - 1))
								.getIndexDisplayName());
				for (int j = sec.getSectionStartIndex(); j < sec
						.getSectionEndIndex(); j++) {
					QuestionSet que = (QuestionSet) handler.getQuestionData()
							.get(j);
					timeTak = timeTak + que.getTimeTaken();

					// Flagging is counted separately; a flagged question also appears under
					// attempted or not attempted.
					if (que.isFlagged()) {
						fa = fa + lastFa;
						facount++;
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						lmFq.addView(b, lp);
						// The previous name and its ", " are appended only when another name
						// follows. After the trailing separator is stripped, names 1, 2 and 3 give
						// "1, 2, 3".
						lastFa = que.getIndexDisplayName() + ", ";
					}
					if (que.getIsAttempted()) {
						a = a + lastA;
						acount++;
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

						lmAtt.addView(b, lp);
						lastA = que.getIndexDisplayName() + ", ";
					} else {
						Button b = new Button(mContext);
						b.setBackgroundResource(R.drawable.circle_question_index);
						b.setText(que.getIndexDisplayName());
						b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
						b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

						lmNatt.addView(b, lp);
						na = na + lastNa;
						nacount++;
						lastNa = que.getIndexDisplayName() + ", ";
					}

				}
				lastFa = lastFa.replace(", ", "");
				lastNa = lastNa.replace(", ", "");
				lastA = lastA.replace(", ", "");
				fa = fa + lastFa;
				na = na + lastNa;
				a = a.concat(lastA);
				st.addView(ll);
				// The last section has no divider below it.
				if (i == sections.size() - 1) {
					View v = ll
							.findViewById(R.id.test_details_submit_details_divider);
					v.setVisibility(View.GONE);
				}

				((TextView) ll.findViewById(R.id.test_details_submit_details_att))
						.setText(Integer.toString(acount));

				((TextView) ll
						.findViewById(R.id.test_details_submit_details_natt))
						.setText(Integer.toString(nacount));
				((TextView) ll.findViewById(R.id.test_details_submit_details_fq))
						.setText(Integer.toString(facount));

			}

		} else {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout ll = (RelativeLayout) inflater.inflate(
					R.layout.test_details_submit_details, st, false);
			LinearLayout lmAtt = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_att_tv_data);
			LinearLayout lmNatt = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_natt_tv_data);
			LinearLayout lmFq = (LinearLayout) ll
					.findViewById(R.id.test_details_submit_details_fq_tv_data);

			lp.setMarginStart(10);

			String lastFa = "", fa = "";
			String lastNa = "", na = "";
			String lastA = "", a = "";
			int acount = 0, nacount = 0, facount = 0;

			// Without sections, every question is listed in one block and its divider is hidden.
			for (int j = 0; j < handler.getQuestionData().size(); j++) {
				QuestionSet que = (QuestionSet) handler.getQuestionData()
						.get(j);

				timeTak = timeTak + que.getTimeTaken();

				if (que.isFlagged()) {
					fa = fa + lastFa;
					facount++;
					lastFa = que.getIndexDisplayName() + ", ";
					Button b = new Button(mContext);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setText(que.getIndexDisplayName());
					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmFq.addView(b, lp);
				}
				if (que.getIsAttempted()) {
					a = a + lastA;
					acount++;
					Button b = new Button(mContext);

					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setText(que.getIndexDisplayName());

					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmAtt.addView(b, lp);
					lastA = que.getIndexDisplayName() + ", ";

				} else {
					Button b = new Button(mContext);

					b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
					b.setBackgroundResource(R.drawable.circle_question_index);
					b.setText(que.getIndexDisplayName());
					b.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
					lmNatt.addView(b, lp);
					na = na + lastNa;
					nacount++;
					lastNa = que.getIndexDisplayName() + ", ";

				}
			}

			lastFa = lastFa.replace(", ", "");
			lastNa = lastNa.replace(", ", "");
			lastA = lastA.replace(", ", "");
			fa = fa + lastFa;
			na = na + lastNa;
			a = a + lastA;
			Log.e("att", ":::" + a + "***" + na + ",,," + fa + ":::");
			st.addView(ll);
			View v = ll.findViewById(R.id.test_details_submit_details_divider);
			v.setVisibility(View.GONE);
			((TextView) ll.findViewById(R.id.test_details_submit_details_att))
					.setText(Integer.toString(acount));

			((TextView) ll.findViewById(R.id.test_details_submit_details_natt))
					.setText(Integer.toString(nacount));
			((TextView) ll.findViewById(R.id.test_details_submit_details_fq))
					.setText(Integer.toString(facount));

		}

		double timeTaken = timeTak;

		double var = timeTaken;
		double l = Math.floor(var);
		float s = (float) (var - l);
		// Fractions above one half round up and exactly one half rounds down: 12.6 gives 13, 12.5
		// gives 12.
		if (s > 0.5) {
			timeTaken = Math.ceil(var);
		} else {
			timeTaken = Math.floor(var);
		}
		// Without a time limit, the duration row is hidden.
		if (totaltime.equalsIgnoreCase("No Time Limit")) {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setText("Time Left: No Time Limit");
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setVisibility(View.GONE);
		} else {
			((TextView) examView
					.findViewById(R.id.test_disp_mod_test_details_test_duration))
					.setText("Time Left: " + time + " out of "
							+ totaltime);
		}

	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density, so 96 px at 480 dpi is 32 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

}
