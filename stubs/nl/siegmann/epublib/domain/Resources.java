// Stand-in for epublib's Resources (nl.siegmann.epublib, not on Maven Central): the manifest's
// files, found by href (relative to the package folder) or by id.
package nl.siegmann.epublib.domain;

import java.util.LinkedHashMap;
import java.util.Map;

public class Resources {

    private final Map<String, Resource> byHref = new LinkedHashMap<String, Resource>();
    private final Map<String, Resource> byId = new LinkedHashMap<String, Resource>();

    public void add(Resource resource) {
        byHref.put(resource.getHref(), resource);
        byId.put(resource.getId(), resource);
    }

    public Resource getByHref(String href) {
        if (href == null) {
            return null;
        }
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        return byHref.get(href);
    }

    public Resource getById(String id) {
        return byId.get(id);
    }

    public int size() {
        return byHref.size();
    }
}
