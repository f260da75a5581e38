package com.altelin.ignitorreader.ignitorlite.pdf;

/**
 * A place on the current page where the searched text was found; the viewer only keeps a list
 * of them.
 */
public class SearchEntry {
}
