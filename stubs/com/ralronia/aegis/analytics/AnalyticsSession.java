// Stand-in for the DRM player SDK's analytics session (com.ralronia.aegis.analytics), which can't
// be had: the SDK reports playback to an outside service; this keeps each report in a local list
// and sends nothing. The two engines name the same calls differently (setStatsProvider/setProvider,
// release/close, reportEvent/sendEvent, Provider.getStats/get); both forms are here.
package com.ralronia.aegis.analytics;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsSession {

    /** Gives the current playback stats as JSON text. An engine implements one of the two forms. */
    public interface Provider {
        default String getStats() {
            return get();
        }

        default String get() {
            return getStats();
        }
    }

    /** Each report as {name, data, stats}. */
    public final List<String[]> reports = new ArrayList<>();
    private final long startMs = SystemClock.elapsedRealtime();
    private Provider provider;
    private boolean released;

    public void setStatsProvider(Provider provider) {
        this.provider = provider;
    }

    public void setProvider(Provider provider) {
        setStatsProvider(provider);
    }

    /** Seconds since the session began. */
    public double loadTime() {
        return (SystemClock.elapsedRealtime() - startMs) / 1000.0;
    }

    public void reportEvent(String name, String data, String stats) {
        if (!released) {
            reports.add(new String[] {name, data, stats});
        }
    }

    public void sendEvent(String name, String data, String stats) {
        reportEvent(name, data, stats);
    }

    public void reportMedia(String media, String stats) {
        reportEvent("media", media, stats);
    }

    public void sendEvent(String media, String stats) {
        reportMedia(media, stats);
    }

    public void release() {
        released = true;
        provider = null;
    }

    public void close() {
        release();
    }
}
