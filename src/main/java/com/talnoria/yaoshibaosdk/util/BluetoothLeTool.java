/*
 * Runs one Bluetooth LE scan for a device that matches a settings or elevator-ride request,
 * connects to the first match, and reports failure through the caller's OnShootCallback. startScan
 * stores the request on the BleService, builds a scan callback for the request type, keeps it in
 * activeScanCallback and posts a 2500 ms timeout on the service handler. A match clears that
 * handler, which cancels the timeout, then stops the scan and calls service.connect. All state is
 * static, so only one scan can be tracked at a time.
 */
package com.talnoria.yaoshibaosdk.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.util.Log;

import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BluetoothLeTool {
    public static BluetoothAdapter.LeScanCallback scanCallback;

    public static final String SERVICE_UUID_FFC0 = "0000ffc0-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFC1 = "0000ffc1-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFC2 = "0000ffc2-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFC3 = "0000ffc3-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFC4 = "0000ffc4-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFD0 = "0000ffd0-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFD1 = "0000ffd1-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFD2 = "0000ffd2-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_UUID_FFD3 = "0000ffd3-0000-1000-8000-00805f9b34fb";

    public static final String DESCRIPTOR_UUID_2902 = "00002902-0000-1000-8000-00805f9b34fb";

    public static long lastTimestamp = Long.MIN_VALUE;

    private static BluetoothAdapter.LeScanCallback settingScanCallback;
    private static BluetoothAdapter.LeScanCallback takeElevatorScanCallback;

    /**
     * Set by startScan and cleared by stopScan. The timeout runnable reads it on the handler to
     * decide whether the scan is still unanswered.
     */
    public static volatile boolean scanning;
    public static boolean enabled = true;
    /**
     * Holds the result of the last service.connect call made from a scan callback.
     */
    public static boolean connected;
    public static boolean waiting;

    private static BluetoothAdapter.LeScanCallback activeScanCallback;


    /**
     * Accepts a device only if its name has 14 characters, its signal is above -85 dBm, and either
     * its first 7 characters are "1" or "2" followed by ownerCode, or the name equals one of two
     * fixed names. For example, ownerCode "ABCDEF" matches "2ABCDEF1234567". The prefix can only
     * match when ownerCode has exactly 6 characters.
     */
    private static BluetoothAdapter.LeScanCallback createSettingScanCallback(final BluetoothSettingData setting, final BleService service, final OnShootCallback callback) {
        if (Definition.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settingScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    String mac = device.getAddress();
                    String name = device.getName();
                    if (name != null && name.length() == 14) {
                        String code = name.substring(0, 7);
                        if ((code.equals("2" + setting.ownerCode) || code.equals("1" + setting.ownerCode)
                                || name.equals("0000000000000A") || name.equals("0123456123456A")) && rssi > -85) {
                            // Removing every pending handler message cancels the timeout posted by
                            // startScan, so a found device is not also reported as a failure. It
                            // also drops any other messages queued on that handler.
                            service.handler.removeCallbacksAndMessages(null);
                            stopScan(service);
                            connected = service.connect(mac, true);
                            if (!connected) {
                                Log.i(service.tag, " scan fail!");
                                callback.onShootCallback(Shoot.BLE_FAILURE);
                            }
                        }
                    }
                }
            };
        }
        return settingScanCallback;
    }

    /**
     * Matching depends on info.index. When it is 100, the 7-character prefix "1"+code or "2"+code
     * is enough. Otherwise the "1" form must be the whole name: with code "ABCDEF" and key
     * "123456", only "1ABCDEF123456A" matches. The "2" form still matches on the prefix alone.
     */
    private static BluetoothAdapter.LeScanCallback createTakeElevatorScanCallback(final BluetoothTakeElevatorData info, final BleService service, final OnShootCallback callback) {
        if (Definition.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            takeElevatorScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    String mac = device.getAddress();
                    String name = device.getName();
                    if (name != null && name.length() == 14) {
                        String code = name.substring(0, 7);
                        boolean flag;
                        if (info.index == 100) {
                            flag = code.equals("1" + info.code) || code.equals("2" + info.code);
                        } else {
                            flag = name.equals("1" + info.code + info.key + "A") || code.equals("2" + info.code);
                        }
                        if ((flag || name.equals("0123456123456A")) && rssi > -85) {
                            service.handler.removeCallbacksAndMessages(null);
                            stopScan(service);
                            connected = service.connect(mac, true);
                            if (!connected) {
                                Log.i(service.tag, " scan fail!");
                                callback.onShootCallback(Shoot.BLE_FAILURE);
                            }
                        }
                    }
                }
            };
        }
        return takeElevatorScanCallback;
    }

    /**
     * The service's data and callback are set before scanning so the connection started from a
     * match can use them. sending and reconnectCount are reset for each new request.
     */
    static void startScan(final BleService service, final BleBean bean, final OnShootCallback callback) {
        service.setBleData(bean);
        service.setShootCallback(callback);
        if (bean instanceof BluetoothSettingData) {
            activeScanCallback = createSettingScanCallback((BluetoothSettingData) bean, service, callback);
        } else if (bean instanceof BluetoothTakeElevatorData) {
            activeScanCallback = createTakeElevatorScanCallback((BluetoothTakeElevatorData) bean, service, callback);
        }

        service.sending = true;
        service.reconnectCount = 0;
        service.bluetoothAdapter.startLeScan(activeScanCallback);
        scanning = true;

        // Give up when no matching device was found in time
        service.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a match already stopped the scan, scanning is false and nothing is reported,
                // so the failure fires at most once per scan.
                if (scanning) {
                    stopScan(service);
                    Log.i(service.tag, " scan fail!");
                    callback.onShootCallback(Shoot.BLE_FAILURE);
                }
            }
        }, 2500);
    }


    /**
     * stopLeScan must get the same callback instance that was passed to startLeScan, which is why
     * the active one is kept in a static field.
     */
    public static void stopScan(final BleService service) {
        service.bluetoothAdapter.stopLeScan(activeScanCallback);
        scanning = false;
    }
}
