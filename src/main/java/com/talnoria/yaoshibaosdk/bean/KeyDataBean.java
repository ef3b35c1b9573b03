/*
 * Holds the three key lists from a server response: owner, visitor and kite keys. Each list is
 * filled by Gson and then read or replaced through plain getters and setters.
 */
package com.talnoria.yaoshibaosdk.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @描述 服务器返回的数据实体.
 */

public class KeyDataBean {
    @SerializedName("owner_keys")
    private List<Owner_key> ownerKeys;

    @SerializedName("visitor_keys")
    private List<Visitor_key> visitorKeys;

    @SerializedName("kite_keys")
    private List<Kite_key> kiteKeys;

    public List<Owner_key> getOwner_key() {
        return ownerKeys;
    }

    public List<Visitor_key> getVisitor_key() {
        return visitorKeys;
    }

    public List<Kite_key> getKit_key() {
        return kiteKeys;
    }

    public void setOwner_key(List<Owner_key> owner_key) {
        this.ownerKeys = owner_key;
    }

    public void setVisitor_key(List<Visitor_key> visitor_key) {
        this.visitorKeys = visitor_key;
    }

    public void setKit_key(List<Kite_key> kit_key) {
        this.kiteKeys = kit_key;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string from each list's own toString, so a null list prints as null.
        return "{" +
                "owner_keys:" + ownerKeys +
                ", visitor_keys:" + visitorKeys +
                ", kite_keys:" + kiteKeys +
                '}';
    }
}
