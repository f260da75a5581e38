package com.altelin.android.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Class to extract the contents of zip files
 */
public class ZipUtils {

	/**
	 * Used to unzip the zip files after download
	 * 
	 * @param pathOfZipFile
	 *            The path of the zip, which is to be unzipped
	 * @param destinationDir
	 *            The directory where it is to be unzipped
	 * @return boolean flag
	 */
	public static boolean unzip(String pathOfZipFile, String destinationDir) {
		int BUFFER_SIZE = 1024;
		boolean doesReentryZipFileExist = true;
		File reentryZipFile = null;
		ZipInputStream zipInStream = null;
		FileOutputStream geneImageOutStream = null;
		byte[] geneByteBuffer = new byte[BUFFER_SIZE];
		ZipEntry zipEntry;
		try {
			reentryZipFile = new File(pathOfZipFile);

			doesReentryZipFileExist = reentryZipFile.exists();

			if (!doesReentryZipFileExist) {
				Log.d(ZipUtils.class.getName(),
						"Couldn't unzip since the zipfile doesn't exist");
				return false;
			}

			File destDirectory = new File(destinationDir);
			destDirectory.mkdirs();
			// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
			// check for "/data/out".
			String destCanonicalPath = destDirectory.getCanonicalPath()
					+ File.separator;
			zipInStream = new ZipInputStream(new FileInputStream(pathOfZipFile));
			zipEntry = zipInStream.getNextEntry();
			while (zipEntry != null) {
				String entryName = zipEntry.getName();
				File imageOutFile = new File(destinationDir
						+ java.io.File.separator + entryName);

				// skip entries that would be written outside the destination
				if (!imageOutFile.getCanonicalPath().startsWith(destCanonicalPath)) {
					zipEntry = zipInStream.getNextEntry();
					continue;
				}

				/*
				 * Create the directory for directory entries
				 */
				if (zipEntry.isDirectory()) {
					imageOutFile.mkdirs();
				} else {// make directory ignoring for already existing
					// Archives may list files without their directory entries, so parents are
					// created here.
					new File(imageOutFile.getParent()).mkdirs();
					geneImageOutStream = new FileOutputStream(imageOutFile);
					int ucCount;
					while ((ucCount = zipInStream.read(geneByteBuffer)) > 0) {
						geneImageOutStream.write(geneByteBuffer, 0, ucCount);
					}
					// Each entry's stream is closed before moving on, so only one output file is
					// open at a time.
					geneImageOutStream.close();
				}
				zipEntry = zipInStream.getNextEntry();
			}

			zipInStream.closeEntry();
			zipInStream.close();
			return true;
		} catch (IOException e) {
			FileUtils.closeQuietly(geneImageOutStream);
			FileUtils.closeQuietly(zipInStream);
			// File.delete removes only an empty directory, so files already extracted stay on
			// disk.
			new File(destinationDir).delete();
			e.printStackTrace();
		}
		// Only reached when unzipping failed
		return false;
	}

	/**
	 * Utility function to extract the zip file entry
	 * 
	 * @param zipFilePath
	 *            the path of zip file
	 * @param zipEntryPath
	 *            The path of zip file entry
	 * @return entry contents
	 */
	public static String getZipEntryContentAsString(String zipFilePath,
			String zipEntryPath) {
		// Returns "" both when the entry is missing and when reading fails.
		try {
			ZipEntry entry = getZipEntry(zipFilePath, zipEntryPath);
			if (entry != null) {
				ZipFile zipFile = new ZipFile(new File(zipFilePath));
				try {
					return FileUtils.readFileInputStreamAsString(zipFile
							.getInputStream(entry));
				} finally {
					zipFile.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Utility function to extract the zip file entries
	 * 
	 * @param zipFilePath
	 *            the path of zip file
	 * @param zipEntryPath
	 *            The path of zip file entry
	 * @return zip file entry
	 */
	public static ZipEntry getZipEntry(String zipFilePath, String zipEntryPath) {
		// Returns null for a missing file, unreadable archive or absent entry.
		if (!new File(zipFilePath).exists()) {
			return null;
		}
		try {
			ZipFile zipFile = new ZipFile(new File(zipFilePath));
			try {
				ZipEntry entry = zipFile.getEntry(zipEntryPath);
				return entry;
			} finally {
				zipFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
