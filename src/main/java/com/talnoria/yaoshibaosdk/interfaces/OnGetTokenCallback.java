/*
 * Callback that receives a Code for the outcome of a token request.
 */
package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 获取TOKEN回调
 */

public interface OnGetTokenCallback {
    void onGetTokenCallback(Code code);
}
