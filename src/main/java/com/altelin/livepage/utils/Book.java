/*
 * Holds one book's metadata, its pages, its table of contents and the PDFs it uses. The property
 * setters parse strings of the form "key:value;key:value" into fields. Content is spread over
 * pages through addContentToPage, and topics are filed under chapters in the Toc through addTopic.
 * PDFs are grouped by path, each keeping a list of the chapters that use it.
 */
package com.altelin.livepage.utils;

import android.util.SparseArray;

import com.altelin.android.lib.utils.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class Book {

	/**
	 * These three keep their defaults until setSyllabus, setClass or setSubject finds a matching
	 * key; mStandard is returned by getmClass and mSyllabus by getmCurriculum.
	 */
	private String								mSyllabus		= "Altelin Curriculum";
	private String								mStandard		= "School";
	private String								mSubject		= "Knowledge";
	private String								mPublisherId;
	private String								mPublisherName;

	private URI									mCoverPage;
	private double								mMarkingScale;
	private int									mBookOffset;

	private PageBorder							mPageBorder;
	private License								mLicense;
	private Drm									mDrm;
	private SourceProperties					mSourceProperties;
	private FeaturePreferences					mFeaturePreferences;

	/**
	 * Keyed by page number; a page exists only after addContentToPage has touched it, and getPages
	 * and getBookPages both return this same live map.
	 */
	private SparseArray<BookPage>				mPages;

	private Toc									mToc;

	/**
	 * Holds one entry per distinct PDF path, because Pdf.equals compares paths only.
	 */
	private ArrayList<Pdf>						mPdfs			= new ArrayList<Pdf>();

	private static final String	TAG	= "Book Log";

	/**
	 * Defaults are marking scale 3.0, offset 0, publisher "Altelin", cover "error.png", no pages
	 * and an empty table of contents.
	 */
	public Book() {
		mMarkingScale = 3.0;
		mBookOffset = 0;

		mPublisherId = "Altelin";
		mPublisherName = "Altelin";

		try {
			mCoverPage = new URI("error.png");
		}
		catch (URISyntaxException e) {
			e.printStackTrace();
		}

		mPageBorder = null;
		mLicense = null;
		mDrm = null;
		mSourceProperties = null;
		mFeaturePreferences = null;
		mPages = new SparseArray<BookPage>();

		mToc = new Toc();

	}

	public Drm getDrm() {
		return mDrm;
	}

	public void setToc(Toc mToc) {
		this.mToc = mToc;
	}

	public Toc getToc() {
		return mToc;
	}

	public SparseArray<BookPage> getPages() {
		return this.mPages;
	}

	public FeaturePreferences getFc() {
		return this.mFeaturePreferences;
	}

	public License getLicense() {
		return this.mLicense;
	}

	public PageBorder getMargins() {
		return this.mPageBorder;
	}

	public SourceProperties getSp() {
		return this.mSourceProperties;
	}

	public URI getmCoverPage() {
		return mCoverPage;
	}

	public String getmPublisherName() {
		return mPublisherName;
	}

	public String getmSubject() {
		return mSubject;
	}

	public String getmClass() {
		return mStandard;
	}

	public String getmCurriculum() {
		return mSyllabus;
	}

	public String getmPublisherId() {
		return mPublisherId;
	}

	public int getmBookOffset() {
		return mBookOffset;
	}

	public double getmMarkingScale() {
		return mMarkingScale;
	}

	public SparseArray<BookPage> getBookPages() {
		return this.mPages;
	}

	public Chapter getChapterWithIndex(int index) {
		return this.mToc.getChapterWithIndex(index);
	}

	/**
	 * Returns null for a page that never received content.
	 */
	public BookPage getPageWithIndex(int pageNumber) {
		return this.mPages.get(pageNumber);
	}

	public void addContentToPage(Content content) {
		int startPageNumeber = content.getStartPageNumber();
		int endPageNumber = content.getEndPageNumber();
		// A zero end or start means a single page; for example start 7 with end 0 becomes pages 7
		// to 7, and 0 with 0 lands on page 0.
		if (endPageNumber == 0) {
			endPageNumber = startPageNumeber;
		}
		if (startPageNumeber == 0) {
			startPageNumeber = endPageNumber;
		}
		// Inclusive range; start 3 with end 5 puts the content on pages 3, 4 and 5, and an end
		// below the start adds it nowhere.
		for (int low_end = startPageNumeber; low_end <= endPageNumber; low_end++) {
			BookPage bookPage = this.mPages.get(low_end);
			if (bookPage == null) {
				bookPage = new BookPage(low_end, content);
				this.mPages.put(low_end, bookPage);
			}
			else {
				bookPage.add(content);
			}
		}
	}

	public void addChapter(Chapter chapter) {
		this.mToc.addChapter(chapter);
	}

	public void addTopic(Topic topic) {
		// The chapter's ID is the parent of the topic's logical path; a missing chapter is created
		// and added to the Toc on demand.
		String chapterLogicalPath = FileUtils.getParentPath(topic.getLogicalPath());
		topic.getLogicalPath();
		if (mToc == null) {
			Log.e(TAG, "mToc is Null ");
			return;
		}
		Chapter chapter = this.mToc.getChapterWithID(chapterLogicalPath);
		if (chapter == null) {
			chapter = new Chapter(chapterLogicalPath);
			this.mToc.addChapter(chapter);
		}
		chapter.addTopic(topic);

	}

	/**
	 * Reads "key:value" pairs separated by semicolons; unknown keys are ignored and a null string
	 * changes nothing.
	 */
	public void setBookProperties(String property) {

		if (property == null)
			return;
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		String[] params;
		try {
			params = property.split(";");
			for (String part : params) {
				String sub[];
				// The split limit of 2 keeps any further colons inside the value, which
				// cover_page_uri values need.
				sub = part.split(":", 2);
				if ("publisher_id".equalsIgnoreCase(sub[0])) {

					mPublisherId = sub[1];
				}
				else
					if ("publisher_name".equalsIgnoreCase(sub[0])) {

						mPublisherName = sub[1];
					}
					else
						if ("max_scale".equalsIgnoreCase(sub[0])) {

							// Only whole numbers parse here; a value such as 2.5 throws
							// NumberFormatException, which ends the whole parse.
							mMarkingScale = Integer.parseInt(sub[1]);
						}
						else
							if ("offset".equalsIgnoreCase(sub[0])) {

								mBookOffset = Integer.parseInt(sub[1]);
							}
							else
							if ("left".equalsIgnoreCase(sub[0])) {

								left = Integer.parseInt(sub[1]);
							}
							else
							if ("right".equalsIgnoreCase(sub[0])) {

								right = Integer.parseInt(sub[1]);
							}
							else
							if ("top".equalsIgnoreCase(sub[0])) {

								top = Integer.parseInt(sub[1]);
							}
							else
							if ("bottom".equalsIgnoreCase(sub[0])) {

								bottom = Integer.parseInt(sub[1]);
							}
							else
							if ("cover_page_uri".equalsIgnoreCase(sub[0])) {
								try {
									mCoverPage = new URI(sub[1]);
								}
								catch (URISyntaxException e) {
									e.printStackTrace();
								}
							}

				// The border is rebuilt after every part from the margins gathered so far, so the
				// last one built holds every margin key seen.
				mPageBorder = new PageBorder(left, right, top, bottom);
			}

		}
		catch (NumberFormatException e) {
			// Parts parsed before the bad number keep their effect; later parts are skipped.
			e.printStackTrace();
		}

	}

	public void setSyllabus(String value) {
		parseParamas(value, "syllabus", mSyllabus);
	}

	public void setClass(String value) {
		parseParamas(value, "standard", this.mStandard);
	}

	/**
	 * Splits on ";" and then on every ":", so only the text between the first and second colon
	 * becomes the value; a match writes straight into the field named by NodeName.
	 */
	public void parseParamas(String params, String NodeName, String return_value) {
		String[] first_parts;
		try {
			Log.e(TAG, " parmas "+params);
			Log.e(TAG, " NodeName "+NodeName);
			if (params == null) return;
			first_parts = params.split(";");
			for (String part : first_parts) {
				String sub[];
				sub = part.split(":");
				if (NodeName.equalsIgnoreCase(sub[0])) {
					return_value = sub[1];
					if ("syllabus".equalsIgnoreCase(NodeName)) mSyllabus = return_value;
					else if ("standard".equalsIgnoreCase(NodeName)) mStandard = return_value;
					else if ("subject".equalsIgnoreCase(NodeName)) mSubject = return_value;
				}
			}

		}
		catch (Exception e) {
			// Any failure is printed, and matches found before it remain applied.
			e.printStackTrace();
		}
	}

	public void setSubject(String value) {
		parseParamas(value, "subject", this.mSubject);
	}

	public Chapter getChapterWithID(String id) {
		return mToc.getChapterWithID(id);
	}

	public Topic getTopicWithID(String id) {
		return mToc.getTopicWithID(id);
	}

	public VirtualContent getContentWithID(String id) {
		return mToc.getContentWithID(id);
	}

	public ArrayList<Pdf> getBookPdfs() {

		return mPdfs;
	}

	/**
	 * When a PDF with this path already exists, the chapter is appended to that entry's
	 * chapterList instead of adding a second entry.
	 */
	public void addPdf(String pdfPath, Chapter chap) {
		Pdf mPdf = new Pdf(pdfPath, chap);

		if (!mPdfs.contains(mPdf)) {
			mPdfs.add(mPdf);
		}
		else {
			int index = mPdfs.indexOf(new Pdf(pdfPath, null));
			mPdfs.get(index).chapterList.add(chap);
		}

	}

	/**
	 * Returns -1 when no PDF has this path.
	 */
	public int getPdfIndex(String path) {

		return mPdfs.indexOf(new Pdf(path, null));
	}

	/**
	 * An inner, non-static class, so each instance keeps a reference to its Book.
	 */
	public class Pdf {
		public String				pdfPath;
		public ArrayList<Chapter>	chapterList			= new ArrayList<Chapter>();
		public int					mCurrentChapterIndex;

		public Pdf(String path, Chapter chap) {
			pdfPath = path;

			this.chapterList.add(chap);
		}

		@Override
		public boolean equals(Object o) {
			// Equality rests on pdfPath alone, which lets a probe built with a null chapter find
			// the real entry.
			String o_path = ((Pdf) o).pdfPath;
			if (o_path == null) return false;
			return pdfPath.equals(o_path);
		}
	}
}
