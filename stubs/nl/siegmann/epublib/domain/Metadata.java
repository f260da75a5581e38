// Stand-in for epublib's Metadata (nl.siegmann.epublib, not on Maven Central): the Dublin Core
// entries of the package document, one list per element.
package nl.siegmann.epublib.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata {

    private final Map<String, List<String>> values = new HashMap<String, List<String>>();

    /** Adds the text of a dc: element, e.g. add("creator", "A. Writer"). */
    public void add(String element, String value) {
        get(element).add(value);
    }

    private List<String> get(String element) {
        List<String> list = values.get(element);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(element, list);
        }
        return list;
    }

    public List<String> getAuthors() { return get("creator"); }
    public List<String> getContributors() { return get("contributor"); }
    public List<String> getDates() { return get("date"); }
    public List<String> getRights() { return get("rights"); }
    public List<String> getTitles() { return get("title"); }
    public List<String> getIdentifiers() { return get("identifier"); }
    public List<String> getSubjects() { return get("subject"); }
    public List<String> getTypes() { return get("type"); }
    public List<String> getDescriptions() { return get("description"); }
    public List<String> getPublishers() { return get("publisher"); }

    public String getFirstTitle() {
        List<String> titles = getTitles();
        return titles.isEmpty() ? null : titles.get(0);
    }
}
