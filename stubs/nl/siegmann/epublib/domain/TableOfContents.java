// Stand-in for epublib's TableOfContents (nl.siegmann.epublib, not on Maven Central): the top
// level entries of the book's table of contents.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class TableOfContents {

    private final List<TOCReference> tocReferences;

    public TableOfContents() {
        this(new ArrayList<TOCReference>());
    }

    public TableOfContents(List<TOCReference> tocReferences) {
        this.tocReferences = tocReferences;
    }

    public List<TOCReference> getTocReferences() {
        return tocReferences;
    }
}
