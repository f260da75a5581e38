package com.altelin.ignitor.config;

/**
 * The features this build switches on or off.
 */
public class Features {

    private static final boolean VIDEO_ENABLED = true;

    /** Whether video content (.ign) may be played. */
    public static boolean isVideoEnabled() {
        return VIDEO_ENABLED;
    }
}
