/*
 * Plain data holder for one lift record. Every field is a String, including id, and toString
 * prints them in field order.
 */
package com.talnoria.yaoshibaosdk.bean;

/**
 * @描述 电梯信息实体类
 */

public class Lift {
    public String id;
    public String build_num;
    public String unit_num;
    public String lift_num;

    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", build_num:" + build_num +
                ", unit_num:" + unit_num +
                ", lift_num:" + lift_num +
                '}';
    }
}
