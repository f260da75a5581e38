package com.altelin.ignitor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ui.CircularProgressView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws the selected chapter of the topic browser: one row a topic, under it one row an asset.
 * Each asset row carries a download ring tagged with the asset's guid and a cancel button tagged
 * guid + "cancel", which the activity updates while the asset downloads. A tap on an asset opens
 * it through the activity.
 */
public class ChapterDrawer {

    /** The topic tab shown when a chapter is drawn; kept across instances of the activity. */
    private static int tabSelected = 0;

    public LinearLayout chapterLayout;
    private final TopicBrowserActivity mActivity;

    public ChapterDrawer(ContentItem parentNode, int layoutId, TopicBrowserActivity activity, String contentCategory,
                         ArrayList<ContentItem> tocChildList, HashMap<String, ContentItem> downloadedAssetMap,
                         HashMap<String, DownloadEntry> downloadedEntryMap, String bookPackagePath, String elementUri,
                         boolean isPortrait) {
        mActivity = activity;
        ViewGroup container = (ViewGroup) activity.findViewById(layoutId);
        container.removeAllViews();
        chapterLayout = new LinearLayout(activity);
        chapterLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(chapterLayout);
        if (parentNode == null)
            return;

        addHeader(parentNode.getName());
        ArrayList<ContentItem> topics = parentNode.getChildrenArrayList();
        if (topics == null || topics.isEmpty()) {
            addAssets(parentNode);
            return;
        }
        for (ContentItem topic : topics) {
            addHeader(topic.getName());
            addAssets(topic);
        }
    }

    public static void setTabSelected(int tab) {
        tabSelected = tab;
    }

    /** The drawer draws once, on the UI thread: nothing keeps running to be stopped here. */
    public void onPause() {
    }

    private void addHeader(String name) {
        TextView header = new TextView(mActivity);
        header.setText(name);
        header.setTextSize(18);
        header.setPadding(16, 16, 16, 8);
        chapterLayout.addView(header);
    }

    private void addAssets(ContentItem node) {
        ArrayList<ContentItem> assets = node.getAssetArrayList();
        if (assets == null)
            return;
        for (final ContentItem asset : assets) {
            LinearLayout row = new LinearLayout(mActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(32, 8, 16, 8);

            TextView name = new TextView(mActivity);
            name.setText(asset.getName());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            CircularProgressView progress = new CircularProgressView(mActivity);
            progress.setTag(asset.getGuid());
            progress.setVisibility(View.GONE);
            row.addView(progress, new LinearLayout.LayoutParams(48, 48));

            ImageView cancel = new ImageView(mActivity);
            cancel.setImageResource(R.drawable.delete_icon);
            cancel.setTag(asset.getGuid() + "cancel");
            cancel.setVisibility(View.GONE);
            row.addView(cancel);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.setContentItem(asset);
                }
            });
            chapterLayout.addView(row);
        }
    }
}
