// Stand-in for the route library's LibraryLoger (not in the tree): its log, off until switched on.
package com.talletro.routelibrary.utils;

import android.util.Log;

public class LibraryLoger {
	private static final String TAG = "RouteLibrary";
	private static boolean loger;

	public static void setLoger(boolean on) {
		loger = on;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (loger)
			Log.d(tag, msg);
	}

	public static void e(String msg) {
		if (loger)
			Log.e(TAG, String.valueOf(msg));
	}
}
