// Stand-in for the camera SDK's InnerException (not served by any registry): an error inside the SDK itself.
package com.videogo.exception;

public class InnerException extends BaseException {
	public InnerException(String msg) {
		super(msg, 400000);
	}

	public InnerException(String msg, int errorCode) {
		super(msg, errorCode);
	}
}
