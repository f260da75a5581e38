/*
 * Builds a small chapter tree by hand and hands it to the screen's adapter. It then clicks rows by
 * position to open and close nodes, and reads the visible rows back as a space-separated list of
 * names.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.altelin.ignitorreader.ignitorlite.pdf.ContentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PDF table of contents: rows opened and closed in the tree. */
@RunWith(RobolectricTestRunner.class)
public class PDFTocActivityTest {

    private static ContentItem node(String name, ContentItem parent) {
        ContentItem item = new ContentItem();
        item.setName(name);
        item.setType("chapter");
        if (parent != null) parent.addChild(item);
        return item;
    }

    /**
     * Joins the names of the visible rows in order; for example, with only the root's children
     * showing it returns "1 2".
     */
    private static String rows(PDFTocActivity.PDFTocAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            names.append(((PDFTocActivity.CustomNavigationElement) adapter.getItem(i)).element.getName()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void closingAChapterWithTwoOpenSectionsLeavesOnlyTheChapters() {
        ContentItem root = node("book", null);
        ContentItem one = node("1", root);
        node("2", root);
        node("1.1.1", node("1.1", one));
        ContentItem two = node("1.2", one);
        node("1.2.1", two);
        node("1.2.2", two);
        PDFTocActivity screen = Robolectric.buildActivity(PDFTocActivity.class).get();
        PDFTocActivity.PDFTocAdapter adapter = screen.new PDFTocAdapter(root, new ListView(RuntimeEnvironment.getApplication()));

        // Positions refer to the rows visible at each click: 0 opens 1 (rows 1 1.1 1.2 2), 1 opens
        // 1.1 (1 1.1 1.1.1 1.2 2), then 3 opens 1.2.
        adapter.onItemClick(null, null, 0, 0);
        adapter.onItemClick(null, null, 1, 0);
        adapter.onItemClick(null, null, 3, 0);
        assertEquals("1 1.1 1.1.1 1.2 1.2.1 1.2.2 2", rows(adapter));

        // Closing chapter 1 must also hide its open descendants, not just its direct children.
        adapter.onItemClick(null, null, 0, 0);
        assertEquals("1 2", rows(adapter));
    }
}
