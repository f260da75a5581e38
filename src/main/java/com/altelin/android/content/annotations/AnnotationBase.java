/*
 * Base class for page annotations that serialize their own fields into a byte blob and are stored
 * through AnnotationsDataSource. Each instance adds itself to its PageModel when it is
 * constructed. Subclasses supply read and write, which load and toData wrap in in-memory data
 * streams. save and delete choose the record operation from the id, where -1 marks an annotation
 * that has not been stored.
 */
package com.altelin.android.content.annotations;

import android.content.Context;
import android.graphics.RectF;

import com.altelin.android.content.annotations.data.AnnotationsDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AnnotationBase {

    public boolean active;

    /**
     * -1 means there is no stored record yet; save inserts while the id is negative, and delete
     * sets it back to -1.
     */
    private int id = -1;

    protected String contentURI = null;

    protected String user_id = null;

    private AnnotationType type;

    /**
     * Only makeDirty changes this flag, and nothing in this class clears it.
     */
    private boolean dirty;

    private int fg;

    protected PageModel page;

    private String bookId;

    public AnnotationBase(AnnotationType type, PageModel page) {
        this.type = type;
        this.page = page;
        page.add(this);
    }

    public String getContentURI() {
        return contentURI;
    }

    public void setContentURI(String uri) {
        contentURI = uri;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public AnnotationType getType() {
        return type;
    }

    public boolean isDrity() {
        return dirty;
    }

    public void makeDirty() {
        dirty = true;
    }

    public int getFG() {
        return fg;
    }

    public void setFG(int fg) {
        this.fg = fg;
    }

    public int getID() {
        return id;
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

    /**
     * An IOException from the subclass read, such as running out of bytes in a short blob, is
     * printed and swallowed, which leaves the fields partly loaded.
     */
    public void load(byte[] data) {
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bin);
        try {
            read(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If write fails, the bytes written before the failure are still returned.
     */
    public byte[] toData() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        try {
            write(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bout.toByteArray();
    }

    protected abstract void read(DataInputStream in)
            throws IOException;

    protected abstract void write(DataOutputStream out)
            throws IOException;

    /**
     * Each call opens and closes its own data source; the page also drops this annotation, so a
     * later save would insert a new record.
     */
    public void delete(Context context) {
        AnnotationsDataSource rDataSource = new AnnotationsDataSource(context);
        rDataSource.deleteRecord(this);
        rDataSource.close();
        page.remove(this);
        id = -1;
    }

    public void save(Context context) {
        AnnotationsDataSource rDataSource = new AnnotationsDataSource(context);
        if (id < 0) {
            rDataSource.insertRecord(this);
        } else {
            rDataSource.updateRecord(this);
        }
        rDataSource.close();
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    public RectF getHomingRect() {
        return null;
    }

    public RectF getBoundingRect() {
        return null;
    }
}
