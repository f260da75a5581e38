package com.altelin.livepage.utils;

/**
 * The extras column of a content row, read from JSON.
 */
public class ContentExtras {
    public String container_type;
}
