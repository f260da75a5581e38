/*
 * Feeds JSON search results into a Spinner, showing each object's "name" string both in the closed
 * spinner and in its drop-down list. Both views use the same item layout and recycle the view they
 * are given. The drop-down view also gets a selector background and vertically centered text when
 * it is first inflated. Observer registration is overridden to keep nothing, so changes to the
 * list reach the spinner only when it asks for views again.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.altelin.ignitor.R;
import com.altelin.ui.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoteSearchAdapter extends BaseAdapter 
{
	public Context mContext = null;
	private ArrayList<JSONObject> searchList;
	/**
	 * Stored from the constructor but not read by any method in this class.
	 */
	Spinner searchSpinner = null;
	private LayoutInflater layoutInflater = null;
	
	
	public NoteSearchAdapter(Context context, Spinner spinner, ArrayList<JSONObject> list)
	{
		mContext 		= context; 
		searchList 		= list;
		searchSpinner	= spinner;
		layoutInflater 	= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount(){
		// A null list counts as empty, so isEmpty is true and the spinner shows no entries.
		if(searchList == null)
			return 0;
		
		return searchList.size();
		
	}

	@Override
	public Object getItem(int position){
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position){
		// Every row reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		if(view == null) 
		{
			// Inflated with no parent, so layout parameters from the item layout's root are not
			// applied. A recycled view is reused as it is.
			view = layoutInflater.inflate(R.layout.notes_search_list_item, null);	
		}
		
        try
        {
        	JSONObject dataObj = (JSONObject) getItem(position);
            TextView titleView =(TextView) view.findViewById(R.id.notes_search_list_item_name); 
            // A missing "name" key makes getString throw. The exception is printed, and a recycled
            // view keeps its previous text.
            titleView.setText(dataObj.getString("name"));
        }
         catch(Exception e)
         {
              e.printStackTrace();
         }
        
        return view;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.notes_search_list_item, null);	
			// Background and gravity are set only when the view is first inflated. Recycled
			// drop-down views already have them.
			convertView.setBackgroundResource(R.drawable.search_adapter_list_item_selector);
			TextView titleView = (TextView) convertView.findViewById(R.id.notes_search_list_item_name);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
		}
		
        try
        {
        	JSONObject dataObj = (JSONObject) getItem(position);
        	TextView titleView =(TextView) convertView.findViewById(R.id.notes_search_list_item_name);
            titleView.setText(dataObj.getString("name"));
        }
         catch(Exception e)
         {
              e.printStackTrace();
         }
		
		return convertView;
	}
	
    /**
     * Neither observer method keeps the observer, so notifyDataSetChanged on this adapter reaches
     * no attached view.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
    }
    
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
    
}
