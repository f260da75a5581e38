/*
 * Holds one store's settings, where every endpoint URL is getBaseUrl() plus an inherited path.
 * getBaseUrl() and getInstituteId() each switch on isProduction().
 */
package com.altelin.store;

import android.net.Uri;

public class AltelinStore extends AbstractStore {

    /**
     * False here, so getInstituteId() yields 60688 and getBaseUrl() yields TESTING_URL. Setting it
     * true would switch both at once, to 202310 and PRODUCTION_URL.
     */
    private static final boolean isProduction = false;
    private static final int PRODUCTION_INSTITUTE_ID = 202310;
    private static final int TESTING_INSTITUTE_ID = 60688;
    private static final String COMPANY_NAME = "Learnhub Systems Co.";
    private static final String HELPLINE_NUMBER = "Phone: (000) 555 0100, (000) 555 0101";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "info@learnhub.example";
    private static final String PRODUCTION_URL = "https://store.learnhub.example";
    private static final String TESTING_URL = "http://demostore.learnhub.example";

    public int getInstituteId() {
        return isProduction() ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID;
    }

    public Uri getContactURI() {
        return Uri.parse(getBaseUrl());
    }

    public String getForgotPasswordUrlLink() {
        return getBaseUrl() + FORGOT_PASSWORD_PATH;
    }

    public String getOtpConfirmationUrl() {
        return getBaseUrl() + OTP_CONFIRMATION_PATH;
    }

    public String getResendOtpConfirmationUrl() {
        return getBaseUrl() + RESEND_OTP_PATH;
    }

    /**
     * With the flag false, this returns TESTING_URL followed by "/users.json".
     */
    public String getSignUpUrl() {
        return getBaseUrl() + SIGN_UP_PATH;
    }

    public String getSocialSignInUrl() {
        return getBaseUrl() + SOCIAL_SIGNIN_PATH;
    }

    public String getBaseUrl() {
        return isProduction() ? PRODUCTION_URL : TESTING_URL;
    }

    public String getCompanyName() {
        return COMPANY_NAME;
    }

    public String getEmail() {
        return EMAIL;
    }

    public String getHelpLineNumber() {
        return HELPLINE_NUMBER;
    }

    public boolean isProduction() {
        return isProduction;
    }
}
