package com.altelin.android.videocipher;

/**
 * Posted on the event bus to start or cancel the offline download of a protected video.
 */
public class VdoDownloadEvent {

	public enum Type {
		START_DOWNLOAD, CANCEL_DOWNLOAD
	}

	public Type type;
	public String videoId;
	public String targetId;
}
