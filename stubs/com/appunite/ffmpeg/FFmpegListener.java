// Stand-in for com.appunite.ffmpeg.FFmpegListener of the appunite ffmpeg player (native, can't be
// had): what the player tells its owner.
package com.appunite.ffmpeg;

public interface FFmpegListener {
    void onFFDataSourceLoaded(FFmpegError err, FFmpegStreamInfo[] streams);

    void onFFResume(NotPlayingException result);

    void onFFPause(NotPlayingException err);

    void onFFStop();

    void onFFUpdateTime(long currentTimeUs, long videoDurationUs, boolean isFinished);

    void onFFSeeked(NotPlayingException result);
}
