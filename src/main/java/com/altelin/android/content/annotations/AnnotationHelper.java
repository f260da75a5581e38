/*
 * Rebuilds annotation objects from stored rows, each given as an id, a type code, an fg value and
 * a serialized blob. decodeAnnotation creates the matching AnnotationBase subclass on a page and
 * lets it parse the blob itself. decodeConvertedBookMark parses the blob here and produces a
 * BookMark for a page number, flagged as a PDF annotation and filled with placeholder location
 * fields. Both methods map the integer through AnnotationType.fromType and attach the book id to
 * the result.
 */
package com.altelin.android.content.annotations;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class AnnotationHelper {

    public static AnnotationBase decodeAnnotation(PageModel page, int id, int type, int fg, byte[] data, String contentId, String bookId) {

        AnnotationBase annotation = null;
        AnnotationType anno_type = AnnotationType.fromType(type);

        // ASSET and any other value produce no object, so the caller gets null and must skip the
        // row.
        switch (anno_type) {
            case UNDERLINE:
                annotation = new UnderlineAnnotation(page);
                break;
            case STRIKETHROUGH:
                annotation = new StrikeThroughAnnotation(page);
                break;
            case HIGHLIGHT:
                annotation = new HighLightAnnotation(page);
                break;
            case FREEDRAW:
                annotation = new FreeDrawAnnotation(page);
                break;
            case NOTE:
                annotation = new NoteAnnotation(page);
                break;
            case ASSET:
            default:
                break;
        }

        // The subclass read parses the blob; the content URI and book id are set afterwards and
        // are not taken from the blob.
        if (annotation != null) {
            annotation.setID(id);
            annotation.setFG(fg);
            annotation.load(data);
            annotation.setContentURI(contentId);
            annotation.setBookId(bookId);
        }
        return annotation;
    }

    /**
     * Blob layout read for underline, strikethrough and highlight: a long creation date, a long
     * update date, one UTF string that is skipped, then the UTF string used as text. NOTE places
     * two floats between the dates and the strings. Example: a highlight whose skipped string is
     * "ab" and whose text is "Hi" takes 8+8+(2+2)+(2+2) = 24 bytes.
     */
    public static BookMark decodeConvertedBookMark(int pageNumber, int id, int type, int fg, byte[] data, String contentId, String bookId) {

        BookMark newpdfannot = null;
        AnnotationType anno_type = AnnotationType.fromType(type);

        switch (anno_type) {
            case UNDERLINE:
                //get the data here
                ByteArrayInputStream bin = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(bin);
                long creationdate;
                long updationdate;
                String ihtml;
                try {
                    //new PDF Annotation
                    newpdfannot = new BookMark();
                    newpdfannot.pdfannot = true;
                    newpdfannot.pageNumber = pageNumber;
                    newpdfannot.setId(id);

                    newpdfannot.setType(BookMark.UNDERLINE);
                    newpdfannot.setContentURI(contentId);
                    newpdfannot.setSectionName("");
                    newpdfannot.setSectionID("");
                    newpdfannot.setData("");
                    // Placeholder values (cfi "1/1" and empty section and data fields) are used
                    // because the blob holds only dates and text; pageNumber carries the page.
                    newpdfannot.setCfi("1/1");
                    newpdfannot.setCfiEnd("1/1");
                    newpdfannot.setText("");

                    //Convert the data
                    creationdate = in.readLong();
                    updationdate = in.readLong();
                    in.readUTF();
                    ihtml = in.readUTF();

                    newpdfannot.setCreationDate(creationdate);
                    newpdfannot.setUpdationDate(updationdate);
                    newpdfannot.setText(ihtml);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case STRIKETHROUGH:
                newpdfannot = new BookMark();
                newpdfannot.pdfannot = true;
                newpdfannot.pageNumber = pageNumber;
                newpdfannot.setId(id);
                // Strikethroughs are converted with the HIGHLIGHT bookmark type, the same as
                // highlights.
                newpdfannot.setType(BookMark.HIGHLIGHT);
                newpdfannot.setContentURI(contentId);
                newpdfannot.setSectionName("");
                newpdfannot.setSectionID("");
                newpdfannot.setData("");
                newpdfannot.setCfi("1/1");
                newpdfannot.setCfiEnd("1/1");
                newpdfannot.setText("");
                bin = new ByteArrayInputStream(data);
                in = new DataInputStream(bin);
                try {
                    // Convert the data
                    creationdate = in.readLong();
                    updationdate = in.readLong();
                    in.readUTF();
                    ihtml = in.readUTF();

                    newpdfannot.setCreationDate(creationdate);
                    newpdfannot.setUpdationDate(updationdate);
                    newpdfannot.setText(ihtml);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case HIGHLIGHT:
                //get the data here
                newpdfannot = new BookMark();
                newpdfannot.pdfannot = true;
                newpdfannot.pageNumber = pageNumber;
                newpdfannot.setId(id);
                newpdfannot.setType(BookMark.HIGHLIGHT);
                newpdfannot.setContentURI(contentId);
                newpdfannot.setSectionName("");
                newpdfannot.setSectionID("");
                newpdfannot.setData("");
                newpdfannot.setCfi("1/1");
                newpdfannot.setCfiEnd("1/1");
                newpdfannot.setText("");
                bin = new ByteArrayInputStream(data);
                in = new DataInputStream(bin);

                try {

                    //Convert the data
                    creationdate = in.readLong();
                    updationdate = in.readLong();
                    in.readUTF();
                    ihtml = in.readUTF();

                    newpdfannot.setCreationDate(creationdate);
                    newpdfannot.setUpdationDate(updationdate);
                    newpdfannot.setText(ihtml);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            // Free drawings and assets have no bookmark form; the switch leaves the result null.
            case FREEDRAW:
            case ASSET:
                break;
            case NOTE:
                //get the data here
                newpdfannot = new BookMark();
                newpdfannot.pdfannot = true;
                newpdfannot.pageNumber = pageNumber;
                newpdfannot.setId(id);
                newpdfannot.setType(BookMark.NOTE);
                newpdfannot.setContentURI(contentId);
                newpdfannot.setSectionName("");
                newpdfannot.setSectionID("");
                newpdfannot.setData("");
                newpdfannot.setCfi("1/1");
                newpdfannot.setCfiEnd("1/1");
                newpdfannot.setText("");
                float x;
                float y;
                String text;

                bin = new ByteArrayInputStream(data);
                in = new DataInputStream(bin);

                try {

                    //Convert the data
                    creationdate = in.readLong();
                    updationdate = in.readLong();
                    // The coordinates are read only to move past them; the bookmark does not keep
                    // them.
                    x = in.readFloat(); 
                    y = in.readFloat();
                    in.readUTF();
                    text = in.readUTF();

                    newpdfannot.setCreationDate(creationdate);
                    newpdfannot.setUpdationDate(updationdate);
                    newpdfannot.setText(text);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
            // Reached only for values outside the listed cases; it returns before the book id is
            // set.
            default:
                return null;
        }

        if (newpdfannot != null) {
            newpdfannot.setBookId(bookId);
        }
        return newpdfannot;
    }
}
