// Stand-in for the camera SDK's EZMPParameter (not served by any registry): what a player plays.
package com.videogo.openapi;

public class EZMPParameter {
	public EZMediaCommunicator mEZCommunicator;
	public String mCameraId;
	/** 0 live view, 1 playback, 2 live view of an RTSP URL. */
	public int mPlayType;
	public String mRtspUrl;
	public String mDeviceSerial;
	/** -1: the camera's own stream type. */
	public int mStreamType = -1;
	public boolean mStreamLimitSwitch;
	/** Seconds. */
	public int mStreamLimitTime;
}
