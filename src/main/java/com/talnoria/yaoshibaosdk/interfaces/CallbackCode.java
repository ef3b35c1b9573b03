/*
 * Shared result codes for the SDK's callbacks. Each int constant has a Code object that carries
 * the same number and a message, and callback interfaces such as OnChangeCallback and
 * OnGetTokenCallback receive those Code objects.
 */
package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 接口回调code
 */

public interface CallbackCode {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * that callers can compare or switch on.
     */
    int CODE_APP_ERROR = -6;
    int CODE_DEVICE_ERROR = -5;
    int CODE_FAIL = -1;
    int CODE_GRANT_KEY_NO_AUTHORITY = -20;
    int CODE_GRANT_KEY_OVER_AUTHORITY = -21;
    int CODE_GRANT_KEY_TYPE_ERROR = -22;
    int CODE_GRANT_NO_SELF = -23;
    int CODE_GRANT_TO_PHONE_ERROR = -24;
    int CODE_NO_PHONE = -3;
    int CODE_NO_WIFI_PERMISSION = -9;
    int CODE_REPLACE_NEED_NOT = -15;
    /**
     * At 11, this is the only positive code besides CODE_SUCCESS (1). Its message marks an
     * intermediate step of a phone change, not a final result.
     */
    int CODE_REPLACE_NEW_DEVICE_RECEIVE_OLD = 11;
    int CODE_REPLACE_OLD_DEVICE_ERROR = -11;
    int CODE_SUCCESS = 1;
    /**
     * Zero does not mean plain success: its message says the request went through but the returned
     * data was wrong.
     */
    int CODE_SUCCESS_NODATA = 0;
    int CODE_TOKEN_ERROR = -2;

    /**
     * At -100, it sits apart from the other codes as the catch-all unknown result.
     */
    int CODE_UNKNOW = -100;

    /**
     * Each Code is built from the matching int above, so changing a number there keeps the object
     * in step. Every int constant here has exactly one such Code.
     */
    public static final Code NO_PHONE = new Code(CODE_NO_PHONE, "没有设置本机号码");
    public static final Code SUCCESS = new Code(CODE_SUCCESS, "网络访问成功，返回数据 ");
    public static final Code SUCCESS_NODATA = new Code(CODE_SUCCESS_NODATA, " 网络访问成功，返回数据错误");
    public static final Code FAIL = new Code(CODE_FAIL, "网络访问失败 ");
    public static final Code TOKEN_ERROR = new Code(CODE_TOKEN_ERROR, "token错误");
    public static final Code DEVICE_ERROR = new Code(CODE_DEVICE_ERROR, "设备错误，需要换机");
    public static final Code APP_ERROR = new Code(CODE_APP_ERROR, "app错误，没有sdk使用权限");
    public static final Code GRANT_KEY_NO_AUTHORITY = new Code(CODE_GRANT_KEY_NO_AUTHORITY, "没有钥匙授权权限");
    public static final Code GRANT_KEY_OVER_AUTHORITY = new Code(CODE_GRANT_KEY_OVER_AUTHORITY, " 超过每日最大授权次数");
    public static final Code GRANT_KEY_TYPE_ERROR = new Code(CODE_GRANT_KEY_TYPE_ERROR, "钥匙类型错误(不是业主钥匙)");
    public static final Code GRANT_NO_SELF = new Code(CODE_GRANT_NO_SELF, "不能授权给自己 ");
    public static final Code GRANT_TO_PHONE_ERROR = new Code(CODE_GRANT_TO_PHONE_ERROR, "授权手机号格式错误");
    public static final Code NO_WIFI_PERMISSION = new Code(CODE_NO_WIFI_PERMISSION, "没有打开WIFI的权限");
    public static final Code REPLACE_OLD_DEVICE_ERROR = new Code(CODE_REPLACE_OLD_DEVICE_ERROR, "旧设备码错误");
    public static final Code REPLACE_NEW_DEVICE_RECEIVE_OLD = new Code(CODE_REPLACE_NEW_DEVICE_RECEIVE_OLD, "新设备成功接收到旧设备的ID，下一步是进行网络请求验证旧设备");
    public static final Code REPLACE_NEED_NOT = new Code(CODE_REPLACE_NEED_NOT, "该设备不需要换机");
    public static final Code UNKNOW = new Code(CODE_UNKNOW, "未知错误");
}
