/*
 * Plain holder for an asset's type, time and path strings and an int icon value, set and read
 * through getters and setters with no checks.
 */
package com.altelin.ignitor.video;

public class VideoAsset {
	private String assetType;
	private String assetTime;
	private String assetPath;
	private int assetIcon;

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getAssetTime() {
		return assetTime;
	}

	public void setAssetTime(String assetTime) {
		this.assetTime = assetTime;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public void setAssetPath(String assetPath) {
		this.assetPath = assetPath;
	}

	public int getAssetIcon() {
		return assetIcon;
	}

	public void setAssetIcon(int assetIcon) {
		this.assetIcon = assetIcon;
	}

}
