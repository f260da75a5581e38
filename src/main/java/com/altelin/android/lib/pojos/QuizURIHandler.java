/*
 * Rewrites a slash-led path, keeping tokens 1, 3 and 4 and swapping token 2 for Assessment or
 * Content: /a/b/c/d/e/f becomes /a/Assessment/c/d/quiz/e/f or /a/Content/c/d/f. Fewer than five
 * split tokens throws.
 */
package com.altelin.android.lib.pojos;

public class QuizURIHandler implements IURIHandler {

	@Override
	public String getAssessmentURI(String uriString) {

		String[] uriTokens = uriString.split("/");
		String uri = "";
		uri += "/" + uriTokens[1];
		uri += "/Assessment";
		uri += "/" + uriTokens[3];
		uri += "/" + uriTokens[4];
		uri += "/quiz";
		for (int i = 5; i < uriTokens.length; i++) {
			uri += "/" + uriTokens[i];
		}
		return uri;
	}

	@Override
	public String getContentURI(String uriString) {
		String[] uriTokens = uriString.split("/");
		String uri = "";
		uri += "/" + uriTokens[1];
		uri += "/Content";
		uri += "/" + uriTokens[3];
		uri += "/" + uriTokens[4];
		for (int i = 6; i < uriTokens.length; i++) {
			uri += "/" + uriTokens[i];
		}
		return uri;
	}

}
