/*
 * Reads the book path and start page from the launching intent and builds a PageProvider over a
 * PDFCore. It then builds a PDFController that drives the page view, the slider, the previous and
 * next buttons and the bookmarks button. changePdfAndGoToPage switches books through the same
 * openPdf path. openPdf destroys the old provider before creating its replacement, and onDestroy
 * releases the current one.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.content.InValidContentException;
import com.altelin.content.PDFCore;
import com.altelin.ignitorreader.ignitorlite.epub.ViewHolder;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.altelin.livepage.utils.Chapter;

/**
 * The host of the reader-lite PDF code: shows one PDF book (the "bookpath" extra) at the
 * "pagenum" extra through a PDFController, with page turning, the page slider and label, and
 * the book's bookmarks list.
 */
public class PDFReaderActivity extends PDFController.PdfControllerClientActivity {

    /**
     * A successful openPdf replaces both of these together.
     */
    private PDFController controller;
    private PageProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller's view holder looks its views up in this layout.
        setContentView(R.layout.ignitorlite_pdf_reader);
        Intent intent = getIntent();
        // Without a "pagenum" extra the book opens at PDFController.START_PAGE_INDEX.
        openPdf(intent.getStringExtra("bookpath"), intent.getIntExtra("pagenum", PDFController.START_PAGE_INDEX));
    }

    /**
     * Opens the PDF with a fresh page provider and controller; a file that can't be opened closes
     * the screen.
     */
    private void openPdf(String pdf, int pageNum) {
        // Releases the previous book's provider before a new one is built for the next book.
        if (provider != null) {
            provider.destroy();
        }
        // The Chapter carries only the file path that the PDFCore is made from.
        Chapter chapter = new Chapter();
        chapter.setPhysicalPath(pdf);
        // A book from the shelf has no live-page contents, so no hotspots.
        PDFContent pdfContent = PDFContent.create();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        try {
            // The screen's width and height in pixels are passed as the rendering size. The user
            // id is passed as a decimal string.
            provider = new PageProvider(pdf, new PDFCore(chapter, this), metrics.widthPixels, metrics.heightPixels,
                    this, pdf, Integer.toString(DeviceUtils.getUserID(this, "")), pdfContent);
        } catch (InValidContentException e) {
            Toast.makeText(this, "Unable to open the book", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The controller shares the provider and the PDFContent with the page view, so all of them
        // work on the same book.
        controller = new PDFController(this, pdf, provider, new Handler(), pdfContent);
        ViewHolder holder = controller.getViewHolder();
        holder.pdfView.setPageProvider(provider);
        // A maximum of numPages - 1 makes the slider's progress equal the zero-based page index.
        // For example, 10 pages give progress 0 to 9.
        holder.navigation_slider.setMax(provider.numPages - 1);
        holder.navigation_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user turn the page. Progress set from code does not cause a
                // second jump.
                if (fromUser) {
                    controller.gotoPage(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        holder.navPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.gotoPrevPage();
            }
        });
        holder.navNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page is computed here as the current page plus one and passed to
                // gotoPage.
                controller.gotoPage(controller.getCurrentPage() + 1);
            }
        });
        findViewById(R.id.pdf_bookmarks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.launchBookmarks();
            }
        });
        // The requested page is shown only after the slider and buttons are wired up.
        controller.gotoPage(pageNum);
    }

    @Override
    public void changePdfAndGoToPage(String pdf, int pageNum, String bookName) {
        // Opening another book reuses openPdf, so the old provider is destroyed and a new
        // controller is built.
        openPdf(pdf, pageNum);
    }

    @Override
    public void updateBookMarks() {
        controller.updateBookMarks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // provider stays null when the first book could not be opened.
        if (provider != null) {
            provider.destroy();
        }
    }
}
