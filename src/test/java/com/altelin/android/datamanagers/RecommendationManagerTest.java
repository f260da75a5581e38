/*
 * Stores recommendation rows through RecommendationManager and checks the chapter lists it returns
 * for a tag, grouped by book. Each row carries a guid, a book, a display name, one primary tag, a
 * priority, and secondary tags packed into one string by getSecondaryTags. clean deletes the
 * current user's rows around each test.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;

import com.altelin.android.datamodels.RecommendationModel;
import com.altelin.android.datamodels.RecommendedBook;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The chapters recommended for a test's tags, as the tag recommendations list asks for them. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationManagerTest {

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-REC");
        AbstractDataManager.getDatabase().delete("recommendations", "user_id = ?", new String[] {"DATA-REC"});
    }

    /**
     * Returns the manager's result for the insert or update. The second test expects 1 both for a
     * new row and for an update of the same guid.
     */
    private static int store(String guid, String book, String name, String primary, int priority, String... secondary) {
        RecommendationModel model = new RecommendationModel();
        model.guid = guid;
        model.bookId = book;
        model.displayName = name;
        model.primaryTag = primary;
        model.priority = priority;
        model.secondaryTags = RecommendationManager.getSecondaryTags(Arrays.asList(secondary));
        return RecommendationManager.inserOrUpdateAndGetRecord(model);
    }

    /**
     * Flattens the result into "book:chapter,chapter, " for each book and trims the last space, so
     * one string shows both the grouping and the order.
     */
    private static String chapters(List<RecommendedBook> books) {
        StringBuilder s = new StringBuilder();
        for (RecommendedBook book : books) {
            s.append(book.bookId).append(':');
            for (RecommendedBook.ChapterInfo chapter : book.chaptersInfo) s.append(chapter.displayName).append(',');
            s.append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void chaptersTaggedWithATopicAreListedByBook() {
        store("data-r1", "DATA-B2", "Lenses", "Optics", 1, "Light");
        store("data-r2", "DATA-B1", "Mirrors", "optics", 2, "Light", "Waves");
        store("data-r3", "DATA-B2", "Prisms", "Optics", 5);
        store("data-r4", "DATA-B1", "Sound", "Waves", 1, "Optics");

        // Matching on the primary tag ignores case: OPTICS finds both Optics and optics. Within
        // DATA-B2, Prisms (priority 5) comes before Lenses (priority 1). Sound, which has Optics
        // only as a secondary tag, is left out.
        assertEquals("DATA-B1:Mirrors, DATA-B2:Prisms,Lenses,", chapters(RecommendationManager.getPrimaryRecommendations("OPTICS")));
        // a chapter whose own topic is the tag is not offered again as a related one
        assertEquals("DATA-B1:Mirrors,", chapters(RecommendationManager.getSecondaryRecommendations("Waves")));
        // Light is a secondary tag of Mirrors and Lenses; Prisms has no secondary tags, so it does
        // not appear.
        assertEquals("DATA-B1:Mirrors, DATA-B2:Lenses,", chapters(RecommendationManager.getSecondaryRecommendations("Light")));
    }

    @Test
    public void aChapterStoredAgainIsUpdatedNotRepeated() {
        // Storing data-r5 again with a new name updates the existing row, so only the new name is
        // listed.
        assertEquals(1, store("data-r5", "DATA-B3", "Cells", "Biology", 1));
        assertEquals(1, store("data-r5", "DATA-B3", "Living cells", "Biology", 1));

        assertEquals("DATA-B3:Living cells,", chapters(RecommendationManager.getPrimaryRecommendations("Biology")));
        // Each tag is wrapped in bars, so a and b become |a|b|.
        assertEquals("|a|b|", RecommendationManager.getSecondaryTags(Arrays.asList("a", "b")));
    }
}
