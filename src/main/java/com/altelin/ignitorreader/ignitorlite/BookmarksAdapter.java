/*
 * Adapts BookMark entries to list rows, deletes an entry after a yes/no dialog, and builds the
 * filtered and sorted lists that the activity's background tasks return. getCount and getItem read
 * bookmarkList rather than ArrayAdapter's own storage, and the overridden addAll replaces
 * bookmarkList with the new collection. reload selects entries by book id and sorts them,
 * recording the id in currentBookName. setTextFilter matches entry text within that book and
 * builds bookmarkSearchList. That list holds highlighted copies of the text, in the same order as
 * the returned list, and getView shows them while searchText is set.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookmarksAdapter extends ArrayAdapter<BookMark> {

	/**
	 * Backing list for getCount, getItem, the sorts and deletion; replaced wholesale by addAll.
	 */
	private ArrayList<BookMark> bookmarkList = null;
	private BookMarks bookmarks = null;
	private Context mContext = null;
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	private DeleteButtonListener deleteListener;
	/**
	 * Filter passed to the last reload call; setTextFilter skips entries of other books while it
	 * is non-empty, and reloads with it when the search text is empty.
	 */
	private String currentBookName = "";
	private ListView listView;
	/**
	 * Entry i holds the highlighted text for row i of the list last returned by setTextFilter; it
	 * is cleared at the start of each setTextFilter call.
	 */
	private List<SpannableString> bookmarkSearchList = new ArrayList<SpannableString>();
	/**
	 * Lower-cased query, or null when no search is active.
	 */
	private String searchText;

    public BookmarksAdapter(Context context, int resource) {
        super(context, resource);
    }
    
    public BookmarksAdapter(Context context,int resource, BookMarks bookmarks, ListView listView){
    	this(context,resource);
    	this.bookmarks = bookmarks;
    	this.mContext = context;
    	
    	// The cast throws ClassCastException unless getBookMarks returns an ArrayList.
    	bookmarkList = (ArrayList<BookMark>) bookmarks.getBookMarks();
    	deleteListener = new DeleteButtonListener();
    	this.listView = listView;
    	// Single choice mode lets the delete listener mark exactly one row with setItemChecked.
    	listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View v = convertView;
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.ignitor_bookmark_view, parent, false);
	        }
	
	        BookMark bookmark = getItem(position);
	        if (bookmark != null) {
	        	
	            // The icon is picked by entry type; for a type outside these four cases, the view
	            // keeps whatever icon it already shows.
	            switch (bookmark.getType()) {
	            	case BookMark.BOOK_MARK:
	            		((ImageView)v.findViewById (R.id.ignitor_bookmark_view_icon)).setImageResource(R.drawable.bookmark_icon);
	            		break;
	            	case BookMark.NOTE:
	            		((ImageView)v.findViewById (R.id.ignitor_bookmark_view_icon)).setImageResource(R.drawable.childish_note);
	            		break;
	            	case BookMark.HIGHLIGHT:
	            		((ImageView)v.findViewById (R.id.ignitor_bookmark_view_icon)).setImageResource(R.drawable.text_highlighting);
	            		break;
	            	case BookMark.UNDERLINE:
	            		((ImageView)v.findViewById (R.id.ignitor_bookmark_view_icon)).setImageResource(R.drawable.text_underlining);
	            		break;
	            }
	
	        	((TextView)v.findViewById (R.id.ignitor_bookmark_view_bookname)).setText(bookmark.getBookName());
	        	((TextView)v.findViewById (R.id.ignitor_bookmark_view_chaptername)).setText(bookmark.getSectionName());
	        	((TextView)v.findViewById (R.id.ignitor_bookmark_view_datecreated)).setText(sdf.format(bookmark.getUpdationDate()));
	        	
	        	v.findViewById(R.id.bookmark_delete).setOnClickListener(deleteListener);
	        	// The row position is stored on the delete button so the shared
	        	// DeleteButtonListener can find the entry.
	        	v.findViewById(R.id.bookmark_delete).setTag(position);
	        	v.setBackgroundColor(bookmark.getColor());
	        	
	        	if (searchText != null && !searchText.isEmpty()) {
	        		// The highlighted text is used only when the row index falls inside
	        		// bookmarkSearchList; otherwise the plain text is shown.
	        		if (bookmarkSearchList != null && position < bookmarkSearchList.size()) {
	        			((TextView)v.findViewById (R.id.ignitor_bookmark_view_text)).setText(bookmarkSearchList.get(position));
	        		} else {
	        			((TextView)v.findViewById (R.id.ignitor_bookmark_view_text)).setText(bookmark.getText());
	        		}
	        	} else {
	        		((TextView)v.findViewById (R.id.ignitor_bookmark_view_text)).setText(bookmark.getText());
	        	}
			}
			return v;
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("bmAdap", "search list - " + bookmarkSearchList.size() + " bookmarklist -  " + bookmarkList.size() + " position-" + position +" - ");
		}
        // Reached only after an exception, returning the convertView that was passed in.
        return convertView;
    }


	@Override
	public int getCount() {
		
		return (bookmarkList == null)?0:bookmarkList.size();
	}

	@Override
	public BookMark getItem(int position) {
		return (bookmarkList == null)?null:bookmarkList.get(position);
	}
	
	public void sortListDate(final String order, List<BookMark> list) {
		
		// A null list sorts the displayed bookmarkList in place; otherwise only the given list is
		// reordered.
		if (list == null)
			Collections.sort(bookmarkList,new SortDate(order));
		else
			Collections.sort(list, new SortDate(order));
	}
	
	public void sortListLocation(final String order, List<BookMark> list) {
		
		if (list == null)
			Collections.sort(bookmarkList,new SortLocation(order));
		else
			Collections.sort(list, new SortLocation(order));
	}
	
	public List<BookMark> reload(String filter) {
		
		currentBookName = filter;
		List<BookMark> newList = new ArrayList<BookMark>();
		if (filter != null && !filter.isEmpty()) {
			for (BookMark bk : bookmarks.getBookMarks()) {
				// Book ids are compared without regard to case. An empty or null filter takes
				// every entry, returning the list from getBookMarks directly.
				if (bk.getBookId().equalsIgnoreCase(filter))
					newList.add(bk);
			}
		} else {
			newList = bookmarks.getBookMarks();
		}
		// Sorts ascending by date within each book name; for an empty filter this reorders the
		// list returned by getBookMarks.
		sortListDate("inc", newList);
		
		return newList;
	}
	
	private void deleteBookmark(BookMark data, int position) {
		try {
			// The index is taken before removal so that the highlight entry at the same index can
			// be dropped and the two lists stay aligned.
			int index = bookmarkList.indexOf(data);
			// The entry is removed from the BookMarks store, passed to
			// BookController.deleteBookmarkDeferred, and then removed from the displayed list.
			bookmarks.deleteBookMark(data);
			BookController.deleteBookmarkDeferred(data);
			bookmarkList.remove(data);
			if (index >= 0 && index < bookmarkSearchList.size())
				bookmarkSearchList.remove(index);
			notifyDataSetChanged();	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class DeleteButtonListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag !=null) {
				final Integer position = (Integer) tag;
				// Marks the row under question as selected and checked while the confirmation
				// dialog is open.
				listView.setSelected(true);
				listView.setSelection(position);
				listView.setItemChecked(position, true);
				final BookMark bookmark = getItem(position);
				if (bookmark != null ){
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
							        // Only "Yes" deletes; "No" just closes the dialog.
							        case DialogInterface.BUTTON_POSITIVE:
							           deleteBookmark(bookmark,position);
							           break;
					        }
					    }
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage("Delete " + bookmark.getTypeName() +"?");
					builder.setPositiveButton("Yes", dialogClickListener);
					builder.setNegativeButton("No", dialogClickListener);
					builder.setInverseBackgroundForced(true);
					builder.show();
				}
			}
		}
	}
	
	/**
	 * With text "Ab", searchText becomes "ab", and an entry whose text is "abc ABD" matches. A
	 * book id "guide.pdf" is shortened to "guide" before it is compared with currentBookName. If
	 * currentBookName is empty, entries from every book are searched.
	 */
	public List<BookMark> setTextFilter(String text) {
		
		bookmarkSearchList.clear();
		List<BookMark> newList = new ArrayList<BookMark>();
		if (text != null && !text.isEmpty()) {
			searchText = text.toLowerCase();
			for (BookMark bk : bookmarks.getBookMarks()) {
				String bookId = bk.getBookId();
				if(bookId.endsWith(".pdf")){
					bookId = FileUtils.getNameWithoutExtension(bookId);
				}
				// Skips entries from other books only while currentBookName is set; entries with
				// null text never match.
				if(!(currentBookName != null && !currentBookName.isEmpty() && !bookId.equalsIgnoreCase(currentBookName)))
				if (bk.getText() != null && bk.getText().toLowerCase().contains(searchText))
					newList.add(bk);
			}
			sortListDate("inc", newList);
		} else {
			// Clearing the search removes the highlighting: searchText becomes null, so the loop
			// below adds nothing to bookmarkSearchList.
			searchText = null;
			newList = reload(currentBookName);
		}
		
		// Highlights are built after sorting, so index i lines up with row i of the returned list.
		for (BookMark bk : newList) {
			if (searchText != null && !searchText.isEmpty()) {
				bookmarkSearchList.add(getSpannableString(bk.getText()));
			}
		}
		return newList;
	}
	
	private SpannableString getSpannableString(String text) {
		
		if (searchText != null && !searchText.isEmpty()) {
			
			int textCol = 0xf079baec;
			int searchLen = searchText.length();
			int matchPos = 0;
			SpannableString span = new SpannableString(text);
			String matchText = text.toLowerCase();
			// Searches a lower-cased copy and steps past each match, so matches do not overlap;
			// for example, "aa" in "aaaa" gives spans 0–2 and 2–4.
			while ((matchPos = matchText.indexOf(searchText, matchPos)) != -1) {
			    span.setSpan(new BackgroundColorSpan(textCol), matchPos, matchPos + searchLen,
			                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    matchPos += searchLen;
			}
			return span;
		}
		return new SpannableString(text);
	}
	
	@Override
	public void addAll(Collection<? extends BookMark> collection) {
		// Needs an ArrayList, or the cast throws ClassCastException. The activity calls clear()
		// first, so super's storage gets only the new entries.
		bookmarkList = (ArrayList<BookMark>) collection;
		super.addAll(collection);
	};
	

	/**
	 * Entries whose book names match (ignoring case) are ordered by update date, ascending for
	 * "inc" and descending for any other order. Different books are ordered by a case-sensitive
	 * name comparison, whatever the order. For example, with "inc", dates 100 and 200 in the same
	 * book give -1.
	 */
	public class SortDate<BookMark> implements Comparator<com.altelin.android.content.annotations.BookMark> {

		String order = "inc";
		public SortDate(String order){
			this.order = order;
		}
		
		
		@Override
		public int compare(com.altelin.android.content.annotations.BookMark bm1,
				com.altelin.android.content.annotations.BookMark bm2) {
			if (bm1.getBookName().equalsIgnoreCase(bm2.getBookName())) {
			
				if (order.equalsIgnoreCase("inc"))
					return (bm1.getUpdationDate() == bm2.getUpdationDate()) ?0:(bm1.getUpdationDate()<= bm2.getUpdationDate())?-1:1;
				else
					return (bm2.getUpdationDate() == bm1.getUpdationDate()) ?0:(bm2.getUpdationDate()<= bm1.getUpdationDate())?-1:1;
			} else {
				return bm1.getBookName().compareTo(bm2.getBookName());
			}
		}

	}
	
	/**
	 * Within one book, entries that both have pdfannot set are compared by page number. Otherwise
	 * the comparison falls back to the CFI strings, so a mixed pair is compared by CFI. For
	 * example, pages 3 and 7 with "dec" return 1, which puts page 7 first. Different books are
	 * ordered by name, as in SortDate.
	 */
	public class SortLocation<BookMark> implements Comparator<com.altelin.android.content.annotations.BookMark> {
		
		String order = "inc";
		public SortLocation(String order){
			this.order = order;
		}
		
		@Override
		public int compare(com.altelin.android.content.annotations.BookMark bm1,
				com.altelin.android.content.annotations.BookMark bm2) {
			if (bm1.getBookName().equalsIgnoreCase(bm2.getBookName())) {
				if(bm1.pdfannot && bm2.pdfannot)
				{
					if (order.equalsIgnoreCase("inc"))
						return (bm1.pageNumber == bm2.pageNumber) ?0:(bm1.pageNumber > bm2.pageNumber)? 1 : -1;
					else
						return (bm2.pageNumber == bm1.pageNumber) ?0:(bm2.pageNumber > bm1.pageNumber)? 1 : -1;
				}
				else
				{
					if (order.equalsIgnoreCase("inc"))
						return bm1.getCfi().compareTo(bm2.getCfi());
					else
						return bm2.getCfi().compareTo(bm1.getCfi());
				}
			} else {
				return (bm1.getBookName().compareTo(bm2.getBookName()));
			}
		}

	}
}
