/*
 * A panel dialog for writing the text of one BookMark note, which it saves, cancels or deletes
 * through the BookController. An id of -1 marks a note not yet stored: the dialog then offers
 * cancel, and save adds the note. Any other id is an existing note: the dialog loads its text and
 * offers delete, and save updates the note only when its text changed. The selfDismiss flag tells
 * the overridden dismiss() whether the dialog's own buttons closed it; any other dismissal of an
 * unsaved note deletes it through the controller.
 */
package com.altelin.ignitorreader.ignitorlite;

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

import com.altelin.android.content.annotations.BookMark;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorwlite.R;

public class NoteDialog extends Dialog {

    private ImageButton cancelButton;
    private ImageButton saveButton;
    private ImageButton deleteButton;
    private EditText contentText;

    private BookMark bm;
    /**
     * Set by save, cancel and delete before they dismiss, so dismiss() leaves the bookmark to
     * them.
     */
    private boolean selfDismiss = false;
    private BookController controller;
    /**
     * Null text is stored as "", so the change check in doSave compares against a string.
     */
    private String originalText;

    public NoteDialog(Context context, BookMark bookMark, BookController controller) {

        super(context, android.R.style.Theme_Light_Panel);
        bm = bookMark;
        this.controller = controller;

        if (bookMark != null) {
            originalText = bookMark.getText();
            if (originalText == null) {
                originalText = "";
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotation_note_dialog);

        cancelButton = (ImageButton) findViewById(R.id.annot_note_cancel_btn);
        saveButton = (ImageButton) findViewById(R.id.annot_note_save_btn);
        deleteButton = (ImageButton) findViewById(R.id.annot_note_delete_btn);
        contentText = (EditText) findViewById(R.id.annot_note_content);

        // With no bookmark, the buttons get no listeners and do nothing.
        if (bm != null) {
            if (bm.getId() == -1) {
                deleteButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                // Existing note: the keyboard starts hidden, the saved text is filled in and the
                // cursor goes to its end.
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                String timestamp = "Updated " + DateUtils.getRelativeTimeSpanString(bm.getUpdationDate()
                                                        , System.currentTimeMillis()
                                                        , DateUtils.SECOND_IN_MILLIS
                                                        , DateUtils.FORMAT_ABBREV_ALL);
                String text = bm.getText();
                if (text != null) {
                    contentText.setText(text);
                    contentText.setSelection(text.length());
                }
            }
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSave();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doCancel();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete();
                }
            });
            if (bm != null) {
                deleteButton.setEnabled(true);
            }
        }
    }

    /**
     * A new note is always added, even when empty; an existing note is written, with a fresh
     * update time, only if its text differs from what was loaded.
     */
    private void doSave() {
        selfDismiss = true;
        dismiss();
        try {
            if (bm != null && contentText != null) {
                String txt = contentText.getText().toString();
                if (bm.getId() == -1) {
                    bm.setText(txt);
                    controller.addBookMark(bm);
                } else {
                    if (!txt.equals(originalText)) {
                        bm.setText(txt);
                        bm.setUpdationDate(System.currentTimeMillis());
                        controller.updateBookMark(bm);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling a new note deletes it from the controller.
     */
    private void doCancel() {
        selfDismiss = true;
        dismiss();
        if (bm.getId() == -1) {
            controller.deleteBookMark(bm);
        }
    }

    /**
     * Hides the keyboard and asks for confirmation; only "Yes" deletes, and "No" leaves the note
     * dialog open.
     */
    private void confirmDelete() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    doDelete();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Delete Note?");
        builder.setPositiveButton("Yes", listener);
        builder.setNegativeButton("No", listener);
        builder.setInverseBackgroundForced(true);
        builder.setIcon(R.drawable.ic_action_remove);
        builder.show();
    }

    private void doDelete() {
        selfDismiss = true;
        dismiss();
        try {
            if (bm != null) {
                controller.deleteBookMark(bm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dismissal that did not come from this dialog's own buttons, such as back, deletes a note
     * that was never saved.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (!selfDismiss) {
            if (bm.getId() == -1) {
                controller.deleteBookMark(bm);
            }
        }
    }
}
