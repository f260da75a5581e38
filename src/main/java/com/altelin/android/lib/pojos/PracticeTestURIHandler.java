/*
 * Rewrites slash-separated content and assessment paths into each other by swapping segment 2. For
 * example, "/Curriculum/Content/A/B/x" becomes "/Curriculum/Assessment/A/B/practice-tests/x", and
 * "/Curriculum/Assessment/A/B/practice-tests/x" maps back to "/Curriculum/Content/A/B/x". The
 * input must have at least five segments, including the empty one before the leading slash, or
 * indexing throws.
 */
package com.altelin.android.lib.pojos;

public class PracticeTestURIHandler implements IURIHandler {

	public PracticeTestURIHandler() {

	}

	@Override
	public String getAssessmentURI(String uri) {

		String[] pathSegments = uri.split("/");
		String originalUri = uri;

		uri = "/" + pathSegments[1];

		uri = uri + "/Assessment";
		uri = uri + "/" + pathSegments[3] + "/" + pathSegments[4] + "/practice-tests";
		int startIndex = 5;
		int len = pathSegments.length;
		// Only paths that begin with "/Curriculum/Assessment" skip segment 5, so "practice-tests"
		// is not repeated.
		if (originalUri.startsWith("/Curriculum/Assessment")) {
			startIndex = 6;
		}
		for (int index = startIndex; index < len; index++) {

			uri = uri + "/" + pathSegments[index];

		}

		return uri;

	}

	@Override
	public String getContentURI(String uri) {
		String[] pathSegments = uri.split("/");

		uri = "/" + pathSegments[1];

		uri = uri + "/Content";
		uri = uri + "/" + pathSegments[3] + "/" + pathSegments[4];
		int startIndex = 5;
		int len = pathSegments.length;
		// Unlike the check above, this one looks at segment 2 whatever the first segment is.
		if ("Assessment".equals(pathSegments[2])) {
			startIndex = 6;
		}
		for (int index = startIndex; index < len; index++) {

			uri = uri + "/" + pathSegments[index];

		}

		return uri;
	}

}
