package com.altelin.android.videocipher;

/**
 * Stand-in for the DRM video vendor's OTP service, which issues the one-time playback licence of
 * a protected video. That service can't be had here and, like any licence server stand-in, it
 * always refuses: no OTP, so callers skip the video or report that it can't be played.
 */
public class RalroNiaAPIAdapter {

    public static String getOtpForVideoId(String videoId) {
        return null;
    }
}
