/*
 * Holds one table-of-contents row in memory, and as an AbstractAsset it offers the store and buy
 * prompts for it. The long constructor stores the row's logical path, content type, physical path,
 * play order, guid, target id, stream flag, source, book id and package flag. The licence and
 * download flags start false and are set afterwards through their setters. The physical path,
 * source and package flag can also be replaced later. The hotspot rectangle has getters only:
 * neither constructor sets it, so it stays at zero and false unless code in a subclass or this
 * package fills it.
 */
package com.altelin.livepage.utils;

import com.altelin.android.assetmanagement.AbstractAsset;
import com.altelin.android.constants.ContentConstant;

/**
 * One row of a book's table of contents: a chapter, a topic or a content item. It keeps the row's
 * columns, its file path, whether it is licensed and downloaded, and its hotspot rectangle; as an
 * asset it offers the buy and download prompts.
 */
public class VirtualContent extends AbstractAsset {
    /**
     * Given as the constructor's uri argument and returned by getLogicalPath.
     */
    protected String mLogicalPath;
    protected ContentConstant.ContentTypes mContentType;
    private String physicalPath;
    private int playOrder;
    private String guid;
    private String targetId;
    /**
     * Kept as text rather than a boolean, and returned exactly as given.
     */
    private String isStreamable;
    private String src;
    private String bookId;
    private boolean isPackage;
    /**
     * Both flags stay false until their setters are called, including after the long constructor.
     */
    private boolean isAccessible;
    private boolean isDownloaded;

    /**
     * Hotspot position and size, read through the getters below; isHotspot tells whether they
     * apply.
     */
    protected float hsX;
    protected float hsY;
    protected float hsWidth;
    protected float hsHeight;
    protected boolean isHotspot;

    /**
     * Leaves every field at its default: null strings and type, zero play order and hotspot, and
     * false flags.
     */
    public VirtualContent() {
    }

    /**
     * The uri argument becomes the logical path and the path argument becomes the physical path.
     */
    public VirtualContent(String uri, String description, String postReq, String prereq, String acl,
                          String passwd, String isLocked, ContentConstant.ContentTypes contentType,
                          long rating, String path, int playOrder, String guid, String targetId,
                          String isStreamable, String src, String bookId, boolean isPackage) {
        this.mLogicalPath = uri;
        this.mContentType = contentType;
        this.physicalPath = path;
        this.playOrder = playOrder;
        this.guid = guid;
        this.targetId = targetId;
        this.isStreamable = isStreamable;
        this.src = src;
        this.bookId = bookId;
        this.isPackage = isPackage;
    }

    public String getLogicalPath() {
        return mLogicalPath;
    }

    public ContentConstant.ContentTypes getContentType() {
        return mContentType;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }

    public void setPhysicalPath(String physicalPath) {
        this.physicalPath = physicalPath;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public String getGuid() {
        return guid;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getIsStreamable() {
        return isStreamable;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getBookId() {
        return bookId;
    }

    public boolean isPackage() {
        return isPackage;
    }

    public void setIsPackage(boolean isPackage) {
        this.isPackage = isPackage;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public void setAccessible(boolean accessible) {
        isAccessible = accessible;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isHotspot() {
        return isHotspot;
    }

    public float getHsX() {
        return hsX;
    }

    public float getHsY() {
        return hsY;
    }

    public float getHsWidth() {
        return hsWidth;
    }

    public float getHsHeight() {
        return hsHeight;
    }
}
