// Stand-in for com.radaee.pdf.Document of the Radaee PDF engine (a native renderer that can't be
// had): opens a PDF file with Apache PDFBox for its page count, page sizes and text.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;

public class Document {
    PDDocument m_doc;

    /**
     * Returns 0 when open, -1 when the file needs a password (or a wrong one was given), -3 when
     * it is no PDF and -10 when it can't be read.
     */
    public int Open(String path, String password) {
        Close();
        if (path == null || !new File(path).isFile()) {
            return -10;
        }
        try {
            m_doc = PDDocument.load(new File(path), password == null ? "" : password);
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    public void Close() {
        if (m_doc != null) {
            try {
                m_doc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            m_doc = null;
        }
    }

    public int GetPageCount() {
        return m_doc == null ? 0 : m_doc.getNumberOfPages();
    }

    private PDRectangle box(int pageno) {
        if (m_doc == null || pageno < 0 || pageno >= m_doc.getNumberOfPages()) {
            return null;
        }
        return m_doc.getPage(pageno).getMediaBox();
    }

    public float GetPageWidth(int pageno) {
        PDRectangle box = box(pageno);
        return box == null ? 0 : box.getWidth();
    }

    public float GetPageHeight(int pageno) {
        PDRectangle box = box(pageno);
        return box == null ? 0 : box.getHeight();
    }

    /** Returns null when the document is closed or the page does not exist. */
    public Page GetPage(int pageno) {
        PDRectangle box = box(pageno);
        return box == null ? null : new Page(this, pageno, box);
    }
}
