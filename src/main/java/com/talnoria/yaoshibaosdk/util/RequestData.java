/*
 * Thin wrapper over the SDK's shared GetData. It forwards token and key-cache updates, and
 * getKeysData copies the three key lists from the returned KeyDataBean into its fields.
 */
package com.talnoria.yaoshibaosdk.util;

import com.talnoria.yaoshibaosdk.bean.KeyDataBean;
import com.talnoria.yaoshibaosdk.bean.Kite_key;
import com.talnoria.yaoshibaosdk.bean.Owner_key;
import com.talnoria.yaoshibaosdk.bean.Visitor_key;
import com.talnoria.yaoshibaosdk.interfaces.OnGetTokenCallback;
import com.talnoria.yaoshibaosdk.interfaces.OnUpdateKeysDataCallback;

import java.util.List;

class RequestData {
    /**
     * owner 对应的key
     */
    List<Owner_key> ownerKeys;
    /**
     * visitor 对应的key
     */
    List<Visitor_key> visitorKeys;
    /**
     * kite  对应的key
     */
    List<Kite_key> kiteKeys;
    GetData getData;

    /**
     * The GetData reference is fetched once here and reused by every method.
     */
    RequestData() {
        getData = YaoShiBaoSDK.getGetDataObj();
    }

    public KeyDataBean getKeysData() {
        // The three lists stay null until this runs; keysData must not be null or the setter calls
        // below throw.
        KeyDataBean keysData = getData.getKeysData();
        setOwner_keys(keysData.getOwner_key());
        setVisitor_keys(keysData.getVisitor_key());
        setKit_keys(keysData.getKit_key());
        return keysData;
    }


    //更新钥匙数据缓存
    public void updateKeysDataCache(OnUpdateKeysDataCallback t) {
        // Only forwards to GetData with the SDK context; the key lists held here are not refreshed
        // until getKeysData is called again.
        getData.updateKeysData(YaoShiBaoSDK.getContext(), t);
    }

    //更新token
    public void updateToken(OnGetTokenCallback t) {
        getData.fetchToken(t);
    }

    void setOwner_keys(List<Owner_key> b) {
        this.ownerKeys = b;
    }

    void setVisitor_keys(List<Visitor_key> b) {
        this.visitorKeys = b;
    }

    void setKit_keys(List<Kite_key> b) {
        this.kiteKeys = b;
    }

}
