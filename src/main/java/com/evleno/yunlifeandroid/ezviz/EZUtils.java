/*
 * Maps three known alarm type codes to names; any other code, for example 10001, yields
 * "报警(10001)".
 */
package com.evleno.yunlifeandroid.ezviz;

/**
 * Names of the camera cloud's alarm types for the alarm lists.
 */
public class EZUtils {
	public static String getAlarmMc(int alarmType) {
		switch (alarmType) {
		case 10000:
			return "人体感应报警";
		case 10002:
			return "移动侦测报警";
		case 10005:
			return "门磁报警";
		default:
			return "报警(" + alarmType + ")";
		}
	}
}
