/*
 * Settings for one store that keeps no institute id of its own. The base URL, contact link and
 * endpoint URLs are set up here, and two endpoint paths are emptied in this class so that those
 * URLs equal the base URL.
 */
package com.altelin.store;

import android.net.Uri;

public class MedRcStore extends AbstractStore {

    public static final String CONTACT_URL =  "http://www.classaid.example/contact-us/";

    /**
     * False selects TESTING_URL, which matches PRODUCTION_URL, so the flag changes no URL.
     */
    private static final boolean isProduction = false;

    private static final String COMPANY_NAME = "Learnhub Systems Co.";
    private static final String HELPLINE_NUMBER = "Phone: (000) 555 0100, (000) 555 0101";

    // Empty paths hide the base ones, so sign-up and OTP confirmation use the bare base URL
    public final String SIGN_UP_PATH = "";
    public final String OTP_CONFIRMATION_PATH = "";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "info@learnhub.example";

    private static final String PRODUCTION_URL = "http://www.medprep.example/";
    private static final String TESTING_URL = "http://www.medprep.example/";


    /**
     * FORGOT_PASSWORD_PATH and RESEND_OTP_PATH are not redeclared here, so this getter and the
     * resend one still append the inherited paths.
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

    /**
     * Parses CONTACT_URL instead of the base URL, so the contact link points somewhere other than
     * the endpoints.
     */
    @Override
    public Uri getContactURI() {
        return Uri.parse(CONTACT_URL);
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

    /**
     * Always returns 0, whatever isProduction() says, because this class keeps no institute id
     * constants.
     */
    @Override
    public int getInstituteId() {
        return 0;
    }
}
