package com.altelin.lib;

/**
 * Posted on the event bus when the video id of a streamed video item is known.
 */
public class VdoStreamEvent {
	public String guid;
	public String vdoId;
}
