// Stand-in for the camera SDK's LogUtil (not served by any registry): logs through android.util.Log.
package com.videogo.util;

import android.util.Log;

public class LogUtil {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void infoLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debugLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void errorLog(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void warnLog(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void verboseLog(String tag, String msg) {
		Log.v(tag, msg);
	}
}
