/*
 * Checked exception carrying only a message for failed book parsing.
 */
package com.altelin.ignitorreader.parser;

public class ParseException extends Exception  {
    private static final long serialVersionUID = 1L;

    public ParseException(String errorMessage) {
        super(errorMessage);
    }
}
