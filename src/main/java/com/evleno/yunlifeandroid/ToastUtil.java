/*
 * Shows a short toast with the given message in the given context.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast统一管理类 
 */
public class ToastUtil {
 
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
