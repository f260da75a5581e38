/*
 * Returns the part of a path before its last separator, so a/b/c gives a/b.
 */
package com.altelin.livepage.utils;

import java.io.File;

public class FileUtils {
    public static String getParentPath(String path) {
        return path.subSequence(0, path.lastIndexOf(File.separator)).toString();
    }
}
