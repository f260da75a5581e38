// Stand-in for the DRM player SDK's media info (com.ralronia.aegis.media.MediaInfo), which can't
// be had: the type, id, title and description of the media a player has loaded.
package com.ralronia.aegis.media;

public class MediaInfo {

    public final int type;
    public final String mediaId;
    public final String title;
    public final String description;

    public MediaInfo(int type, String mediaId, String title, String description) {
        this.type = type;
        this.mediaId = mediaId;
        this.title = title;
        this.description = description;
    }
}
