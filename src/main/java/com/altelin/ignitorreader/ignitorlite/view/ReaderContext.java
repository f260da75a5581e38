/*
 * Keeps the reader's current state in one lazily created shared instance: the book path, its
 * `BookController`, the epublib `Book`, and file and reader slots. `setBookPath` switches the path
 * and builds a fresh controller, so `getBookController` returns null until it has been called
 * once. It also exposes the keys provider URI, a short toast helper and a per-book check of
 * whether the book is new.
 */
package com.altelin.ignitorreader.ignitorlite.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;

import java.io.File;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.epub.EpubReader;

public class ReaderContext {

    /**
     * Created on the first call to `getInstance`; public, so other code can also replace it.
     */
    public static ReaderContext INSTANCE = null;

    private static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers" +
            ".keyscontentprovider";
    private static final String TABLE_NAME = "keys";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + TABLE_NAME);

    private Book currentBook = null;
    public EpubReader currentEpubReader = null;
    public File currentBookFile = null;
    private String currentBookPath = "";
    public static boolean RELOAD_TOC = false;
    public static String LOG_TAG = "Ignite";

    private BookController controller;

    public String getCurrentBookPath(){
        return currentBookPath;
    }

    public void showToast(String msg){
        Toast.makeText(IgnitorApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public BookController getBookController(){
        return controller;
    }

    public boolean checkIfNewBook(String bookID){
        // Each book has its own preferences file, named bookID + "_BOOK_INFO", opened private. A
        // book counts as new until "is_new_book" is stored as false.
        SharedPreferences mPrefs = IgnitorApplication.getInstance().getContext().getSharedPreferences(bookID + "_BOOK_INFO", Context.MODE_PRIVATE);
        boolean isNewBook = mPrefs.getBoolean("is_new_book", true);
        return isNewBook;
    }

    /**
     * Each call replaces the controller and clears `currentBookFile`. `currentBook` is left alone,
     * so `getCurrentBook` can still return the previous book until `setCurrentBook` runs.
     */
    public void setBookPath(String path){
        currentBookPath = path;
        currentBookFile = null;
        controller = new BookController(path, true);
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    /**
     * Returns the same book it stores, so the call can be used inline.
     */
    public Book setCurrentBook(Book book) {
        currentBook = book;
        return currentBook;
    }

    public static ReaderContext getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ReaderContext();
        }
        return INSTANCE;
    }
}
