package com.altelin.ignitor;

import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Robolectric has no PDF writer: its PdfDocument is closed from the start, so no page can be
 * started. This shadow lets pages be drawn and writes a PDF's header and end, without the drawing.
 */
@Implements(PdfDocument.class)
public class HeaderOnlyShadowPdfDocument {
    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        return 1;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write("%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
    }
}
