// Stand-in for com.artifex.mupdf.MuPDFFragment of MuPDF (a native PDF renderer that can't be had):
// a fragment showing one page at a time of the PDF named by the hosting activity's "pdf_path"
// extra, drawn with android.graphics.pdf.PdfRenderer; a file it can't open shows an empty page.
package com.artifex.mupdf;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public class MuPDFFragment extends Fragment {
    private ImageView pageView;
    private PdfRenderer renderer;
    private int currPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = new ImageView(getActivity());
        pageView.setBackgroundColor(Color.WHITE);
        try {
            String path = getActivity().getIntent().getStringExtra("pdf_path");
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (Exception e) {
            renderer = null;
        }
        showPage();
        return pageView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    public int getCurrPage() {
        return currPage;
    }

    public void gotoPage(int page) {
        if (renderer != null && page >= 0 && page < renderer.getPageCount()) {
            currPage = page;
            showPage();
        }
    }

    public void gotoNextPage() {
        gotoPage(currPage + 1);
    }

    public void gotoPrevPage() {
        gotoPage(currPage - 1);
    }

    private void showPage() {
        if (renderer == null || renderer.getPageCount() == 0) {
            return;
        }
        PdfRenderer.Page page = renderer.openPage(currPage);
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        pageView.setImageBitmap(bitmap);
    }
}
