/*
 * Uses view_eggdialog with fixed button labels. builder already shows the close button with no
 * listener, so it closes even if the caller never sets one.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.view.View.OnClickListener;

/**
 * Tells the user a gold egg is waiting (view_eggdialog): the positive button goes to it, the
 * negative one closes. Call builder first.
 */
public class XksoftEggDialog extends XksoftAlertDialog {

	public XksoftEggDialog(Context context) {
		super(context, R.layout.view_eggdialog);
	}

	@Override
	public XksoftEggDialog builder() {
		super.builder();
		// A later setNegativeButton call keeps the same label and adds the listener.
		setNegativeButton(null);
		return this;
	}

	public XksoftEggDialog setPositiveButton(OnClickListener listener) {
		setPositiveButton("砸金蛋", listener);
		return this;
	}

	public XksoftEggDialog setNegativeButton(OnClickListener listener) {
		setNegativeButton("关闭", listener);
		return this;
	}
}
