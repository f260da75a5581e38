package com.altelin.common.app.assessment.dialogs;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.altelin.android.lib.utils.Log;
import com.altelin.common.app.assessment.R;
import com.altelin.ignitor.assessment.api.IOpenFormatHandler;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Counts down the exam time, records the time taken with the format handler
 * and passes the remaining time text to the listener. In the last five
 * minutes the listener is asked to change the text colour.
 */

public class CountDownTimerExamOF extends CountDownTimer implements
Animation.AnimationListener {
	private CountDownTimerListener countDownListener;
	private Context mContext;
	public Handler mSharedPreferencesHandler = null ;
	
	public long millisInFuture = 0l;
	private IOpenFormatHandler handler = null;
	
	private Animation fade;
	long min;

	public CountDownTimerExamOF(Context ctx, long millisInFuture,
			long countDownInterval, IOpenFormatHandler h) {
		super(millisInFuture, countDownInterval);

		this.millisInFuture = millisInFuture;
		this.mContext = ctx;
		// The context must implement CountDownTimerListener, or this cast throws at construction.
		countDownListener = (CountDownTimerListener) ctx;
		handler = h;
	}

	public long millisUntilFinishedTemp = 0;

	public void onTick(long millisUntilFinished) {
		millisUntilFinishedTemp = millisUntilFinished;
		Log.e("OFT","-------------------------------"+millisUntilFinishedTemp+"::::");
		if (handler != null) {
			// Elapsed seconds, with the total given in minutes. For a 30-minute test with
			// 1,500,000 ms left: (1,800,000 - 1,500,000) / 1000 = 300 s.
			handler.setTestTakenTime((int)((handler.getTotalTime()*60000.0F - millisUntilFinished)/1000.0F));
		}
		long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
		// whole minutes remaining
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

		// seconds left over after the whole minutes
		long sec1 = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
		// For 125,400 ms: minutes 2, sec1 125, sec 125 - 120 = 5, giving "2 min : 5 sec".
		long sec = sec1
				- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(millisUntilFinished));
		String remainingTime = String.format(Locale.US,
				"%d min : %d sec", minutes, sec);
		// notify the handler once per whole minute
		if (sec1 % 60 == 0) {
			if (mSharedPreferencesHandler != null) {
				mSharedPreferencesHandler.sendEmptyMessage(1003);
			}
		}
		
		countDownListener.setText(remainingTime);
		min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
		// toMinutes truncates, so this holds from 5 min 59 s remaining; colour and blink are
		// requested on every tick after that.
		if (min <= 5) {
			countDownListener.setTextColor();
			blinkText();
		}
	}

	/**
	 * Only reports time-up; the test time recorded is whatever the last onTick set.
	 */
	public void onFinish() {
		countDownListener.isTimeUp();
	}

	private void blinkText() {
		runAnimations();
	}

	private void runAnimations() {
		fade = AnimationUtils.loadAnimation(mContext, R.anim.blinkin);
		fade.setAnimationListener(this);
		launchAnimation();
	}
	
	/**
	 * Whole seconds left as of the last tick; 0 before the first tick.
	 */
	public long getTimeLeft() {
		return (millisUntilFinishedTemp/1000);
	}

	private void launchAnimation() {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	

	/**
	 * Receives the timer's events. The context passed to the timer must
	 * implement this interface.
	 */
	public interface CountDownTimerListener {
		void setText(String s);

		void setTextColor();

		void isTimeUp();
	}
}
