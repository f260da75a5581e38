/*
 * Looks up files in a content-provider table that maps each source path to a stored destination
 * path, MIME type, size and optional AES key, then opens the stored file for reading. Each entry
 * point strips the catalog's content path from the file path, tries an exact-match query and then
 * a lowercase query, and reads the row's columns by position. A row with no key gives a plain
 * FileInputStream; a row with a key gives a decrypting CipherInputStream. The catalog's isPackage
 * flag picks which provider URI is queried, and a failed lookup appends the path to a text file
 * before ending in null or FileNotFoundException.
 */
package c3.e1.w0;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebResourceResponse;

import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NCIS {

    private static final String AES_ALGORITHM    = "AES";
	private static String AES_TRANSFORMATION = "AES/CFB8/NoPadding";
	private static final byte[] PATTERN        = new byte[]{
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0};
	private static final String TAG              = "SSF";

	private String AES_MEDIA_TRANSFORMATION = "AES/CTR/NoPadding";
	/**
	 * Keys are lowercase with a leading dot, the same form getExtension returns, so its result can
	 * be used directly as a lookup key.
	 */
	public static final Map<String, String> mimeTypes =
	Collections.unmodifiableMap(new HashMap<String, String>() {
		private static final long serialVersionUID = -8774938842002544132L;

		{
			put(".xmljs", "text/xmljs");
			put(".m4a", "audio/m4a");
			put(".appcache","text/plain");
			put(".php", "application/x-php");
			put(".flv", "video/x-flv");
			put(".ign", "video/ign");
			put(".zip", "application/zip");
			put(".png", "image/png");
			put(".gif", "image/gif");
			put(".jpg", "image/jpg");
			put(".jpeg", "image/jpeg");
			put(".bmp", "image/bmp");
			put(".mp3", "audio/mp3");
			put(".wav", "audio/wav");
			put(".ogg", "audio/ogg");
			put(".oga", "audio/ogg");
			put(".mpeg", "video/mpeg");
			put(".wmv", "video/x-ms-wmv");
			put(".avi", "video/avi");
			put(".m4v", "video/mp4");
			put(".jar", "application/java-archive");
			put(".zip", "application/zip");
			put(".rar", "application/x-rar-compressed");
			put(".gz", "application/gzip");
			put(".htm", "text/html");
			put(".html", "text/html");
			put(".txt", "text/plain");
			put(".csv", "text/csv");
			put(".mp4", "video/mp4");
			put(".webm", "video/webm");
			put(".ogv", "video/ogg");
			put(".ep4", "altelin/video");
			put(".ewf", "altelin/video");
			put(".emv", "altelin/video");
			put(".elv", "altelin/video");
			put(".swf", "application/x-shockwave-flash");
			put(".pdf","application/pdf");
			put(".ppt", "application/vnd.ms-powerpoint");
			put(".doc", "application/msword");
			put(".xml", "text/xml");
			put(".etx", "text/etx");
			put(".ini", "text/rtf");
			put(".js", "text/javascript");
			// This second put for .etx replaces the earlier one, so .etx maps to this value; the
			// repeated .zip entry stores the same value again.
			put(".etx", "altelin/etx");
			put(".ecm", "altelin/concept_map");
			put(".css", "text/css");
			put(".elp", "altelin/live_page");
			put(".apk", "application/vnd.android.package-archive");
		}
	});


	/**
	 * Builds a WebView response for a content URL, using the row's MIME type and UTF-8. Any
	 * exception, including a missing row, is caught, and the method returns null.
	 */
	public static WebResourceResponse getWebResourceResponse(String url, Context context){
		Cursor cursor=null;
		try {
			boolean fromOtherBook = false;
			Constants.getPowerChipLocation();
			String powerChipMemDir = AltelinCatalog.getinstance().getContentPath();
			String openedPackage = null;
			try {
				openedPackage = AltelinCatalog.getinstance().getCurrentBook().getBookFilePath();
			} catch (Exception e) {
				Log.e("NCIS", "Book is not initialised");
			}

			// A null openedPackage makes equalsIgnoreCase return false, so an uninitialised book
			// also sets fromOtherBook.
			if (!powerChipMemDir.equalsIgnoreCase(openedPackage))
				fromOtherBook = true;

			Log.e("NCIS", "getWebResourceResponse ----> "+url);


			// The exact-match query runs first; the lowercase query runs only if that finds
			// nothing.
			cursor = nullIfEmpty(getCursor(context, url, cursor, fromOtherBook));
			if (cursor == null || cursor.getCount() == 0) cursor = getCursorLowerCase(context, url, cursor, fromOtherBook);
			// The exception thrown here is caught by the outer handler, so a missing path makes
			// this method return null instead of propagating.
			if (cursor == null) {
				// always throws
				fileNotFoundHandle(url);
			}
			// If the lowercase query returned an empty cursor, moveToFirst fails and getString
			// throws; that exception is caught and null is returned.
			cursor.moveToFirst();
			Log.e(TAG, "url   " + url);
			// Column positions follow the projection order in getCursor: 1 is
			// destination_file_path, 4 mimetype, 5 fileSize, 6 key. Reordering that array breaks
			// every reader here.
			String mimeType = cursor.getString(4);
			Log.e(TAG, "mimeType  " + mimeType);

			String destPath = powerChipMemDir + "/" + cursor.getString(1);
			Log.e(TAG, "destP  " + destPath);

			long fileSize = cursor.getLong(5);
			byte encode[] = null;
			encode = cursor.getBlob(6);
			cursor.close();
			if (encode != null) {
				Log.e(TAG, "encode " + encode.length);
			} else {
				Log.e(TAG, "encode null");
			}
			File file = new File(destPath);
			Log.e("NCIS", file.length()+"getWebResourceResponse ----> "+url);

			// A null key means the stored file is plain. If getCipherInputStream returns null,
			// control falls through to the final return null.
			if (encode == null) {
				return new WebResourceResponse(mimeType, "UTF-8",
						new FileInputStream(destPath));
			} else {
				InputStream in = getCipherInputStream(destPath, encode);
				if (in != null) return new WebResourceResponse(mimeType, "UTF-8", in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// This closes the cursor only when an exception skipped the explicit close above.
			if(cursor!=null&&!cursor.isClosed()) cursor.close();
		}
		return null;
	}

	/**
	 * Appends the URL to a text file, ignores any failure while writing, and then throws on every
	 * call.
	 */
	private static void fileNotFoundHandle(String url) throws FileNotFoundException{
		try {
			File file = new File("/mnt/sdcard/files_not_found.txt");

			FileWriter fileWritter = new FileWriter(file, true);
			fileWritter.write(url + " Web Response\n");
			fileWritter.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("FILE_NOT_FOUND", url + " Web Response");
		throw new FileNotFoundException();
	}

	/**
	 * Matches filePath anywhere inside source_file_path, so "img" matches both "/b/img/a.png" and
	 * "/b/imgx.png". Percent and underscore in filePath act as wildcards. A case-insensitive retry
	 * runs only when the first query finds nothing.
	 */
	public static boolean isDirectoryExists(Context context, String filePath){
		Cursor cursor = nullIfEmpty(context.getContentResolver().
				query(SSF.CONTENT_URI,
						SSF.projection,
						"source_file_path like ?",
						new String[]{"%"+filePath+"%"}, null));

		if(cursor!=null){
			cursor.close();
			return true;
		}else{
			cursor = nullIfEmpty(context.getContentResolver().
					query(SSF.CONTENT_URI,
							SSF.projection,
							"lower(source_file_path) like ?",
							new String[]{"%"+filePath.toLowerCase()+"%"}, null));

			if(cursor!=null){
				cursor.close();
				return true;
			}
		}

		return false;
	}

	/**
	 * Opens the stored file for a path, first stripping the content path and applying the EPUB
	 * filter. Every failure path, including exceptions caught below, ends in the
	 * FileNotFoundException at the end.
	 */
	public static InputStream getNCIS(File filePath, Context context, String parentPath) throws FileNotFoundException {
		Cursor cursor = null;
		try {
			boolean fromOtherBook = false;
			Constants.getPowerChipLocation();
			String powerChipMemDir = AltelinCatalog.getinstance().getContentPath();
			String openedPackage = null;
			if (AltelinCatalog.getinstance().getCurrentBook() != null) {
				openedPackage = AltelinCatalog.getinstance().getCurrentBook().getBookFilePath();
			}

			if (openedPackage == null || !powerChipMemDir.equalsIgnoreCase(openedPackage))
				fromOtherBook = true;

			// String.replace removes every occurrence. For example, content path "/c" and file
			// "/c/book/a.html" give "/book/a.html".
			String url = filePath.getAbsolutePath().replace(powerChipMemDir, "");
			url = getFilteredPathForEpubContent(url, parentPath);

			Log.e("NCIS", "getNCIS ----> "+url);


			cursor = nullIfEmpty(getCursor(context, url, cursor, fromOtherBook));
			// If the bare relative path is not found, it is retried with parentPath prepended,
			// e.g. "/OEBPS" + "/" + "/a.html". getCursor then normalises the doubled slash.
			if (cursor == null) cursor = nullIfEmpty(getCursor(context, parentPath + "/" + url, cursor, fromOtherBook));
			if (cursor == null) {
				cursor = nullIfEmpty(getCursorLowerCase(context, url, cursor, fromOtherBook));
				if (cursor == null) cursor = getCursorLowerCase(context, parentPath + "/" + url, cursor, fromOtherBook);
				// If no row is found, the null cursor makes the later moveToFirst throw, and that
				// exception is caught below, so the method still ends in FileNotFoundException.
				if (cursor == null) {
					try {
						File file = new File("/mnt/sdcard/files_not_found.txt");
						FileWriter fileWritter = new FileWriter(file, true);
						fileWritter.write(filePath.getAbsolutePath() + " " + url + "\n");
						fileWritter.close();

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("FILE_NOT_FOUND", filePath.getAbsolutePath() + " " + url);
						throw new FileNotFoundException();
					}
				}
			}
			Log.e(TAG, "url   " + url);
			cursor.moveToFirst();
			String mimeType = cursor.getString(4);
			Log.e(TAG, "mimeType  " + mimeType);

			String destPath = powerChipMemDir + "/" +  cursor.getString(1);
			Log.e(TAG, "destP  " + destPath);

			long fileSize = cursor.getLong(5);

			byte encode[] = null;
			encode =  cursor.getBlob(6);
			cursor.close();
			if (encode != null) {
				Log.e(TAG, "encode " + encode.length);
			} else {
				Log.e(TAG, "encode null");
			}
			File file = new File(destPath);

			if (encode == null) {
				return new FileInputStream(destPath);
			} else {
				InputStream in = getCipherInputStream(destPath, encode);
				if (in != null) return in;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()) cursor.close();
		}
		throw new FileNotFoundException();
	}


    /**
     * The key bytes serve as both the AES key and the CFB8 IV. AES requires a 16-byte IV, so a
     * blob of any other length fails init. Any failure returns null, and CFB8 without padding
     * yields exactly as many bytes as the file holds.
     */
    static InputStream getCipherInputStream(String src,byte[] keyValue){
        try{


			FileInputStream fis = new FileInputStream(src);
			SecretKeySpec key = new SecretKeySpec(keyValue, AES_ALGORITHM);
			IvParameterSpec ivSpec = new IvParameterSpec(keyValue);
			Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
			return new CipherInputStream(fis, cipher);

		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
    }

	/**
	 * A ".ncx" path is prefixed with parentPath unless parentPath is "/"; for example, "/OEBPS"
	 * and "/toc.ncx" give "/OEBPS/toc.ncx". parentPath must be non-null on that branch. Other
	 * paths are returned unchanged.
	 */
	private static String getFilteredPathForEpubContent(String url, String parentPath){
		if(url.endsWith(".ncx") || url.startsWith("/file:")){
			if(url.endsWith(".ncx")){
				if(!parentPath.equalsIgnoreCase("/"))
					return parentPath+url;
				else
					return url;
			}else{
				// drop the first two path segments
				String[] parts = url.split("/");
				String filterd = "";
				for(int i=0; i<parts.length; i++){
					if(i!=0&&i!=1)
						filterd = filterd+"/" + parts[i];
				}
				return filterd;
			}
		}
		return url;
	}

	/**
	 * A null parentPath is only safe when the path does not end in ".ncx".
	 */
	public static InputStream getNCIS(String filePath, Context context) throws FileNotFoundException {
		return getNCIS(new File(filePath), context, null);
	}

	public static InputStream getNCISforEpub(String filePath, Context context, String parentPath) throws FileNotFoundException {
		return getNCIS(new File(filePath), context, parentPath);
	}

	/**
	 * Returns the row's destination path, key, MIME type and size without opening the file. A null
	 * file returns null; every other failure throws FileNotFoundException.
	 */
	public static EncContentInfo handleNCISFilePath(File filePath, Context context) throws FileNotFoundException {
		if(filePath==null) return null;
		Cursor cursor = null;
		try {
			boolean fromOtherBook = false;
			Constants.getPowerChipLocation();
			String powerChipMemDir = AltelinCatalog.getinstance().getContentPath();
			String openedPackage = null;
			if (AltelinCatalog.getinstance().getCurrentBook() != null) {
				openedPackage = AltelinCatalog.getinstance().getCurrentBook().getBookFilePath();
			}

			if (openedPackage == null || !powerChipMemDir.equalsIgnoreCase(openedPackage))
				fromOtherBook = true;

			String url = filePath.getAbsolutePath().replace(powerChipMemDir, "");


			Log.e("NCIS", "handleNCISFilePath ----> "+url);


			// The result is not passed through nullIfEmpty here, so an empty cursor skips the
			// lowercase fallback and reaches moveToFirst, which returns false and leads to the
			// final throw.
			cursor = getCursor(context, url, cursor, fromOtherBook);
			if (cursor == null) cursor = getCursorLowerCase(context, url, cursor, fromOtherBook);
			if (cursor == null) {
				try {
					File file = new File("/mnt/sdcard/files_not_found.txt");
					FileWriter fileWritter = new FileWriter(file, true);
					fileWritter.write(filePath.getAbsolutePath() + " " + url + "\n");
					fileWritter.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
				throw new FileNotFoundException();
			}

			if(cursor.moveToFirst()){
				String destPath = powerChipMemDir + "/" +  cursor.getString(1);
				Log.e(TAG, "destP  " + destPath);

				byte encode[] = null;
				encode =  cursor.getBlob(6);
				long fileSize = cursor.getLong(5);
				String mimetype = cursor.getString(4);

				if (encode != null) {
					Log.e(TAG, "encode " + encode.length);
				} else {
					Log.e(TAG, "encode null");
				}
                cursor.close();

				EncContentInfo contentInfo = new EncContentInfo(destPath, encode, mimetype, fileSize);

				return contentInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor!=null && !cursor.isClosed()) cursor.close();
		}
		throw new FileNotFoundException();
	}

	/**
	 * With the flag set, each "=?" or "like ?" it follows compares case-insensitively in SQLite.
	 */
	private static String getSelection() {
		return Constants.HAS_COLLATE?"COLLATE NOCASE":"";
	}

	/**
	 * This turns an empty cursor into null and closes it, so callers can test for no match with a
	 * single null check.
	 */
	private static Cursor nullIfEmpty(Cursor cursor) {
		if (cursor != null && cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * The last dot anywhere in the string counts, so "dir.v2/file" gives ".v2/file"; a string with
	 * no dot gives "".
	 */
	public static String getExtension(String uri) {
		if (uri == null)
			return null;
		int dot = uri.lastIndexOf(".");
		if (dot >= 0) {
			return uri.substring(dot).toLowerCase();
		} else {
			return "";
		}
	}

	/**
	 * When the chip flag is set, this returns the path reported by the content info from
	 * handleNCISFilePath. Any exception, including a failed lookup, returns the input path
	 * unchanged.
	 */
	public static String getObfuscatedPhysicalPath(String filePath, Context context) {
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			try {
				EncContentInfo contentInfo = handleNCISFilePath(new File(filePath), context);
				return contentInfo.getOfsFilePath();
			} catch (Exception e) {
				e.printStackTrace();
				return filePath;
			}

		} else return filePath;
	}

	/**
	 * The cursor and fromOtherBook arguments do not change the query; the query result overwrites
	 * the cursor argument.
	 */
	private static Cursor getCursor(Context context, String url, Cursor cursor, boolean fromOtherBook) {
		Log.e("NICS", fromOtherBook);
		String[] projection = {"source_file_path",
				"destination_file_path",
				"md5o",
				"md5e",
				"mimetype",
				"fileSize", "key"};
		boolean fromXlib = !AltelinCatalog.getinstance().isPackage();
		if(null!=url){
			// File normalises the path, so "/a//b/" becomes "/a/b" before matching; a null url is
			// passed to the query as is.
			url = new File(url).getPath();
		}
		// Package mode queries CONTENT_URI by path alone. Otherwise the dynamic table is also
		// filtered by parent path; "like" without wildcards acts as an equality test.
		if(!fromXlib){
			cursor = context.getContentResolver().
					query(SSF.CONTENT_URI,
							projection,
							"source_file_path=? " + getSelection(),
							new String[]{url}, null);
		}else{
			cursor = context.getContentResolver().
					query(SSF.DYNAMIC_CONTENT_URI,
							projection,
							"source_file_path= ? " + getSelection() +
									" and source_parent_file_path" +
									" like ? " + getSelection(),
							new String[]{url, AltelinCatalog.getinstance().getContentPath()}, null);
		}
		return cursor;
	}

	/**
	 * Compares lowercased stored paths with the lowercased url, so a null url throws here.
	 */
	private static Cursor getCursorLowerCase(Context context, String url, Cursor cursor, boolean fromOtherBook) {
		boolean fromXlib = !AltelinCatalog.getinstance().isPackage();
		Log.e("NICS", fromXlib);
		String[] projection = {"source_file_path",
				"destination_file_path",
				"md5o",
				"md5e",
				"mimetype",
				"fileSize", "key"};
		if (!fromXlib) {
			cursor = context.getContentResolver().
					query(SSF.CONTENT_URI,
							projection,
							"lower(source_file_path)=?",
							new String[]{url.toLowerCase()}, null);
		}else {
			cursor = context.getContentResolver().
					query(SSF.DYNAMIC_CONTENT_URI,
							projection,
							"lower(source_file_path) like ? " + getSelection() +
									" and source_parent_file_path" +
									"=? "+getSelection(),
							new String[]{url.toLowerCase(), AltelinCatalog.getinstance().getContentPath().toLowerCase()}, null);
		}
		return cursor;

	}

	/**
	 * Reads the destination column by name rather than by position. It returns null when the
	 * cursor is null or when no row matches both the path and the parent path.
	 */
	public static String getDynamicObfuscatedFilePath(String actualPath, String pgmPath, Context context) {
		Cursor cursor;
		String[] projection = {"source_file_path", "destination_file_path", "md5o", "md5e", "mimetype", "fileSize", "key"};
		String selection = "source_file_path=? " + getSelection() + " and source_parent_file_path =? " + getSelection();
		cursor = context.getContentResolver().query(SSF.DYNAMIC_CONTENT_URI, projection, selection, new String[]{actualPath, pgmPath}, null);
		String obfuscatedPath = null;
		if (cursor != null && cursor.moveToFirst())
			obfuscatedPath = cursor.getString(cursor.getColumnIndex("destination_file_path"));
		if (cursor != null)
			cursor.close();
		return obfuscatedPath;
	}
}
