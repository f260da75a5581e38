// Stand-in for ExoPlayer 2's DrmSession (the old API is not on Maven Central): the error a DRM
// session fails with.
package com.google.android.exoplayer2.drm;

public interface DrmSession {

    class DrmSessionException extends Exception {

        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
