/*
 * Subclasses call build first, which inflates the list, seeds it with "不限" and creates the dialog.
 * They then supply the remaining names through addItems, possibly from a worker thread. addItems
 * only posts message 1 to mHandler, so the item list and adapter change only on the handler's
 * thread; message 2 shows a failure toast. strMc starts empty and changes only when a row is
 * tapped.
 */
package com.evleno.yunlifeandroid;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list of names led by "不限" (XkListDialog, XkPlotDialog, XkRegionDialog fill the rest).
 * A tap picks a name, closes the list and runs the positive listener; getMc() gives the pick.
 */
public class XkPickDialog {
	protected Context context;
	protected MyApplication myApp;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper. Subclasses
	 * also post message 2 to it directly when loading fails.
	 */
	protected Handler mHandler;
	private Dialog dialog;
	private List<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private View.OnClickListener listener;
	private String strMc = "";

	public XkPickDialog(Context context) {
		this.context = context;
		myApp = (MyApplication) context.getApplicationContext();
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Names are appended after "不限": three names give rows 0 to 3, with row 0
					// still "不限".
					items.addAll((List<String>) msg.obj);
					adapter.notifyDataSetChanged();
				} else if (msg.what == 2) {
					Toast.makeText(XkPickDialog.this.context, "获取数据失败，请重试!", Toast.LENGTH_LONG).show();
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void build(String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_listdialog, null);
		((TextView) view.findViewById(R.id.txt_title)).setText(title);
		items.add("不限");
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// strMc is set before the dialog closes and the listener runs, so the listener can
				// read getMc().
				strMc = items.get(position);
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.XksoftAlertDialogStyle);
		dialog.setContentView(view);
	}

	/** Called from a worker thread with the names that follow "不限". */
	protected void addItems(List<String> names) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = names;
		mHandler.sendMessage(msg);
	}

	public void setPositiveButton(View.OnClickListener listener) {
		this.listener = listener;
	}

	public String getMc() {
		return strMc;
	}

	public void show() {
		dialog.show();
	}
}
