// Stand-in for ExoPlayer 2's SimpleExoPlayer (the old API is not on Maven Central): a plain player
// that decodes and shows nothing. prepare() goes from buffering to ready, or to a source error when
// a local file is missing; the position runs on the clock while ready and playing; listeners hear
// each change on the looper of the thread that made the player, as the engines expect.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private SurfaceView surfaceView;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private long positionMs;
    private long clockMs;

    SimpleExoPlayer() {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        setState(STATE_BUFFERING);
        final Uri uri = mediaSource.getUri();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                    if (!new File(uri.getPath()).isFile()) {
                        setState(STATE_IDLE);
                        ExoPlaybackException error = ExoPlaybackException.createForSource(
                                new FileNotFoundException(uri.getPath()));
                        for (EventListener l : listeners) {
                            l.onPlayerError(error);
                        }
                        return;
                    }
                }
                for (EventListener l : listeners) {
                    l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setState(STATE_READY);
            }
        });
    }

    private boolean running() {
        return state == STATE_READY && playWhenReady;
    }

    /** Folds the time played so far into positionMs. */
    private void settle() {
        long now = SystemClock.elapsedRealtime();
        if (running()) {
            positionMs += (long) ((now - clockMs) * parameters.speed);
        }
        clockMs = now;
    }

    private void setState(int newState) {
        settle();
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int s = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlayerStateChanged(pwr, s);
                }
            }
        });
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            settle();
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        settle();
        this.positionMs = Math.max(0, positionMs);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPositionDiscontinuity();
                }
            }
        });
    }

    @Override
    public void setPlaybackParameters(final PlaybackParameters playbackParameters) {
        settle();
        parameters = playbackParameters;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listeners) {
                    l.onPlaybackParametersChanged(playbackParameters);
                }
            }
        });
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return parameters;
    }

    @Override
    public void stop() {
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        settle();
        state = STATE_IDLE;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        surfaceView = null;
    }

    /** The stand-in has no renderers; the engines ask only for mapped tracks, of which there are none. */
    @Override
    public int getRendererType(int index) {
        return -1;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    /** Nothing is decoded, so the length of the media is not known. */
    @Override
    public long getDuration() {
        return C.TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        settle();
        return positionMs;
    }

    @Override
    public long getBufferedPosition() {
        return getCurrentPosition();
    }
}
