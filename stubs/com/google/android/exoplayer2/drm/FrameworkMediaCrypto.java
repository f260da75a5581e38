// Stand-in for ExoPlayer 2's FrameworkMediaCrypto (the old API is not on Maven Central): the crypto
// type parameter of the DRM manager.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
