/*
 * Shows a PDF from the launching intent's data URI in a PDFReader inside the radee_reader layout,
 * with a bottom bar holding a close button, a page label and a seek bar. onCreate opens the
 * Document, attaches the reader with this activity as its listener, restores the page saved by
 * onSaveInstanceState, then wires the controls. The seek bar uses 1-based positions while the
 * reader uses 0-based page indexes, and OnPageChanged keeps currentPage, the label and the bar in
 * step with the reader. onDestroy closes the reader before the document it shows.
 */
package com.radaee.altelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.lib.AltelinSecureActivity;
import com.radaee.R;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.view.PDFVPage;

public class PdfActivity extends AltelinSecureActivity implements PDFReader.PDFReaderListener
{
	private Document m_doc;
	private PDFReader m_reader;
	private String filePath;
	private int currentPage;
	private TextView pageNumberTextView;
	private SeekBar seekBar;
	private View bottomBar;
	private int pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		Global.Init(this);
		Intent intent = getIntent();
		// The path is taken from the encoded URI path and then decoded, so percent-escapes such as
		// %20 become plain characters before Document.Open sees them.
		filePath = Uri.decode(intent.getData().getEncodedPath());
		openDoc();
		// openDoc calls finish() when Open returns non-zero, and stopping here skips building the
		// UI for a document that did not open.
		if (isFinishing())
		{
			return;
		}
		setContentView(R.layout.radee_reader);
		FrameLayout layout = (FrameLayout) findViewById(R.id.reader_holder);
		m_reader = new SimpleReader(this);
		layout.addView(m_reader);
		m_reader.PDFOpen(m_doc, false, this);

		try
		{
			m_reader.PDFSetView(3);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (savedInstanceState != null)
		{
			// currentPage is 0 on a fresh start and the saved 0-based index after a restore; the
			// label and bar below are set from it.
			currentPage = savedInstanceState.getInt("PAGE_NUMBER");
			m_reader.PDFGotoPage(currentPage);
		}

		pageCount = m_doc.GetPageCount();
		bottomBar = findViewById(R.id.bottom_bar);
		ImageButton closeButton = (ImageButton) findViewById(R.id.bt_close);
		pageNumberTextView = (TextView) findViewById(R.id.page_number);

		pageNumberTextView.setText("Page " + (currentPage + 1) + " of "
				+ pageCount);

		seekBar = (SeekBar) findViewById(R.id.reader_seekbar);
		// Progress runs from 1 to pageCount, one step per page; for a 10-page file max is 10, and
		// page index 0 shows as progress 1.
		seekBar.setMax(pageCount);
		seekBar.setProgress(currentPage + 1);
		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser)
			{

				// Progress 0 has no page, so it is pushed back to 1; the resulting callback
				// arrives with fromUser false and does not seek.
				if (seekBar.getProgress() == 0)
				{
					seekBar.setProgress(1);
				}

				// Only user drags seek, because the setProgress in OnPageChanged arrives with
				// fromUser false, which keeps the reader and the bar from driving each other in a
				// loop.
				if (fromUser)
				{
					seekTo(seekBar);
				}
			}

		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void seekTo(SeekBar seekBar)
	{
		// Converts the 1-based progress to a 0-based index: progress 4 gives page 3, shown as
		// "Page 4 of N". No jump is made when the reader is already on that page.
		int pageNumber = seekBar.getProgress() - 1;
		if (currentPage != pageNumber)
		{
			updatePageNumberView(pageNumber + 1);
			m_reader.PDFGotoPage(pageNumber);
		}
	}

	private void updatePageNumberView(int pageNumber)
	{
		String text = "Page " + pageNumber + " of " + pageCount;
		if (pageNumber == 0)
		{
			text = "Page " + 1 + " of " + pageCount;
		}
		pageNumberTextView.setText(text);
	}

	/**
	 * A non-zero result from Open ends the activity, and onCreate stops there. Exceptions are only
	 * logged.
	 */
	private void openDoc()
	{
		try
		{
			m_doc = new Document();
			int ret = m_doc.Open(filePath, null);
			if (ret != 0)
			{
				finish();
				Toast.makeText(this, "Unable to open pdf", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate and passed to PDFGotoPage.
		outState.putInt("PAGE_NUMBER", currentPage);
	}

	@Override
	public void onDestroy()
	{
		if (m_reader != null)
		{
			m_reader.PDFClose();
		}

		if (m_doc != null)
		{
			m_doc.Close();
		}

		Global.RemoveTmp();
		super.onDestroy();
	}

	@Override
	public void OnPageChanged(int pageno)
	{
		// Keeps the 0-based index for onSaveInstanceState and for the no-op check in seekTo.
		currentPage = pageno;
		int currentPageNumber = pageno + 1;
		updatePageNumberView(currentPageNumber);
		seekBar.setProgress(currentPageNumber);
		m_reader.setScrollY(0);
	}

	@Override
	public void OnPageModified(int pageno)
	{
	}

	@Override
	public void OnSelectEnd(String text)
	{
	}

	@Override
	public void OnOpenURI(String url)
	{
	}

	@Override
	public void OnOpenJS(String javascript)
	{
	}

	@Override
	public void OnOpenMovie(String path)
	{
	}

	@Override
	public void OnOpenSound(int[] paras, String path)
	{
	}

	@Override
	public void OnOpen3D(String js)
	{
	}

	@Override
	public void OnOpenAttachment(String path)
	{
	}

	@Override
	public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot)
	{
	}

	public class SimpleReader extends PDFReader
	{

		public SimpleReader(Context context)
		{
			super(context, null);
		}

		public SimpleReader(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}

		@Override
		public boolean OnPDFSingleTapped(float x, float y)
		{
			// Single taps toggle the bottom bar, and the call to super still runs the reader's own
			// tap handling and returns its result.
			if (bottomBar.isShown())
			{
				bottomBar.setVisibility(View.GONE);
			} else
			{
				bottomBar.setVisibility(View.VISIBLE);
			}
			return super.OnPDFSingleTapped(x, y);
		}
	}

}
