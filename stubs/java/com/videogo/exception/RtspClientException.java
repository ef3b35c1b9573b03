// Stand-in for the camera SDK's RtspClientException (not served by any registry): an error of the native RTSP client.
package com.videogo.exception;

public class RtspClientException extends BaseException {
	public RtspClientException(String msg, int errorCode) {
		super(msg, errorCode);
	}

	public RtspClientException(String msg, int errorCode, int retryCount) {
		super(msg, errorCode, retryCount);
	}
}
