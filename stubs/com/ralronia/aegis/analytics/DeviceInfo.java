// Stand-in for the DRM player SDK's device info (com.ralronia.aegis.analytics), which can't be had:
// the referrer the analytics reports name, here the app's package.
package com.ralronia.aegis.analytics;

import android.content.Context;

public final class DeviceInfo {

    private DeviceInfo() {}

    public static String referrerUrl(Context context) {
        return context != null ? "app://" + context.getPackageName() : null;
    }
}
