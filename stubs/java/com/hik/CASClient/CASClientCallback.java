// Stand-in for the native CAS client's callback (not served by any registry): what a camera session sends back.
package com.hik.CASClient;

public interface CASClientCallback {
	/** dataType: 1 stream header, 2 stream data, 3 voice, 100 and 200 end of a recording. */
	void onDataCallBack(int session, int playNo, int dataType, byte[] data, int len);

	void onMessageCallBack(int session, int msgType, int streamType, int errorCode, int bitRate, int casSession);

	default void onP2PStatus(int status, int code) {
	}
}
