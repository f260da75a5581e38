/*
 * Defines the settings contract each store class fills in: abstract getters for ids, URLs and
 * contact data, plus relative endpoint paths that subclasses append to their own base URL. It also
 * gives two defaults a subclass may override, an active flag of true and an empty store URL.
 */
package com.altelin.store;

import android.net.Uri;

public abstract class AbstractStore {
    private final static boolean isActive = true;
    /**
     * These paths are instance fields, not static ones. A subclass that redeclares one under the
     * same name hides it only for code written inside that subclass, while code here still sees
     * this value.
     */
    public final String SIGN_UP_PATH = "/users.json";
    public final String OTP_CONFIRMATION_PATH = "/signup/otp_email_confirmation.json";
    private final String SUPPORT_EMAIL = "support@learnhub.example";
    public final String SOCIAL_SIGNIN_PATH = "/social_login.json";
    public final String RESEND_OTP_PATH = "/users/confirmation.json";
    public final String FORGOT_PASSWORD_PATH = "/users/password/new";

    public String getStoreUrl() {
        return "";
    }
    public String getSupportEmail(){
        return SUPPORT_EMAIL;
    }

    public boolean isActive(){
        return isActive;
    }

    public abstract int getInstituteId();

    public abstract Uri getContactURI();

    public abstract String getForgotPasswordUrlLink();

    public abstract String getOtpConfirmationUrl();

    public abstract String getResendOtpConfirmationUrl();

    public abstract String getSocialSignInUrl();

    public abstract String getSignUpUrl();

    public abstract String getBaseUrl();

    public abstract String getCompanyName();

    public abstract String getEmail();

    public abstract String getHelpLineNumber();

    public abstract boolean isProduction();
}
