package com.altelin.content;

/**
 * Thrown when a content file can't be found or opened.
 */
public class InValidContentException extends Exception {
    public InValidContentException(String message) {
        super(message);
    }
}
