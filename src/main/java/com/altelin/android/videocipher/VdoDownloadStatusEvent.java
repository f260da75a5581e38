package com.altelin.android.videocipher;

/**
 * Posted on the event bus as an offline video download is initiated, completed or failed.
 */
public class VdoDownloadStatusEvent {
    public String videoId;
    public String downloadStatus;
}
