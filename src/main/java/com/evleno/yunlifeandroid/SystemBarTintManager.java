/*
 * The constructor builds the tint view and attaches it once. The two setters then only change its
 * visibility and background, so an instance serves only the activity whose decor view received the
 * view.
 */
package com.evleno.yunlifeandroid;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Paints a colour behind a translucent status bar: a view of the status bar's height laid over
 * the top of the window's decor view, hidden until enabled.
 */
public class SystemBarTintManager {

	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		// The height comes from the platform's status_bar_height dimension. If that id is not
		// found, the view stays zero pixels tall and shows nothing even when enabled.
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		statusBarTintView = new View(activity);
		statusBarTintView.setLayoutParams(params);
		statusBarTintView.setVisibility(View.GONE);
		// Added as the decor view's last child, so it draws above the content along the top edge.
		decorView.addView(statusBarTintView);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}
}
