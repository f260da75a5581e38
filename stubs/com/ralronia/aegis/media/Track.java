// Stand-in for the DRM player SDK's track (com.ralronia.aegis.media.Track), which can't be had: one
// selectable track; its id encodes the renderer, group and track indices the player gave it.
package com.ralronia.aegis.media;

public class Track {

    public final int id;
    public final int type;

    public Track(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
