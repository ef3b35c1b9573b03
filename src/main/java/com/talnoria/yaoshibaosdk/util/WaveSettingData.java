/*
 * Carries a settings command sent by sound: a command type, the owner's project license, a license
 * value, the time difference from MySdk and two section bytes.
 */
package com.talnoria.yaoshibaosdk.util;

/**
 * 通过声波发送的设置数据 模型
 */
class WaveSettingData extends WaveBean {
    public byte type;
    public String projectLicense;
    public Object license;
    public long timeDif;
    public byte ownerSection = 0;
    public byte liftSection = 0;
    public String prefix = "c";

    WaveSettingData(byte type, MyOwner_key ownerKey, MyLift lift) {
        this.type = type;//设置
        this.projectLicense = ownerKey.projectLicense;;//对象工程执照
        this.license = lift == null ? null : lift.license;//电梯执照
        this.timeDif = MySdk.getMySdk().getTimeDif();//时间差
        this.ownerSection = (byte) ownerKey.sectionSetting;//业主未段
        // section must parse as a decimal in byte range, e.g. "3" gives 3; any other text makes
        // parseByte throw.
        this.liftSection = lift == null ? 0 : Byte.parseByte(lift.section);//电梯未段
    }

    /**
     * Stores license as given and leaves both section bytes at 0.
     */
    WaveSettingData(byte type, MyOwner_key ownerKey, Object license) {
        this.type = type;
        this.projectLicense = ownerKey.projectLicense;;
        this.license = license;
        this.timeDif = MySdk.getMySdk().getTimeDif();
    }
}
