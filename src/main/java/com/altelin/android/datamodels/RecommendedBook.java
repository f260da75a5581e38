package com.altelin.android.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended book with the chapters recommended in it.
 */
public class RecommendedBook {

    public String bookId;

    public List<ChapterInfo> chaptersInfo = new ArrayList<ChapterInfo>();

    public class ChapterInfo {
        public String displayName;
        public String guid;
    }
}
