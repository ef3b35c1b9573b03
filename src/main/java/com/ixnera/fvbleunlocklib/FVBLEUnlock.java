/*
 * Wraps a shared BLE manager singleton to scan, connect, subscribe and write, and runs a two-step
 * unlock exchange on top of it. The caller sends requestPublicKey, and the device's reply, once
 * handed to parseBleMessage, stores a one-byte key and a protocol version in this object's fields.
 * The listener is then told whether the legacy or V2.0 path applies. The caller next sends
 * requestUnlock or requestLegacyUnlock, both of which pass their payload through
 * PacketCodec.xorBytes with that key, and the following reply reports the result and clears the
 * key. Every command is laid out as checksum, command byte, payload length and payload, then
 * passed through PacketCodec.buildFrames before it is written.
 */
package com.ixnera.fvbleunlocklib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.os.Build;
import android.util.Log;

import com.clj.fvble.callback.BleGattCallback;
import com.clj.fvble.callback.BleNotifyCallback;
import com.clj.fvble.callback.BleScanCallback;
import com.clj.fvble.callback.BleWriteCallback;
import com.clj.fvble.data.BleDevice;
import com.clj.fvble.scan.BleScanRuleConfig;

import app.ble.PacketCodec;
import app.ble.WriteLogCallbackA;
import app.ble.WriteLogCallbackB;
import app.ble.WriteLogCallbackC;
import internal.ble.core.BleManager;
import internal.ble.core.connection.BleConnections;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FVBLEUnlock {
    // 服务UUID
    public static String UUID_SERVER = "0000ffe0-0000-1000-8000-00805f9b34fb";
    // 写入特征UUID
    public static String UUID_CHARWRITE = "0000ffe2-0000-1000-8000-00805f9b34fb";
    // 读取通知特征UUID
    public static String UUID_CHARREAD = "0000ffe1-0000-1000-8000-00805f9b34fb";
    // 接收到的数据
    public List<Byte> receivedBytes = new ArrayList<>();
    /**
     * Key taken from the last successful key reply, widened from a signed byte so it ranges from
     * -128 to 127; it is set to -1 after a failed key reply and after every unlock reply.
     */
    public int publicKey = -1;
    // 协议版本号
    public String verProtocol = "";
    // 单例实例
    public static FVBLEUnlock sharedInstance = null;
    // Application
    public Application application;
    // 设置监听
    public FVBLEUnlockListener unlockListener;

    /**
     * 初始化 FVBLEUnlock 内部维护单例对象，需到Application中初始化
     * @param application 应用实例
     * */
    public void init(Application application) {
        if(this.application != null) {
            return;
        }
        if(application == null) return;

        // The manager's fields are filled only when its application is still unset, so a later
        // call leaves existing connections and scan rules untouched; configure and the values
        // below are applied on every call that gets past the guards.
        BleManager manager = BleManager.Holder.instance;
        if(manager.application == null) {
            manager.application = application;
            // BluetoothManager is looked up only on API 18 or later and when the device reports
            // the BLE feature, while the default adapter is taken in every case and can be null on
            // hardware without Bluetooth.
            if(Build.VERSION.SDK_INT >= 18 && manager.application.getApplicationContext().getPackageManager()
                    .hasSystemFeature("android.hardware.bluetooth_le")) {
                manager.bluetoothManager = (BluetoothManager) manager.application.getSystemService("bluetooth");
            }
            manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            manager.connections = new BleConnections();
            manager.scanRuleConfig = new BleScanRuleConfig();
        }
        BleManager config = BleManager.Holder.instance.configure(true);
        config.reconnectCount = 1;
        config.connectTimeout = 5000L;
        config.scanTimeout = 20000L;
        config.operateTimeout = 5000;
    }

    /**
     * 单例
     * */
    public static FVBLEUnlock getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from each creating an instance.
        if(sharedInstance == null) {
            synchronized (FVBLEUnlock.class) {
                if(sharedInstance == null) {
                    sharedInstance = new FVBLEUnlock();
                }
            }
        }
        return sharedInstance;
    }

    /**
     * 初始化扫描规则
     * */
    public void initScanRule(BleScanRuleConfig config) {
        // Replaces the manager's rule object outright, including the default one created in init.
        BleManager.Holder.instance.scanRuleConfig = config;
    }

    /**
     * 开始扫描
     * */
    public void scan(BleScanCallback callback) {
        BleManager.Holder.instance.scan(callback);
    }

    public void cancelScan() {
        BleManager.Holder.instance.cancelScan();
    }

    public BluetoothGatt connect(String mac, BleGattCallback callback) {
        BleManager manager = BleManager.Holder.instance;
        // Needs init to have set bluetoothAdapter; Android's getRemoteDevice throws
        // IllegalArgumentException for a malformed MAC, such as one in lowercase or without
        // colons.
        BluetoothDevice remoteDevice = manager.bluetoothAdapter.getRemoteDevice(mac);
        // The device is wrapped without scan data, with zero and null for the other BleDevice
        // constructor arguments.
        return manager.connect(new BleDevice(remoteDevice, 0, null, 0L), callback);
    }

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        return BleManager.Holder.instance.connect(bleDevice, callback);
    }

    public void disconnect(BleDevice bleDevice) {
        BleConnections connections = BleManager.Holder.instance.connections;
        if(connections != null) {
            connections.disconnect(bleDevice);
        }
    }

    public void deinit() {
        // Order matters: every device is disconnected before the connection set is destroyed, and
        // both steps are skipped when init never created that set.
        BleConnections connections = BleManager.Holder.instance.connections;
        if(connections != null) {
            connections.disconnectAllDevices();
        }
        BleConnections currentConnections = BleManager.Holder.instance.connections;
        if(currentConnections != null) {
            currentConnections.destroy();
        }
    }

    public void notify(BleDevice bleDevice,
                       String uuid_service,
                       String uuid_notify,
                       BleNotifyCallback callback) {
        BleManager.Holder.instance.notify(bleDevice, uuid_service, uuid_notify, callback);
    }

    /**
     * Plain pass-through; the unlock commands below call the manager directly with the
     * characteristic's own UUIDs instead of these parameters.
     */
    public void write(BleDevice bleDevice,
                      String uuid_service,
                      String uuid_write,
                      byte[] data,
                      BleWriteCallback callback) {
        BleManager.Holder.instance.write(bleDevice, uuid_service, uuid_write, data, callback);
    }

    public boolean isConnected(BleDevice bleDevice) {
        return BleManager.Holder.instance.isConnected(bleDevice);
    }

    public List<BleDevice> getAllConnectedDevice() {
        BleConnections connections = BleManager.Holder.instance.connections;
        // Returns null rather than an empty list when init has not created the connection set.
        return connections == null ? null : connections.getAllConnectedDevices();
    }

    /********************************************* 蓝牙解锁命令模块 *********************************************/

    /**
     * 请求公钥
     * @param bleDevice 蓝牙连接实例
     * @param characteristic 特征
     * @param devCode 设备信息
     * @param devMac 设备端MAC
     * */
    public void requestPublicKey(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String devCode, String devMac) {
        if(devCode == null ||
        devMac == null) {
            Log.e("FVBLEUnlock", "devCode or devMac can not null.");
            return;
        }
        Log.e("FVBLEUnlock", "requestPublicKey, devCode = " + devCode + " devMac = " + devMac);
        // The two values are joined as devCode@devMac and hashed, and the 10-character result goes
        // to the three-argument overload.
        String packageString = devCode + "@" + devMac;
        String md5String = null;
        if(packageString == null || packageString.length() == 0){
            md5String = null;
        } else{
            try {
                //创建一个提供信息摘要算法的对象，初始化为md5算法对象
                MessageDigest md = MessageDigest.getInstance("MD5");
                //计算后获得字节数组
                byte[] bytes = md.digest(packageString.getBytes());
                //把数组每一字节换成16进制连成md5字符串
                BigInteger bigInt = new BigInteger(1,bytes);
                // BigInteger drops leading zero digits, so a digest whose first byte is 0x0A gives
                // 31 hex characters, and the loop pads it back to 32.
                md5String =  bigInt.toString(16);
                while( md5String.length() < 32 ){
                    md5String = "0" + md5String;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        // Only the first 10 uppercase hex characters are sent, which fits inside the 12-byte
        // digest slot of the key request.
        String appDigest = md5String.toUpperCase().substring(0, 10);
        Log.e("FVBLEUnlock", "appDigest = " + appDigest);
        requestPublicKey(bleDevice, characteristic, appDigest);
    }

    /**
     * 请求公钥
     * @param bleDevice 蓝牙连接实例
     * @param characteristic 特征
     * @param digest 应用端MD5截取10位字符串
     * */
    public void requestPublicKey(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String digest) {
        // Returns silently on a null characteristic; the write targets this characteristic's
        // service and UUID, not the UUID constants.
        if(characteristic == null) return;

        // Layout: byte 0 is the checksum, byte 1 is 0x01, and byte 2 is 0x0C, equal to the 12
        // payload bytes at 3 to 14, which hold the digest followed by zeros.
        byte[] cmd = new byte[15];
        cmd[1] = 0x01;
        cmd[2] = 0x0C;
        // The digest must encode to at most 12 bytes or arraycopy throws; a 10-character digest
        // leaves bytes 13 and 14 zero.
        byte[] digestByte = digest.getBytes();
        Log.e("FVBLEUnlock", "buildPublicKeyFrame, digest.length = " + digestByte.length);
        System.arraycopy(
                digestByte,
                0,
                cmd,
                3,
                digestByte.length);
        // The checksum is taken over bytes 1 to the end, copied into temp so that cmd[0] is
        // excluded, and is cast to one byte.
        byte[] temp = new byte[cmd.length - 1];
        for(int i = 1; i < cmd.length; i++){
            temp[i - 1] = cmd[i];
        }
        cmd[0] = (byte)PacketCodec.checksum(temp);
        // buildFrames returns a new array, and that array, not the 15-byte layout, is what gets
        // written.
        cmd = PacketCodec.buildFrames(cmd);
        Log.e("FVBLEUnlock", "buildPublicKeyFrame, sendFrame = " + PacketCodec.bytesToHex(cmd));
        Log.e("FVBLEUnlock", "requestPublicKey, frame = " + PacketCodec.bytesToHex(cmd));
        Log.e("FVBLEUnlock", "service.uuid = " + characteristic.getService().getUuid().toString());
        Log.e("FVBLEUnlock", "characteristic.uuid = " + characteristic.getUuid().toString());
        BleManager.Holder.instance.write(bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                cmd, new WriteLogCallbackA(this));
    }

    /**
     * 发送开锁命令
     * @param bleDevice 蓝牙连接实例
     * @param characteristic 特征
     * @param digest 协商的密钥
     * @param code 激活码转换后的字符串
     * @param desc 对应激活码的描述
     * */
    public void requestUnlock(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String digest, String code, String desc) {
        if(characteristic == null) return;

        // Byte 1 is 0x03, the value parseBleMessage treats as an unlock reply, and byte 2 is 0x30,
        // equal to the 48 payload bytes at 3 to 50.
        byte[] cmd = new byte[51];
        cmd[1] = 0x03;
        cmd[2] = 0x30;

        byte[] dataLoad = new byte[48];
        dataLoad[0] = 0x01; // 命令码
        dataLoad[1] = 0x00; // 数据长度
        byte[] codebyte = code.getBytes();
        byte[] descbyte = desc.getBytes();
        Log.e("FVBLEUnlock", "uCode.length = " + codebyte.length);
        Log.e("FVBLEUnlock", "uDesc.length = " + descbyte.length + " uDesc = " + PacketCodec.bytesToHex(descbyte));
        // code fills payload bytes 2 to 34 and desc fills 35 to 47, so code must be at most 33
        // bytes to stay clear of desc, and desc at most 13 bytes or arraycopy throws.
        System.arraycopy(codebyte, 0, dataLoad, 2, codebyte.length);
        System.arraycopy(descbyte, 0, dataLoad, 35, descbyte.length);
        // The payload goes through xorBytes with digest and publicKey before it is copied in, so
        // the checksum below covers the bytes after that call, and publicKey must already be set
        // by a key reply.
        PacketCodec.xorBytes(dataLoad, digest, publicKey);
        System.arraycopy(dataLoad, 0, cmd, 3, dataLoad.length);
        byte[] temp = new byte[cmd.length - 1];
        for(int i = 1; i < cmd.length; i++){
            temp[i - 1] = cmd[i];
        }
        cmd[0] = (byte)PacketCodec.checksum(temp);
        cmd = PacketCodec.buildFrames(cmd);
        Log.e("FVBLEUnlock", "buildUnlockFrame, sendFrame = " + PacketCodec.bytesToHex(cmd));
        BleManager.Holder.instance.write(bleDevice,
                characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                cmd, new WriteLogCallbackB(this));
    }

    /**
     * 发送开锁命令（旧协议）
     * @param bleDevice 蓝牙连接实例
     * @param characteristic 特征
     * @param digest 协商的密钥
     * @param devNum 设备编号
     * */
    public void requestLegacyUnlock(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, String digest, String devNum) {
        if(characteristic == null) return;
        Log.e("FVBLEUnlock", "unlockDataFrame, pubKey = " + publicKey);
        // Legacy frame of 30 bytes with length byte 0x1B, equal to its 27 payload bytes; the
        // digest starts at payload byte 2, so it must be at most 25 bytes.
        byte[] cmd = new byte[30];
        cmd[1] = 0x03;
        cmd[2] = 0x1B;
        byte[] dataLoad = new byte[27];
        dataLoad[0] = 0x01; // 命令码
        dataLoad[1] = 0x00; // 数据长度
        byte[] digestBytes = digest.getBytes();
        System.arraycopy(digestBytes, 0, dataLoad, 2, digestBytes.length);
        // Here the payload is copied in and checksummed before xorBytes runs with devNum, and the
        // second copy then overwrites bytes 3 to 29, so the checksum reflects the payload as it
        // was before that call.
        System.arraycopy(dataLoad, 0, cmd, 3, dataLoad.length);
        byte[] temp = new byte[cmd.length - 1];
        for(int i = 1; i < cmd.length; i++){
            temp[i - 1] = cmd[i];
        }
        cmd[0] = (byte)PacketCodec.checksum(temp);
        PacketCodec.xorBytes(dataLoad, devNum, publicKey);
        System.arraycopy(dataLoad, 0, cmd, 3, dataLoad.length);
        cmd = PacketCodec.buildFrames(cmd);
        Log.e("FVBLEUnlock", "buildOldUnlockFrame, sendFrame = " + PacketCodec.bytesToHex(cmd));
        BleManager.Holder.instance.write(bleDevice, characteristic.getService().getUuid().toString(),
                characteristic.getUuid().toString(),
                cmd, new WriteLogCallbackC(this));
    }

    /********************************************* BLE数据回复 *********************************************/

    /**
    *   解析收到的数据
     *   @param message 收到的数据
    * */
    public void parseBleMessage(byte[] message) {
        // At least four bytes are needed because byte 3 holds the payload length and the payload
        // starts at byte 4.
        if(message == null || message.length < 4) {
            Log.e("FVBLEUnlock", "parseBleMessage, message too short.");
            return;
        }
        byte[] resMessage = new byte[message.length];
        System.arraycopy(message, 0, resMessage, 0, message.length);
        Log.e("FVBLEUnlock", "parseBleMessage, message = " + PacketCodec.bytesToHex(message));
        receivedBytes.clear();
        // The declared length is capped by the bytes actually received; because it is a signed
        // byte, a value above 127 turns negative, nothing is copied and the size check rejects the
        // message. Example: 10 bytes with byte 3 equal to 8 gives min(8, 6) = 6 payload bytes.
        int loadLength = Math.min(resMessage[3], resMessage.length - 4);
        for (int i = 0; i < loadLength; i++) {
            receivedBytes.add(resMessage[i + 4]);
        }
        if(receivedBytes.size() < 2) {
            Log.e("FVBLEUnlock", "parseBleMessage, payload too short.");
            return;
        }
        // Payload byte 1 selects the reply type and matches command byte 1 of the requests: 0x01
        // for the key and 0x03 for unlock.
        if(receivedBytes.get(1) == 0x01) {
            // 公钥
            if(receivedBytes.size() > 4 && receivedBytes.get(3) == 1) {
                // A key reply counts only with more than four payload bytes and byte 3 equal to 1,
                // and byte 4 becomes the key.
                publicKey = receivedBytes.get(4);
                byte[] verByte = new byte[10];
                int i = 0;
                // The version is read from payload byte 5 up to a zero terminator, for at most 10
                // bytes.
                for(i = 0; i < verByte.length && i + 5 < receivedBytes.size(); i++){
                    if(receivedBytes.get(i + 5) == 0x00){
                        break;
                    }
                    verByte[i] = receivedBytes.get(i + 5);
                }
                // 未找到结束符时版本号按空处理
                if(i >= verByte.length || i + 5 >= receivedBytes.size()) i = 0;
                // With V, 2, ., 0 and 0x00 at payload bytes 5 to 9, the loop stops at i = 4 and
                // gives V2.0; if no terminator is found, because 10 bytes pass or the payload ends
                // first, i is reset to 0 and the version is empty.
                verProtocol = new String(verByte, 0, i);
                Log.e("FVBLEUnlock", "Get public key OK, publicKey = " + publicKey + " verProtocol = " +verProtocol);
                // Any version other than V2.0, ignoring case and including an empty one, is
                // reported as legacy.
                boolean isOldProof = !verProtocol.equalsIgnoreCase("V2.0");
                if(unlockListener != null) unlockListener.onPublicKey(true, isOldProof);
            } else {
                // 公钥请求失败
                Log.e("FVBLEUnlock", "PublicKey Invalid.");
                publicKey = -1;
                if(unlockListener != null) unlockListener.onPublicKey(false, false);
            }
        } else if(receivedBytes.get(1) == 0x03) {
            // 开锁
            if(receivedBytes.size() < 5) {
                Log.e("FVBLEUnlock", "parseUnlock, payload too short.");
                return;
            }
            // The key is cleared on every unlock reply whatever its result, so each unlock needs a
            // fresh key request.
            publicKey = -1;
            // Any non-zero byte 4 counts as success.
            boolean isUnlocked = receivedBytes.get(4) != 0x00;
            Log.e("FVBLEUnlock", "parseUnlock, result = " + receivedBytes.get(4));
            if(unlockListener != null) unlockListener.onUnlock(isUnlocked);
        } else {
            // Other reply types are only logged, and the listener is not called.
            Log.e("FVBLEUnlock", "parseBleMessage, LoadByte.get(1) = " + receivedBytes.get(1));
        }
    }

    /**
     * 请求公钥及开锁结果监听
     * */
    public interface FVBLEUnlockListener {
        /**
         * 请求公钥结果监听，按照返回实现对应的功能即可
         * @param isSuccess 是否请求成功
         * @param isLegacy (成功情况下)是否为旧的通信协议（协议版本非V2.0）
         * */
        void onPublicKey(boolean isSuccess, boolean isLegacy);
        /**
         * 开锁结果监听
         * @param isSuccess 是否开锁成功
         * */
        void onUnlock(boolean isSuccess);
    }

    /**
     * 设置监听器
     * */
    public void setOnFVUnlockListener(FVBLEUnlockListener unlockListener) {
        // Only one listener is held, so a new call replaces it; null stops callbacks because every
        // call site checks for it.
        this.unlockListener = unlockListener;
    }
}
