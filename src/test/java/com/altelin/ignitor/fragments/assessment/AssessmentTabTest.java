/*
 * Robolectric tests of the course assessment tab fragment, hosted in a bare FragmentActivity after
 * a course is set as current in the shared catalog singleton. Before each test a user id is
 * stored, then a course is built, the fragment is added with commitNow, and the main looper is
 * idled so posted work settles before views are read. Two tests go through mockTestsTabShowing,
 * which hands the fragment a one-item practice list and calls showMockData. The third builds a
 * course with two books and lets the fragment choose its shelf. Taps are judged by the next
 * started intent or the latest toast.
 */
package com.altelin.ignitor.fragments.assessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.application.ContentItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** The course screen's tests tab: the course's mock tests listed, and one started. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTabTest {

    /**
     * Runs before each test, so every tab opens with a user id stored in the preferences
     * singleton.
     */
    @Before
    public void signIn() {
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAltelinId("ES-7");
    }

    /**
     * A course with no book holding assessments: the tab goes straight to its mock tests. The course screen hands on
     * the one test it read and ends the loading state.
     */
    private FragmentActivity mockTestsTabShowing(ContentItem test) {
        // Empty lists and maps give the course no books, so no book holds assessments and the tab
        // has no shelf to show.
        AltelinCourse course = new AltelinCourse("Mock course", new ArrayList<String>(), new HashMap<String, String>(),
                new ArrayList<String>(), new HashMap<String, String>());
        AltelinCatalog.getinstance().setCurrentCourse(course);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The constructor's callback does nothing; none of these tests observes it.
        AssessmentParentFragment tab = new AssessmentParentFragment(() -> { });
        // commitNow attaches the fragment and creates its views synchronously, so the field set
        // and the showMockData call below act on a live view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ArrayList<ContentItem> practice = new ArrayList<ContentItem>();
        practice.add(test);
        // Sets the list the tab renders directly, the way the course screen hands on the one test
        // it read.
        tab.practiceTestList = practice;
        tab.showMockData();
        // Runs whatever the fragment posted to the main thread, so the list rows exist before the
        // caller looks them up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void mockTestIsListedAndStarted() {
        ContentItem test = new ContentItem();
        test.setName("Algebra mock");
        // nanoTime makes the content id differ on each run, so no earlier run shares it.
        test.setUri("/mock-test-" + System.nanoTime());
        test.setType("assessment-practice-tests");
        test.setFilePath("algebra.xml");
        test.setParentPath("/sdcard/mock/");
        FragmentActivity activity = mockTestsTabShowing(test);

        ListView list = (ListView) activity.findViewById(R.id.mock_test_listview);
        // The book/mock selector stays hidden because the course has no book with tests.
        assertFalse(activity.findViewById(R.id.test_fragment_parent_container_selector).isShown());
        // getChildAt(0) is the first visible row, and the list holds just the one test.
        View row = list.getChildAt(0);
        assertEquals("Algebra mock", ((android.widget.TextView) row.findViewById(R.id.mock_list_cell_name)).getText().toString());
        row.findViewById(R.id.take_test_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AssessmentApplicationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(test.getUri(), started.getStringExtra("CONTENT_ID"));
        assertEquals("00000000-0000-0000-0000-000000000000", started.getStringExtra("BOOK_ID"));
        // The data path is the parent path joined with the file path: "/sdcard/mock/" plus
        // "algebra.xml" gives "/sdcard/mock/algebra.xml".
        assertEquals("/sdcard/mock/algebra.xml", started.getData().getPath());
    }

    /**
     * A course with a book holding tests opens on the book shelf; with no mock test stored the mock
     * tab is greyed and can't be chosen. A book opens the topic browser on its tests.
     */
    @Test
    public void booksWithTestsOpenOnTheShelf() {
        // Clears the stored mock-test entry, so the mock tab starts greyed whatever earlier tests
        // saved; commit writes it synchronously before the fragment reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE).edit()
                .remove("00000000-0000-0000-0000-000000000000").commit();
        AltelinCourse course = new AltelinCourse("Shelf course", new ArrayList<String>(), new HashMap<String, String>(),
                new ArrayList<String>(), new HashMap<String, String>());
        AltelinBook book = new AltelinBook(RuntimeEnvironment.getApplication(), "shelf-book", "Physics");
        book.setBookFilePath("/sdcard/shelf-book");
        // Only this book is flagged as holding assessments; the book added at index 1 is not.
        book.setHasAssessments(true);
        course.addBooksInBookMap(0, book);
        course.addBooksInBookMap(1, new AltelinBook(RuntimeEnvironment.getApplication(), "plain-book", "Art"));
        AltelinCatalog.getinstance().setCurrentCourse(course);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AssessmentParentFragment tab = new AssessmentParentFragment(() -> { });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ShadowLooper.idleMainLooper();

        // The mock selector can't be clicked because the entry it depends on was removed above.
        assertFalse(activity.findViewById(R.id.test_fragment_parent_container_selector_mock_tests_sel).isClickable());
        GridView grid = (GridView) activity.findViewById(R.id.gridViewCustom);
        // One of the two books: the one without assessments is left off the shelf.
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick takes the row view and its position; position 0 is the Physics book,
        // the only one listed.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shelf-book", started.getStringExtra("KEY_SELECTED_BOOK_ID"));
        // The topic browser is asked to open on the book's test category rather than its full
        // contents.
        assertEquals("MY TESTS", started.getStringExtra("KEY_CONTENT_CATEGORY"));
    }

    /** A mock test whose file is not stored can't be started; the tap says so instead of crashing. */
    @Test
    public void mockTestWithoutItsFileIsNotStarted() {
        ContentItem test = new ContentItem();
        test.setName("Geometry mock");
        // No file path or parent path is set, so the test has no stored file to launch.
        test.setUri("/mock-test-missing-" + System.nanoTime());
        test.setType("assessment-practice-tests");
        FragmentActivity activity = mockTestsTabShowing(test);

        ListView list = (ListView) activity.findViewById(R.id.mock_test_listview);
        list.getChildAt(0).findViewById(R.id.take_test_btn).performClick();

        // The tap neither starts an activity nor crashes; the toast is its only visible result.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No application available", ShadowToast.getTextOfLatestToast());
    }
}
