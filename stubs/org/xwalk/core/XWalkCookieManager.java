// Stand-in for org.xwalk.core.XWalkCookieManager of the Crosswalk browser engine (can't be had):
// it holds no cookies.
package org.xwalk.core;

public class XWalkCookieManager {

    public void removeSessionCookie() {
    }
}
