/*
 * Fixed settings for one store, where every endpoint URL is getBaseUrl() plus an inherited
 * relative path. The base URL and the institute id are both chosen by isProduction().
 */
package com.altelin.store;

import android.net.Uri;

public class BookdenStore extends AbstractStore {
    /**
     * True, so the production constants are read. Each production/testing pair here holds the same
     * value, so the flag has no visible effect on any result.
     */
    private static final boolean isProduction = true;
    private static final int PRODUCTION_INSTITUTE_ID = 167367;
    private static final int TESTING_INSTITUTE_ID = 167367;
    private static final String COMPANY_NAME = "BOOKSHOP";
    private static final String HELPLINE_NUMBER = "Phone: (000)-5550102";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "bookshop@mail.example";
    private static final String PRODUCTION_URL = "https://bookshop.example";
    private static final String TESTING_URL = "https://bookshop.example";

    @Override
    public int getInstituteId() {
        return isProduction() ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID;
    }

    /**
     * The contact URI is the parsed base URL itself, with no path added.
     */
    @Override
    public Uri getContactURI() {
        return Uri.parse(getBaseUrl());
    }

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

    /**
     * The URL here has no trailing slash and each inherited path starts with "/", so joining them
     * gives a single slash, e.g. PRODUCTION_URL + "/social_login.json".
     */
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
