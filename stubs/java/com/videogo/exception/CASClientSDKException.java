// Stand-in for the camera SDK's CASClientSDKException (not served by any registry): an error of the camera cloud's CAS client.
package com.videogo.exception;

public class CASClientSDKException extends BaseException {
	public CASClientSDKException(String msg, int errorCode) {
		super(msg, errorCode);
	}

	public CASClientSDKException(String msg, int errorCode, int retryCount) {
		super(msg, errorCode, retryCount);
	}
}
