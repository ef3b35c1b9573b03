// Stand-in for the route library's NetworkException (not in the tree).
package com.talletro.routelibrary.exception;

public class NetworkException extends Exception {
	public NetworkException() {
	}

	public NetworkException(Throwable cause) {
		super(cause);
	}
}
