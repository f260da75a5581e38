package com.altelin.ignitorreader.parser;

import com.altelin.ignitorreader.model.Book;

/**
 * Picks a parser by file extension; EPUB is the only format handled.
 */
public class BookFactory {


    /**
     * create book from supplied path
     * 
     * @param bookPath
     * @return null if book creation failed
     * @throws ParseException 
     */
    public static Book createInstance(String bookPath) throws ParseException {
        
        // Only a lower-case ".epub" suffix is accepted, and a null path throws
        // NullPointerException here.
        if (!bookPath.endsWith(".epub")) {
            throw new ParseException("Can parse epub books only at the moment");
        }
        // The result is null when the book's "_unzip" folder is missing.
        return EpubParser.readEpub(bookPath);
    }

}
