// Stand-in for the WeChat open SDK's IWXAPI (not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean sendReq(BaseReq req);

	/** Hands the answer WeChat put in an entry activity's intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
