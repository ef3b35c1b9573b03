// Stand-in for the WeChat open SDK's BaseReq, the request sendReq takes (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
	public String transaction;
}
