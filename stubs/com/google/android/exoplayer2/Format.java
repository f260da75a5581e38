// Stand-in for ExoPlayer 2's Format (the old API is not on Maven Central): the format of one track.
// The engines only hand it on, and the stand-in player reads no media, so it holds nothing.
package com.google.android.exoplayer2;

public final class Format {
}
