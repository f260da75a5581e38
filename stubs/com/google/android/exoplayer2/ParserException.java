// Stand-in for ExoPlayer 2's ParserException (the old API is not on Maven Central): media that
// could not be parsed.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
}

