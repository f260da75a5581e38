/*
 * Builds a course from either an explicit list of book ids with a location map, or a JSON course
 * file whose ids are resolved to directories under a fixed books root. When
 * Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, isValidBook limits both paths to ids in validBooks.
 * buildAltelinCourse must run next: it turns each id into an AltelinBook, fills in new-content
 * counts and the assessment flag from content providers, and registers the book in the id, index
 * and academic-class maps. Until that call, every book lookup returns nothing.
 */
package com.altelin.android.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;
import com.resources.msgresources.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A named set of book ids and where each book lives on disk. buildAltelinCourse fills the lookups
 * by id, by list position and by academic class.
 */
public class AltelinCourse {


    public static final String COURSE_NAME_ALL_BOOKS = "All Books";

    private String courseName;

    /**
     * Set only through setBookCount; addBookIids appends without changing it.
     */
    private int size;

    /**
     * Stays null until a constructor assigns it, and parseBooks writes into it, so it must be
     * created first.
     */
    private ArrayList<String> bookList = null;

    /**
     * Maps book id to book directory; the first constructor keeps the caller's map reference and
     * does not filter it by validity.
     */
    private HashMap<String,String> bookLocationMap = null;
    
    private ArrayList<String> bookNames;
    
    public ArrayList<String> getBookNames() {
		return bookNames;
	}

	public void setBookNames(ArrayList<String> bookNames) {
		this.bookNames = bookNames;
	}

	/**
	 * A repeated id replaces the earlier entry here, while bookMapByIndex keeps both under
	 * separate indexes.
	 */
	private HashMap<String,AltelinBook> bookMapById = new HashMap<String,AltelinBook>();

    private HashMap<Integer,AltelinBook> bookMapByIndex = new HashMap<Integer,AltelinBook>();

    /**
     * Holds an update timestamp per book id; buildAltelinCourse calls get on it, so it must be
     * non-null by then.
     */
    private HashMap<String,String> bookUpdateinfo;

    /**
     * Creates an empty map on first use, so callers can add entries to the returned map directly.
     */
    public HashMap<String, String> getBookUpdateInfoMap() {
        if (bookUpdateinfo == null) {
            bookUpdateinfo = new HashMap<String, String>();
        }
        return bookUpdateinfo;
    }

    public void setBookUpdateinfo(final HashMap<String, String> bookUpdateinfo) {
        this.bookUpdateinfo = bookUpdateinfo;
    }

    private String courseAbsoluteLocation = null;
    /**
     * Read only when Constants.CHIP_TYPE_OPEN_ENCRYPTED is true, and must be non-null in that
     * case.
     */
    private List<String> validBooks;

    /**
     * Keyed by academic class; each list keeps books in the order addBooksInBookMap received them.
     */
    public HashMap<String, List<AltelinBook>> gradeMapByIndex = new HashMap<String, List<AltelinBook>>();
    
	
    /**
     * Catalog singleton whose current book checkForAssessments sets before it queries.
     */
    private AltelinCatalog ec = AltelinCatalog.getinstance();


    /**
     * Only the first size entries of bookIds are read, so size must not exceed its length. A
     * repeated id keeps its first path unless that path no longer exists on disk, in which case
     * the later path wins.
     */
    private void parseBooks(ArrayList<String> bookIds,int size,String contentPath){

        for(int i=0;i<size;i++){
            File f = new File(contentPath + "/" + bookIds.get(i));
            String path = f.getPath();

            // Invalid ids are skipped entirely, so they get neither a list entry nor a location.
            if(isValidBook(bookIds.get(i))) {


                String bookName = bookIds.get(i);
                if (!bookList.contains(bookName)) {
                    bookList.add(bookName);
                    bookLocationMap.put(bookIds.get(i), path);
                } else {
                    // Example: ids [a, a] with paths P1 and P2. If P1 still exists it is kept; if
                    // not, a maps to P2. Either way a appears once in bookList.
                    String oldBookPath = bookLocationMap.get(bookName);
                    File file = new File(oldBookPath);

                    if (!file.exists()) {
                        bookLocationMap.put(bookName, path);
                    }
                }
            }

        }


    }


    /**
     * Returns true for every id when the flag is off; otherwise the result is membership in
     * validBooks.
     */
    private boolean isValidBook(String book){
        if(Constants.CHIP_TYPE_OPEN_ENCRYPTED){
            if(validBooks.contains(book))
                return true;
            else
                return false;
        }else{
            return true;
        }

    }



    /**
     * Keeps only valid ids, in their given order and with duplicates, and sets the count to the
     * filtered size. The setBookList and setBookLocationMap calls reassign values already stored.
     */
    public AltelinCourse(String courseName, ArrayList<String> bookList, HashMap<String,String> bookLocationMap, List<String> validBooks, HashMap<String, String> bookUpdateinfo) {
        this.bookUpdateinfo = bookUpdateinfo;
        this.bookList = new ArrayList<String>();
        this.validBooks = validBooks;
        for (String bookId : bookList) {
            if (isValidBook(bookId))
                this.bookList.add(bookId);
        }
        this.bookLocationMap = bookLocationMap;
        setCourseName(courseName);
        setBookList(this.bookList);
        setBookLocationMap(this.bookLocationMap);
        if (this.bookList != null)
            setBookCount(this.bookList.size());
        else setBookCount(0);
    }




    /**
     * If courseAbsoluteLocation is null, bookList and bookLocationMap stay null and the count
     * stays 0.
     */
    public AltelinCourse(String courseAbsoluteLocation, ArrayList<String> validBooks, HashMap<String, String> bookUpdateinfo){

        if(courseAbsoluteLocation != null) {
            this.bookUpdateinfo = bookUpdateinfo;
            this.courseAbsoluteLocation = courseAbsoluteLocation;
            this.validBooks = validBooks;

            // An unreadable or missing file yields an empty string, which skips parsing and leaves
            // the lists null.
            String courseFileData = getJsonString(courseAbsoluteLocation);
            if (!TextUtils.isEmpty(courseFileData)) {

                // The parsed instance is used only for its course name and id list.
                AltelinCourse course = new Gson().fromJson(courseFileData , AltelinCourse.class);

                setCourseName(course.getCourseName());
                ArrayList<String> bookNames = course.getBookList();
                if(bookNames != null) {
                    int numOfBooks = bookNames.size();

                    bookList = new ArrayList<String>();


                    bookLocationMap = new HashMap<String, String>();

                    // Ids are resolved against the fixed books root, not against the course file's
                    // directory.
                    parseBooks(bookNames, numOfBooks, "/data/data/com.schand.mystudygear/books/");

                    // Counts entries after filtering and removing duplicates. For example, valid
                    // ids [a, b, a] give bookList [a, b] and a count of 2.
                    setBookCount(bookList.size());

                    setBookList(bookList);
                    setBookLocationMap(bookLocationMap);
                }else
                    setBookCount(0);
            }


        }
    }

    /**
     * Builds an AltelinBook for each id of the given course, in list order, and registers it under
     * consecutive indexes from 0. Update times, and the path checked in checkForAssessments, come
     * from this instance rather than from course.
     */
    public  AltelinCourse  buildAltelinCourse(AltelinCourse course){
        // Reads the other course's fields directly, so its list and map must be filled before this
        // call.
        List<String> bookList =course.bookList;
        HashMap<String ,String> bookMap=course.bookLocationMap;
        if(bookList!=null && bookMap!=null){
            AltelinBook eb ;
            int i=0;
            int index= 0;

            while(i<bookList.size()) {
                String bookName = bookList.get(i);
                String bookPath = bookMap.get(bookName);
                File bookPackageFile = new File(bookPath+"/bookpackage.json");
                // With a package file, the book is built from it and gets two timestamps: the
                // local one from updateinfo.txt and the one held in bookUpdateinfo. Otherwise it
                // is built from its id and the name from the book-details provider, which may be
                // null.
                if(bookPackageFile.exists()) {
                    eb = new AltelinBook(IgnitorApplication.getContext(),bookPath+"/bookpackage.json");
                    String timeStamp = FileUtils.getFileData(bookPath+"/updateinfo.txt");

                    String altelinTimeStamp = bookUpdateinfo.get(bookName);

                    eb.setInfoTimeStamp(timeStamp);
                    eb.setInfoUpdatedTimeStamp(altelinTimeStamp);

                }else {
                    eb = new AltelinBook(IgnitorApplication.getContext(),bookName, getBooKName(bookName));
                }

                eb = checkBookHasNewContent(eb);
                // The path is set after checkBookHasNewContent and before checkForAssessments,
                // whose early return depends on the same location map.
                eb.setBookFilePath(bookPath);
                checkForAssessments(IgnitorApplication.getContext(), eb);

                // Indexes run from 0 in list order, so index always equals i here.
                course.addBooksInBookMap(index, eb);

                i++;
                index++;
            }

        }

        return course;
    }

    /**
     * Returns the name column of the first book-details row for the current user's id and this
     * book id. Returns null when there is no row or a SQLException is caught.
     */
    private String getBooKName(String bookId) {
        String ID = DeviceUtils.getAltelinID(IgnitorApplication.getContext(), "Course Screen Activity");
        Cursor cursor = null;
        try {
            cursor = IgnitorApplication.getContext().getContentResolver().query(BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, "user_id LIKE ? and book_id LIKE ?", new String[]{ID,bookId}, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndex("name"));

        } catch (SQLException sqle) {
            Log.e("Course Screen Activity", sqle.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Counts rows whose is_new_content is "true" for this book. Example: a non-assessment row, an
     * assessment-practice-tests row and an assessment-insti-tests row give 2 new content and 2 new
     * assessment content. After a SQLException the flags are left as they were.
     */
    private AltelinBook checkBookHasNewContent(final AltelinBook eb) {
        Cursor cursor = null;
        try {
            cursor = IgnitorApplication.getContext().getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection,  "is_new_content LIKE ? and book_id LIKE ?  ", new String[] { "true", eb.getBookId() }, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                int noContent = 0;
                int noAssessmentContent = 0;
                while(!cursor.isAfterLast()){
                    if(cursor.getString(cursor.getColumnIndex("is_assessment")).equalsIgnoreCase("true")){
                        eb.setHasNewAssessmentContent(true);
                        noAssessmentContent++;

                        // Practice and subjective tests also count as new content
                        if (cursor.getString(cursor.getColumnIndex
                                ("class")).equalsIgnoreCase("assessment-practice-tests") || cursor.getString(cursor.getColumnIndex
                                ("class")).equalsIgnoreCase("assessment-subjective-test" ) ) {



                            eb.setHasNewContent(true);
                            noContent++;
                        }
                    }else {
                        eb.setHasNewContent(true);
                        noContent++;
                    }
                    cursor.moveToNext();
                }
                eb.setNoOfNewContent(noContent);
                eb.setNoOfNewAssessmentContent(noAssessmentContent);
            }
            else {
                // With no matching rows, all four new-content fields are reset, so stale values
                // from the book's construction do not remain.
                eb.setHasNewContent(false);
                eb.setNoOfNewContent(0);
                eb.setNoOfNewAssessmentContent(0);
                eb.setHasNewAssessmentContent(false);
            }

        } catch (SQLException sqle) {
            Log.e("Course Screen Activity Check Content", sqle.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return eb;
    }

    /**
     * The result is cached per book id in the ASSESSMENTS preferences as "true" or "false", and
     * the providers are queried only while no entry exists. If the book has no package file, the
     * method returns without setting the flag or the catalog's current book.
     */
    private void checkForAssessments(Context context, AltelinBook eb) {

        String bookId = eb.getBookId();
        SharedPreferences sp = context.getSharedPreferences("ASSESSMENTS", Context.MODE_PRIVATE);
        String hasAssessments = sp.getString(bookId, "");

        String bookLocationPath = bookLocationMap.get(eb.getBookId());
        File bookPackageFile = new File(bookLocationPath+"/bookpackage.json");
        if (!bookPackageFile.exists())
            return;

        ec.setCurrentBook(eb);
        if (hasAssessments.equals("")) {




            // The same filter on the three assessment classes, with the same arguments, is sent to
            // both the logical-entry and the dynamic-content providers. "limit 1" is enough
            // because only the existence of a row matters.
            String selection =  " class in ("+ String.format("'%s','%s','%s'","assessment-insti-tests", "assessment-practice-tests", "assessment-subjective-test" ) +
                    ") and lower(is_assessment)=? and book_id=? ";

            Cursor logicalCursor = null;
            Cursor dynamicCursor = null;
            try {
                logicalCursor = context.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, new String[] { "_id" }, selection, new String[] {"true" , eb.getBookId()}, " _id ASC limit 1");
                dynamicCursor = context.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, new String[] { "_id" }, selection, new String[] {"true" , eb.getBookId()}, " _id ASC limit 1");
                if ((logicalCursor != null && logicalCursor.getCount() > 0) || (dynamicCursor != null && dynamicCursor.getCount() > 0)) {
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString(bookId, "true");
                    spe.commit();
                }
                else {
                    SharedPreferences.Editor spe = sp.edit();
                    spe.putString(bookId, "false");
                    spe.commit();
                }

            } catch (Exception e) {
                // After an exception nothing is stored, so the next call queries again, and the
                // line below reads "" and sets false.
                e.printStackTrace();

            } finally {
                if (logicalCursor != null)
                    logicalCursor.close();
                if (dynamicCursor != null)
                    dynamicCursor.close();
            }
        }
        // Boolean.valueOf returns true only for "true", ignoring case, so an empty or missing
        // entry means false.
        eb.setHasAssessments(Boolean.valueOf(sp.getString(bookId, "")));

    }

    /**
     * Sizes the buffer from the file length and reads it with a single read call. A missing file
     * has length 0 and yields an empty string. The bytes are decoded with the platform default
     * charset.
     */
    private String getJsonString(String courseAbsoluteLocation) {
        File file = new File(courseAbsoluteLocation);

        byte[] content = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            in.read(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new String(content);
    }

    public String getCourseAbsoluteLocation() {
        return courseAbsoluteLocation;
    }

    /**
     * Appends with no validity check and no count update; it throws NullPointerException if
     * bookList is still null.
     */
    public void addBookIids(String biid){
        getBookList().add(biid);
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public ArrayList<String> getBookList() {
        return bookList;
    }

    public void setBookList(ArrayList<String> bookList) {
        this.bookList = bookList;
    }

    public int getBookCount() {
        return size;
    }

    public void setBookCount(int size) {
        this.size = size;
    }

    public HashMap<String, String> getBookLocationMap() {
        return bookLocationMap;
    }

    public void setBookLocationMap(HashMap<String, String> bookLocationMap) {
        this.bookLocationMap = bookLocationMap;
    }

    /**
     * Later books with the same academic class are appended to the existing list for that class,
     * including a null class, which HashMap allows as a key.
     */
    public void addBooksInBookMap(int index,AltelinBook eb){
        bookMapById.put(eb.getBookId(),eb);
        bookMapByIndex.put(index,eb);
        if(gradeMapByIndex.containsKey(eb.getAcademicClass())){
            gradeMapByIndex.get(eb.getAcademicClass()).add(eb);
        } else {
            List<AltelinBook> bookList = new ArrayList<AltelinBook>();
            bookList.add(eb);
            gradeMapByIndex.put(eb.getAcademicClass(),bookList);
        }
    }

    /**
     * In the MSG build, every call reorders the index map in place by each book's class position
     * in the grades resource array. Unknown classes sort last, and ties are broken by book id.
     * Example: with grades [6, 7], books X (class 7), Y (unknown) and Z (class 6) end up as Z, X,
     * Y. Books with equal rank and id collapse to one set entry, and indexes past the set's size
     * keep their previous books.
     */
    public HashMap<Integer,AltelinBook> getBookMapByIndex() {
        if (Constants.BUILD_NAME.equals(BuildName.MSG)) {
            final List<String> grades = Arrays.asList(IgnitorApplication.getInstance().getResources().getStringArray(R.array.grades));
            final Set<AltelinBook> tmpBookSet = new TreeSet<AltelinBook>(new Comparator<AltelinBook>(){
                @Override
                public int compare(AltelinBook lhs, AltelinBook rhs) {
                    int l = grades.indexOf(lhs.getAcademicClass());
                    int r = grades.indexOf(rhs.getAcademicClass());
                    if (l < 0) l = grades.size();
                    if (r < 0) r = grades.size();
                    if (l > -1 && r > -1) {
                        if (l == r) return lhs.getBookId().compareTo(rhs.getBookId());
                        else return l > r ? 1 : -1;
                    }
                    return 0;
                }
            });

            // Assumes the keys are exactly 0 to size-1, as buildAltelinCourse assigns them.
            for (int key=0; key < bookMapByIndex.size(); key++) {
                tmpBookSet.add(bookMapByIndex.get(key));
            }

            Iterator<AltelinBook> iterator = tmpBookSet.iterator();

            for (int k = 0; k < bookMapByIndex.size(); k++) {
                if (iterator.hasNext()) bookMapByIndex.put(k, iterator.next());
            }
        }
        return bookMapByIndex;
    }

    public AltelinBook getBookFromBookMapByIndex(int index){
        return bookMapByIndex.get(index);
    }


    public Collection<AltelinBook> getBooks() {
        return bookMapById.values();
    }

    public AltelinBook getBookById(String book) {
        return bookMapById.get(book);
    }
    
    /**
     * Ignores this instance and reads the catalog's current course, so the MSG reordering applies.
     * Matching books are renumbered from 0 in the order the values are iterated.
     */
    public HashMap<Integer, AltelinBook> getBooksWithAssesments() {
    	HashMap<Integer, AltelinBook> bookArrayAssessments = new HashMap<Integer, AltelinBook>();
    	int index = 0;
    	for(AltelinBook altelinBook: AltelinCatalog.getinstance().getCurrentCourse().getBookMapByIndex().values()){
    		if(altelinBook.hasAssessments){
    			bookArrayAssessments.put(index, altelinBook);
    			++index;
    		}
    	}
      return bookArrayAssessments;
    }

    public boolean containsBookWithId(String bookId) {
        return bookMapById.containsKey(bookId);
    }

}
