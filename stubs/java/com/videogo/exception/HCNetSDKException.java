// Stand-in for the camera SDK's HCNetSDKException (not served by any registry): an error of the native device network SDK.
package com.videogo.exception;

public class HCNetSDKException extends BaseException {
	public HCNetSDKException(String msg, int errorCode) {
		super(msg, errorCode);
	}
}
