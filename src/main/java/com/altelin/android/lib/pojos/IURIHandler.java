package com.altelin.android.lib.pojos;

/**
 * Turns a test's stored uri into its assessment uri and its content uri; URIHandlerFactory picks
 * the implementation by test category.
 */
public interface IURIHandler {

	String getAssessmentURI(String uriString);

	String getContentURI(String uriString);
}
