package com.altelin.ignitor;

import java.io.File;
import java.io.FilenameFilter;

final class SideLoadHandler$1 implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Matching is case-insensitive, so "Maths_DETAILS.JSON" is accepted too.
        return name.toLowerCase().endsWith("_details.json");
    }
}
