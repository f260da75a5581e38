// Stand-in for the DRM player SDK's watermark annotation (com.ralronia.aegis.player.internal), which
// can't be had: a text watermark with its colour, alpha, size and interval, as the HLS engine parses
// it from the media metadata.
package com.ralronia.aegis.player.internal;

public final class Annotation {

    public final String text;
    public final int color;
    public final double alpha;
    public final int size;
    public final int interval;

    public Annotation(String text, int color, double alpha, int size, int interval) {
        this.text = text;
        this.color = color;
        this.alpha = alpha;
        this.size = size;
        this.interval = interval;
    }
}
