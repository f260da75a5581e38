/*
 * Holds one store's settings, where isProduction() chooses between a production pair and a testing
 * pair of base URL and institute id. The endpoint getters extend getBaseUrl() with paths from
 * AbstractStore.
 */
package com.altelin.store;

import android.net.Uri;

public class OxfordFajarStore extends AbstractStore {
    /**
     * True, so 213074 and PRODUCTION_URL are used, while false would give 201795 and TESTING_URL.
     * The two URLs differ here, so this flag moves every endpoint.
     */
    private static final boolean isProduction = true;
    private static final int PRODUCTION_INSTITUTE_ID = 213074;
    private static final int TESTING_INSTITUTE_ID = 201795;
    private static final String COMPANY_NAME = "PUBLISHER F ONLINE";
    private static final String HELPLINE_NUMBER = "Phone: +000-555 0108";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "dcs@publisherf.example";
    private static final String PRODUCTION_URL = "https://online.publisherf.example";
    private static final String TESTING_URL = "http://staging.online.publisherf.example";

    @Override
    public int getInstituteId() {
        return isProduction() ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID;
    }

    /**
     * Parses the base URL itself, so the contact link follows the flag too.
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

    /**
     * Appends "/users/confirmation.json" to the chosen base, e.g. PRODUCTION_URL +
     * "/users/confirmation.json" while the flag is true.
     */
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
