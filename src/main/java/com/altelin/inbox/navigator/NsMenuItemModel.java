/*
 * Mutable row data for NsMenuAdapter. The shorter constructors default to a non-header row with
 * counter 0, which the adapter shows as no counter.
 */
package com.altelin.inbox.navigator;

public class NsMenuItemModel {
	
	public String title;
	public int iconRes;
	public boolean isHeader;
	
	public int counter = 0;

	
	public NsMenuItemModel(String title, int iconRes, boolean isHeader, int counter) {
		this.title = title;
		this.iconRes = iconRes;
		this.isHeader = isHeader;
		this.counter = counter;
	}
	
	public NsMenuItemModel(String title, int iconRes, boolean isHeader) {
		this(title, iconRes, isHeader, 0);
	}
	
	public NsMenuItemModel(String title, int iconRes) {
		this(title, iconRes, false);
	}
}
