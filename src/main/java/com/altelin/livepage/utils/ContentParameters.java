package com.altelin.livepage.utils;

/**
 * Content whose page range and offsets come from the params column ("key:value" pairs).
 */
public interface ContentParameters {
    void parseParams(String params);
}
