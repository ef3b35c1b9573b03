// Stand-in for the camera SDK's EZDemoRealPlayDataConsumer (not served by any registry).
package com.videogo.demo;

import com.hik.RtspClient.RtspClientCallback;
import com.videogo.openapi.EZPlayDataConsumer;
import com.videogo.util.LogUtil;

/**
 * Takes the live stream of an RTSP URL from the RTSP client into the player.
 */
public class EZDemoRealPlayDataConsumer extends EZPlayDataConsumer implements RtspClientCallback {
	@Override
	public void onDataCallBack(int handle, int dataType, byte[] data, int len, int session, int streamId, int timeStamp) {
		onStream(dataType, data, len);
	}

	@Override
	public void onMessageCallBack(int handle, int msgId, int arg1, int arg2, int arg3) {
		LogUtil.debugLog("EZDemoRealPlayDataConsumer", "onMessageCallBack " + msgId);
	}
}
