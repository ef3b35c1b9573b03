// Stand-in for the route library's TaskResultListener (not in the tree): the answer of a route request.
package com.talletro.routelibrary.controller;

import com.talletro.routelibrary.common.ErrorCode;
import com.talletro.routelibrary.common.RouteApiType;

public interface TaskResultListener {
	void OnSuccess(RouteApiType apiType, String result);

	void OnFail(RouteApiType apiType, ErrorCode errorCode);
}
