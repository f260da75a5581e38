/*
 * Manual check that parses one fixed EPUB path through BookFactory, then prints the package path,
 * media type, manifest items and table of contents.
 */
package com.altelin.ignitorreader.parser;

import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.model.Container;
import com.altelin.ignitorreader.model.Epub;
import com.altelin.ignitorreader.model.Package;

public class ParserTest {

    public static void main(String[] args) {

        String bookPath = 
                "/home/tester/Code/workspaces/sandbox/EpubParser/Test_data/CERTIFICATION_habitat_pxe_basic.epub";
        if (!FileUtils.exists(bookPath)) {
            System.out.println("book doesn't exist : " + bookPath);
            return;
        }
        Epub book;
        try {
            // The cast holds because createInstance returns the result of EpubParser.readEpub.
            book = (Epub)BookFactory.createInstance(bookPath);
        } catch (ParseException e) {
            System.out.println("Couldn't create book : " + e.getMessage());
            return;
        }
        // A null book means readEpub found no unpacked folder next to the file.
        if (book == null) {
            System.out.println("Couldn't create book, unpacked folder missing : " + bookPath);
            return;
        }
        Container container = book.getContainer();
        System.out.println("package path : " + container.getPackageFilePath()
                + ", media type : " + container.getMediaType());
        Package defaultPackage = container.getDefaultPackage();
        defaultPackage.printItems();
        // The toc is built by createToc, which can also return null when the package names no toc.
        book.getToc().printToc();
    }

}
