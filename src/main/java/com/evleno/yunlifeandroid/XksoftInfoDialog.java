package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * A notice whose whole text is its layout (view_doorinfodialog, view_tkinfodialog); its one
 * button, btnClose, runs the listener, if any, and closes it. Call builder first.
 */
public class XksoftInfoDialog {

	private Context context;
	private int layout;
	private Dialog dialog;
	private View dialogView;

	public XksoftInfoDialog(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	public XksoftInfoDialog builder() {
		dialogView = LayoutInflater.from(context).inflate(layout, null);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(dialogView);
		return this;
	}

	public XksoftInfoDialog setNegativeButton(final OnClickListener listener) {
		Button button = (Button) dialogView.findViewById(R.id.btnClose);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
}
