/*
 * Adapts a list of bookmarks, notes, highlights and underlines to list rows, showing an icon per
 * type, the book and section names, the date and either the plain text or the text with search
 * matches highlighted. reload and setTextFilter build and sort new lists that the caller hands
 * back through addAll, which makes them the adapter's backing list. The highlighted texts live in
 * bookmarkSearchList, which must line up index for index with that backing list. A row's delete
 * button opens a confirmation dialog; on Yes the entry is removed from both lists, from the
 * BookMarks store and, for the open PDF, from the controller's page annotations.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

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
import com.altelin.android.content.annotations.BookModel;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.BookMarks;
import com.altelin.ignitorreader.ignitorwlite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PDFBookmarksAdapter extends ArrayAdapter<BookMark> {

	/**
	 * Backing list read by getCount and getItem; addAll swaps in the caller's list by reference
	 * rather than copying it.
	 */
	private ArrayList<BookMark> bookmarkList = null;
	private BookMarks bookmarks = null;
	private Context mContext = null;
	/**
	 * Dates are shown as day/month/year, and getUpdationDate is formatted as a number of
	 * milliseconds.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");

	
	private String currentBookName="";
    /**
     * Lower-cased filter text, or null when no filter is set; getView shows highlighted text only
     * while this is non-empty.
     */
    private String searchText;
    /**
     * Entry i holds the highlighted text for entry i of the list that setTextFilter returned, so
     * positions in getView index both lists.
     */
    private List<SpannableString> bookmarkSearchList=new ArrayList<SpannableString>();
	
	private DeleteButtonListener deleteListener;
	private ListView listView;
    BookModel bookModel;


    PDFController controller;

	public PDFBookmarksAdapter(Context context, int resource) {
		super(context, resource);

	}

    /**
     * bookList.getBookMarks() is cast to ArrayList and fails on any other list type. Single-choice
     * mode is set so the delete listener can mark the clicked row as checked.
     */
    public PDFBookmarksAdapter(Context context, int resource, BookMarks bookList,
                               ListView listView,BookModel bookModel,PDFController controller) {
		this(context, resource);
		this.bookmarks = bookList;
		this.mContext = context;
        this.bookModel=bookModel;
        this.controller=controller;
		bookmarkList = (ArrayList<BookMark>) bookList.getBookMarks();
		deleteListener = new DeleteButtonListener();
		this.listView=listView;
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused and only inflated when the list supplies none.
		View row = convertView;
		try {
				if (row == null) {
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.ignitor_bookmark_view,
							parent, false);
				}

				BookMark bm = getItem(position);
				if (bm != null) {
					switch (bm.getType()) {

					case BookMark.BOOK_MARK:
						ImageView icon = (ImageView) row
								.findViewById(R.id.ignitor_bookmark_view_icon);
						icon.setImageResource(R.drawable.bookmark_icon);
						break;
					case BookMark.NOTE:
						icon = (ImageView) row
								.findViewById(R.id.ignitor_bookmark_view_icon);
						icon.setImageResource(R.drawable.childish_note);
						break;
					case BookMark.HIGHLIGHT:
						icon = (ImageView) row
								.findViewById(R.id.ignitor_bookmark_view_icon);
						icon.setImageResource(R.drawable.text_highlighting);
						break;
					case BookMark.UNDERLINE:
						icon = (ImageView) row
								.findViewById(R.id.ignitor_bookmark_view_icon);
						icon.setImageResource(R.drawable.text_underlining);
						break;

					}

					((TextView) row.findViewById(R.id.ignitor_bookmark_view_bookname)).setText(bm.getBookName());
					((TextView) row.findViewById(R.id.ignitor_bookmark_view_chaptername)).setText(bm.getSectionName());
					((TextView) row.findViewById(R.id.ignitor_bookmark_view_datecreated)).setText(sdf.format(bm.getUpdationDate()));

					row.findViewById(R.id.bookmark_delete).setOnClickListener(deleteListener);
					// The tag is rewritten on every bind because recycled rows move between
					// positions; the delete listener reads it back to find the entry.
					row.findViewById(R.id.bookmark_delete).setTag(position);
					row.setBackgroundColor( bm.getColor());

					// The size check keeps a stale or shorter search list from throwing; rows
					// beyond it fall back to the plain text.
					if(searchText!=null && !searchText.isEmpty()&&bookmarkSearchList!=null && position < bookmarkSearchList.size())
						((TextView) row.findViewById(R.id.ignitor_bookmark_view_text)).setText(bookmarkSearchList.get(position));
					else
						((TextView) row.findViewById(R.id.ignitor_bookmark_view_text)).setText(bm.getText());
				}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while binding is logged with both list sizes and the position, and the
			// row is still returned.
			Log.d("bmAdap","search list - "+bookmarkSearchList.size()+" bookmarklist -  "+bookmarkList.size()+" position-"+position+" - ");
		}

		return row;
	}

	@Override
	public int getCount() {
		if(this.bookmarkList == null)
			return 0;

		return bookmarkList.size();
	}

	@Override
	public BookMark getItem(int position) {
		if(this.bookmarkList == null)
			return null;

		return bookmarkList.get(position);
	}

	/**
	 * Sorts in place with no change notification; a null list means the adapter's own backing
	 * list.
	 */
	public void sortListDate(String order, List<BookMark> bmarkList) {
		if (bmarkList == null)
			bmarkList = bookmarkList;
		Collections.sort(bmarkList, new SortDate(order));

	}

	public void sortListLocation(String order,List<BookMark> bmarkList) {
		if(bmarkList==null)
			bmarkList=bookmarkList;
		Collections.sort(bmarkList, new SortLocation(order));
	}

	/**
	 * Entries of different books are ordered by book name. Within one book, pairs where both have
	 * pdfannot set are ordered by page number and all other pairs by their CFI strings. For
	 * example, with "inc", pages 7 and 3 give 1, so page 3 comes first; any other order reverses
	 * this.
	 */
	public class SortLocation<BookMark> implements Comparator<com.altelin.android.content.annotations.BookMark> {

		String order = "inc";

		public SortLocation(String order) {
			this.order = order;
		}

		@Override
		public int compare(com.altelin.android.content.annotations.BookMark l, com.altelin.android.content.annotations.BookMark r) {
			if(l.getBookName().equalsIgnoreCase(r.getBookName())){
				if(l.pdfannot&&r.pdfannot){

					if(order.equalsIgnoreCase("inc"))
						return r.pageNumber==l.pageNumber?0:r.pageNumber<=l.pageNumber?1:-1;
					else
						return r.pageNumber==l.pageNumber?0:r.pageNumber>l.pageNumber?1:-1;

				}else
					if(order.equalsIgnoreCase("inc"))return l.getCfi().compareTo(r.getCfi());
					else return r.getCfi().compareTo(l.getCfi());

			}
			return l.getBookName().compareTo(r.getBookName());

		}
	}

	/**
	 * Entries of different books are ordered by book name, and within one book by update date. For
	 * example, "inc" with dates 100 and 200 gives -1, so the older entry comes first; any other
	 * order value puts the newer entry first.
	 */
	public class SortDate<BookMark> implements Comparator<com.altelin.android.content.annotations.BookMark> {

		String order = "inc";

		public SortDate(String order) {
			this.order = order;
		}

		@Override
		public int compare(com.altelin.android.content.annotations.BookMark l, com.altelin.android.content.annotations.BookMark r) {
			if(l.getBookName().equalsIgnoreCase(r.getBookName())){
				if(order.equalsIgnoreCase("inc"))
						return l.getUpdationDate()==r.getUpdationDate()?0:l.getUpdationDate()<=r.getUpdationDate()?-1:1;
					else
						return r.getUpdationDate()==l.getUpdationDate()?0:r.getUpdationDate()<=l.getUpdationDate()?-1:1;

			}
			return l.getBookName().compareTo(r.getBookName());
		}
	}

	/**
	 * Remembers the name for later filter resets. A null or empty name loads every stored
	 * bookmark; otherwise only those of the open PDF. The result comes back oldest first.
	 */
	public List<BookMark> reload(String fileName){
		this.currentBookName=fileName;
		List<BookMark> new_collection = new ArrayList<BookMark>();
       if(fileName == null || fileName.isEmpty())
           new_collection = bookmarks.getBookMarks();
	   else
		   new_collection=getCurrentPdfBookMarks();

		sortListDate("inc", new_collection);

		return  new_collection;
	}

    /**
     * Keeps converted bookmarks whose book id equals the controller's book path; a null bookModel
     * yields an empty list.
     */
    private ArrayList<BookMark> getCurrentPdfBookMarks() {
        ArrayList<BookMark>pdfBookMarks=new ArrayList<>();
        ArrayList<BookMark>bookMarks=new ArrayList<>();
        if(bookModel!=null)
            bookMarks=bookModel.getConvertedBookMarks(getContext());
        for(BookMark bm:bookMarks){
            if(bm.getBookId().equals(controller.getBookPath())) {
                pdfBookMarks.add(bm);
            }
        }
        return pdfBookMarks;
    }

    /**
     * The index is taken before bookmarkList.remove so that the same index removes the matching
     * highlighted text.
     */
    private void deleteBookmark(final BookMark bm, final int position) {

			try {
				int index = bookmarkList.indexOf(bm);
				if (index >= 0 && index < bookmarkSearchList.size())
					bookmarkSearchList.remove(index);
				bookmarkList.remove(bm);
				bookmarks.deleteBookMark(bm);
				notifyDataSetChanged();
				// Only the open document's page annotation is cleared; bookmarks of other books
				// leave the controller untouched.
				if(bm.getBookId().equals(controller.getBookPath()))
                    controller.removePageAnnotation(bm.pageNumber);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Selects and checks the tapped row first, so the user can see which entry the dialog refers
	 * to.
	 */
	private class DeleteButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Object object = v.getTag();
			if (object == null)
				return;

			// The tag is the adapter position stored in getView, so pos and getItem(pos) name the
			// same entry.
			final int pos = (Integer) object;
			listView.setSelected(true);
			listView.setSelection(pos);
			listView.setItemChecked(pos, true);
			final BookMark bm = getItem(pos);
			if (bm != null) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							deleteBookmark(bm, pos);
							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());
				builder.setMessage("Delete " + bm.getTypeName() + "?");
				builder.setPositiveButton("Yes", dialogClickListener);
				builder.setNegativeButton("No", dialogClickListener);
				builder.setInverseBackgroundForced(true);
				builder.show();

			}
		}
	}

    /**
     * Clears the old highlights first. A null or empty filter falls back to reload. Otherwise it
     * keeps bookmarks with non-null text containing the lower-cased filter, limited to the current
     * book when one is set, sorts them oldest first and builds one highlighted text per kept
     * entry.
     */
    public List<BookMark> setTextFilter(String textFilter) {

        bookmarkSearchList.clear();
        List<BookMark> new_collection = new ArrayList<BookMark>();
        if(textFilter == null || textFilter.isEmpty()){
            searchText = null;

            new_collection = reload(currentBookName);
        } else {
            searchText = textFilter.toLowerCase();
                List<BookMark> collection = bookmarks.getBookMarks();
                for (BookMark bm : collection) {
					String bId=bm.getBookId();
					if(bId.endsWith(".pdf"))
						bId=FileUtils.getNameWithoutExtension(bId);
                    // The ".pdf" suffix is stripped from the book id so that it can be compared
                    // with currentBookName, ignoring case.
                    if(!(currentBookName == null || currentBookName.isEmpty()||bId.equalsIgnoreCase(currentBookName)))
                        continue;
                    if(bm.getText() == null)
                        continue;
                    if ((bm.getText().toLowerCase()).contains(searchText))
                        new_collection.add(bm);
                }
            sortListDate("inc", new_collection);
    }
        // Runs after sorting so the highlighted texts follow the final order; with no filter the
        // loop adds nothing.
        for(BookMark bm:new_collection){

            if (searchText == null || searchText.isEmpty())
                continue;
            bookmarkSearchList.add(getSpannableString(bm.getText()));
        }
        return new_collection;
    }

    /**
     * Text "Abcab" with search "ab" lower-cases to "abcab" and gets spans on [0,2) and [3,5).
     */
    private SpannableString getSpannableString(String text){

        if (searchText != null && !searchText.isEmpty()) {
            int position=0;
            int length=searchText.length();
            SpannableString ssb=new SpannableString(text);
            String lowerText=text.toLowerCase();
            // highlight every case-insensitive occurrence of the search text
            while((position=lowerText.indexOf(searchText,position))!=-1){
                ssb.setSpan(new BackgroundColorSpan(0xf079baec), position, position + length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Jumping past the whole match keeps spans from overlapping: "aaa" searched for
                // "aa" gets one span at 0.
                position+=length;
            }
            return ssb;
        }
        return new  SpannableString(text);
    }

    @Override
	public void addAll(Collection<? extends BookMark> collection) {
		// The collection must be an ArrayList. The base adapter also receives it, but getCount and
		// getItem read bookmarkList.
		bookmarkList = (ArrayList<BookMark>) collection;
		super.addAll(collection);
	}
}
