/*
 * Combines the page-tracking reader UI (a PDFReader plus a bottom bar with close button, page
 * label and seek bar) with the encrypted open path and with reading-usage recording. onCreate
 * fills the base class's mClassType, mContentUri and mFilePath from the intent, opens the
 * document, builds the UI, then loads or creates a ProductiveUsageEntry for the content and
 * current book. Each page change adds the page index as a milestone to the entry's Session, and
 * the entry is written on creation, on every pause and at destroy. The seek bar uses 1-based
 * positions and the reader 0-based indexes.
 */
package com.radaee.altelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.radaee.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class SimplePdfReaderActivity extends AbstractUsageRecorderActivity implements
		PDFReader.PDFReaderListener {
	private Document m_doc;
	private PDFReader m_reader;
	private String filePath;
	private String contentId;
	private int currentPage;
	private TextView pageNumberTextView;
	private SeekBar seekBar;
	private View bottomBar;
	private int pageCount;
	private ProductiveUsageEntry usage;
	private Session usageSession;
	/**
	 * Static and shared by all instances; holds the hex key from the encrypted branch of openDoc
	 * once that has run.
	 */
	public static String GT = "PDF_PASSWORD_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		Global.Init(this);
		Intent intent = getIntent();
		filePath = Uri.decode(intent.getData().getEncodedPath());
		Bundle bundle = intent.getExtras();
		contentId = bundle.getString("CONTENT_ID");
		mClassType = intent.getStringExtra("content_type");
		mContentUri = contentId;
		// Set before openDoc, so mFilePath keeps the intent's path even when the encrypted branch
		// later swaps filePath for the NCIS path.
		mFilePath = filePath;
		openDoc();
		// openDoc finishes the activity when Open does not return 0; returning here also skips
		// initializeProductiveUsage, which leaves usage null.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.radee_reader);
		FrameLayout layout = (FrameLayout) findViewById(R.id.reader_holder);
		m_reader = new SimpleReader(this);
		layout.addView(m_reader);
		m_reader.PDFOpen(m_doc, false, this);

		try {
			m_reader.PDFSetView(3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (savedInstanceState != null) {
			currentPage = savedInstanceState.getInt("PAGE_NUMBER");
			m_reader.PDFGotoPage(currentPage);
		}

		pageCount = m_doc.GetPageCount();
		// Runs after pageCount is set and the document is open, because it reads the page count
		// for a new entry.
		initializeProductiveUsage();
		bottomBar = findViewById(R.id.bottom_bar);
		ImageButton closeButton = (ImageButton) findViewById(R.id.bt_close);
		pageNumberTextView = (TextView) findViewById(R.id.page_number);

		pageNumberTextView.setText("Page " + (currentPage + 1) + " of "
				+ pageCount);

		seekBar = (SeekBar) findViewById(R.id.reader_seekbar);
		// Positions run from 1 to pageCount, one per page; progress 1 is page index 0.
		seekBar.setMax(pageCount);
		seekBar.setProgress(currentPage + 1);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				if (seekBar.getProgress() == 0) {
					seekBar.setProgress(1);
				}

				// Only user drags seek; OnPageChanged's setProgress arrives with fromUser false,
				// so the bar and reader do not loop.
				if (fromUser) {
					seekTo(seekBar);
				}
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Writes the session each time the activity pauses.
		updateProductiveUsage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void seekTo(SeekBar seekBar) {
		// Progress 5 becomes page index 4, labeled "Page 5 of N"; no jump is made if the reader is
		// already on that page.
		int pageNumber = seekBar.getProgress() - 1;
		if (currentPage != pageNumber) {
			updatePageNumberView(pageNumber + 1);
			m_reader.PDFGotoPage(pageNumber);
		}
	}

	private void updatePageNumberView(int pageNumber) {
		String text = "Page " + pageNumber + " of " + pageCount;
		if (pageNumber == 0) {
			text = "Page " + 1 + " of " + pageCount;
		}
		pageNumberTextView.setText(text);
	}

	private void openDoc() {
		try {
			m_doc = new Document();
			if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
				EncContentInfo info = NCIS.handleNCISFilePath(new File(filePath),
						this);
				filePath = info.getOfsFilePath();
				GT = getStringFromByte(info.getEncKey());
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			int ret = m_doc.Open(filePath, null);
			// Only -1 leads to a retry with GT; other non-zero results go straight to finish().
			if (ret == -1) {
				Log.e("EPDF", "----" + GT.length());
				ret = m_doc.Open(filePath, GT);
				if (ret != 0) {
					Log.e("Radaee", "Failed to authenticate the file");
				}
			}

			if (ret != 0) {
				finish();
				Toast.makeText(this, "Unable to open pdf", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Two uppercase hex digits per byte, then lowercased: {0x0A, (byte) 0xFF} gives "0aff", and an
	 * empty array gives "".
	 */
	public static String getStringFromByte(byte[] bytes) {
		StringBuilder hashString = new StringBuilder();

		for (byte hashByte : bytes) {
			String hex = String.format(Locale.US, "%02X", hashByte);
			hashString.append(hex);
		}

		return hashString.toString().toLowerCase();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("PAGE_NUMBER", currentPage);
	}

	@Override
	public void onDestroy() {
		// Usage is saved before the reader and document are closed. A document that did not open
		// has no usage entry.
		if (usage != null) {
			updateProductiveUsage();
		}
		if (m_reader != null) {
			m_reader.PDFClose();
		}

		if (m_doc != null) {
			m_doc.Close();
		}

		Global.RemoveTmp();
		super.onDestroy();
	}

	@Override
	public void OnPageChanged(int pageno) {
		currentPage = pageno;
		int currentPageNumber = pageno + 1;
		updatePageNumberView(currentPageNumber);
		seekBar.setProgress(currentPageNumber);
		m_reader.setScrollY(0);
		// The 0-based page index is recorded, so the first page is milestone 0.
		usageSession.addMileStone((long) pageno);
	}

	private void initializeProductiveUsage() {
		// An existing entry is looked up by content id and the current book's id.
		usage = ProductiveUsageEntry.getProductiveUsage(this, contentId,
				AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if (usage == null) {
			usage = new ProductiveUsageEntry(this);
			usage.uri = contentId;
			// A new entry stores the page count as its duration.
			usage.duration = m_doc.GetPageCount();
			usage.book_id = AltelinCatalog.getinstance().getCurrentBook()
					.getBookId();
			usageSession = new Session();
		} else {
			// A stored entry keeps its earlier milestones; a new Session is used only when none
			// was saved.
			usageSession = usage.getMileStone();
			if (usageSession == null) {
				usageSession = new Session();
			}
		}

		// True on a fresh start; after a restore currentPage holds the saved page and no milestone
		// is added here.
		if (currentPage == 0) {
			usageSession.addMileStone((long) currentPage);
		}
		// The entry is written at once, before any page change or pause.
		updateProductiveUsage();
	}

	private void updateProductiveUsage() {
		// Relies on usage having been set by initializeProductiveUsage; the current book id is
		// read again at each write.
		usage.updateProductiveUsage(this, usageSession, AltelinCatalog
				.getinstance().getCurrentBook().getBookId());
	}

	@Override
	public void OnPageModified(int pageno) {
	}

	@Override
	public void OnSelectEnd(String text) {
	}

	@Override
	public void OnOpenURI(String url) {
	}

	@Override
	public void OnOpenJS(String javascript) {
	}

	@Override
	public void OnOpenMovie(String path) {
	}

	@Override
	public void OnOpenSound(int[] paras, String path) {
	}

	@Override
	public void OnOpen3D(String js) {
	}

	@Override
	public void OnOpenAttachment(String path) {
	}

	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {
	}

	public class SimpleReader extends PDFReader {

		public SimpleReader(Context context) {
			super(context, null);
		}

		public SimpleReader(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean OnPDFSingleTapped(float x, float y) {
			// Single taps toggle the bottom bar; super still handles the tap and its result is
			// returned.
			if (bottomBar.isShown()) {
				bottomBar.setVisibility(View.GONE);
			} else {
				bottomBar.setVisibility(View.VISIBLE);
			}
			return super.OnPDFSingleTapped(x, y);
		}
	}

	@Override
	protected String getFileType() {
		// Reported to the usage-recording base class as the content's file type.
		return "pdf";
	}

}
