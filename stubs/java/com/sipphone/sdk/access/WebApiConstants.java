// Stand-in for the SIP intercom SDK's WebApiConstants (not served by any registry).
package com.sipphone.sdk.access;

public class WebApiConstants {

	private static String httpServer = "";

	/** The intercom web server, e.g. "http://127.0.0.1:8186". */
	public static void setHttpServer(String server) {
		httpServer = server;
	}

	static String getHttpServer() {
		return httpServer;
	}
}
