// Stand-in for com.appunite.ffmpeg.FFmpegStreamInfo of the appunite ffmpeg player (native, can't
// be had): one stream of a loaded source.
package com.appunite.ffmpeg;

import java.util.Locale;

public class FFmpegStreamInfo {
    public enum CodecType {
        UNKNOWN, AUDIO, VIDEO, SUBTITLE, ATTACHMENT, NB, DATA
    }

    private final CodecType mediaType;
    private final Locale language;
    private final int streamNumber;

    public FFmpegStreamInfo(CodecType mediaType, Locale language, int streamNumber) {
        this.mediaType = mediaType;
        this.language = language;
        this.streamNumber = streamNumber;
    }

    public CodecType getMediaType() {
        return mediaType;
    }

    public Locale getLanguage() {
        return language;
    }

    public int getStreamNumber() {
        return streamNumber;
    }
}
