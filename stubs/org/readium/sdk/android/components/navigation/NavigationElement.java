// Stand-in for the Readium SDK's NavigationElement (org.readium.sdk.android, not served): a node
// of a navigation tree with a title, a content URL and child nodes (also read from JSON by Gson).
package org.readium.sdk.android.components.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationElement {

    private String title;
    private String content;
    private List<NavigationElement> children = new ArrayList<NavigationElement>();

    public NavigationElement(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<NavigationElement> getChildren() {
        if (children == null) {
            children = new ArrayList<NavigationElement>();
        }
        return children;
    }

    public void appendChild(NavigationElement child) {
        getChildren().add(child);
    }
}
