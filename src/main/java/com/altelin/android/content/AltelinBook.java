/*
 * Holds the metadata of one book and the device-side state around it, such as new-content counts,
 * download progress and usage. A book is built either from a JSON file, parsed with Gson into a
 * temporary instance whose fields are then copied over, or from just an id and a name with blank
 * defaults. Usage is never taken from JSON. It is read from the "PRODUCTIVE_USAGE" shared
 * preferences under the book id, so the id must be set first. Icon lookup combines bookFilePath
 * with the screen density to pick an icons subfolder, then loads cover.png from it.
 */
package com.altelin.android.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.altelin.android.datamanagers.AccessInfoCacheBuilder;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.ignitor.application.IgnitorApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class AltelinBook {

	public boolean hasAssessments;

	public enum bookStatus {
		DEFAULT, NEWCONTENT, NEWBOOK
	}

	public enum bookDownloadStatus {
		DEFAULT, DOWNLOAD, DOWNLOADING, PAUSE, COMPLETE, CANCELLED, ERROR
	}

	private String bookId;
	private String displayName;
	private String packageName;
	private String author;
	private String publisher;
	private String isbn;
	private String subject;
	private String academicClass;
	private String bookType;
	private String key;
	private long startDate;
	private long endDate;
	private String bookFilePath;
	/**
	 * Two fields that differ only in case, so that Gson, which matches JSON keys to field names,
	 * fills whichever spelling the JSON uses. getDatabaseVersion prefers the lower-case one and
	 * falls back to this one.
	 */
	private String DatabaseVersion;
	private String databaseVersion;
	private int usagePercentage;
	private boolean isAccessible;
	private boolean hasNewContent = false;
	private int noOfNewContent = 0;
	private boolean hasNewAssessmentContent = false;
	private int noOfNewAssessmentContent = 0;
	private boolean isDownloading = false;
	private int bookDownloadingPercentage = 0;
	private String infoTimeStamp;
	private String infoUpdatedTimeStamp;
	/**
	 * Filled by buildCache from the AccessInfo data for bookId, and null until then.
	 */
	private HashMap<String, AccessInfo> accessInfoCacheMap;

	public HashMap<String, AccessInfo> getAccessInfoCacheMap() {
		return accessInfoCacheMap;
	}

	public void setAccessInfoCacheMap(HashMap<String, AccessInfo> accessInfoCacheMap) {
		this.accessInfoCacheMap = accessInfoCacheMap;
	}

	/**
	 * This method builds up Cache for the book using AccessInfo data
	 */
	public void buildCache() {
		// Each call uses a fresh builder, and the map it returns replaces any earlier cache.
		// bookId must already be set because it is the lookup key.
		AccessInfoCacheBuilder cb = new AccessInfoCacheBuilder();
		setAccessInfoCacheMap(cb.getCache(bookId));
	}

	public String getDatabaseVersion() {
		return databaseVersion == null ? DatabaseVersion: databaseVersion;
	}

	public void setDatabaseVersion(String databaseVersion) {
		this.databaseVersion = databaseVersion;
	}

	public boolean isAccessible() {
		return isAccessible;
	}

	public void setIsAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAcademicClass() {
		return academicClass;
	}

	public void setAcademicClass(String academicClass) {
		this.academicClass = academicClass;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getBookFilePath() {
		return bookFilePath;
	}

	public void setBookFilePath(String bookFilePath) {
		this.bookFilePath = bookFilePath;
	}

	public int getUsagePercentage() {
		// Re-reads the stored value on every call through the application context, so the result
		// follows later writes rather than the value read at construction. A book id with no entry
		// gives 0.
		usagePercentage = IgnitorApplication.getContext()
				.getSharedPreferences("PRODUCTIVE_USAGE", Context.MODE_PRIVATE).getInt(bookId, 0);
		return usagePercentage;
	}

	public void setUsagePercentage(Context context) {
		// Does the same lookup as getUsagePercentage but through the given context. It only
		// refreshes the field and must run after bookId is set.
		usagePercentage = context.getSharedPreferences("PRODUCTIVE_USAGE", Context.MODE_PRIVATE).getInt(bookId, 0);
	}

	public boolean isHasNewContent() {
		return hasNewContent;
	}

	public void setHasNewContent(boolean hasNewContent) {
		this.hasNewContent = hasNewContent;
	}

	public int getNoOfNewContent() {
		return noOfNewContent;
	}

	public void setNoOfNewContent(int noOfNewContent) {
		this.noOfNewContent = noOfNewContent;
	}

	public boolean isHasNewAssessmentContent() {
		return hasNewAssessmentContent;
	}

	public void setHasNewAssessmentContent(boolean hasNewAssessmentContent) {
		this.hasNewAssessmentContent = hasNewAssessmentContent;
	}

	public int getNoOfNewAssessmentContent() {
		return noOfNewAssessmentContent;
	}

	public void setNoOfNewAssessmentContent(int noOfNewAssessmentContent) {
		this.noOfNewAssessmentContent = noOfNewAssessmentContent;
	}

	public void setHasAssessments(boolean hasAssessments) {
		this.hasAssessments = hasAssessments;
	}

	public int getBookDownloadingPercentage() {
		return bookDownloadingPercentage;
	}

	public void setBookDownloadingPercentage(int bookDownloadingPercentage) {
		this.bookDownloadingPercentage = bookDownloadingPercentage;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public String getInfoTimeStamp() {
		return infoTimeStamp;
	}

	public void setInfoTimeStamp(String infoTimeStamp) {
		this.infoTimeStamp = infoTimeStamp;
	}

	public String getInfoUpdatedTimeStamp() {
		return infoUpdatedTimeStamp;
	}

	public void setInfoUpdatedTimeStamp(String infoUpdatedTimeStamp) {
		this.infoUpdatedTimeStamp = infoUpdatedTimeStamp;
	}

	/**
	 * Loads book info object from a JSON file
	 * 
	 * @param context
	 *            : used to read the usage percentage
	 * @param path
	 *            : an absolute path to the book info JSON file
	 */
	public AltelinBook(Context context, String path) {

		String jsonItemList = getJsonString(path);
		Gson gson = new Gson();
		// Parses into a separate instance, whose fields are copied into this one below. A missing
		// file gives an empty string here, for which Gson returns null, and the copies below then
		// throw NullPointerException.
		AltelinBook temp = gson.fromJson(jsonItemList, AltelinBook.class);

		// Only the fields copied here come from JSON. key, bookFilePath, isAccessible, the
		// timestamps and the new-content counts keep their defaults.
		setBookId(temp.getBookId());
		setDisplayName(temp.getDisplayName());
		setPackageName(temp.getPackageName());
		setAuthor(temp.getAuthor());
		setPublisher(temp.getPublisher());
		setIsbn(temp.getIsbn());
		setSubject(temp.getSubject());
		setAcademicClass(temp.getAcademicClass());
		setBookType(temp.getBookType());
		// Must come after setBookId, because the preference lookup is keyed by the book id.
		setUsagePercentage(context);
		setStartDate(temp.getStartDate());
		setEndDate(temp.getEndDate());		
		// temp.getDatabaseVersion already covers both JSON spellings, so "0" is stored only when
		// neither key is present.
		setDatabaseVersion(temp.getDatabaseVersion() != null ? temp.getDatabaseVersion() : "0");
	}

	/**
	 * Builds a placeholder book from an id and a name alone. Text fields are empty strings, dates
	 * are 0 and the database version is "0", while usage is still read from preferences for that
	 * id.
	 */
	public AltelinBook(Context context, String bookId, String displayName) {
		setBookId(bookId);
		setDisplayName(displayName);
		setPackageName("");
		setAuthor("");
		setPublisher("");
		setIsbn("");
		setSubject("");
		setAcademicClass("");
		setBookType("");
		setUsagePercentage(context);
		setStartDate(0);
		setEndDate(0);
		setDatabaseVersion("0");
	}

	/**
	 * Function to fetch json string from a file path
	 * 
	 * @param path
	 *            : path of the file to read
	 * @return jsonString
	 */
	private String getJsonString(String path) {
		FileInputStream fis = null;
		File file = new File(path);
		// The buffer is sized from the file length. For a missing file length() is 0, so the
		// method returns an empty string instead of throwing. Read and close errors are only
		// printed.
		byte[] data = new byte[(int) file.length()];
		try {
			fis = new FileInputStream(file);
			fis.read(data);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {

				if (fis != null)
					fis.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		// Decodes the bytes with the platform default charset.
		return new String(data);

	}

	public Drawable getBookIcon() {

		Drawable temp = null;

		// Resolves the density-specific folder first. The result is null when cover.png is absent
		// from that folder, because FileNotFoundException is caught and printed, or when
		// Drawable.createFromStream cannot decode it.
		String loc = getIconsDir();
		String icon = getIcon();

		try {
			InputStream is = new FileInputStream(new File(loc, icon));
			try {
				temp = Drawable.createFromStream(is, icon);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return temp;
	}

	public String getIconsDir() {
		// Walks from the densest bucket the screen qualifies for down to ldpi and returns the
		// first folder that exists. At densityDpi 480, for example, the xxxhdpi test (640) is
		// skipped, then drawables_xxhdpi, drawables_xhdpi, drawables_hdpi, drawables_mdpi,
		// drawables_ldpi and subject_icons are checked in turn, with the bare icons folder as the
		// last fallback. Only folders are checked, not the icon file inside them.
		DisplayMetrics metrics = IgnitorApplication.getContext().getResources().getDisplayMetrics();
		String drawablesDir = this.getBookFilePath() + "/icons";
		File test = null;
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
			drawablesDir += "/drawables_xxxhdpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
			// drawablesDir is rebuilt from the base path because the branch above may already have
			// appended a subfolder.
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/drawables_xxhdpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/drawables_xhdpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/drawables_hdpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/drawables_mdpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		if (metrics.densityDpi >= DisplayMetrics.DENSITY_LOW) {
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/drawables_ldpi";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
			// subject_icons is tried only inside this block, so a density below DENSITY_LOW goes
			// straight to the bare icons folder.
			drawablesDir = this.getBookFilePath() + "/icons";
			drawablesDir += "/subject_icons";
			test = new File(drawablesDir);
			if (test.exists()) {
				return drawablesDir;
			}
		}
		return this.getBookFilePath() + "/icons";
	}

	/**
	 * Every book uses the same icon file name; getIconsDir supplies its folder.
	 */
	public String getIcon() {
		return "cover.png";
	}
}
