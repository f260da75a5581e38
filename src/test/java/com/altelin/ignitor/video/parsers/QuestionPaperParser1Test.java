/*
 * Checks that QuestionPaperParser1 reads a quiz paper from a file on disk. Each test writes a
 * one-question XML paper into a temporary folder and builds the parser over it with a Robolectric
 * activity. It then reads the question sets back. The parser calls run in a fixed order:
 * createETXParser, then populateDataFromAnXML, then close.
 */
package com.altelin.ignitor.video.parsers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.altelin.ignitor.assessment.api.QuestionSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/** A video's quiz paper is read from the file the parser was given. */
@RunWith(RobolectricTestRunner.class)
public class QuestionPaperParser1Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The head text goes in before the question set, so a test can place elements such as a level
     * tag ahead of it. The file name is fixed, and TemporaryFolder.newFile throws if the name
     * already exists, so parse can run only once per test.
     */
    private ArrayList<QuestionSet> parse(String head) throws Exception {
        File paper = folder.newFile("quiz.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper>\n" + head + "<question_set>\n<question>\n<question_text>Q1</question_text>\n</question>\n"
                + "<qtype value=\"MCQ\"/>\n</question_set>\n</testpaper>\n");
        writer.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionPaperParser1 parser = new QuestionPaperParser1(activity, paper, "Quiz", "/book/1/quiz");
        parser.createETXParser();
        ArrayList<QuestionSet> sets = parser.populateDataFromAnXML();
        parser.close();
        return sets;
    }

    @Test
    public void readsThePaperOutsideTheChip() throws Exception {
        ArrayList<QuestionSet> sets = parse("");
        assertEquals(1, sets.size());
        // The single set's question text comes from the question_text element inside its question.
        assertEquals("Q1", sets.get(0).getQuestionData().getQuestionValue());
    }

    @Test
    public void aLevelWithNoValueStillReadsThePaper() throws Exception {
        // An empty level element must not stop the paper being read, so the one question set is
        // still expected.
        assertEquals(1, parse("<level/>\n").size());
    }
}
