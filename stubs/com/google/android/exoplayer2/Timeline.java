// Stand-in for ExoPlayer 2's Timeline (the old API is not on Maven Central): only a type in the
// listener's signature here.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
