/*
 * Resolves a source path inside a content package to a stored file by querying key content
 * providers, then opens that file either directly or through a decrypting stream. Most lookups go
 * through getCursorLowerCase, which picks the provider by an export flag and matches paths
 * case-insensitively. Callers read the same seven-column row by position, taking the destination
 * path, mime type, size and key. getWebResourceResponse wraps the stream for a WebView, getNCIS
 * returns the bare stream, and the two handle methods return the row as an EncContentInfo. A
 * failed lookup appends the requested path to a text file on external storage and raises
 * FileNotFoundException.
 */
package c3.e1.w0;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NCISNew {

	private static final String TAG = "SSF";

	/**
	 * Thirty-two ASCII '0' bytes.
	 */
	private static final byte[] PATTERN = { '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0',
			'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0' };


	/*
	 * Mime types by file extension.
	 */
	public final static Map<String, String> mimeTypes = Collections
			.unmodifiableMap(new HashMap<String, String>() {
				private static final long serialVersionUID = -8774938842002544132L;
				{
					// Keys are lowercase with the leading dot, the form getExtension returns.
					// ".zip" and ".etx" are each put twice; a later put replaces the earlier
					// value, so ".etx" ends up with the second one.
					put(".xmljs", "text/xmljs");
					put(".m4a", "audio/m4a");
					put(".appcache", "text/plain");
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
					put(".pdf", "application/pdf");
					put(".ppt", "application/vnd.ms-powerpoint");
					put(".doc", "application/msword");
					put(".xml", "text/xml");
					put(".etx", "text/etx");
					put(".ini", "text/rtf");
					put(".js", "text/javascript");
					put(".etx", "altelin/etx");
					put(".ecm", "altelin/concept_map");
					put(".css", "text/css");
					put(".elp", "altelin/live_page");
					put(".apk", "application/vnd.android.package-archive");
				}
			});


	/**
	 * Looks up url in the provider chosen by isExportFlow and returns a WebResourceResponse over
	 * the stored file at elpPath plus the row's destination path, using the row's mime type and
	 * UTF-8 as the encoding. Any failure, including no match, is caught and yields null.
	 */
	public static WebResourceResponse getWebResourceResponse(final String url,
															 final Context context, final String elpPath,  boolean isExportFlow) {
		WebResourceResponse webResResp = null;
		Cursor cursor = null;
		String destP = null;
		try {
			Log.e("NCIS", "getWebResourceResponse ----> " + url);
			cursor = getCursorLowerCase(context, url, isExportFlow, elpPath);
			// fileNotFoundHandle always throws, so a null cursor jumps to the catch and the method
			// returns null.
			if (cursor == null) {
				fileNotFoundHandle(url);
			}

			// An empty cursor skips this branch and leaves the response null.
			if (cursor.moveToFirst()) {
				Log.e(TAG, "url   " + url);
				String mimetype = cursor.getString(4);
				Log.e(TAG, "mimeType  " + mimetype);
				destP = elpPath + "/" + cursor.getString(1);
				Log.e(TAG, "destP  " + destP);
				long fileSize = cursor.getLong(5);
				byte[] encode = cursor.getBlob(6);
				// Columns follow the projection in getCursorLowerCase: 1 destination path, 4 mime
				// type, 5 size, 6 key. The cursor is closed before the file is opened, and nulling
				// it keeps the finally block from closing it again.
				cursor.close();
				cursor = null;
				if (encode != null) {
					Log.e(TAG, "encode " + encode.length);
				} else {
					Log.e(TAG, "encode null");
				}
				File file = new File(destP);
				Log.e("NCIS", file.length()
						+ "getWebResourceResponse ----> " + url);
				// A null key means the file is stored as-is; otherwise NCIS.getCipherInputStream
				// is given the path and the key.
				if (encode == null) {
					webResResp = new WebResourceResponse(mimetype, "UTF-8",
							new FileInputStream(destP));
				} else {
					webResResp = new WebResourceResponse(mimetype, "UTF-8",
							NCIS.getCipherInputStream(destP, encode));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return webResResp;
	}

	/**
	 * Appends the url to a log file on external storage, ignoring any write error, then throws
	 * unconditionally so the caller never continues past it.
	 */
	private static void fileNotFoundHandle(String url) throws FileNotFoundException{

		FileWriter fw;
		File file;
		try {
			file = new File("/mnt/sdcard/files_not_found.txt");
			fw = new FileWriter(file, true);
			fw.write(url + " Web Response" + "\n");
			fw.close();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		Log.e("FILE_NOT_FOUND", url + " Web Response");
		throw new FileNotFoundException();
	}

	/**
	 * Treats path as present when any row's source path contains it, e.g. "img" becomes the
	 * pattern "%img%". The first query compares the column as stored; only when that yields no
	 * rows is it retried with both column and pattern lowercased.
	 */
	public static boolean isDirectoryExists(Context context, String path) {
		String fileSql = "%" + path + "%";

		Cursor cursor = context.getContentResolver().query(
		        SSF.CONTENT_URI,
				SSF.projection, "source_file_path like ?",
				new String[] { fileSql }, null);
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}
			cursor = context.getContentResolver().query(
			        SSF.CONTENT_URI,
					SSF.projection,
					"lower(source_file_path) like ?",
					new String[] { fileSql.toLowerCase() }, null);
			
		}
		
		// A null cursor after the retry means the provider could not be queried, and this is
		// reported as not existing.
		if (cursor == null) {
			return false;
		} else {
			boolean exists = cursor.getCount() > 0;
			cursor.close();
			return exists;
		}
	}

	/**
	 * Strips elpPath from the file's absolute path to get the lookup key, e.g. "/pkg" and
	 * "/pkg/a/b.png" give "/a/b.png", then opens the matched destination file under elpPath. It
	 * returns a stream only on success; every other path, including exceptions caught below, ends
	 * in the FileNotFoundException at the end.
	 */
	public static InputStream getNCIS(File file, Context context,
			String elpPath, boolean isExport) throws FileNotFoundException {
		Cursor cursor = null;

		try {
			String url = file.getAbsolutePath().replace(elpPath, "");
			Log.e("NCIS", "getNCIS ----> " + url);
			cursor = getCursorLowerCase(context, url, isExport, elpPath);
			if (cursor != null) {
				Log.e("FILE_NOT_FOUND", file.getAbsolutePath() + " " + url);
				Log.e(TAG, "url   " + url);
			} else {
				FileWriter fw;
				File file1;
				try {
					file1 = new File("/mnt/sdcard/files_not_found.txt");
					fw = new FileWriter(file1, true);
					fw.write(file.getAbsolutePath() + " " + url + "\n");
					fw.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				// This throw is caught by the outer catch; the caller receives the final throw
				// that runs after the finally block.
				throw new FileNotFoundException();
			}

			if (cursor.moveToFirst()) {
				Log.e(TAG, "mimeType  " + cursor.getString(4));
				String destP = elpPath + "/" + cursor.getString(1);
				Log.e(TAG, "destP  " + destP);
				long fileSize = cursor.getLong(5);
				byte[] encode = cursor.getBlob(6);
				cursor.close();
				cursor = null;
				if (encode != null) {
					Log.e(TAG, "encode " + encode.length);
				} else {
					Log.e(TAG, "encode null");
				}
				File fL = new File(destP);
				if (encode == null) {
					return new FileInputStream(destP);
				} else {
					InputStream in = NCIS.getCipherInputStream(destP, encode);
					// A null cipher stream falls through to the FileNotFoundException.
					if (in != null) return in;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		throw new FileNotFoundException();
	}


	public static InputStream getNCIS(String path, Context context,
			String elpPath, boolean isExport) throws FileNotFoundException {
		return getNCIS(new File(path), context, elpPath, isExport);

	}

	/**
	 * Passes !isExport to getCursorLowerCase, so isExport true queries the content-path provider
	 * and false the dynamic one. Here an empty cursor also counts as not found. The
	 * FileNotFoundException is rethrown, while other exceptions are logged and give null.
	 */
	public static EncContentInfo handleNCISDynamicFilePath(File file,
			String elpPath, boolean isExport, Context context)
			throws FileNotFoundException {

		if (file == null) {
			return null;
		}

		String url;
		Cursor cursor = null;
		byte[] encode;
		long fileSize;
		String mimetype;

		try {
			url = file.getAbsolutePath().replace(elpPath, "");

			cursor = getCursorLowerCase(context, url, !isExport, elpPath);
			if (cursor == null || cursor.getCount() == 0) {

				FileWriter fw;
				File file1;
				try {
					file1 = new File("/mnt/sdcard/files_not_found.txt");
					fw = new FileWriter(file1, true);
					fw.write(file.getAbsolutePath() + " " + url + "\n");
					fw.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}

				throw new FileNotFoundException();
			}
			if (cursor.moveToFirst()) {

				String destP = elpPath + "/" + cursor.getString(1);
				Log.e(TAG, "destP  " + destP);

				encode = cursor.getBlob(6);
				fileSize = cursor.getLong(5);
				mimetype = cursor.getString(4);
				if (encode != null) {
					Log.e(TAG, "encode " + encode.length);
				} else {
					Log.e(TAG, "encode null");
				}
				cursor.close();
				cursor = null;
				// EncContentInfo gets the full destination path, the key blob (null for a file
				// stored as-is), the mime type and the size.
				return new EncContentInfo(destP, encode, mimetype, fileSize);

			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Performs the same lookup as getNCIS but returns the row data instead of opening the file. A
	 * null file gives null; otherwise it either returns the info or throws FileNotFoundException,
	 * because the catch swallows errors and falls through to the final throw.
	 */
	public static EncContentInfo handleNCISFilePath(File file, Context context,
			String elpPath, boolean isExport) throws FileNotFoundException {
		if (file == null) {
			return null;
		}
		String url;
		Cursor cursor = null;
		byte[] encode;
		long fileSize;
		String mimetype;

		try {
			url = file.getAbsolutePath().replace(elpPath, "");
			Log.e("NCIS", "handleNCISFilePath ----> " + url);
			cursor = getCursorLowerCase(context, url, isExport, elpPath);
			if (cursor == null) {
				FileWriter fw;
				File file1;
				try {
					file1 = new File("/mnt/sdcard/files_not_found.txt");
					fw = new FileWriter(file1, true);
					fw.write(file.getAbsolutePath() + " " + url + "\n");
					fw.close();
				} catch (Exception e3) {
					e3.printStackTrace();
				}
				throw new FileNotFoundException();
			}
			if (cursor.moveToFirst()) {

				String destP = elpPath + "/" + cursor.getString(1);
				Log.e(TAG, "destP  " + destP);

				encode = cursor.getBlob(6);
				fileSize = cursor.getLong(5);
				mimetype = cursor.getString(4);
				if (encode != null) {
					Log.e(TAG, "encode " + encode.length);
				} else {
					Log.e(TAG, "encode null");
				}
				cursor.close();
				cursor = null;
				return new EncContentInfo(destP, encode, mimetype, fileSize);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		throw new FileNotFoundException();
	}

    /**
     * Returns SQLite's COLLATE NOCASE clause when Constants.HAS_COLLATE is set, otherwise an empty
     * string. The result is appended after each placeholder in the dynamic queries.
     */
    private static String getSelection() {
        if (Constants.HAS_COLLATE) {
            return "COLLATE NOCASE";
        }
        return "";
    }

	/**
	 * Returns the lowercased suffix from the last dot, e.g. "Book.PDF" gives ".pdf", which matches
	 * the mimeTypes keys. No dot gives "" and null gives null.
	 */
	public static String getExtension(String sourcePath) {
		if (sourcePath == null)
			return null;

		int dot = sourcePath.lastIndexOf(".");
		return dot >= 0 ? sourcePath.substring(dot).toLowerCase() : "";
	}

	/**
	 * When Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, returns getOfsFilePath of the row found by
	 * handleNCISFilePath. Any failure, including a row that is not found or a null info, falls
	 * back to returning sourceFilePath unchanged. Without the flag the input is returned as it is.
	 */
	public static String getObfuscatedPhysicalPath(String sourceFilePath,
			Context context, String elpPath, boolean isExport) {
		if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
			try {
				EncContentInfo contentInfo = handleNCISFilePath(new File(
						sourceFilePath), context, elpPath, isExport);
				return contentInfo.getOfsFilePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sourceFilePath;
		}

		return sourceFilePath;

	}
	
	/**
	 * Matches lowercased source paths against the lowercased url. Without export the query goes to
	 * the content-path provider URI with pathElp appended as a further segment; with export it
	 * goes to the dynamic provider and also requires the parent path to equal pathElp. The
	 * returned cursor may be null, and the caller must close it.
	 */
	private static Cursor getCursorLowerCase(Context context, String url,
			boolean isExport, String pathElp) {
		Cursor cursor = null;
		Log.e("NICS", Boolean.valueOf(isExport));
        String selection = getSelection();
		if (!isExport) {
			Uri uri = Uri.withAppendedPath(
			        SSF.CONTENT_PATH_CONTENT_URI, pathElp);
			cursor = context.getContentResolver().query(
					uri,
					new String[] { "source_file_path",
							"destination_file_path", "md5o", "md5e","mimetype", "fileSize", "key" },
					"lower(source_file_path)=?",
					new String[] { url.toLowerCase() }, null);

		} else {
			cursor = context.getContentResolver().query(
			        SSF.DYNAMIC_CONTENT_URI,
					new String[] { "source_file_path",
							"destination_file_path", "md5o", "md5e","mimetype", "fileSize", "key" },
					"lower(source_file_path)=? "+ selection +" and lower(source_parent_file_path)=? "+ selection,
					new String[] { url.toLowerCase(), pathElp.toLowerCase() }, null);
		}

		return cursor;

	}

	/**
	 * Uses LIKE with the arguments passed through unchanged, so any '%' or '_' in them acts as a
	 * wildcard. Returns the destination path of the first matching row, or null when there is no
	 * row or no cursor.
	 */
	public static String getDynamicObfuscatedFilePath(String sourceFilePath,
			String parentSourceFilePath, Context context) {
		Cursor cursor;
        String selection = getSelection();
		cursor = context.getContentResolver().query(
		        SSF.DYNAMIC_CONTENT_URI,
				new String[] { "source_file_path", "destination_file_path",
						"md5o", "md5e","mimetype", "fileSize", "key" },
				"source_file_path like ? " + selection + " and source_parent_file_path like ? "+ selection,
				new String[] { sourceFilePath, parentSourceFilePath }, null);
		String dynamicOFSFilePath = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				dynamicOFSFilePath = cursor.getString(cursor
						.getColumnIndex("destination_file_path"));
			}
			cursor.close();
			cursor = null;
		}

		return dynamicOFSFilePath;
	}
}
