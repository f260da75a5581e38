// Stand-in for ExoPlayer 2's FixedTrackSelection (the old API is not on Maven Central): only its
// factory is made by the engines.
package com.google.android.exoplayer2.trackselection;

public final class FixedTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
    }
}
