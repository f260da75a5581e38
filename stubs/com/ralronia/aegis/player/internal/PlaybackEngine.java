// Stand-in for the DRM player SDK's playback engine interface
// (com.ralronia.aegis.player.internal.PlaybackEngine), which can't be had: a VdoPlayer that is loaded
// with LoadParams and disposed of, as HlsPlayer and VdoDashPlayer implement it.
package com.ralronia.aegis.player.internal;

import com.ralronia.aegis.analytics.AnalyticsSession;
import com.ralronia.aegis.player.VdoPlayer;

public interface PlaybackEngine extends VdoPlayer {

    /**
     * What a load needs: the init params and their OTP, the media's metadata JSON (the DASH engine
     * reads it; the HLS engine fetches its own), the position to start from (the HLS engine reads it
     * as startPosition, the DASH engine as resumePosition) and the analytics session.
     */
    final class LoadParams {
        public final VdoPlayer.VdoInitParams params;
        public final String otp;
        public final String metaJson;
        public final int startPosition;
        public final int resumePosition;
        public final AnalyticsSession analytics;

        public LoadParams(VdoPlayer.VdoInitParams params, String metaJson, int startPosition,
                AnalyticsSession analytics) {
            this.params = params;
            this.otp = params.otp;
            this.metaJson = metaJson;
            this.startPosition = startPosition;
            this.resumePosition = startPosition;
            this.analytics = analytics;
        }
    }

    /** Hears of the watermark annotations in a media's metadata. */
    interface AnnotationListener {
        void onAnnotations(Annotation[] annotations);
    }

    void loadParams(LoadParams loadParams);

    void dispose();
}
