/*
 * Public entry point of the SDK, in which each static method forwards to the matching method of
 * YaoShiBaoSDK and returns its result without logic of its own. initialize, pause, start and
 * destory pass lifecycle events on. The getters hand out the ReplacePhone, Grant, Shoot and
 * CacheRequest objects. The setters pass on the token, the phone number, the bluetooth preference
 * and the voice percent.
 */
package com.talnoria.yaoshibaosdk.util;

import android.content.Context;

import com.talnoria.yaoshibaosdk.interfaces.Grant;
import com.talnoria.yaoshibaosdk.interfaces.ReplacePhone;
import com.talnoria.yaoshibaosdk.interfaces.Shoot;

/**
 * 用于实现操作YaoShiBaoSdk具体功能的类
 */
public final class YaoShiBao {

    /**
     * Private constructor: the class holds only static forwarders and cannot be instantiated from
     * outside.
     */
    private YaoShiBao() {}

    /**
     * 初始化函数
     */
    public static void initialize(Context context) {
        //以下是管理具体怎样操作Sdk的函数，具体实现在YaoShiBaoSDK中实现。
        YaoShiBaoSDK.initialize(context);
    }

    public static void pause() {
        YaoShiBaoSDK.pause();
    }

    public static void start() {
        YaoShiBaoSDK.start();
    }

    public static void destory() {
        YaoShiBaoSDK.destroy();
    }

    public static void setToken(String token) {
        YaoShiBaoSDK.setToken(token);
    }

    public static void setPhoneNumber(String phoneNumber) {
        YaoShiBaoSDK.setPhoneNumber(phoneNumber);
    }

    public static ReplacePhone getReplaceObj() {
        return YaoShiBaoSDK.getReplaceObj();
    }

    public static Grant getGrantObj() {
        return YaoShiBaoSDK.getGrantObj();
    }

    public static Shoot getShootObj() {
        return YaoShiBaoSDK.getShootObj();
    }

    public static CacheRequest getCacheRequestObj() {
        return YaoShiBaoSDK.getCacheRequestObj();
    }

    public static void setBluetoothFirst(boolean bluetoothFirst) {
        YaoShiBaoSDK.setBluetoothFirst(bluetoothFirst);
    }

    public static void setVoicePercent(int voice_percent) {
        YaoShiBaoSDK.setVoicePercent(voice_percent);
    }

    public static boolean isBluetoothFirst() {
        return YaoShiBaoSDK.isBluetoothFirst();
    }

    public static int getVoice_percent() {
        return YaoShiBaoSDK.getVoice_percent();
    }

    public static final String ACTION_REPLACE_RESULT = "com.talnoria.yaoshibaosdk.replace_result";

}
