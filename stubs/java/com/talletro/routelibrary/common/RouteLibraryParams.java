// Stand-in for the route library's RouteLibraryParams (not in the tree): the parameters of route calls.
package com.talletro.routelibrary.common;

import java.util.HashMap;

public class RouteLibraryParams {
	/** USER_LOGIN_WLAIKAN: log in with a gateway id and its password. */
	public static HashMap<String, String> UserTalletroAiKan(String gwID, String password) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gwID", gwID);
		params.put("password", password);
		return params;
	}

	/** V3_USER_DEVICES: the cameras of a logged-in user. */
	public static HashMap<String, String> V3UserDevices(String auth, String partner) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("auth", auth);
		params.put("partner", partner);
		return params;
	}
}
