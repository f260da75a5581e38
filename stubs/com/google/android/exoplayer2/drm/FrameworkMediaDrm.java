// Stand-in for ExoPlayer 2's FrameworkMediaDrm (the old API is not on Maven Central): a plain DRM
// handle for the scheme asked for; the stand-in player decrypts nothing.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {

    public final UUID uuid;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new FrameworkMediaDrm(uuid);
    }
}
