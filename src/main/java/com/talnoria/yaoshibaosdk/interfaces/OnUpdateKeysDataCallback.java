package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 更新钥匙数据回调接口
 */

public interface OnUpdateKeysDataCallback {
    /**
     * 更新钥匙数据回调
     */
    void onUpdateKeysDataCallback(Code code);
}
