/*
 * Shows a slide-in list of the current course's books, limited to books whose file is present on
 * the device. The constructor filters the given map into booksList, then wires a ListView with a
 * course-name header and a BookListAdapter. reload later refills the adapter from the catalog's
 * current course using the same file check. Tapping a book either hands it to a hosting
 * TopicBrowserActivity or makes it the catalog's current book and opens ContentsDisplayActivity.
 * Tapping the header toggles the list with slide animations when header clicks are allowed.
 */
package com.altelin.ignitor.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.LicenseInfo;
import com.altelin.content.syncmanager.TimeSynchronizer;
import com.altelin.android.constants.Constants;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.TopicBrowserActivity;
import com.altelin.ignitor.adapters.BookListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookListDrawer implements View.OnClickListener{

	private ListView mBooksListView;
	private BookListAdapter mAdapter;
	private LinearLayout mBooklistHeader;
	/**
	 * When false, header taps do not toggle the list; changed through setIsAssetHeaderClickable.
	 */
	private boolean isAssetHeaderClickable = true;
	private Activity mActivity;
	/**
	 * Books that passed the file check, in the HashMap's iteration order rather than key order.
	 */
	private List<AltelinBook> booksList = new ArrayList<AltelinBook>();
	private Animation mSlideOutAnimation;
	private Animation mSlideInAnimation;
	/**
	 * Records whether toggleVisibility last showed or hid the list; it starts false.
	 */
	public boolean mIsOpen;

	public BookListDrawer(Activity activity, HashMap<Integer, AltelinBook> books) {
		mActivity = activity;
		mSlideOutAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_to_right);
		mSlideInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_from_right);
		// Filtering must come before drawBookList, which hands booksList to the adapter.
		getBookList(books);
		mIsOpen = false;
		drawBookList();
	}

	private void getBookList(HashMap<Integer, AltelinBook> books) {
		for(Map.Entry<Integer, AltelinBook> book:books.entrySet()) {
			AltelinBook altelinBook = book.getValue();
			boolean fileExists = checkBookFileExists(altelinBook.getBookId());
			if(fileExists) {
				booksList.add(altelinBook);
			}
		}
	}

	private void drawBookList() {
		mBooksListView = (ListView) mActivity.findViewById(R.id.booklist_drawer);
		View header = getHeader();
		// The header is added before setAdapter, so it takes list position 0 and every book row is
		// shifted down by one.
		mBooksListView.addHeaderView(header);
		mAdapter = new BookListAdapter(mActivity, R.layout.booklist_element,R.id.booklist_element_name,booksList);
		if (mBooksListView != null) {
			mBooksListView.setAdapter(mAdapter);
		}
		mBooksListView.setOnItemClickListener(new BookListItemClickListener());
	}

	private class BookListItemClickListener implements
	ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowId) {
			// Position 0 is the header and is ignored; for example, position 3 maps to adapter
			// item 2.
			if(position > 0) {
				mBooksListView.setItemChecked(position, true);
				AltelinBook book = mAdapter.getItem(position-1);
				// Inside a TopicBrowserActivity the book is handled in place after
				// handleContentMap; from any other activity a new screen is launched.
				if(mActivity instanceof TopicBrowserActivity) {
					((TopicBrowserActivity)mActivity).handleContentMap();
					((TopicBrowserActivity)mActivity).onBookSelected(book);
				}
				else {
					launchTopicBrowserActivity(book);
				}
			}
		}
	}

	/**
	 * Does nothing before the adapter exists. Otherwise it clears the adapter, re-adds only the
	 * current course's books whose file exists, and notifies the list.
	 */
	public void reload() {
		if(mAdapter != null) {
			mAdapter.clear();
			Collection<AltelinBook> books =  AltelinCatalog.getinstance().getCurrentCourse().getBooks();
			for(AltelinBook book : books) {
				if(checkBookFileExists(book.getBookId())) {
					mAdapter.add(book);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	private View getHeader() {
		View header = mActivity.getLayoutInflater().inflate(R.layout.booklist_header, null);
		TextView headerText = (TextView) header.findViewById(R.id.booklist_course_name);
		headerText.setText(AltelinCatalog.getinstance().getCurrentCourse().getCourseName());
		View divider = (View) header.findViewById(R.id.booklist_divider);
		divider.setBackgroundColor(mActivity.getResources().getColor(R.color.primary_color)); 
		// Only this inner layout listens for clicks, so onClick sees the asset_header id when the
		// course-name row is tapped.
		mBooklistHeader = (LinearLayout) header.findViewById(R.id.asset_header);
		mBooklistHeader.setOnClickListener(this);
		return header;
	}

	public void toggleVisibility() {
		// The direction is chosen from the list's current visibility, not from mIsOpen.
		if (mBooksListView.getVisibility() == View.INVISIBLE) {
			mBooksListView.setVisibility(View.VISIBLE); 
			mIsOpen = true;
			mBooksListView.startAnimation(mSlideInAnimation);
		} else {
			mIsOpen = false;
			mBooksListView.startAnimation(mSlideOutAnimation);
			mBooksListView.setVisibility(View.INVISIBLE);
		}
	}

	public ListView getBooksListView() {
		return mBooksListView;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.asset_header && isAssetHeaderClickable) {
			this.toggleVisibility();
		}
	}

	public void setIsAssetHeaderClickable(boolean flag) {
		isAssetHeaderClickable = flag;
	}

	@SuppressWarnings("unused")
	private boolean hasValidLicense(String bookId) {
		long today = TimeSynchronizer.getInstance(mActivity).getTodayDate();
		LicenseInfo licenseInfo = DeviceUtils.isLicenseValid(mActivity, bookId, today);
		boolean status = licenseInfo.isLicenseStatus();
		if(!status) {
			Toast.makeText(mActivity, licenseInfo.getMessage(), Toast.LENGTH_LONG).show();
		}
		return status;
	}
	
	/**
	 * Returns true if a file or folder named after the book id exists in either of two places:
	 * first the fixed internal books directory, then the location from
	 * Constants.getPowerChipLocation().
	 */
	private boolean checkBookFileExists(String bookId) {
		String powerChipLoc = "/data/data/com.schand.mystudygear/books/" + bookId;
		File powerChipFile = new File(powerChipLoc);
		if (powerChipFile.exists()) {
			return true;
		}

		String sdcardLoc = Constants.getPowerChipLocation() + "/" + bookId;
		File sdcardFile = new File(sdcardLoc);
		if(sdcardFile.exists()) {
			return true;
		}

		return false;
	}
	private void launchTopicBrowserActivity(AltelinBook book) {
			// The catalog's current book is set before the activity starts, alongside the id
			// passed as KEY_SELECTED_BOOK_ID.
			AltelinCatalog.getinstance().setCurrentBook(book);
			Intent TopicBrowserActivityIntent = new Intent(mActivity, ContentsDisplayActivity.class);
			// CLEAR_TOP brings an existing ContentsDisplayActivity forward and closes the screens
			// above it in its task.
			TopicBrowserActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TopicBrowserActivityIntent.putExtra("showCourses", false);
			TopicBrowserActivityIntent.putExtra("KEY_SELECTED_BOOK_ID", book.getBookId());
			TopicBrowserActivityIntent.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
			mActivity.startActivity(TopicBrowserActivityIntent);
	}
}
