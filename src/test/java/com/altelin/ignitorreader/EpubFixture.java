/*
 * Builds small EPUB archives for the reader tests. The four-argument write zips a fixed book: a
 * mimetype entry, a container pointing at OEBPS/content.opf, a package, an NCX whose labels carry
 * "(NCX)", and two chapters, the first holding an anchor s2. The package lists the nav document in
 * its manifest only when withNav is true. The three-argument write supplies a default nav with a
 * nested section link and a link to a file the book lacks.
 */
package com.altelin.ignitorreader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes a tiny EPUB: two chapters under OEBPS/text, an NCX and (optionally) an XHTML nav. */
public class EpubFixture {

    public static File write(File dir, String name, boolean withNav) throws IOException {
        // The default nav links text/missing.xhtml, which no manifest item names, so readers can
        // be checked for dropping that entry. Its nested link targets the s2 anchor that chapter
        // one holds.
        return write(dir, name, withNav, "<?xml version=\"1.0\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><h1>Contents</h1><ol>"
                + "<li><a href=\"text/ch1.xhtml\">Chapter One</a>"
                + "<ol><li><a href=\"text/ch1.xhtml#s2\">Section Two</a></li></ol></li>"
                + "<li><a href=\"text/missing.xhtml\">Lost Chapter</a></li>"
                + "<li><a href=\"text/ch2.xhtml\">Chapter Two</a></li>"
                + "</ol></nav></body></html>");
    }

    /** The same book with the given XHTML nav document. */
    public static File write(File dir, String name, boolean withNav, String nav) throws IOException {
        // FileOutputStream replaces any file of that name, so each book needs its own name within
        // a folder.
        File file = new File(dir, name);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The mimetype entry goes first, where the EPUB container format expects it.
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\""
                + " media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The nav item enters the manifest only when withNav is true. The spine's toc attribute
        // always names the NCX item, so the NCX is the spine's TOC resource in both cases.
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?>"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>Tiny Book</dc:title><dc:creator>A. Writer</dc:creator></metadata>"
                + "<manifest>"
                + (withNav ? "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>" : "")
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // nav.xhtml is written whatever withNav says, so only the manifest decides whether a
        // reader treats it as the book's nav.
        put(zip, "OEBPS/nav.xhtml", nav);
        // Each NCX label carries "(NCX)", so a test can tell which source gave the contents.
        put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?>"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"p1\"><navLabel><text>First (NCX)</text></navLabel><content src=\"text/ch1.xhtml\"/></navPoint>"
                + "<navPoint id=\"p2\"><navLabel><text>Second (NCX)</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint>"
                + "</navMap></ncx>");
        // The s2 id is the target of the nested Section Two link in the default nav.
        put(zip, "OEBPS/text/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>one</p><p id=\"s2\">two</p></body></html>");
        put(zip, "OEBPS/text/ch2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>chapter two</p></body></html>");
        // Closing the stream writes the zip's central directory, and without it the file is not a
        // readable archive.
        zip.close();
        return file;
    }

    /**
     * Writes one entry as UTF-8 bytes and closes it before the next putNextEntry.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
