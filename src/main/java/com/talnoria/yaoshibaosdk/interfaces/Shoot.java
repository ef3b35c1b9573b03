/*
 * Declares commands that send key data to a lift by BLE or by sound wave, plus property setup
 * commands for adding a lift, setting microphone gain and setting other options. Each command
 * comes as a BLE and wave pair with the same parameters, and each reports through OnShootCallback
 * with one of the Code objects defined here.
 */
package com.talnoria.yaoshibaosdk.interfaces;

import com.talnoria.yaoshibaosdk.bean.Lift;
import com.talnoria.yaoshibaosdk.bean.Owner_key;

/**
 * @描述 发射指令
 */

public interface Shoot {
    /**
     * 蓝牙发射成功
     */
    public static final int CODE_BLE_SUCCESS = 1;
    /**
     * 蓝牙发射失败
     */
    public static final int CODE_BLE_FAILURE = 0;

    /**
     * 声波发射成功
     */
    int CODE_WAVE_SUCCESS = 20;
    /**
     * 声波发射失败
     */
    public static final int CODE_WAVE_FAIL = -20;


    /**
     * id错误
     */
    int CODE_ID_ERROR = -1;

    /**
     * 钥匙超过期限
     */
    int CODE_TIME_OUT = -2;

    /**
     * 访客权限被撤销
     */
    public static final int CODE_VISITOR_NO_PERMISSION = -3;

    /**
     * 访客钥匙剩余使用次数不足
     */
    int CODE_VISITOR_NO_REMAIN_TIMES = -4;

    /**
     * 物业钥匙类型错误
     */
    public static final int CODE_TYPE100_ERROR = -5;

    /**
     * 钥匙类型错误
     */
    public static final int CODE_TYPE_ERROR = -9;

    /**
     * 没有设置物业权限
     */
    int CODE_TYPE100_NO_SETUP = -6;

    /**
     * 电梯id错误
     */
    int CODE_TYPE100_LIFT_ID_ERROR = -7;

    /**
     * 蓝牙发射错误
     */
    int CODE_BLE_ERROR = -11;


    /**
     * Wave results use 20 and -20, apart from BLE's 1 and 0. Several numbers here (-1, -2, -20)
     * also appear in CallbackCode with other meanings, so a code's meaning depends on which
     * callback delivered it.
     */
    public static final Code WAVE_SUCCESS = new Code(CODE_WAVE_SUCCESS, "声波发射完成");
    /**
     * The message names YaoShiBao.initialize(Context) and YaoShiBao.start() as calls that must
     * have run before a wave shoot.
     */
    public static final Code WAVE_FAIL = new Code(CODE_WAVE_FAIL, "声波发射失败，可能是没有初始化" +
            "(YaoShiBao.initialize(android.content.Context)) 或者没有调用YaoShiBao.start()");
    /**
     * BLE failure is 0, not negative; it is the only failure code in this interface that is not
     * below zero.
     */
    public static final Code BLE_SUCCESS = new Code(CODE_BLE_SUCCESS, "蓝牙乘梯成功");
    public static final Code BLE_FAILURE = new Code(CODE_BLE_FAILURE, "蓝牙乘梯失败");
    /**
     * Key check failures: -1 to -4 cover the id, expiry, revoked visitor access and remaining
     * visitor uses, and -5 to -7 cover the TYPE100 cases.
     */
    public static final Code ID_ERROR = new Code(CODE_ID_ERROR, "ID无效");
    public static final Code TIME_OUT = new Code(CODE_TIME_OUT, "钥匙时间过期");
    public static final Code VISITOR_NO_PERMISSION = new Code(CODE_VISITOR_NO_PERMISSION, "访客权限被撤销");
    public static final Code VISITOR_NO_REMAIN_TIMES = new Code(CODE_VISITOR_NO_REMAIN_TIMES, "访客钥匙剩余使用次数不足");
    public static final Code TYPE100_ERROR = new Code(CODE_TYPE100_ERROR, "物业钥匙类型错误");
    /**
     * shootUseBle and shootUseWave accept any Object, so this code reports an argument that is not
     * one of the key types.
     */
    public static final Code TYPE_ERROR = new Code(CODE_TYPE_ERROR, "钥匙类型错误，使用了非钥匙类型对象进行发射命令");
    public static final Code TYPE100_NO_SETUP = new Code(CODE_TYPE100_NO_SETUP, "没有物业设置权限");
    public static final Code TYPE100_LIFT_ID_ERROR = new Code(CODE_TYPE100_LIFT_ID_ERROR, "电梯ID错误");
    /**
     * BLE_ERROR (-11) is separate from BLE_FAILURE (0). Its message points to Bluetooth being off
     * or BLE being unsupported on the device.
     */
    public static final Code BLE_ERROR = new Code(CODE_BLE_ERROR, "蓝牙验证失败,可能的错误有："
            + "1.蓝牙未开启，2.设备不支持ble");

    //物业设置电梯
    //ble
    void shootForSettingAddUseBle(Owner_key key, Lift lift, OnShootCallback callback);

    //wave
    void shootForSettingAddUseWave(Owner_key key, Lift lift, OnShootCallback callback);

    //物业设置麦克风增益
    //ble
    void shootForSettingMicGainUseBle(Owner_key addDeviceKey, byte MicGainByte, OnShootCallback callback);

    //wave
    void shootForSettingMicGainUseWave(Owner_key addDeviceKey, byte MicGainByte, OnShootCallback callback);

    //物业其他设置
    //ble
    void shootForSettingOtherUseBle(Owner_key addDeviceKey, byte optionByte, OnShootCallback callback);

    //wave
    void shootForSettingOtherUseWave(Owner_key addDeviceKey, byte optionByte, OnShootCallback callback);

    /**
     * ble
     */
    void shootUseBle(Object key, OnShootCallback callback);

    /**
     * wave
     */
    void shootUseWave(Object key, OnShootCallback callback);
}
