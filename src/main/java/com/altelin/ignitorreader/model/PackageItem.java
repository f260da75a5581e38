/*
 * Mutable holder for the id, href, media type and properties of one manifest item. Each field is
 * null until its setter is called.
 */
package com.altelin.ignitorreader.model;

/**
 * One item of the package document's manifest.
 */
public class PackageItem {

    private String id;
    private String href;
    private String mediaType;
    private String properties;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
