/*
 * Lists search matches, one JSONObject per row, with the match shown as rendered HTML and the
 * section resolved from the result's idRef. The results live in this adapter's own list instead of
 * the ArrayAdapter's storage, so getCount and getItem read that list and setResultList is the way
 * to change what is shown. Rows are recycled through a view holder stored as each view's tag.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altelin.ignitorreader.ignitorwlite.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultListAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Starts empty so the list shows no rows before setResultList is called.
     */
    private ArrayList<JSONObject> mResults = new ArrayList<>();
    private Context mContext;
    private int mTextViewResourceId = -1;

    public SearchResultListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.mContext = context;
        this.mTextViewResourceId = textViewResourceId;
    }

    private static class ViewHolder {
        TextView matchText;
        TextView chapterName;
    }

    /**
     * Keeps the caller's list itself, not a copy, then refreshes the list view.
     */
    public void setResultList(ArrayList<JSONObject> results) {
        this.mResults = results;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mResults.size();
    }

    public JSONObject getItem(int position) {
        return mResults.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and caches the two text views only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(mTextViewResourceId, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.matchText = (TextView) convertView
                    .findViewById(R.id.result_preview_text);
            viewHolder.chapterName = (TextView) convertView
                    .findViewById(R.id.chapter_name);
            convertView.setTag(viewHolder);
        }
        // A missing "text" or idRef key raises JSONException, which is caught; the row then keeps
        // whatever text its views already held.
        try {
            viewHolder = (ViewHolder) convertView.getTag();
            JSONObject obj = getItem(position);
            viewHolder.matchText.setText(Html.fromHtml(obj.getString("text")));
            // name of the section the match was found in
            String chapterName = BookController.getInstance().getSectionName(
                    obj.getString(ReaderConstants.ID_REF));
            viewHolder.chapterName.setText(chapterName);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return convertView;
    }
}
