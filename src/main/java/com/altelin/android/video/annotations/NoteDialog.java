/*
 * Edits one note's title and content in a title-less dialog with save, cancel and delete buttons.
 * setAnnotation must be called before the dialog is first shown, because onCreate reads the note
 * once to fill the fields. Saving copies the text back, stamps the update time, inserts or updates
 * depending on isNew, and then reloads the page model from storage. Deleting removes the note from
 * storage and from its page. Every action closes the dialog.
 */
package com.altelin.android.video.annotations;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.EditText;

import com.altelin.ignitor.video.R;

public class NoteDialog extends Dialog {

    private NoteAnnotation annotation;
    private EditText contentText, titleText;
    private PageModel pageModel;
    private boolean isNew;
    private TextWatcher textWatcher;

    private ImageButton cancelButton, deleteButton;

    public NoteDialog(Context context, PageModel pageModel, boolean isNew) {
        super(context);
        // Window features must be requested before the content view is set, which happens later in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.pageModel = pageModel;
        this.isNew = isNew;
        setLoc(1, 1, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.annotation_note_dialog);

        cancelButton = (ImageButton)findViewById(R.id.annot_note_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteDialog.this.doCancel();
            }
        });

        deleteButton = (ImageButton)findViewById(R.id.annot_note_delete_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteDialog.this.doDelete();
            }
        });

        ImageButton btn = (ImageButton)findViewById(R.id.annot_note_save_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoteDialog.this.doSave();
            }
        });

        titleText = (EditText)findViewById(R.id.annot_note_title);
        if (annotation != null) {
            titleText.setText(annotation.getTitle());
        }

        contentText = (EditText)findViewById(R.id.annot_note_content);
        if (annotation != null) {
            contentText.setText(annotation.getContent());
        }

        // Makes delete visible when a note is being edited and cancel visible otherwise; their
        // starting visibility comes from the layout.
        if (annotation != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setVisibility(View.VISIBLE);
        }

        textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (annotation != null) {
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                }
                // The watcher detaches itself after the first content change, so the swap from
                // delete to cancel happens only once, and edits to the title do not trigger it.
                contentText.removeTextChangedListener(textWatcher);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };

        // The watcher is attached after the content is prefilled by setText, so loading the note's
        // text does not count as an edit.
        contentText.addTextChangedListener(textWatcher);

    }

    public void setAnnotation(NoteAnnotation note) {
        this.annotation = note;
    }

    private void doCancel() {
        dismiss();
    }

    private void doSave() {
        String title = titleText.getText().toString();
        String content = contentText.getText().toString();

        // Without a note nothing is stored, but the dialog still closes.
        if (annotation != null) {
            annotation.setTitle(title);
            annotation.setContent(content);
            annotation.setUpdated(System.currentTimeMillis());

            if (isNew) {
                annotation.save(getContext());
            }
            else {
                annotation.update(getContext());
            }

            // Reloading replaces the page's note list with what storage holds, which picks up the
            // saved values.
            pageModel.load(getContext());
        }
        dismiss();
    }

    public void doDelete() {
        if (this.annotation != null) {
            annotation.delete(getContext());
        }
        dismiss();
    }

    public void setLoc(float x, float y, float pageWidth) {
    }
}
