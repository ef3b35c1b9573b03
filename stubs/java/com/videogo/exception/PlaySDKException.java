// Stand-in for the camera SDK's PlaySDKException (not served by any registry): an error of the native player.
package com.videogo.exception;

public class PlaySDKException extends BaseException {
	public PlaySDKException(String msg, int errorCode) {
		super(msg, errorCode);
	}
}
