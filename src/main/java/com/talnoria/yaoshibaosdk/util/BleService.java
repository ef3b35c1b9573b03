/*
 * Runs one BLE session with a lock device over GATT. connect() queues a connectGatt call, and
 * after discovery the ffc1 characteristic of service ffc0 is read. Eight bytes of that read are
 * reversed, TEA-encrypted and written to ffc2; once that write completes, a packet built from
 * bleData is encrypted with the reversed bytes and written to ffc3. Most callback work is wrapped
 * in Runnables on a BluetoothLeQueue that a background thread drains under the BleService.class
 * lock, so queued steps run one at a time in arrival order. commandState starts at -1 on each full
 * connect, and a 3-second main-looper timeout fails the session if it is still -1; writing the
 * last chunk of a packet over 20 bytes sets it to 1. notifyResult reports each outcome to the
 * callbacks, and one shared instance comes from BleServiceBuilder.
 */
package com.talnoria.yaoshibaosdk.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.talnoria.yaoshibaosdk.interfaces.Code;
import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The constructor is private, so instances come only through BleServiceBuilder.
 */
@SuppressLint("NewApi")
class BleService {

    String tag = "ble! ";
    /**
     * Bound to the SDK context's main looper, so the connect timeout, the delayed discoverServices
     * and readCharacteristic steps, and shootCallback all run on the main thread.
     * YaoShiBaoSDK.getContext() must be non-null before the first instance is built.
     */
    public Handler handler = new Handler(YaoShiBaoSDK.getContext().getMainLooper());
    /**
     * Shared FIFO of GATT steps: connect() and the callbacks add to it, and the thread below is
     * its consumer.
     */
    BluetoothLeQueue queue = new BluetoothLeQueue();
    /**
     * 发送数据线程
     */
    private Thread thread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Polls the queue in an endless loop with no sleep. Each head Runnable runs while
            // holding the BleService.class lock, the same lock enqueue and isEmpty take, so a
            // callback that enqueues during a step blocks until that step ends.
            while (true) {
                if (!queue.isEmpty()) {
                    synchronized (BleService.class) {
                        // The step is peeked, run, then removed, so it stays at the head while it
                        // runs and anything enqueued meanwhile lands behind it.
                        if (queue.peek() != null) {
                            queue.peek().run();
                            queue.dequeue();
                        }
                    }
                }
            }
        }
    });
    private String elevatorID;
    private String projectID;
    /**
     * timeDif
     * 时间差
     */
    private long timeDif;
    private int type;
    /**
     * Payload for the final ffc3 write. A packet is built only for BluetoothSettingData or
     * BluetoothTakeElevatorData; for any other type, encryptWithTea is handed null.
     */
    private BleBean bleData;
    private String floor;
    private String endTime;
    private byte childCode;
    private ArrayList<View> views;

    /**
     * 以下为连接用参数定义
     */
    private BluetoothGatt gatt;
    /**
     * Lets onServicesDiscovered start the ffc1 read once per connection; disconnect() sets it back
     * to true.
     */
    private boolean servicesPending = true;
    boolean sending = false;
    /**
     * Counts retries after statuses 133, 62 or 19 and is compared against 3; connect() and
     * disconnect() do not reset it.
     */
    short reconnectCount = 0;
    /**
     * encrypt() overwrites this with the reversed challenge bytes, and it then serves as the key
     * for the ffc3 payload, so the ffc2 step must run first.
     */
    byte[] teaKey = new byte[8];

    /**
     * 连接回调
     */
    private OnShootCallback shootCallback;
    /**
     * 发送数据回调
     */
    private OnShootCallback sendDataCallback;

    private String deviceAddress;
    private boolean autoReconnect = true;
    /**
     * 连接状态
     */
    boolean connected = false;
    /**
     * 命令状态 -1:等待 0:失败 1:成功
     */
    volatile byte commandState = -1;
    BluetoothAdapter bluetoothAdapter;
    private Vibrator vibrator;

    /**
     * Each instance starts its own worker thread, which never exits.
     */
    private BleService() {
        BluetoothManager bluetoothManager = (BluetoothManager) YaoShiBaoSDK.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        this.vibrator = (Vibrator) YaoShiBaoSDK.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        thread.start();
    }

    void setShootCallback(OnShootCallback shootCallback) {
        this.shootCallback = shootCallback;
    }

    public void setSendDataCallback(OnShootCallback sendDataCallback) {
        this.sendDataCallback = sendDataCallback;
    }

    /**
     * Must be set before connect(), because the payload is read when the ffc2 write completes.
     */
    void setBleData(BleBean bean) {
        this.bleData = bean;
    }

    BleBean getBleData() {
        return this.bleData;
    }

    String getProjectID() {
        return projectID;
    }

    void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    String getElevatorID() {
        return elevatorID;
    }

    void setElevatorID(String elevatorID) {
        this.elevatorID = elevatorID;
    }

    ArrayList<View> getViews() {
        return views;
    }

    void setViews(ArrayList<View> views) {
        this.views = views;
    }

    void setTimeDif(long timeDif) {
        this.timeDif = timeDif;
    }

    long getTimeDif() {
        return this.timeDif;
    }

    void setType(int type) {
        this.type = type;
    }

    int getType() {
        return this.type;
    }

    String getFloor() {
        return floor;
    }

    void setFloor(String floor) {
        this.floor = floor;
    }

    String getEnd_ime() {
        return endTime;
    }

    void setEnd_ime(String endTime) {
        this.endTime = endTime;
    }

    void setChildCode(byte childCode) {
        this.childCode = childCode;
    }

    byte getChildCode() {
        return this.childCode;
    }

    /**
     * 连接
     */
    boolean connect(final String deviceAddress, boolean autoReconnect) {
        // With a live handle, gatt.connect() is reused: no timeout is armed, commandState is not
        // reset, and the return value mirrors that call.
        if (gatt != null) {
            if (gatt.connect()) {
                BluetoothLeTool.connected = true;
                return true;
            } else {
                BluetoothLeTool.connected = false;
                return false;
            }
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            BluetoothLeTool.connected = false;
            return false;
        }
        // connectGatt runs on the worker thread with autoConnect false, and gattCallback receives
        // every later event; gatt stays null until this step runs.
        queue.enqueue(new Runnable() {

            @Override
            public void run() {
                gatt = device.connectGatt(YaoShiBaoSDK.getContext(), false, gattCallback);
            }
        });
        // Stored before the timeout is posted, because both the timeout and the chunk writer
        // synchronize on this String object.
        this.deviceAddress = deviceAddress;
        this.autoReconnect = autoReconnect;
        // Reset to waiting so the timeout can tell whether this attempt finished.
        commandState = -1;
        //开启定时任务，判断连接超时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (BleService.this.deviceAddress) {
                    if (commandState == -1) {
                        disconnect();
                        Log.i(tag, "communication timeout!");
                        notifyResult(ShootObject.BLE_FAILURE);
                    }
                }
            }
        }, 3000);
        // Returns true once the connect step is queued, before any GATT result is known.
        BluetoothLeTool.connected = true;
        return true;
    }


    /**
     * 加密数据
     */
    private byte[] encrypt(byte[] src) {
        // Copies src in reverse, so {1,2,3,4,5,6,7,8} becomes {8,7,6,5,4,3,2,1}. src must hold
        // exactly eight bytes; the read callback passes bytes 8 to 15 of the ffc1 value.
        byte[] reversed = new byte[8];
        for (int i = 0; i < src.length; i++) {
            reversed[i] = src[7 - i];
        }
        // The reversed bytes, not the encrypted ones, become the key for the later ffc3 payload.
        teaKey = reversed;
        byte[] encrypted = new Tea().encrypt(reversed, 0, Definition.ENCRYPT_KEY_WORDS_B, 32);
        return encrypted;
    }

    /**
     * 断开连接
     */
    boolean disconnect() {

        // Closing and nulling the handle makes the next connect() go through connectGatt again,
        // and the flags are reset so the next discovery restarts the ffc1 read. With no handle it
        // returns false and changes nothing.
        if (gatt != null) {
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            BluetoothLeTool.connected = false;
            servicesPending = true;
            connected = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 回调
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Unlike the other callbacks, this one does not go through the queue. On a successful
        // connect it posts discoverServices to the main looper 30 ms later.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.discoverServices();
                    }
                }, 30);
            } else if ((status == 133 || status == 62 || status == 19) && (reconnectCount < 3)) {
                Log.i(tag, "reconnect !");
                reconnectCount++;
                disconnect();
                connect(deviceAddress, autoReconnect);
            } else if (commandState != 1) {
                Log.i(tag, " connect fail!");
                disconnect();
                notifyResult(ShootObject.BLE_FAILURE);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            queue.enqueue(new Runnable() {

                @Override
                public void run() {

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        final String serviceUuid = characteristic.getUuid().toString();
                        final byte[] data = characteristic.getValue();
                        // Accepts only an 18-byte ffc1 value. Bytes 8 to 15 form the challenge, so
                        // data[8] becomes temp[0] and data[15] becomes temp[7].
                        if (serviceUuid.equals("0000ffc1-0000-1000-8000-00805f9b34fb") && data.length == 18) {
                            byte[] temp = new byte[8];
                            for (int i = 0; i < temp.length; i++) {
                                temp[i] = data[i + 8];
                            }

                            // The challenge is reversed, TEA-encrypted, wrapped by buildPacket and
                            // written to ffc2; completion of that write triggers the payload
                            // stage.
                            byte[] realData = CommonUtil.buildPacket(encrypt(temp));
                            writeCharacteristic(gatt, "0000ffc0-0000-1000-8000-00805f9b34fb",
                                    "0000ffc2-0000-1000-8000-00805f9b34fb",
                                    realData

                            );
                        } else {
                            // A different characteristic or a wrong length is treated as refusal
                            // and ends the session with BLE_FAILURE.
                            Log.i(tag, "no permission!");
                            commandState = 0;
                            disconnect();
                            notifyResult(ShootObject.BLE_FAILURE);
                        }
                    } else if ((status == 133 || status == 62 || status == 19) && (reconnectCount < 3)) {
                        Log.i(tag, "reconnect !");
                        reconnectCount++;
                        disconnect();
                        connect(deviceAddress, autoReconnect);
                    } else {
                        Log.i(tag, " communication fail!");
                        commandState = 0;
                        disconnect();

                        notifyResult(ShootObject.BLE_FAILURE);
                    }
                }
            });

        }

        // Each chunk of a long write also raises this callback through the queue, so the ffc3
        // branch sees one event per chunk.
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {
            queue.enqueue(new Runnable() {

                @Override
                public void run() {

                    String serviceUuid = characteristic.getUuid().toString();
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // A completed ffc2 write is the cue to send the payload.
                        if (serviceUuid.equals("0000ffc2-0000-1000-8000-00805f9b34fb")) {
                            try {
                                // Sleeps 30 ms on the worker thread while holding the queue lock,
                                // which delays every other queued step too.
                                Thread.currentThread().sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            byte[] realDat = null;
                            // The packet builder is picked by the runtime type of bleData.
                            if (bleData instanceof BluetoothSettingData) {
                                BluetoothSettingData mBluetoothSettingData = (BluetoothSettingData) bleData;
                                realDat = CommonUtil.buildBluetoothPacket(mBluetoothSettingData);
                            } else if (bleData instanceof BluetoothTakeElevatorData) {
                                BluetoothTakeElevatorData mBluetoothTakeElevatorData = (BluetoothTakeElevatorData) bleData;
                                realDat = CommonUtil.buildSettingPacket(mBluetoothTakeElevatorData.code, mBluetoothTakeElevatorData.info, mBluetoothTakeElevatorData.key, mBluetoothTakeElevatorData.timeDiff, mBluetoothTakeElevatorData.index);
                            }
                            // The payload is encrypted with teaKey, the reversed challenge that
                            // encrypt() stored during the read step.
                            writeCharacteristic(gatt, "0000ffc0-0000-1000-8000-00805f9b34fb",
                                    "0000ffc3-0000-1000-8000-00805f9b34fb",
                                    CommonUtil.encryptWithTea(teaKey, realDat));
                        } else if (!characteristic.getUuid().toString()
                                .equals("0000ffc3-0000-1000-8000-00805f9b34fb")) {
                            commandState = 0;
                            Log.i(tag, " communication fail!");
                            disconnect();
                            notifyResult(ShootObject.BLE_FAILURE);
                        }
                    } else if (serviceUuid.equals("0000ffc2-0000-1000-8000-00805f9b34fb")
                            && (status == 133) && (reconnectCount < 3)) {
                        Log.i(tag, "reconnect !");
                        reconnectCount++;
                        disconnect();
                        connect(deviceAddress, autoReconnect);
                    } else if (serviceUuid.equals("0000ffc3-0000-1000-8000-00805f9b34fb")
                            && (status == 133)) {
                        Log.i(tag, "reconnect !");
                        disconnect();
                        connect(deviceAddress, autoReconnect);
                    } else {
                        Log.i(tag, " communication fail!");
                        commandState = 0;
                        disconnect();
                        notifyResult(ShootObject.BLE_FAILURE);
                    }
                }
            });

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            queue.enqueue(new Runnable() {

                @Override
                public void run() {
                    // The first successful discovery stores the handle and reads ffc1 in service
                    // ffc0; later discoveries do nothing until disconnect() re-arms
                    // servicesPending.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (servicesPending) {
                            servicesPending = false;
                            BleService.this.gatt = gatt;
                            connected = true;
                            readCharacteristic(gatt, "0000ffc0-0000-1000-8000-00805f9b34fb",
                                    "0000ffc1-0000-1000-8000-00805f9b34fb");
                        }
                    } else {
                        Log.i(tag, " communication fail!");
                        commandState = 0;
                        disconnect();
                        notifyResult(ShootObject.BLE_FAILURE);
                    }
                }
            });

        }
    };
    /**
     * Holds the characteristic of the latest writeCharacteristic call. The chunk thread reads this
     * field for every chunk rather than keeping a local copy.
     */
    BluetoothGattCharacteristic pendingCharacteristic = null;

    /**
     * 读取
     */
    private void readCharacteristic(final BluetoothGatt gatt, final String serviceUuid,

                                    final String characteristicUuid) {
        // The lookup and read run on the main looper after 30 ms, not on the worker thread.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If getService returns null, each service's UUID is compared as a string instead.
                BluetoothGattService localBluetoothGattService = gatt.getService(UUID
                        .fromString(serviceUuid));
                if (localBluetoothGattService == null) {
                    for (BluetoothGattService localBluetoothGattService2 : gatt.getServices()) {
                        if (localBluetoothGattService2.getUuid().toString().equals(serviceUuid)) {
                            localBluetoothGattService = localBluetoothGattService2;
                            break;
                        }
                    }
                }
                if (localBluetoothGattService == null) {
                    Log.i(tag, " communication fail!");
                    commandState = 0;
                    disconnect();
                    notifyResult(ShootObject.BLE_FAILURE);
                    return;
                }

                BluetoothGattCharacteristic localBluetoothGattCharacteristic = localBluetoothGattService
                        .getCharacteristic(UUID.fromString(characteristicUuid));
                if (localBluetoothGattCharacteristic == null) {
                    for (BluetoothGattCharacteristic localBluetoothGattCharacteristic2 : localBluetoothGattService
                            .getCharacteristics()) {
                        if (localBluetoothGattCharacteristic2.getUuid().toString()
                                .equals(characteristicUuid)) {
                            localBluetoothGattCharacteristic = localBluetoothGattCharacteristic2;
                            break;
                        }
                    }
                }
                if (localBluetoothGattCharacteristic == null) {
                    Log.i(tag, " communication fail!");
                    commandState = 0;
                    disconnect();
                    notifyResult(ShootObject.BLE_FAILURE);
                    return;
                }
                // false means the read was not started, so the session fails at once instead of
                // waiting for the timeout.
                if (!gatt.readCharacteristic(localBluetoothGattCharacteristic)) {
                    Log.i(tag, " communication fail!");
                    commandState = 0;
                    disconnect();

                    notifyResult(ShootObject.BLE_FAILURE);
                    return;
                }
            }
        }, 30);

    }

    /**
     * 写入
     */
    void writeCharacteristic(final BluetoothGatt gatt, final String serviceUuid,

                             final String characteristicUuid, final byte[] data) {

        // getService runs before the null-data check, so gatt must be non-null. Null data returns
        // silently, leaving commandState at -1 for the timeout to report.
        BluetoothGattService localBluetoothGattService = gatt.getService(UUID
                .fromString(serviceUuid));
        if (data == null) {
            return;
        }
        if (localBluetoothGattService == null) {
            for (BluetoothGattService localBluetoothGattService2 : gatt.getServices()) {
                if (localBluetoothGattService2.getUuid().toString().equals(serviceUuid)) {
                    localBluetoothGattService = localBluetoothGattService2;
                    break;
                }
            }
        }
        if (localBluetoothGattService == null) {
            Log.i(tag, " communication fail!");
            commandState = 0;
            disconnect();
            notifyResult(ShootObject.BLE_FAILURE);
            return;
        }

        pendingCharacteristic = localBluetoothGattService
                .getCharacteristic(UUID.fromString(characteristicUuid));
        if (pendingCharacteristic == null) {
            for (BluetoothGattCharacteristic localBluetoothGattCharacteristic2 : localBluetoothGattService
                    .getCharacteristics()) {
                if (localBluetoothGattCharacteristic2.getUuid().toString()
                        .equals(characteristicUuid)) {
                    pendingCharacteristic = localBluetoothGattCharacteristic2;
                    break;
                }
            }
        }
        if (pendingCharacteristic == null) {
            Log.i(tag, " communication fail!");
            commandState = 0;
            disconnect();
            notifyResult(ShootObject.BLE_FAILURE);
            return;
        }
        // 超过20字节时分包发送
        if (data.length > 20) {
            // Sends chunks of up to 20 bytes from a new thread, 20 ms apart. For example, 45 bytes
            // go out as 20, 20 and 5, with the last chunk sent when i reaches 44.
            final ArrayList<Byte> buffer1 = new ArrayList<Byte>();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < data.length; i++) {
                        buffer1.add(data[i]);
                        if (buffer1.size() == 20 || i == data.length - 1) {
                            byte[] temp = new byte[buffer1.size()];
                            for (int k = 0; k < temp.length; k++) {
                                temp[k] = buffer1.get(k);
                            }
                            // Chunks are paced by the fixed 20 ms sleep rather than by
                            // onCharacteristicWrite.
                            pendingCharacteristic.setValue(temp);
                            gatt.writeCharacteristic(pendingCharacteristic);
                            buffer1.clear();
                            try {
                                Thread.currentThread().sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (i == data.length - 1) {
                                // Setting 1 under the deviceAddress lock keeps the timeout's
                                // check-and-fail from interleaving with this step.
                                synchronized (deviceAddress) {
                                    commandState = 1;
                                }
                                try {
                                    // After a 150 ms pause, this clears pending timeouts and every
                                    // other message on the main handler, reports success, closes
                                    // the link and vibrates for 300 ms.
                                    Thread.currentThread().sleep(150);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.i(tag, " communication success!");
                                handler.removeCallbacksAndMessages(null);
                                notifyResult(ShootObject.BLE_SUCCESS);
                                disconnect();
                                vibrator.vibrate(300);

                            }
                        }
                    }
                }
            }).start();
        } else {
            // Short data goes out in a single write; for ffc2, the next step comes from
            // onCharacteristicWrite.
            pendingCharacteristic.setValue(data);
            gatt.writeCharacteristic(pendingCharacteristic);
        }

    }

    /**
     * 通知结果
     */
    private void notifyResult(final Code code) {
        // sendDataCallback fires only for code 1 but is cleared on every call, so it hears at most
        // one success per registration. This method runs from the worker, chunk or main thread.
        if (code.code == 1 && sendDataCallback != null) {
            sendDataCallback.onShootCallback(code);
        }
        sendDataCallback = null;

        // shootCallback is posted to the main looper for every result, so it must be set before a
        // session starts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shootCallback.onShootCallback(code);
            }
        });
    }

    /**
     * 单例模式
     */
    static final class BleServiceBuilder {
        private static BleService instance = null;

        /**
         * Creates the shared instance on first call.
         */
        static BleService getInstance(Context context) {
            if (instance == null) {
                instance = new BleService();
            }
            return instance;
        }

        /**
         * The next getInstance after this builds a new instance with its own worker thread.
         */
        static void reset() {
            instance = null;
        }
    }

    static final String ACTION_GATT_CONNECTED = "com.talnoria.elevatorguard.service.ble.action.GATT_STATE_CONNECTED";
    static final String ACTION_GATT_CONNECTING = "com.talnoria.elevatorguard.service.ble.action.GATT_STATE_CONNECTING";
    static final String ACTION_GATT_DISCONNECTING = "com.talnoria.elevatorguard.service.ble.action.GATT_STATE_DISCONNECTING";
    static final String ACTION_GATT_SEND_SUCCESS = "com.talnoria.elevatorguard.service.ble.action.GATT_SEND_SUCCESS";
    static final String ACTION_BLE_SEND_FAILURE = "com.talnoria.elevatorguard.service.ble.action" + ".ACTION_BLE_SEND_FAILURE";
    static final String ACTION_GATT_CHARACTERISTIC_CHANGED = "com.talnoria.elevatorguard.service.ble.action.GATT_CHARACTERISTIC_CHANGED";
    static final String ACTION_FOUND_SUCCESS = "com.talnoria.elevatorguard.service.ble.action.ACTION_FOUND_SUCCESS";
    static final String ACTION_FOUND_FAILURE = "com.talnoria.elevatorguard.service.ble.action.ACTION_FOUND_FAILUSE";

}
