/*
 * Seeds one enabled book for a fixed user through the local providers, rebuilds the course catalog
 * from it, and walks the stats dashboard screens built on that data. The screens covered are test
 * scores grouped by chapter, usage by chapter, the about, search and home links, the course popup,
 * the review of a test and three smaller report screens. Scores and usage go in as provider rows
 * whose uri is book/chapter/item. Each test instance's rows carry its own book id, so tearDown
 * deletes them by that id. Most screens are reached by building each next activity from the intent
 * the previous one started.
 */
package com.altelin.common.reports.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.DetailUsageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** The stats dashboard: the course's books, the test scores and the usage it reads from the local providers. */
@RunWith(RobolectricTestRunner.class)
public class DashboardReportsTest {
	private static final String USER = "ES-00042";
	/**
	 * A fresh book id for each test instance, carried by every seeded row.
	 */
	private final String book = "B" + System.nanoTime();
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Preferences.getInstance(context, true).setAltelinId(USER);
		// the user's enabled book, from which the app builds its "All Books" course
		ContentValues values = new ContentValues();
		values.put("user_id", USER);
		values.put("book_id", book);
		values.put("name", "Physics");
		values.put("book_status", "enabled");
		values.put("url", "http://localhost/" + book);
		context.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, values);
		// Rebuilds the catalog singleton after the insert; the dashboard takes its current course
		// from this catalog.
		AltelinCatalog.getinstance().refreshAllCourseData(context);
	}

	@After
	public void tearDown() {
		String[] args = {book};
		// The catalog is a singleton that outlives each test, so its current course is cleared
		// along with this test's rows.
		AltelinCatalog.getinstance().setCurrentCourse(null);
		context.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, "book_id = ?", args);
		context.getContentResolver().delete(TestResultEntry.CONTENT_URI, "bookid = ?", args);
		context.getContentResolver().delete(DetailUsageEntry.CONTENT_URI, "book_id = ?", args);
	}

	/**
	 * Inserts one practice-test result. The uri's second segment is the chapter the scores screen
	 * groups by, and every such row has the same last_modified of 1000.
	 */
	private void score(String uri, int percentage) {
		ContentValues values = new ContentValues();
		values.put("user_id", 42);
		values.put("uri", uri);
		values.put("class", "assessment-practice-tests");
		values.put("percentage", percentage);
		values.put("last_modified", 1000);
		values.put("bookid", book);
		values.put("extras1", "");
		context.getContentResolver().insert(TestResultEntry.CONTENT_URI, values);
	}

	/**
	 * Inserts one usage entry of the given duration in ms for a book/chapter/topic uri.
	 */
	private void usage(String uri, int duration) {
		ContentValues values = new ContentValues();
		values.put("user_id", "42");
		values.put("uri", uri);
		values.put("duration", duration);
		values.put("book_id", book);
		context.getContentResolver().insert(DetailUsageEntry.CONTENT_URI, values);
	}

	/**
	 * Calls the dashboard's feature handler directly with the button view and returns the intent
	 * it started, or null if it started none.
	 */
	private Intent clicked(DashboardHomeActivity screen, int id) {
		screen.onClickFeature(screen.findViewById(id));
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Goes through the dashboard's test scores button, so the scores screen gets the same extras a
	 * tap on that button gives.
	 */
	private TestsHandlerActivity testScores() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		return Robolectric.buildActivity(TestsHandlerActivity.class, clicked(dashboard, R.id.id_btn_test_scores)).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void testScoresButtonOpensTheScoresOfTheCoursesBook() {
		// Two tests in two chapters: 80 in Motion and 60 in Light.
		score(book + "/Motion/test1", 80);
		score(book + "/Light/test2", 60);
		// The result screen's score card button asks the test screen for the reports.
		AssessmentApplicationActivity test = Robolectric.buildActivity(AssessmentApplicationActivity.class).get();
		// The activity is only built, not set up, before onCheckReports is called.
		test.onCheckReports();
		Intent reports = shadowOf(test).getNextStartedActivity();
		assertEquals(new ComponentName(context, DashboardActivity.class), reports.getComponent());
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, reports).setup().get();
		// The course button shows the single seeded book's name.
		assertEquals("Physics", text(dashboard.getWindow().getDecorView(), R.id.dashboard_course_btn));

		Intent next = clicked(dashboard, R.id.id_btn_test_scores);
		assertEquals(book, next.getStringExtra("book_id"));
		TestsHandlerActivity scores = Robolectric.buildActivity(TestsHandlerActivity.class, next).setup().get();

		ExpandableListView list = scores.findViewById(R.id.test_screen_list_view);
		// There is one group per chapter, and Motion's single score of 80 is its average.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View motion = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("Motion", text(motion, R.id.listGroupName));
		assertEquals("80", text(motion, R.id.listGroupAvg));
	}

	@Test
	public void usageDataButtonOpensTheBooksUsageByChapter() {
		// Motion gets two usage entries and Light gets one, each lasting a minute.
		usage(book + "/Motion/Speed", 60000);
		usage(book + "/Motion/Velocity", 60000);
		usage(book + "/Light/Mirrors", 60000);
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		Intent next = clicked(dashboard, R.id.id_btn_usage_data);
		assertEquals(UsageDataHandler.class.getName(), next.getComponent().getClassName());
		UsageDataHandler usage = Robolectric.buildActivity(UsageDataHandler.class, next).setup().get();

		ExpandableListView list = usage.findViewById(R.id.elv_chapters);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		View motion = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("Motion", text(motion, R.id.item_header_name));
		// The count is the number of usage entries under Motion.
		assertEquals("2", text(motion, R.id.item_header_count));
	}

	@Test
	public void aboutAndSearchOpenFromTheDashboardAndHomeLeadsBack() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// onClickAbout and onClickSearch are passed null as the view; each starts its screen,
		// which is then built from the intent it sent.
		dashboard.onClickAbout(null);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		assertEquals("About", text(about.getWindow().getDecorView(), R.id.title_text));
		dashboard.onClickSearch(null);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		assertEquals("Search", text(search.getWindow().getDecorView(), R.id.title_text));

		search.onClickHome(null);
		Intent home = shadowOf(search).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), home.getComponent().getClassName());
		// The home intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	@Test
	public void attemptsGraphAndScheduledTestsChangeWhatTheScoresShow() {
		// Two attempts at the same test: 40 first, then 90.
		score(book + "/Motion/test1", 40);
		score(book + "/Motion/test1", 90);
		// Stores one entry holding an empty JSON object in the ASSESSMENTS preferences; the file
		// is cleared again at the end of this test.
		context.getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE).edit()
				.putString("00000000-0000-0000-0000-000000000000", "{}").commit();
		TestsHandlerActivity scores = testScores();
		ExpandableListView list = scores.findViewById(R.id.test_screen_list_view);

		// The same test twice: the first attempt counts, or the newest with "Last Attempt".
		assertEquals("40", text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.listGroupAvg));
		scores.onAttemptBtnClick(scores.findViewById(R.id.btn_last_attempt));
		assertEquals("90", text(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.listGroupAvg));

		// The graph view shows the graph header in place of the table header; the test switches
		// back to the table afterwards.
		scores.onViewBtnClick(scores.findViewById(R.id.btn_graphical_rep));
		assertEquals(View.VISIBLE, scores.findViewById(R.id.testScores_graph_header).getVisibility());
		assertEquals(View.GONE, scores.findViewById(R.id.testScores_tabular_header).getVisibility());
		scores.onViewBtnClick(scores.findViewById(R.id.btn_tabular_rep));

		// The scheduled tests entry follows the course's books; it has no results here.
		ListView books = scores.findViewById(R.id.statsBooklistDrawer);
		// Item 0 is the one seeded book, so the scheduled tests entry is item 1.
		assertEquals("Scheduled Tests", books.getAdapter().getItem(1));
		shadowOf(books).performItemClick(1);
		// With no scheduled results, the total is hidden and the no-data view is shown.
		assertEquals(View.GONE, scores.findViewById(R.id.testTotalTests).getVisibility());
		assertEquals(View.VISIBLE, scores.findViewById(R.id.no_test_data_view).getVisibility());
		context.getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Test
	public void usageViewSwitchesToBarsAndShowsNoChaptersWithoutUsage() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// This test seeds no usage rows, so the empty-chapters view shows.
		UsageDataHandler usage = Robolectric.buildActivity(UsageDataHandler.class, clicked(dashboard, R.id.id_btn_usage_data)).setup().get();
		assertEquals(View.VISIBLE, usage.findViewById(R.id.no_chapters_view).getVisibility());

		usage.findViewById(R.id.ib_graph_view).performClick();
		assertEquals(View.VISIBLE, usage.findViewById(R.id.tv_graph_heading).getVisibility());
		assertEquals(View.GONE, usage.findViewById(R.id.tv_duration_heading).getVisibility());

		// Back starts the dashboard again.
		usage.findViewById(R.id.ib_back_btn).performClick();
		assertEquals(DashboardActivity.class.getName(), shadowOf(usage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void courseChoiceSendsThatBooksIdAndBackLeavesForTheCourses() {
		// Adds a second book, Chemistry, to the current course at key 1 before the dashboard is
		// built, so the course popup offers it.
		AltelinCatalog.getinstance().getCurrentCourse().addBooksInBookMap(1, new AltelinBook(context, book + "c", "Chemistry"));
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

		dashboard.findViewById(R.id.dashboard_course_btn).performClick();
		// The popup's content view holds one TextView per book, and clicking the one labelled
		// Chemistry makes it the chosen book.
		ViewGroup choices = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < choices.getChildCount(); i++) {
			if (((TextView) choices.getChildAt(i)).getText().toString().equals("Chemistry")) {
				choices.getChildAt(i).performClick();
			}
		}
		// After that choice, the usage button sends Chemistry's id.
		assertEquals(book + "c", clicked(dashboard, R.id.id_btn_usage_data).getStringExtra("book_id"));

		dashboard.findViewById(R.id.dashboard_back_btn).performClick();
		// Back from the dashboard starts the course screen, which is named here by its class
		// string.
		assertEquals("com.altelin.ignitor.CourseScreenActivity", shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void reviewIconOpensADownloadedTestWithItsExplanations() {
		score(book + "/Motion/test1", 80);
		try {
			TestsHandlerActivity scores = testScores();
			ExpandableListView list = scores.findViewById(R.id.test_screen_list_view);
			// The unqualified ExpandableListAdapter here is the class of that name in this
			// package, since android.widget's interface of the same name is not imported.
			ExpandableListAdapter adapter = (ExpandableListAdapter) list.getExpandableListAdapter();
			// The last child of the first group is the test1 row.
			View test = adapter.getChildView(0, adapter.getChildrenCount(0) - 1, true, null, list);
			assertEquals("- test1", text(test, R.id.listTestName));

			test.findViewById(R.id.listTestReview).performClick();
			// Without a content row for the test, review only shows this toast.
			assertEquals("Content not downloaded", ShadowToast.getTextOfLatestToast());

			// once the test is on the device, the review opens it with its explanations
			ContentValues content = new ContentValues();
			content.put("book_id", book);
			content.put("uri", book + "/Motion/test1");
			content.put("is_content", "true");
			content.put("src", "/data/data/com.schand.mystudygear/books/" + book + "/test1.json");
			content.put("parent_path", "/data/data/com.schand.mystudygear/books/" + book);
			content.put("file_type", "json");
			// Inserting this content row is what changes the outcome of the next review click.
			context.getContentResolver().insert(ContentDynamicContentProvider.CONTENT_URI, content);
			test.findViewById(R.id.listTestReview).performClick();
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			// the last launch: the application's start sends a broadcast of its own from its own thread
			Intent launch = sent.stream().filter(i -> "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE".equals(i.getAction())).reduce((a, b) -> b).get();
			// The launch names the test and its book and asks for explanations.
			assertEquals(book + "/Motion/test1", launch.getStringExtra("CONTENT_ID"));
			assertEquals(book, launch.getStringExtra("BOOK_ID"));
			assertEquals(true, launch.getBooleanExtra("LAUNCH_EXPLANATIONS", false));
		} finally {
			// Runs even when an assert fails, so the content row does not outlive the test.
			context.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "book_id = ?", new String[] {book});
		}
	}

	@Test
	public void testScoresMenuOpensTheChosenTestsWithItsSyllabus() {
		// The syllabus type given to the menu must be passed on to the scores screen.
		Intent start = new Intent(context, TestScores.class).putExtra("syllabusType", "CBSE");
		TestScores menu = Robolectric.buildActivity(TestScores.class, start).setup().get();
		menu.findViewById(R.id.id_home_work).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(TestsHandlerActivity.class.getName(), next.getComponent().getClassName());
		// The home work tile sets category HomeWork and assessmentType assessment on the intent.
		assertEquals("HomeWork", next.getStringExtra("category"));
		assertEquals("assessment", next.getStringExtra("assessmentType"));
		assertEquals("CBSE", next.getStringExtra("syllabusType"));
	}

	@Test
	public void attendanceCenterReportAndTaskStatusShowTheirTitles() {
		// Each of the three report screens is a DashboardHomeActivity and must show its own
		// activity title in its title text view.
		for (Class<? extends DashboardHomeActivity> screen : java.util.Arrays.asList(Attendance.class, CenterReport.class, TaskStatus.class)) {
			DashboardHomeActivity shown = Robolectric.buildActivity(screen).setup().get();
			assertEquals(shown.getTitle().toString(), text(shown.getWindow().getDecorView(), R.id.title_text));
		}
	}
}
