// Stand-in for the camera SDK's LocalInfo (not served by any registry): the SDK's local state (access token, hardware code, stream flow counters).
package com.videogo.util;

import android.os.Build;

public class LocalInfo {
	private static final LocalInfo INSTANCE = new LocalInfo();

	private String accessToken;
	private String date = "00000000";
	private long totleFlow;
	private long curFlow;
	private long monthFlow;
	private long todayFlow;

	public static LocalInfo getInstance() {
		return INSTANCE;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getHardwareCode() {
		return MD5Util.getMD5String(Build.FINGERPRINT);
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTotleFlow() {
		return totleFlow;
	}

	public void setTotleFlow(long totleFlow) {
		this.totleFlow = totleFlow;
	}

	public void setCurFlow(long curFlow) {
		this.curFlow = curFlow;
	}

	public long getMonthFlow() {
		return monthFlow;
	}

	public void setMonthFlow(long monthFlow) {
		this.monthFlow = monthFlow;
	}

	public long getTodayFlow() {
		return todayFlow;
	}

	public void setTodayFlow(long todayFlow) {
		this.todayFlow = todayFlow;
	}
}
