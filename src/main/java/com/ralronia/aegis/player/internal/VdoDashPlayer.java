/*
 * Plays a DASH stream protected by Widevine through ExoPlayer behind the PlaybackEngine interface,
 * and forwards playback events to registered listeners and to an optional analytics session.
 * loadParams parses the metadata JSON and derives the media and license URLs, then posts MSG_START
 * to a main-looper Handler whose handleMessage builds the player. ExoPlayer callbacks in
 * ExoEventListener are also turned into messages on that Handler, so listener notifications run on
 * the main thread. The loaded, ready and released flags are shared across these steps: the first
 * READY state marks the media as loaded, starts a 500 ms progress ticker and restores the resume
 * position. Once loaded, player errors are reported as ongoing failures rather than load errors,
 * and each failure is mapped to a numeric code described by ErrorCodes.describe.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaCryptoException;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.ralronia.aegis.analytics.AnalyticsSession;
import com.ralronia.aegis.analytics.ReferrerUtil;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.media.parser.ManifestParser;
import com.ralronia.aegis.player.VdoPlayer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Handler.Callback, so every MSG_ constant below is handled by handleMessage on
 * the main looper.
 */
public final class VdoDashPlayer implements
        Handler.Callback,
        PlaybackEngine
{

  public VdoDashPlayer(Context context, SurfaceView surfaceView, AnalyticsSession analytics) {
    this.context = context;
    this.surfaceView = surfaceView;
    // Binding the handler to the main looper makes every notification reach listeners on the UI
    // thread, even when the message is posted from an ExoPlayer callback.
    this.handler = new Handler(Looper.getMainLooper(), this);

    // playerListener and mediaSourceListener are field initializers, so they are already built
    // when the constructor body runs; copying them here is what lets dispose null the working
    // references separately.
    this.eventListener = playerListener;
    this.sourceEventListener = mediaSourceListener;
    // The thread is started at once and only stopped by dispose, so each instance owns one live
    // looper thread until then.
    this.networkThread = new HandlerThread("VdoHls:NetworkThread");
    this.networkThread.start();
    this.networkHandler = new Handler(networkThread.getLooper());

    this.listeners = new CopyOnWriteArraySet<>();

    // With a null session the analytics field stays null, and every reporting path checks for that
    // before calling buildStats.
    if (analytics != null) {
      this.analytics = analytics;
      // Registers AnalyticsStatsProvider so the session can pull the current stats JSON whenever
      // it needs it.
      this.analytics.setProvider(statsProvider);
    }
  }

  @Override
  public void load(VdoPlayer.VdoInitParams params) { }

  @Override
  public void loadParams(LoadParams params) {
    startLoad(params);
  }

  @Override
  public void dispose() {
    context = null;
    listeners.clear();
    annotationListener = null;

    surfaceView = null;
    eventListener = null;
    playerListener = null;
    sourceEventListener = null;
    mediaSourceListener = null;
    statsProvider = null;

    if (analytics != null) {
      analytics.close();
    }

    // Removing the ticker before nulling the field is required, because removeCallbacks needs the
    // same Runnable that was posted.
    handler.removeCallbacks(progressTicker);
    progressTicker = null;

    networkThread.quit();
  }

  @Override
  public long getCurrentTime() {
    // Returns 0 before buildPlayer has run, and the player position in milliseconds after that.
    return player != null ? player.getCurrentPosition() : 0;
  }

  @Override
  public long getBufferedTime() {
    // Returns a constant 0, so ProgressTicker sees no change from its initial lastBTime and never
    // calls onBufferUpdate.
    return 0L;
  }

  @Override
  public long getDuration() {
    return player != null ? player.getDuration() : 0;
  }

  @Override
  public int getPlaybackState() {
    // Any ExoPlayer state not matched below, and the case where no player exists yet, both map to
    // STATE_IDLE.
    if (player != null) {
      switch (player.getPlaybackState()) {
        case ExoPlayer.STATE_BUFFERING:
          return VdoPlayer.STATE_BUFFERING;
        case ExoPlayer.STATE_ENDED:
          return VdoPlayer.STATE_ENDED;
        case ExoPlayer.STATE_READY:
          return VdoPlayer.STATE_READY;
        default:
          return VdoPlayer.STATE_IDLE;
      }
    } else {
      return VdoPlayer.STATE_IDLE;
    }
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    if (player != null) {
      player.setPlayWhenReady(playWhenReady);
    }
  }

  @Override
  public boolean getPlayWhenReady() {
    return player != null && player.getPlayWhenReady();
  }

  @Override
  public boolean isSpeedControlSupported() {
    return true;
  }

  @Override
  public void setPlaybackSpeed(float speed) {
    if (player != null) {
      // A speed of zero or less falls back to the default parameters instead of being passed on;
      // the pitch is always fixed at 1.
      PlaybackParameters params = speed > 0f ? new PlaybackParameters(speed, 1f)
          : PlaybackParameters.DEFAULT;
      player.setPlaybackParameters(params);
    }
  }

  @Override
  public float getPlaybackSpeed() {
    return player != null ? player.getPlaybackParameters().speed : 1f;
  }

  @Override
  public void release() {
    // Setting released before releasing the player makes a still-queued MSG_START return early
    // instead of building a new player.
    released = true;
    if (player != null) {
      player.release();
    }
  }

  @Override
  public void seekTo(long positionMillis) {
    if (player != null) {
      player.seekTo(positionMillis);
    }

    try {
      if (analytics != null) {
        AnalyticsReporter.reportSeek(analytics, buildStats(),
            true, (int) positionMillis / 1000);
      }
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }
  }

  @Override
  public void addPlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  @Override
  public void removePlaybackEventListener(VdoPlayer.PlaybackEventListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  @Override
  public void stop() {
    setPlayWhenReady(false);

    if (player != null) {
      player.stop();
    }

    try {
      if (analytics != null) {
        AnalyticsReporter.reportEvent(analytics, buildStats(), "stop");
      }
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }
  }

  @Override
  public Track[] getAvailableTracks() {
    return collectAvailableTracks();
  }

  @Override
  public Track[] getSelectedTracks() {
    return collectSelectedTracks();
  }

  @Override
  public void setSelectedTracks(Track[] tracks) {
    // A null or empty array leaves the current selection unchanged.
    if (tracks == null || tracks.length == 0) {
      return;
    }
    for (Track t : tracks) {
      // The NullPointerException is caught per track, so a missing selector or missing mapped info
      // for one track does not stop the remaining tracks from being applied.
      try {
        applyTrackOverride(t);
      } catch (NullPointerException e) {
        Logger.error(TAG, Log.getStackTraceString(e));
      }
    }
  }

  @Override
  public MediaInfo getCurrentMedia() {
    return mediaInfo;
  }

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case MSG_LOADED:
        loaded = true;
        notifyLoaded();
        return true;
      case MSG_LOAD_ERROR:
        // Only the first load error is delivered, and only if MSG_LOADED has not arrived; loaded
        // is set either way, so later load errors are dropped.
        if (!loaded) {
          loaded = true;
          notifyLoadError((ErrorEvent) msg.obj);
        }
        return true;
      case MSG_BUFFER_START_OR_STOP:
        try {
          if (analytics != null) {
            // ExoEventListener sends arg1 as 1 when buffering starts and 0 when the player becomes
            // ready.
            AnalyticsReporter.reportBuffering(analytics, buildStats(), msg.arg1 == 1);
          }
        } catch (Exception e) {
          Logger.error(TAG, Log.getStackTraceString(e));
        }
        return true;
      case MSG_START:
        // MSG_START is queued by startLoad, so release can run before it is handled; the flag
        // prevents building a player after that.
        if (released) {
          Logger.debug(TAG, "released, skip start");
          return true;
        }

        try {
          buildPlayer();
        } catch (Exception | NoClassDefFoundError e) {
          String trace = Log.getStackTraceString(e);
          Logger.error(TAG, trace);
          ErrorInfo info = new ErrorInfo("startFail", -1, null, trace);
          int code = 6101;
          // Example: an UnsupportedDrmException whose reason is REASON_UNSUPPORTED_SCHEME yields
          // code 1251, any other reason yields 6151, and every other failure keeps 6101.
          if (e instanceof UnsupportedDrmException) {
            int reason = ((UnsupportedDrmException) e).reason;
            if (reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
              code = 1251;
            } else {
              code = 6151;
            }
          }
          handler.obtainMessage(MSG_LOAD_ERROR,
              new ErrorEvent(code, ErrorCodes.describe(code), info)).sendToTarget();
        }
        return true;
      case MSG_EXO_ERROR:
        Logger.error(TAG, "exo error");
        // The same ErrorEvent is routed by phase: before MSG_LOADED it becomes a load error, and
        // after it an ongoing failure delivered through onError.
        if (!loaded) {
          handler.obtainMessage(MSG_LOAD_ERROR, msg.obj).sendToTarget();
        } else {
          handler.obtainMessage(  MSG_ONGOING_FAILURE, msg.obj).sendToTarget();
        }
        return true;
      case MSG_STATE_CHANGED:
        notifyPlayerState(msg.arg1 != 0, msg.arg2);
        return true;
      case MSG_TRACKS_CHANGED:
        try {
          // The unchecked cast relies on ExoEventListener posting a Pair of available and selected
          // track arrays; a wrong payload is logged and still counted as handled.
          Pair<Track[], Track[]> tg = (Pair<Track[], Track[]>) msg.obj;
          notifyTracksChanged(tg.first, tg.second);
        } catch (ClassCastException e) {
          Logger.error(TAG, Log.getStackTraceString(e));
        }
        return true;
      case MSG_SPEED_CHANGED:
        notifyPlaybackSpeed((Float) msg.obj);
        return true;
      case MSG_MEDIA_ENDED:
        notifyMediaEnded();
        return true;
      case MSG_ONGOING_FAILURE:
        notifyError((ErrorEvent) msg.obj);
        return true;
    }

    return false;
  }

  /**
   * Listeners are told first, and the analytics report follows; a reporting failure is only
   * logged.
   */
  private void notifyLoaded() {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      listener.onLoaded(initParams);
    }
    try {
      if (analytics != null) {
        AnalyticsReporter.reportLoaded(analytics, buildStats());
      }
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }
  }

  private void notifyLoadError(ErrorEvent ee) {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      // A new ErrorDescription is built for each listener from the event's code, message and stack
      // trace.
      ErrorDescription description
          = new ErrorDescription(ee.code, ee.message, ee.info.stackTrace);
      listener.onLoadError(initParams, description);
    }

    try {
      if (analytics != null) {
        // Only JSONException and NullPointerException are caught here, unlike the broader catch
        // used in the other report paths.
        AnalyticsReporter.reportLoadError(analytics, buildStats(), metaJson, ee);
      }
    } catch (JSONException | NullPointerException e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }

    try {
      // The Throwable only carries the name for the log entry, for example LoadError_3100, which
      // logError prefixes with AEGIS_ERROR_LOG_.
      logError(ee.info, new Throwable("LoadError_" + ee.code));
    } catch (Exception ce) {
      Logger.error(TAG, Log.getStackTraceString(ce));
    }
  }

  private void notifyPlayerState(boolean plwr, int state) {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      listener.onPlayerStateChanged(plwr, state);
    }
  }

  private void notifyTracksChanged(Track[] available, Track[] selected) {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      listener.onTracksChanged(available, selected);
    }
  }

  private void notifyPlaybackSpeed(float speed) {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      listener.onPlaybackSpeedChanged(speed);
    }
  }

  private void notifyMediaEnded() {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      listener.onMediaEnded(initParams);
    }

    try {
      if (analytics != null) {
        AnalyticsReporter.reportEvent(analytics, buildStats(), "videoEnded");
      }
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }
  }

  private void notifyError(ErrorEvent ee) {
    for (VdoPlayer.PlaybackEventListener listener : listeners) {
      ErrorDescription description
          = new ErrorDescription(ee.code, ee.message, ee.info.stackTrace);
      listener.onError(initParams, description);
    }

    try {
      if (analytics != null) {
        AnalyticsReporter.reportError(analytics, buildStats(), ee.info);
      }
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }
  }

  /**
   * Installs the shared static cookieManager as the process-wide default only when no handler is
   * set yet, so one installed elsewhere is kept.
   */
  private void installCookieHandler() {
    if (CookieHandler.getDefault() == null) {
      CookieHandler.setDefault(cookieManager);
    }
  }

  /**
   * Runs in three stages: parse the manifest, decode the license URL, then unpack the id and parse
   * the metadata. Each failing stage posts MSG_LOAD_ERROR and returns, so MSG_START is queued only
   * when all three succeed.
   */
  private void startLoad(LoadParams loadParams) {
    this.initParams = loadParams.params;
    this.loadParams = loadParams;
    this.metaJson = loadParams.metaJson;
    this.resumePosition = loadParams.resumePosition;

    // lic receives the meta payload from the manifest; the next step turns it into licenseUrl
    // using a key taken from the init params.
    String lic;
    try {
      ManifestParser mp = new ManifestParser(loadParams.metaJson);
      mediaUrl = mp.getUrl("dash");
      lic = mp.getMetaPayload();
    } catch (JSONException e) {
      Logger.error(TAG, Log.getStackTraceString(e));
      // Both manifest failures and metadata failures use code 3100, while failures in the license
      // stage use 4101.
      int code = 3100;
      ErrorInfo info = new ErrorInfo("JSONException", -1,
          null, e.getMessage());
      handler.obtainMessage(MSG_LOAD_ERROR,
          new ErrorEvent(code, ErrorCodes.describe(code), info)).sendToTarget();
      return;
    }

    try {
      // license url from the meta payload
      licenseUrl = Logger.decode(lic, Logger.keyOf(loadParams.params));
    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
      Logger.error(TAG, Log.getStackTraceString(e));
      int code = 4101;
      ErrorInfo info = new ErrorInfo(e.getClass().getSimpleName(), -1,
          null, e.getMessage());
      handler.obtainMessage(MSG_LOAD_ERROR,
          new ErrorEvent(code, ErrorCodes.describe(code), info)).sendToTarget();
      return;
    }

    Logger.debug(TAG, "[" + mediaUrl + ", "+ licenseUrl + "]");

    // NumberFormatException from the duration parse in parseMeta is an IllegalArgumentException,
    // so a non-numeric duration is also caught here as code 3100.
    try {
      // extract meta info
      mediaId = Logger.unpack(loadParams.params.playbackInfo);
      parseMeta(loadParams.metaJson);
    } catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
      Logger.error(TAG, Log.getStackTraceString(e));
      int code = 3100;
      ErrorInfo info = new ErrorInfo(e.getClass().getSimpleName(), -1,
          null, e.getMessage());
      handler.obtainMessage(MSG_LOAD_ERROR,
          new ErrorEvent(code, ErrorCodes.describe(code), info)).sendToTarget();
      return;
    }

    // Built only after the metadata has parsed, so getCurrentMedia returns null until a load gets
    // this far.
    mediaInfo = new MediaInfo(1, mediaId, mediaTitle, mediaDescription);
    // A failed meta report is logged and does not stop playback from starting.
    try {
      reportMeta();
    } catch (Exception e) {
      Logger.error(TAG, Log.getStackTraceString(e));
    }

    installCookieHandler();
    // Posted rather than called directly, so the player is built on the main looper after
    // startLoad returns.
    handler.obtainMessage(MSG_START).sendToTarget();
  }

  /**
   * Builds the adaptive track selector, the DRM-aware renderers, the SimpleExoPlayer and the DASH
   * source in that order; an UnsupportedDrmException from the DRM step reaches the MSG_START
   * handler.
   */
  private void buildPlayer() throws UnsupportedDrmException {

    // 1.track selector
    TrackSelection.Factory trackSelectionFactory
        = new AdaptiveTrackSelection.Factory(bandwidthMeter);
    trackSelector = new DefaultTrackSelector(trackSelectionFactory);

    // 2. renderer factory, with drm manager
    String ua = buildUserAgent(context);
    DrmSessionManager<FrameworkMediaCrypto> drmSessionManager
        = createDrmManager(ua, licenseUrl);
    // With extension renderers off, only the built-in renderers are created.
    int extensionMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
    DefaultRenderersFactory rf = new DefaultRenderersFactory(context, drmSessionManager, extensionMode);


    SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(rf, trackSelector);

    // The surface is attached before prepare, so video output has its target when the first frames
    // are decoded.
    exoPlayer.setVideoSurfaceView(surfaceView);
    // player is assigned before prepare, so the track and state queries made from ExoEventListener
    // see a non-null player.
    player = exoPlayer;
    // Source events are delivered on a main-looper Handler to sourceEventListener, which only logs
    // them.
    MediaSource ms = createMediaSource(Uri.parse(mediaUrl), ua, new Handler(Looper.getMainLooper()));
    exoPlayer.prepare(ms);
    // Registering the listener is what drives the MSG_LOADED, state, track, speed and error
    // messages.
    exoPlayer.addListener(eventListener);
  }

  /**
   * hf fetches the manifest without bandwidth metering, while df wraps a metered HTTP factory that
   * DefaultDashChunkSource uses for media chunks, so only chunk downloads feed bandwidthMeter.
   */
  private MediaSource createMediaSource(Uri uri, String ua, Handler handler) {
    DefaultHttpDataSourceFactory hf = new DefaultHttpDataSourceFactory(ua);
    DefaultDataSourceFactory df = new DefaultDataSourceFactory(context, bandwidthMeter, new DefaultHttpDataSourceFactory(ua, bandwidthMeter));
    DefaultDashChunkSource.Factory cf = new DefaultDashChunkSource.Factory(df);
    return new DashMediaSource(uri, hf, cf, handler, sourceEventListener);
  }

  private DrmSessionManager<FrameworkMediaCrypto> createDrmManager(String ua, String license)
      throws UnsupportedDrmException {

    // Below API 18 no DRM manager is created, and the renderers factory receives null instead.
    if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return null;
    }

    UUID drmSchemeUuid = C.WIDEVINE_UUID;
    // License requests use the same user agent but pass no transfer listener, so they do not count
    // toward bandwidth estimates.
    DefaultHttpDataSourceFactory hf = new DefaultHttpDataSourceFactory(ua, null);
    HttpMediaDrmCallback mdc = new HttpMediaDrmCallback(license, hf);
    DrmCallbackWrapper dcw = new DrmCallbackWrapper(mdc);
    // The Widevine UUID picks both the framework MediaDrm instance and the scheme; the license
    // callback goes through DrmCallbackWrapper, whose DrmErrorException is decoded later in
    // drmErrorCode.
    WidevineDrmManager<FrameworkMediaCrypto> mgr = new WidevineDrmManager<>(
        drmSchemeUuid,
        FrameworkMediaDrm.newInstance(drmSchemeUuid),
        dcw, null,
        null,
        null);

    return mgr;
  }

  /**
   * title and duration are required, and a missing key throws JSONException; a missing description
   * becomes the string NA.
   */
  private void parseMeta(String social) throws JSONException {
    JSONObject json = new JSONObject(social);
    this.mediaTitle = json.getString("title");
    this.mediaDescription = json.has("description")
        ? json.getString("description") : "NA";
    // duration is read as a string of seconds and stored in milliseconds, so "90" becomes 90000; a
    // non-numeric value throws NumberFormatException.
    this.mediaDuration = Integer.parseInt(json.getString("duration")) * 1000;
  }

  /**
   * Replaces the selection for one renderer with a fixed choice of a single track. The id is split
   * by Logger into renderer, group and track indices, which must match the current mapped info, or
   * the override targets the wrong group.
   */
  private void applyTrackOverride(Track t) throws NullPointerException {

    // The value from rendererOf is used as the renderer index for getTrackGroups and
    // setSelectionOverride. The value from groupOf is passed as the override's group index.
    int group = Logger.groupOf(t.id);
    int renderer = Logger.rendererOf(t.id);
    int track = Logger.trackOf(t.id);

    // getCurrentMappedTrackInfo is null before tracks are known, which makes getTrackGroups throw
    // the NullPointerException caught in setSelectedTracks.
    MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
    TrackGroupArray tg = info.getTrackGroups(renderer);

    MappingTrackSelector.SelectionOverride override
        = new MappingTrackSelector.SelectionOverride(new FixedTrackSelection.Factory(), group, track);

    trackSelector.setSelectionOverride(renderer, tg, override);
  }

  /**
   * Walks every renderer, group and track in the current mapping and returns an empty array when
   * the player, the selector or the mapped info is missing.
   */
  private Track[] collectAvailableTracks() {
    if(player == null || trackSelector == null) {
      return new Track[0];
    }

    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) {
      return new Track[0]; // null means no info available
    }

    List<Track> list = new ArrayList<>();
    for (int r = 0 ; r < mappedTrackInfo.length; r++) {
      TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(r);
      // The renderer type is read once per renderer and stamped on each Track built for it.
      int type = player.getRendererType(r);

      for (int tg = 0; tg < trackGroups.length; tg++) {
        TrackGroup group = trackGroups.get(tg);

        for (int t = 0; t < group.length; t++) {
          int fs = mappedTrackInfo.getTrackFormatSupport(r, tg, t);
          // Only formats that the renderer fully handles are listed. All others are skipped
          // silently.
          if (fs == RendererCapabilities.FORMAT_HANDLED) {
            Logger.debug(TAG, "making track [" + r + ", " + tg + ", " + t + "]");
            Format fmt = group.getFormat(t);
            Track track = Logger.toTrack(r, tg, t, type, fmt);
            list.add(track);
          }
        }
      }
    }

    // Order follows the loop: renderer index, then group, then track.
    Track[] tracks = list.toArray(new Track[list.size()]);
    return tracks;
  }

  /**
   * Reports the one selected track for each renderer, using the same index scheme as
   * collectAvailableTracks.
   */
  private Track[] collectSelectedTracks() {
    if (player == null || trackSelector == null) {
      return new Track[0];
    }

    TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (trackSelections == null || trackSelections.length == 0 || mappedTrackInfo == null) {
      return new Track[0];
    }

    List<Track> selected = new ArrayList<>();
    for(int r = 0; r < mappedTrackInfo.length; r++) {

      Logger.debug(TAG, "r " + r);

      // The selections array is indexed by renderer, and a null entry means that renderer has
      // nothing selected and is skipped.
      TrackSelection ts = trackSelections.get(r);
      if(ts != null) {

        TrackGroupArray group = mappedTrackInfo.getTrackGroups(r);
        // The selection's group is located in the renderer's mapped groups; -1 means no match, and
        // that renderer is skipped.
        int tg = group.indexOf(ts.getTrackGroup());
        if (tg == -1) {
          Logger.error(TAG, "unexpected tg");
          continue;
        }

        int t = ts.getSelectedIndexInTrackGroup();
        Format fmt = ts.getSelectedFormat();
        Track track = Logger.toTrack(r, tg, t, player.getRendererType(r), fmt);
        selected.add(track);
      }
    }

    Track[] tracks = selected.toArray(new Track[selected.size()]);
    return tracks;
  }

  /**
   * Sends two events when an analytics session exists: the media details with the current stats,
   * then a gotMeta event carrying the raw metadata JSON.
   */
  private void reportMeta() throws JSONException {

    if (analytics != null) {
      JSONObject data = new JSONObject();
      data.put("mediaId", mediaId);
      data.put("mediaTitle", mediaTitle);
      data.put("mediaImage", mediaImage);
      data.put("mediaLoadTime", analytics.loadTime());
      data.put("mediaDuration", mediaDuration);
      data.put("refUrl", ReferrerUtil.refUrl(context));
      // mediaLoadTime comes from the session, and refUrl is derived from the context by
      // ReferrerUtil.
      analytics.sendEvent(data.toString(), buildStats());

      JSONObject meta = new JSONObject();
      meta.put("player", "VdoHls");
      meta.put("meta", metaJson);
      analytics.sendEvent("gotMeta", meta.toString(), buildStats());
    }
  }

  /**
   * Throws NullPointerException when analytics is null, which is why every caller checks the
   * session first or catches the exception.
   */
  private String buildStats() throws JSONException, NullPointerException {
    JSONObject stats = new JSONObject();
    stats.put("t", analytics.loadTime());
    // Positions are converted from milliseconds to seconds as doubles, so 10000 becomes 10.0.
    stats.put("pT", player == null ? 0 : player.getCurrentPosition() / 1000.);
    // bL is the buffered-ahead time in seconds: buffered 12500 with position 10000 gives 2.5, and
    // a negative gap is reported as 0.
    stats.put("bL", player == null ? 0 :
        (player.getBufferedPosition() - player.getCurrentPosition()) > 0 ?
        (player.getBufferedPosition() - player.getCurrentPosition()) / 1000. : 0);
    // st is 12 while no player exists and 0 after that; the remaining fields are constants.
    stats.put("st", player == null ? 12 : 0);
    stats.put("tP", 0.0);
    stats.put("tC", 0.0);
    stats.put("iS", 0);
    stats.put("iB", 0);
    stats.put("vo", 0.0);
    stats.put("frames", new JSONArray());
    return stats.toString();
  }

  /**
   * Builds a text report of version, OTP, device, package and error info and writes it under a
   * name derived from the Throwable message. It reads initParams.otp, so it depends on startLoad
   * having set initParams.
   */
  private void logError(ErrorInfo info, Throwable e) {
    String name = "AEGIS_ERROR_LOG_" + e.getMessage();
    String pkgName = "";
    try {
      if (context != null) {
        pkgName = context.getPackageName();
      }
    } catch (Exception ce) {
      Logger.error(TAG, "ERROR adding info: " + Log.getStackTraceString(ce));
    }
    // Each variable field is clipped by Logger.clip to a bound of 20, 100 or 50, which keeps the
    // report size bounded.
    String message = "SDK_VER = " + Logger.clip("1.0.0-alpha3", 20)
        + "\n----------\n"
        + "OTP = " + Logger.clip(initParams.otp, 100)
        + "\n----------\n"
        + "ERROR CLASS = VdoHls" + "\n----------\n"
        + "DEVICE INFO\n" + Build.MANUFACTURER + "_" + Build.MODEL
        + "_" + Build.VERSION.SDK_INT + "\n----------\n"
        + "PKGNAME" + " " + Logger.clip(pkgName, 50)
        + "\n----------\n"
        + "ERROR MESSAGE\n" + info.toString() + "\n----------\n";
    Logger.write(name, message);
  }

  /**
   * Runs on the player's callback thread and does no listener work itself; each callback posts a
   * message, so handleMessage performs all notification.
   */
  private final class ExoEventListener implements ExoPlayer.EventListener {

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray tgs,
                                TrackSelectionArray selections) {

      Logger.debug(TAG, "groups " + tgs.length + ", selections " + selections.length);

      // Both arrays are gathered here, at the time of the change, and carried in the message, so
      // listeners see the tracks as they were when the event fired.
      Track[] available = collectAvailableTracks();
      Track[] selected = collectSelectedTracks();

      handler.obtainMessage(MSG_TRACKS_CHANGED,
          Pair.create(available, selected)).sendToTarget();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
      Logger.debug(TAG, "loading " + isLoading);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters params) {
      Logger.debug(TAG, "params changed");

      handler.obtainMessage(MSG_SPEED_CHANGED, params.speed).sendToTarget();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
      Logger.debug(TAG, "state changed: " + playWhenReady +" "
          + Logger.stateName(state));

      // Buffering posts start (arg1 1), every READY posts stop (arg1 0), and ENDED posts
      // MSG_MEDIA_ENDED; IDLE only logs.
      switch (state) {
        case ExoPlayer.STATE_BUFFERING:
          handler.obtainMessage(MSG_BUFFER_START_OR_STOP, 1, 0).sendToTarget();
          break;
        case ExoPlayer.STATE_READY:
          // The ready flag makes these steps run once per player: the first READY sends
          // MSG_LOADED, starts the ticker and seeks to resumePosition, and later READY states skip
          // them.
          if (!ready) {
            ready = true;
            handler.obtainMessage(MSG_LOADED).sendToTarget();
            handler.post(progressTicker);

            if (resumePosition > 0) {
              Logger.debug(TAG, "restore to " + resumePosition);
              seekTo(resumePosition);
            }
          }

          // Runs on every READY, including the first, so buffering analytics gets a stop after
          // each start.
          handler.obtainMessage(MSG_BUFFER_START_OR_STOP, 0, 0).sendToTarget();
          break;
        case ExoPlayer.STATE_ENDED:
          handler.obtainMessage(MSG_MEDIA_ENDED).sendToTarget();
          break;
        default:
          Logger.debug(TAG, "unexpected state : " + Logger.stateName(state));
          break;
      }

      // Sent for every state, after any message posted above, with arg1 encoding playWhenReady as
      // 1 or 0 and arg2 carrying the raw ExoPlayer state.
      handler.obtainMessage(MSG_STATE_CHANGED,
          playWhenReady ? 1 : 0, state).sendToTarget();
    }

    /**
     * Turns an ExoPlaybackException into an ErrorInfo and a code, then posts MSG_EXO_ERROR, which
     * handleMessage routes to a load error or an ongoing failure.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {

      String type = "source";
      int exoErrType = -1;
      Exception src = null;
      String url = null;
      String trace = null;
      // 5110 is kept for source errors that match neither HTTP range nor ParserException.
      int code = 5110;

      switch (error.type) {
        case ExoPlaybackException.TYPE_SOURCE:
          type = "source";
          src = error.getSourceException();
          if (src != null && (src
              instanceof HttpDataSource.HttpDataSourceException)) {
            HttpDataSource.HttpDataSourceException e
                = (HttpDataSource.HttpDataSourceException) src;
            try {
              url = e.dataSpec.uri.toString();
            } catch (NullPointerException ne) {
              // ignore, uri is null
            }

            int resp = -1;
            if (e instanceof HttpDataSource.InvalidResponseCodeException) {
              resp = ((HttpDataSource.InvalidResponseCodeException) e).responseCode;
            }
            exoErrType = resp;

            // A URL containing mpd uses the 513x codes: 404 gives 5132, 503 gives 5133, anything
            // else 5130. Other URLs give 5112 for 4xx, 5113 for 5xx and keep 5110 otherwise;
            // exoErrType holds the response code, or -1 when there is none.
            if (url != null && url.contains("mpd")) {
              if (resp >= 400 && resp < 500) {
                code = 5132;
              } else if (resp >= 500 && resp < 600) {
                code = 5133;
              } else {
                code = 5130;
              }
            } else {
              if (resp >= 400 && resp < 500) {
                code = 5112;
              } else if (resp >= 500 && resp < 600) {
                code = 5113;
              }
            }

          } else if (src != null && src instanceof ParserException) {
            // Parse failures of the source map to 6130.
            code = 6130;
          }
          break;
        case ExoPlaybackException.TYPE_RENDERER:
          type = "renderer";
          src = error.getRendererException();

          if (src != null && (src
              instanceof DrmSession.DrmSessionException)) {
            DrmSession.DrmSessionException e
                = (DrmSession.DrmSessionException) src;
            // DRM session failures are resolved from their cause chain by drmErrorCode,
            // decode-time crypto failures by cryptoErrorCode, and any other renderer error by
            // 6120.
            code = drmErrorCode(e);

          } else if (src != null && (src
              instanceof MediaCodec.CryptoException)) {
            MediaCodec.CryptoException e
                = (MediaCodec.CryptoException) src;
            code = cryptoErrorCode(e);

          } else {
            code = 6120;
          }
          break;
        default:
          type = "unexpected";
          src = error.getUnexpectedException();
          code = 6101;
          break;
      }

      // trace stays null when the exception has no nested source or renderer cause.
      trace = src != null ? Log.getStackTraceString(src) : trace;

      ErrorInfo info = new ErrorInfo(type, exoErrType, url, trace);
      Logger.error(TAG, "epError: " + info.toString() + "--" + Log.getStackTraceString(error));
      String message = ErrorCodes.describe(code);
      handler.obtainMessage(MSG_EXO_ERROR, new ErrorEvent(code, message, info)).sendToTarget();
    }

    @Override
    public void onPositionDiscontinuity() {

    }
  }

  /**
   * Reposts itself every 500 ms from its first post on READY until dispose removes it. It tells
   * listeners only when the position value differs from the previous tick.
   */
  private final class ProgressTicker implements Runnable {

    private long lastPTime = 0;
    private long lastBTime = 0;

    @Override
    public void run() {
      if (!listeners.isEmpty()) {
        try {
          long pTime = getCurrentTime();
          long bTime = getBufferedTime();
          // lastPTime starts at 0, so a paused player at position 0 produces no onProgress calls.
          if (pTime != lastPTime) {
            for (VdoPlayer.PlaybackEventListener listener : listeners) {
              listener.onProgress(pTime);
            }
          }
          if (bTime != lastBTime) {
            for (VdoPlayer.PlaybackEventListener listener : listeners) {
              listener.onBufferUpdate(bTime);
            }
          }
          this.lastPTime = pTime;
          this.lastBTime = bTime;

        } catch (Exception e) {
          Logger.debug(TAG, Log.getStackTraceString(e));
        }
      }
      // The repost happens even with no listeners, so the loop keeps going and resumes reporting
      // once a listener is added.
      handler.postDelayed(progressTicker, 500L);
    }
  }

  /**
   * Supplies stats to the analytics session on demand; if buildStats throws, it falls back to a
   * fixed JSON object with the same keys set to zeros and an empty frames array.
   */
  private final class AnalyticsStatsProvider implements AnalyticsSession.Provider {

    @Override
    public String get() {
      try {
        return buildStats();
      } catch (Exception e) {
        Logger.error(TAG, Log.getStackTraceString(e));
        return "{\"t\":0,\"pT\":0,\"bL\":0,\"st\":0,\"tP\":0,\"tC\":0,"
            + "\"iS\":0,\"iB\":0,\"vo\":0,\"frames\":[]}";
      }
    }
  }

  /**
   * Maps the cause of a DRM session exception to a code; no cause, or an unmatched cause, gives
   * 1250.
   */
  private static int drmErrorCode(DrmSession.DrmSessionException drmEx) {
    Throwable cause = drmEx.getCause();
    if (cause == null) {
      return 1250;
    }

    // Branch order matters: MediaDrmStateException and MediaDrmResetException extend
    // IllegalStateException, so they are tested before the generic IllegalStateException branch.
    if (cause instanceof NotProvisionedException) {
      return 1253;

    } else if (cause instanceof ResourceBusyException) {
      return 6161;

    } else if (cause instanceof DrmCallbackWrapper.DrmErrorException) {
      DrmCallbackWrapper.DrmErrorException dee
          = (DrmCallbackWrapper.DrmErrorException) cause;
      // errorType 2 from the wrapper selects the first code of each pair below, and every other
      // type selects the second.
      boolean isPR = dee.errorType == 2;
      Throwable possibleEx = cause.getCause();
      // InvalidResponseCodeException is itself an IOException, so it has to be tested first.
      // Example: errorType 2 with HTTP 403 gives 2010 and another type gives 6178; a 503 gives
      // 5152 or 6179; a plain IOException gives 5151 or 6177.
      if (possibleEx != null && (
          possibleEx instanceof
              HttpDataSource.InvalidResponseCodeException)) {

        int resp = ((HttpDataSource.InvalidResponseCodeException) possibleEx)
            .responseCode;
        if (resp >= 400 && resp < 500) {
          return isPR ? 2010 : 6178;
        } else if (resp >= 500 && resp < 600) {
          return isPR ? 5152 : 6179;
        } else {
          return isPR ? 5150 : 6177;
        }
      } else if (possibleEx != null && (
          possibleEx instanceof IOException)) {
        return isPR ? 5151 : 6177;
      } else {
        return isPR ? 5150 : 6177;
      }

    } else if (cause instanceof MediaCryptoException) {
      return 6163;

    } else if (cause instanceof DeniedByServerException) {
      return 6164;

    } else if (cause instanceof KeysExpiredException) {
      return 6187;

    } else if (cause instanceof MediaDrm.MediaDrmStateException) {
      return 6156;

    } else if (cause instanceof MediaDrmResetException) {
      return 6157;

    } else if (cause instanceof IllegalStateException) {
      // An IllegalStateException whose message reports an unsupported uuid is treated like an
      // unmatched cause (1250); any other gives 6155.
      String msg = cause.getMessage();
      if (msg != null
          && msg.contains("Media does not support uuid")) {
        return 1250;
      } else {
        return 6155;
      }

    } else {
      return 1250;
    }

  }

  /**
   * Maps each MediaCodec.CryptoException error code to its own number, and any unlisted code to
   * 6196.
   */
  private static int cryptoErrorCode(MediaCodec.CryptoException cryptoEx) {
    switch (cryptoEx.getErrorCode()) {
      case MediaCodec.CryptoException.ERROR_NO_KEY:
        return 6190;
      case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
        return 6191;
      case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
        return 6192;
      case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
        return 6193;
      case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
        return 6194;
      default:
        return 6196;
    }
  }

  /**
   * Builds a slash-joined agent string of a fixed prefix, the SDK version string, the API level
   * and the package name; for example, API 28 adds the segment 28 before the package. The string
   * is used for manifest, chunk and license requests.
   */
  private static String buildUserAgent(Context context) {
    String ua = "";

    ua += "Streamco_android_aegis";
    ua += "/" + "1.0.0-alpha3";

    try {
      ua += "/" + String.valueOf(Build.VERSION.SDK_INT);
      // Without a context the package segment is left out entirely; a null package name becomes
      // appNameNA.
      if (context != null) {
        String pkgName = context.getPackageName();
        ua += "/" + (pkgName != null ? pkgName : "appNameNA");
      }
    } catch (Exception e) {
      Logger.debug(TAG, "ERROR adding ua info: " + Log.getStackTraceString(e));
    }

    Logger.debug(TAG, "ua = " + ua);
    return ua;
  }

  /**
   * Static, so every instance shares one bandwidth estimate, which both the adaptive track
   * selection and the metered chunk data source use.
   */
  private final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();


  private static final String TAG = "VdoDash";

  /**
   * Message codes shared between the posting paths and handleMessage; each value has to stay
   * unique within this set.
   */
  private static final int MSG_START = 51;
  private static final int MSG_EXO_ERROR = 52;
  private static final int MSG_LOADED = 1;
  private static final int MSG_LOAD_ERROR = 2;
  private static final int MSG_STATE_CHANGED = 9;
  private static final int MSG_TRACKS_CHANGED = 8;
  private static final int MSG_SPEED_CHANGED = 11;
  private static final int MSG_BUFFER_START_OR_STOP = 5;
  private static final int MSG_ONGOING_FAILURE = 7;
  private static final int MSG_MEDIA_ENDED = 10;

  // data
  private VdoPlayer.VdoInitParams initParams;
  /**
   * Kept from loadParams along with initParams, which the listener callbacks and logError read.
   */
  private PlaybackEngine.LoadParams loadParams;
  private String metaJson;
  private String mediaId;
  private String mediaUrl;
  private String mediaTitle;
  private String mediaDescription;
  private String mediaImage;
  private int mediaDuration;
  private String licenseUrl;
  /**
   * Position in milliseconds to seek to on the first READY state; 0 or less means playback starts
   * where the player begins.
   */
  private int resumePosition = 0;
  private AnalyticsSession analytics = null;

  /**
   * ready is set by the first READY state, and loaded by MSG_LOADED or by the first load error;
   * together they decide error routing and one-time setup.
   */
  private boolean ready = false;
  private boolean loaded = false;

  /**
   * Set by release and checked only when MSG_START is handled.
   */
  private boolean released = false;

  // components
  private Context context;
  private SurfaceView surfaceView;
  private ExoPlayer player;
  private MediaInfo mediaInfo;

  // manage listeners
  private Handler handler;
  private CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners;
  /**
   * Built when the instance is created, first posted on READY, and removed by dispose.
   */
  private Runnable progressTicker = new ProgressTicker();
  private PlaybackEngine.AnnotationListener annotationListener;

  // network handling
  private ExoPlayer.EventListener eventListener;
  private AdaptiveMediaSourceEventListener sourceEventListener;
  private HandlerThread networkThread;
  private Handler networkHandler;

  // track selector
  private DefaultTrackSelector trackSelector;

  // analytics
  private AnalyticsSession.Provider statsProvider
      = new AnalyticsStatsProvider();

  // listeners
  private ExoPlayer.EventListener playerListener
      = new ExoEventListener();

  /**
   * Only logs load starts, cancellations and errors; playback errors reach the app through
   * onPlayerError instead.
   */
  private AdaptiveMediaSourceEventListener mediaSourceListener
      = new AdaptiveMediaSourceEventListener() {
    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType,
        int trackType, Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        long elapsedRealtimeMs) {
      Logger.debug(TAG, "start " + dataSpec.toString());
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType,
        int trackType, Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        long elapsedRealtimeMs,
        long loadDurationMs,
        long bytesLoaded) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType,
        int trackType, Format trackFormat

        , int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        long elapsedRealtimeMs,
        long loadDurationMs,
        long bytesLoaded) {
      Logger.debug(TAG, "load cancelled " + dataSpec.toString()
          + "\ntype " + dataType + ", trackType " + trackType);
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType,
        int trackType, Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData,
        long mediaStartTimeMs,
        long mediaEndTimeMs,
        long elapsedRealtimeMs,
        long loadDurationMs,
        long bytesLoaded, IOException error,
        boolean wasCancelled) {
      Logger.error(TAG, "load error " + dataSpec.toString()
          + "\ntype " + dataType + ", trackType " + trackType
          + ", canc " + wasCancelled);
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs,
        long mediaEndTimeMs) {
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat,
        int trackSelectionReason,
        Object trackSelectionData, long mediaTimeMs) {
    }
  };

  /**
   * One CookieManager for the whole process, so cookies set by servers are shared by every
   * instance once installCookieHandler has made it the default.
   */
  private static final CookieManager cookieManager = new CookieManager();
  static {
    // Accepts cookies only from the server that issued the response, rejecting third-party
    // cookies.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }
}
