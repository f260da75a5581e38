package com.altelin.android.lib.utils;

import android.content.Context;

import java.io.File;

/**
 * The Educhip (content storage chip): mounted when its mount point is there.
 */
public class Educhip {

    public static boolean isEduchipMounted(Context context) {
        String mountPoint = DeviceUtils.getEduchipMountPoint(context);
        return mountPoint != null && new File(mountPoint).exists();
    }
}
