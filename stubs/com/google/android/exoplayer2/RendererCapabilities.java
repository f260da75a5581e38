// Stand-in for ExoPlayer 2's RendererCapabilities (the old API is not on Maven Central): the level
// of support a renderer reports for a format, as MappedTrackInfo.getTrackFormatSupport gives it.
package com.google.android.exoplayer2;

public interface RendererCapabilities {

    int FORMAT_HANDLED = 4;
}
