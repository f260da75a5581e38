// Stand-in for com.radaee.pdf.Global of the Radaee PDF engine (a native renderer that can't be
// had): the engine's set-up and its temporary files.
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {
    private static File tmpDir;

    /** Sets up the engine; its temporary files go under the app's cache folder. */
    public static boolean Init(Context context) {
        tmpDir = new File(context.getCacheDir(), "rdtmp");
        return tmpDir.isDirectory() || tmpDir.mkdirs();
    }

    /** Removes the engine's temporary files. */
    public static void RemoveTmp() {
        if (tmpDir == null) {
            return;
        }
        File[] files = tmpDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
