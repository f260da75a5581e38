/*
 * Lists the notes of a page model in a title-less floating dialog, showing each note's title and
 * content. Tapping a row closes the list and opens a NoteDialog to edit that note. The new button
 * closes the list and opens a NoteDialog on a freshly built note stamped with the current time,
 * the content URI and a user id from DeviceUtils. The list shown is the one the page model held
 * when this dialog was constructed.
 */
package com.altelin.android.video.annotations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.video.R;
import com.altelin.ignitor.video.swf.SplitVideoActivity;

import java.util.List;

public class NotesListDialog extends FloatingDialog {

    private NotesAdapter notesAdapter;

    /**
     * PageModel.add, remove and load each install a new list object rather than changing this one,
     * so notes added or removed after construction do not appear here.
     */
    private List<NoteAnnotation> notesList;
    private ListView notesListView;
    private Button closeButton, newButton;

    public Context mContext;
    private String contentURI;

    protected PageModel pageModel;

    /**
     * This constructor assigns no page model, note list or context.
     */
    public NotesListDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Constructor - the list of notes dialog
     * 
     * @param context
     *            The Context the dialog is running in
     * @param pageModel
     *            the page model whose notes are listed
     * @param contentURI
     *            the content the notes belong to
     */
    public NotesListDialog(Context context, PageModel pageModel, String contentURI) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.pageModel = pageModel;
        this.notesList = pageModel.getAnnotations();
        this.mContext = context;
        this.contentURI = contentURI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notes_list_layout);

        notesListView = (ListView)findViewById(R.id.notes_list_view);

        notesAdapter = new NotesAdapter();

        notesListView.setAdapter(notesAdapter);

        closeButton = (Button)findViewById(R.id.noteslistclose);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotesListDialog.this.dismiss();
            }
        });

        newButton = (Button)findViewById(R.id.noteslistnew);

        newButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotesListDialog.this.dismiss();

                // The note registers itself with a new page model for page 1, not with pageModel,
                // so it is not in this dialog's list; saving inserts it, and the NoteDialog then
                // reloads pageModel from storage.
                NoteAnnotation annotation = new NoteAnnotation(new PageModel(contentURI, 1));
                // The timestamps and user id are set here because NoteDialog itself sets only the
                // updated time.
                annotation.setCreated(System.currentTimeMillis());
                annotation.setUpdated(System.currentTimeMillis());
                annotation.setContentURI(contentURI);
                annotation.setUser_id(String
                        .valueOf(DeviceUtils.getUserID(getContext(), SplitVideoActivity.class
                                .getName())));

                // Passing isNew as true makes the NoteDialog's save insert a record instead of
                // updating one.
                final NoteDialog dialog = new NoteDialog(getContext(), pageModel, true);
                dialog.setAnnotation(annotation);
                dialog.show();
            }
        });

    }

    public PageModel getPageModel() {
        return pageModel;
    }

    public void setPageModel(PageModel pageModel) {
        this.pageModel = pageModel;
    }

    private class NotesAdapter extends BaseAdapter {

        public NotesAdapter() {

        }

        @Override
        public int getCount() {
            return notesList.size();
        }

        @Override
        public Object getItem(int position) {
            return notesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so an id is not stable if the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is offered. A recycled row is refilled
            // and given a new click listener, so it always opens the note now at this position.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater)mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = vi.inflate(R.layout.notes_list_item_layout, parent, false);
            }

            TextView title = (TextView)convertView.findViewById(R.id.notes_list_item_title);
            TextView content = (TextView)convertView.findViewById(R.id.notes_list_item_content);

            final NoteAnnotation note = notesList.get(position);

            title.setText(note.getTitle());
            content.setText(note.getContent());

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NotesListDialog.this.dismiss();
                    // Passing isNew as false makes saving update the existing record; the note is
                    // the same object taken from the page model's list.
                    NoteDialog dialog = new NoteDialog(mContext, pageModel, false);
                    dialog.setAnnotation(note);
                    dialog.show();
                }
            });

            return convertView;
        }

    }

}
