package com.altelin.ignitor.assessment.api;

/**
 * Handler of an open-format exam, kept by IgnitorApplication for the exam screens.
 */
public interface IOpenFormatHandler {
}
