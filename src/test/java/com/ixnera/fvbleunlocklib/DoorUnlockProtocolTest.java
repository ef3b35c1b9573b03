/*
 * Checks the framing of the BLE door-unlock protocol in two ways: PacketCodec's static frame
 * counters, and FVBLEUnlock's unlock command as a shadow GATT server receives it. The second test
 * connects to a shadow device that exposes only the write characteristic and lets the main looper
 * deliver the connection. It then collects four written frames and keeps 15 payload bytes from
 * each, starting at offset 4. The reassembled command is unmasked with the public key XORed with
 * the checksum of the license.
 */
package com.ixnera.fvbleunlocklib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import app.ble.PacketCodec;

import com.clj.fvble.callback.BleGattCallback;
import com.clj.fvble.data.BleDevice;
import com.clj.fvble.exception.BleException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class DoorUnlockProtocolTest {

	/** The frame counters wrap to 0 after 255 and go on counting. */
	@Test
	public void frameCountersWrapAround() {
		// The counters are static, so setting both to 255 makes the first frame carry 255, and the
		// next two show the wrap: 255, then 0, then 1.
		PacketCodec.sequenceNumber = 255;
		PacketCodec.sessionNumber = 255;
		int[] sequences = new int[3];
		int[] sessions = new int[3];
		for (int i = 0; i < 3; i++) {
			// Fifteen zero bytes, the same payload length the second test reads from each frame.
			byte[] frame = PacketCodec.buildFrames(new byte[15]);
			// Masking with 0xFF reads the signed byte as 0 to 255, so a counter of 255 compares as
			// 255 and not as -1.
			sequences[i] = frame[1] & 0xFF;
			sessions[i] = frame[2] & 0xFF;
		}
		assertArrayEquals(new int[] { 255, 0, 1 }, sequences);
		assertArrayEquals(new int[] { 255, 0, 1 }, sessions);
	}

	/** The door gets the unlock code back whatever public key it handed out. */
	@Test
	public void unlockFrameCarriesTheCodeForANegativePublicKey() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		FVBLEUnlock unlock = FVBLEUnlock.getInstance();
		unlock.init(RuntimeEnvironment.getApplication());
		// A device with RSSI -50, no scan record and a timestamp of 0; only its address matters
		// for the shadow connection.
		BleDevice door = new BleDevice(adapter.getRemoteDevice("00:11:22:33:44:55"), -50, null, 0L);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(FVBLEUnlock.UUID_SERVER),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				UUID.fromString(FVBLEUnlock.UUID_CHARWRITE), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		service.addCharacteristic(write);

		// The callback does nothing, because the test drives and observes the connection through
		// the shadow GATT instead.
		BluetoothGatt gatt = unlock.connect(door, new BleGattCallback() {
			@Override
			public void onStartConnect() {
			}

			@Override
			public void onConnectFail(BleDevice bleDevice, BleException exception) {
			}

			@Override
			public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
			}

			@Override
			public void onDisConnected(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
			}
		});
		ShadowBluetoothGatt doorGatt = shadowOf(gatt);
		doorGatt.addDiscoverableService(service);
		doorGatt.notifyConnection(door.getMac());
		// Idling the main looper runs the queued connection callbacks before the unlock request is
		// made.
		shadowOf(Looper.getMainLooper()).idle();

		// The key is set after connecting and is negative, so the sign extension of a negative
		// byte is exercised when the mask is built.
		unlock.publicKey = -56;
		unlock.requestUnlock(door, write, "ABCDEFGHIJ", "13800138000", "");
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Four frames of 15 bytes give 60 bytes, enough for the 51-byte command. The first frame
		// is read before any task runs, so requestUnlock must write it at once, and each
		// runOneTask lets the next frame go out.
		for (int i = 0; i < 4; i++) {
			byte[] frame = doorGatt.getLatestWrittenBytes();
			received.write(frame, 4, 15);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Only the first 51 bytes form the command; the other 9 bytes of the last frame are
		// dropped.
		byte[] cmd = Arrays.copyOf(received.toByteArray(), 51);

		assertEquals(0x03, cmd[1]);
		// Byte 0 is the checksum over bytes 1 to 50.
		assertEquals(PacketCodec.checksum(Arrays.copyOfRange(cmd, 1, 51)), cmd[0]);
		// Only the low 8 bits of this int survive the byte cast below, so the sign extension of
		// -56 has no effect on the result.
		int mask = -56 ^ PacketCodec.checksum("ABCDEFGHIJ".getBytes());
		byte[] load = new byte[48];
		for (int i = 0; i < load.length; i++) {
			// Bytes 3 to 50, which are 48 bytes, are masked; byte 2 is left out of the check.
			load[i] = (byte) (cmd[3 + i] ^ mask);
		}
		assertEquals(1, load[0]);
		// The phone number sits at offset 2 of the unmasked load, 11 bytes long, after the value 1
		// at offset 0.
		assertEquals("13800138000", new String(load, 2, 11));
	}
}
