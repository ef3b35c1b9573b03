// Stand-in for the native audio engine's callbacks (not served by any registry).
package com.hikvision.audio;

public class AudioEngineCallBack {
	public interface CaptureDataCallBack {
		void onCaptureDataCallBack(byte[] data, int len);
	}

	public interface ErrorInfoCallBack {
		void onErrorInfo(String code, String info);
	}

	public interface RecordDataCallBack {
		void onRecordDataCallBack(byte[] data, int len);
	}
}
