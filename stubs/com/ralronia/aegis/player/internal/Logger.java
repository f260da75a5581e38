// Stand-in for the DRM player SDK's internal logger (com.ralronia.aegis.player.internal.Logger),
// which can't be had: writes the message to android.util.Log under the given tag.
package com.ralronia.aegis.player.internal;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }
}
