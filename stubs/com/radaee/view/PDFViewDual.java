// Stand-in for com.radaee.view.PDFViewDual of the Radaee PDF engine (a native renderer that
// can't be had): a PDFView that shows pages side by side; it keeps the layout flags only.
package com.radaee.view;

import android.content.Context;

public class PDFViewDual extends PDFView {
    private boolean[] m_verts;
    private boolean[] m_horzs;
    private boolean m_rtol;

    public PDFViewDual(Context context) {
        super(context);
    }

    public void vSetLayoutPara(boolean[] verts, boolean[] horzs, boolean rtol) {
        m_verts = verts;
        m_horzs = horzs;
        m_rtol = rtol;
    }
}
