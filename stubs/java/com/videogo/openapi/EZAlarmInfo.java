// Stand-in for the camera SDK's EZAlarmInfo (not served by any registry): an alarm a device raised.
package com.videogo.openapi;

public class EZAlarmInfo {
	private final String alarmId;
	private final String alarmName;
	private final String alarmStartTime;
	private final int alarmType;

	public EZAlarmInfo(String alarmId, String alarmName, String alarmStartTime, int alarmType) {
		this.alarmId = alarmId;
		this.alarmName = alarmName;
		this.alarmStartTime = alarmStartTime;
		this.alarmType = alarmType;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getAlarmName() {
		return alarmName;
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public String getAlarmStartTime() {
		return alarmStartTime;
	}

	public int getAlarmType() {
		return alarmType;
	}
}
