/*
 * Callback that receives a Code for the outcome of a phone change.
 */
package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 换手机回调
 */

public interface OnChangeCallback {

    void onChangeCallback(Code code);
}
