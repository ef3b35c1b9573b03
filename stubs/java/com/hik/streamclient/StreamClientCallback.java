// Stand-in for the native stream-server client's callback (not served by any registry): stream data of a live view.
package com.hik.streamclient;

public interface StreamClientCallback {
	/** series: 1 stream header, 2 stream data. */
	void onFnPopRecvData(long handle, int series, int actualSize, byte[] buf, int bufSize);

	void onFnGetSignalProccessResult(long handle, int result, int type);
}
