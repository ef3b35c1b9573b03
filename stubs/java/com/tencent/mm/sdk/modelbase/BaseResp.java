// Stand-in for the WeChat open SDK's BaseResp, the answer WeChat hands back (not served by any registry).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/** 0 is success; -2 the user cancelled. */
	public int errCode;
}
