package com.altelin.build;

/**
 * The PDF library's licence of a build: its type, the company it is issued to, the key and the
 * licence holder's mail.
 */
public class RadaeeLicenseConfig {

    public enum LicenseType {
        LICENSE_STANDARD, LICENSE_PREMIUM
    }

    public final LicenseType licenseType;
    public final String company;
    public final String key;
    public final String email;

    public RadaeeLicenseConfig(LicenseType licenseType, String company, String key, String email) {
        this.licenseType = licenseType;
        this.company = company;
        this.key = key;
        this.email = email;
    }
}
