package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.view.View;

import com.altelin.common.app.assessment.handlers.AssessmentHandler;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.application.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;

/**
 * A match the following question in a test: the screen loads the match page and hands it the
 * pairs through its bridge; the page's answer is kept, handed to the page again when the student
 * comes back to the question, and scored when the test is submitted. After it, a drag-and-drop
 * question in its own page; the fill-in-the-blank and true/false questions after that are shown in
 * the question container again, under its own bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchQuestionPageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void matchQuestionIsShownInItsPageAndAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId("ES-8");
        File paper = folder.newFile("match.xml");
        FileWriter writer = new FileWriter(paper);
        String paperId = "" + (System.nanoTime() % 1000000000);
        writer.write("<testpaper version=\"2.0\" id=\"" + paperId + "\">"
                + "<test_type value=\"assessment-practice-tests\"/><time value=\"30\"/><section name=\"Capitals\">"
                + "<question_set id=\"1\"><question><question_text>Match the capitals</question_text></question>"
                + "<qtype value=\"MTF\"/><lhs>France</lhs><rhs>Paris</rhs><lhs>Italy</lhs><rhs>Rome</rhs>"
                + "<score value=\"2\"/></question_set>" + "<question_set id=\"2\"><question><question_text>Drag the capitals"
                + "</question_text></question><qtype value=\"DAD\"/><lhs>Spain</lhs><rhs>Madrid</rhs><lhs>Japan</lhs><rhs>Tokyo</rhs>"
                + "<score value=\"2\"/></question_set>" + "<question_set id=\"3\"><question><question_text>The capital of"
                + " France</question_text></question><qtype value=\"FIB\"/><options_fib><option_blank>Paris</option_blank>"
                + "</options_fib><score value=\"1\"/></question_set>" + "<question_set id=\"4\"><question><question_text>Is Rome in Italy?"
                + "</question_text></question><qtype value=\"TOF\"/><options><option id=\"o1\" tag=\"A\" answer=\"true\">"
                + "<option_text>Yes</option_text></option><option id=\"o2\" tag=\"B\" answer=\"false\"><option_text>No"
                + "</option_text></option></options><score value=\"1\"/></question_set></section></testpaper>");
        writer.close();

        AssessmentFrameworkFragment exam = TakeTestTest.start(app, paper);
        Activity activity = exam.getActivity();

        // The question container reports its scripts loaded; the match question then gets its page.
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(exam.webView);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("matchShow"));
        AssessmentHandler.JSHandler bridge = (AssessmentHandler.JSHandler) page.getJavascriptInterface("handler");
        assertEquals("[\"France\",\"Italy\"]", bridge.getQuestionListJSONData());
        assertEquals("[\"Paris\",\"Rome\"]", bridge.getCorrectanswersJSONData());
        // The page's matchSave (mcq_tof.js) on each change: Rome for France first, then Paris for
        // France and Rome for Italy, the row of France set.
        matchSave(bridge, new String[] { "Rome", "Paris" }, new String[] { "1", "0" }, "0/2");
        matchSave(bridge, new String[] { "Paris", "Rome" }, new String[] { "1", "0" }, "2/2");

        // On to the drag and drop, in its own page, answered the same way.
        Thread.sleep(1100);
        activity.findViewById(R.id.nextQuestion).performClick();
        ShadowLooper.idleMainLooper();
        AssessmentHandler.JSHandler drag = (AssessmentHandler.JSHandler) shadowOf(exam.webViewDaD).getJavascriptInterface("handler");
        matchSave(drag, new String[] { "Madrid", "Tokyo" }, new String[] { "1", "1" }, "2/2");

        // On to the blank: the container page is loaded again under its own bridge, which takes the
        // page's answer (its saveAttemptedAnswers); then the true/false question, shown in it.
        Thread.sleep(1100);
        activity.findViewById(R.id.nextQuestion).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("function setFIBHtmlBody"));
        assertSame(exam.tempHandler, page.getJavascriptInterface("handler"));
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setFIBHtmlBody()", page.getLastLoadedUrl());
        exam.tempHandler.setScoreFromJS("1/1", false);
        exam.tempHandler.setAttemptedAnswers(new String[] { "Paris" }, exam.tempHandler.getQuestionNumber(), true);
        Thread.sleep(1100);
        activity.findViewById(R.id.nextQuestion).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:setHtmlBody()", page.getLastLoadedUrl());
        TakeTestTest.pageReports(exam, 1, 0);

        // Back to the blank, handed its answer again, and to the match: the page is handed the last
        // answer and its rows again.
        Thread.sleep(1100);
        activity.findViewById(R.id.prevQuestion).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[\"Paris\"]", exam.tempHandler.getExtraAttempted());
        Thread.sleep(1100);
        activity.findViewById(R.id.prevQuestion).performClick();
        ShadowLooper.idleMainLooper();
        drag = (AssessmentHandler.JSHandler) shadowOf(exam.webViewDaD).getJavascriptInterface("handler");
        assertEquals("[\"Madrid\",\"Tokyo\"]", drag.getOptionsJumbledJSONData());
        Thread.sleep(1100);
        activity.findViewById(R.id.prevQuestion).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, exam.currentQuestionIndex);
        bridge = (AssessmentHandler.JSHandler) shadowOf(exam.webView).getJavascriptInterface("handler");
        assertEquals("[\"Paris\",\"Rome\"]", bridge.getOptionsJumbledJSONData());
        assertEquals("[\"1\",\"0\"]", bridge.getExtraAttempted());

        // Submitted: each question is scored right, all 6 marks counted.
        exam.submitHere(true);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.test_disp_mod_test_details_final_submit).performClick();
        ShadowLooper.idleMainLooper();
        Cursor cursor = app.getContentResolver().query(TestResultEntry.CONTENT_URI,
                new String[] { "marks", "questions_attempt_data" }, "uid=?", new String[] { paperId }, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(6f, cursor.getFloat(0), 0f);
        assertEquals("{\"1\":1,\"2\":1,\"3\":1,\"4\":1}", cursor.getString(1));
        cursor.close();
    }

    /** Calls the bridge as the page's matchSave does. */
    private static void matchSave(AssessmentHandler.JSHandler bridge, String[] values, String[] done, String score) {
        bridge.setAttemptedAnswers(values);
        bridge.setAttemptedAnswers(values, done);
        bridge.setAttemptedAnswers(values, bridge.getQuestionNumber(), true);
        bridge.setScoreFromJS(score, true);
    }
}
