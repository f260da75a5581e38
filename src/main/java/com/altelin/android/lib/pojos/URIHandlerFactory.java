/*
 * Maps a test category, case-insensitively, to a new handler: three assessment categories share
 * one handler type, two others get their own, and anything else yields null.
 */
package com.altelin.android.lib.pojos;

public class URIHandlerFactory {
	public static IURIHandler getProperURIHandler(String testCategory) {

		if (testCategory.equalsIgnoreCase("assessment-practice-tests") || testCategory.equalsIgnoreCase("assessment-end-chapter-tests") ||
				testCategory.equalsIgnoreCase("assessment-subjective-test")) {
			return new PracticeTestURIHandler();
		} else if (testCategory.equalsIgnoreCase("assessment-iit")) {
			return new IITTestURIHandler();
		} else if (testCategory.equalsIgnoreCase("homework")) {
			return new HomeWorkURIHandler();
		}
		return null;
	}
}
