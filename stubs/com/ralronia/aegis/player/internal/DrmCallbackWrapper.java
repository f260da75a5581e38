// Stand-in for the DRM player SDK's license callback wrapper (com.ralronia.aegis.player.internal),
// which can't be had: holds the license callback, and the error a failed provisioning (errorType 2)
// or license request is wrapped in. The stand-in player makes no such requests.
package com.ralronia.aegis.player.internal;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;

final class DrmCallbackWrapper {

    static final class DrmErrorException extends Exception {

        final int errorType;

        DrmErrorException(int errorType, Throwable cause) {
            super(cause);
            this.errorType = errorType;
        }
    }

    final HttpMediaDrmCallback callback;

    DrmCallbackWrapper(HttpMediaDrmCallback callback) {
        this.callback = callback;
    }
}
