// Stand-in for com.appunite.ffmpeg.FFmpegPlayer of the appunite ffmpeg player (native, can't be
// had): a plain player that decodes nothing. It loads a source that exists as a file with no
// streams, keeps the play state and position, and answers its listener on the main thread.
package com.appunite.ffmpeg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;

public class FFmpegPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FFmpegListener mpegListener;
    private boolean loaded;
    private boolean playing;
    private long currentTimeUs;

    public FFmpegPlayer(FFmpegDisplay videoView, Activity activity) {
        videoView.setMpegPlayer(this);
    }

    public void setMpegListener(FFmpegListener mpegListener) {
        this.mpegListener = mpegListener;
    }

    public void setDataSource(final String url, Map<String, String> dictionary, int videoStream, int audioStream, int subtitlesStream) {
        // This stub opens nothing: any path that is an existing file, or that contains "://",
        // counts as loaded and reports an empty stream array. The real player opens the source
        // through native FFmpeg and reports the streams it actually finds.
        loaded = url != null && (new File(url).isFile() || url.contains("://"));
        playing = false;
        currentTimeUs = 0;
        final FFmpegError err = loaded ? null : new FFmpegError("cannot open " + url);
        post(new Runnable() {
            @Override
            public void run() {
                mpegListener.onFFDataSourceLoaded(err, loaded ? new FFmpegStreamInfo[0] : null);
            }
        });
    }

    public void resume() {
        playing = loaded;
        final NotPlayingException err = loaded ? null : new NotPlayingException();
        post(new Runnable() {
            @Override
            public void run() {
                mpegListener.onFFResume(err);
            }
        });
    }

    public void pause() {
        playing = false;
        final NotPlayingException err = loaded ? null : new NotPlayingException();
        post(new Runnable() {
            @Override
            public void run() {
                mpegListener.onFFPause(err);
            }
        });
    }

    public void seek(long positionUs) {
        final NotPlayingException err = loaded ? null : new NotPlayingException();
        if (loaded) {
            currentTimeUs = positionUs;
        }
        post(new Runnable() {
            @Override
            public void run() {
                mpegListener.onFFSeeked(err);
            }
        });
    }

    public void stop() {
        loaded = false;
        playing = false;
        post(new Runnable() {
            @Override
            public void run() {
                mpegListener.onFFStop();
            }
        });
    }

    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mpegListener != null) {
                    callback.run();
                }
            }
        });
    }
}
