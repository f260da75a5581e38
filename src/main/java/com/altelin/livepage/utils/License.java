/*
 * Builds license state from a DOM node. When the node has attributes, its uri attribute names a
 * file, and readLicenseFile runs only if that file exists. Any exception in that step is printed
 * and data is taken from the node value instead.
 */
package com.altelin.livepage.utils;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class License{

    private String	data		= null;

    public License(){
    }

    public License(Node license) {
        if (license.hasAttributes()) {
            Element valueElement = (Element) license;
            String licenseURI = "";
            try {
                licenseURI = valueElement
                        .getAttribute("uri");
                File licenseFile = new File(licenseURI);
                if (licenseFile.exists()) {
                    readLicenseFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = valueElement.getNodeValue();
            }
        }
    }

    private void readLicenseFile() {

    }

    public String getData() {
        return data;
    }
}
