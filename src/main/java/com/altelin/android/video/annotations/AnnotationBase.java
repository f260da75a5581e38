/*
 * Base for stored annotations. Each annotation belongs to a PageModel, registers itself with that
 * page on construction, and converts its subclass fields to and from a byte array through the
 * abstract read and write. save and update insert a record when the id is negative and update it
 * otherwise. delete removes the record, drops the annotation from its page and resets the id to
 * -1, so a later save inserts again. Each storage call opens its own AnnotationsDataSource and
 * closes it afterwards.
 */
package com.altelin.android.video.annotations;

import android.content.Context;
import android.graphics.RectF;

import com.altelin.android.video.annotations.data.AnnotationsDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AnnotationBase {

    private AnnotationType type;
    /**
     * The value -1 marks an annotation that has no stored record yet; the storage methods branch
     * on id < 0.
     */
    private int id = -1;
    private boolean dirty;
    private int fg;
    protected String contentURI = null;
    protected String user_id = null;

    public String getContentURI() {
        return contentURI;
    }

    public void setContentURI(String contentURI) {
        this.contentURI = contentURI;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean active;

    protected PageModel page;

    public AnnotationBase(AnnotationType type, PageModel page) {
        this.type = type;
        this.page = page;
        // Because of the cast, construction succeeds only for NoteAnnotation instances; any other
        // subclass throws ClassCastException here.
        page.add((NoteAnnotation)this);
    }

    public AnnotationType getType() {
        return this.type;
    }

    public boolean isDrity() {
        return dirty;
    }

    public void makeDirty() {
        this.dirty = true;
    }

    public int getFG() {
        return fg;
    }

    public void setFG(int fg) {
        this.fg = fg;
    }

    public int getID() {
        return this.id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public int getPageNumber() {
        return page.getPageNumber();
    }

    public String getContentID() {
        return page.getContentID();
    }

    protected abstract void read(DataInputStream dis) throws IOException;

    protected abstract void write(DataOutputStream dos) throws IOException;

    /**
     * An IOException is printed and swallowed, so truncated data leaves the fields read so far set
     * and the rest unchanged.
     */
    public void load(byte[] data) {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try {
            read(dis);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] toData() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            write(dos);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        // Returns whatever bytes write produced before any failure; a failing write yields a
        // partial array, not an exception.
        return bos.toByteArray();
    }

    public void delete(Context context) {
        AnnotationsDataSource dataSource = new AnnotationsDataSource(context);
        dataSource.deleteRecord(this);
        dataSource.close();
        page.remove((AnnotationBase)this);
        this.id = -1;
    }

    public void save(Context context) {
        AnnotationsDataSource dataSource = new AnnotationsDataSource(context);
        if (this.id < 0) {
            dataSource.insertRecord(this);
        }
        else {
            dataSource.updateRecord(this);
        }
        dataSource.close();
    }

    public void update(Context context) {
        AnnotationsDataSource dataSource = new AnnotationsDataSource(context);
        if (this.id < 0) {
            dataSource.insertRecord(this);
        }
        else {
            dataSource.updateRecord(this);
        }
        dataSource.close();
    }

    /**
     * Returns null unless a subclass supplies a rectangle.
     */
    public RectF getBoundingRect() {
        return null;
    }

    public RectF getHomingRect() {
        return null;
    }
}
