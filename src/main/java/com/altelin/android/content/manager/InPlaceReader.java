/*
 * Opens a PDF, which may be encrypted, in the in-place holder with a bottom seek bar and page
 * label, and records reading progress. initialize adds the reader view and the seek-bar layout.
 * start initialises the PDF library and opens the document; only when usage tracking is set up,
 * which happens only after a successful open, does it attach the document and build the seek bar.
 * The reader's OnPageChanged callback updates currentPage, the usage milestones, the label and the
 * seek bar, while dragging the seek bar moves the reader. Usage is saved on pause, close and
 * destroy.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCISNew;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class InPlaceReader extends AbstractInplaceContentPlayer implements PDFReader.PDFReaderListener {
	private PDFReader m_reader;
	private Document m_doc;
	/**
	 * Zero-based page index; the label and seek bar show it one-based.
	 */
	private int currentPage;
	private int pageCount;
	/**
	 * Password used for the second open attempt. When encrypted content is enabled, it is replaced
	 * by the hex form of the content key.
	 */
	public static String GT = "PDF_PASSWORD_PLACEHOLDER";
	private SeekBar seekBar;
	private TextView pageNumberTextView;
	private ProductiveUsageEntry usage;
	private Session usageSession;
	
	public InPlaceReader(IInPlaceConsumer controller, Content content) {
		super(controller, content, Type.TEXT_BOOK_READER);
	}

	@Override
	public void initialize() {
		super.initialize();
		m_reader = new SimpleReader(mActivity);
		inPlaceHolder.addView(m_reader);
		
		// The inflated layout holds the seek bar and page label, which initializeSeekbar finds by
		// id after a successful open.
		View view = LayoutInflater.from(mActivity)
				.inflate(R.layout.reader_bottom_seekbar, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		inPlaceHolder
				.addView(view, layoutParams);
		
		m_reader.setBackgroundColor(Color.BLACK);
		// setPlayerMode also tries PDFGotoPage(currentPage), and any exception there is caught.
		setPlayerMode(Mode.NORMAL);
		freezeLivePage();
	}
	
	private void initializeSeekbar() {
		seekBar = (SeekBar) inPlaceHolder.findViewById(R.id.reader_seekbar);
		pageNumberTextView = (TextView) inPlaceHolder
				.findViewById(R.id.page_number);
		// The seek bar range is 0 to pageCount and its progress is one-based. For example, with 10
		// pages and index 0, the progress is 1 and the label reads "Page 1 of 10".
		pageNumberTextView.setText("Page " + (currentPage + 1) + " of "
				+ pageCount);
		seekBar.setMax(pageCount);
		seekBar.setProgress(currentPage + 1);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 matches no page, so it is raised to 1. When the user drags to 0,
				// seekTo then reads 1 and goes to page index 0.
				if (seekBar.getProgress() == 0) {
					seekBar.setProgress(1);
				}
				if (fromUser) {
					seekTo(seekBar);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
	
	@Override
	public void toggleTopControlBar() {
		super.toggleTopControlBar();
		if(seekBar.getVisibility() == View.VISIBLE) {
			seekBar.setVisibility(View.GONE);
		} else {
			seekBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void seekTo(SeekBar seekBar) {
		// Progress 5 maps to page index 4. The label is updated at once, and currentPage changes
		// only when the reader reports the page through OnPageChanged.
		int pageNumber = seekBar.getProgress() - 1;
		if (currentPage != pageNumber) {
			updatePageNumberView(pageNumber + 1);
			m_reader.PDFGotoPage(pageNumber);
		}		
	}
	
	private void updatePageNumberView(int pageNumber) {
		String text = "Page " + pageNumber + " of " + pageCount;
		// A value of 0 is shown as page 1.
		if (pageNumber == 0) {
			text = "Page 1 of " + pageCount;
		}
		pageNumberTextView.setText(text);
	}

	@Override
	public void start() {
		super.start();
		// The PDF library is initialised before openDoc creates a Document.
		Global.Init(mActivity);
		openDoc();
		// usage is still null when the open failed; openDoc has already closed the player and
		// shown a message.
		if (usage == null) {
			return;
		}
		m_reader.PDFOpen(m_doc, false, this);
		try {
			pageCount = m_doc.GetPageCount();
			m_reader.PDFSetView(3);
			// Runs after pageCount is set, because the seek bar's maximum and label depend on it.
			initializeSeekbar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openDoc() {
		try {
			m_doc = new Document();
			// For encrypted content, filePath is replaced by the resolved path and GT by the
			// lowercase hex of the key.
			if(Constants.CHIP_TYPE_OPEN_ENCRYPTED){
				EncContentInfo encContentInfo = NCISNew.handleNCISDynamicFilePath(new File(filePath),withoutSrc(filePath),
						mContent.isPackage(), mActivity);
				filePath = encContentInfo.getOfsFilePath();
				GT = getStringFromByte(encContentInfo.getEncKey());
				
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// A result of -1 from the attempt without a password triggers a retry with GT. Any
			// result other than 0 after that closes the player.
			int nOpenState = m_doc.Open(filePath,null);// No password
			if (nOpenState == -1) {
				Log.e("EPDF","----"+GT.length());
				nOpenState = m_doc.Open(filePath, GT);// User password
			}

			if (nOpenState != 0) {
				close();
				Toast.makeText(mActivity, "Unable to open pdf", Toast.LENGTH_SHORT).show();
			} else {
				initializeProductiveUsage();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes each byte as two hex digits, using its unsigned value, then lowercases the result.
	 * For example, {0x0A, (byte)0xFF} gives "0aff", and an empty array gives "".
	 */
	public static String getStringFromByte(byte[]bytes){
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02X", b));
        }
		return sb.toString().toLowerCase();
	}
	
	@Override
	public void close() {
		// Usage is saved before the document is closed; updateProductiveUsage does nothing when
		// usage is null.
		updateProductiveUsage();
		if(m_reader != null) {
			m_reader.PDFClose();
		}
		if(m_doc != null) {
			m_doc.Close();
		}
		Global.RemoveTmp();
		super.close();
	}
	
	@Override
	public void setPlayerMode(Mode mode) {
		super.setPlayerMode(mode);
		try {
			m_reader.PDFGotoPage(currentPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		updateProductiveUsage();
		if(m_reader != null) {
			m_reader.PDFClose();
		}
		if(m_doc != null) {
			m_doc.Close();
		}
		Global.RemoveTmp();
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		updateProductiveUsage();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void OnAnnotClicked(PDFVPage page, Page.Annotation annotation) {
	}
	@Override
	public void OnOpen3D(String path) {
	}
	@Override
	public void OnOpenAttachment(String path) {
	}
	@Override
	public void OnOpenJS(String script) {
	}
	@Override
	public void OnOpenMovie(String path) {
	}
	@Override
	public void OnOpenSound(int[] samples, String path) {
	}
	@Override
	public void OnOpenURI(String uri) {
	}
	@Override
	public void OnPageModified(int pageNumber) {
	}
	@Override
	public void OnSelectEnd(String text) {
	}
	@Override
	public void OnPageChanged(int pageNumber) {
		// Each page the reader reports is added to the session as a milestone.
		this.currentPage = pageNumber;
		usageSession.addMileStone(Long.valueOf(currentPage));
		int tempCurrentPage = pageNumber + 1;
		updatePageNumberView(tempCurrentPage);
		// A programmatic setProgress reaches the listener with fromUser false, so it does not seek
		// back.
		seekBar.setProgress(tempCurrentPage);
		m_reader.setScrollY(0);
	}
	
	/**
	 * Forwards single taps as a click on the holder, then lets the reader handle them normally.
	 */
	private class SimpleReader extends PDFReader {
		public SimpleReader(Context context) {
			super(context, null);
		}
		public SimpleReader(Context context, AttributeSet attrs){
			super(context, attrs);
		}
		@Override
		public boolean OnPDFSingleTapped(float x, float y) {
			inPlaceHolder.performClick();
			return super.OnPDFSingleTapped(x, y);
		}
	}
	
	/**
	 * Loads the stored entry for this content and book. A new entry records the document's page
	 * count as its duration. The session comes from stored milestones, or is new when none exist.
	 * Page 0 is added as a milestone on the first open, and the entry is saved at once.
	 */
	private void initializeProductiveUsage() {
		usage = ProductiveUsageEntry.getProductiveUsage(mActivity, contentId,
				AltelinCatalog.getinstance().getCurrentBook().getBookId());
		if(usage == null) {
			usage = new ProductiveUsageEntry(mActivity);
			usage.uri = contentId;
			usage.duration = m_doc.GetPageCount();
			usage.book_id = AltelinCatalog.getinstance().getCurrentBook()
					.getBookId();
			usageSession = new Session();
		} else {
			usageSession = usage.getMileStone();
			if(usageSession == null) {
				usageSession = new Session();
			}
		}
		
		if(currentPage == 0) {
			usageSession.addMileStone((long)currentPage);
		}
		updateProductiveUsage();
	}
	
	private void updateProductiveUsage() {
		if (usage == null) {
			return;
		}
		usage.updateProductiveUsage(mActivity, usageSession,
				AltelinCatalog.getinstance().getCurrentBook().getBookId());
	}
}
