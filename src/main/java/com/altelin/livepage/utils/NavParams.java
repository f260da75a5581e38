/*
 * Mutable holder for navigation arguments: frame number, offset, chapter, topic, an int zero flag,
 * launch file path, end page and a by-topic flag, all public fields set by the constructors.
 */
package com.altelin.livepage.utils;

public class NavParams {

    public int frameNumber;
    public int offset;
    public int hasZero;
    public Chapter mChapter;
    public Topic mTopic;
    public String mLaunchFilePath;
    public boolean byTopic;
    public int  endPage;

    /**
     * Delegates to the full constructor, so callers that omit the last two arguments get endPage
     * -1 and byTopic false.
     */
    public NavParams(int mUrlParam,
                     int mUrlOffset,
                     Chapter mChapter,
                     Topic mTopic,
                     int hasZero,
                     String mLaunchFilePath) {
        this(mUrlParam,
                mUrlOffset,
                mChapter,
                mTopic,
                hasZero,
                mLaunchFilePath,
                -1,
                false);
    }

    public NavParams(int mUrlParam,
                     int mUrlOffset,
                     Chapter mChapter,
                     Topic mTopic,
                     int hasZero,
                     String mLaunchFilePath,
                     int endPage,
                     boolean byTopic) {
        // frameNumber takes the value passed as mUrlParam, and offset takes mUrlOffset.
        this.frameNumber =  mUrlParam;
        this.offset = mUrlOffset;
        this.mChapter = mChapter;
        this.mTopic = mTopic;
        this.hasZero = hasZero;
        this.mLaunchFilePath = mLaunchFilePath;
        this.endPage = endPage;
        this.byTopic = byTopic;
    }
}
