// Stand-in for ExoPlayer 2's TrackGroupArray (the old API is not on Maven Central): a list of
// track groups.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    public int indexOf(TrackGroup group) {
        for (int i = 0; i < length; i++) {
            if (trackGroups[i] == group) {
                return i;
            }
        }
        return -1;
    }
}
