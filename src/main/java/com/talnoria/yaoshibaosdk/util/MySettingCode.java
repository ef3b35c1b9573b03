/*
 * Package-private constants that SettingCode inherits: a zero code and a tag.
 */
package com.talnoria.yaoshibaosdk.util;

class MySettingCode{
    static final byte SETTING_NONE = 0x00;

    static final String SETTING_CODE_TAG = "c";
}
