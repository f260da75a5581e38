/*
 * Picks the license settings for the current build by testing Constants.BUILD_NAME against six
 * build names in order. Each of those six gets a standard license with its own key string. Any
 * other value, including null, falls through to a premium license.
 */
package com.altelin.build;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;

public class ConfigFactory {
    /**
     * Builds a new config on each call in the first branch that matches. Because the final else
     * also assigns, the result is never null.
     */
    public static RadaeeLicenseConfig getRadaeeLicenseConfig() {
        RadaeeLicenseConfig radaeeLicenseConfig = null;

        // The test uses ==, so a branch matches only the exact constant object. When none of the
        // six matches, control reaches the else at the end.
        if (Constants.BUILD_NAME == BuildName.BOOKDEN) {
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "acme labs", "<RADAEE_LICENSE_KEY_BOOKDEN>", "license.owner@mail.example");
        }
        else if(Constants.BUILD_NAME == BuildName.OXFORD_FAZAR){
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "acme labs", "<RADAEE_LICENSE_KEY_OXFORD_FAJAR>", "license.owner@mail.example");
        }
        else if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN){
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "Acme Labs Global", "<RADAEE_LICENSE_KEY_ORIENT_BLACK_SWAN>", "license.owner@mail.example");
        }
        else if(Constants.BUILD_NAME == BuildName.CENGAGE){
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "Acme Labs Corp", "<RADAEE_LICENSE_KEY_CENGAGE>", "license.owner@mail.example");
        }
        else if(Constants.BUILD_NAME == BuildName.GENERIC){
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "Acme Labs Corp", "<RADAEE_LICENSE_KEY_GENERIC>", "license.owner@mail.example");
        }
        else if(Constants.BUILD_NAME == BuildName.MSG){
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_STANDARD, "Acme Labs Corp", "<RADAEE_LICENSE_KEY_MSG>", "license.owner@mail.example");
        }
        else {
            // This is the fallback for every build name not listed above. It is the only branch
            // that asks for the premium license type, and it has its own holder and contact
            // strings.
            radaeeLicenseConfig = new RadaeeLicenseConfig(RadaeeLicenseConfig.LicenseType.LICENSE_PREMIUM,
                                                            "Acme Labs Global",
                                                            "<RADAEE_LICENSE_KEY_PREMIUM>",
                                                            "license.admin@mail.example");
        }

        return radaeeLicenseConfig;
    }
}
