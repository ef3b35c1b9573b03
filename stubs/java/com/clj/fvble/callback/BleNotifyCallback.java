// Stand-in for the FastBle-like BLE library's notify callback (com.clj.fvble, not served by any registry).
package com.clj.fvble.callback;

import com.clj.fvble.exception.BleException;

/** Runs on the main thread; onCharacteristicChanged gets each notification's value. */
public abstract class BleNotifyCallback {

	public abstract void onNotifySuccess();

	public abstract void onNotifyFailure(BleException exception);

	public abstract void onCharacteristicChanged(byte[] data);
}
