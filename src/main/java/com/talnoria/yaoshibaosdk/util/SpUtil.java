/*
 * Reads and writes SharedPreferences strings kept in encrypted form, using NetUtils to encrypt on
 * write and to decrypt on read.
 */
package com.talnoria.yaoshibaosdk.util;

import android.content.SharedPreferences;

/**
 * 用于操作SP的工具类
 */
class SpUtil {
    static DesUtils desUtils;

    static String getEncryptedString(SharedPreferences sp, String key, String defaultValue) {
        String value = sp.getString(key, defaultValue);
        // A stored value equal to the default, including a missing key, is returned as it is
        // without decrypting.
        if(value.equals(defaultValue))
        {
            return defaultValue;
        }
        else
        {
            try {
                return NetUtils.decrypt(value);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed decryption returns an empty string, not the default.
                return "";
            }
        }
    }

    static void putEncryptedString(SharedPreferences sp, String key, String value) {
        try {
            String encrypt = NetUtils.encrypt(value);
            // commit writes synchronously; if encryption throws, nothing is written and the old
            // value stays.
            sp.edit().putString(key, encrypt).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
