package com.altelin.android.lib.utils;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
	static final String TAG = "FileUtils";

	public static boolean isLocal(String url) {
		if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
			return true;
		return false;
	}

	public static String getExtension(String uri) {
		if (uri == null) {
			return null;
		}

		int dot = uri.lastIndexOf(".");
		// The dot must come after the last slash so that a dotted directory is not taken as an
		// extension: /a.b/c gives an empty string, while /a/c.txt gives .txt with the dot
		// included.
		if (dot >= 0 && dot > uri.lastIndexOf("/")) {
			return uri.substring(dot);
		} else {
			// No extension.
			return "";
		}
	}

	/**
	 * Prefix match against the internal and external audio and video MediaStore content URIs;
	 * image URIs do not match, and a null uri throws NullPointerException.
	 */
	public static boolean isMediaUri(String uri) {
		return uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString())
				|| uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
	}

	public static Uri getUri(File file) {
		return Uri.parse("file://" + file.getAbsolutePath());
	}

	public static Uri getUri(String fileName) {
		return Uri.parse("file://" + fileName);
	}

	public static File getFile(Uri uri) {
		if (uri != null) {
			String filepath = uri.toString();
			if (filepath.startsWith("file://")) {
				filepath = filepath.substring(7);
			}
			return new File(filepath);
		}
		return null;
	}

	/**
	 * A directory is returned as it is; for anything else, including a path that does not exist,
	 * the name is cut from the absolute path and one trailing slash is dropped, e.g.
	 * /sdcard/x/a.txt gives /sdcard/x.
	 */
	public static File getPathWithoutFilename(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				// no file to be split off. Return everything
				return file;
			} else {
				String filename = file.getName();
				String filepath = file.getAbsolutePath();

				// Construct path without file name.
				String pathwithoutname = filepath.substring(0,
						filepath.length() - filename.length());
				if (pathwithoutname.endsWith("/")) {
					pathwithoutname = pathwithoutname.substring(0,
							pathwithoutname.length() - 1);
				}
				return new File(pathwithoutname);
			}
		}
		return null;
	}

	/**
	 * Adds a slash unless baseDir already ends in one, and returns the File only when it exists,
	 * otherwise null.
	 */
	public static File getFile(String baseDir, String fileName) {
		String separator = "/";
		if (baseDir.endsWith("/")) {
			separator = "";
		}
		File file = new File(baseDir + separator + fileName);
		if (file.exists()) {
			return file;
		}
		return null;
	}

	public static File getFile(File baseDir, String fileName) {
		return getFile(baseDir.getAbsolutePath(), fileName);
	}

	/**
	 * Reads the whole file one char at a time in the platform default charset and trims
	 * surrounding whitespace; a missing file or any read error gives null.
	 */
	public static String getFileData(String filepath) {
		if (!new File(filepath).exists())
			return null;

		StringBuilder theBuffer = new StringBuilder();
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(filepath);
			int c;
			while ((c = fileReader.read()) != -1) {
				char theChar = (char) c;
				theBuffer.append(theChar);
			}
			// On success this close and the one in finally both run; closing an already closed
			// reader has no effect.
			fileReader.close();
			return theBuffer.toString().trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates missing parent directories and the file, then replaces its whole content with data
	 * in the default charset; any exception, including a path with no parent, gives false.
	 */
	public static boolean writeFileData(File pathForDeviceId, String data) {
		try {
			if (!pathForDeviceId.exists()) {
				pathForDeviceId.getParentFile().mkdirs();
				pathForDeviceId.createNewFile();
			}
			FileWriter fstream = new FileWriter(
					pathForDeviceId.getAbsoluteFile());
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Swallows the IOException so that a call in a finally block cannot hide an earlier exception.
	 */
	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * toDir is the destination file itself, not a directory: if missing it is created with its
	 * parents, then it is truncated and filled from src in 1024-byte chunks. Failure gives false
	 * and leaves any partly written destination in place.
	 */
	public static boolean copyFile(File src, File toDir) {
		if (!toDir.exists()) {
			try {
				toDir.getParentFile().mkdirs();
				toDir.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(toDir);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		return false;
	}

	/**
	 * Hashes the string's bytes in the platform default charset, so the same text can give
	 * different digests where defaults differ; returns 32 lowercase hex chars, or null if MD5 is
	 * unavailable.
	 */
	public static String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(in.getBytes());
			byte[] a = digest.digest();
			return getMd5String(a);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String md5(byte[] in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			byte[] a = digest.digest(in);
			return getMd5String(a);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String getMd5String(byte[] in) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < in.length; ++i) {
			// Masking with 0xFF turns a signed byte such as -1 into 255 (ff); one-digit values get
			// a leading zero, so 0x0A becomes 0a and every byte yields two chars.
			String hex = Integer.toHexString(in[i] & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	public static String getFileName(String filePath) {
		if (filePath != null) {
			return new File(filePath).getName();
		}
		return null;
	}

	/**
	 * Takes the text between the last separator and the last dot. With no dot after the separator,
	 * or when the path names an existing directory, the end becomes the full length, so
	 * /x/a.tar.gz gives a.tar and /x.d/readme gives readme.
	 */
	public static String getNameWithoutExtension(String fileName) {
		int eidx = fileName.lastIndexOf('.');
		int sidx = fileName.lastIndexOf(File.separator) + 1;
		if (eidx < sidx || new File(fileName).isDirectory()) {
			eidx = fileName.length();
		}
		if (eidx != -1) {
			return fileName.substring(sidx == -1 ? 0 : sidx, eidx);
		}
		return fileName;
	}

	public static String getNameWithoutExtension(File file) {
		if (file == null) {
			return null;
		}
		return getNameWithoutExtension(file.getName());
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static String getParentFolderPath(String path) {
		return new File(path).getParent();
	}

	public static boolean delete(String path) {
		return new File(path).delete();
	}

	/**
	 * Each byte is cast straight to a char, so bytes map one-to-one to chars 0 to 255 and
	 * multi-byte UTF-8 is not decoded; the stream is left open.
	 */
	public static String readFileInputStreamAsString(InputStream in)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		int data = in.read();
		while (data != -1) {
			sb.append((char) data);
			data = in.read();
		}

		return sb.toString();
	}

	/**
	 * Deletes any existing file first, then copies through a 5 KB buffer and returns the number of
	 * bytes written, or -1 on IOException; the caller still owns and closes in.
	 */
	public static int writeToFile(String filename, InputStream in) {
		File destFile = new File(filename);
		try {
			destFile.delete();
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			int count = 0;
			final int BUFF_SIZE = 5 * 1024;
			final byte[] buffer = new byte[BUFF_SIZE];
			OutputStream out = new FileOutputStream(filename);
			try {
				InputStream bin = new BufferedInputStream(in, 5 * 1024);
				int n = 0;
				while ((n = bin.read(buffer)) != -1) {
					count += n;
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
			return count;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Works like the File overload, but on failure deletes the destination so that no partial copy
	 * remains; after the explicit closes, the closes in finally do nothing.
	 */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File toPath = new File(to);
			if (toPath.exists() == false) {
				new File(to).getParentFile().mkdirs();
				new File(to).createNewFile();
			} // if file, directory doesn't exists

			in = new FileInputStream(from);
			out = new FileOutputStream(to);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			new File(to).delete();
		} catch (IOException e) {
			e.printStackTrace();
			new File(to).delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return false;
	}

	/**
	 * Removes only the direct children before the directory itself; a child that is a non-empty
	 * directory is not deleted, so the final delete then returns false.
	 */
	public static boolean deleteFileOrFolder(File file) {
		try {
			if (file.isDirectory()) {
				String[] children = file.list();
				for (int i = 0; i < children.length; i++) {
					File child = new File(file, children[i]);
					child.delete();
				}
			}
			return file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getFileData(File pathForDeviceId) {
		if (!pathForDeviceId.exists()) {
			return null;
		}

		char[] theBuffer = new char[32];
		int length = 0;
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(pathForDeviceId);
			// Reads at most the first 32 chars in a single call; an empty file makes read return
			// -1, which Math.max turns into length 0 and an empty string.
			length = Math.max(fileReader.read(theBuffer), 0);
			fileReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new String(theBuffer, 0, length);
	}

	/**
	 * Cuts at the last dot anywhere in the path and keeps the directory part, so /a.b/c gives /a.
	 */
	public static String getFilePathWithoutExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index != -1) {
			return fileName.substring(0, index);
		} else {
			return fileName;
		}
	}

	public static String getFilePathWithoutExtension(File file) {
		if (file == null) {
			return null;
		}
		return getFilePathWithoutExtension(file.getAbsolutePath());
	}

}
