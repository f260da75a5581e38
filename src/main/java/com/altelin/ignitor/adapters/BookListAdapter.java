/*
 * Renders each AltelinBook in the given list as a row with its display name, its icon and a white
 * divider. It reads the same list object that it passes to the superclass. A row is inflated only
 * when no recycled view is offered; otherwise the recycled view is filled again.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.altelin.android.content.AltelinBook;
import com.altelin.ignitor.R;
import com.altelin.ui.TextView;

import java.util.List;

// Fills a list with the books' names and icons
public class BookListAdapter extends ArrayAdapter<AltelinBook> {

    /**
     * Same list reference given to ArrayAdapter, so getView indexes the items the base class
     * holds.
     */
    List<AltelinBook> assets = null;

    Context context;
    int layoutResourceId;
    int textViewResourceId;

    public BookListAdapter(Context context, int resource,
            int textViewResourceId, List<AltelinBook> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
        this.assets = objects;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        LayoutInflater inflater = LayoutInflater.from(this.getContext());

        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the root of booklist_element
            // are not applied.
            view = inflater.inflate(R.layout.booklist_element, null);
        } else {
            view = convertView;
        }
        // Show the asset name in listview
        TextView childTextView = (TextView) view
                .findViewById(R.id.booklist_element_name);
        childTextView.setText(assets.get(position).getDisplayName());
        
        ImageView bookIcon = (ImageView) view.findViewById(R.id.booklist_element_icon);
        // Icon and name both come from the item at this position, so a recycled row shows no
        // leftover data.
        bookIcon.setImageDrawable(assets.get(position).getBookIcon());

        // Change the divider color
        view.findViewById(R.id.booklist_element_divider).setBackgroundColor(
                Color.parseColor("#ffffff"));

        return view;

    }

}
