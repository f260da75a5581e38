/*
 * Models an EPUB as the parsed container, the table of contents and the folder it was unzipped
 * into. `getTitle` reads from the TOC and `getResources` reads the container's default package.
 * Both throw `NullPointerException` until `setToc` and `setContainer` (with a package set) have
 * run.
 */
package com.altelin.ignitorreader.model;

import java.util.HashMap;

public class Epub extends Book {

    private Container container;
    private TableOfContents toc;
    private String unzipFolderPath;
    public String rootFolderName;

    public String getUnzipFolderPath() {
        return unzipFolderPath;
    }

    public void setUnzipFolderPath(String unzipFolderPath) {
        this.unzipFolderPath = unzipFolderPath;
    }

    public String getTitle() {
        return toc.getTitle();
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    /**
     * `docTitle` is ignored; the title comes only from the TOC.
     */
    public Epub(String docTitle) {

    }

    public Epub() {

    }

    public void setToc(TableOfContents toc) {
        this.toc = toc;
    }

    public TableOfContents getToc() {
        return this.toc;
    }

    public HashMap<String, PackageItem> getResources() {
        return this.container.getDefaultPackage().getPackageItems();
    }
}
