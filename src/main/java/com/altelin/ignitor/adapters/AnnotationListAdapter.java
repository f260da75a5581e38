/*
 * Turns a list of BookMark entries into rows that show a topic and section title, the annotation
 * text and a checkbox, and keeps a set of the checked row positions. Checking a box calls the
 * AdapterInterface listener's checkboxclick. Unchecking the last checked box calls
 * deactivateSendDeleteButton. getView reuses recycled rows through a ViewHolder stored as the
 * row's tag, and restores each checkbox from the set, because one row view can show different
 * positions over time. buttonListener has to be assigned before any checkbox is clicked.
 */
package com.altelin.ignitor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitor.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AnnotationListAdapter extends ArrayAdapter<BookMark> {
	private final Context mContext;
	/**
	 * Holds row positions, not bookmarks, so a selection means whatever item sits at that index.
	 */
	private Set<Integer> mSelectedCheckboxes = new HashSet<Integer>();;
	private ImageButton msend;
	public AdapterInterface buttonListener;

	public AnnotationListAdapter(Context context, int resource,
			ArrayList<BookMark> bookMarks) {
		super(context, resource, bookMarks);
		this.mContext = context;
	}

	public interface AdapterInterface {
		public void checkboxclick();

		public void deactivateSendDeleteButton();
	}

	/**
	 * Returns the live set itself, so callers see later changes, and clearSelectedCheckboxes
	 * empties what they hold.
	 */
	public Set<Integer> getSelectedItems() {
		return mSelectedCheckboxes;
	}

	private static class ViewHolder {
		public TextView topicName;
		public TextView annotationText;
		public CheckBox annotationCb;
	}

	private void addEventHandlers(final ViewHolder holder) {
		if (holder != null) {
			holder.annotationCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// getView sets this tag to the current position on every bind, so a recycled
					// checkbox reports the row it now shows.
					int chkBoxPos = (Integer) view.getTag();
					if (holder.annotationCb.isChecked()) {
						buttonListener.checkboxclick();
						mSelectedCheckboxes.add(chkBoxPos);
					} else {
						mSelectedCheckboxes.remove(chkBoxPos);
						// Only the uncheck that empties the set deactivates the buttons, while
						// every check calls checkboxclick, even when others are already checked.
						if (mSelectedCheckboxes.isEmpty()) {
							buttonListener.deactivateSendDeleteButton();
						}
					}
				}
			});
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Handlers are attached once per inflated row; they read the position from the tag, so
		// rebinding needs no new listener.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.annotation_list_item, parent, false);
			holder = new ViewHolder();
			holder.topicName = (TextView) convertView
					.findViewById(R.id.annot_topic_name);
			holder.topicName.setTextColor(Color.parseColor("#13b4d7"));
			holder.annotationText = (TextView) convertView
					.findViewById(R.id.annotation_text);
			holder.annotationCb = (CheckBox) convertView
					.findViewById(R.id.annotation_cb);
			addEventHandlers(holder);
			convertView.setTag(holder);
		}

		BookMark bookmarks = getItem(position);
		String sectionName = bookmarks.getSectionName();
		// Example: topic "Cells" with section "Intro" shows "Cells | Intro"; a null or empty
		// section shows just "Cells".
		if (sectionName != null && !sectionName.isEmpty()) {
			sectionName = " | " + sectionName;
		} else {
			sectionName = "";
		}

		holder =  (ViewHolder) convertView.getTag();
		holder.topicName.setText(bookmarks.getTopicName() + sectionName);
			holder.annotationText.setText(bookmarks.getText());
			holder.annotationCb.setTag(position);
			// setChecked does not fire the OnClickListener, so restoring the box here leaves the
			// selection set unchanged.
			holder.annotationCb.setChecked(mSelectedCheckboxes.contains(position));

		return convertView;
	}

	public void clearSelectedCheckboxes() {
		mSelectedCheckboxes.clear();
	}

}
