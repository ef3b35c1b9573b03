/*
 * Captures the instant once, at construction, so both methods of one instance describe the same
 * moment; each call formats it in the device's default time zone.
 */
package com.evleno.yunlifeandroid;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time of its making as text: getDate() "yyyy-MM-dd" (stored and compared with the day's
 * date), getDateTime() "yyyy-MM-dd HH:mm:ss" (parsed back with that pattern, stored as rq).
 */
public class JspCalendar {

	private Date now = new Date();

	public String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(now);
	}

	public String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
	}
}
