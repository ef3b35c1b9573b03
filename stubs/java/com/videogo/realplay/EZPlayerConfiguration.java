// Stand-in for the camera SDK's EZPlayerConfiguration (not served by any registry): a player's stream limit and stream type.
package com.videogo.realplay;

public class EZPlayerConfiguration {
	private boolean streamLimitSwitch;
	private int streamLimitTime;
	private int streamType = -1;

	public boolean getStreamLimitSwitch() {
		return streamLimitSwitch;
	}

	public void setStreamLimitSwitch(boolean on) {
		streamLimitSwitch = on;
	}

	/** Seconds. */
	public int getStreamLimitTime() {
		return streamLimitTime;
	}

	public void setStreamLimitTime(int seconds) {
		streamLimitTime = seconds;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
}
