/*
 * A panel-themed dialog that edits the text of one PDF page note. Callers set a PageProvider and
 * either an existing NoteAnnotation or a point from setLoc before the dialog is shown, because
 * onCreate reads annot to fill the field and to enable delete. Save either asks the provider to
 * add a note or updates and stores the annotation. Delete asks for confirmation, removes the
 * annotation and has the provider regenerate its tiles.
 */
package com.altelin.android.content.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.altelin.android.content.annotations.NoteAnnotation;

/**
 * Note dialog of the PDF page: with no annotation set it adds a new note at the point given by
 * setLoc, otherwise it edits or deletes the note it was given.
 */
public class NoteDialog extends Dialog {

	private EditText contentText;
	/**
	 * Null means a new note is being created; this decides which branch of doSave runs.
	 */
	private NoteAnnotation annot;
	private PageProvider provider;
	/**
	 * The touch point in view pixels at the given scale; it is used only for a new note.
	 */
	private float x;
	private float y;
	private float scale;

	public NoteDialog(Context context) {
		super(context, android.R.style.Theme_Light_Panel);
	}

	public void setLoc(float x, float y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	}

	public void setPageProvider(PageProvider provider) {
		this.provider = provider;
	}

	public void setAnnotation(NoteAnnotation annot) {
		this.annot = annot;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotation_note_dialog);

		contentText = (EditText) findViewById(R.id.annot_note_content);
		if (annot != null) {
			// The keyboard starts hidden when viewing an existing note.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			String text = annot.getContent();
			if (text != null) {
				contentText.setText(text);
				// The cursor goes to the end of the existing text so that typing appends to it.
				contentText.setSelection(text.length());
			}
		}

		findViewById(R.id.annot_note_save_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSave();
			}
		});
		findViewById(R.id.annot_note_cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		ImageButton deleteButton = (ImageButton) findViewById(R.id.annot_note_delete_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
			}
		});
		// Only an existing note can be deleted.
		deleteButton.setEnabled(annot != null);
	}

	/**
	 * A new note's point is divided by the scale to get page units, e.g. x=300 at scale 1.5 gives 200.
	 */
	private void doSave() {
		try {
			String content = contentText.getText().toString();
			if (annot == null) {
				provider.addNote(content, x / scale, y / scale);
			} else {
				annot.setContent(content);
				// The edit time is set before saving so the stored note carries it.
				annot.setUpdated(System.currentTimeMillis());
				annot.save(getContext());
			}
			// The dialog is dismissed only after a successful save; on an exception it stays open
			// with the text kept, and a toast is shown.
			dismiss();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "Could not save note", Toast.LENGTH_LONG).show();
		}
	}

	private void confirmDelete() {
		try {
			// The keyboard is hidden first so it does not cover the confirmation. A failure here
			// is only logged, and the confirmation is still shown.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The No button also comes through here and does nothing except close the alert.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					doDelete();
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("Delete Note?");
		builder.setPositiveButton("Yes", dialogClickListener);
		builder.setNegativeButton("No", dialogClickListener);
		builder.setIcon(R.drawable.ic_action_remove);
		builder.show();
	}

	private void doDelete() {
		try {
			// Reached only for an existing note, because the delete button is disabled otherwise.
			annot.delete(getContext());
			dismiss();
			// Tiles are regenerated after removal so the page is redrawn without the note; an
			// exception in delete skips both the dismiss and the redraw.
			provider.generateTiles(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
