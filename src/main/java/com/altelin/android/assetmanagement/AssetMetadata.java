package com.altelin.android.assetmanagement;

import com.altelin.android.constants.FileType;

/**
 * Describes one asset: either a package file or an entry inside one.
 */
public class AssetMetadata {

	/**
	 * Entry name within the package with relative path
	 */
	public String src;

	/**
	 * Parent physical path/package file path
	 */
	public String parentPath;

	/**
	 * Whether this is a package file or not
	 */
	public boolean isPackage;
	
	/**
	 * Uri
	 */
	public String uri;
	
	/**
	 * Book id of the entry
	 */
	public String bookId;
	
	/**
	 * File type
	 */
	public FileType fileType;

	/**
	 * guid of package file
	 */
	public String guid;
	
	
	public AssetMetadata() {

	}

	/**
	 * Parameter order differs from field order. guid comes first, and physicalPath is stored in
	 * parentPath.
	 */
	public AssetMetadata(String guid,String src, String physicalPath, boolean isPackage,String uri,String bookId,FileType fileType) {
		this.src = src;
		this.parentPath = physicalPath;
		this.isPackage = isPackage;
		this.uri = uri;
		this.bookId = bookId;
		this.fileType = fileType;
		this.guid = guid;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getParentPath() {
		return parentPath;
	}

	/**
	 * Writes parentPath despite its name.
	 */
	public void setPhysicalPath(String physicalPath) {
		this.parentPath = physicalPath;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	/**
	 * Plain concatenation with no separator added. "/pkg/" + "img/a.png" gives "/pkg/img/a.png",
	 * so one side needs to carry the slash.
	 */
	public String getFilePath() {
		return parentPath + src;
	}

	public String getUri() {
		return uri;
	}

	public String getBookId() {
		return bookId;
	}

	public FileType getFileType() {
		return fileType;
	}

	public String getGuid() {
		return guid;
	}
}
