package com.ralronia.aegis.player;

import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;

import java.io.File;

/**
 * Default interface for the media player.
 */
abstract public interface VdoPlayer {

	////////////////////////////////////////
	////////////// Interfaces //////////////
	////////////////////////////////////////
	
	/**
	 * Interface definition for a callback to be invoked when there is an error and when media is loaded.
	 */
	abstract public interface InitializationListener {
		
		/**
		 * Gets called when VdoPlayer is ready to use.
		 * 
		 * @param provider The VdoPlayerHost which was used to initialize the VdoPlayer.
		 * @param player The {@link VdoPlayer} instance.
		 * @param wasRestored Is true if it is a restored version of a VdoPlayer that was being used previously
		 */
		abstract public void onInitializationSuccess(PlayerHost provider, VdoPlayer player, boolean wasRestored);

		/**
		 * Gives a detailed explanation about what went wrong during initialization attempt.
		 * 
		 * @param provider The VdoPlayerHost which was used to initialize the VdoPlayer.
		 * @param errorToken detailed reason behind failure.
		 * @see ErrorDescription
		 */
		abstract public void onInitializationFailure(PlayerHost provider, ErrorDescription errorToken);
	}
	
	/**
	 * Interface for listeners to VdoPlayer's play-back related events.
	 */
	abstract public interface PlaybackEventListener {
		
		/**
		 * Called when a new media item is being loaded. The method is called with the VdoInitParams
		 * that was passed to the {@link VdoPlayer#load(VdoInitParams)} method.
		 * 
		 * @param item the VdoInitParams that is being loaded.
		 */
		abstract public void onLoading(VdoInitParams item);
		
		/**
		 * Called when a new media item has just been loaded. The method is called with the VdoInitParams
		 * that was passed to the {@link VdoPlayer#load(VdoInitParams)} method.
		 * 
		 * @param item the VdoInitParams that has been loaded.
		 */
		abstract public void onLoaded(VdoInitParams item);
		
		/**
		 * Called if there is a loading error for any resource being loaded during the current playback.
		 * 
		 * @param item the VdoInitParams for which load error occurred.
		 * @param error the error that occurred.
		 */
		abstract public void onLoadError(VdoInitParams item, ErrorDescription error);
		
		/**
		 * Called for a playback progress, when the current playback position changes. 
		 * 
		 * @param currentTime current playback position in milliseconds.
		 */
		abstract public void onProgress(long currentTime);
		
		/**
		 * Called for a buffer update, when the current buffer changes. 
		 * 
		 * @param bufferedTime current buffer ahead of playback position, in milliseconds.
		 */
		abstract public void onBufferUpdate(long bufferedTime);
		
		/**
		 * Called when the VdoPlayer is seeking to a different position.
		 * 
		 * @param seekedTime the position in milliseconds to which the player is seeking to.
		 */
		abstract public void onSeekTo(long seekedTime);
		
		/**
		 * Called when the state of the VdoPlayer changes, including changes to the play state
		 * or changes to the playback state.
		 * 
		 * @param playWhenReady whether the player will begin playback when becomes {@link VdoPlayer#STATE_READY}.
		 * @param playbackState the new state of the player; one of {@link VdoPlayer#STATE_IDLE},
		 * 						{@link VdoPlayer#STATE_BUFFERING}, {@link VdoPlayer#STATE_READY} or {@link VdoPlayer#STATE_ENDED}
		 */
		abstract public void onPlayerStateChanged(boolean playWhenReady, int playbackState);
		
		/**
		 * Called when the current media has ended.
		 * 
		 * @param item the VdoInitParams that was playing.
		 */
		abstract public void onMediaEnded(VdoInitParams item);
		
		/**
		 * Called when current list of available tracks changes.
		 * 
		 * @param previousTracks the previous list of available tracks.
		 * @param newTracks the new list of available tracks.
		 */
		abstract public void onTracksChanged(Track[] previousTracks, Track[] newTracks);
		

		/**
		 * Called when the playback speed is changed.
		 * 
		 * @param playbackSpeed the new playback speed.
		 */
		abstract public void onPlaybackSpeedChanged(float playbackSpeed);
		
		/**
		 * Called when an error in media player occurs.
		 * 
		 * @param item the VdoInitParams which caused the error.
		 * @param errorToken detailed reason behind error.
		 * @see ErrorDescription
		 */
		abstract public void onError(VdoInitParams item, ErrorDescription errorToken);
		
	}
	
	////////////////////////////////////////////////////
	////////////// Playback State Constants ////////////
	////////////////////////////////////////////////////
		
	/**
	* The player has been constructed but not yet loaded with an audio or video resource.
	*/
	public static final int STATE_IDLE = 1;
	
	/**
	* The player is buffering and cannot yet play from the current position.
	*/
	public static final int STATE_BUFFERING = 2;
	
	/**
	 * The player is able to immediately play from the current position. The player will be playing if 
	 * {@link #getPlayWhenReady()} returns true, and paused if it returns false.
	 */
	public static final int STATE_READY = 3;

	/**
	 * The player has played to the end of the media.
	 */
	public static final int STATE_ENDED = 4;
	
	//////////////////////////////////////////
	////////////// Definitions //////////////
	//////////////////////////////////////////
	
	/**
	 * Describes the media item to be initialized.
	 * 
	 * The following types of media are supported:
	 * 
	 * 1. <b>Online Media</b>:
	 * a) using otp and playbackInfo<br>
	 * b) using signature and playbackInfo<br>
	 * 
	 * 2. <b>Local Media</b>:<br>
	 * A previously downloaded media item can be loaded for playback via
	 * createParamsForOffline with the media id and the path of its folder.
	 */
	public static class VdoInitParams {
		
		/**
		 * Immutable once built. Online params carry otp or signature together with playbackInfo;
		 * offline params carry mediaId and the folder. Fields a factory does not use stay null.
		 */
		public final String otp;
		public final String signature;
		public final String playbackInfo;
		public final boolean offlinePlayback;
		public final String mediaId;
		public final String localPathToFolder;
		public final String localPathToFile;
		
		/**
		 * Online params from an OTP; signature stays null and offlinePlayback is false.
		 */
		public static VdoInitParams createParamsWithOtp(String otp, String playbackInfo) {
			return new VdoInitParams(otp, null, playbackInfo, false, null, null);
		}
		
		/**
		 * Online params from a signature; otp stays null and offlinePlayback is false.
		 */
		public static VdoInitParams createParamsWithSignature(String signature, String playbackInfo) {
			return new VdoInitParams(null, signature, playbackInfo, false, null, null);
		}
		
		/**
		 * localURL is the folder, not the file. The file path is derived from it and mediaId.
		 */
		public static VdoInitParams createParamsForOffline(String mediaId, String localURL) {
			return new VdoInitParams(null, null, null, true, mediaId, localURL);
		}
		
		private VdoInitParams(String otp, String signature, String playbackInfo,
				boolean isMediaOffline, String mediaId, String localURL) {
			this.otp = otp;
			this.signature = signature;
			this.playbackInfo = playbackInfo;
			this.offlinePlayback = isMediaOffline;
			this.mediaId = mediaId;
			this.localPathToFolder = localURL;
			// Folder /x with mediaId abc gives /x/abc, the same name VdoIntentService gives the
			// downloaded file. The path is meaningful only for offline params, where both parts
			// are set.
			this.localPathToFile = localURL + File.separator + mediaId;
		}
		
		// creates a VdoInitParams objects
		public static class Builder {
			/**
			 * Only otp, signature and playbackInfo have setters. mediaId and the folder stay null
			 * and offlinePlayback stays false, so createParams always yields online params.
			 */
			private String otp, signature, playbackInfo;
			private String mediaId, localPathToFolder;
			private boolean offlinePlayback;
			
			public Builder setOtp(String x) {
				this.otp = x; return this;
			}
			public Builder setSignature(String x) {
				this.signature = x; return this;
			}
			public Builder setPlaybackInfo(String x) {
				this.playbackInfo = x; return this;
			}
			
			/**
			 * No check is made that an otp or a signature was set.
			 */
			public VdoInitParams createParams() {
				return new VdoInitParams(otp, signature, playbackInfo, offlinePlayback, mediaId, localPathToFolder);
			}
		}	// end builder
	}
	
	/**
	 * A container to hold the VdoPlayer instance which is available explicitly after initialization.
	 */
	public static interface PlayerHost {
		/**
		 * Gives access to the VdoPlayer instance.
		 * @return The initialized {@link VdoPlayer} instance you can use.
		 * @throws PlayerHostNotReadyException if requested before VdoPlayer is initialized and ready. 
		 */
		public abstract VdoPlayer getPlayer() throws PlayerHostNotReadyException;
		
		public abstract void addInitializationListener(InitializationListener listener);
		/**
		 * Begin the loading process for returning a loaded VdoPlayer for use.
		 */
		public abstract void initialize(InitializationListener listener);
		
		public abstract void removeInitializationListener(InitializationListener listener);

	}
	
	public static class PlayerHostNotReadyException extends Exception {
	}
	
	
	///////////////////////////////////////////////
	////////////// Contoller Methods //////////////
	///////////////////////////////////////////////
	
	/**
	 * Sets whether the currently loaded media will start playing when ready. 
	 * 
	 * @param playWhenReady Sets wherether the player will start playing the media when ready.
	 * If false, existing playback will be paused.
	 */
	public abstract void setPlayWhenReady(boolean playWhenReady);
	
	/**
	 * Returns the playWhenReady state as last set by {@link #setPlayWhenReady(boolean)}.
	 * 
	 * @return Whether the player will start playing the media when ready.
	 */
	public abstract boolean getPlayWhenReady();
	
	/**
	 * Seeks to a position specified in milliseconds.
	 * 
	 * @param positionMs The seek position, in milliseconds.
	 */
	public abstract void seekTo(long positionMs);

	/**
	 * Loads and prepares a new piece of media item for playback.
	 * This load will replace current media item if any with the new item.
	 * 
	 * @param params Describes the media item to be loaded.
	 */
	public abstract void load(VdoInitParams params);
	
	/**
	 * Adds a new listener to receive video playback related events from the player.
	 * 
	 * @param listener A new PlaybackEventListener.
	 */
	public abstract void addPlaybackEventListener(PlaybackEventListener listener);
	/**
	 * Removes a listener of video playback related events.
	 * 
	 * @param listener An added PlaybackEventListener to be removed.
	 */
	public abstract void removePlaybackEventListener(PlaybackEventListener listener);
	
	/**
	 * Stops playback and resets VdoPlayer state, including loading state.
	 * A player, after calling stop(), can be restarted only with another load call.
	 */
	public abstract void stop();

	/**
	 * Releases resources associated with this VdoPlayer.
	 * This method should be called when the player is no longer required.
	 * The player must not be used after calling this method. 
	 */
	public abstract void release();
	
	public abstract void setSelectedTracks(Track[] newSelectedTracks);
	/**
	 * Array of tracks selected for the current media item.
	 * 
	 * @return Currently selected tracks.
	 */
	public abstract Track[] getSelectedTracks();
	
	/**
	 * Returns the most recently used metadata for the current video being played.
	 * @return Current media info.
	 */
	abstract public MediaInfo getCurrentMedia();
	
	/**
	 * Returns whether playback speed control is supported by the player.
	 * 
	 * @return Whether playback speed control is supported.
	 */
	public abstract boolean isSpeedControlSupported();
	
	/**
	 * Gets the current playback speed.
	 * 
	 * @return The current playback speed as a multiplier of the default playback speed.
	 */
	public abstract float getPlaybackSpeed();
	
	/**
	 * Sets the playback speed.
	 * 
	 * @param playbackSpeed The playback speed as a multiplier of the default playback speed.
	 */
	public abstract void setPlaybackSpeed(float playbackSpeed);
	
	/**
	 * Gets the currently available tracks.
	 * 
	 * @return Currently available tracks.
	 */
	abstract public Track[] getAvailableTracks();
	
	/**
	 * Returns the player state for playback (STATE_BUFFERING, STATE_READY, STATE_ENDED and STATE_IDLE).
	 * 
	 * @return The player state for playback.
	 */
	public abstract int getPlaybackState();
	
	/**
	 * Returns the current media position.
	 * 
	 * @return The current playback position in milliseconds.
	 */
	abstract public long getCurrentTime();
	
	/**
	 * Returns the buffer position.
	 * 
	 * @return The buffer position in milliseconds.
	 */
	abstract public long getBufferedTime();
	
	/**
	 * Returns the duration of the current media info being played.
	 * 
	 * @return The duration in milliseconds.
	 */
	abstract public long getDuration();
}
