/*
 * Public byte operation codes for elevator setting commands, plus the microphone gain bounds.
 */
package com.talnoria.yaoshibaosdk.util;

/**
 * 电梯参数设置协议---定义动作(操作码)
 */
public class SettingCode extends MySettingCode {

    public static final byte SETTING_DELETE_ALL = 0x02;
    public static final byte SETTING_SET_TIME = 0x03;  //设置时间
    public static final byte SETTING_MIC_GAIN = 0x04;
    public static final byte SETTING_RESTART = 0x06;
    public static final byte SETTING_IC_CARD = 0x08;
    /**
     * Written in decimal unlike the others; both fit the byte range of -128 to 127.
     */
    public static final byte SETTING_TAKELADER_MOBILEMODE_OPEN = 113;
    public static final byte SETTING_TAKELADER_MOBILEMODE_CLOSE = 112;
    public static final int MIC_GAIN_MAX = 31;  //最大范围
    public static final int MIC_GAIN_MIN = 0;   //最小范围
}
