/*
 * builder inflates the chosen layout, wraps it in a Dialog styled XksoftAlertDialogStyle and keeps
 * the view. setTitle, setMsg and the button setters find their views in it by id, fill them and
 * make them visible, and each returns this so calls can be chained. The default layout is
 * view_alertdialog; subclasses pass their own to the second constructor.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a message and up to three buttons, each hidden until set.
 * A layout passed to the constructor holds the same views (lLayout_bg, txt_title, txt_msg,
 * btnOk, btnClose, and btnCancel where setCancelButton is used) besides its own, which callers
 * find through getDialogView(). Call builder first; it makes the dialog the others use. A
 * button runs its listener, if any, and then closes the dialog.
 */
public class XksoftAlertDialog {

	private Context context;
	/**
	 * Read once in the constructor and used by builder to size the dialog.
	 */
	private Display display;
	private Dialog dialog;
	private View dialogView;
	/**
	 * The layout resource builder inflates; the two-argument constructor replaces it.
	 */
	private int theme = R.layout.view_alertdialog;

	public XksoftAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	public XksoftAlertDialog(Context context, int theme) {
		this(context);
		this.theme = theme;
	}

	public XksoftAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(theme, null);
		LinearLayout layoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);

		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		dialogView = view;

		// 对话框宽度为屏幕宽度的85%
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// At 1080 pixels wide the background gets (int)(1080 * 0.85) = 918 pixels; its height
		// follows the content.
		layoutBg.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (displayMetrics.widthPixels * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public XksoftAlertDialog setTitle(String title) {
		return setText(R.id.txt_title, title);
	}

	public XksoftAlertDialog setMsg(String msg) {
		return setText(R.id.txt_msg, msg);
	}

	public XksoftAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public XksoftAlertDialog setPositiveButton(String text, OnClickListener listener) {
		return setButton(R.id.btnOk, text, listener);
	}

	public XksoftAlertDialog setNegativeButton(String text, OnClickListener listener) {
		return setButton(R.id.btnClose, text, listener);
	}

	public XksoftAlertDialog setCancelButton(String text, OnClickListener listener) {
		return setButton(R.id.btnCancel, text, listener);
	}

	private XksoftAlertDialog setText(int id, String text) {
		TextView textView = (TextView) dialogView.findViewById(id);
		textView.setText(text);
		// Making the view visible is what reveals a part the layout hides; calling again just
		// replaces the text.
		textView.setVisibility(View.VISIBLE);
		return this;
	}

	private XksoftAlertDialog setButton(int id, String text, final OnClickListener listener) {
		Button button = (Button) dialogView.findViewById(id);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// Each call replaces any earlier listener on that button.
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed: the button then only closes the dialog, which is how
				// the Egg and Spbz builders use it.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Null until builder has run.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public View getDialogView() {
		return dialogView;
	}
}
