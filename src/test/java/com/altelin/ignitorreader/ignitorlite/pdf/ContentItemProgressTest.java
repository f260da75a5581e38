/*
 * Checks that a PDF contents node takes its productive usage as the mean of its children's, even
 * when the default locale writes decimals with a comma. The locale is saved when the test object
 * is built and restored after each test, so later tests keep theirs.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** Progress of a reader-lite PDF table-of-contents node, worked out from its children. */
public class ContentItemProgressTest {

    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void aFractionalMeanKeepsItsValueWhereTheLocaleWritesACommaDecimal() {
        // The German locale writes 0.75 as "0,75", so the value must not change when it passes
        // through text.
        Locale.setDefault(Locale.GERMANY);
        ContentItem chapter = new ContentItem();
        ContentItem read = new ContentItem();
        ContentItem half = new ContentItem();
        chapter.addChild(read);
        chapter.addChild(half);
        // Both links are set: the parent lists each child, and each child names the parent.
        read.setParentNode(chapter);
        half.setParentNode(chapter);

        read.setProductiveUsage(1.0);
        half.setProductiveUsage(0.5);

        // The mean of 1.0 and 0.5 is (1.0 + 0.5) / 2 = 0.75.
        assertEquals(0.75, chapter.getProductiveUsage(), 0.001);
    }
}
