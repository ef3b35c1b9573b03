/*
 * Carries the camera cloud login values, readable only through getters. Gson fills the private
 * fields by their names, so renaming a field stops that value from being parsed.
 */
package com.evleno.yunlifeandroid.wl;

import java.io.Serializable;

/**
 * The camera cloud login of the route library (USER_LOGIN_WLAIKAN "retData", or the smart-room
 * login), parsed from JSON by field name; handed to PlayVideoActivity as the extra "UserInfo".
 */
public class UserInfo implements Serializable {
	private String suid;
	private String sdomain;
	private String auth;
	/** When the login expires, in seconds. */
	private long expires;

	public String getSuid() {
		return suid;
	}

	public String getSdomain() {
		return sdomain;
	}

	public String getAuth() {
		return auth;
	}

	public long getExpires() {
		return expires;
	}
}
