package com.altelin.ignitorreader.model;

/**
 * A book made by the BookFactory; Epub is the only kind.
 */
public abstract class Book {
}
