/*
 * Shows the result of a submitted test: score, percentage, a grade line, and buttons to go back,
 * review explanations or open reports. onAttach takes the hosting activity as the callback
 * listener and gets the handler and parser from the application object. onActivityCreated then
 * reads the score, total and submission time from the handler, and the release delays in hours
 * from the parser. If the score delay has not passed, the score and percentage show "--"; if
 * either delay has not passed, a message with the release time replaces the grade line and
 * disables two buttons. onClick routes button taps back to the activity through
 * IResultScreenInterface.
 */
package com.altelin.openformat.apv.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.parser.QuestionPaperParser4;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * The hosting activity must implement IResultScreenInterface, and the view is inflated once and
 * then reused.
 */
public class ResultScreenFragmentOF extends Fragment implements View.OnClickListener{

	private View resultView;

	String ScoreCard_FILE_LOCATION = "/mnt/sdcard/curriculum/reports/score/ScoreCard.swf";

	private Activity mActivity;
	private IResultScreenInterface mListener;
	private IOpenFormatHandler mHandler;
	private QuestionPaperParser4 mParser;
	Button btnBackToBooks;

	Button btnExplanations;
	Button btnScoreCard;

	/**
	 * Callbacks the hosting activity provides; onClick calls onReviewTestOF only with true,
	 * because it calls it only when the explanations setting is on.
	 */
	public interface IResultScreenInterface {
		void onBackToBooksOF();
		void onCheckReportsOF();
		void onReviewTestOF(boolean showExplanation);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		try {
			// The cast is checked at attach time and rethrown with a message, so a host of the
			// wrong type fails before any button exists.
			mListener = (IResultScreenInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnResultScreenButtonPressedListener");
		}

		mHandler = ((IgnitorApplication)mActivity.getApplication()).getHandler();
		// The application's parser is cast to QuestionPaperParser6, so any other parser type
		// throws ClassCastException here.
		mParser = (QuestionPaperParser6) ((IgnitorApplication)mActivity.getApplication()).getParser();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container, no view is created and resultView stays null.
		if (null == container) {
			return null;
		}

		// Returns the first inflated view again if the fragment's view is created a second time.
		if(null != resultView) {
			return resultView;
		}
		resultView = inflater.inflate(R.layout.finalscreen, container, false);
		return resultView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		float testScore = mHandler.getTestScore();
		float totalMarks = mHandler.getTotalMarks();

		DecimalFormat df = new DecimalFormat("0.00");
		String score = df.format(testScore) + " / " + df.format(totalMarks);
		// The percentage is relative to totalMarks; for example, 45 of 60 gives 75.0.
		float percentage = (testScore / totalMarks) * 100;

		String percentageText;
		// Times here are seconds since the epoch: getLastModified is compared with
		// currentTimeMillis divided by 1000, and is multiplied by 1000 again to build a Date for
		// formatting.
		long presentTime = System.currentTimeMillis()/1000L;
		long submittedAt = mHandler.getLastModified();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");

		float timeToDisplayAnswers = mParser.getHoursToShowAnswer();
		float timeToDisplayScore = mParser.getHoursToShowScore();
		String explanationsTextToDisplay = new String();
		// hours converted to seconds
		long timeToDisplayAnswerInMs = (long)(timeToDisplayAnswers*60*60);
		// For example, 1.5 hours becomes 5400; the cast drops any fraction of a second.
		long timeToDisplayScoreInMs = (long)(timeToDisplayScore*60*60);

		// A delay of zero or less releases answers at once. For example, a submission at 1000 with
		// 1.5 hours gives release at 6400, so at 6000 the release message is set.
		if (timeToDisplayAnswers > 0) {
			long timeWhenAnswerWillbeDisplayed = submittedAt+timeToDisplayAnswerInMs;
			if (presentTime < timeWhenAnswerWillbeDisplayed) {
				explanationsTextToDisplay = "Results will be shown after: "+sdf.format(new Date(timeWhenAnswerWillbeDisplayed*1000))+". Please view via the Dashboard.";
				score = "-- / " + df.format(totalMarks);
			} else {
				percentage = (testScore / totalMarks) * 100;
				score = df.format(testScore) + " / " + df.format(totalMarks);
			}

		} else {
			percentage = (testScore / totalMarks) * 100;
			score = df.format(testScore) + " / " + df.format(totalMarks);
		}

		// Every branch here assigns score again, so the score shown depends only on the score
		// delay, and the answer delay above adds only its message. When both delays are pending,
		// this message replaces the one above.
		if(timeToDisplayScore > 0) {
			long timeWhenScoreWillBeDisplayed = submittedAt+timeToDisplayScoreInMs;
			if (presentTime < timeWhenScoreWillBeDisplayed) {
				score = "-- / " + df.format(totalMarks);
				explanationsTextToDisplay = "Results will be shown after: "+sdf.format(new Date(timeWhenScoreWillBeDisplayed*1000))+". Please view via the Dashboard.";
				percentageText = "--";
			}else{
				percentageText = df.format(percentage);
				score = df.format(testScore) + " / " + df.format(totalMarks);
			}
		}else{
			percentageText = df.format(percentage);
			score = df.format(testScore) + " / " + df.format(totalMarks);
		}

		populateUI(percentage, score,explanationsTextToDisplay,percentageText);
	}

	/**
	 * Wires the three buttons and fills the labels; answerDisp is the percentage text, either a
	 * number with two decimals or "--".
	 */
	private void populateUI(float percentage, String score, String displayText, String answerDisp) {
		btnBackToBooks = (Button) resultView.findViewById(R.id.Back);
		btnBackToBooks.setOnClickListener(ResultScreenFragmentOF.this);
		btnExplanations = (Button) resultView.findViewById(R.id.explanationsBtn);
		btnExplanations.setBackgroundResource(R.drawable.button);
		btnExplanations.setOnClickListener(ResultScreenFragmentOF.this);
		btnScoreCard = (Button) resultView.findViewById(R.id.scoreCard);
		btnScoreCard.setBackgroundResource(R.drawable.button);
		btnScoreCard.setOnClickListener(ResultScreenFragmentOF.this);
		btnScoreCard.setVisibility(View.VISIBLE);

		TextView reportStatement = (TextView) resultView.findViewById(R.id.reportStatement);

		// An empty message means nothing is withheld, so a grade line is chosen from the
		// percentage at size 20; a percentage from 60 through 80 matches no branch and sets no
		// text.
		if (displayText.isEmpty()) {
			reportStatement.setTextSize(20);
			if (percentage > 90) {
				reportStatement.setText("Excellent !");
			} else if (percentage > 80 && percentage <= 90) {
				reportStatement.setText("Good");
			} else if (percentage < 60) {
				reportStatement.setText("Try Again");
			}
		} else {
			reportStatement.setText(displayText);
			reportStatement.setTextSize(14);
			// setOnClickListener above makes a view clickable, so disabling must come after it;
			// both withheld features also get the inactive background.
			btnExplanations.setClickable(false);
			btnExplanations.setBackgroundResource(R.drawable.question_bg_inactive);
			btnScoreCard.setClickable(false);
			btnScoreCard.setBackgroundResource(R.drawable.question_bg_inactive);
		}

		TextView resultScore = (TextView) resultView.findViewById(R.id.Score);
		resultScore.setText(score);
		TextView resultPercentage = (TextView) resultView.findViewById(R.id.Percentage);
		resultPercentage.setText(""+answerDisp);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBackToBooks) {
			mListener.onBackToBooksOF();
		} else if (v == btnExplanations) {
			try {
				// The feature is on only when the device value is "1" in any case; any other
				// value, or an exception while reading it, shows the same refusal toast.
				boolean showExplanations = "1".equalsIgnoreCase(DeviceUtils.getValue(mActivity, "showExplanationsInCatchAll"));
				if(showExplanations){
					mListener.onReviewTestOF(showExplanations);
				}else{
					Toast.makeText(mActivity.getApplicationContext(),
							"Sorry, this feature is disabled on your Institution's request!", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mActivity.getApplicationContext(),
						"Sorry, this feature is disabled on your Institution's request!", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btnScoreCard) {
			mListener.onCheckReportsOF();
			// The timer below resets the background of both buttons to the default drawable.
			setButtonColorToDefault();
		}
	}

	private void setButtonColorToDefault() {
		// With 1010 ms in total and a 1000 ms interval, the timer finishes after about a second,
		// and only onFinish does any work.
		new CountDownTimer(1010, 1000) {
			@Override
			public void onTick(long jVal) {
			}

			@Override
			public void onFinish() {
				btnScoreCard
				.setBackgroundResource(R.drawable.button);
				btnExplanations
				.setBackgroundResource(R.drawable.button);
			}
		}.start();
	}
}
