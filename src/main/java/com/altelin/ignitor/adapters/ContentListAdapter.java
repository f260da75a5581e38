/*
 * Shows a book's table of contents as a two-level expandable list. Each child of the book node
 * becomes a group. Each group's rows are flattened from that chapter's subtree.
 * prepareContentListData builds the groups and rows once, in the constructor, so later changes to
 * the tree are not reflected. The view callbacks recycle convertView when given one and set only
 * the item's name.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ContentListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Groups in display order, indexed directly by groupPosition.
     */
    private ArrayList<ContentItem> chaptersList;
    /**
     * Rows for each chapter, looked up by the chapter object through its equals/hashCode. If two
     * chapters compare equal, the later put replaces the earlier row list.
     */
    private HashMap<ContentItem, ArrayList<ContentItem>> childrenLists;
    /**
     * Root of the tree; it is read only during preparation.
     */
    private ContentItem bookNode;

    public ContentListAdapter(Context context, ContentItem bookNode){
        this.mContext = context;
        this.bookNode = bookNode;
        prepareContentListData();
    }

    private void prepareContentListData() {
        chaptersList = bookNode.getChildrenArrayList();
        childrenLists = new HashMap<>();
        // Row order for a chapter is its assets, then for each section the section itself, its
        // assets and its direct children. For example, a chapter with asset A and section S (asset
        // a, child c) yields [A, S, a, c]. Children of those children are not included.
        for(ContentItem chapter : chaptersList){
            ArrayList<ContentItem> childrenList = new ArrayList<>();
            childrenList.addAll(chapter.getAssetArrayList());
            ArrayList<ContentItem> sectionsList = chapter.getChildrenArrayList();
            for(ContentItem section: sectionsList){
                childrenList.add(section);
                childrenList.addAll(section.getAssetArrayList());
                childrenList.addAll(section.getChildrenArrayList());
            }
            childrenLists.put(chapter,childrenList);
        }
    }

    @Override
    public int getGroupCount() {
        return this.chaptersList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ContentItem chapter = this.chaptersList.get(groupPosition);
        // The chapter must be a key in childrenLists; every group from chaptersList is put there
        // during preparation.
        return this.childrenLists.get(chapter).size();
    }

    @Override
    public ContentItem getGroup(int groupPosition) {
        return this.chaptersList.get(groupPosition);
    }

    @Override
    public ContentItem getChild(int groupPosition, int childPosition) {
        ContentItem chapter = this.chaptersList.get(groupPosition);
        return this.childrenLists.get(chapter).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. Child ids repeat across groups, which hasStableIds returning
        // false allows.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContentItem chapterNode = getGroup(groupPosition);
        // A null convertView means there is no recycled row, so a new one is inflated. Otherwise
        // the recycled view is reused and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.content_group_item, parent, false);
        }
        getRandomImageIdForChapter();
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.content_name);
        lblListHeader.setText(chapterNode.getName());
        return convertView;
    }

    private int getRandomImageIdForChapter(){
        Random random = new Random();
        int[] drawables = {
                R.drawable.ch_01,R.drawable.ch_02,R.drawable.ch_03,R.drawable.ch_04,R.drawable.ch_05,
                R.drawable.ch_06,R.drawable.ch_07,R.drawable.ch_08,R.drawable.ch_09,R.drawable.ch_10, R.drawable.ch_11
        };
        // nextInt(11) yields 0..10, which matches the eleven entries in drawables, so the index is
        // always in bounds.
        int rndInt = random.nextInt(11);
        return drawables[rndInt];
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ContentItem childNode = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.content_child_item, parent, false);
        }

        TextView contentName = (TextView) convertView.findViewById(R.id.content_name);
        contentName.setText(childNode.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
