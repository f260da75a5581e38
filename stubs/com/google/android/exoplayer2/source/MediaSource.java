// Stand-in for ExoPlayer 2's MediaSource (the old API is not on Maven Central): what the stand-in
// player is prepared with; it only needs the media's URI.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
