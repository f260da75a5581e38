// Stand-in for com.appunite.ffmpeg.FFmpegDisplay of the appunite ffmpeg player (native, can't be
// had): a view the player shows its video on.
package com.appunite.ffmpeg;

public interface FFmpegDisplay {
    void setMpegPlayer(FFmpegPlayer fFmpegPlayer);
}
