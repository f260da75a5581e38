/*
 * Turns the ticked notes or annotations from either adapter into book, section and text triples.
 * Both public overloads end in the private emailNotes, which stops with a toast when nothing is
 * selected or no file was written. Otherwise it renders wrapped lines onto A4-sized PDF pages,
 * saves notes.pdf and offers it through a share chooser with a read grant from the file provider.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitor.adapters.AnnotationListAdapter;
import com.altelin.ignitor.adapters.NotesAdapter;
import com.altelin.ignitor.data.Note;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the selected notes into a PDF file and hands it to a mail app.
 */
public class NotesToPDFUtils {

	/**
	 * Sizes are in PDF points; the first baseline is MARGIN from the top, and each line moves down
	 * LINE points.
	 */
	private static final int PAGE_WIDTH = 595, PAGE_HEIGHT = 842, MARGIN = 40, LINE = 16;
	private Context mContext;

	public NotesToPDFUtils(Context context) {
		mContext = context;
	}

	/** The notes ticked in the notes list. */
	public void emailNotes(NotesAdapter adapter) {
		List<String[]> notes = new ArrayList<String[]>();
		for (Integer position : adapter.notesContextSelection) {
			Note note = adapter.getNote(position);
			notes.add(new String[] { note.getBookName(), note.getSectionName(), note.getText() });
		}
		emailNotes(notes);
	}

	/** The annotations ticked in the annotations list. */
	public void emailNotes(AnnotationListAdapter adapter) {
		List<String[]> notes = new ArrayList<String[]>();
		for (Integer position : adapter.getSelectedItems()) {
			BookMark mark = adapter.getItem(position);
			notes.add(new String[] { mark.getBookName(), mark.getChapterName(), mark.getText() });
		}
		emailNotes(notes);
	}

	private void emailNotes(List<String[]> notes) {
		if (notes.isEmpty()) {
			Toast.makeText(mContext, "Select notes to send", Toast.LENGTH_SHORT).show();
			return;
		}
		File pdf = writePdf(notes);
		if (pdf == null) {
			Toast.makeText(mContext, "Could not create the notes file", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("application/pdf");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Notes");
		emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".notesfileprovider", pdf));
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Please find the attached notes.");
		Intent chooser = Intent.createChooser(emailIntent, "Sending email...");
		// NEW_TASK lets the chooser start even when the context is not an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(chooser);
	}

	/** Each field wrapped to the page width, a new page when the page is full. */
	File writePdf(List<String[]> notes) {
		PdfDocument document = new PdfDocument();
		Paint paint = new Paint();
		paint.setTextSize(12);
		int pageNo = 1;
		PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNo).create());
		Canvas canvas = page.getCanvas();
		int y = MARGIN;
		for (String[] note : notes) {
			for (String field : note) {
				if (field == null || field.isEmpty())
					continue;
				for (String line : wrap(field, paint)) {
					// The check comes before each line, so a full page holds 48 lines with
					// baselines 40 to 792; a baseline of 808 passes 802 and opens a new page.
					if (y > PAGE_HEIGHT - MARGIN) {
						document.finishPage(page);
						page = document.startPage(new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pageNo).create());
						canvas = page.getCanvas();
						y = MARGIN;
					}
					canvas.drawText(line, MARGIN, y, paint);
					y += LINE;
				}
			}
			// One blank LINE separates notes; since pages are only checked before drawing, this
			// gap never starts a page by itself.
			y += LINE;
		}
		document.finishPage(page);
		// The name is fixed, so each export overwrites the last; app-specific external storage is
		// used when available, else internal files.
		File pdf = new File(mContext.getExternalFilesDir(null) != null ? mContext.getExternalFilesDir(null) : mContext.getFilesDir(), "notes.pdf");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pdf);
			document.writeTo(out);
			return pdf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			document.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static List<String> wrap(String text, Paint paint) {
		List<String> lines = new ArrayList<String>();
		// The -1 limit keeps trailing empty lines, and an empty paragraph still adds one empty
		// line through the do-while.
		for (String para : text.split("\r?\n", -1)) {
			do {
				// At least one character is taken, so a character wider than the 515-point text
				// width still advances.
				int n = Math.max(1, paint.breakText(para, true, PAGE_WIDTH - 2 * MARGIN, null));
				// A cut inside a word moves back to the last space, and replaceFirst trims that
				// space from the rest; with a cut at 30 and a space at 24, the line keeps 24
				// characters.
				if (n < para.length() && para.lastIndexOf(' ', n) > 0)
					n = para.lastIndexOf(' ', n);
				lines.add(para.substring(0, Math.min(n, para.length())));
				para = para.substring(Math.min(n, para.length())).replaceFirst("^\\s+", "");
			} while (!para.isEmpty());
		}
		return lines;
	}
}
