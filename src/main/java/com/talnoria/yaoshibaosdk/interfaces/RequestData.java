package com.talnoria.yaoshibaosdk.interfaces;

import android.content.Context;

import com.talnoria.yaoshibaosdk.bean.KeyDataBean;

/**
 * @描述 发起请求
 */

public interface RequestData {

    /**
     * 获取token
     */
    void getToken(OnGetTokenCallback callback);


    /**
     * 更新钥匙数据
     * @param context 上下文
     * @param callback 更新结果回调
     */
    void updateKeysDataCache(Context context, OnUpdateKeysDataCallback callback);

    /**
     * 获取钥匙数据
     */
    KeyDataBean getKeysData();
}
