/*
 * Robolectric tests that a quiz file is read and shown in a WebView question page, driven through
 * the page's JavaScript bridge. quiz stores a user id and writes a two-question MCQ test paper,
 * built by question, into a temporary file. questionPage polls until the background read has put
 * the web view in the layout. Each test then calls mathjaxLoaded on the bridge named handler, as
 * the page would, idles the main looper and checks the question counter or the last javascript:
 * URL loaded. The first test also checks an answer and moves on; the others open
 * AppNavHomeActivity with its own extras, the last with a steps question.
 */
package com.altelin.ignitor.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.altelin.ignitor.QuizActivity;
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

/** A quiz opened from a book's topics: its question page, an answer checked, the next question. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one question_set whose option A has answer set to firstIsRight and option B to its
     * negation, so exactly one option is right; for question(1, "Two and two?", "3", "4", false),
     * B ("4") is right.
     */
    private static String question(int id, String text, String first, String second, boolean firstIsRight) {
        return "<question_set id=\"" + id + "\"><question><question_text>" + text + "</question_text></question>"
                + "<qtype value=\"MCQ\"/><options>"
                + "<option id=\"o1\" tag=\"A\" answer=\"" + firstIsRight + "\"><option_text>" + first + "</option_text></option>"
                + "<option id=\"o2\" tag=\"B\" answer=\"" + !firstIsRight + "\"><option_text>" + second + "</option_text></option>"
                + "</options><score value=\"1\"/></question_set>";
    }

    private File quiz() throws Exception {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("ES-7");
        File quiz = folder.newFile("quiz.etx");
        FileWriter writer = new FileWriter(quiz);
        // The paper id carries nanoTime, so each call writes a quiz id no earlier run used.
        writer.write("<testpaper version=\"2.0\" id=\"q" + System.nanoTime() + "\"><test_type value=\"assessment-quiz\"/>"
                + "<section name=\"S\">" + question(1, "Two and two?", "3", "4", false) + question(2, "One and one?", "2", "5", true)
                + "</section></testpaper>");
        writer.close();
        return quiz;
    }

    /** The quiz reads its file in the background, then shows its question page. */
    private static WebView questionPage(Activity activity) throws InterruptedException {
        // Polls for at most five seconds of wall time, sleeping 20 ms between checks, because the
        // file is read off the main thread; idling the looper then runs what that read posted.
        // After the deadline it returns whatever is found, which may be null.
        long end = System.currentTimeMillis() + 5000;
        while (activity.findViewById(R.id.quiz_web_view) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return (WebView) activity.findViewById(R.id.quiz_web_view);
    }

    @Test
    public void answerIsCheckedAndTheNextQuestionShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File quiz = quiz();
        // As the topic browser opens a quiz.
        Intent intent = new Intent(app, QuizActivity.class);
        intent.putExtra("LOGICAL_PATH", "/book/1/quiz/q1");
        intent.putExtra("PHYSICAL_PATH", quiz.getPath());
        intent.putExtra("DISPLAY_NAME", "Quiz");
        intent.putExtra("CONTENT_TYPE", "assessment-quiz");
        intent.putExtra("BOOK_FILE_PATH", folder.getRoot().getPath());
        intent.putExtra("BOOK_ID", "1");
        intent.putExtra("SRC", "quiz.etx");
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();

        ShadowWebView shadowPage = shadowOf(questionPage(activity));
        // The loaded HTML must include the status function the check step calls later.
        assertTrue(shadowPage.getLastLoadDataWithBaseURL().data.contains("function setQuizMCQAttemptedStatusQuestion"));
        // The page reports itself loaded; the first question is shown in it.
        WebViewHandler bridge = (WebViewHandler) shadowPage.getJavascriptInterface("handler");
        // Calls the bridge as the page does once MathJax is ready; the test passes an empty
        // argument.
        bridge.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        TextView position = (TextView) activity.findViewById(R.id.quiz_current_question);
        // "1 out of 2" because the paper has two questions in its one section.
        assertEquals("MCQ | 1 out of 2", position.getText().toString());
        // The activity fills the page by calling setHtmlBody through a javascript: URL.
        assertEquals("javascript:setHtmlBody()", shadowPage.getLastLoadedUrl());

        // Check: the page hands back the chosen option (B, the right one).
        activity.findViewById(R.id.quiz_check).performClick();
        // Check asks the page for the chosen options; the answer comes back later through the
        // bridge, not as a return value.
        assertEquals("javascript:saveAttemptedAnswersMCQTOF()", shadowPage.getLastLoadedUrl());
        // {0, 1} reports the second option, B, as chosen; B is right for question 1, so the status
        // below reads Right.
        bridge.setAttemptedAnswersMCQTOF(new int[] { 0, 1 });
        ShadowLooper.idleMainLooper();
        assertEquals("Right", ((TextView) activity.findViewById(R.id.quiz_current_question_status)).getText().toString());
        // After the check the activity tells the page to show the attempted status.
        assertEquals("javascript:setQuizMCQAttemptedStatusQuestion()", shadowPage.getLastLoadedUrl());

        // The next tap moves the counter to the second question at once, with no looper idling.
        activity.findViewById(R.id.quiz_next_question).performClick();
        assertEquals("MCQ | 2 out of 2", position.getText().toString());
    }

    /** The quiz screen opened with its content id, book id and file starts the quiz. */
    @Test
    public void quizScreenStartsTheQuizOfItsFile() throws Exception {
        // This screen takes CONTENT_ID, BOOK_ID and FILEPATH rather than the extras QuizActivity
        // is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNavHomeActivity.class);
        intent.putExtra("CONTENT_ID", "/book/1/quiz/q2");
        intent.putExtra("BOOK_ID", "1");
        // quiz() also stores the user id before the activity starts.
        intent.putExtra("FILEPATH", quiz().getPath());
        AppNavHomeActivity activity = Robolectric.buildActivity(AppNavHomeActivity.class, intent).setup().get();

        ShadowWebView page = shadowOf(questionPage(activity));
        ((WebViewHandler) page.getJavascriptInterface("handler")).mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        assertEquals("MCQ | 1 out of 2", ((TextView) activity.findViewById(R.id.quiz_current_question)).getText().toString());
    }

    /** A steps-in-order question with a formula in a step is shown by the page's steps function. */
    @Test
    public void stepsQuestionWithMathIsShownAsSteps() throws Exception {
        // Written inline rather than by question(): an SS question has step elements in place of
        // options, and its first step holds an escaped \( \) formula.
        File quiz = folder.newFile("steps.etx");
        FileWriter writer = new FileWriter(quiz);
        writer.write("<testpaper version=\"2.0\" id=\"s" + System.nanoTime() + "\"><test_type value=\"assessment-quiz\"/>"
                + "<section name=\"S\"><question_set id=\"1\"><question><question_text>Order the steps</question_text></question>"
                + "<qtype value=\"SS\"/><step order=\"1\">Take \\(x = 2\\)</step><step order=\"2\">Double it</step>"
                + "<score value=\"1\"/></question_set></section></testpaper>");
        writer.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNavHomeActivity.class);
        intent.putExtra("CONTENT_ID", "/book/1/quiz/q3");
        intent.putExtra("BOOK_ID", "1");
        intent.putExtra("FILEPATH", quiz.getPath());
        AppNavHomeActivity activity = Robolectric.buildActivity(AppNavHomeActivity.class, intent).setup().get();

        ShadowWebView page = shadowOf(questionPage(activity));
        ((WebViewHandler) page.getJavascriptInterface("handler")).mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        // An SS question is shown with setSSHtmlBody in place of setHtmlBody.
        assertEquals("javascript:setSSHtmlBody()", page.getLastLoadedUrl());
    }
}
