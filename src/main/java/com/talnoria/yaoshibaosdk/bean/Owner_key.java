/*
 * Plain data holder for an owner key, with its validity end, project and location fields and the
 * lifts it covers. toString renders every field, including the lifts list through each Lift's
 * toString.
 */
package com.talnoria.yaoshibaosdk.bean;

import java.util.List;

/**
 * @描述 业主钥匙.
 */

public class Owner_key {

    public int id;
    public int type;
    public long end_time;  //有效截止日期
    public String help_call;  //   值班电话
    public String project_name;   //项目名称
    public String build_num;  //楼栋名称
    public String unit_num;   //门牌号
    public String oneunit;  //独用单元
    public String floor_num;   //楼层
    public int setup;
    public int project_id;  //小区id
    public int visitor_grant;

    /**
     * May be null if never set; toString then prints null rather than failing.
     */
    public List<Lift> lifts; //电梯信息
    @Override
    public String toString() {
        return "{" +
                "id:" + id +
                ", type:" + type +
                ", end_time:" + end_time +
                ", help_call:" + help_call +
                ", project_name:" + project_name +
                ", build_num:" + build_num +
                ", unit_num:" + unit_num +
                ", oneunit:" + oneunit +
                ", floor_num:" + floor_num +
                ", setup:" + setup +
                ", project_id:" + project_id +
                ", visitor_grant:" + visitor_grant +
                ", lifts:" + lifts +
                '}';
    }
}
