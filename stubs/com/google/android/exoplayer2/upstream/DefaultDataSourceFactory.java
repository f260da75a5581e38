// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (the old API is not on Maven Central): made by
// the DASH engine for chunk loads, which the stand-in player never makes.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter listener,
            DefaultHttpDataSourceFactory baseDataSourceFactory) {
    }
}
