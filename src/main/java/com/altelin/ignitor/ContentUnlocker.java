/*
 * Stores per-URL unlock flags in the private preferences file CONTENT_UNLOCKER: unlockContent
 * writes true under the URL key with an asynchronous apply, and isContentUnlocked reads it, giving
 * false for any URL never unlocked.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.content.SharedPreferences;

public class ContentUnlocker {
    public static boolean isContentUnlocked(Context context, String url) {
        SharedPreferences sharedPref = context.getSharedPreferences("CONTENT_UNLOCKER", context.MODE_PRIVATE);
        return sharedPref.getBoolean(url, false);
    }

    public static void unlockContent(Context context, String url) {
        SharedPreferences sharedPref = context.getSharedPreferences("CONTENT_UNLOCKER", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(url, true);
        editor.apply();
    }
}
