/*
 * Supplies one store's fixed settings (institute id, base URL, contact URI and support details)
 * plus endpoint URLs built by appending the path constants inherited from AbstractStore to
 * getBaseUrl(). Each getter that has a production and a testing constant picks between them by
 * calling isProduction(), so that one flag steers every such result.
 */
package com.altelin.store;

import android.net.Uri;

public class AakashStore extends AbstractStore {
    /**
     * Set to false, so the testing constants are read. Both institute ids hold 60493 and both URLs
     * hold the same string, so flipping this flag changes no result.
     */
    private static final boolean isProduction = false;
    private static final int PRODUCTION_INSTITUTE_ID = 60493;
    private static final int TESTING_INSTITUTE_ID = 60493;
    private static final String COMPANY_NAME = "STORE A";
    private static final String HELPLINE_NUMBER = "Phone: (000) 555 0100, (000) 555 0101";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "info@learnhub.example";
    private static final String PRODUCTION_URL = "https://storea.learnhub.example";
    private static final String TESTING_URL = "https://storea.learnhub.example";

    @Override
    public int getInstituteId() {
        return isProduction() ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID;
    }

    @Override
    public Uri getContactURI() {
        return Uri.parse(getBaseUrl());
    }

    /**
     * Appends the inherited "/users/password/new" to the base URL. Like every endpoint getter
     * here, it goes through getBaseUrl() rather than a constant, so changing the base moves all
     * endpoints together.
     */
    @Override
    public String getForgotPasswordUrlLink() {
        return getBaseUrl() + FORGOT_PASSWORD_PATH;
    }

    @Override
    public String getOtpConfirmationUrl() {
        return getBaseUrl() + OTP_CONFIRMATION_PATH;
    }

    @Override
    public String getResendOtpConfirmationUrl() {
        return getBaseUrl() + RESEND_OTP_PATH;
    }

    @Override
    public String getSignUpUrl() {
        return getBaseUrl() + SIGN_UP_PATH;
    }

    @Override
    public String getSocialSignInUrl() {
        return getBaseUrl() + SOCIAL_SIGNIN_PATH;
    }

    @Override
    public String getBaseUrl() {
        return isProduction() ? PRODUCTION_URL : TESTING_URL;
    }

    @Override
    public String getCompanyName() {
        return COMPANY_NAME;
    }

    @Override
    public String getEmail() {
        return EMAIL;
    }

    @Override
    public String getHelpLineNumber() {
        return HELPLINE_NUMBER;
    }

    @Override
    public boolean isProduction() {
        return isProduction;
    }
}
