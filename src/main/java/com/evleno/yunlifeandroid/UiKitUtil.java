/*
 * Static helpers that show a short or long toast from a string resource or from text, and show
 * nothing for null or empty text.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class UiKitUtil {

    public static void showShortToast(Context context, int textId) {
        // Resolves the resource and hands it to the text overload, so the empty-text check applies
        // here as well.
        showShortToast(context, context.getString(textId));
    }

    public static void showShortToast(Context ctx, CharSequence text) {
        if (!TextUtils.isEmpty(text)) Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, int textId) {
        showLongToast(context, context.getString(textId));
    }

    public static void showLongToast(Context ctx, CharSequence text) {
        if (!TextUtils.isEmpty(text)) Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }
}
