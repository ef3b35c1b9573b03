// Stand-in for the LAN library's LanController (not in the tree): requests to a router on the local network.
package com.talletro.lanlibrary;

import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;
import com.talletro.routelibrary.controller.TaskResultListener;

import java.util.HashMap;

/** No router answers on this machine's network: a request gets no answer and times out. */
public class LanController {
	public static void executeRequest(RouteApiType apiType, HashMap<String, String> params,
			TaskResultListener listener) {
		if (listener != null)
			listener.OnFail(apiType, ErrorCode.TIMEOUT_ERROR);
	}

	public static String executeRequest(RouteApiType apiType, HashMap<String, String> params) {
		return null;
	}

	public static void stopRequest() {
	}
}
