// Stand-in for the DRM player SDK's player fragment (com.ralronia.aegis.player.VdoPlayerFragment),
// which can't be had: hosts a VdoPlayerView and, once its surface exists, hands its initialization
// listeners a VdoPlayer that plays each loaded media item through a playback engine (HlsPlayer).
package com.ralronia.aegis.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralronia.aegis.analytics.AnalyticsSession;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.internal.HlsPlayer;
import com.ralronia.aegis.player.internal.PlaybackEngine;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VdoPlayerFragment extends Fragment implements VdoPlayer.PlayerHost {

    /**
     * Told by the VdoPlayerView when its surface has been created.
     */
    public interface SurfaceCreatedListener {
        void onSurfaceCreated();
    }

    private final Set<VdoPlayer.InitializationListener> initializationListeners =
            new CopyOnWriteArraySet<VdoPlayer.InitializationListener>();
    private VdoPlayerView playerView;
    private HostedPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new VdoPlayerView(inflater.getContext());
        playerView.setSurfaceCreatedListener(new SurfaceCreatedListener() {
            @Override
            public void onSurfaceCreated() {
                if (player == null) {
                    player = new HostedPlayer();
                    for (VdoPlayer.InitializationListener listener : initializationListeners) {
                        listener.onInitializationSuccess(VdoPlayerFragment.this, player, false);
                    }
                }
            }
        });
        return playerView;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public VdoPlayer getPlayer() throws VdoPlayer.PlayerHostNotReadyException {
        if (player == null) {
            throw new VdoPlayer.PlayerHostNotReadyException();
        }
        return player;
    }

    @Override
    public void addInitializationListener(VdoPlayer.InitializationListener listener) {
        initializationListeners.add(listener);
    }

    /**
     * The listener hears of the player once the surface exists; when the player is already there
     * it hears at once, as a restored player.
     */
    @Override
    public void initialize(VdoPlayer.InitializationListener listener) {
        addInitializationListener(listener);
        if (player != null) {
            listener.onInitializationSuccess(this, player, true);
        }
    }

    @Override
    public void removeInitializationListener(VdoPlayer.InitializationListener listener) {
        initializationListeners.remove(listener);
    }

    /**
     * The player handed out by this host. Until a media item is loaded there is no engine, and the
     * player reports an idle, empty state.
     */
    private final class HostedPlayer implements VdoPlayer {

        private final Set<PlaybackEventListener> listeners = new CopyOnWriteArraySet<PlaybackEventListener>();
        private PlaybackEngine engine;

        /**
         * Each load gets a new engine on this host's surface: the HLS engine, which fetches the
         * media's metadata itself with the params' OTP.
         */
        @Override
        public void load(VdoInitParams params) {
            release();
            AnalyticsSession analytics = new AnalyticsSession();
            engine = new HlsPlayer(getActivity(), playerView.mSurfaceView1, analytics);
            for (PlaybackEventListener listener : listeners) {
                engine.addPlaybackEventListener(listener);
                listener.onLoading(params);
            }
            engine.loadParams(new PlaybackEngine.LoadParams(params, null, 0, analytics));
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (engine != null) {
                engine.setPlayWhenReady(playWhenReady);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return engine != null && engine.getPlayWhenReady();
        }

        @Override
        public void seekTo(long positionMs) {
            if (engine != null) {
                engine.seekTo(positionMs);
            }
        }

        @Override
        public void addPlaybackEventListener(PlaybackEventListener listener) {
            listeners.add(listener);
            if (engine != null) {
                engine.addPlaybackEventListener(listener);
            }
        }

        @Override
        public void removePlaybackEventListener(PlaybackEventListener listener) {
            listeners.remove(listener);
            if (engine != null) {
                engine.removePlaybackEventListener(listener);
            }
        }

        @Override
        public void stop() {
            if (engine != null) {
                engine.stop();
            }
        }

        @Override
        public void release() {
            if (engine != null) {
                engine.release();
                engine.dispose();
                engine = null;
            }
        }

        @Override
        public void setSelectedTracks(Track[] newSelectedTracks) {
            if (engine != null) {
                engine.setSelectedTracks(newSelectedTracks);
            }
        }

        @Override
        public Track[] getSelectedTracks() {
            return engine != null ? engine.getSelectedTracks() : new Track[0];
        }

        @Override
        public MediaInfo getCurrentMedia() {
            return engine != null ? engine.getCurrentMedia() : null;
        }

        @Override
        public boolean isSpeedControlSupported() {
            return engine != null && engine.isSpeedControlSupported();
        }

        @Override
        public float getPlaybackSpeed() {
            return engine != null ? engine.getPlaybackSpeed() : 1f;
        }

        @Override
        public void setPlaybackSpeed(float playbackSpeed) {
            if (engine != null) {
                engine.setPlaybackSpeed(playbackSpeed);
            }
        }

        @Override
        public Track[] getAvailableTracks() {
            return engine != null ? engine.getAvailableTracks() : new Track[0];
        }

        @Override
        public int getPlaybackState() {
            return engine != null ? engine.getPlaybackState() : STATE_IDLE;
        }

        @Override
        public long getCurrentTime() {
            return engine != null ? engine.getCurrentTime() : 0;
        }

        @Override
        public long getBufferedTime() {
            return engine != null ? engine.getBufferedTime() : 0;
        }

        @Override
        public long getDuration() {
            return engine != null ? engine.getDuration() : 0;
        }
    }
}
