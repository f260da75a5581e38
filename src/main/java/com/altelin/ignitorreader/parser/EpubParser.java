/*
 * Builds an Epub model from a book whose archive is expected to be already unpacked into a sibling
 * folder. container.xml gives the package document path. The package document gives manifest
 * items, spine references, the version and the toc item id. The NCX table of contents then becomes
 * a tree of navigation points. The three steps must run in that order, because each needs the
 * previous result and only the first two create the shared static pull parser that the toc step
 * and nextSkippingWhitespace reuse. Files are checked for on disk in the unpacked folder but are
 * read as streams from BookController's content reader, by their path inside the book.
 */
package com.altelin.ignitorreader.parser;

import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import android.util.SparseArray;

import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.model.Container;
import com.altelin.ignitorreader.model.Epub;
import com.altelin.ignitorreader.model.NavigationPoint;
import com.altelin.ignitorreader.model.Package;
import com.altelin.ignitorreader.model.PackageItem;
import com.altelin.ignitorreader.model.TableOfContents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EpubParser {

    private static final String TAG = "EpubParser";
    /**
     * Path of the container document inside the book; it is read first because it names the
     * package document.
     */
    private static final String gContainerFilePath = "META-INF/container.xml";
    /**
     * Created lazily on first use and shared by every parse step; each step re-points it with
     * setInput, so its state belongs to whichever document was read last.
     */
    private static XmlPullParser parser = null;

    /**
     * Returns null, not an exception, when the unpacked folder is missing; that folder is the
     * parent folder path, a separator, the name from getNameWithoutExtension plus "_unzip", and a
     * trailing separator.
     */
    public static Epub readEpub(String epubPath) throws ParseException {
        
        Epub book = new Epub();
        String name = FileUtils.getNameWithoutExtension(epubPath);
        String unzipFolderPath = FileUtils.getParentFolderPath(epubPath) + File.separator +
                                  name + "_unzip" + File.separator;
        if (!FileUtils.exists(unzipFolderPath)) {
            Log.d(TAG, "unzipFolderPath doesn't exist");
            return null;
        }
        try {
            // Order matters: createPackage needs the container's package path, and createToc needs
            // the package and the parser created by the earlier steps.
            Container container = createContainer(unzipFolderPath, epubPath);
            Package packag = createPackage(unzipFolderPath, epubPath, container);
            TableOfContents toc = createToc(unzipFolderPath, epubPath, packag);
            // The package is attached to the container only after the toc was read, so a failure
            // in any step leaves the model unassembled.
            container.setPackage(packag);
            book.setToc(toc);
            book.setContainer(container);
            book.setUnzipFolderPath(unzipFolderPath);

        } catch (FileNotFoundException e) {
            // A missing file deletes the unzip folder and retries once. The retry re-checks the
            // folder, and if the delete reports failure the read fails with a ParseException.
            if (FileUtils.delete(unzipFolderPath)) {
                return readEpub(epubPath);
            }
            throw new ParseException("Couldn't read epub : " + e.getMessage());
        } catch (ParseException e) {
            // Rethrown unchanged, so parse failures are not mistaken for a missing file and never
            // trigger the folder delete.
            throw e;
        } 
        return book;
    }

    /**
     * Returns null when the spine names no toc item or the toc file is absent on disk; otherwise
     * it returns the tree, whose top-level points are added to the toc and whose nested points are
     * added as children.
     */
    private static TableOfContents createToc(String unzipFolderPath, String epubPath, Package packag) 
            throws ParseException, FileNotFoundException {
        
        PackageItem tocItem = packag.getTocItem();
        if (tocItem == null) {
            Log.d(TAG, "Toc item doesn't exist in package.opf ");
            return null;
        }
        // Absolute on-disk path, used only for the existence check below.
        String tocPath = packag.getRootFolder() + tocItem.getHref();
        if (!FileUtils.exists(tocPath)) {
            Log.d(TAG, "Toc file doesn't exist");
            return null;
        }
        InputStream in = null;
        try {
    		// The existence check uses the unzipped path, but the content is read by its path
    		// inside the book, in the folder of the package document.
    		String pathInEpub = packag.getRootFolder().substring(unzipFolderPath.length()) + tocItem.getHref(); 
    		in = BookController.getInstance().getContentReader()
    				.getInputStreamFromFile(pathInEpub, null);
    		// The reader is given without an explicit encoding, unlike the package document, which
    		// is read as UTF-8.
    		parser.setInput(new InputStreamReader(in));
            TableOfContents toc = new TableOfContents();

            // depth counts currently open navPoint elements; previousNavPoints maps each depth to
            // the last navPoint opened there, so the entry at depth - 1 is always the parent of a
            // new point.
            int event = parser.getEventType();
            int depth = 0;
            String name = "";
            SparseArray<NavigationPoint> previousNavPoints = new SparseArray<NavigationPoint>();
            while (event != END_DOCUMENT) {

                switch (event) {
                case START_DOCUMENT:
                    break;
                case START_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("doctitle")) {
                        // The <text> element must follow <docTitle>, with only whitespace
                        // allowed between them.
                        if (nextSkippingWhitespace() == START_TAG &&
                                parser.getName().equalsIgnoreCase("text")) {
                            if (parser.next() == TEXT) {
                                toc.setTitle(parser.getText());
                            }
                        }
                        break;
                    } else if (!name.equalsIgnoreCase("navpoint")) {
                        break;
                    }
                    // Each navPoint start tag raises the depth, and its end tag lowers it in the
                    // END_TAG case.
                    depth++;
                    NavigationPoint navPoint = new NavigationPoint();
                    navPoint.setId(parser.getAttributeValue(null, "id"));
                    navPoint.setPlayOrder(parser.getAttributeValue(null, "playOrder"));
                    navPoint.setDepth(depth);
                    // The parser is advanced here, inside the START_TAG case, so the shared next()
                    // at the loop bottom then moves past whatever this lookahead stopped on.
                    int nextEvent = nextSkippingWhitespace();
                    String nextName = parser.getName();

                    // NAV_LABEL, followed by the content element
                    if (nextEvent == START_TAG && nextName.equalsIgnoreCase("navlabel")) {
                        // Read up to </navLabel>, taking its non-whitespace text as the label,
                        // then skip whitespace to land on <content>.
                        nextEvent = parser.next();
                        // If several non-whitespace text runs appear inside navLabel, the last one
                        // becomes the label; reaching the document end stops the scan.
                        while (nextEvent != END_DOCUMENT &&
                                !(nextEvent == END_TAG && parser.getName().equalsIgnoreCase("navlabel"))) {
                            if (nextEvent == TEXT && !parser.isWhitespace()) {
                                navPoint.setLabel(parser.getText());
                            }
                            nextEvent = parser.next();
                        }
                        nextEvent = nextSkippingWhitespace();
                        nextName = parser.getName();
                        // The src is read only when a navLabel came first; a navPoint without one
                        // keeps no src.
                        if (nextEvent == START_TAG && nextName.equalsIgnoreCase("content")) {
                            navPoint.setSrc(parser.getAttributeValue(null, "src"));
                        }
                    }
                    // Example: A at depth 1 joins the toc and is stored at 1; nested B at depth 2
                    // becomes A's child and is stored at 2; after </navPoint> for B the depth is 1
                    // again, so a sibling C at depth 2 also becomes A's child and replaces B at 2.
                    if (depth == 1) {
                        toc.addItem(navPoint);
                    } else {
                        previousNavPoints.get(depth - 1).addChild(navPoint);
                    }
                    previousNavPoints.put(depth, navPoint);

                    break;
                case END_DOCUMENT:
                    break;
                // A navPoint end tag lowers the depth, then falls through to the TEXT case's
                // break.
                case END_TAG:
                    if (parser.getName().equalsIgnoreCase("navpoint")) {
                        depth--;
                    }
                case TEXT:
                    break;

                }
                event = parser.next();
            }
            return toc;
        } catch (FileNotFoundException e1) {
            throw e1;
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new ParseException("Couldn't parse toc.ncx : " + e1.getMessage());
        } finally {
            // Runs on every path, including the early null returns that happen before the stream
            // is opened, when in is still null.
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Stores the on-disk package path on the model but reads the content by the container's path
     * inside the book.
     */
    private static Package createPackage(String unzipFolderPath, String epubPath,
            Container container) throws ParseException, FileNotFoundException {
        InputStream in = null;
        try {
            // creating package
            String packagePath = unzipFolderPath + container.getPackageFilePath();
            // creating parser for package.opf
            if (parser == null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
            }
    		in = BookController.getInstance().getContentReader()
    				.getInputStreamFromFile(container.getPackageFilePath(), null);
    		parser.setInput(in, "utf-8");

            Package packag = new Package();
            packag.setFilePath(packagePath);
            int event = parser.getEventType();
            while (event != END_DOCUMENT) {

                switch (event) {
                case START_DOCUMENT:

                    break;
                case START_TAG:
                    String name = parser.getName();
                    Log.d(TAG, "tagName = " + name);
                    // Tags are matched case-insensitively wherever they occur; an absent attribute
                    // is passed on as whatever getAttributeValue returns for it.
                    if (name.equalsIgnoreCase("item")) {
                        PackageItem item = new PackageItem();
                        item.setId(parser.getAttributeValue(null, "id"));
                        item.setMediaType(parser.getAttributeValue(null, "media-type"));
                        item.setHref(parser.getAttributeValue(null, "href"));
                        item.setProperties(parser.getAttributeValue(null, "properties"));
                        packag.addItem(item);
                    } else if (name.equalsIgnoreCase("itemref")) {
                        // itemref id refs are added in document order, which keeps the spine's
                        // reading order.
                        packag.addIdRef(parser.getAttributeValue(null, "idref"));
                    } else if (name.equalsIgnoreCase("package")) {
                        packag.setVersion(parser.getAttributeValue(null, "version"));
                    } else if (name.equalsIgnoreCase("spine")) {
                        // Records the spine's toc attribute, which createToc later relies on
                        // through getTocItem.
                        packag.getSpine().setTocItemId(parser.getAttributeValue(null, "toc"));
                    }
                    break;
                case END_DOCUMENT:

                    break;
                case END_TAG:
                    Log.d(TAG, "END_TAG " + parser.getName());
                    break;
                case TEXT:
                    Log.d(TAG, "TEXT = " + parser.getText());

                }
                event = parser.next();
            }
            
            packag.printItems();
            
            return packag;
            
        } catch (FileNotFoundException e1) {
            throw e1;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseException("Couldn't parse package.opf : " + e.getMessage());
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Each rootfile element overwrites the previous values, so with several rootfiles the last one
     * wins; with none, the container keeps its defaults.
     */
    private static Container createContainer(String unzipFolderPath, String epubPath) throws ParseException, FileNotFoundException {

        Container container = null;
        InputStream in = null;
        try {
            // creating parser for container.xml
            if (parser == null) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                parser = factory.newPullParser();
            }
    		in = BookController.getInstance().getContentReader()
    				.getInputStreamFromFile(gContainerFilePath, null);
    		parser.setInput(new InputStreamReader(in));
            container = new Container();
            int event = parser.getEventType();
            while (event != END_DOCUMENT) {

                switch (event) {
                case START_DOCUMENT:

                    break;
                case START_TAG:
                    String name = parser.getName();
                    if (name.equalsIgnoreCase("rootfile")) {
                        container.setPackageFilePath(parser.getAttributeValue(null, "full-path"));
                        container.setMediaType(parser.getAttributeValue(null, "media-type"));
                    }
                    break;
                case END_DOCUMENT:

                    break;
                case TEXT:

                }
                event = parser.next();
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            // The cause is not included in the message; a missing file is still passed through
            // separately so readEpub can retry.
            throw new ParseException("Couldnt parse container xml");
        } finally {
            FileUtils.closeQuietly(in);
        }
        return container;
    }

    /**
     * Always advances at least once, then skips whitespace-only text events; it returns the first
     * other event, which may be END_DOCUMENT.
     */
    private static int nextSkippingWhitespace() throws XmlPullParserException, IOException {
        int event = parser.next();
        while (event == TEXT && parser.isWhitespace()) {
            event = parser.next();
        }
        return event;
    }
}
