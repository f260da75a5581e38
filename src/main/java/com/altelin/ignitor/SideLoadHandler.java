/*
 * Registers side-loaded books: each details file in the power chip folder is matched against a
 * book folder, then stored through BookDetailsManager, which updates or inserts it by book id. A
 * static course list is also held here and shared by every caller through its getter and setter;
 * an instance only keeps a context.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.util.Log;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.lib.pojos.BookEntry;
import com.altelin.android.lib.utils.BookReader;
import com.altelin.android.lib.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class SideLoadHandler {

    private static final String TAG = "SIDELOADING";

    /**
     * Static, so one list is shared across the process; the setter replaces the reference itself.
     */
    private static ArrayList<AltelinCourse> courseListInfo = new ArrayList<>();
    private final Context mContext;

    public static ArrayList<AltelinCourse> getCourseListInfo() {
        return courseListInfo;
    }

    public static void setCourseListInfo(ArrayList<AltelinCourse> courseListInfo) {
        SideLoadHandler.courseListInfo = courseListInfo;
    }

    public SideLoadHandler(Context context) {
        this.mContext = context;
    }

    /**
     * Books side-loaded on the SD card: each {@code <book id>_details.json} in the power chip folder
     * whose book is present in the books folder has its details stored like a synced book's.
     */
    public static void readBookDetailsFromSDcard(Context context){
        // listFiles returns null when the folder is missing or cannot be read, handled below.
        File[] detailsFiles = new File(Constants.getPowerChipLocation()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix match ignores case; because the suffix keeps the same length, the cut
                // below still works.
                return name.toLowerCase().endsWith("_details.json");
            }
        });
        if (detailsFiles == null)
            return;
        for (File detailsFile : detailsFiles) {
            String name = detailsFile.getName();
            // For example, abc_details.json gives abc, which is the folder name looked up under
            // books.
            String bookName = name.substring(0, name.length() - "_details.json".length());
            if (!doesBookExists(bookName)) {
                Log.d(TAG, "No book folder for " + name);
                continue;
            }
            BookEntry bookEntry = BookReader.getBookFromJsonString(FileUtils.getFileData(detailsFile));
            // Files that cannot be parsed are skipped.
            if (bookEntry == null)
                continue;
            // Books already assigned are updated, so a rerun goes through update instead of
            // insert.
            if (BookDetailsManager.isBookAssigned(context, bookEntry.bookId))
                BookDetailsManager.updateBookDetails(bookEntry, context);
            else
                BookDetailsManager.insertBookDetails(bookEntry, context);
        }
    }

    private static boolean doesBookExists(String bookName) {
        if (new File("/data/data/com.schand.mystudygear/books/" + bookName).exists())
            return true;
        else
            return false;
    }
}
