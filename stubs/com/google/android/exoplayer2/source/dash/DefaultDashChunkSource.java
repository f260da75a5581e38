// Stand-in for ExoPlayer 2's DefaultDashChunkSource (the old API is not on Maven Central): only its
// factory is made by the engine; the stand-in player loads no chunks.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class DefaultDashChunkSource {

    public static final class Factory {

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
        }
    }
}
