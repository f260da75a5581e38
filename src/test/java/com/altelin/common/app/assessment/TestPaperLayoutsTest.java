/*
 * Writes small test papers to a temporary folder, starts each one and checks the running
 * AssessmentFrameworkFragment. The checks cover moving to the next question in a paper without
 * sections, jumping to a section from the spinner, and the attempted count shown for each section.
 * The start helper stores a user id, writes the paper, starts it, reports MathJax as loaded and
 * then drains the main looper, so each test acts on an exam that is already on screen. Version 1.0
 * papers list question sets directly, while 2.0 papers wrap them in section elements.
 */
package com.altelin.common.app.assessment;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.altelin.ignitor.application.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** Papers without sections (version 1.0) and with several: each starts, and a chosen section opens its first question. */
@RunWith(RobolectricTestRunner.class)
public class TestPaperLayoutsTest {

    /**
     * Each test gets a fresh directory, so each test's single newFile("paper.xml") call does not
     * collide with a file left by another test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a two-option MCQ worth 1 mark whose first option, o1, is the right answer; id becomes
     * the question_set id.
     */
    private static String question(int id, String text) {
        return "<question_set id=\"" + id + "\"><question><question_text>" + text + "</question_text></question>"
                + "<qtype value=\"MCQ\"/><options value=\"o1,o2\">"
                + "<option id=\"o1\" tag=\"A\" answer=\"true\"><option_text>Yes</option_text></option>"
                + "<option id=\"o2\" tag=\"B\" answer=\"false\"><option_text>No</option_text></option>"
                + "</options><score value=\"1\"/></question_set>";
    }

    /** Opens the paper as the test tab does and presses Start. */
    private AssessmentFrameworkFragment start(String version, String body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId("ES-7");
        File paper = folder.newFile("paper.xml");
        FileWriter writer = new FileWriter(paper);
        // The paper id comes from System.nanoTime() modulo 10^9, so papers started in one run are
        // unlikely to share an id.
        writer.write("<testpaper version=\"" + version + "\" id=\"" + (System.nanoTime() % 1000000000) + "\">"
                + "<test_type value=\"assessment-practice-tests\"/><time value=\"30\"/>" + body + "</testpaper>");
        writer.close();
        AssessmentFrameworkFragment exam = TakeTestTest.start(app, paper);
        // Robolectric's WebView runs no script, so the MathJax-loaded callback is called by hand,
        // and idling the main looper then runs the work it posted.
        exam.tempHandler.mathjaxLoaded("");
        ShadowLooper.idleMainLooper();
        return exam;
    }

    @Test
    public void aPaperWithoutSectionsRuns() throws Exception {
        AssessmentFrameworkFragment exam = start("1.0", question(1, "Is one odd?") + question(2, "Is two even?"));
        // a question is left only after at least a second on it
        Thread.sleep(1100);
        exam.getActivity().findViewById(R.id.nextQuestion).performClick();
        ShadowLooper.idleMainLooper();
        // currentQuestionIndex counts from 0, so 1 means the exam moved from the first question to
        // the second.
        assertEquals(1, exam.currentQuestionIndex);
    }

    @Test
    public void aChosenSectionOpensAtItsFirstQuestion() throws Exception {
        AssessmentFrameworkFragment exam = start("2.0", "<section name=\"Odd\">" + question(1, "Is one odd?")
                + "</section><section name=\"Even\">" + question(2, "Is two even?") + "</section>");
        ((Spinner) exam.getActivity().findViewById(R.id.sections_spinner)).setSelection(1);
        // Choosing index 1 selects the Even section, and that choice reaches the fragment through
        // the spinner's listener, which runs only once the looper is idled.
        ShadowLooper.idleMainLooper();
        // Even's first question is the paper's second, so the index counts across all sections,
        // not within one.
        assertEquals(1, exam.currentQuestionIndex);
    }

    @Test
    public void eachSectionCountsItsOwnQuestions() throws Exception {
        AssessmentFrameworkFragment exam = start("2.0", "<section name=\"Odd\">" + question(1, "Is one odd?")
                + "</section><section name=\"Even\">" + question(2, "Is two even?") + question(3, "Is four even?") + "</section>");
        // Even holds questions 2 and 3 and none is answered yet, so its row, id 2 under the rule
        // below, reads 0 out of 2.
        View info = exam.getActivity().findViewById(R.id.test_disp_mod_test_info);
        // Each section's row has view id section index + 1.
        assertEquals("Attempted 0 out of 2", ((TextView) info.findViewById(2)
                .findViewById(R.id.test_disp_mod_section_attempted_count)).getText().toString());
    }
}
