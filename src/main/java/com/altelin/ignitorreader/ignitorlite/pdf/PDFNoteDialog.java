/*
 * Shows a panel for writing a new note or editing the text of an existing note annotation; a null
 * annotation means a new note. Saving a new note goes through the page provider at the position
 * given by setLoc. Saving an existing note writes its content and update time back to the
 * annotation. Delete first asks for confirmation in a separate alert, then removes the annotation,
 * regenerates tiles and refreshes bookmarks. setLoc must be called before a new note is saved,
 * because that position is divided by scale.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.content.annotations.NoteAnnotation;
import com.altelin.ignitorreader.ignitorwlite.R;

public class PDFNoteDialog extends Dialog {

	private ImageButton cancelButton;
	private ImageButton deleteButton;
	private ImageButton saveButton;
	private EditText contentText;
	private TextView dateText;
	private NoteAnnotation annot;
	private PDFController controller;
	private PageProvider provider;
	private float x;
	private float y;
	private float scale;
	
	/**
	 * Content of the annotation when the dialog was built, with null turned into an empty string;
	 * it stays null for a new note.
	 */
	private String originalText;

	public PDFNoteDialog(Context context,NoteAnnotation annot,PDFController controller, PageProvider provider) {
		super(context, android.R.style.Theme_Light_Panel);
		this.annot=annot;
		this.controller=controller;
		this.provider=provider;
		if(annot!=null){
			originalText=annot.getContent();
			if(originalText==null)originalText="";
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotation_note_dialog);

		cancelButton = (ImageButton)findViewById(R.id.annot_note_cancel_btn);
		saveButton = (ImageButton)findViewById(R.id.annot_note_save_btn);
		deleteButton = (ImageButton)findViewById(R.id.annot_note_delete_btn);
		contentText = (EditText)findViewById(R.id.annot_note_content);
		if(annot!=null){
			// Only an existing note opens with the keyboard hidden; a new note keeps the window's
			// default soft-input state.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			String dateStr = "Updated "+DateUtils.getRelativeTimeSpanString(annot.getUpdated(),System.currentTimeMillis(),DateUtils.SECOND_IN_MILLIS,DateUtils.FORMAT_ABBREV_ALL);
			String title=annot.getContent();
			if(title!=null){
				contentText.setText(title);		
				// Puts the cursor after the last character, so typing continues the existing text.
				contentText.setSelection(title.length());
			}
		}

		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSave();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doCancel();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirmDelete();
				// This refresh runs as soon as the alert is shown, before the user answers; a
				// confirmed delete refreshes again in doDelete.
				controller.updateBookMarks();
			}
		});

		// Enabled only when there is an annotation; for a new note the button keeps whatever state
		// the layout gives it.
		if(annot!=null)
			deleteButton.setEnabled(true);
	}

	public void setLoc(float x,float y,float scale){
		this.x=x;this.y=y;this.scale=scale;
	}
	/**
	 * The dialog closes once the note is saved. A new note's screen point is divided by scale to
	 * get page units, e.g. x=300 at scale 1.5 gives 200. On a failure the dialog stays open with
	 * its text and a toast says so; bookmarks are refreshed either way.
	 */
	private void doSave(){

		try{
			// Labeled block: a new note breaks out right after addNote and skips the
			// update-and-save steps, so both paths reach dismiss.
			from:{
				String content = contentText.getText().toString();
				if(annot==null){
					provider.addNote(content, x / scale, y / scale);
					break from;
				}
				annot.setContent(content);
				annot.setUpdated(System.currentTimeMillis());
				annot.save(getContext());
			}
			this.dismiss();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getContext(), "Could not save note", Toast.LENGTH_LONG).show();
		}
		controller.updateBookMarks();
	}
	private void doCancel(){
		this.dismiss();
	}
	private void confirmDelete(){
		try{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the confirmation alert appears; a failure here is only
			// logged and the alert is still shown.
			imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only "Yes" deletes; "No" closes the alert and leaves the note dialog open.
				if(which==DialogInterface.BUTTON_POSITIVE) {
					doDelete();					
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("Delete Note?");
		builder.setPositiveButton("Yes", dialogClickListener);
		builder.setNegativeButton("No", dialogClickListener);
		builder.setInverseBackgroundForced(true);
		builder.setIcon(R.drawable.ic_action_remove);
		builder.show();		
	}	
	private void doDelete(){		
		try{				
			from:{
				// With no annotation nothing is deleted, but the dialog still closes and tiles and
				// bookmarks are still refreshed.
				if(annot==null) break from;
				annot.delete(getContext());
			}
			this.dismiss();
			provider.generateTiles(false);	
			controller.updateBookMarks();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void dismiss(){
		super.dismiss();
	}
}
