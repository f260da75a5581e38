package com.altelin.lib;

/**
 * Posted on the event bus when the address of a weblink item is known.
 */
public class WeblinkEvent {
	public String guid;
	public String url;
}
