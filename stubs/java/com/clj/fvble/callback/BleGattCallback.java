// Stand-in for the FastBle-like BLE library's connection callback (com.clj.fvble, not served by any registry).
package com.clj.fvble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fvble.data.BleDevice;
import com.clj.fvble.exception.BleException;

/**
 * onConnectSuccess comes once the device's services are discovered. onDisConnected is told
 * whether the app itself closed the link. All run on the main thread.
 */
public abstract class BleGattCallback {

	public abstract void onStartConnect();

	public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

	public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

	public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device,
			BluetoothGatt gatt, int status);
}
