package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 授权回调
 */

public interface OnGrantCallback {
    /**
     * 授权回调
     */
    void onGrantCallback(Code code);
}
