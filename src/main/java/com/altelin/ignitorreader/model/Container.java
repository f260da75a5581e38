package com.altelin.ignitorreader.model;

/**
 * The Container class holds the information from the container.xml file of an EPub
 * document: the location and media type of the default package file, and the
 * package itself.
 *
 */
public class Container {

    /**
     * Element and attribute names read from container.xml.
     */
    public static final String ROOT_FILE = "rootfile";
    public static final String MEDIA_TYPE = "media-type";
    public static final String FULL_PATH = "full-path";

    private String packageFilePath;
    private String mediaType;
    //package is a reserved java key word, we need to use a different variable name
    private Package contentPackage = null;

    public String getPackageFilePath() {
        return packageFilePath;
    }

    public void setPackageFilePath(String filePath) {
        this.packageFilePath = filePath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setPackage(Package contentPackage) {
        this.contentPackage = contentPackage;
    }

    /**
     * Null until setPackage has been called.
     */
    public Package getDefaultPackage() {
        return contentPackage;
    }
}
