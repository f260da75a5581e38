/*
 * Reads EpubFixture books with the project's EpubReader and checks the resulting Book. It covers
 * the title and the root folder, which is also recorded in Resource.rootFolderMap under the book's
 * path. It covers the spine order and the chapter bytes read back from the zip, and the table of
 * contents. With a nav document, the contents come from its links, and entries that point at files
 * outside the book are dropped. Without one, the NCX gives the contents. A zip without
 * container.xml must fail with an IOException that names that file.
 */
package com.altelin.ignitorreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A real EPUB zip read into book, spine and table of contents (NAVDocument for the nav TOC). */
@RunWith(RobolectricTestRunner.class)
public class EpubReadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application serves as the context readEpub needs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsPackageSpineAndNavTableOfContents() throws Exception {
        File file = EpubFixture.write(tmp.getRoot(), "tiny.epub", true);
        EpubReader reader = new EpubReader(file.getPath());
        // The same path string goes to the constructor and to readEpub, and it is also the key
        // checked in rootFolderMap below.
        Book book = reader.readEpub(file, context, file.getPath());

        assertEquals("Tiny Book", book.getTitle());
        assertEquals("OEBPS", reader.getRootFolderName());
        // rootFolderMap is static and keyed by book path, so the lookup must use the same path
        // string that was passed in.
        assertEquals("OEBPS", Resource.rootFolderMap.get(file.getPath()));
        assertEquals(2, book.getSpine().size());
        // Spine index 1 is the second itemref, which names the item c2.
        assertEquals("c2", book.getSpine().getResource(1).getId());
        // getData reads the entry from the book's zip, so the bytes must equal exactly what
        // EpubFixture wrote for chapter two.
        assertEquals("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>chapter two</p></body></html>",
                new String(book.getSpine().getResource(1).getData(book.getZipFile()), "UTF-8"));

        List<TOCReference> toc = book.getTableOfContents().getTocReferences();
        // the entry whose link names no file of the book is left out
        assertEquals(2, toc.size());
        // The first entry takes its title from the nav link text, not from the NCX label.
        assertEquals("Chapter One", toc.get(0).getTitle());
        // The nested link keeps its #s2 fragment in the complete href, and it sits as a child of
        // Chapter One.
        assertEquals("text/ch1.xhtml#s2", toc.get(0).getChildren().get(0).getCompleteHref());
        assertEquals("Chapter Two", toc.get(1).getTitle());
        // The entry is tied to manifest item c2 through its href, text/ch2.xhtml.
        assertEquals("c2", toc.get(1).getResourceId());
    }

    @Test
    public void navLinksWithMarkupAndHeadingsWithoutLinksKeepTheirEntries() throws Exception {
        // In this nav, Lost points at a missing file and Unlinked has no href, so neither is
        // expected. The link to chapter one wraps part of its text in bold. The Part Two heading
        // has no link of its own, and only its nested Chapter Two is expected as the second
        // top-level entry.
        File file = EpubFixture.write(tmp.getRoot(), "marked.epub", true, "<?xml version=\"1.0\"?>"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>"
                + "<li><a href=\"text/missing.xhtml\">Lost</a></li>"
                + "<li><a id=\"x\">Unlinked</a></li>"
                + "<li><a class=\"c\" href=\"text/ch1.xhtml\"><b>Chapter</b> One</a>"
                + "<ol><li><a href=\"text/ch1.xhtml#s2\">Section Two</a></li></ol></li>"
                + "<li><span>Part Two</span><ol><li><a href=\"text/ch2.xhtml\">Chapter Two</a></li></ol></li>"
                + "</ol></nav></body></html>");
        List<TOCReference> toc = new EpubReader(file.getPath()).readEpub(file, context, file.getPath())
                .getTableOfContents().getTocReferences();

        assertEquals(2, toc.size());
        // The title joins the text inside the link, so "<b>Chapter</b> One" reads as Chapter One.
        assertEquals("Chapter One", toc.get(0).getTitle());
        assertEquals("text/ch1.xhtml#s2", toc.get(0).getChildren().get(0).getCompleteHref());
        assertEquals("Chapter Two", toc.get(1).getTitle());
    }

    @Test
    public void withoutNavDocumentTheNcxGivesTheTableOfContents() throws Exception {
        File file = EpubFixture.write(tmp.getRoot(), "ncx.epub", false);
        Book book = new EpubReader(file.getPath()).readEpub(file, context, file.getPath());
        // With no nav item in the manifest, the spine's TOC resource is the NCX named by the
        // spine's toc attribute.
        assertEquals("toc.ncx", book.getSpine().getTocResource().getHref());
        // Index 1 is the second navPoint, and its "(NCX)" label shows the NCX was the source used.
        assertEquals("Second (NCX)", book.getTableOfContents().getTocReferences().get(1).getTitle());
    }

    @Test
    public void aZipWithoutContainerIsNotABook() throws IOException {
        File file = tmp.newFile("empty.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The zip holds only an empty mimetype entry and no container.xml.
        zip.putNextEntry(new ZipEntry("mimetype"));
        zip.close();
        try {
            new EpubReader(file.getPath()).readEpub(file, context, file.getPath());
            // fail is reached only if readEpub returns without throwing.
            fail();
        } catch (IOException expected) {
            // The message must name container.xml, so the missing file is clear from the error.
            assertTrue(expected.getMessage().contains("container.xml"));
        }
    }
}
