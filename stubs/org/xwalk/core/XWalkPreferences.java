// Stand-in for org.xwalk.core.XWalkPreferences of the Crosswalk browser engine (can't be had):
// preferences are taken and not used.
package org.xwalk.core;

public class XWalkPreferences {

    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
    }
}
