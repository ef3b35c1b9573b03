// Stand-in for the camera SDK's DeviceManager (not served by any registry).
package com.videogo.device;

import com.videogo.openapi.CameraCloud;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices of the account, one DeviceInfoEx each, from the camera cloud (CameraCloud).
 */
public class DeviceManager {
	private static final DeviceManager INSTANCE = new DeviceManager();

	private final Map<String, DeviceInfoEx> devices = new HashMap<String, DeviceInfoEx>();

	public static DeviceManager getInstance() {
		return INSTANCE;
	}

	/** null when the device is not in the account. */
	public synchronized DeviceInfoEx getDeviceInfoExById(String serial) {
		DeviceInfoEx info = devices.get(serial);
		CameraCloud.Camera camera = CameraCloud.get().find(serial);
		if (camera == null || !camera.added) {
			return null;
		}
		if (info == null || info.camera != camera) {
			info = new DeviceInfoEx(camera);
			devices.put(serial, info);
		}
		return info;
	}

	public synchronized void clearVtduTokens() {
		for (DeviceInfoEx info : devices.values()) {
			info.clearVtduTokens();
		}
	}
}
