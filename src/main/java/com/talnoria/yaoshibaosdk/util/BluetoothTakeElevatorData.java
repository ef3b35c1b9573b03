/*
 * Holds an elevator-ride request built from an owner or visitor key. BluetoothLeTool matches
 * devices on code, key and index.
 */
package com.talnoria.yaoshibaosdk.util;

class BluetoothTakeElevatorData extends BleBean {
    public String code;
    public String info;
    public String key;
    public long timeDiff;
    public byte index;

    public BluetoothTakeElevatorData(MyOwner_key ownerKey) {
        code = ownerKey.projectLicense;
        info = ownerKey.floorStation;
        key = ownerKey.license;
        timeDiff = MySdk.getMySdk().getTimeDif();
        // The byte cast keeps only the low 8 bits, so a type of 356 becomes 100.
        index = (byte) ownerKey.type;
    }

    public BluetoothTakeElevatorData(MyVisitor_key visitorKey) {
        code = visitorKey.projectLicense;
        info = visitorKey.floorStation;
        key = visitorKey.license;
        timeDiff = MySdk.getMySdk().getTimeDif();
        index = (byte) visitorKey.type;
    }
}
