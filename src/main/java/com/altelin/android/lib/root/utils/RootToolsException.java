package com.altelin.android.lib.root.utils;

/**
 * Thrown when a command cannot be run as root.
 */
public class RootToolsException extends Exception {

	public RootToolsException(String message) {
		super(message);
	}
}
