// Stand-in for the DRM player SDK's internal logger (com.ralronia.aegis.player.internal.Logger),
// which can't be had: writes the message to android.util.Log under the given tag. It also holds the
// small helpers the playback engines call on it (state names, clipping, the local error log, the
// playback info and license payload); where the engines name one helper twice, both names are here.
package com.ralronia.aegis.player.internal;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /** The name of an ExoPlayer state, for the log. */
    public static String stateName(int state) {
        switch (state) {
            case 1: return "idle";
            case 2: return "buffering";
            case 3: return "ready";
            case 4: return "ended";
            default: return "unknown(" + state + ")";
        }
    }

    /** The text cut to at most max characters; null stays null. */
    public static String truncate(String text, int max) {
        return (text != null && text.length() > max) ? text.substring(0, max) : text;
    }

    public static String clip(String text, int max) {
        return truncate(text, max);
    }

    /** The local error log: the report goes to the device log under its key. */
    public static void writeErrorLog(String key, String report) {
        Log.e(key, report);
    }

    public static void write(String key, String report) {
        writeErrorLog(key, report);
    }

    /** The video id in the playback info, which the app sends as Base64 of {videoId:"..."}. */
    public static String unpack(String playbackInfo) throws UnsupportedEncodingException, JSONException {
        String json = new String(Base64.decode(playbackInfo, Base64.DEFAULT), "UTF-8");
        return new JSONObject(json).getString("videoId");
    }

    /**
     * The license URL in a meta payload. The stand-in's payload carries it as Base64 text, so the key
     * is not needed to read it.
     */
    public static String decode(String payload, String key) throws UnsupportedEncodingException {
        return new String(Base64.decode(payload, Base64.DEFAULT), "UTF-8");
    }
}
