// Stand-in for the BLE core of the door-unlock library (internal.ble.core, not served by any registry).
package internal.ble.core;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fvble.callback.BleGattCallback;
import com.clj.fvble.callback.BleNotifyCallback;
import com.clj.fvble.callback.BleScanCallback;
import com.clj.fvble.callback.BleWriteCallback;
import com.clj.fvble.data.BleDevice;
import com.clj.fvble.exception.BleException;
import com.clj.fvble.scan.BleScanRuleConfig;

import internal.ble.core.connection.BleConnections;

import java.util.ArrayList;
import java.util.List;

/**
 * A small working layer over Android's Bluetooth LE API. FVBLEUnlock fills the public fields;
 * a scan runs for scanTimeout ms (or until cancelled), a connection gives up after
 * connectTimeout ms. The links themselves are kept by BleConnections. Callbacks run on the main
 * thread.
 */
public class BleManager {

	public static class Holder {
		public static BleManager instance = new BleManager();
	}

	public Application application;
	public BluetoothManager bluetoothManager;
	public BluetoothAdapter bluetoothAdapter;
	public BleConnections connections;
	public BleScanRuleConfig scanRuleConfig;
	public int reconnectCount;
	public long connectTimeout;
	public long scanTimeout;
	public int operateTimeout;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter.LeScanCallback leScanCallback;
	private BleScanCallback scanCallback;
	private final List<BleDevice> scanResults = new ArrayList<BleDevice>();

	private final Runnable scanTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			cancelScan();
		}
	};

	public BleManager configure(boolean enableLog) {
		return this;
	}

	private boolean isBluetoothOn() {
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	public void scan(final BleScanCallback callback) {
		cancelScan();
		if (!isBluetoothOn()) {
			callback.onScanStarted(false);
			return;
		}
		scanResults.clear();
		scanCallback = callback;
		leScanCallback = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (scanCallback != callback) {
							return;
						}
						BleDevice bleDevice = new BleDevice(device, rssi, scanRecord, System.nanoTime());
						callback.onLeScan(bleDevice);
						for (BleDevice known : scanResults) {
							if (known.getMac().equals(bleDevice.getMac())) {
								return;
							}
						}
						scanResults.add(bleDevice);
						callback.onScanning(bleDevice);
					}
				});
			}
		};
		boolean started = bluetoothAdapter.startLeScan(leScanCallback);
		if (!started) {
			scanCallback = null;
			leScanCallback = null;
		} else if (scanTimeout > 0) {
			handler.postDelayed(scanTimeoutRunnable, scanTimeout);
		}
		callback.onScanStarted(started);
	}

	public void cancelScan() {
		handler.removeCallbacks(scanTimeoutRunnable);
		if (scanCallback == null) {
			return;
		}
		bluetoothAdapter.stopLeScan(leScanCallback);
		BleScanCallback callback = scanCallback;
		scanCallback = null;
		leScanCallback = null;
		callback.onScanFinished(new ArrayList<BleDevice>(scanResults));
	}

	public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
		callback.onStartConnect();
		if (!isBluetoothOn()) {
			callback.onConnectFail(bleDevice, new BleException(-1, "Bluetooth is off"));
			return null;
		}
		return connections.connect(application, bleDevice, callback, connectTimeout);
	}

	public void notify(BleDevice bleDevice, String uuidService, String uuidNotify,
			BleNotifyCallback callback) {
		BleConnections.Link link = connections == null ? null : connections.get(bleDevice);
		if (link == null) {
			callback.onNotifyFailure(new BleException(-1, "not connected"));
			return;
		}
		link.notify(uuidService, uuidNotify, callback);
	}

	public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data,
			BleWriteCallback callback) {
		BleConnections.Link link = connections == null ? null : connections.get(bleDevice);
		if (link == null) {
			callback.onWriteFailure(new BleException(-1, "not connected"));
			return;
		}
		link.write(uuidService, uuidWrite, data, callback);
	}

	public boolean isConnected(BleDevice bleDevice) {
		return connections != null && connections.get(bleDevice) != null;
	}
}
