/*
 * Starts TimeService for each broadcast it receives. The new intent carries only the action, so
 * extras and data in the broadcast are not passed on.
 */
package com.altelin.timeusermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the received broadcast action to {@link TimeService}.
 */

public class Receiver extends BroadcastReceiver
{

	public Receiver()
	{

	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent in = new Intent(context, TimeService.class);
		
		in.setAction(intent.getAction());
		
		context.startService(in);
	}
}
