// Stand-in for the FastBle-like BLE library's BleDevice (com.clj.fvble, not served by any registry).
package com.clj.fvble.data;

import android.bluetooth.BluetoothDevice;

/** A device heard in a scan (or named by its address); the link to it is keyed by its address. */
public class BleDevice {

	private final BluetoothDevice device;

	public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getName() {
		return device.getName();
	}

	public String getMac() {
		return device.getAddress();
	}
}
