package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 发射回调
 */

public interface OnShootCallback {
    /**
     * 发射回调
     */
    void onShootCallback(Code code);
}
