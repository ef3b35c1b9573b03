// Stand-in for the TTLock SDK's ExtendedBluetoothDevice (not served by any registry).
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothDevice;

/** A lock heard in a scan; it is in setting mode until it has been initialised. */
public class ExtendedBluetoothDevice {

	private final BluetoothDevice device;
	private final boolean settingMode;

	ExtendedBluetoothDevice(BluetoothDevice device, boolean settingMode) {
		this.device = device;
		this.settingMode = settingMode;
	}

	public String getName() {
		return device.getName();
	}

	public String getAddress() {
		return device.getAddress();
	}

	/**
	 * Set from this client's own list of initialised locks, not the lock's advertisement.
	 */
	public boolean isSettingMode() {
		return settingMode;
	}
}
