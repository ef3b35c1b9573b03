/*
 * Any layout that has the alert dialog's views can be passed in. Only the close button gets a
 * label, so the others stay hidden unless the inherited setters are used.
 */
package com.evleno.yunlifeandroid;

import android.content.Context;
import android.view.View.OnClickListener;

/**
 * A notice whose text is its layout (view_doorinfodialog, view_tkinfodialog), closed by its one
 * button. Call builder first.
 */
public class XksoftInfoDialog extends XksoftAlertDialog {

	public XksoftInfoDialog(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public XksoftInfoDialog builder() {
		super.builder();
		return this;
	}

	public XksoftInfoDialog setNegativeButton(OnClickListener listener) {
		setNegativeButton("关  闭", listener);
		return this;
	}
}
