/*
 * Replaces the device in two ways. replaceForOld builds a device number from the saved or freshly
 * read MAC address and hands it to the elevator player. replaceForNew only registers the SDK
 * receiver for the same action ReplaceReceiver checks.
 */
package com.talnoria.yaoshibaosdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.talnoria.yaoshibaosdk.interfaces.OnShootCallback;
import com.talnoria.yaoshibaosdk.interfaces.ReplacePhone;

//转接
class ReplaceObj implements ReplacePhone {
    @Override
    public void replaceForOld(OnShootCallback callback) {
        Context context = YaoShiBaoSDK.getContext();
        SharedPreferences sp = context.getSharedPreferences("sdk_user", Context.MODE_PRIVATE);
        // An empty string means no MAC has been saved yet; once one is saved, later calls skip the
        // hardware lookup.
        String deviceNo = sp.getString("mac", "");//已保存过mac则直接使用

        if (deviceNo.equals(""))
        {
            String mac = CommonUtil.getMacAddress(context);
            mac = mac == null ? null : mac.trim();

            // The literal text null also counts as missing; the failure goes out as a broadcast
            // with code -9 and callback is never called.
            if (mac == null || "".equals(mac) || mac.equals("null")) {//取不到mac时广播失败结果
                Intent intent = new Intent();
                intent.setAction("com.talnoria.yaoshibaosdk.replace_result");
                intent.putExtra("code", -9);
                context.sendBroadcast(intent);
                return;
            } else {
                // Colons are stripped and letters lowered before saving, for example
                // AA:BB:CC:DD:EE:FF becomes aabbccddeeff.
                deviceNo = mac.replace(":", "").toLowerCase();
                sp.edit().putString("mac", deviceNo).apply();
            }
        }


        //转接到mac号最后6位
        deviceNo = "80" + deviceNo.substring(deviceNo.length() - 6, deviceNo.length());

        // deviceNo is now 80 plus the last six characters, so aabbccddeeff gives 80ddeeff; a saved
        // value shorter than six characters makes substring throw.
        YaoShiBaoSDK.getElevatorPlayer().replaceDevice(deviceNo, callback);
    }

    @Override
    public void replaceForNew() {
        IntentFilter filter = new IntentFilter("com.sylg.elevatorguard.replace.moblie");
        YaoShiBaoSDK.getContext().registerReceiver(YaoShiBaoSDK.getReceiver(), filter);
    }
}
