/*
 * Builds CFI metadata for EPUB books on a background thread, smallest file first, and marks each
 * book readable in the catalog after its build. The whole feature is gated on
 * EConstants.SHOW_TAG_NUMBER. When that is off, nothing runs and every book counts as processed. A
 * book counts as processed once a matching name_metadata.json exists among the app's private
 * files, which is the file CfiManager writes.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.content.Context;

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookIconManager;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class BookPreProcessor {
    private String TAG = "BookPreprocessor";
    private Context mContext;
    /**
     * Read and set only under this object's monitor, so two threads cannot both start a run.
     */
    private boolean isBookPreProcessRunning = false;
    private Set<String> mBooksList;

    public BookPreProcessor(Context context) {
        this.mContext = context;
    }

    public void setBooksList(Set<String> bookslist) {
        this.mBooksList = bookslist;
    }


    public void preProcessBooksList(Set<String> bookslist) {
        if (!EConstants.SHOW_TAG_NUMBER) {
            return;
        }
        setBooksList(bookslist);
        Thread cfibookthread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one run at a time: a thread started while another is running exits here
                // without processing anything.
                synchronized (BookPreProcessor.this) {
                    if (isBookPreProcessRunning) {
                        return;
                    }
                    isBookPreProcessRunning = true;
                }
                List<String> booksList = getUnProcessedBooksList();
                if (booksList.size() > 0) {
                    for (String bookPath : booksList) {
                        if (!bookPath.endsWith(".epub")) {
                            continue;
                        }
                        // Failures are handled per book. The exception is printed, the loop moves
                        // on, and a book left without metadata is picked up again on a later call.
                        try {
                            CfiManager mCfiManager = new CfiManager(bookPath, mContext);
                            Log.d(TAG, "begin" + "-" + bookPath);
                            mCfiManager.buildCfiJsonAndSave();
                            Log.d(TAG, "done" + "-" + bookPath);
                            enableBookForReading(bookPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                synchronized (BookPreProcessor.this) {
                    isBookPreProcessRunning = false;
                }
            }
        });

        cfibookthread.start();
    }


    private void enableBookForReading(String bookPath) {
        Map<String, BookIconInfo> bookIconInfoMap = CatalogManager.getInstance().getBookIconsInfo();
        // The catalog map is keyed by bare file name, so the lookup drops the directory part of
        // the path.
        File bookFile = new File(bookPath);
        BookIconInfo bookInfo = bookIconInfoMap.get(bookFile.getName());
        bookInfo.setBookReadable(true);

        BookIconManager.getInstance().updateBookIcon(bookInfo);
    }

    public List<String> getUnProcessedBooksList() {
        // TreeMap keys sort ascending, so the returned list runs from the smallest file to the
        // largest.
        List<String> booksList = new ArrayList<>();
        Map<Long, String> booksSizeMap = new TreeMap<>();
        for (String book : mBooksList) {
            if (!isBookPreProcessed(book)) {
                // Books are ordered by size; equal sizes get the next free key
                long size = new File(book).length();
                // For example, two 1000-byte books get keys 1000 and 1001. A third book of 1001
                // bytes then moves on to 1002, so no book is dropped.
                while (booksSizeMap.containsKey(size)) {
                    size += 1;
                }
                booksSizeMap.put(size, book);
            }
        }

        Set<Long> sizeSet = booksSizeMap.keySet();
        for (Long key : sizeSet) {
            booksList.add(booksSizeMap.get(key));
        }
        return booksList;
    }

    public boolean isBookPreProcessed(String bookPath) {
        if (!EConstants.SHOW_TAG_NUMBER) {
            return true;
        }
        if (!bookPath.endsWith(".epub"))
            return true;

        // fileList() names the app's private files, the same place CfiManager saves to, so the
        // check matches by name without opening anything.
        List<String> list = Arrays.asList(mContext.fileList());
        String fileName = FileUtils.getNameWithoutExtension(bookPath);
        if (bookPath.endsWith(".epub") && list.contains(fileName + "_metadata.json")) {
            return true;
        }
        if (!bookPath.endsWith(".epub")) {
            return true;
        }
        return false;
    }
}
