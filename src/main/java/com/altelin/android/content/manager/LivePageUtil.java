package com.altelin.android.content.manager;

import android.content.Context;
import android.content.Intent;

import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.livepage.utils.Content;

/**
 * Opens the files of a live page's content through the app's launch-file broadcast, which
 * FileLauncher receives.
 */
public class LivePageUtil {
    private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";

    /** The stored file of a logical path, or the path itself when none is stored. */
    public static String getPhysicalPath(String logicalPath, Context context) {
        ContentPhysicalEntry entry = ContentPhysicalEntry.getContentPhysical(context, logicalPath, null);
        if (entry != null && entry.src != null) {
            return entry.src;
        }
        return logicalPath;
    }

    /** Opens a file given by its path. */
    public static void openFile(Context context, String filePath) {
        Intent intent = new Intent(ALTELIN_INTENT_ACTION_LAUNCHFILE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("CONTENT_ID", filePath);
        intent.putExtra("IS_PHYSICAL_PATH", true);
        context.sendBroadcast(intent);
    }

    /** Opens a content item given by its file and its logical path. */
    public static void openFile(Context context, String filePath, String logicalPath) {
        Intent intent = new Intent(ALTELIN_INTENT_ACTION_LAUNCHFILE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("CONTENT_ID", logicalPath);
        intent.putExtra("PHYSICAL_PATH", filePath);
        context.sendBroadcast(intent);
    }

    /** Opens a content item of the book, with its stored file. */
    public static void openFileContent(Context context, String filePath, Content item) {
        Intent intent = new Intent(ALTELIN_INTENT_ACTION_LAUNCHFILE);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("CONTENT_ID", item.getLogicalPath());
        intent.putExtra("BOOK_ID", item.getBookId());
        intent.putExtra("PHYSICAL_PATH", item.getPhysicalPath());
        intent.putExtra("IS_PACKAGE", item.isPackage());
        context.sendBroadcast(intent);
    }
}
