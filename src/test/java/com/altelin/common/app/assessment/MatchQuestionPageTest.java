package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.altelin.common.app.assessment.handlers.AssessmentHandler;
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
 * A match the following question in the exam: the screen loads the match page, hands it the
 * pairs through its bridge, and the page's answer is kept on the question.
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
        writer.write("<testpaper version=\"2.0\" id=\"" + (System.nanoTime() % 1000000000) + "\">"
                + "<test_type value=\"assessment-practice-tests\"/><time value=\"30\"/><section name=\"Capitals\">"
                + "<question_set id=\"1\"><question><question_text>Match the capitals</question_text></question>"
                + "<qtype value=\"MTF\"/><lhs>France</lhs><rhs>Paris</rhs><lhs>Italy</lhs><rhs>Rome</rhs>"
                + "<score value=\"2\"/></question_set></section></testpaper>");
        writer.close();

        Intent intent = new Intent(app, AssessmentApplicationActivity.class);
        intent.putExtra("FILEPATH", paper.getPath());
        intent.putExtra("BOOK_ID", "1");
        intent.putExtra("CLASS_TYPE", "assessment-practice-tests");
        intent.putExtra("LAUNCH_FILE_DISPLAY_NAME", "Practice");
        AssessmentApplicationActivity activity = Robolectric.buildActivity(AssessmentApplicationActivity.class, intent)
                .setup().get();
        View start = activity.findViewById(R.id.homescreen_startTest);
        // The paper is parsed on a background thread; Start works once the parse has finished.
        for (int i = 0; i < 250 && !start.hasOnClickListeners(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        start.performClick();
        ShadowLooper.idleMainLooper();
        AssessmentFrameworkFragment exam = (AssessmentFrameworkFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);

        // The question container reports its scripts loaded; the match question then gets its page.
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        ShadowWebView page = shadowOf(exam.webView);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("matchShow"));
        AssessmentHandler.JSHandler bridge = (AssessmentHandler.JSHandler) page.getJavascriptInterface("handler");
        assertEquals("[\"France\",\"Italy\"]", bridge.getQuestionListJSONData());
        assertEquals("[\"Paris\",\"Rome\"]", bridge.getCorrectanswersJSONData());
        // The page reports Rome chosen for France's row only.
        bridge.setAttemptedAnswers(new String[] { "Rome", "Paris" }, new String[] { "1", "0" });
        assertEquals("[\"Rome\",\"Paris\"]", exam.handler.getQuestionObject().getAttemptedAnswerJSON().toString());
        assertEquals("[\"1\",\"0\"]", exam.handler.getQuestionObject().getWhichAreAttemptedJSON().toString());
    }
}
