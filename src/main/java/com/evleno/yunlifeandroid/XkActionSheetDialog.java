/*
 * Wraps a single-choice ListView in a styled Dialog. builder must run before setPositiveButton and
 * show, since it creates the list, the buttons and the dialog they use. strMc starts as the
 * caller's current value and is replaced only when OK is pressed with a row checked.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Picks one entry of a list, starting on the current one; OK hands the pick on through getMc().
 */
public class XkActionSheetDialog {
	private Context context;
	private Dialog dialog;
	private ListView listView;
	private Button btnOk, btnClose;
	private List<String> items;
	/**
	 * Keeps the caller's value until OK replaces it, so getMc() still returns the old value after
	 * Close, or after OK with nothing checked.
	 */
	private String strMc;

	public XkActionSheetDialog(Context context) {
		this.context = context;
	}

	public XkActionSheetDialog builder(String title, List<String> items, String current) {
		this.items = items;
		strMc = current;
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheetdialog, null);
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
		// A current value that is not in the list leaves no row checked; indexOf uses equals, so
		// the first equal entry is the one checked.
		if (items.indexOf(current) >= 0) {
			listView.setItemChecked(items.indexOf(current), true);
		}
		btnOk = (Button) view.findViewById(R.id.btnOk);
		btnClose = (Button) view.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public XkActionSheetDialog setPositiveButton(final View.OnClickListener listener) {
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVALID_POSITION means no row is checked, and strMc then keeps its earlier
				// value.
				int position = listView.getCheckedItemPosition();
				if (position != ListView.INVALID_POSITION) {
					strMc = items.get(position);
				}
				// The listener runs before dismissal, with strMc already updated, so it can read
				// getMc().
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public String getMc() {
		return strMc;
	}

	public void show() {
		dialog.show();
	}
}
