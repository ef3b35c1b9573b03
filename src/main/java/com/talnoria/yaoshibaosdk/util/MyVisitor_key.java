/*
 * Gson-mapped record of one visitor key entry. Each field takes its value from the JSON key named
 * in its SerializedName annotation, so renaming a field is harmless but changing an annotation
 * string breaks parsing. Keys absent from the JSON leave Java defaults: 0 for numbers and null for
 * strings. toString prints every field under its JSON key name.
 */
package com.talnoria.yaoshibaosdk.util;

import com.google.gson.annotations.SerializedName;

class MyVisitor_key {
    @SerializedName("id")
    int recordId;

    @SerializedName("type")
    int type;

    @SerializedName("from_mobile")
    String fromMobile;

    @SerializedName("to_mobile")
    String toMobile;

    /**
     * Kept as a long, so Gson accepts values beyond the int range here; if the key is absent it
     * stays 0.
     */
    @SerializedName("end_time")
    long endTime;

    @SerializedName("help_call")
    String helpCall;


    @SerializedName("project_name")
    String projectName;

    @SerializedName("build_num")
    String buildNum;
    @SerializedName("unit_num")
    String unitNum;
    /**
     * 单元
     */
    @SerializedName("oneunit")
    String oneUnit;
    /**
     * 楼层
     */
    @SerializedName("floor_num")
    String floorNum;

    @SerializedName("remain_times")
    int remainTimes;

    @SerializedName("project_id")
    int projectId;

    @SerializedName("license")
    String license;

    @SerializedName("project_license")
    String projectLicense;

    @SerializedName("floor_station")
    String floorStation;

    @SerializedName("enable")
    int enable;
    @Override
    public String toString() {
        // The output is not valid JSON: strings are unquoted and null fields print as the word
        // null, for example from_mobile=null.
        return "{" +
                "id=" + recordId +
                ", type=" + type +
                ", from_mobile=" + fromMobile +
                ", to_mobile=" + toMobile +
                ", end_time=" + endTime +
                ", help_call=" + helpCall +
                ", project_name=" + projectName +
                ", build_num=" + buildNum +
                ", unit_num=" + unitNum +
                ", oneunit=" + oneUnit +
                ", floor_num=" + floorNum +
                ", remain_times=" + remainTimes +
                ", project_id=" + projectId +
                ", license=" + license +
                ", project_license=" + projectLicense +
                ", floor_station=" + floorStation +
                ", enable=" + enable + "}";

    }
}
