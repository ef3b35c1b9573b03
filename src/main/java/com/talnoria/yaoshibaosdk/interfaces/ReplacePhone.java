package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 换手机
 */

public interface ReplacePhone {
    /**
     * 旧手机调用
     */
    void replaceForOld(OnShootCallback callback);

    /**
     * 新手机调用
     */
    void replaceForNew();

}
