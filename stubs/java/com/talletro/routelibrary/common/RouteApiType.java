// Stand-in for the route library's RouteApiType (not in the tree): the route server's calls.
package com.talletro.routelibrary.common;

/**
 * Each call with its transport and path on the route server (the host given to
 * RouteLibraryController.setLibraryPath; HTTP_STREAM calls go to the AES server named by the
 * V3_SERVER answer's "server").
 */
public enum RouteApiType {
	V3_SERVER(RequestType.HTTP_POST, "/v3/server"),
	V3_LOGIN(RequestType.HTTP_POST, "/v3/login"),
	USER_LOGIN_WLAIKAN(RequestType.HTTP_STREAM, "/user/login/aikan"),
	V3_SMARTROOM_LOGIN(RequestType.HTTP_POST, "/v3/smartroom/login"),
	V3_USER_DEVICES(RequestType.HTTP_GET, "/v3/user/devices"),
	V3_SMARTROOM_PASSWORD(RequestType.HTTP_POST, "/v3/smartroom/password");

	private final RequestType requestType;
	private final String mURL;

	RouteApiType(RequestType requestType, String mURL) {
		this.requestType = requestType;
		this.mURL = mURL;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public String getmURL() {
		return mURL;
	}
}
