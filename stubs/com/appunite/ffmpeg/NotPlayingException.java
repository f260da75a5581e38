// Stand-in for com.appunite.ffmpeg.NotPlayingException of the appunite ffmpeg player (native,
// can't be had): the player has no source loaded.
package com.appunite.ffmpeg;

public class NotPlayingException extends Exception {
    public NotPlayingException() {
        super("not playing");
    }
}
