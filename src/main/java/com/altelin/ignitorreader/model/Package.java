/*
 * Models an OPF package: its version, its manifest items keyed by id, a root folder taken from the
 * package file path, and a spine of idrefs. `getTocItem` picks the navigation item from the
 * spine's toc id, or tries fixed fallback ids when the spine has none. Item hrefs are presumably
 * relative to `getRootFolder`.
 */
package com.altelin.ignitorreader.model;

import java.io.File;
import java.util.HashMap;

public class Package {
    public static final String PACKAGE = "package";
    public static final String VERSION = "version";
    public static final String ITEM = "item";

    public static final String TOC = "toc";
    public static final String NCX = "ncx";
    public static final String ITEM_REF = "itemref";
    public static final String ID_REF = "idref";
    public static final String SPINE = "spine";
    /**
     * Fallback lookup order for `getTocItem`: "ncx" first, then "toc".
     */
    private final String[] POSSIBLE_NCX_ITEM_IDS = {NCX, TOC};


    private String mVersion;
    private HashMap<String, PackageItem> mItems = new HashMap<String, PackageItem>();
    /**
     * Stays empty until setFilePath is called, or if the package file has no folder part. Otherwise it ends with a separator.
     */
    private String mRootFolder = "";
    private Spine mSpine;

    public Package() {
        mSpine = new Spine();
    }


    public String getVersion() {
        return mVersion;
    }


    public void addItem(PackageItem newItem) {
        // Keyed by id, so a second item with the same id replaces the first.
        mItems.put(newItem.getId(), newItem);
    }

    public void printItems() {
        for (PackageItem item : mItems.values()) {
            System.out.println("Item : id = " + item.getId() + ", href = " + item.getHref()
                    + ", media-type = " + item.getMediaType());
        }
    }

    /**
     * Example: "OEBPS/content.opf" has parent "OEBPS", so the root becomes "OEBPS/" with a "/"
     * separator. A bare "content.opf" has a null parent and gives "".
     */
    public void setFilePath(String packageFilePath) {
        //Get the parent path to remove the filename.
        String parent = new File(packageFilePath).getParent();
        mRootFolder = parent == null ? "" : parent + File.separator;

    }

    public String getRootFolder() {
        return mRootFolder;
    }


    public PackageItem getItemById(String itemId) {
        return mItems.get(itemId);
    }


    public void setVersion(String version) {
        mVersion = version;
    }


    public void addIdRef(String idRef) {
        mSpine.addIdRef(idRef);
    }

    public HashMap<String, PackageItem> getPackageItems() {
        return mItems;
    }

    public Spine getSpine() {
        return mSpine;
    }

    /**
     * If the spine names a toc id, only that id is looked up and a miss returns null with no
     * fallback. Otherwise the first of "ncx" or "toc" found in the items wins, and null comes back
     * if neither exists.
     */
    public PackageItem getTocItem() {
        PackageItem item = null;
        String id = mSpine.getTocItemId();
        if (id == null) {
            for (String itemId : POSSIBLE_NCX_ITEM_IDS) {
                item = mItems.get(itemId);
                if (item != null)
                    break;
            }
        } else {
            item = mItems.get(id);
        }
        return item;
    }
}
