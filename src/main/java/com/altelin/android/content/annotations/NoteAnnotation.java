/*
 * Note annotation placed at a point, with a title, content and created and updated times. The
 * getters turn null text into an empty string, so write can pass it to writeUTF. read must consume
 * fields in exactly the order write produces them.
 */
package com.altelin.android.content.annotations;

import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NoteAnnotation extends AnnotationLocBase {

    private String title = "";
    private String content;
    private long created;
    private long updated;

    public NoteAnnotation(PageModel page) {
        super(AnnotationType.NOTE, page);
        // Sets the default note size to 50 by 50.
        w = 50;
        h = 50;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    @Override
    public RectF getHomingRect() {
        // Built once from x and y and then cached, so moving the note later does not change it.
        // For example, a note at (10, 20) gets the rectangle (10, 20, 34, 46).
        if (homingRect == null) {
            homingRect = new RectF(x, y, x + 24, y + 26);
        }
        return homingRect;
    }

    @Override
    protected void write(DataOutputStream dos) throws IOException {
        // Field order: created, updated, x, y, title, content.
        dos.writeLong(created);
        dos.writeLong(updated);
        dos.writeFloat(x);
        dos.writeFloat(y);
        dos.writeUTF(getTitle());
        dos.writeUTF(getContent());
    }

    @Override
    protected void read(DataInputStream dis) throws IOException {
        created = dis.readLong();
        updated = dis.readLong();
        x = dis.readFloat();
        y = dis.readFloat();
        title = dis.readUTF();
        content = dis.readUTF();
    }
}
