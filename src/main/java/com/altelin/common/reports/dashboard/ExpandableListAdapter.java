/*
 * Renders a two-level test-score dashboard in an ExpandableListView, either as horizontal score
 * bars or as a list with score columns, chosen by isGraphView. Each top-level group's children are
 * its sub-groups first and then its own test leaves. A sub-group child is drawn as a nested
 * CustExpListview driven by a SecondLevelAdapter, which reads the shared leaf and test maps and
 * the outer adapter's settings. Every lookup starts from listDataGroup, so each group must be a
 * key in the maps used for it. Tapping a review icon passes the matching Test to launchTest, which
 * looks up the content's metadata and broadcasts a launch Intent.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.common.reports.dashboard.data.Test;
import com.altelin.common.reports.dashboard.data.TestGroup;
import com.altelin.common.reports.dashboard.data.TestLeaf;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {


    private Context _context;
    /**
     * Top-level groups in display order; group positions index this list.
     */
    List<TestGroup> listDataGroup;
    /**
     * Leaf tests shown directly under each top-level group, after its sub-groups.
     */
    HashMap<TestGroup, List<TestLeaf>> listDataGroupAssets;
    /**
     * Sub-groups under each top-level group; they take the first child positions.
     */
    HashMap<TestGroup, List<TestGroup>> listDataChildGroup;
    /**
     * Leaf tests under each sub-group, read by SecondLevelAdapter.
     */
    HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets;
    /**
     * True selects the bar-graph layouts; false selects the list layouts with score columns and
     * review icons.
     */
    private boolean isGraphView = true;


    // Modify this value to change the test score bar height
    int testBarHeight = 20;
    // To change the bar colors change the following values (#codes)
    String testBarColor = "#ffc0cb";
    String chapterBarColor = "#ee1289";
    String topicBarColor = "#FF76AE";

    /*
    set for the scheduled tests screen, which changes a few parts of the dashboard
     */
    private boolean isScheduledTestScreen = false;
    /**
     * Tests parallel to listDataGroupAssets: the review icon for leaf i of a group takes entry i
     * of that group's list here.
     */
    HashMap<TestGroup, List<Test>> dataGroupTests;
    /**
     * Tests parallel to listDataChildGroupAssets, read the same way by SecondLevelAdapter.
     */
    HashMap<TestGroup, List<Test>> topicGroupTests;

    /**
     * Stores the caller's collections as given rather than copying them, so the adapter sees later
     * changes to them on the next redraw.
     */
    public ExpandableListAdapter(Context context, List<TestGroup> listDataGroup, HashMap<TestGroup, List<TestLeaf>> listDataGroupAssets, HashMap<TestGroup, List<TestGroup>> listDataChildGroup, HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets, HashMap<TestGroup, List<Test>> dataGroupTests, HashMap<TestGroup, List<Test>> topicGroupTests, boolean isGraphView, boolean isScheduledTestScreen) {

        this._context = context;
        this.listDataGroup = listDataGroup;
        this.listDataGroupAssets = listDataGroupAssets;
        this.listDataChildGroup = listDataChildGroup;
        this.listDataChildGroupAssets = listDataChildGroupAssets;
        this.dataGroupTests = dataGroupTests;
        this.topicGroupTests = topicGroupTests;
        this.isGraphView = isGraphView;
        this.isScheduledTestScreen = isScheduledTestScreen;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Children are indexed sub-groups first, then leaves: with 2 sub-groups and 3 leaves,
        // positions 0 and 1 return sub-groups and positions 2 to 4 return leaves 0 to 2
        // (childPosition minus 2).
        int size = listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
        if(childPosition < size)
            return listDataChildGroup.get(this.listDataGroup.get(groupPosition)).get(childPosition);
        else
            return listDataGroupAssets.get(this.listDataGroup.get(groupPosition)).get(childPosition-size);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they are only unique within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        int size = listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
        // Sub-group positions become a whole nested expandable list; leaf positions become a
        // single row.
        if(childPosition< size)
        {
            final TestGroup topicGroup = (TestGroup) getChild(groupPosition, childPosition);
            // A recycled view is reused only when it is the nested list already built for this
            // same sub-group object, compared by reference; otherwise a new nested list and
            // adapter are created.
            if (convertView != null && convertView.getTag()==topicGroup) {
                return convertView;
            }
            // The nested list takes the parent's current width; CustExpListview.onMeasure decides
            // its height.
            CustExpListview secondLevelELV = new CustExpListview(_context, parent.getWidth(), parent.getHeight());

            SecondLevelAdapter adapter = new SecondLevelAdapter(_context, topicGroup, listDataChildGroupAssets);
            secondLevelELV.setAdapter(adapter);

            secondLevelELV.setGroupIndicator(null);//to remove the arrow symbol
            // Returning false lets the nested list handle the tap itself, expanding or collapsing
            // the sub-group.
            secondLevelELV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return false;
                }
            });
            // Tagging with the sub-group is what lets the reuse check above match on a later call.
            secondLevelELV.setTag(topicGroup);
            return secondLevelELV;
        }else{
            final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);
            if(isGraphView) {

                // The tag records which layout a recycled view holds, so a view from the other
                // mode or a nested list is replaced rather than searched for ids it lacks.
                if (convertView == null || convertView.getTag()!="test_scores_graph_item") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView testName = (TextView) convertView.findViewById(R.id.testItemName);
                testName.setText("- " + test.name);

                // Bar width comes from calculateWidth on the parent width and the leaf's
                // percentage score; the height is fixed by testBarHeight.
                int width = calculateWidth(parent.getWidth(), test.myScore);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, testBarHeight);
                ImageView iv = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                iv.setLayoutParams(param);
                iv.setBackgroundColor(Color.parseColor(testBarColor));

                TextView testScoreText = (TextView) convertView.findViewById(R.id.testScorePercentage);
                testScoreText.setText(String.valueOf(test.myScore)+"%");

            }else{

                if (convertView == null || convertView.getTag()!="list_item_dashboard") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_item_dashboard, null);
                    convertView.setTag("list_item_dashboard");
                }

                TextView testName = (TextView) convertView.findViewById(R.id.listTestName);
                testName.setText("- " + test.name);

                TextView testMyScore = (TextView) convertView.findViewById(R.id.listTestMyScore);
                testMyScore.setText(String.valueOf(test.myScore));

                ImageView testReview = (ImageView) convertView.findViewById(R.id.listTestReview);
                // The icon carries the Test at the leaf's own index (childPosition minus the
                // sub-group count), so dataGroupTests must list tests in the same order as
                // listDataGroupAssets.
                testReview.setTag(dataGroupTests.get(this.listDataGroup.get(groupPosition)).get(childPosition - size));
                testReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchTest((Test)v.getTag());
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Turns a percentage into pixels as 90% of half the parent width, in integer arithmetic: for
     * parentWidth 1000 and 80, halfWidth is 500, oldWidth 40000, and 40000*9/1000 gives 360; at
     * 100 the bar reaches 450. Division truncates, so a narrow parent or low score can give 0.
     */
    public int calculateWidth(int parentWidth, int percentage){

        int halfWidth = parentWidth/2;
        int oldWidth = Math.round(halfWidth*percentage);
        // scale the percentage of half the parent width down to the bar width in pixels
        int myScoreWidth = Math.round(oldWidth * 9/1000);
        return myScoreWidth;

    }

    /**
     * Builds a broadcast Intent describing the test's content and sends it; nothing is sent when
     * the content has no metadata or any step throws.
     */
    public void launchTest(Test test)
    {
        // The book id is read from a static field of TestsHandlerActivity, so that activity must
        // have set it before a review icon is tapped.
        String bookId = TestsHandlerActivity.bookID;
        Intent chakraDeepanIntent = new Intent();
        // The content id is the URI text before the first "$$"; a URI without "$$" is used whole.
        String contentId = test.getUri().split("\\$\\$")[0];
        String classType = test.getClassType();
        try {
            AssetMetadata metadata =  AssetManager.getInstance().getMetadata(contentId, bookId);
            // Null metadata ends the launch with a toast and no broadcast.
            if (metadata != null){
                chakraDeepanIntent.putExtra("PHYSICAL_PATH", metadata.getSrc());
                chakraDeepanIntent.putExtra("PARENT_PATH", metadata.getParentPath());
                chakraDeepanIntent.putExtra("IS_PACKAGE", metadata.isPackage());

                // The catalog's current book is set before launching; one reserved book id instead
                // installs a placeholder book with a fixed file path.
                if(!"00000000-0000-0000-0000-000000000000".equals(bookId)){
                    AltelinCatalog.getinstance().setCurrentBookId(bookId);
                }
                else{
                    AltelinBook mockBook = new AltelinBook(_context, bookId, "MOCK-Test");
                    mockBook.setBookFilePath("/000000/000000");
                    AltelinCatalog.getinstance().setCurrentBook(mockBook);
                }

                chakraDeepanIntent.putExtra("CONTENT_ID", contentId);
                chakraDeepanIntent.putExtra("BOOK_ID", bookId);

                chakraDeepanIntent.putExtra("CLASS_TYPE", classType);


                chakraDeepanIntent.putExtra("LAUNCH_FILE_DISPLAY_NAME", test.getName());

                // Submit time is integer-divided by 1000 before being sent as LAST_MODIFIED.
                long submitTime = (test.getSubmitTime()/1000);
                chakraDeepanIntent.putExtra("LAST_MODIFIED",submitTime);

                chakraDeepanIntent.putExtra("LAUNCH_EXPLANATIONS",true);


            } else {
                Toast.makeText(_context, "Content not downloaded", Toast.LENGTH_SHORT).show();
                return;
            }

            chakraDeepanIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            chakraDeepanIntent.setAction("com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE");
            chakraDeepanIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // Sent as a broadcast, so any receiver registered for this action handles the launch;
            // the adapter gets no result back.
            _context.sendBroadcast(chakraDeepanIntent);
        } catch (Exception e) {
            // Any exception is only printed, so the tap then has no visible effect.
            e.printStackTrace();

        }
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // The scheduled-test screen shows groups only, so no group expands to children.
        if(isScheduledTestScreen) {
            return 0;
        }else{
            // Otherwise the count is leaves plus sub-groups, matching the two index ranges in
            // getChild; each group must be a key in both maps.
            int size = listDataGroupAssets.get(this.listDataGroup.get(groupPosition)).size() + listDataChildGroup.get(this.listDataGroup.get(groupPosition)).size();
            return size;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {


        return this.listDataGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(isGraphView) {
            final TestGroup groupObject = (TestGroup) getGroup(groupPosition);
            if (convertView == null || convertView.getTag()!="test_scores_graph_item") {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                convertView.setTag("test_scores_graph_item");
            }

            TextView testName = (TextView) convertView.findViewById(R.id.testItemName);
            testName.setTypeface(null, Typeface.BOLD);
            String name = groupObject.name;
            // On the scheduled-test screen the title comes from the group's first child, which
            // must be a TestLeaf whose name contains an underscore; text from the last underscore
            // on is dropped, so "Unit_2" shows as "Unit".
            if(isScheduledTestScreen){
                TestLeaf testLeaf = ((TestLeaf) getChild(groupPosition, 0));
                int lastIndex = testLeaf.name.lastIndexOf("_");
                name = testLeaf.name.substring(0,lastIndex);
            }
            testName.setText(name);

            // Group bars use the group's avg and the chapter color, setting them apart from leaf
            // and topic bars.
            int width = calculateWidth(parent.getWidth(), groupObject.avg);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, testBarHeight);
            ImageView iv = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
            iv.setLayoutParams(param);
            iv.setBackgroundColor(Color.parseColor(chapterBarColor));

            TextView testScoreText = (TextView) convertView.findViewById(R.id.testScorePercentage);
            testScoreText.setText(String.valueOf(groupObject.avg)+"%");
        }else{
            final TestGroup groupObject = (TestGroup) getGroup(groupPosition);
            if (convertView == null || convertView.getTag()!="list_group_dashboard") {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.list_group_dashboard, null);
                convertView.setTag("list_group_dashboard");
            }
            TextView testTotalTests = (TextView) convertView.findViewById(R.id.listGrpTotalTests);
            TextView testAvgMyScore = (TextView) convertView.findViewById(R.id.listGroupAvg);
            TextView testName = (TextView) convertView.findViewById(R.id.listGroupName);
            testName.setTypeface(null, Typeface.BOLD);

            // In list mode the scheduled screen hides the totals and average, shows the first
            // leaf's score, and puts the review icon on the group row itself, tagged with the
            // group's first Test.
            if(isScheduledTestScreen){
                testTotalTests.setVisibility(View.GONE);
                testAvgMyScore.setVisibility(View.GONE);
                TestLeaf testLeaf = ((TestLeaf) getChild(groupPosition, 0));
                int lastIndex = testLeaf.name.lastIndexOf("_");
                String name = testLeaf.name.substring(0,lastIndex);
                testName.setText(name);
                TextView testMyScore = (TextView) convertView.findViewById(R.id.listGroupMyScore);
                testMyScore.setText(String.valueOf(testLeaf.myScore));

                ImageView testReview = (ImageView) convertView.findViewById(R.id.listGroupTestReview);
                testReview.setVisibility(View.VISIBLE);
                testReview.setTag(dataGroupTests.get(this.listDataGroup.get(groupPosition)).get(0));
                testReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchTest((Test)v.getTag());
                    }
                });
            }else {
                testName.setText(groupObject.name);
                testTotalTests.setText(String.valueOf(groupObject.totalTests));
                testAvgMyScore.setText(String.valueOf(groupObject.avg));
            }
        }

        ImageView imgExpand = (ImageView) convertView.findViewById(R.id
                .group_indicator);

        // The expand indicator keeps its space but is hidden on the scheduled screen, where groups
        // have no children.
        if(isScheduledTestScreen){
            imgExpand.setVisibility(View.INVISIBLE);
        }
        else{
            imgExpand.setVisibility(View.VISIBLE);
        }

        // The icon is set on every call because a recycled view keeps whichever icon it last
        // showed.
        if (isExpanded)
            imgExpand.setImageResource(R.drawable.collapse_icon);
        else
            imgExpand.setImageResource(R.drawable.expand_icon);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    /**
     * Adapter for a nested list with exactly one group, the sub-group it was built with, whose
     * children are that sub-group's leaves. As an inner class it uses the outer adapter's
     * isGraphView, bar settings, calculateWidth, topicGroupTests and launchTest.
     */
    public class SecondLevelAdapter extends BaseExpandableListAdapter {

        Context _context;
        TestGroup topicGroup;
        HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets;

        public SecondLevelAdapter(Context context, TestGroup topicGroup, HashMap<TestGroup, List<TestLeaf>> listDataChildGroupAssets) {

            this._context = context;
            this.topicGroup = topicGroup;
            this.listDataChildGroupAssets = listDataChildGroupAssets;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // groupPosition is ignored because there is only one group.
            return listDataChildGroupAssets.get(this.topicGroup).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


            if(isGraphView) {
                final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);
                if (convertView == null || convertView.getTag() != "test_scores_graph_item") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView testName = (TextView) convertView.findViewById(R.id.testItemName);
                // The wider indent places these leaves under the topic title, which is indented
                // less.
                testName.setText("      - " + test.name);

                int width = calculateWidth(parent.getWidth(), test.myScore);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, testBarHeight);
                ImageView iv = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                iv.setLayoutParams(param);
                iv.setBackgroundColor(Color.parseColor(testBarColor));

                TextView testScoreText = (TextView) convertView.findViewById(R.id.testScorePercentage);
                testScoreText.setText(String.valueOf(test.myScore)+"%");
            }else{
                final TestLeaf test = (TestLeaf) getChild(groupPosition, childPosition);
                if (convertView == null || convertView.getTag()!="list_item_dashboard") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_item_dashboard, null);
                    convertView.setTag("list_item_dashboard");
                }

                TextView testName = (TextView) convertView.findViewById(R.id.listTestName);
                testName.setText("      - " + test.name);

                TextView testMyScore = (TextView) convertView.findViewById(R.id.listTestMyScore);
                testMyScore.setText(String.valueOf(test.myScore));

                ImageView testReview = (ImageView) convertView.findViewById(R.id.listTestReview);

                // topicGroupTests must list tests in the same order as this sub-group's leaves,
                // since both are read at childPosition.
                testReview.setTag(topicGroupTests.get(this.topicGroup).get(childPosition));
                testReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchTest((Test)v.getTag());
                    }
                });
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return listDataChildGroupAssets.get(this.topicGroup).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return topicGroup;
        }

        @Override
        public int getGroupCount() {
            // Always one group: the sub-group itself.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            if(isGraphView) {
                final TestGroup groupObject = (TestGroup) getGroup(groupPosition);
                if (convertView == null || convertView.getTag() != "test_scores_graph_item") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.test_scores_graph_item, null);
                    convertView.setTag("test_scores_graph_item");
                }

                TextView testName = (TextView) convertView.findViewById(R.id.testItemName);
                testName.setTypeface(null, Typeface.BOLD);
                testName.setText("    " + groupObject.name);

                int width = calculateWidth(parent.getWidth(), groupObject.avg);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, testBarHeight);
                ImageView iv = (ImageView) convertView.findViewById(R.id.testScoreProgressBar);
                iv.setLayoutParams(param);
                iv.setBackgroundColor(Color.parseColor(topicBarColor));

                TextView testScoreText = (TextView) convertView.findViewById(R.id.testScorePercentage);
                testScoreText.setText(String.valueOf(groupObject.avg)+"%");
            }else{
                final TestGroup groupObject = (TestGroup) getGroup(groupPosition);
                if (convertView == null || convertView.getTag()!="list_group_dashboard") {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = infalInflater.inflate(R.layout.list_group_dashboard, null);
                    convertView.setTag("list_group_dashboard");
                }
                TextView testName = (TextView) convertView.findViewById(R.id.listGroupName);
                testName.setTypeface(null, Typeface.BOLD);
                testName.setText("    " + groupObject.name);
                TextView testTotalTests = (TextView) convertView.findViewById(R.id.listGrpTotalTests);
                testTotalTests.setText(String.valueOf(groupObject.totalTests));
                TextView testAvgMyScore = (TextView) convertView.findViewById(R.id.listGroupAvg);
                testAvgMyScore.setText(String.valueOf(groupObject.avg));
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Leaf rows in nested lists are not selectable; their only action is the review icon
            // in list mode.
            return false;
        }

    }


    /**
     * ExpandableListView that measures to the width given at construction and to its full content
     * height, so it can sit as one row inside the outer list.
     */
    public class CustExpListview extends ExpandableListView {

        Context _context;

        int intGroupPosition, intChildPosition, intGroupid;
        int width, height;

        public CustExpListview(Context context, int width, int height) {
            super(context);
            _context = context;
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //999999 is a size in pixels
            int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // AT_MOST with a very large limit lets the list report the height of all its rows
            // rather than a scrolling viewport.
            int newHeightSpec = MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST);
            super.onMeasure(newWidthSpec, newHeightSpec);
        }
    }
}
