// Stand-in for the camera SDK's EZVoiceTalkManager (not served by any registry).
package com.videogo.voicetalk;

import android.content.Context;
import android.os.Handler;

import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;
import com.videogo.exception.BaseException;

/**
 * Starts and stops EZVoiceTalk over CAS or through the talk server, for the camera the live view
 * plays.
 */
public class EZVoiceTalkManager {
	private final EZVoiceTalk voiceTalk;
	private CameraInfoEx cameraInfo;
	private DeviceInfoEx deviceInfo;
	private int realPlayType;
	private boolean cas;

	public EZVoiceTalkManager(Context context) {
		voiceTalk = new EZVoiceTalk(context, this);
	}

	public void setHandler(Handler handler) {
		voiceTalk.setHandler(handler);
	}

	/** The camera and the live view's route (1 and 4 CAS, 2 and 3 the servers). */
	public void setTalkInfo(CameraInfoEx cameraInfo, DeviceInfoEx deviceInfo, int realPlayType) {
		this.cameraInfo = cameraInfo;
		this.deviceInfo = deviceInfo;
		this.realPlayType = realPlayType;
	}

	public void startCasVoiceTalk() throws BaseException {
		cas = true;
		voiceTalk.setStopStatus(false);
		voiceTalk.startCasVoiceTalk(cameraInfo, deviceInfo,
				deviceInfo.getStreamInfo(cameraInfo.getChannelNo(), 1, realPlayType == 4), realPlayType);
	}

	/** Talk server URL: tts://host:port/serial:channel?streamToken */
	public void startRtspVoiceTalk() throws BaseException {
		cas = false;
		voiceTalk.setStopStatus(false);
		String url = "tts://" + deviceInfo.getVtmIp() + ":" + deviceInfo.getVtmPort() + "/" + deviceInfo.getDeviceID()
				+ ":" + cameraInfo.getChannelNo() + "?" + deviceInfo.getVtduToken(cameraInfo.getChannelNo());
		voiceTalk.startTtsVoiceTalk(cameraInfo, deviceInfo, url, realPlayType);
	}

	public void stopVoiceTalk() {
		voiceTalk.setStopStatus(true);
		if (cas) {
			voiceTalk.stopCasVoiceTalk();
		} else {
			voiceTalk.stopTtsVoiceTalk();
		}
	}

	public void setVoiceTalkStatus(boolean talking) {
		voiceTalk.setVoiceTalkStatus(talking);
	}
}
