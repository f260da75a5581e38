package com.altelin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.PointF;
import android.graphics.RectF;

import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/** Words, search boxes and sentences of a page, read through RadaeeCore from a PDF the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadaeeCoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RadaeeCore core;

    @Before
    public void openPdf() throws Exception {
        File pdf = tmp.newFile("page.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(new PDRectangle(600, 800));
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                cs.newLineAtOffset(50, 700);
                // "ran" is placed a space's width on, with no space character before it
                float gap = PDType1Font.HELVETICA.getStringWidth("The quick fox. It ") * 12 / 1000;
                cs.showText("The quick fox. It");
                cs.newLineAtOffset(gap, 0);
                cs.showText("ran");
                cs.newLineAtOffset(-gap, -14);
                cs.showText("away");
                cs.endText();
            }
            doc.addPage(new PDPage(new PDRectangle(300, 400)));
            doc.save(pdf);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        core = new RadaeeCore(activity);
        assertEquals(0, core.openDoc(pdf.getPath(), null));
    }

    @Test
    public void pagesWordsSearchAndSentences() {
        assertEquals(2, core.countPages());
        assertEquals(new PointF(300, 400), core.getPageSize(1));
        // an index past the end gives the first page's size
        assertEquals(new PointF(600, 800), core.getPageSize(5));

        TextWord[] words = core.getNativeTextWords(0);
        assertEquals("The", words[0].w);
        assertEquals("fox", words[2].w);
        assertEquals(2, words[2].getIndex());
        // words before a gap with no space character and at a line's end have their whole box
        assertEquals("It", words[3].w);
        assertEquals(core.getSearchRects(0, "it")[0].right, words[3].right, 0.01f);
        assertEquals("ran", words[4].w);
        assertEquals(core.getSearchRects(0, "ran")[0].right, words[4].right, 0.01f);
        // the page ends in a word, and its last letter is kept, in its text and its box
        assertEquals("away", words[5].w);
        RectF[] away = core.getSearchRects(0, "away");
        assertEquals(1, away.length);
        assertEquals(away[0].right, words[5].right, 0.01f);
        // text at y = 700 from the bottom lies near y = 100 from the top
        assertTrue(words[0].top < 100 && words[0].bottom > 90);

        RectF[] hits = core.getSearchRects(0, "fox");
        assertEquals(1, hits.length);
        assertEquals(words[2].left, hits[0].left, 0.01f);

        ArrayList<Chunk> chunks = core.getPageChunks(0);
        // text ending in '.' makes a sentence, and the words after the page's last '.' one more
        assertEquals(2, chunks.size());
        assertEquals("The quick fox.", chunks.get(0).content);
        assertEquals("It ran away", chunks.get(1).content.trim());
    }

    @Test
    public void nearestWordAndClosedDocument() {
        TextWord[] words = core.getNativeTextWords(0);
        TextWord fox = words[2];
        TextWord found = core.getNativeTextWordNearestToPoint(new PointF(fox.centerX(), fox.centerY()), 0);
        assertEquals("fox", found.w);

        core.onDestroy();
        assertEquals(0, core.countPages());
        assertEquals(0, core.getSearchRects(0, "fox").length);
        assertNotEquals(null, core.getNativeTextWordNearestToPoint(new PointF(1, 1), 0));
    }
}
