package com.altelin.common.app.assessment;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.altelin.openformat.apv.activities.OpenFileActivity;

import java.util.List;

/**
 * Runs while a timed test is on screen. It is started with the test activity's extras (plus
 * "openformat_test" for an open-format exam) and brings that test back to the front whenever
 * another app takes the screen. An intent with "stop_service" ends it.
 */
public class TestOnFrontService extends Service {

	private static final long CHECK_INTERVAL = 2000;

	private final Handler handler = new Handler();
	private Bundle testExtras;

	private final Runnable checkFront = new Runnable() {
		@Override
		public void run() {
			if (testExtras == null) {
				return;
			}
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
			if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
					&& !tasks.get(0).topActivity.getPackageName().equals(getPackageName())) {
				Intent intent = new Intent(getApplicationContext(),
						testExtras.getBoolean("openformat_test", false) ? OpenFileActivity.class
								: AssessmentApplicationActivity.class);
				intent.putExtras(testExtras);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(checkFront);
		if (intent == null || intent.getBooleanExtra("stop_service", false)) {
			testExtras = null;
			stopSelf();
			return START_NOT_STICKY;
		}
		testExtras = intent.getExtras();
		handler.postDelayed(checkFront, CHECK_INTERVAL);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkFront);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
