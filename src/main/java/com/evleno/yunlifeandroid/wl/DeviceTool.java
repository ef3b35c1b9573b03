/*
 * Maps gateway device type codes, two-character strings such as "03" or "A5", to a default name,
 * an alarm or sensor flag, the value that switches the device, and an on/off reading of the data
 * it reports. Every lookup is static, over a name table filled once in the static block and two
 * comma-delimited type lists. Nothing has to be set up first, so calling initProperties is
 * optional.
 */
package com.evleno.yunlifeandroid.wl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app knows of each gateway device type: its default name, whether it is an alarm or a
 * sensor, and the control data that switches it (the same values SetTaskActivity sends).
 */
public class DeviceTool {
	/**
	 * Type code to default name; its key set is also the list of types isNoCtrlDevByType treats as
	 * known.
	 */
	private static final Map<String, String> NAMES = new HashMap<String, String>();
	/**
	 * Each code is wrapped in commas so that a lookup of type "1" cannot match inside "01"; a new
	 * code must keep a comma on both sides.
	 */
	private static final String ALARM_TYPES = ",01,02,03,04,06,07,09,43,A5,";
	private static final String SENSOR_TYPES = ",17,19,";

	static {
		// Pairs of code and name, read two at a time by the loop below, so the array must keep an
		// even length.
		String[] table = { "01", "声光报警器", "02", "红外探测器", "03", "门磁", "04", "紧急按钮", "06", "水浸探测器",
				"07", "烟雾探测器", "09", "燃气探测器", "12", "调光开关", "16", "插座", "17", "温湿度传感器", "19",
				"光照传感器", "22", "红外转发器", "25", "机械手", "32", "场景开关", "33", "场景开关", "34", "场景开关",
				"36", "场景开关", "37", "场景开关", "43", "烟雾探测器", "50", "插座", "51", "双路插座", "53", "三路插座",
				"61", "开关", "62", "双路开关", "63", "三路开关", "65", "窗帘", "70", "门锁", "77", "移动插座", "80",
				"窗帘", "90", "电灯", "A5", "红外探测器", "A6", "可视门铃" };
		for (int i = 0; i < table.length; i += 2)
			NAMES.put(table[i], table[i + 1]);
	}

	/** The table is built in; nothing is read from the context. */
	public static void initProperties(Context context) {
	}

	/** A type the app has no screen for. */
	public static boolean isNoCtrlDevByType(String type) {
		// A null type also counts as having no screen, because the map holds no null key.
		return !NAMES.containsKey(type);
	}

	public static boolean isAlarmDevByType(String type) {
		return type != null && ALARM_TYPES.contains("," + type + ",");
	}

	public static boolean isSensorDevByType(String type) {
		return type != null && SENSOR_TYPES.contains("," + type + ",");
	}

	public static String getDevDefaultNameByType(String type) {
		String name = NAMES.get(type);
		return name == null ? "设备" + type : name;
	}

	/** True when epData reports the device on (open, lit, unlocked). */
	public static boolean getSendCtrlStatusByByTypeAndData(String epData, String type, String epStatus,
			boolean reported) {
		// Empty or missing data reads as off for every type.
		if (epData == null || epData.length() == 0)
			return false;
		// For curtain and arm types, "2" or "02" is on, the same value ctrlData sends to open
		// them.
		if ("65".equals(type) || "25".equals(type))
			return epData.equals("2") || epData.equals("02");
		if ("70".equals(type))
			return epData.equals("1");
		// Reads the second byte, so "1101" gives "01", which is on.
		if ("77".equals(type))
			return epData.length() >= 4 && epData.substring(2, 4).equals("01");
		// Any second byte other than "00" is on; for example, "0150" gives "50".
		if ("80".equals(type))
			return epData.length() >= 4 && !epData.substring(2, 4).equals("00");
		// Strips the light's prefix before the all-zero test: "D255" becomes "255" (on) and "D000"
		// becomes "000" (off), while data starting with "09" keeps only its last two characters.
		if ("90".equals(type))
			epData = epData.startsWith("09") ? epData.substring(epData.length() - 2) : epData.replaceFirst("^(D|44)", "");
		// Every other type is on unless its data is all zeros, so "0" and "00" are off and "1" or
		// "10" are on.
		return !epData.matches("0*");
	}

	/** A state as words, e.g. for an alarm record. */
	public static String getDevDataText(String epType, String epData, String epStatus) {
		if (isAlarmDevByType(epType)) {
			// Among alarm types, only a siren with data "02" is a fire; otherwise missing or
			// all-zero data is normal and anything else is an alarm.
			if ("01".equals(epType) && "02".equals(epData))
				return "火警";
			return epData == null || epData.matches("0*") ? "正常" : "报警";
		}
		if ("17".equals(epType) && epData != null && epData.contains(",")) {
			// Temperature-humidity data comes as "temperature,humidity", for example "25,60".
			String[] values = epData.split(",");
			return "温度:" + values[0] + "℃  |  湿度:" + values[1] + "%RH";
		}
		if ("19".equals(epType))
			return "光强:" + epData + "LUX";
		// All remaining types fall back to the on/off reading above.
		return getSendCtrlStatusByByTypeAndData(epData, epType, epStatus, true) ? "开" : "关";
	}

	public static String getOpenCtrlData(String type) {
		return ctrlData(type, true);
	}

	public static String getCloseCtrlData(String type) {
		return ctrlData(type, false);
	}

	/** Stops a moving curtain or robot arm. */
	public static String getStopOrDelayCtrlData(String type) {
		// The same value is returned for every type.
		return "1";
	}

	/**
	 * Open and close values per type; any type not listed, including null, gets "1" and "0".
	 */
	private static String ctrlData(String type, boolean on) {
		if ("90".equals(type))
			return on ? "D255" : "D000";
		if ("12".equals(type))
			return on ? "100" : "0";
		if ("77".equals(type))
			return on ? "11" : "10";
		if ("65".equals(type) || "25".equals(type))
			return on ? "2" : "3";
		if ("80".equals(type))
			return on ? "0100" : "0000";
		return on ? "1" : "0";
	}
}
