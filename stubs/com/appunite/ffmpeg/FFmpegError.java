// Stand-in for com.appunite.ffmpeg.FFmpegError of the appunite ffmpeg player (native, can't be
// had): why a source could not be opened.
package com.appunite.ffmpeg;

public class FFmpegError extends Throwable {
    public FFmpegError(String message) {
        super(message);
    }
}
