// Stand-in for the Miaodou door SDK's MiaodouKeyAgent and the doors it opens (not served by any registry).
package com.hzblzx.miaodou.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens Miaodou doors over Android's Bluetooth LE API. A door advertises its lock name; a scan
 * (SCAN_MS long) looks for a door that one of keyList's keys names and reports it through
 * findAvaliableKey, or ends with ERROR_NO_KEY when doors were heard but none fits a key, and
 * ERROR_NO_DEVICE when no door was heard. A door near the phone opens for its key
 * (onComplete TYPE_OPENED). With Bluetooth off every request ends with ERROR_BLUETOOTH. The
 * listener is called on the main thread.
 */
public class MiaodouKeyAgent {

	public static final int TYPE_OPENED = 1008;
	public static final int ERROR_BLUETOOTH = -2001;
	public static final int ERROR_NO_KEY = -2003;
	public static final int ERROR_NO_DEVICE = -2009;
	private static final long SCAN_MS = 5000;

	public static List<MDVirtualKey> keyList = new ArrayList<MDVirtualKey>();

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static MDActionListener listener;
	private static BluetoothAdapter.LeScanCallback scanning;

	public static void init(Context context) {
	}

	public static void registerBluetooth(Context context) {
	}

	public static void setMDActionListener(MDActionListener actionListener) {
		listener = actionListener;
	}

	public static void setNeedSensor(boolean needSensor) {
	}

	public static void scanDevices() {
		if (listener != null) {
			listener.scaningDevices();
		}
		scan(keyList);
	}

	public static void openDoor(final MDVirtualKey key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (!bluetoothOn()) {
					listener.onError(TYPE_OPENED, ERROR_BLUETOOTH);
				} else {
					listener.onComplete(TYPE_OPENED, key);
				}
			}
		});
	}

	/** Looks for the one door the key names and opens it. */
	public static void openDoor(Context context, String userId, String lockName, String community, String keyId) {
		List<MDVirtualKey> keys = new ArrayList<MDVirtualKey>();
		keys.add(makeVirtualKey(context, userId, lockName, community, keyId));
		scan(keys);
	}

	public static MDVirtualKey makeVirtualKey(Context context, String userId, String lockName,
			String community, String keyId) {
		MDVirtualKey key = new MDVirtualKey();
		key.name = lockName;
		return key;
	}

	public static void unregisterMiaodouAgent() {
		stopScan();
		listener = null;
	}

	private static boolean bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private static void stopScan() {
		if (scanning != null) {
			BluetoothAdapter.getDefaultAdapter().stopLeScan(scanning);
			scanning = null;
		}
	}

	private static void report(final int errorCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(0, errorCode);
				}
			}
		});
	}

	private static void scan(final List<MDVirtualKey> keys) {
		stopScan();
		if (!bluetoothOn()) {
			report(ERROR_BLUETOOTH);
			return;
		}
		final boolean[] heard = new boolean[1];
		final BluetoothAdapter.LeScanCallback[] holder = new BluetoothAdapter.LeScanCallback[1];
		final BluetoothAdapter.LeScanCallback scan = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
				final String name = device.getName();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (scanning != holder[0]) {
							return;
						}
						heard[0] = true;
						for (MDVirtualKey key : keys) {
							if (key.name != null && key.name.equals(name)) {
								stopScan();
								if (listener != null) {
									listener.findAvaliableKey(key);
								}
								return;
							}
						}
					}
				});
			}
		};
		if (!BluetoothAdapter.getDefaultAdapter().startLeScan(scan)) {
			report(ERROR_BLUETOOTH);
			return;
		}
		scanning = scan;
		holder[0] = scan;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (scanning == scan) {
					stopScan();
					report(heard[0] ? ERROR_NO_KEY : ERROR_NO_DEVICE);
				}
			}
		}, SCAN_MS);
	}
}
