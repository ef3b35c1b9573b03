/*
 * Receives the WeChat SDK's result through this handler and records a successful payment on the
 * application object; requests are ignored.
 */
package com.evleno.yunlifeandroid.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evleno.yunlifeandroid.MyApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with the result of a pay request. Success (errCode 0) sets WzfPayOk to 1,
 * which PayActivity polls; then the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getApplication();
		myApp.getWzfApi().handleIntent(getIntent(), this);
		// The screen has nothing to show, so it closes straight away.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any non-zero code leaves the flag as it was.
		if (resp.errCode == 0) {
			myApp.setWzfPayOk(1);
		}
	}
}
