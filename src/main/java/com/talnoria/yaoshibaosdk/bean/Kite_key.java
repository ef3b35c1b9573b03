/*
 * Plain data holder for one kite key. Its public fields are read and written directly, and
 * toString lists each field in declaration order.
 */
package com.talnoria.yaoshibaosdk.bean;

/**
 * @描述 风筝钥匙
 */

public class Kite_key {

    public String from_mobile;
    public String to_mobile;
    public String project_name;
    public String build_num;
    public String unit_num;
    public String oneunit;
    public String floor_num;
    public long end_time;
    public String help_call;
    public int id;

    @Override
    public String toString() {
        // Fields are concatenated as they are, so a null string prints as null instead of
        // throwing.
        return "{" +
                "from_mobile:" + from_mobile +
                ", to_mobile:" + to_mobile +
                ", project_name:" + project_name +
                ", build_num:" + build_num +
                ", unit_num:" + unit_num +
                ", oneunit:" + oneunit +
                ", floor_num:" + floor_num +
                ", end_time:" + end_time +
                ", help_call:" + help_call +
                ", id:" + id +
                '}';
    }
}
