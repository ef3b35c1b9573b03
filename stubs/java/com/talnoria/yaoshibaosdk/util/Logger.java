// Stand-in for the elevator-key SDK's Logger (com.talnoria.yaoshibaosdk, not served by any registry).
package com.talnoria.yaoshibaosdk.util;

import android.util.Log;

class Logger {

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void logMessage(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void logValue(String tag, String msg) {
		Log.d(tag, msg);
	}
}
