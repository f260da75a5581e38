package com.altelin.android.downloadmanager;

import android.content.Intent;

import com.altelin.ignitor.application.IgnitorApplication;

/**
 * Lets the download service hand finished downloads on to execution: reload() has ExecutionQueue
 * read the rows in status "execution" again, which then starts ExecutionService.
 */
public class ExecutionQueueHandler {

	public static enum Event {
		START_EXECUTION,
	}

	public void reload() {
		Intent service = new Intent();
		service.setPackage("com.schand.mystudygear");
		service.setAction("com.schand.mystudygear.com.altelin.start.execution.queue");
		IgnitorApplication.getContext().startService(service);
	}
}
