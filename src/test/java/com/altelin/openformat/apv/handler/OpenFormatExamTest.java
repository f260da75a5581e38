/*
 * Writes a three-question open-format paper as XML to a temporary file and has
 * QuestionPaperParser6 read it, then drives OpenFormatHandler through answering, submitting and
 * flagging. The scoring test puts the parser on IgnitorApplication, records two OMR answers,
 * submits, and reads the stored row back from the open-format results provider by content id. The
 * flag test writes one handler's flag state into a SharedPreferences file and loads it into a
 * second, fresh handler. Each test builds its content id from System.nanoTime, so the uri query
 * only matches the row this run stored.
 */
package com.altelin.openformat.apv.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * An open-format exam: the paper the exam screens read through the parser IgnitorApplication
 * keeps, answers marked on the OMR sheet, then the submitted result in the score card.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFormatExamTest {

    /**
     * Each test gets its own directory, so newFile("paper.xml") does not clash between tests and
     * the paper is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Question id worth 4 marks, 1 off when wrong; rightTag is the correct option of A, B, C. */
    private static String question(String id, String rightTag) {
        // Worked example: question("q1", "B") yields options with ids q1A, q1B and q1C, where only
        // q1B has answer="true"; option ids are the question id plus the tag, which is why the
        // test passes ids such as "q1B" and "q2C".
        StringBuilder question = new StringBuilder("<question_set id=\"" + id + "\" multi_answer=\"false\">"
                + "<score>4</score><question_wrong_negative_score>1</question_wrong_negative_score>");
        for (String tag : new String[] { "A", "B", "C" }) {
            question.append("<option tag=\"").append(tag).append("\" id=\"").append(id).append(tag)
                    .append("\" answer=\"").append(tag.equals(rightTag)).append("\"/>");
        }
        return question.append("</question_set>").toString();
    }

    /** A paper of three questions, answers B, A and C, read by the open-format parser. */
    private QuestionPaperParser6 threeQuestionPaper(Activity activity, String contentId) throws Exception {
        // newFile throws if the name already exists in the folder, so this helper can run only
        // once per test.
        File paper = folder.newFile("paper.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper id=\"P1\" version=\"1\" publish_id=\"9\"><testpaper_source value=\"paper.pdf\"/>"
                + "<examtime value=\"30\"/><examtype value=\"assessment-practice-tests\"/>"
                + question("q1", "B") + question("q2", "A") + question("q3", "C") + "</testpaper>");
        // The writer is closed before the parser is built so the whole XML is on disk when it is
        // read.
        writer.close();
        QuestionPaperParser6 parser = new QuestionPaperParser6(activity, paper.getPath(), "Paper", contentId, "1");
        // The question totals and source file that the tests assert are read only after this call.
        parser.populateDataFromAnXMLOF();
        return parser;
    }

    @Test
    public void omrAnswersAreScoredAndStored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Preferences.getInstance(activity).setAltelinId("ES-7");
        String contentId = "/book/1/practice-tests/of" + System.nanoTime();

        QuestionPaperParser6 parser = threeQuestionPaper(activity, contentId);
        IgnitorApplication app = (IgnitorApplication) activity.getApplication();
        app.setParser(parser);
        // Both checks read through app.getParser(), so they test the instance that was just set
        // and that the handler is then given.
        assertEquals(3, app.getParser().getTotalQuestions());
        assertEquals("paper.pdf", app.getParser().getPdfSourceFile());

        OpenFormatHandler handler = new OpenFormatHandler(activity, app.getParser(), "assessment-practice-tests",
                parser.getPdfSourceFile(), contentId, "1");
        handler.mSharedPreferencesHandler = new Handler(Looper.getMainLooper());
        // Arguments are attempted flag, question index, question count, chosen tag and option id:
        // q1 gets B (right), q2 gets C (wrong, its right answer is A), and q3 stays unanswered.
        handler.updateAttemptsStore(true, 0, 3, "B", "q1B");
        handler.updateAttemptsStore(true, 1, 3, "C", "q2C");
        assertEquals(2, handler.getAttemptedCount());

        // Score traced: q1 right gives +4, q2 wrong gives -1 from question_wrong_negative_score,
        // unanswered q3 gives 0, so 3.
        assertEquals(4f - 1f, handler.submitTest(), 0f);
        Cursor cursor = activity.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT,
                new String[] { "marks", "uid", "attempt" }, "uri=?", new String[] { contentId }, null);
        assertTrue(cursor.moveToFirst());
        // The stored marks match the returned score, and uid holds the testpaper id "P1" from the
        // XML.
        assertEquals(3f, cursor.getFloat(0), 0f);
        assertEquals("P1", cursor.getString(1));
        cursor.close();
    }

    @Test
    public void flagOnTheLastQuestionSurvivesTheCrashState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String contentId = "/book/1/practice-tests/of" + System.nanoTime();
        QuestionPaperParser6 parser = threeQuestionPaper(activity, contentId);

        OpenFormatHandler handler = new OpenFormatHandler(activity, parser, "assessment-practice-tests",
                parser.getPdfSourceFile(), contentId, "1");
        handler.mSharedPreferencesHandler = new Handler(Looper.getMainLooper());
        // Index 2 is the third and last question, q3.
        handler.updateFlaggedQuestionsList(2, true);
        SharedPreferences crash = activity.getSharedPreferences("CRASH_STATE_FLAGS", Context.MODE_PRIVATE);
        // The file is cleared first so only what writeAttemptedData writes is there to restore.
        crash.edit().clear().commit();
        handler.writeAttemptedData(crash.edit());

        // A new handler starts with no flags, so a flag found here can only come from the saved
        // preferences.
        OpenFormatHandler restored = new OpenFormatHandler(activity, parser, "assessment-practice-tests",
                parser.getPdfSourceFile(), contentId, "1");
        restored.setCrashedState(crash);
        // The flag was set at index 2 but is read at key 3, one higher than the index passed to
        // updateFlaggedQuestionsList.
        assertEquals("true", restored.getFlaggedQuestionsList().get(3));
    }
}
