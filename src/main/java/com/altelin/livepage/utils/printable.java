package com.altelin.livepage.utils;

/**
 * A piece of content data that can write its fields to the log.
 */
public interface printable {
    void printData();
}
