// Stand-in for the FastBle-like BLE library's scan callback (com.clj.fvble, not served by any registry).
package com.clj.fvble.callback;

import com.clj.fvble.data.BleDevice;

import java.util.List;

/**
 * onLeScan is told of every advertisement heard, onScanning of each device once, onScanFinished
 * of all devices when the scan times out or is cancelled. All run on the main thread.
 */
public abstract class BleScanCallback {

	public abstract void onScanStarted(boolean success);

	public void onLeScan(BleDevice bleDevice) {
	}

	public abstract void onScanning(BleDevice bleDevice);

	public abstract void onScanFinished(List<BleDevice> scanResultList);
}
