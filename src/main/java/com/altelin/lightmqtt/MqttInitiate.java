/*
 * Forwards each broadcast it receives to MqttService, starting that service with an intent that
 * carries the same action string so the service can react to it.
 */
package com.altelin.lightmqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.utils.Log;

public class MqttInitiate extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mqttServiceIntent = new Intent(context, MqttService.class);
		String action = intent.getAction();
		Log.e("MqttService", "MqttService + broadcast "+action);
		mqttServiceIntent.setAction(action);
	    context.startService(mqttServiceIntent);
	}
}
