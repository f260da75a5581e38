// Stand-in for epublib's Book (nl.siegmann.epublib, not on Maven Central): an EPUB read from its
// zip: metadata, manifest resources, spine, table of contents and cover.
package nl.siegmann.epublib.domain;

import java.util.zip.ZipFile;

public class Book {

    /** The book file's name without its extension. */
    public String bookFileName;

    private final Metadata metadata = new Metadata();
    private final Resources resources = new Resources();
    private final Spine spine = new Spine();
    private TableOfContents tableOfContents = new TableOfContents();
    private Resource coverImage;
    private ZipFile zipFile;

    public Metadata getMetadata() {
        return metadata;
    }

    public String getTitle() {
        return metadata.getFirstTitle();
    }

    public Resources getResources() {
        return resources;
    }

    public Spine getSpine() {
        return spine;
    }

    public TableOfContents getTableOfContents() {
        return tableOfContents;
    }

    public void setTableOfContents(TableOfContents tableOfContents) {
        this.tableOfContents = tableOfContents;
    }

    public Resource getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(Resource coverImage) {
        this.coverImage = coverImage;
    }

    public ZipFile getZipFile() {
        return zipFile;
    }

    public void setZipFile(ZipFile zipFile) {
        this.zipFile = zipFile;
    }
}
