/*
 * Backs the navigation drawer list with NsMenuItemModel rows of two kinds, headers and items.
 * addHeader and addItem append models. getItemViewType, getViewTypeCount and isEnabled tell the
 * list which layout each row uses and that headers cannot be clicked. getView inflates the
 * matching layout once per recycled view and caches its child views in a ViewHolder tag. It then
 * binds the title, counter badge and icon, hiding the badge or icon when the model has none.
 */
package com.altelin.ignitor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.altelin.ignitor.R;
import com.altelin.ui.TextView;

public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel>
{

    /**
     * Caches the title, icon and counter views of one inflated row, so getView skips repeated
     * findViewById calls; any field may be null if the row's layout lacks that view.
     */
    public static class ViewHolder
    {
        public final TextView textHolder;
        public final ImageView imageHolder;
        public final TextView textCounterHolder;

        public ViewHolder(TextView _textView, ImageView _imageView, TextView _counterView)
        {
            textHolder = _textView;
            imageHolder = _imageView;
            textCounterHolder = _counterView;
        }
    }

    public NsMenuAdapter(Context _context)
    {
        // The layout resource is 0 because getView is overridden and inflates its own layouts.
        super(_context, 0);
    }

    public void addHeader(String _title)
    {
        // Headers get icon -1, which getView treats as no icon, since only positive ids are shown.
        NsMenuItemModel mi = new NsMenuItemModel(_title, -1, true);
        add(mi);
    }

    public void addItem(String _title, int _iconRes)
    {
        NsMenuItemModel mi = new NsMenuItemModel(_title, _iconRes, false);
        add(mi);
    }

    public void addItem(NsMenuItemModel _item)
    {
        add(_item);
    }

    @Override
    public int getItemViewType(int _position)
    {
        NsMenuItemModel item = getItem(_position);
        // Must return a value from 0 to getViewTypeCount() - 1. The list then recycles a header
        // view only for headers, so a reused convertView already has the right layout.
        return (item.isHeader ? 0 : 1);
    }

    @Override
    public boolean isEnabled(int _position)
    {
        NsMenuItemModel item = getItem(_position);
        return !item.isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        NsMenuItemModel menuItem = getItem(position);
        ViewHolder mViewHolder = null;

        if(convertView == null)
        {
            if(menuItem.isHeader)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row_header, null);
            else
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ns_menu_row_counter, null);

            TextView textHolder = (TextView)convertView.findViewById(R.id.menurow_title);
            ImageView imageHolder = (ImageView)convertView.findViewById(R.id.menurow_icon);
            TextView textCounterHolder = (TextView)convertView.findViewById(R.id.menurow_counter);
            // Both row layouts are expected to contain a divider view; a null result from
            // findViewById here would throw.
            View v = convertView.findViewById(R.id.divider);
            v.setBackgroundColor(Color.parseColor("#13b4d7"));
            
            convertView.setTag(new ViewHolder(textHolder, imageHolder, textCounterHolder));
        }

        if(convertView != null)
        {
            Object tag = convertView.getTag();
            if(tag != null && tag instanceof ViewHolder)
                mViewHolder = (ViewHolder)tag;
        }

        if((menuItem != null) && (mViewHolder != null))
        {
            if(mViewHolder.textHolder != null)
                mViewHolder.textHolder.setText(menuItem.title);

            if(mViewHolder.textCounterHolder != null)
            {
                // A counter of 3 shows the badge with the text 3; zero or a negative value hides
                // it with GONE, so it takes no space.
                if(menuItem.counter > 0)
                {
                    mViewHolder.textCounterHolder.setVisibility(View.VISIBLE);
                    mViewHolder.textCounterHolder.setText("" + menuItem.counter);
                }
                else
                {
                    mViewHolder.textCounterHolder.setVisibility(View.GONE);
                }
            }

            if(mViewHolder.imageHolder != null)
            {
                if (menuItem.iconRes > 0)
                {
                    mViewHolder.imageHolder.setVisibility(View.VISIBLE);
                    mViewHolder.imageHolder.setImageResource(menuItem.iconRes);
                }
                else
                {
                    mViewHolder.imageHolder.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
