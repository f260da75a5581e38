package com.altelin.ignitor.assessment.api;

/**
 * Parser of a question paper, kept by IgnitorApplication for the assessment screens.
 */
public interface IQuestionPaperParser {
}
