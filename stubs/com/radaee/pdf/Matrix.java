// Stand-in for com.radaee.pdf.Matrix of the Radaee PDF engine (a native renderer that can't be
// had): the page-to-bitmap transform handed to Page.RenderToBmp.
package com.radaee.pdf;

public class Matrix {
    public final float sx;
    public final float sy;
    public final float x0;
    public final float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void Destroy() {
    }
}
