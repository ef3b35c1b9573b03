package com.talnoria.yaoshibaosdk.interfaces;

/**
 * @描述 钥匙授权
 */

public interface IKeyGrant {

    /**
     * 钥匙授权
     * @param Keys_id 钥匙id
     */
    public boolean keyGrant(int Keys_id);
}
