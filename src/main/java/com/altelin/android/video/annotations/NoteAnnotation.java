/*
 * A note annotation holding a title, body text and created and updated times, sized 50 by 50 at
 * its position. It serializes these in a fixed order of two longs, two floats and two UTF strings,
 * and read must consume them in exactly that order. Unlike the base class, save always inserts a
 * new record, and update goes through the data source's note-specific update.
 */
package com.altelin.android.video.annotations;

import android.content.Context;
import android.graphics.RectF;

import com.altelin.android.video.annotations.data.AnnotationsDataSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NoteAnnotation extends AnnotationLocBase {

    /**
     * The title starts empty while the content starts null; both getters turn null into an empty
     * string.
     */
    private String title = "";
    private String content;
    private long created;
    private long updated;

    public NoteAnnotation(PageModel page) {
        super(AnnotationType.NOTE, page);
        w = 50;
        h = 50;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    /**
     * @param content
     *            the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @param created
     *            the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * @return the updated
     */
    public long getUpdated() {
        return updated;
    }

    /**
     * @param updated
     *            the updated to set
     */
    public void setUpdated(long updated) {
        this.updated = updated;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.altelin.android.video.annotations.AnnotationBase#getHomingRect()
     */
    @Override
    public RectF getHomingRect() {
        if (this.homingRect == null) {
            // A touch target larger than the note: for x=100 and y=200 it spans 70 to 250
            // horizontally and 170 to 350 vertically, extending 30 before the position and 150
            // after it.
            this.homingRect = new RectF(x - 30, y - 30, x + 150, y + 150);
        }
        return this.homingRect;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.altelin.android.video.annotations.AnnotationBase#write(java.io.DataOutputStream)
     */
    @Override
    protected void write(DataOutputStream dos) throws IOException {
        dos.writeLong(created);
        dos.writeLong(updated);
        // Width and height are not written, so a loaded note keeps the 50 by 50 default from its
        // constructor.
        dos.writeFloat(x);
        dos.writeFloat(y);
        // The getters turn null into "", which keeps writeUTF from throwing on a null string.
        // Strings longer than 65535 encoded bytes throw UTFDataFormatException, which toData
        // prints and swallows.
        dos.writeUTF(getTitle());
        dos.writeUTF(getContent());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.altelin.android.video.annotations.AnnotationBase#read(java.io.DataInputStream)
     */
    @Override
    protected void read(DataInputStream dis) throws IOException {
        this.created = dis.readLong();
        this.updated = dis.readLong();
        this.x = dis.readFloat();
        this.y = dis.readFloat();
        this.title = dis.readUTF();
        this.content = dis.readUTF();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.altelin.android.video.annotations.AnnotationBase#save(android.content.Context)
     */
    @Override
    public void save(Context context) {
        AnnotationsDataSource ds = new AnnotationsDataSource(context);
        // Inserts even when the note already has an id, so the caller must pick save for new notes
        // and update for existing ones.
        ds.insertRecord(this);
        ds.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.altelin.android.video.annotations.AnnotationBase#update(android.content.Context)
     */
    @Override
    public void update(Context context) {
        AnnotationsDataSource ds = new AnnotationsDataSource(context);
        ds.updateNoteRecord(this);
        ds.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "NoteAnnotation [title=" + title + ", content=" + content + ", created=" + created
                + ", updated=" + updated + "]";
    }

}
