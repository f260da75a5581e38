package com.altelin.android.assetmanagement;

/**
 * Carries one download state change. bookId, targetId and guid identify the asset.
 */
public class AssetDownloadEvent {
	
	/**
	 * 
	 * STATUS of asset.
	 *  INITIATED, PROGRESS, COMPLETED, FAILED, NO_NETWORK
	 */
	public enum Status {
		DOWNLOAD_INITIATED, DOWNLOAD_PROGRESS, DOWNLOAD_COMPLETED, DOWNLOAD_FAILED,NO_NETWORK
	}
	
	/**
	 * Details of the asset
	 */
	public String bookId;
	public String targetId;
	public String guid;
	
	/**
	 * Type of the message
	 */
	public String type;
	
	public Status status;
	
	/**
	 * progress, message and downloadCode are set by neither constructor and stay 0 or null until
	 * assigned.
	 */
	public int progress;
	
	public String message;
	
	public int downloadCode;
	
	public AssetDownloadEvent() {}
	
	public AssetDownloadEvent(String bookId, String targetId,
			String guid, Status status) {
		super();
		this.bookId = bookId;
		this.targetId = targetId;
		this.guid = guid;
		this.status = status;
	}
	
	
}
