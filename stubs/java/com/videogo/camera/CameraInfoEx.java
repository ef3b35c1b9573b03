// Stand-in for the camera SDK's CameraInfoEx (not served by any registry).
package com.videogo.camera;

/**
 * A camera channel of a device as the camera cloud describes it (channel 1, not shared, no forced
 * stream route).
 */
public class CameraInfoEx extends CameraInfo {
	private final String deviceId;
	private final int channelNo;
	private int videoLevel;

	public CameraInfoEx(String deviceId, int channelNo, int videoLevel) {
		this.deviceId = deviceId;
		this.channelNo = channelNo;
		this.videoLevel = videoLevel;
	}

	public String getDeviceID() {
		return deviceId;
	}

	public String getCameraID() {
		return deviceId + "_" + channelNo;
	}

	public int getChannelNo() {
		return channelNo;
	}

	/** 0 fluent, 1 balanced, 2 high definition. */
	public int getVideoLevel() {
		return videoLevel;
	}

	public void setVideoLevel(int videoLevel) {
		this.videoLevel = videoLevel;
	}

	/** 0 the main stream (high definition), 1 the sub stream. */
	public int getStreamType() {
		return videoLevel == 2 ? 0 : 1;
	}

	/**
	 * Fixed here as never shared and with no forced stream type; the SDK reports these from the
	 * account's camera data.
	 */
	public boolean isSharedCamera() {
		return false;
	}

	public int getForceStreamType() {
		return 0;
	}
}
