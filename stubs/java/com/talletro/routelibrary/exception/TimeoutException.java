// Stand-in for the route library's TimeoutException (not in the tree).
package com.talletro.routelibrary.exception;

public class TimeoutException extends Exception {
	public TimeoutException() {
	}

	public TimeoutException(Throwable cause) {
		super(cause);
	}

	public TimeoutException(String message) {
		super(message);
	}

	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}
