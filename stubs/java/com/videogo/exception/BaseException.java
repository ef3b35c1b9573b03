// Stand-in for the camera SDK's BaseException (not served by any registry): an error with the SDK's numeric code.
package com.videogo.exception;

public class BaseException extends Exception {
	private final int errorCode;
	private final int retryCount;

	public BaseException(String msg, int errorCode) {
		this(msg, errorCode, 0);
	}

	public BaseException(String msg, int errorCode, int retryCount) {
		super(msg);
		this.errorCode = errorCode;
		this.retryCount = retryCount;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
