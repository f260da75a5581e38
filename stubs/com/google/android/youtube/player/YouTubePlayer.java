// Stand-in for com.google.android.youtube.player.YouTubePlayer of the YouTube Android Player API
// (not on Maven Central): only the player styles a caller hands to the player screen.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT
    }
}
