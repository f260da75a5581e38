package com.altelin.android.constants;

/**
 * Constants of the reader: which books this build opens and where downloaded content goes.
 */
public class EConstants {

	public enum BuildType {
		ENCRYPTED_BOOKS_ONLY, UNENCRYPTED_BOOKS_ONLY
	}

	public static final BuildType BUILD_TYPE = BuildType.ENCRYPTED_BOOKS_ONLY;

	public static final String[] SD_KEYS = Constants.SD_KEYS;

	public static final boolean SHOW_TAG_NUMBER = false;

	/**
	 * Assessments go under "assesments", everything else under "content", one folder a user:
	 * e.g. /data/data/com.schand.mystudygear/content/42/downloads/
	 */
	public static String getContentDownloadPath(boolean isAssessment, Integer userId) {
		return getContentExtractionPath(isAssessment, userId) + "/downloads/";
	}

	public static String getContentExtractionPath(boolean isAssessment, Integer userId) {
		return "/data/data/" + Constants.PACKAGE_NAME + (isAssessment ? "/assesments/" : "/content/") + userId;
	}
}
