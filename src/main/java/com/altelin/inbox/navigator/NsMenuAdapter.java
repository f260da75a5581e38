/*
 * Feeds the drawer list with NsMenuItemModel rows, using one layout for headers and another for
 * items with an optional icon and counter. getView inflates a layout only when no recycled view is
 * passed in and caches its child views in a ViewHolder tag. It then binds the title, counter and
 * icon on every call.
 */
package com.altelin.inbox.navigator;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.app.alerts.R;

public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel>{
	
	public NsMenuAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layouts.
		super(context, 0);
	}

	public void addHeader(String title){
		add(new NsMenuItemModel(title, -1, true));
	}
	
	public void addItem(String title, int iconRes){
		add(new NsMenuItemModel(title, iconRes, false));
	}
	
	public void addItem(NsMenuItemModel item){
		add(item);
	}
	
	/**
	 * Headers are type 0 and items type 1. With getViewTypeCount returning 2, the list recycles a
	 * view only into a row of the same type, so a header view is not handed to an item row.
	 */
	@Override
	public int getItemViewType(int position) {
		return !getItem(position).isHeader ? 1 : 0;
	}
	
	/**
	 * Headers cannot be clicked or checked.
	 */
	@Override
	public boolean isEnabled(int position) {
		NsMenuItemModel item = getItem(position);
		return !item.isHeader;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		NsMenuItemModel mi = getItem(position);
		ViewHolder holder = null;
		if(v == null) {
			int layout = R.layout.ns_menu_row_counter;
			if (mi.isHeader) {
				layout = R.layout.ns_menu_row_header;
			} 
			v = LayoutInflater.from(getContext()).inflate(layout, null);
			TextView title = (TextView)v.findViewById(R.id.menurow_title);
			ImageView icon = (ImageView)v.findViewById(R.id.menurow_icon);
			TextView counter = (TextView)v.findViewById(R.id.menurow_counter);
			View seprator = v.findViewById(R.id.divider);
			seprator.setBackgroundColor(Color.parseColor("#13b4d7"));
			
			v.setTag(new ViewHolder(title, icon, counter));
		}
		if (v != null) {
			Object holdertag = v.getTag();
			if (holdertag instanceof ViewHolder)
				holder = (ViewHolder) holdertag;
		}
		// Counter and icon are shown only when positive. Counter 3 shows "3" and counter 0 hides
		// it; iconRes 0 from a failed lookup, or -1 for headers, hides the icon.
		if(mi != null && holder != null) {
			if(holder.textHolder != null) holder.textHolder.setText(mi.title); 
			if (holder.textCounterHolder != null) {
				if (mi.counter > 0) {
					holder.textCounterHolder.setVisibility(View.VISIBLE);
					holder.textCounterHolder.setText("" + mi.counter);
				} else {
					holder.textCounterHolder.setVisibility(View.GONE);
				}
			}
			if(holder.imageHolder != null){
				if (mi.iconRes > 0) {
					holder.imageHolder.setVisibility(View.VISIBLE);
					holder.imageHolder.setImageResource(mi.iconRes);
				}else{
					holder.imageHolder.setVisibility(View.GONE);
				}
			}
		}

		return v;
	}
	
	public static class ViewHolder {
		public final TextView textHolder;
		public final ImageView imageHolder;
		public final TextView textCounterHolder;

		public ViewHolder(TextView text, ImageView image, TextView counter) {
			this.textHolder = text;
			this.imageHolder = image;
			this.textCounterHolder = counter;
		}

	}
}
