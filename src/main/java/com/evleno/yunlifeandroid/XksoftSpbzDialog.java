/*
 * builder sets the title and shows the cancel button, which is the layout's btnClose, with no
 * listener, so it always just closes. OK's listener runs before dismissal.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.view.View.OnClickListener;
import android.widget.EditText;

/**
 * Asks for a note (view_spbzdialog, title given by the caller); OK hands it on through getSpbz().
 */
public class XksoftSpbzDialog extends XksoftAlertDialog {

	public XksoftSpbzDialog(Context context) {
		super(context, R.layout.view_spbzdialog);
	}

	public XksoftSpbzDialog builder(String title) {
		super.builder();
		setTitle(title);
		setCancelButton(null);
		return this;
	}

	public XksoftSpbzDialog setOkButton(OnClickListener listener) {
		setPositiveButton("确定", listener);
		return this;
	}

	public XksoftSpbzDialog setCancelButton(OnClickListener listener) {
		setNegativeButton("取消", listener);
		return this;
	}

	public String getSpbz() {
		// Reads the field at call time, so it returns whatever text is there; it is empty if
		// nothing was typed.
		return ((EditText) getDialogView().findViewById(R.id.editTextBz)).getText().toString();
	}
}
