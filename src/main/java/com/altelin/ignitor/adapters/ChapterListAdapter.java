/*
 * Lists a book's chapters as ContentItem rows, with a selection marker, a new-content icon and a
 * text colour set by state, and holds the selected position. Selecting a row saves the chapter
 * position in Preferences under the book id and closes the drawers of the hosting
 * TopicBrowserActivity. When the position differs from the last one chosen and a callback is asked
 * for, it also tells that activity to show the chapter. The context must be a
 * TopicBrowserActivity.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ui.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChapterListAdapter extends ArrayAdapter<ContentItem> {
    /**
     * getCount and getView read this list. setChaptersLsit swaps it without notifying, and addAll
     * refills it in place.
     */
    List<ContentItem> chaptersLsit = null;
    Context context;
    private String mBookId;
    /**
     * Starts at 0, so the first row draws as selected until a selection is made.
     */
    private int selectedPos;
    /**
     * Starts at -1, so the first selection of any position, including 0, can call back.
     */
    private int currentSelectedChapterIndex = -1;

    public ChapterListAdapter(Context context, int layoutResourceId, int textViewResourceId,
            int textViewResourceIdSelected, ArrayList<ContentItem> objects, String bookId) {
        super(context, textViewResourceId, textViewResourceIdSelected, objects);
        this.context = context;
        chaptersLsit = objects;
        mBookId = bookId;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setChaptersLsit(ArrayList<ContentItem> objects) {
        chaptersLsit = objects;
    }

    @Override
    public int getCount() {
        return chaptersLsit.size();
    }

    public void setSelectedPosition(int pos, boolean ifCallBack) {

        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
        Preferences.getInstance(context).setEpubChapterPosition(mBookId, selectedPos);
        ((TopicBrowserActivity) context).closeDrawers();
        // Choosing the same chapter again still saves and closes the drawers but skips
        // setCurrentParentNode. The index is recorded even when ifCallBack is false, so a later
        // callback for that position is suppressed.
        if (currentSelectedChapterIndex != pos) {
            if (ifCallBack)
            ((TopicBrowserActivity) context).setCurrentParentNode(chaptersLsit.get(pos), pos);
            currentSelectedChapterIndex = pos;
        }
    }

    @Override
    public void addAll(Collection<? extends ContentItem> collection) {
        // Replaces the contents rather than appending, and does not call notifyDataSetChanged
        // itself.
        chaptersLsit.clear();
        chaptersLsit.addAll(collection);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.chapters_layout, null);
        View selector = view.findViewById(R.id.select_identifier);
        TextView childTextView = (TextView) view.findViewById(R.id.element_name);
        childTextView.setText(chaptersLsit.get(position).getName());

        if (chaptersLsit.get(position).isNewContent()) {
            view.findViewById(R.id.new_assest_icon_in_listview).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.new_assest_icon_in_listview).setVisibility(View.GONE);
        }

        // Selection colour is applied first. The check below overrides the text colour only for
        // empty rows.
        if (selectedPos == position) {
            selector.setBackgroundColor(Color.parseColor("#13b4d7"));
            childTextView.setTextColor(Color.parseColor("#3bade2"));
        } else {
            selector.setBackgroundColor(Color.TRANSPARENT);
            if (chaptersLsit.get(position).isAccessible()) {
                childTextView.setTextColor(Color.BLACK);
            } else {
                childTextView.setTextColor(Color.LTGRAY);
            }
        }

        // A row with neither assets nor children gets no listeners, so it cannot be selected by
        // tapping. Example: 0 assets and 0 children.
        if (chaptersLsit.get(position).getNoOfAssets() <= 0 && chaptersLsit.get(position).getNoOfChildren() <= 0 ) {
            childTextView.setTextColor(Color.LTGRAY);
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position, true);
                }
            });
            // The text view gets the same handler, so a tap on the text also selects the row.
            childTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position, true);
                }
            });
        }

        return view;
    }
}
