package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * The open-door red packet notice (view_bagdialog): the positive button opens the packet, the
 * negative one closes the notice. Call builder first. A button runs its listener, if any, and
 * then closes the dialog.
 */
public class XksoftBagDialog {

	private Context context;
	private Dialog dialog;
	private View dialogView;

	public XksoftBagDialog(Context context) {
		this.context = context;
	}

	public XksoftBagDialog builder() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.view_bagdialog, null);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(dialogView);
		return this;
	}

	public XksoftBagDialog setPositiveButton(OnClickListener listener) {
		return setButton(R.id.btnOk, listener);
	}

	public XksoftBagDialog setNegativeButton(OnClickListener listener) {
		return setButton(R.id.btnClose, listener);
	}

	private XksoftBagDialog setButton(int id, final OnClickListener listener) {
		Button button = (Button) dialogView.findViewById(id);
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
