// Stand-in for the camera SDK's RemotePlayBackFile (not served by any registry).
package com.videogo.remoteplayback;

import java.util.Calendar;

/**
 * What playback plays, a cloud or device recording from a start to a stop time.
 */
public class RemotePlayBackFile {
	private int index;
	private CloudFileEx cloudFile;
	private RemoteFileInfo remoteFileInfo;
	private Calendar startTime;
	private Calendar stopTime;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public CloudFileEx getCloudFile() {
		return cloudFile;
	}

	public void setCloudFile(CloudFileEx cloudFile) {
		this.cloudFile = cloudFile;
	}

	public RemoteFileInfo getRemoteFileInfo() {
		return remoteFileInfo;
	}

	public void setRemoteFileInfo(RemoteFileInfo remoteFileInfo) {
		this.remoteFileInfo = remoteFileInfo;
	}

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
