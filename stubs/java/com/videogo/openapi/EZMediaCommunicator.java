// Stand-in for the camera SDK's EZMediaCommunicator (not served by any registry).
package com.videogo.openapi;

import com.videogo.camera.CameraInfoEx;
import com.videogo.device.DeviceInfoEx;

/**
 * The device and camera a player talks to, and the video password.
 */
public class EZMediaCommunicator {
	private final DeviceInfoEx deviceInfoEx;
	private final CameraInfoEx cameraInfoEx;
	private String password;

	public EZMediaCommunicator(DeviceInfoEx deviceInfoEx, CameraInfoEx cameraInfoEx) {
		this.deviceInfoEx = deviceInfoEx;
		this.cameraInfoEx = cameraInfoEx;
	}

	public DeviceInfoEx getDeviceInfoEx() {
		return deviceInfoEx;
	}

	public CameraInfoEx getCameraInfoEx() {
		return cameraInfoEx;
	}

	public int getIsEncrypt() {
		return deviceInfoEx.getIsEncrypt();
	}

	/** The password the app gave the player, else the device's. */
	public String getPassword() {
		return password != null ? password : deviceInfoEx.getPassword();
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
