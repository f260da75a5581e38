// Stand-in for the DRM player SDK's Widevine session manager (com.ralronia.aegis.player.internal),
// which can't be had: keeps the scheme, the DRM handle and the license callback it is made with; the
// stand-in player opens no DRM sessions.
package com.ralronia.aegis.player.internal;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import java.util.HashMap;
import java.util.UUID;

final class WidevineDrmManager<T> implements DrmSessionManager<T> {

    interface EventListener {
    }

    final UUID uuid;
    final FrameworkMediaDrm mediaDrm;
    final DrmCallbackWrapper callback;

    WidevineDrmManager(UUID uuid, FrameworkMediaDrm mediaDrm, DrmCallbackWrapper callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }
}
