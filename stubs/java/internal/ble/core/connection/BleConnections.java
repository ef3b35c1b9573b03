// Stand-in for the connection pool of the door-unlock library's BLE core (internal.ble.core, not served by any registry).
package internal.ble.core.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fvble.callback.BleGattCallback;
import com.clj.fvble.callback.BleNotifyCallback;
import com.clj.fvble.callback.BleWriteCallback;
import com.clj.fvble.data.BleDevice;
import com.clj.fvble.exception.BleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The GATT links, one per device address. A link counts as connected once the device's
 * services are discovered. Every GATT event is handled on the main thread.
 */
public class BleConnections {

	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int PACKET_SIZE = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Link> links = new HashMap<String, Link>();

	public BluetoothGatt connect(Context context, BleDevice bleDevice, BleGattCallback callback,
			long timeoutMs) {
		disconnect(bleDevice);
		Link link = new Link(bleDevice, callback);
		link.gatt = bleDevice.getDevice().connectGatt(context, false, link);
		if (timeoutMs > 0) {
			handler.postDelayed(link.timeout, timeoutMs);
		}
		return link.gatt;
	}

	/** The connected link to the device, or null. */
	public Link get(BleDevice bleDevice) {
		Link link = links.get(bleDevice.getMac());
		return link != null && link.connected ? link : null;
	}

	public void disconnect(BleDevice bleDevice) {
		Link link = links.get(bleDevice.getMac());
		if (link != null) {
			link.close(true, 0);
		}
	}

	public void disconnectAllDevices() {
		for (Link link : new ArrayList<Link>(links.values())) {
			link.close(true, 0);
		}
	}

	public void destroy() {
		disconnectAllDevices();
		handler.removeCallbacksAndMessages(null);
	}

	public List<BleDevice> getAllConnectedDevices() {
		List<BleDevice> devices = new ArrayList<BleDevice>();
		for (Link link : links.values()) {
			if (link.connected) {
				devices.add(link.device);
			}
		}
		return devices;
	}

	public class Link extends BluetoothGattCallback {
		final BleDevice device;
		final BleGattCallback gattCallback;
		BluetoothGatt gatt;
		boolean connected;
		private final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<UUID, BleNotifyCallback>();
		private BleNotifyCallback pendingNotify;
		private BluetoothGattCharacteristic writeCharacteristic;
		private BleWriteCallback writeCallback;
		private byte[] writeData;
		private int writeIndex;
		private int writeTotal;

		final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				if (!connected) {
					close(false, -1);
				}
			}
		};

		Link(BleDevice device, BleGattCallback gattCallback) {
			this.device = device;
			this.gattCallback = gattCallback;
			links.put(device.getMac(), this);
		}

		/** Ends the link; a link that never connected reports a failed connection. */
		void close(boolean active, int status) {
			handler.removeCallbacks(timeout);
			if (links.get(device.getMac()) != this) {
				return;
			}
			links.remove(device.getMac());
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
			}
			if (connected) {
				connected = false;
				gattCallback.onDisConnected(active, device, gatt, status);
			} else {
				gattCallback.onConnectFail(device, new BleException(status, "connection failed"));
			}
		}

		private BluetoothGattCharacteristic find(String uuidService, String uuidCharacteristic) {
			BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
			return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
		}

		public void notify(String uuidService, String uuidNotify, BleNotifyCallback callback) {
			BluetoothGattCharacteristic characteristic = find(uuidService, uuidNotify);
			if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
				callback.onNotifyFailure(new BleException(-1, "cannot notify " + uuidNotify));
				return;
			}
			notifyCallbacks.put(characteristic.getUuid(), callback);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
			if (descriptor == null) {
				callback.onNotifySuccess();
				return;
			}
			pendingNotify = callback;
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			if (!gatt.writeDescriptor(descriptor)) {
				pendingNotify = null;
				callback.onNotifyFailure(new BleException(-1, "cannot write descriptor of " + uuidNotify));
			}
		}

		public void write(String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
			BluetoothGattCharacteristic characteristic = find(uuidService, uuidWrite);
			if (characteristic == null || data == null || data.length == 0) {
				callback.onWriteFailure(new BleException(-1, "cannot write " + uuidWrite));
				return;
			}
			writeCharacteristic = characteristic;
			writeCallback = callback;
			writeData = data;
			writeIndex = 0;
			writeTotal = (data.length + PACKET_SIZE - 1) / PACKET_SIZE;
			writeNext();
		}

		private byte[] packet(int index) {
			int from = index * PACKET_SIZE;
			return Arrays.copyOfRange(writeData, from, Math.min(from + PACKET_SIZE, writeData.length));
		}

		private void writeNext() {
			writeCharacteristic.setValue(packet(writeIndex));
			if (!gatt.writeCharacteristic(writeCharacteristic)) {
				BleWriteCallback callback = writeCallback;
				writeCallback = null;
				callback.onWriteFailure(new BleException(-1, "write refused"));
			}
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (links.get(device.getMac()) != Link.this) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
						if (!gatt.discoverServices()) {
							close(false, status);
						}
					} else {
						close(false, status);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (links.get(device.getMac()) != Link.this || connected) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						close(false, status);
						return;
					}
					handler.removeCallbacks(timeout);
					connected = true;
					gattCallback.onConnectSuccess(device, gatt, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BleNotifyCallback callback = pendingNotify;
					pendingNotify = null;
					if (callback == null) {
						return;
					}
					if (status == BluetoothGatt.GATT_SUCCESS) {
						callback.onNotifySuccess();
					} else {
						callback.onNotifyFailure(new BleException(status, "descriptor write failed"));
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					BleWriteCallback callback = writeCallback;
					if (callback == null) {
						return;
					}
					if (status != BluetoothGatt.GATT_SUCCESS) {
						writeCallback = null;
						callback.onWriteFailure(new BleException(status, "write failed"));
						return;
					}
					byte[] justWrite = packet(writeIndex);
					writeIndex++;
					if (writeIndex == writeTotal) {
						writeCallback = null;
					}
					callback.onWriteSuccess(writeIndex, writeTotal, justWrite);
					if (writeIndex < writeTotal && writeCallback == callback) {
						writeNext();
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			final BleNotifyCallback callback = notifyCallbacks.get(characteristic.getUuid());
			final byte[] value = characteristic.getValue();
			if (callback == null || value == null) {
				return;
			}
			final byte[] data = value.clone();
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onCharacteristicChanged(data);
				}
			});
		}
	}
}
