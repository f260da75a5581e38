package com.altelin.android.constants;

/**
 * The kinds of file a content item opens as, from the file_type column of the content
 * databases ("pdf", ".pdf", "videocipher", ...).
 */
public enum FileType {
	NONE, ELP, PDF, IGN, ECM, URL, MP3, MP4, SWF, ETX, VIDEO_CIPHER;

	/**
	 * Matches the name ignoring case, a leading dot and underscores; anything else is NONE.
	 */
	public static FileType getEnum(String value) {
		if (value == null) {
			return NONE;
		}
		String name = value.trim().replace(".", "").replace("_", "").replace("-", "");
		for (FileType type : values()) {
			if (type.name().replace("_", "").equalsIgnoreCase(name)) {
				return type;
			}
		}
		return NONE;
	}
}
