package com.altelin.android.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Opens a third-party item in the app that serves it. The item's extras are a JSON object naming
 * that app's package and screen ("package_name", "class_name"); its other values are handed to
 * the screen as intent extras.
 */
public class ThirdPartyContentLauncher {

	public static void launch(Context context, String extras) {
		try {
			JSONObject json = new JSONObject(extras);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setComponent(new ComponentName(json.getString("package_name"), json.getString("class_name")));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				intent.putExtra(key, json.optString(key));
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("ThirdPartyContentLauncher", "cannot open " + extras + ": " + e);
			Toast.makeText(context, "This content needs an app that is not installed", Toast.LENGTH_LONG).show();
		}
	}
}
