// Stand-in for the camera SDK's CloudFileEx (not served by any registry): a cloud recording as the player reads it.
package com.videogo.remoteplayback;

public class CloudFileEx {
	private String startTime;
	private String stopTime;
	private String keyChecksum;
	private String downloadPath;

	/** "yyyyMMddHHmmss". */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getKeyChecksum() {
		return keyChecksum;
	}

	public void setKeyChecksum(String keyChecksum) {
		this.keyChecksum = keyChecksum;
	}

	/** "host:port". */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
