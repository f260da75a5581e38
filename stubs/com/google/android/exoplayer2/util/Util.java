// Stand-in for ExoPlayer 2's Util (the old API is not on Maven Central): the SDK level the DASH
// engine checks.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}
}
