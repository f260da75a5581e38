// Stand-in for epublib's Spine (nl.siegmann.epublib, not on Maven Central): the reading order
// and the table-of-contents document (NCX or XHTML nav) of the package.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.List;

public class Spine {

    private final List<Resource> items = new ArrayList<Resource>();
    private Resource tocResource;

    public void addResource(Resource resource) {
        items.add(resource);
    }

    public int size() {
        return items.size();
    }

    public Resource getResource(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public Resource getTocResource() {
        return tocResource;
    }

    public void setTocResource(Resource tocResource) {
        this.tocResource = tocResource;
    }
}
