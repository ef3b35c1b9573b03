// Stand-in for the SIP intercom SDK's WebReponse, an answer of its web server (not served by any registry).
package com.sipphone.sdk.access;

public class WebReponse {

	private final int statusCode;

	WebReponse(int statusCode) {
		this.statusCode = statusCode;
	}

	/** The HTTP status of the answer. */
	public int getStatusCode() {
		return statusCode;
	}
}
