package com.altelin.ignitorreader.utils;

import android.database.Cursor;

import com.altelin.android.constants.EConstants;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.ignitorreader.ignitorlite.epub.ReaderConstants;
import com.altelin.ignitorreader.webkit.NCIS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Class for decryption helper methods 
 *
 */

public class DecryptionHandler {

	/**
	 * The cache is cleared whole once it holds more than 1000 entries. At 1001 entries, the next
	 * new key empties it and is then stored alone.
	 */
	private static final int MAX_KEY_CACHE_SIZE = 1000;
	private static HashMap<String, byte[]> gKeyCache = new HashMap<String, byte[]>();
	
	private static final String TAG = "DecryptionUtils";
	private BookController mController = null;
	private int mNumResourcesUnencrypted = 0;

	public DecryptionHandler(BookController book) {
		mController = book;
	}
	
	/**
	 * Gets pdf password for a document at location filePath.
	 * 
	 * @param filePath
	 *            The path of the file to get the password for.
	 * @return String representing the password for the supplied path, null if
	 *         the path doesn't have a password.
	 */
	public static String getPdfPassword(String filePath) {
		if (filePath == null) {
			return null;
		}
		byte[] key = getFileDecryptionKey(filePath);
		String decryptionKeyString = key != null ? Utils.getStringFromByteArray(key) : null;

		return decryptionKeyString;
	}

	/**
	 * pathInZipFile must start with a separator, since none is inserted: "Book" and "/OPS/a.html"
	 * give "/Book/OPS/a.html".
	 */
	private static byte[] getFileDecryptionKey(String bookPath,
			String pathInZipFile) {
		String bookTitle = FileUtils.getNameWithoutExtension(bookPath);
		return getKeyForResource("/" + bookTitle + pathInZipFile, bookTitle);
	}

	/*
	 * Get file master key.
	 */
	private static byte[] getFileDecryptionKey(String filePath) {
		File file = new File(filePath);
		String sourceFilePath = file.getName();
		String parent = FileUtils.getParentFolderPath(filePath);
		String bookTitle = FileUtils.getNameWithoutExtension(parent);
		return getKeyForResource("/" + bookTitle + "/" + sourceFilePath, bookTitle);
	}

	/**
	 * Decrypt file attached to supplied filePath and bookPath.
	 * 
	 * @param bookPath
	 *            path of the book
	 * @param filePath
	 *            the file path starting from package item path
	 * @return Opened InputStream on the decrypted file. this method returns
	 *         unencrypted stream if the path doesn't have encryption key
	 */
	public static InputStream getDecryptedStream(String bookPath,
			String filePath) {
		InputStream stream = null;
		try {
			// bookPath and filePath are joined as is, so one of them must supply the separator. A
			// missing file gives null; a resource with no key gives the plain stream.
			stream = new FileInputStream(bookPath + filePath);
			byte[] key = getFileDecryptionKey(bookPath, filePath);
			if (key != null) {
				stream = new NCIS(stream, key, key, -1);
			}
		} catch (FileNotFoundException e) {
			stream = null;
			e.printStackTrace();
		}
		return stream;
	}

	private static byte[] getKeyForResource(String sherlockFilePath, String bookTitle) {
		
		// The cache key is title + resource path, so equal resource paths in different books stay
		// apart. Missing keys are never cached, so unencrypted resources query the database every
		// time.
		byte[] decryptionKey = gKeyCache.get(bookTitle + sherlockFilePath);
		if (decryptionKey != null) {
			return decryptionKey;
		}

		String columns[] = new String[] {
				"source_file_path",
				"destination_file_path",
				"md5o", "md5e",
				"mimetype",
				"fileSize", "key" };

		IgnitorApplication.getInstance();
		Cursor cur = IgnitorApplication.getContext()
				.getContentResolver()
				.query(ReaderConstants.CONTENT_URI, columns,
						"source_file_path=?",
						new String[] { sherlockFilePath }, bookTitle);
		if (cur != null) {
			if (cur.moveToFirst()) {
				// Column 6 is "key" in the columns array; only the first matching row is used.
				decryptionKey = cur.getBlob(6);
			}
			cur.close();
			if (decryptionKey != null) {
				if (gKeyCache.size() > MAX_KEY_CACHE_SIZE) {
					gKeyCache.clear();
				}
				gKeyCache.put(bookTitle + sherlockFilePath, decryptionKey);
			}
		}
		return decryptionKey;
	}

	/**
	 * Fetches decryption key from DB and returns the same.
	 * 
	 * @param filePath
	 *            file-path of the resource (relative to book's root)
	 * @return decryption key for the provided filePath, null if the resource is
	 *         not encrypted
	 */
	public byte[] getDecryptionKey(String filePath) {
		byte[] key = null;
		String bookPath = mController.getBookPath();	
		if(bookPath == null || filePath == null || bookPath.isEmpty()) {
			return key;
		}
		String bookTitle = FileUtils.getNameWithoutExtension(bookPath);
		// A path already starting with "/" + title is used as given; otherwise "OPS/a.html" in
		// book "Book" becomes "/Book/OPS/a.html".
		String dbFilePath = filePath.startsWith("/" + bookTitle) ? filePath
				: File.separator + bookTitle + File.separator + filePath;
		key = getKeyForResource(dbFilePath, bookTitle);
		return key;
	}

	public InputStream getDecryptedStream(InputStream inputStream, String sherlockFilePath) {

		// The counter is per handler and only grows when a key is missing. From the third resource
		// on, this build type skips the key lookup.
		if (EConstants.BUILD_TYPE == EConstants.BuildType.UNENCRYPTED_BOOKS_ONLY) {
			if (mNumResourcesUnencrypted > 1) {
				// more than one unencrypted resource has been seen, so the
				// stream is returned as it is without looking up a key
				return inputStream;
			}
		}

		InputStream ncis = inputStream;
		byte[] decryptionKey = getDecryptionKey(sherlockFilePath);
		if (decryptionKey != null) {
			ncis = new NCIS(inputStream, decryptionKey, decryptionKey, -1);
		} else {
			mNumResourcesUnencrypted++;
			Log.d(TAG, "Couldn't decrypt resource : " + sherlockFilePath);
		}
		return ncis;
	}

	/**
	 * Never returns null; a null data array throws on data.length.
	 */
	public InputStream getDecryptedStream(byte[] data, String sherlockFilePath) {
		InputStream ncis = null;
		byte[] decryptionKey = getDecryptionKey(sherlockFilePath);
		if (decryptionKey != null) {
			ncis = new NCIS(new ByteArrayInputStream(data),
					decryptionKey, decryptionKey, data.length);
		} else {
			Log.d(TAG, "Couldn't decrypt resource : " + sherlockFilePath);
			ncis = new ByteArrayInputStream(data);
		}
		return ncis;
	}

	/**
	 * True only if the database holds a key for the resource's path.
	 */
	public boolean isEncrypted(String sherlockFilePath) {
		return getDecryptionKey(sherlockFilePath) != null;
	}

}
