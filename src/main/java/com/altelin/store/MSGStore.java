/*
 * Settings for one store whose base URL can be redirected at run time: getBaseUrl() first looks
 * for a server address set on the device, and only without one falls back to the production or
 * testing constant. getContactURI() and each endpoint getter build on getBaseUrl(), so a redirect
 * moves all of them at once. getStoreUrl() is resolved separately and prefers a value kept in
 * Preferences.
 */
package com.altelin.store;

import android.content.Context;
import android.net.Uri;

import com.altelin.android.constants.DeviceConstants.DeviceRequest;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;

public class MSGStore extends AbstractStore {
    /**
     * True, so the fallbacks are PRODUCTION_URL, PRODUCTION_STORE_URL and institute id 537526.
     * False would pick the testing trio instead, including institute id 60043.
     */
    private static final boolean isProduction = true;
    private static final int PRODUCTION_INSTITUTE_ID = 537526;
    private static final int TESTING_INSTITUTE_ID = 60043;
    private static final String COMPANY_NAME = "StudyKit";
    private static final String HELPLINE_NUMBER = "Phone: +00-000-5550104";
    public final String NEW_PASSWORD_PATH = "";
    public final String EMAIL = "support@studykit.example";
    private static final String PRODUCTION_URL = "https://portal.learnhub.example";
    private static final String TESTING_URL = "http://testing2.devlearn.example";
    private static final String PRODUCTION_STORE_URL = "https://store.studykit.example";
    private static final String TESTING_STORE_URL = "http://storea.testing2.devlearn.example/";

    @Override
    public int getInstituteId() {
        return isProduction() ? PRODUCTION_INSTITUTE_ID : TESTING_INSTITUTE_ID;
    }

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

    @Override
    public String getBaseUrl() {
        // A server host set in the settings (LocalServer) takes the portal's place.
        Context context = IgnitorApplication.getContext();
        // The device setting is read again on every call rather than cached, so a change applies
        // to the next URL built. Only a non-null value switches the result to getServerAddress().
        if (DeviceUtils.getValue(context, DeviceRequest.GET_SERVER_IP) != null) {
            return DeviceUtils.getServerAddress(context);
        }
        // Reached only when the device holds no server value.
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
    public String getStoreUrl(){
        // the store url the server gave at the last sync, when there is one
        String syncedUrl = Preferences.getInstance(IgnitorApplication.getContext()).getStoreUrl();
        // An empty stored value counts as absent and falls through to the constant below.
        if (!syncedUrl.isEmpty()) {
            return syncedUrl;
        }
        return isProduction() ? PRODUCTION_STORE_URL : TESTING_STORE_URL;
    }

    @Override
    public boolean isProduction() {
        return isProduction;
    }
}
