/*
 * Robolectric tests of the course flow. Each test signs in, clears earlier rows, then stores one
 * enabled book row for HomeScreenTest.USER through the book-details provider and makes that book's
 * folder under BOOKS. Most tests go through openCourseScreen, which waits for the courses screen
 * to hand on to the course screen, keeps that screen's controller in the screen field and lays out
 * its book grid. The tests then tap grid cells, tear down, recreate or pause the screen, or insert
 * an assessment row, and check the started intents or the pager's tabs. clean runs both at the
 * start of setUp and after each test.
 */
package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** The course list goes straight to the course screen when "All Books" holds books; that screen pages its categories. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    /**
     * Every row and file the tests make is named from this id, so clean can find them all by it.
     */
    static final String BOOK = "BOOK-COURSE-1";
    /**
     * A relative path, so it lands under the JVM's working folder; book_path points here and the
     * book's folder is BOOKS/BOOK.
     */
    static final File BOOKS = new File("target/course-books");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeScreenTest.signIn(app);
        // Clearing first means rows left by an aborted earlier run cannot sit beside the one
        // inserted below.
        clean();
        ContentValues book = new ContentValues();
        book.put("user_id", HomeScreenTest.USER);
        book.put("book_id", BOOK);
        book.put("name", "Biology");
        book.put("book_status", "enabled");
        book.put("url", "http://127.0.0.1/" + BOOK);
        book.put("book_path", BOOKS.getPath());
        // The book gets a folder on disk; two tests delete it to make the tapped book's files go
        // missing.
        new File(BOOKS, BOOK).mkdirs();
        app.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, book);
    }

    @After
    public void clean() {
        // File.delete removes only a file or an empty folder; this is the folder one test makes
        // under the data path.
        new File("/data/data/com.schand.mystudygear/books/" + BOOK).delete();
        // The LIKE pattern BOOK% matches both BOOK and the BOOK-2 row that one test adds.
        app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id like ?", new String[]{BOOK + "%"});
        // Removes the assessment row whose uri is BOOK-test, which the new-test-tab test inserts.
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "uri=?", new String[]{BOOK + "-test"});
    }

    @Test
    public void aBookWithoutAGradeStaysInTheCourseBesideGradedOnes() {
        // The three books go in at indices 0, 1 and 2 with grades 8, blank and 7; three distinct
        // ids in the set show the ungraded book was neither dropped nor put over another.
        AltelinCourse course = new AltelinCourse("All Books", new ArrayList<String>(), new HashMap<String, String>(), null, null);
        String[] grades = {"8", "", "7"};
        for (int i = 0; i < grades.length; i++) {
            AltelinBook book = new AltelinBook(app, "B" + i, "Book " + i);
            book.setAcademicClass(grades[i]);
            course.addBooksInBookMap(i, book);
        }

        HashSet<String> listed = new HashSet<>();
        for (AltelinBook book : course.getBookMapByIndex().values()) listed.add(book.getBookId());
        assertEquals(3, listed.size());
    }

    @Test
    public void allBooksOpensTheCourseScreen() throws Exception {
        CourseScreenActivity course = openCourseScreen();
        ViewPager pager = course.findViewById(R.id.pager);
        assertEquals("MY BOOKS", pager.getAdapter().getPageTitle(0));

        GridView books = course.findViewById(R.id.gridViewCustom);
        View book = books.getChildAt(0);
        TextView name = book.findViewById(R.id.book_name_view);
        // The cell's name is filled later, so this polls at most 50 times, 100 ms apart (about 5
        // s), idling the main looper each time so posted work runs.
        for (int i = 0; i < 50 && name.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Biology", name.getText().toString());
        // Tapping the first cell should start the topic browser for this book at index 0; the -1
        // default shows when the extra is missing.
        book.performClick();
        Intent topics = shadowOf(course).getNextStartedActivity();
        assertEquals(TopicBrowserActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals(BOOK, topics.getStringExtra("KEY_SELECTED_BOOK_ID"));
        assertEquals(0, topics.getIntExtra("selected_book_index", -1));
    }

    @Test
    public void aBookWithNoRowLeftIsTappedWithoutACrash() throws Exception {
        GridView books = openCourseScreen().findViewById(R.id.gridViewCustom);
        // The book's folder goes, then a second row is added and the first is removed, so the
        // grid's first cell now names a book with no row.
        new File(BOOKS, BOOK).delete();
        ContentValues other = new ContentValues();
        other.put("user_id", HomeScreenTest.USER);
        other.put("book_id", BOOK + "-2");
        other.put("book_status", "enabled");
        app.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, other);
        // With no % in the pattern, LIKE matches only the exact id, so the BOOK-2 row stays.
        app.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id like ?", new String[]{BOOK});
        books.getChildAt(0).performClick();
        // There is no assertion: the test passes if nothing is thrown while posted work runs for
        // about 2 s.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void leavingWhileABookIsLookedForDoesNotCrash() throws Exception {
        GridView books = openCourseScreen().findViewById(R.id.gridViewCustom);
        new File(BOOKS, BOOK).delete();
        // The folder under BOOKS is removed and one is made under the data path, so the tap starts
        // a lookup for the book's files.
        new File("/data/data/com.schand.mystudygear/books/" + BOOK).mkdirs();
        books.getChildAt(0).performClick();
        // screen is the controller openCourseScreen kept; the screen is torn down right after the
        // tap, while the lookup may still be running.
        screen.pause().stop().destroy();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aCourseScreenRebuiltByTheSystemShowsTheTabsItRefreshes() throws Exception {
        openCourseScreen();
        // recreate destroys and rebuilds the activity as the system does; the rebuilt pager may
        // get its adapter later, hence the poll.
        screen.recreate();
        ViewPager pager = screen.get().findViewById(R.id.pager);
        for (int i = 0; i < 50 && pager.getAdapter() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).isVisible());
    }

    @Test
    public void aTestThatArrivesWhileTheCourseScreenIsOpenGetsItsOwnTab() throws Exception {
        openCourseScreen();
        ContentValues test = new ContentValues();
        // Every text column gets the same value, so the row's uri is BOOK-test, which clean
        // deletes by.
        for (String column : new String[] {"name", "uri", "passwd", "src", "parent_path"}) test.put(column, BOOK + "-test");
        for (String column : new String[] {"is_content", "is_homework", "show_in_live_page", "show_in_toc", "is_new_content"}) test.put(column, "false");
        // Only is_assessment is true, and the class marks it as a practice test.
        test.put("is_assessment", "true");
        test.put("class", "assessment-practice-tests");
        test.put("book_id", "00000000-0000-0000-0000-000000000000");
        app.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, test);
        // A pause and resume is what makes the open screen refresh its tabs, so the new test
        // should appear as the second tab.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.get().findViewById(R.id.pager);
        assertEquals("MY TESTS", pager.getAdapter().getPageTitle(1));
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1).isVisible());
    }

    /**
     * Set by openCourseScreen; tests use it afterwards to pause, resume, recreate or destroy the
     * course screen.
     */
    private ActivityController<CourseScreenActivity> screen;

    /** All Books hands on to the course screen, which is opened with its book grid laid out. */
    private CourseScreenActivity openCourseScreen() throws Exception {
        // setup takes the activity through create, start and resume.
        CoursesScreenActivity courses = Robolectric.buildActivity(CoursesScreenActivity.class).setup().get();
        Intent next = null;
        // Polls for about 5 s (50 times 100 ms) until the courses screen has started its next
        // activity.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(courses).getNextStartedActivity();
        }
        assertEquals(CourseScreenActivity.class.getName(), next.getComponent().getClassName());
        // The courses screen finishes itself after handing on.
        assertTrue(courses.isFinishing());

        // Built from the captured intent, so the course screen gets the extras the courses screen
        // sent.
        screen = Robolectric.buildActivity(CourseScreenActivity.class, next).setup();
        CourseScreenActivity course = screen.get();
        ShadowLooper.idleMainLooper();
        GridView books = course.findViewById(R.id.gridViewCustom);
        // Robolectric does not lay out views on its own; measuring with 0 (unspecified) specs and
        // laying out at 1000 by 1000 gives the grid child views, so getChildAt(0) is not null.
        books.measure(0, 0);
        books.layout(0, 0, 1000, 1000);
        return course;
    }
}
