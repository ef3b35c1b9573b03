// Stand-in for the camera SDK's EZCloudRecordFile (not served by any registry): a recording kept in the camera cloud.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
	private final Calendar startTime;
	private final Calendar stopTime;
	private final String keyChecksum;
	private final String downloadPath;

	public EZCloudRecordFile(Calendar startTime, Calendar stopTime, String keyChecksum, String downloadPath) {
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.keyChecksum = keyChecksum;
		this.downloadPath = downloadPath;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getStopTime() {
		return stopTime;
	}

	/** MD5(MD5(video password)) of the recording's key; empty when it is not encrypted. */
	public String getKeyChecksum() {
		return keyChecksum;
	}

	/** "host:port" of the cloud's replay server. */
	public String getDownloadPath() {
		return downloadPath;
	}

	@Override
	public String toString() {
		return "EZCloudRecordFile[" + startTime.getTime() + " - " + stopTime.getTime() + ", " + downloadPath + "]";
	}
}
