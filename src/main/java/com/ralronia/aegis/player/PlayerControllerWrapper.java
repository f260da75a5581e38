package com.ralronia.aegis.player;

import android.util.Log;
import android.widget.MediaController;

/**
 * An implementation of {@link MediaController.MediaPlayerControl} that wraps
 * a {@link VdoPlayer}. The object of this class should be set as the media player for
 * {@link MediaController} to handle player control triggered from the MediaController buttons.
 * @see MediaController#setMediaPlayer(MediaController.MediaPlayerControl)
 */
public class PlayerControllerWrapper implements MediaController.MediaPlayerControl {

    private VdoPlayerFragment fragment;
    private VdoPlayer player;

    /**
     * The player is fetched once, here. Every control method below delegates to this instance, so
     * the wrapper has to be built after the fragment can supply a player. getPlayer signals that
     * it cannot by throwing PlayerHostNotReadyException.
     */
    public PlayerControllerWrapper(VdoPlayerFragment fragment) throws VdoPlayer.PlayerHostNotReadyException {
        this.fragment = fragment;
        player = this.fragment.getPlayer();
        Log.v("MCW", "PLAYER " + (player != null ? "NOT NULL" : "NULL"));
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public int getDuration() {
        // MediaPlayerControl works in int, so the player's duration is narrowed with a cast.
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentTime();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        // Reports the play-when-ready flag that start and pause set.
        return player.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        double bufferedSeconds = player.getBufferedTime();
        double durationSeconds = getDuration();
        // Capped at 100. For example, 90 buffered against a duration of 60 gives 150, which is
        // reported as 100.
        return Math.min(100, (int) ((bufferedSeconds / durationSeconds) * 100));
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
