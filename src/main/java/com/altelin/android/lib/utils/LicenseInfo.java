package com.altelin.android.lib.utils;

/**
 * The result of a book's licence check: whether it is in force, and the message for the user.
 */
public class LicenseInfo {

    private boolean licenseStatus;
    private String message;

    public boolean isLicenseStatus() {
        return licenseStatus;
    }

    public void setLicenseStatus(boolean licenseStatus) {
        this.licenseStatus = licenseStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
