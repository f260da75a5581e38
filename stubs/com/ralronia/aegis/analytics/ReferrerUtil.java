// Stand-in for the DRM player SDK's referrer helper (com.ralronia.aegis.analytics), which can't be
// had: the same referrer as DeviceInfo.referrerUrl.
package com.ralronia.aegis.analytics;

import android.content.Context;

public final class ReferrerUtil {

    private ReferrerUtil() {}

    public static String refUrl(Context context) {
        return DeviceInfo.referrerUrl(context);
    }
}
