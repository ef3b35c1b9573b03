/*
 * Exposes key lists held in fields inherited from RequestData. The three overrides only delegate
 * to RequestData.
 */
package com.talnoria.yaoshibaosdk.util;

import com.talnoria.yaoshibaosdk.bean.KeyDataBean;
import com.talnoria.yaoshibaosdk.bean.Kite_key;
import com.talnoria.yaoshibaosdk.bean.Owner_key;
import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.OnGetTokenCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnUpdateKeysDataCallback;

import java.util.List;

public class CacheRequest extends RequestData {

    CacheRequest() {
        super();
    }

    /**
     * Calls getKeysData on every call before returning the inherited field. getKit_keys does the
     * same.
     */
    public List<Owner_key> getOwner_keys() {
        getKeysData();
        return ownerKeys;
    }

    public List<Visitor_key> getVisitor_keys() {
        // Unlike the other two list getters, this one calls getKeysData only while visitorKeys is
        // still null. After that it returns the existing list without calling it again.
        if (visitorKeys == null) {
            getKeysData();
        }
        return visitorKeys;
    }

    public List<Kite_key> getKit_keys() {
        getKeysData();
        return kiteKeys;
    }

    @Override
    public KeyDataBean getKeysData() {
        return super.getKeysData();
    }

    @Override
    public void updateKeysDataCache(OnUpdateKeysDataCallback onUpdateKeysDataCache) {
        super.updateKeysDataCache(onUpdateKeysDataCache);
    }

    @Override
    public void updateToken(OnGetTokenCallback onGetTokenCallback) {
        super.updateToken(onGetTokenCallback);
    }
}
