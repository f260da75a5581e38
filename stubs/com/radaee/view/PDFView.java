// Stand-in for com.radaee.view.PDFView of the Radaee PDF engine (a native renderer that can't be
// had): the pages of an open Document laid out in a view of a given size; it keeps the current
// page and tells its listener when it changes, and draws nothing.
package com.radaee.view;

import android.content.Context;

import com.radaee.pdf.Document;

public class PDFView {

    public interface PDFViewListener {
        void OnPDFPageChanged(int pageno);
    }

    protected final Context m_context;
    protected Document m_doc;
    protected PDFViewListener m_listener;
    protected int m_w;
    protected int m_h;
    protected int m_cur_page = -1;

    public PDFView(Context context) {
        m_context = context;
    }

    public void vOpen(Document doc, int page_gap, int back_color, PDFViewListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_cur_page = -1;
        vGotoPage(0);
    }

    public void vResize(int w, int h) {
        m_w = w;
        m_h = h;
    }

    /** Goes to a page of the open document; other indexes are ignored. */
    public void vGotoPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_cur_page) {
            return;
        }
        m_cur_page = pageno;
        if (m_listener != null) {
            m_listener.OnPDFPageChanged(pageno);
        }
    }

    public void vClose() {
        m_doc = null;
        m_listener = null;
        m_cur_page = -1;
    }
}
