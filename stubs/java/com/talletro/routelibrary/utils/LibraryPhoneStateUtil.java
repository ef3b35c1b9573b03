// Stand-in for the route library's LibraryPhoneStateUtil (not in the tree): the phone's network state.
package com.talletro.routelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LibraryPhoneStateUtil {
	public static boolean isWifiConnect(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean hasInternet(Context context) {
		NetworkInfo info = active(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo active(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
