// Stand-in for com.appunite.ffmpeg.FFmpegSurfaceView of the appunite ffmpeg player (native, can't
// be had): the surface a player shows its video on; nothing is drawn.
package com.appunite.ffmpeg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FFmpegSurfaceView extends SurfaceView implements FFmpegDisplay {
    private FFmpegPlayer mMpegPlayer;

    public FFmpegSurfaceView(Context context) {
        super(context);
    }

    public FFmpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FFmpegSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMpegPlayer(FFmpegPlayer fFmpegPlayer) {
        mMpegPlayer = fFmpegPlayer;
    }
}
