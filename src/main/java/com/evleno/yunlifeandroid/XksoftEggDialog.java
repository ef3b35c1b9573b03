package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/**
 * Tells the user a gold egg is waiting: the positive button goes to it, the negative one closes.
 */
public class XksoftEggDialog {
	private Context context;
	private Dialog dialog;
	private Button btnOk, btnClose;

	public XksoftEggDialog(Context context) {
		this.context = context;
	}

	public XksoftEggDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_eggdialog, null);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		setNegativeButton(null);
		return this;
	}

	public XksoftEggDialog setPositiveButton(final View.OnClickListener listener) {
		btnOk.setOnClickListener(new View.OnClickListener() {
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

	public XksoftEggDialog setNegativeButton(final View.OnClickListener listener) {
		btnClose.setOnClickListener(new View.OnClickListener() {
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
