// Stand-in for the TTLock (科技侠) SDK's TTLockClient and the locks it drives (not served by any registry).
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.content.Context;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ResetPasscodeCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * Drives TTLock locks over Android's Bluetooth LE API. A scan reports each lock heard once; a
 * lock is in setting mode until initLock gives it its lock data, "address,secret". A lock takes
 * a command only with lock data naming its own address (lockMac), and refuses an empty or
 * reversed validity window and a passcode that is not 4 to 9 digits. A fingerprint or IC card
 * is read at once when the lock enters add mode. Battery is reported full. Answers come on the
 * main thread; with Bluetooth off every request fails.
 */
public class TTLockClient {

	private static final TTLockClient instance = new TTLockClient();
	private static final int FINGERPRINT_PRESSES = 4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> initialisedLocks = new HashSet<String>();
	private BluetoothAdapter.LeScanCallback scanning;
	private long nextNumber = 1;
	private int nextRecord = 1;

	public static TTLockClient getDefault() {
		return instance;
	}

	public void prepareBTService(Context context) {
	}

	public void stopBTService() {
		stopScanLock();
	}

	private static boolean bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private void fail(final Object callback, final String description) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LockError error = new LockError(description);
				if (callback instanceof ScanLockCallback) {
					((ScanLockCallback) callback).onFail(error);
				} else if (callback instanceof InitLockCallback) {
					((InitLockCallback) callback).onFail(error);
				} else if (callback instanceof ControlLockCallback) {
					((ControlLockCallback) callback).onFail(error);
				} else if (callback instanceof AddFingerprintCallback) {
					((AddFingerprintCallback) callback).onFail(error);
				} else if (callback instanceof ClearAllFingerprintCallback) {
					((ClearAllFingerprintCallback) callback).onFail(error);
				} else if (callback instanceof SetLockTimeCallback) {
					((SetLockTimeCallback) callback).onFail(error);
				} else if (callback instanceof CreateCustomPasscodeCallback) {
					((CreateCustomPasscodeCallback) callback).onFail(error);
				} else if (callback instanceof ResetPasscodeCallback) {
					((ResetPasscodeCallback) callback).onFail(error);
				} else if (callback instanceof AddICCardCallback) {
					((AddICCardCallback) callback).onFail(error);
				} else if (callback instanceof ClearAllICCardCallback) {
					((ClearAllICCardCallback) callback).onFail(error);
				}
			}
		});
	}

	/** Whether the lock at lockMac takes the command; if not, callback is told why. */
	private boolean reach(String lockData, String lockMac, Object callback) {
		if (!bluetoothOn()) {
			fail(callback, "Bluetooth is off");
			return false;
		}
		if (lockData == null || lockMac == null || !lockData.startsWith(lockMac + ",")) {
			fail(callback, "lock data is not this lock's");
			return false;
		}
		return true;
	}

	private static boolean validWindow(long start, long end) {
		return start > 0 && end > start;
	}

	public void startScanLock(final ScanLockCallback callback) {
		stopScanLock();
		if (!bluetoothOn()) {
			fail(callback, "Bluetooth is off");
			return;
		}
		final Set<String> heard = new HashSet<String>();
		BluetoothAdapter.LeScanCallback scan = new BluetoothAdapter.LeScanCallback() {
			@Override
			public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (scanning == null || !heard.add(device.getAddress())) {
							return;
						}
						callback.onScanLockSuccess(new ExtendedBluetoothDevice(device,
								!initialisedLocks.contains(device.getAddress())));
					}
				});
			}
		};
		if (!BluetoothAdapter.getDefaultAdapter().startLeScan(scan)) {
			fail(callback, "scan refused");
			return;
		}
		scanning = scan;
	}

	public void stopScanLock() {
		if (scanning != null) {
			BluetoothAdapter.getDefaultAdapter().stopLeScan(scanning);
			scanning = null;
		}
	}

	public void initLock(final ExtendedBluetoothDevice device, final InitLockCallback callback) {
		if (!bluetoothOn()) {
			fail(callback, "Bluetooth is off");
			return;
		}
		if (!device.isSettingMode()) {
			fail(callback, "lock is not in setting mode");
			return;
		}
		byte[] secret = new byte[16];
		new SecureRandom().nextBytes(secret);
		StringBuilder lockData = new StringBuilder(device.getAddress()).append(',');
		for (byte b : secret) {
			lockData.append(String.format("%02x", b));
		}
		final String data = lockData.toString();
		initialisedLocks.add(device.getAddress());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onInitLockSuccess(data, 0);
			}
		});
	}

	public void controlLock(final int action, String lockData, String lockMac, final ControlLockCallback callback) {
		if (reach(lockData, lockMac, callback)) {
			final int record = nextRecord++;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onControlLockSuccess(action, 100, record);
				}
			});
		}
	}

	public void addFingerprint(long start, long end, String lockData, String lockMac,
			final AddFingerprintCallback callback) {
		if (!validWindow(start, end)) {
			fail(callback, "validity window refused");
		} else if (reach(lockData, lockMac, callback)) {
			final long number = nextNumber++;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onEnterAddMode(FINGERPRINT_PRESSES);
					for (int i = 1; i <= FINGERPRINT_PRESSES; i++) {
						callback.onCollectFingerprint(i);
					}
					callback.onAddFingerpintFinished(number);
				}
			});
		}
	}

	public void clearAllFingerprints(String lockData, String lockMac, final ClearAllFingerprintCallback callback) {
		if (reach(lockData, lockMac, callback)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onClearAllFingerprintSuccess();
				}
			});
		}
	}

	public void setLockTime(long timestamp, String lockData, String lockMac, final SetLockTimeCallback callback) {
		if (timestamp <= 0) {
			fail(callback, "time refused");
		} else if (reach(lockData, lockMac, callback)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSetTimeSuccess();
				}
			});
		}
	}

	public void createCustomPasscode(final String passcode, long start, long end, String lockData,
			String lockMac, final CreateCustomPasscodeCallback callback) {
		if (passcode == null || !passcode.matches("\\d{4,9}") || !validWindow(start, end)) {
			fail(callback, "passcode refused");
		} else if (reach(lockData, lockMac, callback)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCreateCustomPasscodeSuccess(passcode);
				}
			});
		}
	}

	public void resetPasscode(final String lockData, String lockMac, final ResetPasscodeCallback callback) {
		if (reach(lockData, lockMac, callback)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResetPasscodeSuccess(lockData, 0);
				}
			});
		}
	}

	public void addICCard(long start, long end, String lockData, String lockMac, final AddICCardCallback callback) {
		if (!validWindow(start, end)) {
			fail(callback, "validity window refused");
		} else if (reach(lockData, lockMac, callback)) {
			final long number = nextNumber++;
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onEnterAddMode();
					callback.onAddICCardSuccess(number);
				}
			});
		}
	}

	public void clearAllICCard(String lockData, String lockMac, final ClearAllICCardCallback callback) {
		if (reach(lockData, lockMac, callback)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onClearAllICCardSuccess();
				}
			});
		}
	}
}
