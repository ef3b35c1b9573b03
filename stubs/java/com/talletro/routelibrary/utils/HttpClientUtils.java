// Stand-in for the route library's HttpClientUtils (not in the tree).
package com.talletro.routelibrary.utils;

import android.os.Build;

public class HttpClientUtils {
	/** AsyncTask.executeOnExecutor exists from API 11. */
	public static boolean isExecutorSupported() {
		return Build.VERSION.SDK_INT >= 11;
	}
}
