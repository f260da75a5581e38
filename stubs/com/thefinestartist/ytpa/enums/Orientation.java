// Stand-in for com.thefinestartist.ytpa.enums.Orientation of the YouTubePlayerActivity library
// (not on Maven Central): the orientations the player screen may take.
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    ONLY_LANDSCAPE
}
