/*
 * Adapts one usage group and its sub-groups to an ExpandableListView as exactly one expandable
 * header row whose children are the sub-groups in list order. Both row builders inflate a layout
 * only when no recycled view is given. They then fill in the name, duration string and count, and
 * size a horizontal bar from the item's duration relative to progressbarMax. The graphicalCheck
 * flag, shared by both builders, chooses between the text columns and the bar with its minute
 * label, so setGraphicalCheck and setProgressbarMax affect only rows built after they are called.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.common.reports.dashboard.data.UsageGroup;

import java.util.ArrayList;

public class UsageExpandableListAdapterSub extends BaseExpandableListAdapter {
    private Context context;
    LayoutInflater layoutInflater;
    ArrayList<UsageGroup> listOfSubTopicGroups;
    private UsageGroup topicGroup;
    /**
     * Scratch reference to the row item being bound; each view builder reassigns it before reading
     * it, so it carries nothing between calls.
     */
    private UsageGroup group_sub;
    private boolean graphicalCheck = false;
    /**
     * Divisor for the bar percentage: an item whose duration equals this value gets a 100 percent
     * bar. Defaults to 100.
     */
    private int progressbarMax = 100;

    /**
     * The list is kept by reference and read on every child count and child lookup, so changing it
     * affects what the list view shows once it rebuilds rows.
     */
    public UsageExpandableListAdapterSub(Context context, UsageGroup topicGroup, ArrayList<UsageGroup> list) {
        this.context = context;
        this.topicGroup = topicGroup;
        this.listOfSubTopicGroups = list;
    }

    public void setProgressbarMax(int max) {
        progressbarMax = max;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports the whole sub-group list as its children; the position is ignored
        // because getGroupCount fixes the group count at one.
        return listOfSubTopicGroups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the single topic group whatever the position, matching the one-group count.
        return topicGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listOfSubTopicGroups.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions; with hasStableIds returning true they identify rows only while
        // list contents and order stay the same.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        group_sub = (UsageGroup) getGroup(groupPosition);
        // Inflates only when no recycled row is offered; a recycled row keeps its earlier
        // visibility settings, which is why both branches below set every toggled view explicitly.
        if (convertView == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.usage_data_topic_list, null);
        }

        TextView topicName = (TextView) convertView
                .findViewById(R.id.item_child_name);
        TextView topicDuration = (TextView) convertView
                .findViewById(R.id.item_child_duration);
        TextView topicCount = (TextView) convertView
                .findViewById(R.id.item_child_count);
        topicName.setText("- " + group_sub.name);
        topicDuration.setText(group_sub.durationString);
        topicCount.setText("" + group_sub.count);

        LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.topic_progress);
        // Bar length is the percentage of progressbarMax, scaled to half of the parent's width per
        // 100 percent, so a full bar spans half the row. Example: duration 30 and max 60 give 50
        // percent, and a parent 800 px wide gives 800*50/200 = 200 px. A parent not yet laid out
        // has width 0, giving a zero-width bar.
        int percentage = (int) ((group_sub.duration * 100) / progressbarMax);
        int width = (parent.getWidth() * percentage) / 200;
        // Height is 16 px for the header bar versus 12 px for child rows; LayoutParams takes raw
        // pixels, not density-scaled units.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 16);
        params.gravity = Gravity.CENTER_VERTICAL;
        ImageView progress = (ImageView) convertView.findViewById(R.id.topic_progress_image);
        progress.setLayoutParams(params);
        TextView durationText = (TextView) convertView.findViewById(R.id.topic_progress_text);
        // Durations below one minute show as "<1min"; otherwise the raw duration is printed with a
        // "min" suffix.
        if (group_sub.duration >= 1) {
            durationText.setText("   " + group_sub.duration + "min");
        } else {
            durationText.setText("  <1min");
        }

        // Graphical mode hides the duration and count columns and shows the separator and the bar;
        // text mode does the reverse, including the two extra separators.
        if (graphicalCheck) {
            topicDuration.setVisibility(View.GONE);
            topicCount.setVisibility(View.GONE);
            convertView.findViewById(R.id.topic_seperator).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.topic_seperator_tmp).setVisibility(View.GONE);
            convertView.findViewById(R.id.topic_seperator_temp).setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            topicDuration.setVisibility(View.VISIBLE);
            topicCount.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.topic_seperator).setVisibility(View.GONE);
            convertView.findViewById(R.id.topic_seperator_tmp).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.topic_seperator_temp).setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getGroupCount() {
        // Fixed single header; getGroup and getChildrenCount both rely on there being exactly one
        // group.
        return 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Sub-group rows are display-only and do not take selection.
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        group_sub = (UsageGroup) getChild(groupPosition, childPosition);
        if (convertView == null) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.usage_data_subtopic_list, null);
        }

        TextView subTopicName = (TextView) convertView
                .findViewById(R.id.sub_item_child_name);
        TextView subTopicDuration = (TextView) convertView
                .findViewById(R.id.sub_item_child_duration);
        TextView subTopicCount = (TextView) convertView
                .findViewById(R.id.sub_item_child_count);
        // Child names are indented with three spaces, where the header row is prefixed with a
        // dash.
        subTopicName.setText("   " + group_sub.name);
        subTopicDuration.setText(group_sub.durationString);
        subTopicCount.setText("" + group_sub.count);

        LinearLayout progressLayout = (LinearLayout) convertView.findViewById(R.id.subtopic_progress);
        // Same bar formula as the header row: duration*100/progressbarMax percent, then parent
        // width times percent over 200.
        int percentage = (int) ((group_sub.duration * 100) / progressbarMax);
        int width = (parent.getWidth() * percentage) / 200;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 12);
        params.gravity = Gravity.CENTER_VERTICAL;
        ImageView progress = (ImageView) convertView.findViewById(R.id.subtopic_progress_image);
        progress.setLayoutParams(params);
        TextView durationText = (TextView) convertView.findViewById(R.id.subtopic_progress_text);
        if (group_sub.duration >= 1) {
            durationText.setText("   " + group_sub.duration + "min");
        } else {
            durationText.setText("  <1min");
        }

        if (graphicalCheck) {
            subTopicDuration.setVisibility(View.GONE);
            subTopicCount.setVisibility(View.GONE);
            convertView.findViewById(R.id.sub_topic_seperator).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.sub_topic_seperator_tmp).setVisibility(View.GONE);
            convertView.findViewById(R.id.sub_topic_seperator_temp).setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            subTopicDuration.setVisibility(View.VISIBLE);
            subTopicCount.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.sub_topic_seperator).setVisibility(View.GONE);
            convertView.findViewById(R.id.sub_topic_seperator_tmp).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.sub_topic_seperator_temp).setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Both view builders read this at bind time; rows already on screen keep their mode until they
     * are rebuilt.
     */
    public void setGraphicalCheck(boolean graphicalCheck) {
        this.graphicalCheck = graphicalCheck;
    }
}
