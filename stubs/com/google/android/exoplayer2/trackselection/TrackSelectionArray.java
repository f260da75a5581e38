// Stand-in for ExoPlayer 2's TrackSelectionArray (the old API is not on Maven Central): the
// selection of each renderer.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;
    private final TrackSelection[] trackSelections;

    public TrackSelectionArray(TrackSelection... trackSelections) {
        this.trackSelections = trackSelections;
        this.length = trackSelections.length;
    }

    public TrackSelection get(int index) {
        return trackSelections[index];
    }
}
