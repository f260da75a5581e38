// Stand-in for ExoPlayer 2's TrackSelection (the old API is not on Maven Central): the track chosen
// from a group, and the factory type that chooses it.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    interface Factory {
    }

    TrackGroup getTrackGroup();

    int getSelectedIndexInTrackGroup();

    Format getSelectedFormat();
}
