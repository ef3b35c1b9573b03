package com.talnoria.yaoshibaosdk.interfaces;

import com.talnoria.yaoshibaosdk.bean.Kite_key;
import com.talnoria.yaoshibaosdk.bean.Owner_key;

/**
 * @描述 授权
 */

public interface Grant {

    /**
     * 创建新的钥匙
     *
     * @param key      业主钥匙
     * @param endtime  有效截止日期
     * @param callback 回调
     */
    void grant(Owner_key key, long endtime, OnGrantCallback callback);

    /**
     * @param key      风筝钥匙
     * @param callback 回调
     */
    void grantCancel(Kite_key key, OnGrantCallback callback);
}
