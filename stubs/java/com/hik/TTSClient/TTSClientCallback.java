// Stand-in for the native talk (TTS) client's callback (not served by any registry).
package com.hik.TTSClient;

public interface TTSClientCallback {
	void onDataCallBack(byte[] data, int len);

	void onMessageCallBack(int result);
}
