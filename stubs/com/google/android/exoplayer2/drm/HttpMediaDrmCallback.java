// Stand-in for ExoPlayer 2's HttpMediaDrmCallback (the old API is not on Maven Central): keeps the
// license URL; the stand-in player makes no license requests.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class HttpMediaDrmCallback {

    public final String defaultLicenseUrl;

    public HttpMediaDrmCallback(String defaultLicenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
    }
}
