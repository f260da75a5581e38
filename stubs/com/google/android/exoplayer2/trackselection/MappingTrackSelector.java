// Stand-in for ExoPlayer 2's MappingTrackSelector (the old API is not on Maven Central): the tracks
// mapped to each renderer and the overrides set on them. The stand-in player reads no media, so no
// tracks are ever mapped and getCurrentMappedTrackInfo() stays null.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {

    public static final class MappedTrackInfo {

        public final int length;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] formatSupport;

        public MappedTrackInfo(TrackGroupArray[] trackGroups, int[][][] formatSupport) {
            this.trackGroups = trackGroups;
            this.formatSupport = formatSupport;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex];
        }
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    /** Nothing is mapped, so there is no selection to override. */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
    }
}
