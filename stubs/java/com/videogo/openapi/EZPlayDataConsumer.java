// Stand-in for the camera SDK's EZPlayDataConsumer (not served by any registry).
package com.videogo.openapi;

import com.hik.streamconvert.StreamConvert;
import com.hik.streamconvert.StreamConvertCB;
import com.videogo.util.LogUtil;

/**
 * Takes a live stream from the CAS or stream-server client into the player, reports the first
 * picture and records the stream.
 */
public class EZPlayDataConsumer extends EZDataConsumer {
	private static final String TAG = "EZPlayDataConsumer";
	/** The first picture is shown: arg1 width, arg2 height. */
	public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;

	private byte[] mHeader;
	private int mRecordHandle = -1;

	/** type 1: the stream header opens the player; type 2: stream data for the player and the recording. */
	protected synchronized void onStream(int type, byte[] data, int len) {
		if (type == 1) {
			closePlayer();
			mHeader = data;
			mPlayTimeInfo.setHeaderTime();
			if (!openPlayer(data, len)) {
				LogUtil.errorLog(TAG, "openPlayer fail " + (mPlaySDK.getLastError(mPlayPort) + 320000));
			}
		} else if (type == 2 && mPlayPort != -1) {
			mPlayTimeInfo.setBodyTime();
			mPlaySDK.inputData(mPlayPort, data, len);
			if (mRecordHandle != -1) {
				StreamConvert.getInstance().InputData(mRecordHandle, 0, data, len);
			}
		}
	}

	@Override
	public void onDataCallBack(int session, int playNo, int dataType, byte[] data, int len) {
		onStream(dataType, data, len);
	}

	@Override
	public void onFnPopRecvData(long handle, int series, int actualSize, byte[] buf, int bufSize) {
		onStream(series, buf, actualSize);
	}

	@Override
	public void onMessageCallBack(int session, int msgType, int streamType, int errorCode, int bitRate, int casSession) {
		LogUtil.debugLog(TAG, "onMessageCallBack " + msgType + " " + errorCode);
	}

	@Override
	public void onDisplay(int port, byte[] data, int len, int width, int height, int stamp, int type, int reserved) {
		if (!mDisplay) {
			mDisplay = true;
			mPlayTimeInfo.setDecodeTime();
			mPlayTimeInfo.setTotalTime();
			sendMessage(MSG_REALPLAY_PLAY_SUCCESS, width, height);
		}
	}

	@Override
	public synchronized boolean startRecord(String path, StreamConvertCB.OutputDataCB callback) {
		if (mHeader == null || mRecordHandle != -1) {
			return false;
		}
		StreamConvert convert = StreamConvert.getInstance();
		int handle = convert.Create(mHeader, mHeader.length, 5);
		if (handle == -1) {
			return false;
		}
		if (callback != null) {
			convert.RegisterOutputDataCB(handle, callback, null);
		}
		if (!convert.Start(handle, null, callback != null ? null : path)) {
			convert.Release(handle);
			return false;
		}
		mRecordHandle = handle;
		mIsRecord = 1;
		mRecordFilePath = path;
		return true;
	}

	@Override
	public synchronized boolean stopRecord() {
		if (mRecordHandle == -1) {
			return false;
		}
		StreamConvert convert = StreamConvert.getInstance();
		boolean stopped = convert.Stop(mRecordHandle);
		convert.Release(mRecordHandle);
		mRecordHandle = -1;
		mIsRecord = 0;
		return stopped;
	}

	/** Ends the recording and frees the player when the stream stops. */
	public void release() {
		stopRecord();
		synchronized (this) {
			closePlayer();
		}
	}
}
