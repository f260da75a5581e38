/*
 * Builds a ChapterList from usage rows whose third argument is a slash path, hands its chapter
 * list to UsageExpandableListAdapter, and checks the tree the adapter exposes. The segment after
 * "book" becomes a top group, the next one a child, and anything deeper sits in a nested list that
 * getChildView returns. Robolectric supplies the application context the adapter needs.
 */
package com.altelin.common.reports.dashboard;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;

import com.altelin.common.reports.dashboard.data.ChapterList;
import com.altelin.common.reports.dashboard.data.UsageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Usage per chapter: rows grouped by chapter, then by topic, each row counted once. */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

	@Test
	public void usageRowsGroupByChapterAndTopic() {
		ChapterList chapters = new ChapterList();
		chapters.setData(5, "", "book/Motion/Speed", 60000, 0, 0, "", "");
		chapters.setData(5, "", "book/Motion/Speed/Problems", 120000, 0, 0, "", "");
		chapters.setData(5, "", "book/Motion/Velocity", 60000, 0, 0, "", "");
		chapters.setData(5, "", "book/Light/Mirrors", 60000, 0, 0, "", "");

		UsageExpandableListAdapter adapter = new UsageExpandableListAdapter(RuntimeEnvironment.getApplication(), chapters.getChapList());

		// Motion and Light are the two chapters, and the three Motion rows give count 3 even
		// though two share Speed, so the count tallies rows, not distinct topics.
		assertEquals(2, adapter.getGroupCount());
		UsageGroup motion = (UsageGroup) adapter.getGroup(0);
		assertEquals("Motion", motion.name);
		assertEquals(3, motion.count);
		// Speed and Velocity only: the Speed/Problems row folds into Speed rather than adding a
		// third child.
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals("Speed", ((UsageGroup) adapter.getChild(0, 0)).name);
		assertEquals("Light", ((UsageGroup) adapter.getGroup(1)).name);
		assertEquals(1, ((UsageGroup) adapter.getGroup(1)).count);
	}

	@Test
	public void aTopicNameInTwoChaptersKeepsEachChaptersSubtopics() {
		ChapterList chapters = new ChapterList();
		chapters.setData(5, "", "book/Motion/Exercises/Speed drill", 60000, 0, 0, "", "");
		chapters.setData(5, "", "book/Light/Exercises/Mirror drill", 60000, 0, 0, "", "");

		UsageExpandableListAdapter adapter = new UsageExpandableListAdapter(RuntimeEnvironment.getApplication(), chapters.getChapList());
		// The child view for Motion's first topic, Exercises, is a nested list; its adapter must
		// hold Motion's drill, not the Light drill filed under a topic of the same name.
		ExpandableListView motionExercises = (ExpandableListView) adapter.getChildView(0, 0, true, null,
				new ExpandableListView(RuntimeEnvironment.getApplication()));
		assertEquals("Speed drill", ((UsageGroup) motionExercises.getExpandableListAdapter().getChild(0, 0)).name);
	}
}
