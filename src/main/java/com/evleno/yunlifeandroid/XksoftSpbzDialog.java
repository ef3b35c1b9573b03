package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for a note (title given by the caller); OK hands it on through getSpbz().
 */
public class XksoftSpbzDialog {
	private Context context;
	private Dialog dialog;
	private EditText editBz;
	private Button btnOk, btnClose;

	public XksoftSpbzDialog(Context context) {
		this.context = context;
	}

	public XksoftSpbzDialog builder(String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_spbzdialog, null);
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		editBz = (EditText) view.findViewById(R.id.editTextBz);
		btnOk = (Button) view.findViewById(R.id.btnOk);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		setCancelButton(null);
		return this;
	}

	public XksoftSpbzDialog setOkButton(final View.OnClickListener listener) {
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

	public XksoftSpbzDialog setCancelButton(final View.OnClickListener listener) {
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

	public String getSpbz() {
		return editBz.getText().toString();
	}

	public void show() {
		dialog.show();
	}
}
