/*
 * RecyclerView adapter listing recommended chapters. Each row shows a book icon and a chapter name
 * with a bold label. Tapping the icon looks the book up by id in AltelinCatalog and starts a
 * TopicBrowserActivity in another package, passing the book id, the chapter guid and "toc" as the
 * origin. The adapter keeps the list reference it was given, so the item count follows that list.
 */
package com.altelin.common.app.assessment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;

import java.util.List;

public class RecommendedBooksAdapter extends
		RecyclerView.Adapter<RecommendedBooksAdapter.RecommendedBookViewHolder> {

	Context context;
	List<TagRecommendationsRecyclerAdapter.DisplayItem> displayItems;
	/**
	 * Rebuilt on every bind, so it only ever holds the most recently bound row's text.
	 */
	SpannableString chapterName;
	
	
	public RecommendedBooksAdapter(Context context,
			List<TagRecommendationsRecyclerAdapter.DisplayItem>displayItems) {
		this.context = context;
		this.displayItems = displayItems;
	}

	@Override
	public RecommendedBookViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View recommendedBookView = LayoutInflater.from(context)
				.inflate(R.layout.reco_book_list_item, parent, false);
		RecommendedBookViewHolder recommendedBookViewHolder = new RecommendedBookViewHolder(
				recommendedBookView);
		return recommendedBookViewHolder;
	}

	@Override
	public void onBindViewHolder(RecommendedBookViewHolder holder,
			final int position) {
		chapterName = new SpannableString("Chapter Name : \n"+ displayItems.get(position).displayChapter.displayName);
		// Indices 0 to 14 cover exactly the 14 characters of "Chapter Name :", so only the label
		// is bold; changing the label text means changing the end index.
		chapterName.setSpan(new StyleSpan(Typeface.BOLD), 0, 14, 0);
		holder.chapterName.setText(chapterName);
		holder.bookIcon.setImageDrawable(displayItems.get(position).displayIcon);

			// The click reads the item at the position captured at bind time, so the list must
			// still hold that index when the icon is tapped.
			holder.bookIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AltelinBook altelinBook = AltelinCatalog.getinstance().getBookWithId(displayItems.get(position).displayBookId);
					launchTopicBrowserActivity(altelinBook,
							displayItems.get(position),"toc");
				}
			});

	}

	@Override
	public int getItemCount() {
		// Follows the live size of the list passed to the constructor.
		return displayItems.size();
	}

	public class RecommendedBookViewHolder extends RecyclerView.ViewHolder {
		protected ImageView bookIcon;
		protected TextView chapterName;
		
       
		public RecommendedBookViewHolder(View itemView) {
			super(itemView);
			bookIcon = (ImageView) itemView.findViewById(R.id.reco_book_icon);
			chapterName = (TextView) itemView.findViewById(R.id.reco_chapter_name);
		}

	}
	
	private void launchTopicBrowserActivity(AltelinBook book, TagRecommendationsRecyclerAdapter.DisplayItem displayItem,String  from) {
		Intent topicBrowserActInt = new Intent(String.valueOf(context));
		// An explicit component names both the target package and the activity class, so the
		// launch only resolves if that app is installed.
		topicBrowserActInt.setComponent(new ComponentName(
				"com.schand.mystudygear",
				"com.altelin.ignitor.TopicBrowserActivity"));
		// NEW_TASK lets a non-activity context start the activity; CLEAR_TOP reuses an existing
		// instance by removing the activities above it.
		topicBrowserActInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		topicBrowserActInt.putExtra("showCourses", false);
		// These extra keys must match the names the receiving activity reads; the chapter guid
		// identifies which chapter it should open.
		topicBrowserActInt.putExtra(
				"KEY_SELECTED_BOOK_ID",
				book.getBookId());
		topicBrowserActInt.putExtra("KEY_CONTENT_CATEGORY",
				"MY BOOKS");
		topicBrowserActInt.putExtra("fromRecommendations",from);
		topicBrowserActInt.putExtra("chapterId",displayItem.displayChapter.guid);
		context.startActivity(topicBrowserActInt);
	}


}
