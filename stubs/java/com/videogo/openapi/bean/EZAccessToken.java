// Stand-in for the camera SDK's EZAccessToken (not served by any registry): the access token in use.
package com.videogo.openapi.bean;

public class EZAccessToken {
	private final String accessToken;
	private final long expire;

	public EZAccessToken(String accessToken, long expire) {
		this.accessToken = accessToken;
		this.expire = expire;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** When the token expires, in ms; 0 when the app set the token without telling. */
	public long getExpire() {
		return expire;
	}
}
