// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (the old API is not on Maven Central):
// keeps the user agent the engines build; the stand-in player makes no HTTP requests.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory {

    public final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }
}
