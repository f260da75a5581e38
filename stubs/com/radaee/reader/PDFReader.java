// Stand-in for com.radaee.reader.PDFReader of the Radaee PDF engine (a native renderer that
// can't be had): the page view of an open Document. It keeps the current page and tells its
// listener when the page changes; it draws nothing.
package com.radaee.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

public class PDFReader extends View {

    public interface PDFReaderListener {
        void OnPageChanged(int pageno);

        void OnPageModified(int pageno);

        void OnSelectEnd(String text);

        void OnOpenURI(String url);

        void OnOpenJS(String javascript);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpen3D(String js);

        void OnOpenAttachment(String path);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
    }

    private Document m_doc;
    private PDFReaderListener m_listener;
    private int m_view_mode;
    private int m_cur_page = -1;
    private final GestureDetector m_gesture;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return OnPDFSingleTapped(e.getX(), e.getY());
            }
        });
    }

    /** Shows the document from its first page; the listener hears of it once the view is laid out. */
    public void PDFOpen(Document doc, boolean rtol, PDFReaderListener listener) {
        m_doc = doc;
        m_listener = listener;
        m_cur_page = -1;
        post(new Runnable() {
            @Override
            public void run() {
                if (m_cur_page < 0) {
                    PDFGotoPage(0);
                }
            }
        });
    }

    public void PDFSetView(int mode) {
        m_view_mode = mode;
        invalidate();
    }

    /** Goes to a page of the open document; other indexes are ignored. */
    public void PDFGotoPage(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_cur_page) {
            return;
        }
        m_cur_page = pageno;
        invalidate();
        if (m_listener != null) {
            m_listener.OnPageChanged(pageno);
        }
    }

    public void PDFClose() {
        m_doc = null;
        m_listener = null;
        m_cur_page = -1;
    }

    public boolean OnPDFSingleTapped(float x, float y) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return m_gesture.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
