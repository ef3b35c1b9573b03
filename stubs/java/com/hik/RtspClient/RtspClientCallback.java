// Stand-in for the native RTSP client's callback (not served by any registry): what an RTSP engine sends back.
package com.hik.RtspClient;

public interface RtspClientCallback {
	/** dataType: 1 stream header, 2 stream data. */
	void onDataCallBack(int handle, int dataType, byte[] data, int len, int session, int streamId, int timeStamp);

	/** msgId: 256 end of the recording, 258 link error. */
	void onMessageCallBack(int handle, int msgId, int arg1, int arg2, int arg3);
}
