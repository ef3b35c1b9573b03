// Stand-in for the WeChat open SDK's SendMessageToWX (not served by any registry).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;
	}
}
