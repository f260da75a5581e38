/*
 * Checks how PDFCore.getPageText groups a page's words into sentence chunks. The test swaps
 * PDFCore's core field for a MuPDFCore whose textLines returns two fixed lines. The first line
 * ends in a period and the second does not.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.TextWord;
import com.radaee.pdf.Chunk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** A page's words cut into sentences, over a core that gives the page's words. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFCoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wordsAfterThePagesLastPeriodAreKept() throws Exception {
        String path = tmp.newFile("page.pdf").getPath();
        PDFCore pdf = new PDFCore(path, null);
        // setField writes the field named core by reflection, so getPageText takes its words from
        // this override. The file at path is empty.
        ReflectionHelpers.setField(pdf, "core", new MuPDFCore(path) {
            @Override
            public TextWord[][] textLines(int page) {
                // The outer array holds the lines and each inner array holds the words of one
                // line, in reading order.
                return new TextWord[][]{{word("One", 10), word("two.", 40)}, {word("Three", 10), word("four", 40)}};
            }
        });

        ArrayList<Chunk> chunks = pdf.getPageText(0);
        // The first chunk ends at "two.". The words after the last period still form a second
        // chunk rather than being dropped.
        assertEquals(2, chunks.size());
        assertEquals("One two.", chunks.get(0).content);
        assertEquals("Three four", chunks.get(1).content);
        // The second chunk's left edge is that of its first word, Three, at 10.
        assertEquals(10, chunks.get(1).l, 0);
    }

    private static TextWord word(String w, float left) {
        TextWord word = new TextWord();
        word.w = w;
        // Each word box runs from left to left + 20 across and 0 to 10 down, so One spans 10 to 30
        // and two. spans 40 to 60.
        word.set(left, 0, left + 20, 10);
        return word;
    }
}
