/*
 * Shows the annotations of one type from the hosting AnnotationsActivity: highlights on page index
 * 0 and notes otherwise. Two spinners narrow the list by book and then by chapter. onCreateView
 * wires the views and empty adapters. onActivityCreated loads the type list, groups chapter names
 * by book name and fills the book spinner. Every spinner selection after that replaces the list
 * contents through updateAdapter. Checkbox clicks in the list adapter call back here to switch the
 * delete and send buttons on or off. Deletion is confirmed in a dialog and removes the chosen
 * annotations from the store and from the lists held here.
 */
package com.altelin.ignitor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.content.annotations.BookMarks;
import com.altelin.ignitor.AnnotationsActivity;
import com.altelin.ignitor.NotesToPDFUtils;
import com.altelin.ignitor.R;
import com.altelin.ignitor.adapters.AnnotationListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment to display the list of annotations. The same fragment is used for
 * both annotation types.
 */
public class AnnotationListFragment extends Fragment 
	implements View.OnClickListener, AnnotationListAdapter.AdapterInterface{

	/**
	 * Each label sits at position 0 of its spinner and means no filter; the filter methods compare
	 * the selected text against these strings.
	 */
	private static final String ALL_BOOKS = "All Books";
	private static final String ALL_CHAPTERS = "All Chapters";
	private static int i;
	
	private ListView mAnnotListView;
	
	/**
	 * The full list for this page's type. Every filter starts from it, and while "All Books" is
	 * selected it is also the list on screen.
	 */
	private List<BookMark> mAnnotationsFilteredByType;
	private ArrayAdapter<String> mBookListArrayAdapter;
	private Spinner mBookListSpinner;
	private ArrayAdapter<String> mChapterListArrayAdapter;
	private Spinner mChapterListSpinner;
	private Button mSaveAndSendBtn;
	private ImageButton mDeleteBtn;
	
	/**
	 * The list last passed to updateAdapter. Deletion removes items from it and shows it again,
	 * and it may be the same object as mAnnotationsFilteredByType.
	 */
	private List<BookMark> mCurrentAdapterItems;
	private AnnotationListAdapter mAnnotationsListAdapter;
	
	private boolean isFromHome = false;
	
	/**
	 * Maps each book display name to the set of its non-blank chapter names. Its keys fill the
	 * book spinner and its sets fill the chapter spinner, both in hash order.
	 */
	private HashMap<String, Set<String>> mChaptersInBooks = new HashMap<String, Set<String>>();
	
	
	/**
	 * The pageIndex argument picks the type in onActivityCreated: 0 shows highlights, and any
	 * other value shows notes.
	 */
	public static AnnotationListFragment newInstance(int index) {
		AnnotationListFragment myFragment = new AnnotationListFragment();

		Bundle args = new Bundle();
		args.putInt("pageIndex", index);
		myFragment.setArguments(args);

		return myFragment;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only views and empty adapters are set up here; the annotation data arrives in
		// onActivityCreated, which needs the host to be an AnnotationsActivity.
		View v = inflater.inflate(R.layout.annotation_list_fragment, container, false);
		mAnnotListView = (ListView) v.findViewById(R.id.annot_list);
		mBookListSpinner = (Spinner) v.findViewById(R.id.book_name_spinner);
		mChapterListSpinner = (Spinner) v.findViewById(R.id.chapter_name_spinner);
		mSaveAndSendBtn = (Button) v.findViewById(R.id.save_and_send_btn);
		mDeleteBtn = (ImageButton) v.findViewById(R.id.delete_btn);
		mSaveAndSendBtn.setVisibility(View.GONE);
		
		mBookListArrayAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item,
				new ArrayList<String>() );
		mChapterListArrayAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item,
				new ArrayList<String>());
		
		mAnnotationsListAdapter = new AnnotationListAdapter(
				getActivity(), R.layout.annotation_list_item,
				new ArrayList<BookMark>());
		// Lets the adapter call checkboxclick and deactivateSendDeleteButton on this fragment as
		// its checkboxes change.
		mAnnotationsListAdapter.buttonListener = this;
		
		
		mBookListArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mChapterListArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		mChapterListSpinner.setAdapter(mChapterListArrayAdapter);
		mBookListSpinner.setAdapter(mBookListArrayAdapter);
		mAnnotListView.setAdapter(mAnnotationsListAdapter);
		
		// Initially, all the annotations will be shown, so add those strings..
		mBookListArrayAdapter.add(ALL_BOOKS);
		mChapterListArrayAdapter.add(ALL_CHAPTERS);
		
		mSaveAndSendBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	
		
		
		// Any book selection, including the first one and a programmatic setSelection, rebuilds
		// the chapter list and the shown items.
		mBookListSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						filterAnnotationsByBook(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		mChapterListSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				filterAnnotationsByChapter(position);
				// The selection is kept as adapter positions, so it is cleared once the items
				// change; kept positions would point at different annotations.
				mAnnotationsListAdapter.clearSelectedCheckboxes();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		mAnnotListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						((AnnotationsActivity) getActivity())
								.onAnnotationSelected((BookMark) mAnnotationsListAdapter
										.getItem(position));
					}
				});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// For example, highlights in book "X" with chapters "Ch1" and " " produce "X" -> {"Ch1"}.
		// A book whose annotations all have blank chapters still appears, with an empty set.
		BookMarks bookmarks = ((AnnotationsActivity) getActivity())
				.getBookmarks();
		if (getArguments().getInt("pageIndex") == 0)
			mAnnotationsFilteredByType = bookmarks.getBookmarksByType(BookMark.HIGHLIGHT);
		else 
			mAnnotationsFilteredByType = bookmarks.getBookmarksByType(BookMark.NOTE);
			
		for (BookMark annotation : mAnnotationsFilteredByType){
			
			String bookName = AltelinCatalog.getinstance().getBookName(annotation.getBookId(), getActivity());
			String chapterName = annotation.getChapterName();
			if (mChaptersInBooks.containsKey(bookName)){
				if (!chapterName.trim().isEmpty())
					mChaptersInBooks.get(bookName).add(chapterName);
			}else{
				Set<String> chapters = new HashSet<String>();
				if (!chapterName.trim().isEmpty())
					chapters.add(chapterName);
				mChaptersInBooks.put(bookName, chapters);
			}
		}
		
		// Added after ALL_BOOKS so that label keeps position 0.
		mBookListArrayAdapter.addAll(mChaptersInBooks.keySet());
		
		// Unless setFromHome(true) was called, the current book is preselected if it has
		// annotations of this type; setSelection then runs filterAnnotationsByBook through the
		// listener.
		if (!isFromHome && AltelinCatalog.getinstance().getCurrentBook() != null) {
			String currBook = AltelinCatalog.getinstance().getCurrentBook().getDisplayName();
			if (mChaptersInBooks.keySet().contains(currBook)){
				mBookListSpinner.setSelection(mBookListArrayAdapter.getPosition(currBook));
			}
			
		}
		// Shows the whole type list until a spinner selection narrows it.
		updateAdapter(mAnnotationsFilteredByType);
	}
	
	/**
	 * Function to be called each time the list items in the ListView are changed.
	 * @param listItems the items to show
	 */
	private void updateAdapter(List<BookMark> listItems) {
		// Keeping this reference lets deletion remove items from exactly the list on screen before
		// showing it again.
		mCurrentAdapterItems = listItems;
		mAnnotationsListAdapter.clear();
		mAnnotationsListAdapter.addAll(listItems);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_and_send_btn)
		{
			saveAndSendSelectedAnnotations();
		}
		else if (id == R.id.delete_btn)
		{
			deleteSelectedAnnotations();
		}
		
	}

	private void deleteSelectedAnnotations() {
		// Declared final so the dialog listener can use the selection captured when the dialog is
		// built.
		final Set<Integer> selected;

		// An empty selection only shows a toast and never opens the dialog.
		if((selected = mAnnotationsListAdapter.getSelectedItems()).size() == 0)
		{
			Toast.makeText(getActivity(), R.string.select_one_annotation, Toast.LENGTH_SHORT).show();
			return;
		}
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	
		        	BookMarks bookmarks = ((AnnotationsActivity) getActivity()).getBookmarks();
	        		// The adapter is not changed until updateAdapter runs after the loop, so each
	        		// getItem still returns the selected annotation. Each annotation is deleted
	        		// from the store and removed from both lists; when the two lists are the same
	        		// object, the second remove finds nothing.
	        		for(int position: selected)
	        		{
	        			//delete from database
	        			bookmarks.deleteBookMark((BookMark) mAnnotationsListAdapter.getItem(position));
	        			
	        			//delete from currently visible adapter list
	        			mCurrentAdapterItems.remove((BookMark) mAnnotationsListAdapter.getItem(position));
	        			
	        			//delete from the list filtered only by type
	        			mAnnotationsFilteredByType.remove((BookMark) mAnnotationsListAdapter.getItem(position));
	        		}
        			
	        		// The buttons are turned off and the checkboxes cleared before the refresh, so
	        		// no stale positions stay selected.
	        		deactivateSendDeleteButton();
	        		
	        		//clear all selected checkboxes
        			mAnnotationsListAdapter.clearSelectedCheckboxes();
        			
        			//update adapter
        			updateAdapter(mCurrentAdapterItems);
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.confirm_delete_annotation);
		builder.setPositiveButton("Delete", dialogClickListener);
		builder.setNegativeButton("Cancel", dialogClickListener);
		builder.setInverseBackgroundForced(true);
		builder.show();
		
		
	}

	private void saveAndSendSelectedAnnotations() {
		Set<Integer> selectedItems = mAnnotationsListAdapter.getSelectedItems();
		new NotesToPDFUtils(getActivity()).emailNotes(mAnnotationsListAdapter);
	}

	// Shown while the list is being filtered.
	private ProgressDialog mAnnotationFilterProgressDialog;

	private void showProgressDialog() {
		// A new dialog is built on each call, and the field keeps the latest one for the caller to
		// dismiss; the user cannot cancel it.
		mAnnotationFilterProgressDialog = new ProgressDialog(getActivity());
		mAnnotationFilterProgressDialog.setTitle("Filtering...");
		mAnnotationFilterProgressDialog.setMessage("Please wait.");
		mAnnotationFilterProgressDialog.setCancelable(false);
		mAnnotationFilterProgressDialog.setIndeterminate(true);
		mAnnotationFilterProgressDialog.show();
	}

	/**
	 * Filter the visible annotations in the ListView based on parameter.
	 * 
	 * @param index
	 *            The index of the option which was selected. This corresponds
	 *            to a book name.
	 */
	private void filterAnnotationsByBook(int index) {
		
		// The index argument is not used; the book is read from the spinner's selected item.
		// Filtering runs synchronously, so the dialog is dismissed within this same call.
		showProgressDialog();
		//update chapter list
		updateChapterList();
		
		//update adapter
		updateAdapter(getAllAnnotationsInBook(mBookListSpinner.getSelectedItem().toString()));
		mAnnotationsListAdapter.clearSelectedCheckboxes();
		mAnnotationFilterProgressDialog.dismiss();
	}

	
	private List<BookMark> getAllAnnotationsInBook(String book){
		// For ALL_BOOKS this returns the type list itself, not a copy. Any other name returns a
		// new list of the annotations whose catalog book name equals it exactly.
		if (book.equals(ALL_BOOKS)) 
			return mAnnotationsFilteredByType;
		
		List<BookMark> annots = new ArrayList<BookMark>();
		for (BookMark annotation: mAnnotationsFilteredByType){
			if (AltelinCatalog.getinstance().getBookName(annotation.getBookId(), getActivity()).equals(book))
				annots.add(annotation);
		}
		return annots;
	}
	
	
	private List<BookMark> getAllAnnotationsInChapter(String book,
			String chapter) {
		// ALL_CHAPTERS falls back to the book filter. A specific chapter together with ALL_BOOKS
		// matches nothing, but the chapter spinner lists real chapters only after a specific book
		// is chosen.
		if (chapter.equals(ALL_CHAPTERS))
			return getAllAnnotationsInBook(book);

		List<BookMark> annots = new ArrayList<BookMark>();
		for (BookMark annotation : mAnnotationsFilteredByType) {
			if (AltelinCatalog.getinstance()
					.getBookName(annotation.getBookId(), getActivity()).equals(book)
					&& annotation.getChapterName().equals(chapter))
				annots.add(annotation);
		}
		return annots;
	}
	
	private void updateChapterList(){
		mChapterListArrayAdapter.clear();
		mChapterListArrayAdapter.add(ALL_CHAPTERS);
		
		String selectedBook = mBookListSpinner.getSelectedItem().toString();
		// This lookup always finds an entry, because every book in the spinner besides ALL_BOOKS
		// came from this map's keys.
		if (!selectedBook.equals(ALL_BOOKS))
			mChapterListArrayAdapter.addAll(mChaptersInBooks.get(selectedBook));
	
	}

	private void filterAnnotationsByChapter(int index){
		// The index argument is unused; the current selections of both spinners decide the filter.
		String selectedChapter = mChapterListSpinner.getSelectedItem().toString();
		String selectedBook = mBookListSpinner.getSelectedItem().toString();
		
		showProgressDialog();
		updateAdapter(getAllAnnotationsInChapter(selectedBook, selectedChapter));
		mAnnotationFilterProgressDialog.dismiss();
	}
	
	/**
	 * The flag only takes effect if it is set before onActivityCreated, which reads it once.
	 */
	public void setFromHome(boolean flag){
		isFromHome = flag;
	}


	@Override
	public void checkboxclick() {
		// The send button's enabled state acts as the flag for both buttons, so repeated checkbox
		// clicks restyle them only once.
		if (!mSaveAndSendBtn.isEnabled())
		{
			mSaveAndSendBtn.setEnabled(true);
			mSaveAndSendBtn.setClickable(true);
			mDeleteBtn.setClickable(true);
			mDeleteBtn.setImageResource(R.drawable.delete_icon_active);
			mSaveAndSendBtn.setBackgroundResource(R.drawable.save_send_btn_corner_activated);
			mSaveAndSendBtn.setTextColor(getResources().getColor(R.color.white));
		}
		
	}


	@Override
	public void deactivateSendDeleteButton() {
		// Reverses checkboxclick. It runs after a deletion and is also reachable by the adapter
		// through AdapterInterface.
		mSaveAndSendBtn.setEnabled(false);
		mSaveAndSendBtn.setClickable(false);
		mDeleteBtn.setClickable(false);
		mDeleteBtn.setImageResource(R.drawable.delete_icon);
		mSaveAndSendBtn.setBackgroundResource(R.drawable.save_send_btn_corner_deactivated);
		mSaveAndSendBtn.setTextColor(getResources().getColor(R.color.light_gray));
		
	}

}
