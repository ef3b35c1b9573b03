/*
 * Takes one Calendar at construction, so every getter reads the same instant however late it is
 * called. The int getters return raw fields and the String ones convert them.
 */
package com.evleno.yunlifeandroid;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The time of its making, whole or by field. Month and day are unpadded text (callers pad them
 * to two digits); the month counts from 1. getDayOfWeek() is one digit, Sunday 0 to Saturday 6.
 */
public class XkCalendar {

	private Calendar now = Calendar.getInstance();

	public String getDateTime() {
		// HH is the 24-hour clock, so 3 pm gives "15", in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime());
	}

	public int getYear() {
		return now.get(Calendar.YEAR);
	}

	public String getMonth() {
		// Calendar.MONTH counts January as 0, hence the +1: March gives "3".
		return Integer.toString(now.get(Calendar.MONTH) + 1);
	}

	public String getDay() {
		return Integer.toString(now.get(Calendar.DAY_OF_MONTH));
	}

	public int getHour() {
		return now.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return now.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return now.get(Calendar.SECOND);
	}

	public int getDayOfWeek() {
		return now.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
