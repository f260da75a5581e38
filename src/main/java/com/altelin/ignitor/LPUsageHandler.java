/*
 * Keeps reading-progress records for each chapter merged into one logical page. The constructor
 * loads the stored usage entry for each chapter, or builds a new one, and pairs it with a
 * milestone session. addMileStone then records visited pages into the sessions of matching
 * chapters, and updateUsageAsync writes every entry back on a background thread. The sessions live
 * in mChapterList between these calls, so milestones pile up until the next save.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.os.AsyncTask;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.android.lib.utils.Log;
import com.altelin.livepage.utils.Chapter;

import java.util.ArrayList;
import java.util.List;

public class LPUsageHandler {

    private static final String TAG = "LPUsageHandler";

    /**
     * Holds one entry per merged chapter, in the order of mLogicalPage.mergedChapters, and is
     * filled once by the constructor.
     */
    private List<ChapterUsage> mChapterList = new ArrayList<>();
    private final VirtualBook.LogicalPage mLogicalPage;
    private final Activity mActivity;

    /**
     * Groups the stored usage record, the milestone session being added to, and the chapter whose
     * page range selects which milestones belong here.
     */
    private class ChapterUsage {
        public ProductiveUsageEntry usage;
        public Session session;
        public Chapter chapter;

        public ChapterUsage(ProductiveUsageEntry usage, Session session, Chapter chapter) {
            this.usage = usage;
            this.session = session;
            this.chapter = chapter;
        }
    }

    public LPUsageHandler(VirtualBook.LogicalPage logicalPage, Activity activity) {
        mLogicalPage = logicalPage;
        mActivity = activity;

        initializeChapterUsages();
    }

    private void initializeChapterUsages() {
        for (Chapter chapter : mLogicalPage.mergedChapters) {
            ProductiveUsageEntry usage = ProductiveUsageEntry.getProductiveUsage(mActivity, chapter.getLogicalPath(),
                    AltelinCatalog.getinstance().getCurrentBook().getBookId());

            Session session;
            if (usage == null) {
                usage = new ProductiveUsageEntry(mActivity);
                usage.uri = chapter.getLogicalPath();
                // For a new entry, duration is the chapter's page count, both ends counted: pages
                // 5 to 9 give 9 - 5 + 1 = 5.
                usage.duration = chapter.getEndPage() - chapter.getStartPage() + 1;
                usage.book_id = AltelinCatalog.getinstance().getCurrentBook().getBookId();
                session = new Session();
            } else {
                // For an existing entry the stored milestone session is reused, so new milestones
                // are added to what was saved before; only a missing one is replaced by an empty
                // session.
                session = usage.getMileStone();
                if (session == null) {
                    session = new Session();
                }
            }

            ChapterUsage chapterUsage = new ChapterUsage(usage, session, chapter);
            mChapterList.add(chapterUsage);
        }
    }

    public void addMileStone(int pageNumber) {
        // Chapters are tested with the content page number, not the logical one passed in.
        int effectivePageNumber = mLogicalPage.getContentPageNumberFromLogical(pageNumber);
        for (ChapterUsage cu : mChapterList) {
            // Every chapter whose range holds the page gets the milestone, so a page shared by two
            // merged chapters is recorded twice.
            if (cu.chapter.isPageInChapter(effectivePageNumber)) {
                cu.session.addMileStone((long) effectivePageNumber);
            }
        }
    }

    private void updateUsage() {
        for (ChapterUsage cu : mChapterList) {
            // A failure is logged and the loop goes on, so one bad chapter does not stop the
            // others from being saved.
            try {
                cu.usage.updateProductiveUsage(mActivity, cu.session, AltelinCatalog.getinstance().getCurrentBook().getBookId());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Usages not udpdated - " + cu.chapter.getLogicalPath());
            }
        }
    }

    public void updateUsageAsync() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                updateUsage();
                return null;
            }
        }.execute();
    }
}
