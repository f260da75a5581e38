// Stand-in for the DRM player SDK's analytics reporter (com.ralronia.aegis.player.internal), which
// can't be had: the DASH engine's reports, built as the HLS engine builds its own, handed to the
// analytics session with the current stats.
package com.ralronia.aegis.player.internal;

import com.ralronia.aegis.analytics.AnalyticsSession;

import org.json.JSONException;
import org.json.JSONObject;

final class AnalyticsReporter {

    private AnalyticsReporter() {}

    static void reportLoaded(AnalyticsSession analytics, String stats) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("player", "VdoHls");
        analytics.reportEvent("loaded", data.toString(), stats);
    }

    static void reportLoadError(AnalyticsSession analytics, String stats, String metaJson, ErrorEvent event)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("errorClass", "VdoHls");
        if (metaJson != null) {
            data.put("meta", metaJson);
        }
        data.put("loadErrorCode", event.code);
        data.put("name", event.info.name);
        data.put("statusCode", event.info.statusCode);
        data.put("url", event.info.url);
        data.put("response", Logger.truncate(event.info.response, 500));
        analytics.reportEvent("loadError", data.toString(), stats);
    }

    static void reportBuffering(AnalyticsSession analytics, String stats, boolean isStarting) {
        analytics.reportEvent(isStarting ? "bufferStart" : "bufferStop", new JSONObject().toString(), stats);
    }

    static void reportSeek(AnalyticsSession analytics, String stats, boolean isStarting, int target)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("target", target);
        analytics.reportEvent(isStarting ? "seekStart" : "seekComplete", data.toString(), stats);
    }

    static void reportError(AnalyticsSession analytics, String stats, ErrorInfo info) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("name", info.name);
        data.put("statusCode", info.statusCode);
        data.put("url", info.url);
        data.put("response", Logger.truncate(info.response, 500));
        analytics.reportEvent("error", data.toString(), stats);
    }

    static void reportEvent(AnalyticsSession analytics, String stats, String name) {
        analytics.reportEvent(name, new JSONObject().toString(), stats);
    }
}
