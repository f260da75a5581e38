package com.altelin.app.devicemanager;

/**
 * The answer of a device-management call: whether it succeeded, and the reply or error text.
 */
public class MdmResult {

	private final boolean success;
	private final String message;

	public MdmResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
