/*
 * Runs the open-format exam countdown against Robolectric's main looper clock, with a small
 * listener class that records what the exam screen would be told. A one-question open-format paper
 * is parsed first so that an OpenFormatHandler exists to hold the time taken. The clock is then
 * advanced in steps of 3, 5 and 3 minutes. After each step the test checks the listener's last
 * text, its warning flag and its time-up flag.
 */
package com.altelin.common.app.assessment.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;

import com.altelin.common.app.assessment.parser.QuestionPaperParser6;
import com.altelin.openformat.apv.handler.OpenFormatHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

/**
 * The open-format exam clock: remaining time shown each tick, time taken kept on the handler,
 * the warning colour in the last five minutes, and time-up at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTimerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The exam screen's side of the clock. */
    static class Screen extends ContextWrapper implements CountDownTimerExamOF.CountDownTimerListener {
        /**
         * Each callback only records what it was given, so the test can read the latest state
         * after advancing time.
         */
        String text;
        boolean warned, timeUp;

        Screen(Activity activity) {
            super(activity);
        }

        public void setText(String s) { text = s; }
        public void setTextColor() { warned = true; }
        public void isTimeUp() { timeUp = true; }
    }

    @Test
    public void clockCountsDownWarnsAndEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File paper = folder.newFile("paper.xml");
        FileWriter writer = new FileWriter(paper);
        writer.write("<testpaper id=\"P2\"><examtime value=\"10\"/><question_set id=\"q1\"><score>1</score>"
                + "<option tag=\"A\" answer=\"true\"/></question_set></testpaper>");
        writer.close();
        // The paper's examtime is 10 minutes, the same length the clock is given below.
        QuestionPaperParser6 parser = new QuestionPaperParser6(activity, paper.getPath(), "Paper", "/c", "1");
        parser.populateDataFromAnXMLOF();
        OpenFormatHandler handler = new OpenFormatHandler(activity, parser, "assessment-practice-tests", "", "/c", "1");
        Screen screen = new Screen(activity);

        // Ten minutes in total with a tick every 1000 ms; the handler passed here is where the
        // time taken is kept.
        CountDownTimerExamOF clock = new CountDownTimerExamOF(screen, TimeUnit.MINUTES.toMillis(10), 1000, handler);
        clock.start();
        // Idling for 3 minutes moves the shadow clock and fires every tick that falls due; 600 s
        // minus 180 s leaves 420 s, shown as 7 min : 0 sec.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals("7 min : 0 sec", screen.text);
        // The delta of 2 seconds allows for where the last tick fell against the 180 s elapsed.
        assertEquals(180, handler.getTestTakenTime(), 2);
        assertFalse(screen.warned);

        // After 8 minutes in all, 2 minutes remain, which is inside the last five, so the warning
        // colour has been set but time is not yet up.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertTrue(screen.warned);
        assertFalse(screen.timeUp);

        // After 11 minutes in all the 10-minute end has passed, so the finish callback has run.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertTrue(screen.timeUp);
    }
}
