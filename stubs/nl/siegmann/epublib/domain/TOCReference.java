// Stand-in for epublib's TOCReference (nl.siegmann.epublib, not on Maven Central): one entry of
// the table of contents, pointing to a resource and an optional fragment, with its sub-entries.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class TOCReference {

    private final String title;
    private final Resource resource;
    private final String fragmentId;
    private List<TOCReference> children = new ArrayList<TOCReference>();

    public TOCReference(String title, Resource resource, String fragmentId) {
        this.title = title;
        this.resource = resource;
        this.fragmentId = fragmentId;
    }

    public String getTitle() {
        return title;
    }

    public Resource getResource() {
        return resource;
    }

    public String getResourceId() {
        return resource == null ? null : resource.getId();
    }

    public String getFragmentId() {
        return fragmentId;
    }

    /** The resource's href, with "#fragment" when there is one. */
    public String getCompleteHref() {
        String href = resource == null ? "" : resource.getHref();
        if (fragmentId != null && fragmentId.length() > 0) {
            return href + "#" + fragmentId;
        }
        return href;
    }

    public List<TOCReference> getChildren() {
        return children;
    }

    public void setChildren(List<TOCReference> children) {
        this.children = children == null ? new ArrayList<TOCReference>() : children;
    }
}
