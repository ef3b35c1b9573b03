// Stand-in for the intelligoo (智果) lock SDK's LibDevModel and the locks and lift readers it drives (not served by any registry).
package com.intelligoo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A lock (or lift reader) as the app addresses it, and the SDK's commands to it over Android's
 * Bluetooth LE API. A scan hears the locks around (a lock advertises its serial as its name).
 * A command returns 0 once sent, or ERR_BLUETOOTH when Bluetooth is off and ERR_DEVICE when the
 * model lacks serial, address or key; the lock at devMac then answers on the main thread: 0
 * when it takes the command, ERR_NO_ANSWER when devMac is no Bluetooth address, ERR_REFUSED
 * when the command's data is not what a lock takes (a card number of digits, a sector 0..15
 * with a 12-digit hex key, a time yyyyMMddHHmmss followed by 0 and the weekday, Sunday 0).
 */
public class LibDevModel {

	public static final int ERR_BLUETOOTH = -1;
	public static final int ERR_DEVICE = -2;
	public static final int ERR_NO_ANSWER = -3;
	public static final int ERR_REFUSED = -4;

	public String devSn;
	public String devMac;
	public int devType;
	public String eKey;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static BluetoothAdapter.LeScanCallback scanning;

	private static boolean bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public static int scanDevice(Context context, boolean scanAll, int timeoutMs, final ScanCallback callback) {
		if (!bluetoothOn()) {
			return ERR_BLUETOOTH;
		}
		stopScanDevice();
		final ArrayList<String> devSns = new ArrayList<String>();
		final ArrayList<Integer> rssis = new ArrayList<Integer>();
		final BluetoothAdapter.LeScanCallback scan = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				String devSn = device.getName();
				if (devSn == null || devSns.contains(devSn)) {
					return;
				}
				devSns.add(devSn);
				rssis.add(rssi);
				callback.onScanResultAtOnce(devSn, rssi);
			}
		};
		if (!BluetoothAdapter.getDefaultAdapter().startLeScan(scan)) {
			return ERR_BLUETOOTH;
		}
		scanning = scan;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scanning == scan) {
					stopScanDevice();
					callback.onScanResult(devSns, rssis);
				}
			}
		}, timeoutMs);
		return 0;
	}

	public static void stopScanDevice() {
		if (scanning != null) {
			BluetoothAdapter.getDefaultAdapter().stopLeScan(scanning);
			scanning = null;
		}
	}

	/** Sends a command to the lock; taken says whether the lock takes its data. */
	private static int send(LibDevModel device, boolean taken, final LibInterface.ManagerCallback callback) {
		if (!bluetoothOn()) {
			return ERR_BLUETOOTH;
		}
		if (device == null || isEmpty(device.devSn) || isEmpty(device.devMac) || isEmpty(device.eKey)) {
			return ERR_DEVICE;
		}
		final int result = !BluetoothAdapter.checkBluetoothAddress(device.devMac) ? ERR_NO_ANSWER
				: taken ? 0 : ERR_REFUSED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.setResult(result, new Bundle());
			}
		});
		return 0;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static int controlDevice(Context context, int operation, LibDevModel device, Bundle bundle,
			LibInterface.ManagerCallback callback) {
		return send(device, true, callback);
	}

	public static int setReadSectorKey(Context context, LibDevModel device, int doorNo, int sector,
			String key, LibInterface.ManagerCallback callback) {
		return send(device, sector >= 0 && sector <= 15 && key != null && key.matches("[0-9a-fA-F]{12}"), callback);
	}

	public static int writeCard(Context context, LibDevModel device, ArrayList<String> cards,
			LibInterface.ManagerCallback callback, boolean cancel) {
		return send(device, areCards(cards), callback);
	}

	public static int deleteCard(Context context, LibDevModel device, ArrayList<String> cards,
			LibInterface.ManagerCallback callback) {
		return send(device, areCards(cards), callback);
	}

	public static int syncDeviceTime(Context context, LibDevModel device, String time,
			LibInterface.ManagerCallback callback) {
		return send(device, time != null && time.matches("\\d{14}0[0-6]"), callback);
	}

	private static boolean areCards(ArrayList<String> cards) {
		for (String card : cards) {
			if (card == null || !card.matches("\\d+")) {
				return false;
			}
		}
		return !cards.isEmpty();
	}
}
