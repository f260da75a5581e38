/*
 * Plays an HLS stream through ExoPlayer behind the PlaybackEngine interface, reports its lifecycle
 * to an AnalyticsSession and tells registered listeners about it. loadParams posts a metadata
 * request to a private network HandlerThread. That thread decodes the base64 JSON reply into the
 * media fields and sends MSG_TYPE_META to the main-looper handler, which builds and prepares the
 * player. ExoPlayer and load callbacks are turned into Messages on that same handler, and
 * handleMessage passes them to listeners and analytics reports; each report carries a buildStats
 * snapshot. Errors before the first ready state are reported once as load errors, and later errors
 * as playback errors. A 500 ms ticker pushes progress once the player is ready.
 */
package com.ralronia.aegis.player.internal;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.SurfaceView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.ralronia.aegis.analytics.AnalyticsSession;
import com.ralronia.aegis.analytics.DeviceInfo;
import com.ralronia.aegis.media.ErrorDescription;
import com.ralronia.aegis.media.MediaInfo;
import com.ralronia.aegis.media.Track;
import com.ralronia.aegis.player.VdoPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HlsPlayer implements Handler.Callback, PlaybackEngine {

    /**
     * One CookieManager shared by every instance of the class. ACCEPT_ORIGINAL_SERVER keeps only
     * cookies whose domain matches the server that sent them. It becomes the process default only
     * when no other CookieHandler is installed.
     */
    private static final CookieManager cookieManager;
    static {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private Context context;
    private SurfaceView surfaceView;
    private String otp;
    private VdoPlayer.VdoInitParams initParams;

    private AnalyticsSession analytics;
    /**
     * The analytics session pulls stats through this provider. If buildStats throws, for example
     * when a field it reads is null, the provider returns a fixed JSON with the same keys and zero
     * values, so the session always gets a parseable object.
     */
    private AnalyticsSession.Provider statsProvider = new AnalyticsSession.Provider() {
        @Override
        public String getStats() {
            try {
                return buildStats();
            } catch (Exception e) {
                Log.e("VdoHls", Log.getStackTraceString(e));
                return "{\"t\":0,\"pT\":0,\"bL\":0,\"st\":0,\"tP\":0,\"tC\":0,\"iS\":0,\"iB\":0,\"vo\":0,\"frames\":[]}";
            }
        }
    };
    /**
     * Holds the decoded metadata response text. It is attached to the "gotMeta" report and, when
     * present, to "loadError" reports.
     */
    private String metaJson;
    private String mediaUrl;
    private String mediaId;
    private String mediaTitle;
    private String mediaDescription;
    private String mediaPoster;
    private MediaInfo mediaInfo;
    private int mediaDuration;
    /**
     * initialize resets this to false. When it is true, the first READY sends arg1 = 1 with
     * MSG_TYPE_READY and seeks to startPosition if that is above 0.
     */
    private boolean resuming = false;
    private int startPosition = 0;
    /**
     * ready is set on the first READY callback and lets the once-only start work run a single
     * time. loaded is set by handleMessage on READY or on the first load error. After that,
     * further load errors are dropped and player errors go out as playback errors. released stops
     * a pending MSG_TYPE_META from building a player.
     */
    private boolean ready = false;
    private boolean loaded = false;
    private boolean released = false;

    private Handler handler;
    private HandlerThread networkThread;
    private Handler networkHandler;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private AdaptiveMediaSourceEventListener mediaSourceListener;
    private ExoPlayer.EventListener playerListener;
    private AnnotationListener annotationListener;
    private CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener> listeners;

    /**
     * Instance field initializers run before this body, so eventListener and sourceEventListener
     * are already non-null when they are copied here. The network thread starts at once and only
     * dispose quits it. The stats provider is registered at once, so the session passed in must
     * not be null.
     */
    public HlsPlayer(Context c, SurfaceView v, AnalyticsSession as) {
        this.context    = c;
        this.surfaceView = v;
        this.handler    = new Handler(Looper.getMainLooper(), this);
        this.playerListener = eventListener;
        this.mediaSourceListener = sourceEventListener;
        this.networkThread = new HandlerThread("VdoHls:NetworkThread");
        this.networkThread.start();
        this.networkHandler = new Handler(this.networkThread.getLooper());
        this.listeners  = new CopyOnWriteArraySet<VdoPlayer.PlaybackEventListener>();
        this.analytics  = as;
        this.analytics.setStatsProvider(statsProvider);
    }

    @Override
    public void loadParams(LoadParams loadParams) {
        initialize(loadParams.params, loadParams.otp, loadParams.startPosition, loadParams.analytics);
    }

    @Override
    public void load(VdoPlayer.VdoInitParams params) {
        // ignored for HLS player
    }

    @Override
    public void dispose() {
        context         = null;
        listeners.clear();
        annotationListener = null;
        surfaceView     = null;
        playerListener  = null;
        mediaSourceListener = null;
        eventListener   = null;
        sourceEventListener = null;
        statsProvider   = null;
        if (analytics != null) {
            analytics.release();
        }
        handler.removeCallbacks(progressTicker);
        progressTicker  = null;
        networkThread.quit();
    }

    @Override
    public long getCurrentTime() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getBufferedTime() {
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public int getPlaybackState() {
        if (player != null) {
            int state = player.getPlaybackState();
            switch (state) {
                case ExoPlayer.STATE_READY:
                    state = VdoPlayer.STATE_READY;
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    state = VdoPlayer.STATE_BUFFERING;
                    break;
                case ExoPlayer.STATE_ENDED:
                    state = VdoPlayer.STATE_ENDED;
                    break;
                default:
                    state = VdoPlayer.STATE_IDLE;
                    break;
            }
            return state;
        }
        return VdoPlayer.STATE_IDLE;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        // ignore
    }

    @Override
    public float getPlaybackSpeed() {
        return 1.0f;
    }

    @Override
    public boolean isSpeedControlSupported() {
        return false;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public void release() {
        released = true;
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void seekTo(long ms) {
        if (player != null) {
            player.seekTo(ms);
        }
        try {
            reportSeek(true, (int) ms/1000);
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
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
            reportEvent("stop");
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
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
    public void setSelectedTracks(Track[] selectedTracks) {
        if ((selectedTracks != null) && (selectedTracks.length != 0)) {
            for (Track t : selectedTracks) {
                try {
                    applyTrackOverride(t);
                } catch (NullPointerException npe) {
                    Logger.error("VdoHls", Log.getStackTraceString(npe));
                }
            }
        }
    }

    @Override
    public MediaInfo getCurrentMedia() {
        return mediaInfo;
    }

    /**
     * The player is built on the main thread, so these callbacks arrive on the main looper. They
     * still go through handler messages, so every listener notification and analytics report takes
     * the single dispatch path in handleMessage.
     */
    private ExoPlayer.EventListener eventListener = new ExoPlayer.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray groups, TrackSelectionArray selections) {
            Logger.info("VdoHls", "groups " + groups.length + ", selections " + selections.length);
            Track[] available = collectAvailableTracks();
            Track[] selected  = collectSelectedTracks();
            handler.obtainMessage(MSG_TYPE_TRACKSCHANGED, Pair.create(available, selected)).sendToTarget();
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Logger.info("VdoHls", "loading " + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int exoState) {
            Logger.info("VdoHls", "state changed: " + playWhenReady + " " + Logger.stateName(exoState));
            switch (exoState) {
                case ExoPlayer.STATE_ENDED:
                    handler.obtainMessage(MSG_TYPE_ENDED).sendToTarget();
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    handler.obtainMessage(MSG_TYPE_BUFFERING, 1, 0).sendToTarget();
                    break;
                case ExoPlayer.STATE_READY:
                    // This runs only on the first READY. It marks loading done through
                    // MSG_TYPE_READY, starts the progress ticker once, and, when resuming, seeks
                    // to the saved start position, which also reports a seekStart.
                    if (!ready) {
                        ready = true;
                        handler.obtainMessage(MSG_TYPE_READY, (resuming)?(1):(0), 0).sendToTarget();
                        handler.post(progressTicker);
                        if (resuming && (startPosition > 0)) {
                            Logger.info("VdoHls", "restore to " + startPosition);
                            seekTo(startPosition);
                        }
                    }
                    // Every READY, the first included, sends buffering arg1 = 0, which
                    // handleMessage reports as "bufferStop". BUFFERING sends arg1 = 1, which is
                    // reported as "bufferStart".
                    handler.obtainMessage(MSG_TYPE_BUFFERING, 0, 0).sendToTarget();
                    break;
                default:
                    Logger.info("VdoHls", "unexpected state : " + Logger.stateName(exoState));
                    break;
            }
            handler.obtainMessage(MSG_TYPE_PLAYERSTATE, (playWhenReady!=false)?(1):(0), exoState).sendToTarget();
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            String exoErrorType = "unexpected";
            int ErrorCode = 5110;
            int statusCode = -1;
            String url = null;
            String msg = null;
            Exception e;

            if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                exoErrorType = "source";
                e = error.getSourceException();
                if ((e != null) && (e instanceof HttpDataSource.HttpDataSourceException)) {
                    try {
                        url = ((HttpDataSource.HttpDataSourceException) e).dataSpec.uri.toString();
                    } catch (NullPointerException npe) {
                        // ignore
                    }
                    if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                        HttpDataSource.InvalidResponseCodeException icrce = ((HttpDataSource.InvalidResponseCodeException) e);
                        statusCode = icrce.responseCode;
                    }
                    // URLs containing "m3u8" are treated as playlist requests. For example, status
                    // 404 gives 5132, 503 gives 5133, and anything else, including the -1 left
                    // when there is no InvalidResponseCodeException, gives 5130.
                    if ((url != null) && (url.contains("m3u8"))) {
                        if ((statusCode >= 400) && (statusCode < 500)) {
                            ErrorCode = 5132;
                        } else if ((statusCode >= 500) && (statusCode < 600)) {
                            ErrorCode = 5133;
                        } else {
                            ErrorCode = 5130;
                        }
                    } else {
                        // Other URLs are treated as non-playlist requests: 4xx gives 5112 and 5xx
                        // gives 5113. Any other status, or a URL that could not be read and stayed
                        // null, keeps 5110.
                        if ((statusCode >= 400) && (statusCode < 500)) {
                            ErrorCode = 5112;
                        } else if ((statusCode >= 500) && (statusCode < 600)) {
                            ErrorCode = 5113;
                        }
                    }
                } else if ((e != null) && (e instanceof ParserException)) {
                    ErrorCode = 6130;
                }
            } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                exoErrorType = "renderer";
                e = error.getRendererException();
                ErrorCode = 6120;
            } else {
                e = error.getUnexpectedException();
                ErrorCode = 6101;
            }

            // The response text is the cause's stack trace. When the cause is null, msg is used,
            // and it is never assigned, so the response is null.
            ErrorInfo info = new ErrorInfo(exoErrorType, statusCode, url,
                    (e != null) ? Log.getStackTraceString(e) : msg);

            Logger.error("VdoHls", "epError: " + info.toString() + "--" + Log.getStackTraceString(error));
            String errorMsg = ErrorCodes.describe(ErrorCode);
            ErrorEvent event = new ErrorEvent(ErrorCode, errorMsg, info);
            handler.obtainMessage(MSG_TYPE_PLAYERERROR, event).sendToTarget();
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Logger.info("VdoHls", "params changed");
        }

        @Override
        public void onPositionDiscontinuity() {

        }
    };

    /**
     * These load callbacks only log. None of them changes player state or sends messages.
     */
    private AdaptiveMediaSourceEventListener sourceEventListener = new AdaptiveMediaSourceEventListener() {

        @Override
        public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                  int trackSelectionReason, Object trackSelectionData,
                                  long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {

            Logger.info("VdoHls", "start " + dataSpec.toString());
        }

        @Override
        public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                    int trackSelectionReason, Object trackSelectionData,
                                    long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                                    long loadDurationMs, long bytesLoaded) {

        }

        @Override
        public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                   int trackSelectionReason, Object trackSelectionData,
                                   long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                                   long loadDurationMs, long bytesLoaded) {
            Logger.info("VdoHls", "load cancelled " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType);
        }

        @Override
        public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat,
                                int trackSelectionReason, Object trackSelectionData,
                                long mediaStartTimeMs, long mediaEndTimeMs,
                                long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded,
                                IOException error, boolean wasCancelled) {
            Logger.error("VdoHls", "load error " + dataSpec.toString() + "\ntype " + dataType + ", trackType " + trackType + ", canc " + wasCancelled);
        }

        @Override
        public void onUpstreamDiscarded(int trackType, long mediaLoadStartTimeMs, long mediaLoadEndTimeMs) {

        }

        @Override
        public void onDownstreamFormatChanged(int trackType, Format trackFormat,
                                              int trackSelectionReason, Object trackSelectionData,
                                              long mediaTimeMs) {

        }
    };

    /**
     * Runs on the main handler every 500 ms from the first READY until dispose removes it.
     * lastPosition and lastBuffered live inside this Runnable, so listeners hear a value only when
     * it differs from the previous tick. An unchanged paused position produces no onProgress
     * calls.
     */
    private Runnable progressTicker = new Runnable() {
        long lastPosition = 0;
        long lastBuffered = 0;

        @Override
        public void run() {
            if (!listeners.isEmpty()) {
                try {
                    long position = getCurrentTime();
                    long buffered = getBufferedTime();
                    if (position != lastPosition) {
                        for (VdoPlayer.PlaybackEventListener l : listeners) {
                            l.onProgress(position);
                        }
                    }
                    if (buffered != lastBuffered) {
                        for (VdoPlayer.PlaybackEventListener l : listeners) {
                            l.onBufferUpdate(buffered);
                        }
                    }
                    lastPosition = position;
                    lastBuffered = buffered;
                } catch (Exception e) {
                    Logger.error("VdoHls", Log.getStackTraceString(e));
                }
            }
            // The tick is re-posted even when there are no listeners or the tick threw, so
            // listeners added later still start getting progress.
            handler.postDelayed(progressTicker, 500);
        }
    };

    /**
     * Message codes used with the main handler. Each value must stay distinct because
     * handleMessage switches on msg.what alone.
     */
    private static final int MSG_TYPE_READY = 1;
    private static final int MSG_TYPE_LOADERROR = 2;
    private static final int MSG_TYPE_EXOERROR = 7;
    private static final int MSG_TYPE_BUFFERING = 5;
    private static final int MSG_TYPE_TRACKSCHANGED = 8;
    private static final int MSG_TYPE_PLAYERSTATE = 9;
    private static final int MSG_TYPE_ENDED = 10;
    private static final int MSG_TYPE_META = 51;
    private static final int MSG_TYPE_PLAYERERROR = 52;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TYPE_READY:
                loaded = true;
                notifyLoaded();
                return true;
            case MSG_TYPE_LOADERROR:
                // Only the first load error is delivered. Setting loaded also means a later player
                // error is routed as a playback error, and a later READY still calls notifyLoaded.
                if (!loaded) {
                    loaded = true;
                    notifyLoadError((ErrorEvent) msg.obj);
                }
                return true;
            case MSG_TYPE_EXOERROR:
                notifyError((ErrorEvent) msg.obj);
                return true;
            case MSG_TYPE_BUFFERING:
                try {
                    reportBuffering((msg.arg1 == 1)?(true):(false));
                } catch (Exception e) {
                    Logger.error("VdoHls", Log.getStackTraceString(e));
                }
                return true;
            case MSG_TYPE_TRACKSCHANGED:
                try {
                    Pair<Track[], Track[]> pair = (Pair<Track[], Track[]>)msg.obj;
                    notifyTracksChanged(pair.first, pair.second);
                } catch (ClassCastException cce) {
                    Logger.error("VdoHls", Log.getStackTraceString(cce));
                }
                return true;
            case MSG_TYPE_PLAYERSTATE:
                notifyPlayerState(msg.arg1!=0, msg.arg2);
                return true;
            case MSG_TYPE_ENDED:
                notifyMediaEnded();
                return true;
            // The player is built here, on the main thread, after fetchMeta has filled mediaUrl on
            // the network thread. NoClassDefFoundError is caught along with exceptions, so a
            // missing ExoPlayer class at runtime becomes load error 6101 instead of crashing.
            case MSG_TYPE_META:
                if (released) {
                    Logger.info("VdoHls", "released, skip start");
                    return true;
                }
                try {
                    buildPlayer();
                } catch (Exception | NoClassDefFoundError e) {
                    String errorDesc = Log.getStackTraceString(e);
                    Logger.error("VdoHls", errorDesc);
                    ErrorInfo info = new ErrorInfo("startFail", -1, null, errorDesc);
                    handler.obtainMessage(MSG_TYPE_LOADERROR,
                            new ErrorEvent(6101,
                                    ErrorCodes.describe(6101),
                                    info)
                        ).sendToTarget();
                }
                return true;
            case MSG_TYPE_PLAYERERROR:
                // errors before loading count as load errors
                Logger.error("VdoHls", "exo error");
                if (!loaded) {
                    handler.obtainMessage(MSG_TYPE_LOADERROR, msg.obj).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_TYPE_EXOERROR, msg.obj).sendToTarget();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Listeners are notified before the analytics report, so a reporting failure cannot keep
     * onLoaded from them.
     */
    private void notifyLoaded() {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onLoaded(initParams);
        }
        try {
            reportLoaded();
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
        }
    }

    /**
     * Listener calls, the analytics report and the local error log each run in turn. A failure in
     * the report or the log is caught and does not stop the next step. The ErrorDescription gets
     * the HTTP status, or -1 when there was none.
     */
    private void notifyLoadError(ErrorEvent event) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onLoadError(initParams, new ErrorDescription(event.code, event.message, event.info.statusCode));
        }
        try {
            reportLoadError(event);
        } catch (JSONException | NullPointerException je) {
            Logger.error("VdoHls", Log.getStackTraceString(je));
        }
        try {
            logError(event.info, new Throwable("LoadError_" + event.code));
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
        }
    }

    private void notifyPlayerState(boolean playWhenReady, int exoState) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, exoState);
        }
    }

    private void notifyTracksChanged(Track[] available, Track[] selected) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onTracksChanged(available, selected);
        }
    }

    private void notifyMediaEnded() {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onMediaEnded(initParams);
        }
        try {
            reportEvent("videoEnded");
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
        }
    }

    private void notifyError(ErrorEvent event) {
        for (VdoPlayer.PlaybackEventListener l : listeners) {
            l.onError(initParams, new ErrorDescription(event.code, event.message, event.info.statusCode));
        }
        try {
            reportError(event.info);
        } catch (Exception e) {
            Logger.error("VdoHls", Log.getStackTraceString(e));
        }
    }

    /**
     * Leaves any existing process-wide handler in place. When one is already set, storeCookies
     * writes into it if it is a CookieManager.
     */
    private void installCookieHandler() {
        // install the shared cookie manager if no default handler is set
        CookieHandler ch = CookieHandler.getDefault();
        if (ch == null) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * The OTP used for the fetch is read from params.otp and kept for logError. An IOException
     * from the fetch becomes load error 5124 and a JSONException becomes 3100. Both are posted to
     * the main handler, because fetchMeta runs on the network thread.
     */
    private void initialize(VdoPlayer.VdoInitParams params, String otp, int startPosition, AnalyticsSession as) {
        initParams = params;
        this.otp = params.otp;
        resuming = false;
        this.startPosition = startPosition;
        installCookieHandler();
        networkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchMeta(HlsPlayer.this.otp);
                } catch (IOException ioe) {
                    Logger.error("VdoHls", "meta data error: " + Log.getStackTraceString(ioe));
                    String desc = ErrorCodes.describe(5124);
                    ErrorInfo errorInfo = new ErrorInfo("IOException", -1,null, ioe.getMessage());
                    handler.obtainMessage(MSG_TYPE_LOADERROR,
                            new ErrorEvent(5124, desc, errorInfo)).sendToTarget();
                } catch (JSONException je) {
                    Logger.error("VdoHls", "meta data error: " + Log.getStackTraceString(je));
                    String desc = ErrorCodes.describe(3100);
                    ErrorInfo errorInfo = new ErrorInfo("JSONException", -1, null, je.getMessage());
                    handler.obtainMessage(MSG_TYPE_LOADERROR,
                            new ErrorEvent(3100, desc, errorInfo)).sendToTarget();
                }
            }
        });
    }

    /**
     * Uses adaptive track selection driven by a bandwidth meter, so explicit overrides from
     * applyTrackOverride are needed to pin a track. The playback listener is attached after
     * prepare. This still catches the first state changes, because the player delivers them
     * through the main looper, which is busy running this method.
     */
    private void buildPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        SimpleExoPlayer simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        simpleExoPlayer.setVideoSurfaceView(surfaceView);
        player = simpleExoPlayer;
        Uri uri = Uri.parse(mediaUrl);
        Handler h = new Handler(Looper.getMainLooper());
        DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(buildUserAgent(context));
        HlsMediaSource mediaSource = new HlsMediaSource(uri, factory, h, mediaSourceListener);
        simpleExoPlayer.prepare(mediaSource);
        simpleExoPlayer.addListener(playerListener);
    }

    /**
     * Blocking GET for the metadata. It must run on the network thread. On status 200 it fills the
     * media fields and sends MSG_TYPE_META. Any other status sends MSG_TYPE_LOADERROR instead.
     * IOException and JSONException propagate to the caller in initialize.
     */
    private void fetchMeta(String otp) throws IOException, JSONException {
        String server = "https://media-api.example";
        String endpoint = "/a/";
        StringBuffer toCall = new StringBuffer();
        toCall.append(server).append(endpoint).append("?p=hls&o=").append(otp);

        URL url = new URL(toCall.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {

        conn.setRequestMethod("GET");

        int responseCode = conn.getResponseCode();
        Logger.info("VdoHls", "response code = " + responseCode);
        if (responseCode == 200) {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // The lines are joined without separators before base64 decoding, so a body split
            // across lines decodes as one block.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String encodedResponse = response.toString();
            String decodedResponse = new String(Base64.decode(encodedResponse, Base64.DEFAULT));
            Logger.info("response_decoded", decodedResponse);
            metaJson = decodedResponse;
            JSONObject responseObj = new JSONObject(decodedResponse);

            // "url", "id", "title" and "duration" are required, and a missing one throws
            // JSONException. "description" defaults to "NA" and "poster" to null.
            final String targetUrl = responseObj.getString("url");
            Logger.info("targetUrl", targetUrl);

            mediaUrl    = targetUrl;
            mediaId = responseObj.getString("id");
            mediaTitle = responseObj.getString("title");
            mediaDescription = (responseObj.has("description"))?(responseObj.getString("description")):("NA");
            mediaPoster = (responseObj.has("poster"))?( responseObj.getString("poster") ):(null);
            // The duration arrives as a string of seconds and is stored in milliseconds: "125"
            // becomes 125000.
            mediaDuration = Integer.parseInt(responseObj.getString("duration")) * 1000;
            mediaInfo = new MediaInfo(1, mediaId, mediaTitle, mediaDescription);
            // An annotation parse failure is only logged, so a bad annotations field does not
            // block playback.
            try {
                if (responseObj.has("annotations")) {
                    this.parseAnnotations(responseObj.getString("annotations"));
                }
            } catch (Exception e) {
                Logger.error("VdoHls", Log.getStackTraceString(e));
            }
            try {
                reportMeta();
            } catch (Exception e) {
                Logger.error("VdoHls", Log.getStackTraceString(e));
            }

            // store the response cookies for later requests
            storeCookies(conn.getHeaderFields());
            handler.obtainMessage(MSG_TYPE_META).sendToTarget();
        } else {
            Logger.info("VdoHls", "meta call failed: " + responseCode);
            int ErrorCode;
            // A 4xx status gives 5122, a 5xx gives 5123 and any other non-200 status, such as 204,
            // gives 5120.
            if ((responseCode >= 400) && (responseCode < 500)) {
                ErrorCode = 5122;
            } else if ((responseCode >= 500) && (responseCode < 600)) {
                ErrorCode = 5123;
            } else {
                ErrorCode = 5120;
            }
            String errorString = "metaError";
            String desc = ErrorCodes.describe(ErrorCode);
            // The recorded URL is the full request, including the OTP query parameter. It is sent
            // with the loadError report.
            ErrorInfo info = new ErrorInfo(errorString, responseCode, toCall.toString(), errorString);
            handler.obtainMessage(MSG_TYPE_LOADERROR,
                    new ErrorEvent(ErrorCode, desc, info)).sendToTarget();
        }
        } finally {
            // The connection is disconnected on every path, including when parsing throws.
            conn.disconnect();
        }
    }

    /**
     * The renderer, group and track indices come from the track's id via Logger helpers. The
     * override fixes that single track within its group. It throws NullPointerException when no
     * mapped track info exists yet. A later track for the same renderer replaces the earlier
     * override.
     */
    private void applyTrackOverride(Track t) throws NullPointerException {
        int ri = Logger.rendererIndex(t.id);
        int gi = Logger.groupIndex(t.id);
        int ti = Logger.trackIndex(t.id);
        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(ri);
        MappingTrackSelector.SelectionOverride override = new MappingTrackSelector.SelectionOverride(
                new FixedTrackSelection.Factory(), gi, ti);
        trackSelector.setSelectionOverride(ri, trackGroups, override);
    }

    /**
     * Returns an empty array until the player exists and tracks are mapped. Only tracks whose
     * format the renderer fully handles are listed, each with its renderer, group and track indices.
     */
    private Track[] collectAvailableTracks() {
        if ((player == null) || (trackSelector == null)) {
            return new Track[0];
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return new Track[0];
        }
        List<Track> tracks = new ArrayList<>();

        for (int ri=0; ri<mappedTrackInfo.length; ri++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(ri);
            int rType = player.getRendererType(ri);
            for (int gi=0; gi<trackGroups.length; gi++) {
                TrackGroup group = trackGroups.get(gi);
                for (int ti=0; ti<group.length; ti++) {
                    if (mappedTrackInfo.getTrackFormatSupport(ri, gi, ti) == RendererCapabilities.FORMAT_HANDLED) {
                        Logger.info("VdoHls", "making track [" + ri + ", " + gi + ", " + ti + "]");
                        Track t = Logger.createTrack(ri, gi, ti, rType, group.getFormat(ti));
                        tracks.add(t);
                    }
                }
            }
        }
        return tracks.toArray(new Track[tracks.size()]);
    }

    /**
     * Builds one entry per renderer that has an active selection. It returns an empty array until
     * the player exists and selections and mapped info are present.
     */
    private Track[] collectSelectedTracks() {
        if ((player == null) || (trackSelector == null)) {
            return new Track[0];
        }
        TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if ((trackSelections == null) || (trackSelections.length == 0) || (trackInfo == null)) {
            return new Track[0];
        }
        List<Track> tracks = new ArrayList<>();

        for (int ri=0; ri<trackInfo.length; ri++) {
            Logger.info("VdoHls", "r " + ri);
            TrackSelection selection = trackSelections.get(ri);
            if (selection != null) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(ri);
                // The selection's group is looked up in this renderer's mapped groups. A group not
                // found there gives -1, and that renderer is skipped instead of producing a track
                // with an invalid index.
                int tgi = trackGroups.indexOf(selection.getTrackGroup());
                if (tgi == -1) {
                    Logger.error("VdoHls", "unexpected tg");
                    continue;
                }
                int ti = selection.getSelectedIndexInTrackGroup();
                Format f = selection.getSelectedFormat();
                int rType = player.getRendererType(ri);
                Track t = Logger.createTrack(ri, tgi, ti, rType, f);
                tracks.add(t);
            }
        }
        return tracks.toArray(new Track[tracks.size()]);
    }

    /**
     * Runs on the network thread during fetchMeta. It sends the media report, then a "gotMeta"
     * event carrying the raw decoded metadata. Unlike the other report methods, it does not check
     * analytics for null.
     */
    private void reportMeta() throws JSONException {
        JSONObject meta = new JSONObject();
        meta.put("mediaId", mediaId);
        meta.put("mediaTitle", mediaTitle);
        meta.put("mediaImage", mediaPoster);
        meta.put("mediaLoadTime", analytics.loadTime());
        meta.put("mediaDuration", mediaDuration);
        meta.put("refUrl", DeviceInfo.referrerUrl(context));
        analytics.reportMedia(meta.toString(), buildStats());
        JSONObject data = new JSONObject();
        data.put("player", "VdoHls");
        data.put("meta", metaJson);
        analytics.reportEvent("gotMeta", data.toString(), buildStats());
    }

    private void reportLoaded() throws JSONException {
        if (analytics != null) {
            JSONObject data = new JSONObject();
            data.put("player", "VdoHls");
            analytics.reportEvent("loaded", data.toString(), buildStats());
        }
    }

    /**
     * Returns quietly without analytics. The metadata is included only when the fetch got far
     * enough to decode it.
     */
    private void reportLoadError(ErrorEvent event) throws JSONException {
        if (analytics == null) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("errorClass", "VdoHls");
        if (this.metaJson != null) {
            data.put("meta", metaJson);
        }
        data.put("loadErrorCode", event.code);
        data.put("name",        event.info.name);
        data.put("statusCode",  event.info.statusCode);
        data.put("url",         event.info.url);
        // The response, often a stack trace, is cut to 500 characters to keep the event small.
        data.put("response",    Logger.truncate(event.info.response, 500));
        analytics.reportEvent("loadError", data.toString(), buildStats());
    }

    private void reportBuffering(boolean isStarting) throws JSONException {
        if (analytics != null) {
            JSONObject data = new JSONObject();
            String name = (isStarting)?("bufferStart"):("bufferStop");
            analytics.reportEvent(name, data.toString(), buildStats());
        }
    }

    /**
     * Only seekTo calls this, always with isStarting true, so the events sent are "seekStart" with
     * the target in seconds.
     */
    private void reportSeek(boolean isStarting, int target) throws JSONException {
        if (analytics != null) {
            JSONObject data = new JSONObject();
            data.put("target", target);
            String name = (isStarting)?("seekStart"):("seekComplete");
            analytics.reportEvent(name, data.toString(), buildStats());
        }
    }

    private void reportError(ErrorInfo info) throws JSONException {
        if (analytics != null) {
            JSONObject data = new JSONObject();
            data.put("name", info.name);
            data.put("statusCode", info.statusCode);
            data.put("url", info.url);
            data.put("response", Logger.truncate(info.response, 500));
            analytics.reportEvent("error", data.toString(), buildStats());
        }
    }

    private void reportEvent(String eventName) throws JSONException {
        if (analytics != null) {
            JSONObject data = new JSONObject();
            analytics.reportEvent(eventName, data.toString(), buildStats());
        }
    }

    /**
     * Position and buffer length are converted from milliseconds to seconds. For example, a
     * current position of 30000 and a buffered position of 42500 give pT 30.0 and bL 12.5. A
     * negative buffer length is clamped to 0.
     */
    private String buildStats() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("t", analytics.loadTime());
        data.put("pT", (player == null) ? (0.0) : (player.getCurrentPosition() / 1000.0));
        long buffer = (player == null) ? (0) : (player.getBufferedPosition() - player.getCurrentPosition());
        data.put("bL", (buffer > 0 ? buffer : 0) / 1000.0);
        // "st" is 12 while no player exists and 0 once one has been built. The remaining keys are
        // constant.
        data.put("st", (player==null)?(12):(0));
        data.put("tP", 0.0);
        data.put("tC", 0.0);
        data.put("iS", 0);
        data.put("iB", 0);
        data.put("vo", 0.0);
        data.put("frames", new JSONArray());
        return data.toString();
    }

    /**
     * Keeps only entries whose type is "rtext". An entry that fails to parse is logged and
     * skipped, so the other entries still load. The result is delivered to the annotation listener
     * on the main thread.
     */
    private void parseAnnotations(String annotations) throws JSONException {
        JSONArray allAnnotations = new JSONArray(annotations);
        List<Annotation> annotationList = new ArrayList<>();
        for (int i=0; i < allAnnotations.length(); i++) {
            try {
                JSONObject wJSON = allAnnotations.getJSONObject(i);
                if (wJSON.has("type") && (wJSON.getString("type").equals("rtext"))) {
                    String watermarkInfo = wJSON.has("text") ? (wJSON.getString("text")) : ("");
                    // A missing color becomes "nothing", which parseColor rejects, so the color
                    // stays red. A value like "0xFF0000" is rewritten to "#FF0000" before parsing.
                    String color = wJSON.has("color") ? (wJSON.getString("color")) : ("nothing");
                    int watermarkColor = Color.RED;
                    try {
                        watermarkColor = Color.parseColor(color.replace("0x", "#"));
                    } catch (IllegalArgumentException iae) {
                        Logger.error("VdoHls", Log.getStackTraceString(iae));
                    }
                    double watermarkAlpha = (wJSON.has("alpha")) ? (wJSON.getDouble("alpha")) : (1.0);
                    // Defaults when keys are missing: alpha 1.0, size 0 and interval 20000.
                    int watermarkSize = (wJSON.has("size")) ? (wJSON.getInt("size")) : (0);
                    int watermarkInterval = (wJSON.has("interval")) ? (wJSON.getInt("interval")) : (20000);
                    Logger.info("VdoHls", String.format(Locale.US, "wmInfo: %s, %d, %f, %d, %d",
                            watermarkInfo, watermarkColor, watermarkAlpha, watermarkSize, watermarkInterval));
                    annotationList.add(new Annotation(watermarkInfo, watermarkColor, watermarkAlpha, watermarkSize, watermarkInterval));
                }
            } catch (JSONException jsone) {
                String message = "Error parsing annotations. " + Log.getStackTraceString(jsone);
                Logger.error("VdoHls", message);
            }
        }
        // When no entry qualifies, nothing is posted, so the listener never gets an empty array.
        final Annotation[] parsedAnnotations = (annotationList.size() > 0) ? (annotationList.toArray(new Annotation[annotationList.size()])) : (null);
        if (parsedAnnotations != null) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (annotationListener != null) {
                            annotationListener.onAnnotations(parsedAnnotations);
                        }
                    }
                });
            } catch (NullPointerException npe) {
                Logger.error("VdoHls", Log.getStackTraceString(npe));
            }
        }
    }

    /**
     * Writes a plain-text report under a key built from the throwable's message, for example
     * "AEGIS_ERROR_LOG_LoadError_5124". Each section ends with a dashed separator. The OTP and
     * package name are truncated, and a context that is already null leaves the package name
     * empty.
     */
    private void logError(ErrorInfo errorInfo, Throwable throwable) {
        String key = "AEGIS_ERROR_LOG_" + throwable.getMessage();
        StringBuilder sb = new StringBuilder();
        sb.append("SDK_VER = ").append(Logger.truncate("1.0.0-alpha3", 20)).append("\n----------\n");
        sb.append("OTP = ").append(Logger.truncate(otp, 100)).append("\n----------\n");
        sb.append("ERROR CLASS = VdoHls").append("\n----------\n");
        String deviceInfo = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
        sb.append("DEVICE INFO\n").append(deviceInfo).append("\n----------\n");
        String pName = "";
        try {
            if (context != null) {
                pName = context.getPackageName();
            }
        } catch (Exception e) {
            String message = "ERROR adding info: " + Log.getStackTraceString(e);
            Logger.error("VdoHls", message);
        }
        sb.append("PKGNAME").append(" ").append(Logger.truncate(pName, 50)).append("\n----------\n");
        sb.append("ERROR MESSAGE\n").append(errorInfo.toString()).append("\n----------\n");

        Logger.writeErrorLog(key, sb.toString());
    }

    /**
     * Writes each Set-Cookie header into the current default CookieManager, or into the static one
     * when the default is another handler type. Cookies are added with a null URI. Missing headers
     * or no Set-Cookie entry leave the store unchanged.
     */
    private void storeCookies(Map<String, List<String>> respHeaders) {
        if (respHeaders == null) {
            return;
        }
        CookieHandler ch = CookieHandler.getDefault();
        CookieManager manager = (ch instanceof CookieManager) ? ((CookieManager) ch) : (cookieManager);
        List<String> cookies = respHeaders.get("Set-Cookie");
        if (cookies == null) {
            return;
        }
        for (String c : cookies) {
            // HttpCookie.parse can return several cookies for one header, but only the first is
            // kept.
            HttpCookie hc = HttpCookie.parse(c).get(0);
            manager.getCookieStore().add(null, hc);
        }
    }

    /**
     * Builds the agent from the SDK name, its version, the Android API level and, when a context
     * is given, the package name, for example "Streamer_android_aegis/1.0.0-alpha3/28/<package>".
     * With a null context it stops after the API level. A null package name becomes "appNameNA".
     */
    private static String buildUserAgent(Context context) {
        String ua = "" + "Streamer_android_aegis" + "/" + "1.0.0-alpha3";
        try {
            String packageName = null;
            ua += "/" + String.valueOf(Build.VERSION.SDK_INT);
            if (context != null) {
                packageName = context.getPackageName();
                ua+="/" + ( (packageName==null)?("appNameNA"):(packageName) );
            }
        } catch (Exception e) {
            Logger.info("VdoHls", "ERROR adding ua info: " + Log.getStackTraceString(e));
        }
        Logger.info("VdoHls", "ua = " + ua);
        return ua;
    }

}
