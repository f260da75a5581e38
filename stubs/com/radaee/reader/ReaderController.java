// Stand-in for com.radaee.reader.ReaderController of the Radaee PDF engine (a native renderer
// that can't be had): the view that holds a PDFView and hears its page changes; it draws nothing.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFView;

public class ReaderController extends View implements PDFView.PDFViewListener {
    protected PDFView m_pdv;

    public ReaderController(Context context) {
        super(context);
    }

    public ReaderController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void open(Document doc) {
        m_pdv = new PDFView(getContext());
        m_pdv.vOpen(doc, 4, 0xFFCCCCCC, this);
        m_pdv.vResize(getWidth(), getHeight());
        invalidate();
    }

    public void close() {
        if (m_pdv != null) {
            m_pdv.vClose();
            m_pdv = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (m_pdv != null) {
            m_pdv.vResize(w, h);
        }
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
        invalidate();
    }
}
