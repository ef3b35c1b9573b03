// Stand-in for the TTLock (科技侠) SDK's TTLockClient and the locks it drives (not served by any registry).
package com.ttlock.bl.sdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.AddICCardCallback;
import com.ttlock.bl.sdk.callback.ClearAllFingerprintCallback;
import com.ttlock.bl.sdk.callback.ClearAllICCardCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.LockCallback;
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

	/**
	 * Empty here; the real SDK needs this call to start its Bluetooth service before any scan or
	 * command.
	 */
	public void prepareBTService(Context context) {
	}

	public void stopBTService() {
		stopScanLock();
	}

	private static boolean bluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private void fail(final LockCallback callback, final String description) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFail(new LockError(description));
			}
		});
	}

	/**
	 * Runs answer on the main thread when the lock at lockMac takes the command (taken says
	 * whether its data is acceptable); otherwise tells callback why not.
	 */
	private void send(String lockData, String lockMac, boolean taken, LockCallback callback, Runnable answer) {
		if (!bluetoothOn()) {
			fail(callback, "Bluetooth is off");
		} else if (lockData == null || lockMac == null || !lockData.startsWith(lockMac + ",")) {
			fail(callback, "lock data is not this lock's");
		} else if (!taken) {
			fail(callback, "refused by the lock");
		} else {
			handler.post(answer);
		}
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

	public void initLock(ExtendedBluetoothDevice device, final InitLockCallback callback) {
		final String address = device.getAddress();
		// Lock data is built on the phone here, from the address and a random secret; the real SDK
		// gets its lock data from the lock, and it is not in this form.
		byte[] secret = new byte[16];
		new SecureRandom().nextBytes(secret);
		StringBuilder lockData = new StringBuilder(address).append(',');
		for (byte b : secret) {
			lockData.append(String.format("%02x", b));
		}
		final String data = lockData.toString();
		send(data, address, device.isSettingMode(), callback, new Runnable() {
			@Override
			public void run() {
				initialisedLocks.add(address);
				callback.onInitLockSuccess(data, 0);
			}
		});
	}

	public void controlLock(final int action, String lockData, String lockMac, final ControlLockCallback callback) {
		final int record = nextRecord++;
		send(lockData, lockMac, true, callback, new Runnable() {
			@Override
			public void run() {
				// Battery is always reported as 100 here; the real lock reports its own level.
				callback.onControlLockSuccess(action, 100, record);
			}
		});
	}

	public void addFingerprint(long start, long end, String lockData, String lockMac,
			final AddFingerprintCallback callback) {
		final long number = nextNumber++;
		send(lockData, lockMac, validWindow(start, end), callback, new Runnable() {
			@Override
			public void run() {
				// Every press is reported at once, with no finger on the reader; the real lock
				// reports each press as the finger is placed.
				callback.onEnterAddMode(FINGERPRINT_PRESSES);
				for (int i = 1; i <= FINGERPRINT_PRESSES; i++) {
					callback.onCollectFingerprint(i);
				}
				callback.onAddFingerpintFinished(number);
			}
		});
	}

	public void clearAllFingerprints(String lockData, String lockMac, final ClearAllFingerprintCallback callback) {
		send(lockData, lockMac, true, callback, new Runnable() {
			@Override
			public void run() {
				callback.onClearAllFingerprintSuccess();
			}
		});
	}

	public void setLockTime(long timestamp, String lockData, String lockMac, final SetLockTimeCallback callback) {
		send(lockData, lockMac, timestamp > 0, callback, new Runnable() {
			@Override
			public void run() {
				callback.onSetTimeSuccess();
			}
		});
	}

	public void createCustomPasscode(final String passcode, long start, long end, String lockData,
			String lockMac, final CreateCustomPasscodeCallback callback) {
		boolean taken = passcode != null && passcode.matches("\\d{4,9}") && validWindow(start, end);
		send(lockData, lockMac, taken, callback, new Runnable() {
			@Override
			public void run() {
				callback.onCreateCustomPasscodeSuccess(passcode);
			}
		});
	}

	public void resetPasscode(final String lockData, String lockMac, final ResetPasscodeCallback callback) {
		send(lockData, lockMac, true, callback, new Runnable() {
			@Override
			public void run() {
				callback.onResetPasscodeSuccess(lockData, 0);
			}
		});
	}

	public void addICCard(long start, long end, String lockData, String lockMac, final AddICCardCallback callback) {
		final long number = nextNumber++;
		send(lockData, lockMac, validWindow(start, end), callback, new Runnable() {
			@Override
			public void run() {
				callback.onEnterAddMode();
				callback.onAddICCardSuccess(number);
			}
		});
	}

	public void clearAllICCard(String lockData, String lockMac, final ClearAllICCardCallback callback) {
		send(lockData, lockMac, true, callback, new Runnable() {
			@Override
			public void run() {
				callback.onClearAllICCardSuccess();
			}
		});
	}
}
