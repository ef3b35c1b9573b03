/*
 * Holds a ride command sent by sound, built from either an owner key or a visitor key: a type
 * byte, a floor code, a license and the time difference from MySdk.
 */
package com.talnoria.yaoshibaosdk.util;

/**
 * 用于发送声波数据
 */
class WaveTakeElevatorData extends WaveBean {
    public byte type;
    public String code;
    public String license;
    public long timeDif;

    WaveTakeElevatorData(byte type, MyOwner_key ownerKey) {
        this.type = type;
        // An empty floor station is sent as "0".
        this.code = ownerKey.floorStation.equals("") ? "0" : ownerKey.floorStation;
        this.license = ownerKey.license;
        this.timeDif = MySdk.getMySdk().getTimeDif();
    }

    WaveTakeElevatorData(byte type, MyVisitor_key visitorKey) {
        this.type = type;
        this.code = visitorKey.floorStation;
        // Visitor keys supply projectLicense where owner keys supply license.
        this.license = visitorKey.projectLicense;
        this.timeDif = MySdk.getMySdk().getTimeDif();
    }
}
