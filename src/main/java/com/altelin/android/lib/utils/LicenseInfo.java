package com.altelin.android.lib.utils;

/**
 * Outcome of DeviceUtils.isLicenseValid: whether the book's licence is in force, and the message
 * shown when it is not.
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
