/*
 * Serves a book's resources to the reader as streams, keyed by paths that arrive as asset URLs. A
 * request is first normalised to a path inside the book's root folder. It is then read through
 * NCIS, and when that cannot find it, from the unpacked book folder or from the book's zip entry,
 * decrypted by the DecryptionHandler built for the same controller.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;

import c3.e1.w0.NCIS;
import c3.e1.w0.NCISNew;

import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.utils.DecryptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.ResourceInputStream;

public class EpubContentReader {

	private BookController mController = null;
	private DecryptionHandler mDecryptionHandler = null;
	private boolean mAssetsMissingMessageShown = false;
	private String TAG="EpubcontentReader";
	
	
	private Context mContext;
	
	public EpubContentReader(BookController controller,Context context)
	{
		mContext=context;
		this.mController = controller;
		mDecryptionHandler = new DecryptionHandler(controller);
	}


	/**
	 * A FileNotFoundException from the first fallback branch leads to a plain file read, and a
	 * missing zip entry rethrows the original NCIS exception. The passed context is preferred, and
	 * the one given to the constructor is used when it is null.
	 */
	public InputStream getInputStreamFromFile(String url,Context context) throws IOException 
	{
    	// The root folder is looked up by book path in Resource.rootFolderMap; when none is
    	// recorded, cleanUrl leaves the path unprefixed.
    	String root = Resource.rootFolderMap.get(mController.getBookPath());
    	url = cleanUrl(url, root);
    	
    	InputStream is;
    	try {
    		is=NCIS.getNCISforEpub(url, context != null ? context : mContext,root);
    	} catch (FileNotFoundException e) {
    		ZipFile zip = mController.mBook.getZipFile();
    		if (zip == null) {
    			// an unpacked package (a downloaded book): a protected file through NCIS with the
    			// package's keys (copied when it was indexed), any other as it lies in its folder
    			File file = new File(mController.getBookPath(), url);
    			try {
    				is = NCISNew.getNCIS(file, context != null ? context : mContext, mController.getBookPath(), true);
    			} catch (FileNotFoundException plain) {
    				is = new FileInputStream(file);
    			}
    		} else {
    			// a book from the card serves the file from its own zip, decrypted where the book's
    			// keys hold a key for it
    			ZipEntry entry = zip.getEntry(url);
    			if (entry == null)
    				throw e;
    			is = mDecryptionHandler.getDecryptedStream(zip.getInputStream(entry), url);
    		}
    	}
    	
		// The stream is wrapped in a ResourceInputStream with no resource attached.
		ResourceInputStream in = new ResourceInputStream(is, null);

		return in;
	}

	private String cleanUrl(String url,String root)
    {
    	url=url.replace("file:///android_asset/readium-shared-js/", "/");
        url=url.replaceAll("//", "/");        
        url=url.replace("file:/", "");

        if(url.startsWith("/"))
        	url=url.substring(1);

        int q=url.indexOf('?');
        if(q!=-1)
        	url=url.substring(0, q);
        
        if(root!=null && !url.contains("META-INF") && !url.startsWith(root))
        	url=root+"/"+url;

    	return url;
    }

	/**
	 * Returns the same handler used for zip-entry fallbacks, built once in the constructor.
	 */
	public DecryptionHandler getDecryptionHandler() {
		return mDecryptionHandler;
	}

}
