package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.application.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;

/**
 * Takes a test the way a student does: the landing page, the exam screen, an answer per question,
 * the submit summary, then the result screen, with the attempt stored in the score card, reported
 * uploaded, and reviewed question by question.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** MCQ number id worth 2 marks with options o1 and o2; firstIsRight says which is the answer. */
    private static String question(int id, String text, String first, String second, boolean firstIsRight) {
        return "<question_set id=\"" + id + "\"><question><question_text>" + text + "</question_text></question>"
                + "<qtype value=\"MCQ\"/><options>"
                + "<option id=\"o1\" tag=\"A\" answer=\"" + firstIsRight + "\"><option_text>" + first + "</option_text></option>"
                + "<option id=\"o2\" tag=\"B\" answer=\"" + !firstIsRight + "\"><option_text>" + second + "</option_text></option>"
                + "</options><score value=\"2\"/></question_set>";
    }

    /**
     * Plays the question page, whose script thread answers the screen's request for the chosen
     * options (1 = chosen, by option position).
     */
    static void pageReports(final AssessmentFrameworkFragment exam, final int... chosen) {
        new Thread(() -> {
            long end = System.currentTimeMillis() + 3000;
            while (!exam.handler.isUpdated() && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            exam.tempHandler.setAttemptedAnswersMCQTOF(chosen);
        }).start();
    }

    /**
     * Opens the practice test in the file as the app launches one from a file, presses the landing
     * page's Start once the paper is parsed (on a background thread) and gives the exam screen.
     */
    static AssessmentFrameworkFragment start(Application app, File paper) throws InterruptedException {
        Intent intent = new Intent(app, AssessmentApplicationActivity.class);
        intent.putExtra("FILEPATH", paper.getPath());
        intent.putExtra("BOOK_ID", "1");
        intent.putExtra("CLASS_TYPE", "assessment-practice-tests");
        intent.putExtra("LAUNCH_FILE_DISPLAY_NAME", "Practice");
        AssessmentApplicationActivity activity = Robolectric.buildActivity(AssessmentApplicationActivity.class, intent)
                .setup().get();
        View start = activity.findViewById(R.id.homescreen_startTest);
        for (int i = 0; i < 250 && !start.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        start.performClick();
        ShadowLooper.idleMainLooper();
        return (AssessmentFrameworkFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void answeredTestIsSubmittedAndItsResultStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId("ES-7");
        // The paper id names the stored attempt (launched from a file, with no catalogue entry).
        String paperId = "" + (System.nanoTime() % 1000000000);
        File paper = folder.newFile("test.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper version=\"2.0\" id=\"" + paperId + "\"><test_type value=\"assessment-practice-tests\"/>"
                + "<time value=\"30\"/><section name=\"Arithmetic\">"
                + question(1, "Two and two?", "3", "4", false) + question(2, "One and one?", "2", "5", true)
                + "</section></testpaper>");
        writer.close();

        AssessmentFrameworkFragment exam = TakeTestTest.start(app, paper);
        Activity activity = exam.getActivity();
        // The question page (the app's asset) reports its scripts loaded; the first question is
        // then shown in it.
        assertTrue(shadowOf(exam.webView).getLastLoadDataWithBaseURL().data.contains("function setHtmlBody"));
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setHtmlBody()", shadowOf(exam.webView).getLastLoadedUrl());
        // Option B of question 1 (right); a question is left only after at least a second on it.
        pageReports(exam, 0, 1);
        Thread.sleep(1100);
        activity.findViewById(R.id.nextQuestion).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, exam.currentQuestionIndex);
        // Option B of question 2 (wrong), then the submit summary and its submit button.
        activity.findViewById(R.id.B).performClick();
        pageReports(exam, 0, 1);
        Thread.sleep(1100);
        exam.submitHere(true);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.test_disp_mod_test_details_final_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof ResultScreenFragment);

        Cursor cursor = app.getContentResolver().query(TestResultEntry.CONTENT_URI,
                new String[] { "marks", "edit", "questions_attempt_data", "last_modified" }, "uid=?", new String[] { paperId }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(2f, cursor.getFloat(0), 0f);
        assertEquals("edit", cursor.getString(1));
        assertEquals("{\"1\":1,\"2\":0}", cursor.getString(2));
        String submitted = cursor.getString(3);
        cursor.close();

        // The sync service reports this attempt uploaded; the result screen says so.
        Intent synced = new Intent("com.schand.mystudygear.com.altelin.ignitor.test.sync.data");
        synced.putExtra("test_result_sync_start", false);
        synced.putExtra("sync_status", true);
        // An older unsynced attempt of another test comes back first.
        synced.putExtra("sync_data", "[{\"uid\":\"older\",\"last_modified\":\"1\"},{\"uid\":\"" + paperId + "\",\"last_modified\":\"" + submitted + "\"}]");
        app.sendBroadcast(synced);
        ShadowLooper.idleMainLooper();
        assertEquals("Current test attempt data synced",
                ((TextView) activity.findViewById(R.id.resultscreen_myscore_sync_status_message)).getText().toString());

        // Review: the question page shows question 1 with the answer given (B) and the right one (B).
        activity.findViewById(R.id.result_screen_review).performClick();
        ShadowLooper.idleMainLooper();
        ExplanationsManagerFragment review = (ExplanationsManagerFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        ShadowWebView reviewPage = shadowOf(review.webView);
        assertTrue(reviewPage.getLastLoadDataWithBaseURL().data.contains("function setHtmlBody"));
        // Both the question page and the explanation drawer's page report themselves loaded.
        ExplanationsManagerFragment.MCQExpQuestionHandler question =
                (ExplanationsManagerFragment.MCQExpQuestionHandler) reviewPage.getJavascriptInterface("handler");
        question.mathjaxLoaded("");
        ((ExplanationsManagerFragment.MCQExpSliderHandler) shadowOf((WebView) activity.findViewById(R.id.explanations_webView))
                .getJavascriptInterface("handler")).mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setHtmlBody()", reviewPage.getLastLoadedUrl());
        assertEquals("[0,1]", question.getAttemptedDataMCQTOF());
        assertEquals("[0,1]", question.getCorrectDataMCQTOF());
        app.getContentResolver().delete(TestResultEntry.CONTENT_URI, "uid=?", new String[] { paperId });
    }

    @Test
    public void backToBooksFromAReviewOpensTheCourseScreenOnly() {
        AssessmentApplicationActivity review = Robolectric.buildActivity(AssessmentApplicationActivity.class).get();
        review.launch_explanations = true;
        review.onBackToBooks();
        assertEquals("com.altelin.ignitor.CourseScreenActivity", shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(review).getNextStartedActivity());
    }

}
