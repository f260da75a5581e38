package com.altelin.android.lib.pojos;

/**
 * One attachment of a message as the server sends it: a test, a file, or both. MessageEntry
 * stores each part through its own provider.
 */
public class Attachments {

	public TestInfo test_info;

	public FileInfo file_info;
}
