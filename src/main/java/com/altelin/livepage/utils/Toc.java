/*
 * Indexes chapters twice: mChapters maps logical path to chapter, and mIndexNameMap maps chapter
 * index to logical path, and addChapter fills both. Index lookups resolve the path first, then the
 * chapter. The next-chapter lookup reverse-searches a chapter's index and reads index plus one.
 * Page lookup scans for a live-page chapter on a given physical path that contains the page.
 */
package com.altelin.livepage.utils;

import com.altelin.android.constants.ContentConstant;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Toc {

    private HashMap<String,Chapter> mChapters;
    private HashMap<Integer,String> mIndexNameMap;

    public Toc() {
        mChapters = new HashMap<>();
        mIndexNameMap = new HashMap<>();
    }

    public Collection<Chapter> getChapters(){
        return mChapters.values();
    }

    public Chapter getChapterWithIndex(int index){
        // An unknown index gives a null path, and looking up null in mChapters returns null.
        return mChapters.get(mIndexNameMap.get(index));
    }

    public void addChapter(Chapter chapter){
        // A second chapter with the same logical path replaces the first in both maps.
        mChapters.put(chapter.getLogicalPath(), chapter);
        mIndexNameMap.put(chapter.getChapterIndex(),chapter.getLogicalPath());
    }

    public String getIDWithLogicalPageNumber(int pageNumber, final String physicalPath){
        // HashMap order is unspecified, so if several chapters match, which one wins is not fixed.
        for(Chapter mChapter:getChapters()){
            if(ContentConstant.ContentTypes.LIVE_PAGE.equals(mChapter.getContentType()) &&
                    mChapter.getPhysicalPath() != null &&
                    mChapter.getPhysicalPath().equals(physicalPath)  &&
                    mChapter.isPageInChapter(pageNumber)){
                return getIDWithChapter(mChapter);
            }
        }
        return null;
    }

    public Topic getTopicWithID(String ID){
        try{
            // The ID's parent path is the chapter key; an unknown chapter throws
            // NullPointerException here, which is caught and returns null.
            return mChapters.get(FileUtils.getParentPath(ID)).getTopicWithId(ID);
        }catch (Exception ex){
            return null;
        }
    }

    public String getIDWithChapter(Chapter mChapter){
        for (Map.Entry<String,Chapter> entry : mChapters.entrySet()) {
            // Uses a linear scan with identity comparison, so an equal but distinct Chapter is not
            // found.
            if(entry.getValue() == mChapter){
                return entry.getKey().toString();
            }
        }
        return null;
    }

    public Chapter getChapterWithID(String ID) {
        return mChapters.get(ID);
    }

    public VirtualContent getContentWithID(String ID){
        Chapter chapter =  getChapterWithID(ID);
        if(chapter == null){
            return getTopicWithID(ID);
        }
        return chapter;
    }

    private int getIndexWithChapter(Chapter chapter) {
        String chapterID = getIDWithChapter(chapter);
        for (Map.Entry<Integer, String> entry : mIndexNameMap.entrySet()) {
            if(chapterID == null ? entry.getValue() == null : chapterID.equals(entry.getValue())){
                return entry.getKey();
            }
        }
        // Returns 0 when no index matches, so an unknown chapter's next ID is read at index 1.
        return 0;
    }

    private String getNextChapterID(Chapter chapter) {
        int currentIndex = getIndexWithChapter(chapter) + 1;
        return mIndexNameMap.get(currentIndex);
    }

    // Returns the next chapter's ID only if it shares this chapter's physical path.
    public String getNextChapterIDOnEqualPDFPath(Chapter chapter) {
        String chapterID = getNextChapterID(chapter);
        Chapter nextChapter  = getChapterWithID(chapterID);
        // Two null physical paths count as equal; otherwise the paths must match by equals.
        if(nextChapter == null || (chapter.getPhysicalPath() == null ? nextChapter.getPhysicalPath() != null
                : !chapter.getPhysicalPath().equals(nextChapter.getPhysicalPath()))){
            return null;
        }else{
            return chapterID;
        }
    }
}
