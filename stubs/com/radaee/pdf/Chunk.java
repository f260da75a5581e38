// Stand-in for com.radaee.pdf.Chunk (imported from the Radaee PDF package, which can't be had):
// a sentence of a page with its box, spoken and highlighted as one piece.
package com.radaee.pdf;

import java.util.concurrent.atomic.AtomicInteger;

public class Chunk {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public final String id;
    public float l;
    public float t;
    public float r;
    public float b;
    public String content = "";

    public Chunk(float l, float t, float r, float b) {
        this.id = String.valueOf(NEXT_ID.incrementAndGet());
        this.l = l;
        this.t = t;
        this.r = r;
        this.b = b;
    }
}
