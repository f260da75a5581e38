/*
 * Describes a chapter: its page range, offset, margins and a map of topics keyed by logical path.
 * Page and margin values come from a "key:value" string separated by commas, handed to parseParams
 * by the full constructor.
 */
package com.altelin.livepage.utils;

import com.altelin.android.constants.ContentConstant;

import java.util.Collection;
import java.util.HashMap;

public class Chapter extends VirtualContent implements ContentParameters {

	private int				mChapterIndex;
	private DisplayName		mChapterDisplayName	= null;

	/**
	 * Both stay 0 until parseParams sets them; a null parameter string sets only the start page,
	 * to 1.
	 */
	private int				mStartPageNumber	= 0;
	private int				mEngPageNumber		= 0;
	private boolean			isLicensed;
	private int				mChapterOffset		= 0;

	private HashMap<String, Topic> mTopics;
	public PageBorder		mPageBorder			= new PageBorder(0, 0, 0, 0);

	public Chapter() {
		mTopics = new HashMap<String, Topic>();
	}

	public Chapter(String mLogicalPath) {
		this.mTopics = new HashMap<String, Topic>();
		this.mLogicalPath = mLogicalPath;
	}

	public Chapter(String logicalPath, String src, String resource, String language, String author, String title, String rights, ContentConstant.ContentTypes contentType, long fileSize,
			String paraJsonString, String thumbNail, String displayName, int chapterId, String license, String drm, String playable, String preview, String mark, boolean downloaded) {
		super(logicalPath, src, resource, language, author, title, rights, contentType, fileSize, thumbNail, chapterId, license, drm, playable, preview, mark, downloaded);
		this.mChapterDisplayName = new DisplayName(displayName);
		this.mChapterIndex = chapterId;

		mStartPageNumber = 0;
		mEngPageNumber = 0;

		mChapterOffset = 0;

		mTopics = new HashMap<String, Topic>();

		// The border must exist before parseParams runs, because the margin keys write into its
		// fields.
		mPageBorder = new PageBorder(0, 0, 0, 0);
		parseParams(paraJsonString);

	}

	public int getChapterOffset() {
		return this.mChapterOffset;
	}

	public boolean isLicensed() {
		return this.isLicensed;
	}

	public int getChapterIndex() {
		return this.mChapterIndex;
	}

	public DisplayName getDisplayName() {
		return this.mChapterDisplayName;
	}

	public int getStartPage() {
		return this.mStartPageNumber;
	}

	public int getEndPage() {
		return this.mEngPageNumber;
	}

	public void setEndPage(int pageNo) {
		this.mEngPageNumber = pageNo;
	}

	public boolean isPageInChapter(int pageNumber) {
		// Inclusive at both ends: a chapter on pages 5 to 9 contains both 5 and 9.
		return ((mStartPageNumber <= pageNumber) && (mEngPageNumber >= pageNumber));
	}

	/**
	 * @return the mTopics
	 */
	public HashMap<String, Topic> getTopics() {

		return mTopics;
	}

	public Topic getTopicWithIndex(int index) {
		// Linear scan by play order; returns null when no topic has that index.
		Collection<Topic> topics  = mTopics.values();
		for (Topic topic : topics) {
			if (topic.getPlayOrder() == index) { return topic; }
		}
		return null;
	}

	public void add(Topic topic) {
		mTopics.put(topic.getLogicalPath(), topic);
	}

	public void addTopic(Topic topic) {
		// Keyed by logical path, so a topic with the same path replaces the earlier one; add
		// behaves the same.
		mTopics.put(topic.getLogicalPath(), topic);
	}

	@Override
	public void parseParams(String params) {
		String[] first_parts;
		if (params == null) {
			mStartPageNumber = 1;
			return;
		}
		first_parts = params.split(",");
		for (String part : first_parts) {
			String sub[];
			// Splits on every colon, so only the text before the second colon is used as the
			// value.
			sub = part.split(":");
			if ("page_start".equalsIgnoreCase(sub[0])) {
				try {
					mStartPageNumber = Integer.parseInt(sub[1]);
				}
				catch (Exception e) {
					// A bad or missing number resets page and offset values to 0, while a bad
					// margin keeps its previous value.
					this.mStartPageNumber = 0;
				}
			}

			else
				if ("page_end".equalsIgnoreCase(sub[0])) {
					try {
						mEngPageNumber = Integer.parseInt(sub[1]);
					}
					catch (Exception e) {
						this.mEngPageNumber = 0;
					}
				}
				else
					if ("offset".equalsIgnoreCase(sub[0])) {
						try {
							mChapterOffset = Integer.parseInt(sub[1]);
						}
						catch (Exception e) {
							this.mChapterOffset = 0;
						}
					}
					else
						if ("margin_right".equalsIgnoreCase(sub[0])) {
							try {
								mPageBorder.right = Double.parseDouble(sub[1]);
							}
							catch (Exception e) {
								// an invalid margin value leaves the margin unchanged
							}
						}
						else
							if ("margin_left".equalsIgnoreCase(sub[0])) {
								try {
									mPageBorder.left = Double.parseDouble(sub[1]);
								}
								catch (Exception e) {
									// an invalid margin value leaves the margin unchanged
								}
							}
							else
								if ("margin_top".equalsIgnoreCase(sub[0])) {
									try {
										mPageBorder.top = Double.parseDouble(sub[1]);
									}
									catch (Exception e) {
										// an invalid margin value leaves the margin unchanged
									}
								}
								else
									if ("margin_bottom".equalsIgnoreCase(sub[0])) {
										try {
											mPageBorder.bottom = Double.parseDouble(sub[1]);
										}
										catch (Exception e) {
											// an invalid margin value leaves the margin unchanged
										}
									}
		}

	}

	public Topic getTopicWithId(String logicalPath) {
		return mTopics.get(logicalPath);
	}

	@Override
	public boolean equals(Object o) {
		// Chapters are equal when their logical paths match; Book.addTopic and the Toc look
		// chapters up by this path.
		return (mLogicalPath.equals(((Chapter) o).mLogicalPath));
	}

	public int getPageCount() {
		// Counts end minus start, so pages 5 to 9 give 4, one less than isPageInChapter accepts.
		return (mEngPageNumber - mStartPageNumber);
	}
}
