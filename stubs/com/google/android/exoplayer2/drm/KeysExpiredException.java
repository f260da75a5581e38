// Stand-in for ExoPlayer 2's KeysExpiredException (the old API is not on Maven Central): the DRM
// keys of a session have expired.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {
}
