package com.altelin.livepage.utils;

/**
 * Source properties of a book; none are read from the table of contents.
 */
public class SourceProperties {
}
