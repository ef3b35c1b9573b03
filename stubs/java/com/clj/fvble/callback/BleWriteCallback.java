// Stand-in for the FastBle-like BLE library's write callback (com.clj.fvble, not served by any registry).
package com.clj.fvble.callback;

import com.clj.fvble.exception.BleException;

/**
 * A write goes out in packets of 20 bytes; onWriteSuccess is told of each packet the device
 * took (current counts from 1 to total). Runs on the main thread.
 */
public abstract class BleWriteCallback {

	public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

	public abstract void onWriteFailure(BleException exception);
}
