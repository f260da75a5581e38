/*
 * Lists search results for a ListView, one row per entry. Each row shows a location line built
 * from chapter, topic and logical page number above the matched text. Results are kept in the
 * adapter's own list, which setResultList replaces wholesale. getCount and getItem read that list
 * rather than ArrayAdapter's internal storage.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class LPSearchListAdapter extends ArrayAdapter<SearchResultEntry> {

	private ArrayList<SearchResultEntry> mResults = new ArrayList<>();
	private Context mContext = null;
	private String mSearchString = null;
	private int mTextViewResourceId = -1;

	public LPSearchListAdapter(Context ctx, int textViewResourceId,
			String searchString) {
		super(ctx, textViewResourceId);
		this.mContext = ctx;
		this.mSearchString = searchString;
		this.mTextViewResourceId = textViewResourceId;
	}

	public void setResultList(ArrayList<SearchResultEntry> results) {
		mResults.clear();
		// The entries are copied, so later adds or removals on the caller's list don't reach the
		// adapter until the next call.
		mResults.addAll(results);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public SearchResultEntry getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		// Only a new row is inflated and has its two TextViews cached in a tag; recycled rows
		// reuse that holder.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(this.mTextViewResourceId, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.chapterName = (TextView) view
					.findViewById(R.id.chapter_name);
			viewHolder.matchText = (TextView) view
					.findViewById(R.id.result_preview_text);
			view.setTag(viewHolder);
		}
		try {
			viewHolder = (ViewHolder) view.getTag();
			SearchResultEntry result = getItem(position);
			viewHolder.chapterName.setTextColor(Color.BLACK);
			// Missing chapter or topic parts are dropped. For example, chapter Intro with no topic
			// on page 5 gives "Details: Chapter- Intro; Page no- 5".
			viewHolder.chapterName.setText("Details: "
					+ (result.mChapterDisplayName!=null ? "Chapter- "+ result.mChapterDisplayName : "")
					+ (result.mTopicDisplayName!=null ?  "; Topic- "+result.mTopicDisplayName : "")
					+ "; Page no- "+result.mLogicalPageNumber +"");

			viewHolder.matchText.setText(result.search_result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		view.setFocusable(false);
		return view;
	}

	private static class ViewHolder {
		TextView chapterName;
		TextView matchText;
	}

}
