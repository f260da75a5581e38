/*
 * Parses one two-section paper with QuestionPaperParser2 before each test, drives TestHandler and
 * QuizHandler over it, and reads back the row each handler writes to the test results provider.
 * Every question is an MCQ worth 3 marks with 1 taken off when wrong. Answers therefore map
 * straight to marks: right +3, wrong -1, left 0. Rows are found by a content id made unique per
 * test, and storedRow returns the one with the latest last_modified. The scoring test also
 * rebuilds a handler from the stored submit time, and the pause test resumes a paused attempt from
 * stored state.
 */
package com.altelin.common.app.assessment.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.app.assessment.parser.QuestionPaperParser2;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.assessment.api.QuestionSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Test scoring: right, wrong (negative marks) and left questions, marks per section, the stored
 * attempt and a paused attempt with its time left.
 */
@RunWith(RobolectricTestRunner.class)
public class TestHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    /**
     * Made unique with System.nanoTime, so queries by uri see only rows written under this test's
     * id.
     */
    private String contentId;
    private QuestionPaperParser2 parser;

    /** MCQ id worth 3 marks, 1 off when wrong; its answer is option id + "b". */
    private static String question(int id) {
        return "<question_set id=\"" + id + "\"><question><question_text>Q" + id + "</question_text></question>"
                + "<qtype value=\"MCQ\"/><options><option id=\"" + id + "a\" tag=\"A\"/>"
                + "<option id=\"" + id + "b\" tag=\"B\" answer=\"true\"/></options>"
                + "<score value=\"3\"/><negativescore value=\"1\"/></question_set>";
    }

    @Before
    public void parsePaper() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences.getInstance(activity).setAltelinId("ES-7");
        contentId = "/book/1/practice-tests/th" + System.nanoTime();
        File paper = folder.newFile("paper.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper version=\"2.0\" id=\"T9\"><time value=\"20\"/>"
                + "<section name=\"One\">" + question(1) + question(2) + "</section>"
                + "<section name=\"Two\">" + question(3) + "</section></testpaper>");
        writer.close();
        // createETXParser must run before populateDataFromAnXML, and the parser is closed once the
        // questions are read; the handlers are built afterwards from the data it already holds.
        parser = new QuestionPaperParser2(activity, paper, "Paper", contentId, "1");
        parser.createETXParser();
        parser.populateDataFromAnXML();
        parser.close();
    }

    /**
     * Columns come back in the order listed, so indexes 0 to 5 below are marks, edit,
     * questions_attempt_data, params, extras1 and last_modified. Sorting by last_modified
     * ascending and moving to the last row picks the newest row, and the assert fails when nothing
     * was stored.
     */
    private Cursor storedRow() {
        Cursor cursor = activity.getContentResolver().query(TestResultEntry.CONTENT_URI,
                new String[] { "marks", "edit", "questions_attempt_data", "params", "extras1", "last_modified" },
                "uri=?", new String[] { contentId }, "last_modified asc");
        assertTrue(cursor.moveToLast());
        return cursor;
    }

    @Test
    public void rightWrongAndLeftQuestionsAreScoredPerSectionAndStored() throws Exception {
        TestHandler handler = new TestHandler(activity, parser, "assessment-practice-tests");
        ArrayList<QuestionSet> questions = handler.getQuestionData();
        // Question 1 gets its right option 1b, question 2 gets the wrong option 2a, and question 3
        // is left unanswered.
        questions.get(0).setAttemptedAnswer("1b", false);
        questions.get(1).setAttemptedAnswer("2a", false);

        handler.calculateFinalScore();

        // 3 for the right answer, minus 1 for the wrong one and nothing for the unanswered one
        // gives 2.
        assertEquals(3f - 1f, handler.getScore(), 0f);
        // isRight is 1 for right, 0 for wrong and -1 for not attempted.
        assertEquals(1, questions.get(0).isRight);
        assertEquals(0, questions.get(1).isRight);
        assertEquals(-1, questions.get(2).isRight);
        Cursor cursor = storedRow();
        assertEquals(2f, cursor.getFloat(0), 0f);
        assertEquals("edit", cursor.getString(1));
        // Per-question results are stored as JSON keyed by question_set id.
        assertEquals("{\"1\":1,\"2\":0,\"3\":-1}", cursor.getString(2));
        // Section One scores 3 - 1 = 2; section Two holds only the unanswered question 3, so it
        // scores 0.
        assertEquals("{\"One\":2,\"Two\":0}", cursor.getString(3));
        long submitted = cursor.getLong(5);
        cursor.close();
        // The stored last_modified equals the handler's submit time, which is the value the next
        // handler is built with.
        assertEquals(submitted, handler.getAnswersSubmittedTime());

        // The result screen's handler for that attempt restores its score and marks.
        TestHandler stored = new TestHandler(activity, parser, "assessment-practice-tests", submitted);
        stored.setAttemptedAnswers();
        assertEquals(2f, stored.getScore(), 0f);
        assertEquals(0, stored.getQuestionData().get(1).isRight);
    }

    @Test
    public void pausedAttemptKeepsItsTimeLeft() {
        // 12 * 60000 + 30000 = 750000 ms, which the handler writes into extras1 as 12 mins 30 sec.
        activity.getSharedPreferences("assessment_recentstate", Context.MODE_PRIVATE).edit()
                .putLong("time_left", 12 * 60000 + 30000).commit();
        TestHandler handler = new TestHandler(activity, parser, "assessment-practice-tests");
        handler.setTestPaused(true);

        handler.calculateFinalScore();

        Cursor cursor = storedRow();
        // A paused attempt puts Paused in the edit column, where a finished attempt put edit.
        assertEquals("Paused", cursor.getString(1));
        assertEquals("12 mins 30 sec", cursor.getString(4));
        cursor.close();
        // A new handler finds the paused attempt only through parseForPaused; any exception from
        // that call fails the test as an AssertionError.
        TestHandler resumed = new TestHandler(activity, parser, "assessment-practice-tests");
        try {
            resumed.parseForPaused();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(resumed.getIsPaused());
    }

    @Test
    public void quizQuestionAfterASequencingOneIsScoredByItsOwnKey() throws Exception {
        // A separate quiz paper in the same folder: question 1 is a sequencing (SS) question with
        // two ordered steps, and question 2 is the usual MCQ.
        File paper = folder.newFile("quiz.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper version=\"2.0\" id=\"Q9\"><section name=\"S\"><question_set id=\"1\">"
                + "<question><question_text>Order</question_text></question><qtype value=\"SS\"/>"
                + "<step order=\"1\">Wake</step><step order=\"2\">Eat</step><score value=\"1\"/></question_set>"
                + question(2) + "</section></testpaper>");
        writer.close();
        QuestionPaperParser2 quiz = new QuestionPaperParser2(activity, paper, "Quiz", contentId, "1");
        quiz.createETXParser();
        quiz.populateDataFromAnXML();
        quiz.close();
        // Question index 1 is made current before answering, then question 2 gets its right option
        // 2b while the sequencing question is left unanswered.
        QuizHandler handler = new QuizHandler(activity, quiz, "assessment-quiz");
        handler.updateCurrentIndex(1);
        handler.getQuestionData().get(1).setAttemptedAnswer("2b", false);

        handler.calculateFinalScore();
        handler.writeToDatabaseQuiz();

        Cursor cursor = storedRow();
        // Only question 2's 3 marks count, so its answer is scored against its own key after the
        // sequencing question.
        assertEquals(3f, cursor.getFloat(0), 0f);
        cursor.close();
    }
}
