/*
 * Drives the live page's teacher-published panel through the shared LPController singleton, whose
 * view holder owns the button, the panel and its content layout. drawTspAssestsView rebuilds the
 * panel's rows from the controller's current published list. Each row's click clears its
 * new-content flag, saves that through the dynamic content provider, opens the content and hides
 * the panel. The bellIcon field is shared by every row and by updateNewContentState, so it must
 * point at the clicked row's bell before that method runs.
 */
package com.altelin.android.content.manager;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.livepage.utils.Content;

import java.util.ArrayList;

public class TspManager {

	LPController mController;
	ImageView bellIcon;
	
	public TspManager()
	{
		mController = LPController.getInstance();
	}

	public void hideTspButton() {
		mController.viewHolder.mTeacherPublishedButton.setVisibility(View.GONE);
		mController.viewHolder.mTspParentLayout.setVisibility(View.GONE);
	}

	public void showTspButton() {
		mController.viewHolder.mTeacherPublishedButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the teacher published panel with one row per published content
	 * that is shown in the live page.
	 */
	public void drawTspAssestsView() {
		// The button is shown whenever this list is non-empty, and that count includes entries the
		// loop below skips because showInLivePage is false.
		ArrayList<Content> publishedContentList = mController.content.getmCurrentPublishedContentList();
		if (publishedContentList.size() > 0) {
			mController.viewHolder.mTeacherPublishedButton.setVisibility(View.VISIBLE);
		} else {
			mController.viewHolder.mTeacherPublishedButton.setVisibility(View.GONE);
		}

		// Clearing first makes each call replace the rows rather than append a second copy of
		// them.
		mController.viewHolder.mTspContentLayout.removeAllViews();

		LayoutInflater inflater = mController.getActivity().getLayoutInflater();

		for (final Content content : publishedContentList) {
			if(!content.showInLivePage){
				continue;
			}
			View view = inflater.inflate(R.layout.tsp_item_row, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.tsp_row_icon);
			bellIcon = (ImageView) view.findViewById(R.id.tsp_row_notification_bell);
			TextView textView = (TextView) view.findViewById(R.id.tsp_row_display_name);
			imageView.setImageResource(HotspotManager.getHotspotDrawable(content
					.getContentType()));
			textView.setText(content.getmDisplayName());
			if (content.isNewContent())
				bellIcon.setVisibility(View.VISIBLE);
			else
				bellIcon.setVisibility(View.INVISIBLE);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (content.isNewContent()) {
						// Remove from new content
						content.setIsNewContent(false);
						// After the loop, bellIcon holds the last row's bell, so it is read again
						// from the clicked row v; updateNewContentState then hides that row's
						// bell.
						bellIcon = (ImageView) v.findViewById(R.id.tsp_row_notification_bell);
						updateNewContentState(content);
					}
					// When the controller cannot show the content in place, only paths ending in
					// .swf or .etx are opened as files; any other type just closes the panel.
					if (!mController.launchInPlaceContent(content)) {
						if (content.getPhysicalPath().endsWith(".swf")
								|| content.getPhysicalPath().endsWith(".etx"))
							LivePageUtil.openFile(mController.getActivity(),
									content.getPhysicalPath(),
									content.getLogicalPath());
					}
					mController.viewHolder.mTspParentLayout.setVisibility(View.GONE);
				}
			});

			mController.viewHolder.mTspContentLayout.addView(view);
		}
	}

	private void updateNewContentState(Content content) {
		ContentValues mValues = new ContentValues();
		mValues.put("is_new_content", false);
		bellIcon.setVisibility(View.INVISIBLE);

		// Rows are matched by user id, current book id and the content's logical path, and the int
		// user id is turned into a string for the selection arguments.
		String bookId = AltelinCatalog.getinstance().getCurrentBook().getBookId();
		int userID = DeviceUtils.getUserID(mController.getContext(), "NEW_CONTENT");
		String uri = content.getLogicalPath();
		mController.getActivity().getContentResolver().update(
				ContentDynamicContentProvider.CONTENT_URI, mValues,
				"user_id = ? and book_id = ? and uri =? ",
				new String[] { "" + userID, bookId, uri });

	}

}
