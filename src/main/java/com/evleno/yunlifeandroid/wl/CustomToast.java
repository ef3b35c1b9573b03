/*
 * Wraps Toast.makeText with LENGTH_SHORT, so callers pass only a context and the text.
 */
package com.evleno.yunlifeandroid.wl;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message of the camera cloud screens.
 */
public class CustomToast {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
