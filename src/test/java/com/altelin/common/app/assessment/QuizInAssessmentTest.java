/*
 * Writes a two-question MCQ quiz paper to a temporary file. It launches the assessment activity on
 * that file with the content_type extra a book's contents screen sets, then waits for the quiz
 * fragment to open by itself. A background thread then plays the question page's script by
 * reporting option B for the first question. The test checks that the status reads "Right".
 */
package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.altelin.ignitor.application.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** A quiz opened in the assessment app from a book's contents: its first question shown, an answer checked right. */
@RunWith(RobolectricTestRunner.class)
public class QuizInAssessmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one MCQ worth 1 mark. firstIsRight puts answer="true" on option A and "false" on B,
     * or the reverse, so exactly one option is right.
     */
    private static String question(int id, String text, String first, String second, boolean firstIsRight) {
        return "<question_set id=\"" + id + "\"><question>\n<question_text>" + text + "</question_text></question>"
                + "<qtype value=\"MCQ\"/><options>"
                + "<option id=\"o1\" tag=\"A\" answer=\"" + firstIsRight + "\"><option_text>" + first + "</option_text></option>"
                + "<option id=\"o2\" tag=\"B\" answer=\"" + !firstIsRight + "\"><option_text>" + second + "</option_text></option>"
                + "</options><score value=\"1\"/></question_set>";
    }

    @Test
    public void quizQuestionIsCheckedRight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId("ES-7");
        // nanoTime modulo 10^9 gives an id of at most nine digits that varies between runs; it is
        // reused in CONTENT_ID.
        String paperId = "" + (System.nanoTime() % 1000000000);
        File paper = folder.newFile("quiz.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper version=\"2.0\" id=\"" + paperId + "\"><test_type value=\"assessment-quiz\"/>"
                + "<section name=\"S\">" + question(1, "Two and two?", "3", "4", false) + question(2, "One and one?", "2", "5", true)
                + "</section></testpaper>");
        writer.close();
        Intent intent = new Intent(app, AssessmentApplicationActivity.class);
        intent.putExtra("FILEPATH", paper.getPath());
        intent.putExtra("BOOK_ID", "1");
        intent.putExtra("CONTENT_ID", "/book/1/content/q" + paperId);
        // The type as the book's contents screens put it.
        intent.putExtra("content_type", "assessment-quiz");
        ActivityController<AssessmentApplicationActivity> screen = Robolectric.buildActivity(AssessmentApplicationActivity.class, intent)
                .create();
        // The activity is taken right after create(); start, resume and visible then bring it on
        // screen.
        AssessmentApplicationActivity activity = screen.get();
        screen.start().resume().visible();
        // The quiz opens by itself once the paper is read.
        QuizAssessmentFragment quiz = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), idling the main looper each time so the
        // parsed paper's posted work can run. If the fragment never appears, quiz stays null and
        // the assertion below throws.
        for (int i = 0; i < 100 && quiz == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof QuizAssessmentFragment) {
                    quiz = (QuizAssessmentFragment) fragment;
                }
            }
        }
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains("Two and two?"));

        // CHECK: the question page hands back option B, the right one.
        final QuizAssessmentFragment shown = quiz;
        // Started before the click below, this thread waits up to 3 s for the handler's update
        // flag. It then reports option B, as {0, 1}: one flag per option position, with 1 meaning
        // chosen.
        new Thread(() -> {
            long end = System.currentTimeMillis() + 3000;
            while (!shown.handler.isUpdated() && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            shown.tempHandler.setAttemptedAnswersMCQTOF(new int[] { 0, 1 });
        }).start();
        activity.findViewById(R.id.next_Question_Btn).performClick();
        ShadowLooper.idleMainLooper();
        // Question 1 was built with firstIsRight false, so B ("4") is its right option.
        assertEquals("Right", ((TextView) activity.findViewById(R.id.test_disp_mod_quiz_status)).getText().toString());
    }
}
