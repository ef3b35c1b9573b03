// Stand-in for the route library's ErrorCode (not in the tree): why a route request failed.
package com.talletro.routelibrary.common;

public enum ErrorCode {
	SUCCESS(0), NO_WIFI(-1), NO_INTERNET(-2), TIMEOUT_ERROR(-3), NETWORK_ERROR(-4), UNKNOWN_ERROR(-10);

	private final int code;

	ErrorCode(int code) {
		this.code = code;
	}

	/** The error with the given "error_code"; UNKNOWN_ERROR for any other code. */
	public static ErrorCode getTypeByCode(int code) {
		for (ErrorCode e : values())
			if (e.code == code)
				return e;
		return UNKNOWN_ERROR;
	}
}
