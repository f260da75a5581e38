/*
 * Registers a broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package com.altelin.ignitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSReceiver extends BroadcastReceiver {

	public SMSReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
