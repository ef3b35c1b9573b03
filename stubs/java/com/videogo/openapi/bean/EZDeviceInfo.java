// Stand-in for the camera SDK's EZDeviceInfo (not served by any registry): a device of the account.
package com.videogo.openapi.bean;

public class EZDeviceInfo {
	private final String deviceSerial;
	private final String deviceName;
	private final String category;
	private final int isOnline;
	private final int isDefence;

	public EZDeviceInfo(String deviceSerial, String deviceName, String category, int isOnline, int isDefence) {
		this.deviceSerial = deviceSerial;
		this.deviceName = deviceName;
		this.category = category;
		this.isOnline = isOnline;
		this.isDefence = isDefence;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/** The device model, e.g. "CS-C6". */
	public String getCategory() {
		return category;
	}

	/** 1 online, 0 offline. */
	public int getIsOnline() {
		return isOnline;
	}

	/** The defence mode: 0 sleep (disarmed), 8 at home, 16 away. */
	public int getIsDefence() {
		return isDefence;
	}
}
