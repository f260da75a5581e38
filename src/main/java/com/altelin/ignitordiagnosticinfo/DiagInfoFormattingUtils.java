/*
 * Static helpers that turn diagnostic values into text. Each line ends in a newline and follows
 * the iteration order of its input.
 */
package com.altelin.ignitordiagnosticinfo;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Text forms of the diagnostic values: times, "key : value" lines, and the system library listing.
 */
public class DiagInfoFormattingUtils {

	public static String formatTime(long millis) {
		// Builds a new formatter on each call. It uses English month abbreviations and 24-hour
		// time in the default time zone.
		return new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date(millis));
	}

	public static String getMapAsFormattedString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// An empty map yields an empty string.
			sb.append(entry.getKey()).append(" : ").append(entry.getValue()).append("\n");
		}
		return sb.toString();
	}

	public static String getLibInfoAsString(Context context, List<File> files) {
		StringBuilder sb = new StringBuilder();
		for (File file : files) {
			// Each line holds the name, a human-readable size and the modification time. A missing
			// file has length 0 and modification time 0, so its time prints as the epoch.
			sb.append(file.getName()).append(" : ").append(Formatter.formatFileSize(context, file.length()))
					.append(" : ").append(formatTime(file.lastModified())).append("\n");
		}
		return sb.toString();
	}
}
