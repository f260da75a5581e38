// Stand-in for ExoPlayer 2's DefaultLoadControl (the old API is not on Maven Central): the stand-in
// player buffers nothing, so there is nothing to control.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
