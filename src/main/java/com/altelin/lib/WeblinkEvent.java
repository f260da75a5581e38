package com.altelin.lib;

/**
 * Posted on the event bus when the web address of a web-link item is known.
 */
public class WeblinkEvent {
	public String guid;
	public String url;
}
