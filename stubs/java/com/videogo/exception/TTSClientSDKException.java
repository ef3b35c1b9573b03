// Stand-in for the camera SDK's TTSClientSDKException (not served by any registry): an error of the native talk (TTS) client.
package com.videogo.exception;

public class TTSClientSDKException extends BaseException {
	public TTSClientSDKException(String msg, int errorCode) {
		super(msg, errorCode);
	}
}
