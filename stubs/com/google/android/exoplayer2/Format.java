// Stand-in for ExoPlayer 2's Format (the old API is not on Maven Central): what is known of one
// track.
package com.google.android.exoplayer2;

public final class Format {

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }
}
