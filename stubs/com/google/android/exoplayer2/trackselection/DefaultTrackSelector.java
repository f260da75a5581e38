// Stand-in for ExoPlayer 2's DefaultTrackSelector (the old API is not on Maven Central): the
// selector the engines make and query.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
