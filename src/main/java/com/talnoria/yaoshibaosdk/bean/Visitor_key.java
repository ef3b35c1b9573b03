/*
 * Plain data holder for a visitor key. It carries who granted it and to whom, its end time, its
 * location, its remaining uses and an enable flag, all public and printed by toString in
 * declaration order.
 */
package com.talnoria.yaoshibaosdk.bean;

/**
 * @描述 访客钥匙
 */

public class Visitor_key {
    public int id;
    public int type;
    public String from_mobile;
    public String to_mobile;
    public long end_time;
    public String help_call;
    public String project_name;
    public String build_num;
    public String unit_num;
    public String oneunit;
    public String floor_num;
    /**
     * Stored as a plain int; nothing in this class checks or changes it.
     */
    public int remain_times;
    public int project_id;
    public int enable;

    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", type:" + type +
                ", from_mobile:" + from_mobile +
                ", to_mobile:" + to_mobile +
                ", end_time:" + end_time +
                ", help_call:" + help_call +
                ", project_name:" + project_name +
                ", build_num:" + build_num +
                ", unit_num:" + unit_num +
                ", oneunit:" + oneunit +
                ", floor_num:" + floor_num +
                ", remain_times:" + remain_times +
                ", project_id:" + project_id +
                ", enable:" + enable +
                '}';
    }

}
