// Stand-in for the camera SDK's EZDeviceRecordFile (not served by any registry): a recording kept on the device.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZDeviceRecordFile {
	private final Calendar startTime;
	private final Calendar stopTime;

	public EZDeviceRecordFile(Calendar startTime, Calendar stopTime) {
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getStopTime() {
		return stopTime;
	}
}
