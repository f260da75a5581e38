/*
 * Runs BadgesParser over a small badges.json written to the app's files folder, then checks what
 * BadgesInfoManager holds for the book. The parser gets the book id and a map from guid to
 * ContentItem. The tests expect it both to return the awarded badges per guid and to store them
 * for the user set in Preferences. Around each test, clean resets that user, deletes its
 * badges_info rows, sets the catalog's current book and puts the chapter into the item map.
 */
package com.altelin.android.datamanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.ignitor.BadgesParser;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;

/** The badges a book's badges.json awards, stored for the user and shown once. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    /**
     * JUnit builds a new test object for each test, so this manager and the item map are per test.
     * Only the database is shared between tests.
     */
    private final BadgesInfoManager badges = new BadgesInfoManager();
    /**
     * Map from guid to content item that is handed to the parser; it is filled in clean.
     */
    private final HashMap<String, ContentItem> items = new HashMap<>();

    @Before
    @After
    public void clean() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("DATA-BDG");
        AbstractDataManager.getDatabase().delete("badges_info", "user_id = ?", new String[] {"DATA-BDG"});
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(RuntimeEnvironment.getApplication(), "DATA-BK", "Physics"));
        ContentItem chapter = new ContentItem();
        chapter.setUri("/DATA-BK/ch1");
        items.put("data-ch1", chapter);
    }

    /**
     * Writes one entry for guid data-ch1 with two conditions: one with no threshold that awards
     * Starter, and one that needs 50 percent completion and awards Halfway. Rewriting the same
     * file on each call keeps both tests on identical input.
     */
    private static String badgesJson() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "data-badges.json");
        FileWriter writer = new FileWriter(file);
        writer.write("[{\"guid\":\"data-ch1\",\"conditions\":[{\"awardBadge\":\"Starter\"},"
                + "{\"minPercentCompletion\":50,\"awardBadge\":\"Halfway\"}]}]");
        writer.close();
        return file.getPath();
    }

    @Test
    public void anEarnedBadgeIsStoredForTheBookAndMarkedShown() throws Exception {
        HashMap<String, java.util.ArrayList<String>> awarded =
                new BadgesParser(badgesJson(), "DATA-BK", RuntimeEnvironment.getApplication(), items).getGuidBadgeMap();
        // Only Starter comes back, because the chapter item is created with no progress set and
        // only the unconditional condition is met.
        assertEquals("[Starter]", awarded.get("data-ch1").toString());

        List<BadgesInfo> stored = badges.getBadges("DATA-BK");
        assertEquals(1, stored.size());
        assertEquals("Starter", stored.get(0).badge_name);
        // A newly stored badge has is_notified 0.
        assertEquals(0, stored.get(0).is_notified);

        // as the contents screen does after its toast
        stored.get(0).is_notified = 1;
        // update writes the changed flag back, and the next read returns 1.
        badges.update(stored.get(0));
        assertEquals(1, badges.getBadges("DATA-BK").get(0).is_notified);
    }

    @Test
    public void aBadgeEarnedAgainIsNotStoredTwiceAndCanBeTakenBack() throws Exception {
        String json = badgesJson();
        // Parsing the same file twice still leaves a single stored badge.
        new BadgesParser(json, "DATA-BK", RuntimeEnvironment.getApplication(), items).getGuidBadgeMap();
        new BadgesParser(json, "DATA-BK", RuntimeEnvironment.getApplication(), items).getGuidBadgeMap();
        assertEquals(1, badges.getBadges("DATA-BK").size());

        // delete takes the guid and reports true when it removed something. Once nothing is left,
        // getBadges returns null rather than an empty list, and a second delete reports false.
        assertEquals(true, badges.delete("data-ch1"));
        assertNull(badges.getBadges("DATA-BK"));
        assertFalse(badges.delete("data-ch1"));
    }
}
