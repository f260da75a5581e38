package com.altelin.common.app.assessment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.dialogs.HintsSubmitDialog;
import com.altelin.common.app.assessment.handlers.IAssessmentHandler;
import com.altelin.ignitor.assessment.api.QuestionSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParserException;

public class AssessmentFrameworkFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener,
		HintsSubmitDialog.DialogCommInterface {
	protected Context mContext;
	IAssessmentHandler handler;
	TextView attempted;

	// state variables
	protected int totalQuestions = 0;
	int questionFormatType = -1;
	public CountDownTimer timerCountDown;
	long timeLeftAtStart = -1L;
	int timeTaken = 0;
	QuestionSet questionSet;

	private LinearLayout mTestDetailsContainer;
	private LinearLayout mTestDetailsTextView;
	private boolean isTestDetailsExpanded;
	protected ImageButton mSubmitButtonExpander;

	private LinearLayout mtimeLeftContainer;
	private LinearLayout timeLeftView;

	private TextView timerView;
	private boolean isPause = false;
	Cursor cursorPaused = null;
	private boolean isTimeVisible = false;
	public boolean isFirstAttempt = true;
	protected LinearLayout indexQuestionsLayout;

	/**
	 * Rebuilds a paused test from the saved row: flags, remaining time, per-question times and
	 * attempted answers, then updates the attempted count.
	 */
	private void loadOnResume() {
        Log.d("loadOnRetake", "loadOnRetake");

        try {
            handler.setAttemptedAnswers();
            cursorPaused = handler.parseFullResumeTestData();
            ArrayList<QuestionSet> questionSetList = handler.getQuestionData();
            questionSet = questionSetList.get(0);

            int timerPosition = cursorPaused.getColumnIndex("time_taken_per_question");

            String timerData = cursorPaused.getString(timerPosition);
            Log.d("timeString", timerData);
            // flagged questions
            String s = cursorPaused.getString(6);
            // Column 6 lists the UIDs of flagged questions, separated by ";". When it is null or
            // empty, the existing flags are left unchanged.
            if (s != null && !s.isEmpty()) {
                String[] y = s.split(";");
                List<String> flagQuestionIndex = Arrays.asList(y);
                for (QuestionSet q : questionSetList) {
                    if (flagQuestionIndex.contains(Integer.toString(q.getUID()))) {
                        q.setFlagged(true);
                    } else {
                        q.setFlagged(false);
                    }
                }
            }
            String time_details = cursorPaused
                    .getString(cursorPaused
                            .getColumnIndex("extras1"));
            // The "No time limit" text, in any case, means no countdown is started.
            if (!(time_details.equalsIgnoreCase("No time limit"))) {
                isFirstAttempt = isFirstAttempt;
                String[] time = time_details.split(" ");
                // The first token is scaled by 60000 and the third by 1000, giving milliseconds;
                // "12 x 30" gives 12*60000 + 30*1000 = 750000 ms. The second token is ignored, and
                // timeTaken keeps the raw first token.
                int hours = timeTaken = Integer.parseInt(time[0]);
                hours *= 60000;
                int minutes = Integer.parseInt(time[2]) * 1000;

                // Cancel any running timer before replacing it, so that two timers never update
                // timerView at once.
                if (timerCountDown != null) {
                    timerCountDown.cancel();
                }
                timeLeftAtStart = (long) hours + minutes;
                timerCountDown = new CountDownTimerExam(timeLeftAtStart,
                        1000L,
                        timerView);
                timerCountDown.start();
            }

            // Column 1 holds one ";"-separated entry per question, in the same order as
            // questionSetList.
            String rs = "", submittedAnswer = cursorPaused.getString(1);
            String[] y = submittedAnswer.split(";");
            String[] timertakenlist = timerData.split(";");
            int timeCount = timertakenlist.length;
            for (int i = 0; i < timeCount; i++) {
                // Each entry has the form "<x>.<n>", and n becomes the time for the question at
                // the same position. An entry list longer than questionSetList throws, and only
                // the finally block runs.
                String[] timelist = timertakenlist[i].split("\\.");
                int timetaken = Integer.parseInt(timelist[1]);
                // setting the time taken for each question
                questionSetList.get(i).setTimeTaken(timetaken);
            }
            int j = y.length;
            Log.d("Attemptssssssss", submittedAnswer + " : " + j);
            int totalAttemptedQuestions = 0;
            Log.d("totalAttemptedQuestions", totalAttemptedQuestions + "");
            // Attempted answers

            for (int i = 0; i < j; i++) {
                Log.d("questionSetList.get(i)", i + " : "
                        + questionSetList.get(i));

                String questType = questionSetList.get(i)
                        .getQuestionFormatType();

                String[] answer = y[i].split("\\.");
                if (questType.equals("MCQ") || questType.equals("TOF")) {
                    Log.d("QUESTION", "MCQ");
                    // A missing part or a "0" after the dot means the question was left
                    // unanswered.
                    if (answer.length > 1 && !answer[1].equalsIgnoreCase("0")) {
                        rs = answer[1];
                        indexQuestionsLayout.getChildAt(i);
                        totalAttemptedQuestions++;

                        questionSetList.get(i).setAttemptedAnswer(rs, false);
                        handler.addAttemptedQues(i);

                    }

                } else if (questType.equals("FIB")) {
                    Log.d("QUESTION", "FIB" + y[i]);
                    String[] b;
                    // A limit of 2 splits only at the first dot, so dots inside the JSON array
                    // stay in b[1].
                    b = y[i].split("\\.", 2);
                    if (b.length > 1) {
                        try {
                            indexQuestionsLayout.getChildAt(i);
                            String rs1 = b[1];
                            JSONArray getRs = new JSONArray(rs1);

                            int k = getRs.length();
                            Boolean fibRes = false;
                            for (int l = 0; l < k; l++) {
                                String fibResponse = getRs.getString(l);
                                // A blank counts only if it is non-empty. An all-empty array is
                                // still stored and registered below, but it is not counted as
                                // attempted.
                                if (!fibResponse.isEmpty())
                                    fibRes = true;
                            }


                            if (fibRes)
                                totalAttemptedQuestions++;

                            questionSetList.get(i).setAttemptedAnswer(getRs, false);
                            handler.addAttemptedQues(i);

                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                Log.d("ELSE", i + "Elsssssssssseeeeee");
            }
            handler.setQuestionData(questionSetList);

            attempted.setText("Attempted: " + totalAttemptedQuestions + " / "
                    + totalQuestions);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing cursor
            if (cursorPaused != null) {
                cursorPaused.close();
                cursorPaused = null;
            }
        }
    }

    @Override
    public void pauseTest() {
        // The flag is set first, so it is already true when submit runs.
        isPause = true;
        submit(false);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN toggles the panel. Returning true consumes every event for this button,
		// so the view's own touch handling and click listener do not run.
		if (v.getId() == R.id.test_disp_mod_test_details_submit_expander_button) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// On this build the event is not consumed and the panel never toggles.
				if (Constants.BUILD_NAME == BuildName.CENGAGE) {
					return false;
				}
				// Only mode 1 toggles the panel. Any other mode hides the container for good.
				if (handler.getMode() == 1) {
					if (this.isTestDetailsExpanded) {
						Animation slideOut = AnimationUtils.loadAnimation(
								mContext, R.anim.submitbox_slideout);
						this.mTestDetailsContainer.startAnimation(slideOut);
						slideOut
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
										mSubmitButtonExpander
												.setImageResource(R.drawable.test_details);

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										// The view is hidden only after the slide-out ends, so its
										// content stays visible while it moves.
										mTestDetailsTextView
												.setVisibility(View.GONE);
									}
								});
					} else {// not expanded by user so

						// do the slide in animation
						Animation slideIn = AnimationUtils.loadAnimation(
								mContext, R.anim.submitbox_slidein);

						ImageButton b = (ImageButton) v;
						b.setImageResource(R.drawable.test_details_collapse);
						this.mTestDetailsContainer.startAnimation(slideIn);
						// When sliding in, the view must be visible at once so the animation can
						// be seen.
						this.mTestDetailsTextView.setVisibility(View.VISIBLE);
					}
					// The flag flips after either branch, so it always matches the state just
					// started.
					this.isTestDetailsExpanded = !(this.isTestDetailsExpanded);
				} else {
					// for normal test hide
					mTestDetailsContainer.setVisibility(View.GONE);
				}
			}
			return true;
		} else if (v.getId() == R.id.timer_clock) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (handler.getMode() == 1) {
					if (this.isTimeVisible) {
						// hide time
						Animation slideOut = AnimationUtils.loadAnimation(
								mContext, R.anim.time_clock_slider_out);
						this.mtimeLeftContainer.startAnimation(slideOut);
						slideOut
								.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										timeLeftView
												.setVisibility(View.GONE);
									}

								});
					} else {// show time
						// do the slide in animation
						Animation timeSliderIn = AnimationUtils.loadAnimation(
								mContext, R.anim.time_clock_slider_in);
						this.mtimeLeftContainer.startAnimation(timeSliderIn);

						this.timeLeftView.setVisibility(View.VISIBLE);
					}
					this.isTimeVisible = !(this.isTimeVisible);
				} else {
					// for normal test hide
					mtimeLeftContainer.setVisibility(View.GONE);
				}
			}
			return true;
		}
		return false;
	}
}
