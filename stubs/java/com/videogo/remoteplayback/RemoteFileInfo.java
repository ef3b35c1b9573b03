// Stand-in for the camera SDK's RemoteFileInfo (not served by any registry): a recording on the device.
package com.videogo.remoteplayback;

import java.util.Calendar;

public class RemoteFileInfo {
	private Calendar startTime;
	private Calendar stopTime;

	public Calendar getStartTime() {
		return startTime;
	}

	public void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}

	public Calendar getStopTime() {
		return stopTime;
	}

	public void setStopTime(Calendar stopTime) {
		this.stopTime = stopTime;
	}
}
