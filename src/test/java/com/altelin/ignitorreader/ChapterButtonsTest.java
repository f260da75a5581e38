/*
 * Checks the ChapterButtons adapter built over EPUB navigation points. Each row built by getView
 * carries its point's title. The row at the clicked position is drawn in #3bade2 and the other
 * rows in #4e4e4e. getItem hands back the navigation point itself, so its content path can be
 * opened. A second test checks that a title holding a percent sign is shown exactly as written.
 */
package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorlite.ChapterButtons;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chapter column of the EPUB table of contents marks the chapter being shown. */
@RunWith(RobolectricTestRunner.class)
public class ChapterButtonsTest {

    @Test
    public void onlyTheClickedChapterIsMarked() {
        ChapterButtons chapters = new ChapterButtons(RuntimeEnvironment.getApplication(), Arrays.<NavigationElement>asList(
                new NavigationPoint("Chapter One", "text/ch1.xhtml"),
                new NavigationPoint("Chapter Two", "text/ch2.xhtml")));
        // Position 1 is the second chapter, and it is set before any row is built, so both rows
        // are drawn against it.
        chapters.setClickedPosition(1);

        // Passing null for the recycled view and the parent makes the adapter build fresh rows.
        LinearLayout first = (LinearLayout) chapters.getView(0, null, null);
        LinearLayout second = (LinearLayout) chapters.getView(1, null, null);
        TextView firstText = (TextView) first.findViewById(R.id.chapterlist_chapter_text);
        TextView secondText = (TextView) second.findViewById(R.id.chapterlist_chapter_text);

        assertEquals("Chapter One", firstText.getText().toString());
        // The chapter that is not clicked keeps the grey #4e4e4e.
        assertEquals(Color.parseColor("#4e4e4e"), firstText.getCurrentTextColor());
        assertEquals("Chapter Two", secondText.getText().toString());
        // Only the clicked position 1 takes the highlight #3bade2.
        assertEquals(Color.parseColor("#3bade2"), secondText.getCurrentTextColor());
        // getItem returns the navigation point, so its content is the href it was built with.
        assertEquals("text/ch2.xhtml", chapters.getItem(1).getContent());
    }

    @Test
    public void aTitleWithAPercentSignIsShownAsWritten() {
        ChapterButtons chapters = new ChapterButtons(RuntimeEnvironment.getApplication(), Arrays.<NavigationElement>asList(
                new NavigationPoint("Profit % and Loss", "text/ch1.xhtml")));

        LinearLayout row = (LinearLayout) chapters.getView(0, null, null);
        // The percent sign must come back as written rather than being treated as a format
        // specifier.
        assertEquals("Profit % and Loss", ((TextView) row.findViewById(R.id.chapterlist_chapter_text)).getText().toString());
    }
}
