// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (the old API is not on Maven Central): the
// stand-in player downloads nothing, so there is nothing to measure.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
