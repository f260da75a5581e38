// Stand-in for ExoPlayer 2's DashMediaSource (the old API is not on Maven Central): names the DASH
// manifest the stand-in player is prepared with; it loads nothing.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class DashMediaSource implements MediaSource {

    private final Uri uri;

    public DashMediaSource(Uri uri, DefaultHttpDataSourceFactory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
