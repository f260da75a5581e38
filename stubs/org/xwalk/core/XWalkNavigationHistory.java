// Stand-in for org.xwalk.core.XWalkNavigationHistory of the Crosswalk browser engine (can't be
// had): the view's back/forward list, which stays empty.
package org.xwalk.core;

public class XWalkNavigationHistory {

    public enum Direction {
        BACKWARD
    }

    public boolean canGoBack() {
        return false;
    }

    public void navigate(Direction direction, int steps) {
    }

    public void clear() {
    }
}
