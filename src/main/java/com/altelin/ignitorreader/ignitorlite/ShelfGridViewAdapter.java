/*
 * Supplies the shelf grid with one cell per BookIconInfo, inflating the given layout and pointing
 * each cell's thumbnail view at that book's path.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

public class ShelfGridViewAdapter extends ArrayAdapter<BookIconInfo> {
    Context context;
    int layoutResourceId;

    public ShelfGridViewAdapter(Context context, int layoutResourceId, ArrayList<BookIconInfo> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GridItemHolder holder = null;
        if (row == null) {
            // The context passed to the constructor must be an Activity, because its layout
            // inflater is reached through this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // The holder keeps the thumbnail view in the row's tag, so recycled rows skip
            // findViewById.
            holder = new GridItemHolder();
            holder.imageItem = (BookThumbnailImageView) row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (GridItemHolder) row.getTag();
        }
        BookIconInfo bookIconInfo = getItem(position);
        // Recycled rows are bound again on every call, so a reused cell always shows the book at
        // this position.
        holder.imageItem.setBookPath(bookIconInfo.getBookPath());
        return row;
    }

    static class GridItemHolder {
        BookThumbnailImageView imageItem;
    }
}
