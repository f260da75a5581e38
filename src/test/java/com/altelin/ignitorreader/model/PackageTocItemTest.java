/*
 * Checks how the model Package picks its table-of-contents item and works out its root folder.
 * When the spine names no toc id, an item with id ncx wins over one with id toc. Once the spine
 * names an id, the item with that id is returned, or null if there is none. The root folder is the
 * package file's folder followed by File.separator, or empty at the archive root.
 */
package com.altelin.ignitorreader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Which manifest item is the book's table of contents (the project's own EPUB parser model). */
public class PackageTocItemTest {

    /**
     * Builds a manifest item with only an id and an href.
     */
    private static PackageItem item(String id, String href) {
        PackageItem item = new PackageItem();
        item.setId(id);
        item.setHref(href);
        return item;
    }

    @Test
    public void withoutSpineTocNcxIsTriedBeforeToc() {
        Package pkg = new Package();
        pkg.addItem(item("toc", "toc.xhtml"));
        // With only the toc item present, it is the one returned.
        assertEquals("toc.xhtml", pkg.getTocItem().getHref());
        pkg.addItem(item("ncx", "toc.ncx"));
        // Adding an ncx item changes the answer, so ncx is tried before toc.
        assertEquals("toc.ncx", pkg.getTocItem().getHref());
    }

    @Test
    public void theSpineNamedIdIsUsedAsItIsWithoutFallback() {
        Package pkg = new Package();
        pkg.addItem(item("ncx", "toc.ncx"));
        pkg.addItem(item("nav", "nav.xhtml"));
        pkg.getSpine().setTocItemId("nav");
        // The spine id nav is used even though an ncx item exists.
        assertEquals("nav.xhtml", pkg.getTocItem().getHref());
        pkg.getSpine().setTocItemId("missing");
        // There is no fallback to the ncx item, although one exists.
        assertNull(pkg.getTocItem());
    }

    @Test
    public void rootFolderIsThePackageFilesFolder() {
        Package pkg = new Package();
        pkg.setFilePath("OEBPS/content.opf");
        // The separator comes from File.separator, so the expected text depends on the platform.
        assertEquals("OEBPS" + java.io.File.separator, pkg.getRootFolder());
    }

    @Test
    public void aPackageFileAtTheArchiveRootHasAnEmptyRootFolder() {
        Package pkg = new Package();
        pkg.setFilePath("content.opf");
        assertEquals("", pkg.getRootFolder());
    }
}
