package com.altelin.lib;

import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;

/**
 * A screen that shows one content item and records the time spent on it: recording starts when
 * the screen resumes and the usage entry is written when it pauses. Subclasses set mContentUri,
 * mFilePath and mClassType, or clear mAllowRecording when they record usage themselves.
 */
public abstract class AbstractUsageRecorderActivity extends AltelinSecureActivity {
	protected String mContentUri;
	protected String mFilePath;
	protected String mClassType;
	protected boolean mAllowRecording = true;
	private UsageRecorder mUsageRecorder;

	protected abstract String getFileType();

	@Override
	protected void onResume() {
		super.onResume();
		createUsageRecorderInstance();
		startUsageRecording();
	}

	@Override
	protected void onPause() {
		updateUsageRecording();
		super.onPause();
	}

	protected void createUsageRecorderInstance() {
		if (mAllowRecording) {
			mUsageRecorder = new UsageRecorder(this);
		}
	}

	protected void startUsageRecording() {
		if (mUsageRecorder != null) {
			mUsageRecorder.startUsageRecording();
		}
	}

	/**
	 * Writes the usage since recording started; a new recorder must be created to record again.
	 */
	protected void updateUsageRecording() {
		if (mUsageRecorder != null) {
			mUsageRecorder.stopAndAddUsageEntry(mFilePath, mContentUri, getBookId(), mClassType, getFileType());
			mUsageRecorder = null;
		}
	}

	/**
	 * Marks the item as fully used, for content that has no progress of its own.
	 */
	protected void updateDefaultProductiveUsageValues() {
		new ProductiveUsageEntry(this).updateDefaultProductiveUsage(this, mContentUri, getBookId());
	}

	/** The book the screen was started with (its BOOK_ID extra), else the catalogue's current book. */
	private String getBookId() {
		if (getIntent().getStringExtra("BOOK_ID") != null)
			return getIntent().getStringExtra("BOOK_ID");
		AltelinBook book = AltelinCatalog.getinstance().getCurrentBook();
		return book == null ? null : book.getBookId();
	}
}
