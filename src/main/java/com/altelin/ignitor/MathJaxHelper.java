/*
 * Copies the asset folder "mathjax", folder by folder and file by file, into a folder of the same
 * name under the app's data directory. setup is the entry point. The target folder's existence
 * marks the copy as done. A copy that fails with an IOException is deleted, so the next call
 * starts over.
 */
package com.altelin.ignitor;

import android.content.Context;
import android.content.res.AssetManager;

import com.altelin.ignitor.application.IgnitorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the MathJax library shipped in the assets' "mathjax" folder under the app's data folder
 * (/data/data/<package>/mathjax), where the web views load it from.
 */
public class MathJaxHelper {

    private static final String MATHJAX_DIR = "mathjax";

    /** Copies the library once; an existing copy is kept. */
    public static synchronized void setup() {
        Context context = IgnitorApplication.getContext();
        // Only the folder's presence is checked, so a copy left by an earlier run is never
        // refreshed, even if the shipped assets change.
        File target = new File(context.getApplicationInfo().dataDir, MATHJAX_DIR);
        if (target.exists()) {
            return;
        }
        try {
            copyAssets(context.getAssets(), MATHJAX_DIR, target);
        } catch (IOException e) {
            e.printStackTrace();
            deleteRecursively(target);
        }
    }

    /**
     * Children go first, because File.delete does not remove a non-empty directory; a failed
     * delete is ignored.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // A path with no entries gives nothing to copy; for the top folder no target is created,
        // so setup tries again next time.
        if (children == null || children.length == 0) {
            return;
        }
        target.mkdirs();
        for (String child : children) {
            String childPath = path + "/" + child;
            // A path that lists entries is copied as a folder, recursively; one that lists none is
            // opened as a file.
            String[] grandChildren = assets.list(childPath);
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssets(assets, childPath, new File(target, child));
            } else {
                InputStream in = assets.open(childPath);
                try {
                    OutputStream out = new FileOutputStream(new File(target, child));
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
    }
}
