/*
 * Holds a settings request. ownerCode decides which devices BluetoothLeTool accepts, and the rest
 * comes from the owner key, the SDK time difference and a target or lift.
 */
package com.talnoria.yaoshibaosdk.util;

class BluetoothSettingData extends BleBean {
    public String ownerCode;
    public byte type;
    public long timeDiff;
    public Object target;
    public byte floorNo;
    public byte keyIndex;

    BluetoothSettingData(byte type, MyOwner_key key, Object target) {
        this.type = type;
        ownerCode = key.projectLicense;
        timeDiff = MySdk.getMySdk().getTimeDif();
        this.target = target;
    }

    BluetoothSettingData(MyOwner_key key, MyLift lift){
        type = 0x00;
        ownerCode = key.projectLicense;
        timeDiff = MySdk.getMySdk().getTimeDif();
        target = lift.license;
        // Byte.parseByte throws NumberFormatException unless lift.section is a decimal number from
        // -128 to 127.
        floorNo = Byte.parseByte(lift.section);
        keyIndex = (byte) (key.sectionSetting & 0xff);
    }

}
