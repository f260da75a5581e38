/*
 * Writes rules.json into the app's files directory and runs RulesParser over it. The user id is
 * stored in both USER_INFO and Preferences, b1 is the current book, a guid map ties two guids to a
 * quiz and a topic, and test results are inserted through the content provider. Each test checks
 * the action map the parser returns: a rule keeps its action when its conditions hold and gets
 * "hide" when they fail.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rules (which element of a book shows, and how) and the badges a book awards, read from the
 * book's rules.json and badges.json against the user's progress and test results.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesAndBadgesTest {

    private Context context;
    /**
     * Maps rule guids to the book's content items; guids absent from it, such as "open" and
     * "not-in-book", are unknown to the book.
     */
    private final HashMap<String, ContentItem> guidMap = new HashMap<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("USER_INFO", Context.MODE_PRIVATE).edit().putString("altelin_id", "ES-42").commit();
        Preferences.getInstance(context).setAltelinId("ES-42");
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(context, "b1", "Physics"));
        guidMap.put("g-test", item("/Curriculum/b1/test1", "assessment-quiz"));
        guidMap.put("g-topic", item("/Curriculum/b1/topic1", "topic"));
        // Removes earlier results for book b1, so each test counts attempts only from the rows it
        // inserts.
        context.getContentResolver().delete(TestResultEntry.CONTENT_URI, "bookid=?", new String[]{"b1"});
    }

    private static ContentItem item(String uri, String type) {
        ContentItem item = new ContentItem();
        item.setUri(uri);
        item.setType(type);
        return item;
    }

    /**
     * Writes the JSON to a file under the app's files directory and returns its path, which is
     * what RulesParser is given.
     */
    private String write(String name, String json) throws IOException {
        File file = new File(context.getFilesDir(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(json);
        writer.close();
        return file.getPath();
    }

    private void testResult(String uri, String marks, String edit) {
        ContentValues values = new ContentValues();
        values.put("user_id", "42");
        values.put("uri", uri);
        values.put("bookid", "b1");
        values.put("marks", marks);
        // Marks and percentage get the same value, so a score of "40" is compared as 40 percent
        // against minScore.
        values.put("percentage", marks);
        values.put("edit", edit);
        values.put("last_modified", System.currentTimeMillis());
        context.getContentResolver().insert(TestResultEntry.CONTENT_URI, values);
    }

    @Test
    public void rulesKeepTheActionOfElementsWhoseConditionsHoldAndHideTheRest() throws Exception {
        // One completed quiz attempt at 40, and no progress at all on the topic.
        testResult("/Curriculum/b1/test1", "40", "Completed");
        String rules = write("rules.json", "["
                + "{\"guid\":\"open\",\"action\":\"show\"},"
                + "{\"guid\":\"g-topic\",\"action\":\"unlock\",\"minPercentCompletion\":50},"
                + "{\"guid\":\"not-in-book\",\"action\":\"show\",\"minPercentCompletion\":50},"
                + "{\"guid\":\"g-test\",\"action\":\"highlight\",\"maxAttempt\":2,\"minScore\":80},"
                + "{\"guid\":\"either\",\"action\":\"show\",\"conditions\":["
                + "{\"guid\":\"g-test\",\"maxAttempt\":1,\"minScore\":30},{\"guid\":\"g-topic\",\"minPercentCompletion\":90}]}]");

        HashMap<String, String> actions = new RulesParser(rules, "b1", context, guidMap).getGuidActionMap();

        // A rule with no conditions keeps its action unchanged.
        assertEquals("show", actions.get("open"));
        assertEquals("hide", actions.get("g-topic"));      // no progress yet
        assertEquals("show", actions.get("not-in-book"));  // content unknown to the book passes, as with a score
        assertEquals("hide", actions.get("g-test"));       // 40 < 80
        assertEquals("show", actions.get("either"));       // one nested condition is enough
    }

    @Test
    public void aScoreCountsOnlyWithinTheAllowedAttemptsAndPausedTestsDoNotCount() throws Exception {
        // The paused attempt at 95 is ignored, so the first counted attempt is 50 and the second
        // is 85.
        testResult("/Curriculum/b1/test1", "95", "Paused");
        testResult("/Curriculum/b1/test1", "50", "Completed");
        testResult("/Curriculum/b1/test1", "85", "Completed");
        String rules = write("rules.json", "["
                + "{\"guid\":\"g-test\",\"action\":\"show\",\"maxAttempt\":1,\"minScore\":80},"
                + "{\"guid\":\"second\",\"action\":\"show\",\"conditions\":[{\"guid\":\"g-test\",\"maxAttempt\":2,\"minScore\":80}]}]");

        HashMap<String, String> actions = new RulesParser(rules, "b1", context, guidMap).getGuidActionMap();

        // maxAttempt 1 looks only at the 50, which is below 80, so the element hides.
        assertEquals("hide", actions.get("g-test"));
        // maxAttempt 2 admits the 85, which meets minScore 80, so the nested condition holds and
        // the rule keeps "show".
        assertEquals("show", actions.get("second"));
    }
}
