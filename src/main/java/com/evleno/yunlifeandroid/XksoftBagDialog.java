/*
 * Passes view_bagdialog to the alert dialog and fixes the two button labels, so callers supply
 * only the listeners.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.view.View.OnClickListener;

/**
 * The open-door red packet notice (view_bagdialog): the positive button opens the packet, the
 * negative one closes the notice. Call builder first.
 */
public class XksoftBagDialog extends XksoftAlertDialog {

	public XksoftBagDialog(Context context) {
		super(context, R.layout.view_bagdialog);
	}

	/**
	 * Overridden only to narrow the return type, so chained calls keep the Bag setters.
	 */
	@Override
	public XksoftBagDialog builder() {
		super.builder();
		return this;
	}

	public XksoftBagDialog setPositiveButton(OnClickListener listener) {
		setPositiveButton("查看红包", listener);
		return this;
	}

	public XksoftBagDialog setNegativeButton(OnClickListener listener) {
		setNegativeButton("关  闭", listener);
		return this;
	}
}
