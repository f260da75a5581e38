/*
 * Drives the open-format exam screens under Robolectric. paper() writes a two-question paper XML
 * and an empty PDF beside it into a temporary folder, sets the signed-in id, and posts a sticky
 * battery broadcast. Parsing finishes off the main thread, so settle sleeps and idles the main
 * looper repeatedly. takenTest opens OpenFormatExamActivity, accepts the landing dialog, then
 * pauses and stops the screen. The tests that need the answer sheet build OpenFileActivity from
 * the intent the exam screen started. Content ids carry System.nanoTime so tests that store state
 * or results do not meet rows from other runs.
 */
package com.altelin.openformat.apv.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.common.app.assessment.R;
import com.altelin.common.app.assessment.dialogs.LandingPageDialog;
import com.altelin.common.app.assessment.dialogs.LoginPageDialog;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.openformat.apv.fragments.ResultScreenFragmentOF;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * An open-format test taken on its screens: the assessment app hands it to the open-format exam,
 * the student starts it, marks the answer sheet beside the paper, submits and sees the result.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFormatExamScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Question id worth 4 marks, 1 off when wrong; rightTag is the correct option of A, B, C. */
    private static String question(String id, String rightTag) {
        // Every question scores 4 and deducts 1 when wrong; only the option whose tag equals
        // rightTag gets answer="true", so question("q1", "B") gives q1A false, q1B true, q1C
        // false.
        StringBuilder question = new StringBuilder("<question_set id=\"" + id + "\" multi_answer=\"false\">"
                + "<score>4</score><question_wrong_negative_score>1</question_wrong_negative_score>");
        for (String tag : new String[] { "A", "B", "C" }) {
            question.append("<option tag=\"").append(tag).append("\" id=\"").append(id).append(tag)
                    .append("\" answer=\"").append(tag.equals(rightTag)).append("\"/>");
        }
        return question.append("</question_set>").toString();
    }

    /** Runs the main looper while a background parse hands its result back. */
    private static void settle() throws InterruptedException {
        // Ten rounds of 30 ms plus a looper idle give a background parse about 300 ms to post its
        // result back.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The paper's path (its PDF beside it); the student is signed in. */
    private String paper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId("ES-7");
        // Being sticky, this intent is handed at once to any receiver later registered for
        // ACTION_BATTERY_CHANGED, with level 80 of scale 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        File paper = folder.newFile("paper.xml");
        FileWriter writer = new FileWriter(paper);
        // Open format, source paper.pdf, 30 as exam time, a practice-test type, and two questions:
        // q1 answered by B, q2 by A.
        writer.write("<testpaper id=\"P1\" version=\"1\" publish_id=\"9\"><exam_format_type value=\"open_format\"/>"
                + "<testpaper_source value=\"paper.pdf\"/><examtime value=\"30\"/><examtype value=\"assessment-practice-tests\"/>"
                + question("q1", "B") + question("q2", "A") + "</testpaper>");
        writer.close();
        // The empty file that testpaper_source names, in the same folder as the paper.
        folder.newFile("paper.pdf");
        return paper.getPath();
    }

    /** Asked for the student's id first (service tab), the assessment app hands the paper on. */
    @Test
    public void assessmentAppHandsTheOpenFormatPaperOn() throws Exception {
        String paper = paper();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AssessmentApplicationActivity.class);
        launch.putExtra("FILEPATH", paper);
        launch.putExtra("CONTENT_ID", "/book/1/of/t1");
        launch.putExtra("BOOK_ID", "1");
        launch.putExtra("IS_FROM_SERVICE_TAB", "true");
        AssessmentApplicationActivity assessment = Robolectric.buildActivity(AssessmentApplicationActivity.class, launch)
                .setup().get();
        // The latest dialog is cast to LoginPageDialog, so any other dialog fails the test here.
        LoginPageDialog login = (LoginPageDialog) ShadowDialog.getLatestDialog();
        login.userId.setText("ES-00007");
        login.login.performClick();
        // The redirect is read from the intents the assessment activity started; FILEPATH,
        // CONTENT_ID and BOOK_ID must pass through unchanged.
        Intent redirect = shadowOf(assessment).getNextStartedActivity();
        assertEquals(OpenFormatExamActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals(paper, redirect.getStringExtra("FILEPATH"));
        assertEquals("/book/1/of/t1", redirect.getStringExtra("CONTENT_ID"));
        assertEquals("1", redirect.getStringExtra("BOOK_ID"));
    }

    /** A signed-in student reviews the paper in the assessment app: the review takes the student's id. */
    @Test
    public void reviewInTheAssessmentAppKeepsTheSignedInStudent() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AssessmentApplicationActivity.class);
        launch.putExtra("FILEPATH", paper());
        launch.putExtra("CONTENT_ID", "/book/1/of/t2");
        launch.putExtra("BOOK_ID", "1");
        // LAUNCH_EXPLANATIONS and LOGIN_USER together select the review path with the student
        // already signed in.
        launch.putExtra("LAUNCH_EXPLANATIONS", true);
        launch.putExtra("LOGIN_USER", true);
        Robolectric.buildActivity(AssessmentApplicationActivity.class, launch).setup();
        settle();
        IgnitorApplication app = (IgnitorApplication) RuntimeEnvironment.getApplication();
        // The application's handler must be an OpenFormatHandler; any other type fails the cast.
        assertTrue(((OpenFormatHandler) app.getHandler()).takeUserIdFromState);
    }

    /** The exam screen once the student has chosen to take the test (the answer sheet is its next start). */
    private ActivityController<OpenFormatExamActivity> takenTest(String contentId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As the assessment app hands an open-format paper on.
        Intent redirect = new Intent(app, OpenFormatExamActivity.class);
        redirect.putExtra("CONTENT_ID", contentId);
        redirect.putExtra("BOOK_ID", "1");
        redirect.putExtra("FILEPATH", paper());
        redirect.putExtra("DISPLAY_NAME", "Paper");
        redirect.putExtra("CLASS_TYPE", "assessment-practice-tests");
        ActivityController<OpenFormatExamActivity> examScreen = Robolectric.buildActivity(OpenFormatExamActivity.class, redirect)
                .setup();
        OpenFormatExamActivity exam = examScreen.get();
        settle();
        LandingPageDialog landing = (LandingPageDialog) ShadowDialog.getLatestDialog();
        // The landing dialog's exact prompt is checked before taking the test.
        assertEquals("Do you want to take this test?", landing.message.getText().toString());
        landing.takeTest.performClick();
        // Paused and stopped as when the answer sheet comes to the front; the submit test later
        // brings it back with restart().
        examScreen.pause().stop();
        return examScreen;
    }

    /**
     * With no class type known and none in the paper, the type is inferred from the parsed paper,
     * also when the screen is made again from the test's saved state.
     */
    @Test
    public void paperWithoutATypeIsGivenTheInferredOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File paper = new File(paper());
        // The examtype element is removed, and no CLASS_TYPE extra is given, so neither source
        // names a type.
        Files.write(paper.toPath(), new String(Files.readAllBytes(paper.toPath()))
                .replace("<examtype value=\"assessment-practice-tests\"/>", "").getBytes());
        Intent launch = new Intent(app, OpenFormatExamActivity.class);
        launch.putExtra("CONTENT_ID", "/book/1/of/" + System.nanoTime());
        launch.putExtra("BOOK_ID", "1");
        launch.putExtra("FILEPATH", paper.getPath());
        ActivityController<OpenFormatExamActivity> examScreen = Robolectric.buildActivity(OpenFormatExamActivity.class, launch).setup();
        settle();
        // The type inferred from the parsed paper is assessment-quiz.
        assertEquals("assessment-quiz", ((IgnitorApplication) app).getExamType());
        // recreate destroys the screen and builds it again from its saved state; the type must
        // survive.
        examScreen.recreate();
        settle();
        assertEquals("assessment-quiz", ((IgnitorApplication) app).getExamType());
    }

    @Test
    public void answerSheetIsShownAgainWhenTheScreenTurns() throws Exception {
        OpenFormatExamActivity exam = takenTest("/book/1/of/" + System.nanoTime()).get();
        // The answer sheet activity is built from the intent the exam screen started after Take
        // test.
        ActivityController<OpenFileActivity> sheet = Robolectric.buildActivity(OpenFileActivity.class,
                shadowOf(exam).getNextStartedActivity()).setup();
        ((LinearLayout) sheet.get().findViewById(R.id.scrolls)).getChildAt(0).findViewById(R.id.button_menu_pane).performClick();
        // The first menu pane has just been clicked to open the OMR table; idling runs the work it
        // posted.
        ShadowLooper.idleMainLooper();
        sheet.recreate();
        ShadowLooper.idleMainLooper();
        // After the sheet is recreated, the table still has one row per question, so 2.
        assertEquals(2, ((ListView) sheet.get().findViewById(R.id.omr_table)).getAdapter().getCount());
    }

    @Test
    public void markedAnswerSheetIsSubmittedAndItsResultShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String contentId = "/book/1/of/" + System.nanoTime();
        ActivityController<OpenFormatExamActivity> examScreen = takenTest(contentId);
        OpenFormatExamActivity exam = examScreen.get();

        OpenFileActivity sheet = Robolectric.buildActivity(OpenFileActivity.class, shadowOf(exam).getNextStartedActivity())
                .setup().get();
        LinearLayout menu = (LinearLayout) sheet.findViewById(R.id.scrolls);
        // The OMR answer sheet: B for question 1 (right), question 2 left.
        menu.getChildAt(0).findViewById(R.id.button_menu_pane).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> bubbles = new ArrayList<View>();
        ((ListView) sheet.findViewById(R.id.omr_table)).getChildAt(0).findViewsWithText(bubbles, "B", View.FIND_VIEWS_WITH_TEXT);
        // The first view with text B in row 0 is question 1's B bubble, the right answer.
        bubbles.get(0).performClick();
        // The second menu pane opens the submit dialog, and its submit button finishes the sheet.
        menu.getChildAt(1).findViewById(R.id.button_menu_pane).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(sheet.isFinishing());

        // Back on the exam screen, which now shows the result.
        examScreen.restart().start().resume();
        // Runs what the exam screen posted on coming back to the front.
        ShadowLooper.idleMainLooper();
        // The result is shown in a fragment tagged ResultScreenFragment.
        assertTrue(exam.getFragmentManager().findFragmentByTag("ResultScreenFragment") instanceof ResultScreenFragmentOF);
        Cursor cursor = app.getContentResolver().query(TestResultEntry.CONTENT_URI_OPENFORMAT,
                new String[] { "marks", "bookid" }, "uri=?", new String[] { contentId }, null);
        assertTrue(cursor.moveToFirst());
        // q1 right gives 4; q2 was left unanswered and its 1 is deducted only when wrong, so 4
        // rather than 4 − 1 = 3.
        assertEquals(4f, cursor.getFloat(0), 0f);
        assertEquals("1", cursor.getString(1));
        cursor.close();
        // The stored result is removed so later runs do not find it.
        app.getContentResolver().delete(TestResultEntry.CONTENT_URI_OPENFORMAT, "uri=?", new String[] { contentId });
    }
}
