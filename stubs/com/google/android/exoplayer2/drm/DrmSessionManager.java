// Stand-in for ExoPlayer 2's DrmSessionManager (the old API is not on Maven Central): the type of
// the DRM manager handed to the renderers factory.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
