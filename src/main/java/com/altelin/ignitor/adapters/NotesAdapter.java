/*
 * Shows the notes held by a Notes object as list rows, with an optional filter key that narrows
 * them. setFilterTags fills notes.searchTags with one entry per course and per path level, each
 * holding a list_index array of 1-based positions into noteList, and adds a display entry per key
 * to notes.searchTagsList. setFilter picks a key. getCount, getView, getNote and removeItem then
 * turn a visible row number into a noteList index through that key's list_index, and use the row
 * number itself when the key has no entry. reload and sortListDate replace or reorder noteList,
 * which moves the notes that list_index positions point at, so filtered rows stay right only after
 * setFilterTags runs again.
 */
package com.altelin.ignitor.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.R;
import com.altelin.ignitor.data.Notes;
import com.altelin.ui.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesAdapter extends ArrayAdapter<com.altelin.ignitor.data.Note> {
	private ArrayList<com.altelin.ignitor.data.Note> noteList = null;
	private Notes notes = null;
	private Context mContext = null;
	
	/**
	 * Day/month/year pattern for the row date. SimpleDateFormat.format accepts a Number as epoch
	 * milliseconds, so getView formats the note's updation date directly.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
    /**
     * Holds noteList indices, not visible row numbers, of rows whose checkbox shows as checked.
     * getView reads it each time a row is bound, so checked state survives row reuse.
     */
    public ArrayList<Integer> notesContextSelection = new ArrayList<Integer>();
	
	/**
	 * Orders notes by book name, and within one book by updation date. The date order is ascending
	 * when order is inc in any letter case and descending for any other string. Names equal
	 * ignoring case count as one book, but different names are ordered by case-sensitive
	 * compareTo. Example: with inc, two notes of one book dated 200 and 100 compare as 1, so 100
	 * comes first. With dec the result is -1, so 200 comes first.
	 */
	public class SortDate<Note> implements Comparator<com.altelin.ignitor.data.Note> {
		String order = "inc";

		public SortDate(String order) {
			this.order = order;
		}

		@Override
		public int compare(com.altelin.ignitor.data.Note object1, com.altelin.ignitor.data.Note object2) {
			if (((com.altelin.ignitor.data.Note) object1).getBookName().equalsIgnoreCase(((com.altelin.ignitor.data.Note) object2).getBookName())){
				if(order.equalsIgnoreCase("inc")){					
					if( object1.getUpdationDate() == object2.getUpdationDate()){
						return 0;
					}else if(object1.getUpdationDate() > object2.getUpdationDate()){
						return 1;
					}
					
					return -1;
				}
				if( object2.getUpdationDate() == object1.getUpdationDate()){
					return 0;
				}else if(object2.getUpdationDate() > object1.getUpdationDate()){
					return 1;
				}
				
				return -1;
				
				}
			return object1.getBookName().compareTo(object2.getBookName());
		}
	}   ;
	private HashMap<String, ArrayList<Integer>> percentageMap = new HashMap<String, ArrayList<Integer>>();
	
	public void calculatePercentageAnnotations(){
		for (com.altelin.ignitor.data.Note note : noteList) {
			String key = note.getContentURI()+"####"+note.getPage_no();
			ArrayList<Integer> pgArr = null;
			if(percentageMap.containsKey(key))
				pgArr = percentageMap.get(key);
			else
				pgArr = new ArrayList<Integer>();
			for (Integer integer : pgArr) {
				integer.intValue();
			}
		}

	}
	
	/**
	 * Key into notes.searchTags. The empty default makes getCount use the whole noteList.
	 */
	private String filter = "";

	/**
	 * Supplied by the owner. getView attaches it to a row's checkbox only after restoring that
	 * row's checked state.
	 */
	private CompoundButton.OnCheckedChangeListener checkboxListener = null;

    /**
     * getCount and getItem are overridden to read noteList, so later changes to noteList by reload
     * decide the rows, not the list handed to ArrayAdapter here.
     */
    public NotesAdapter(Context context, int resource, int textViewResourceId, Notes notes, CompoundButton.OnCheckedChangeListener ocl) {
        super(context, resource, textViewResourceId, notes.getBookMarks());
        this.notes = notes;
		this.mContext = context;
		this.noteList = (ArrayList<com.altelin.ignitor.data.Note>) notes.getBookMarks();
		this.checkboxListener = ocl;
    }

	/**
	 * Leaves notes and noteList null, so getCount returns 0 and getItem returns null.
	 */
	public NotesAdapter(Context context, int resource) {
        super(context, resource);
	}

	public NotesAdapter(Context context, int resource, Notes notes) {
        this(context, resource);
        this.notes = notes;
		this.mContext = context;
		this.noteList = (ArrayList<com.altelin.ignitor.data.Note>) notes.getBookMarks();
	}

	/**
	 * Maps a visible row to its note the same way getView does. Example: a current filter whose
	 * list_index is [4, 7] turns position 1 into noteList index 7 - 1 = 6. If the lookup throws,
	 * the unmapped position is used.
	 */
	public com.altelin.ignitor.data.Note getNote(int position) {
		JSONObject tags =notes.searchTags.get(filter);
		if (tags != null) {
			try {
				position = tags.getJSONArray("list_index").getInt(position)-1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// ArrayAdapter builds or reuses the row from the constructor's layout resource. The
		// inflate below runs only if it returns null.
		View view = super.getView(position, convertView, parent);
		if (view == null) {			
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.ignitor_bookmark_view, parent, false);
		}
		// The noteList index for this row. It is also the checkbox tag and the value checked in
		// notesContextSelection, so the listener sees noteList indices, not row numbers.
		int index = position;
		JSONObject tags =notes.searchTags.get(filter);
        if (tags != null) {
            try {
                index = tags.getJSONArray("list_index").getInt(position)-1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		com.altelin.ignitor.data.Note note = getItem(index);
		if (note != null) {
			int type = note.getType();
			// Picks the icon by annotation type. Any type other than 0, 1, 2, 3 or 5 leaves the
			// icon as it already was in the view.
			switch (type) {
				case 0 :
					ImageView bookmarkIcon = (ImageView) view.findViewById(R.id.ignitor_bookmark_view_icon);
					bookmarkIcon.setImageResource(R.drawable.bookmark_icon);
					break;
				case 1 :
					bookmarkIcon = (ImageView) view.findViewById(R.id.ignitor_bookmark_view_icon);
					bookmarkIcon.setImageResource(R.drawable.text_highlighting);
					break;
				case 2 :
					bookmarkIcon = (ImageView) view.findViewById(R.id.ignitor_bookmark_view_icon);
					bookmarkIcon.setImageResource(R.drawable.text_strikethrough);
					break;
				case 3 :
					bookmarkIcon = (ImageView) view.findViewById(R.id.ignitor_bookmark_view_icon);
					bookmarkIcon.setImageResource(R.drawable.text_underlining);
					break;
				case 5 :
					bookmarkIcon = (ImageView) view.findViewById(R.id.ignitor_bookmark_view_icon);
					bookmarkIcon.setImageResource(R.drawable.childish_note);
					break;
			}
			
			TextView bookName = (TextView) view.findViewById(R.id.ignitor_bookmark_view_bookname);
			bookName.setText(note.getBookName());
			
			TextView chapterName = (TextView) view.findViewById(R.id.ignitor_bookmark_view_chaptername);
			chapterName.setText(note.getSectionName());
			
			TextView dateCreated = (TextView) view.findViewById(R.id.ignitor_bookmark_view_datecreated);
			dateCreated.setText(sdf.format(note.getUpdationDate()));
			
			TextView text = (TextView) view.findViewById(R.id.ignitor_bookmark_view_text);
			text.setText(note.getText());
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.ignitor_bookmark_view_checkbox);
    	// The listener is detached before setChecked, so restoring a reused row's state does not
    	// reach checkboxListener as if the user had tapped it.
    	checkBox.setOnCheckedChangeListener(null);
    	if (notesContextSelection.contains(index)) {
    		checkBox.setChecked(true);
    	} else {
    		checkBox.setChecked(false);
    	}
    	
    	checkBox.setTag(index);
		checkBox.setFocusable(false);
		checkBox.setOnCheckedChangeListener(checkboxListener);
		checkBox.setTag(index);
		
    	return view;
	}

	@Override
	public int getCount() {
		// Null only after the two-argument constructor.
		if(noteList == null){
			return 0;
		}
		// A non-empty filter that has an entry counts its list_index positions. A filter with no
		// entry, or a JSON failure, falls back to the whole list.
		if(filter != null && !filter.isEmpty()){
			JSONObject tags =notes.searchTags.get(filter);
			if (tags != null) {
				try {
					return tags.getJSONArray("list_index").length();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
		return noteList.size();
	}

	@Override
	public com.altelin.ignitor.data.Note getItem(int position) {
		// Reads noteList rather than ArrayAdapter's list, so reload changes what every position
		// returns.
		if(noteList == null ) {
			return null;
		}
		return noteList.get(position);
	}

	/**
	 * Sorts noteList in place with SortDate. list_index positions built earlier by setFilterTags
	 * are not updated.
	 */
	public void sortListDate(String order) {
		Collections.sort(noteList, new SortDate(order));
	}

	/**
	 * A non-empty name keeps only the notes of the current noteList whose book name matches
	 * ignoring case, then sorts them by ascending date. Two calls with different names therefore
	 * end with an empty list, because the second call filters the first result. A null or empty
	 * name restores the full list from notes.getBookMarks().
	 */
	public void reload(String bookName) {
		if (bookName != null && !bookName.isEmpty()) {
			ArrayList<com.altelin.ignitor.data.Note> nList = new ArrayList<com.altelin.ignitor.data.Note>();

			for (com.altelin.ignitor.data.Note note : noteList) {
				if (note.getBookName().equalsIgnoreCase(bookName)) {
					nList.add(note);
				}
			}
			noteList = nList;
			sortListDate("inc");
		} else {
			noteList = (ArrayList<com.altelin.ignitor.data.Note>) notes.getBookMarks();
		}

	}

	/**
	 * Only stores the key and logs its list_index. Nothing here calls notifyDataSetChanged, so
	 * rows change only when the list view next queries the adapter.
	 */
	public void setFilter(String filter){
		this.filter = filter;
		JSONObject tags =notes.searchTags.get(this.filter);
		if(tags != null){
			try {			
				Log.e("filter", "---------------------------==================" + tags.getJSONArray("list_index"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		Log.e("NA", "filterr---------------------" + this.filter);
	}

    /**
     * Removes the note at the noteList index that row page maps to, as in getNote. list_index
     * positions are not shifted, so entries past the removed note then refer to the note after
     * their own until setFilterTags rebuilds them.
     */
    public com.altelin.ignitor.data.Note removeItem(Integer page) {
        int index = page;
        JSONObject tags = notes.searchTags.get(filter);
        if (tags != null) {
            try {
                index = tags.getJSONArray("list_index").getInt(page)-1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return noteList.remove(index);
    }

    /**
     * Rebuilds every filter key from scratch: first one course key per matching content entry,
     * then keys for each note's path levels. The All Subjects display entry is added first and
     * gets no searchTags entry. Its contenturi therefore finds nothing if used as the filter, and
     * every note is shown.
     */
    public void setFilterTags() {
		notes.searchTags.clear();
		notes.searchTagsList.clear();
		try {
			JSONObject t = new JSONObject();
			t.put("name", "All Subjects");
			t.put("contenturi","All Books");
			notes.searchTagsList.add(t);
		}catch (Exception e){
			e.printStackTrace();
		}
		ContentResolver contentResolver = mContext.getContentResolver();
		try {
			// Selects uri and name of content entries whose uri starts with /Curriculum/Content/
			// and whose class is academic-class. The columns are read below by index 0 and 1 in
			// that order.
			Cursor contentCursor = contentResolver.query(ContentLogicalEntry.CONTENT_URI,
					new String[]{"uri", "name"}, "uri like ? and class=?", new String[]{"/Curriculum/Content/%", "academic-class"}, null);

			if (contentCursor != null) {
				if(contentCursor.moveToFirst()){
					do {
						String contentUri = contentCursor.getString(0);
						String contentName = contentCursor.getString(1);
						// Repeated uris from the cursor are skipped, so each course key appears
						// once in searchTags and searchTagsList. coursesList is not cleared above
						// and keeps courses from earlier calls.
						if (!notes.searchTags.containsKey(contentUri)) {
							if(!notes.coursesList.contains(contentUri))
								notes.coursesList.add(contentUri);
							JSONObject t = new JSONObject();
							t.put("name", contentName);
							t.put("list_index", new JSONArray());
							notes.searchTags.put(contentUri, t);

							JSONObject t1 = new JSONObject();
							t1.put("name", contentName);
							t1.put("contenturi", contentUri);
							notes.searchTagsList.add(t1);
						}
					} while (contentCursor.moveToNext());
				}
				contentCursor.close();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		// Each note has its own try, so an exception skips only that note and later notes are
		// still tagged.
			// list_index entries are 1-based positions in noteList
			for (int k = 1; k <= noteList.size(); k++) {
			try {
				com.altelin.ignitor.data.Note note = noteList.get(k - 1);
				Log.e("filter tags Note", "================::::::::::::::::::::" + note.getText());
				String contenturi = note.getContentURI();
				String tag = "";
				// The first course uri contained in the note's uri gets k and is stripped together
				// with its trailing slash, so the split below sees only the path under the course.
				// Example: course C and note uri C/a/b/c/d leave a/b/c/d, which gives keys C/a,
				// C/a/b and C/a/b/c. Segment d is beyond the three-level limit.
				for (int i = 0; i < notes.coursesList.size(); i++) {
					String course = notes.coursesList.get(i);
					if (contenturi.contains(course)) {
						tag = course;
						contenturi = contenturi.replace(tag + "/", "");
						notes.searchTags.get(tag).getJSONArray("list_index").put(k);
						break;
					}
				}
				// Without a course match, tag starts empty and the whole uri is split. A leading
				// slash yields an empty first segment, so /p/q gives keys /, //p and //p/q. A new
				// key starts with list_index [k]; an existing key just gets k appended.
				String arr[] = contenturi.split("/");
				for (int i = 0; i < (arr.length > 3 ? 3 : arr.length); i++) {
					tag = tag + "/" + arr[i];
					if (!notes.searchTags.containsKey(tag)) {
						JSONObject t = new JSONObject();
						t.put("name", arr[i]);
						JSONArray a = new JSONArray();
						a.put(k);
						t.put("list_index", a);
						notes.searchTags.put(tag, t);
						JSONObject t1 = new JSONObject();
						t1.put("name", arr[i]);
						t1.put("contenturi", tag);
						notes.searchTagsList.add(t1);
					} else {
						notes.searchTags.get(tag).getJSONArray("list_index").put(k);
					}
				}
			} catch (Exception e){
				Log.e("", "Failed to get annotations");
			}
			}
		for (JSONObject tag1 : notes.searchTagsList){
			Log.e("filter tags", "==========================================" + tag1);
		}
	}

}
